/*
 * Static helpers for the pulse shape kit turn a shape's parameter set into a computed Shapes
 * generator, write the shared shape state out as XML, read the global shape_parameters.xml config,
 * and name and store shape files. getAlgorithmBySelection parses the parameters, mostly through
 * getValue. It then picks a generator class by the selection string and one of three process
 * modes, and can add an integrated shape. getDocument reads parameter sets, parameter-name lists,
 * the current algorithm and the mode tables from the DataCenter singleton, so that state must be
 * filled before generateShapeContent or saveShapeFile is called. saveShape2ShapeLibrary passes
 * already-built XML text to saveRFShapeFile, which reparses it and pretty-prints it into the user
 * shape library. Most failures are printed or shown in a dialog instead of thrown, and the methods
 * then return null, an empty result or nothing.
 */
package com.solrotra.nmr.sequence.shapekit.util;

import com.solrotra.nmr.algorithm.shapekit.CompositeSmoothedChirp;
import com.solrotra.nmr.algorithm.shapekit.CutSpectrogram_New;
import com.solrotra.nmr.algorithm.shapekit.Eburp1;
import com.solrotra.nmr.algorithm.shapekit.Efunc;
import com.solrotra.nmr.algorithm.shapekit.Gauss;
import com.solrotra.nmr.algorithm.shapekit.GaussCascade;
import com.solrotra.nmr.algorithm.shapekit.HalfGauss;
import com.solrotra.nmr.algorithm.shapekit.Hermite;
import com.solrotra.nmr.algorithm.shapekit.HypSec;
import com.solrotra.nmr.algorithm.shapekit.QRamp;
import com.solrotra.nmr.algorithm.shapekit.QSneeze;
import com.solrotra.nmr.algorithm.shapekit.Ramp;
import com.solrotra.nmr.algorithm.shapekit.RecTangle;
import com.solrotra.nmr.algorithm.shapekit.Seduce1;
import com.solrotra.nmr.algorithm.shapekit.Seduce3;
import com.solrotra.nmr.algorithm.shapekit.Shapes;
import com.solrotra.nmr.algorithm.shapekit.SinCos;
import com.solrotra.nmr.algorithm.shapekit.Sinc;
import com.solrotra.nmr.algorithm.shapekit.Sine;
import com.solrotra.nmr.algorithm.shapekit.SmoothedChirp;
import com.solrotra.nmr.algorithm.shapekit.Sneeze;
import com.solrotra.nmr.algorithm.shapekit.Snob;
import com.solrotra.nmr.algorithm.shapekit.TanhTan;
import com.solrotra.nmr.algorithm.shapekit.Trapezoid;
import com.solrotra.nmr.algorithm.shapekit.Triangle;
import com.solrotra.nmr.algorithm.shapekit.Vega;
import com.solrotra.nmr.algorithm.shapekit.Wurst;
import com.solrotra.nmr.algorithm.shapekit.Wurst2;
import com.solrotra.nmr.common.param.SelExpParam;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.sequence.shapekit.helper.DataCenter;
import com.solrotra.nmr.sequence.shapekit.helper.DataName;
import com.solrotra.nmr.sequence.shapekit.helper.ShapeParameterSet;
import com.solrotra.nmr.sequence.shapekit.helper.ShapesGroup;
import com.solrotra.nmr.sequence.shapekit.language.Messages;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This class is the helper class for shapekit. With this class many methods can
 * be obtained;
 */
public class ShapekitUtil {

	/**
	 * Get Algorithm By Selection
	 * 
	 * @param selection
	 * @param shapeParameterSet
	 * @param processType
	 * @param table:            frequency, phase, scaling
	 * @param hasIntegrateShape true:计算积分形状
	 * @return
	 */
	public static Shapes getAlgorithmBySelection(String selection, ShapeParameterSet shapeParameterSet,
			Shapes.ProcessStatus processType, double[][] table, boolean hasIntegrateShape) {
		// Stays null when the selection matches no branch, when processType is none of MUTIPLE,
		// SINGLE or NORMAL, or when parsing fails, so callers get null in all these cases.
		Shapes shapes = null;

		// Only NumberFormatException is caught here; a stored value of the wrong object type fails
		// one of the casts with ClassCastException, which propagates to the caller.
		try {
			// 基本参数类型int or double
			int size = Integer.valueOf((String) (shapeParameterSet.getParamValue("size")));
			// Unlike its neighbours, pulse_length passes through String.valueOf instead of a cast,
			// so a stored Double or Integer also works. All fields are parsed before any branch
			// runs, so one malformed value aborts the build even if the chosen shape never uses
			// it.
			double length = Double.valueOf(String.valueOf(getValue("double", shapeParameterSet, "pulse_length"))); // 实际脉冲长度

			// A missing numeric entry comes back from getValue as "0", so an absent rotationAngle
			// yields a flip angle of 0 rather than an error.
			double angle = Double.valueOf((String) getValue("double", shapeParameterSet, "rotationAngle")); // flip angle
			double cutlevel = Double
					.valueOf((String) getValue("double", shapeParameterSet, "truncationLevel")); // cut level
			// parsed only to validate the input
			Double.valueOf((String) getValue("double", shapeParameterSet, "amplitude")).doubleValue();
			// The sweep width is passed only to the adiabatic generators SmoothedChirp,
			// CompositeSmoothedChirp, TanhTan, Wurst and Wurst2, and to their integrations.
			double frequencySweepWidth = Double
					.valueOf((String) getValue("double", shapeParameterSet, "sweep_width")); // Frequency sweep width
			// Line broadening, parsed only to validate the input
			Double.valueOf((String) getValue("double", shapeParameterSet, "lineBroadening")).doubleValue();

			// startAmplitude and endAmplitude are shared by Ramp, QRamp and Trapezoid; the
			// trapezoid also takes the two limit percentages and centerAmplitude read below.
			double startP = Double
					.valueOf((String) getValue("double", shapeParameterSet, "startAmplitude"));

			double endP = Double.valueOf((String) getValue("double", shapeParameterSet, "endAmplitude"));

			// numberOfCycles goes to Sine and Sinc, while the phase on the next line is used only
			// by Sine.
			double numberofcycle = Double
					.valueOf((String) getValue("double", shapeParameterSet, "numberOfCycles")); // 余弦上周期数
			double phase = Double.valueOf((String) getValue("double", shapeParameterSet, "phase")); // 初始相位角度

			// leftLimit and rightLimit are parsed as integers, so a value such as "12.5" throws
			// NumberFormatException here even though it would pass as a double.
			int leftpercentage = Integer
					.valueOf((String) getValue("int", shapeParameterSet, "leftLimit")); // 左侧起点百分比

			double center_amp = Double
					.valueOf((String) getValue("double", shapeParameterSet, "centerAmplitude")); // 梯形中间值

			int rightpercentage = Integer
					.valueOf((String) getValue("int", shapeParameterSet, "rightLimit")); // 右侧起点百分比

			// Used only by Hermite, in all three modes and in its integration.
			double quad_amp = Double
					.valueOf((String) getValue("double", shapeParameterSet, "coeffOfQuadraticTerm")); // 二次项系数

			// Read for every shape but passed only to HypSec in NORMAL mode; the single and
			// multiple HypSec calls do not take it.
			double sw_freq1pulse = Double
					.valueOf((String) getValue("double", shapeParameterSet, "sweepwidth_1spulse")); // 一个脉冲的频率扫宽

			// uFactor reaches HypSec as freq_injection_index in every mode and in its integration.
			double freq_injection_index = Double
					.valueOf((String) getValue("double", shapeParameterSet, "uFactor"));

			// Relaxation factor, parsed only to validate the input
			Double.valueOf((String) getValue("double", shapeParameterSet, "bFactor")).doubleValue();

			// Passed only to SinCos, in every mode and in its integration.
			double Amplitude_factor = Double
					.valueOf((String) getValue("double", shapeParameterSet, "phaseAmplitudeFactor"));
			// parsed only to validate the input
			Double.valueOf((String) getValue("double", shapeParameterSet, "rFactor")).doubleValue();

			// Used by SmoothedChirp and CompositeSmoothedChirp; lengthForBasicElem on the next
			// statement reaches only the CompositeSmoothedChirp integration.
			double percent = Double
					.valueOf((String) getValue("double", shapeParameterSet, "percentageToBeSmoothed")); // 平滑所占比例
			double T_M = Double
					.valueOf((String) getValue("double", shapeParameterSet, "lengthForBasicElem")); // 基本单元长度与脉冲长度的比例

			// xi and tanK are consumed only by TanhTan.
			double freq_injection_point = Double.valueOf((String) getValue("double", shapeParameterSet,
					"xi"));
			double orient_index = Double
					.valueOf((String) getValue("double", shapeParameterSet, "tanK"));

			// A missing excitation_type becomes "0" through getValue; the text is lower-cased
			// before it reaches the generators or setRotationType.
			String ExcitationType = ((String) getValue("string", shapeParameterSet, "excitation_type"))
					.toLowerCase();
			// powerIndex goes to Wurst and Wurst2.
			double n = Double.valueOf((String) getValue("double", shapeParameterSet, "powerIndex")); // power index

			// The stored offset is negated before use, so an entry of 500 reaches every
			// singleProcess call as -500.
			double offset_freq = -Double.valueOf(
					(String) getValue("double", shapeParameterSet, "single_modulation_offset")); // Offset frequency
			// This angle and the initial phase below are used only in SINGLE mode.
			double rotationAngle = Double.valueOf((String) getValue("double", shapeParameterSet,
					"single_modulation_offset_phase_alignment"));
			double ph = Double.valueOf((String) getValue("double", shapeParameterSet,
					"single_modulation_Initial_offset_phase"));
			// The entry must hold a Boolean object. A missing entry defaults to true through
			// getValue, while a String such as "false" fails this cast with ClassCastException,
			// which the catch does not handle.
			boolean low_required = (boolean) getValue("bool", shapeParameterSet, "low_to_high_field"); // 默认低场到高场
			// aglinment is passed only to the multipleProcess calls.
			int aglinment = Integer.valueOf((String) getValue("int", shapeParameterSet, "aglinment"));
			// Read once from the global singleton and handed to every generator call in all three
			// modes.
			boolean isSpecReverse = NMRGlobal.getInstance().isSpecReverse();

			// Consumed only by the calcIntegration calls when hasIntegrateShape is true.
			double hard_pulse_length_90 = Double.valueOf(
					(String) getValue("double", shapeParameterSet, "Integrate_shape_90_hard_pulse_length")); // 90度硬脉冲长度

			// In MUTIPLE mode, table must have at least three rows, used as the frequency, phase
			// and scaling lists. The SINGLE and NORMAL branches never read table, so it may be
			// null there.
			if (processType == Shapes.ProcessStatus.MUTIPLE) {
				// Selections are compared with equals in a fixed order and the first match wins;
				// several keys are literal strings rather than ShapesGroup constants and must
				// match the incoming text exactly.
				if (ShapesGroup.Classical_Gauss.equals(selection)) {
					// Each branch creates a fresh generator, runs it, and keeps it in shapes; no
					// generator object is reused between calls.
					Gauss gauss = new Gauss();
					gauss.multipleProcess(size, length, angle, cutlevel, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = gauss;
				} else if (ShapesGroup.Basic_Rectangle.equals(selection)) {
					RecTangle recTangle = new RecTangle();
					recTangle.multipleProcess(size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = recTangle;
				} else if (ShapesGroup.Basic_Efunc.equals(selection)) {
					Efunc efunc = new Efunc();
					efunc.multipleProcess(size, length, angle, cutlevel, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = efunc;
				} else if (ShapesGroup.Basic_Ramp.equals(selection)) {
					Ramp ramp = new Ramp();
					ramp.multipleProcess(size, length, angle, startP, endP, table[0], table[1], table[2],
							ExcitationType, aglinment, isSpecReverse);
					shapes = ramp;
				} else if (ShapesGroup.Basic_QRamp.equals(selection)) {
					QRamp qramp = new QRamp();
					qramp.multipleProcess(size, length, angle, startP, endP, table[0], table[1], table[2],
							ExcitationType, aglinment, isSpecReverse);
					shapes = qramp;
				} else if (ShapesGroup.Basic_Sine.equals(selection)) {
					Sine sine = new Sine();
					sine.multipleProcess(size, length, angle, numberofcycle, phase, table[0], table[1], table[2],
							ExcitationType, aglinment, isSpecReverse);
					shapes = sine;
				} else if (ShapesGroup.Basic_Trapezoid.equals(selection)) {
					Trapezoid trapezoid = new Trapezoid();
					trapezoid.multipleProcess(size, length, angle, startP, leftpercentage, center_amp,
							rightpercentage, endP, table[0], table[1], table[2], ExcitationType, aglinment,
							isSpecReverse);
					shapes = trapezoid;
				} else if (ShapesGroup.Basic_Triangle.equals(selection)) {
					Triangle triangle = new Triangle();
					triangle.multipleProcess(size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = triangle;
				} else if ("E-BURP1".equals(selection)) {
					Eburp1 eburp = new Eburp1();
					eburp.multipleProcess("eburp1", size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = eburp;
				} else if ("E-BURP2".equals(selection)) {
					Eburp1 eburp = new Eburp1();
					eburp.multipleProcess("eburp2", size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = eburp;
				} else if ("I-BURP1".equals(selection)) {
					Eburp1 eburp = new Eburp1();
					eburp.multipleProcess("iburp1", size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = eburp;
				} else if ("I-BURP2".equals(selection)) {
					Eburp1 eburp = new Eburp1();
					eburp.multipleProcess("iburp2", size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = eburp;
				} else if ("U-BURP".equals(selection)) {
					Eburp1 eburp = new Eburp1();
					eburp.multipleProcess("uburp", size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = eburp;
				} else if ("RE-BURP".equals(selection)) {
					Eburp1 eburp = new Eburp1();
					eburp.multipleProcess("reburp", size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = eburp;
				} else if ("G3GaussCascade".equals(selection)) {
					GaussCascade gausscascade = new GaussCascade();
					gausscascade.multipleProcess(GaussCascade.G3, size, length, angle, table[0], table[1], table[2],
							ExcitationType, aglinment, isSpecReverse);
					shapes = gausscascade;
				} else if ("G4GaussCascade".equals(selection)) {
					GaussCascade gausscascade = new GaussCascade();
					gausscascade.multipleProcess(GaussCascade.G4, size, length, angle, table[0], table[1], table[2],
							ExcitationType, aglinment, isSpecReverse);
					shapes = gausscascade;
				} else if ("Q3GaussCascade".equals(selection)) {
					GaussCascade gausscascade = new GaussCascade();
					gausscascade.multipleProcess(GaussCascade.Q3, size, length, angle, table[0], table[1], table[2],
							ExcitationType, aglinment, isSpecReverse);
					shapes = gausscascade;
				} else if ("Q5GaussCascade".equals(selection)) {
					GaussCascade gausscascade = new GaussCascade();
					gausscascade.multipleProcess(GaussCascade.Q5, size, length, angle, table[0], table[1], table[2],
							ExcitationType, aglinment, isSpecReverse);
					shapes = gausscascade;
				} else if (ShapesGroup.Classical_HalfGauss.equals(selection)) {
					HalfGauss halfgauss = new HalfGauss();
					halfgauss.multipleProcess(size, length, angle, cutlevel, table[0], table[1], table[2],
							ExcitationType, aglinment, isSpecReverse);
					shapes = halfgauss;
				} else if (ShapesGroup.Classical_Hermite.equals(selection)) {
					Hermite hermite = new Hermite();
					hermite.multipleProcess(size, length, angle, cutlevel, quad_amp, table[0], table[1], table[2],
							ExcitationType, aglinment, isSpecReverse);
					shapes = hermite;
				} else if (ShapesGroup.Classical_Seduce_Seduce_1.equals(selection)) {
					Seduce1 seduce1 = new Seduce1();
					seduce1.multipleProcess(size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = seduce1;
				} else if (ShapesGroup.Classical_Seduce_Seduce_3.equals(selection)) {
					Seduce3 seduce3 = new Seduce3();
					seduce3.multipleProcess(size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = seduce3;
				} else if (ShapesGroup.Classical_Sinc.equals(selection)) {
					Sinc sinc = new Sinc();
					sinc.multipleProcess(size, length, angle, numberofcycle, table[0], table[1], table[2],
							ExcitationType, aglinment, isSpecReverse);
					shapes = sinc;
				} else if (ShapesGroup.Classical_Sneeze_Sneeze.equals(selection)) {
					Sneeze sneeze = new Sneeze();
					sneeze.multipleProcess(size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = sneeze;
				} else if (ShapesGroup.Classical_Sneeze_QSneeze.equals(selection)) {
					QSneeze qSneeze = new QSneeze();
					qSneeze.multipleProcess(size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = qSneeze;
				} else if ("E-SNOB".equals(selection)) {
					Snob snob = new Snob();
					snob.multipleProcess("esnob", size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = snob;
				} else if ("I-SNOB-2".equals(selection)) {
					Snob snob = new Snob();
					snob.multipleProcess("isnob2", size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = snob;
				} else if ("I-SNOB-3".equals(selection)) {
					Snob snob = new Snob();
					snob.multipleProcess("isnob3", size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = snob;
				} else if (ShapesGroup.Classical_Snob_D_SNOB.equals(selection)) {
					Snob snob = new Snob();
					snob.multipleProcess("dsnob", size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = snob;
				} else if (ShapesGroup.Classical_Snob_R_SNOB.equals(selection)) {
					Snob snob = new Snob();
					snob.multipleProcess("rsnob", size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = snob;
				} else if ("EVega1".equals(selection)) {
					Vega vega = new Vega();
					vega.multipleProcess("evega1", size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = vega;
				} else if ("EVega2".equals(selection)) {
					Vega vega = new Vega();
					vega.multipleProcess("evega2", size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = vega;
				} else if ("IVega".equals(selection)) {
					Vega vega = new Vega();
					vega.multipleProcess("ivega", size, length, angle, table[0], table[1], table[2], ExcitationType,
							aglinment, isSpecReverse);
					shapes = vega;
				} else if (ShapesGroup.Adiabatic_HyperbolicSecant.equals(selection)) {
					HypSec hypsec = new HypSec();
					hypsec.multipleProcess(size, length, angle, cutlevel, low_required, freq_injection_index, table[0],
							table[1], table[2], aglinment, isSpecReverse);
					shapes = hypsec;
				} else if ("SinCos".equals(selection)) {
					SinCos sincos = new SinCos();
					sincos.multipleProcess(size, length, angle, Amplitude_factor, low_required, table[0], table[1],
							table[2], aglinment, isSpecReverse);
					shapes = sincos;
				} else if (ShapesGroup.Adiabatic_SmoothedChirp.equals(selection)) {
					SmoothedChirp smoothedchirp = new SmoothedChirp();
					smoothedchirp.multipleProcess(size, length, angle, frequencySweepWidth, percent, low_required,
							table[0], table[1], table[2], aglinment, isSpecReverse);
					shapes = smoothedchirp;
				} else if (ShapesGroup.Adiabatic_CompositeSmoothedChirp.equals(selection)) {
					CompositeSmoothedChirp compositeSmoothedChirp = new CompositeSmoothedChirp();
					compositeSmoothedChirp.multipleProcess(size, length, angle, frequencySweepWidth, percent,
							low_required, table[0], table[1], table[2], aglinment, isSpecReverse);
					shapes = compositeSmoothedChirp;
				} else if (ShapesGroup.Adiabatic_TanhTan.equals(selection)) {
					TanhTan tanhtan = new TanhTan();
					tanhtan.multipleProcess(size, length, angle, frequencySweepWidth, freq_injection_point,
							orient_index, low_required, table[0], table[1], table[2], aglinment, isSpecReverse);
					shapes = tanhtan;
				} else if (ShapesGroup.Adiabatic_Wurst.equals(selection)) {
					Wurst wurst = new Wurst();
					wurst.multipleProcess(size, length, angle, frequencySweepWidth, n, low_required, table[0], table[1],
							table[2], aglinment, isSpecReverse);
					shapes = wurst;
				} else {
					MessageDialog.openInformation(null, null, "暂时没有算法");
				}
			} else if (processType == Shapes.ProcessStatus.SINGLE) {
				if (ShapesGroup.Classical_Gauss.equals(selection)) {
					Gauss gauss = new Gauss();
					gauss.singleProcess(size, length, angle, cutlevel, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = gauss;
				} else if (ShapesGroup.Basic_Rectangle.equals(selection)) {
					RecTangle recTangle = new RecTangle();
					recTangle.singleProcess(size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = recTangle;
				} else if (ShapesGroup.Basic_Efunc.equals(selection)) {
					Efunc efunc = new Efunc();
					efunc.singleProcess(size, length, angle, cutlevel, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = efunc;
				} else if (ShapesGroup.Basic_Ramp.equals(selection)) {
					Ramp ramp = new Ramp();
					ramp.singleProcess(size, length, angle, startP, endP, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = ramp;
				} else if (ShapesGroup.Basic_QRamp.equals(selection)) {
					QRamp qramp = new QRamp();
					qramp.singleProcess(size, length, angle, startP, endP, offset_freq, rotationAngle, ph,
							ExcitationType, isSpecReverse);
					shapes = qramp;
				} else if (ShapesGroup.Basic_Sine.equals(selection)) {
					Sine sine = new Sine();
					sine.singleProcess(size, length, angle, numberofcycle, phase, offset_freq, rotationAngle, ph,
							ExcitationType, isSpecReverse);
					shapes = sine;
				} else if (ShapesGroup.Basic_Trapezoid.equals(selection)) {
					Trapezoid trapezoid = new Trapezoid();
					trapezoid.singleProcess(size, length, angle, startP, leftpercentage, center_amp,
							rightpercentage, endP, offset_freq, rotationAngle, ph, ExcitationType, isSpecReverse);
					shapes = trapezoid;
				} else if (ShapesGroup.Basic_Triangle.equals(selection)) {
					Triangle triangle = new Triangle();
					triangle.singleProcess(size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = triangle;
				} else if ("E-BURP1".equals(selection)) {
					Eburp1 eburp = new Eburp1();
					eburp.singleProcess("eburp1", size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = eburp;
				} else if ("E-BURP2".equals(selection)) {
					Eburp1 eburp = new Eburp1();
					eburp.singleProcess("eburp2", size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = eburp;
				} else if ("I-BURP1".equals(selection)) {
					Eburp1 eburp = new Eburp1();
					eburp.singleProcess("iburp1", size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = eburp;
				} else if ("I-BURP2".equals(selection)) {
					Eburp1 eburp = new Eburp1();
					eburp.singleProcess("iburp2", size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = eburp;
				} else if ("U-BURP".equals(selection)) {
					Eburp1 eburp = new Eburp1();
					eburp.singleProcess("uburp", size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = eburp;
				} else if ("RE-BURP".equals(selection)) {
					Eburp1 eburp = new Eburp1();
					eburp.singleProcess("reburp", size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = eburp;
				} else if ("G3GaussCascade".equals(selection)) {
					GaussCascade gausscascade = new GaussCascade();
					gausscascade.singleProcess(GaussCascade.G3, size, length, angle, offset_freq, rotationAngle, ph,
							ExcitationType, isSpecReverse);
					shapes = gausscascade;
				} else if ("G4GaussCascade".equals(selection)) {
					GaussCascade gausscascade = new GaussCascade();
					gausscascade.singleProcess(GaussCascade.G4, size, length, angle, offset_freq, rotationAngle, ph,
							ExcitationType, isSpecReverse);
					shapes = gausscascade;
				} else if ("Q3GaussCascade".equals(selection)) {
					GaussCascade gausscascade = new GaussCascade();
					gausscascade.singleProcess(GaussCascade.Q3, size, length, angle, offset_freq, rotationAngle, ph,
							ExcitationType, isSpecReverse);
					shapes = gausscascade;
				} else if ("Q5GaussCascade".equals(selection)) {
					GaussCascade gausscascade = new GaussCascade();
					gausscascade.singleProcess(GaussCascade.Q5, size, length, angle, offset_freq, rotationAngle, ph,
							ExcitationType, isSpecReverse);
					shapes = gausscascade;
				} else if (ShapesGroup.Classical_HalfGauss.equals(selection)) {
					HalfGauss halfgauss = new HalfGauss();
					halfgauss.singleProcess(size, length, angle, cutlevel, offset_freq, rotationAngle, ph,
							ExcitationType, isSpecReverse);
					shapes = halfgauss;
				} else if (ShapesGroup.Classical_Hermite.equals(selection)) {
					Hermite hermite = new Hermite();
					hermite.singleProcess(size, length, angle, cutlevel, quad_amp, offset_freq, rotationAngle, ph,
							ExcitationType, isSpecReverse);
					shapes = hermite;
				} else if (ShapesGroup.Classical_Seduce_Seduce_1.equals(selection)) {
					Seduce1 seduce1 = new Seduce1();
					seduce1.singleProcess(size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = seduce1;
				} else if (ShapesGroup.Classical_Seduce_Seduce_3.equals(selection)) {
					Seduce3 seduce3 = new Seduce3();
					seduce3.singleProcess(size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = seduce3;
				} else if (ShapesGroup.Classical_Sinc.equals(selection)) {
					Sinc sinc = new Sinc();
					sinc.singleProcess(size, length, angle, numberofcycle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = sinc;
				} else if (ShapesGroup.Classical_Sneeze_Sneeze.equals(selection)) {
					Sneeze sneeze = new Sneeze();
					sneeze.singleProcess(size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = sneeze;
				} else if (ShapesGroup.Classical_Sneeze_QSneeze.equals(selection)) {
					QSneeze qSneeze = new QSneeze();
					qSneeze.singleProcess(size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = qSneeze;
				} else if ("E-SNOB".equals(selection)) {
					Snob snob = new Snob();
					snob.singleProcess("esnob", size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = snob;
				} else if ("I-SNOB-2".equals(selection)) {
					Snob snob = new Snob();
					snob.singleProcess("isnob2", size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = snob;
				} else if ("I-SNOB-3".equals(selection)) {
					Snob snob = new Snob();
					snob.singleProcess("isnob3", size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = snob;
				} else if (ShapesGroup.Classical_Snob_D_SNOB.equals(selection)) {
					Snob snob = new Snob();
					snob.singleProcess("dsnob", size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = snob;
				} else if (ShapesGroup.Classical_Snob_R_SNOB.equals(selection)) {
					Snob snob = new Snob();
					snob.singleProcess("rsnob", size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = snob;
				} else if ("EVega1".equals(selection)) {
					Vega vega = new Vega();
					vega.singleProcess("evega1", size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = vega;
				} else if ("EVega2".equals(selection)) {
					Vega vega = new Vega();
					vega.singleProcess("evega2", size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = vega;
				} else if ("IVega".equals(selection)) {
					Vega vega = new Vega();
					vega.singleProcess("ivega", size, length, angle, offset_freq, rotationAngle, ph, ExcitationType,
							isSpecReverse);
					shapes = vega;
				} else if (ShapesGroup.Adiabatic_HyperbolicSecant.equals(selection)) {
					HypSec hypsec = new HypSec();
					hypsec.singleProcess(size, length, angle, cutlevel, low_required, freq_injection_index, offset_freq,
							rotationAngle, ph, isSpecReverse);
					shapes = hypsec;
				} else if ("SinCos".equals(selection)) {
					SinCos sincos = new SinCos();
					sincos.singleProcess(size, length, angle, Amplitude_factor, low_required, offset_freq, rotationAngle,
							ph, isSpecReverse);
					shapes = sincos;
				} else if (ShapesGroup.Adiabatic_SmoothedChirp.equals(selection)) {
					SmoothedChirp smoothedchirp = new SmoothedChirp();
					smoothedchirp.singleProcess(size, length, angle, frequencySweepWidth, percent, low_required,
							offset_freq, rotationAngle, ph, isSpecReverse);
					shapes = smoothedchirp;
				} else if (ShapesGroup.Adiabatic_CompositeSmoothedChirp.equals(selection)) {
					CompositeSmoothedChirp compositeSmoothedChirp = new CompositeSmoothedChirp();
					compositeSmoothedChirp.singleProcess(size, length, angle, frequencySweepWidth, percent, low_required,
							offset_freq, rotationAngle, ph, isSpecReverse);
					shapes = compositeSmoothedChirp;
				} else if (ShapesGroup.Adiabatic_TanhTan.equals(selection)) {
					TanhTan tanhtan = new TanhTan();
					tanhtan.singleProcess(size, length, angle, frequencySweepWidth, freq_injection_point, orient_index,
							low_required, offset_freq, rotationAngle, ph, isSpecReverse);
					shapes = tanhtan;
				} else if (ShapesGroup.Adiabatic_Wurst.equals(selection)) {
					Wurst wurst = new Wurst();
					wurst.singleProcess(size, length, angle, frequencySweepWidth, n, low_required, offset_freq,
							rotationAngle, ph, isSpecReverse);
					shapes = wurst;
				} else {
					MessageDialog.openInformation(null, null, "暂时没有算法");
				}
			} else if (processType == Shapes.ProcessStatus.NORMAL) {

				if (ShapesGroup.Classical_Gauss.equals(selection)) {
					Gauss gauss = new Gauss();
					gauss.process(size, length, angle, cutlevel, ExcitationType, isSpecReverse);
					shapes = gauss;
				} else if (ShapesGroup.Basic_Rectangle.equals(selection)) {
					RecTangle recTangle = new RecTangle();
					recTangle.process(size, length, angle, ExcitationType, isSpecReverse);
					shapes = recTangle;
				} else if (ShapesGroup.Basic_Efunc.equals(selection)) {
					Efunc efunc = new Efunc();
					efunc.process(size, length, angle, cutlevel, ExcitationType, isSpecReverse);
					shapes = efunc;
				} else if (ShapesGroup.Basic_Ramp.equals(selection)) {
					Ramp ramp = new Ramp();
					ramp.process(size, length, angle, startP, endP, ExcitationType, isSpecReverse);
					shapes = ramp;
				} else if (ShapesGroup.Basic_QRamp.equals(selection)) {
					QRamp qramp = new QRamp();
					qramp.process(size, length, angle, startP, endP, ExcitationType, isSpecReverse);
					shapes = qramp;
				} else if (ShapesGroup.Basic_Sine.equals(selection)) {
					Sine sine = new Sine();
					sine.process(size, length, angle, numberofcycle, phase, ExcitationType, isSpecReverse);
					shapes = sine;
				} else if (ShapesGroup.Basic_Trapezoid.equals(selection)) {
					Trapezoid trapezoid = new Trapezoid();
					trapezoid.process(size, length, angle, startP, leftpercentage, center_amp, rightpercentage,
							endP, ExcitationType, isSpecReverse);
					shapes = trapezoid;
				} else if (ShapesGroup.Basic_Triangle.equals(selection)) {
					Triangle triangle = new Triangle();
					triangle.process(size, length, angle, ExcitationType, isSpecReverse);
					shapes = triangle;
				} else if ("E-BURP1".equals(selection)) {
					Eburp1 eburp1 = new Eburp1();
					eburp1.process("eburp1", size, length, angle, ExcitationType, isSpecReverse);
					shapes = eburp1;
				} else if ("E-BURP2".equals(selection)) {
					Eburp1 eburp1 = new Eburp1();
					eburp1.process("eburp2", size, length, angle, ExcitationType, isSpecReverse);
					shapes = eburp1;
				} else if ("I-BURP1".equals(selection)) {
					Eburp1 eburp1 = new Eburp1();
					eburp1.process("iburp1", size, length, angle, ExcitationType, isSpecReverse);
					shapes = eburp1;
				} else if ("I-BURP2".equals(selection)) {
					Eburp1 eburp1 = new Eburp1();
					eburp1.process("iburp2", size, length, angle, ExcitationType, isSpecReverse);
					shapes = eburp1;
				} else if ("U-BURP".equals(selection)) {
					Eburp1 eburp1 = new Eburp1();
					eburp1.process("uburp", size, length, angle, ExcitationType, isSpecReverse);
					shapes = eburp1;
				} else if ("RE-BURP".equals(selection)) {
					Eburp1 eburp1 = new Eburp1();
					eburp1.process("reburp", size, length, angle, ExcitationType, isSpecReverse);
					shapes = eburp1;
				} else if ("G3GaussCascade".equals(selection)) {
					GaussCascade gausscascade = new GaussCascade();
					gausscascade.process(GaussCascade.G3, size, length, angle, ExcitationType, isSpecReverse);
					shapes = gausscascade;
				} else if ("G4GaussCascade".equals(selection)) {
					GaussCascade gausscascade = new GaussCascade();
					gausscascade.process(GaussCascade.G4, size, length, angle, ExcitationType, isSpecReverse);
					shapes = gausscascade;
				} else if ("Q3GaussCascade".equals(selection)) {
					GaussCascade gausscascade = new GaussCascade();
					gausscascade.process(GaussCascade.Q3, size, length, angle, ExcitationType, isSpecReverse);
					shapes = gausscascade;
				} else if ("Q5GaussCascade".equals(selection)) {
					GaussCascade gausscascade = new GaussCascade();
					gausscascade.process(GaussCascade.Q5, size, length, angle, ExcitationType, isSpecReverse);
					shapes = gausscascade;
				} else if (ShapesGroup.Classical_HalfGauss.equals(selection)) {
					HalfGauss halfgauss = new HalfGauss();
					halfgauss.process(size, length, angle, cutlevel, ExcitationType, isSpecReverse);
					shapes = halfgauss;
				} else if (ShapesGroup.Classical_Hermite.equals(selection)) {
					Hermite hermite = new Hermite();
					hermite.process(size, length, angle, cutlevel, quad_amp, ExcitationType, isSpecReverse);
					shapes = hermite;
				} else if (ShapesGroup.Classical_Seduce_Seduce_1.equals(selection)) {
					Seduce1 seduce1 = new Seduce1();
					seduce1.process(size, length, angle, ExcitationType, isSpecReverse);
					shapes = seduce1;
				} else if (ShapesGroup.Classical_Seduce_Seduce_3.equals(selection)) {
					Seduce3 seduce3 = new Seduce3();
					seduce3.process(size, length, angle, ExcitationType, isSpecReverse);
					shapes = seduce3;
				} else if (ShapesGroup.Classical_Sinc.equals(selection)) {
					Sinc sinc = new Sinc();
					sinc.process(size, length, angle, numberofcycle, ExcitationType, isSpecReverse);
					shapes = sinc;
				} else if (ShapesGroup.Classical_Sneeze_Sneeze.equals(selection)) {
					Sneeze sneeze = new Sneeze();
					sneeze.process(size, length, angle, ExcitationType, isSpecReverse);
					shapes = sneeze;
				} else if (ShapesGroup.Classical_Sneeze_QSneeze.equals(selection)) {
					QSneeze qSneeze = new QSneeze();
					qSneeze.process(size, length, angle, ExcitationType, isSpecReverse);
					shapes = qSneeze;
				} else if ("E-SNOB".equals(selection)) {
					Snob snob = new Snob();
					snob.process("esnob", size, length, angle, ExcitationType, isSpecReverse);
					shapes = snob;
				} else if ("I-SNOB-2".equals(selection)) {
					Snob snob = new Snob();
					snob.process("isnob2", size, length, angle, ExcitationType, isSpecReverse);
					shapes = snob;
				} else if ("I-SNOB-3".equals(selection)) {
					Snob snob = new Snob();
					snob.process("isnob3", size, length, angle, ExcitationType, isSpecReverse);
					shapes = snob;
				} else if (ShapesGroup.Classical_Snob_D_SNOB.equals(selection)) {
					Snob snob = new Snob();
					snob.process("dsnob", size, length, angle, ExcitationType, isSpecReverse);
					shapes = snob;
				} else if (ShapesGroup.Classical_Snob_R_SNOB.equals(selection)) {
					Snob snob = new Snob();
					snob.process("rsnob", size, length, angle, ExcitationType, isSpecReverse);
					shapes = snob;
				} else if ("EVega1".equals(selection)) {
					Vega vega = new Vega();
					vega.process("evega1", size, length, angle, ExcitationType, isSpecReverse);
					shapes = vega;
				} else if ("EVega2".equals(selection)) {
					Vega vega = new Vega();
					vega.process("evega2", size, length, angle, ExcitationType, isSpecReverse);
					shapes = vega;
				} else if ("IVega".equals(selection)) {
					Vega vega = new Vega();
					vega.process("ivega", size, length, angle, ExcitationType, isSpecReverse);
					shapes = vega;
				} else if (ShapesGroup.Adiabatic_HyperbolicSecant.equals(selection)) {
					// Only the NORMAL-mode HypSec call receives sw_freq1pulse.
					HypSec hypsec = new HypSec();
					hypsec.process(size, length, angle, cutlevel, low_required, freq_injection_index, sw_freq1pulse,
							isSpecReverse);
					shapes = hypsec;
					// The adiabatic process calls take no excitation type, so it is set on the
					// result afterwards; the classical NORMAL branches pass it into process
					// instead.
					shapes.setRotationType(ExcitationType);
				} else if ("SinCos".equals(selection)) {
					SinCos sincos = new SinCos();
					sincos.process(size, length, angle, Amplitude_factor, low_required, isSpecReverse);
					shapes = sincos;
					shapes.setRotationType(ExcitationType);
				} else if (ShapesGroup.Adiabatic_SmoothedChirp.equals(selection)) {
					SmoothedChirp smoothedchirp = new SmoothedChirp();
					smoothedchirp.process(size, length, angle, frequencySweepWidth, percent, low_required,
							isSpecReverse);
					shapes = smoothedchirp;
					shapes.setRotationType(ExcitationType);

				} else if (ShapesGroup.Adiabatic_CompositeSmoothedChirp.equals(selection)) {
					CompositeSmoothedChirp compositeSmoothedChirp = new CompositeSmoothedChirp();
					compositeSmoothedChirp.process(size, length, angle, frequencySweepWidth, percent, low_required,
							isSpecReverse);
					shapes = compositeSmoothedChirp;
					shapes.setRotationType(ExcitationType);

				} else if (ShapesGroup.Adiabatic_TanhTan.equals(selection)) {
					TanhTan tanhtan = new TanhTan();
					tanhtan.process(size, length, angle, frequencySweepWidth, freq_injection_point, orient_index,
							low_required, isSpecReverse);
					shapes = tanhtan;
					shapes.setRotationType(ExcitationType);

				} else if (ShapesGroup.Adiabatic_Wurst.equals(selection)) {
					Wurst wurst = new Wurst();
					wurst.process(size, length, angle, frequencySweepWidth, n, low_required, isSpecReverse);
					shapes = wurst;
					shapes.setRotationType(ExcitationType);

				} else if (ShapesGroup.Composite_Wurst2.equals(selection)) {
					Wurst2 wurst2 = new Wurst2();
					wurst2.process(size, length, angle, frequencySweepWidth, n, low_required, isSpecReverse);
					shapes = wurst2;
					shapes.setRotationType(ExcitationType);

				} else {
					// Same fallback as in the other two modes, with a null result.
					MessageDialog.openInformation(null, null, "暂时没有算法");
				}
			}

			// The integration pass repeats the selection tests to cast shapes back to its concrete
			// class, so it expects the block above to have built a shape; a null shapes reaching a
			// matching branch throws NullPointerException.
			if (hasIntegrateShape) {

				// Each integration call repeats the parameters the shape was built with and adds
				// the 90-degree hard pulse length; only the CompositeSmoothedChirp integration
				// also takes T_M, and a selection with no branch here gets no integration.
				if (ShapesGroup.Classical_Gauss.equals(selection)) {
					((Gauss) shapes).calcIntegration(size, length, angle, cutlevel, hard_pulse_length_90);
				} else if (ShapesGroup.Basic_Rectangle.equals(selection)) {
					((RecTangle) shapes).calcIntegration(size, length, angle, hard_pulse_length_90);
				} else if (ShapesGroup.Basic_Efunc.equals(selection)) {
					((Efunc) shapes).calcIntegration(size, length, angle, cutlevel, hard_pulse_length_90);
				} else if (ShapesGroup.Basic_Ramp.equals(selection)) {
					((Ramp) shapes).calcIntegration(size, length, angle, startP, endP, hard_pulse_length_90);
				} else if (ShapesGroup.Basic_QRamp.equals(selection)) {
					((QRamp) shapes).calcIntegration(size, length, angle, startP, endP, hard_pulse_length_90);
				} else if (ShapesGroup.Basic_Sine.equals(selection)) {
					((Sine) shapes).calcIntegration(size, length, angle, numberofcycle, phase, hard_pulse_length_90);
				} else if (ShapesGroup.Basic_Trapezoid.equals(selection)) {
					((Trapezoid) shapes).calcIntegration(size, length, angle, startP, leftpercentage,
							center_amp, rightpercentage, endP, hard_pulse_length_90);
				} else if (ShapesGroup.Basic_Triangle.equals(selection)) {
					((Triangle) shapes).calcIntegration(size, length, angle, hard_pulse_length_90);
				} else if ("E-BURP1".equals(selection)) {
					((Eburp1) shapes).calcIntegration("eburp1", size, length, angle, hard_pulse_length_90);
				} else if ("E-BURP2".equals(selection)) {
					((Eburp1) shapes).calcIntegration("eburp2", size, length, angle, hard_pulse_length_90);
				} else if ("I-BURP1".equals(selection)) {
					((Eburp1) shapes).calcIntegration("iburp1", size, length, angle, hard_pulse_length_90);
				} else if ("I-BURP2".equals(selection)) {
					((Eburp1) shapes).calcIntegration("iburp2", size, length, angle, hard_pulse_length_90);
				} else if ("U-BURP".equals(selection)) {
					((Eburp1) shapes).calcIntegration("uburp", size, length, angle, hard_pulse_length_90);
				} else if ("RE-BURP".equals(selection)) {
					((Eburp1) shapes).calcIntegration("reburp", size, length, angle, hard_pulse_length_90);
				} else if ("G3GaussCascade".equals(selection)) {
					((GaussCascade) shapes).calcIntegration(GaussCascade.G3, size, length, angle, hard_pulse_length_90);
				} else if ("G4GaussCascade".equals(selection)) {
					((GaussCascade) shapes).calcIntegration(GaussCascade.G4, size, length, angle, hard_pulse_length_90);
				} else if ("Q3GaussCascade".equals(selection)) {
					((GaussCascade) shapes).calcIntegration(GaussCascade.Q3, size, length, angle, hard_pulse_length_90);
				} else if ("Q5GaussCascade".equals(selection)) {
					((GaussCascade) shapes).calcIntegration(GaussCascade.Q5, size, length, angle, hard_pulse_length_90);
				} else if (ShapesGroup.Classical_HalfGauss.equals(selection)) {
					((HalfGauss) shapes).calcIntegration(size, length, angle, cutlevel, hard_pulse_length_90);
				} else if (ShapesGroup.Classical_Hermite.equals(selection)) {
					((Hermite) shapes).calcIntegration(size, length, angle, cutlevel, quad_amp, hard_pulse_length_90);
				} else if (ShapesGroup.Classical_Seduce_Seduce_1.equals(selection)) {
					((Seduce1) shapes).calcIntegration(size, length, angle, hard_pulse_length_90);
				} else if (ShapesGroup.Classical_Seduce_Seduce_3.equals(selection)) {
					((Seduce3) shapes).calcIntegration(size, length, angle, hard_pulse_length_90);
				} else if (ShapesGroup.Classical_Sinc.equals(selection)) {
					((Sinc) shapes).calcIntegration(size, length, angle, numberofcycle, hard_pulse_length_90);
				} else if (ShapesGroup.Classical_Sneeze_Sneeze.equals(selection)) {
					((Sneeze) shapes).calcIntegration(size, length, angle, hard_pulse_length_90);
				} else if (ShapesGroup.Classical_Sneeze_QSneeze.equals(selection)) {
					((QSneeze) shapes).calcIntegration(size, length, angle, hard_pulse_length_90);
				} else if ("E-SNOB".equals(selection)) {
					((Snob) shapes).calcIntegration("esnob", size, length, angle, hard_pulse_length_90);
				} else if ("I-SNOB-2".equals(selection)) {
					((Snob) shapes).calcIntegration("isnob2", size, length, angle, hard_pulse_length_90);
				} else if ("I-SNOB-3".equals(selection)) {
					((Snob) shapes).calcIntegration("isnob3", size, length, angle, hard_pulse_length_90);
				} else if (ShapesGroup.Classical_Snob_D_SNOB.equals(selection)) {
					((Snob) shapes).calcIntegration("dsnob", size, length, angle, hard_pulse_length_90);
				} else if (ShapesGroup.Classical_Snob_R_SNOB.equals(selection)) {
					((Snob) shapes).calcIntegration("rsnob", size, length, angle, hard_pulse_length_90);
				} else if ("EVega1".equals(selection)) {
					((Vega) shapes).calcIntegration("evega1", size, length, angle, hard_pulse_length_90);
				} else if ("EVega2".equals(selection)) {
					((Vega) shapes).calcIntegration("evega2", size, length, angle, hard_pulse_length_90);
				} else if ("IVega".equals(selection)) {
					((Vega) shapes).calcIntegration("ivega", size, length, angle, hard_pulse_length_90);
				} else if (ShapesGroup.Adiabatic_HyperbolicSecant.equals(selection)) {
					((HypSec) shapes).calcIntegration(size, length, angle, cutlevel, freq_injection_index,
							hard_pulse_length_90);
				} else if ("SinCos".equals(selection)) {
					((SinCos) shapes).calcIntegration(size, length, angle, Amplitude_factor, hard_pulse_length_90);
				} else if (ShapesGroup.Adiabatic_SmoothedChirp.equals(selection)) {
					((SmoothedChirp) shapes).calcIntegration(size, length, angle, frequencySweepWidth, percent,
							hard_pulse_length_90);
				} else if (ShapesGroup.Adiabatic_CompositeSmoothedChirp.equals(selection)) {
					((CompositeSmoothedChirp) shapes).calcIntegration(size, length, angle, frequencySweepWidth, percent,
							T_M, hard_pulse_length_90);
				} else if (ShapesGroup.Adiabatic_TanhTan.equals(selection)) {
					((TanhTan) shapes).calcIntegration(size, length, angle, frequencySweepWidth, freq_injection_point,
							orient_index, hard_pulse_length_90);
				} else if (ShapesGroup.Adiabatic_Wurst.equals(selection)) {
					((Wurst) shapes).calcIntegration(size, length, angle, frequencySweepWidth, n,
							hard_pulse_length_90);
				}
			}
		} catch (NumberFormatException e) {
			// The text matched here is what Integer parsing gives for an empty string, and it gets
			// the localized empty-input message; any other parse failure gets the generic English
			// text.
			if (e.getMessage().equals("For input string: \"\"")) {
				MessageDialog.openInformation(null, null, Messages.Waveform_ErrorInput);
			} else {
				MessageDialog.openInformation(null, null, "Invalid Input!");
			}

		}
		// Callers must handle a null result.
		return shapes;
	}

	/**
	 * Returns the stored value untouched when present, whatever its type; otherwise it returns "0"
	 * for int, double and string requests, true for bool, and null for any other type name.
	 */
	private static Object getValue(String datatype, ShapeParameterSet shapeParameterSet, String paranum) {
		Object paramValue = null;

		paramValue = shapeParameterSet.getParamValue(paranum);

		if (paramValue != null) {
			return paramValue;
		}
		// A string "0" is returned so that numeric callers parse zero instead of failing on null.
		if (datatype.equals("int") || datatype.equals("double") || datatype.equals("string")) {
			return new String("0");
		} else if (datatype.equals("bool")) {
			return true;
		}

		return null;
	}

	/**
	 * Always builds the rf variant, so each item gets duration "1" and the adiabatic rB1maxhz
	 * parameter may be added.
	 */
	public static String generateShapeContent(double[][] doubles, int[] currentshapenum, String[] selectedShapes) {
		Document document = getDocument(doubles, currentshapenum, selectedShapes, true);

		// Pretty printing declares UTF-8, and the bytes are decoded with the same charset below,
		// so non-ASCII shape names round-trip.
		Format format = Format.getPrettyFormat(); // 優雅的輸出格式
		format.setEncoding("UTF-8");

		XMLOutputter xmlout = new XMLOutputter(format);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			xmlout.output(document, bo);
			return bo.toString(StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			// An output failure returns null instead of partial XML.
			return null;
		} finally {
			if (bo != null) {
				try {
					bo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * @param doubles
	 * @param currentshapenum
	 * @param selectedShapes
	 * @param rffile          true:rf file, false:dec file
	 * @return Document
	 */
	private static Document getDocument(double[][] doubles, int[] currentshapenum, String[] selectedShapes,
			boolean rffile) {
		// doubles[1] must be at least as long as doubles[0], because the item loop runs over the
		// amplitude length and indexes phases with the same i.
		double[] multiple1Amp = doubles[0]; // 多个形状的叠加算法信号强度
		double[] multiple1Angle_phase = doubles[1]; // 多个形状的叠加算法角度相位
		// currentshapenum values index this list and the parallel getParamNums list.
		List<ShapeParameterSet> shapeParameterSetList = DataCenter.getInstance().getShapeParameterSetList();

		Element root = new Element("root");
		Document document = new Document(root);
		Element shapes = new Element("shapes");
		// Locale.ROOT keeps '.' as the decimal separator whatever the user's locale. The pattern
		// gives three decimals, so 1.5 becomes "1.500" and 12345.6789 becomes "12345.679".
		DecimalFormat df = new DecimalFormat("######0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		// rf files keep this fixed duration for every item.
		String duration = "1";
		// Dec files carry a per-point duration computed from the first parameter set, whichever
		// shapes are selected. For example, pulse_length 1000 and size 500 give a step of 2.0,
		// times 90/70 is 2.5714..., written as "2.571".
		if (!rffile) {
			ShapeParameterSet shapeParam = shapeParameterSetList.get(0);
			// size is parsed as a double, so an entry of 0 gives an infinite or NaN step instead
			// of an exception.
			double size = Double.valueOf(String.valueOf(shapeParam.getParamValue("size")));
			double pulse_length = Double.valueOf(String.valueOf(shapeParam.getParamValue("pulse_length")));
			double timeStep = pulse_length / size;
			duration = df.format(timeStep * 90.0 / 70.0);
			
		}
		// One item per sample, holding the shared duration plus that sample's phase and amplitude.
		for (int i = 0; i < multiple1Amp.length; i++) {
			Element item = new Element("item");
			item.setAttribute("duration", duration);
			item.setAttribute("phase", df.format(multiple1Angle_phase[i]));
			item.setAttribute("amplitude", df.format(multiple1Amp[i]));
			shapes.addContent(item);
		}

		// selectedShapes is read in step with currentshapenum, so both arrays need the same
		// length. Each shape gets a parameters element listing its params in the order
		// getParamNums gives.
		for (int k = 0; k < currentshapenum.length; k++) {
			int num = currentshapenum[k];
			String[] paramsNums = DataCenter.getInstance().getParamNums().get(num);
			Element parameters = new Element("parameters");
			parameters.setAttribute("name", selectedShapes[k]);
			root.addContent(parameters);

			ShapeParameterSet shapeParameterSet = shapeParameterSetList.get(num);
			for (int j = 0; j < paramsNums.length; j++) {
				Element param = new Element("param");
				param.setAttribute("name", paramsNums[j]);
				String val = null;
				
				Object valueO = shapeParameterSet.getParamValue(paramsNums[j]);
				// Strings are written as they are, Booleans as "true" or "false", and anything
				// else through String.valueOf, so a missing parameter is written as "null".
				if ((valueO instanceof String)) {
					val = (String) valueO;

				} else if (valueO instanceof Boolean) {
					if ((boolean) valueO) {
						val = "true";
					} else if (!((boolean) valueO)) {
						val = "false";
					}
				} else {
					val = String.valueOf(valueO);
				}

				param.setAttribute("value", val);
				parameters.addContent(param);
			}
			
			// The gamma B1 value is appended only for rf files that describe a single shape whose
			// excitation_mode text contains "Adiabatic".
			if (rffile && currentshapenum.length == 1) {

				Object mode_before_vega = shapeParameterSet.getParamValue("excitation_mode");
				if ("Adiabatic".equals(String.valueOf(mode_before_vega))
						|| String.valueOf(mode_before_vega).contains("Adiabatic")) {
					Element param = new Element("param");
					param.setAttribute("name", "rB1maxhz");
					param.setAttribute("value", DataCenter.getInstance().getGammaB1() + "");
					parameters.addContent(param);
				}
			}
			
		}

		// When the current algorithm is CutSpectrogram_New, its excitation parameters are written
		// instead of a single or multiple parameter block.
		if ((DataCenter.getInstance().getCurrentAlgo()) instanceof CutSpectrogram_New) {

			// Keys follow HashMap iteration order, so the order of param elements in the output is
			// not fixed.
			HashMap<String, Object> excparamsMap = DataCenter.getInstance().getExcParams();
			Element excparams = new Element("excitation_params");
			for (String key : excparamsMap.keySet()) {
				Element param = new Element("param");
				String tmpstr = "";
				Object obj = excparamsMap.get(key);
				// Scalars are written with String.valueOf, and arrays are joined with a trailing
				// space, so double[]{1.0, 2.5} becomes "1.0 2.5 "; any other type gets an empty
				// value.
				if (obj instanceof Integer || obj instanceof Double || obj instanceof String) {
					tmpstr = String.valueOf(obj);
				} else if ((obj) instanceof double[]) {
					for (double val : (double[]) (obj)) {
						tmpstr += String.valueOf(val) + " ";
					}
				} else if (obj instanceof String[]) {
					for (String val : (String[]) obj) {
						tmpstr += val + " ";
					}
				} else if (obj instanceof int[]) {
					for (int val : (int[]) obj) {
						tmpstr += val + " ";
					}
				}
				param.setAttribute("name", key);
				param.setAttribute("value", tmpstr);
				excparams.addContent(param);

			}
			root.addContent(excparams);
		} else {
			// getCurrentAlgo must not be null on this path.
			Shapes algo = DataCenter.getInstance().getCurrentAlgo();
			Shapes.ProcessStatus processType = algo.getProcessStatus();

			// NORMAL and COMBINED results add no parameter block; SINGLE and MUTIPLE each read
			// their own map from DataCenter.
			if ((processType != Shapes.ProcessStatus.NORMAL) && (processType != Shapes.ProcessStatus.COMBINED)) {
				Element params = null;
				HashMap<String, Object> paramsMap = null;
				if (processType == Shapes.ProcessStatus.SINGLE) {

					params = new Element("single_params");
					paramsMap = DataCenter.getInstance().getSingleParams();
				} else if (processType == Shapes.ProcessStatus.MUTIPLE) {

					params = new Element("multiple_params");
					paramsMap = DataCenter.getInstance().getMultipleParams();
				}
				for (String key : paramsMap.keySet()) {
					String tmpstr = "";
					Element param = new Element("param");
					Object obj = paramsMap.get(key);
					// Scalars become the value text with no child elements; types other than these
					// and double[][] get an empty value.
					if ((obj instanceof Integer) || (obj instanceof Double) || (obj instanceof String)) {
						tmpstr = String.valueOf(obj);
					} else if ((obj) instanceof double[][]) {
						// Table entries are marked "following" and written as child elements named
						// frequency, phase and scaling, each holding the row's values space-joined
						// in an attribute of its own name. At most three rows fit, because a
						// fourth row would index past tablevalues.
						tmpstr = "following";
						double[][] array2 = (double[][]) obj;
						Element[] tablevalues = { new Element(DataName.frequency), new Element(DataName.phase),
								new Element(DataName.scaling) };
						for (int p = 0; p < array2.length; p++) {
							String tabledata = "";
							for (double val : array2[p]) {
								tabledata += String.valueOf(val) + " ";
							}

							tablevalues[p].setAttribute((tablevalues[p].getName()), tabledata);
							param.addContent(tablevalues[p]);
						}
					}
					param.setAttribute("name", key);
					param.setAttribute("value", tmpstr);
					params.addContent(param);
				}
				root.addContent(params);
			}
		}
		// The sample list is appended last, after every parameters element and any parameter
		// block.
		root.addContent(shapes);
		return document;
	}

	/**
	 * 
	 * 
	 * @param shapePath
	 * @param doubles          多个形状的幅值，相位
	 * @param currentshapenum
	 * @param strings          形状name
	 */
	public static void saveShapeFile(String shapePath, double[][] doubles, int[] currentshapenum, String[] strings) {
		// The check is on the bare suffix with no dot, so both "pulse.dec" and "pulsedec" are
		// written as dec files with computed durations.
		boolean rffile = true;
		if (shapePath.endsWith("dec")) {
			rffile = false;
		}
		Document document = getDocument(doubles, currentshapenum, strings, rffile);

		XMLOutputter XMLOut = new XMLOutputter();
		FileOutputStream fos = null;

		try {
			// The format is set on the outputter before output so that the UTF-8 declaration and
			// indentation apply.
			Format f = Format.getPrettyFormat(); // 優雅的輸出格式
			f.setEncoding("UTF-8");
			XMLOut.setFormat(f);
			// The stream replaces any existing file. Failures are printed and swallowed, so the
			// caller gets no sign that the file was not written.
			fos = new FileOutputStream(shapePath);
			XMLOut.output(document, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					// Closes again on the path where output failed before the close above; an
					// error here is ignored.
					fos.close();
				}
			} catch (IOException e) {

			}
		}
	}

	/**
	 * @param desfile
	 * @param string
	 */
	public static void saveRFShapeFile(File desfile, String string) {
		// Null input returns without writing anything.
		if (desfile == null || string == null)
			return;

		try {
			SAXBuilder builder = new SAXBuilder();
			// the content is parsed only to be reformatted, so external entities are not resolved
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			// Parsing happens before the file is opened, so malformed XML leaves any existing file
			// untouched and only prints the JDOMException.
			Document document = builder.build(new StringReader(string));
			XMLOutputter xmlOutputter = new XMLOutputter();
			Format format = Format.getPrettyFormat();

			format.setEncoding("UTF-8");
			// A four-space indent replaces the default pretty-print indent.
			format.setIndent("    ");
			xmlOutputter.setFormat(format);
			// try-with-resources closes the stream even when output fails.
			try (FileOutputStream fos = new FileOutputStream(desfile)) {
				xmlOutputter.output(document, fos);
			}
		} catch (JDOMException | IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps each parameter name to {description, widgettype, value}; a missing attribute leaves a
	 * null entry, and a repeated name keeps the last element read.
	 */
	public static Map<String, String[]> getParamInfoFromXml() {
		// 读取配置文件参数，并构建成对应描述
		Map<String, String[]> map = new HashMap<String, String[]>();
		// The config file sits in the global config directory and is parsed from a file URL built
		// from its absolute path.
		String path = SystemPathManager.getGlobalConfigPath().getAbsolutePath() + "/shape_parameters.xml";

		SAXBuilder sbBuilder = new SAXBuilder();
		Document doc = null;
		try {
			doc = sbBuilder.build("file:///" + path);
			Element root = doc.getRootElement();
			java.util.List<Element> rootList = root.getChildren("parameters");
			// Only the first parameters element is read; if there is none, get(0) throws and the
			// catch returns the empty map.
			java.util.List<Element> paramList = rootList.get(0).getChildren();
			for (Element el : paramList) {
				String nameStr = el.getAttributeValue("name");
				String stringStr = el.getAttributeValue("description");
				String widgettypeStr = el.getAttributeValue("widgettype");
				String valueStr = el.getAttributeValue("value");
				String[] info = { stringStr, widgettypeStr, valueStr };
				map.put(nameStr, info);
			}
			return map;

		} catch (Exception el) {
			// Failures are printed, and the map built so far is returned, never null.
			el.printStackTrace();
		}
		return map;
	}

	/**
	 * Collects lines until end of file or the first empty line, so a file with lines a, b, an
	 * empty line, then c yields {a, b}. FileReader decodes with the platform default charset.
	 */
	public static String[] getContentsFromFile(String path) {
		List<String> paramnames = new ArrayList<String>();
		File configFile = new File(path);
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		String line = null;
		try {
			fileReader = new FileReader(configFile);
			bufferedReader = new BufferedReader(fileReader);
			line = bufferedReader.readLine();
			while (line != null && !line.equals("")) {
				paramnames.add(line);
				line = bufferedReader.readLine();
			}

		} catch (Exception e) {
			// A missing or unreadable file is printed and yields an empty array, never null.
			e.printStackTrace();
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
				if (fileReader != null) {
					fileReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return paramnames.toArray(new String[0]);

	}

	/**
	 * Loads an icon by file name from the shapekit bundle's 16_16 resource folder through
	 * ResourcesBuffer.
	 */
	public static Image getIcon16Info(String icon) {
		return ResourcesBuffer.getImage("com.solrotra.nmr.sequence.shapekit",
				"resources/icons/16_16" + File.separator + icon);

	}

	/**
	 * Same lookup as getIcon16Info, in the 25_25 folder.
	 */
	public static Image getIcon25Info(String icon) {
		return ResourcesBuffer.getImage("com.solrotra.nmr.sequence.shapekit",
				"resources/icons/25_25" + File.separator + icon);

	}

	/**
	 * Maps a CutSpectrogram_New shape name to a ShapesGroup name, then to the selection key used
	 * by getAlgorithmBySelection. A name matching none of the listed entries returns "".
	 */
	public static String getRealShapeName(String select) {
		// An unmatched name leaves realname empty, so the rewrite below is skipped and "" is
		// returned; select must not be null.
		String realname = "";
		String[][] shapesname = CutSpectrogram_New.shapes;

		// Several positions in the CutSpectrogram_New.shapes table map to the same ShapesGroup
		// name; the indices reach row 2 and column 4, so the table must be at least that large.
		if (select.equals(shapesname[0][0]) || select.equals(shapesname[0][1]) || select.equals(shapesname[1][0])
				|| select.equals(shapesname[2][0])) {
			realname = ShapesGroup.Classical_Gauss;
		} else if (select.equals(shapesname[0][2])) {
			realname = ShapesGroup.Classical_GPC_Q5;
		} else if (select.equals(shapesname[0][3])) {
			realname = ShapesGroup.Classical_Burp_E_BURP2;
		} else if (select.equals(shapesname[0][4])) {
			realname = ShapesGroup.Classical_Burp_U_BURP;
		} else if (select.equals(shapesname[1][1]) || select.equals(shapesname[2][1])) {
			realname = ShapesGroup.Classical_GPC_Q3;
		} else if (select.equals(shapesname[1][2])) {
			realname = ShapesGroup.Classical_Burp_I_BURP1;
		} else if (select.equals(shapesname[2][2])) {
			realname = ShapesGroup.Classical_Burp_RE_BURP;
		}
		// Only names containing ':' or '/' are rewritten. Cascade names become the fixed keys such
		// as "Q5GaussCascade", matching the branches of getAlgorithmBySelection.
		if (realname.contains(":") || realname.contains("/")) {
			if (realname.contains("EVega")) {
				// Keeps the text from the character before the last 'V', so a name ending in
				// "EVega1" with no later 'V' becomes "EVega1".
				realname = realname.substring(realname.lastIndexOf("V") - 1, realname.length()).trim();
			} else if (realname.contains("cascade")) {
				if (realname.equals(ShapesGroup.Classical_GPC_G3)) {
					realname = "G3GaussCascade";
				}
				if (realname.equals(ShapesGroup.Classical_GPC_G4)) {
					realname = "G4GaussCascade";
				}
				if (realname.equals(ShapesGroup.Classical_GPC_Q5)) {
					realname = "Q5GaussCascade";
				}
				if (realname.equals(ShapesGroup.Classical_GPC_Q3)) {
					realname = "Q3GaussCascade";
				}
			} else if (realname.equals(ShapesGroup.Adiabatic_Sine_Cosine)) {
				realname = "SinCos";
			} else {
				// Any other grouped name keeps the text after the first ':', trimmed, so "Group:
				// Name" gives "Name". A name with a '/' but no ':' stays whole, because indexOf
				// returns -1 and the substring starts at 0.
				realname = realname.substring(realname.indexOf(":") + 1, realname.length()).trim();
			}
		}
		return realname;
	}

	/**
	 * Walks from the root to its first group, then through that group's group children and their
	 * items. It returns the comma-split params of the first item whose description equals
	 * selection, or null if nothing matches or reading fails.
	 */
	public static String[] getShapeParamNames(String selection) {
		String path = SystemPathManager.getGlobalConfigPath().getAbsolutePath() + "/shape_parameters.xml";
		SAXBuilder sbBuilder = new SAXBuilder();
		Document doc = null;
		String[] paramNums = null;

		try {
			doc = sbBuilder.build("file:///" + path);
			Element root = doc.getRootElement();
			java.util.List<Element> rootList = root.getChildren("group");
			java.util.List<Element> groupList = rootList.get(0).getChildren("group");
			boolean exist = false;
			for (Element group : groupList) {

				java.util.List<Element> ItemList = group.getChildren();
				for (Element el : ItemList) {
					String description = el.getAttributeValue("description");
					String params = el.getAttributeValue("params");

					// An item without a description attribute makes equals throw
					// NullPointerException, and the catch then returns null.
					if (description.equals(selection)) {

						// A match with an empty params attribute is skipped and the search goes
						// on. Parts are trimmed, so " a, b ,c " gives {"a", "b", "c"}.
						if (!params.isEmpty()) {
							String[] parts = params.trim().split(",");

							paramNums = new String[parts.length];
							for (int i = 0; i < parts.length; i++) {
								paramNums[i] = parts[i].trim();
							}
							exist = true;
							break;
						}
					}
				}
				// The inner break leaves only the item loop, so this one stops the group loop too.
				if (exist) {
					break;
				}

			}
			return paramNums;
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return paramNums;

	}

	/**
	 * Builds a new set from the default_value section. Every entry whose name equals selection
	 * adds its children's trimmed names and raw values, in document order.
	 */
	public static ShapeParameterSet getShapeParameterSet(String selection) {
		String path = SystemPathManager.getGlobalConfigPath().getAbsolutePath() + "/shape_parameters.xml";
		SAXBuilder sbBuilder = new SAXBuilder();
		Document doc = null;

		ShapeParameterSet shapeParameterSet = new ShapeParameterSet();

		try {
			doc = sbBuilder.build("file:///" + path);
			Element root = doc.getRootElement();
			java.util.List<Element> rootList = root.getChildren("default_value");
			// Only the first default_value element is searched.
			java.util.List<Element> shapeList = rootList.get(0).getChildren();

			for (Element el : shapeList) {
				// An entry without a name attribute throws here, and the catch returns the set
				// filled so far.
				if (el.getAttributeValue("name").equals(selection)) {
					java.util.List<Element> defaultValueList = el.getChildren();
					for (Element el2 : defaultValueList) {
						String name = el2.getAttributeValue("name").trim();
						Object value = el2.getAttributeValue("value");
						// Values are stored as Strings, or null when the attribute is absent,
						// which matches the String casts in getAlgorithmBySelection.
						shapeParameterSet.putParam(name, value);

					}
				}
			}

			// Never returns null; no match leaves the set empty.
			return shapeParameterSet;

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return shapeParameterSet;

	}

	/**
	 * 标准形状的名称格式
	 * @return
	 */
	public static String getStandardShapeFileName() {
		// The active shape name must be set in DataCenter, because toLowerCase is called on it
		// directly.
		String shapeName = DataCenter.getInstance().getActiveShapename().toLowerCase();
		int[] num = DataCenter.getInstance().getCurrentShapeNum();

		// Shape stacks keep just the lower-cased active name.
		if (num.length > 1) {

			return shapeName;  //形状叠加不指定名称
		}
		List<ShapeParameterSet> shapeParameterSetList = DataCenter.getInstance().getShapeParameterSetList();

		// With a single shape, num[0] indexes the parameter set list; an empty num array throws
		// here.
		ShapeParameterSet shapeParameterSet = shapeParameterSetList.get(num[0]);
		String sweepOrExcitaWidth = "";
		String filde = "";
		Object modeValue = shapeParameterSet.getParamValue("excitation_mode");
		// Adiabatic names carry the sweep width in kHz, truncated: 25000 gives "25KHz" and 2500
		// gives "2KHz". A missing sweep_width leaves the part empty, producing a double
		// underscore.
		if ("Adiabatic".equals(String.valueOf(modeValue))
				|| String.valueOf(modeValue).contains("Adiabatic")) {
			// 带扫频激发宽度
			Object sweepValue = shapeParameterSet.getParamValue("sweep_width");
			if (sweepValue != null) {
				sweepOrExcitaWidth = (int) (Double.parseDouble(String.valueOf(sweepValue)) / 1000.0) + "KHz";
			}
			Object lo2hiValue = shapeParameterSet.getParamValue("low_to_high_field");
			// Only the text "true", in any letter case, gives L2H; a missing entry becomes "null"
			// and gives H2L.
			filde = Boolean.parseBoolean(String.valueOf(lo2hiValue)) ? "L2H" : "H2L";
		} else {
			Shapes currentAlgo = DataCenter.getInstance().getCurrentAlgo();
			// Non-adiabatic shapes from any other algorithm get no suffix at all.
			if (!((currentAlgo) instanceof CutSpectrogram_New)) {
				return shapeName;
			}
			CutSpectrogram_New newAlgo = (CutSpectrogram_New) (currentAlgo);
			// 默认只有一个激发带宽
			sweepOrExcitaWidth = ((int) (newAlgo.getExcitation_bandwidth()[0] + 0.5)) + "Hz";
			// Adding 0.5 and then casting truncates toward zero, so 120.3 gives 120 ("p120Hz") but
			// -2.0 gives -1 ("n1Hz"); zero takes the n prefix and gives "n0Hz".
			int offsetHz = (int) (newAlgo.getOffset()[0] + 0.5);
			if (offsetHz > 0) {
				filde = "p" + offsetHz + "Hz";
			} else {
				filde = "n" + Math.abs(offsetHz) + "Hz";
			}
		}

		Object pulseValue = shapeParameterSet.getParamValue("pulse_length");
		DecimalFormat df = new DecimalFormat("#.##");
		// pulse_length is divided by 1000 and printed with at most two decimals using the default
		// locale's separator, so 1500 gives "1.5ms" and 2000 gives "2ms".
		String pulseLength = df.format(Double.parseDouble(String.valueOf(pulseValue)) / 1000.0) + "ms";

		// The gamma B1 value is rounded the same way, so 812.7 gives "813Hz".
		String rb1 = ((int) (DataCenter.getInstance().getGammaB1() + 0.5)) + "Hz";

		// size must be stored as a String; a missing one prints "nullp".
		String size = (String) shapeParameterSet.getParamValue("size") + "p";

		// For example, a single adiabatic shape named "wurst" with the values above becomes
		// "wurst_25KHz_1.5ms_813Hz_512p_L2H".
		shapeName += "_" + sweepOrExcitaWidth + "_" + pulseLength
				+ "_" + rb1 + "_" + size + "_" + filde;

		return shapeName;
	}

	public static void saveShape2ShapeLibrary(SelExpParam selExpParam) {
		String shapeFileName = selExpParam.getShapeFileName();
		// A null file name saves nothing.
		if(shapeFileName !=null) {
			
			// The user library folder under the data path is created on demand before the file is
			// written.
			File shapedir = new File(SystemPathManager.getDataPath(),
					"shapelib" + File.separator + "user");
			if (!shapedir.exists()) {
				shapedir.mkdirs();
			}
			
			// ".rf" is appended only when missing, so "pulse" becomes "pulse.rf" while "pulse.rf"
			// stays as it is.
			shapedir = new File(shapedir, (shapeFileName.endsWith(".rf") ? shapeFileName : (shapeFileName + ".rf")));
			
			// The content is reparsed and rewritten with four-space indentation; null content
			// writes nothing.
			saveRFShapeFile(shapedir, selExpParam.getContent());
		}
		
	}

}
