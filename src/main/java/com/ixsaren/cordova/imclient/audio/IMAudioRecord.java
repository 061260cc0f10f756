/*
 * Holds the result of one audio recording (its status, file, audio format and duration) and turns
 * it into a JSON object. Fields are set through the constructors or setters. Status, type and file
 * are left out of the JSON when null, while duration is always written, as 0 when never set.
 */
package com.ixsaren.cordova.imclient.audio;

import com.ixsaren.cordova.imclient.enumeration.IMAudioRecordStatusEnum;
import com.ixsaren.cordova.imclient.enumeration.IMAudioRecordTypeEnum;
import com.ixsaren.cordova.imclient.json.IMToJsonWrap;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音对象
 */
public class IMAudioRecord implements IMToJsonWrap {
    /**
     * 录音状态
     */
    private IMAudioRecordStatusEnum audioRecordStatus;
    /**
     * 录音文件
     */
    private File file;
    /**
     * 录音的类型aac,amr.......
     */
    private IMAudioRecordTypeEnum audioRecordType;
    /**
     * 录音时长
     */
    private long duration;

    public IMAudioRecord() {
    }

    public IMAudioRecord(IMAudioRecordStatusEnum audioRecordStatus) {
        this.audioRecordStatus = audioRecordStatus;
    }

    /**
     * Status-and-duration form. File and audio type stay null, so toJson writes only status and
     * duration.
     */
    public IMAudioRecord(IMAudioRecordStatusEnum audioRecordStatus, int duration) {
        this.audioRecordStatus = audioRecordStatus;
        this.duration = duration;
    }

    public IMAudioRecord(IMAudioRecordStatusEnum audioRecordStatus, File file, IMAudioRecordTypeEnum audioRecordType, long duration) {
        this.audioRecordStatus = audioRecordStatus;
        this.file = file;
        this.audioRecordType = audioRecordType;
        this.duration = duration;
    }

    public IMAudioRecordStatusEnum getAudioRecordStatus() {
        return audioRecordStatus;
    }

    public void setAudioRecordStatus(IMAudioRecordStatusEnum audioRecordStatus) {
        this.audioRecordStatus = audioRecordStatus;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public IMAudioRecordTypeEnum getAudioRecordType() {
        return audioRecordType;
    }

    public void setAudioRecordType(IMAudioRecordTypeEnum audioRecordType) {
        this.audioRecordType = audioRecordType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Builds a fresh object on each call, so accumulate acts as a plain put here and each key
     * holds one value. Example: status SUCCESS, type AAC, duration 3000 and file /rec/a.aac give
     * audioRecordStatus SUCCESS, audioRecordType AAC, duration 3000, path /rec/a.aac and name
     * a.aac. A JSONException is only printed, and whatever was added before it is still returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (audioRecordStatus != null) {
                json.accumulate("audioRecordStatus", audioRecordStatus.name().toUpperCase());
            }
            if (audioRecordType != null) {
                json.accumulate("audioRecordType", audioRecordType.name().toUpperCase());
            }
            json.accumulate("duration", duration);
            if (file != null) {
                json.accumulate("path", file.getPath());
                json.accumulate("name", file.getName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
