/*
 * Base for mouse handlers that listen on the primary figure of the 1D data edit part of a diagram
 * editor page and draw temporary figures on that part's feedback layer. The constructor attaches
 * the listeners at once, and dispose detaches them, so each handler lives from construction to
 * dispose. The target edit part and the feedback layer are looked up lazily and cached. Every
 * mouse callback here is empty, so a subclass overrides only the events it needs.
 */
package com.solrotra.nmr.analysis.integration.handler;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;

public abstract class AbstractFigHandler implements MouseMotionListener, MouseListener {
	
	private DiagEditorPage part;
	private DiagEditPart targetEditPart;
	private IFigure feedback;
	/**
	 * The figure the listeners were actually added to, kept so that removal works on that same
	 * figure even if the target lookup would now give another.
	 */
	private DiagFigure listenedFigure;
	
	public AbstractFigHandler(DiagEditorPage part) {
		this.part = part;
		addListeners();
	}
	
	protected void addListeners() {
		// Without a target edit part no listeners are added and the handler receives no events.
		if (getTargetEditPart() == null) return;
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		df.addMouseListener(this);
		df.addMouseMotionListener(this);
		listenedFigure = df;
	}

	protected void removeListeners() {
		if (listenedFigure == null) return;
		DiagFigure df = listenedFigure;
		df.removeMouseListener(this);
		df.removeMouseMotionListener(this);
		listenedFigure = null;
	}
	
	@Override
	public void mouseDoubleClicked(MouseEvent me) {		
	}

	@Override
	public void mousePressed(MouseEvent me) {		
	}

	@Override
	public void mouseReleased(MouseEvent me) {		
	}

	@Override
	public void mouseDragged(MouseEvent me) {		
	}

	@Override
	public void mouseEntered(MouseEvent me) {		
	}

	@Override
	public void mouseExited(MouseEvent me) {		
	}

	@Override
	public void mouseHover(MouseEvent me) {		
	}

	@Override
	public void mouseMoved(MouseEvent me) {		
	}
	
	protected void addFeedbackFigure(IFigure figure) {
		if (figure == null || getFeedback() == null) return;
		getFeedback().add(figure);
	}
	
	protected void removeFeedbackFigure(IFigure figure) {
		// A figure is removed only while it is a child of the feedback layer, so removing one that
		// was never added, or removing it twice, does nothing.
		if (figure == null || getFeedback() == null
				|| figure.getParent() != getFeedback()) return;
		getFeedback().remove(figure);
	}

	protected IFigure getFeedback() {
		if (getTargetEditPart() == null) return null;
		if (feedback == null) {
			// The layer is fetched from the target edit part once and then reused.
			feedback = getTargetEditPart().getLayer(LayerConstants.FEEDBACK_LAYER);
		}
		return feedback;
	}
	
	/**
	 * Picks the DiagData1D edit part of the first container that has children and is selected, and
	 * caches it.
	 */
	protected DiagEditPart getTargetEditPart() {
		if (part == null) return null;
		if (targetEditPart == null) {
			List<DiagContainerEditPart> dceps = part.getDgConEditParts();
			if (dceps == null || dceps.isEmpty()) return null;
			for (DiagContainerEditPart dcep : dceps) {
				// Containers without children are skipped.
				if (dcep.getChildren().isEmpty()) continue;
				DiagEditPart ep = (DiagEditPart)dcep.getEditPart(DPElementType.DiagData1D);
				if (ep != null && dcep.getSelected() != EditPart.SELECTED_NONE) {
					targetEditPart = ep;
					return targetEditPart;
				}
			}
			// When no container qualifies, the first container is selected in the viewer and its
			// 1D part is returned; this result is not cached, so the search and selection run
			// again on the next call.
			GraphicalViewer vi = (GraphicalViewer) part.getAdapter(GraphicalViewer.class);
			vi.select(dceps.get(0));
			return (DiagEditPart) dceps.get(0).getEditPart(DPElementType.DiagData1D);
		}
		return targetEditPart;
	}
	
	public void dispose() {
		removeListeners();
	}
}
