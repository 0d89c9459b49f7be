/*
 * Starts the manual reference tool. performExecute runs a chain of checks, and any failing check
 * ends the command. A later UI event then creates the reference view and installs it in the active
 * editor. Depending on the active workspace's processing dimension, it builds a pivot-line handler
 * for 1D or a cross-point handler for 2D. The handler is seeded from the view's offsets, linked to
 * the view and wrapped in a tool made active in the editor's edit domain.
 */
package com.solrotra.nmr.analysis.reference.handlers;

import com.solrotra.nmr.analysis.reference.ui.ReferenceView;
import com.solrotra.nmr.analysis.reference.util.Reference1DTool;
import com.solrotra.nmr.analysis.reference.util.Reference2DTool;
import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram2d.others.EditPart2DUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.gef.EditDomain;
import org.eclipse.swt.widgets.Display;

/**
 * The Manual Reference Tool's Handler.
 * 
 * this tool supports the interactor : {@link CalPivotFigHandler}
 * 
* @see CalPivotFigHandler
 * 
 */
public class ManualCalibrateHandler extends DPAbstractHandler implements INMRGuideProcess {

	/**
	 * execute the manual calibrate handler.
	 * 
	 * @param event
	 *            the event.
	 */
	public void performExecute(ExecutionEvent event) {

		// The checks run in this order, so the file lock and state are verified before dimension,
		// permission and page checks.
		if (!verifyFileLock()) {
			return;
		}
		
		if (!isValidState()) {
			return;
		}

		// 3D acquisition data passes here, but the runnable below builds a handler only for 1D or
		// 2D processing, so in other cases only the view is installed.
		if (!support(CommonStruct.ParaType.ACQU, new CommonStruct.Dimension[] { CommonStruct.Dimension.DIM_1,
				CommonStruct.Dimension.DIM_2, CommonStruct.Dimension.DIM_3 })) {
			return;
		}
		
		/**
		 * check the permission of this user
		 */
		if (!verifyPermission("Reference")) {
			return;
		}

		if (!switchFidSpecPage()) {
			return;
		}

		if (!supportFidOrSpec(true)) {
			return;
		}
		
		// Display.getCurrent() is null off the SWT UI thread, so performExecute must be called on
		// it; asyncExec runs the setup on a later pass of the event loop.
		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
				EditDomain editDomain = editor.getEditDomain();
				
				// The view is created before any handler because its F1 and F2 offsets seed the
				// figure position.
				ReferenceView refView = new ReferenceView();
				refView.createPartControl();
				editor.setProcessUI(refView);
				
				CommonStruct.Dimension dim = NmrDataCenter.getInstance().getActiveWorkSpace()
						.getDimension(CommonStruct.ParaType.PROC);

				if (dim == CommonStruct.Dimension.DIM_1) {

					// setValueToFigure converts the F2 offset from ppm to the axis unit and draws
					// the green pivot line before the handler is given to the view and the tool.
					CalPivotFigHandler figHandler = new CalPivotFigHandler(EditPartUtils.getTargetDiagEditPart());
					figHandler.setValueToFigure(refView.getF2Offset());
					refView.setFigHandler(figHandler);
					Reference1DTool tool = new Reference1DTool(figHandler);
					editDomain.setActiveTool(tool);

				} else if (dim == CommonStruct.Dimension.DIM_2) {

					// The 2D handler picks peaks while it is constructed. setValueToPointFigure
					// takes F1 then F2 and places the cross at x = F2, y = F1.
					CalPivotFigHandler2D figHandler = new CalPivotFigHandler2D(EditPart2DUtils
							.getTargetDiagEditPart2D(editor));
					figHandler.setValueToPointFigure(refView.getF1Offset(), refView.getF2Offset());
					refView.setFigHandler(figHandler);
					Reference2DTool tool = new Reference2DTool(figHandler);
					editDomain.setActiveTool(tool);

				}
			}
		});

	}

	/**
	 * performExecute never reads its event, so passing null is accepted.
	 */
	public void execute() {
		performExecute(null);
	}

}
