/*
 * Draws a light green crosshair across the feedback layer at the mouse position, with a label
 * giving the data coordinates at that point. Moves, presses and releases all run
 * performHandleMove, which removes the one reused ShowFigure and adds it back. It then moves the
 * cross to the pointer in the figure's relative coordinates, stretches the figure over the
 * feedback layer and sets the label from the DiagEditPart's model. Pressing on a DiagEditPart also
 * selects that part's parent, and deactivating the tool removes the figure.
 */
package com.solrotra.nmr.process.diagram.tool;

import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.swt.graphics.Cursor;

/**
 * 显示十字光标，并显示当前点的坐标
 * 
 */
public class CrosshairTool extends FeedbackTool {

	private ShowFigure showFigure;

	public CrosshairTool() {
		showFigure = new ShowFigure();
		setDefaultCursor(Cursors.HAND);
		setDisabledCursor(Cursors.ARROW);
	}

	@Override
	protected Cursor calculateCursor() {
		updateTargetUnderMouse(); // 一定要调用了这句后面的getTargetEditPart才起作用
		EditPart tarEditPart = getTargetEditPart();
		if (tarEditPart instanceof DiagEditPart)
			return getDefaultCursor();
		return getDisabledCursor();
	}

	@Override
	public void performHandleMove() {
		if (getFeedback() != null) {
			eraseFeedback();
			// The 1x1 rectangle at the absolute pointer location is translated only after the
			// figure is added. translateToRelative walks the figure's parent chain, which exists
			// only once the figure sits in the feedback layer.
			Rectangle rt = new Rectangle(getLocation().x, getLocation().y, 1, 1);
			addFeedback(showFigure);
			showFigure.translateToRelative(rt);
			showFigure.setCrossLocation(rt.getTopLeft());
			showFigure.setBounds(getFeedback().getBounds());
			showFigure.setLabelValue(getCoordValue(rt.getTopLeft()));

			// validate lays out the XYLayout so the label bounds set in setCrossLocation take
			// effect.
			showFigure.validate();
		}
	}

	private String getCoordValue(Point location) {
		if (getTargetEditPart() == null)
			return "";
		DiagEditPart ep = getDiagEditPart();
		DiagFigure df = (DiagFigure) ep.getPrimaryFigure();
		CoordinateTf ctf = df.getCoordinateTf();
		// x is derived from the pixel and the figure bounds. y is the first value of getyMaxMin
		// minus the inverse-transformed pixel y. Both are rounded to two decimals and formatted
		// with getDecimalFormat(3).
		float x = MathUtils.keepNDecimal(
				DiagDataUtils.getXValueByLocation((DiagData) ep.getModel(), location, df.getBounds()), 2);
		float y = MathUtils.keepNDecimal(((DiagData) ep.getModel()).getyMaxMin()[0] - ctf.inverseTransformY(location),
				2);
		String xs = MathUtils.getDecimalFormat(3).format(x);
		String ys = MathUtils.getDecimalFormat(3).format(y);

		// Values past the MathUtils.log threshold switch to E notation with the pattern 0.00E00.
		if (MathUtils.log(x, 10) > 5)
			xs = MathUtils.toENotation(x, 7, "0.00E00");
		if (MathUtils.log(y, 10) > 5)
			ys = MathUtils.toENotation(y, 7, "0.00E00");

		StringBuffer sb = new StringBuffer();
		return sb.append("[").append(xs).append(" , ").append(ys).append("]").toString();
	}

	@Override
	public void performHandleDown(int button) {
		if (getTargetEditPart() != null && getTargetEditPart() instanceof DiagEditPart)
			getCurrentViewer().select(getTargetEditPart().getParent());
		performHandleMove();
	}

	@Override
	public void performDragInProgress() {
		// 拖动时不做处理
	}

	@Override
	protected boolean handleButtonUp(int button) {
		// Releasing the button invalidates the state and ends the interaction, then the crosshair
		// is redrawn at the release point.
		setState(STATE_INVALID);
		handleFinished();
		performHandleUp();
		return true;
	}

	@Override
	public void performHandleUp() {
		performHandleMove();
	}

	private void eraseFeedback() {
		removeFeedback(showFigure);
	}

	@Override
	public void deactivate() {
		eraseFeedback();
		super.deactivate();
	}

	class ShowFigure extends Figure {
		private Point crossLocation;
		private Label coordLabel;
		private int width = 120;
		private int height = 20;

		public ShowFigure() {
			setLayoutManager(new XYLayout());
			setOpaque(false);
			crossLocation = new Point(0, 0);

			coordLabel = new Label();
			coordLabel.setOpaque(true);
			add(coordLabel);
		}

		public Point getCrossLocation() {
			return crossLocation;
		}

		public void setCrossLocation(Point crossLocation) {
			// The label bounds are recomputed on every call, even when the point has not changed.
			if (!this.crossLocation.equals(crossLocation))
				this.crossLocation = crossLocation;
			coordLabel.setBounds(getCoorLabConst());
		}

		public void setLabelValue(String value) {
			coordLabel.setText(value);
		}

		@Override
		protected void paintFigure(Graphics graphics) {
			super.paintFigure(graphics);
			Rectangle bd = getBounds();
			graphics.setForegroundColor(ColorConstants.lightGreen);
			graphics.drawLine(getBounds().x, crossLocation.y, bd.getTopRight().x, crossLocation.y);
			graphics.drawLine(crossLocation.x, bd.y, crossLocation.x, bd.getBottomRight().y);
		}

		/**
		 * Places the 120x20 label 10 pixels away from the cross, in the quadrant chosen by
		 * getZoneNo: bit 1 puts it to the right of the cross and bit 2 puts it below.
		 */
		private Rectangle getCoorLabConst() {
			Rectangle rect = new Rectangle(0, 0, width, height);
			int ten = 10;
			switch (getZoneNo()) {
			case 0:
				rect.x = crossLocation.x - (width + ten);
				rect.y = crossLocation.y - (height + ten);
				break;
			case 1:
				rect.x = crossLocation.x + ten;
				rect.y = crossLocation.y - (height + ten);
				break;
			case 2:
				rect.x = crossLocation.x - (width + ten);
				rect.y = crossLocation.y + ten;
				break;
			case 3:
				rect.x = crossLocation.x + ten;
				rect.y = crossLocation.y + ten;
				break;
			}
			return rect;
		}

		/**
		 * Bit 1 is set when more than 140 pixels remain to the right, and bit 2 when 40 or fewer
		 * remain above. With bounds (0,0,500,300) and the cross at (100,30), 400 > 140 and 30 <=
		 * 40 give zone 3, so the label sits at (110,40).
		 */
		private int getZoneNo() {
			int i = 0;
			if (getBounds().getTopRight().x - crossLocation.x > width + 20) {
				i |= 1;
			}
			if (crossLocation.y - getBounds().y > height + 20) { // Top
				i |= 0;
			} else { // Bottom
				i |= 2;
			}
			return i;
		}

	}
}
