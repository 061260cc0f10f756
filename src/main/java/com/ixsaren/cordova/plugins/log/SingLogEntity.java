/*
 * Mutable key-value holder. SyLogHelper writes each one as a field of a single JSON log object,
 * where a later pair with the same key replaces an earlier one.
 */
package com.ixsaren.cordova.plugins.log;

/**
 * One key-value pair of a log.
 */
public class SingLogEntity {
    private String logKey;
    private String logValue;

    public String getLogKey() {
        return logKey;
    }

    public void setLogKey(String logKey) {
        this.logKey = logKey;
    }

    public String getLogValue() {
        return logValue;
    }

    public void setLogValue(String logValue) {
        this.logValue = logValue;
    }
}
