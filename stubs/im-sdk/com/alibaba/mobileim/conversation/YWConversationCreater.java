package com.alibaba.mobileim.conversation;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import com.alibaba.mobileim.contact.IYWContact;

public interface YWConversationCreater {
    YWConversation createConversationIfNotExist(IYWContact contact);
}
