package com.alibaba.mobileim;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class YWAPI {
    private static final Map<String, YWIMCore> cores = new HashMap<>();

    public static void enableSDKLogOutput(boolean enable) {
    }

    public static void init(Application application, String appKey) {
    }

    /** One core per account and app key: asking again gives the same core. */
    public static synchronized YWIMCore createIMCore(String account, String appKey) {
        String key = appKey + "/" + account;
        YWIMCore core = cores.get(key);
        if (core == null) {
            core = new YWIMCore(account);
            cores.put(key, core);
        }
        return core;
    }
}
