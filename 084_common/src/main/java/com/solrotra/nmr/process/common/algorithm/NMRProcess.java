/*
 * Turns one complex time-domain trace into a spectrum in a fixed order of steps: window functions,
 * zero fill or truncation to the "si" size, first point scaling, a left shift by "sfidp" points, a
 * complex FFT and an optional reversal. Each step reads its settings from the processing
 * ParameterSet, and addWindow also reaches the acquisition set through that set's parent
 * WorkSpace. The numeric work goes to the IAlgorithm from Activator; when it is absent, the
 * window, first point and shift steps do nothing. The window step changes the caller's real and
 * imag arrays in place before zero filling copies them.
 */
package com.solrotra.nmr.process.common.algorithm;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.Activator;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ArrayUtils;
import com.solrotra.nmr.process.common.utils.FFTUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;

import java.util.LinkedHashMap;
import java.util.List;

public class NMRProcess {
	/**
	 * 处理一维NMR环节曲线
	 * 
	 * @param real
	 * @param imag
	 * @param procParams
	 * @return real and imaginary parts of the spectrum
	 */
	public static float[][] fftProcessTrace(float[] real, float[] imag,
			ParameterSet procParams) {
		// window
		addWindow(real, imag, procParams);

		// add 0
		float[][] tempData = addFillZero(real, imag, procParams);
		// addFillZero returns null when "si" is missing or cannot be applied, so the whole trace
		// yields null rather than a partial spectrum.
		if (tempData == null)
			return null;

		// add fpc
		addFPC(tempData[0], tempData[1], procParams);

		// add group delay
		addGroupDelay(tempData[0], tempData[1], procParams);

		// The FFT size is read from "si" again; addFillZero has just re-evaluated it, so it
		// matches the length of the padded arrays.
		float[][] sour = addFFT(tempData[0], tempData[1], procParams);
		if (sour == null)
			return null;
		// Reversal acts on the transformed spectrum, not on the time data.
		reverse(sour[0], sour[1], procParams);
		return sour;
	}
	/**
	 * Apply window function to real,imag arrays
	 * 
	 * @param real
	 * @param imag
	 * @param procParams
	 */
	public static void addWindow(float[] real, float[] imag,
			ParameterSet procParams) {
		// The workspace is found only through the parameter set's parent, which the cast requires
		// to be a WorkSpace.
		WorkSpace ws = (WorkSpace) procParams.getParent();
		if (ws == null) {
			NmrDPLog.proLogger().error("Get current workspace failed!");
			return;
		}
		ParameterSet acquParams = ws.getParameterSet("acquparas");
		int currChannel = ws.getCurrchannel();
		// Acquisition names carry a suffix for the current channel and first dimension, so the
		// acquisition time is read as "acqtime" plus that suffix.
		String swAppend_1 = ParameterManager.getSpecialAcquName(currChannel,
				CommonStruct.DimensionType.D1);


		Float at = ParamSetUtils.getParamter(acquParams, "acqtime" + swAppend_1);
		if (at == null) {
			NmrDPLog.proLogger().error("Get para acqtiem failed!");
			return;
		}
		List<String> wdws = (List<String>) ParamSetUtils.getListParamter(procParams, "wdw");


		// An absent or blank "wdw" list is rebuilt as an array-capable string parameter holding
		// the NONE style, and no window is applied on this call.
		if (wdws == null || wdws.size() == 0
				|| wdws.get(0) == null || wdws.get(0).isEmpty()) {
			LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
			attributes.put(ParaAttributes.TYPE.toString(),
					"string");
			attributes.put(ParaAttributes.ALLOWARRAY.toString(), "true");
			ParameterString wdwPara = new ParameterString("wdw",
                    com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString(),
					attributes, null,"_wdw('sb','sbs')");
			// Any existing "wdw" entry is removed before the new one is added.
			procParams.removeParameter("wdw");
			procParams.addParameter(wdwPara);
			NmrDPLog.proLogger().info("Get para wdw from workspace failed! Initialized to no!");
			return;
		}


		IAlgorithm algorithm = Activator.getAlgorithm();
		if (algorithm == null)
			return;

		// Windows are applied in list order to the same arrays, so each later window acts on data
		// already shaped by earlier ones. A NONE entry ends the whole method: for
		// ["EXP","NONE","GAUSS"] only EXP is applied. Entries that match no style are skipped
		// without a log; a style with missing parameters logs and moves to the next entry.
		for (String wdw : wdws) {
			if (wdw.equals(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.NONE.toString())) {
				return;
			}

			// GAUSS passes gf and gfs as a two-element array, with the acquisition time,
			// identically to real and imag.
			if (wdw.equals(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.GAUSS.toString())) {
				Float gf = ParamSetUtils.getParamter(procParams, "gf");
				Float gfs = ParamSetUtils.getParamter(procParams, "gfs");
				if (gf == null || gfs == null) {
					NmrDPLog.proLogger().error("Get para gf/gfs failed!");
					continue;
				}

				float[] paras = new float[] { gf.floatValue(),
						gfs.floatValue() };
				algorithm.windowFunctionProcess(real, paras, at,
						com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.GAUSS);
				algorithm.windowFunctionProcess(imag, paras, at,
						com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.GAUSS);
			} else if (wdw.equals(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.EXP.toString())) {
				Float lb = ParamSetUtils.getParamter(procParams, "lb");
				if (lb == null) {
					NmrDPLog.proLogger().error("Get para lb failed!");
					continue;
				}
				float[] paras = new float[] { lb.floatValue() };
				algorithm.windowFunctionProcess(real, paras, at,
                        com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.EXP);
				algorithm.windowFunctionProcess(imag, paras, at,
                        com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.EXP);
			} else if (wdw.equals(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.SINE.toString())) {
				Float sb = ParamSetUtils.getParamter(procParams, "sb");
				Float sbs = ParamSetUtils.getParamter(procParams, "sbs");
				if (sb == null || sbs == null) {
					NmrDPLog.proLogger().error("Get para sb/sbs failed!");
					continue;
				}
				float[] paras = new float[] { sb.floatValue(),
						sbs.floatValue() };
				algorithm.windowFunctionProcess(real, paras, at,
						com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.SINE);
				algorithm.windowFunctionProcess(imag, paras, at,
						com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.SINE);
			} else if (wdw.equals(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.COS.toString())) {
				Float sb = ParamSetUtils.getParamter(procParams, "sb");
				Float sbs = ParamSetUtils.getParamter(procParams, "sbs");
				if (sb == null || sbs == null) {
					NmrDPLog.proLogger().error("Get para sb/sbs failed!");
					continue;
				}
				float[] paras = new float[] { sb.floatValue(),
						sbs.floatValue() };
				algorithm.windowFunctionProcess(real, paras, at,
						com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.COS);
				algorithm.windowFunctionProcess(imag, paras, at,
						com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.COS);
			} else if (wdw.equals(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.SQU_COS.toString())) {
				Float sb = ParamSetUtils.getParamter(procParams, "sb");
				Float sbs = ParamSetUtils.getParamter(procParams, "sbs");
				if (sb == null || sbs == null) {
					NmrDPLog.proLogger().error("Get para sb/sbs failed!");
					continue;
				}
				float[] paras = new float[] { sb.floatValue(),
						sbs.floatValue() };
				algorithm.windowFunctionProcess(real, paras, at,
						com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.SQU_COS);
				algorithm.windowFunctionProcess(imag, paras, at,
						com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.SQU_COS);
			} else if (wdw.equals(com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.SQU_SIN.toString())) {
				Float sb = ParamSetUtils.getParamter(procParams, "sb");
				Float sbs = ParamSetUtils.getParamter(procParams, "sbs");
				if (sb == null || sbs == null) {
					NmrDPLog.proLogger().error("Get para sb/sbs failed!");
					continue;
				}
				float[] paras = new float[] { sb.floatValue(),
						sbs.floatValue() };
				algorithm.windowFunctionProcess(real, paras, at,
						com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.SQU_SIN);
				algorithm.windowFunctionProcess(imag, paras, at,
						com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle.SQU_SIN);
			}
		}
	}

    /**
     * First point correction
     *
     * @param real
     * @param imag
     * @param procParams
     */
    public static void addFPC(float[] real, float[] imag, ParameterSet procParams) {
        if (procParams == null) {
            NmrDPLog.proLogger().error("Input proc para set is null!");
            return;
        }

        IAlgorithm algorithm = Activator.getAlgorithm();
        if (algorithm == null)
            return;

        // The same fcor factor goes to real and imag through firstPointCorrectReal; a missing fcor
        // leaves the data untouched and only logs.
        Float factor = ParamSetUtils.getParamter(procParams, "fcor");
        if (factor != null){
            algorithm.firstPointCorrectReal(real, factor);
            algorithm.firstPointCorrectReal(imag, factor);
        } else {
            NmrDPLog.proLogger().error("Get para fcor failed!");
        }
    }

    /**
     * 群延迟
     *
     * @param real
     * @param imag
     * @param procParams
     */
    public static void addGroupDelay(float[] real, float[] imag, ParameterSet procParams) {
        if (procParams == null) {
            NmrDPLog.proLogger().error("Input proc para set is null!");
            return;
        }

        IAlgorithm algorithm = Activator.getAlgorithm();
        if (algorithm == null)
            return;

        // sfidp is the point count passed to processLeftShift for both parts; if it is missing,
        // nothing is shifted.
        Integer points = ParamSetUtils.getIntParamter(procParams, "sfidp");
        if (points != null){
            algorithm.processLeftShift(real, points);
            algorithm.processLeftShift(imag, points);
        } else {
            NmrDPLog.proLogger().error("Get para sfidp failed!");
        }
    }

	/**
	 * 漂移矫正
	 * 
	 * @param real
	 * @param imag
	 */
	public static void addDriftCorrection(float[] real, float[] imag) {
		IAlgorithm algorithm = Activator.getAlgorithm();
		if (algorithm == null)
			return;
		// The value 30 is fixed here and not read from any parameter; fftProcessTrace does not
		// call this method.
		algorithm.processDriftCorrect(real, 30);
		algorithm.processDriftCorrect(imag, 30);
	}

	/**
	 * 是否反转频谱
	 * 
	 * @param real
	 * @param imag
	 * @param procParams
	 */
	public static void reverse(float[] real, float[] imag,
			ParameterSet procParams) {
		if (procParams == null) {
			NmrDPLog.proLogger().error("Input proc para set is null!");
			return;
		}
		// Only the exact string "true" reverses; "TRUE" or "yes" keep the order. Both arrays are
		// reversed in place.
		String reverse = ParamSetUtils.getStrParamter(procParams, "reverse");
		if (reverse == null) {
			NmrDPLog.proLogger().error("Get para reverse failed!");
			return;
		}
		if (reverse.equals("true")) {
			ArrayUtils.reverse(real);
			ArrayUtils.reverse(imag);
		}
	}

	/**
	 * 傅里叶变换
	 * 
	 * @param real
	 * @param imag
	 * @param procParams
	 * @return
	 */
	public static float[][] addFFT(float[] real, float[] imag,
			ParameterSet procParams) {
		if (procParams == null) {
			NmrDPLog.proLogger().error("Input proc para set is null!");
			return null;
		}

		// Real and imag are combined into one staggered array, the input form complexFloatFFT_1D
		// takes.
		float[] data = ArrayUtils.reImToStagger(real, imag);
		int np = 0;
		try {
			// If "si" is missing, unboxing the null Float inside Math.round throws, which the
			// catch turns into a null result. A value such as 1024.4 rounds to 1024.
			np = Math.round(ParamSetUtils.getParamter(procParams, "si"));
		} catch (Exception e) {
			NmrDPLog.proLogger().error("Get para np failed!");
			return null;
		}

		return FFTUtils.complexFloatFFT_1D(data, np);
	}

	/**
	 * Resizes both arrays to the point count in "si": shorter data are padded with zeros, longer
	 * data are cut, and equal lengths return the same arrays without copying.
	 */
	public static float[][] addFillZero(float[] real, float[] imag,
			ParameterSet procParams) {
		Parameter si_para = procParams.getParameter("si");
		if (si_para == null) {
			NmrDPLog.proLogger()
					.debug("No required parameters,cannot add fill zero in Dim1.");
			return null;
		}
		try {
			int si = si_para.getIntValue();
			// reset to 1024, then re-apply the original value through the JS evaluation
			si_para.setValue(1024);
			si_para.setValueWithJS(si);
			// The size used is the value read back after the JS evaluation, not the one first
			// read.
			si = si_para.getIntValue();

			int fidPointNum = real.length;
			if (fidPointNum != si) {
				float[] newRealData = new float[si],
						newImagData = new float[si];
				// For 700 points and si 1024, new 1024-point arrays receive the first 700 values
				// and keep 0.0f after them; for 2048 points and si 1024, only the first 1024 are
				// kept.
				int validNum = fidPointNum < si ? fidPointNum : si;
				System.arraycopy(real, 0, newRealData, 0, validNum);
				System.arraycopy(imag, 0, newImagData, 0, validNum);
				NmrDPLog.proLogger().debug("Add fill zero(si = " + si + ").");
				return new float[][] { newRealData, newImagData };
			} else {
				return new float[][] { real, imag };
			}

		} catch (Exception e) {
			// Any exception here, such as a negative si failing array creation, makes the method
			// return null.
			NmrDPLog.proLogger().error("Fill zero failed!");
			return null;
		}
	}


}
