package com.alibaba.mobileim.conversation;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
public class YWCustomMessageBody extends YWMessageBody {
    private final int transparentFlag;

    public YWCustomMessageBody(String content, int transparentFlag) {
        super(content);
        this.transparentFlag = transparentFlag;
    }

    /** 1 for a message that is handed to the app but never shown. */
    public int getTransparentFlag() {
        return transparentFlag;
    }
}
