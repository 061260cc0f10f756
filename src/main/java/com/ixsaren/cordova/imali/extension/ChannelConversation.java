/*
 * Presents a channel as one custom conversation that stands for several SDK conversations mapped
 * to it through IMAChannelDao. Instances are cached per channel id in a static map. Creating one
 * also registers a custom-view conversation with that id in the SDK, with empty content and no
 * unread count. The latest content, time, message and unread count are rebuilt on each call: the
 * block runs on the main thread, reads the conversation ids mapped to the channel, folds over the
 * regular conversations, stores the result in a field and returns that field once the block has
 * run. Message history comes from a ChannelMessageLoader, which reads the channel's stored message
 * copies.
 */
package com.ixsaren.cordova.imali.extension;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationUpdateModel;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageLoader;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.conversation.CustomConversation;
import com.alibaba.mobileim.lib.presenter.conversation.IConversation;
import com.alibaba.mobileim.utility.IMSyncRunInMainThread;
import com.ixsaren.cordova.imali.IMAliApplication;
import com.ixsaren.cordova.imali.domain.channel.IMAChannel;
import com.ixsaren.cordova.imali.domain.channel.IMAChannelDao;
import com.ixsaren.cordova.imali.helper.IMALoginHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelConversation extends CustomConversation {

    /**
     * Keyed by channel id. createConversationIfNotExit fills it, and deletedConversationIfExit
     * empties the entry two seconds after deleting.
     */
    private static Map<String, ChannelConversation> convMap = new ConcurrentHashMap<String, ChannelConversation>();
    /**
     * Filled on the first getChannel call that finds a row; after that the stored value is
     * returned without a new query.
     */
    private IMAChannel channel;

    /**
     * Only the parent is set up here, so channelId and messageLoader stay null: getConversationId
     * and getMessageLoader return null for such an instance.
     */
    protected ChannelConversation(Account wxAccount, IConversation.IConversationListListener listener, ConversationModel conversationModel, Context context) {
        super(wxAccount, listener, conversationModel, context);
    }

    /**
     * The model uses the channel id as its conversation id and the logged-in account from the
     * login helper's core. No list listener is passed to the parent.
     */
    protected ChannelConversation(String channelId){
        super(IMALoginHelper.getInstance().getIMCore().getWxAccount(),null,new ConversationModel(channelId,IMALoginHelper.getInstance().getIMCore().getWxAccount()), IMAliApplication.getContext());
        this.channelId = channelId;
        this.messageLoader = new ChannelMessageLoader(this.channelId);
    }

    /**
     * A second call with the same id returns the cached instance and does not touch the SDK again.
     * The instance goes into the map only after the SDK entry has been created or updated.
     */
    public static ChannelConversation createConversationIfNotExit(final String channelId){
        ChannelConversation conv = convMap.get(channelId);
        if(conv == null){
            conv =  new ChannelConversation(channelId);
            IMSyncRunInMainThread irun = new IMSyncRunInMainThread();
            irun.syncRun(new Runnable() {
                @Override
                public void run() {
                    YWCustomConversationUpdateModel updateModel = new YWCustomConversationUpdateModel();
                    // Giving the channel id as identity makes the SDK entry's id match what
                    // getConversationId returns.
                    updateModel.setIdentity(channelId);
                    updateModel.setContent("");
                    updateModel.setUnreadCount(0);
                          IMALoginHelper.getConversationService().updateOrCreateCustomViewConversation(updateModel);
                }
            });
            convMap.put(channelId,conv);
        }

        return conv;
    }

    /**
     * Deletes every conversation mapped to the channel, then the channel mapping and its stored
     * message relations, all synchronously on the main thread. The cached instance is removed two
     * seconds later on the main thread.
     */
    public static void deletedConversationIfExit(final String channelId){
          IMSyncRunInMainThread irun = new IMSyncRunInMainThread();
          irun.syncRun(new Runnable() {
              @Override
            public void run() {
                  Set<String> deletedConvIds = new HashSet<>();
                  // The mapping may be null; then nothing is deleted from the SDK, but the mapping
                  // and stored messages below are still cleared.
                  Set<String> convIds =   IMAChannelDao.getConvIdsByChannelId(channelId);
                  if(convIds != null) {
                      for (String convId : convIds) {
                          // Each id is looked up first as a regular conversation and then as a
                          // custom-view conversation. An id found as neither is skipped.
                          YWConversation conv = IMALoginHelper.getConversationService().getConversationByConversationId(convId);
                          if(conv == null){
                              conv = IMALoginHelper.getConversationService().getCustomViewConversationByConversationId(convId);
                          }
                          if(conv != null) {
                              IMALoginHelper.getConversationService().deleteConversation(conv);
                              deletedConvIds.add(convId);
                          }
                      }
                  }
                  // Runs after the loop because the loop reads this mapping to find the
                  // conversations.
                  IMAChannelDao.removeConvIdsByChannelId(channelId);
                  ChannelMessageRelationDao.deletedByChannelId(channelId);
            }
          });
        // Posted to the main thread's Looper: commands arrive on worker threads, whose Looper would
        // never loop.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Until this runs, createConversationIfNotExit still returns the old instance and
                // does not register a new SDK entry.
                convMap.remove(channelId);
            }
        }, 2000l);

    }

    public IMAChannel getChannel(){
        // A null result from the DAO leaves the field null, so the next call queries again.
        if(channel == null){
            channel = IMAChannelDao.queryByChannelId(this.channelId);
        }
        return channel;
    }

    /**
     * These fields hold the last values the main-thread folds computed. The getters return them
     * right after the fold has run.
     */
    private long latestTimeInMillisecond = 0;
    private int unreadCount = 0;
    private String channelId;
    private ChannelMessageLoader messageLoader;
    private String latestContent;
    private YWMessage lastestMessage;

    /**
     * Does nothing.
     */
    public void update() {

    }

    /**
     * Clearing each mapped regular conversation brings the channel's getUnreadCount to 0, since
     * that count is their sum.
     */
    public void markReaded() {
        IMSyncRunInMainThread irun = new IMSyncRunInMainThread();
        irun.syncRun(new Runnable() {
            @Override
            public void run() {
                IYWConversationService service = IMALoginHelper.getConversationService();
                Set<String> convIds = IMAChannelDao.getConvIdsByChannelId(channelId);
                for(String convId : convIds){
                     YWConversation conv =  service.getConversationByConversationId(convId);
                     // Ids that name no regular conversation, such as the channel's own, are skipped.
                     if(conv != null){
                         service.markReaded(conv);
                     }
                }
            }
        });
    }

    @Override
    public String getConversationId() {
        return channelId;
    }

    @Override
    public String getLatestContent() {
        IMSyncRunInMainThread irun = new IMSyncRunInMainThread();
        irun.syncRun(new Runnable() {
            @Override
            public void run() {
                IYWConversationService service = IMALoginHelper.getInstance().getIMCore().getConversationService();
                Set<String> convIds = IMAChannelDao.getConvIdsByChannelId(channelId);
                long _latestTimeInMillisecond = 0;
                String _latestContent = "";
                for(String convId : convIds){
                    YWConversation conv =  service.getConversationByConversationId(convId);
                    // The == 0 test lets the first conversation be taken even when its time is 0;
                    // any later conversation then replaces it, because 0 is still the running
                    // value.
                    if(conv != null && (_latestTimeInMillisecond == 0 || _latestTimeInMillisecond < conv.getLatestTimeInMillisecond())){
                        _latestTimeInMillisecond = conv.getLatestTimeInMillisecond();
                        _latestContent = conv.getLatestContent();
                    }
                }
                latestContent = _latestContent;
            }
        });
        return latestContent;
    }

    @Override
    public long getLatestTimeInMillisecond() {

        IMSyncRunInMainThread irun = new IMSyncRunInMainThread();
        irun.syncRun(new Runnable() {
            @Override
            public void run() {
                IYWConversationService service = IMALoginHelper.getInstance().getIMCore().getConversationService();
                Set<String> convIds = IMAChannelDao.getConvIdsByChannelId(channelId);
                long _latestTimeInMillisecond = 0;
                for(String convId : convIds){
                    YWConversation conv =  service.getConversationByConversationId(convId);
                    if(conv != null && (_latestTimeInMillisecond == 0 || _latestTimeInMillisecond < conv.getLatestTimeInMillisecond())){
                        _latestTimeInMillisecond = conv.getLatestTimeInMillisecond();
                    }
                }
                latestTimeInMillisecond = _latestTimeInMillisecond;
            }
        });
        return latestTimeInMillisecond;
    }

    @Override
    public int getUnreadCount() {

        IMSyncRunInMainThread irun = new IMSyncRunInMainThread();
        irun.syncRun(new Runnable() {
            @Override
            public void run() {
                IYWConversationService service = IMALoginHelper.getInstance().getIMCore().getConversationService();
                Set<String> convIds = IMAChannelDao.getConvIdsByChannelId(channelId);
                int _unreadCount = 0;
                for(String convId : convIds){
                    YWConversation conv =  service.getConversationByConversationId(convId);
                    if(conv != null){
                        _unreadCount = _unreadCount + conv.getUnreadCount();
                    }
                }
                unreadCount = _unreadCount;
            }
        });
        return unreadCount;
    }

    @Override
    public YWConversationType getConversationType() {
        // Always Custom, whatever types the mapped conversations have.
        return YWConversationType.Custom;
    }

    @Override
    public YWMessage getLastestMessage() {

        IMSyncRunInMainThread irun = new IMSyncRunInMainThread();
        irun.syncRun(new Runnable() {
            @Override
            public void run() {
                IYWConversationService service = IMALoginHelper.getInstance().getIMCore().getConversationService();
                Set<String> convIds = IMAChannelDao.getConvIdsByChannelId(channelId);
                long _latestTimeInMillisecond = 0;
                YWMessage _lastestMessage = null;
                if(convIds != null) {
                    for (String convId : convIds) {
                        YWConversation conv = service.getConversationByConversationId(convId);
                        if (conv != null) {
                            // Custom-view conversations are passed over, so only a regular
                            // conversation's latest message can be returned.
                            if (conv.getConversationType() != YWConversationType.CustomViewConversation && (_latestTimeInMillisecond == 0 || _latestTimeInMillisecond < conv.getLatestTimeInMillisecond())) {
                                _latestTimeInMillisecond = conv.getLatestTimeInMillisecond();
                                _lastestMessage = conv.getLastestMessage();
                            }
                        }
                    }
                }
                lastestMessage = _lastestMessage;
            }
        });
        return lastestMessage;
    }

    @Override
    public YWMessageLoader getMessageLoader() {
        return messageLoader;
    }


}
