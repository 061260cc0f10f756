package com.alibaba.sdk.android.push;

/* Stand-in for the push SDK (stubs/im-sdk): only the members this app calls. */
import android.content.Context;

/** Records the bound account, which is all the push channel here does. */
public class CloudPushService {
    private volatile String account;

    public void register(Context context, CommonCallback callback) {
        callback.onSuccess();
    }

    public void bindAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
