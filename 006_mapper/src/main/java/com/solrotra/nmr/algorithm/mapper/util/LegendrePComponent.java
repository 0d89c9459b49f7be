package com.solrotra.nmr.algorithm.mapper.util;

/**
 * One Legendre term of the field: degree n, order m, display name and its Bz value at each point.
 */
public class LegendrePComponent {

    private int n;
    private int m;
    private String name;
    private double[] bs;

    public void setN(int n) {
        this.n = n;
    }

    public void setM(int m) {
        this.m = m;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double[] getBs() {
        return bs;
    }

    public void setBs(double[] bs) {
        this.bs = bs;
    }
}
