/*
 * Lets an object turn itself into a JSON object.
 */
package com.ixsaren.cordova.imclient.json;

import org.json.JSONObject;

/**
 * js对象接口
 */
public interface IMToJsonWrap {
    public JSONObject toJson();
}
