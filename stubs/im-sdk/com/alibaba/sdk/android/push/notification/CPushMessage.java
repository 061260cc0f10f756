package com.alibaba.sdk.android.push.notification;

/* Stand-in for the push SDK (stubs/im-sdk): only the members this app calls. */
public class CPushMessage {
    private final String title;
    private final String content;

    public CPushMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
