/*
 * Builds a recorder for a record type: AMR gives an AMRAudioRecorder, and every other value, null
 * included, gives a WAVAudioRecorder, whose constructor cancels a recording of that kind still
 * running.
 */
package com.ixsaren.cordova.imali.audio;

import com.ixsaren.cordova.imclient.enumeration.IMAudioRecordTypeEnum;

public class AudioRecorderFactory {
    public static IAudioRecorder create(IMAudioRecordTypeEnum type, int maxDuration, IAudioRecordCallback callback) {
        IAudioRecorder audioRecorder;
        if(type == IMAudioRecordTypeEnum.AMR) {
            audioRecorder = new AMRAudioRecorder(maxDuration, callback);
        } else {
            audioRecorder = new WAVAudioRecorder(maxDuration, callback);
        }

        return audioRecorder;
    }
}
