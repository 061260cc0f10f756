package com.alibaba.mobileim.lib.presenter.account;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
/** The logged-in account of one IM core. */
public class Account {
    private final String userId;

    public Account(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
