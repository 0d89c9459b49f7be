/*
 * Opens semi-automatic baseline correction for one- or two-dimensional processed data. It runs
 * from the command framework or from guided processing through execute(). It uses the same guard
 * chain as the manual handler but with a 524288 data-size limit. Once every guard passes, the UI
 * thread picks the 1D or 2D view from the PROC dimension and installs it on the active editor.
 */
package com.solrotra.nmr.process.baselinecorrection.handlers;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.baselinecorrection.ui.SemiAutoBlView;
import com.solrotra.nmr.process.baselinecorrection.ui.SemiAutoBlView2D;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * 半自动基线校正
 */
public class SemiAutoBlHandler extends DPAbstractHandler implements INMRGuideProcess {

	@Override
	public void performExecute(ExecutionEvent event) 
	{
		NmrDPLog.proLogger().debug("SemiAutoBlHandler.performExecute() begin");
		// The anonymous runnable below captures workSpace, so the variable must stay effectively
		// final.
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if(!this.verifyFileLock()) return;
		
		if(!this.support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_1,CommonStruct.Dimension.DIM_2}))  return;
		
		if(!this.isValidState()) return;
		
		if(!this.verifyPermission("Baseline Correction"))   return;
		
		if(!this.checkDataSize(workSpace, 524288,"Baseline correct"))  return;
		
		if(!this.switchFidSpecPage())    return;
		
		if(!this.supportFidOrSpec(true))   return;

		Display.getCurrent().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				AbstractProcessUI processUI = null;
				// DIM_1 selects the 1D view. Any other dimension selects the 2D view, and only
				// DIM_2 can reach this point after the support check.
				if(workSpace.getDimension(CommonStruct.ParaType.PROC)==CommonStruct.Dimension.DIM_1)
					 processUI = new SemiAutoBlView();
				else
					 processUI = new SemiAutoBlView2D();
				processUI.createPartControl();
				
				DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
				editor.setProcessUI(processUI);
				// This is logged inside the runnable, so "end" is recorded only after the view is
				// installed.
				NmrDPLog.proLogger().debug("SemiAutoBlHandler.performExecute() end");
			}
		});
	}

	@Override
	public void execute() {
		// Passes a null event. performExecute does not read its event argument.
		performExecute(null);
	}
}
