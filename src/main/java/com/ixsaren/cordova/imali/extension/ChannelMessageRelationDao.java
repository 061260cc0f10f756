/*
 * Keeps copies of channel messages in an SQLite table of relation rows and converts between those
 * rows and SDK Message objects. Saves are serialized by one lock and skipped when a row already
 * has the message id. Queries page by time, newest first, for the logged-in account and one
 * channel. Each operation opens the plugin's writable database and closes it again before
 * returning.
 */
package com.ixsaren.cordova.imali.extension;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.Message;
import com.ixsaren.cordova.imali.IMAliPlugin;
import com.ixsaren.cordova.imali.domain.channel.IMAChannelDao;
import com.ixsaren.cordova.imali.helper.IMALoginHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ChannelMessageRelationDao {

    /**
     * Makes the "already saved?" check and the insert one step, so two concurrent saves of the
     * same message cannot both insert.
     */
    private static Lock saveLock = new ReentrantLock();

    /**
     * The channel comes from the message's conversation id. If that conversation is mapped to no
     * channel, nothing is saved and null is returned.
     */
    public static ChannelMessageRelation saveMessage(YWMessage msg){
        saveLock.lock();
        try {
            String channelId = IMAChannelDao.getChannelIdByConvId(msg.getConversationId());
            return saveChannelMessageRelation(msg, channelId);
        }finally {
            saveLock.unlock();
        }
    }

    @Nullable
    private static ChannelMessageRelation saveChannelMessageRelation(YWMessage msg, String channelId) {
        ChannelMessageRelation relation = null;
        if(!TextUtils.isEmpty(channelId)){
            // The lookup matches on message id alone, so a copy stored under any channel or
            // account counts as a duplicate.
            YWMessage message = queryByMessageId(""+msg.getMsgId());
            if(message == null) {
                relation = toRelation(msg, channelId);
                saveRelation(relation);
            }
        }

        return relation;
    }

    private static void saveRelation(ChannelMessageRelation relation){
        SQLiteDatabase db = IMAliPlugin.getWritableDatabase();
        ContentValues values = relation.getContentValues();
        db.insert(ChannelMessageRelation.getTablename(),null,values);
        IMAliPlugin.close(db);
    }

    private static YWMessage queryByMessageId(String messageId){
        YWMessage message = null;
        SQLiteDatabase db = IMAliPlugin.getWritableDatabase();
        // Only the first matching row is read.
        Cursor cursor = db.query(ChannelMessageRelation.getTablename(),null,String.format("%s = ?",ChannelMessageRelation.getMessageIdField()),new String[]{messageId},null,null,null);
        if(cursor != null && cursor.moveToFirst()){
            ChannelMessageRelation relation = new ChannelMessageRelation(cursor);
            message = toMessage(relation);
        }
        // The hold on the database is released whether or not a row matched.
        if(cursor != null){
            cursor.close();
        }
        IMAliPlugin.close(db);
        return message;
    }

    public static ChannelMessageRelation toRelation(YWMessage msg,String channelId){
        // The message must be the SDK's Message class, or this cast throws ClassCastException.
        Message message = (Message)msg;
        ChannelMessageRelation relation = new ChannelMessageRelation();
        // Rows carry the logged-in user's id, and the page queries filter on it.
        relation.setAccId(IMALoginHelper.getInstance().getIMCore().getLoginUserId());
        relation.setChannelId(channelId);
        relation.setConversationId(msg.getConversationId());
        relation.setMessageId(""+msg.getMsgId());
        relation.setTime(message.getTime());
        relation.setSendId(message.getAuthorId());
        relation.setContent(message.getContent());
        relation.setDuration(message.getDuration());
        relation.setMimeType(message.getSubType());
        relation.setMediaSize(message.getFileSize());
        relation.setImagePreUrl(message.getImagePreUrl());
        // Read, send and download states are stored as their int values; toMessage rebuilds them
        // with valueOf.
        relation.setHasRead(message.getHasRead().getValue());
        relation.setHasSend(message.getHasSend().getValue());
        relation.setHasDownLoad(message.getDownloadState().getValue());
        relation.setMediamimeType(message.getMimeType());
        relation.setLatitude(message.getLatitude());
        relation.setLongitude(message.getLongitude());
        relation.setImageHeight(message.getHeight());
        relation.setImageWidth(message.getWidth());
        relation.setMsgFrom(message.getFrom());
        relation.setAtFlag(message.getAtFlag());

        return relation;
    }

    public static YWMessage toMessage(ChannelMessageRelation relation){
        // The account and channel ids are not copied into the message.
        Message message = new Message();
        message.setSubType(relation.getMimeType());
        // Expects the numeric string toRelation writes; any other value makes parseLong throw.
        message.setMsgId(Long.parseLong(relation.getMessageId()));
        message.setConversationId(relation.getConversationId());
        message.setAuthorId(relation.getSendId());
        message.setContent(relation.getContent());
        message.setDuration(relation.getDuration());
        message.setFileSize(relation.getMediaSize());
        message.setPreviewUrl(relation.getImagePreUrl());
        message.setHasRead(YWMessageType.ReadState.valueOf(relation.getHasRead()));
        message.setHasDownload(YWMessageType.DownloadState.valueOf(relation.getHasDownLoad()));
        message.setHasSend(YWMessageType.SendState.valueOf(relation.getHasSend()));
        message.setTime(relation.getTime());
        message.setMimeType(""+relation.getMediamimeType());
        message.setLatitude(relation.getLatitude());
        message.setLongitude(relation.getLongitude());
        message.setHeight(relation.getImageHeight());
        message.setWidth(relation.getImageWidth());
        message.setFrom(relation.getMsgFrom());
        message.setAtFlag(relation.getAtFlag());
        return message;
    }

    public static List<YWMessage> queryOrderTimeDesc(String channelId,int limit){
       // Long.MAX_VALUE as the bound lets every stored time pass the strict < test.
       return queryByTimeOrderTimeDesc(channelId,Long.MAX_VALUE,limit);
    }

    public static List<YWMessage> queryByTimeOrderTimeDesc(String channelId, long time, int limit){
        List<YWMessage> messages = new ArrayList<>();
        SQLiteDatabase db = IMAliPlugin.getWritableDatabase();
        // Selects the account's rows for the channel with time below the bound, newest first, at
        // most limit rows. For example, bound 1000 and limit 2 over times 400, 900, 1000 and 1200
        // give 900 and then 400.
        String sql = String.format("select * from %s where %s = ? and %s = ? and %s < ? order by %s desc limit %s",
                ChannelMessageRelation.getTablename(),
                ChannelMessageRelation.getAccIdField(),
                ChannelMessageRelation.getChannelIdField(),
                ChannelMessageRelation.getTimeField(),
                ChannelMessageRelation.getTimeField(),
                ""+limit);
        Cursor cursor = db.rawQuery(sql,new String[]{IMALoginHelper.getInstance().getIMCore().getLoginUserId(), channelId,""+time});
        if(cursor != null && cursor.moveToFirst()){
             // Each remaining row is converted, keeping the query's newest-first order.
             while(!cursor.isAfterLast()){
                 ChannelMessageRelation relation = new ChannelMessageRelation(cursor);
                 messages.add(toMessage(relation));
                 cursor.moveToNext();
             }
        }
        if(cursor != null){
            cursor.close();
        }
        IMAliPlugin.close(db);
        return messages;
    }

    /**
     * 保存历史消息
     * @param conv
     * @param channelId
     */
    public static void saveHistoryMessage(YWConversation conv, String channelId){
        saveLock.lock();
        try{
            YWMessage message = conv.getLastestMessage();
            if(message != null && !TextUtils.isEmpty(channelId)) {
                saveChannelMessageRelation(message, channelId);
            }
        }finally {
            saveLock.unlock();
        }
    }

    public static void deletedByChannelId(String channelId){
        SQLiteDatabase db = IMAliPlugin.getWritableDatabase();
        // Rows are matched by channel id alone, so every account's rows for the channel are
        // removed.
        db.delete(ChannelMessageRelation.getTablename(),String.format("%s = ?",ChannelMessageRelation.getChannelIdField()),new String[]{channelId});
        IMAliPlugin.close(db);
    }
}
