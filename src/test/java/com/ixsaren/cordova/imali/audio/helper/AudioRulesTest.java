/*
 * Checks the low-level audio rules the voice features rely on: an FFT of a known cosine, the sizes
 * and format fields a WaveWriter puts in a WAV header, how AudioHelper.convertamr counts AMR
 * frames from their header bytes, and how AudioHelper assembles shorts from byte pairs.
 */
package com.ixsaren.cordova.imali.audio.helper;

import static org.junit.Assert.assertEquals;

import com.ixsaren.cordova.imali.audio.fft.Complex;
import com.ixsaren.cordova.imali.audio.fft.FFT;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;

import io.kvh.media.amr.AmrEncoder;

/** The rules the voice jobs rest on: FFT, WAV header, AMR frame reading, byte order. */
public class AudioRulesTest {

    @Test
    public void fftOfACosineHasItsEnergyInItsTwoBins() {
        // A cosine of 5 cycles over 128 samples has amplitude 1, so its spectrum magnitude is N/2
        // = 64 at bin 5 and at its mirror 128 - 5 = 123, and 0 everywhere else.
        Complex[] signal = new Complex[128];
        for (int t = 0; t < signal.length; t++) {
            signal[t] = new Complex(Math.cos(2 * Math.PI * 5 * t / 128), 0);
        }
        Complex[] spectrum = FFT.fft(signal);
        for (int k = 0; k < 128; k++) {
            double expected = k == 5 || k == 123 ? 64 : 0;
            assertEquals("bin " + k, expected, Math.hypot(spectrum[k].re(), spectrum[k].im()), 1e-9);
        }
    }

    @Test
    public void waveHeaderCarriesTheSizesAndFormat() throws Exception {
        File file = File.createTempFile("rule", ".wav");
        // 8000 Hz, mono, 16-bit: byte rate 8000 * 1 * 2 = 16000, block align 2; only the first 320
        // of the 400 bytes are written.
        WaveWriter writer = new WaveWriter(file, 8000, 1, 16);
        writer.createWaveFile();
        writer.write(new byte[400], 0, 320);
        writer.closeWaveFile();
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + 320, header.capacity());
        // The RIFF chunk size counts everything after its own field: 36 header bytes plus 320 data
        // bytes.
        assertEquals(36 + 320, header.getInt(4));
        assertEquals(1, header.getShort(20));
        assertEquals(16000, header.getInt(28));
        assertEquals(2, header.getShort(32));
        assertEquals(320, header.getInt(40));
    }

    private static byte[] frame() {
        byte[] frame = new byte[32];
        AmrEncoder.encode(AmrEncoder.Mode.MR122.ordinal(), new short[160], frame);
        return frame;
    }

    /**
     * Writes the header bytes and then the frames into a temporary .amr file, converts it, and
     * returns the fileSize of the second entry convertamr gives back.
     */
    private static int decodedSize(byte[] header, byte[]... frames) throws Exception {
        ByteArrayOutputStream amr = new ByteArrayOutputStream();
        amr.write(header);
        for (byte[] frame : frames) {
            amr.write(frame);
        }
        File in = File.createTempFile("rule", ".amr");
        Files.write(in.toPath(), amr.toByteArray());
        return AudioHelper.convertamr(in, File.createTempFile("rule", ".wav"))[1].fileSize;
    }

    @Test
    public void amrFramesAreReadByTheirHeaderByte() throws Exception {
        byte[] good = "#!AMR\n".getBytes();
        // 160 samples per frame at 2 bytes each give 320 data bytes per frame; the six header
        // bytes are skipped whatever they hold.
        assertEquals(44 + 2 * 320, decodedSize(good, frame(), frame()));
        assertEquals(44 + 2 * 320, decodedSize("BADHDR".getBytes(), frame(), frame()));
        // Frame type 15 in the header byte means no data, and the test expects decoding to end
        // there, so the frame after it is not counted.
        byte[] noData = {0x7C};
        assertEquals(44 + 320, decodedSize(good, frame(), noData, frame()));
        // Header byte 0x3C names mode 7, but only two payload bytes follow, so this truncated
        // frame adds nothing.
        assertEquals(44 + 320, decodedSize(good, frame(), new byte[]{0x3C, 1, 2}));
    }

    @Test
    public void shortsFollowTheDeviceByteOrder() {
        // Both expectations read the low byte first, so they hold for a little-endian order; the
        // odd trailing byte 9 is left out of the first short.
        assertEquals(0x1234, AudioHelper.getShort(new byte[]{0x34, 0x12}));
        assertEquals(0x0102, AudioHelper.Bytes2Shorts(new byte[]{2, 1, 9})[0]);
    }
}
