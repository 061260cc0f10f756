package com.alibaba.mobileim.server;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.conversation.P2PConversation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IM server, in process: it logs users in, gives messages their ids and times, keeps what each
 * user received and hands each message once to that user's client: at once if one is logged in, else
 * when one logs in. It keeps a copy of each attachment sent, which the message then names and receivers
 * download. The host plays the other users through deliver, kickOut and dropConnection.
 */
public class IMServer {
    private static final IMServer INSTANCE = new IMServer();
    /** How the name of an attachment's copy on the server begins; the message id and extension follow. */
    public static final String FILES = "im-server://files/";

    private final Map<String, YWIMCore> online = new ConcurrentHashMap<>();
    private final Map<String, List<Message>> received = new ConcurrentHashMap<>();
    private final Map<String, List<Message>> waiting = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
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
            if (!message.isLocal() && (message.getSubType() == 1 || message.getSubType() == 2)) {
                upload(message);
            }
        }
    }

    /** Keeps a copy of the attachment's bytes under the message id; the message names that copy from then on. */
    private void upload(Message message) {
        String name = FILES + message.getMsgId() + (message.getSubType() == 1 ? ".jpg" : ".amr");
        try {
            files.put(name, Files.readAllBytes(Paths.get(message.getContent())));
            message.setContent(name);
        } catch (IOException | RuntimeException e) {
            Log.w("IMServer", "upload failed: " + e);
        }
    }

    /** The bytes of an attachment's copy. */
    public byte[] download(String name) throws FileNotFoundException {
        byte[] bytes = name == null ? null : files.get(name);
        if (bytes == null) {
            throw new FileNotFoundException(name);
        }
        return bytes;
    }

    /** An empty password is refused. */
    public boolean login(String password) {
        return !TextUtils.isEmpty(password);
    }

    /** The logged-in client is online: it gets what arrived while the user was away, oldest first. */
    public synchronized void connect(YWIMCore core) {
        online.put(core.getLoginUserId(), core);
        List<Message> away = waiting.remove(core.getLoginUserId());
        if (away != null) {
            for (Message message : away) {
                post(() -> core.receive(message));
            }
        }
    }

    public synchronized void logout(YWIMCore core) {
        online.remove(core.getLoginUserId(), core);
    }

    /** A message from one user to another: kept for the receiver and handed to its client, or kept waiting for one. */
    public synchronized void deliver(String from, String to, YWMessage ywMessage) {
        Message message = (Message) ywMessage;
        message.setAuthorId(from);
        stamp(message);
        Message copy = message.copyTo(P2PConversation.ID_PREFIX + from);
        received.computeIfAbsent(to, user -> new ArrayList<>()).add(copy);
        YWIMCore core = online.get(to);
        if (core != null) {
            post(() -> core.receive(copy));
        } else {
            waiting.computeIfAbsent(to, user -> new ArrayList<>()).add(copy);
        }
    }

    /** What the user has received, oldest first. */
    public List<Message> receivedBy(String userId) {
        return received.getOrDefault(userId, new ArrayList<>());
    }

    /** The same account logs in elsewhere: its client here is logged out. */
    public synchronized void kickOut(String userId) {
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
