/*
 * Converts between AMR and WAV audio files using the native AmrDecoder and AmrEncoder bindings.
 * convertamr first checks the AMR magic line. It then reads the file frame by frame, using each
 * frame's header byte and the sizes table to know how many bytes to read. Each frame decodes to
 * 160 PCM samples, which are written little-endian through a WaveWriter, and the method returns a
 * two-entry fileInfor array describing source and output. conversionWavToAmr works the other way:
 * it skips the 44-byte WAV header and encodes 320-byte blocks, which Bytes2Shorts and getShort
 * turn into 16-bit samples in the host byte order held by isBigEnding.
 */
package com.ixsaren.cordova.imali.audio.helper;

import io.kvh.media.amr.AmrDecoder;
import io.kvh.media.amr.AmrEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

public class AudioHelper {
    /**
     * Handle returned by AmrDecoder.init; it is shared by every call of convertamr and passed back
     * to exit in that method's finally block.
     */
    private static long mNativeAmrDecoder = 0L;
    /**
     * True when the host stores values big-endian, as set once by the static block below; getShort
     * uses it to choose the order in which it joins two bytes.
     */
    static boolean isBigEnding = false;

    static {
        if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
            isBigEnding = true;
        }
    }

    /**
     * Number of bytes read after each one-byte frame header, indexed by bits 3 to 6 of that
     * header; a zero entry stops decoding. For header byte 0x3C, (0x3C >> 3) & 0x0f is 7, so 31
     * more bytes are read.
     */
    private static int[] sizes = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5,
            0, 0, 0, 0};

    /**
     * Describes one audio file: format name, byte size, sample rate, bits per sample and channel
     * count.
     */
    public static class fileInfor {
        String fileType;
        int fileSize;
        int sampleRate;
        int bitsPerSample;
        int channels;

        fileInfor() {}
    }

    public static fileInfor[] convertamr(File audioFile, File wavFile) {
        int fileSize = (int) audioFile.length();
        int read = 0;
        System.out.println(fileSize);

        // Entry 0 describes the AMR input and entry 1 the WAV output; entry 1 stays empty if the
        // input cannot be opened or decoding throws.
        fileInfor[] finfor = {new fileInfor(), new fileInfor()};
        finfor[0].fileType = "amr";
        finfor[0].fileSize = fileSize;
        finfor[0].sampleRate = 8000;
        finfor[0].bitsPerSample = 16;
        finfor[0].channels = 1;

        byte[] buf = new byte[6];
        FileInputStream in = null;
        try {
            in = new FileInputStream(audioFile);
            read = in.read(buf, 0, 6);
        } catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("读入文件错误！");
            // Returns before the decoder is created, so no exit call is needed on this path.
            return finfor;
        }

        System.out.println("开始创建文件！");
        // A short or wrong magic line is only logged; decoding still goes on from wherever the
        // six-byte read stopped.
        if (read == 6) {
            if (buf[0] != '#' || buf[1] != '!' || buf[2] != 'A'
                    || buf[3] != 'M' || buf[4] != 'R' || buf[5] != '\n') {
                System.out.println("BAD HEADER");
            }
        } else {
            System.out.println("BAD HEADER");
        }
        mNativeAmrDecoder = AmrDecoder.init();

        System.out.println("开始创建文件1！");
        // 开始解码
        try {
            finfor[1].fileType = "wav";
            finfor[1].sampleRate = 8000;
            finfor[1].bitsPerSample = 16;
            finfor[1].channels = 1;

            WaveWriter wav = new WaveWriter(wavFile, finfor[1].sampleRate, finfor[1].channels, finfor[1].bitsPerSample);
            if (wav.createWaveFile()) {

                int counter = 0;
                while (true) {
                    byte[] buffer = new byte[500];
                    if (in == null)
                        break;

                    // Each frame begins with a one-byte header stored at buffer[0]; end of file
                    // here ends the loop.
                    int n = in.read(buffer, 0, 1);
                    if (n != 1)
                        break;
                    int size = sizes[(buffer[0] >> 3) & 0x0f];
                    if (size <= 0)
                        break;

                    // The frame body is placed right after its header in buffer, so the decoder
                    // receives header and body together; a short read ends the loop.
                    n = in.read(buffer, 1, size);
                    if (n != size)
                        break;

                    // Each decoded frame fills 160 16-bit samples, which become 320 bytes in the
                    // WAV.
                    short[] outbuffer = new short[160];
                    counter++;
                    System.out.println(counter);
                    AmrDecoder.decode(mNativeAmrDecoder, buffer, outbuffer);

                    byte[] littleendian = new byte[320];

                    // little ending
                    int j = 0;
                    // Writes each sample low byte first, as WAV data is little-endian: sample
                    // 0x1234 becomes byte 0x34 then byte 0x12.
                    for (int i = 0; i < 160; i++) {
                        littleendian[j] = (byte) ((outbuffer[i] >> 0) & 0xff);
                        littleendian[j + 1] = (byte) ((outbuffer[i] >> 8) & 0xff);
                        j += 2;
                    }

                    wav.write(littleendian, 0, 320);
                }

                // Output size is the 44-byte header plus the bytes the writer counted; ten frames
                // give 44 + 3200 = 3244.
                finfor[1].fileSize = (int) (44 + wav.mBytesWritten);
                wav.closeWaveFile();
                in.close();
                System.out.println("wav文件写完！");
            } else {
                System.out.println("Failed to createWaveFile.");
                in.close();
            }
            return finfor;
        } catch (IOException e) {
            // A failed decode reports no WAV, as an input that cannot be opened does.
            e.printStackTrace();
            finfor[1] = new fileInfor();
        } finally {
            // The decoder handle is released on every path.
            AmrDecoder.exit(mNativeAmrDecoder);
        }
        return finfor;
    }

    /**
     * wav转换成amr
     * 格式说明：wav是PCM数据，无压缩，体积大；
     * amr是AMR数据，经过压缩，体积小。
     *
     * @param fileWavName;WAV文件位置即路径名称数据
     * @return;AMR格式文件位置
     */
    public static String conversionWavToAmr(String fileWavName) {
        // short的大小是16，而byte是有符号型的8位
        AmrEncoder.init(0);
        File file = new File(fileWavName);
        // The AMR path replaces everything from the first ".wav" onward, so "/a/b.wav" gives
        // "/a/b.amr"; a name without ".wav" makes substring throw before any file is opened.
        String amrPath = fileWavName.substring(0, fileWavName.indexOf(".wav")) + ".amr";
        DataInputStream dis = null;
        DataOutputStream dos = null;
        try {
            try {
                /**创建数据输出流**/
                File amrFile = new File(amrPath);
                // An existing AMR file is removed so the output starts empty.
                if (amrFile.exists()) {
                    amrFile.delete();
                }
                OutputStream os = new FileOutputStream(amrFile);
                BufferedOutputStream bos = new BufferedOutputStream(os);
                dos = new DataOutputStream(bos);
                // An AMR file starts with its magic line.
                dos.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n'});

                /**调用编码的方法**/
                AmrEncoder.init(0);

                /**使用byte数组，每次320**/
                byte[] buf = new byte[320];
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis);
                dis = new DataInputStream(bis);
                // The 44-byte WAV header is not audio, so encoding starts after it.
                dis.skipBytes(44);

                int read;
                // Each pass reads up to 320 bytes, which Bytes2Shorts turns into 160 samples for
                // the encoder.
                while ((read = dis.read(buf)) != -1) {

                    /**byte转成short**/
                    /**读数据并解析数据**/
                    short[] sbuf = Bytes2Shorts(buf);
                    /**创建新的数组来存储编码后的数据**/
                    byte[] bsbuf = new byte[read];
                    /**编码**/
                    int rem = AmrEncoder.encode(AmrEncoder.Mode.MR122.ordinal(), sbuf, bsbuf);
                    // Only the byte count the encoder returns is written out.
                    dos.write(bsbuf, 0, rem);

                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the WAV path is returned in place of the AMR path, so callers get
                // their input name back.
                amrPath = fileWavName;
            }
        } finally {
            // The encoder is released first, then the output is flushed and closed; the input
            // stream is closed only when the output stream had been opened.
            AmrEncoder.exit();
            if (null != dos) {
                try {
                    dos.flush();
                    dos.close();
                    if (null != dis) {
                        dis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return amrPath;
    }

    /**
     * byte转short类型数据
     */
    public static short[] Bytes2Shorts(byte[] buf) {
        // Pairs bytes in order, and an odd trailing byte is dropped: 5 bytes give 2 samples.
        short[] s = new short[buf.length / 2];
        for (int iLoop = 0; iLoop < s.length; iLoop++) {
            byte[] temp = new byte[2];
            for (int jLoop = 0; jLoop < 2; jLoop++) {
                temp[jLoop] = buf[iLoop * 2 + jLoop];
            }
            s[iLoop] = getShort(temp);
        }
        return s;
    }

    /**
     * Builds a short from up to two bytes in host order. For {0x34, 0x12} the little-endian path
     * gives 0x1234 and the big-endian path gives 0x3412; an empty array gives 0.
     */
    public static short getShort(byte[] buf) {
        if (buf == null) {
            throw new IllegalArgumentException("byte array is null!");
        }
        if (buf.length > 2) {
            throw new IllegalArgumentException("byte array size > 2 !");
        }
        short r = 0;

        if (isBigEnding) {
            for (int i = 0; i < buf.length; i++) {
                r <<= 8;
                // Masking with 0x00ff stops a negative byte from spreading sign bits over the high
                // byte.
                r |= (buf[i] & 0x00ff);
            }
        } else {
            for (int i = buf.length - 1; i >= 0; i--) {
                r <<= 8;
                r |= (buf[i] & 0x00ff);
            }
        }

        return r;
    }
}
