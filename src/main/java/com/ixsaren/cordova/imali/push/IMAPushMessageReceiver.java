/*
 * Receives push SDK callbacks by overriding MessageReceiver. The arrival, pass-through message and
 * removal callbacks only write to the debug log. A tapped notification is turned into a JSON
 * object and handed to IMANotificationHelper.sendOpenNotificationEvent for delivery to the web
 * layer.
 */
package com.ixsaren.cordova.imali.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.ixsaren.cordova.imali.push.helper.IMANotificationHelper;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>描述：阿里云Push推送消息接收</p>
 */
public class IMAPushMessageReceiver extends MessageReceiver {
    public static final String tag = "IMAPushMessageReceiver";

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // Extras may be null; each key/value pair is logged on its own line, otherwise a single
        // empty-extras line is logged.
        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                Log.d(tag, "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
            }
        } else {
            Log.d(tag, "@收到通知 && 自定义消息为空");
        }
        Log.d(tag, "收到一条推送通知 ： " + title);
    }

    @Override
    public void onMessage (Context context, CPushMessage cPushMessage) {
        // Any exception from reading the message, such as a null message, is caught and logged so
        // the callback never throws.
        try {
            Log.d(tag, "收到一条推送消息 ： " + cPushMessage.getTitle());
        } catch (Exception e) {
            Log.d (tag, e.toString());
        }
    }

    /**
     * Tap handler: sends {"notification":{title, content, notificationType, ext}} to the web
     * layer. With no extras, or extras that are not valid JSON, only title and content are set.
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        //处理点击通知
        JSONObject result = new JSONObject();
        try {
            JSONObject notificationJson = new JSONObject();
            notificationJson.put("title", title);
            notificationJson.put("content", summary);
            // notificationJson is attached before the extras are parsed, so fields put on it later
            // still appear in result, and a parse failure leaves title and content in place.
            result.put("notification", notificationJson);
            if(!TextUtils.isEmpty(extraMap)) {
                JSONObject extra = new JSONObject(extraMap);
                notificationJson.put("notificationType", extra.optString("notificationType"));
                JSONObject ext = new JSONObject ();
                Iterator<String> it = extra.keys();
                while (it.hasNext())
                {
                    String key = it.next();
                    // notificationType is lifted to the top level and left out of ext, and every
                    // other value is copied as a string; for extras
                    // {"notificationType":"MSG","id":5} this gives notificationType "MSG" and ext
                    // {"id":"5"}.
                    if (!key.equals("notificationType")){
                        ext.put(key, extra.optString(key));
                    }

                }
                notificationJson.put("ext", ext);
            }
        } catch (JSONException e) {
            Log.w(tag, e.toString());
        }
        // Sent even after a JSONException, so a tap always reaches the web layer.
        IMANotificationHelper.sendOpenNotificationEvent (result);

    }


    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        Log.d(tag, "onNotificationRemoved ： " + messageId);
    }

}
