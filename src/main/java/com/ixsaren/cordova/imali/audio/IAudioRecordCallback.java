/*
 * Receives a recording's events: ready, start, success with duration, max time reached, failure
 * and cancel.
 */
package com.ixsaren.cordova.imali.audio;

import java.io.File;

public interface IAudioRecordCallback {
    void onRecordReady();
    void onRecordStart(final File audio);
    void onRecordSuccess(final File audio, final long duration);
    void onRecordReachedMaxTime(final int maxTime);
    void onRecordFail();
    void onRecordCancel();
}
