package com.alibaba.mobileim.conversation;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
public enum YWConversationType {
    P2P, Custom, CustomViewConversation
}
