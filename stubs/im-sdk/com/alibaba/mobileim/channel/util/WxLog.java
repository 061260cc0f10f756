package com.alibaba.mobileim.channel.util;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import android.util.Log;

public class WxLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
