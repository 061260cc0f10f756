package com.alibaba.mobileim;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.YWContactService;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWFileManager;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationService;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.server.IMServer;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The client of one account. Callbacks and listeners are called on the main thread. */
public class YWIMCore {
    /** onDisconnect code of a logout. */
    public static final int CODE_LOGOUT = -1;
    /** onDisconnect code of the same account logging in elsewhere. */
    public static final int CODE_KICKOUT = -3;

    private final Account account;
    private final ConversationService conversationService = new ConversationService(this);
    private final YWFileManager fileManager = new YWFileManager();
    private final YWContactService contactService = new YWContactService();
    private final List<IYWConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private volatile YWLoginState loginState = YWLoginState.idle;

    YWIMCore(String userId) {
        this.account = new Account(userId);
    }

    public String getLoginUserId() {
        return account.getUserId();
    }

    public Account getWxAccount() {
        return account;
    }

    public YWLoginState getLoginState() {
        return loginState;
    }

    public IYWConversationService getConversationService() {
        return conversationService;
    }

    public YWFileManager getFileManager() {
        return fileManager;
    }

    public YWContactService getContactService() {
        return contactService;
    }

    public void addConnectionListener(IYWConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(IYWConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public IYWLoginService getLoginService() {
        return new IYWLoginService() {
            @Override
            public void login(YWLoginParam param, IWxCallback callback) {
                // In this stub, login succeeds or fails only on what the in-process IMServer says
                // of the password, with a fixed error code 1, and no network is used, unlike the
                // real SDK, which authenticates the account with its IM servers.
                if (!IMServer.get().login(param.password)) {
                    IMServer.post(() -> callback.onError(1, "密码不能为空"));
                    return;
                }
                loginState = YWLoginState.success;
                IMAutoLoginInfoStoreUtil.setLoginUserId(getLoginUserId());
                IMServer.post(() -> {
                    callback.onSuccess(getLoginUserId());
                    disconnect(0, "login success");
                    if (loginState == YWLoginState.success) {
                        IMServer.get().connect(YWIMCore.this);
                    }
                });
            }

            @Override
            public void logout(IWxCallback callback) {
                if (loginState == YWLoginState.success) {
                    IMServer.get().logout(YWIMCore.this);
                    loginState = YWLoginState.logout;
                    IMServer.post(() -> disconnect(CODE_LOGOUT, "logout"));
                }
                IMServer.post(() -> callback.onSuccess());
            }
        };
    }

    /** Called by the server: the same account logged in elsewhere. */
    public void kickedOut() {
        loginState = YWLoginState.fail;
        IMServer.post(() -> disconnect(CODE_KICKOUT, "kicked out"));
    }

    /** Called by the server: the connection dropped and came back. */
    public void reconnect() {
        IMServer.post(() -> {
            for (IYWConnectionListener listener : connectionListeners) {
                listener.onReConnecting();
            }
            for (IYWConnectionListener listener : connectionListeners) {
                listener.onReConnected();
            }
        });
    }

    private void disconnect(int code, String info) {
        for (IYWConnectionListener listener : connectionListeners) {
            listener.onDisconnect(code, info);
        }
    }

    /** Sends through the server; a local message is only kept in its conversation. */
    public void send(String peerId, YWMessage ywMessage, IWxCallback callback) {
        Message message = (Message) ywMessage;
        message.setAuthorId(getLoginUserId());
        message.setHasSend(YWMessageType.SendState.sending);
        IMServer.get().stamp(message);
        conversationService.store(message, peerId, false);
        callback.onProgress(0);
        IMServer.post(() -> {
            if (!message.isLocal()) {
                if (loginState != YWLoginState.success) {
                    message.setHasSend(YWMessageType.SendState.failed);
                    callback.onError(-1, "未登录");
                    return;
                }
                IMServer.get().deliver(getLoginUserId(), peerId, message);
            }
            message.setHasSend(YWMessageType.SendState.sended);
            callback.onSuccess(message);
        });
    }

    /** Called by the server with a message for this user. */
    public void receive(Message message) {
        conversationService.receive(message);
    }
}
