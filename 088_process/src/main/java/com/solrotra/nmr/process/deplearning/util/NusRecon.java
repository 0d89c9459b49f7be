/*
 * Handles messages from a child process, each passed as a property change event's new value of
 * '|'-separated fields, with the message type in field 1 and any argument in field 2. Loading and
 * error types only log and update DeepLearningManager's env flag or result status. Any other type
 * is taken as a finished reconstruction. The workspace is taken from NmrDataCenter or read from
 * its file. The reconstructed FID under the data path's nus/nusfid_rec is imported, turned into
 * complex traces and inverted in echo-antiecho modes. It is then Fourier transformed: in memory
 * for 2D, plane by plane through the file for 3D. Finally a display refresh is queued on the SWT
 * UI thread and the status is set to RES_FINISH.
 */
package com.solrotra.nmr.process.deplearning.util;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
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
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.deeplearning.language.Messages;
import com.solrotra.nmr.process.deplearning.Activator;
import com.solrotra.nmr.process.deplearning.DeepLearningManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import org.eclipse.swt.widgets.Display;

/**
 * 监听器，接受子进程传回的数据
 */
public class NusRecon implements PropertyChangeListener {

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The value must be a String with at least two fields. Field 1 picks the branch, and
		// branches that log an argument need a third field: "a|LoadingProgress|40" logs 40.
		String tmp = (String) (evt.getNewValue());
		String type = tmp.split("\\|")[1];
		if (type.equals("LoadingProgress")) {
			NmrDPLog.doubleProInfo(Messages.DisplayDialog_LoadingProgress + tmp.split("\\|")[2]);
			// The env flag becomes Start_Model while loading, Start_Right once LoadingOver arrives, and
			// Start_Error on bindError.
			DeepLearningManager.getInstance().setDeepLearningEnvFlag(ResConstants.Start_Model);
			return;
		} else if (type.equals("LoadingComplexList") || type.equals("LoadingTPPIList")) {
			NmrDPLog.doubleProInfo(Messages.DisplayDialog_LoadingList + tmp.split("\\|")[2]);
			return;
		} else if (type.equals("LoadingValuse")) {
			NmrDPLog.doubleProInfo(Messages.DisplayDialog_LoadingValue1 + " " + tmp.split("\\|")[2] + "% " + Messages.DisplayDialog_LoadingValue2);
			return;
		} else if (type.equals("LoadingOver")) {
			DeepLearningManager.getInstance().setDeepLearningEnvFlag(ResConstants.Start_Right);
			NmrDPLog.doubleProInfo(Messages.DisplayDialog_LoadingOver);
			return;
		} else if (type.equals("LoadingNewModule")) {
			NmrDPLog.doubleProInfo(Messages.DisplayDialog_LoadingNewModule + tmp.split("\\|")[2]);
			return;
		} else if (type.equals("supportDefaultWeight")) {
			// Ignored, with no log entry and no state change.
			return;
		} else if (type.equals("bindError")) {
			NmrDPLog.doubleProError(Messages.DisplayDialog_BindError);
			// Error types set RES_ERROR. A completed reconstruction sets RES_FINISH at the end.
			DeepLearningManager.getInstance().setResStatus(ResConstants.RES_ERROR);
			DeepLearningManager.getInstance().setDeepLearningEnvFlag(ResConstants.Start_Error);
			return;
		} else if (type.equals("supportError")) {
			NmrDPLog.doubleProError(tmp.split("\\|")[2] + " " + Messages.DisplayDialog_SupportError);
			DeepLearningManager.getInstance().setResStatus(ResConstants.RES_ERROR);
			return;
		} else if (type.equals("unloadError")) {
			NmrDPLog.doubleProError(tmp.split("\\|")[2] + " " + Messages.DisplayDialog_UnloadError);
			DeepLearningManager.getInstance().setResStatus(ResConstants.RES_ERROR);
			return;
		} else if (type.equals("LoadingError")) {
			NmrDPLog.doubleProError(tmp.split("\\|")[2] + " " + Messages.DisplayDialog_LoadingError);
			DeepLearningManager.getInstance().setResStatus(ResConstants.RES_ERROR);
			return;
		} else if (type.equals("scriptError")) {
			NmrDPLog.doubleProError(Messages.DisplayDialog_ScriptError);
			DeepLearningManager.getInstance().setResStatus(ResConstants.RES_ERROR);
			return;
		} else if (type.equals("encryptError")) {
			NmrDPLog.doubleProError(Messages.DisplayDialog_EncryptError);
			DeepLearningManager.getInstance().setResStatus(ResConstants.RES_ERROR);
			return;
		} else if (type.equals("javaSendPkgError")) {
			NmrDPLog.doubleProError(Messages.DisplayDialog_JavaSendPkgError);
			DeepLearningManager.getInstance().setResStatus(ResConstants.RES_ERROR);
			return;
		}

		String workSpacePath = "";

		// Only nusOver supplies a path; any other unmatched type keeps the empty path and goes on
		// to the lookup with it.
		workSpacePath = type.equals("nusOver") ? tmp.split("\\|")[2] : workSpacePath;

		WnmrIn wnmrIn = new WnmrIn();

		NmrDataCenter dataCenter = NmrDataCenter.getInstance();
		// Root tree path of the file. This ID is used again for the 2D write and for the final
		// display refresh.
		NmrDataID nmrDataId = new NmrDataID(workSpacePath, "/");
		WorkSpace tempWs = (WorkSpace) dataCenter.getNmrDataSet(nmrDataId);

		// When the data center does not hold the workspace, it is read from the file; a read
		// failure sets RES_ERROR and stops.
		if (tempWs == null) {
			try {
				tempWs = wnmrIn.readWorkSpaceInNmrFile(new File(workSpacePath), "", "", false, false);
			} catch (HDFException e) {
				NmrDPLog.doubleProError("failed to read workspace in nmr file : " + workSpacePath);
				DeepLearningManager.getInstance().setResStatus(ResConstants.RES_ERROR);
				return;
			}
		}

		ParameterSet acquActiveParaSet = tempWs.getParameterSet("acqupara");
		ParameterSet procActiveParaSet = tempWs.getParameterSet("procpara");

		String dimension = acquActiveParaSet.getParameter("dimension").getStringValue();
		File dataFile = SystemPathManager.getDataPath();
		String datapath = dataFile.getAbsolutePath();

		String fnModeF1Value = acquActiveParaSet.getParameter("acqmode1").getStringValue();

		// Only a dimension of exactly "2" takes the 2D branch; any other value, including null,
		// goes to the 3D branch.
		if ("2".equals(dimension)) {
			// The FID is requested as traceNum traces of si points, with np1 as the trace count.
			int pointNum = (Integer) procActiveParaSet.getParameter("si").getValue();
			int traceNum = (Integer) acquActiveParaSet.getParameter("np1").getValue();
			float[][] fiddata = wnmrIn.importNusData(datapath + "/nus/nusfid_rec", pointNum, traceNum);
			// Each trace becomes the [2][] pair returned by hilbertTransform.
			float[][][] complexFid = new float[traceNum][2][];

			// 希尔伯特变换
			IAlgorithm algorithm = Activator.getAlgorithm();
			// Without an algorithm the method returns without logging or changing the result
			// status.
			if (algorithm == null) {
				return;
			}
			for (int i = 0; i < traceNum; i++) {
				complexFid[i] = algorithm.hilbertTransform(fiddata[i]);
			}
			// 是否需要倒置
			if ((CommonStruct.AcquMode.ECHOANTIECHO.toString().equals(fnModeF1Value))
					|| (CommonStruct.AcquMode.EchoAntiechoTPPI.toString().equals(fnModeF1Value))) {
				Reconstruct.inverseTransform(complexFid);
			}
			// 数据传回
			if (tempWs.getSpectrumData() == null) {
				SpectrumData nusspec = new SpectrumData();
				nusspec.setData(complexFid);
				tempWs.setSpectrumData(nusspec);
			} else {
				tempWs.getSpectrumData().setData(complexFid);
			}

			// 变换
			FTCompositeProcess process = new FTCompositeProcess(tempWs);
			process.setExeAlgNames(FTCompositeProcess.FT_NAME);
			DimensionType dimType = DimensionType.D2;
			// Only the D2 transform is run here.
			SpectrumData spec = (SpectrumData) process.executeFor1Dim(dimType);
			// 写入nmr工作域节点中
			try {
				// A write failure only prints the stack trace; the FT result still becomes the
				// workspace spectrum below.
				new WnmrOut().writeFidSpectrumDataInNmrFile(new File(nmrDataId.filePath), nmrDataId.treePath + "/" + spec.getName(), spec, false);
			} catch (HDFException e) {
				e.printStackTrace();
			}
			int si1 = (Integer) procActiveParaSet.getParameter("si1").getValue();
			tempWs.setSpectrumData(spec);
			// si1 is handed to cleanSpecData after the FT result is set on the workspace.
			WorkSpaceUtils.cleanSpecData(spec, si1);

		} else {
			NmrDPLog.doubleProInfo("received reconstructed data of 3D");
			String fnModeF2Value = acquActiveParaSet.getParameter("acqmode2").getStringValue();
			// File and tree path come from the data center's ID for tempWs, and the planes are
			// written under treePath/spec.
			String nmrFilePath = NmrDataCenter.getInstance().getDataSetID(tempWs).filePath;
			String treePath = NmrDataCenter.getInstance().getDataSetID(tempWs).treePath;
			String specTreePath = treePath + "/spec";
			// 写入工作域节点
			WnmrOut wnmrOut = new WnmrOut();
			File file = new File(nmrFilePath);
			int pointNum = (Integer) procActiveParaSet.getParameter("si").getValue();
			int np1 = (Integer) acquActiveParaSet.getParameter("np1").getValue();
			int np2 = (Integer) acquActiveParaSet.getParameter("np2").getValue();
			// For example, np1 32 and np2 16 give 512 traces.
			int traceNum = np1 * np2;
			float[][] fiddata = wnmrIn.importNusData(datapath + "/nus/nusfid_rec", pointNum, traceNum);
			float[][][] complexFid = new float[traceNum][2][];
			// 希尔伯特变换
			IAlgorithm algorithm = Activator.getAlgorithm();
			if (algorithm == null) {
				return;
			}
			for (int i = 0; i < traceNum; i++) {
				complexFid[i] = algorithm.hilbertTransform(fiddata[i]);
			}
			SpectrumData nusspec = null;
			NmrDPLog.doubleProInfo("Apply data");
			int[] specNums = { pointNum, np1, np2 };
			try {
				// A zero-filled spectrum of pointNum by np1 by np2 is created first so that each
				// plane can be written into it. A failure here only prints the stack trace.
				wnmrOut.createZeroFidSpec(file, specTreePath, specNums, Dimension.DIM_3, true, "", false);
			} catch (HDFException e1) {
				e1.printStackTrace();
			}
			float[][][] fid = new float[np1][2][];

			// Plane i takes traces i*np1 to i*np1+np1-1: with np1 32, plane 2 holds traces 64 to
			// 95. The fid array is reused, but every slot is replaced before each write.
			for (int i = 0; i < np2; i++) {
				for (int m = 0; m < np1; m++) {
					fid[m] = complexFid[m + i * np1];
				}
				if ((CommonStruct.AcquMode.ECHOANTIECHO.toString().equals(fnModeF1Value))
						|| (CommonStruct.AcquMode.EchoAntiechoTPPI.toString().equals(fnModeF1Value))) {
					// F1 inversion is applied to each plane before it is written as F3-F2-i.
					Reconstruct.inverseTransform(fid);
				}
				nusspec = new SpectrumData();
				nusspec.setData(fid);
				String indexInfo = "F3-F2-" + i;
				try {
					wnmrOut.write3DPartFidSpetrumInNmrFile(file, specTreePath, indexInfo, nusspec, true, "", false);
				} catch (HDFException e) {
					e.printStackTrace();
				}

			}
			// F2 inversion works across all F3-F2 planes, so it runs only after all of them are
			// written. Each F3-F1 plane of pointNum by np2 is read back, inverted and written over
			// itself.
			if ((CommonStruct.AcquMode.ECHOANTIECHO.toString().equals(fnModeF2Value))
					|| (CommonStruct.AcquMode.EchoAntiechoTPPI.toString().equals(fnModeF2Value))) {
				SpectrumData specBeforeFT = null;
				for (int i = 0; i < np1; i++) {
					String indexInfo = "F3-F1-" + i;
					specBeforeFT = new SpectrumData("spec", Dimension.DIM_2, pointNum, np2);
					try {
						// 读入的时候不一定是把全部数据读入
						wnmrIn.read3DPartFidSpetrumInNmrFile(file, specTreePath, indexInfo, specBeforeFT, true, "", false);
						Reconstruct.inverseTransform(specBeforeFT.toArray());
						// 写入
						wnmrOut.write3DPartFidSpetrumInNmrFile(file, specTreePath, indexInfo, specBeforeFT, true, "", false);
					} catch (HDFException e) {
						e.printStackTrace();
						// The first failure stops the loop, leaving later planes uninverted, and
						// the FT below still runs.
						break;
					}
				}

			}

			// 傅里叶变化必须在所有数据都到位以后进行
			boolean result = false;
			// The D2 transform runs first on the file; if it fails, D3 is skipped.
			result = FFTUtils.do3DFTProcess_ForOneDim(nmrFilePath, treePath, tempWs, "ft", FTCompositeProcess.FT_NAME, DimensionType.D2);
			// A failed FT sets RES_ERROR and ends the reconstruction.
			if (!result) {
				System.out.println("FT D2 failed");
				DeepLearningManager.getInstance().setResStatus(ResConstants.RES_ERROR);
				return;
			}
			result = FFTUtils.do3DFTProcess_ForOneDim(nmrFilePath, treePath, tempWs, "ft", FTCompositeProcess.FT_NAME, DimensionType.D3);
			if (!result) {
				System.out.println("FT D3 failed");
				DeepLearningManager.getInstance().setResStatus(ResConstants.RES_ERROR);
				return;
			}
		}

		// 使用NmrDataUpdater显示
		updataSpecShow(nmrDataId, true);
		// The refresh is only queued, so RES_FINISH can be set before the display updates.
		DeepLearningManager.getInstance().setResStatus(ResConstants.RES_FINISH);

		NmrDPLog.doubleProInfo(Messages.DisplayDialog_ReconstructEnd);
		return;

	}

	/**
	 * Queues the spectrum update, the Y scale reset and the switch to page 0 on the SWT UI thread,
	 * where widgets must be accessed. If the data center has no dataset for the ID, it logs an
	 * error and queues nothing.
	 */
	private void updataSpecShow(final NmrDataID id, final boolean checkProcessState) {
		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);
		if (dataset == null) {
			NmrDPLog.proLogger().error("no workspace " + id.filePath);
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				NmrDataUpdater.UpdateSpec(id, checkProcessState);
				NmrDataUpdater.resetYScale(id);
				NmrDataUpdater.switchPage(id, 0);
			}
		});

	}

}
