/*
 * Command handler that opens the row/column trace view for acquisition data of one, two or three
 * dimensions. After the dimension and state checks, it refuses spectrum mode on 1D processed data
 * and switches the editor page. On a later turn of the UI event loop it then sets the active
 * editor's workspace to the ShowRowCol state and installs a new ShowTraceUI as that editor's
 * process UI.
 */
package com.solrotra.nmr.analysis.traceshow.handlers;

import com.solrotra.nmr.analysis.traceshow.ui.ShowTraceUI;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.widgets.Display;

/**
 * 显示2d的每行或者每列的FID、Spec
 */
public class ShowTraceHandler extends	DPAbstractHandler implements IHandler {
	public void performExecute(final ExecutionEvent event) {

		if (!support(CommonStruct.ParaType.ACQU, 
				new CommonStruct.Dimension[] {CommonStruct.Dimension.DIM_1,CommonStruct.Dimension.DIM_2,CommonStruct.Dimension.DIM_3})||!isValidState()) {
			return;
		}
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if(isSpec() && workSpace.getDimension(CommonStruct.ParaType.PROC) == CommonStruct.Dimension.DIM_1){
			NmrDPLog.doubleProWarn("Only support 2D/3D spec\u200c!");
			return;
		}
		switchFidSpecPage();
		
		// Deferred with asyncExec, so this runs on the UI thread only after the command has
		// returned and switchFidSpecPage has been called.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				DiagCommonEditor graphicalEditor = DPUtils
						.getActiveGraphicalEditor();
				// only editors of type 0 get the trace UI
				if (graphicalEditor == null
						|| graphicalEditor.getEditorType() != 0)
					return;

				graphicalEditor.getWorkSpace().setProcessState(
						ShowTraceHandler.this.getProcessState());
				AbstractProcessUI processUI = new ShowTraceUI();
				processUI.createPartControl();
				graphicalEditor.setProcessUI(processUI);
			}
		});
	}

	/**
	 * ShowRowCol is the state that the deferred runnable stores in the editor's workspace.
	 */
	public ProcessState getProcessState() {
		return ProcessState.ShowRowCol;
	}
}
