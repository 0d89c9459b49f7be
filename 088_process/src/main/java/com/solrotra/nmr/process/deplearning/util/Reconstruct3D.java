/*
 * Runs deep-learning reconstruction of non-uniformly sampled 3D NMR data in the active workspace.
 * process drives the whole path. It can first derive the F3 phase by a full transform and
 * automatic phasing. It then applies the window function and Fourier transform along D1, and
 * phases each indirect dimension plane by plane through addPhForIndirectDim, rewriting the spec
 * tree in the data file in place. Finally it picks the acquired traces named by the nuspt mask,
 * exports them to a nusfid file under the system data path, and hands a pipe-delimited job string
 * to the IExtsocket service through reconProcess. Each step reads back what the previous one wrote
 * to the same spec tree, so the order matters.
 */
package com.solrotra.nmr.process.deplearning.util;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.param.WNMRParaName;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExtsocket;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.algorithm.FTCompositeProcess;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.FFTUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.deeplearning.language.Messages;
import com.solrotra.nmr.process.deplearning.Activator;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class Reconstruct3D {

	final Logger logger = LoggerFactory.getLogger("Reconstruct");
	/**
	 * When true, process overwrites zph and fph with an automatically calculated F3 phase; when
	 * false it uses whatever zph and fph already hold.
	 */
	private boolean reCalPhaseForF3 = true; 

	public Reconstruct3D(boolean reCalPhaseForF3) {
		this.reCalPhaseForF3 = reCalPhaseForF3;
	}

	/**
	 * 3d nus reconstruction.
	 */
	public void process() {

		NmrDPLog.doubleProInfo(Messages.DisplayDialog_ReconstructStart);

		NmrDataCenter dataCenter = NmrDataCenter.getInstance();
		WorkSpace activeWS = dataCenter.getActiveWorkSpace();
		// id supplies the data file path and tree path that every later read and write uses.
		NmrDataID id = dataCenter.getActiveNmrDataSetID();
		if (activeWS == null) {
			NmrDPLog.proLogger().error("No active workspace!");
			return;
		}

		ParameterSet procActiveParaSet = activeWS.getParameterSet("procpara");

		String acqMode1_value = ParamSetUtils.getStrParamter(
				activeWS.getParameterSet("acquparas"), "acqmode1");
		String acqMode2_value = ParamSetUtils.getStrParamter(
				activeWS.getParameterSet("acquparas"), "acqmode2");

		// Quadrature-free ("qf") acquisition in either indirect dimension is rejected here, before
		// any data is touched; reconProcess checks the modes again when coding them.
		if ("qf".equals(acqMode1_value)
				|| "qf".equals(acqMode2_value)) {
			NmrDPLog.doubleProError(Messages.DeepleartDialog_UnsupportedMode
					+ " " + acqMode1_value);
			return;
		}

		if (reCalPhaseForF3) {
			// The phase is zeroed first, so the full transform below yields an unphased spectrum
			// for calD1PhByAph to work on.
			ParamSetUtils.setParameter(procActiveParaSet, "zph",0);
			ParamSetUtils.setParameter(procActiveParaSet, "fph",0);
			
			NmrDPLog.doubleProInfo("Start to calculate F3's phase");
			
			boolean result = FFTUtils.do3DFTProcess_ForAllDim(id.filePath,
					id.treePath,activeWS, "wft", FTCompositeProcess.WFMP_NAME, false);
			if (!result) {
				NmrDPLog.doubleProError(Messages.Reconstruct_wftFailed);
				return;
			}
			
			// Only the first F3-F2 plane (index 0) is read and wrapped in a scratch workspace to
			// estimate the phase; phD1[0] becomes zph and phD1[1] becomes fph.
			SpectrumData spe = this.readSpecData(activeWS, 0, id);
			WorkSpace ws=new WorkSpace();
			ws.setSpectrumData(spe);
			
			float[] phD1 = Reconstruct.calD1PhByAph(ws);

			if (phD1 == null) {
				NmrDPLog.doubleProError("The calculation for F3 phase failed ");
				return;
			} else {
				logger.debug("ph:" + phD1[0] + "," + phD1[1]);
				ParamSetUtils.setParameter(procActiveParaSet, "zph",phD1[0]);
				ParamSetUtils.setParameter(procActiveParaSet, "fph",phD1[1]);
			}
		}

		Float zph = ParamSetUtils.getParamter(procActiveParaSet, "zph");
		Float fph = ParamSetUtils.getParamter(procActiveParaSet, "fph");

		NmrDPLog.doubleProDebug("F3's phase: " + zph + ", " + fph);
		
		// firstly, wfp all data
		NmrDPLog.doubleProInfo("wft for D1");
		// wfpForD1 transforms along D1 only; the indirect dimensions are phased separately below.
		boolean result = this.wfpForD1(activeWS, id);
		if (!result) {
			NmrDPLog.doubleProError(Messages.Reconstruct_wftFailed);
			return;
		}

		// then, add ph for the indirect dimensions
		if (!addPhForIndirectDim(id, activeWS, CommonStruct.DimensionType.D2)) {
			NmrDPLog.doubleProError("Failed to add ph for D2");
			return;
		}

		// D3 is handled after D2, and both read and rewrite the spec tree in the data file.
		if (!addPhForIndirectDim(id, activeWS, CommonStruct.DimensionType.D3)) {
			NmrDPLog.doubleProError("Failed to add ph for D3");
			return;
		}

		//finally ,export nusfid
		ParameterSet acquActiveParaSet = activeWS.getParameterSet("acqupara");
		// The mask comes from the active acquisition set "acqupara", while np1 and the modes come
		// from the status set "acquparas".
		String mask = ParamSetUtils.getStrParamter(acquActiveParaSet, "nuspt");
		if (mask == null || mask.isEmpty()) {
			NmrDPLog.proLogger().error("acquisition mask is empty.");
			return;
		}

		// 確定需要提取的帧索引
		int np1 = ParamSetUtils.getIntParamter(
				activeWS.getParameterSet("acquparas"), "np1");
		String[] indexs = mask.split(";"); // (1,1);(1,5);(1,9);(1,13) 數據中包含
											// 的頻率索引, 即代表壓縮後的時域索引

		StringBuilder sb = new StringBuilder();
		List<Integer> indexsList = new LinkedList<>();
		for (String indexString : indexs) { // indexString: (1,1) (1,5) (1,9)
											// (1,13)
			int charIndex = indexString.indexOf(",");
			// Each entry "(a,b)" gives the 1-based np2 and np1 positions; substring(1, comma)
			// skips the opening parenthesis.
			int np2Index = Integer.parseInt(indexString.substring(1, charIndex));
			int np1Index = Integer
					.parseInt(indexString.substring(charIndex + 1,
							indexString.lastIndexOf(")")));
			// Converts the entry to a 0-based linear index with np1 traces per plane: with np1 =
			// 16, "(1,5)" gives 0*16+4 = 4 and "(2,3)" gives 1*16+2 = 18.
			int index = (np2Index - 1) * np1 + (np1Index - 1);
			indexsList.add(index);
		}
		// Sorting groups the indices of the same plane together, so the loop below reads each
		// plane at most once.
		Collections.sort(indexsList);

		List<Trace> tracesList = new LinkedList<>();
		SpectrumData specData = null;
		int lastIndex = -1;
		for (int i = 0; i < indexsList.size(); i++) {
			int index = indexsList.get(i);

			// quotient selects the F3-F2 plane and remainder the trace within it; index 18 with
			// np1 = 16 gives plane 1, trace 2. A plane is read again only when quotient changes.
			int quotient = index / np1;
			int remainder = index % np1;
			if (quotient != lastIndex) {
				lastIndex = quotient;
				specData = readSpecData(activeWS, quotient, id);

				// A failed plane read aborts the whole export, not just this trace.
				if (specData == null) {
					NmrDPLog.doubleProInfo("read spec at F3-F2-" + quotient
							+ " failed");
					return;
				}
			}
			tracesList.add(specData.getTrace(remainder));

			// acquiredPt lists the 0-based indices in ascending order, comma-separated, for
			// example "4,18".
			sb.append(index);
			if (i < indexsList.size() - 1) {
				sb.append(",");
			}
		}

		String acquiredPt = sb.toString();
		System.out.println("TraceNum:" + indexsList.size());
		System.out.println("acquiredPt:" + acquiredPt);

		WnmrOut wnmrout = new WnmrOut();
		File dataFile = SystemPathManager.getDataPath();
		if (dataFile == null) {
			NmrLog4j.log("Get system data path failed!");
			return;
		}

		File nusFile = new File(dataFile, "nus");
		if (!nusFile.exists()) {
			nusFile.mkdirs();
		}
		String newfidpath = nusFile.getAbsolutePath() + "/"
				+ "nusfid";
		File file = new File(newfidpath);
		// Any existing nusfid is removed before export; reconProcess builds the same path and
		// names it as the job input.
		if (file.exists()) {
			file.delete();
		}

		wnmrout.exportNusData(tracesList, newfidpath, false);

		NmrDPLog.doubleProInfo("Successfully exported nus data ");

		// A true result only means the job string was handed to the socket service.
		if (!reconProcess(activeWS, id, acquiredPt)) {
			NmrDPLog.doubleProError("failed to reconstruct by deep learning!");
			return;
		}

	}

	/**
	 * Builds the reconstruction job string and passes it to the IExtsocket OSGi service. It
	 * returns false if the data path, either acquisition mode, the sampling rate or the service is
	 * unavailable, and true once the package is added.
	 */
	private boolean reconProcess(WorkSpace ws, NmrDataID id, String acquiredPt) {
		NmrDPLog.proLogger().info("Start to Reconstruct3D");

		File dataFile = SystemPathManager.getDataPath();
		if (dataFile == null) {
			NmrLog4j.log("Get system data path failed!");
			return false;
		}

		File nusFile = new File(dataFile, "nus");
		if (!nusFile.exists()) {
			nusFile.mkdirs();
		}
		String fidPath = nusFile.getAbsolutePath() + "/"
				+ "nusfid";
		// The reconstructed output path is the input path with "_rec" appended.
		String fidRecPath = nusFile.getAbsolutePath() + "/"
				+ "nusfid" + "_rec";
		String workspacePath = id.filePath;

		ParameterSet acquActiveParaSet = ws.getParameterSet("acqupara");
		ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");
		ParameterSet procStatusParaSet = ws.getParameterSet("procparas");

		String nusType = "nus_dl";

		String np = procStatusParaSet.getParameter("si").getStringValue();
		String np1 = acquStatusParaSet.getParameter("np1").getStringValue();
		String np2 = acquStatusParaSet.getParameter("np2").getStringValue();
		// Joins si, np1 and np2 as "si-np1-np2", for example "1024-64-64".
		String targetFidPt = np + "-" + np1 + "-" + np2;

		String fnModeF1Value1 = acquStatusParaSet.getParameter("acqmode1")
				.getStringValue();
		String fnModeF1Value2 = acquStatusParaSet.getParameter("acqmode2")
				.getStringValue();
		String fnModeF1 = "";
		String fnModeF2 = "";
		// Each mode maps to a numeric code: echo-antiecho 2, tppi 3, states-tppi 4, states 5,
		// echo-antiecho-tppi 6; qf and unknown strings end the call with false.
		if (fnModeF1Value1.equals("qf")) {
			fnModeF1 = "1";
			NmrDPLog.doubleProError(Messages.DeepleartDialog_UnsupportedMode
					+ " " + fnModeF1Value1);
			return false;
		} else if (fnModeF1Value1.equals("echo-antiecho")) {
			fnModeF1 = "2";
		} else if (fnModeF1Value1.equals("tppi")) {
			fnModeF1 = "3";
		} else if (fnModeF1Value1.equals("states-tppi")) {
			fnModeF1 = "4";
		} else if (fnModeF1Value1.equals("states")) {
			fnModeF1 = "5";
		} else if (fnModeF1Value1.equals("echo-antiecho-tppi")) {
			fnModeF1 = "6";
		} else {
			NmrDPLog.proLogger().error(
					Messages.DeepleartDialog_UnsupportedMode + " "
							+ fnModeF1Value1);
			return false;
		}

		// Same mapping, applied to acqmode2.
		if (fnModeF1Value2.equals("qf")) {
			fnModeF2 = "1";
			NmrDPLog.doubleProError(Messages.DeepleartDialog_UnsupportedMode
					+ " " + fnModeF1Value2);
			return false;
		} else if (fnModeF1Value2.equals("echo-antiecho")) {
			fnModeF2 = "2";
		} else if (fnModeF1Value2.equals("tppi")) {
			fnModeF2 = "3";
		} else if (fnModeF1Value2.equals("states-tppi")) {
			fnModeF2 = "4";
		} else if (fnModeF1Value2.equals("states")) {
			fnModeF2 = "5";
		} else if (fnModeF1Value2.equals("echo-antiecho-tppi")) {
			fnModeF2 = "6";
		} else {
			NmrDPLog.proLogger().error(
					Messages.DeepleartDialog_UnsupportedMode + " "
							+ fnModeF1Value2);
			return false;
		}

		String dimension = acquStatusParaSet.getParameter("dimension")
				.getStringValue();

		String samplingRate = "";
		// A failed read of samplingrate leaves the string empty, and the check below turns that
		// into a false return.
		try {
			samplingRate = String.valueOf(acquActiveParaSet.getParameter(
					"samplingrate").getIntValue());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (samplingRate.isEmpty()) {
			NmrDPLog.proLogger().error("failed to get parameter samplingrate");
			return false;
		}

		// nusType|fidPath|fidRecPath|workspacePath|acquiredPt|dimension|targetFidPt|fnModeF1|fnModeF2|samplingRate
		String pkg = nusType + "|" + fidPath + "|" + fidRecPath + "|"
				+ workspacePath + "|" + acquiredPt + "|" + dimension + "|"
				+ targetFidPt + "|" + fnModeF1 + "|" + fnModeF2 + "|"
				+ samplingRate;

		// The service is looked up on each call and released with ungetService after the package
		// is handed over.
		ServiceReference ref = Activator.getContext().getServiceReference(
				IExtsocket.class.getName());
		if (ref == null) {
			this.logger.error("failed to get service IExtsocket");
			return false;
		}

		IExtsocket extsocket = (IExtsocket) Activator.getContext().getService(
				ref);
		if (extsocket == null) {
			this.logger.error("failed to find extsocket");
			return false;
		}

		extsocket.addClientPackage(pkg);

		Activator.getContext().ungetService(ref);

		return true;
	}

	/**
	 * Applies the window function and phase correction along one indirect dimension (D2 or D3) to
	 * every plane of the 3D spec tree, writing each plane back in place. It returns true without
	 * touching data when the window contains "no", both phases are below 1e-6 and the mode is not
	 * echo-antiecho. Any read, processing or write failure returns false.
	 */
	private boolean addPhForIndirectDim(NmrDataID id, WorkSpace ws,
			CommonStruct.DimensionType dimType) {
		NmrDPLog.proLogger().debug(
				"add ph start with : " + dimType.toString());

		String dimFlag = WNMRParaName.getParaNameFlagByDim(dimType);
		// acquMode_ex falls back to "1" when the dimension flag is empty; only the acqmode lookup
		// inside the loop uses it, while the other parameter names use dimFlag as is.
		String acquMode_ex = dimFlag;
		if (acquMode_ex.isEmpty()) {
			acquMode_ex = "1";
		}

		ParameterSet procActiveParaSet = ws.getParameterSet("procpara");
		ParameterSet statusAcquParams = ws.getParameterSet("acquparas");

		String wdw = ParamSetUtils.getStrParamter(procActiveParaSet, "wdw"
				+ dimFlag);
		float ph0 = ParamSetUtils.getParamter(procActiveParaSet, "zph"
				+ dimFlag);
		float ph1 = ParamSetUtils.getParamter(procActiveParaSet, "fph"
				+ dimFlag);

		String acqMode_value = ParamSetUtils.getStrParamter(statusAcquParams,
				"acqmode" + dimFlag);
		boolean needTransform = false;
		// needTransform marks echo-antiecho acquisition, which also gets positiveTransform after
		// phasing.
		if (CommonStruct.AcquMode.ECHOANTIECHO.toString()
				.equals(acqMode_value)
				|| CommonStruct.AcquMode.EchoAntiechoTPPI.toString().equals(
						acqMode_value)) {
			needTransform = true;
		}

		if (wdw.contains("no") && Math.abs(ph0) < 0.000001
				&& Math.abs(ph1) < 0.000001 && !needTransform) {
			return true;
		}

		File nmrFile = new File(id.filePath);
		String specTreePath = id.treePath + "/spec";
		WnmrIn in = new WnmrIn();
		WnmrOut out = new WnmrOut();

		int[] blockNums = null;
		try {
			blockNums = in.read3DBlockNums(nmrFile, specTreePath);
		} catch (com.solrotra.nmr.common.exception.HDFException e) {
			NmrDPLog.proLogger().error(
					"Read blocknums failed: " + nmrFile.getAbsoluteFile()
							+ "  " + specTreePath);
			return false;
		}

		// Block counts come in F3, F2, F1 order.
		int specF3Num = blockNums[0];
		int specF2Num = blockNums[1];
		int specF1Num = blockNums[2];

		int traceNum = 0;
		int planeNum = 0;
		String planeInfo = "";

		// For D2, each F3-F2 plane holds F2 traces, with one plane per F1 block; for D3, the F3-F1
		// planes hold F1 traces and are counted over F2.
		if (dimType == CommonStruct.DimensionType.D2) {
			traceNum = specF2Num;
			planeNum = specF1Num;
			planeInfo = "F3-F2";
		} else if (dimType == CommonStruct.DimensionType.D3) {
			traceNum = specF1Num;
			planeNum = specF2Num;
			planeInfo = "F3-F1";
		} else {
			NmrDPLog.doubleProError("Input DimensionType is invalid.");
			return false;
		}

		// One buffer of F3 points by traceNum traces is reused for every plane read.
		SpectrumData specBeforeFT = new SpectrumData("spec",
				CommonStruct.Dimension.DIM_2, specF3Num, traceNum);

		String indexInfo = "";

		NmrDPLog.doubleProInfo("add ph for " + dimType.toString());
		for (int i = 0; i < planeNum; i++) {

			indexInfo = planeInfo + "-" + i;

			try {
				in.read3DPartFidSpetrumInNmrFile(nmrFile, specTreePath,
						indexInfo, specBeforeFT, true, "", false);
			} catch (com.solrotra.nmr.common.exception.HDFException e) {
				NmrDPLog.doubleProError("failed read 3D Spetrum In NmrFile");
				return false;
			}

			// The plane is installed as the workspace spectrum, so the FTCompositeProcess built on
			// ws below sees this plane.
			ws.setSpectrumData(specBeforeFT);

			String[] algorithms = new String[1];
			algorithms[0] = "windowfunction";

			FTCompositeProcess process = new FTCompositeProcess(ws);
			process.setExeAlgNames(algorithms);
			// Only the window function runs here, and only along dimType.
			SpectrumData spec = (SpectrumData) process
					.executeFor1Dim(dimType);
			if (spec == null) {
				NmrDPLog.doubleProError(Messages.Reconstruct_wftFailed);
				return false;
			}

			float[][][] arr_spec = spec.toArray();

			ParameterSet acquStatusParams = ws.getParameterSet("acquparas");
			CommonStruct.AcquMode acquMode = CommonStruct.AcquMode
					.getEnumValue(acquStatusParams.getParameter(
							"acqmode" + acquMode_ex).getStringValue());
			IAlgorithm algorithm = Activator.getAlgorithm();
			if (algorithm == null) {
				return false;
			}

			// The array is phased with ph0 and ph1, with the acquisition mode and dimension passed
			// as their ordinals.
			algorithm.fPIF2DTransform(arr_spec, acquMode.ordinal(),
					dimType.ordinal(), ph0, ph1);
			if (needTransform) {
				Reconstruct.positiveTransform(arr_spec); // 将所有负值转为正值
			}

			try {
				// spec is written back under the same plane name, replacing the plane that was
				// read.
				out.write3DPartFidSpetrumInNmrFile(nmrFile, specTreePath,
						indexInfo, spec, true, "", false);
			} catch (com.solrotra.nmr.common.exception.HDFException e) {
				NmrDPLog.doubleProError("failed write 3D Spetrum In NmrFile");
				return false;
			}
		}

		NmrDPLog.proLogger().debug(
				"add ph finish with : " + dimType.toString());

		return true;
	}

	/**
	 * Applies the window function and FT along D1 only, using the "wftf3" command, over the whole
	 * 3D data in the file.
	 */
	private boolean wfpForD1(WorkSpace ws, NmrDataID id) {
		return FFTUtils.do3DFTProcess_ForOneDim(id.filePath, id.treePath, ws,
				"wftf3", FTCompositeProcess.WFMP_NAME, CommonStruct.DimensionType.D1);
	}

	/**
	 * Reads the F3-F2 plane with the given index into a new 2D SpectrumData of F3 points by F2
	 * traces. It returns null when the block counts or the plane cannot be read.
	 */
	private SpectrumData readSpecData(WorkSpace tempWs, int index, NmrDataID id) {
		WnmrIn wnmrIn = new WnmrIn();
		String nmrFilePath = id.filePath;
		String treePath = id.treePath;
		String indexInfo = "F3-F2"+ "-" + index;
		String specTreePath = treePath + "/spec";
		File nmrFile = new File(nmrFilePath);

		int[] specNumsBeforeFT = null;
		try {
			specNumsBeforeFT = wnmrIn.read3DBlockNums(nmrFile, specTreePath);
		} catch (HDFException e1) {
			e1.printStackTrace();
		}

		if (specNumsBeforeFT == null) {
			NmrDPLog.proLogger().error(
					"Read blocknums failed: " + nmrFile.getAbsoluteFile()
							+ "  " + specTreePath);
			return null;
		}

		int specF3Num = specNumsBeforeFT[0];
		int specF2Num = specNumsBeforeFT[1];

		SpectrumData specData = new SpectrumData("spec",
				CommonStruct.Dimension.DIM_2, specF3Num, specF2Num);

		try {
			wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, specTreePath,
					indexInfo, specData, true, "", false);
		} catch (HDFException e) {
			e.printStackTrace();
			return null;
		}

		return specData;
	} 	

}
