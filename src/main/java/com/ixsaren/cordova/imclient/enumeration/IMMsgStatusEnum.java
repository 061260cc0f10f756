package com.ixsaren.cordova.imclient.enumeration;

/**
 * 消息发送状态
 */
public enum IMMsgStatusEnum {
    /**
     * 草稿
     */
    DRAFT,
    /**
     * 发送中
     */
    SENDING,
    /**
     * 发送成功
     */
    SUCCESS,
    /**
     * 发送失败
     */
    FAIL,
    /**
     * 已读
     */
    READ,
    /**
     * 未读
     */
    UNREAD
}
