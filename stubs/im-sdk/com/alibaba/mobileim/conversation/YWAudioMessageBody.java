package com.alibaba.mobileim.conversation;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
/** content is where the audio can be fetched: the sender's file. */
public class YWAudioMessageBody extends YWMessageBody {
    private final int fileSize;
    private final int playTime;

    public YWAudioMessageBody(String content, int fileSize, int playTime) {
        super(content);
        this.fileSize = fileSize;
        this.playTime = playTime;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getPlayTime() {
        return playTime;
    }
}
