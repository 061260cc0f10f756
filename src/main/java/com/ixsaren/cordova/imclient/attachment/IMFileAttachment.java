/*
 * Attachment that holds a local file path. toJson writes only that path, and mergeBean hands the
 * JSON to IMJsonUtil.simpleMergeBean with this object as the target.
 */
package com.ixsaren.cordova.imclient.attachment;

import com.ixsaren.cordova.imclient.util.IMJsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件附件
 */
public class IMFileAttachment implements IMMsgAttachment {
    /**
     * 本地文件路径
     */
    private String path;

    public String getPath() {
        return path;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Fills the fields of this class and of its subclasses.
     */
    @Override
    public IMFileAttachment mergeBean(JSONObject arg) {
        return IMJsonUtil.simpleMergeBean(arg, this);
    }
}
