/*
 * An edit domain that sends mouse-wheel events to one of two lazily created zoom tools. It picks
 * the 2D zoom or the plain zoom from the editor page's dimension state and returns the previous
 * tool to activity afterwards.
 */
package com.solrotra.nmr.process.prints.action.helper;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.prints.PrintEditorInput;
import com.solrotra.nmr.process.prints.tool.PrintZoomTool;
import com.solrotra.nmr.process.prints.tool.PrintZoomTool2D;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Tool;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;

public class PrintDefaultEditDomain2D extends PrintDefaultEditDomain {

	private PrintZoomTool2D zoomTool2D;
	private PrintZoomTool zoomTool;

	public PrintDefaultEditDomain2D(IEditorPart editorPart) {
		super(editorPart);
	}

	public void mouseWheelScrolled(Event e, EditPartViewer viewer) {
		// isSpec is read only when zoomTool2D is first built here or in getZoomTool2D, so that
		// instance keeps the value it was built with.
		if (zoomTool2D == null) {
			zoomTool2D = new PrintZoomTool2D(isSpec());
		}
		if (zoomTool == null) {
			zoomTool = new PrintZoomTool();
		}
		Tool curTool = getActiveTool();
		// A DiagEditorPage2D uses the 2D tool when isSpec is true and its state is DIM_2 or DIM_3,
		// and the plain tool otherwise. Any other editor part goes straight to the 2D tool.
		if (getEditorPart() instanceof DiagEditorPage2D) {
			DiagEditorPage2D diag2D = (DiagEditorPage2D) getEditorPart();
			if (isSpec()
					&& (diag2D.getDimState().equals(CommonStruct.Dimension.DIM_2)
							|| diag2D.getDimState().equals(CommonStruct.Dimension.DIM_3))) {
				setActiveTool(zoomTool2D);
				zoomTool2D.mouseWheelScrolled(e, viewer);
			} else {
				setActiveTool(zoomTool);
				zoomTool.mouseWheelScrolled(e, viewer);
			}
		} else {
			setActiveTool(zoomTool2D);
			zoomTool2D.mouseWheelScrolled(e, viewer);
		}
		// The tool that was active before the event is reactivated and then also receives the same
		// wheel event.
		setActiveTool(curTool);
		if (curTool != null)
			curTool.mouseWheelScrolled(e, viewer);
	}

	public PrintZoomTool2D getZoomTool2D() {
		if (zoomTool2D == null) {
			zoomTool2D = new PrintZoomTool2D(isSpec());
		}
		return zoomTool2D;
	}

	private boolean isSpec() {
		boolean isSpec = true;
		if (getEditorPart().getEditorInput() instanceof PrintEditorInput) {
			PrintEditorInput pei = (PrintEditorInput) getEditorPart().getEditorInput();
		}
		return isSpec;
	}
}
