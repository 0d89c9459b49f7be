/*
 * Command handler that opens the exponential fitting UI for T1, T2 or DOSY fitting. It runs the
 * same checks as the SILT handler: data kind, sync, prior state and permission, and, for a diagram
 * editor, a 1D spectrum with more than one trace. It then maps the triggering command's id to a
 * FittingType. When a type is found, it schedules on the display thread the creation of an
 * ExponentialFittingUI3 for that type. That UI draws its controls and is stored on the editor as
 * its process UI, which is where PickPeakAction later looks for it.
 */
package com.solrotra.nmr.analysis.exponentialfitting.handler;

import com.solrotra.nmr.analysis.exponentialfitting.constant.FittingCommandId;
import com.solrotra.nmr.analysis.exponentialfitting.constant.FittingType;
import com.solrotra.nmr.analysis.exponentialfitting.language.Messages;
import com.solrotra.nmr.analysis.exponentialfitting.ui.ExponentialFittingUI3;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;

public class ExponentialFittingHandler extends DPAbstractHandler {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler#performExecute
	 * (org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	protected void performExecute(ExecutionEvent event) {
		NmrDPLog.proLogger().debug("ExponentialFittingHandler.performExecute() begin");
		// 判断是否是一维实数数据
		if (!support(CommonStruct.ParaType.PROC, CommonStruct.Dimension.DIM_1))
			return;
		// 数据 同步
		if (!updateFidSpecShow(true))
			return;
		// 判断前一工作模式（进度条状态）是否满足结束需求
		if (!isValidState())
			return;
		// 判断是否允许修改光谱
		if (!verifyPermission("Fitting"))
			return;
		
		DiagCommonEditor editor = DPUtils
				.getActiveGraphicalEditor();		

		if (editor != null && editor instanceof DiagEditorPage) {
			WorkSpace workSpace = editor.getWorkSpace();
			//Fitting 只支持一维阵列
			if (workSpace.getDimension() != CommonStruct.Dimension.DIM_1||
					workSpace.getSpectrumData().getTraceNum()<=1){
				NmrDPLog.doubleProWarn(Messages.ExponentialFittingHandler_support1DArray);
				return;
			}
		}
		
		// A null type comes from a missing event, command or id, or from an id matching none of
		// the three FittingCommandId values; the handler then logs and returns.
		FittingType function = getFittingFunctionByCommandId(event);

		if (function == null) {
			NmrDPLog.proLogger().error("FittingFunction is null");
			return;
		}

		// asyncExec queues the UI creation to run later on the display thread, so performExecute
		// returns and logs its end before the UI exists.
		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				// 获取用户界面
				AbstractProcessUI processUI = new ExponentialFittingUI3(function);
				// 绘制用户界面
				processUI.createPartControl();
				// 缓存变更用户组件，以方便下次使用
				editor.setProcessUI(processUI);
			}
		});
		
		NmrDPLog.proLogger().debug("ExponentialFittingHandler.performExecute() end");
	}

	private FittingType getFittingFunctionByCommandId(ExecutionEvent event) {
		if (event == null) {
			NmrDPLog.proLogger().error("ExecutionEvent is null in getFittingFunctionByCommandId function!");
			return null;
		}
		Command command = event.getCommand();
		if (command == null) {
			NmrDPLog.proLogger().error("Command of the executionEvent is null in getFittingFunctionByCommandId function!");
			return null;
		}
		String commandId = command.getId();
		if (commandId == null) {
			NmrDPLog.proLogger().error("Command id of the executionEvent is null in getFittingFunctionByCommandId function!");
			return null;
		}

		FittingType function = null;

		// Ids are compared exactly; e.g. FittingCommandId.t2 yields FittingType.T2, and any other
		// string leaves the result null.
		if (FittingCommandId.t1.equals(commandId)) {
			function = FittingType.T1;

		} else if (FittingCommandId.t2.equals(commandId)) {
			function = FittingType.T2;
		} else if (FittingCommandId.dosy.equals(commandId)) {
			function = FittingType.Dosy;
		}

		return function;
	}
}
