package com.solrotra.nmr.process.prints.tool;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.diagram.tool.DPAbstractDragTool;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.editparts.PWorkspaceEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagContainerEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagEditPart;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.ui.IEditorPart;

/**
 * Base for 1D print drag tools. Feedback figures are drawn on the "Feedback Layer" of the diagram
 * edit part under the mouse.
 */
public abstract class PrintFeedbackTool extends DPAbstractDragTool {

	protected Figure feedbackLayer;

	/**
	 * Adds the feedback figure to the feedback layer, if there is one.
	 * @param figure The feedback figure being added
	 */
	protected void addFeedback(IFigure figure) {
		// Feedback is silently dropped until a layer has been found.
		if (feedbackLayer != null)
			feedbackLayer.add(figure);
	}

	/**
	 * Removes the feedback figure from its parent, if it has one.
	 * @param figure The feedback figure being removed
	 */
	protected void removeFeedback(IFigure figure) {
		IFigure parent = figure.getParent();
		if (parent != null)
			parent.remove(figure);
	}
	/**
	 * get the proper PrintDiagEditPart for handling drag events
	 * @return
	 */
	protected PrintDiagEditPart getDiagEditPart() {
		EditPart editPart = getTargetEditPart();
		// A workspace target resolves to the container at the selected trace index. That index
		// must be within the workspace's children.
		if(editPart instanceof PWorkspaceEditPart) {
			final PWorkspaceEditPart pwsContainer = (PWorkspaceEditPart) editPart;
			int currIndex = ((PWorkspaceContainer)pwsContainer.getModel()).getSelectTraceIndex();
			return (PrintDiagEditPart) ((PrintDiagContainerEditPart) pwsContainer.getChildren().get(currIndex)).getEditPart(DPElementType.DiagData1D);
		}
		if(editPart instanceof PrintDiagContainerEditPart) {
			return (PrintDiagEditPart) ((PrintDiagContainerEditPart) editPart).getEditPart(DPElementType.DiagData1D);
		}
		return null;
	}
	/**
	 * Returns the feedback layer, looking it up from the diagram edit part
	 * if it is not known yet.
	 * @return The feedback layer, or null if none was found.
	 */
	protected Figure getFeedback() {
		// Returns the cached layer. Target changes replace it through updateFeedbackByTarget.
		if (feedbackLayer != null)
			return feedbackLayer;
		EditPart editPart = getDiagEditPart();
		if(editPart != null) {
			feedbackLayer = (Figure) ((PrintDiagEditPart)editPart).getLayer("Feedback Layer");
		}
		return feedbackLayer;
	}

	/**
	 * Overridden method. Executes super's method
	 */
	public void deactivate() {
		super.deactivate();
	}



	/**
	 * Updates the targetted editpart based on the current getLocation()
	 * @return <code>true</code> if the target of the editpart has changed
	 */
	protected boolean updateTargetUnderMouse() {
		// While the target is locked, neither the target nor the feedback layer changes.
		if (!isTargetLocked()) {
			EditPart editPart = getEditPart();
			// Compared before setting, so the result reflects this move.
			boolean changed = (getTargetEditPart() != editPart);
			setTargetEditPart(editPart);
			updateFeedbackByTarget();
			return changed;
		}
		return false;
	}
/**
 * 获取编辑区域
 * @return
 */
	protected EditPart getEditPart() {
		EditPart editPart = null;
		if (getCurrentViewer() != null) {
			editPart = getCurrentViewer().findObjectAtExcluding(
					getLocation(), getExclusionSet(),
					getTargetingConditional());
		}

		if(editPart != null) {
			editPart = editPart.getTargetEditPart(getTargetRequest());
		}
		IEditorPart editor = DPPrintUtils.getActiveEditor();
		// Outside PrintGraphicalEditor, a hit on a diagram container is widened to its parent. The
		// diagram is then chosen by the selected trace index.
		if(!(editor instanceof PrintGraphicalEditor) && editPart instanceof PrintDiagContainerEditPart) {
			return editPart.getParent();
		}

		return editPart;
	}

	protected boolean handleViewerExited(){
		if(super.handleViewerExited()) {
			performExited();
			return true;
		}
		return false;
	}
	/**
	 * Hook for subclasses. It runs only when the superclass handled the exit.
	 */
	protected void performExited() {
		
	}
	/**
	 * 根据编辑区域重新更新feedback
	 * @return
	 */
	protected boolean updateFeedbackByTarget() {
		// With no diagram part, the previous layer is kept and false is returned.
		EditPart editPart = getDiagEditPart();
		if(editPart != null) {
			feedbackLayer = (Figure) ((PrintDiagEditPart)editPart).getLayer("Feedback Layer");
			return true;
		}
		return false;
	}
	/**
	 * 是否拖入图谱是标注图谱还是真是图谱
	 * @return
	 */
	protected boolean isIllustration() {
		PrintDiagEditPart editPart = getDiagEditPart();
		if(editPart != null) {
			// Relies on the diagram part's parent being a PrintDiagContainerEditPart. A non-null
			// illustration ID marks an illustration diagram.
			PrintDiagContainerEditPart parent = (PrintDiagContainerEditPart) editPart.getParent();
			PrintDiagContainer model = (PrintDiagContainer) parent.getModel();
			if(model.getIlluID() != null) {
				//是图谱标注
				return true;
			}
		}
		return false;
	}
}
