package com.solrotra.nmr.analysis.fitting.helper;

public class DosyConst {
    /**
     * Defaults only; calDosy2DSpec overwrites both bounds on every call with fit elements.
     */
    public static double diffusionCoefficientMin = 0;
    public static double diffusionCoefficientMax = 40;
    public static final int diffPointNum = 256;
}
