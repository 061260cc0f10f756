package com.ixsaren.cordova.imali.audio.fft;

/**
 * 快速傅里叶变换（基2，递归）
 */
public class FFT {

    /**
     * The discrete Fourier transform of x, whose length must be a power of 2 (the recorders use
     * 128 and 1024): X[k] = sum of x[t] * e^(-2πi·t·k/n).
     */
    public static Complex[] fft(Complex[] x) {
        int n = x.length;
        if (n == 1) {
            return new Complex[]{x[0]};
        }
        if (n % 2 != 0) {
            throw new IllegalArgumentException("length is not a power of 2: " + n);
        }
        Complex[] half = new Complex[n / 2];
        for (int k = 0; k < n / 2; k++) {
            half[k] = x[2 * k];
        }
        Complex[] even = fft(half);
        for (int k = 0; k < n / 2; k++) {
            half[k] = x[2 * k + 1];
        }
        Complex[] odd = fft(half);

        Complex[] y = new Complex[n];
        for (int k = 0; k < n / 2; k++) {
            double angle = -2 * Math.PI * k / n;
            Complex twiddled = new Complex(Math.cos(angle), Math.sin(angle)).times(odd[k]);
            y[k] = even[k].plus(twiddled);
            y[k + n / 2] = even[k].minus(twiddled);
        }
        return y;
    }
}
