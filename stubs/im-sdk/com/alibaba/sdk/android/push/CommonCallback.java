package com.alibaba.sdk.android.push;

/* Stand-in for the push SDK (stubs/im-sdk): only the members this app calls. */
public interface CommonCallback {
    void onSuccess();

    void onFailed(String errorCode, String errorMessage);
}
