package com.alibaba.mobileim.utility;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
/** Remembers the user who last logged in on this device. */
public class IMAutoLoginInfoStoreUtil {
    private static volatile String loginUserId = "";

    public static String getLoginUserId() {
        return loginUserId;
    }

    public static void setLoginUserId(String userId) {
        loginUserId = userId;
    }
}
