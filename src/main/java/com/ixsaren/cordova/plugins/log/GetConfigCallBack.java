/*
 * Callback that receives a configuration as a string.
 */
package com.ixsaren.cordova.plugins.log;

public interface GetConfigCallBack {
    public void getConfig(String config);
}
