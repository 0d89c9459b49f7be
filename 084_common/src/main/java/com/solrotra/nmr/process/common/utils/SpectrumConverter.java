/*
 * Turns a complex spectrum into a magnitude (absolute) spectrum or a power spectrum, writing the
 * results into the given SpectrumData in place. Both conversions first work on each point of every
 * trace. For DIM_2 data that is not in QF mode, they then pair trace j with trace j + traceNum/2
 * to combine values along F1. Min/max is recomputed after each pass, and the result is tagged
 * through the specType attribute.
 */
package com.solrotra.nmr.process.common.utils;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.process.common.others.NmrDPLog;

/**
 * 将复谱幅值取绝对值
 *
 */
public class SpectrumConverter {

	private SpectrumData spectrum;

	private CommonStruct.Dimension dimension;

	/**
	 * Starts as UNDEFINED, so the two-argument constructor always gets the F1 pairing step for
	 * DIM_2 data.
	 */
	private CommonStruct.AcquMode acquMode = CommonStruct.AcquMode.UNDEFINED;

	public SpectrumConverter(SpectrumData spectrum, CommonStruct.Dimension dimension) {
		this.spectrum = spectrum;
		this.dimension = dimension;
	}

	public SpectrumConverter(SpectrumData spectrum, CommonStruct.Dimension dimension, CommonStruct.AcquMode acquMode) {
		this(spectrum, dimension);
		this.acquMode = acquMode;
	}

	public SpectrumData convertToAbsolute() {
		if (spectrum == null) {
			NmrDPLog.proLogger().error("Spectrum is null.");
			return null;
		}

		int traceNum = spectrum.getTraceNum();
		int pointNum = spectrum.getPointNum();
		// foreach trace
		for (Trace trace : spectrum.getTraces()) {
			// use real to store data
			float[] real = trace.getRealData();
			float[] imag = trace.getImagData();
			// foreach point
			for (int k = 0; k < pointNum; k++) {
				// This is the modulus of each point. For example, real 3 and imaginary 4 give 5,
				// and the imaginary part becomes 0.
				real[k] = (float) Math.sqrt(Math.pow(real[k], 2) + Math.pow(imag[k], 2));
				imag[k] = 0;
			}
			// recompute minMax
			trace.computeMinMax();
		}

		if (dimension.equals(CommonStruct.Dimension.DIM_2) && !acquMode.equals(CommonStruct.AcquMode.QF)) {
			// With an odd count, the last trace is left unpaired. For example, 5 traces give pairs
			// (0,2) and (1,3), and trace 4 is not touched.
			int halfTrace = traceNum / 2;
			float[][][] data = spectrum.toArray();

			float rr, ri, ir, ii;

			// foreach point
			for (int i = 0; i < pointNum; i++) {
				for (int j = 0; j < halfTrace; j++) {
					rr = data[j][0][i];
					ir = data[j][1][i];
					ri = data[j+halfTrace][0][i];
					ii = data[j+halfTrace][1][i];

					// Trace j takes the modulus of the two real rows, and trace j + halfTrace
					// takes the modulus of the two imaginary rows.
					data[j][0][i] = (float) Math.sqrt(Math.pow(rr, 2) + Math.pow( ri, 2));
					data[j][1][i] = 0;
					data[j+halfTrace][0][i] = (float) Math.sqrt(Math.pow(ir, 2) + Math.pow(ii, 2));
					data[j+halfTrace][1][i] = 0;
				}
			}
			// recompute minMax
			for(Trace trace : spectrum.getTraces()){
				trace.computeMinMax();
			}
		}

		// spectrum type
		spectrum.removeAttribute("specType");
		// The existing specType is removed first, so the new value of 5 replaces it.
		spectrum.addAttribute("specType", String.valueOf(5));
		return spectrum;
	}

	/**
	 * 计算功率谱:
	 * 1. 复数谱对实部和虚部求平方相加
	 * 2. 幅值归一化
	 */
	public SpectrumData convertToPower(){
		if (spectrum == null) {
			NmrDPLog.proLogger().error("Spectrum is null.");
			return null;
		}

		int traceNum = spectrum.getTraceNum();
		int pointNum = spectrum.getPointNum();
		// The divisor is the largest magnitude among the spectrum's min/max values, taken before
		// any point changes.
		float maxPhasedValue = getMaxAbs(spectrum.getMinMax());
		float realValue = 0;
		float imagValue = 0;

		float[][][] data = spectrum.toArray();
		for (int i = 0; i < traceNum; i++) {
			for (int j = 0; j < pointNum; j++) {
				realValue = data[i][0][j];
				imagValue = data[i][1][j];
				// square sum and normalize
				data[i][0][j] = (float) ((Math.pow(realValue, 2) + Math.pow(imagValue, 2)) / maxPhasedValue);
				data[i][1][j] = 0;
			}
			// update trace min & max
			spectrum.getTrace(i).computeMinMax();
		}
		// process 2D f1
		if (dimension == CommonStruct.Dimension.DIM_2 && acquMode != CommonStruct.AcquMode.QF) {
			int halfTrace = traceNum / 2;
			// get data
			float[][][] f1Data = spectrum.toArray();
			// foreach point
			for (int i = 0; i < pointNum; i++) {
				// foreach area
				for (int j = 0; j < halfTrace; j++) {
					float rr = f1Data[j][0][i];
					float ir = f1Data[j][1][i];
					float ri = f1Data[j+halfTrace][0][i];
					float ii = f1Data[j+halfTrace][1][i];
					// sum the already normalized powers
					f1Data[j][0][i] = rr + ri;
					f1Data[j][1][i] = 0;
					f1Data[j+halfTrace][0][i] = ir + ii;
					f1Data[j+halfTrace][1][i] = 0;
				}
			}
			// recompute minMax
			for (Trace trace : spectrum.getTraces()) {
				trace.computeMinMax();
			}
		}
		// spectrum type
		spectrum.removeAttribute("specType");
		// The specType is replaced by 6 to mark a power spectrum.
		spectrum.addAttribute("specType", String.valueOf(6));
		return spectrum;
	}

	/**
	 * Returns the largest absolute value, or 0 for an empty array. For example, {-8, 4} gives 8.
	 * Because maxAbs starts at 0, the result is never negative.
	 */
	private float getMaxAbs(float[] datas) {
		int length = datas.length;

		if (length == 0)
			return 0;

		float maxAbs = 0;
		for (float data : datas) {
			if (Math.abs(data) > maxAbs)
				maxAbs = Math.abs(data);
		}
		return maxAbs;
	}
}
