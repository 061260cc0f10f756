package io.kvh.media.amr;

/*
 * Stand-in for the AMR decoder (stubs/amr-codec): decodes AmrEncoder's frames back to 160 samples,
 * drawn straight between the 31 kept samples.
 */
public class AmrDecoder {
    public static long init() {
        return 1;
    }

    /** in holds a frame: the header byte, then the payload. */
    public static void decode(long state, byte[] in, short[] out) {
        for (int i = 0; i < AmrEncoder.PAYLOAD - 1; i++) {
            int from = AmrEncoder.position(i);
            int to = AmrEncoder.position(i + 1);
            int a = in[i + 1] << 8;
            int b = in[i + 2] << 8;
            for (int s = from; s <= to && s < out.length; s++) {
                out[s] = (short) (a + (b - a) * (s - from) / (to - from));
            }
        }
    }

    public static void exit(long state) {
    }
}
