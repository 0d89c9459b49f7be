/*
 * Turns non-uniformly sampled FID data that was reconstructed into files under the data path's nus
 * folder back into spectra stored in a workspace's nmr file. process takes the workspace from the
 * data center if it is open, or else reads it from the file, and reads its acquisition and
 * processing parameter sets. It then branches on the dimension parameter. The 3D path writes
 * planes to the file, then runs FT on it by tree path. The 2D path builds complex traces in memory
 * and runs FT along D2. At the end, updataSpecShow queues a display refresh on the SWT UI thread
 * and the deep-learning result status is set to 2.
 */
package com.solrotra.nmr.process.deplearning.util;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct.AcquMode;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.algorithm.FTCompositeProcess;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.FFTUtils;
import com.solrotra.nmr.process.common.utils.SpectrumConverter;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.deeplearning.language.Messages;
import com.solrotra.nmr.process.deplearning.Activator;
import com.solrotra.nmr.process.deplearning.DeepLearningManager;

import java.io.File;

import org.eclipse.swt.widgets.Display;

public class NusReconNew {

	public NusReconNew() {

	}

	/**
	 * Returns early without setting any result status if the workspace file cannot be read or no
	 * algorithm is available.
	 */
	public static void process(NmrDataID nmrDataId) {
		String workSpacePath = nmrDataId.filePath;
		WnmrIn wnmrIn = new WnmrIn();
		WorkSpace tempWs;
		// check if current workspace is opened.
		NmrDataCenter dataCenter = NmrDataCenter.getInstance();
		// An open data set is reused, so the spectrum set on it later is the one the display
		// refresh finds.
		tempWs = (WorkSpace) dataCenter.getNmrDataSet(nmrDataId);
		if (tempWs == null) {
			try {
				tempWs = wnmrIn.readWorkSpaceInNmrFile(new File(workSpacePath), "", "", false, false);
			} catch (HDFException e) {
				NmrDPLog.doubleProError("failed to read workspace in nmr file : " + workSpacePath);
				return;
			}
		}

		ParameterSet acquActiveParaSet = tempWs.getParameterSet("acqupara");
		ParameterSet procActiveParaSet = tempWs.getParameterSet("procpara");
		String dimension = acquActiveParaSet.getParameter("dimension").getStringValue();
		File dataFile = SystemPathManager.getDataPath();
		String datapath = dataFile.getAbsolutePath();
		String fnModeF1Value = acquActiveParaSet.getParameter("acqmode1").getStringValue();
		// Any dimension value other than "2" takes the 3D path.
		if (!"2".equals(dimension)) {
			// 3D
			NmrDPLog.doubleProInfo("received reconstructed data of 3D");
			String fnModeF2Value = acquActiveParaSet.getParameter("acqmode2").getStringValue();
			String nmrFilePath = NmrDataCenter.getInstance().getDataSetID(tempWs).filePath;
			String treePath = NmrDataCenter.getInstance().getDataSetID(tempWs).treePath;
			String specTreePath = treePath + "/spec";
			WnmrOut wnmrOut = new WnmrOut();
			File nmrFile = new File(nmrFilePath);
			int pointNum = (Integer) procActiveParaSet.getParameter("si").getValue();
			int np1 = (Integer) acquActiveParaSet.getParameter("np1").getValue();
			int np2 = (Integer) acquActiveParaSet.getParameter("np2").getValue();
			// One trace per (np1, np2) pair; for example np1 = 64 and np2 = 32 give 2048 traces of
			// pointNum points, read from nusfid_rec.
			int traceNum = np1 * np2;
			float[][] fiddata = wnmrIn.importNusData(datapath + "/nus/nusfid_rec", pointNum, traceNum);
			float[][][] complexFid = new float[traceNum][2][];

			IAlgorithm algorithm = Activator.getAlgorithm();
			if (algorithm == null) {
				return;
			}
			for (int i = 0; i < traceNum; i++) {
				// Each real trace becomes a two-row complex trace through the algorithm's Hilbert
				// transform.
				complexFid[i] = algorithm.hilbertTransform(fiddata[i]);
			}

			SpectrumData nusspec = null;
			NmrDPLog.doubleProInfo("Apply data");
			int[] specNums = { pointNum, np1, np2 };
			try {
				// Creates an empty 3D spectrum of pointNum x np1 x np2 that the plane writes below
				// fill; a failure here is only printed and the loop still runs.
				wnmrOut.createZeroFidSpec(nmrFile, specTreePath, specNums, Dimension.DIM_3, true, "", false);
			} catch (HDFException e1) {
				e1.printStackTrace();
			}
			float[][][] fid = new float[np1][2][];
			// Traces are ordered with the np1 index varying fastest, so with np1 = 4, plane i = 2
			// takes traces 8 to 11. fid is reused for every plane, which works because each plane
			// is written before it is refilled.
			for (int i = 0; i < np2; i++) {
				for (int m = 0; m < np1; m++) {
					fid[m] = complexFid[m + i * np1];
				}
				if (AcquMode.ECHOANTIECHO.toString().equals(fnModeF1Value)
						|| AcquMode.EchoAntiechoTPPI.toString().equals(fnModeF1Value)) {
					// Echo-antiecho in F1 is undone on each plane before it is stored.
					Reconstruct.inverseTransform(fid);
				}
				nusspec = new SpectrumData();
				nusspec.setData(fid);
				String indexInfo = "F3-F2-" + i;
				try {
					wnmrOut.write3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, nusspec, true, "",
							false);
				} catch (HDFException e) {
					e.printStackTrace();
				}
			}
			// For echo-antiecho in F2, each plane along np1 is read back as pointNum x np2,
			// inverse transformed and rewritten; the first HDF error stops the remaining planes.
			if (AcquMode.ECHOANTIECHO.toString().equals(fnModeF2Value)
					|| AcquMode.EchoAntiechoTPPI.toString().equals(fnModeF2Value)) {
				SpectrumData specBeforeFT = null;
				for (int i = 0; i < np1; i++) {
					String indexInfo = "F3-F1-" + i;
					specBeforeFT = new SpectrumData("spec", Dimension.DIM_2, pointNum, np2);
					try {
						wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, specBeforeFT, true, "",
								false);
						Reconstruct.inverseTransform(specBeforeFT.toArray());
						wnmrOut.write3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, specBeforeFT, true, "",
								false);
					} catch (HDFException e) {
						e.printStackTrace();
						break;
					}
				}
			}
			// FT runs on D2 and then D3. A failure sets result status 1 and ends the reconstruction.
			boolean result = false;
			result = FFTUtils.do3DFTProcess_ForOneDim(nmrFilePath, treePath, tempWs, "ft",
					FTCompositeProcess.FT_NAME, DimensionType.D2);
			if (!result) {
				System.out.println("FT D2 failed");
				DeepLearningManager.getInstance().setResStatus(1);
				return;
			}
			// D3 runs only after D2 succeeded, on the data D2 left in the file.
			result = FFTUtils.do3DFTProcess_ForOneDim(nmrFilePath, treePath, tempWs, "ft",
					FTCompositeProcess.FT_NAME, DimensionType.D3);
			if (!result) {
				System.out.println("FT D3 failed");
				DeepLearningManager.getInstance().setResStatus(1);
				return;
			}
		} else {
			int pointNum = (Integer) procActiveParaSet.getParameter("si").getValue();
			int traceNum = (Integer) acquActiveParaSet.getParameter("np1").getValue();
			float[][][] complexFid = null;
			// In these paired modes np1 counts both halves, so each of the four files holds np1 /
			// 2 traces; for example np1 = 128 reads 64 traces per file and rebuilds 128 complex
			// traces.
			if ("states".equals(fnModeF1Value) || "states-tppi".equals(fnModeF1Value)
					|| "echo-antiecho".equals(fnModeF1Value) || "echo-antiecho-tppi".equals(fnModeF1Value)) {
				traceNum = traceNum / 2;
				float[][] fiddata_real1 = wnmrIn.importNusData(datapath + "/nus/nusfid_rec_real1", pointNum,
						traceNum);
				float[][] fiddata_imag1 = wnmrIn.importNusData(datapath + "/nus/nusfid_rec_imag1", pointNum,
						traceNum);
				float[][] fiddata_real2 = wnmrIn.importNusData(datapath + "/nus/nusfid_rec_real2", pointNum,
						traceNum);
				float[][] fiddata_imag2 = wnmrIn.importNusData(datapath + "/nus/nusfid_rec_imag2", pointNum,
						traceNum);
				complexFid = new float[traceNum * 2][2][pointNum];
				for (int i = 0; i < traceNum; i++)
					for (int j = 0; j < pointNum; j++) {
						// Pair i fills trace 2i from real1 and real2 and trace 2i + 1 from imag1
						// and imag2; row 0 comes from the first file of each pair and row 1 from
						// the second.
						complexFid[i * 2][0][j] = fiddata_real1[i][j];
						complexFid[i * 2 + 1][0][j] = fiddata_imag1[i][j];
						complexFid[i * 2][1][j] = fiddata_real2[i][j];
						complexFid[i * 2 + 1][1][j] = fiddata_imag2[i][j];
					}
			} else {
				// Other modes read np1 traces from each file, using real1 as row 0 and imag1 as
				// row 1 of each trace.
				float[][] fiddata_real = wnmrIn.importNusData(datapath + "/nus/nusfid_rec_real1", pointNum,
						traceNum);
				float[][] fiddata_imag = wnmrIn.importNusData(datapath + "/nus/nusfid_rec_imag1", pointNum,
						traceNum);
				complexFid = new float[traceNum][2][];
				IAlgorithm algorithm = Activator.getAlgorithm();
				if (algorithm == null) {
					return;
				}
				for (int i = 0; i < traceNum; i++) {
					complexFid[i][0] = fiddata_real[i];
					complexFid[i][1] = fiddata_imag[i];
				}
			}
			if (AcquMode.ECHOANTIECHO.toString().equals(fnModeF1Value)
					|| AcquMode.EchoAntiechoTPPI.toString().equals(fnModeF1Value)) {
				// Applied to all traces after they are assembled, in either branch.
				Reconstruct.inverseTransform(complexFid);
			}
			// FTCompositeProcess is built from the workspace, so the FID data must be stored in it
			// first.
			if (tempWs.getSpectrumData() == null) {
				SpectrumData nusspec = new SpectrumData();
				nusspec.setData(complexFid);
				tempWs.setSpectrumData(nusspec);
			} else {
				tempWs.getSpectrumData().setData(complexFid);
			}
			FTCompositeProcess process = new FTCompositeProcess(tempWs);
			process.setExeAlgNames(FTCompositeProcess.FT_NAME);
			DimensionType dimType = DimensionType.D2;
			// Only the D2 transform runs; the direct dimension is not transformed here.
			SpectrumData spec = (SpectrumData) process.executeFor1Dim(dimType);
			if (fnModeF1Value.equals(AcquMode.QF.toString())) {
				// QF data is converted to an absolute-value spectrum.
				spec = new SpectrumConverter(spec, Dimension.DIM_2, AcquMode.QF).convertToAbsolute();
			}
			try {
				// Stored under the tree path plus the spectrum name; a write failure is only
				// printed, and the workspace is still updated below.
				new WnmrOut().writeFidSpectrumDataInNmrFile(new File(nmrDataId.filePath),
						nmrDataId.treePath + "/" + spec.getName(), spec, false);
			} catch (HDFException e) {
				e.printStackTrace();
			}
			int si1 = (Integer) procActiveParaSet.getParameter("si1").getValue();
			tempWs.setSpectrumData(spec);
			// Called after the spectrum is stored in the workspace, with the si1 processing size.
			WorkSpaceUtils.cleanSpecData(spec, si1);
		}
		// The refresh is only queued, so status 2 and the end message may come before the display
		// changes.
		updataSpecShow(nmrDataId, true);
		DeepLearningManager.getInstance().setResStatus(2);
		NmrDPLog.doubleProInfo(Messages.DisplayDialog_ReconstructEnd);
	}

	/**
	 * If the data set is not in the data center, for example because it was only read from file
	 * above, only an error is logged. Otherwise the spectrum is updated, the y scale reset and
	 * page 0 shown, in that order, later on the UI thread.
	 */
	private static void updataSpecShow(final NmrDataID id, final boolean checkProcessState) {
		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);
		if (dataset == null) {
			NmrDPLog.proLogger().error("no workspace " + id.filePath);
			return;
		}
		Runnable myRun = new Runnable() {
			@Override
			public void run() {
				// display spec
				NmrDataUpdater.UpdateSpec(id, checkProcessState);
				NmrDataUpdater.resetYScale(id);
				NmrDataUpdater.switchPage(id, 0);
			}

		};
		Display.getDefault().asyncExec(myRun);
	}
}
