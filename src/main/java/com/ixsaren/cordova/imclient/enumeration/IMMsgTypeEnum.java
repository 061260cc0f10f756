package com.ixsaren.cordova.imclient.enumeration;

/**
 * 消息类型
 */
public enum IMMsgTypeEnum {
    /**
     * 未定义消息
     */
    UNDEF,
    /**
     * 文本消息
     */
    TEXT,
    /**
     * 图片消息
     */
    IMAGE,
    /**
     * 音频消息
     */
    AUDIO,
    /**
     * 地理位置消息
     */
    LOCATION,
    /**
     * 文件消息
     */
    FILE,
    /**
     * 自定义消息
     */
    CUSTOM,

}
