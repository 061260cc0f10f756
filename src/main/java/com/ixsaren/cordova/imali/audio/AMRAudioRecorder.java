/*
 * Records 8 kHz mono 16-bit audio on a worker thread, encodes each full 20 ms frame to AMR MR122
 * and writes it after an AMR header into a file named by a random UUID under the download path.
 * One static AudioTask is shared by all instances, and each constructor retires the previous one
 * before replacing it. startRecord checks permission and opens the file and AudioRecord on the
 * caller's thread, and the thread starts only on success. The thread reads until completeRecord or
 * maxDuration stops it and keeps an FFT-based level. It then closes the file and reports the
 * outcome through the callback.
 */
package com.ixsaren.cordova.imali.audio;

import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import com.ixsaren.cordova.imali.IMAliPlugin;
import com.ixsaren.cordova.imali.audio.fft.Complex;
import com.ixsaren.cordova.imali.audio.fft.FFT;
import com.ixsaren.cordova.imali.helper.IMAliPluginHelper;

import io.kvh.media.amr.AmrEncoder;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class AMRAudioRecorder implements IAudioRecorder {
    /**
     * Gain applied to each normalized sample before the FFT; a full-scale sample of -32768 becomes
     * -1.0 and then -10.0.
     */
    protected static final int MAGIC_SCALE = 10;
    /**
     * FFT length in proceed; a full 160-sample read fills all 128 inputs from the buffer, and the
     * last 32 samples are not analysed.
     */
    protected static final int FFT_POINTS = 128;
    /**
     * Static, so every recorder instance acts on whichever task the latest constructor created.
     */
    private static AudioTask audioTask;

    public AMRAudioRecorder(int maxDuration, IAudioRecordCallback handler) {
        // Cancels a recording still in progress before its task is replaced, and waits for that
        // task to close its file and make its last callback, so that callback cannot clear or
        // stop the recording that replaces it.
        this.completeRecord(true);
        if(audioTask != null) {
            try { audioTask.join(); } catch (InterruptedException e) { e.printStackTrace(); }
        }
        // The new task is not started yet; startRecord must be called before anything is recorded.
        audioTask = new AudioTask(maxDuration, handler);
    }

    @Override
    public boolean startRecord() {
        // Opens the file and AudioRecord first; the thread is started only when that succeeded.
        // Calling Thread.start on the same task a second time throws IllegalThreadStateException,
        // so each recorder can start once.
        boolean start = audioTask.startRecord();
        if(start) { audioTask.start(); }
        return start;
    }

    @Override
    public void completeRecord(boolean cancelAudio) {
        // Before startRecord the task has no AudioRecord, so this does nothing.
        if(isRecording()) { audioTask.completeRecord(cancelAudio); }
    }

    @Override
    public boolean isRecording() { return audioTask != null ? audioTask.isRecording() : false; }

    @Override
    public double getCurrentRecordMaxAmplitude() { return isRecording() ? audioTask.getCurrentRecordMaxAmplitude() : 0.0; }

    /**
     * Owns the AudioRecord and the output stream: startRecord runs on the caller's thread, run
     * runs on this thread, and completeRecord is called from another thread to end the loop.
     */
    static class AudioTask extends Thread {
        protected int maxDuration;
        protected int duration;
        protected IAudioRecordCallback callback;
        protected boolean reachMaxDuration;
        /**
         * Both flags are volatile because completeRecord writes them on another thread while run
         * reads them.
         */
        protected volatile boolean cancelRecord;
        protected volatile boolean isRecording;
        protected boolean isFinish;
        protected AudioRecord record;
        static final int SAMPLE_RATE = 8000; // 8k Hz sample rate for AMR
        /**
         * Samples per 20 ms AMR frame: 8000 * 20 / 1000 = 160.
         */
        static final int FRAME_SIZE = (SAMPLE_RATE * 20 / 1000);
        protected String fileName_amr;
        protected File amrFile;
        protected DataOutputStream out;
        /**
         * The AMR file magic, written once before any encoded frame.
         */
        private static final byte[] header = new byte[]{'#', '!', 'A', 'M', 'R', '\n'};

        protected int bufferSize;
        protected short[] audioBuffer;

        public AudioTask(int maxDuration, IAudioRecordCallback handler) {
            this.callback = null;
            this.record = null;
            this.out = null;
            this.reachMaxDuration = false;
            this.cancelRecord = false;
            // Starts true so run's loop is entered; if it is already false when startRecord runs,
            // onRecordFail is reported instead of onRecordReady.
            this.isRecording = true;
            this.isFinish = false;

            this.maxDuration = maxDuration;
            fileName_amr = IMAliPluginHelper.getDownloadPath() + UUID.randomUUID().toString() + ".amr";
            callback = handler;
            bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns bytes; halving it gives room for that many 16-bit samples.
            audioBuffer = new short[bufferSize / 2];
        }

        public boolean startRecord() {
            boolean result = true;
            /// Try to get audio record permission
            IMAliPluginHelper.verifyPermissions(IMAliPlugin.cordovaActivity, IMAliPluginHelper.PERMISSIONS_RECORD_AUDIO);
            /// Check permission granted status
            int permission = ActivityCompat.checkSelfPermission(IMAliPlugin.cordovaActivity, IMAliPluginHelper.PERMISSIONS_RECORD_AUDIO[0]);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                result = false;
            } else {
                try {
                    prepareWriting();
                    // When opening fails, prepareWriting leaves out null and has already called
                    // onRecordFail, so no second callback is made here.
                    if(out == null) { result = false; }
                    else {
                        record = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                        record.startRecording();
                        // The encoder is set up before run encodes any frame, and AmrEncoder.exit
                        // releases it in finishWriting or in the failure branch below.
                        AmrEncoder.init(0);
                        if(callback != null) {
                            // onRecordReady is called on the caller's thread, before the worker
                            // thread exists.
                            if(isRecording) { callback.onRecordReady(); }
                            else { callback.onRecordFail(); result = false; AmrEncoder.exit(); }
                        }
                    }
                } catch(Exception e) {
                    if(callback != null) { callback.onRecordFail(); }
                    result = false;
                }
                // No thread is started after a failure, so what was opened is closed here.
                if(!result) {
                    if(record != null) { record.release(); }
                    if(out != null) { try { out.close(); } catch (IOException e) { e.printStackTrace(); } }
                }
            }

            return result;
        }

        @Override
        public void run() {
            boolean first = true;
            // Start time in milliseconds, used both for the max-duration check and for the final
            // duration.
            long currentTime = System.currentTimeMillis();
            while (isRecording) {
                // onRecordStart runs on the worker thread before the first read, when the file
                // already holds the header.
                if(first == true) { if(callback != null) { callback.onRecordStart(amrFile); } }
                else {
                    // Whole seconds elapsed, checked only between reads; with maxDuration 60, an
                    // elapsed 60.4 s gives 60 and stops the loop.
                    long duration = (System.currentTimeMillis() - currentTime) / 1000;
                    if(duration >= maxDuration) {
                        isRecording = false;
                        reachMaxDuration = true;
                        // Set to maxDuration so that finishWriting's equality test chooses
                        // onRecordReachedMaxTime.
                        this.duration = maxDuration;
                        break;
                    }
                }
                first = false;
                // Asks for one frame of FRAME_SIZE shorts; the return value is the count of shorts
                // read or a negative error code.
                int ret = record.read(audioBuffer, 0, FRAME_SIZE);
                // Error codes are ignored and the loop reads again.
                if (ret == AudioRecord.ERROR_BAD_VALUE || ret == AudioRecord.ERROR_INVALID_OPERATION) { }
                else if (ret > 0) {
                    // proceed and encodeAmr both use audioBuffer, so they run before the next read
                    // overwrites it.
                    proceed(ret);
                    encodeAmr(ret);
                }
            }
            if (!reachMaxDuration) {
                // On this path duration holds elapsed milliseconds, not seconds; a stop after 3.25
                // s stores 3250.
                this.duration = (int) (System.currentTimeMillis() - currentTime);
            }

            // Stop recording and release resources
            record.stop();
            // The AudioRecord is stopped and released before finishWriting, so every callback made
            // from there comes after the microphone is freed.
            record.release();
            finishWriting(out);
        }

        private void encodeAmr(int len) {
            // Only complete 160-sample frames are encoded; a shorter read still updates the level
            // in proceed but adds nothing to the file.
            if(len == FRAME_SIZE) {
                byte[] amrBuf = new byte[audioBuffer.length];
                // Returns the encoded byte count; a value of zero or less means nothing is written
                // for this frame.
                int encodeLen = AmrEncoder.encode(AmrEncoder.Mode.MR122.ordinal(), audioBuffer, amrBuf);
                if(encodeLen > 0) {
                    try {
                        // A write error is only logged, and the loop goes on with the next frame.
                        out.write(amrBuf, 0, encodeLen);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Returns at once without waiting; the thread notices on its next loop check, after its
         * current read returns.
         */
        public synchronized void completeRecord(boolean cancel) {
            // cancelRecord is set first, so the loop that sees isRecording false reads it.
            cancelRecord = cancel;
            isRecording = false;
        }

        /**
         * False before startRecord creates the AudioRecord and again once run has stopped it.
         */
        public boolean isRecording() { return record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING; }

        /**
         * Written by proceed on the worker thread after each read; stays 0.0 until the first read.
         */
        private double amplitude;
        public double getCurrentRecordMaxAmplitude() { return amplitude; }

        /**
         * Builds FFT_POINTS values from the first samples read, each 16-bit sample one value, and 0
         * past the len samples read. It then stores 10*log10(sum of squared byte-truncated bins /
         * len).
         */
        private void proceed(int len) {
            Complex[] fftTempArray = new Complex[FFT_POINTS];
            for (int i=0; i<FFT_POINTS; i++) {
                // Scales to roughly -1..1 and then by MAGIC_SCALE; a sample of 16384 gives 0.5 and
                // then 5.0.
                double temp = (double)(i < len ? audioBuffer[i] : 0) / 32768.0;
                fftTempArray[i] = new Complex(temp * MAGIC_SCALE, 0.0);
            }

            Complex[] fftArray = FFT.fft(fftTempArray);

            byte[] buf = new byte[fftArray.length*2];
            // Slots 0 and 1 hold the real parts of the first and last bins; the loop fills slots 2
            // onward.
            buf[0] = (byte)(fftArray[0].re());
            buf[1] = (byte)(fftArray[fftArray.length - 1].re());
            for (int i=1; i<fftArray.length - 1; i++) {
                // Each cast truncates toward zero and keeps the low 8 bits, so 300.7 becomes 300
                // and then 44.
                buf[2*i] = (byte)fftArray[i].re();
                buf[2*i+1] = (byte)fftArray[i].im();
            }

            long v = 0;
            for(int i = 0; i < buf.length; i++)
            {
                v += buf[i]*buf[i];
            }
            // If every truncated bin is 0, v is 0 and the level is negative infinity; len is
            // always positive here because run calls this only when a read returned more than 0.
            double volume = 10*Math.log10((double)v/(double)len);

            amplitude = volume;
        }

        private void prepareWriting() {
            File sd = Environment.getExternalStorageDirectory();
            boolean can_write = sd.canWrite();
            // Storage that cannot be written only triggers a permission request; opening the file
            // is still attempted.
            if(can_write == false) { IMAliPluginHelper.verifyPermissions(IMAliPlugin.cordovaActivity, IMAliPluginHelper.PERMISSIONS_STORAGE); }
            amrFile = new File(fileName_amr);
            try {
                // The UUID name gives each task its own file, and FileOutputStream creates it or
                // truncates an existing one.
                OutputStream os = new FileOutputStream(amrFile);
                BufferedOutputStream bos = new BufferedOutputStream(os);
                out = new DataOutputStream(bos);
                out.write(header);
            } catch (Exception e) {
                e.printStackTrace();
                // out may already be non-null here if the header write failed after the stream was
                // opened.
                if(callback != null) { callback.onRecordFail(); }
            }
        }

        /**
         * Closes the file before any callback so the reported file is complete. An IOException
         * skips AmrEncoder.exit, still closes the file and reports onRecordFail.
         */
        private void finishWriting(DataOutputStream out) {
            try {
                out.flush();
                out.close();
                // Releases the encoder set up in startRecord.
                AmrEncoder.exit();
                if(callback != null) {
                    // cancelRecord is tested first, so a cancelled recording reports
                    // onRecordCancel whatever its duration.
                    if(cancelRecord == true) { callback.onRecordCancel(); }
                    else {
                        // An equal value picks the max-duration report, because that path stored
                        // duration = maxDuration.
                        if(maxDuration == duration) { callback.onRecordReachedMaxTime(duration); }
                        else { callback.onRecordSuccess(amrFile, duration); }
                    }
                }
                isFinish = true;
            } catch (IOException e) {
                e.printStackTrace();
                try { out.close(); } catch (IOException closeError) { closeError.printStackTrace(); }
                if(callback != null) { callback.onRecordFail(); }
            }
        }
    }
}
