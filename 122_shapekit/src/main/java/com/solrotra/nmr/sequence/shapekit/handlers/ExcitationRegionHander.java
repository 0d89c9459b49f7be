/*
 * Puts a 1D or 2D diagram into excitation-region selection mode, with the Dimension passed at
 * construction choosing which parent edit part type is used. The constructor takes the parent of
 * the given region part as its target and strips every ExcitationRegion child from that target's
 * model. init installs SelectRegionTool on the editor's edit domain and registers the handler as
 * mouse and motion listener on the target's primary figure. While attached, entering the figure
 * re-installs SelectRegionTool and leaving it restores the domain's default tool. dispose detaches
 * the handler and clears the regions from the model again.
 */
package com.solrotra.nmr.sequence.shapekit.handlers;

import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.ExcitationRegionEditPart;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.ExcitationRegion;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.figure.DiagFigure2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.sequence.shapekit.tool.SelectRegionTool;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.gef.LayerConstants;

public class ExcitationRegionHander implements MouseMotionListener,
		MouseListener {
	private DiagCommonEditor editor = null;
	/**
	 * Only the field matching dim is assigned; the other stays null, and each branch below reads
	 * only the one for its own dim.
	 */
	private DiagEditPart targetEditPart;
	private DiagEditPart2D targetEditPart2D;
	/**
	 * Cache for the target's feedback layer, filled on the first getFeedback call.
	 */
	private IFigure feedback;
	private ExcitationRegion exc;
	/**
	 * Set by addListeners and cleared by removeListener; it stops a second addListeners call from
	 * registering this handler on the figure twice.
	 */
	private boolean hasListener = false;
	private Dimension dim = null;

	public ExcitationRegionHander(ExcitationRegionEditPart part, Dimension dim) {
		this.dim = dim;

		// If the parent is not of the expected edit part type, no target is set and addListeners
		// later returns without attaching anything.
		if (dim == Dimension.DIM_1) {
			if (part.getParent() instanceof DiagEditPart) {
				targetEditPart = (DiagEditPart) part.getParent();
				// 去除原有激发区域
				DiagData dd = (DiagData) getTargetEditPart().getModel();
				dd.removeChildren(dd.getChildren(ExcitationRegion.class));
			}
		} else if (dim == Dimension.DIM_2) {
			if (part.getParent() instanceof DiagEditPart2D) {
				targetEditPart2D = (DiagEditPart2D) part.getParent();
				// 去除原有激发区域
				DiagData2D dd2D = (DiagData2D) getTargetEditPart2D().getModel();
				dd2D.removeChildren(dd2D.getChildren(ExcitationRegion.class));
			}
		}
	}

	public void addListeners() {
		if (dim == Dimension.DIM_1) {
			if (getTargetEditPart() == null) {
				return;
			}
			DiagFigure df = (DiagFigure) (Object) getTargetEditPart().getPrimaryFigure();

			// With hasListener already true, nothing is added, so repeated addListeners calls
			// leave exactly one registration.
			if (!hasListener) {
				df.addMouseListener(this);
				df.addMouseMotionListener(this);
			}
		} else if (dim == Dimension.DIM_2) {
			if (getTargetEditPart2D() == null) {
				return;
			}
			DiagFigure2D df2D = getTargetEditPart2D().getPrimaryFigure();

			if (!hasListener) {
				df2D.addMouseListener(this);
				df2D.addMouseMotionListener(this);
			}
		}
		hasListener = true;
	}

	/**
	 * Only reflects the flag, so this is also true for a new handler before init has attached
	 * listeners.
	 */
	public boolean isDisposed() {
		return !hasListener;
	}

	/**
	 * The tool is switched at once, so selection mode is active even before the mouse enters the
	 * figure; with a null editor only the listeners are attached and mouseEntered/mouseExited do
	 * nothing.
	 */
	public void init(DiagCommonEditor editor) {
		this.editor = editor;
		if (editor != null) {
			editor.getEditDomain().setActiveTool(new SelectRegionTool());
		}

		addListeners();
	}

	public DiagEditPart getTargetEditPart() {
		return targetEditPart;
	}

	public DiagEditPart2D getTargetEditPart2D() {
		return targetEditPart2D;
	}

	/**
	 * Detaches for DIM_1 and DIM_2 and, unlike dispose, leaves the excitation region in the model.
	 * hasListener is cleared in every case.
	 */
	public void removeListener() {
		if (dim == Dimension.DIM_1) {
			DiagData dd = (DiagData) getTargetEditPart().getModel();
			DiagFigure df = (DiagFigure) (Object) getTargetEditPart().getPrimaryFigure();

			df.removeMouseListener(this);
			df.removeMouseMotionListener(this);
		} else if (dim == Dimension.DIM_2 && getTargetEditPart2D() != null) {
			DiagFigure2D df2D = getTargetEditPart2D().getPrimaryFigure();

			df2D.removeMouseListener(this);
			df2D.removeMouseMotionListener(this);
		}

		hasListener = false;
	}

	/**
	 * Listeners are detached before the model is changed; the target edit part for dim must be
	 * set, since getModel is called on it unconditionally.
	 */
	public void dispose() {
		removeListener();
		if (dim == Dimension.DIM_1) {
			DiagData dd = (DiagData) getTargetEditPart().getModel();
			dd.removeChildren(dd.getChildren(ExcitationRegion.class));
		} else if (dim == Dimension.DIM_2) {
			DiagData2D dd2D = (DiagData2D) getTargetEditPart2D().getModel();
			dd2D.removeChildren(dd2D.getChildren(ExcitationRegion.class));
		}
	}

	public void mousePressed(MouseEvent me) {
	}

	public void mouseDragged(MouseEvent me) {
	}

	public void mouseReleased(MouseEvent me) {
	}

	/**
	 * Returns the edit part's FEEDBACK_LAYER, looked up once and then cached; null when the target
	 * for dim is absent.
	 */
	private IFigure getFeedback() {
		if (dim == Dimension.DIM_1) {
			if (getTargetEditPart() == null) {
				return null;
			}
			if (feedback == null) {
				feedback = getTargetEditPart().getLayer(
						LayerConstants.FEEDBACK_LAYER);
			}
		} else if (dim == Dimension.DIM_2) {
			if (getTargetEditPart2D() == null) {
				return null;
			}
			if (feedback == null) {
				feedback = getTargetEditPart2D().getLayer(
						LayerConstants.FEEDBACK_LAYER);
			}
		}

		return feedback;
	}

	public void mouseDoubleClicked(MouseEvent me) {
	}

	/**
	 * A new SelectRegionTool instance is installed on every entry into the figure.
	 */
	@Override
	public void mouseEntered(MouseEvent me) {
		if (editor != null) {
			editor.getEditDomain().setActiveTool(new SelectRegionTool());
		}
	}

	/**
	 * Restoring the default tool ends region selection as soon as the pointer leaves the plot.
	 */
	@Override
	public void mouseExited(MouseEvent me) {
		if (editor != null) {
			editor.getEditDomain().setActiveTool(
					editor.getEditDomain().getDefaultTool());
		}
	}

	@Override
	public void mouseHover(MouseEvent me) {
	}

	@Override
	public void mouseMoved(MouseEvent me) {
	}

}
