package com.alibaba.sdk.android.push.notification;

/* Stand-in for the push SDK (stubs/im-sdk): only the members this app calls. */
public class CPushMessage {
    private final String title;

    public CPushMessage(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
