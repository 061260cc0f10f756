/*
 * Serves a channel's stored message copies to the SDK's message view. A single-thread executor
 * runs the database reads and adds results at the front of a list kept oldest first. loadMessage
 * starts a new list with the newest messages; the loadMoreMessage calls then page toward older
 * ones, using the oldest held message's time as the bound. Each callback gets only the new batch
 * and is run on the UI thread. The remaining loader operations do nothing.
 */
package com.ixsaren.cordova.imali.extension;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageLoader;
import com.ixsaren.cordova.imali.IMAliPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChannelMessageLoader implements YWMessageLoader {

    /**
     * One worker thread, so loads run in the order they are submitted, and a loadMoreMessage
     * queued after loadMessage sees the messages that load added.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(1);
    /**
     * Index 0 holds the oldest message. Each loadMessage call replaces the list.
     */
    List<YWMessage> messages = new ArrayList<>();
    private String channelId;
    /**
     * Stays 0 until loadMessage has run; while it is 0, both loadMoreMessage calls only report an
     * empty list.
     */
    private int lastLimit = 0;

    private int currentCount = 0;

    public ChannelMessageLoader(String channelId){
        this.channelId = channelId;

    }

    private void init(){
        // A new list rather than clear(), so a list handed out by an earlier load is not emptied.
        messages = new ArrayList<>();
        currentCount = 0;

    }

    @Override
    public void deleteAllMessage() {
    }

    @Override
    public void deleteMessage(YWMessage ywMessage) {

    }

    @Override
    public void updateMessageTODB(YWMessage ywMessage) {

    }

    @Override
    public void loadAllImageMessage(IWxCallback iWxCallback) {

    }

    @Override
    public List<YWMessage> loadMessage(final int limit, final IWxCallback iWxCallback) {
        init();
        lastLimit = limit;
        // The list this load fills and returns, even when a later load has started a new one.
        final List<YWMessage> list = messages;
        if(currentCount == 0) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    long time = System.currentTimeMillis();
                    // Newest first from the DAO, then reversed to oldest first. For example, limit
                    // 20 with 50 stored gives the 20 newest in ascending time.
                    final List<YWMessage> _messages = ChannelMessageRelationDao.queryOrderTimeDesc(channelId, limit);
                    Collections.reverse(_messages);
                    time = System.currentTimeMillis() - time;

                    // pad fast queries up to a minimum load time of 700 ms
                    boolean isNeedDelay = time < 700;
                    if(isNeedDelay){
                        try{
                            // A query that took 200 ms sleeps another 500 ms.
                            Thread.sleep(700 - time);
                        }catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Changed under the list's lock, which its readers on the UI thread take too.
                    synchronized (list) {
                        list.addAll(0,_messages);
                    }
                    onSuccess(iWxCallback, _messages);
                    // Reads the current field, which a newer loadMessage may already have
                    // replaced.
                    currentCount = messages.size();
                }
            });
        }else{
            onSuccess(iWxCallback, new ArrayList<YWMessage>(0));
        }

        // Returned while still empty; the worker fills it later.
        return list;
    }

    @Override
    public void loadAtMessages(int i, IWxCallback iWxCallback) {

    }

    @Override
    public void loadAtMessages(YWMessage ywMessage, int i, IWxCallback iWxCallback) {

    }

    @Override
    public void loadAtMessages(YWMessage ywMessage, int i, int i1, IWxCallback iWxCallback) {

    }

    @Override
    public List<YWMessage> loadMsgContext(YWMessage ywMessage, int i, int i1, IWxCallback iWxCallback) {
        return null;
    }

    @Override
    public void loadMoreMessage(final int limit, final IWxCallback iWxCallback) {
        if(lastLimit > 0) {
            // The new limit is kept for later calls to the loadMoreMessage overload that takes no
            // limit.
            lastLimit = limit;
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    long time = Long.MAX_VALUE;
                    // With nothing held there is no bound, so no query runs and the callback
                    // receives null.
                    if (messages.size() > 0) {
                        time = messages.get(0).getTime();
                    }
                    List<YWMessage> _messages = null;
                    if (time != Long.MAX_VALUE) {
                        // Only messages strictly older than the oldest held one are fetched, so a
                        // stored message with the same time is not returned.
                        _messages = ChannelMessageRelationDao.queryByTimeOrderTimeDesc(channelId, time, limit);
                        Collections.reverse(_messages);
                        synchronized (messages) {
                            messages.addAll(0, _messages);
                        }
                    }
                    onSuccess(iWxCallback, _messages);
                    currentCount = messages.size();
                }
            });
        }else{
            onSuccess(iWxCallback,new ArrayList<YWMessage>(0));
        }
    }

    @Override
    public void loadMoreMessage(final IWxCallback iWxCallback) {
        if(lastLimit > 0) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    long time = Long.MAX_VALUE;
                    if (messages.size() > 0) {
                        time = messages.get(0).getTime();
                    }
                    List<YWMessage> _messages = null;
                    if (time != Long.MAX_VALUE) {
                        // Pages with the limit of the last load that set one.
                        _messages = ChannelMessageRelationDao.queryByTimeOrderTimeDesc(channelId, time, lastLimit);
                        Collections.reverse(_messages);
                        synchronized (messages) {
                            messages.addAll(0, _messages);
                        }
                    }

                    onSuccess(iWxCallback, _messages);
                    currentCount = messages.size();
                }
            });
        }else{
            onSuccess(iWxCallback,new ArrayList<YWMessage>(0));
        }
    }

    @Override
    public void removeMessageListener(IYWMessageListener iywMessageListener) {

    }

    @Override
    public void addMessageListener(IYWMessageListener iywMessageListener) {

    }

    private void onSuccess(final IWxCallback iWxCallback ,final List<YWMessage> result){
        // Relies on the plugin's static activity being set when the worker finishes.
        IMAliPlugin.cordovaActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iWxCallback.onSuccess(result);
            }
        });


    }
}
