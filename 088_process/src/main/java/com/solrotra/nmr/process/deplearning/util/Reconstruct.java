/*
 * Prepares a 2D non-uniform-sampling data set for an external reconstruction service and queues
 * the request. It does not wait for or handle the result. process works only on a clone of the
 * workspace. It optionally finds the F2 phase by autophase, transforms D1, applies the window and
 * phase along D2 through the algorithm service, and mixes the rows of echo-antiecho data. It then
 * picks the sampled rows listed in nuspt, writes them to a file and calls reconProcess.
 * reconProcess builds a pipe-separated package and passes it to the IExtsocket service.
 * positiveTransform and inverseTransform form a pair.
 */
package com.solrotra.nmr.process.deplearning.util;

import com.solrotra.nmr.common.param.WNMRParaName;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExtsocket;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.algorithm.FTCompositeProcess;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ArrayUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.deeplearning.language.Messages;
import com.solrotra.nmr.process.deplearning.Activator;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * 2D non-uniform-sampling reconstruction by deep learning: F2 phasing, direct-dimension processing,
 * F1 phasing, export of the sampled traces to data/nus/nusfid, then a request to the external
 * deep-learning service through IExtsocket. The result comes back as a nusOver package (NusRecon).
 */
public class Reconstruct {

	/**
	 * Used only in reconProcess, for service lookup errors; every other message goes through
	 * NmrDPLog.
	 */
	final Logger logger = LoggerFactory.getLogger("Reconstruct");
	/**
	 * The default of true is always replaced by the value given to the constructor.
	 */
	private boolean reCalPhaseForF2 = true;

	public Reconstruct(boolean reCalPhaseForF2) {
		this.reCalPhaseForF2 = reCalPhaseForF2;
	}

	/**
	 * Returns true once the request has been handed to the socket service.
	 */
	public boolean process(WorkSpace ws, NmrDataID id) {
		NmrDPLog.doubleProInfo(Messages.DisplayDialog_ReconstructStart);
		// Every failure path in process logs a message and returns false before anything is sent.
		if (ws == null || id == null) {
			NmrDPLog.proLogger().error("the input workspace is null");
			return false;
		}
		WorkSpace tempWs = null;
		try {
			// All parameter changes and spectrum replacements below happen on the clone tempWs,
			// never on ws.
			tempWs = ws.clone();
		} catch (CloneNotSupportedException e) {
			NmrDPLog.proLogger().error("failed to clone workspace " + e.getMessage());
			return false;
		}

		ParameterSet procActiveParaSet = tempWs.getParameterSet("procpara");
		String acqMode1_value = ParamSetUtils.getStrParamter(tempWs.getParameterSet("acquparas"), "acqmode1");
		// qf data is rejected here, before any processing; fnModeCode has no code for it either.
		if ("qf".equals(acqMode1_value)) {
			NmrDPLog.doubleProError(Messages.DeepleartDialog_UnsupportedMode + " " + acqMode1_value);
			return false;
		}

		if (reCalPhaseForF2) {
			// The phases are zeroed first, so the trial 2D transform gives an unphased spectrum
			// for autophase to measure. Its result then becomes the new zph and fph.
			ParamSetUtils.setParameter(procActiveParaSet, "zph", 0);
			ParamSetUtils.setParameter(procActiveParaSet, "fph", 0);
			FTCompositeProcess process = new FTCompositeProcess(tempWs);
			process.setExeAlgNames(FTCompositeProcess.WFMP_NAME);
			SpectrumData spec = process.executeFor2Dim(CommonStruct.DimensionType.D1,
					CommonStruct.DimensionType.D2);
			if (spec == null) {
				NmrDPLog.doubleProError(Messages.Reconstruct_wftFailed);
				return false;
			}
			// calD1PhByAph reads the spectrum of the workspace it is given, so the 2D spectrum is
			// put into a fresh WorkSpace.
			WorkSpace phWs = new WorkSpace();
			phWs.setSpectrumData(spec);
			float[] phD1 = calD1PhByAph(phWs);
			if (phD1 == null) {
				NmrDPLog.doubleProError(Messages.Reconstruct_calF2PhFailed);
				return false;
			}
			// Element 0 of the autophase result is stored as the zero-order phase and element 1 as
			// the first-order phase.
			ParamSetUtils.setParameter(procActiveParaSet, "zph", phD1[0]);
			ParamSetUtils.setParameter(procActiveParaSet, "fph", phD1[1]);
		}
		// The values are read back so the log shows the phases in use, whether they were
		// recalculated or came from the data set.
		Float zph = ParamSetUtils.getParamter(procActiveParaSet, "zph");
		Float fph = ParamSetUtils.getParamter(procActiveParaSet, "fph");
		NmrDPLog.doubleProDebug(Messages.Reconstruct_F2Ph + zph + ", " + fph);

		// D1: window, FT and phase; then window and phase along D2 (no FT, the service rebuilds the
		// missing rows in time domain).
		FTCompositeProcess process = new FTCompositeProcess(tempWs);
		process.setExeAlgNames(FTCompositeProcess.WFMP_NAME);
		AbstractFidSpectrumData fd = process.executeFor1Dim(CommonStruct.DimensionType.D1);
		// executeFor1Dim may return a non-spectrum AbstractFidSpectrumData; that case is handled
		// the same way as null.
		SpectrumData spec = fd instanceof SpectrumData ? (SpectrumData) fd : null;
		if (spec == null) {
			NmrDPLog.doubleProError(Messages.Reconstruct_wftFailed);
			return false;
		}
		// addPhForD2 works on the workspace's spectrum, so the D1 result has to be stored before
		// it is called.
		tempWs.setSpectrumData(spec);
		float[][][] arr_spec = addPhForD2(tempWs);
		if (arr_spec == null) {
			return false;
		}
		// Only the two echo-antiecho modes get their rows mixed. The mixing is done in place on
		// arr_spec, before any traces are picked.
		if ("echo-antiecho".equals(acqMode1_value) || "echo-antiecho-tppi".equals(acqMode1_value)) {
			positiveTransform(arr_spec);
		}
		// A new SpectrumData wraps the processed array so that getTrace below takes its rows from
		// it.
		spec = new SpectrumData();
		spec.setName("spec");
		spec.setData(arr_spec);

		String mask = ParamSetUtils.getStrParamter(tempWs.getParameterSet("acqupara"), "nuspt");
		if (mask == null || mask.isEmpty()) {
			NmrDPLog.proLogger().error("acquisition mask is empty.");
			return false;
		}
		// nuspt holds 1-based, comma-separated row numbers.
		String[] arr_mask = mask.split(",");
		List<Trace> listTraces = new LinkedList<>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < arr_mask.length; i++) {
			// For example, nuspt "3,7,12" picks traces 2, 6 and 11 and builds acquiredPt "2,6,11",
			// so the package carries 0-based indices. An entry that is not a number throws
			// NumberFormatException.
			int index = Integer.valueOf(arr_mask[i].trim()) - 1;
			listTraces.add(spec.getTrace(index));
			sb.append(index);
			if (i < arr_mask.length - 1) {
				sb.append(",");
			}
		}

		File dataFile = SystemPathManager.getDataPath();
		if (dataFile == null) {
			NmrLog4j.log("Get system data path failed!");
			return false;
		}
		File nusFile = new File(dataFile, "nus");
		if (!nusFile.exists()) {
			nusFile.mkdirs();
		}
		String fidPath = nusFile.getAbsolutePath() + "/" + "nusfid";
		File file = new File(fidPath);
		// Any nusfid file left from an earlier run is deleted before the new export.
		if (file.exists()) {
			file.delete();
		}
		new WnmrOut().exportNusData(listTraces, fidPath, false);
		NmrDPLog.doubleProInfo("Successfully exported nus data ");

		return reconProcess(tempWs, id, sb.toString(), fidPath, acqMode1_value);
	}

	/**
	 * Sends nusType|fidPath|fidRecPath|workspacePath|acquiredPt|dimension|targetFidPt|fnModeF1|fnModeF2|samplingRate,
	 * the request Reconstruct3D sends; a 2D data set has no F2 mode, sent as 0.
	 */
	private boolean reconProcess(WorkSpace ws, NmrDataID id, String acquiredPt, String fidPath, String acqMode1_value) {
		// fnModeCode returns null for every mode outside its five known modes, and then no package
		// is sent.
		String fnModeF1 = fnModeCode(acqMode1_value);
		if (fnModeF1 == null) {
			NmrDPLog.proLogger().error(Messages.DeepleartDialog_UnsupportedMode + " " + acqMode1_value);
			return false;
		}
		ParameterSet acquActiveParaSet = ws.getParameterSet("acqupara");
		// The target size is sent as "si-np1". For example, si 1024 and np1 128 give "1024-128".
		String np = ws.getParameterSet("procparas").getParameter("si").getStringValue();
		String np1 = acquActiveParaSet.getParameter("np1").getStringValue();
		String dimension = ws.getParameterSet("acquparas").getParameter("dimension").getStringValue();
		String samplingRate = "";
		try {
			// If getIntValue throws, the exception is caught and samplingRate stays empty, so the
			// check below returns false.
			samplingRate = String.valueOf(acquActiveParaSet.getParameter("samplingrate").getIntValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (samplingRate.isEmpty()) {
			NmrDPLog.proLogger().error("failed to get parameter samplingrate");
			return false;
		}
		String pkg = "nus_dl" + "|" + fidPath + "|" + fidPath + "_rec" + "|" + id.filePath + "|" + acquiredPt
				+ "|" + dimension + "|" + np + "-" + np1 + "|" + fnModeF1 + "|" + "0" + "|" + samplingRate;

		// The service is looked up again on every call; a missing reference ends the call with
		// false.
		ServiceReference ref = Activator.getContext().getServiceReference(IExtsocket.class.getName());
		if (ref == null) {
			logger.error("failed to get service IExtsocket");
			return false;
		}
		IExtsocket extsocket = (IExtsocket) Activator.getContext().getService(ref);
		if (extsocket == null) {
			logger.error("failed to find extsocket");
			return false;
		}
		extsocket.addClientPackage(pkg);
		// The reference is released only after the package has been queued. A result of true means
		// only that the package was handed over.
		Activator.getContext().ungetService(ref);
		return true;
	}

	/** Mode codes of the request (Reconstruct3D); qf and unknown modes give null. */
	private static String fnModeCode(String acqMode) {
		// For example, "tppi" maps to "3" and "echo-antiecho-tppi" maps to "6".
		if ("echo-antiecho".equals(acqMode)) {
			return "2";
		} else if ("tppi".equals(acqMode)) {
			return "3";
		} else if ("states-tppi".equals(acqMode)) {
			return "4";
		} else if ("states".equals(acqMode)) {
			return "5";
		} else if ("echo-antiecho-tppi".equals(acqMode)) {
			return "6";
		}
		return null;
	}

	/**
	 * Window function and phase correction along D2; returns the data or null.
	 */
	private static float[][][] addPhForD2(WorkSpace ws) {
		FTCompositeProcess process = new FTCompositeProcess(ws);
		// Only the window function runs through FTCompositeProcess along D2. Phase correction is
		// done afterwards by fPIF2DTransform, using the stored D2 phases.
		process.setExeAlgNames(new String[] { "windowfunction" });
		CommonStruct.DimensionType dimType = CommonStruct.DimensionType.D2;
		SpectrumData spec = (SpectrumData) process.executeFor1Dim(dimType);
		if (spec == null) {
			NmrDPLog.doubleProError(Messages.Reconstruct_wftFailed);
			return null;
		}
		float[][][] arr_spec = spec.toArray();
		String dimFlag = WNMRParaName.getParaNameFlagByDim(dimType);
		// An empty dimension flag selects acqmode1. The phase names use the flag as it is, so an
		// empty flag reads plain zph and fph.
		String acquMode_ex = dimFlag.isEmpty() ? "1" : dimFlag;
		CommonStruct.AcquMode acquMode = CommonStruct.AcquMode.getEnumValue(
				ws.getParameterSet("acquparas").getParameter("acqmode" + acquMode_ex).getStringValue());
		ParameterSet procActiveParaSet = ws.getParameterSet("procpara");
		float ph0 = ParamSetUtils.getParamter(procActiveParaSet, "zph" + dimFlag);
		float ph1 = ParamSetUtils.getParamter(procActiveParaSet, "fph" + dimFlag);
		IAlgorithm algorithm = Activator.getAlgorithm();
		if (algorithm == null) {
			return null;
		}
		// The acquisition mode and the dimension are passed as enum ordinals, and the same array
		// is then returned.
		algorithm.fPIF2DTransform(arr_spec, acquMode.ordinal(), dimType.ordinal(), ph0, ph1);
		return arr_spec;
	}

	/**
	 * Automatic phase (aph) of the F2 dimension from the workspace spectrum: [zph, fph] or null.
	 */
	public static float[] calD1PhByAph(WorkSpace tempWs) {
		if (tempWs == null || tempWs.getSpectrumData() == null) {
			NmrDPLog.proLogger().error("no spectrum to calculate the phase");
			return null;
		}
		IAlgorithm algorithm = Activator.getAlgorithm();
		// If Activator provides no algorithm service, the result is null, just as when there is no
		// spectrum.
		if (algorithm == null) {
			return null;
		}
		// The spectrum is turned into a 2D float array, and autoPhaseCorrect2D's result is
		// returned unchanged.
		float[][] phaseData = ArrayUtils.specDataToArray(tempWs.getSpectrumData());
		return algorithm.autoPhaseCorrect2D(phaseData);
	}

	/**
	 * Mixes each row pair (2i, 2i+1) of echo-antiecho data in place; inverseTransform undoes it.
	 */
	public static void positiveTransform(float[][][] data) {
		// Rows are paired as (0,1), (2,3) and so on; with an odd row count the last row is left
		// unchanged. Index 0 of the second axis is treated as the real part and index 1 as the
		// imaginary part.
		int halfRow = data.length / 2;
		int columns = data[0][0].length;
		for (int i = 0; i < halfRow; i++) {
			int fid0 = i * 2;
			int fid1 = fid0 + 1;
			for (int j = 0; j < columns; j++) {
				// For example, with row 0 = {1,5}/{2,6} and row 1 = {3,7}/{4,8}, column 0 gives
				// re0 = -4-2 = -6, im0 = 3+1 = 4, re1 = 3-1 = 2 and im1 = 4-2 = 2.
				float re0 = -data[fid1][1][j] - data[fid0][1][j];
				float im0 = data[fid1][0][j] + data[fid0][0][j];
				float re1 = data[fid1][0][j] - data[fid0][0][j];
				float im1 = data[fid1][1][j] - data[fid0][1][j];
				// All four values are computed before any is written, because each new value reads
				// both rows of the pair.
				data[fid0][0][j] = re0;
				data[fid0][1][j] = im0;
				data[fid1][0][j] = re1;
				data[fid1][1][j] = im1;
			}
		}
	}

	/**
	 * Undoes positiveTransform on each row pair (2i, 2i+1).
	 */
	public static void inverseTransform(float[][][] data) {
		int halfRow = data.length / 2;
		int columns = data[0][0].length;
		for (int i = 0; i < halfRow; i++) {
			int fid0 = i * 2;
			int fid1 = fid0 + 1;
			for (int j = 0; j < columns; j++) {
				// Continuing the example from positiveTransform: re0 = (4-2)/2 = 1, re1 = (4+2)/2
				// = 3, im0 = (-2+6)/2 = 2 and im1 = (2+6)/2 = 4, which restores 1, 2, 3, 4.
				float re0 = (data[fid0][1][j] - data[fid1][0][j]) / 2;
				float re1 = (data[fid0][1][j] + data[fid1][0][j]) / 2;
				float im0 = (-data[fid1][1][j] - data[fid0][0][j]) / 2;
				float im1 = (data[fid1][1][j] - data[fid0][0][j]) / 2;
				data[fid0][0][j] = re0;
				data[fid0][1][j] = im0;
				data[fid1][0][j] = re1;
				data[fid1][1][j] = im1;
			}
		}
	}
}
