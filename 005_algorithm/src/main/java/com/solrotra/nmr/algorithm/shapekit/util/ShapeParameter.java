/*
 * Holds the string keys that name waveform parameters, one public constant per parameter. The keys
 * cover general shape settings, simulation and modulation settings, and the inputs of the
 * bandwidth, gammaB1max and shape-integration calculations. The class has no state or behaviour
 * beyond these constants, so a caller that uses a constant instead of typing the literal keeps a
 * single spelling of each key.
 */
package com.solrotra.nmr.algorithm.shapekit.util;

/**
 * 波形参数Key
 *
 */
public class ShapeParameter {
	 //通用参数
    public static final String size = "size";
    public static final String offset = "offset";
    public static final String amplitude = "amplitude";
    /**
     * The field name is camel case but the key text uses an underscore. String equality is exact
     * and case-sensitive, so a key built from a literal must read pulse_length, not pulseLength.
     */
    public static final String pulseLength = "pulse_length";
    public static final String bandwidthFactor = "bandwidthFactor";
    public static final String integralFactor = "integralFactor";
    public static final String rotationAngle = "rotationAngle";
    /**
     * Excitation_mode and Excitation_type start with a capital letter, while their key text is all
     * lower case; only the value is what gets compared.
     */
    public static final String Excitation_mode = "excitation_mode";
    public static final String Excitation_type = "excitation_type";
    public static final String Encoded_offset_frequencies = "encoded_offset_frequencies";
    /**
     * Sweepwidth yields sweep_width, which is a separate key from sweepwidth_1spulse further down.
     */
    public static final String Sweepwidth = "sweep_width";
    public static final String xi = "xi";
    public static final String tanK = "tanK";
    public static final String uFactor = "uFactor";
    public static final String bFactor = "bFactor";
    public static final String powerIndex = "powerIndex";
    public static final String startAmplitude = "startAmplitude";
    public static final String leftLimit = "leftLimit";
    public static final String centerAmplitude = "centerAmplitude";
    public static final String rightLimit = "rightLimit";
    public static final String endAmplitude = "endAmplitude";
    public static final String phase = "phase";
    public static final String truncationLevel = "truncationLevel";
    public static final String lineBroadening = "lineBroadening";
    public static final String CoeffOfQuadraticTerm = "coeffOfQuadraticTerm";
    public static final String numberOfCycles = "numberOfCycles";
    public static final String lengthForBasicElem = "lengthForBasicElem";
    public static final String percentageToBeSmoothed = "percentageToBeSmoothed";
    public static final String phaseAmplitudeFactor = "phaseAmplitudeFactor";
    public static final String Qformiddleofshape = "qForMiddleOfShape";
    public static final String sweepwidth_1spulse = "sweepwidth_1spulse";
    public static final String rFactor = "rFactor";
    /**
     * These two keys contain the non-ASCII character π. The source must be compiled with an
     * encoding that keeps it, and any text these keys are written to or read from must preserve it
     * for the keys to compare equal.
     */
    public static final String yB1max_2π_Q = "yB1max_2π_Q";
    public static final String yB1max_2π = "yB1max_2π";
    /**
     * The key text here is low_to_high_field, whose spelling differs from the field name, so refer
     * to the constant to stay consistent.
     */
    public static final String lowToHignFiled = "low_to_high_field";
    public static final String rFactor_1spulse = "rFactor_1spulse";
    public static final String rFactorForBasicElem = "rFactorForBasicElem";
    public static final String sim_shaped_pulse_length = "sim_shaped_pulse_length";
    public static final String sim_rotation_angle = "sim_rotation_angle";
    public static final String sim_yB1max = "sim_yB1max";
    public static final String sim_corresp_90_square_pulse = "sim_corresp_90_square_pulse";
    public static final String single_modulation_pulselength = "single_modulation_pulselength";
    public static final String single_modulation_offset = "single_modulation_offset";
    public static final String single_modulation_offset_phase_alignment = "single_modulation_offset_phase_alignment";
    public static final String single_modulation_Initial_offset_phase = "single_modulation_Initial_offset_phase";
    /**
     * The key text is aglinment, which shares little with the field name, so a search for either
     * spelling will not lead to the other.
     */
    public static final String mutiple_modulation_Alignment = "aglinment";
    //BandWidth
    public static final String bandwidth_calc_rotation_angle = "bandwidth_calc_rotation_angle";
    public static final String bandwidth_calc_w_T = "bandwidth_calc_w_T";
    public static final String bandwidth_calc_w = "bandwidth_calc_w";
    public static final String bandwidth_calc_T = "bandwidth_calc_T";
    //gammaB1max
    public static final String calc_gamaB1max_pulse_length = "calc_gamaB1max_pulse_length";
    public static final String calc_gamaB1max_rotation_angle = "calc_gamaB1max_rotation_angle";
    public static final String calc_gamaB1max_offset_freq = "calc_gamaB1max_offset_freq";
    public static final String calc_gamaB1max_yB1max = "calc_gamaB1max_yB1max";
    public static final String calc_gamaB1max_corresp_90_square_pulse = "calc_gamaB1max_corresp_90_square_pulse";
    public static final String calc_gamaB1max_power_level = "calc_gamaB1max_power_level";
    //Integration shape
    public static final String Integrate_shape_pulse_length = "Integrate_shape_pulse_length";
    public static final String Integrate_shape_rotation_angle = "Integrate_shape_rotation_angle";
    public static final String Integrate_shape_90_hard_pulse_length = "Integrate_shape_90_hard_pulse_length";
    public static final String Integrate_shape_integ_ratio_comp = "Integrate_shape_integ_ratio_comp";
    public static final String Integrate_shape_corresp_difference = "Integrate_shape_corresp_difference";
    public static final String Integrate_shape_change_of_power_level = "Integrate_shape_change_of_power_level";

}
