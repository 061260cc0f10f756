/*
 * Holds the list of key-value log entries that one batch upload sends.
 */
package com.ixsaren.cordova.plugins.log;

import java.util.ArrayList;

public class MoreLogEntity {
    private ArrayList<SingLogEntity> logEntitys;  //日志key-value对

    public ArrayList<SingLogEntity> getLogEntitys() {
        return logEntitys;
    }

    public void setLogEntitys(ArrayList<SingLogEntity> logEntitys) {
        this.logEntitys = logEntitys;
    }
}
