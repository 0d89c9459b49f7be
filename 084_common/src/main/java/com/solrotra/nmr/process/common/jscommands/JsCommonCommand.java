/*
 * Shared checks and helpers for script commands that act on the active workspace in the data
 * center. A subclass such as the spectrum command gates its work on verifyFileLock, support,
 * hasFidData or hasSpecData, and isValidState, each of which logs a warning or error and returns
 * false on failure. It then changes data and calls updataSpecShow or updataFidShow. Those two post
 * the redraw and a switch to page 0 onto the SWT display thread with asyncExec, so the caller
 * returns before drawing happens. Other helpers read the acquisition mode, build a process name,
 * check user permission and write display parameters into the nmr file.
 */
package com.solrotra.nmr.process.common.jscommands;

import com.solrotra.nmr.common.param.WNMRParaName;
import com.solrotra.nmr.common.struct.CommonStruct.AcquMode;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.RepackagingState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/*
 *   @description: JS命令公共基类
 */
public class JsCommonCommand {

	protected void updataSpecShow(final NmrDataID id, final boolean checkProcessState) {
		// The dataset lookup serves as an existence check: when it is missing, the error is logged
		// and no redraw is posted.
		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);
		if (dataset == null) {
			NmrDPLog.proLogger().error(
					"no workspace " + id.filePath);
			return;
		}
		
		WorkSpace space = (WorkSpace) dataset;
		// asyncExec queues the runnable on the SWT UI thread and returns at once; the spectrum
		// update is posted before the page switch, and page 0 is always selected.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				NmrDataUpdater.UpdateSpec(id, checkProcessState);
				NmrDataUpdater.switchPage(id, 0);
			}
		});
	}

	public static void updadtaReferenceByPP(final NmrDataID id) {
		List<String> listID = new LinkedList<String>();
		listID.add(id.filePath);
		listID.add(id.treePath);
		// id must be non-null because its paths are read directly; the three flags go unchanged to
		// autoCalibrate.
		NmrListeners.getInstance().autoCalibrate(listID, false, true, true);
	}

	protected void updataFidShow(final NmrDataID id, final boolean checkProcessState) {
		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);
		if (dataset == null) {
			NmrDPLog.proLogger().error(
					"no workspace " + id.filePath);
			return;
		}
		WorkSpace space = (WorkSpace) dataset;
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				NmrDataUpdater.UpdateFid(id, checkProcessState);
				NmrDataUpdater.switchPage(id, 0);
			}
		});
	}

	/*
	  * @Description: 将后台的显示参数输出到nmr文件中
	  */
	protected void saveShowParas(String nmrFilePath, String inFilePath, ParameterSet showParaSet) {
		if (showParaSet == null) {
			return;
		}
		try {
			// The set is written under inFilePath plus "/" plus the set's own name, e.g. "/proc"
			// and "show" give "/proc/show"; any exception is caught and only logged, so the caller
			// is not told whether the write happened.
			new WnmrOut().writeParameterSetInNmrFile(new File(nmrFilePath), (inFilePath + "/" + showParaSet.getName()),
					showParaSet, false);
		} catch (Exception e) {
			NmrDPLog.proLogger().error("Save spec show para set failed." + nmrFilePath + "," + inFilePath);
		}
	}

	/**
	 * 判断当前数据是否不在重新打包处理中，且工作区处于默认处理状态
	 *
	 * @return valid
	 */
	protected boolean isValidState() {
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		// Repackaging of the active file is checked first; a null id skips this check and moves on
		// to the workspace check.
		if (id != null && RepackagingState.isProcessing(id.filePath)) {
			NmrDPLog.doubleProWarn(Messages.JsFtCommand_BeingProcessed);
			return false;
		}
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		// A null workspace passes here; only a workspace in a mode other than Default blocks the
		// command.
		if (workSpace != null && ProcessState.Default != workSpace.getProcessState()) {
			NmrDPLog.doubleProWarn(Messages.existCurMode);
			return false;
		}
		return true;
	}

	/**
	 * 判断是否存在FID
	 * @return
	 */
	protected boolean hasFidData() {
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.noActiveWks);
			return false;
		}
		if (workSpace.getFidData() == null) {
			NmrDPLog.doubleProError(Messages.noFid);
			return false;
		}
		return true;
	}
	
	/**
	 * 判断是否存在SPEC
	 * @return
	 */
	protected boolean hasSpecData() {
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.noActiveWks);
			return false;
		}
		if (workSpace.getSpectrumData() == null) {
			NmrDPLog.doubleProError(Messages.noSpec);
			return false;
		}
		return true;
	}
	
	/**
	 * 获取工作区维度
	 * @param paraType
	 * @return
	 */
	protected Dimension getDimension(ParaType paraType) {
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.noActiveWks);
			return null;
		}
		return workSpace.getDimension(paraType);
	}

	/**
	 * 根据其FT维度判断是否支持
	 * @param args {@link Dimension}
	 * @return
	 */
	protected boolean support(Dimension... args) {
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.noActiveWks);
			return false;
		}

		// Passing no dimensions accepts any workspace dimension.
		if (args == null || args.length == 0) {
			return true;
		}

		// 不判断维度
		if (args.length == 1 && args[0] == Dimension.UNDEFINED) {
			return true;
		}

		Dimension dimension = workSpace.getDimension();
		String dimInfo = "";
		for (int i = 0; i < args.length; i++) {
			if (args[i] == dimension) {
				return true;
			}

			if (i != 0) {
				dimInfo += "/";
			}
			// The label is each constant's ordinal followed by "D", so the shown text depends on
			// the enum's declaration order; it is only complete when no argument matches, which is
			// the only case where it is shown.
			dimInfo += args[i].ordinal() + "D";
		}
		NmrDPLog.doubleProWarn(NLS.bind(Messages.supportOnlyXD, dimInfo));

		return false;
	}

	/**
	 * 根据其FT维度判断是否支持
	 * @param paraType {@link ParaType}
	 * @param args {@link Dimension}
	 * @return
	 */
	protected boolean support(ParaType paraType, Dimension... args) {
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.noActiveWks);
			return false;
		}

		// Unlike the other overload, null or empty args always fail here and warn with an empty
		// list. The listed dimensions are shown by name, e.g. "1D/2D".
		String supportDim = "";
		if (args != null && args.length > 0) {
			for (Dimension dimension : args) {
				supportDim += (supportDim.isEmpty() ? "" : "/") + dimension;

				// Each listed dimension is compared with the workspace dimension for the given
				// parameter type, not the overall dimension that the other overload uses.
				if (dimension == workSpace.getDimension(paraType)) {
					return true;
				}
			}
		}

		NmrDPLog.doubleProWarn(NLS.bind(Messages.supportOnlyXD, supportDim));

		return false;
	}
	
	/**
	 * 判断是否为一维阵列数据
	 * @return
	 */
	protected boolean support1DArray() {
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.noActiveWks);
			return false;
		}

		Dimension dimension = workSpace.getDimension();
		if (dimension != Dimension.DIM_1) {
			NmrDPLog.doubleProWarn(NLS.bind(Messages.supportOnlyXD, "1D"));
			return false;
		}
		
		FidData fidData = workSpace.getFidData();
		if (fidData == null) {
			NmrDPLog.doubleProError(Messages.noFid);
			return false;
		}
		
		// Array data means more than one trace, so a 1D FID with a single trace is rejected.
		if (fidData.getTraceNum() <= 1) {
			NmrDPLog.doubleProError("Only array data is supported!");
			return false;
		}

		return true;
	}
	
	protected AcquMode getAcquMode(ParameterSet paraSet, DimensionType dType) {
		String dimFlag = WNMRParaName.getParaNameFlagByDim(dType);
		// An empty flag from the dimension lookup falls back to "1", so the parameter read is
		// acqmode1; a missing parameter yields UNDEFINED.
		if (dimFlag.isEmpty()) {
			dimFlag = "1";
		}

		Parameter acquModePara = paraSet.getParameter("acqmode" + dimFlag);
		AcquMode acquMode = AcquMode.UNDEFINED;
		if (acquModePara != null) {
			acquMode = AcquMode.getEnumValue(acquModePara.getStringValue());
		}

		return acquMode;
	}
	
	/**
	 * 获取流程名称
	 * @param id
	 * @param processName 流程
	 * @return
	 */
	protected String getWorkSpaceProcessName(NmrDataID id, String processName) {
		if (id != null) {
			File file = new File(id.filePath);
			// Returns "" for a null id or a path that does not exist; otherwise e.g. "/data/a.nmr"
			// with "ft" gives "a.nmr ft process".
			if (file.exists()) {
				return file.getName() + " " + processName + " process";
			}
		}

		return "";
	}
	
	/**
	 * 验证是否有该流程权限
	 * @param processName
	 * @return
	 */
	protected boolean verifyPermission(String processName) {
		boolean result = UserPermissionsUtil.hasPermissions(processName);
		if (!result) {
			// A denied permission is logged as a warning whose text comes from the permission
			// utility; the result is returned either way.
			NMRLog.warn(UserPermissionsUtil.getPermisLog());
		}
		return result;
	}
	
	/**
	 * 验证锁: 只针对HDF5文件
	 * @return
	 */
	protected boolean verifyFileLock() {
		NmrDataID workSpace =  NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.noActiveWks);
			return false;
		}
		
		String filePath = NmrDataCenter.getInstance().getActiveNmrDataSetID().filePath;
		WnmrIn in = new WnmrIn();
		// Only HDF5 files are checked for a lock; the && skips isFileLocked for other files, so
		// they always pass.
		boolean isLock = in.isHDF5File(filePath) && in.isFileLocked(filePath);
		if (isLock) {
			NMRLog.error("File has been locked: " + filePath);
			return false;
		}
		
		return true;
	}
}
