package com.alibaba.mobileim.channel;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
public class YWEnum {
    public enum SendImageResolutionType { ORIGINAL_IMAGE }

    public enum ShowImageResolutionType { THUMNAIL_IMAGE }
}
