package com.alibaba.mobileim.channel.event;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
public interface IWxCallback {
    void onSuccess(Object... result);

    void onError(int code, String info);

    void onProgress(int progress);
}
