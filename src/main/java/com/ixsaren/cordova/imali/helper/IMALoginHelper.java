/*
 * Bridges the Alibaba mobile IM SDK to a Cordova web view through one shared instance that holds
 * the IM core. It logs in and out and registers connection, conversation and push listeners that
 * turn SDK events into JavaScript calls on window.plugins.IMAliPlugin. initSDK sets up YWAPI with
 * the app key, and initIMCore then creates the core and attaches the listeners; login, addListener
 * and every listener read the imcore field. Incoming messages run on a shared five-thread pool
 * that shows a notification and stores the message. The pool then loads its attachment, handles it
 * as a command, or forwards it to the page. All web-view calls are posted to the Cordova
 * activity's UI thread.
 */
package com.ixsaren.cordova.imali.helper;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.ixsaren.cordova.imali.IMAliPlugin;
import com.ixsaren.cordova.imali.domain.channel.IMAChannelDao;
import com.ixsaren.cordova.imali.extension.ChannelMessageRelationDao;
import com.ixsaren.cordova.imali.push.helper.IMANotificationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class IMALoginHelper {
    /**
     * Each format is run through loadUrl("javascript:" + ...); this one embeds a status word in a
     * fixed JSON literal, while the other two take a JSON payload inside single quotes that
     * callers escape first.
     */
    public static final String LOGINSTATUSCHANGE_EVENT_JS = "window.plugins.IMAliPlugin.loginStatusChangeEvent('{\"loginStatus\":\"%s\"}')";
    public static final String RECENTCONTACTCHANGE_EVENT_JS = "window.plugins.IMAliPlugin.recentContactChange('%s')";
    public static final String RECEIVEMSG_EVENT_JS = "window.plugins.IMAliPlugin.receiveNewMsgEvent('%s')";
    private static final String tag = "LoginHelper";
    /**
     * Shared by push-message handling and notifyUI, so at most five such tasks run at once.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(5);
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static IMALoginHelper sInstance = new IMALoginHelper();
    /**
     * Written only by getConversationService, which refreshes it from the current core on every
     * call.
     */
    private static IYWConversationService conversationService;
    /**
     * Null until initIMCore or setIMCore runs; login and the listeners call methods on it
     * directly.
     */
    private YWIMCore imcore;

    private Application mApp;

    IYWConnectionListener connectionListener = new IYWConnectionListener() {
        @Override
        public void onDisconnect(int code, String info) {
            String loginStatus = "UNLOGIN";
            // Code 0 maps to LOGINED, -3 to KICKOUT, and any other code stays UNLOGIN.
            switch (code){
                case 0:
                    loginStatus = "LOGINED";
                    break;
                case -3:
                    loginStatus = "KICKOUT";
                    break;
            }
            final String js = String.format(LOGINSTATUSCHANGE_EVENT_JS, loginStatus);
            IMAliPlugin.cordovaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IMAliPlugin.webView.loadUrl("javascript:"+js);
                }
            });
            // On LOGINED, binds cloud push to the logged-in user id, then reports SYNC_COMPLETED;
            // both page calls are queued on the UI thread, so the status event reaches the page
            // first.
            if(loginStatus.equals("LOGINED")){
                //登录成功
                CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
                pushService.bindAccount(getIMCore().getLoginUserId());
                final String syncJs = String.format(LOGINSTATUSCHANGE_EVENT_JS,"SYNC_COMPLETED");
                IMAliPlugin.cordovaActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IMAliPlugin.webView.loadUrl("javascript:"+syncJs);
                    }
                });
            }
        }

        @Override
        public void onReConnecting() {
            String loginStatus = "LOGINING";
            final String js = String.format(LOGINSTATUSCHANGE_EVENT_JS, loginStatus);
            IMAliPlugin.cordovaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IMAliPlugin.webView.loadUrl("javascript:"+js);
                }
            });
        }

        @Override
        public void onReConnected() {
            String loginStatus = "LOGINED";
            final String js = String.format(LOGINSTATUSCHANGE_EVENT_JS, loginStatus);
            IMAliPlugin.cordovaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IMAliPlugin.webView.loadUrl("javascript:"+js);
                }
            });
            final String syncJs = String.format(LOGINSTATUSCHANGE_EVENT_JS,"SYNC_COMPLETED");
            IMAliPlugin.cordovaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IMAliPlugin.webView.loadUrl("javascript:"+syncJs);
                }
            });
            final String recentJs = String.format(RECENTCONTACTCHANGE_EVENT_JS,"{}");
            IMAliPlugin.cordovaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IMAliPlugin.webView.loadUrl("javascript:"+recentJs);
                }
            });

        }
    };
    private IYWConversationListener conversationListener = new IYWConversationListener(){

        @Override
        public void onItemUpdated() {
            // When logged in, the conversation list is pushed at once; otherwise it is pushed once
            // after 2000 ms. new Handler() binds to the calling thread's Looper, so this branch
            // needs a thread that has one.
            if(getIMCore().getLoginState()==YWLoginState.success) {
                notifyUI();
            }else{
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyUI();
                    }
                },2000l);
            }
            Log.e(tag,"******************更新会话");

        }
    };

    private IYWP2PPushListener mP2PListener = new IYWP2PPushListener() {
        @Override
        public void onPushMessage(IYWContact contact, final YWMessage message) {
            // Channel id and conversation are looked up on the SDK callback thread; the pool task
            // uses these captured values.
            final String channelId = IMAChannelDao.getChannelIdByConvId(message.getConversationId());
            final YWConversation conv = getIMCore().getConversationService().getConversationByConversationId(message.getConversationId());
            getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    IMANotificationHelper.pushMsgNotification(message,conv);
                    // A conversation with no channel mapped yet gets one created from the
                    // conversation itself.
                    if(channelId == null && conv != null )
                        IMAChannelDao.initChannelIdByConv(conv);
                    boolean isSaveMsg = true;
                    YWMessageBody body = message.getMessageBody();
                    // Custom messages with transparent flag 1, or written by the logged-in user,
                    // are not stored; every other message is saved before dispatch.
                    if (body instanceof YWCustomMessageBody) {
                        YWCustomMessageBody cusBody = (YWCustomMessageBody) body;
                        if (cusBody.getTransparentFlag() == 1
                                || getIMCore().getLoginUserId().equals(message.getAuthorUserId())) {
                            isSaveMsg = false;
                        }
                    }
                    if (isSaveMsg) {
                        ChannelMessageRelationDao.saveMessage(message);
                    }
                    // sub types 1 and 2 carry an attachment that is loaded before notifying js
                    if(message.getSubType() == 1  || message.getSubType() == 2) {
                        IMAliPluginHelper.loadMsgAttaIfExit(message, new IWxCallback() {

                            @Override
                            public void onSuccess(Object... objects) {
                                sendUI();
                            }

                            @Override
                            public void onError(int i, String error) {
                                sendUI();
                            }

                            @Override
                            public void onProgress(int i) {

                            }

                            // Called on both success and error, so the message reaches the page
                            // even when its attachment fails to load.
                            public void sendUI(){
                                List<YWMessage> messages = new ArrayList<>();
                                messages.add(message);
                                sendNewMessageToJs(RECEIVEMSG_EVENT_JS, messages);
                            }
                        });
                    }else if(message.getSubType() == 66){
                        if(message.getMessageBody() instanceof  YWCustomMessageBody) {
                            //指令
                            YWCustomMessageBody messageBody = (YWCustomMessageBody) message.getMessageBody();
                            String content = messageBody.getContent();
                            JSONObject contentJson = null;
                            try {
                                contentJson = new JSONObject(content);
                                String type = contentJson.optString("type");
                                if (messageBody.getTransparentFlag() == 1) {
                                    if (type.equals("2"))
                                        IMAliPluginHelper.handlerCommandMsg(message.getTimeInMillisecond(), contentJson.optJSONObject("content"));
                                } else {
                                    //自定义撤回消息
                                    if (type.equals("3") && message.getAuthorUserId().equals(imcore.getLoginUserId()) && conv != null) {
                                        IMAliPlugin.cordovaActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                conv.getMessageLoader().deleteMessage(message);
                                            }
                                        });
                                    } else {
                                        List<YWMessage> messages = new ArrayList<>();
                                        messages.add(message);
                                        sendNewMessageToJs(RECEIVEMSG_EVENT_JS, messages);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        List<YWMessage> messages = new ArrayList<>();
                        messages.add(message);
                        sendNewMessageToJs(RECEIVEMSG_EVENT_JS, messages);
                    }
                }
            });
        }

    };

    public static IMALoginHelper getInstance(){
        return sInstance;
    }

    public static ExecutorService getThreadPool(){
        return executorService;
    }

    public YWIMCore getIMCore() {
        return imcore;
    }

    public void setIMCore(YWIMCore imCore){
        this.imcore = imCore;
    }

    /**
     * Replaces any existing core with one for this account and the app key from IMAliPluginHelper,
     * then attaches the listeners to it.
     */
    public void initIMCore(String account){
        imcore = YWAPI.createIMCore(account,IMAliPluginHelper.getAppKey());
        addListener();
    }

    /**
     * Reading through the current core means the result follows any later setIMCore or initIMCore;
     * with no core set this throws NullPointerException.
     */
    public static IYWConversationService getConversationService() {
        conversationService =  getInstance().getIMCore().getConversationService();
        return conversationService;
    }

    public void initSDK(Application app) {
        this.mApp = app;
        YWAPI.init(this.mApp, IMAliPluginHelper.getAppKey());
    }

    /**
     * Logout is asynchronous and its callback does nothing, so the new login is issued without
     * waiting for the old session to end.
     */
    public void login(String account, String password, IWxCallback callback){
        loginOut();
        YWLoginParam loginParam = YWLoginParam.createLoginParam(account, password);
        imcore.getLoginService().login(loginParam, callback);
    }

    /**
     * Removing each listener before adding it keeps repeated calls from registering duplicates;
     * without a core nothing is registered.
     */
    public void addListener(){
        if(imcore != null) {
            IYWConversationService conversationService = getConversationService();
            Log.e(tag,"********************添加监听消息");
            conversationService.removeP2PPushListener(mP2PListener);
            conversationService.addP2PPushListener(mP2PListener);
            conversationService.removeConversationListener(conversationListener);
            conversationService.addConversationListener(conversationListener);
            this.imcore.removeConnectionListener(connectionListener);
            this.imcore.addConnectionListener(connectionListener);
        }
    }

    /**
     * Copies the list on the calling thread, builds the JSON on the pool, and loads the script on
     * the UI thread.
     */
    public static void notifyUI(){
        final List<YWConversation> conversations = new ArrayList<>(getConversationService().getConversationList());
        getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = IMAliPluginHelper.toConversationsJson(conversations);
                // escape for the single-quoted js string literal
                final String js = String.format(RECENTCONTACTCHANGE_EVENT_JS,
                        json.toString().replace("\\", "\\\\").replace("'", "\\'"));
                IMAliPlugin.cordovaActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IMAliPlugin.webView.loadUrl("javascript:"+js);
                    }
                });
            }
        });

    }

    /**
     * JSON building and the page call both run on the UI thread inside one posted task.
     */
    private void sendNewMessageToJs(final String jsformat,final List<YWMessage> messages) {
        IMAliPlugin.cordovaActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = IMAliPluginHelper.toMsgsJson(messages);
                // escape for the single-quoted js string literal
                final String js = String.format(jsformat,
                        json.toString().replace("\\", "\\\\").replace("'", "\\'"));
                IMAliPlugin.webView.loadUrl("javascript:"+js);
            }
        });
    }


    /**
     * Logout results are ignored; with no core this does nothing.
     */
    public void loginOut() {
        if(imcore != null) {
            imcore.getLoginService().logout(new IWxCallback() {
                @Override
                public void onSuccess(Object... objects) {

                }

                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onProgress(int i) {

                }
            });
        }
    }
}
