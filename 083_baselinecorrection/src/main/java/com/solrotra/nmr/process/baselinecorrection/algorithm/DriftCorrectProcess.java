/*
 * Subtracts a constant offset from the real values of spectrum traces, where the offset is the
 * first factor of a polynomial fit of order POLYORDER run by the algorithm that Activator
 * supplies. For 1D data each trace is corrected along its points. For other dimensions, the
 * correction can run along each trace (F2), along each point column across traces (F1), or both in
 * that order, over the whole data or over a clamped index window. Each method checks the data and
 * the inherited acquStatusParams "dimension" entry, changes data in place, and returns null at the
 * end. Exceptions are logged and swallowed, so traces corrected before a failure keep their
 * changes.
 */
package com.solrotra.nmr.process.baselinecorrection.algorithm;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.process.baselinecorrection.Activator;
import com.solrotra.nmr.process.baselinecorrection.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ArrayUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;

public class DriftCorrectProcess extends AbstractNmrProcess {

	/**
	 * Order passed to every fit. All the code reads from the result is element 0, which is
	 * subtracted as a constant offset.
	 */
	public static final int POLYORDER = 0;

	/**
	 * Corrects the whole data set. For 1D, each trace is fitted and shifted on its own. Otherwise
	 * each trace is corrected first, and then every point column is corrected across the already
	 * shifted traces.
	 */
	@Override
	public AbstractFidSpectrumData execute(AbstractFidSpectrumData data) {
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute begin!");
		// Null data or data without traces ends the call before anything is modified.
		if (null == data || data.getTraces().length < 1) {
			NmrDPLog.proLogger().warn("Invalid fid/spec data.");
			return null;
		}

		// acquStatusParams is inherited state. Without "dimension" the code cannot choose between
		// the 1D and multi-dimensional paths, so it stops.
		if (!acquStatusParams.contains("dimension")) {
			NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
			return null;
		}

		try {
			IAlgorithm algorithm = Activator.getAlgorithm();
			// A missing algorithm ends the call silently, with no log entry and the data
			// unchanged.
			if (null == algorithm) {
				return null;
			}
			int dim = acquStatusParams.getParameter("dimension").getIntValue();
			if (CommonStruct.Dimension.toDimension(dim).equals(CommonStruct.Dimension.DIM_1)) {
				for (Trace trace : data.getTraces()) {
					// The fit gets real and imaginary values together. The argument 2 matches the
					// two values stored per point, the same layout the column code below builds by
					// hand.
					float[] currSpecData = ArrayUtils.reImToStagger(trace.getRealData(), trace.getImagData());
					// X positions are generated for the number of points in the trace, so the fit
					// input and its abscissa have the same length.
					float[] baseLineX = algorithm.polyBaseLineCorrectCalBaseLineX(trace.getRealData().length);
					float[] factorsValue_real = algorithm.polyBaseLineCorrectCalPolyFactor(currSpecData, 2, POLYORDER,
							baseLineX);
					// Only the array returned by getRealData is shifted. Imaginary values are
					// never changed by this class.
					float[] real = trace.getRealData();
					for (int i = 0; i < real.length; i++) {
						real[i] -= factorsValue_real[0];
					}
					// In 1D each trace refreshes its own extremes. The other paths call
					// data.computeMaxMin once after all changes instead.
					trace.computeMinMax();
				}
			} else {
				for (Trace trace : data.getTraces()) {
					float[] currSpecData = ArrayUtils.reImToStagger(trace.getRealData(), trace.getImagData());
					float[] baseLineX = algorithm.polyBaseLineCorrectCalBaseLineX(trace.getRealData().length);
					float[] factorsValue_real = algorithm.polyBaseLineCorrectCalPolyFactor(currSpecData, 2, POLYORDER,
							baseLineX);
					float[] real = trace.getRealData();
					for (int i = 0; i < real.length; i++) {
						real[i] -= factorsValue_real[0];
					}
				}

				// Second pass, along F1: for each point index i, the values of all traces at i
				// form one column that is fitted and shifted.
				int pointNum = data.getPointNum();
				int traceNum = data.getTraceNum();
				for (int i = 0; i < pointNum; i++) {
					// Column buffer layout, for example with 3 traces: [re(t0,i), im(t0,i),
					// re(t1,i), im(t1,i), re(t2,i), im(t2,i)], six floats.
					float[] currSpecData = new float[traceNum * 2];
					for (int j = 0; j < traceNum; j++) {
						currSpecData[j * 2] = data.getValue(true, j, i);
						currSpecData[j * 2 + 1] = data.getValue(false, j, i);
					}
					float[] baseLineX = algorithm.polyBaseLineCorrectCalBaseLineX(traceNum);
					float[] factorsValue_real = algorithm.polyBaseLineCorrectCalPolyFactor(currSpecData, 2, POLYORDER,
							baseLineX);

					// The column offset is removed from the real values only, written back through
					// setValue for every trace at this point.
					for (int j = 0; j < traceNum; j++) {
						float oriData = data.getValue(true, j, i);
						data.setValue(true, j, i, oriData - factorsValue_real[0]);
					}
				}
				data.computeMaxMin();
			}
		} catch (Exception e) {
			e.printStackTrace();
			NmrDPLog.proLogger().error(e.getMessage());
		}

		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute end!");
		// The result is always null. Callers see the correction only through the data object they
		// passed in.
		return null;
	}

	/**
	 * Same two-pass correction as execute, limited to points startIndex..endIndex and, for non-1D
	 * data, traces startIndex2..endIndex2. Both bounds are inclusive.
	 */
	public AbstractFidSpectrumData executeForPart(AbstractFidSpectrumData data, int startIndex, int endIndex,
			int startIndex2, int endIndex2) {
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute begin!");
		if (null == data || data.getTraces().length < 1) {
			NmrDPLog.proLogger().warn("Invalid fid/spec data.");
			return null;
		}
		if (!acquStatusParams.contains("dimension")) {
			NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
			return null;
		}
		int allPointNum = data.getPointNum();
		// Reversed bounds are swapped, so (40, 10) is treated as (10, 40).
		if (startIndex > endIndex) {
			int temp = startIndex;
			startIndex = endIndex;
			endIndex = temp;
		}
		// A window is rejected when, after clamping, it collapses to a single index or lies fully
		// outside 0..allPointNum-1. With 100 points, (-5, 0) gives max 0 and min 0, which is
		// equal, so it is rejected. So are (10, 10) and (120, 150). On rejection the data is
		// returned unchanged rather than null.
		if (Math.max(startIndex, 0) == Math.min(endIndex, allPointNum - 1) || endIndex < 0 || startIndex > allPointNum - 1) {
			// 范围无效
			NmrDPLog.doubleProError(Messages.DriftCorrectProcess_RangeInvalid);
			return data;
		}
		// Range intersection.
		if (startIndex < 0) {
			// Clamp to the valid points: with 100 points, (-5, 150) becomes (0, 99).
			startIndex = 0;
		}
		if (endIndex > (allPointNum - 1)) {
			endIndex = (allPointNum - 1);
		}
		try {
			IAlgorithm algorithm = Activator.getAlgorithm();
			if (null == algorithm) {
				return null;
			}

			int dim = acquStatusParams.getParameter("dimension").getIntValue();
			if (CommonStruct.Dimension.toDimension(dim).equals(CommonStruct.Dimension.DIM_1)) {
				for (Trace trace : data.getTraces()) {
					// The fit sees only the window copy that clonePart returns. The resulting
					// offset is then subtracted from the full trace's real array at indices
					// startIndex through endIndex only.
					Trace tracePart = trace.clonePart(startIndex, endIndex);
					float[] currSpecData = ArrayUtils.reImToStagger(tracePart.getRealData(), tracePart.getImagData());
					float[] baseLineX = algorithm.polyBaseLineCorrectCalBaseLineX(tracePart.getRealData().length);
					float[] factorsValue_real = algorithm.polyBaseLineCorrectCalPolyFactor(currSpecData, 2, POLYORDER,
							baseLineX);
					float[] real = trace.getRealData();
					for (int i = startIndex; i < endIndex + 1; i++) {
						real[i] -= factorsValue_real[0];
					}
					trace.computeMinMax();
				}
			} else {
				int traceNumAll = data.getTraceNum();
				// The trace window gets the same swap, rejection and clamp rules, measured against
				// getTraceNum.
				if (startIndex2 > endIndex2) {
					int temp = startIndex2;
					startIndex2 = endIndex2;
					endIndex2 = temp;
				}
				if (Math.max(startIndex2, 0) == Math.min(endIndex2, traceNumAll - 1) || endIndex2 < 0 || startIndex2 > traceNumAll - 1) {
					// 范围无效
					NmrDPLog.doubleProError(Messages.DriftCorrectProcess_RangeInvalid);
					return data;
				}
				// Range intersection.
				if (startIndex2 < 0) {
					startIndex2 = 0;
				}
				if (endIndex2 > (traceNumAll - 1)) {
					endIndex2 = (traceNumAll - 1);
				}

				// Only traces inside the trace window get the point-window correction. No
				// per-trace min/max refresh happens here, because computeMaxMin runs at the end.
				for (int i = startIndex2; i <= endIndex2; i++) {
					Trace trace = data.getTrace(i);
					Trace tracePart = trace.clonePart(startIndex, endIndex);
					float[] currSpecData = ArrayUtils.reImToStagger(tracePart.getRealData(), tracePart.getImagData());
					float[] baseLineX = algorithm.polyBaseLineCorrectCalBaseLineX(tracePart.getRealData().length);
					float[] factorsValue_real = algorithm.polyBaseLineCorrectCalPolyFactor(currSpecData, 2, POLYORDER,
							baseLineX);
					float[] real = trace.getRealData();
					for (int j = startIndex; j <= endIndex; j++) {
						real[j] -= factorsValue_real[0];
					}
				}
				// Column length is the clamped trace window. For example, traces 2..5 give
				// traceNum 4 and an 8-float buffer.
				int traceNum = endIndex2 - startIndex2 + 1;
				for (int i = startIndex; i <= endIndex; i++) {
					float[] currSpecData = new float[traceNum * 2];
					for (int j = startIndex2; j <= endIndex2; j++) {
						// Shifts trace j to a zero-based buffer slot, so trace 2 lands at slots 0
						// and 1.
						int index = j - startIndex2;
						currSpecData[index * 2] = data.getValue(true, j, i);
						currSpecData[index * 2 + 1] = data.getValue(false, j, i);
					}
					float[] baseLineX = algorithm.polyBaseLineCorrectCalBaseLineX(traceNum);
					float[] factorsValue_real = algorithm.polyBaseLineCorrectCalPolyFactor(currSpecData, 2, POLYORDER,
							baseLineX);

					for (int j = startIndex2; j <= endIndex2; j++) {
						float oriData = data.getValue(true, j, i);
						data.setValue(true, j, i, oriData - factorsValue_real[0]);
					}
				}

				// Extremes are recomputed once, after both passes have changed the real values.
				data.computeMaxMin();
			}
		} catch (Exception e) {
			e.printStackTrace();
			NmrDPLog.proLogger().error(e.getMessage());
		}

		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute end!");
		// Null is returned after a correction, while rejected ranges return data itself. A caller
		// can use this to tell the two outcomes apart.
		return null;
	}

	/**
	 * Runs only the per-trace pass of execute across every trace. 1D data is refused here.
	 */
	public AbstractFidSpectrumData executeF2(AbstractFidSpectrumData data) {
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute begin!");
		if (null == data || data.getTraces().length < 1) {
			NmrDPLog.proLogger().warn("Invalid fid/spec data.");
			return null;
		}

		if (!acquStatusParams.contains("dimension")) {
			NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
			return null;
		}

		try {
			IAlgorithm algorithm = Activator.getAlgorithm();
			if (null == algorithm) {
				return null;
			}
			int dim = acquStatusParams.getParameter("dimension").getIntValue();
			// 1D data is logged as unsupported, and null is returned without changes.
			if (CommonStruct.Dimension.toDimension(dim).equals(CommonStruct.Dimension.DIM_1)) {
				NmrDPLog.proLogger().error("Dim1 is not supported.");
				return null;
			} else {
				for (Trace trace : data.getTraces()) {
					float[] currSpecData = ArrayUtils.reImToStagger(trace.getRealData(), trace.getImagData());
					float[] baseLineX = algorithm.polyBaseLineCorrectCalBaseLineX(trace.getRealData().length);
					float[] factorsValue_real = algorithm.polyBaseLineCorrectCalPolyFactor(currSpecData, 2, POLYORDER,
							baseLineX);
					float[] real = trace.getRealData();
					for (int i = 0; i < real.length; i++) {
						real[i] -= factorsValue_real[0];
					}
				}
				// A single global refresh replaces the per-trace computeMinMax used in the 1D
				// path.
				data.computeMaxMin();
			}
		} catch (Exception e) {
			e.printStackTrace();
			NmrDPLog.proLogger().error(e.getMessage());
		}

		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute end!");
		return null;
	}

	/**
	 * Runs only the per-column pass of execute, fitting each point index across all traces. 1D
	 * data is refused.
	 */
	public AbstractFidSpectrumData executeF1(AbstractFidSpectrumData data) {
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute begin!");
		if (null == data || data.getTraces().length < 1) {
			NmrDPLog.proLogger().warn("Invalid fid/spec data.");
			return null;
		}
		if (!acquStatusParams.contains("dimension")) {
			NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
			return null;
		}

		try {
			IAlgorithm algorithm = Activator.getAlgorithm();
			if (null == algorithm) {
				return null;
			}
			int dim = acquStatusParams.getParameter("dimension").getIntValue();
			if (CommonStruct.Dimension.toDimension(dim).equals(CommonStruct.Dimension.DIM_1)) {
				NmrDPLog.proLogger().error("Dim1 is not supported.");
				return null;
			} else {
				int pointNum = data.getPointNum();
				int traceNum = data.getTraceNum();
				// Each iteration reads the current real and imaginary values of every trace at
				// point i, so columns see any earlier changes to the data.
				for (int i = 0; i < pointNum; i++) {
					float[] currSpecData = new float[traceNum * 2];
					for (int j = 0; j < traceNum; j++) {
						currSpecData[j * 2] = data.getValue(true, j, i);
						currSpecData[j * 2 + 1] = data.getValue(false, j, i);
					}
					float[] baseLineX = algorithm.polyBaseLineCorrectCalBaseLineX(traceNum);
					float[] factorsValue_real = algorithm.polyBaseLineCorrectCalPolyFactor(currSpecData, 2, POLYORDER,
							baseLineX);

					for (int j = 0; j < traceNum; j++) {
						float oriData = data.getValue(true, j, i);
						data.setValue(true, j, i, oriData - factorsValue_real[0]);
					}
				}
				// Extremes are refreshed once after every column has been shifted.
				data.computeMaxMin();
			}
		} catch (Exception e) {
			e.printStackTrace();
			NmrDPLog.proLogger().error(e.getMessage());
		}

		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute end!");
		return null;
	}

	/**
	 * Windowed form of executeF2: the point window is checked before the dimension, so an invalid
	 * point range returns data even for 1D input.
	 */
	public AbstractFidSpectrumData executeF2ForPart(AbstractFidSpectrumData data, int startIndex, int endIndex,
			int startIndex2, int endIndex2) {
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute begin!");
		if (null == data || data.getTraces().length < 1) {
			NmrDPLog.proLogger().warn("Invalid fid/spec data.");
			return null;
		}
		if (!acquStatusParams.contains("dimension")) {
			NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
			return null;
		}
		int allPointNum = data.getPointNum();
		if (startIndex > endIndex) {
			int temp = startIndex;
			startIndex = endIndex;
			endIndex = temp;
		}
		if (Math.max(startIndex, 0) == Math.min(endIndex, allPointNum - 1) || endIndex < 0 || startIndex > allPointNum - 1) {
			// 范围无效
			NmrDPLog.doubleProError(Messages.DriftCorrectProcess_RangeInvalid);
			return data;
		}
		// Range intersection.
		if (startIndex < 0) {
			startIndex = 0;
		}
		if (endIndex > (allPointNum - 1)) {
			endIndex = (allPointNum - 1);
		}
		try {
			IAlgorithm algorithm = Activator.getAlgorithm();
			if (null == algorithm) {
				return null;
			}

			int dim = acquStatusParams.getParameter("dimension").getIntValue();
			if (CommonStruct.Dimension.toDimension(dim).equals(CommonStruct.Dimension.DIM_1)) {
				NmrDPLog.proLogger().error("Dim1 is not supported.");
				return null;
			} else {
				int traceNumAll = data.getTraceNum();
				if (startIndex2 > endIndex2) {
					int temp = startIndex2;
					startIndex2 = endIndex2;
					endIndex2 = temp;
				}
				// The trace window is validated only on this non-1D path, with the same swap,
				// rejection and clamp rules as the point window.
				if (Math.max(startIndex2, 0) == Math.min(endIndex2, traceNumAll - 1) || endIndex2 < 0 || startIndex2 > traceNumAll - 1) {
					// 范围无效
					NmrDPLog.doubleProError(Messages.DriftCorrectProcess_RangeInvalid);
					return data;
				}
				// Range intersection.
				if (startIndex2 < 0) {
					startIndex2 = 0;
				}
				if (endIndex2 > (traceNumAll - 1)) {
					endIndex2 = (traceNumAll - 1);
				}

				// Each selected trace is fitted on its point-window copy and shifted only inside
				// that window. Traces outside startIndex2..endIndex2 stay untouched.
				for (int i = startIndex2; i <= endIndex2; i++) {
					Trace trace = data.getTrace(i);
					Trace tracePart = trace.clonePart(startIndex, endIndex);
					float[] currSpecData = ArrayUtils.reImToStagger(tracePart.getRealData(), tracePart.getImagData());
					float[] baseLineX = algorithm.polyBaseLineCorrectCalBaseLineX(tracePart.getRealData().length);
					float[] factorsValue_real = algorithm.polyBaseLineCorrectCalPolyFactor(currSpecData, 2, POLYORDER,
							baseLineX);
					float[] real = trace.getRealData();
					for (int j = startIndex; j <= endIndex; j++) {
						real[j] -= factorsValue_real[0];
					}
				}

				// One global refresh covers all the windowed changes.
				data.computeMaxMin();
			}
		} catch (Exception e) {
			e.printStackTrace();
			NmrDPLog.proLogger().error(e.getMessage());
		}

		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute end!");
		return null;
	}

	/**
	 * Windowed form of executeF1: only points startIndex..endIndex are visited, and each column is
	 * built from the traces in startIndex2..endIndex2.
	 */
	public AbstractFidSpectrumData executeF1ForPart(AbstractFidSpectrumData data, int startIndex, int endIndex,
			int startIndex2, int endIndex2) {
		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute begin!");
		if (null == data || data.getTraces().length < 1) {
			NmrDPLog.proLogger().warn("Invalid fid/spec data.");
			return null;
		}
		if (!acquStatusParams.contains("dimension")) {
			NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
			return null;
		}
		int allPointNum = data.getPointNum();
		if (startIndex > endIndex) {
			int temp = startIndex;
			startIndex = endIndex;
			endIndex = temp;
		}
		if (Math.max(startIndex, 0) == Math.min(endIndex, allPointNum - 1) || endIndex < 0 || startIndex > allPointNum - 1) {
			// 范围无效
			NmrDPLog.doubleProError(Messages.DriftCorrectProcess_RangeInvalid);
			return data;
		}
		// Range intersection.
		if (startIndex < 0) {
			startIndex = 0;
		}
		if (endIndex > (allPointNum - 1)) {
			endIndex = (allPointNum - 1);
		}
		try {
			IAlgorithm algorithm = Activator.getAlgorithm();
			if (null == algorithm) {
				return null;
			}

			int dim = acquStatusParams.getParameter("dimension").getIntValue();
			if (CommonStruct.Dimension.toDimension(dim).equals(CommonStruct.Dimension.DIM_1)) {
				NmrDPLog.proLogger().error("Dim1 is not supported.");
				return null;
			} else {
				int traceNumAll = data.getTraceNum();
				if (startIndex2 > endIndex2) {
					int temp = startIndex2;
					startIndex2 = endIndex2;
					endIndex2 = temp;
				}
				if (Math.max(startIndex2, 0) == Math.min(endIndex2, traceNumAll - 1) || endIndex2 < 0 || startIndex2 > traceNumAll - 1) {
					// 范围无效
					NmrDPLog.doubleProError(Messages.DriftCorrectProcess_RangeInvalid);
					return data;
				}
				// Range intersection.
				if (startIndex2 < 0) {
					startIndex2 = 0;
				}
				if (endIndex2 > (traceNumAll - 1)) {
					endIndex2 = (traceNumAll - 1);
				}

				// Buffer and X lengths both come from this count, so a window of traces 0..9 fits
				// 10 values per column.
				int traceNum = endIndex2 - startIndex2 + 1;
				// Points outside the point window keep their values, since the loop visits only
				// the clamped inclusive range.
				for (int i = startIndex; i <= endIndex; i++) {
					float[] currSpecData = new float[traceNum * 2];
					for (int j = startIndex2; j <= endIndex2; j++) {
						int index = j - startIndex2;
						currSpecData[index * 2] = data.getValue(true, j, i);
						currSpecData[index * 2 + 1] = data.getValue(false, j, i);
					}
					float[] baseLineX = algorithm.polyBaseLineCorrectCalBaseLineX(traceNum);
					float[] factorsValue_real = algorithm.polyBaseLineCorrectCalPolyFactor(currSpecData, 2, POLYORDER,
							baseLineX);

					// The offset fitted on the window's column is removed from just those traces'
					// real values at point i.
					for (int j = startIndex2; j <= endIndex2; j++) {
						float oriData = data.getValue(true, j, i);
						data.setValue(true, j, i, oriData - factorsValue_real[0]);
					}
				}

				data.computeMaxMin();
			}
		} catch (Exception e) {
			e.printStackTrace();
			NmrDPLog.proLogger().error(e.getMessage());
		}

		NmrDPLog.proLogger().debug("AutoBaselineProcess.execute end!");
		// As in the other methods, success is signalled only by the in-place change to data.
		return null;
	}

}
