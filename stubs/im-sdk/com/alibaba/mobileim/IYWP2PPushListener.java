package com.alibaba.mobileim;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;

public interface IYWP2PPushListener {
    void onPushMessage(IYWContact contact, YWMessage message);
}
