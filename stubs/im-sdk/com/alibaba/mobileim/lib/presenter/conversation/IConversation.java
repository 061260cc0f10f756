package com.alibaba.mobileim.lib.presenter.conversation;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
public interface IConversation {
    interface IConversationListListener {
    }
}
