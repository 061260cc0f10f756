package com.alibaba.mobileim.conversation;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
public interface YWMessage {
    String getConversationId();

    long getMsgId();

    String getAuthorUserId();

    /** 0 text, 1 image, 2 audio, 17 and 66 custom. */
    int getSubType();

    String getContent();

    YWMessageBody getMessageBody();

    YWMessageType.SendState getHasSend();

    /** The same instant as getTimeInMillisecond. */
    long getTime();

    long getTimeInMillisecond();

    void setIsLocal(boolean isLocal);
}
