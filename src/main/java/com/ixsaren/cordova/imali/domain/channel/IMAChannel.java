/*
 * Holds one cached channel row and maps it to the T_IMCHANNEL table. Static accessors turn each
 * property into its column name through one private index switch. getContentValues uses those same
 * names as keys, so rows written from it and cursors read by column name agree as long as both go
 * through these accessors. Instances are plain mutable holders that check none of their values.
 */
package com.ixsaren.cordova.imali.domain.channel;

import android.content.ContentValues;

/**
 * IM频道的缓存模型对象
 */
public class IMAChannel {

    //表名
    private static final String TABLENAME = "T_IMCHANNEL";

    // 阿里账号
    private String accId;
    // 频道Id
    private String channelId;
    // 频道名字
    private String cname;
    // 创建时间
    private long createTime;
    // 扩展字符串
    private String ext;
    // 修改时间
    private long modifyTime;

    public IMAChannel() {

    }

    /**
     * Takes values in the order account, channel, name, creation time, ext, modification time. The
     * DAO fills both times with epoch milliseconds.
     */
    public IMAChannel(String accId, String channelId, String cname, long createTime, String ext, long modifyTime) {
        this.accId = accId;
        this.channelId = channelId;
        this.cname = cname;
        this.createTime = createTime;
        this.ext = ext;
        this.modifyTime = modifyTime;
    }

    public static String getTablename() {
        return TABLENAME;
    }

    /**
     * The switch indexes don't follow the field order: channel id is index 0 and account id is
     * index 1.
     */
    public static String getAccIdField() {return getFieldName(1);}

    public static String getChannelIdField() {
        return getFieldName(0);
    }

    public static String getCnameField() {
        return getFieldName(2);
    }

    public static String getCreateTimeField() {
        return getFieldName(3);
    }

    public static String getExtField() {
        return getFieldName(4);
    }

    public static String getModifyTimeField() {
        return getFieldName(5);
    }

    /**
     * Maps an index from 0 to 5 to its column name. Any other index falls through the switch and
     * returns null, so a new column needs both a case here and a public accessor.
     */
    private static String getFieldName(int fieldInt) {
        String fieldName = null;
        switch (fieldInt) {
            case 0:
                fieldName = "IMCHANNELID";
                break;
            case 1:
                fieldName = "IMACCID";
                break;
            case 2:
                fieldName = "IMCNAME";
                break;
            case 3:
                fieldName = "IMCREATETIME";
                break;
            case 4:
                fieldName = "IMEXT";
                break;
            case 5:
                fieldName = "IMMODIFYTIME";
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

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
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

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    /**
     * Builds a full row of all six columns, passing null strings as they are. The DAO hands this
     * to both insert and update, so an update also rewrites the creation time and account id with
     * whatever the object holds.
     */
    public ContentValues getContentValues() {
        ContentValues contentValue = new ContentValues();
        contentValue.put(getAccIdField(), getAccId());
        contentValue.put(getChannelIdField(), getChannelId());
        contentValue.put(getCnameField(), getCname());
        contentValue.put(getCreateTimeField(), getCreateTime());
        contentValue.put(getExtField(), getExt());
        contentValue.put(getModifyTimeField(), getModifyTime());
        return contentValue;
    }
}
