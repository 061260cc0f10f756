package com.alibaba.mobileim;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWLoginService {
    void login(YWLoginParam param, IWxCallback callback);

    void logout(IWxCallback callback);
}
