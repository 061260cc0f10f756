/*
 * Writes a PCM WAV file in three calls that must come in order. createWaveFile truncates the file
 * and writes a header that claims zero data bytes. write appends raw sample bytes and counts them
 * in mBytesWritten. closeWaveFile seeks back, writes the header again with the counted size, and
 * closes the file. Calling write or closeWaveFile before a successful createWaveFile fails,
 * because the file handle is still null.
 */
package com.ixsaren.cordova.imali.audio.helper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 写PCM格式的WAV文件：44字节的文件头，然后是样本数据
 */
public class WaveWriter {
    /**
     * The header is 12 bytes of RIFF and WAVE, 24 bytes of fmt chunk (8-byte chunk header plus
     * 16-byte body), then 8 bytes of data chunk header.
     */
    private static final int HEADER_SIZE = 44;

    private final File file;
    private final int sampleRate;
    private final int channels;
    private final int bitsPerSample;
    private RandomAccessFile out;
    /**
     * Sample bytes written so far, header not included.
     */
    public int mBytesWritten;

    public WaveWriter(File file, int sampleRate, int channels, int bitsPerSample) {
        this.file = file;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
    }

    /**
     * Opens the file and writes a header for no samples yet. False when the file cannot be written.
     */
    public boolean createWaveFile() {
        try {
            out = new RandomAccessFile(file, "rw");
            // Truncating drops any bytes left behind by an earlier, longer file at the same path.
            out.setLength(0);
            out.write(header(0));
            mBytesWritten = 0;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        out.write(buffer, offset, length);
        mBytesWritten += length;
    }

    /**
     * Rewrites the header with the final sizes, then closes the file.
     */
    public void closeWaveFile() throws IOException {
        out.seek(0);
        out.write(header(mBytesWritten));
        out.close();
    }

    private byte[] header(int dataSize) {
        // Bytes per sample frame. For example, 2 channels of 16 bits give 4, and at 44100 Hz the
        // byte rate is 176400.
        int blockAlign = channels * bitsPerSample / 8;
        byte[] h = new byte[HEADER_SIZE];
        ascii(h, 0, "RIFF");
        // The RIFF size counts everything after this field: the 36 remaining header bytes plus the
        // data.
        littleEndian(h, 4, 36 + dataSize, 4);
        ascii(h, 8, "WAVE");
        ascii(h, 12, "fmt ");
        littleEndian(h, 16, 16, 4);
        // Format tag 1 is uncompressed PCM; the 16 written just before it is the length of the fmt
        // body.
        littleEndian(h, 20, 1, 2);
        littleEndian(h, 22, channels, 2);
        littleEndian(h, 24, sampleRate, 4);
        littleEndian(h, 28, sampleRate * blockAlign, 4);
        littleEndian(h, 32, blockAlign, 2);
        littleEndian(h, 34, bitsPerSample, 2);
        ascii(h, 36, "data");
        littleEndian(h, 40, dataSize, 4);
        return h;
    }

    private static void ascii(byte[] h, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            h[at + i] = (byte) text.charAt(i);
        }
    }

    private static void littleEndian(byte[] h, int at, int value, int size) {
        for (int i = 0; i < size; i++) {
            // Low byte first. For example, value 16000 (0x3E80) with size 4 gives 0x80, 0x3E,
            // 0x00, 0x00.
            h[at + i] = (byte) (value >> (8 * i));
        }
    }
}
