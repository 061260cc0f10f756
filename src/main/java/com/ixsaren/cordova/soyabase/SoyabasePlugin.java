/*
 * An empty Cordova plugin that adds no actions of its own.
 */
package com.ixsaren.cordova.soyabase;

import org.apache.cordova.CordovaPlugin;

public class SoyabasePlugin extends CordovaPlugin {

}
