package com.alibaba.mobileim.lib.model.message;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageType;

/** Every message of the SDK. The body is built from the flat fields, so a message rebuilt from them has one too. */
public class Message implements YWMessage {
    private long msgId;
    private String conversationId;
    private String authorId;
    private int subType;
    private String content;
    private int duration;
    private int fileSize;
    private String previewUrl;
    private YWMessageType.ReadState hasRead = YWMessageType.ReadState.unread;
    private YWMessageType.SendState hasSend = YWMessageType.SendState.init;
    private YWMessageType.DownloadState downloadState = YWMessageType.DownloadState.init;
    private long time;
    private String mimeType;
    private double latitude;
    private double longitude;
    private int height;
    private int width;
    private String from;
    private int atFlag;
    private int transparentFlag;
    private boolean local;

    @Override
    public YWMessageBody getMessageBody() {
        switch (subType) {
            case 1:
                return new YWImageMessageBody(content, fileSize);
            case 2:
                return new YWAudioMessageBody(content, fileSize, duration);
            case 17:
            case 66:
                return new YWCustomMessageBody(content, transparentFlag);
            default:
                return new YWMessageBody(content);
        }
    }

    @Override
    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    @Override
    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public String getAuthorUserId() {
        return authorId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    @Override
    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    @Override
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

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getImagePreUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public YWMessageType.ReadState getHasRead() {
        return hasRead;
    }

    public void setHasRead(YWMessageType.ReadState hasRead) {
        this.hasRead = hasRead;
    }

    @Override
    public YWMessageType.SendState getHasSend() {
        return hasSend;
    }

    public void setHasSend(YWMessageType.SendState hasSend) {
        this.hasSend = hasSend;
    }

    public YWMessageType.DownloadState getDownloadState() {
        return downloadState;
    }

    public void setHasDownload(YWMessageType.DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public long getTimeInMillisecond() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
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

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getAtFlag() {
        return atFlag;
    }

    public void setAtFlag(int atFlag) {
        this.atFlag = atFlag;
    }

    public void setTransparentFlag(int transparentFlag) {
        this.transparentFlag = transparentFlag;
    }

    @Override
    public void setIsLocal(boolean isLocal) {
        this.local = isLocal;
    }

    public boolean isLocal() {
        return local;
    }

    /** A copy for another conversation: the receiver's side of a sent message. */
    public Message copyTo(String conversationId) {
        Message copy = new Message();
        copy.msgId = msgId;
        copy.conversationId = conversationId;
        copy.authorId = authorId;
        copy.subType = subType;
        copy.content = content;
        copy.duration = duration;
        copy.fileSize = fileSize;
        copy.time = time;
        copy.mimeType = mimeType;
        copy.height = height;
        copy.width = width;
        copy.from = from;
        copy.transparentFlag = transparentFlag;
        copy.hasSend = YWMessageType.SendState.received;
        return copy;
    }
}
