/*
 * Draws and tracks the green pivot line used in phase correction. For one-dimensional data
 * (processDim ALL) a single PivotLineFigure sits on the target edit part's feedback layer. It
 * starts at the strongest point of the trace and moves to the spot last right-clicked once
 * addFeedbackFigure() is called. In other modes one line per container is drawn at the shared
 * index xIndex. Listeners on the target's primary figure catch right presses and
 * "Coordinate_Change" events, which re-place the line. PROP_PIVOT notifies observers when a click
 * sets the index.
 */
package com.solrotra.nmr.process.phasecorrection.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.phasecorrection.figures.PivotLineFigure;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * 描述：主要管理枢轴点
 */
public class PivotFigHandler implements PropertyChangeListener, MouseListener {
	/**
	 * Property name fired by refreshIndex, with the new pivot index as a Float for its new value.
	 */
	public final static String PROP_PIVOT = "prop_pivot"; //$NON-NLS-1$

	/**
	 * Observers of PROP_PIVOT, as opposed to the listeners this handler attaches to the
	 * DiagFigure.
	 */
	private PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private DiagCommonEditor part = null;
	private DiagEditPart targetEditPart = null;
	/**
	 * The single line used in 1D mode, created lazily by getPivotLineFigure and reused on every
	 * move.
	 */
	private PivotLineFigure pivotFigure = null;
	/**
	 * 2D lines, one slot per position in the editor's container list; slots for containers without
	 * a 1D edit part stay null.
	 */
	private List<PivotLineFigure> pivotLineFigures = new ArrayList<PivotLineFigure>();
	/**
	 * Cached feedback layer of the target edit part, looked up lazily in getFeedback.
	 */
	private IFigure feedback = null;
	
	/**
	 * Pivot position as a data index, shared by both modes. In 1D it is set by the peak search or
	 * a right click; in 2D it comes from setIndex or a click.
	 */
	private float xIndex;
	private CommonStruct.DimensionType processDim = CommonStruct.DimensionType.ALL;
	/**
	 * Absolute position of the last right press as a 1x1 rectangle. It stays null until the first
	 * right click, so addFeedbackFigure() does nothing before then.
	 */
	private Rectangle rect = null;// 注意，这里的Rectangle针对绝对坐标

	public PivotFigHandler(DiagCommonEditor part, CommonStruct.DimensionType processDim) {
		this.part = part;
		// The target is resolved before addListeners, which needs it to reach the primary figure.
		targetEditPart = EditPartUtils.getTargetDiagEditPart(part);
		addListeners();
		this.processDim = processDim;
	}

	/**
	 * 显示枢轴线
	 * @param show
	 */
	public void showPivotLine(boolean show) {
		if (CommonStruct.DimensionType.ALL == processDim) {
			showPivotLine1D(show);
		} else {
			// 2D lines are drawn at the stored index rather than a computed peak.
			showPivotLine2D(show, getIndex());
		}
	}

	/**
	 * 显示枢轴线
	 * @param show
	 */
	private void showPivotLine1D(boolean show) {
		if (show) {
			// A new peak search runs each time the line is shown, so showing it again replaces any
			// clicked position. On failure the search gives -1.
			xIndex = autoCalculatePivotXIndex();
			int relativeXPixel = calculateXPixel(Math.round(xIndex));
			updateFeedback(relativeXPixel);
		} else {
			removeFeedbackFigure(getPivotLineFigure());
		}
	}

	/**
	 * 显示枢轴线
	 * @param show
	 * @param index
	 */
	private void showPivotLine2D(boolean show, float index) {
		if (part == null) {
			NmrDPLog.proLogger().error("No Fid/Spec page.");
			return;
		}
		List<DPAbstractEditPart> dceps = part.getDiagContainerEditParts();
		for (int i = 0; i < dceps.size(); i++) {
			if (!(dceps.get(i) instanceof DiagContainerEditPart)) {
				continue;
			}
			DiagContainerEditPart dcep = (DiagContainerEditPart) dceps.get(i);
			// Only containers holding a DiagData1D edit part get a line; the rest are skipped, and
			// their list slot is left as is.
			DiagEditPart dep = (DiagEditPart) dcep.getEditPart(DPElementType.DiagData1D);
			if (dep != null) {
				DiagFigure df = (DiagFigure) dep.getPrimaryFigure();
				DiagData dd = (DiagData) dep.getModel();
				// The local feedback layer is resized to the figure so that the line's bounds
				// cover the whole plot.
				IFigure feedback = dep.getLayer("Feedback Layer");
				feedback.setBounds(df.getBounds());
				PivotLineFigure pivotLineFigure = null;
				if (i < pivotLineFigures.size()){
					pivotLineFigure = pivotLineFigures.get(i);
				}
				// The old line is detached first, so re-adding it never puts two copies on the
				// layer; with show false this is the only effect.
				if (pivotLineFigure != null && pivotLineFigure.getParent() == feedback) {
					feedback.remove(pivotLineFigure);
				}
				if (show) {
					int xPixel = Math.round(DiagDataUtils.getXPixelByIndex(dd, index));
					if (pivotLineFigure == null) {
						pivotLineFigure = new PivotLineFigure(ColorConstants.green);
						// The list is padded with nulls up to slot i. For example, i = 2 on an
						// empty list adds three nulls, and then slot 2 receives the new figure.
						while (pivotLineFigures.size() <= i) {
							pivotLineFigures.add(null);
						}
						pivotLineFigures.set(i, pivotLineFigure);
					}
					pivotLineFigure.setBounds(feedback.getBounds());
					pivotLineFigure.setX(xPixel);
					feedback.add(pivotLineFigure);
				}
			}
		}
	}
	
	/**
	 * 根据枢轴点Index换算枢轴线X坐标
	 * 
	 * @param index
	 * @return
	 */
	private int calculateXPixel(float index) {
		DiagEditPart targetEditPart = getTargetEditPart();
		if (targetEditPart == null) {
			// -1 signals that no target is set or it lacks a figure or model; callers pass it on
			// as the line's x.
			return -1;
		}
		DiagFigure df = (DiagFigure) targetEditPart.getPrimaryFigure();
		DiagData dd = (DiagData) targetEditPart.getModel();

		if (df == null || dd == null) {
			return -1;
		}
		return Math.round(DiagDataUtils.getXPixelByIndex(dd, index));
	}

	/**
	 * 根据当前数据的轨迹和区域筛选出峰值点的index
	 * 
	 * @return
	 */
	private int autoCalculatePivotXIndex() {
		DiagEditPart targetEditPart = getTargetEditPart();
		if (targetEditPart == null) {
			return -1;
		}
		DiagFigure df = (DiagFigure) targetEditPart.getPrimaryFigure();
		DiagData dd = (DiagData) targetEditPart.getModel();

		if (df == null || dd == null) {
			return -1;
		}

		int maxIndex = 0;
		// With a selection present, the figure's own getMaxIndex is used; otherwise the whole real
		// or imaginary trace is scanned, depending on dd.isReal().
		if (df.getSelectedIndexs() != null){
			maxIndex = df.getMaxIndex();
		}else{
			maxIndex = getMaxIndex(dd.getTrace(), dd.isReal());
		}
		
		if(maxIndex < -1){
			return -1;
		}
		
		return maxIndex;
	}
	
	/**
	 * 获取当前是实部或者虚部曲线最大值的位置下标
	 * @param trace
	 * @param real
	 * @return
	 */
	private int getMaxIndex(Trace trace, boolean real){
		float[] data = null;
		if (real) {
			data = trace.getRealData();
		} else {
			data = trace.getImagData();
		}
		double maxValue = Math.abs(data[0]);
		int maxIndex = 0;
		for (int i = 1; i < data.length; i++) {
			if (Math.abs(data[i]) > maxValue) {
				maxValue = Math.abs(data[i]);
				maxIndex = i;
			}
		}
		return maxIndex;
	}

	/*************************************************************************************************************
	 * 该部分主要负责PivotFig的初始化及操作
	 ************************************************************************************************************/
	
	/**
	 * 给当前targetEditPart加Listener
	 */
	private void addListeners() {
		// Without a target there is nothing to listen to, so the handler stays inert until
		// setTargetEditPart supplies one.
		if (getTargetEditPart() == null)
			return;
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		df.addMouseListener(this);
		df.addPropertyChangeListener(this);
	}

	/**
	 * 给当前targetEditPart删除Listener
	 */
	private void removeListeners() {
		if (getTargetEditPart() == null)
			return;
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		df.removePropertyChangeListener(this);
		df.removeMouseListener(this);
	}

	/**
	 * 根据当前Coordinate数据计算枢轴线的坐标。目前会通过调用addFeedbackFigure()和removeFeedbackFigure()每次更新feedback
	 */
	public void updateFeedback(){
		// Both paths recompute the pixel from the stored index, so the line stays on the same data
		// point when the axis mapping changes.
		if (CommonStruct.DimensionType.ALL == processDim) {
			updateFeedback1D(); 
		} else {
			updateFeedback2D();
		}
	}

	/**
	 * 根据当前枢轴点Index换算枢轴线X坐标，更新枢轴线位置
	 */
	private void updateFeedback1D() {
		// The first update has no figure yet, so it shows the line at the auto-found peak instead
		// of at xIndex.
		if (pivotFigure == null) {
			showPivotLine(true);
			return;
		}
		int relativeXPixel = calculateXPixel(Math.round(xIndex));
		updateFeedback(relativeXPixel);
	}

	/**
	 * 根据当前枢轴点Index换算枢轴线X坐标，更新枢轴线位置
	 */
	private void updateFeedback2D() {
		// Hiding and then showing detaches every 2D line and re-adds it at the current index.
		showPivotLine2D(false, getIndex());
		showPivotLine2D(true, getIndex());
	}

	/**
	 * 将枢轴线移动到给定的X坐标并重新加入Feedback层
	 * 
	 * @param relativeXPixel
	 */
	private void updateFeedback(int relativeXPixel) {
		// Detach, move, re-attach: addFeedbackFigure re-applies the full-layer constraint, and
		// getPivotLineFigure re-syncs bounds to the layer each time it is called.
		removeFeedbackFigure(getPivotLineFigure());
		getPivotLineFigure().setX(relativeXPixel);
		addFeedbackFigure(getPivotLineFigure());
	}

	/*****************************************************************************************************
	 * 获得和枢轴点相关的X坐标或Index值信息
	 ****************************************************************************************************/
	public float getIndex() {
		return xIndex;
	}

	/**
	 * Only stores the index; the line moves on the next updateFeedback or coordinate-change event.
	 */
	public void setIndex(float index) {
		this.xIndex = index;
	}

	/*********************************************************************************************************
	 * 获得PivotLineFigure，初始化并获得Feedback
	 ********************************************************************************************************/
	/**
	 * 刷新枢轴线的index
	 * 
	 * @param xPixel
	 */
	private void refreshIndex(int xPixel) {
		DiagEditPart editPart = getTargetEditPart();
		// The target edit part must be set here, since its model is read without a null check.
		DiagData dd = (DiagData) editPart.getModel();		
		// Maps the plot-relative pixel back to a data index; the y of 1 is a fixed value for the
		// lookup.
		xIndex = DiagDataUtils.getIndexByLocation(dd, new Point(xPixel, 1));

		// The old value is the Integer 0 and the new one a Float, so they never compare equal and
		// the event fires even when the index is unchanged.
		listeners.firePropertyChange(PROP_PIVOT, 0, xIndex);
	}

	/**
	 * 初始化并获得枢轴线图形
	 * 
	 * @return
	 */
	private PivotLineFigure getPivotLineFigure() {
		if (pivotFigure == null) {
			pivotFigure = new PivotLineFigure(ColorConstants.green);
		}
		if (getFeedback() != null) {
			// A copy is set so that later changes to the line's bounds leave the layer's rectangle
			// untouched.
			pivotFigure.setBounds(getFeedback().getBounds().getCopy());
		}
		return pivotFigure;
	}

	/**
	 * 在ProcessEditor的分类层上得到Feedback
	 * @return
	 */
	private IFigure getFeedback() {
		if (getTargetEditPart() == null)
			return null;
		if (feedback == null) {
			feedback = getTargetEditPart().getLayer("Feedback Layer");
			// XYLayout is installed once, when the layer is first cached; it lets
			// addFeedbackFigure place the line via setConstraint.
			feedback.setLayoutManager(new XYLayout());
		}
		return feedback;
	}

	/**
	 * 根据右键按下时记录的Rectangle，在Feedback上加入Figure
	 */
	public void addFeedbackFigure() {
		if (rect == null) {
			return;
		}
		// Converts the stored absolute rectangle to layer coordinates in place, then subtracts the
		// plot figure's left edge. This gives an x relative to the plot, which refreshIndex
		// expects.
		getFeedback().translateToRelative(rect);
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		int xPixel = rect.getTopLeft().x - df.getBounds().x;// 需要根据Primary的figure再次转换，最后用于换算
		refreshIndex(xPixel);
		updateFeedback();
	}

	/**
	 * 接受图形并且将其赋予Feedback层
	 * 
	 * @param figure
	 */
	private void addFeedbackFigure(IFigure figure) {
		if ((figure != null) && (getFeedback() != null)) {
			getFeedback().add(figure);
			Rectangle bounds = getFeedback().getBounds();
			// The constraint spans the whole layer; the line's horizontal place is carried by
			// setX, not by the constraint.
			getFeedback().setConstraint(figure, new Rectangle(0, 0, bounds.width, bounds.height));
		}
	}

	/**
	 * 从Feedback中删除对应的figure
	 * 
	 * @param figure
	 */
	private void removeFeedbackFigure(IFigure figure) {
		// The parent check keeps remove from being called on a figure that is not on this layer.
		if ((figure != null) && (getFeedback() != null) && (figure.getParent() == getFeedback()))
			getFeedback().remove(figure);
	}

	/*********************************************************************************************************
	 * 初始化目标TargetEditPart，初始化Feedback
	 ********************************************************************************************************/
	public DiagEditPart getTargetEditPart() {
		return targetEditPart;
	}

	public void setTargetEditPart(DiagEditPart targetEditPart) {
		// Nothing happens when the same edit part is passed again; a change tears down the old
		// target before the new one is wired up.
		if ((this.targetEditPart == null) || (!(this.targetEditPart).equals(targetEditPart))) {
			reset();
			this.targetEditPart = targetEditPart;
			// The layer is looked up directly here, without the XYLayout setup done in
			// getFeedback.
			feedback = getTargetEditPart().getLayer("Feedback Layer");
			addListeners();
		}
	}

	private void reset() {
		removeListeners();
		// Only 1D hides the line on retarget; 2D lines belong to containers, not to the target.
		if (CommonStruct.DimensionType.ALL == processDim) {
			showPivotLine(false);
		} 
	}

	/**
	 * 移除Listener和Figures
	 */
	public void dispose() {
		removeListeners();
		// Hides the line for the active mode, then detaches the shared 1D figure in case it is
		// still on the layer.
		showPivotLine(false);
		removeFeedbackFigure(pivotFigure);
	}

	/*********************************************************************************************************
	 * PropertyChangeListener部分，对于事件的监听
	 ********************************************************************************************************/
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A coordinate change alters the index-to-pixel mapping, so the line is re-placed at the
		// same index.
		if (evt.getPropertyName().equals("Coordinate_Change")) {
			updateFeedback();
		}
	}

	/***********************************************************************************************************
	 * MouseListener接口方法，目前只处理按下
	 **********************************************************************************************************/
	@Override
	public void mousePressed(MouseEvent me) {
		// Draw2D numbers the right button 3. The press only records where it happened; the index
		// changes later, when addFeedbackFigure() is called.
		if (me.button == 3) {// 右击
			rect = new Rectangle(me.x, me.y, 1, 1);
		}
	}

	@Override
	public void mouseReleased(MouseEvent me) {
	}

	@Override
	public void mouseDoubleClicked(MouseEvent me) {
	}
}
