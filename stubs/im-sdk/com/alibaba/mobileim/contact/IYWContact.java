package com.alibaba.mobileim.contact;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
public interface IYWContact {
    String getUserId();
}
