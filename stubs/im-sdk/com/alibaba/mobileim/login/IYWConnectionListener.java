package com.alibaba.mobileim.login;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
/** onDisconnect(0, ..) reports a finished login, -3 a login of the same account elsewhere, other codes a logout. */
public interface IYWConnectionListener {
    void onDisconnect(int code, String info);

    void onReConnecting();

    void onReConnected();
}
