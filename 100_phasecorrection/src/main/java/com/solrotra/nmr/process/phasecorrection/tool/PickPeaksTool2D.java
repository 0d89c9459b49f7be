/*
 * A zoom-in tool for the 2D editor that also records a peak focus on right-click. When the active
 * workspace is processed as 2D, it finds the 2D data edit part under the cursor and converts the
 * clicked pixel into a data index. If that index is valid, it passes the index to the add-peak
 * action registered on the 2D editor page. The page is looked up from the active workbench editor
 * on every click, so no page reference is held between clicks.
 */
package com.solrotra.nmr.process.phasecorrection.tool;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.custom.extensions.interfaces.IDPEditorPart;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.tools.DPPartZoomInTool2D;
import com.solrotra.nmr.process.phasecorrection.actions.AddPeakAction2D;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * 2D选峰工具的基类。 2D上的选峰工具需要对峰的交互进行自己的处理，这个类用来构建自定义交互实现的2D选峰工具。
 */
public class PickPeaksTool2D extends DPPartZoomInTool2D {

	public PickPeaksTool2D() {
		super();
		// XYLayout places the feedback figure's children at absolute constraint rectangles rather
		// than flowing them.
		this.fig.setLayoutManager(new XYLayout());
	}

	@Override
	public void performHandleMove() {
		super.performHandleMove();
	}

	/**
	 * 处理鼠标摁下的操作。
	 */
	@Override
	public void performHandleDown(int button) {
		// The inherited zoom handling runs first for every button, so the peak-focus logic below
		// only adds to it.
		super.performHandleDown(button);

		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		// Leave early unless a workspace is active, its processing dimension is 2D, the button is
		// 3 (the right button in SWT numbering) and an NMREditor 2D page is found.
		if (ws == null || !ws.getDimension(CommonStruct.ParaType.PROC).equals(CommonStruct.Dimension.DIM_2)
				|| button != 3 || this.getWorkbenchPart() == null) {
			return;
		}

		DiagEditorPage2D part = (DiagEditorPage2D) this.getWorkbenchPart();
		ActionRegistry actionRegistry = (ActionRegistry) part.getAdapter(ActionRegistry.class);

		AddPeakAction2D addPeakAction = (AddPeakAction2D) actionRegistry
				.getAction("com.solrotra.nmr.process.phasecorrection.actions.AddPeakAction2D");
		DiagEditPart2D editpart2d = null;
		// Only a container target can supply the 2D data edit part; any other target leaves it
		// null and the click sets no focus.
		if (getTargetEditPart() instanceof DiagContainerEditPart) {
			editpart2d = (DiagEditPart2D) (((DiagContainerEditPart) (getTargetEditPart()))
					.getEditPart(DPElementType.DiagData2D));
		}
		if (editpart2d == null) {
			return;
		}

		Rectangle diagBounds = editpart2d.getPrimaryFigure().getClientArea();
		// A 1x1 rectangle at the mouse location is translated into the feedback figure's
		// coordinates, then offset by the diagram client area's origin to get a pixel relative to
		// the plot.
		Rectangle rt = new Rectangle(this.getLocation().x, this.getLocation().y, 1, 1);
		this.getFeedback().translateToRelative(rt);
		DiagData2D dd2D = (DiagData2D) editpart2d.getModel();
		Point indexPoint = dd2D.convertPixelPointToDataPoint(new Point(rt.x - diagBounds.x, rt.y - diagBounds.y));
		// The Y index is flipped against the trace count, so with 256 traces a preciseY of 56
		// becomes 200.
		if (dd2D.indexIsAvailable(((PrecisionPoint) indexPoint).preciseX, ((PrecisionPoint) indexPoint).preciseY)) {
			// 水平低场方向为X轴的正方向；垂直低场方向（y轴）为Y轴的正方向，原点为当前图的右上角。
			PrecisionPoint focus = new PrecisionPoint(((PrecisionPoint) indexPoint).preciseX, DiagDataUtils2D.getTraceNum(dd2D.getDatas())
					- ((PrecisionPoint) indexPoint).preciseY);
			addPeakAction.setFocusIndex(focus);
		}

	}

	public IDPEditorPart getWorkbenchPart() {
		// Returns the 2D page of the active NMREditor, or null when the active editor is some
		// other kind.
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart part = activePage.getActiveEditor();
		if (part != null && part instanceof NMREditor) {
			return ((NMREditor) part).getPage(DiagEditorPage2D.class);
		}
		return null;
	}

}
