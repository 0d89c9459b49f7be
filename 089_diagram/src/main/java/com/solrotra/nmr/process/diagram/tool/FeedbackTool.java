/*
 * Serves as the base for diagram drag tools. It keeps a cached reference to the diagram's feedback
 * layer and adds or removes feedback figures on it. getEditPart finds the object under the mouse
 * and asks it for the target edit part. When the target is not locked, updateTargetUnderMouse sets
 * that part as the target and refreshes feedbackLayer from the DiagData1D child of a
 * DiagContainerEditPart target. getDiagEditPart returns null for any other target, so addFeedback
 * does nothing until a layer has been found.
 */
package com.solrotra.nmr.process.diagram.tool;

import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.LayerConstants;

public abstract class FeedbackTool extends DPAbstractDragTool {

	/**
	 * Filled lazily by getFeedback and replaced on each unlocked target update; kept unchanged
	 * when the target is not a diagram container.
	 */
	protected Figure feedbackLayer;

	protected void addFeedback(IFigure figure) {
		if (feedbackLayer != null) {
			feedbackLayer.add(figure);
		}
	}

	/**
	 * Works whether or not the figure is currently attached; a detached figure is ignored.
	 */
	protected void removeFeedback(IFigure figure) {
		IFigure parent = figure.getParent();
		if (parent != null) {
			parent.remove(figure);
		}

	}

	protected DiagEditPart getDiagEditPart() {
		if (this.getTargetEditPart() instanceof DiagContainerEditPart) {
			DiagContainerEditPart containerEditPart = (DiagContainerEditPart) getTargetEditPart();
			DiagEditPart diagEditPart = (DiagEditPart)  containerEditPart
					.getEditPart(DPElementType.DiagData1D);
			return diagEditPart;
		}
		return null;
	}
	
	
	
	/**
	 * Looks the layer up only when none is cached, so a cached layer is returned even if the
	 * target changes without an update.
	 */
	protected Figure getFeedback(){
		if (feedbackLayer != null) {
			return feedbackLayer;
		} else {
			DiagEditPart diagEditPart = getDiagEditPart();
			if (diagEditPart != null) {
				feedbackLayer =  (Figure)diagEditPart
						.getLayer(LayerConstants.FEEDBACK_LAYER);
			}
		}
		return feedbackLayer;
	}
	
	
	@Override
	public void deactivate() {
		super.deactivate();
	}

   protected boolean updateTargetUnderMouse() {
        if (!isTargetLocked()) {
            EditPart editPart = getEditPart();
            // Compares with the old target before replacing it, so the return value reports a
            // change of target.
            boolean changed = getTargetEditPart() != editPart;
            setTargetEditPart(editPart);
            updateFeedbackByTarget();
            return changed;
        } else {
            return false;
        }
    }
   
   protected EditPart getEditPart() {
       EditPart editPart = null;
       if (getCurrentViewer() != null) {
       	editPart = getCurrentViewer().findObjectAtExcluding(
                   getLocation(), getExclusionSet(), getTargetingConditional());
       }
       if (editPart != null)
           editPart = editPart.getTargetEditPart(getTargetRequest());
       return editPart;
   }
   
   /**
    * Calls the performExited hook only when the superclass handled the exit.
    */
   protected boolean handleViewerExited(){
   	if(super.handleViewerExited()){
	   		performExited();
	   		return true;
   		}
   		return false;
   }
   
   protected void performExited(){
   	//do nothing
   }
   
   protected boolean updateFeedbackByTarget(){
   	DiagEditPart diagEditPart = getDiagEditPart();
		if (diagEditPart != null) {
			feedbackLayer =  (Figure)diagEditPart
					.getLayer(LayerConstants.FEEDBACK_LAYER);
			return true;
		}
		return false;
	}
	
	
	/**
	 * Treats a container whose model has a non-null ID as an illustration; this assumes the
	 * diagram part's parent is a DiagContainerEditPart.
	 */
	protected boolean isIllustration(){
		DiagContainerEditPart containerEditPart;
		DiagEditPart diagEditPart = getDiagEditPart();
		if(diagEditPart != null){
			
			containerEditPart = (DiagContainerEditPart)diagEditPart.getParent();
			DiagContainer diagContainer = (DiagContainer)containerEditPart.getModel();
			if(diagContainer.getID() != null)
				return true;
			else
				return false;
		
		}
		return false;
	}
	
}
