package com.alibaba.mobileim.conversation;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
public interface YWConversation {
    String getConversationId();

    YWConversationType getConversationType();

    YWMessage getLastestMessage();

    String getLatestContent();

    int getUnreadCount();

    long getLatestTimeInMillisecond();

    /** A YWP2PConversationBody for P2P conversations, null for the others. */
    Object getConversationBody();

    YWMessageLoader getMessageLoader();

    YWMessageSender getMessageSender();
}
