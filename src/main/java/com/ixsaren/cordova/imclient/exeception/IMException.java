/*
 * Unchecked error that carries a numeric code and a message; toJson turns it into the failure
 * object. Because it extends RuntimeException, it passes through methods and thread bodies that
 * have no throws clause.
 */
package com.ixsaren.cordova.imclient.exeception;

import com.ixsaren.cordova.imclient.json.IMToJsonWrap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM异常，在线程中抛出，所以不需要声明
 */
public class IMException extends RuntimeException implements IMToJsonWrap {

    private int code;
    private String msg;

    public IMException(int code, String msg) {
        // The message also goes to the superclass, so getMessage and getMsg return the same text.
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Same shape as AbsIMPlugin.buildErrorMsg: {"result": false, "data": {"errorCode": n, "errorMsg": s}}.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // result is always false here; this object only ever describes a failure.
            jsonObject.accumulate("result", false);
            JSONObject data = new JSONObject();
            data.accumulate("errorCode", code);
            data.accumulate("errorMsg", msg);
            jsonObject.accumulate("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
