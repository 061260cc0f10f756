package io.kvh.media.amr;

/*
 * Stand-in for the AMR encoder (stubs/amr-codec): a plain codec, not AMR. It writes frames of the
 * AMR shape that AudioHelper reads: a header byte (mode << 3 | 0x04) and 31 bytes, each the high
 * byte of one of 31 evenly spaced samples of the 160-sample input.
 */
public class AmrEncoder {
    /** Frame payload size after the header byte. */
    static final int PAYLOAD = 31;
    static final int SAMPLES = 160;

    public enum Mode { MR475, MR515, MR59, MR67, MR74, MR795, MR102, MR122, MRDTX }

    public static void init(int dtx) {
    }

    /** Returns the frame length, or 0 when out is too small for a frame. */
    public static int encode(int mode, short[] in, byte[] out) {
        if (out.length < PAYLOAD + 1 || in.length < SAMPLES) {
            return 0;
        }
        out[0] = (byte) (mode << 3 | 0x04);
        for (int i = 0; i < PAYLOAD; i++) {
            out[i + 1] = (byte) (in[position(i)] >> 8);
        }
        return PAYLOAD + 1;
    }

    /** The sample that payload byte i stands for. */
    static int position(int i) {
        return i * (SAMPLES - 1) / (PAYLOAD - 1);
    }

    public static void exit() {
    }
}
