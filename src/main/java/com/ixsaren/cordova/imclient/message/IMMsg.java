/*
 * Message entity filled from JSON by mergeBean. The plain fields are merged first, then an
 * attachment is created to match the message type. For any other type msgAttachment keeps its
 * current value, which is null on a new object.
 */
package com.ixsaren.cordova.imclient.message;

import com.ixsaren.cordova.imclient.attachment.IMAudioAttachment;
import com.ixsaren.cordova.imclient.attachment.IMFileAttachment;
import com.ixsaren.cordova.imclient.attachment.IMImageAttachment;
import com.ixsaren.cordova.imclient.attachment.IMMsgAttachment;
import com.ixsaren.cordova.imclient.enumeration.IMMsgTypeEnum;
import com.ixsaren.cordova.imclient.enumeration.IMSessionTypeEnum;
import com.ixsaren.cordova.imclient.json.IMMergeBeanWrap;
import com.ixsaren.cordova.imclient.util.IMJsonUtil;

import org.json.JSONObject;

/**
 * 消息实体
 */
public class IMMsg implements IMMergeBeanWrap {
    /**
     * 会话ID
     */
    private String sessionId;
    /**
     * 会话类型
     */
    private IMSessionTypeEnum sessionType;
    /**
     * 消息类型
     */
    private IMMsgTypeEnum msgType;
    /**
     * 文本内容
     */
    private String content;
    /**
     * 附件
     */
    private IMMsgAttachment msgAttachment;

    public String getSessionId() {
        return sessionId;
    }

    public IMSessionTypeEnum getSessionType() {
        return sessionType;
    }

    public IMMsgTypeEnum getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public IMMsgAttachment getMsgAttachment() {
        return msgAttachment;
    }

    /**
     * Reads the keys toMsgJson writes. The attachment is built by msgType: IMAGE, AUDIO and FILE
     * each get their own kind, the other types none.
     */
    @Override
    public IMMsg mergeBean(JSONObject obj) {
        // This first pass must set msgType, because the switch below reads it; if msgType stays
        // null, no attachment is built.
        IMJsonUtil.simpleMergeBean(obj, this);
        if (obj != null && msgType != null) {
            // optJSONObject gives null when the key is missing or is not an object; the
            // attachment's own merge then receives null.
            JSONObject attachmentJson = obj.optJSONObject("msgAttachment");
            // Each branch creates a new attachment, so merging again replaces an earlier
            // attachment instead of updating it.
            switch (msgType) {
                case IMAGE:
                    msgAttachment = new IMImageAttachment().mergeBean(attachmentJson);
                    break;
                case AUDIO:
                    msgAttachment = new IMAudioAttachment().mergeBean(attachmentJson);
                    break;
                case FILE:
                    msgAttachment = new IMFileAttachment().mergeBean(attachmentJson);
                    break;
                default:
                    break;
            }
        }
        return this;
    }
}
