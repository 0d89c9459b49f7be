/*
 * Picks peaks on a 1D spectrum by dragging a rectangle. The constructor activates a CursorTool
 * with its cursor lines hidden, finds the target edit part, builds the rectangle figure and
 * listens for mouse and motion events on the primary figure. A left press stores the start corner,
 * a drag redraws the rectangle to the pointer, and the release stores the end corner. The two
 * corners are then ordered by sort and turned into peaks. In SS mode at most one Peak is added at
 * the strongest in-range point; otherwise PickPeakUtil1D.rectPickPeaks does the picking.
 */
package com.solrotra.nmr.analysis.peak.handler;

import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.analysis.peak.others.PickPeakUtil1D;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.ui.figures.RectPeakPickingFigure;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.tool.CursorTool;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;

public class RectPickPeakHander implements MouseListener,
		MouseMotionListener {
	/**
	 * Corner of the drag in data terms: x holds the integer data index and preciseY holds the
	 * value measured down from the figure's maximum; sort rewrites both corners in place.
	 */
	private PrecisionPoint startIndex;
	private PrecisionPoint endIndex;
	private DiagCommonEditor part;
	private DiagEditPart targetEditPart;
	private IFigure feedback;
	private RectPeakPickingFigure figure;
	/**
	 * Chooses between adding a single peak and delegating to PickPeakUtil1D.
	 */
	private boolean isSSMode = false;

	public RectPickPeakHander(DiagCommonEditor part, boolean isSSMode) {
		this(part);
		this.isSSMode = isSSMode;
	}

	/**
	 * With a null part no target, figure or listeners are set up.
	 */
	public RectPickPeakHander(DiagCommonEditor part) {
		super();
		this.part = part;
		if (part != null) {
			EditDomain editDomain = part.getEditDomain();
			if (!(editDomain.getActiveTool() instanceof CursorTool)) {
				editDomain.setActiveTool(new CursorTool());
			}
			CursorTool tool = (CursorTool) editDomain.getActiveTool();
			// Show type No hides the cursor tool's own display while the rectangle is being drawn.
			tool.setShowType(UIStruct.Type.No);
			startIndex = new PrecisionPoint();
			endIndex = new PrecisionPoint();
			targetEditPart = EditPartUtils.getTargetDiagEditPart(part);
			figure = new RectPeakPickingFigure();
			// Only a target edit part has a feedback layer; without one, addFeedbackFigure sets
			// the bounds once a target is set.
			if (getFeedback() != null) {
				figure.setBounds(getFeedback().getBounds());
			}
			addListeners();
		}
	}

	/**
	 * Listeners are removed before the rectangle figure is taken off the layer; an array copy is
	 * iterated so removal does not disturb the loop.
	 */
	public void dispose() {
		removeListeners();
		if (getFeedback() == null) {
			return;
		}
		for (Object figure : getFeedback().getChildren().toArray()) {
			if (figure == this.figure) {
				getFeedback().remove((IFigure) figure);
			}
		}
	}

	private IFigure getFeedback() {
		if (getTargetEditPart() == null) {
			return null;
		}
		if (feedback == null) {
			feedback = getTargetEditPart().getLayer("Feedback Layer");
		}
		return feedback;
	}

	/**
	 * Registers only mouse and motion listeners; this handler takes no property events.
	 */
	public void addListeners() {
		if (getTargetEditPart() == null) {
			return;
		}
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		df.addMouseListener(this);
		df.addMouseMotionListener(this);
	}

	public void removeListeners() {
		if (getTargetEditPart() == null) {
			return;
		}
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		df.removeMouseListener(this);
		df.removeMouseMotionListener(this);
	}

	public DiagEditPart getTargetEditPart() {
		return targetEditPart;
	}

	/**
	 * The new target must be non-null, because its feedback layer is fetched right away.
	 */
	public void setTargetEditPart(DiagEditPart targetEditPart) {
		if (this.targetEditPart == null
				|| !this.targetEditPart.equals(targetEditPart)) {
			removeListeners();
			this.targetEditPart = targetEditPart;
			feedback = getTargetEditPart().getLayer("Feedback Layer");
			addListeners();
		}
	}

	@Override
	public void mouseDragged(MouseEvent me) {
		// Each drag step converts the pointer to feedback-layer coordinates and moves the
		// rectangle's end corner there.
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		getFeedback().translateToRelative(rect);
		updateFeedback(rect.getTopLeft());
	}

	/**
	 * Removing before the update and adding after it leaves one copy on the layer.
	 */
	private void updateFeedback(Point point) {
		removeFeedbackFigure(figure);
		figure.setEndPoint(point);
		addFeedbackFigure(figure);
	}

	private void addFeedbackFigure(IFigure figure) {
		if (figure != null && getFeedback() != null) {
			getFeedback().add(figure);
			Rectangle bounds = getFeedback().getBounds();
			// Bounds are set after adding so the rectangle always covers the whole layer, even
			// after a resize.
			figure.setBounds(bounds);
		}
	}

	private void removeFeedbackFigure(IFigure figure) {
		if (figure != null && getFeedback() != null
				&& figure.getParent() == getFeedback()) {
			getFeedback().remove(figure);
		}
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

	@Override
	public void mousePressed(MouseEvent me) {
		if (me.button == 1) {
			DiagFigure df = (DiagFigure) getTargetEditPart()
					.getPrimaryFigure();
			Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
			getFeedback().translateToRelative(rect);
			figure.setStartPoint(rect.getTopLeft());
			// The x position is truncated to an integer index; for y, with a maximum of 100 and an
			// inverse-transformed y of 30, preciseY becomes 70.
			startIndex.x = (int) df.getCoordinateTf().inverseTransformX(rect.x);
			startIndex.preciseY = (df.getMax() - df.getCoordinateTf()
					.inverseTransformY(rect.y));
			PrecisionPoint tmpPoint = new PrecisionPoint();
			// Marks the press as consumed once this handler has used it.
			me.consume();
		}
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		// The rectangle is removed before the button check, so any release clears it.
		removeFeedbackFigure(figure);
		// Only the left button release is handled, matching the press.
		if (me.button != 1) {
			return;
		}
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		getFeedback().translateToRelative(rect);
		getTargetEditPart().getWorkSpace().getSpectrumData().getTraces();
		endIndex.x = (int) df.getCoordinateTf().inverseTransformX(rect.x);
		endIndex.preciseY = (df.getMax() - df.getCoordinateTf()
				.inverseTransformY(rect.y));
		DiagData dd = (DiagData) getTargetEditPart().getModel();
		// Ordering the corners first lets findPeakIndex and rectPickPeaks assume start is at or
		// below end on both axes.
		sort();
		if (isSSMode) {
			// Searches the real or the imaginary data, depending on which the diagram shows.
			float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd
					.getTrace().getImagData();
			int peakIndex = findPeakIndex(rawData, startIndex.x,
					endIndex.x, (float) startIndex.preciseY,
					(float) endIndex.preciseY);
			// A result of -1 means no point qualified, and an index that already has a peak is not
			// added twice.
			if (!contains(dd, peakIndex) && peakIndex != -1) {
				Peak peak = new Peak();
				peak.setIndex(peakIndex);
				// The peak's value is the x-axis value at its index.
				float value = DiagDataUtils.getXValueByIndex(peakIndex, dd);
				peak.setValue(value);
				dd.addChild(peak);
			}
		} else {
			PickPeakUtil1D.rectPickPeaks(dd, startIndex.x,
					endIndex.x, (float) startIndex.preciseY,
					(float) endIndex.preciseY);
		}
	}

	/**
	 * Each axis is ordered on its own: start (120, 40) and end (80, 90) become start (80, 40) and
	 * end (120, 90).
	 */
	public void sort() {
		float startX;
		float endX;
		if (startIndex.x > endIndex.x) {
			startX = endIndex.x;
			endX = startIndex.x;
		} else {
			startX = startIndex.x;
			endX = endIndex.x;
		}
		float startY;
		float endY;
		if (startIndex.preciseY > endIndex.preciseY) {
			startY = (float) endIndex.preciseY;
			endY = (float) startIndex.preciseY;
		} else {
			startY = (float) startIndex.preciseY;
			endY = (float) endIndex.preciseY;
		}
		startIndex.setLocation(new PrecisionPoint(startX, startY));
		endIndex.setLocation(new PrecisionPoint(endX, endY));
	}

	/**
	 * The range is swapped if reversed and clamped to the array, and the loop includes endIndex.
	 * The running maximum starts at zero. The result is
	 * the last index that set a new maximum strictly between the thresholds. For example,
	 * magnitudes [5, 3, 8, 12, 9] over 0..4 with thresholds 6..10 return 2, because 12 is out of
	 * range and 9 at index 4 does not beat it.
	 */
	private int findPeakIndex(float[] rawData, int startIndex, int endIndex,
			float thres_min, float thres_max) {
		if (startIndex > endIndex) {
			int temp = startIndex;
			startIndex = endIndex;
			endIndex = temp;
		}
		if (startIndex < 0) {
			startIndex = 0;
		}
		// With an empty array endIndex becomes -1, the loop does not run and -1 is returned.
		if (endIndex > rawData.length - 1) {
			endIndex = rawData.length - 1;
		}
		int peakIndex = -1;
		float temp = 0;
		for (int i = startIndex; i <= endIndex; i++) {
			if (Math.abs(rawData[i]) > temp) {
				temp = Math.abs(rawData[i]);
				if (thres_min < temp && temp < thres_max) {
					peakIndex = i;
				}
			}
		}
		return peakIndex;
	}

	/**
	 * A peak is a duplicate when its index is exactly equal to the given one.
	 */
	private boolean contains(DiagData dd, int index) {
		List<Peak> peaks = dd.getChildren(Peak.class);
		for (Peak peak : peaks) {
			if (peak.getIndex() == index) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void mouseDoubleClicked(MouseEvent me) {
	}
}
