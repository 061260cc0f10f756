/*
 * Image attachment that adds width and height, both with getters only; the inherited toJson still
 * writes just the path.
 */
package com.ixsaren.cordova.imclient.attachment;

/**
 * 图片附件
 */
public class IMImageAttachment extends IMFileAttachment {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
