/*
 * Builds local status-bar notifications for incoming IM messages and forwards notification taps to
 * the web view. pushMsgNotification asks getNotificationInfo for the conversation's display name,
 * id and unread count, and fills a NotificationCompat builder according to the message subtype. On
 * the UI thread of IMAliPlugin.cordovaActivity it then updates the launcher badge with the total
 * unread count and posts the notification under an id derived from the conversation id.
 * sendOpenNotificationEvent injects a JSON payload into IMAliPlugin.webView by calling a
 * JavaScript function, and the launcher class name used for badges is cached in a static field
 * after the first lookup.
 */
package com.ixsaren.cordova.imali.push.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.lib.presenter.conversation.P2PConversation;
import com.alibaba.wxlib.util.EMUICheckUtil;
import com.ixsaren.cordova.imali.IMAliApplication;
import com.ixsaren.cordova.imali.IMAliPlugin;
import com.ixsaren.cordova.imali.domain.account.IMAAccount;
import com.ixsaren.cordova.imali.domain.account.IMAAccountDao;
import com.ixsaren.cordova.imali.domain.channel.IMAChannel;
import com.ixsaren.cordova.imali.domain.channel.IMAChannelDao;
import com.ixsaren.cordova.imali.extension.ChannelConversation;
import com.ixsaren.cordova.imali.helper.IMALoginHelper;
import com.ixsaren.cordova.imali.push.ShortcutBadger;
import com.ixsaren.cordova.imclient.enumeration.IMSessionTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>描述：IMA推送状态栏消息</p>
 */
public class IMANotificationHelper {

    /**
     * Launcher activity class name, resolved lazily on the first badge update and reused
     * afterwards; a failed lookup caches the fixed fallback name instead.
     */
    private static String slaunchClassName;

    /**
     * Format string whose %s receives the escaped JSON text inside single quotes.
     */
    public static final String OPENNOTIFICATION_EVENT_JS = "window.plugins.IMAliPlugin.openNotification('%s')";

    /**
     * Per-conversation data used to fill the notification; fields keep their defaults (null name
     * and id, zero unread) when the conversation is neither peer-to-peer nor a channel.
     */
    static class NotifityInfo {
        protected IMSessionTypeEnum sessionType;//会话类型
        protected String convName;//会话名称
        protected int unreadCount;//消息数量
        protected String convId;//会话ID
        protected int intConvId = -1;

        public NotifityInfo() {

        }

        public IMSessionTypeEnum getSessionType() {
            return sessionType;
        }

        public void setSessionType(IMSessionTypeEnum sessionType) {
            this.sessionType = sessionType;
        }

        public String getConvName() {
            return convName;
        }

        public void setConvName(String convName) {
            this.convName = convName;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }

        public String getConvId() {
            return convId;
        }

        public void setConvId(String convId) {
            this.convId = convId;
        }
    }

    /**
     * Requires IMAliPlugin.cordovaActivity to be set, since its class is the tap target and its UI
     * thread posts the notification; messages that return early never touch it.
     */
    public static void pushMsgNotification(final YWMessage message, YWConversation conversation) {
        final Context context = IMAliApplication.getContext();
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        //获取该消息所属会话的信息 会话名，会话id，会话未读数，会话类型
        NotifityInfo info = getNotificationInfo(conversation);

        // Cleared when the message should not be shown, which skips every later step including the
        // badge update.
        boolean result = true;
        switch (message.getSubType()) {
            case 0:
            case 1:
            case 2:
                //文本消息(0)、图片消息(1)、语音消息(2)
                String msgContent = "消息内容";
                if (message.getSubType() == 0) {
                    msgContent = message.getContent();
                } else if (1 == message.getSubType()) {
                    msgContent = "[图片]";
                } else if (2 == message.getSubType()) {
                    msgContent = "[语音]";
                }
                builder.setContentTitle(info.getConvName());
                // An unread count over one adds a prefix: 3 unread, name "A" and text "hi" give
                // "[3条]A:hi", while 1 unread gives "A:hi"; a missing name is formatted as "null".
                if (info.getUnreadCount() > 1) {
                    builder.setContentText(String.format("[%s条]%s:%s", info.getUnreadCount(), info.getConvName(), msgContent));
                } else {
                    builder.setContentText(String.format("%s:%s", info.getConvName(), msgContent));
                }
                builder.setShowWhen(true);
                break;
            default:
                //其他消息：仅展示自定义消息
                YWMessageBody customMessage = message.getMessageBody();
                if (customMessage instanceof YWCustomMessageBody) {
                    // Flag 1 marks a pass-through custom message, which produces no notification.
                    if (((YWCustomMessageBody) customMessage).getTransparentFlag() == 1) {//透传消息
                        result = false;
                    } else {//非透传消息，用message.content展示通知
                        JSONObject contentObj;
                        try {
                            // Unparsable content falls back to an empty object, so the summary
                            // becomes an empty string rather than aborting.
                            contentObj = new JSONObject(message.getContent());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            contentObj = new JSONObject();
                        }
                        String msgContentCus = contentObj.optString("summary");
                        builder.setContentTitle(info.getConvName());
                        // Unlike the text, image and voice case, the count prefix is added here
                        // even when the unread count is one.
                        builder.setContentText(String.format("[%s条]%s:%s", info.getUnreadCount(), info.getConvName(),
                                msgContentCus));
                    }
                } else {
                    // Messages with other subtypes whose body is not a custom body are dropped.
                    result = false;
                }
                break;
        }

        if (!result) {
            return;
        }

        //创建消息
        builder.setAutoCancel(true);

        //创建点击后的Intent
        Intent intent = new Intent(context, IMAliPlugin.cordovaActivity.getClass());
        // The request code is the notification id below, so each conversation's notification has
        // its own PendingIntent; FLAG_UPDATE_CURRENT refreshes only that conversation's extras.
        intent.putExtra("notificationType", "MSG");
        // Reads the text and title just set on the builder, so the tap intent carries exactly what
        // the notification shows.
        intent.putExtra("content", builder.mContentText);
        intent.putExtra("title", builder.mContentTitle);
        intent.putExtra("conversationId", info.getConvId());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, message.getConversationId().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        builder.setWhen(System.currentTimeMillis());

        //设置通知优先级
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setOngoing(false);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(uri);
        builder.setSmallIcon(IMAliApplication.getIcon());
        //清除按钮的点击事件
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
        builder.setDeleteIntent(deleteIntent);
        //回到ui线程
        IMAliPlugin.cordovaActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification;
                // Before JELLY_BEAN the builder's deprecated getNotification is used in place of
                // build.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //noinspection deprecation
                    notification = builder.getNotification();
                } else {
                    notification = builder.build();
                }


                // The badge shows the unread total across all conversations, not this
                // conversation's count.
                final int badgenumber = IMALoginHelper.getConversationService().getAllUnreadCount();
                try {
                    String brand = Build.BRAND;
                    // The launcher content provider path is taken when Build.BRAND matches the
                    // literal or EMUICheckUtil.isEMUI() is true; && binds tighter than ||, so the
                    // EMUI check alone is enough.
                    if (!TextUtils.isEmpty(brand) && brand.equalsIgnoreCase("huawei") || EMUICheckUtil.isEMUI()){
                        final Bundle badgeExtras = new Bundle();
                        badgeExtras.putString("package", IMAliApplication.getContext().getPackageName());

                        if (slaunchClassName == null) {
                            try {
                                // getLaunchIntentForPackage can return null, and the resulting
                                // exception is caught by the Throwable handler below, which then
                                // caches the fallback class name.
                                ComponentName name = IMAliApplication.getContext().getPackageManager().getLaunchIntentForPackage(IMAliApplication.getContext().getPackageName()).getComponent();
                                slaunchClassName = name.getClassName();
                            } catch (Throwable t) {
                                slaunchClassName = "com.alibaba.mobileim.SplashActivity";
                                WxLog.e("IMPushNotificationHandler", "getLaunchIntentForPackage error", t);
                            }
                        }
                        badgeExtras.putString("class", slaunchClassName);
                        badgeExtras.putInt("badgenumber", badgenumber);
                        Uri badgeUri = Uri.parse("content://" + "com.huawei.android.launcher.settings/badge/");
                        // A null bundle from the provider call is only logged; the notification is
                        // still posted.
                        Bundle result =  IMAliApplication.getContext().getContentResolver().call(badgeUri,"change_badge",null,badgeExtras);
                        if (result == null) {
                            WxLog.d("IMPushNotificationHandler", "show notify huawei fail");
                        }
                    } else {
                        // Other launchers go through ShortcutBadger with the built notification.
                        ShortcutBadger.applyCount(IMAliApplication.getContext(), notification, badgenumber);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                //如果相同的id重复使用，不会显示多条通知
                final int notifyId = message.getConversationId().hashCode();
                // Cancelling before notifying with the same id keeps one notification per
                // conversation, with the latest message replacing the earlier one.
                manager.cancel(notifyId);
                manager.notify(notifyId, notification);
            }
        });
    }

    /**
     * 获取该消息所属会话的信息 会话名，会话id，会话未读数，会话类型
     */
    public static NotifityInfo getNotificationInfo(YWConversation conversation) {
        NotifityInfo info = new NotifityInfo();
        // A non-empty channel id means the conversation is replaced by the matching
        // ChannelConversation, so channel naming and unread counts come from that object.
        String channelId = IMAChannelDao.initChannelIdByConv(conversation);
        if (!TextUtils.isEmpty(channelId)) {
            conversation = ChannelConversation.createConversationIfNotExit(channelId);
        }

        if (conversation instanceof P2PConversation) {
            YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversation.getConversationBody();
            String accId = conversationBody.getContact().getUserId();
            IMAAccount account = IMAAccountDao.queryByAccId(accId);
            // Without a matching local account the name stays null, which the caller formats into
            // the text as "null".
            if (account != null) {
                info.setConvName(account.getName());
            }

            info.setSessionType(IMSessionTypeEnum.P2P);
            info.setUnreadCount(conversation.getUnreadCount());
            info.setConvId(conversation.getConversationId());
        } else if (conversation instanceof ChannelConversation) {
            ChannelConversation channelConversation = (ChannelConversation) conversation;
            IMAChannel imaChannel = channelConversation.getChannel();
            String cName = imaChannel.getCname();
            // This one channel cname is replaced with a fixed display name; every other cname is
            // shown as is.
            if (cName.equals("imaccountshequguanjiaid")) {
                cName = "社区管家";
            }
            info.setConvName(cName);

            info.setSessionType(IMSessionTypeEnum.CHANNEL);
            info.setUnreadCount(channelConversation.getUnreadCount());
            info.setConvId(channelConversation.getConversationId());
        }
        return info;
    }

    /**
     * Runs the injection on the UI thread because WebView methods must be called there.
     */
    public static void sendOpenNotificationEvent(final JSONObject result) {
        IMAliPlugin.cordovaActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 转义反斜杠和单引号，使JSON文本可安全放入JS单引号字符串
                String escaped = result.toString().replace("\\", "\\\\").replace("'", "\\'");
                // The escaped JSON is passed as a format argument, so any percent signs in it are
                // not treated as format specifiers.
                String backFormat = String.format(OPENNOTIFICATION_EVENT_JS, escaped);
                IMAliPlugin.webView.loadUrl("javascript:"+backFormat);
            }
        });
    }

}
