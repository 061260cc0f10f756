package com.alibaba.mobileim;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
public class YWLoginParam {
    final String account;
    final String password;

    private YWLoginParam(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public static YWLoginParam createLoginParam(String account, String password) {
        return new YWLoginParam(account, password);
    }
}
