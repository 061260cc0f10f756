package com.alibaba.mobileim.contact;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
public class YWContactService {
    public IYWContact getWXIMContact(String userId) {
        return () -> userId;
    }

    public IYWContact getWXIMContact(String appKey, String userId) {
        return () -> userId;
    }
}
