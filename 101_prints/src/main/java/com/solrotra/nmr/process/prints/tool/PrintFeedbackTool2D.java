package com.solrotra.nmr.process.prints.tool;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.diagram.tool.DPAbstractDragTool;
import com.solrotra.nmr.process.prints.editparts.PWorkspaceEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagContainerEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagEditPart2D;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;

import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;

/**
 * 2D counterpart of PrintFeedbackTool. A workspace target resolves to its first container rather
 * than to a selected trace.
 */
public abstract class PrintFeedbackTool2D extends DPAbstractDragTool {

	protected Figure feedbackLayer;

	/**
	 * Adds the feedback figure to the feedback layer, if there is one.
	 * @param figure The feedback figure being added
	 */
	protected void addFeedback(IFigure figure) {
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
	 * get the proper PrintDiagEditPart2D for handling drag events
	 * @return
	 */
	protected PrintDiagEditPart2D getDiagEditPart() {
		EditPart targetEditPart = getTargetEditPart();
		if(targetEditPart instanceof PrintDiagContainerEditPart) {
			return (PrintDiagEditPart2D) ((PrintDiagContainerEditPart) getTargetEditPart()).getEditPart(DPElementType.DiagData2D);
		}
		if(targetEditPart instanceof PWorkspaceEditPart) {
			PWorkspaceEditPart wsContainerEditPart = (PWorkspaceEditPart) targetEditPart;
			List<?> contains = wsContainerEditPart.getChildren();
			// A workspace with no children yields null.
			if(contains != null && contains.size() >0) {
				PrintDiagContainerEditPart diagContainerEditPart = (PrintDiagContainerEditPart) contains.get(0);
				return (PrintDiagEditPart2D) diagContainerEditPart.getEditPart(DPElementType.DiagData2D);
			}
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
			feedbackLayer = (Figure) ((PrintDiagEditPart2D)editPart).getLayer("Feedback Layer");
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
		// While locked, nothing changes. Unlike the 1D tool, a container hit is not widened to its
		// parent.
		if (!isTargetLocked()) {
			EditPart editPart = null;
			if (getCurrentViewer() != null) {
				editPart = getCurrentViewer().findObjectAtExcluding(
						getLocation(), getExclusionSet(),
						getTargetingConditional());
			}

			if(editPart != null) {
				editPart = editPart.getTargetEditPart(getTargetRequest());
			}
			// Compared before setting, so the result reflects this move.
			boolean changed = (getTargetEditPart() != editPart);
			setTargetEditPart(editPart);
			updateFeedbackByTarget();
			return changed;
		}
		return false;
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
			feedbackLayer = (Figure) ((PrintDiagEditPart2D)editPart).getLayer("Feedback Layer");
			return true;
		}
		return false;
	}
	/**
	 * 是否拖入图谱是标注图谱还是真是图谱
	 * @return
	 */
	protected boolean isIllustration() {
		PrintDiagEditPart2D editPart = getDiagEditPart();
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
