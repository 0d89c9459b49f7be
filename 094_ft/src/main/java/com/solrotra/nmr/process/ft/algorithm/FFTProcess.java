/*
 * Turns time-domain FID data into spectrum data by Fourier transform, choosing the 1D path or the
 * 2D/3D path from the acquisition "dimension" parameter. execute first prepares the size parameter
 * through initialParas. fft1D then transforms each trace into a new list of traces, while fft2D
 * hands the whole data array to the platform algorithm and wraps the input's own traces. Both
 * paths copy the active size into the status set and rescale the display range through
 * refreshShowParas, and execute then clears the phase values and picks the display style in
 * resetParas. Failures inside the try block are logged and rethrown as one generic message.
 */
package com.solrotra.nmr.process.ft.algorithm;

import com.solrotra.nmr.common.param.WNMRParaName;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.AcquMode;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.others.ShowStyleParamsUtil;
import com.solrotra.nmr.process.common.utils.ArrayUtils;
import com.solrotra.nmr.process.common.utils.FFTUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;
import com.solrotra.nmr.process.ft.Activator;
import com.solrotra.nmr.process.ft.others.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFTProcess extends AbstractNmrProcess {

	@Override
	public AbstractFidSpectrumData execute(AbstractFidSpectrumData data)
			throws Exception {
		if (data == null) {
			NmrDPLog.proLogger().debug("Input data is null.");
			// Null input is returned unchanged rather than reported as a failure.
			return data;
		}

		// If the size parameter cannot be prepared, the input is returned untransformed.
		if (!initialParas())
			return data;

		SpectrumData newSpec = null;
		try {
			if (!acquStatusParams.contains("dimension")) {
				NmrDPLog.proLogger().error(Messages.FFTProcess_noDimInfo);
				throw new Exception(Messages.FFTProcess_noDimInfo);
			}
			int dim = acquStatusParams.getParameter("dimension").getIntValue();
			Dimension dimension = CommonStruct.Dimension.toDimension(dim);

			if (!procActiveParams.contains("si")) {
				NmrDPLog.proLogger().error("No si, cannot add fft.");
				throw new Exception("No si, cannot add fft.");
			}
			// For any dimension other than DIM_1, DIM_2 or DIM_3, newSpec stays null, so execute
			// returns null after resetParas.
			if (dimension.equals(Dimension.DIM_1)) {
				newSpec = fft1D(data);
			} else if (dimension.equals(Dimension.DIM_2)
					|| dimension.equals(Dimension.DIM_3))
				newSpec = fft2D(data);
			// This runs after either transform, including when fft2D has returned null early.
			resetParas(dimension);
		} catch (Exception e) {
			// Only the localized message of the cause is logged; the caller sees the fixed failure
			// message.
			NmrDPLog.doubleProError(e.getLocalizedMessage());
			throw new Exception(Messages.FFTProcess_ftFailed);
		}
		return newSpec;
	}

	private SpectrumData fft1D(AbstractFidSpectrumData data) throws Exception {
		int si = procActiveParams.getParameter("si").getIntValue();
		int arrayNum = data.getTraceNum();
		// The size must pass checkSiForFFT for this trace count before the work buffer is
		// allocated.
		if (!FFTUtils.checkSiForFFT(si, arrayNum, Dimension.DIM_1)) {
			NmrDPLog.proLogger().error(Messages.FFTProcess_invalidParamIn1DExp);
			throw new Exception(
					Messages.FFTProcess_invalidParamIn1DExp);
		}
		// The buffer holds si complex points as interleaved real/imag pairs, so it is twice si
		// long; for example, si 4096 gives 8192 floats. One buffer is reused for every trace.
		float temp[] = new float[si * 2];
		float res[][] = null;
		float revi[] = null;
		float imvi[] = null;
		List<Trace> traces = new ArrayList<Trace>();
		for (Trace trace : data.getTraces()) {
			float revi2[] = trace.getRealData();
			float imvi2[] = trace.getImagData();
			ArrayUtils.reImToStagger(revi2, imvi2, temp);
			res = FFTUtils.complexFloatFFT_1D(temp);
			// res 是一个二维数组，第一行为实数部分，第二行为虚数部分
			revi = res[0];
			imvi = res[1];
			// Each result becomes a new Trace, so the input traces are not modified on this path.
			traces.add(new Trace(revi, imvi));
			// Clearing the buffer after each trace keeps one trace's values from leaking into
			// positions that the next trace does not write.
			Arrays.fill(temp, 0f);
		}
		temp = null;
		SpectrumData newSpec = new SpectrumData();
		newSpec.setDimension(Dimension.DIM_1);
		newSpec.setTraces(traces);
		ShowStyleParamsUtil.initSpecStyleParam(procActiveParams,
				procStatusParams);
		// The old status size is read before it is overwritten, because refreshShowParas scales by
		// the ratio of the new size to the old one.
		int siOld = procStatusParams.getParameter("si").getIntValue();
		procStatusParams.getParameter("si").setValue(si);

		refreshShowParas((WorkSpace) procStatusParams.getParent(), siOld, si,
				getDimensionType());

		NmrDPLog.proLogger().debug("Add fft(si = " + si + ")."); //记录操作
		return newSpec;
	}

	/**
	 * The transform is done in place on the input's arrays, and the returned spectrum reuses the
	 * input's traces and 3D plane info instead of copying them.
	 */
	private SpectrumData fft2D(AbstractFidSpectrumData data) throws Exception {
		WorkSpace ws = (WorkSpace) procStatusParams.getParent();
		int currChannel = ws.getCurrchannel();
		// These suffixes select the channel- and dimension-specific names, such as "acqmode" plus
		// the acquisition suffix and "si" plus the processing suffix.
		String specialAcquAppend = ParameterManager.getSpecialAcquName(
				currChannel, dimensionType);
		String procAppend = ParameterManager.getProcAppendName(dimensionType);
		// 参数可能为空
		if (!acquStatusParams.contains("acqmode" + specialAcquAppend)) {
			NmrDPLog.doubleProError(Messages.FFTProcess_noAcqMode);
			// A missing acquisition mode is logged and yields null without an exception, so
			// execute returns a null spectrum.
			return null;
		}
		if (!procActiveParams.contains("si" + procAppend)) {
			NmrDPLog.proLogger().error("No si1, cannot add fft.");
			throw new Exception("No si1, cannot add fft.");
		}
		String acquModeFlag = specialAcquAppend;
		String acquModeValue = acquStatusParams
				.getParameter("acqmode" + acquModeFlag).getStringValue();
		// The mode's enum ordinal is the code passed to the algorithm, along with the dimension
		// type's ordinal.
		AcquMode acquMode = CommonStruct.AcquMode.getEnumValue(acquModeValue);

		IAlgorithm algorithm = Activator.getAlgorithm();
		if (algorithm == null)
			return null;
		float[][][] data2D = data.toArray();
		// The result is never read back from data2D; the spectrum below takes data.getTraceList(),
		// so the transform reaches it only through arrays shared with those traces.
		algorithm.fFT2DTransform(data2D, acquMode.ordinal(),
				dimensionType.ordinal());

		int si1 = procActiveParams.getParameter("si" + procAppend)
				.getIntValue();	
		NmrDPLog.proLogger().debug(
				"Add fft(si" + procAppend + " = " + si1 + ").");
		int si1Old = procStatusParams.getParameter("si" + procAppend)
				.getIntValue();
		procStatusParams.getParameter("si" + procAppend).setValue(si1);

		refreshShowParas((WorkSpace) procStatusParams.getParent(), si1Old, si1,
				getDimensionType());

		SpectrumData newSpec = new SpectrumData();
		newSpec.setDimension(data.getDimension());
		newSpec.setTraces(data.getTraceList());
		newSpec.setPlaneInfoFor3D(data.getPlaneInfoFor3D());
		// Values changed in place, so each trace's cached minimum and maximum are recomputed.
		for (Trace trace : newSpec.getTraces()) {
			trace.computeMinMax();
		}
		return newSpec;
	}

	/**
	 * Phase values are zeroed only when both zph and fph exist. The style defaults to PHASED and
	 * becomes ABSOLUTE only for a 2D or higher dimension acquired in QF mode. The suffix comes
	 * from the field dimensionType, not from the dimension argument.
	 */
	private void resetParas(Dimension dimension) {
		String append = WNMRParaName.getParaNameFlagByDim(dimensionType);
		if (procStatusParams.contains("zph" + append)
				&& procStatusParams.contains("fph" + append)) {
			procStatusParams.getParameter("zph" + append).setValue(0);
			procStatusParams.getParameter("fph" + append).setValue(0);
		}
		String specstyleValue = ShowStyleParamsUtil.PHASED;
		if (dimension.ordinal() >= Dimension.DIM_2.ordinal()) {
			String acqmodeValue = acquStatusParams.getParameter(
					"acqmode" + append).getStringValue();
			if (acqmodeValue.equals(AcquMode.QF.toString())) {
				specstyleValue = ShowStyleParamsUtil.ABSOLUTE;
			}
		}
		ParamSetUtils.setParameter(procActiveParams, procStatusParams,
				"specstyle", specstyleValue);
	}

	/**
	 * Keeps the visible region proportional when the size changes. For example, x_start 100 with
	 * siOld 1024 and si 2048 becomes 100 * 2048 / 1024 = 200. An unchanged size returns at once.
	 */
	private void refreshShowParas(WorkSpace ws, int siOld,
			int si, DimensionType dim) {
		if (siOld == si) {
			return;
		}
		try {
			ParameterSet showParaSet = ws
					.getParameterSet("specshowparas");
			if (showParaSet == null)
				return;
			String startName = "x_start", endName = "x_end";
			// For the D2 dimension the y-axis range is rescaled instead of the x-axis range.
			if (dim == DimensionType.D2) {
				startName = "y_start";
				endName = "y_end";
			}
			Parameter xStartPara = showParaSet.getParameter(startName);
			Parameter xEndPara = showParaSet.getParameter(endName);
			float xStart = (float) xStartPara.getDoubleValue();
			float xEnd = (float) xEndPara.getDoubleValue();
			xStartPara.setValue(xStart * si / siOld);
			xEndPara.setValue(xEnd * si / siOld);
		} catch (Exception e) {
			NmrDPLog.proLogger().error("After ft refreshShowParas failed!");
		}
	}

	/**
	 * Registers the dimension-suffixed "si" as a PROC parameter across the active and status sets;
	 * a false result makes execute skip the transform.
	 */
	private boolean initialParas() {
		String nameEx = WNMRParaName.getParaNameFlagByDim(dimensionType);
		String[] paras = { "si" + nameEx };
		return ParameterManager.initialWsParas(procActiveParams,
				procStatusParams, CommonStruct.ParaType.PROC, paras);
	}
}
