package com.ixsaren.cordova.imclient.enumeration;

/**
 * 会话类型
 */
public enum IMSessionTypeEnum {
    /**
     * Placeholder constant whose name is mixed-case, so name lookups must use None exactly.
     */
    None,
    /**
     * 同人聊天
     */
    P2P,
    /**
     * 群聊
     */
    TEAM,
    /**
     * 频道
     */
    CHANNEL
}
