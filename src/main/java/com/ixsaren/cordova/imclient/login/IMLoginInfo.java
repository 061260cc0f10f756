/*
 * Login data read from JSON by mergeBean, which hands this object to IMJsonUtil.simpleMergeBean.
 * No setters are declared; only account is written back out by toJson.
 */
package com.ixsaren.cordova.imclient.login;

import com.ixsaren.cordova.imclient.json.IMMergeBeanWrap;
import com.ixsaren.cordova.imclient.json.IMToJsonWrap;
import com.ixsaren.cordova.imclient.util.IMJsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录信息
 */
public class IMLoginInfo implements IMToJsonWrap, IMMergeBeanWrap {
    /**
     * 账号
     */
    private String account;
    /**
     * 密码
     */
    private String password;

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The login answer carries the account only.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The password is left out, so this JSON never contains it.
            jsonObject.accumulate("account", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public IMLoginInfo mergeBean(JSONObject obj) {
        return IMJsonUtil.simpleMergeBean(obj, this);
    }
}
