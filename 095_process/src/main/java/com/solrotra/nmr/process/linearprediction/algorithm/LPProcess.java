/*
 * Runs linear prediction on the FID data of one processing dimension and writes the result back
 * into the same data object. execute reads the LP settings from the active processing parameters
 * and turns the fractional window bounds into point indices. It checks those indices against each
 * other and against the data size, and on any failed check it logs a message and returns the input
 * unchanged. Valid input goes to the algorithm service directly or through LPMultThreadManager. 2D
 * data is first split into real and imaginary sets according to the acquisition mode, then joined
 * again after prediction. Only after a successful run are the LP settings copied from the active
 * parameters to the status parameters.
 */
package com.solrotra.nmr.process.linearprediction.algorithm;

import com.solrotra.nmr.common.param.WNMRParaName;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.AcquMode;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.struct.CommonStruct.LPMode;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;
import com.solrotra.nmr.process.linearprection.Activator;
import com.solrotra.nmr.process.linearprediction.others.Messages;

import org.eclipse.osgi.util.NLS;

public class LPProcess extends AbstractNmrProcess {

	/**
	 * the definition of linear prediction
	 */
	@Override
	public AbstractFidSpectrumData execute(AbstractFidSpectrumData data) throws Exception {
		// before LP :original data
		NmrDPLog.proLogger().info("***Linear prediction begin.***");

		// A null input is handed straight back, so the caller receives null. No parameters are
		// read or changed.
		if (data == null) {
			NmrDPLog.proLogger().error("Input data is null.");
			return data;
		}

		/**
		 * initial parameters
		 * 
		 */
		if (!initialParas()) {
			// initialParas makes sure every LP parameter exists in both the active and status sets
			// before the lookups below read them.
			return data;
		}

		Parameter dimension_para = acquStatusParams.getParameter("dimension");
		int dimension_value = dimension_para.getIntValue();
		// dimension comes from the acquisition status and describes the experiment as a whole. The
		// inherited dimensionType selects the axis this call processes, and the checks below use
		// both.
		Dimension dimension = Dimension.toDimension(dimension_value);

		WorkSpace ws = (WorkSpace) acquStatusParams.getParent();
		int currChannel = ws.getCurrchannel();

		// The suffixes pick the per-channel acquisition parameters and per-dimension processing
		// parameters. dimStr only chooses and fills the warning text: when it is empty, the
		// message variant without the axis label is used.
		String acquAppend = ParameterManager.getSpecialAcquName(currChannel, dimensionType);
		String procAppend = ParameterManager.getProcAppendName(dimensionType);
		String dimStr = DPCommUtils.getFn(dimension, dimensionType);

		Parameter lpMode_para = procActiveParams.getParameter("lpmode" + procAppend);
		String lpMode_value = lpMode_para.getStringValue();
		// With mode NONE the status parameter is set to NONE as well, and the data is returned
		// without any check or prediction.
		if (lpMode_value.equals(LPMode.NONE.toString())) {
			Parameter lpMode_para_status = procStatusParams.getParameter("lpmode" + procAppend);
			if (lpMode_para_status != null) {
				lpMode_para_status.setValue(LPMode.NONE.toString(), true, true);
			}
			return data;
		}

		Parameter acqmode_para = acquStatusParams.getParameter("acqmode" + acquAppend);
		String acqmode_value = acqmode_para.getStringValue();
		Parameter np_para = acquStatusParams.getParameter("np" + acquAppend);
		int np_value = np_para.getIntValue();
		Parameter si_para = procActiveParams.getParameter("si" + procAppend);
		int si_value = si_para.getIntValue();

		Parameter shiftpoints_para = procActiveParams.getParameter("sfidp");
		int sfidp_value = shiftpoints_para.getIntValue();
		Parameter coffnum_para = procActiveParams.getParameter("coeffnum" + procAppend);
		int coffnum_value = coffnum_para.getIntValue();

		// np_eff and si_eff are the measured size and target size used by every bound below. For
		// 2D non-QF data, TPPI doubles si. Any other mode halves np and the coefficient count, so
		// np 256 and coeffnum 32 become 128 and 16.
		int np_eff = np_value;
		int si_eff = si_value;
		if (dimensionType.ordinal() >= DimensionType.D2.ordinal()) {
			if (!acqmode_value.equals(AcquMode.QF.toString())) {
				if (acqmode_value.equals(AcquMode.TPPI.toString())) {
					si_eff = si_value * 2;
				} else {
					np_eff = np_value / 2;
					coffnum_value = coffnum_value / 2;
				}
			}
		}

		//effstart end lpstart lpend : all the values are fractions of np
		Parameter effstart_para = procActiveParams.getParameter("effstart" + procAppend);
		// The four bounds are stored as fractions of np_eff and rounded to points here. For
		// example, 0.1 with np_eff 1000 gives index 100.
		int effstart_value = (int) Math.round(effstart_para.getDoubleValue() * np_eff);
		Parameter effend_para = procActiveParams.getParameter("effend" + procAppend);
		int effend_value = (int) Math.round(effend_para.getDoubleValue() * np_eff);
		Parameter lpstart_para = procActiveParams.getParameter("lpstart" + procAppend);
		int lpstart_value = (int) Math.round(lpstart_para.getDoubleValue() * np_eff);
		Parameter lpend_para = procActiveParams.getParameter("lpend" + procAppend);
		int lpend_value = (int) Math.round(lpend_para.getDoubleValue() * np_eff);

		// The fitting window is clamped to 0..np_eff-1. The prediction bounds are clamped later,
		// separately for each mode.
		if (effstart_value < 0) {
			effstart_value = 0;
		}
		if (effstart_value >= np_eff) {
			effstart_value = np_eff - 1;
		}
		if (effend_value < 0) {
			effend_value = 0;
		}
		if (effend_value >= np_eff) {
			effend_value = np_eff - 1;
		}

		// In 1D the fitting window may not start inside the shifted points. With sfidp 70, an
		// effstart of 20 becomes 70.
		if (dimensionType.equals(CommonStruct.DimensionType.D1)) {//1D spectra
			effstart_value = Math.max(effstart_value, sfidp_value);
			effend_value = Math.max(effend_value, sfidp_value);
		}
		// The fitting window must be in order, must span at least 10 points, and must span at
		// least five times the coefficient count; 32 coefficients need a span of 160.
		if (effstart_value > effend_value) {
			if (dimStr.isEmpty()) {
				NmrDPLog.doubleProWarn(NLS.bind(Messages.LPProcess_0, procAppend));
			} else {
				NmrDPLog.doubleProWarn(
						NLS.bind(Messages.LPProcess_0Fn, procAppend, dimStr));
			}
			return data;
		}

		if (effend_value - effstart_value < 10) {
			if (dimStr.isEmpty()) {
				NmrDPLog.doubleProWarn(Messages.LPProcess_effectiveFew);
			} else {
				NmrDPLog.doubleProWarn(NLS.bind(Messages.LPProcess_effectiveFewFn, dimStr));
			}
			return data;
		}

		if (effend_value - effstart_value < 5.0 * coffnum_value) {
			if (dimStr.isEmpty()) {
				NmrDPLog.doubleProWarn(NLS.bind(Messages.LPProcess_7, procAppend));
			} else {
				NmrDPLog.doubleProWarn(NLS.bind(Messages.LPProcess_7Fn, procAppend, dimStr));
			}
			return data;
		}

		if (lpMode_value.equals(LPMode.FORWARD.toString())) {
			// Forward prediction extends the data, so the target size must be larger than the
			// measured size or there is nothing to fill.
			if (np_eff >= si_eff) {
				if (dimStr.isEmpty()) {
					NmrDPLog.doubleProInfo(NLS.bind(Messages.LPProcess_15, procAppend));
				} else {
					NmrDPLog.doubleProWarn(
							NLS.bind(Messages.LPProcess_15Fn, procAppend, dimStr));
				}

				return data;
			}
			// Prediction must begin after the last fitted point, so a start equal to effend is
			// moved one point on. The start is then capped at np_eff, and the end at the last
			// target index.
			if (effend_value == lpstart_value) {
				lpstart_value = effend_value + 1;
			}
			if (lpstart_value > np_eff) {
				lpstart_value = np_eff;
			}
			if (lpend_value >= si_eff) {
				lpend_value = si_eff - 1;
			}

			// An overlap between the fitted window and the predicted window is rejected.
			if (effend_value > lpstart_value) {
				if (dimStr.isEmpty()) {
					NmrDPLog.doubleProWarn(NLS.bind(Messages.LPProcess_8, procAppend));
				} else {
					NmrDPLog.doubleProWarn(NLS.bind(Messages.LPProcess_8Fn, procAppend, dimStr));
				}
				return data;
			}
		} else if (lpMode_value.equals(LPMode.BACKWARD.toString())) {

			// Backward bounds are clamped into the measured data. A start above np_eff becomes
			// np_eff-1, and an end at or above np_eff also becomes np_eff-1.
			if (lpstart_value < 0) {
				lpstart_value = 0;
			}
			if (lpstart_value > np_eff) {
				lpstart_value = np_eff - 1;
			}
			if (lpend_value < 0) {
				lpend_value = 0;
			}
			if (lpend_value >= np_eff) {
				lpend_value = np_eff - 1;
			}

			// For a DIM_1 experiment, backward prediction may not target points before sfidp.
			if (dimension == Dimension.DIM_1) {
				if (lpstart_value < sfidp_value || lpend_value < sfidp_value) {
					NmrDPLog.doubleProWarn(NLS.bind(Messages.LPProcess_14, procAppend));
					return data;
				}
			}

			// Backward prediction must lie entirely at or before the start of the fitting window.
			if (lpend_value > effstart_value || lpstart_value > effstart_value) {
				if (dimStr.isEmpty()) {
					NmrDPLog.doubleProWarn(NLS.bind(Messages.LPProcess_13, procAppend));
				} else {
					NmrDPLog.doubleProWarn(NLS.bind(Messages.LPProcess_13Fn, procAppend, dimStr));
				}
				return data;
			}
		}

		// This check runs for every mode, including values that are neither FORWARD nor BACKWARD.
		if (lpend_value < lpstart_value) {
			if (dimStr.isEmpty()) {
				NmrDPLog.doubleProWarn(NLS.bind(Messages.LPProcess_9, procAppend));
			} else {
				NmrDPLog.doubleProWarn(
						NLS.bind(Messages.LPProcess_9Fn, procAppend, dimStr));
			}
			return data;
		}

		// The predicted span is limited to three times the fitted span. With effstart 100 and
		// effend 199, the limit is 300, so lpend - lpstart of 301 is rejected.
		if ((lpend_value - lpstart_value) > 3 * (effend_value - effstart_value + 1)) {
			if (dimStr.isEmpty()) {
				NmrDPLog.doubleProWarn(NLS.bind(Messages.LPProcess_10, procAppend));
			} else {
				NmrDPLog.doubleProWarn(NLS.bind(Messages.LPProcess_10Fn, procAppend, dimStr));
			}

			return data;
		}

		NmrDPLog.proLogger().info("np:" + np_eff + ", si:" + si_eff);
		NmrDPLog.proLogger().info("effstart:" + effstart_value + ", effend:" + effend_value
				+ ", lpstart:" + lpstart_value + ", lpend:" + lpend_value);

		float[][][] inDataArray = data.toArray();

		int pointNum = data.getPointNum();
		int traceNum = data.getTraceNum();
		NmrDPLog.proLogger().info("In data size:" + traceNum + "," + pointNum);
		// The algorithm takes the LP mode as its enum ordinal rather than its name.
		int lpmode = LPMode.getEnumValue(lpMode_value).ordinal();
		float[][][] outDataArray;
		LPMultThreadManager lpMultThread = new LPMultThreadManager();

		IAlgorithm algorithm = Activator.getAlgorithm();
		if (algorithm == null) {
			NmrDPLog.proLogger().error("Failed to get algorithm serivice");
			return data;
		}
		// t starts negative, so adding the end time at the end yields the elapsed milliseconds.
		long t = -System.currentTimeMillis();
		if (dimensionType.equals(DimensionType.D1)) {
			// 1D input is refused when its last trace holds no value above 1e-3 in magnitude.
			if (!checkDataZero(inDataArray, inDataArray.length - 1)) {
				if (dimStr.isEmpty()) {
					NmrDPLog.doubleProWarn(Messages.LPProcess_lpCANNOT);
				} else {
					NmrDPLog.doubleProWarn(
							NLS.bind(Messages.LPProcess_lpCANNOTFn, dimStr));
				}
				return data;
			}
			// Fewer than 20 traces are predicted in one direct call. Larger sets go through the
			// thread manager with the same arguments.
			if (traceNum < 20) {
				outDataArray = algorithm.lpProcess(inDataArray, lpmode, DimensionType.D1.ordinal(), coffnum_value, effstart_value,
						effend_value, lpstart_value, lpend_value, sfidp_value);
				if (!checkDataValid(outDataArray)) {
					if (dimStr.isEmpty()) {
						NmrDPLog.doubleProError(Messages.LPProcess_lpFailed);
					} else {
						NmrDPLog.doubleProError(
								NLS.bind(Messages.LPProcess_lpFailedFn, dimStr));
					}
					return data;
				}
				data.setData(outDataArray);
			} else {
				outDataArray = lpMultThread.creatLPThread(inDataArray, lpmode, DimensionType.D1.ordinal(), coffnum_value, effstart_value,
						effend_value, lpstart_value, lpend_value, sfidp_value);
				if (!checkDataValid(outDataArray)) {
					if (dimStr.isEmpty()) {
						NmrDPLog.doubleProError(Messages.LPProcess_lpFailed);
					} else {
						NmrDPLog.doubleProError(
								NLS.bind(Messages.LPProcess_lpFailedFn, dimStr));
					}
					return data;
				}
				data.setData(outDataArray);
			}
		} else { // 2D process
			if (!acqmode_value.equals(AcquMode.QF.toString())) {
				if (acqmode_value.equals(AcquMode.TPPI.toString())) {
					// TPPI: the real and imaginary halves of each trace become separate data sets,
					// with slot 1 left zero, and each set is predicted on its own.
					float[][][] realData = new float[traceNum][2][pointNum];
					float[][][] imagData = new float[traceNum][2][pointNum];
					float[][][] outRealData;
					float[][][] outImagData;
					for (int i = 0; i < traceNum; i++) {
						for (int j = 0; j < pointNum; j++) {
							realData[i][0][j] = inDataArray[i][0][j];
							imagData[i][0][j] = inDataArray[i][1][j];
						}
					}
					// In 2D the zero check looks at the trace whose index equals effend_value.
					if (!checkDataZero(realData, effend_value)) {
						NmrDPLog.doubleProWarn(NLS.bind(Messages.LPProcess_lpCANNOTFn, dimStr));
						return data;
					}
					if (!checkDataZero(imagData, effend_value)) {
						NmrDPLog.doubleProWarn(NLS.bind(Messages.LPProcess_lpCANNOTFn, dimStr));
						return data;
					}
					outRealData = lpMultThread.creatLPThread(realData, lpmode, DimensionType.D2.ordinal(), coffnum_value,
							effstart_value, effend_value, lpstart_value, lpend_value, sfidp_value);
					outImagData = lpMultThread.creatLPThread(imagData, lpmode, DimensionType.D2.ordinal(), coffnum_value,
							effstart_value, effend_value, lpstart_value, lpend_value, sfidp_value);
					if (outRealData == null || outImagData == null) {
						NmrDPLog.doubleProError(NLS.bind(Messages.LPProcess_lpFailedFn, dimStr));
						return data;
					}
					// Sizes are read from the output because prediction may change the point
					// count. The imaginary result then fills slot 1 of the real output.
					traceNum = outRealData.length;
					pointNum = outRealData[0][0].length;
					for (int i = 0; i < traceNum; i++) {
						for (int j = 0; j < pointNum; j++) {
							outRealData[i][1][j] = outImagData[i][0][j];
						}
					}
					if (!checkDataValid(outRealData)) {
						NmrDPLog.doubleProError(
								NLS.bind(Messages.LPProcess_lpFailedFn, dimStr));
						return data;
					}
					data.setData(outRealData);
				} else {
					// Other non-QF modes pair traces 2i and 2i+1: realData[i] gets both real parts
					// and imagData[i] both imaginary parts. With integer division, an odd final
					// trace is not copied.
					float[][][] realData = new float[traceNum / 2][2][pointNum];
					float[][][] imagData = new float[traceNum / 2][2][pointNum];
					float[][][] outRealData;
					float[][][] outImagData;
					for (int i = 0; i < traceNum / 2; i++) {
						for (int j = 0; j < pointNum; j++) {
							realData[i][0][j] = inDataArray[i * 2][0][j];
							realData[i][1][j] = inDataArray[i * 2 + 1][0][j];
							imagData[i][0][j] = inDataArray[i * 2][1][j];
							imagData[i][1][j] = inDataArray[i * 2 + 1][1][j];
						}
					}
					if (!checkDataZero(realData, effend_value)) {
						NmrDPLog.doubleProWarn(NLS.bind(Messages.LPProcess_lpCANNOTFn, dimStr));
						return data;
					}
					if (!checkDataZero(imagData, effend_value)) {
						NmrDPLog.doubleProWarn(NLS.bind(Messages.LPProcess_lpCANNOTFn, dimStr));
						return data;
					}
					outRealData = lpMultThread.creatLPThread(realData, lpmode, DimensionType.D2.ordinal(), coffnum_value,
							effstart_value, effend_value, lpstart_value, lpend_value, sfidp_value);
					outImagData = lpMultThread.creatLPThread(imagData, lpmode, DimensionType.D2.ordinal(), coffnum_value,
							effstart_value, effend_value, lpstart_value, lpend_value, sfidp_value);
					if (outRealData == null || outImagData == null) {
						NmrDPLog.doubleProError(NLS.bind(Messages.LPProcess_lpFailedFn, dimStr));
						return data;
					}
					traceNum = outRealData.length;
					pointNum = outRealData[0][0].length;
					// The pairs are interleaved back into twice as many traces, so each output
					// trace keeps its real part in slot 0 and its imaginary part in slot 1.
					float[][][] outDataArray2 = new float[traceNum * 2][2][pointNum];
					for (int i = 0; i < traceNum; i++) {
						for (int j = 0; j < pointNum; j++) {
							outDataArray2[i * 2][0][j] = outRealData[i][0][j];
							outDataArray2[i * 2 + 1][0][j] = outRealData[i][1][j];
							outDataArray2[i * 2][1][j] = outImagData[i][0][j];
							outDataArray2[i * 2 + 1][1][j] = outImagData[i][1][j];
						}
					}
					if (!checkDataValid(outDataArray2)) {
						NmrDPLog.doubleProError(NLS.bind(Messages.LPProcess_lpCANNOTFn, dimStr));
						return data;
					}
					data.setData(outDataArray2);
				}
			} else {
				// QF data is predicted as one array, with no splitting.
				if (!checkDataZero(inDataArray, effend_value)) {
					if (dimStr.isEmpty()) {
						NmrDPLog.doubleProWarn(Messages.LPProcess_lpCANNOT);
					} else {
						NmrDPLog.doubleProWarn(
								NLS.bind(Messages.LPProcess_lpCANNOTFn, dimStr));
					}
					return data;
				}
				outDataArray = lpMultThread.creatLPThread(inDataArray, lpmode, DimensionType.D2.ordinal(), coffnum_value,
						effstart_value, effend_value, lpstart_value, lpend_value, sfidp_value);
				if (!checkDataValid(outDataArray)) {
					if (dimStr.isEmpty()) {
						NmrDPLog.doubleProError(Messages.LPProcess_lpFailed);
					} else {
						NmrDPLog.doubleProError(
								NLS.bind(Messages.LPProcess_lpFailedFn, dimStr));
					}
					return data;
				}
				data.setData(outDataArray);
			}
		}

		t += System.currentTimeMillis();
		NmrDPLog.proLogger().info("Linear prediction cost time: " + t + " ms" + " in dim" + dimensionType);
		/**
		 * update the value of status parameter
		 */
		// do not modify the value of active parameter
		Parameter lpmode_para_s = procStatusParams.getParameter("lpmode" + procAppend);
		// The status parameters record what was applied, and the active values stay as the user
		// set them. The stored values are the raw fractions and the coefficient count before any
		// halving.
		lpmode_para_s.setValue(lpMode_para.getValue());

		Parameter coffnum_para_s = procStatusParams.getParameter("coeffnum" + procAppend);
		coffnum_para_s.setValue(coffnum_para.getValue());
		Parameter effstart_para_s = procStatusParams.getParameter("effstart" + procAppend);
		effstart_para_s.setValue(effstart_para.getValue());
		Parameter effend_para_s = procStatusParams.getParameter("effend" + procAppend);
		effend_para_s.setValue(effend_para.getValue());
		Parameter lpstart_para_s = procStatusParams.getParameter("lpstart" + procAppend);
		lpstart_para_s.setValue(lpstart_para.getValue());
		Parameter lpend_para_s = procStatusParams.getParameter("lpend" + procAppend);
		lpend_para_s.setValue(lpend_para.getValue());

		// after LP : out data
		NmrDPLog.proLogger().info("Out data size:" + data.getTraceNum() + "," + data.getPointNum());
		NmrDPLog.proLogger().info("***Linear prediction end.***");
		return data;
	}

	
	/**
	 * initial parameters
	 * 
	 * @return always true
	 */
	private boolean initialParas() {

		// nameEx is the dimension suffix from WNMRParaName and names the same six LP parameters
		// that execute reads.
		String nameEx = WNMRParaName.getParaNameFlagByDim(dimensionType);

		String[] lpParas = new String[] { "lpmode" + nameEx, "coeffnum" + nameEx,
				"effstart" + nameEx, "effend" + nameEx, "lpstart" + nameEx, "lpend" + nameEx };
		// Both the active and the status set are initialised, because execute reads from one and
		// writes to the other.
		ParameterManager.initialWsParas(procActiveParams, procStatusParams, ParaType.PROC,
				lpParas);
		// The four fractional bounds get seven digits in both sets, so small fractions of a large
		// point count keep their precision.
		procActiveParams.getParameter("effstart" + nameEx).setAttribute("digits", "7");
		procStatusParams.getParameter("effstart" + nameEx).setAttribute("digits", "7");
		procActiveParams.getParameter("effend" + nameEx).setAttribute("digits", "7");
		procStatusParams.getParameter("effend" + nameEx).setAttribute("digits", "7");
		procActiveParams.getParameter("lpstart" + nameEx).setAttribute("digits", "7");
		procStatusParams.getParameter("lpstart" + nameEx).setAttribute("digits", "7");
		procActiveParams.getParameter("lpend" + nameEx).setAttribute("digits", "7");
		procStatusParams.getParameter("lpend" + nameEx).setAttribute("digits", "7");

		return true;

	}

	/**
	 * check the data before linear prediction
	 * 
	 * @param inData
	 * @param rowIndex
	 * @return true if the given row holds a value that is not zero
	 */
	boolean checkDataZero(float[][][] inData, int rowIndex) {

		// The method returns false for null, empty, or out-of-range input. Its sizes come from the
		// first trace, and the check passes as soon as any value in the given trace exceeds 1e-3
		// in magnitude.
		if (inData == null) {
			return false;
		}

		int length1 = inData.length;
		if (length1 == 0 || rowIndex < 0 || rowIndex >= length1) {
			return false;
		}

		int length2 = inData[0].length;
		if (length2 == 0) {
			return false;
		}

		int length3 = inData[0][0].length;
		if (length3 == 0) {
			return false;
		}

		float data;
		for (int i = 0; i < length2; i++) {
			for (int j = 0; j < length3; j++) {
				data = inData[rowIndex][i][j];
				if (Math.abs(data - 0) > 1e-3) {
					return true;
				}
			}
		}

		return false;

	}

	/**
	 * Returns false for null or empty input. Otherwise it returns true only when every value is
	 * finite, so a single NaN or infinity rejects the whole result. Its sizes come from the first
	 * trace.
	 */
	boolean checkDataValid(float[][][] inData) {
		if (inData == null) {
			return false;
		}

		int length1 = inData.length;
		if (length1 == 0) {
			return false;
		}

		int length2 = inData[0].length;
		if (length2 == 0) {
			return false;
		}

		int length3 = inData[0][0].length;
		if (length3 == 0) {
			return false;
		}

		float data;
		// The loop order does not change the result, since any non-finite value returns false.
		for (int k = 0; k < length3; k++) {
			for (int i = 0; i < length1; i++) {
				for (int j = 0; j < length2; j++) {
					data = inData[i][j][k];
					if (!Float.isFinite(data)) {
						return false;
					}
				}
			}
		}

		return true;
	}
}
