package com.ixsaren.cordova.imclient.enumeration;

/**
 * 消息方向
 */
public enum IMMsgDirectionEnum {
    /**
     * 发出的消息
     */
    OUT,
    /**
     * 收到的消息
     */
    IN
}
