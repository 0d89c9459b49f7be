/*
 * Defines string keys under which the shape kit records which views are open, whether a shape came
 * from a file or needs redrawing, and the single and multiple phase modulation parameters.
 */
package com.solrotra.nmr.sequence.shapekit.helper;

/**
 * Access key for the shape pulse kit data center
 *
 */
public class DataName {
    public static String openedSim = "hasSimView";
    public static String openedSingle = "hasSinglePhaseModulation";
    public static String singleView = "singlePhaseModulationView";
    public static String openedMutiple = "hasMultiplePhaseModulation";
    public static String mutipleView = "multiplePhaseModulationView";
    /**
     * openedAnlyze holds the text "anlyzeView", while the field anlyzeView holds "anlyzeCom", so
     * this field name and that key text are different keys.
     */
    public static String openedAnlyze = "anlyzeView";
    public static String anlyzeView = "anlyzeCom";
    public static String fromFile = "openedFromFile";
    public static String openedShape = "openedShape";
    public static String needRedraw = "needRedraw";

    public static String Initial_offset_phase = "Initial_offset_phase";
    /**
     * offset and phase share their text with ShapeParameter.offset and ShapeParameter.phase, so in
     * one map they address the same entry.
     */
    public static String offset = "offset";
    public static String offset_phase_alignment = "offset_phase_alignment";
    public static String pulselength = "pulselength";
    /**
     * Same text as ShapeParameter.mutiple_modulation_Alignment, so both name one entry.
     */
    public static String aglinment = "aglinment";
    public static String freq_phase_scaling = "freq_phase_scaling";
    public static String frequency = "frequency";
    public static String phase = "phase";
    public static String scaling = "scaling";
}
