package com.alibaba.mobileim.conversation;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
public interface IYWConversationListener {
    void onItemUpdated();
}
