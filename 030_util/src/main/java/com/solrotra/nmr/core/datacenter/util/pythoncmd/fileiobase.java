package com.solrotra.nmr.core.datacenter.util.pythoncmd;

/**
 * Maps an index of the indirect dimensions to the trace number of a Varian fid file, for the
 * trace orders that VarianUtils.torder2i2t names (index2trace_flat, index2trace_opp,
 * index2trace_reg). Each index runs over the complex points, phase component included, so the
 * last index changes fastest in the flat order.
 */
public class fileiobase {

    public int i2t(int[] shape, int[] index, String funcName) {
        if ("index2trace_flat".equals(funcName)) {
            return index2trace_flat(shape, index);
        } else if ("index2trace_opp".equals(funcName)) {
            return index2trace_opp(shape, index);
        } else if (funcName != null && funcName.endsWith("index2trace_reg")) {
            return index2trace_reg(shape, index);
        }
        throw new IllegalArgumentException("unknown trace order " + funcName);
    }

    /** Row-major position of index in an array of the given shape. */
    public int index2trace_flat(int[] shape, int[] index) {
        int trace = 0;
        for (int i = 0; i < shape.length; i++) {
            trace = trace * shape[i] + index[i];
        }
        return trace;
    }

    /** Phase components vary fastest, that of the first dimension fastest of all. */
    public int index2trace_opp(int[] shape, int[] index) {
        int n = shape.length;
        int[] phases = new int[n];
        for (int i = 0; i < n; i++) {
            phases[n - 1 - i] = index[i] % 2;
        }
        return phaseBase(shape, index) * (1 << n) + index2trace_flat(twos(n), phases);
    }

    /** Phase components vary fastest, that of the last dimension fastest of all. */
    public int index2trace_reg(int[] shape, int[] index) {
        int n = shape.length;
        int[] phases = new int[n];
        for (int i = 0; i < n; i++) {
            phases[i] = index[i] % 2;
        }
        return phaseBase(shape, index) * (1 << n) + index2trace_flat(twos(n), phases);
    }

    private int phaseBase(int[] shape, int[] index) {
        int[] pshape = new int[shape.length];
        int[] pindex = new int[shape.length];
        for (int i = 0; i < shape.length; i++) {
            pshape[i] = shape[i] / 2;
            pindex[i] = index[i] / 2;
        }
        return index2trace_flat(pshape, pindex);
    }

    private int[] twos(int n) {
        int[] shape = new int[n];
        java.util.Arrays.fill(shape, 2);
        return shape;
    }
}
