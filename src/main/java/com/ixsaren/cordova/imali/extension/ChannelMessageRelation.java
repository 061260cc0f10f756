/*
 * Row model for T_IMCHANNELMESSAGERELATION, with one stored channel message per row. FIELDS holds
 * all 21 column names by position. The Cursor constructor and getContentValues index FIELDS with
 * the same numbers, so a row that is read back fills the same fields that were written. Only four
 * columns have public name accessors: message id, account, channel and time.
 */
package com.ixsaren.cordova.imali.extension;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 频道消息关系：一条频道会话消息的本地副本，表 T_IMCHANNELMESSAGERELATION
 */
public class ChannelMessageRelation {

    //表名
    private static final String TABLENAME = "T_IMCHANNELMESSAGERELATION";

    /**
     * Column names in the order of DatabaseHelper's CREATE statement.
     */
    private static final String[] FIELDS = {
            "IMMESSAGEID", "IMACCID", "IMCONVERSATIONID", "IMCHANNELID", "IMTIME", "IMSENDID", "IMCONTENT",
            "IMDURATION", "IMMIMETYPE", "IMMEDIASIZE", "IMAGETPREURL", "IMHASREAD", "IMHASSEND", "IMHASDOWNLOAD",
            "IMMEDIAMIMETYPE", "IMLATITUDE", "IMLONGITUDE", "IMIMAGEHEIGHT", "IMIMAGEWIDTH", "IMMSGFROM", "IMATFLAG"};

    /**
     * The message id column, the first entry of FIELDS; its name is available through
     * getMessageIdField.
     */
    private String messageId;
    private String accId;
    private String conversationId;
    private String channelId;
    /**
     * Message time as a long, read with getLong; this is the column behind getTimeField.
     */
    private long time;
    private String sendId;
    private String content;
    /**
     * duration, mimeType and mediaSize are ints read with getInt and written as Integer values.
     */
    private int duration;
    private int mimeType;
    private int mediaSize;
    private String imagePreUrl;
    /**
     * hasRead, hasSend and hasDownLoad are int flags as stored in the table, not booleans; they
     * are read and written as numbers.
     */
    private int hasRead;
    private int hasSend;
    private int hasDownLoad;
    private String mediamimeType;
    /**
     * Coordinates are kept as doubles, read with getDouble and put as Double values.
     */
    private double latitude;
    private double longitude;
    private int imageHeight;
    private int imageWidth;
    /**
     * msgFrom is a string column, unlike the int flags around it.
     */
    private String msgFrom;
    private int atFlag;

    /**
     * Empty instance to fill through setters. Fields left unset are written by getContentValues as
     * null strings and zero numbers.
     */
    public ChannelMessageRelation() {

    }

    /**
     * Reads the row the cursor stands on.
     */
    public ChannelMessageRelation(Cursor cursor) {
        // getColumnIndex returns -1 for a column the query did not select, and reading index -1
        // fails. The cursor must therefore select every column in FIELDS and already stand on a
        // row, for example after moveToNext has returned true.
        messageId = cursor.getString(cursor.getColumnIndex(FIELDS[0]));
        accId = cursor.getString(cursor.getColumnIndex(FIELDS[1]));
        conversationId = cursor.getString(cursor.getColumnIndex(FIELDS[2]));
        channelId = cursor.getString(cursor.getColumnIndex(FIELDS[3]));
        time = cursor.getLong(cursor.getColumnIndex(FIELDS[4]));
        sendId = cursor.getString(cursor.getColumnIndex(FIELDS[5]));
        content = cursor.getString(cursor.getColumnIndex(FIELDS[6]));
        duration = cursor.getInt(cursor.getColumnIndex(FIELDS[7]));
        mimeType = cursor.getInt(cursor.getColumnIndex(FIELDS[8]));
        mediaSize = cursor.getInt(cursor.getColumnIndex(FIELDS[9]));
        imagePreUrl = cursor.getString(cursor.getColumnIndex(FIELDS[10]));
        hasRead = cursor.getInt(cursor.getColumnIndex(FIELDS[11]));
        hasSend = cursor.getInt(cursor.getColumnIndex(FIELDS[12]));
        hasDownLoad = cursor.getInt(cursor.getColumnIndex(FIELDS[13]));
        // mediamimeType is text, while mimeType at index 8 is an int; the two are separate
        // columns.
        mediamimeType = cursor.getString(cursor.getColumnIndex(FIELDS[14]));
        latitude = cursor.getDouble(cursor.getColumnIndex(FIELDS[15]));
        longitude = cursor.getDouble(cursor.getColumnIndex(FIELDS[16]));
        imageHeight = cursor.getInt(cursor.getColumnIndex(FIELDS[17]));
        imageWidth = cursor.getInt(cursor.getColumnIndex(FIELDS[18]));
        msgFrom = cursor.getString(cursor.getColumnIndex(FIELDS[19]));
        atFlag = cursor.getInt(cursor.getColumnIndex(FIELDS[20]));
    }

    public static String getTablename() {
        return TABLENAME;
    }

    /**
     * The column accessors hand out entries of FIELDS, so renaming a column there also changes the
     * constructor, getContentValues and these accessors.
     */
    public static String getMessageIdField() {
        return FIELDS[0];
    }

    public static String getAccIdField() {
        return FIELDS[1];
    }

    public static String getChannelIdField() {
        return FIELDS[3];
    }

    public static String getTimeField() {
        return FIELDS[4];
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * accId and channelId have setters but no getters; their values leave the object only through
     * getContentValues.
     */
    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getMimeType() {
        return mimeType;
    }

    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    public int getMediaSize() {
        return mediaSize;
    }

    public void setMediaSize(int mediaSize) {
        this.mediaSize = mediaSize;
    }

    public String getImagePreUrl() {
        return imagePreUrl;
    }

    public void setImagePreUrl(String imagePreUrl) {
        this.imagePreUrl = imagePreUrl;
    }

    public int getHasRead() {
        return hasRead;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    public int getHasSend() {
        return hasSend;
    }

    public void setHasSend(int hasSend) {
        this.hasSend = hasSend;
    }

    public int getHasDownLoad() {
        return hasDownLoad;
    }

    public void setHasDownLoad(int hasDownLoad) {
        this.hasDownLoad = hasDownLoad;
    }

    public String getMediamimeType() {
        return mediamimeType;
    }

    public void setMediamimeType(String mediamimeType) {
        this.mediamimeType = mediamimeType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public void setMsgFrom(String msgFrom) {
        this.msgFrom = msgFrom;
    }

    public int getAtFlag() {
        return atFlag;
    }

    public void setAtFlag(int atFlag) {
        this.atFlag = atFlag;
    }

    /**
     * Puts all 21 columns in FIELDS order. An update made with these values therefore overwrites
     * every column, including ones the caller never set.
     */
    public ContentValues getContentValues() {
        ContentValues contentValue = new ContentValues();
        contentValue.put(FIELDS[0], messageId);
        contentValue.put(FIELDS[1], accId);
        contentValue.put(FIELDS[2], conversationId);
        contentValue.put(FIELDS[3], channelId);
        contentValue.put(FIELDS[4], time);
        contentValue.put(FIELDS[5], sendId);
        contentValue.put(FIELDS[6], content);
        contentValue.put(FIELDS[7], duration);
        contentValue.put(FIELDS[8], mimeType);
        contentValue.put(FIELDS[9], mediaSize);
        contentValue.put(FIELDS[10], imagePreUrl);
        contentValue.put(FIELDS[11], hasRead);
        contentValue.put(FIELDS[12], hasSend);
        contentValue.put(FIELDS[13], hasDownLoad);
        contentValue.put(FIELDS[14], mediamimeType);
        contentValue.put(FIELDS[15], latitude);
        contentValue.put(FIELDS[16], longitude);
        contentValue.put(FIELDS[17], imageHeight);
        contentValue.put(FIELDS[18], imageWidth);
        contentValue.put(FIELDS[19], msgFrom);
        contentValue.put(FIELDS[20], atFlag);
        return contentValue;
    }
}
