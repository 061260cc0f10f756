/*
 * Shared contract for message attachments: each can write itself out as a JSON object and take
 * values back from one.
 */
package com.ixsaren.cordova.imclient.attachment;

import com.ixsaren.cordova.imclient.json.IMMergeBeanWrap;
import com.ixsaren.cordova.imclient.json.IMToJsonWrap;

import org.json.JSONObject;

/**
 * 消息附件基类接口
 */
public interface IMMsgAttachment extends IMToJsonWrap, IMMergeBeanWrap {
    public JSONObject toJson();

    public Object mergeBean(JSONObject arg);
}
