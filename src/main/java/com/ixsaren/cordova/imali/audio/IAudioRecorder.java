/*
 * Operations a recorder offers: start, complete or cancel, state query and current level.
 */
package com.ixsaren.cordova.imali.audio;

public interface IAudioRecorder {
    boolean startRecord();
    void completeRecord(boolean cancelAudio);
    boolean isRecording();
    double getCurrentRecordMaxAmplitude();
}
