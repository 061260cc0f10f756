/*
 * Records 44.1 kHz mono 16-bit audio on a worker thread and appends the raw bytes to
 * audiorecordtest.raw beside the target file. It then converts that file to a .wav named by a
 * random UUID in the external storage root and deletes the raw file. One static AudioTask is
 * shared by all instances, and each constructor cancels a running one without waiting for it.
 * startRecord checks permission and opens the raw file and AudioRecord, and the thread starts only
 * on success. The thread reads until it is stopped or reaches maxDuration, updates an FFT-based
 * level, closes the raw file, converts it and reports the outcome.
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import simplesound.pcm.PcmAudioHelper;
import simplesound.pcm.WavAudioFormat;

public class WAVAudioRecorder implements IAudioRecorder {
    /**
     * Used for both the AudioRecord and the conversion format, so the file plays at the rate it
     * was captured.
     */
    protected static final int SAMPLING_RATE = 44100;
    /**
     * A fixed name, so every task writes its raw data to the same path.
     */
    protected static final String FILE_NAME = "audiorecordtest.raw";
    protected static final int MAGIC_SCALE = 10;
    /**
     * proceed reads 2 * 1024 = 2048 bytes from audioBuffer whatever a read returned, so bufferSize
     * must be at least 2048 bytes.
     */
    protected static final int FFT_POINTS = 1024;
    /**
     * Static, so every recorder instance acts on whichever task the latest constructor created.
     */
    private static AudioTask audioTask;

    public WAVAudioRecorder(int maxDuration, IAudioRecordCallback handler) {
        // The old task is not joined, so its file closing, conversion and callbacks can still be
        // running after this constructor returns.
        this.completeRecord(true);
        audioTask = new AudioTask(maxDuration, handler);
    }

    @Override
    public boolean startRecord() {
        boolean start = audioTask.startRecord();
        // The thread starts only after startRecord succeeded; starting the same task twice throws
        // IllegalThreadStateException.
        if(start) { audioTask.start(); }
        return start;
    }

    @Override
    public void completeRecord(boolean cancelAudio) {
        // Does nothing before startRecord, since the task has no AudioRecord yet.
        if(isRecording()) { audioTask.completeRecord(cancelAudio); }
    }

    @Override
    public boolean isRecording() { return audioTask != null ? audioTask.isRecording() : false; }

    @Override
    public double getCurrentRecordMaxAmplitude() { return isRecording() ? audioTask.getCurrentRecordMaxAmplitude() : 0.0; }

    static class AudioTask extends Thread {
        protected int maxDuration;
        protected int duration;
        protected IAudioRecordCallback callback;
        protected boolean reachMaxDuration;
        /**
         * volatile because completeRecord writes these flags on another thread while run reads
         * them.
         */
        protected volatile boolean cancelRecord;
        protected volatile boolean isRecording;
        protected AudioRecord record;
        protected FileOutputStream out;

        protected String fileName_raw, fileName_wav;
        protected int bufferSize;
        protected byte[] audioBuffer;

        public AudioTask(int maxDuration, IAudioRecordCallback handler) {
            this.callback = null;
            this.record = null;
            this.out = null;
            this.reachMaxDuration = false;
            this.cancelRecord = false;
            // Starts true so the loop runs; if it is false by the time startRecord runs,
            // onRecordFail replaces onRecordReady.
            this.isRecording = true;

            this.maxDuration = maxDuration;
            // The WAV path is the external storage root plus a random UUID name.
            String fileWavName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + UUID.randomUUID().toString() + ".wav";
            fileName_wav = fileWavName;
            // The raw path takes the WAV file's directory, so /sdcard/x.wav gives
            // /sdcard/audiorecordtest.raw.
            fileName_raw = getRawName(fileWavName);
            callback = handler;
            bufferSize = AudioRecord.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns bytes, and the reads here are byte reads, so the size is
            // used as is.
            audioBuffer = new byte[bufferSize];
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
                    // A null return means opening failed and prepareWriting has already called
                    // onRecordFail.
                    out = prepareWriting();
                    if(out == null) { result = false; }
                    else {
                        record = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                        record.startRecording();
                        if(callback != null) {
                            // Called on the caller's thread, before the worker thread exists.
                            if(isRecording) { callback.onRecordReady(); }
                            else { callback.onRecordFail(); result = false; }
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
            // Start time in milliseconds, used for the max-duration check and for the final
            // duration.
            long currentTime = System.currentTimeMillis();
            while (isRecording) {
                // The File names the .wav path, which convertRawToWav writes only after the loop
                // ends.
                if(first == true) { if(callback != null) { callback.onRecordStart(new File(fileName_wav)); } }
                else {
                    // Whole seconds, checked only between reads; with maxDuration 30, an elapsed
                    // 30.9 s gives 30 and stops the loop.
                    long duration = (System.currentTimeMillis() - currentTime) / 1000;
                    if(duration >= maxDuration) {
                        isRecording = false;
                        reachMaxDuration = true;
                        // Matches maxDuration so that convertRawToWav reports
                        // onRecordReachedMaxTime.
                        this.duration = maxDuration;
                        break;
                    }
                }
                first = false;
                // Reads up to bufferSize bytes; a negative return is an error code.
                int ret = record.read(audioBuffer, 0, bufferSize);
                // Read errors are ignored and the loop reads again.
                if (ret == AudioRecord.ERROR_BAD_VALUE || ret == AudioRecord.ERROR_INVALID_OPERATION) { }
                else if (ret > 0) {
                    // Both use audioBuffer, so they run before the next read overwrites it.
                    proceed(ret);
                    write(out, ret);
                }
            }
            if (!reachMaxDuration) {
                // Elapsed milliseconds on this path; a stop after 2.5 s stores 2500.
                this.duration = (int) (System.currentTimeMillis() - currentTime);
            }

            // Stop recording and release resources
            record.stop();
            record.release();
            // The raw stream is closed before conversion so that all written bytes are in the
            // file.
            finishWriting(out);
            // Cancel, max-time and success are reported only from here, after the conversion.
            convertRawToWav();
        }

        /**
         * Returns at once; the loop sees the flag on its next check, after the current read
         * returns.
         */
        public synchronized void completeRecord(boolean cancel) {
            // cancelRecord is set first, so the loop that sees isRecording false reads it.
            cancelRecord = cancel;
            isRecording = false;
        }

        public boolean isRecording() { return record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING; }

        private double amplitude;
        public double getCurrentRecordMaxAmplitude() { return amplitude; }

        private void proceed(int len) {
            Complex[] fftTempArray = new Complex[FFT_POINTS];
            for (int i=0; i<FFT_POINTS; i++) {
                // Little-endian 16-bit sample: the low byte is masked and the high byte keeps its
                // sign when shifted, so bytes 0x00, 0x40 give 16384, then 0.5, then 5.0.
                double temp = (double)((audioBuffer[2*i] & 0xFF) | (audioBuffer[2*i+1] << 8)) / 32768.0;
                fftTempArray[i] = new Complex(temp * MAGIC_SCALE, 0.0);
            }

            Complex[] fftArray = FFT.fft(fftTempArray);

            byte[] buf = new byte[fftArray.length*2];
            buf[0] = (byte)(fftArray[0].re());
            buf[1] = (byte)(fftArray[fftArray.length - 1].re());
            // Slots 0 and 1 were filled above; the remaining bins give real and imaginary parts in
            // pairs, each cast truncated and cut to its low 8 bits.
            for (int i=1; i<fftArray.length - 1; i++) {
                buf[2*i] = (byte)fftArray[i].re();
                buf[2*i+1] = (byte)fftArray[i].im();
            }

            long v = 0;
            for(int i = 0; i < buf.length; i++)
            {
                v += buf[i]*buf[i];
            }
            // len counts bytes here, not samples, so a 4096-byte read divides by 4096; an all-zero
            // buf gives negative infinity.
            double volume = 10*Math.log10((double)v/(double)len);

            amplitude = volume;
        }

        private FileOutputStream prepareWriting() {
            File sd = Environment.getExternalStorageDirectory();
            boolean can_write = sd.canWrite();
            if(can_write == false) { IMAliPluginHelper.verifyPermissions(IMAliPlugin.cordovaActivity, IMAliPluginHelper.PERMISSIONS_STORAGE); }
            File file = new File(fileName_raw);
            // The stream is opened in append mode, so a raw file left by an earlier task is
            // deleted first.
            if(file.exists()) { file.delete(); }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(fileName_raw, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Returns null after the failure callback, and the caller then stops without
                // creating the AudioRecord.
                if(callback != null) { callback.onRecordFail(); }
            }
            return out;
        }

        private void finishWriting(FileOutputStream out) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                // After a close failure, run still goes on to convertRawToWav.
                if(callback != null) { callback.onRecordFail(); }
            }
        }

        private void write(FileOutputStream out, int len) {
            try {
                // Only the len bytes this read filled; the rest of the buffer is from earlier reads.
                out.write(audioBuffer, 0, len);
            } catch (IOException e) {
                e.printStackTrace();
                // Each failed write reports onRecordFail, so a failing stream reports once per
                // read.
                if(callback != null) { callback.onRecordFail(); }
            }
        }

        private String getRawName(String fileWavName) {
            return String.format("%s/%s", getFileDir(fileWavName), FILE_NAME);
        }

        private String getFileDir(String fileWavName) {
            File file = new File(fileWavName);
            String dir = file.getParent();
            // A path with no parent yields "", so the raw name becomes /audiorecordtest.raw.
            if(dir == null) { dir = ""; }
            return dir;
        }

        private void convertRawToWav() {
            File file_raw = new File(fileName_raw);
            // If the raw file is missing, no callback is made at all.
            if(file_raw.exists()) {
                File file_wav = new File(fileName_wav);
                // An existing file at the WAV path is removed before conversion.
                if(file_wav.exists()) { file_wav.delete(); }
                try {
                    // Converts with a mono 16-bit format at SAMPLING_RATE, matching how the raw
                    // bytes were recorded.
                    PcmAudioHelper.convertRawToWav(WavAudioFormat.mono16Bit(SAMPLING_RATE), file_raw, file_wav);
                    // The raw file is deleted only after a conversion that did not throw.
                    file_raw.delete();
                    if(callback != null) {
                        // A cancelled recording is still converted; cancelRecord only changes
                        // which callback follows.
                        if(cancelRecord == true) { callback.onRecordCancel(); }
                        else {
                            if(maxDuration == duration) { callback.onRecordReachedMaxTime(duration); }
                            else { callback.onRecordSuccess(file_wav, duration); }
                        }
                    }
                } catch (IOException e) {
                    // On failure the raw file is kept and onRecordFail is reported.
                    e.printStackTrace();
                    if(callback != null) { callback.onRecordFail(); }
                }
            }
        }
    }
}
