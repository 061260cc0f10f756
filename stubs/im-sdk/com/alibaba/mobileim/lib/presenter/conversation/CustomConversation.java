package com.alibaba.mobileim.lib.presenter.conversation;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import android.content.Context;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageLoader;
import com.alibaba.mobileim.conversation.YWMessageSender;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;

/** A conversation the app draws itself: it holds a content line and an unread count, no messages. */
public class CustomConversation implements YWConversation {
    private final ConversationModel model;
    String content = "";
    int unreadCount;

    public CustomConversation(Account account, IConversation.IConversationListListener listener, ConversationModel model, Context context) {
        this.model = model;
    }

    @Override
    public String getConversationId() {
        return model.getConversationId();
    }

    @Override
    public YWConversationType getConversationType() {
        return YWConversationType.CustomViewConversation;
    }

    @Override
    public YWMessage getLastestMessage() {
        return null;
    }

    @Override
    public String getLatestContent() {
        return content;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    /** 0: it has no messages. */
    @Override
    public long getLatestTimeInMillisecond() {
        return 0;
    }

    @Override
    public Object getConversationBody() {
        return null;
    }

    @Override
    public YWMessageLoader getMessageLoader() {
        return null;
    }

    @Override
    public YWMessageSender getMessageSender() {
        return null;
    }
}
