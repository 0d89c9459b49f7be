/*
 * Command handler that opens the fitting view on a 1D spectrum. The checks run in order: file
 * lock, PROC support for one dimension, refreshing the FID/spectrum display, state validity, then
 * the "Fitting" permission. Any failing check returns without opening anything. The editor work is
 * deferred with asyncExec, so the "end" debug line is logged before the view is created.
 */
package com.solrotra.nmr.analysis.fitting.handler;

import com.solrotra.nmr.analysis.fitting.others.Messages;
import com.solrotra.nmr.analysis.fitting.ui.FitView;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;

public class FittingHandler extends DPAbstractHandler {

	@Override
	public void performExecute(ExecutionEvent event) {
		NmrDPLog.proLogger().debug("FittingHandler.performExecute() begin");
		if (!verifyFileLock()) {
			// 判断文件是否加锁，若加锁，则直接返回
			return;
		}
		if (!support(CommonStruct.ParaType.PROC, CommonStruct.Dimension.DIM_1)) {
			// 点击Fitting功能按钮时应保证依次执行PROC中的工作
			return;
		}
		if (!updateFidSpecShow(true)) {
			// 若更新失败，则退出方法
			return;
		}
		if (!isValidState()) {
			return;
		}
		
		// 检验当前模块的权限
		if (!verifyPermission("Fitting")) {
			return;
		}

		// 异步处理打开编辑器的工作
		Display.getCurrent().asyncExec(new Runnable() {

			@Override
			public void run() {
				DiagCommonEditor editor = DPUtils
						.getActiveGraphicalEditor();
				if (editor == null) {
					return;
				}
				if (editor instanceof DiagEditorPage) {
					WorkSpace workSpace = editor.getWorkSpace();
					// Only a 1D spectrum with more than one trace is accepted; for example, a
					// trace count of 1 gets a warning and no view. Editors that are not a
					// DiagEditorPage skip this check.
					if(workSpace.getDimension() != CommonStruct.Dimension.DIM_1 || workSpace.getSpectrumData().getTraceNum() <= 1) {
						NmrDPLog.doubleProWarn(Messages.FittingHandler_support1DArray);
						return;
					}
				}
				// A new FitView is built each time. createPartControl runs before setProcessUI so
				// the editor receives an initialized UI.
				AbstractProcessUI processUI = new FitView();
				processUI.createPartControl();
				editor.setProcessUI(processUI);
			}
		});
		
		NmrDPLog.proLogger().debug("FittingHandler.performExecute() end");
	}

}
