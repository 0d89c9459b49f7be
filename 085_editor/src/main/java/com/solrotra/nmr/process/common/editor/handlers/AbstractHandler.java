/*
 * Supplies precondition checks and display helpers for command handlers that act on the active NMR
 * data set held by the NmrDataCenter singleton. Most checks look up the active workspace or data
 * set ID at call time, log a reason and return false when they fail, so a subclass can chain them
 * before doing its work. The display helpers validate on the calling thread, then queue page
 * switches and FID or spectrum refreshes on the SWT display thread with asyncExec. They therefore
 * return before the editor actually changes.
 */
package com.solrotra.nmr.process.common.editor.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.RepackagingState;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * 类描述: 命令处理类的基类，抽象类，其他所有的命令处理类都要继承此类<br>
 */
public abstract class AbstractHandler extends
		org.eclipse.core.commands.AbstractHandler {

	/**
	 * Does nothing and returns null; DPAbstractHandler overrides it to dispatch the real work.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		return null;
	}

	/**
	 * A null workspace passes the process-state check. Only a missing active data set, the
	 * repackaging state and a non-Default process state block the command.
	 */
	protected boolean isValidState() {
		// The ID must be checked first because the repackaging test dereferences id.filePath.
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			NmrDPLog.doubleProError(Messages.noActiveWks);
			return false;
		}
		if (RepackagingState.isProcessing(id.filePath)) {
			NmrDPLog.doubleProWarn(Messages.JsFtCommand_BeingProcessed);
			return false;
		}

		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace != null
				&& ProcessState.Default != workSpace.getProcessState()) {
			NmrDPLog.doubleProWarn(Messages.existCurMode);
			return false;
		}

		return true;
	}

	// 是否有FID数据
	protected boolean hasFidData() {
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.noActiveWks);
			return false;
		}

		// Only the presence of the FID object is tested, not its contents.
		if (workSpace.getFidData() == null) {
			NmrDPLog.doubleProError(Messages.noFid);
			return false;
		}

		return true;
	}

	/**
	 * 检查和提示当前活动文件的谱图数据是否为空
	 * 
	 * @return 有谱图数据返回true,否则返回false
	 */
	protected boolean hasSpectrumData() {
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
	 * 检查参数状态是否包含指定的维度
	 * 
	 * @param paraType
	 *            参数类型
	 * @param args
	 *            指定的维度
	 * @return 是返回true
	 */
	protected boolean support(CommonStruct.ParaType paraType, CommonStruct.Dimension... args) {
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.noActiveWks);
			return false;
		}
		// Collects the text of each dimension tested so far, joined by slashes, for the warning;
		// for example, arguments d1 and d2 give "d1/d2".
		String supportDim = "";
		// With no dimensions given, the loop is skipped and the method warns and returns false.
		if (null != args && args.length > 0)
			for (CommonStruct.Dimension d : args) {
				supportDim += (supportDim.isEmpty() ? "" : "/") + d;
				// Returns on the first match, so the list is complete only when nothing matches,
				// which is the only time it is logged.
				if (d == workSpace.getDimension(paraType))
					return true;
			}

		NmrDPLog.doubleProWarn(NLS.bind(Messages.supportOnlyXD, supportDim));
		return false;
	}

	/**
	 * 检查是否为一维且非array的谱图数据
	 * 
	 * @return 是返回true
	 */
	protected boolean supporDim1NoArray() {
		// support already returns false when there is no workspace, so the next workspace check
		// only covers the workspace changing between the two lookups.
		boolean isDim1 = support(CommonStruct.ParaType.PROC, CommonStruct.Dimension.DIM_1);
		if (!isDim1)
			return false;

		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.noActiveWks);
			return false;
		}

		SpectrumData spec = workSpace.getSpectrumData();
		if (spec == null) {
			NmrDPLog.doubleProError(Messages.noSpec);
			return false;
		}

		// More than one trace is rejected; a trace count of one or zero passes.
		if (spec.getTraceNum() > 1) {
			NmrDPLog.doubleProError(Messages.AbstractHandler_NotArray);
			return false;
		}

		return true;
	}

	/**
	 * 检查是否为一维或二维谱图，且一维时不为array
	 * 
	 * @return 是返回true
	 */
	protected boolean supporDim12NoArray() {
		boolean isDim1 = support(CommonStruct.ParaType.PROC, CommonStruct.Dimension.DIM_1, CommonStruct.Dimension.DIM_2);
		if (!isDim1)
			return false;

		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.noActiveWks);
			return false;
		}

		SpectrumData spec = workSpace.getSpectrumData();
		if (spec == null) {
			NmrDPLog.doubleProError(Messages.noSpec);
			return false;
		}

		// Also requires the active editor's show style to be the spectrum view.
		if (!isSpec()) {
			NmrDPLog.doubleProError(Messages.AbstractHandler_NotIllustration);
			return false;
		}

		// 一维不能为array
		if (spec.getTraceNum() > 1 && workSpace.getDimension() == CommonStruct.Dimension.DIM_1) {
			NmrDPLog.doubleProError(Messages.AbstractHandler_NotArray);
			return false;
		}

		return true;
	}

	/**
	 * 限定显示FID/SPEC
	 * 
	 * @param isSpec
	 *            ：true,显示的是谱图；false,显示的是FID。
	 * @param force
	 *            ：是否刷新FID/SPEC页面
	 * @return isSpec=true,有谱图数据返回true,否则返回false；isSpec=false,有FID数据返回true,否则返回false
	 */
	protected boolean updateFidSpecShow(final boolean isSpec,
			final boolean... force) {
		boolean has = isSpec ? hasSpectrumData() : hasFidData();
		if (!has) {
			NmrDPLog.proLogger().error(
					"Show spec: " + isSpec + " no fid data or spectrum data.");
			return false;
		}

		// The ID is read now, so the queued runnable acts on the data set that was active when the
		// call was made.
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// 页面类型0为FID/SPEC页
				DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
				// If no graphical editor is active, or it is not on page type 0, switches to page
				// 0 and looks the editor up again.
				if (editor == null || editor.getEditorType() != 0) {
					NmrDataUpdater.switchPage(id, 0);
					editor = DPUtils.getActiveGraphicalEditor();
				}

				if (editor == null) {
					NmrDPLog.proLogger().error(
							"Switch to Fid/Spec page exception.");
					return;
				}

				// XOR is true when the editor shows the other kind of data; for example, an editor
				// showing FID with isSpec true gives true, so the spectrum is refreshed.
				boolean update = editor.isSpec() ^ isSpec;
				// Only force[0] is read; it refreshes even when the editor already shows the
				// requested kind, and further values are ignored.
				if (update || (null != force && force.length > 0 && force[0])) {
					if (isSpec)
						NmrDataUpdater.UpdateSpec(id, false);
					else
						NmrDataUpdater.UpdateFid(id, false);
				}
			}
		});
		// Returns true once the task is queued; failures inside the runnable are only logged.
		return true;
	}

	protected void updataSpecShow(final NmrDataID id,
			final boolean checkProcessState) {
		// The data set lookup only confirms that it exists before work is queued.
		final NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(
				id);
		if (dataset == null) {
			NmrDPLog.proLogger().error("no workspace " + id.filePath);
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// The spectrum is refreshed before the page switch; checkProcessState is passed
				// through to the update unchanged.
				NmrDataUpdater.UpdateSpec(id, checkProcessState);
				NmrDataUpdater.switchPage(id, 0);
			}
		});
	}

	/**
	 * 切换fid/spec页
	 * 
	 * @return 无活动数据返回false,否则返回true
	 */
	protected boolean switchFidSpecPage() {
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null)
			return false;

		// Only switches pages; no data refresh is done here.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
				if (editor == null || editor.getEditorType() != 0) {
					NmrDataUpdater.switchPage(id, 0);
					editor = DPUtils.getActiveGraphicalEditor();
				}

				if (editor == null) {
					NmrDPLog.proLogger().error(
							"Switch to Fid/Spec page exception.");
					return;
				}
			}
		});
		return true;
	}

	/**
	 * 当前页面是否为指定类型
	 * 
	 * @param needSpec
	 *            是否需要spec，false为fid
	 * @return 当前页面是否为指定类型
	 */
	protected boolean supportFidOrSpec(boolean needSpec) {
		boolean isSpec = isSpec();
		if (isSpec == needSpec)
			return true;

		// The word for the required kind is inserted into the warning.
		String str = needSpec ? "spectrum" : "FID";
		NmrDPLog.doubleProWarn(NLS.bind(Messages.AbstractHandler_SupportFidSpec, str));
		return false;
	}

	/**
	 * 当前页面是否显示谱图
	 * 
	 * @return 显示样式为1(谱图)返回true
	 */
	protected boolean isSpec() {
		NMREditor nmrEditor = DPUtils.getActiveNmrEditor();
		// Any show style other than 1 is treated as FID.
		boolean isSpec = (((DiagEditorInput) (nmrEditor.getEditorInput()))
				.getShowStyle()) == 1;
		return isSpec;
	}

	protected DiagCommonEditor getDiagEditor() {
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			NmrDPLog.doubleProError(Messages.noActiveWks);
			return null;
		}

		// Looks up the FID/SPEC page of the active data set without switching pages, unlike the
		// display helpers above.
		final DiagCommonEditor editor = DPUtils.getFidSpecPage(id);
		if (editor == null) {
			NmrDPLog.doubleProError(Messages.AbstractHandler_getFidSpecPageFailed);
			return null;
		}
		return editor;
	}

	/**
	 * 用户是否有权限执行该操作
	 * 
	 * @param processName
	 *            操作名称
	 * @return 有权限返回true
	 * @see UserPermissionsUtil
	 */
	protected boolean verifyPermission(String processName) {
		// On denial, the message from UserPermissionsUtil is logged as a warning before false is
		// returned.
		boolean result = UserPermissionsUtil.hasPermissions(processName);
		if (!result)
			NMRLog.warn(UserPermissionsUtil.getPermisLog());
		return result;
	}

	/**
	 * 文件是否被锁定
	 * 
	 * @return 文件被锁定返回false，不存在返回false
	 * @see WnmrIn
	 */
	protected boolean verifyFileLock() {
		NmrDataID workSpace = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.noActiveWks);
			return false;
		}

		String filePath = NmrDataCenter.getInstance().getActiveNmrDataSetID().filePath;
		WnmrIn in = new WnmrIn();
		// Only HDF5 files are tested for a lock; because of short-circuiting, isFileLocked is
		// never called for any other file, which returns true.
		if (in.isHDF5File(filePath) && in.isFileLocked(filePath)) {
			NMRLog.error("File has been locked: " + filePath);
			return false;
		}

		return true;
	}

	/**
	 * 检验WS内数据大小是否符合要求
	 * 
	 * @param ws
	 *            待检查WS
	 * @param sizeLimit
	 *            规定范围
	 * @param name
	 *            规定名称
	 * @return 数据大小是否符合要求
	 */
	protected boolean checkDataSize(WorkSpace ws, int sizeLimit, String name) {
		if (ws == null) {
			NmrDPLog.proLogger().error("Input ws is null!");
			return false;
		}

		int si = 0;
		try {
			// Reads the current PROC "si" value from the STATUS parameters; any exception, such as
			// a missing parameter, makes the check fail.
			si = ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC, "si")
					.getIntValue();
		} catch (Exception e) {
			NmrDPLog.proLogger().error(e.getMessage());
			e.printStackTrace();
			return false;
		}

		// A size equal to the limit passes; for example, limit 65536 with si 65536 returns true
		// with no prompt.
		if (si > sizeLimit) {
			// Display.getCurrent() is non-null only on the UI thread. There the user's yes/no
			// answer is returned; on any other thread the notice is logged and the work proceeds.
			Display display = Display.getCurrent();
			if (display != null) {
				boolean result = MessageDialog
						.openQuestion(
								null,
								"Warning",
								NLS.bind(Messages.DPAbstractHandler_longTime,
										String.valueOf(sizeLimit), name));
				return result;
			} else {
				NMRLog.info(NLS.bind(Messages.DPAbstractHandler_longTime2, String
						.valueOf(sizeLimit), name));
				return true;
			}
		} else
			return true;
	}

}
