package fr.m2m.hal.platform.portable.generic;

/**
 * Holds one immutable set of FIR coefficients with a multiplier and its frequency bounds. The
 * array is kept and returned as the same reference.
 */
public class FIRCoeff {
    private final int[] coeff;
    private final int firMultCoeff;
    private final double freqMin;
    private final double freqMax;

    public FIRCoeff(int[] coeff, int firMultCoeff, double freqMin, double freqMax) {
        this.coeff = coeff;
        this.firMultCoeff = firMultCoeff;
        this.freqMin = freqMin;
        this.freqMax = freqMax;
    }

    public int[] getCoeff() {
        return coeff;
    }

    public int getFirMultCoeff() {
        return firMultCoeff;
    }

    public double getFreqMin() {
        return freqMin;
    }

    public double getFreqMax() {
        return freqMax;
    }
}
