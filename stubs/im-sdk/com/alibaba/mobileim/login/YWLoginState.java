package com.alibaba.mobileim.login;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
public enum YWLoginState {
    idle, success, logout, fail
}
