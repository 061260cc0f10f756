/*
 * Row model for the T_IMACCOUNT cache table. It holds plain fields for one account, static
 * accessors that give each column's name, and getContentValues, which turns an instance into the
 * ContentValues an insert or update takes. Every column name comes from one private index switch,
 * so the name accessors and getContentValues cannot drift apart.
 */
package com.ixsaren.cordova.imali.domain.account;

import android.content.ContentValues;

/**
 * IM账号的缓存模型对象
 */
public class IMAAccount {

    //表名
    private static final String TABLENAME = "T_IMACCOUNT";

    // 阿里账号
    private String accId;
    // 应用key
    private String appkey;
    // 头像
    private String avatar;
    // 创建时间
    private long createTime;
    // 扩展字符串
    private String ext;
    // 名字
    private String name;
    // 修改时间
    private long modifyTime;
    // 频道Id
    private String channelId;

    /**
     * Empty instance to fill through setters. Strings left unset stay null and the two times stay
     * 0; getContentValues writes them as they are.
     */
    public IMAAccount() {

    }

    /**
     * The arguments follow the column order of the index switch: accId first (index 0), channelId
     * last (index 7).
     */
    public IMAAccount(String accId, String appkey, String avatar, long createTime, String ext, String name, long modifyTime, String channelId) {
        this.accId = accId;
        this.appkey = appkey;
        this.avatar = avatar;
        this.createTime = createTime;
        this.ext = ext;
        this.name = name;
        this.modifyTime = modifyTime;
        this.channelId = channelId;
    }

    /**
     * The table name for SQL built by callers; it must match the name in the table's CREATE
     * statement.
     */
    public static String getTablename() {
        return TABLENAME;
    }

    /**
     * Each column accessor passes a fixed index to getFieldName. The indices 0 to 7 are the same
     * ones getContentValues walks through in order.
     */
    public static String getAccIdField() {
        return getFieldName(0);
    }

    public static String getAppKeyField() {
        return getFieldName(1);
    }

    public static String getAvatarField() {
        return getFieldName(2);
    }

    public static String getCreateTimeField() {
        return getFieldName(3);
    }

    public static String getExtField() {
        return getFieldName(4);
    }

    public static String getNameField() {
        return getFieldName(5);
    }

    public static String getModifyTimeField() {
        return getFieldName(6);
    }

    public static String getChannelIdField() {
        return getFieldName(7);
    }

    /**
     * Maps a fixed index to a column of DatabaseHelper's T_IMACCOUNT. Any other index returns null.
     */
    private static String getFieldName(int fieldInt) {
        String fieldName = null;
        switch (fieldInt) {
            case 0:
                fieldName = "IMACCID";
                break;
            case 1:
                fieldName = "IMAPPKEY";
                break;
            case 2:
                fieldName = "IMAVATAR";
                break;
            case 3:
                fieldName = "IMCREATETIME";
                break;
            case 4:
                fieldName = "IMEXT";
                break;
            case 5:
                fieldName = "IMNAME";
                break;
            case 6:
                fieldName = "IMMODIFYTIME";
                break;
            case 7:
                fieldName = "IMCHANNELID";
                break;
        }
        return fieldName;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * All eight columns are put, so an update writes every stored column.
     */
    public ContentValues getContentValues() {
        // A new ContentValues is built on each call, so a caller can add to it or change it
        // without touching this object's fields.
        ContentValues contentValue = new ContentValues();
        // Values come through the getters, so a subclass that overrides a getter changes what gets
        // stored.
        contentValue.put(getAccIdField(), getAccId());
        contentValue.put(getAppKeyField(), getAppkey());
        contentValue.put(getAvatarField(), getAvatar());
        // The two times are put as Long values, not as text.
        contentValue.put(getCreateTimeField(), getCreateTime());
        contentValue.put(getExtField(), getExt());
        contentValue.put(getNameField(), getName());
        contentValue.put(getModifyTimeField(), getModifyTime());
        contentValue.put(getChannelIdField(), getChannelId());
        return contentValue;
    }
}
