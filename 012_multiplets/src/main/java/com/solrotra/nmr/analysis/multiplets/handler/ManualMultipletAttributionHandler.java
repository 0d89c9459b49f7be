/*
 * Opens the manual multiplet attribution panel for the active editor. Five checks run in order
 * (file lock, 1D non-array data, spectrum refresh, state, permission), and any failing one ends
 * the command silently. On success the panel is built later on the UI event queue and installed in
 * the active graphical editor, and execute() sends the guided-process entry down the same path.
 */
package com.solrotra.nmr.analysis.multiplets.handler;

import com.solrotra.nmr.analysis.multiplets.ui.MultipletAttributionUI;
import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * 多重态指认动作控制类
 */
public class ManualMultipletAttributionHandler extends DPAbstractHandler implements INMRGuideProcess{
	
	/**
	 * 调用多重态指认UI的展示
	 */
	@Override
	protected void performExecute(ExecutionEvent event) {
		NmrDPLog.proLogger().debug("ManualMultipletAttributionHandler.performExecute() begin");
		
		// 文件锁验证
		if (!verifyFileLock())
			return;
		// 仅支持1D
		if (!supporDim1NoArray())
			return;
		// 重新刷新光谱信息
		if (!updateFidSpecShow(true, new boolean[]{}))
			return;
		// 状态检查
		if (!isValidState())
			return;
		// 验证数据访问权限
		if (!verifyPermission("Multiplet Analysis"))
			return;
	
		// Display.getCurrent() is null off the UI thread, so this must be called on it. asyncExec
		// defers the panel, so the end log below is written before the panel exists.
		Display.getCurrent().asyncExec( new Runnable() {
			public void run() {
				AbstractProcessUI processUI = null;
				if(CommonStruct.Dimension.DIM_1 ==  NmrDataCenter.getInstance().getActiveWorkSpace().getDimension(CommonStruct.ParaType.PROC)){
					processUI = new MultipletAttributionUI();
					processUI.createPartControl();
					DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
					editor.setProcessUI(processUI);
					((MultipletAttributionUI)processUI).confirmHaveData();
				}
			}
		});			
		
		NmrDPLog.proLogger().debug("ManualMultipletAttributionHandler.performExecute() end");
	}


	public void execute() {
		// performExecute never reads its event, so null is passed.
		this.performExecute(null);
	}
	
}
