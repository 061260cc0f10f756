/*
 * Holds the IM options, at present only whether attachments are preloaded (default true), and
 * moves them to and from JSON under the key preloadAttach.
 */
package com.ixsaren.cordova.imclient.config;

import com.ixsaren.cordova.imclient.json.IMMergeBeanWrap;
import com.ixsaren.cordova.imclient.json.IMToJsonWrap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM的配置
 */
public class IMConfig implements IMToJsonWrap, IMMergeBeanWrap {

    /**
     * 是否预下载附件
     */
    private boolean preloadAttach = true;

    public boolean isPreloadAttach() {
        return preloadAttach;
    }

    public void setPreloadAttach(boolean preloadAttach) {
        this.preloadAttach = preloadAttach;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("preloadAttach", preloadAttach);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;

    }

    /**
     * Changes the flag only when the key is present, so an empty object keeps the current value. A
     * value optBoolean cannot read as a boolean, such as "yes", turns it off. Returns this so
     * calls can be chained.
     */
    @Override
    public IMConfig mergeBean(JSONObject serialize) {
        if (serialize.has("preloadAttach")) {
            setPreloadAttach(serialize.optBoolean("preloadAttach"));
        }
        return this;
    }

}
