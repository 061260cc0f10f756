/*
 * Lists the recording formats and finds one by its exact name.
 */
package com.ixsaren.cordova.imclient.enumeration;

import android.util.Log;

/**
 * 录音的方式类型
 */
public enum IMAudioRecordTypeEnum {
    AAC,
    AMR;


    private static final String tag = "IMAudioRecordTypeEnum";

    /**
     * Matching is case-sensitive: "AMR" finds AMR, but "amr" or null logs a warning and returns
     * null.
     */
    public static IMAudioRecordTypeEnum getAudioRecordType(String name) {
        for (IMAudioRecordTypeEnum type : IMAudioRecordTypeEnum.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        Log.w(tag, "找不到" + name + "对应的类型");
        return null;
    }
}
