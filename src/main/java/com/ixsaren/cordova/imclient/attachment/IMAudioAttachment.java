/*
 * Audio attachment: a file attachment plus a duration that has a getter and no setter.
 */
package com.ixsaren.cordova.imclient.attachment;

/**
 * 音频附件
 */
public class IMAudioAttachment extends IMFileAttachment {
    /**
     * 时长
     */
    private long duration;

    public long getDuration() {
        return duration;
    }
}
