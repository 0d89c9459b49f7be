/*
 * Collects the string keys that name pulse shape parameters: first the ones that define a shape,
 * then keys for simulation, single and multiple modulation, bandwidth, gammaB1max and integral
 * calculations. Each key is a compile-time constant, so its text is copied into every class that
 * uses it. A change here takes effect in those classes only after they are recompiled.
 */
package com.solrotra.nmr.sequence.shapekit.helper;

/**
 * A static class for pulse shape parameter.
 *
 */
public class ShapeParameter {
	// Basic Parameters Index

	// define the shape
	public static final String size = "size";
	public static final String offset = "offset";
	public static final String amplitude = "amplitude";
	/**
	 * The key text often differs from the field name; for example pulseLength is "pulse_length"
	 * and Excitation_mode is "excitation_mode". Lookups must use the constant, not a spelled-out
	 * field name.
	 */
	public static final String pulseLength = "pulse_length";
	public static final String bandwidthFactor = "bandwidthFactor";
	public static final String integralFactor = "integralFactor";
	public static final String rotationAngle = "rotationAngle";
	public static final String Excitation_mode = "excitation_mode";
	public static final String Excitation_type = "excitation_type";
	public static final String Encoded_offset_frequencies = "encoded_offset_frequencies";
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
	public static final String yB1max_2π_Q = "yB1max_2\u03c0_Q";
	public static final String yB1max_2π = "yB1max_2\u03c0";
	/**
	 * The key text is "low_to_high_field", which is spelled differently from the field name.
	 */
	public static final String lowToHignFiled = "low_to_high_field";
	public static final String rFactor_1spulse = "rFactor_1spulse";
	public static final String rFactorForBasicElem = "rFactorForBasicElem";

	// Simulation params
	public static final String sim_shaped_pulse_length = "sim_shaped_pulse_length";
	/**
	 * All simulation keys begin with "sim_", which keeps them apart from shape keys of similar
	 * meaning such as rotationAngle.
	 */
	public static final String sim_rotation_angle = "sim_rotation_angle";
	public static final String sim_yB1max = "sim_yB1max";
	public static final String sim_corresp_90_square_pulse = "sim_corresp_90_square_pulse";

	// pulse modulation params
	public static final String single_modulation_pulselength = "single_modulation_pulselength";
	/**
	 * Single modulation keys carry a "single_modulation_" prefix, unlike the bare DataName keys
	 * offset and pulselength.
	 */
	public static final String single_modulation_offset = "single_modulation_offset";
	public static final String single_modulation_offset_phase_alignment = "single_modulation_offset_phase_alignment";
	public static final String single_modulation_Initial_offset_phase = "single_modulation_Initial_offset_phase";

	/**
	 * Same text as DataName.aglinment, so the multiple modulation alignment key is one entry
	 * whichever class it is written through.
	 */
	public static final String mutiple_modulation_Alignment = "aglinment";

	// Bandwidth Calc
	public static final String bandwidth_calc_rotation_angle = "bandwidth_calc_rotation_angle";
	/**
	 * The four bandwidth keys share the "bandwidth_calc_" prefix; w_T, w and T are separate
	 * entries.
	 */
	public static final String bandwidth_calc_w_T = "bandwidth_calc_w_T";
	public static final String bandwidth_calc_w = "bandwidth_calc_w";
	public static final String bandwidth_calc_T = "bandwidth_calc_T";

	// gammaB1max calc
	public static final String calc_gamaB1max_pulse_length = "calc_gamaB1max_pulse_length";

	/**
	 * These keys are spelled with "gamaB1max", and lookups must use that same spelling.
	 */
	public static final String calc_gamaB1max_rotation_angle = "calc_gamaB1max_rotation_angle";
	public static final String calc_gamaB1max_offset_freq = "calc_gamaB1max_offset_freq";
	public static final String calc_gamaB1max_yB1max = "calc_gamaB1max_yB1max";
	public static final String calc_gamaB1max_corresp_90_square_pulse = "calc_gamaB1max_corresp_90_square_pulse";
	public static final String calc_gamaB1max_power_level = "calc_gamaB1max_power_level";

	// Integral calc

	public static final String Integrate_shape_pulse_length = "Integrate_shape_pulse_length";
	/**
	 * Integral keys keep a capital "Integrate_shape_" prefix in the text itself, and HashMap
	 * lookups are case sensitive.
	 */
	public static final String Integrate_shape_rotation_angle = "Integrate_shape_rotation_angle";
	public static final String Integrate_shape_90_hard_pulse_length = "Integrate_shape_90_hard_pulse_length";
	public static final String Integrate_shape_integ_ratio_comp = "Integrate_shape_integ_ratio_comp";
	public static final String Integrate_shape_corresp_difference = "Integrate_shape_corresp_difference";
	public static final String Integrate_shape_change_of_power_level = "Integrate_shape_change_of_power_level";

}
