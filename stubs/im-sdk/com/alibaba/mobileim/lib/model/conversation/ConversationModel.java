package com.alibaba.mobileim.lib.model.conversation;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import com.alibaba.mobileim.lib.presenter.account.Account;

public class ConversationModel {
    private final String conversationId;

    public ConversationModel(String conversationId, Account account) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
