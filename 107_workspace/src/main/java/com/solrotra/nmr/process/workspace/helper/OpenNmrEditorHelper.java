/*
 * Loads the workspace for an NMR data ID from its file into the shared data center, unless the
 * data center already holds it. The file is read, then its channel, receiver number and dimension
 * names are set and the result is checked. For two-dimensional data the spectrum is trimmed to the
 * si size before the workspace is registered. Every failure returns false before the workspace is
 * added, so a later call reads the file again.
 */
package com.solrotra.nmr.process.workspace.helper;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.workspace.others.Messages;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

public class OpenNmrEditorHelper {

	public static boolean initData(NmrDataID nmrDataId) {
		NmrDPLog.proLogger().debug("OpenNmrEditorHelper.initData begin!");

		WnmrIn win = new WnmrIn();
		WorkSpace ws = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(nmrDataId);
		// A data set that is already loaded skips all loading, and the method returns true.
		if (ws == null) {
			String pulSeqText = "";
			try {
				ws = win.readWorkSpaceInNmrFile(new File(nmrDataId.filePath), "/",
						NmrUser.password, false, false);

				String currchannel = win.getFNNo(nmrDataId.filePath);
				// A blank channel string keeps the current channel that the workspace read from
				// the file.
				if (!"".equals(currchannel.trim())) {
					ws.setCurrchannel(Integer.parseInt(currchannel));
				}

				int drxNo = win.getRecvNoFromFNNo(nmrDataId.filePath, ws.getCurrchannel());
				// Only a positive receiver number replaces the one read from the file.
				if (drxNo > 0) {
					ws.setCurrRecvNo(drxNo);
				}

				String pulseSeq = "activeps";// 读脉冲序列
				pulSeqText = win.readPSInNmrFile(new File(nmrDataId.filePath), "/" + pulseSeq, NmrUser.nmrfilePasswd, false);

				// 设置维数名称
				WorkspaceManager.getInstance().setDimFn(ws, CommonStruct.ParaStatus.ACTIVE);
				WorkspaceManager.getInstance().setDimFn(ws, CommonStruct.ParaStatus.STATUS);

			} catch (HDFException e) {
				NmrDPLog.doubleProError(e.getMessage());
				return false;
			}

			//查看工作区加载的是否正确
			if (!WorkspaceManager.getInstance().checkWsBeforeAddToDataCenter(ws, nmrDataId)) {
				NmrDPLog.doubleProError(Messages.OpenNmrEditorHelper_messageDialog_message);
				return false;
			}
			// 在添加到Workspace之前先将数据清理(看si采点数，让数据等于实采的大小)
			CommonStruct.Dimension dimension = ws.getDimension(CommonStruct.ParaType.PROC);
			if (dimension == null) {
				NmrDPLog.proLogger().error("failed to get dimension in workspace, maybe acquisition parameters are broken!");
				return false;
			}
			//当前工作区为二维
			if (dimension.equals(CommonStruct.Dimension.DIM_2)) {
				// The si parameter name is "si" plus the flag of the second axis of the shown
				// plane. When that parameter is absent it is added to the workspace and the
				// spectrum is dropped; otherwise the spectrum is cleaned to si points.
				String dimFlag = DPCommUtils.getParaFlag_Second(ws.getShowPlaneInfo(true));
				Parameter si1Para = ws.getParameterSet(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC).getParameter("si" + dimFlag);
				if (si1Para == null) {
					// 缺少si参数时补上该参数，并移除谱数据
					NmrDPLog.proLogger().error(Messages.OpenNmrEditorHelper_GetSiFailed);
					CopyOnWriteArrayList<String> paraNames = new CopyOnWriteArrayList<String>();
					paraNames.add("si" + dimFlag);
					WorkspaceManager.getInstance().checkParasExistInWs(paraNames, CommonStruct.ParaType.PROC, ws);
					SpectrumData data = ws.getSpectrumData();
					if (data != null) {
						ws.removeNmrData(data);
					}

				} else {
					int si1 = (Integer) si1Para.getValue();
					SpectrumData data = ws.getSpectrumData();
					if (data != null) {
						// 设置真实的数据格式
						WorkSpaceUtils.cleanSpecData(data, si1);
					}
				}
			}

			NmrDataCenter.getInstance().addNmrDataSet(nmrDataId, ws);

			// Shapes are saved only after the workspace is registered, and only when pulse
			// sequence text was read; otherwise it keeps the initial empty value and this step is
			// skipped.
			if (!pulSeqText.trim().isEmpty()) {
				ParameterManager.saveWksShapes(nmrDataId.filePath, ws, pulSeqText);
			}

		}

		NmrDPLog.proLogger().debug("OpenNmrEditorHelper.initData end!");
		return true;
	}

}
