package com.alibaba.mobileim.conversation;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.lib.model.message.Message;

public class YWMessageChannel {
    public static YWMessage createTextMessage(String text) {
        return create(0, text, null);
    }

    public static YWMessage createImageMessage(String path, String tempPath, int width, int height, int size, String mimeType,
                                               YWEnum.SendImageResolutionType type) {
        Message message = create(1, path, mimeType);
        message.setWidth(width);
        message.setHeight(height);
        message.setFileSize(size);
        return message;
    }

    public static YWMessage createAudioMessage(String path, int duration, int size, String mimeType) {
        Message message = create(2, path, mimeType);
        message.setDuration(duration);
        message.setFileSize(size);
        return message;
    }

    public static YWMessage createCustomMessage(YWCustomMessageBody body) {
        Message message = create(66, body.getContent(), null);
        message.setTransparentFlag(body.getTransparentFlag());
        return message;
    }

    private static Message create(int subType, String content, String mimeType) {
        Message message = new Message();
        message.setSubType(subType);
        message.setContent(content);
        message.setMimeType(mimeType);
        return message;
    }
}
