package com.alibaba.mobileim.conversation;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import com.alibaba.mobileim.IYWP2PPushListener;

import java.util.List;

public interface IYWConversationService {
    /** Newest first; custom view conversations included. */
    List<YWConversation> getConversationList();

    int getAllUnreadCount();

    YWConversation getConversationByConversationId(String conversationId);

    YWConversation getConversationByUserId(String userId);

    /** Takes the full id or the identity it was created with. */
    YWConversation getCustomViewConversationByConversationId(String conversationId);

    YWConversationCreater getConversationCreater();

    void updateOrCreateCustomViewConversation(YWCustomConversationUpdateModel model);

    void markReaded(YWConversation conversation);

    void deleteConversation(YWConversation conversation);

    void addP2PPushListener(IYWP2PPushListener listener);

    void removeP2PPushListener(IYWP2PPushListener listener);

    void addConversationListener(IYWConversationListener listener);

    void removeConversationListener(IYWConversationListener listener);
}
