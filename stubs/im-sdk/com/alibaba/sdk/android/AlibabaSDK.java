package com.alibaba.sdk.android;

/* Stand-in for the push SDK (stubs/im-sdk): only the members this app calls. */
import android.content.Context;

import com.alibaba.mobileim.server.IMServer;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.CloudPushService;

public class AlibabaSDK {
    private static final CloudPushService PUSH_SERVICE = new CloudPushService();

    /** Succeeds, on the main thread. */
    public static void asyncInit(Context context, InitResultCallback callback) {
        IMServer.post(callback::onSuccess);
    }

    /** The push service; no other service is offered. */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return type == CloudPushService.class ? (T) PUSH_SERVICE : null;
    }
}
