package com.alibaba.mobileim.conversation;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

public interface YWMessageLoader {
    void deleteAllMessage();

    void deleteMessage(YWMessage message);

    void updateMessageTODB(YWMessage message);

    void loadAllImageMessage(IWxCallback callback);

    /** Returns the loader's list, oldest first; it holds the newest limit messages when callback runs. */
    List<YWMessage> loadMessage(int limit, IWxCallback callback);

    void loadAtMessages(int count, IWxCallback callback);

    void loadAtMessages(YWMessage message, int count, IWxCallback callback);

    void loadAtMessages(YWMessage message, int before, int after, IWxCallback callback);

    List<YWMessage> loadMsgContext(YWMessage message, int before, int after, IWxCallback callback);

    /** Puts up to limit older messages in front of the list that loadMessage returned. */
    void loadMoreMessage(int limit, IWxCallback callback);

    void loadMoreMessage(IWxCallback callback);

    void removeMessageListener(IYWMessageListener listener);

    void addMessageListener(IYWMessageListener listener);
}
