/*
 * Ties each stream choice to its Android AudioManager stream constant, which getModelType returns
 * for Android's audio APIs.
 */
package com.ixsaren.cordova.imclient.enumeration;

import android.media.AudioManager;

/**
 * 音频类型
 */
public enum IMStreamTypeEnum {
    /**
     * 通话类型
     */
    VOICECALL(AudioManager.STREAM_VOICE_CALL),
    /**
     * 媒体音乐；
     */
    MUSIC(AudioManager.STREAM_MUSIC);

    /**
     * 模式类型
     */
    private int modelType;

    IMStreamTypeEnum(int modelType) {
        this.modelType = modelType;
    }

    public int getModelType() {
        return modelType;
    }
}
