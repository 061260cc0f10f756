/*
 * Plays an AMR file by converting it to a temporary WAV with AudioHelper and handing that file to
 * a MediaPlayer. The player, the listener and the current instance are static, so only one
 * playback exists at a time, and building a new AudioPlayer ends the previous one. After start, a
 * Handler runnable polls every 500 ms and reports the position through onPlaying. Once playback
 * has ended without stop being called, the runnable calls onCompletion. finish releases the
 * player, clears the listener, cancels polling and deletes the temporary file.
 */
package com.ixsaren.cordova.imali.audioplayer;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.ixsaren.cordova.imali.audio.helper.AudioHelper;

import java.io.File;

public class AudioPlayer {
    private final String TAG = AudioPlayer.class.getName();
    private String path;
    private static MediaPlayer mPlayer;
    private File tempFile;
    private static OnPlayListener onPlayListener;
    /**
     * The instance that mPlayer belongs to, so a new instance ends that one's playback and polling.
     */
    private static AudioPlayer current;
    /**
     * Set by stop, so the polling runnable can tell a manual stop from a natural end and skip
     * onCompletion.
     */
    private boolean isStop = false;

    /**
     * Bound to the constructing thread's Looper, which runs the polling; Android's no-argument
     * Handler requires that thread to have a Looper.
     */
    private Handler handler = new Handler();
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (isPlayering()) {
                onPlaying();
                // Reposts itself while playing; once playback ends the runnable is not posted
                // again.
                handler.postDelayed(runnable, 500);
            } else {
                if (!isStop) { //正常停止或者播放结束
                    onCompletion();
                    handler.removeCallbacks(runnable);
                } else { //手动停止
                    handler.removeCallbacks(runnable);
                }
            }
        }
    };

    public AudioPlayer(String path, OnPlayListener listener) {
        if (mPlayer != null && mPlayer.isPlaying()) {
            // Runs before the new listener is assigned, so the previous listener gets onInterrupt,
            // and the previous instance's polling ends and its player is released.
            current.stop();
        } else if (current != null) {
            // A previous player that is not playing is released without a callback.
            current.finish();
        }
        this.path = path;
        mPlayer = new MediaPlayer();
        onPlayListener = listener;
        current = this;
    }

    public boolean start() {
        try {
            // Every instance converts into the same fixed file on external storage, and finish
            // deletes it.
            String fileWavName = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/audioAmrToWav" + ".wav";
            tempFile = new File(fileWavName);
            AudioHelper.convertamr(new File(path), tempFile);
            mPlayer.setDataSource(tempFile.getAbsolutePath());
            mPlayer.prepare();
            // onPrepared fires after prepare succeeds and before playback starts.
            onPlayListener.onPrepared();
            mPlayer.start();
            handler.postDelayed(runnable, 500);
        } catch (Exception e) {
            Log.e(TAG, "prepare() failed");
            // On any failure the listener receives the message and then everything is released;
            // start still returns true.
            onPlayListener.onError(e.getMessage());
            finish();
        }
        return true;
    }

    /**
     * Stops playback, reports onInterrupt and releases everything; with no player it does nothing.
     */
    public boolean stop() {
        if (mPlayer != null) {
            isStop = true;
            mPlayer.stop();
            onPlayListener.onInterrupt();
            finish();
        }
        return true;
    }

    private void finish() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            onPlayListener = null;
            // Polling is cancelled here as well, so a released player is not queried again.
            handler.removeCallbacks(runnable);
        }
        if (tempFile != null) {
            tempFile.delete();
        }
    }

    /**
     * 正在播放
     */
    public boolean isPlayering() {
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }

    /**
     * 播放中
     */
    protected void onPlaying() {
        if (null != mPlayer) {
            onPlayListener.onPlaying(mPlayer.getCurrentPosition());
        }
    }

    /**
     * 播放完毕回调
     */
    protected void onCompletion() {
        // The listener is notified before the player is released.
        onPlayListener.onCompletion();
        if (mPlayer != null) {
            finish();
        }
    }

}
