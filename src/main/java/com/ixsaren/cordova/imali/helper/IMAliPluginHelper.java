/*
 * Bridges the plugin's own message and session types and the YW IM SDK for a Cordova WebView.
 * Outgoing IMMsg objects become YWMessage objects and go out through the conversation's message
 * sender. Results return through the CallbackContext and as msgStatusChangeEvent calls run in the
 * WebView. Messages and recent conversations are turned into JSON, with conversations tied to a
 * channel id reported as ChannelConversation entries. Attachments live under getDownloadPath and
 * are named by message id, so that directory must exist (initFileResourceFilePath) before sends or
 * downloads. Channel command messages are applied under a lock, and per command only a newer time
 * than the last one applied takes effect.
 */
package com.ixsaren.cordova.imali.helper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWFileManager;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.lib.presenter.conversation.P2PConversation;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.alibaba.wxlib.config.StorageConstant;
import com.ixsaren.cordova.imali.IMAliApplication;
import com.ixsaren.cordova.imali.IMAliPlugin;
import com.ixsaren.cordova.imali.domain.account.IMAAccount;
import com.ixsaren.cordova.imali.domain.account.IMAAccountDao;
import com.ixsaren.cordova.imali.domain.channel.IMAChannel;
import com.ixsaren.cordova.imali.domain.channel.IMAChannelDao;
import com.ixsaren.cordova.imali.extension.ChannelConversation;
import com.ixsaren.cordova.imali.extension.ChannelMessageRelationDao;
import com.ixsaren.cordova.imclient.attachment.IMAudioAttachment;
import com.ixsaren.cordova.imclient.attachment.IMFileAttachment;
import com.ixsaren.cordova.imclient.attachment.IMImageAttachment;
import com.ixsaren.cordova.imclient.enumeration.IMSessionTypeEnum;
import com.ixsaren.cordova.imclient.message.IMMsg;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天相关帮助类
 */
public class IMAliPluginHelper {

    private static final String tag = "IMAliPluginHelper";
    /**
     * Template for the status-change event. The placeholder sits inside a single-quoted JS string,
     * so whatever fills it must first pass through toJsStringLiteralContent.
     */
    public static final String MSGSTATUSCHANGE_EVENT_JS = "window.plugins.IMAliPlugin.msgStatusChangeEvent('%s')";

    /**
     * Passed to verifyPermissions, which checks only the first entry but requests the whole array
     * when that entry is missing.
     */
    public static String[] PERMISSIONS_STORAGE = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS"
    };
    public static String[] PERMISSIONS_RECORD_AUDIO = {
            "android.permission.RECORD_AUDIO"
    };
    public static String[] PERMISSIONS_WRITE_SETTINGS = {
            "android.permission.WRITE_SETTINGS"
    };
    /**
     * Request code handed to ActivityCompat.requestPermissions; the activity's permission-result
     * callback receives it back.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * Makes the read-compare-write of handlerCommandMsgMap in handlerCommandMsg one atomic step.
     */
    private static Object handlerCommandMsgLock = new Object(); //解决并发问题
    /**
     * Maps a command name to the time of the last command message applied for it; it lives only as
     * long as the process.
     */
    private static Map<String,Long> handlerCommandMsgMap = new ConcurrentHashMap<String, Long>();

    //转换 IMMsg -> YWMessage
    public static YWMessage toSendMsg(IMMsg msg, boolean isLocal) {
        // Stays null for FILE and for any type not listed, and the caller must handle that.
        YWMessage sendMsg = null;
        // The SDK file manager does the copies below, into the download directory, which must
        // already exist.
        YWFileManager fileManager = IMALoginHelper.getInstance().getIMCore().getFileManager();
        switch (msg.getMsgType()) {
            case TEXT:
                sendMsg = YWMessageChannel.createTextMessage(msg.getContent());
                break;
            case IMAGE:
                IMImageAttachment imgAtt = (IMImageAttachment)msg.getMsgAttachment();
                File imgfile = new File(imgAtt.getPath());
                // Each send gets its own temp copy, so a later send cannot overwrite one still being
                // uploaded. The image size is read from that copy.
                File imgTempFile = new File(IMAliPluginHelper.getDownloadPath() + "img_temp_" + UUID.randomUUID() + ".jpg");
                fileManager.copyFile(imgfile, imgTempFile);
                // The original path and the temp copy both go to the SDK; width and height come
                // from the attachment, not from the file.
                sendMsg = YWMessageChannel.createImageMessage(imgfile.getAbsolutePath(), imgTempFile.getPath(), imgAtt.getWidth(), imgAtt.getHeight(), (int)imgTempFile.length(), "jpg", YWEnum.SendImageResolutionType.ORIGINAL_IMAGE);
                break;
            case AUDIO:
                IMAudioAttachment audioAtt = (IMAudioAttachment) msg.getMsgAttachment();
                File file = new File(audioAtt.getPath());

                // Audio is sent from its own temp copy, but the size is taken from the original file.
                File audioTempFile = new File(IMAliPluginHelper.getDownloadPath() + "audio_temp_" + UUID.randomUUID() + ".amr");
                fileManager.copyFile(file, audioTempFile);
                // Duration is cast to int, so any fractional part is dropped.
                sendMsg = YWMessageChannel.createAudioMessage(audioTempFile.getAbsolutePath(), (int)audioAtt.getDuration(), (int)file.length(), "amr");
                break;
            case FILE:
                // FILE attachments are only logged, which leaves sendMsg null.
                Log.e(tag, "暂不支持FILE附件");
                break;
            default:
                break;
        }
        // Null for an unsupported type, which sendMsg answers with its send error.
        if (sendMsg != null) {
            sendMsg.setIsLocal(isLocal);
        }
        return sendMsg;
    }

    /**
     * Looks up an existing conversation by conversation id first, and only on a miss falls back by
     * session type. P2P tries the user id and then creates a conversation from a contact. CHANNEL
     * creates or fetches a channel conversation. Any other session type returns null on a miss.
     */
    public static YWConversation getConversation(String sessionId, IMSessionTypeEnum sessionType) {
        YWConversation conversation = IMALoginHelper.getConversationService().getConversationByConversationId(sessionId);
        if (conversation == null) {
            switch (sessionType) {
                case P2P:
                    conversation = IMALoginHelper.getInstance().getIMCore().getConversationService().getConversationByUserId(sessionId);
                    if (conversation == null) {
                        // Ids with this prefix are resolved as contacts under the other app key
                        // from preferences, and all other ids under the default key.
                        if(sessionId.startsWith("ygj#customser_")){
                              IYWContact contact = IMALoginHelper.getInstance().getIMCore().getContactService()
                                    .getWXIMContact(getOtherAppKey(),sessionId);
                            conversation = IMALoginHelper.getConversationService().getConversationCreater().createConversationIfNotExist(contact);
                        }else{
                              IYWContact contact = IMALoginHelper.getInstance().getIMCore().getContactService()
                                    .getWXIMContact(sessionId);
                            conversation = IMALoginHelper.getConversationService().getConversationCreater().createConversationIfNotExist(contact);
                        }
                    }
                    break;
                case CHANNEL:
                    conversation = ChannelConversation.createConversationIfNotExit(sessionId);
                    break;
            }
        }
        return conversation;
    }

    /**
     * Builds {"messages": [...]} with the input order reversed; for [a, b, c] the array is [c, b,
     * a]. A null list gives an empty array. Each element is converted with no conversation hint,
     * so the conversation id comes from the message itself.
     */
    public static JSONObject toMsgsJson(List<YWMessage> messages) {
        JSONObject messagesJson = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            if (messages != null) {
                for (int i = messages.size() - 1; i >= 0; i--) {
                    JSONObject json = toMsgJson(messages.get(i),null);
                    array.put(json);
                }
            }
            messagesJson.accumulate("messages", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messagesJson;
    }

    /**
     * Returns an empty object for a null message or when no conversation id can be found.
     * Otherwise it fills session, direction, type, attachment, status and time. Any JSONException
     * is logged, and the fields written up to that point are kept.
     */
    public static JSONObject toMsgJson(YWMessage message,YWConversation conv) {
        JSONObject msgJson = new JSONObject();
        if (message != null) {
            try {
                String convId = message.getConversationId();
                // Some messages carry no conversation id, so the one from the passed conversation
                // is used instead.
                if(TextUtils.isEmpty(message.getConversationId()) && conv != null){ //message.getConversationId()为空 进行赋值正确conversationId
                    convId = conv.getConversationId();
                }
                if(!TextUtils.isEmpty(convId)){
                    // A conversation id mapped to a channel is reported under the channel id, with
                    // the channel conversation as its source of session type.
                    String channelId = IMAChannelDao.getChannelIdByConvId(convId);
                    String convUserId;
                    if(!TextUtils.isEmpty(channelId)){ //是频道
                        convUserId = channelId;
                        conv = ChannelConversation.createConversationIfNotExit(channelId);
                        msgJson.put("sessionId", channelId);
                    }else{
                        // Takes the conversation id from its ninth character onward as the other
                        // side in from/to. This branch therefore requires an id at least eight
                        // characters long.
                        convUserId = convId.substring(8);
                        if(conv == null){
                            conv = IMALoginHelper.getConversationService().getConversationByConversationId(convId);
                        }
                        msgJson.put("sessionId", convId);
                    }
                    if(conv!=null){
                        String sessionTypeStr = toSessionTypeStr(conv.getConversationType());
                        msgJson.put("sessionType", sessionTypeStr);
                    }
                    msgJson.put("msgId", "" + message.getMsgId());
                    msgJson.put("remoteExtension", "");
                    String directionStr = "IN";
                    // Direction is decided by comparing the author with the stored login user. OUT
                    // puts the login user in from, and IN puts the login user in to.
                    if (IMAutoLoginInfoStoreUtil.getLoginUserId().equals(message.getAuthorUserId())) {
                        directionStr = "OUT";
                        msgJson.put("from", IMAutoLoginInfoStoreUtil.getLoginUserId());
                        msgJson.put("to", convUserId);
                    } else {
                        msgJson.put("from", convUserId);
                        msgJson.put("to", IMAutoLoginInfoStoreUtil.getLoginUserId());
                    }
                    msgJson.put("msgDirection", directionStr);
                    String msgType = "TEXT";
                    JSONObject attaJson = new JSONObject();
                    // The SDK subtype is mapped as 0 to TEXT, 1 to IMAGE, 2 to AUDIO, and 17 or 66
                    // to CUSTOM. Any other subtype is logged and reported as TEXT with an empty
                    // attachment.
                    switch (message.getSubType()) {
                        case 0:
                            msgJson.put("content", message.getContent());
                            break;
                        case 1:
                            msgType = "IMAGE";
                            YWImageMessageBody imgbody = (YWImageMessageBody) message.getMessageBody();
                            String imgName = message.getMsgId() + ".jpg";
                            // The path is where loadMsgAttaIfExit downloads to and where
                            // copyAndRenameIfExitAttachment copies, e.g. message 42 gives
                            // <download dir>/42.jpg.
                            attaJson.put("path", IMAliPluginHelper.getDownloadPath() + message.getMsgId() + ".jpg");
                            attaJson.put("url", imgbody.getContent(YWEnum.ShowImageResolutionType.THUMNAIL_IMAGE));
                            attaJson.put("extension", "jpg");
                            attaJson.put("size", imgbody.getFileSize());
                            attaJson.put("displayName", imgName);
                            break;
                        case 2:

                            msgType = "AUDIO";
                            YWAudioMessageBody audiobody = (YWAudioMessageBody) message.getMessageBody();
                            String displayName = message.getMsgId() + ".amr";
                            attaJson.put("path", IMAliPluginHelper.getDownloadPath() + message.getMsgId() + ".amr");
                            attaJson.put("url", audiobody.getContent());
                            attaJson.put("extension", "amr");
                            attaJson.put("size", audiobody.getFileSize());
                            attaJson.put("displayName", displayName);
                            attaJson.put("duration", audiobody.getPlayTime());
                            break;
                        case 17:
                        case 66:
                            msgType = "CUSTOM";
                            YWCustomMessageBody body = (YWCustomMessageBody)message.getMessageBody();
                            if(!TextUtils.isEmpty(body.getContent())){
                                // The custom body is parsed as JSON and its "content" object is
                                // exposed, along with that object's "type" string.
                                JSONObject bodyJson = new JSONObject(body.getContent());
                                if(bodyJson != null){
                                    JSONObject contentJson = bodyJson.optJSONObject("content");
                                    String type = contentJson.optString("type");
                                    attaJson.put("type", type);
                                    attaJson.put("content", contentJson);
                                }
                            }
                            break;
                        default:
                            Log.w(tag, "暂不支持此消息类型");
                            break;
                    }
                    msgJson.put("msgAttachment", attaJson);
                    msgJson.put("msgType", msgType);
                    String msgStatus = "UNREAD";
                    // Status values not listed here stay UNREAD.
                    switch (message.getHasSend()) {
                        case sending:
                            msgStatus = "SENDING";
                            break;
                        case sended:
                            msgStatus = "SUCCESS";
                            break;
                        case received:
                            msgStatus = "UNREAD";
                            break;
                        case readed:
                            msgStatus = "READ";
                            break;
                        case failed:
                            msgStatus = "FAIL";
                            break;
                    }
                    msgJson.put("msgStatus", msgStatus);
                    msgJson.put("time", message.getTimeInMillisecond());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(tag, "消息转JSON失败");
            }
        }
        return msgJson;
    }

    /**
     * Only Custom and CustomViewConversation map to CHANNEL; every other type falls back to P2P.
     */
    private static String toSessionTypeStr(YWConversationType conversationType) {
        String sessionTypeStr = "P2P";
        switch (conversationType) {
            case P2P:
                sessionTypeStr = "P2P";
                break;
            case Custom:
            case CustomViewConversation:
                sessionTypeStr = "CHANNEL";
                break;
        }
        return sessionTypeStr;
    }

    public static String getDownloadPath() {
        // Ends with a slash so callers can append a file name directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/soya/";
    }

    /**
     * Compares the string form of each message id and returns the first match, or -1 if none
     * matches. For example, "7" against ids [5, 7, 7] returns 1.
     */
    public static int indexOfMessage(List<YWMessage> messages, String msgId) {
        int index = -1;
        for (int i = 0; i < messages.size(); i++) {
            YWMessage message = messages.get(i);
            if (msgId.equals("" + message.getMsgId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Conversations with an empty id are skipped. For the rest, the set's size change shows
     * whether a channel id is new. For example, A and B on channel X plus C with no channel give
     * two entries: one for X (from A's turn) and C. Synchronized so concurrent callers do not
     * overlap.
     */
    public synchronized static JSONObject toConversationsJson(List<YWConversation> conversations) {
        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();
        Set<String> exitChannelIds = new HashSet<String>();
        try {
            for (YWConversation conversation : conversations) {
                if(!TextUtils.isEmpty(conversation.getConversationId())){
                    // Resolves, and may record, the channel id for this conversation; empty means
                    // it is an ordinary conversation.
                    String channelId = IMAChannelDao.initChannelIdByConv(conversation);
                    if(!TextUtils.isEmpty(channelId)){
                        int count = exitChannelIds.size();
                        exitChannelIds.add(channelId);
                        if(count < exitChannelIds.size()){
                            ChannelConversation conv = ChannelConversation.createConversationIfNotExit(channelId);
                            array.put(toConversationJson(conv));
                        }
                    }else{
                        array.put(toConversationJson(conversation));
                    }
                }
            }
            // Any JSONException is logged and yields an object with no recentContacts key.
            result.accumulate("recentContacts", array);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(tag, "最近联系人列表转JSON失败");
        }

        return result;
    }

    /**
     * Starts from the JSON of the latest message and then overwrites sessionId, sessionType and
     * content with the conversation's own values. A non-empty ext that is not valid JSON throws
     * JSONException to the caller.
     */
    public static JSONObject toConversationJson(YWConversation conversation) throws JSONException {
        // Refreshes the channel conversation first, so its latest message, content and unread
        // count are current before being read.
        if(conversation instanceof ChannelConversation){
            ((ChannelConversation) conversation).update();
        }
        JSONObject json = toMsgJson(conversation.getLastestMessage(),conversation);
        json.put("sessionId", conversation.getConversationId());
        json.put("sessionType", toSessionTypeStr(conversation.getConversationType()));
        json.put("content", conversation.getLatestContent());
        json.put("unreadCount", conversation.getUnreadCount());
        if(conversation instanceof P2PConversation){
            YWP2PConversationBody body = (YWP2PConversationBody) conversation.getConversationBody();
            String accId = body.getContact().getUserId();
            // Person data comes from the local account store; with no stored account, the "person"
            // key is left out.
            IMAAccount account = IMAAccountDao.queryByAccId(accId);
            if(account != null){
                JSONObject accountJson = new JSONObject();
                accountJson.put("name", account.getName());
                accountJson.put("avatar", account.getAvatar());
                if(!TextUtils.isEmpty(account.getExt())){
                    accountJson.put("ext", new JSONObject(account.getExt()));
                }
                json.put("person", accountJson);
            }
        }else if(conversation instanceof ChannelConversation){
            ChannelConversation conv = (ChannelConversation)conversation;
            IMAChannel channel = conv.getChannel();
            JSONObject channelJson = new JSONObject();
            channelJson.put("cid", conv.getConversationId());
            channelJson.put("name", channel.getCname());
            // Raw ext goes in first and is replaced by the parsed object when it is non-empty.
            channelJson.put("ext", channel.getExt());
            if(!TextUtils.isEmpty(channel.getExt())){
                channelJson.put("ext", new JSONObject(channel.getExt()));
            }
            json.put("channel", channelJson);
        }
        return json;

    }

    /**
     * Only a time strictly greater than the last one applied for the same command name takes
     * effect. For example, SUBCHANNEL at 100 is applied, a later SUBCHANNEL at 90 is ignored, and
     * UNSUBCHANNEL at 95 is still applied because times are kept per command name and not per
     * channel.
     */
    public static void handlerCommandMsg(long time, JSONObject contentJson){
        synchronized (handlerCommandMsgLock){
            String command = contentJson.optString("command");
            // An unseen command compares against 0, so its first message needs a positive time.
            if(time > getLongFromCommandMsgMap(command)){
                JSONObject params = contentJson.optJSONObject("params");
                if(command.equals("SUBCHANNEL")){
                    String channelId = params.optString("channelId");
                    ChannelConversation.createConversationIfNotExit(channelId);
                }else if(command.equals("UNSUBCHANNEL")){
                    String channelId = params.optString("channelId");
                    ChannelConversation.deletedConversationIfExit(channelId);
                }else if(command.equals("UPDATECHANNEL")){
                    JSONObject channelJson = params.optJSONObject("channel");
                    IMAChannelDao.updateByJson(channelJson);
                }
                // The time is recorded for every command that passed the check, including names
                // not handled above.
                handlerCommandMsgMap.put(command, time);
            }
        }
    }

    /**
     * Returns 0 for a command not yet in the map.
     */
    private static long getLongFromCommandMsgMap(String command) {
        return handlerCommandMsgMap.containsKey(command) ?  handlerCommandMsgMap.get(command): 0;
    }

    /**
     * Channel types are marked read through ChannelConversation and all others through the SDK
     * conversation service. This relies on those channel types always being ChannelConversation
     * instances.
     */
    public static void markReaded(String sessionId, IMSessionTypeEnum sessionType) {
        YWConversation conversation = getConversation(sessionId, sessionType);
        if(conversation.getConversationType() == YWConversationType.CustomViewConversation || conversation.getConversationType() == YWConversationType.Custom){
            ((ChannelConversation)conversation).markReaded();
        }else{
            IMALoginHelper.getConversationService().markReaded(conversation);
        }
    }

    /**
     * The attachment path is read from the IMMsg before conversion, for the copy in onSuccess. The
     * JS callback receives the message JSON once sending starts or fails, and status changes reach
     * the page as msgStatusChangeEvent calls on the UI thread.
     */
    public static void sendMsg(final YWConversation conv, IMMsg msg, boolean isLocal, final CallbackContext callbackContext) {
        final String srcContent = getMsgAttaPath(msg);
        final YWMessage message = IMAliPluginHelper.toSendMsg(msg, isLocal);
        // Channel conversations, and messages of a type that cannot be sent, are not sent from here.
        // They take the error path with code 10016.
        if (message != null && conv != null && conv.getConversationType() != YWConversationType.CustomViewConversation && conv.getConversationType() != YWConversationType.Custom) {
            // 120 is passed to the SDK send call as given.
            conv.getMessageSender().sendMessage(message, 120, new IWxCallback() {
                @Override
                public void onError(int code, String info) {
                    // On failure the JS callback still gets the message JSON, whose msgStatus
                    // shows the result. The status event then carries the same message converted
                    // without a conversation hint.
                    callbackContext.success(IMAliPlugin.instance.buildSuccessMsgByJson(IMAliPluginHelper.toMsgJson(message, conv)));
                    final String js = String.format(MSGSTATUSCHANGE_EVENT_JS, toJsStringLiteralContent(IMAliPluginHelper.toMsgJson(message, null)));
                    IMAliPlugin.cordovaActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IMAliPlugin.webView.loadUrl("javascript:" + js);
                        }
                    });
                }

                @Override
                public void onProgress(int progress) {
                    // The callback is answered only at progress 0, so later progress reports do
                    // not answer it again.
                    if (progress == 0) {
                        callbackContext.success(IMAliPlugin.instance.buildSuccessMsgByJson(IMAliPluginHelper.toMsgJson(message, conv)));
                    }
                }

                @Override
                public void onSuccess(Object... objects) {
                    // The sent message is handed to ChannelMessageRelationDao before its
                    // attachment is copied and the event is fired.
                    ChannelMessageRelationDao.saveMessage(message);
                    if (!TextUtils.isEmpty(srcContent)) { //存附件内容
                        // The local attachment is copied to <download dir>/<msgId>.<ext>, so the
                        // path toMsgJson reports for this message exists without a download.
                        IMAliPluginHelper.copyAndRenameIfExitAttachment(message, srcContent); // 拷贝文件更名
                    }
                    // The event uses the message returned by the SDK, not the one built here, and
                    // is skipped if none is returned.
                    if (objects != null && objects.length > 0) {
                        final String js = String.format(MSGSTATUSCHANGE_EVENT_JS, toJsStringLiteralContent(IMAliPluginHelper.toMsgJson((YWMessage) objects[0], conv)));
                        IMAliPlugin.cordovaActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IMAliPlugin.webView.loadUrl("javascript:" + js);
                            }
                        });
                    }
                }
            });
        } else {
            IMAliPlugin.cordovaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(IMAliApplication.getContext(), "发送异常", Toast.LENGTH_SHORT).show();
                    callbackContext.error(IMAliPlugin.instance.buildErrorMsg(10016, "发送异常"));
                }
            });
        }
    }

    /**
     * Escapes JSON text so it can sit inside the single-quoted literal of MSGSTATUSCHANGE_EVENT_JS
     * and decode back to the same text. For example, {"c":"a\"b"} becomes {\"c\":\"a\\\"b\"}.
     * U+2028 and U+2029 are escaped because they end a JS string literal.
     */
    private static String toJsStringLiteralContent(JSONObject json) {
        String text = String.valueOf(json);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '%':
                    // A percent sign is written as \x25 so the javascript: URL passed to loadUrl
                    // carries no raw % that URL decoding could change.
                    sb.append("\\x25");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Returns null when the message has no attachment, as with text, and the caller then skips the
     * copy.
     */
    private static String getMsgAttaPath(IMMsg msg) {
        IMFileAttachment attachment = (IMFileAttachment)msg.getMsgAttachment();
        String path = null;
        if(attachment != null){
            path = attachment.getPath();
        }
        return path;
    }


    /**
     * Only image and audio subtypes are downloaded, and for any other message the callback is
     * never called. The download runs on the Cordova thread pool and saves to the same path
     * toMsgJson reports.
     */
    public static void loadMsgAttaIfExit(final YWMessage message, final IWxCallback callback) {
        if (exitAttachment(message)) {
            IMAliPlugin.instance.cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    String attaName = IMAliPluginHelper.getAttachmentName(message);
                    IMALoginHelper.getInstance().getIMCore().getFileManager().downloadFile(message, IMAliPluginHelper.getDownloadPath(), attaName, callback);
                }
            });
        }
    }

    /**
     * Subtype 1 gets .jpg and every other subtype .amr; for example, image message 42 gives
     * "42.jpg".
     */
    public static String getAttachmentName(YWMessage message) {
        String suffix = ".amr";
        if (message.getSubType() == 1) {
            suffix = ".jpg";
        }
        return message.getMsgId() + suffix;
    }


    /**
     * Any existing target is deleted before the copy, and nothing is copied when the source file
     * is gone, so a stale file at the target is removed either way.
     */
    private static void copyAndRenameIfExitAttachment(YWMessage message, String srcPath) {
        if (exitAttachment(message)) {
            String descPath = IMAliPluginHelper.getDownloadPath() + IMAliPluginHelper.getAttachmentName(message);
            File descFile = new File(descPath);
            File srcFile = new File(srcPath);
            if (descFile.exists())
                descFile.delete();
            if (srcFile.exists())
                IMALoginHelper.getInstance().getIMCore().getFileManager().copyFile(srcFile, descFile);
        }
    }

    /**
     * Subtypes 1 and 2 are the IMAGE and AUDIO cases of toMsgJson, the only ones that report a
     * file path.
     */
    public static boolean exitAttachment(YWMessage message) {
        return (message.getSubType() == 2 || message.getSubType() == 1);

    }

    public static String getAppKey() {
        // Read from the app's shared preferences, with an empty string when no value is set.
        return IMAliApplication.preferences.getString("soya_appkey", "");
    }
    public static String getOtherAppKey() {
        // Used by getConversation for ids with the customer-service prefix.
        return IMAliApplication.preferences.getString("soya_oappkey", "");
    }

    public static String getDomainName() {
        return IMAliApplication.preferences.getString("soya_openim_url", "");
    }

    /**
     * Checks only permissions[0], so at least one entry is required. When it is not granted, all
     * listed permissions are requested and false is returned. The user's answer arrives later in
     * the activity's permission-result callback, not from this call.
     */
    public static boolean verifyPermissions(Activity activity, String... permissions) {
        boolean pervilege = false;
        int permission = ActivityCompat.checkSelfPermission(activity, permissions[0]);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Log.e("*******************", "请求权限");
            ActivityCompat.requestPermissions(
                    activity,
                    permissions,
                    REQUEST_PERMISSIONS
            );
        } else {
            pervilege = true;
        }
        return pervilege;
    }

    /**
     * Creates the download directory and the SDK storage directory if missing. The temp copies in
     * toSendMsg and the downloads in loadMsgAttaIfExit write into the first one.
     */
    public static void initFileResourceFilePath(){
        File dirFile = new File(getDownloadPath());
        File storageDir = new File(StorageConstant.getFilePath());

        if(!dirFile.exists())
            dirFile.mkdirs();
        if(!storageDir.exists())
            storageDir.mkdirs();
    }

    public static void deleteConversation(String sessionId, IMSessionTypeEnum sessionType){
        // Although default is listed first, CHANNEL still goes to its own case, and every other
        // session type takes the default branch.
        switch (sessionType) {
            default:
                IYWConversationService conversationService = IMALoginHelper.getConversationService();
                // For P2P, getConversation may create the conversation before it is deleted; a
                // null result is only logged.
                YWConversation conversation = getConversation(sessionId, sessionType);
                if(conversation != null){
                    conversationService.deleteConversation(conversation);
                } else {
                    Log.w(tag, "未找到要删除的最近联系人");
                }
                break;
            case CHANNEL:
                ChannelConversation.deletedConversationIfExit(sessionId);
                break;
        }
    }

}
