package com.alibaba.mobileim.conversation;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import com.alibaba.mobileim.channel.YWEnum;

/** content is where the image can be fetched: the sender's file. */
public class YWImageMessageBody extends YWMessageBody {
    private final int fileSize;

    public YWImageMessageBody(String content, int fileSize) {
        super(content);
        this.fileSize = fileSize;
    }

    public String getContent(YWEnum.ShowImageResolutionType type) {
        return content;
    }

    public int getFileSize() {
        return fileSize;
    }
}
