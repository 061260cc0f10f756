package com.ixsaren.cordova.imali.audioplayer;

/**
 * Callbacks from AudioPlayer. onPlaying fires about every 500 ms with the position in
 * milliseconds.
 */
public interface OnPlayListener {
	/**
	 * 准备播放
     */
    public void onPrepared();
    /**
     * 播放中
     * @param currentPosition 当前播放位置
     */
    public void onPlaying(long currentPosition);
    /**
     * 播放完毕回调
     */
    public void onCompletion();

    /**
     * 播放中断(未播放完成)
     */
    public void onInterrupt();
    /**
     * 播放错误
     * @param error 错误信息描述
     */
    public void onError(String error);
}
