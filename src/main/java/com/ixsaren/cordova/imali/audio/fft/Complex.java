/*
 * Immutable complex number: each arithmetic method returns a new instance and leaves both operands
 * unchanged, so FFT stages can share values.
 */
package com.ixsaren.cordova.imali.audio.fft;

/**
 * 复数，不可变
 */
public class Complex {
    private final double re;
    private final double im;

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public double re() {
        return re;
    }

    public double im() {
        return im;
    }

    public Complex plus(Complex b) {
        return new Complex(re + b.re, im + b.im);
    }

    public Complex minus(Complex b) {
        return new Complex(re - b.re, im - b.im);
    }

    /**
     * (a+bi)(c+di) = (ac−bd) + (ad+bc)i; for example (1+2i)(3+4i) gives 3−8 = −5 and 4+6 = 10, so
     * −5+10i.
     */
    public Complex times(Complex b) {
        return new Complex(re * b.re - im * b.im, re * b.im + im * b.re);
    }
}
