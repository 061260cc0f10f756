package com.alibaba.mobileim.lib.presenter.conversation;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageLoader;
import com.alibaba.mobileim.conversation.YWMessageSender;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.lib.model.message.Message;

import java.util.ArrayList;
import java.util.List;

/** A chat with one other user; its messages are kept oldest first. */
public class P2PConversation implements YWConversation {
    /** Conversation ids are this 8-character prefix plus the peer's user id. */
    public static final String ID_PREFIX = "p2pchat_";

    private final ConversationService service;
    private final YWP2PConversationBody body;
    private final List<Message> messages = new ArrayList<>();
    private int unreadCount;
    private final Loader loader = new Loader();

    P2PConversation(ConversationService service, IYWContact contact) {
        this.service = service;
        this.body = new YWP2PConversationBody(contact);
    }

    @Override
    public String getConversationId() {
        return ID_PREFIX + body.getContact().getUserId();
    }

    @Override
    public YWConversationType getConversationType() {
        return YWConversationType.P2P;
    }

    @Override
    public synchronized YWMessage getLastestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    @Override
    public String getLatestContent() {
        YWMessage latest = getLastestMessage();
        if (latest == null) {
            return "";
        }
        switch (latest.getSubType()) {
            case 0:
                return latest.getContent();
            case 1:
                return "[图片]";
            case 2:
                return "[语音]";
            default:
                return "[自定义消息]";
        }
    }

    @Override
    public synchronized int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public long getLatestTimeInMillisecond() {
        YWMessage latest = getLastestMessage();
        return latest == null ? 0 : latest.getTimeInMillisecond();
    }

    @Override
    public Object getConversationBody() {
        return body;
    }

    @Override
    public YWMessageLoader getMessageLoader() {
        return loader;
    }

    @Override
    public YWMessageSender getMessageSender() {
        return (message, timeoutSeconds, callback) -> service.core.send(body.getContact().getUserId(), message, callback);
    }

    synchronized void add(Message message, boolean unread) {
        messages.add(message);
        if (unread) {
            unreadCount++;
        }
    }

    synchronized void markReaded() {
        unreadCount = 0;
        for (Message message : messages) {
            message.setHasRead(YWMessageType.ReadState.read);
            if (message.getHasSend() == YWMessageType.SendState.received) {
                message.setHasSend(YWMessageType.SendState.readed);
            }
        }
    }

    /** Pages through the messages: the list it hands out grows at its front as older pages load. */
    class Loader implements YWMessageLoader {
        private final List<YWMessage> loaded = new ArrayList<>();
        private int lastLimit;

        @Override
        public List<YWMessage> loadMessage(int limit, IWxCallback callback) {
            synchronized (P2PConversation.this) {
                loaded.clear();
                lastLimit = limit;
                loaded.addAll(messages.subList(Math.max(0, messages.size() - limit), messages.size()));
            }
            answer(callback, new ArrayList<>(loaded));
            return loaded;
        }

        @Override
        public void loadMoreMessage(IWxCallback callback) {
            loadMoreMessage(lastLimit, callback);
        }

        @Override
        public void loadMoreMessage(int limit, IWxCallback callback) {
            List<YWMessage> older;
            synchronized (P2PConversation.this) {
                int end = loaded.isEmpty() ? messages.size() : messages.indexOf(loaded.get(0));
                older = new ArrayList<>(messages.subList(Math.max(0, end - limit), Math.max(0, end)));
                loaded.addAll(0, older);
            }
            answer(callback, older);
        }

        @Override
        public void deleteMessage(YWMessage message) {
            synchronized (P2PConversation.this) {
                messages.remove(message);
                loaded.remove(message);
            }
            service.changed();
        }

        /** Answers after the caller has returned, as the SDK does. */
        private void answer(IWxCallback callback, List<YWMessage> page) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(page));
        }

        @Override
        public void deleteAllMessage() {
        }

        @Override
        public void updateMessageTODB(YWMessage message) {
        }

        @Override
        public void loadAllImageMessage(IWxCallback callback) {
        }

        @Override
        public void loadAtMessages(int count, IWxCallback callback) {
        }

        @Override
        public void loadAtMessages(YWMessage message, int count, IWxCallback callback) {
        }

        @Override
        public void loadAtMessages(YWMessage message, int before, int after, IWxCallback callback) {
        }

        @Override
        public List<YWMessage> loadMsgContext(YWMessage message, int before, int after, IWxCallback callback) {
            return null;
        }

        @Override
        public void removeMessageListener(IYWMessageListener listener) {
        }

        @Override
        public void addMessageListener(IYWMessageListener listener) {
        }
    }
}
