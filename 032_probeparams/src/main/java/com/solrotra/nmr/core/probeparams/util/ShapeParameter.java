package com.solrotra.nmr.core.probeparams.util;

/**
 * The string values, not the field names, must match the name attribute text of the parameter tags
 * in shape files exactly.
 */
public class ShapeParameter {
	// Gauss Shape Parameter Name Const for parameter tag attribute
	// Constant value of Name attribute in tag parameters
	public final static String size = "size";

	// Constant value of Name attribute in tag parameters
	public final static String offset = "offset";

	// Constant value of Name attribute in tag parameters
	public final static String amplitude = "amplitude";

	// Constant value of Name attribute in tag parameters
	public final static String pulseLength = "pulse_length";

	// Constant value of Name attribute in tag parameters
	public final static String bandwidthFactor = "bandwidthFactor";

	public final static String integralFactor = "integralFactor";

	public final static String rotationAngle = "rotationAngle";

	// Gauss Shape Parameter Name Const end

	// Gauss_cascade pulse shape parameters begein//Cascaded Gaussian pulse
	// Excitation_mode
	public final static String Excitation_mode = "excitation_mode";

	// Excitation_type
	public final static String Excitation_type = "excitation_type";

	// Encoded_offset_frequencies
	public final static String Encoded_offset_frequencies = "encoded_offset_frequencies";

	// Sweepwidth
	public final static String Sweepwidth = "sweep_width";

	// Gauss_cascade pulse shape parameters end

	// Constant value of Name attribute in tag parameters
	public final static String xi = "xi";

	// Hermite Shape Parameter Name Const for parameter tag attribute
	public final static String tanK = "tanK";

	public final static String uFactor = "uFactor";

	public final static String bFactor = "bFactor";

	public final static String powerIndex = "powerIndex";
	// Hermite Shape Parameter Name Const end

	// HermiteMS Shape Parameter Name Const for parameter tag attribute
	public final static String startAmplitude = "startAmplitude";

	public final static String leftLimit = "leftLimit";

	public final static String centerAmplitude = "centerAmplitude";

	public final static String rightLimit = "rightLimit";

	public final static String endAmplitude = "endAmplitude";

	public final static String phase = "phase";

	// HermiteMS Shape Parameter Name Const end

	// TopShapeParameterNameConst
	public final static String truncationLevel = "truncationLevel";

	public final static String lineBroadening = "lineBroadening";
	// TopShapeParameterNameConst end

	// Parabola_Shape Parameter Name Const
	public final static String CoeffOfQuadraticTerm = "coeffOfQuadraticTerm";
	// Parabola_Shape Parameter Name Const end

	// at Shape Parameter Name Const for parameter tag attribute
	public final static String numberOfCycles = "numberOfCycles";
	// at Shape Parameter Name Const end

	// PIC Shape Parameter Name Const for parameter tag attribute
	public final static String lengthForBasicElem = "lengthForBasicElem";

	public final static String percentageToBeSmoothed = "percentageToBeSmoothed";
	// PIC Shape Parameter Name Const end

	// APSRT Shape Parameter Name Const
	public final static String phaseAmplitudeFactor = "phaseAmplitudeFactor";

	/**
	 * The value is "qForMiddleOfShape", in different case from the field name.
	 */
	public final static String Qformiddleofshape = "qForMiddleOfShape";
	// APSRT Shape Parameter Name Const end

	// sp1pul Shape Parameter Name Const for parameter tag attribute
	public final static String sweepwidth_1spulse = "sweepwidth_1spulse";
	// sp1pul Shape Parameter Name Const end

	// ProcCheb Shape Parameter Name Const for parameter tag attribute
	public final static String rFactor = "rFactor";
	// ProcCheb Shape Parameter Name Const end

	// VBRD Shape Parameter Name Const for parameter tag attribute
	public final static String yB1max_2π_Q = "yB1max_2π_Q";

	public final static String yB1max_2π = "yB1max_2π";

	/**
	 * The value is "low_to_high_field", which does not follow the field name.
	 */
	public final static String lowToHignFiled = "low_to_high_field";
	// VBRD Shape Parameter Name Const end
	// ProcTanh Shape Parameter Name Const begin
	public final static String rFactor_1spulse = "rFactor_1spulse";
	// ProcTanh Shape Parameter Name Const end

	// ProcGouy Shape Parameter Name Const begin
	public final static String rFactorForBasicElem = "rFactorForBasicElem";
	// ProcGouy Shape Parameter Name Const end

	// cpPC9 Shape Parameter Name Const begin
	public final static String rB1maxhz = "rB1maxhz";
	// cpPC9 Shape Parameter Name Const end
	public final static String sim_shaped_pulse_length = "sim_shaped_pulse_length";
	public final static String sim_rotation_angle = "sim_rotation_angle";
	public final static String sim_yB1max = "sim_yB1max";
	public final static String sim_corresp_90_square_pulse = "sim_corresp_90_square_pulse";

	/* modulation start */
	public final static String single_modulation_pulselength = "single_modulation_pulselength";
	public final static String single_modulation_offset = "single_modulation_offset";
	public final static String single_modulation_offset_phase_alignment = "single_modulation_offset_phase_alignment";
	public final static String single_modulation_Initial_offset_phase = "single_modulation_Initial_offset_phase";

	/**
	 * The value is "aglinment" alone, without the field name's prefix.
	 */
	public final static String mutiple_modulation_Alignment = "aglinment";
	public final static String bandwidth_calc_rotation_angle = "bandwidth_calc_rotation_angle";
	public final static String bandwidth_calc_w_T = "bandwidth_calc_w_T";
	public final static String bandwidth_calc_w = "bandwidth_calc_w";
	public final static String bandwidth_calc_T = "bandwidth_calc_T";
	/* modulation end */
	// calc_gamaB1max begin
	public final static String calc_gamaB1max_pulse_length = "calc_gamaB1max_pulse_length";

	public final static String calc_gamaB1max_rotation_angle = "calc_gamaB1max_rotation_angle";

	public final static String calc_gamaB1max_offset_freq = "calc_gamaB1max_offset_freq";

	public final static String calc_gamaB1max_yB1max = "calc_gamaB1max_yB1max";

	public final static String calc_gamaB1max_corresp_90_square_pulse = "calc_gamaB1max_corresp_90_square_pulse";

	public final static String calc_gamaB1max_power_level = "calc_gamaB1max_power_level";
	// calc_gamaB1max end
	// Integrate shape begin
	public final static String Integrate_shape_pulse_length = "Integrate_shape_pulse_length";

	public final static String Integrate_shape_rotation_angle = "Integrate_shape_rotation_angle";

	public final static String Integrate_shape_90_hard_pulse_length = "Integrate_shape_90_hard_pulse_length";

	public final static String Integrate_shape_integ_ratio_comp = "Integrate_shape_integ_ratio_comp";

	public final static String Integrate_shape_corresp_difference = "Integrate_shape_corresp_difference";

	public final static String Integrate_shape_change_of_power_level = "Integrate_shape_change_of_power_level";
	// Integrate shape end
}
