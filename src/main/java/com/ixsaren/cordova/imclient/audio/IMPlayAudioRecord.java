/*
 * Carries one playback event and turns it into a JSON object. Each event is a status plus either
 * the current position or an error text. Each constructor sets the status and at most one of the
 * other two fields; the rest keep their defaults, 0 or null.
 */
package com.ixsaren.cordova.imclient.audio;

import com.ixsaren.cordova.imclient.enumeration.IMPlayAudioStatusEnum;
import com.ixsaren.cordova.imclient.json.IMToJsonWrap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放录音时的回调 (实时返回播放音频的当前时长)
 */
public class IMPlayAudioRecord implements IMToJsonWrap {
    /**
     * audio音频播放状态
     */
    private IMPlayAudioStatusEnum playAudioStatus;
    /**
     * 当前播放的时长
     */
    private long curPosition;
    /**
     * 播放异常详情
     */
    private String error;

    public IMPlayAudioRecord(IMPlayAudioStatusEnum playAudioStatus) {
        this.playAudioStatus = playAudioStatus;
    }

    public IMPlayAudioRecord(IMPlayAudioStatusEnum playAudioStatus, String error) {
        this.playAudioStatus = playAudioStatus;
        this.error = error;
    }

    public IMPlayAudioRecord(IMPlayAudioStatusEnum playAudioStatus, long curPosition) {
        this.playAudioStatus = playAudioStatus;
        this.curPosition = curPosition;
    }

    public IMPlayAudioStatusEnum getPlayAudioStatus() {
        return playAudioStatus;
    }

    public void setPlayAudioStatus(IMPlayAudioStatusEnum playAudioStatus) {
        this.playAudioStatus = playAudioStatus;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public long getCurPosition() {
        return curPosition;
    }

    public void setCurPosition(long curPosition) {
        this.curPosition = curPosition;
    }

    /**
     * The status is added as the enum value itself rather than its name string. curPosition is
     * always written, as 0 for status-only or error events. A JSONException is printed and the
     * partly filled object is returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (playAudioStatus != null) {
                json.accumulate("playAudioStatus", playAudioStatus);
            }
            json.accumulate("error", error);
            json.accumulate("curPosition", curPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
