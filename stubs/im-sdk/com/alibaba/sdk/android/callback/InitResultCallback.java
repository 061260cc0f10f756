package com.alibaba.sdk.android.callback;

/* Stand-in for the push SDK (stubs/im-sdk): only the members this app calls. */
public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
