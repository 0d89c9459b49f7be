/*
 * Draws a horizontal intensity threshold line over a diagram and lets the user set it by clicking,
 * converting between intensity values and pixel rows. The constructor swaps in a cursor tool,
 * finds the target diagram, registers this object as property, mouse and motion listener on its
 * primary figure, and draws the green threshold line on the feedback layer. Mouse moves drag a red
 * preview line, a left click fixes the green line there and pushes the new intensity to the
 * fitting UI, and a coordinate change redraws the green line at its stored intensity. dispose()
 * undoes the listeners, the tool swap and both lines.
 */
package com.solrotra.nmr.analysis.exponentialfitting.util;

import com.solrotra.nmr.analysis.exponentialfitting.ui.ExponentialFittingUI3;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.ui.figures.ThreSholdFigure;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.tool.CursorTool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.Tool;

public class SetIntensityThresHandler implements PropertyChangeListener, MouseMotionListener, MouseListener {

	//当前编辑器
	private DiagCommonEditor part = null;
	
	// 绘制视图.
	private DiagEditPart targetDiagEditPart = null;

	// 可显示图层.
	private IFigure feedBack = null;

	// 阈值图形
	private ThreSholdFigure threSholdFigure = null;
	/**
	 * Red preview line that follows the mouse; it is never given a threshold value, only a row.
	 */
	private ThreSholdFigure moveThresFigure = null;
	
	/**
	 * Tool that was active before the constructor replaced it; dispose() puts it back.
	 */
	private Tool lastTool = null;
	
	// 阈值
	private float thresholdIntens = 0;
	/**
	 * Pixel row of the green line in feedback-layer coordinates; propertyChange redraws without
	 * updating it.
	 */
	private int thresholdIntensPixel = 0;

	/**
	 * With a null editor nothing is set up beyond the stored intensity, and later calls that need
	 * the target diagram or the editor's UI are not guarded for that case.
	 */
	public SetIntensityThresHandler(DiagCommonEditor part, float thresholdIntens) {
		this.part = part;
		this.thresholdIntens = thresholdIntens;
		
		if(part != null) {
			//设置工具
			EditDomain editDomain = part.getEditDomain();
			// Captured before the swap below, since afterwards the domain only reports the new
			// cursor tool.
			lastTool = editDomain.getActiveTool();
			
			editDomain.setActiveTool(new CursorTool());
			CursorTool tool = (CursorTool)editDomain.getActiveTool();
			tool.setShowType(UIStruct.Type.No);
			
			// 获取目标图形区域
			this.targetDiagEditPart = EditPartUtils.getTargetDiagEditPart(part);
			
			//添加监听
			addListeners();

			//更新绘制阈值十字，只绘制在目标图形区域
			DiagFigure df = (DiagFigure) getTargetDiagEditPart().getPrimaryFigure();
			// Intensity is measured down from the figure's maximum, so with a maximum of 1000 and
			// a threshold of 200 the row for 800 is drawn.
			thresholdIntensPixel = df.getCoordinateTf().transformY(df.getMax() - thresholdIntens);
			updateFeedBackFigure(thresholdIntensPixel);
		}
	}

	/**
	 * 更新阈值十字,通过绝对强度值.
	 */
	public void updateThreSholdFigureByIntes(float intensity) {
		// Unlike setThresholdIntens, this takes an intensity and derives the row, the inverse
		// direction.
		this.thresholdIntens = intensity;
		//更新绘制阈值十字，只绘制在目标图形区域
		DiagFigure df = (DiagFigure) getTargetDiagEditPart().getPrimaryFigure();
		thresholdIntensPixel = df.getCoordinateTf().transformY(df.getMax() - thresholdIntens);
		updateFeedBackFigure(thresholdIntensPixel);
	}
	
	public DiagEditPart getTargetDiagEditPart() {
		return targetDiagEditPart;
	}

	private IFigure getFeedBack() {
		if (getTargetDiagEditPart() == null)
			return null;
		if (this.feedBack == null) {
			// Cached after the first lookup; setTargetDiagEditPart refreshes it when the diagram
			// changes.
			this.feedBack = getTargetDiagEditPart().getLayer("Feedback Layer");
		}
		return this.feedBack;
	}

	public void setTargetDiagEditPart(DiagEditPart targetDiagEditPart) {
		// Runs only on the first target or a different one, so passing the same diagram again
		// leaves listeners and lines as they are.
		if (this.targetDiagEditPart == null || !this.targetDiagEditPart.equals(targetDiagEditPart)) {
			removeListeners();
			
			//删除十字，Figure先保留
			if (getFeedBack() != null) {
				// Iterates a snapshot array because removing children while walking the live child
				// list would change it underneath the loop.
				for (Object figure : getFeedBack().getChildren().toArray()) {
					if (figure == threSholdFigure || figure == moveThresFigure) {
						removeFeedBackFigure((IFigure) figure);
					}
				}
			}

			this.targetDiagEditPart = targetDiagEditPart;
			// Looked up directly instead of through getFeedBack, whose cache still points at the
			// old diagram's layer.
			this.feedBack = getTargetDiagEditPart().getLayer("Feedback Layer");
			
			//添加监听
			addListeners();

			//更新绘制阈值十字，只绘制在目标图形区域
			DiagFigure df = (DiagFigure) getTargetDiagEditPart().getPrimaryFigure();
			thresholdIntensPixel = df.getCoordinateTf().transformY(df.getMax() - thresholdIntens);
			updateFeedBackFigure(thresholdIntensPixel);

		}
	}

	public float getThresholdIntens() {
		return thresholdIntens;
	}

	public void setThresholdIntens(int thresholdIntensPixel) {
		this.thresholdIntensPixel = thresholdIntensPixel;
		if (getTargetDiagEditPart() != null) {
			DiagFigure diagFigure = (DiagFigure) getTargetDiagEditPart().getPrimaryFigure(); // 获取图形
			CoordinateTf ctf = diagFigure.getCoordinateTf(); // 获取坐标
			// Inverse of the row formula: the model's maximum minus the intensity at the row, so a
			// row showing 800 against a maximum of 1000 gives 200.
			this.thresholdIntens = ((DiagData) getTargetDiagEditPart().getModel()).getyMaxMin()[0]
					- ctf.inverseTransformY(thresholdIntensPixel);
		}
	}

	private ThreSholdFigure getThresholdFigure() {
		if (this.threSholdFigure == null) {
			this.threSholdFigure = new ThreSholdFigure(ColorConstants.green);
		}
		// Bounds are reset on every access so the line spans the current feedback layer even after
		// it has been resized.
		this.threSholdFigure.setBounds(getFeedBack().getBounds());
		return this.threSholdFigure;
	}
	
	private ThreSholdFigure getMoveThresFigure() {
		if (this.moveThresFigure == null) {
			this.moveThresFigure = new ThreSholdFigure(ColorConstants.red);
			this.moveThresFigure.setType("Move");
		}
		this.moveThresFigure.setBounds(getFeedBack().getBounds());
		return this.moveThresFigure;
	}
	

	private void addFeedBackFigure(IFigure figure) {
		if (figure != null && getFeedBack() != null) {
			getFeedBack().add(figure);
		}
	}

	private void removeFeedBackFigure(IFigure figure) {
		if (figure != null && getFeedBack() != null) {
			// Only removes when the figure is actually a child of this layer, so calling it for a
			// line that is not shown is harmless.
			if (figure.getParent() == getFeedBack()) {
				getFeedBack().remove(figure);
			}
		}
	}

	/**
	 * Clears both lines first, so after this call only the green line is on the layer, carrying
	 * the new row and the current intensity label.
	 */
	private void updateFeedBackFigure(int thresholdIntensPixel) {
		removeFeedBackFigure(getThresholdFigure());
		removeFeedBackFigure(getMoveThresFigure());

		getThresholdFigure().setY(thresholdIntensPixel);
		getThresholdFigure().setThreshold(getThresholdIntens());
		addFeedBackFigure(getThresholdFigure());
	}
	
	public void addListeners() {
		if(getTargetDiagEditPart() == null) return;
		DiagFigure df = (DiagFigure) getTargetDiagEditPart().getPrimaryFigure();
		// Listeners go on the target's primary figure, so clicks and moves elsewhere do not reach
		// this handler.
		df.addPropertyChangeListener(this);
		df.addMouseMotionListener(this);
		df.addMouseListener(this);
	}
	
	public void removeListeners() {
		if(getTargetDiagEditPart() == null) return;
		DiagFigure df = (DiagFigure) getTargetDiagEditPart().getPrimaryFigure();
		df.removePropertyChangeListener(this);
		df.removeMouseListener(this);
		df.removeMouseMotionListener(this);
	}
	
	// ======================================监听==================================================
	@Override
	public void mousePressed(MouseEvent me) {
		// Only the first mouse button sets the threshold; other buttons are ignored.
		if(me.button == 1) {
			//删除运动的阈值
			Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
			// Converts the event point into the feedback layer's coordinates so the stored row
			// matches where the line is drawn.
			getFeedBack().translateToRelative(rect);
			setThresholdIntens(rect.y);
			updateFeedBackFigure(rect.y);
			
			// Assumes the editor's process UI is the exponential-fitting panel; the cast fails for
			// any other UI.
			ExponentialFittingUI3 fittingUI = (ExponentialFittingUI3)part.getProcessUI();
			fittingUI.refreshNoiseTimesThresParaText(getThresholdIntens());
		}
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		
	}

	@Override
	public void mouseDoubleClicked(MouseEvent me) {
		
	}

	@Override
	public void mouseDragged(MouseEvent me) {
		
	}

	@Override
	public void mouseEntered(MouseEvent me) {
		
	}

	@Override
	public void mouseExited(MouseEvent me) {
		// Leaving the figure clears the red preview so no stale line stays behind.
		IFigure figure = getFeedBack();
		
		ThreSholdFigure threshold = getMoveThresFigure();
		if (figure != null && threshold != null && threshold.getParent() != null) {
			if (threshold.getParent().equals(figure)) {
				getFeedBack().remove(getMoveThresFigure());
			}
		}
	}

	@Override
	public void mouseHover(MouseEvent me) {
		
	}
	
	@Override
	public void mouseMoved(MouseEvent me) {
		// Removed and re-added on each move so the layer holds a single red line at the latest
		// row.
		removeFeedBackFigure(getMoveThresFigure());
		
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		getFeedBack().translateToRelative(rect);
		getMoveThresFigure().setY(rect.y);
		addFeedBackFigure(getMoveThresFigure());
	}	

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Zooming or panning changes the row for the same intensity, so the stored intensity is
		// mapped back to a fresh row.
		if (evt.getPropertyName().equals("Coordinate_Change")) {
			DiagData diagData = (DiagData)getTargetDiagEditPart().getModel();
			DiagFigure diagFigure = (DiagFigure)getTargetDiagEditPart().getPrimaryFigure();
			CoordinateTf ctf = diagFigure.getCoordinateTf();
			int y = ctf.transformY(diagData.getyMaxMin()[0] - getThresholdIntens());
			
			updateFeedBackFigure(y);
		}
	}
	
	// ======================================End==================================================

	public void dispose() {
		// Detached first so the figure no longer calls back into this handler while it is being
		// torn down.
		removeListeners();
		
		if(part != null) {
			//恢复工具
			EditDomain editDomain = part.getEditDomain();
			// The saved tool is restored only if it is not already the active one.
			if(!editDomain.getActiveTool().equals(lastTool)) {
				editDomain.setActiveTool(lastTool);
			}
		}
		
		if(getTargetDiagEditPart() == null) return;
		
		if (getFeedBack() != null) {
			// 删除视图
			for (Object figure : getFeedBack().getChildren().toArray()) {
				if (figure == threSholdFigure || figure == moveThresFigure) {
					removeFeedBackFigure((IFigure) figure);
				}
			}
		}
	}

}
