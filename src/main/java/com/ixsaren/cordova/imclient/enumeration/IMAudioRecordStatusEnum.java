package com.ixsaren.cordova.imclient.enumeration;

/**
 * 录音状态
 */
public enum IMAudioRecordStatusEnum {
    /**
     * 录音准备
     */
    READY,
    /**
     * 录音开始
     */
    START,
    /**
     * 录音结束-录音成功
     */
    SUCCESS,
    /**
     * 录音结束-录音失败
     */
    FAIL,
    /**
     * 取消录音
     */
    CANCEL,
    /**
     * 录音时间达到限定
     */
    TIMEOUT
}
