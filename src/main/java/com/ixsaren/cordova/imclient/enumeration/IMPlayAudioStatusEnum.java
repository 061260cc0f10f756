package com.ixsaren.cordova.imclient.enumeration;

/**
 * 播放状态
 */
public enum IMPlayAudioStatusEnum {
    /**
     * 音频准备
     */
    PREPARED,
    /**
     * 完成
     */
    COMPLETION,
    /**
     * 播放被打断
     */
    INTERRUPT,
    /**
     * 播放错误
     */
    ERROR,
    /**
     * 正在播放
     */
    PLAYING
}
