/*
 * Command handler that runs SILT processing on a 1D arrayed spectrum. It first runs the shared
 * checks for data kind, data sync, prior state and permission. When the active editor is a
 * DiagEditorPage, it also rejects data that is not 1D or has one trace or fewer. It then builds
 * parameters from the editor's diagram containers and shows them in a dialog; on OK it runs
 * SiltAlgorithm.silt with those parameters and containers on a new thread.
 */
package com.solrotra.nmr.analysis.exponentialfitting.handler;

import com.solrotra.nmr.analysis.exponentialfitting.language.Messages;
import com.solrotra.nmr.analysis.exponentialfitting.silt.algorithm.SiltAlgorithm;
import com.solrotra.nmr.analysis.exponentialfitting.silt.algorithm.SiltParameter;
import com.solrotra.nmr.analysis.exponentialfitting.ui.SiltParameterDialog;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class DosySILTHandler extends DPAbstractHandler {

	@Override
	protected void performExecute(ExecutionEvent event) {
		NmrDPLog.proLogger().debug("DosySILTHandler.performExecute() begin");
		//判断是否是一维实数数据
		if (!support(CommonStruct.ParaType.PROC, CommonStruct.Dimension.DIM_1))
			return;
		//数据 同步
		if (!updateFidSpecShow(true))
			return;
		//判断前一工作模式（进度条状态）是否满足结束需求
		if (!isValidState())
			return;
		//判断是否允许修改光谱
		if (!verifyPermission("Fitting"))
			return;
		DiagCommonEditor editor = DPUtils
				.getActiveGraphicalEditor();		

		if (editor != null && editor instanceof DiagEditorPage) {
			// A trace count of 1 means a single spectrum, which is warned about and rejected; 2 or
			// more traces continue.
			WorkSpace workSpace = editor.getWorkSpace();
			//DOSY SILT 只支持一维实数阵列
			if (workSpace.getDimension() != CommonStruct.Dimension.DIM_1||
					workSpace.getSpectrumData().getTraceNum()<=1){
				NmrDPLog.doubleProWarn(Messages.ExponentialFittingHandler_support1DArray);
				return;
			}
		}
		
		List<DiagContainer> dcList = editor.getDiagContainers();
		
		// Declared final so the lambda passed to the background thread can capture it.
		final SiltParameter siltParameter;
		// A null result means no parameters could be derived from the containers; the handler logs
		// and stops without showing the dialog.
		siltParameter = SiltAlgorithm.paramPreparation(dcList);
		if (siltParameter == null){
			NmrDPLog.doubleProError("[SILT]: Parameter Initialization failed!");
			return;
		}

		SiltParameterDialog dialog = new SiltParameterDialog(Display.getDefault().getActiveShell(),siltParameter);
		// An OK return starts SILT on a separate thread, keeping the UI thread free during
		// the computation; any other return does nothing.
		if(dialog.open() == Window.OK){	
			Thread thread = new Thread(() -> SiltAlgorithm.silt(siltParameter, dcList));
			thread.start();
		}
		// Logged right after the thread starts, so it does not mark the end of the SILT
		// computation.
		NmrDPLog.proLogger().debug("DosySILTHandler.performExecute() end");
	}
}
