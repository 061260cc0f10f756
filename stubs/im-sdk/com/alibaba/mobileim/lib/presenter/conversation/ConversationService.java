package com.alibaba.mobileim.lib.presenter.conversation;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWCustomConversationUpdateModel;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.server.IMServer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The conversations of one logged-in user. Listeners are called on the main thread. */
public class ConversationService implements IYWConversationService {
    public static final String CUSTOM_VIEW_PREFIX = "custom_view_conversation";

    final YWIMCore core;
    private final List<YWConversation> conversations = new ArrayList<>();
    private final List<IYWP2PPushListener> pushListeners = new CopyOnWriteArrayList<>();
    private final List<IYWConversationListener> conversationListeners = new CopyOnWriteArrayList<>();

    public ConversationService(YWIMCore core) {
        this.core = core;
    }

    @Override
    public synchronized List<YWConversation> getConversationList() {
        List<YWConversation> list = new ArrayList<>(conversations);
        list.sort(Comparator.comparingLong(YWConversation::getLatestTimeInMillisecond).reversed());
        return list;
    }

    @Override
    public synchronized int getAllUnreadCount() {
        int count = 0;
        for (YWConversation conversation : conversations) {
            count += conversation.getUnreadCount();
        }
        return count;
    }

    @Override
    public synchronized YWConversation getConversationByConversationId(String conversationId) {
        for (YWConversation conversation : conversations) {
            if (conversation.getConversationId().equals(conversationId)) {
                return conversation;
            }
        }
        return null;
    }

    @Override
    public YWConversation getConversationByUserId(String userId) {
        return getConversationByConversationId(P2PConversation.ID_PREFIX + userId);
    }

    @Override
    public YWConversation getCustomViewConversationByConversationId(String conversationId) {
        String id = conversationId.startsWith(CUSTOM_VIEW_PREFIX) ? conversationId : CUSTOM_VIEW_PREFIX + conversationId;
        YWConversation conversation = getConversationByConversationId(id);
        return conversation instanceof CustomConversation ? conversation : null;
    }

    @Override
    public YWConversationCreater getConversationCreater() {
        return this::createConversationIfNotExist;
    }

    P2PConversation createConversationIfNotExist(IYWContact contact) {
        P2PConversation conversation;
        synchronized (this) {
            conversation = (P2PConversation) getConversationByUserId(contact.getUserId());
            if (conversation != null) {
                return conversation;
            }
            conversation = new P2PConversation(this, contact);
            conversations.add(conversation);
        }
        changed();
        return conversation;
    }

    @Override
    public void updateOrCreateCustomViewConversation(YWCustomConversationUpdateModel model) {
        synchronized (this) {
            CustomConversation conversation = (CustomConversation) getCustomViewConversationByConversationId(model.getIdentity());
            if (conversation == null) {
                conversation = new CustomConversation(core.getWxAccount(), null,
                        new ConversationModel(CUSTOM_VIEW_PREFIX + model.getIdentity(), core.getWxAccount()), null);
                conversations.add(conversation);
            }
            conversation.content = model.getContent();
            conversation.unreadCount = model.getUnreadCount();
        }
        changed();
    }

    @Override
    public void markReaded(YWConversation conversation) {
        if (conversation instanceof P2PConversation) {
            ((P2PConversation) conversation).markReaded();
            changed();
        }
    }

    @Override
    public void deleteConversation(YWConversation conversation) {
        synchronized (this) {
            conversations.remove(conversation);
        }
        changed();
    }

    /** Files a message of this user's (sent or received) in the conversation with its peer. */
    public P2PConversation store(Message message, String peerId, boolean unread) {
        P2PConversation conversation = createConversationIfNotExist(() -> peerId);
        message.setConversationId(conversation.getConversationId());
        conversation.add(message, unread);
        changed();
        return conversation;
    }

    /** A message the server delivers: transparent ones are handed to the listeners but not kept. */
    public void receive(Message message) {
        String peerId = message.getAuthorUserId();
        boolean transparent = message.getSubType() == 66 && ((YWCustomMessageBody) message.getMessageBody()).getTransparentFlag() == 1;
        if (transparent) {
            message.setConversationId(createConversationIfNotExist(() -> peerId).getConversationId());
        } else {
            store(message, peerId, true);
        }
        for (IYWP2PPushListener listener : pushListeners) {
            listener.onPushMessage(() -> peerId, message);
        }
    }

    void changed() {
        IMServer.post(() -> {
            for (IYWConversationListener listener : conversationListeners) {
                listener.onItemUpdated();
            }
        });
    }

    @Override
    public void addP2PPushListener(IYWP2PPushListener listener) {
        pushListeners.add(listener);
    }

    @Override
    public void removeP2PPushListener(IYWP2PPushListener listener) {
        pushListeners.remove(listener);
    }

    @Override
    public void addConversationListener(IYWConversationListener listener) {
        conversationListeners.add(listener);
    }

    @Override
    public void removeConversationListener(IYWConversationListener listener) {
        conversationListeners.remove(listener);
    }
}
