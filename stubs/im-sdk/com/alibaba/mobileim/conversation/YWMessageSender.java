package com.alibaba.mobileim.conversation;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import com.alibaba.mobileim.channel.event.IWxCallback;

public interface YWMessageSender {
    /** Reports progress 0 while sending, then success with the sent message, or an error. */
    void sendMessage(YWMessage message, long timeoutSeconds, IWxCallback callback);
}
