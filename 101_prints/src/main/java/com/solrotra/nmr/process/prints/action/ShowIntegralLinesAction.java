/*
 * Check-box action for integral lines that works only on 1D spectra. Its own calculateEnabled()
 * resolves the first selected object to a print diagram container, either directly or, for a
 * workspace, through the selected trace index. It enables the action only when that container
 * holds a 1D data element whose isSpec() is true, and it syncs the check state from that element's
 * renderer while doing so.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.AbstractFigureRender;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.editparts.PWorkspaceEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagContainerEditPart;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class ShowIntegralLinesAction extends PeakIntegralManagerAction {
    public static final String ID = "com.solrotra.nmr.process.prints.popupactions.showintegrallines";

    public ShowIntegralLinesAction() {
        super(IAction.AS_CHECK_BOX);
        setId(ID);
        setActionDefinitionId(ID);
        setText(Messages.ShowIntegralLinesAction_name);
        setLazyEnablementCalculation(false);
    }
    
    @Override
	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null) {
			return false;
		}
		if (!(getWorkbenchPart() instanceof PrintGraphicalEditor)) {
			return false;
		}
		List list = this.getSelectedObjects();
		if (list == null || list.size() == 0) {
			return false;
		}
		PrintDiagContainerEditPart pdcep = null;
		// For a workspace selection, the container is the workspace edit part's child at
		// getSelectTraceIndex().
		if (list.get(0) instanceof PWorkspaceEditPart) {
			PWorkspaceContainer wsContainer =  (PWorkspaceContainer) ((PWorkspaceEditPart)list.get(0)).getModel();
			int currIndex = wsContainer.getSelectTraceIndex();
			pdcep = (PrintDiagContainerEditPart) ((PWorkspaceEditPart)list.get(0)).getChildren().get(currIndex);
		} else if (list.get(0) instanceof PrintDiagContainerEditPart) {
			pdcep = (PrintDiagContainerEditPart)list.get(0);
		}
		
		if (pdcep != null) {
			// Only a 1D data element is looked up; 2D data never enables this action.
			DPAbstractEditPart dep = pdcep.getEditPart(DPElementType.DiagData1D);
			if (dep != null) {
				PrintDiagData dd = (PrintDiagData)dep.getModel();
				if (dd.isSpec()) {
					setChecked(judgeChecked(dd.getFigureRender()));
					return true;
				}
			}
		}
		return false;
	}

    @Override
    protected boolean judgeChecked(AbstractFigureRender diagFigRender) {
    	// Only the 1D DiagFigRender has integral lines; any other renderer reads as unchecked.
    	if (diagFigRender instanceof DiagFigRender) {
    		return ((DiagFigRender) diagFigRender).isShowIntegralLines();
    	}
        return false;
    }

    @Override
    protected void performAction(AbstractFigureRender diagFigRender) {
    	// Other renderer types are left untouched.
    	if (diagFigRender instanceof DiagFigRender) {
    		((DiagFigRender) diagFigRender).setShowIntegralLines(isChecked());
    	}
    }
}
