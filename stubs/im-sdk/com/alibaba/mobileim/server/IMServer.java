package com.alibaba.mobileim.server;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.conversation.P2PConversation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IM server, in process: it logs users in, gives messages their ids and times, keeps what each
 * user received and hands it to that user's client when one is logged in. The host plays the other
 * users through deliver, kickOut and dropConnection.
 */
public class IMServer {
    private static final IMServer INSTANCE = new IMServer();

    private final Map<String, YWIMCore> online = new ConcurrentHashMap<>();
    private final Map<String, List<Message>> received = new ConcurrentHashMap<>();
    private long lastId;
    private long lastTime;

    public static IMServer get() {
        return INSTANCE;
    }

    /** Runs the task on the main thread, after what is already queued there. */
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** A clock that never gives the same millisecond twice. */
    public synchronized long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    public synchronized void stamp(Message message) {
        if (message.getMsgId() == 0) {
            message.setMsgId(++lastId);
            message.setTime(now());
        }
    }

    /** An empty password is refused. */
    public boolean login(YWIMCore core, String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        online.put(core.getLoginUserId(), core);
        return true;
    }

    public void logout(YWIMCore core) {
        online.remove(core.getLoginUserId(), core);
    }

    /** A message from one user to another: kept for the receiver and handed to its client if it is online. */
    public void deliver(String from, String to, YWMessage ywMessage) {
        Message message = (Message) ywMessage;
        message.setAuthorId(from);
        stamp(message);
        Message copy = message.copyTo(P2PConversation.ID_PREFIX + from);
        received.computeIfAbsent(to, user -> new ArrayList<>()).add(copy);
        YWIMCore core = online.get(to);
        if (core != null) {
            post(() -> core.receive(copy));
        }
    }

    /** What the user has received, oldest first. */
    public List<Message> receivedBy(String userId) {
        return received.getOrDefault(userId, new ArrayList<>());
    }

    /** The same account logs in elsewhere: its client here is logged out. */
    public void kickOut(String userId) {
        YWIMCore core = online.remove(userId);
        if (core != null) {
            core.kickedOut();
        }
    }

    /** The user's connection drops and comes back. */
    public void dropConnection(String userId) {
        YWIMCore core = online.get(userId);
        if (core != null) {
            core.reconnect();
        }
    }
}
