/*
 * Base for toggle actions that act on the figure renders of spectra in a print editor.
 * calculateEnabled resolves one diagram container from the selection: either the workspace's
 * currently selected trace or a directly selected container. The action is enabled if that
 * container holds 1D spectrum data or 2D data, and the checked state is set from the subclass's
 * judgeChecked on that data's figure render. run hands every 1D and 2D figure render in the chosen
 * containers to performAction, which does nothing unless a subclass overrides it.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.AbstractFigureRender;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.editparts.PWorkspaceEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagContainerEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagEditPart2D;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;

import java.util.ArrayList;
import java.util.List;

/**
 * Peak/Integral Manager Action
 *
 * 
 */
public abstract class  PeakIntegralManagerAction extends DPAbstractAction {

	public PeakIntegralManagerAction(int style) {
        super(style);
    }

	@Override
	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null) {
			return false;
		}
		if (!(getWorkbenchPart() instanceof PrintGraphicalEditor)) {
			return false;
		}
		List list = getSelectedObjects();
		if (list == null || list.size() == 0) {
			return false;
		}
        PrintDiagContainerEditPart pdcep = null;
		if (list.get(0) instanceof PWorkspaceEditPart) {
			PWorkspaceContainer wsContainer = (PWorkspaceContainer) ((PWorkspaceEditPart) list.get(0)).getModel();
			// The workspace's selected trace index picks the child container examined here, so it
			// must lie within the workspace edit part's children.
			int currIndex = wsContainer.getSelectTraceIndex();
			pdcep = (PrintDiagContainerEditPart) ((PWorkspaceEditPart) list.get(0)).getChildren().get(currIndex);
		} else if (list.get(0) instanceof PrintDiagContainerEditPart) {
			pdcep = (PrintDiagContainerEditPart) list.get(0);
		}

		if (pdcep != null) {
			// 1D data counts only when isSpec is true; otherwise the 2D data, if present, decides.
			DPAbstractEditPart dep = pdcep.getEditPart(DPElementType.DiagData1D);
			if (dep != null) {
				PrintDiagData dd = (PrintDiagData)dep.getModel();
				if (dd.isSpec()) {
					// Enablement also updates the checked state, so the toggle follows the render
					// each time enablement is recomputed.
					setChecked(judgeChecked(dd.getFigureRender()));
					return true;
				}
			}

			DPAbstractEditPart dep2D = pdcep.getEditPart(DPElementType.DiagData2D);
			if (dep2D != null) {
				PrintDiagData2D dd = (PrintDiagData2D)dep2D.getModel();
				setChecked(judgeChecked(dd.getFigureRender()));
				return true;
			}
		}
		return false;
	}

	protected abstract boolean judgeChecked(AbstractFigureRender figureRender);

	// run function
    public void run() {
		List list = getSelectedObjects();
		List<PrintDiagContainerEditPart> pList = new ArrayList<PrintDiagContainerEditPart>();
		PWorkspaceEditPart pwsContainerEditPart = null;
		// With a workspace selected, the action applies to all of its trace containers, not only
		// the selected trace that enablement examined; the first selection is read without
		// checking for an empty list.
		if (list.get(0) instanceof PWorkspaceEditPart) {
			pwsContainerEditPart = (PWorkspaceEditPart) list.get(0);
			pList = pwsContainerEditPart.getChildren();
		} else if (list.get(0) instanceof PrintDiagContainerEditPart) {
			pList.add((PrintDiagContainerEditPart) list.get(0));
		}
		if (pList.size() > 0) {
			for (PrintDiagContainerEditPart diagContainerEditPart : pList) {
				// Here 1D data is handled without the isSpec test used in calculateEnabled, and a
				// container holding both 1D and 2D data gets performAction twice.
				PrintDiagEditPart diagEditPart = (PrintDiagEditPart) diagContainerEditPart.getEditPart(DPElementType.DiagData1D);
				if (diagEditPart != null) {
					DiagFigRender diagFigRender = (DiagFigRender)((PrintDiagData)diagEditPart.getModel()).getFigureRender();
					performAction(diagFigRender);
				}

				PrintDiagEditPart2D diagEditPart2D = (PrintDiagEditPart2D) diagContainerEditPart.getEditPart(DPElementType.DiagData2D);
				if (diagEditPart2D != null) {
					DiagFigRender2D diagFigRender = (DiagFigRender2D)((PrintDiagData2D)diagEditPart2D.getModel()).getFigureRender();
					performAction(diagFigRender);
				}
			}

		}
	}

	/**
	 * Default does nothing; subclasses supply the effect on each render.
	 */
	protected void performAction(AbstractFigureRender diagFigRender) {
		return;
	}


}
