package com.solrotra.nmr.algorithm.common;

/**
 * 算法常量
 * 1D、2D等
 * QF、TPPI等
 */
public class AlgConstant {
    //1D、2D、3D
    public static final int D1=1;
    public static final int D2=2;
    public static final int D3=3;
    //采样类型
    public static final int undefined = 0;  // undefined
    /**
     * Sampling types take codes 1 to 6; 0 marks an undefined type.
     */
    public static final int QF = 1;  // QF
    public static final int TPPI = 2;  // TPPI
    public static final int States = 3;  // States
    public static final int StatesTPPI = 4;  // States-TPPI
    public static final int EchoAntiecho = 5;  // Echo-Antiecho
    public static final int EchoAntiechoTPPI = 6;

    //real or imagnary
    public static final int real = 0;
    /**
     * real 0 and imag 1 match the [0] real / [1] imaginary order used in complexToReIm and the
     * [trace][2][size] layout.
     */
    public static final int imag = 1;
}
