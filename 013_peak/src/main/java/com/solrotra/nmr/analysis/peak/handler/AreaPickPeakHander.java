/*
 * Lets the user drag across a 1D spectrum with the left button to add a peak found in the dragged
 * index range. The constructor makes a CursorTool the active tool, set to show only a line. It
 * then finds the target edit part and registers this object for property, click and motion events
 * on its primary DiagFigure. A press records the start x and its data index, each drag redraws a
 * range outline on the feedback layer, and a release removes the outline, orders the two indices
 * and adds a Peak to the DiagData unless one already sits at that index. initializeSolventPeak
 * separately seeds a single peak from the whole trace, and dispose unregisters the listeners and
 * takes the outline off the layer.
 */
package com.solrotra.nmr.analysis.peak.handler;

import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.analysis.peak.others.PickPeakUtil1D;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.ui.figures.AreaPeakPickingFigure;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.tool.CursorTool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;

public class AreaPickPeakHander implements PropertyChangeListener, MouseMotionListener, MouseListener {
	
	/**
	 * Data indices of the press and release points; mouseReleased swaps them so startIndex is
	 * never greater than endIndex before the peak search.
	 */
	private int startIndex;
	private int endIndex;
	
	private DiagCommonEditor part;
	private DiagEditPart targetEditPart;
	// 图形区域
	private IFigure feedback;
	// 边框图形
	private AreaPeakPickingFigure figure;

	/**
	 * With a null editor the handler keeps no target edit part, registers no listeners and creates
	 * no outline figure.
	 */
	public AreaPickPeakHander(DiagCommonEditor part) {
		this.part = part;
		if (part != null) {
			EditDomain editDomain = part.getEditDomain();
			// Any other active tool is replaced, so the cast to CursorTool on the next lines
			// holds.
			if (!(editDomain.getActiveTool() instanceof CursorTool)) {
				editDomain.setActiveTool(new CursorTool());
			}
			CursorTool tool = (CursorTool) editDomain.getActiveTool();
			tool.setShowType(UIStruct.Type.OnlyLine);
			
			// Listeners are attached only when a target edit part is found, because addListeners
			// returns early otherwise.
			targetEditPart = EditPartUtils.getTargetDiagEditPart(part);
			addListeners();
			
			// 初始化边框图形
			figure = new AreaPeakPickingFigure(ColorConstants.darkGray);
			// The outline figure covers the whole feedback layer; only its start and end x mark
			// the range. Only a target edit part has a feedback layer.
			if (getFeedback() != null) {
				figure.setBounds(getFeedback().getBounds());
			}
		}
	}
	
	/**
	 * Adds the figure to the feedback layer and then stretches it to the layer's bounds; does
	 * nothing when either is missing.
	 */
	private void addFeedbackFigure(IFigure figure) {
		if (figure == null || getFeedback() == null) {
			return;
		}
		
		getFeedback().add(figure);
		Rectangle bounds = getFeedback().getBounds();
		figure.setBounds(bounds);
	}
	
	/**
	 * Removes the figure only while it is a child of the feedback layer, so a release that follows
	 * no drag does nothing here.
	 */
	private void removeFeedbackFigure(IFigure figure) {
		if (figure == null || getFeedback() == null) {
			return;
		}
		if (figure.getParent() == getFeedback()) {
			getFeedback().remove(figure);
		}
	}
	
	/**
	 * Removing and re-adding puts the outline back on the layer as its last child after each drag,
	 * with its end x moved to the pointer.
	 */
	private void updateFeedback(int x) {
		removeFeedbackFigure(figure);
		figure.setEndX(x);
		addFeedbackFigure(figure);
	}
	
	/**
	 * Looks up the layer lazily and caches it; returns null while no target edit part is set.
	 */
	private IFigure getFeedback() {
		if (getTargetEditPart() == null) {
			return null;
		}
		if (feedback == null) {
			feedback = getTargetEditPart().getLayer("Feedback Layer");
		}
		return feedback;
	}

	public DiagEditPart getTargetEditPart() {
		return targetEditPart;
	}

	/**
	 * Listeners move to the new edit part only when it differs from the current one, and the
	 * feedback layer is re-read from the new part rather than kept from the cache. The argument
	 * must be non-null, since getLayer is called on it.
	 */
	public void setTargetEditPart(DiagEditPart targetEditPart) {
		if (this.targetEditPart == null || !(this.targetEditPart.equals(targetEditPart))) {
			removeListeners();
			this.targetEditPart = targetEditPart;
			feedback = getTargetEditPart().getLayer("Feedback Layer");
			addListeners();
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		
	}

	/**
	 * Children are copied to an array before the loop so removing the outline does not disturb
	 * iteration over the layer's live child list.
	 */
	public void dispose() {
		removeListeners();
		if (getFeedback() == null) {
			return;
		}
		
		Object[] children = getFeedback().getChildren().toArray();
		for (Object figure : children) {
			if (figure == this.figure) {
				getFeedback().remove((IFigure) figure);
			}
		}
	}

	/**
	 * One object is registered for property, click and motion events, and removeListeners undoes
	 * exactly these three registrations.
	 */
	public void addListeners() {
		if (getTargetEditPart() == null) {
			return;
		}
		
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		df.addPropertyChangeListener(this);
		
		df.addMouseListener(this);
		df.addMouseMotionListener(this);
	}

	public void removeListeners() {
		if (getTargetEditPart() == null) {
			return;
		}
		
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		df.removePropertyChangeListener(this);
		
		df.removeMouseListener(this);
		df.removeMouseMotionListener(this);
	}

	/**
	 * Leaves the model with one peak: with exactly one it keeps that peak, with several it clears
	 * them all and recomputes, and with none it computes one. The search spans the full trace,
	 * from 0 to its length, using the real or imaginary data according to isReal. Example: three
	 * existing peaks are cleared, then one Peak is added at the index findPeakIndex returns.
	 */
	public void initializeSolventPeak() {
		DiagData dd = (DiagData) getTargetEditPart().getModel();
		
		List<Peak> peaks = dd.getChildren(Peak.class);
		if (peaks.size() == 1) {
			return;
		} else if (peaks.size() > 1) {
			dd.clearChildren(Peak.class);
		}
		// 获取寻峰的范围
		float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();
		int peakIndex = PickPeakUtil1D.findPeakIndex(rawData, 0, rawData.length);
		if (!contains(dd, peakIndex)) {
			Peak peak = new Peak();
			peak.setIndex(peakIndex);
			// Each peak stores both its data index and the x-axis value for that index.
			float value = DiagDataUtils.getXValueByIndex(peakIndex, dd);
			peak.setValue(value);
			dd.addChild(peak);
		}
	}
	
	// MouseListener
	@Override
	public void mouseDoubleClicked(MouseEvent me) {
	}

	@Override
	public void mousePressed(MouseEvent me) {
		// Only button 1 starts a range; presses with other buttons are not consumed.
		if (me.button == 1) {
			DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
			
			// The point is wrapped in a 1x1 rectangle so it can be translated into the feedback
			// layer's coordinates, the space the outline figure is drawn in.
			Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
			// transform position
			getFeedback().translateToRelative(rect);
			
			// 设置左侧 x位置index
			figure.setStartX(rect.x);
			// inverseTransformX gives a fractional data index that is rounded to the nearest int,
			// for example 41.6 becomes 42.
			startIndex = Math.round(df.getCoordinateTf().inverseTransformX(rect.x));
			
			me.consume();
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent me) {
		// The range outline disappears on any release, whether or not a peak is added.
		removeFeedbackFigure(figure);
		// Other buttons stop here, after the outline has already been removed.
		if (me.button != 1) {
			return;
		}
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		DiagData dd = (DiagData) getTargetEditPart().getModel();
		
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		// transform position
		getFeedback().translateToRelative(rect);
		
		endIndex = Math.round(df.getCoordinateTf().inverseTransformX(rect.x));
		// 交换位置
		if (startIndex > endIndex) {
			int temp = startIndex;
			startIndex = endIndex;
			endIndex = temp;
		}
		
		float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();
		int peakIndex = PickPeakUtil1D.findPeakIndex(rawData, startIndex, endIndex);
		// A click without a drag gives equal indices and adds nothing, and an index that already
		// has a peak is skipped, so this path never adds a second peak at the same index.
		if (!contains(dd, peakIndex) && startIndex != endIndex) {
			Peak peak = new Peak();
			peak.setIndex(peakIndex);
			float value = DiagDataUtils.getXValueByIndex(peakIndex, dd);
			peak.setValue(value);
			dd.addChild(peak);
		}
	}

	// MouseMotionListener
	@Override
	public void mouseDragged(MouseEvent me) {
		// Only the end x follows the pointer during a drag; the start x stays where the press set
		// it.
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		// transform position
		getFeedback().translateToRelative(rect);
		
		// 移动右侧 x位置
		updateFeedback(rect.x);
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
	
	/**
	 * Linear scan of the model's peaks, matching exact integer indices.
	 */
	private static boolean contains(DiagData dd, int index) {
		List<Peak> peaks = dd.getChildren(Peak.class);
		for (Peak peak : peaks) {
			if (peak.getIndex() == index) {
				return true;
			}
		}
		return false;
	}

}
