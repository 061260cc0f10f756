/*
 * Lets an object copy values from a JSON object into itself.
 */
package com.ixsaren.cordova.imclient.json;

import org.json.JSONObject;

/**
 * 合并json到实体类自身
 */
public interface IMMergeBeanWrap {
    public Object mergeBean(JSONObject obj);
}
