/*
 * Connects a Cordova web page to the mobile IM SDK under com.alibaba.mobileim and to local audio
 * recording and playback, by overriding the action hooks of AbsIMPlugin. Most SDK work is posted
 * to the UI thread, and each action answers its CallbackContext with buildSuccessMsg or
 * buildErrorMsg. Recorder and player events reach the page later, as javascript: URLs loaded into
 * the webview that call window.plugins.IMAliPlugin.audioRecordStatusChange or
 * audioPlayStatusChange. Static fields share the activity, the webview, the instance and the
 * database helper with other classes. initialize must run before getWritableDatabase can return,
 * and the static getWritableDatabase and close pair keeps a count of open handles.
 */
package com.ixsaren.cordova.imali;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.ixsaren.cordova.imali.audio.AudioRecorderFactory;
import com.ixsaren.cordova.imali.audio.IAudioRecordCallback;
import com.ixsaren.cordova.imali.audio.IAudioRecorder;
import com.ixsaren.cordova.imali.audioplayer.AudioPlayer;
import com.ixsaren.cordova.imali.audioplayer.OnPlayListener;
import com.ixsaren.cordova.imali.helper.DatabaseHelper;
import com.ixsaren.cordova.imali.helper.IMALoginHelper;
import com.ixsaren.cordova.imali.helper.IMAliPluginHelper;
import com.ixsaren.cordova.imali.push.helper.IMANotificationHelper;
import com.ixsaren.cordova.imclient.AbsIMPlugin;
import com.ixsaren.cordova.imclient.audio.IMAudioRecord;
import com.ixsaren.cordova.imclient.audio.IMPlayAudioRecord;
import com.ixsaren.cordova.imclient.enumeration.IMAudioRecordStatusEnum;
import com.ixsaren.cordova.imclient.enumeration.IMAudioRecordTypeEnum;
import com.ixsaren.cordova.imclient.enumeration.IMPlayAudioStatusEnum;
import com.ixsaren.cordova.imclient.enumeration.IMSessionTypeEnum;
import com.ixsaren.cordova.imclient.enumeration.IMStreamTypeEnum;
import com.ixsaren.cordova.imclient.login.IMLoginInfo;
import com.ixsaren.cordova.imclient.message.IMMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin whose static fields let helper classes reach the activity, the webview, the
 * plugin and the database helper without holding a reference to the plugin.
 */
public class IMAliPlugin extends AbsIMPlugin {
    
    private static final String tag = "IMAliPlugin";

    /**
     * Database file name that initialize hands to DatabaseHelper.
     */
    private static final String DBNAME = "yxj.db";

    /**
     * Set by initialize (activity, webView, dbHelper) and by the constructor (instance). They stay
     * null until then, so static callers must not use them before Cordova has initialized the
     * plugin.
     */
    public static Activity cordovaActivity;
    public static CordovaWebView webView;
    public static IMAliPlugin instance;
    public static DatabaseHelper dbHelper;

    /**
     * 当前打开的数据库连接数
     */
    public static volatile int dbConnectionCount = 0;

    /**
     * Blocks the caller, polling every 500 ms, until initialize has set dbHelper, then counts one
     * more open handle and returns the helper's writable database. The method is synchronized on
     * the class, so close and other callers wait through the whole poll. An interrupt is printed
     * and the loop keeps polling.
     */
    public static synchronized SQLiteDatabase getWritableDatabase()
    {
        // 等待 initialize 创建 dbHelper
        while (dbHelper == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The handle is counted before the database is opened, so each caller must hand it back
        // through close.
        dbConnectionCount++;

        return dbHelper.getWritableDatabase();
    }

    /**
     * Lowers the shared count and closes the given database only when the count reaches zero, so a
     * handle still in use elsewhere stays open. Example: two getWritableDatabase calls and one
     * close leave the count at 1 and the database open, and the second close brings it to 0 and
     * closes it.
     */
    public static synchronized void close(SQLiteDatabase db)
    {
        dbConnectionCount--;
        if (dbConnectionCount == 0) {
            db.close();
        }
    }

    /**
     * Turns an intent from a tapped notification into an open-notification event for the page.
     * Only intents whose notificationType extra is "MSG" are forwarded. The event nests title,
     * type and content, plus an ext object whose sessionId is the conversationId extra.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // An intent with no extras carries nothing to report.
        if (bundle == null) {
            return;
        }
        String notificationType = bundle.getString("notificationType");
        if(!TextUtils.isEmpty(notificationType) && notificationType.equals("MSG")) {
            JSONObject result = new JSONObject();
            JSONObject notificationJson = new JSONObject();
            try {
                notificationJson.put("title", bundle.getString("title"));
                notificationJson.put("notificationType", notificationType);
                notificationJson.put("content", bundle.getString("content"));
                JSONObject extJson = new JSONObject();
                extJson.put("sessionId", bundle.getString("conversationId"));
                notificationJson.put("ext", extJson);
                result.put("notification", notificationJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            IMANotificationHelper.sendOpenNotificationEvent(result);
        }
    }

    /**
     * Stores the newest instance in the static field so helper classes can reach the plugin.
     */
    public IMAliPlugin(){
        instance = this;
    }

    /**
     * Cordova calls this before any action. It creates the database helper that
     * getWritableDatabase waits for, requests settings-write and storage permissions, and prepares
     * the file resource paths. The permission results are ignored here, whereas startAudio checks
     * its own.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView cordovaWebView) {
        this.cordovaActivity = cordova.getActivity();
        this.webView = cordovaWebView;
        dbHelper = new DatabaseHelper(cordova.getActivity(), DBNAME, null);
        IMAliPluginHelper.verifyPermissions(this.cordovaActivity, IMAliPluginHelper.PERMISSIONS_WRITE_SETTINGS);
        IMAliPluginHelper.verifyPermissions(this.cordovaActivity, IMAliPluginHelper.PERMISSIONS_STORAGE);
        IMAliPluginHelper.initFileResourceFilePath();
    }

    /**
     * Does no work of its own and replies success at once.
     */
    @Override
    protected void init(final CallbackContext callbackContext) {
        callbackContext.success(buildSuccessMsg());
    }

    /**
     * Initializes the IM core for the account and then logs in. On success the login info is
     * echoed back, an SDK error code and message become the error reply, and progress values are
     * only logged.
     */
    @Override
    protected void login(final CallbackContext callbackContext, final IMLoginInfo imLoginInfo){
        IMALoginHelper.getInstance().initIMCore(imLoginInfo.getAccount());
        IMALoginHelper.getInstance().login(imLoginInfo.getAccount(), imLoginInfo.getPassword(), new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
                callbackContext.success(buildSuccessMsg(imLoginInfo));
            }

            @Override
            public void onError(int i, String s) {
                callbackContext.error(buildErrorMsg(i, s));
            }

            @Override
            public void onProgress(int i) {
                Log.i(tag, i + "");
            }
        });

    }

    /**
     * Calls loginOut on the UI thread and replies success as soon as it returns, with no login
     * info attached.
     */
    @Override
    protected void logout(final CallbackContext callbackContext){
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IMALoginHelper.getInstance().loginOut();
                callbackContext.success(buildSuccessMsg(null));
            }
        });
    }

    /**
     * Looks up the conversation from the message's session id and type on the UI thread. A missing
     * conversation fails with code 0 and an empty message; otherwise the helper sends the message
     * and answers the callback itself. The reset argument is not passed on: the helper gets false
     * here, whereas saveLocalMsg passes true.
     */
    @Override
    protected void sendMsg(final CallbackContext callbackContext, final IMMsg msg, boolean reset){

        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YWConversation conv = IMAliPluginHelper.getConversation(msg.getSessionId(), msg.getSessionType());
                if (conv == null) {
                    callbackContext.error(buildErrorMsg(0, ""));
                    return;
                }
                IMAliPluginHelper.sendMsg(conv, msg, false, callbackContext);
            }
        });

    }

    /**
     * Path of the file being recorded. It is set when recording starts so that a max-time event,
     * which receives no file, can still report one.
     */
    private String currentAudioPath = null;
    private String currentRecordType = "wav";
    /**
     * JavaScript templates loaded into the webview. The record template wraps the status JSON as
     * eventObj inside a single-quoted string, and the play template passes the JSON on its own.
     */
    final String AUDIORECORDSTATUSCHANGE_EVENT_JS = "window.plugins.IMAliPlugin.audioRecordStatusChange('{\"eventObj\":%s}')";
    final String AUDIOPLAYERSTATUSCHANGE_EVENT_JS = "window.plugins.IMAliPlugin.audioPlayStatusChange('%s')";
    /**
     * The current recorder. Callbacks that end a recording set it to null, after which stopAudio,
     * cancelAudio and the query methods fall back to their defaults.
     */
    private IAudioRecorder recorder;

    /**
     * Starts an AMR recording limited to maxDuration. The callback turns each recorder event into
     * an audioRecordStatusChange call in the page. The reply to this action only says whether
     * recording started.
     */
    @Override
    protected void startAudio(final int maxDuration, final CallbackContext callbackContext) {
        // Each event builds its status JSON on the thread that raised it and posts the javascript:
        // URL to the UI thread, because Android's WebView has to be driven from that thread.
        final IAudioRecordCallback callback = new IAudioRecordCallback() {
            @Override
            public void onRecordReady() {
                IMAudioRecord record = new IMAudioRecord(IMAudioRecordStatusEnum.READY);
                final String js = String.format(AUDIORECORDSTATUSCHANGE_EVENT_JS, record.toJson());

                cordovaActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + js);
                    }
                });
            }

            @Override
            public void onRecordStart(File audioFile) {
                IMAudioRecord record = new IMAudioRecord(IMAudioRecordStatusEnum.START, audioFile, IMAudioRecordTypeEnum.AMR, 0);
                // Remembered for onRecordReachedMaxTime, which receives no file of its own.
                currentAudioPath = audioFile.getPath();
                final String js = String.format(AUDIORECORDSTATUSCHANGE_EVENT_JS, record.toJson());

                cordovaActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + js);
                    }
                });
            }

            @Override
            public void onRecordSuccess(File audioFile, long audioLength) {
                IMAudioRecord record = new IMAudioRecord(IMAudioRecordStatusEnum.SUCCESS, audioFile, IMAudioRecordTypeEnum.AMR, audioLength);
                final String js = String.format(AUDIORECORDSTATUSCHANGE_EVENT_JS, record.toJson());

                cordovaActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + js);
                    }
                });

                // Setting the field to null ends this recording for stopAudio, cancelAudio and
                // isRecordingAudio.
                recorder = null;
            }

            @Override
            public void onRecordFail() {
                IMAudioRecord record = new IMAudioRecord(IMAudioRecordStatusEnum.FAIL);
                final String js = String.format(AUDIORECORDSTATUSCHANGE_EVENT_JS, record.toJson());

                cordovaActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + js);
                    }
                });

                recorder = null;
            }

            @Override
            public void onRecordCancel() {
                recorder = null;

                IMAudioRecord record = new IMAudioRecord(IMAudioRecordStatusEnum.CANCEL);
                final String js = String.format(AUDIORECORDSTATUSCHANGE_EVENT_JS, record.toJson());

                cordovaActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + js);
                    }
                });

                recorder = null;
            }

            @Override
            public void onRecordReachedMaxTime(int maxTime) {

                File file=null;
                // If no start event came first, the timeout event reports a null file.
                if (!TextUtils.isEmpty(currentAudioPath)){
                    file=new File(currentAudioPath);
                }
                // The length slot of the record carries maxTime here.
                IMAudioRecord record = new IMAudioRecord(IMAudioRecordStatusEnum.TIMEOUT, file, IMAudioRecordTypeEnum.AMR, maxTime);
                final String js = String.format(AUDIORECORDSTATUSCHANGE_EVENT_JS, record.toJson());

                cordovaActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + js);
                    }
                });

                recorder = null;
            }
        };

        // Permissions are checked and the recorder created on the UI thread. Both record-audio and
        // storage permissions must be granted; otherwise the call fails with code 10010 and no
        // recorder is made.
        cordovaActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!IMAliPluginHelper.verifyPermissions(cordovaActivity, IMAliPluginHelper.PERMISSIONS_RECORD_AUDIO)
                        || !IMAliPluginHelper.verifyPermissions(cordovaActivity, IMAliPluginHelper.PERMISSIONS_STORAGE)){

                    callbackContext.error(buildErrorMsg(10010, "录音失败"));
                }else{
                    // A new recorder replaces any earlier one in the field.
                    recorder = AudioRecorderFactory.create(IMAudioRecordTypeEnum.AMR, maxDuration, callback);

                    // If startRecord returns false the call fails with 10010, but the recorder
                    // stays in the field, so isRecordingAudio still queries it.
                    if (!recorder.startRecord()) {
                        callbackContext.error(buildErrorMsg(10010, "录音失败"));
                    }
                    else{
                        callbackContext.success(buildSuccessMsg());
                    }
                }
            }
        });
    }

    /**
     * completeRecord(false) finishes the recording, and its outcome reaches the page through the
     * record callback. This reply succeeds even when nothing was recording.
     */
    @Override
    protected void stopAudio(CallbackContext callbackContext) {
        if (recorder != null) {
            recorder.completeRecord(false);
        }

        callbackContext.success(buildSuccessMsg());
    }

    /**
     * Same flow as stopAudio, but passes true instead of false to completeRecord.
     */
    @Override
    protected void cancelAudio(CallbackContext callbackContext) {
        if (recorder != null) {
            recorder.completeRecord(true);
        }

        callbackContext.success(buildSuccessMsg());
    }

    /**
     * Reports false when no recorder exists, for example after a success, fail, cancel or timeout
     * event has set the field to null.
     */
    @Override
    protected void isRecordingAudio(CallbackContext callbackContext) {

        boolean isRecording = false;

        Map<String, Object> result = new HashMap<>();

        if (recorder != null){
            isRecording = recorder.isRecording();
        }

        result.put("isRecording", isRecording);
        callbackContext.success(buildSuccessMsgByMap(result));
    }

    /**
     * Returns 0 when no recorder exists; otherwise returns whatever the recorder reports as its
     * current maximum amplitude.
     */
    @Override
    protected void getCurrentRecordMaxAmplitude(CallbackContext callbackContext) {
        double currentRecordMaxAmplitude = 0;

        if (recorder != null){
            currentRecordMaxAmplitude = recorder.getCurrentRecordMaxAmplitude();
        }

        Map<String, Object> result = new HashMap<>();
        result.put("currentRecordMaxAmplitude", currentRecordMaxAmplitude);
        callbackContext.success(buildSuccessMsgByMap(result));
    }

    /**
     * The current player. Completion, interruption and error each set it to null, so stopPlayAudio
     * does nothing once playback has ended.
     */
    private AudioPlayer player;

    /**
     * Rejects an empty path with code 10011. Otherwise it creates and starts the player on the UI
     * thread and replies success right after start, before the prepared event arrives. streamType
     * is not used here. Later states reach the page through audioPlayStatusChange.
     */
    @Override
    protected void startPlayAudio(final String path, IMStreamTypeEnum streamType, final CallbackContext callbackContext) {

        if(TextUtils.isEmpty(path)){
            callbackContext.error(buildErrorMsg(10011,"path不能为空"));
        }else{
            OnPlayListener listener = new OnPlayListener() {
                @Override
                public void onPrepared() {
                    // Prepared does not clear the player, because playback goes on after it.
                    final String js = String.format(AUDIOPLAYERSTATUSCHANGE_EVENT_JS, new IMPlayAudioRecord(IMPlayAudioStatusEnum.PREPARED).toJson());
                    Log.e(tag, "onPrepared_"+js);
                    cordovaActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:" + js);
                        }
                    });
                }

                @Override
                public void onCompletion() {
                    // Completion, interruption and error end playback, so the field is set to null
                    // before the event is sent.
                    player =null;
                    final String js = String.format(AUDIOPLAYERSTATUSCHANGE_EVENT_JS, new IMPlayAudioRecord(IMPlayAudioStatusEnum.COMPLETION).toJson());
                    Log.e(tag, "onCompletion_"+js);
                    cordovaActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:" + js);
                        }
                    });
                }

                @Override
                public void onInterrupt() {
                    player =null;
                    final String js = String.format(AUDIOPLAYERSTATUSCHANGE_EVENT_JS, new IMPlayAudioRecord(IMPlayAudioStatusEnum.INTERRUPT).toJson());
                    Log.e(tag, "onInterrupt_"+js);
                    cordovaActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:" + js);
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    player =null;
                    final String js= String.format(AUDIOPLAYERSTATUSCHANGE_EVENT_JS, new IMPlayAudioRecord(IMPlayAudioStatusEnum.ERROR,error).toJson());
                    Log.e(tag, "onError_"+js);
                    cordovaActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:" + js);
                        }
                    });
                }

                @Override
                public void onPlaying(long curPosition) {
                    // Carries the current position so the page can track progress.
                    final String js = String.format(AUDIOPLAYERSTATUSCHANGE_EVENT_JS, new IMPlayAudioRecord(IMPlayAudioStatusEnum.PLAYING,curPosition).toJson());
                    Log.e(tag, "onPlaying_"+js);
                    cordovaActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:" +js);
                        }
                    });
                }
            };

            cordovaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The new player replaces the field; this method does not stop a player that
                    // was started earlier.
                    player = new AudioPlayer(path, listener);
                    player.start();
                    callbackContext.success(buildSuccessMsg());
                }
            });
        }
    }

    /**
     * Replies success whether or not a player exists. Any resulting state change reaches the page
     * only through the listener.
     */
    @Override
    protected void stopPlayAudio(CallbackContext callbackContext) {
        if (player != null) {
            player.stop();
        }

        callbackContext.success(buildSuccessMsg());
    }

    /**
     * Replies success at once without starting any download.
     */
    @Override
    protected void downloadAttachment(String msgId, CallbackContext callbackContext) {
        callbackContext.success(buildSuccessMsg());
    }

    /**
     * Replies success at once; there is no download here to cancel.
     */
    @Override
    protected void cancelDownloadAttachment(String msgId, CallbackContext callbackContext) {
        callbackContext.success(buildSuccessMsg());
    }

    /**
     * Copies the conversation list on the UI thread, builds the JSON on the login helper's thread
     * pool, and posts the reply back to the UI thread. This way the UI thread is not held during
     * the conversion.
     */
    @Override
    protected void loadRecentContacts(final CallbackContext callbackContext) {

        cordovaActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Copying into a new ArrayList means the worker converts a fixed snapshot,
                // unaffected by later additions to or removals from the SDK's list.
                final List<YWConversation> convs =new ArrayList<YWConversation>(IMALoginHelper.getConversationService().getConversationList());
                IMALoginHelper.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                       final JSONObject jsonObject= IMAliPluginHelper.toConversationsJson(convs);
                        Log.e("********************",jsonObject.toString());
                        cordovaActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               callbackContext.success(buildSuccessMsgByJson(jsonObject));
                            }
                        });
                    }
                });
                }
        });

    }

    /**
     * Deletes on the UI thread and replies success without checking whether the conversation
     * existed.
     */
    @Override
    protected void deleteRecentContact(final String sessionId, final IMSessionTypeEnum sessionType, final CallbackContext callbackContext) {
        cordovaActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IMAliPluginHelper.deleteConversation(sessionId, sessionType);
                callbackContext.success(buildSuccessMsg());
            }
        });
    }

    /**
     * Reads the unread total across all conversations on the UI thread and returns it under the
     * key count.
     */
    @Override
    protected void getTotalUnreadCount(final CallbackContext callbackContext) {
        cordovaActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IYWConversationService service = IMALoginHelper.getConversationService();
                int unreadNum = service.getAllUnreadCount();
                Map<String, Object> result = new HashMap<>();
                result.put("count", unreadNum);
                callbackContext.success(buildSuccessMsgByMap(result));
            }
        });
    }

    /**
     * Needs both a session id and a type, and fails with 10012 before touching the SDK if either
     * is missing. Marking messages read happens on the UI thread.
     */
    @Override
    protected void clearUnreadChatRoom(final String sessionId, final IMSessionTypeEnum sessionType, final CallbackContext callbackContext) {

        if(TextUtils.isEmpty(sessionId) || sessionType == null){
            callbackContext.error(buildErrorMsg(10012,"参数错误"));
        }else {
            cordovaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    IMAliPluginHelper.markReaded(sessionId, sessionType);

                    callbackContext.success(buildSuccessMsg());
                }
            });
        }
    }

    /**
     * Holds the list returned by the first-page load of a conversation, keyed by conversation id.
     * Later loads that pass a lastMsgId page backward through this same list. The map is replaced
     * on each first-page load, so only the most recently opened conversation is kept.
     */
    Map<String, List<YWMessage>> gconvMessages = null;

    /**
     * Pages message history. Without lastMsgId it starts a fresh load of limit messages and keeps
     * the returned list; with one it asks the loader for more and slices the kept list. The
     * callback sends the reply in both cases. A missing conversation, a missing list or an SDK
     * error all reply plain success with no messages.
     */
    @Override
    protected void loadHistoryMsg(final String sessionId, final IMSessionTypeEnum sessionType, final String lastMsgId, final int limit, final CallbackContext callbackContext) {
        cordovaActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final YWConversation conversation = IMAliPluginHelper.getConversation(sessionId, sessionType);
                IWxCallback cb = new IWxCallback() {
                    @Override
                    public void onSuccess(Object... objects) {

                        List<YWMessage> messages = new ArrayList<YWMessage>();
                        // If no map exists yet, messages stays an empty list. If the map holds
                        // another conversation, the lookup returns null and the reply is plain
                        // success.
                        if (gconvMessages != null) {
                            messages = gconvMessages.get(conversation.getConversationId());
                        }

                        if (objects != null && objects.length > 0) {
                            List<YWMessage> _messages = (List<YWMessage>) objects[0];
                            if (messages == _messages) {
                                Log.e(tag, "");
                            }
                        }

                        if(messages != null) {
                            // A channel loader adds to this list on its own thread, under the list's lock.
                            synchronized (messages) {
                                List<YWMessage> result = new ArrayList<>();
                                int start = 0;

                                // 以 lastMsgId 所在位置（为空则为末尾）向前取 limit 条
                                if (TextUtils.isEmpty(lastMsgId)) {
                                    start = messages.size();
                                } else {
                                    start = IMAliPluginHelper.indexOfMessage(messages, lastMsgId);
                                }

                                // Example: with 30 messages, no lastMsgId and limit 20, start is
                                // 30 and min is 10, so messages 10 to 29 come back. If lastMsgId
                                // is at index 5, min clamps to 0 and messages 0 to 4 come back. A
                                // negative start leaves the result empty.
                                if (start >= 0) {
                                    int min = 0;
                                    if (start - limit >= 0) {
                                        min = start - limit;
                                    }
                                    // subList is a view of the shared list, so it is turned into
                                    // JSON while the lock is still held.
                                    result = messages.subList(min, start);
                                }

                                JSONObject msgJson = IMAliPluginHelper.toMsgsJson(result);
                                callbackContext.success(buildSuccessMsgByJson(msgJson));
                            }
                        }else{
                            callbackContext.success(buildSuccessMsg());
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        // SDK errors are answered as success with no messages, so the page sees an
                        // empty page rather than a failure.
                        callbackContext.success(buildSuccessMsg());
                    }

                    @Override
                    public void onProgress(int i) {

                    }
                };

                if (conversation != null) {
                    if(TextUtils.isEmpty(lastMsgId)) {
                        // The returned list is kept so that this callback and later pages read the
                        // same list that the loader keeps filling.
                        List<YWMessage> ywMessages = conversation.getMessageLoader().loadMessage(limit, cb);

                        // A new map replaces the old one and drops the list kept for any other
                        // conversation.
                        gconvMessages = new HashMap<String, List<YWMessage>>();
                        gconvMessages.put(conversation.getConversationId(), ywMessages);

                    }else{
                        // Nothing is stored here; the callback slices the list kept by the
                        // first-page load.
                        conversation.getMessageLoader().loadMoreMessage(cb);
                    }
                }
                else{
                    callbackContext.success(buildSuccessMsg());
                }
            }
        });
    }

    /**
     * Replies success without loading anything.
     */
    @Override
    protected void loadAllMyChannel(CallbackContext callbackContext) {
        callbackContext.success(buildSuccessMsg());
    }

    /**
     * Replies success without doing any setup.
     */
    @Override
    protected void initRecentContact(CallbackContext callbackContext) {
        callbackContext.success(buildSuccessMsg());
    }

    /**
     * Same flow as sendMsg, except the helper receives true where sendMsg passes false.
     */
    @Override
    protected void saveLocalMsg(final CallbackContext callbackContext, final IMMsg msg){
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YWConversation conv = IMAliPluginHelper.getConversation(msg.getSessionId(), msg.getSessionType());
                // With no matching conversation the call fails as sendMsg's does.
                if (conv != null) {
                    IMAliPluginHelper.sendMsg(conv, msg, true, callbackContext);
                } else {
                    callbackContext.error(buildErrorMsg(0, ""));
                }
            }
        });
    }

    /**
     * Only hands the result to Cordova's default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
