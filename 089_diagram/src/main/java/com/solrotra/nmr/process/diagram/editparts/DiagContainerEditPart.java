/*
 * Edit part for a DiagContainer model. Its figure mirrors the container's visibility, layout and
 * illustration flag, and its children are the container's child elements. Child edit parts can be
 * looked up by element type. Layout and visibility events refresh the figure and ask a
 * WSContainerEditPart parent to update its trace index, while Element_Add rebuilds the child
 * parts. For illustration containers, activate and deactivate attach and detach one listener, and
 * getCommand swallows move, resize and orphan requests.
 */
package com.solrotra.nmr.process.diagram.editparts;

import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.editparts.WSContainerEditPart;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.diagram.editparts.helper.DiagContainerEditPartListener;
import com.solrotra.nmr.process.diagram.figures.DiagContainerFigure;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

/**
 * 图形容器节点编辑部件
 */
public class DiagContainerEditPart extends DPAbstractEditPart {

	/**
	 * A single instance per edit part, so the object removed in deactivate is the same one added
	 * in activate.
	 */
	private DiagContainerEditPartListener listener = new DiagContainerEditPartListener();
	
	public DiagContainerEditPart() {
		// getType reports this value, and lookups like getEditPart match children against it.
		this.type = DPElementType.DiagContainer;
	}
	
	@Override
	protected IFigure createFigure() {
		DiagContainerFigure figure = new DiagContainerFigure();
		figure.initLayoutManager(this.getClass());
		return figure;
	}

	/**
	 * Left empty on purpose: EditPartFactory1D installs this part's policies after construction.
	 */
	@Override
	protected void createEditPolicies() {
		
	}

	@Override
	protected void refreshVisuals() {
		DiagContainerFigure figure = (DiagContainerFigure) getFigure();
		DiagContainer container = (DiagContainer) getModel();
		figure.setVisible(container.isVisible());
		figure.setLayout(container.getLayout());
		figure.setIllustration(container.isIllustration());
	}

	@Override
	protected List<DPElement> getModelChildren() {
		// Returns the container's own child list through an unchecked cast.
		return ((Container<DPElement>)getModel()).getChildren();
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String[] eventsName = {
			"Element_Layout",
			"Pro_Dc_Visible"
		};
		for(String eventName : eventsName) {
			if(evt.getPropertyName().equals(eventName)) {
				refreshVisuals();
				// The trace index is only updated when the parent is a workspace container edit
				// part.
				if(getParent() instanceof WSContainerEditPart) {
					((WSContainerEditPart)getParent()).updateTraceIndex();
				}
				return;
			}
		}
		// Only Element_Add rebuilds the child edit parts in this method.
		if(evt.getPropertyName().equals("Element_Add")) {
			refreshChildren();  
		}
	}
	
	/**
	 * Returns the first child whose type equals the argument, or null when there are no children
	 * or none match.
	 */
	public DPAbstractEditPart getEditPart(DPElementType type) {
		if(getChildren().isEmpty()){
			return null;
		}
		for(Object ep : getChildren()){
			DPAbstractEditPart editPart = (DPAbstractEditPart)ep;
			if(editPart.getType().equals(type)){
				return editPart;
			}
		}
		return null;
	}
	
	/**
	 * With no children this returns null, but with children and no match it returns an empty list,
	 * so callers must handle both. A copy-on-write list is used, so it can be iterated while it is
	 * modified.
	 */
	public List<DPAbstractEditPart> getEditPartList(DPElementType type) {
		if(getChildren().isEmpty()){
			return null;
		}
		List<DPAbstractEditPart> childList = new CopyOnWriteArrayList<>();
		for(Object ep : getChildren()){
			DPAbstractEditPart editPart = (DPAbstractEditPart)ep;
			if(editPart.getType().equals(type)){
				childList.add(editPart);
			}
		}
		return childList;
	}
	
	@Override
	public void activate() {
		super.activate();
		DiagContainer diagContainer = (DiagContainer)getModel();
		// The shared listener is only registered for illustration containers.
		if(diagContainer.isIllustration()){
			addEditPartListener(listener);
		}
	}

	@Override
	public void deactivate() {
		super.deactivate();
		DiagContainer diagContainer = (DiagContainer)getModel();
		if(diagContainer.isIllustration()){
			this.removeEditPartListener(listener);
		}
	}

	@Override
	public Command getCommand(Request request) {
		// Move, resize and orphan requests clear any drag feedback and yield no command, so the
		// container cannot be dragged, resized or taken from its parent. All other requests go to
		// the installed policies.
		if (request.getType().equals("move") || request.getType().equals("resize")
				|| request.getType().equals("orphan")) {
			eraseSourceFeedback(request);
			eraseTargetFeedback(request);
			return null;
		}
		return super.getCommand(request);
	}

}
