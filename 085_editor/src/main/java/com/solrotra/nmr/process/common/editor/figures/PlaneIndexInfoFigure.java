/*
 * Shows which plane of 3D data is displayed. It writes the plane text in red near the lower left
 * of the parent's area and, when paintCube is set, draws a small wireframe cube with F1, F2 and F3
 * edge labels plus a translucent yellow slice at that plane's position. refreshBlockNums reads the
 * three data sizes from the workspace parameters and must run before painting, since the slice is
 * skipped while any size is zero. The plane number comes from DPCommUtils.getPlaneIndex on the
 * same text, and the text's leading axis pair chooses the slice orientation.
 */
package com.solrotra.nmr.process.common.editor.figures;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.utils.DPCommUtils;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;

public class PlaneIndexInfoFigure extends Figure {
	private String indexInfo;
	/**
	 * Point counts along F3, F2 and F1, used as divisors that turn a plane index into a fraction
	 * of one cube edge.
	 */
	private int f3Num;
	private int f2Num;
	private int f1Num;
	/**
	 * Stroke width for the cube and slice outlines.
	 */
	private int lineWidth = 1;
	
	private boolean paintCube = false;
	
 	public boolean isPaintCube() {
		return paintCube;
	}

	public void setPaintCube(boolean paintCube) {
		this.paintCube = paintCube;
	}

	public void setIndexInfo(String indexInfo) {
		this.indexInfo = indexInfo;
	}

	/**
	 * Sizes map to f3/f2/f1 as si/si1/si2 for spectra, or as the channel's D1/D2/D3 "np"
	 * parameters otherwise. If any lookup throws, all counts are reset to 0 and no cube is
	 * drawn.
	 */
	public void refreshBlockNums(WorkSpace ws, boolean isSpec) {
		try {
			if (isSpec) {
				ParameterSet procParams = ws.getParameterSet("procparas");
				f3Num = procParams.getParameter("si").getIntValue();
				f2Num = procParams.getParameter("si1").getIntValue();
				f1Num = procParams.getParameter("si2").getIntValue();
			} else {
				ParameterSet acquParams = ws.getParameterSet("acquparas");
				int currChannel = ws.getCurrchannel();
				String npAppend_1 = ParameterManager.getSpecialAcquName(
						currChannel, CommonStruct.DimensionType.D1);
				String npAppend_2 = ParameterManager.getSpecialAcquName(
						currChannel, CommonStruct.DimensionType.D2);
				String npAppend_3 = ParameterManager.getSpecialAcquName(
						currChannel, CommonStruct.DimensionType.D3);
				f3Num = acquParams.getParameter("np" + npAppend_1).getIntValue();
				f2Num = acquParams.getParameter("np" + npAppend_2).getIntValue();
				f1Num = acquParams.getParameter("np" + npAppend_3).getIntValue();
			}
		} catch (Exception ex) {
			f3Num = 0;
			f2Num = 0;
			f1Num = 0;
		}
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		// Each paint replaces this figure's bounds with a copy of the parent's, so text and cube
		// are placed relative to the whole parent area.
		bounds = getParent().getBounds().getCopy();

		graphics.setFont(ResourcesBuffer.getFont("Arial", 10, SWT.NORMAL));
		graphics.setForegroundColor(ColorConstants.red);

		int spanX = SWTUtil.convertWidthInCharsToPixels(getFont(), 1);
		int spanY = SWTUtil.convertHeightInCharsToPixels(getFont(), 1);
		int startX = (int) (bounds.x + bounds.width * 0.03);
		// The text sits one and a half line heights above the bottom edge and 3% of the width in
		// from the left.
		int startY = (int) (bounds.y + bounds.height - spanY * 1.5);
		graphics.drawText(indexInfo, startX, startY);

		if (!paintCube) {
			return;
		}

		// A negative plane index or any size of zero or less leaves only the text.
		int index = DPCommUtils.getPlaneIndex(indexInfo);
		if (index < 0 || f1Num <= 0 || f2Num <= 0 || f3Num <= 0) {
			return;
		}

		double start_x = bounds.width * 0.03;
		double start_y = bounds.height * 0.6;
		// The edge length is a sixth of the shorter side, and the depth offset is a fifth of that
		// across and two fifths down. For a 600x300 parent this gives width 50, delta_x 10 and
		// delta_y 20, with the back face 18 in and 180 down.
		double width = Math.min(bounds.width, bounds.height) / 6;
		double height =  width;
		double delta_x = width / 5;
		double delta_y = delta_x * 2;

		Point backPoint1 = new PrecisionPoint(bounds.x + start_x, bounds.y+ start_y);
		Point backPoint2 = backPoint1.getTranslated((int) width, 0);
		Point backPoint3 = backPoint1.getTranslated((int) width, (int) height);
		Point backPoint4 = backPoint1.getTranslated(0, (int) height);

		// The front face is the back face shifted right and down by the depth offset, which gives
		// the oblique view.
		Point frontPoint1 = backPoint1.getTranslated((int) delta_x, (int) delta_y);
		Point frontPoint2 = backPoint2.getTranslated((int) delta_x, (int) delta_y);
		Point frontPoint3 = backPoint3.getTranslated((int) delta_x, (int) delta_y);
		Point frontPoint4 = backPoint4.getTranslated((int) delta_x, (int) delta_y);

		graphics.pushState();

		graphics.setLineWidth(lineWidth);
		Font font = ResourcesBuffer.getFont("Arial", 8, SWT.NORMAL);
		graphics.setFont(font);
		spanX = SWTUtil.convertWidthInCharsToPixels(font, 1);
		spanY = SWTUtil.convertHeightInCharsToPixels(font, 1);

		// F3 is centred under the front bottom edge, F2 sits right of the front right edge at mid
		// height, and F1 sits beside the upper right depth edge.
		int startX_F3 = (int) (frontPoint4.x + width / 2 - spanX / 2.0);
		int startY_F3 = frontPoint4.y + 4;
		graphics.drawText("F3", startX_F3, startY_F3);

		int startX_F2 = frontPoint2.x + 4;
		int startY_F2 = (int) (frontPoint2.y + height / 2 - spanY / 2.0);
		graphics.drawText("F2", startX_F2, startY_F2);

		int startX_F1 = (int) (backPoint2.x + delta_x / 2 + spanX * 1.5);
		int startY_F1 = (int) (backPoint2.y + delta_y / 2 - spanY / 2.0);
		graphics.drawText("F1", startX_F1, startY_F1);

		Point planePoint1 = null;
		Point planePoint2 = null;
		Point planePoint3 = null;
		Point planePoint4 = null;
		double move_x = 0;
		double move_y = 0;

		PointList pointList = new PointList();

		// An F3/F2 plane lies parallel to the front face and moves back from it by index/f1Num of
		// the depth. In the 600x300 example, index 64 of 128 shifts it by (-5, -10), halfway.
		if (indexInfo.startsWith("F3-F2") || indexInfo.startsWith("F2-F3")) {
			move_x = -delta_x * index / this.f1Num;
			move_y = -delta_y * index / this.f1Num;
			planePoint1 = frontPoint1.getTranslated((int) move_x, (int) move_y);
			planePoint2 = frontPoint2.getTranslated((int) move_x, (int) move_y);
			planePoint3 = frontPoint3.getTranslated((int) move_x, (int) move_y);
			planePoint4 = frontPoint4.getTranslated((int) move_x, (int) move_y);
		}
		else if (indexInfo.startsWith("F3-F1") || indexInfo.startsWith("F1-F3")) {
			move_x = 0;
			move_y = -height * index / this.f2Num;
			planePoint1 = backPoint3.getTranslated((int) move_x, (int) move_y);
			planePoint2 = backPoint4.getTranslated((int) move_x, (int) move_y);
			planePoint3 = frontPoint4.getTranslated((int) move_x, (int) move_y);
			planePoint4 = frontPoint3.getTranslated((int) move_x, (int) move_y);
		}
		else if (indexInfo.startsWith("F2-F1") || indexInfo.startsWith("F1-F2")) {
			move_x = width * index / this.f3Num;
			move_y = 0;
			planePoint1 = backPoint4.getTranslated((int) move_x, (int) move_y);
			planePoint2 = backPoint1.getTranslated((int) move_x, (int) move_y);
			planePoint3 = frontPoint1.getTranslated((int) move_x, (int) move_y);
			planePoint4 = frontPoint4.getTranslated((int) move_x, (int) move_y);
		}

		pointList.addPoint(planePoint1);
		pointList.addPoint(planePoint2);
		pointList.addPoint(planePoint3);
		pointList.addPoint(planePoint4);

		// The slice is filled at half opacity so the cube edges show through it, then outlined in
		// nearly opaque blue; the cube edges that follow use alpha 168.
		graphics.setBackgroundColor(ColorConstants.yellow);
		graphics.setAlpha(128);
		graphics.fillPolygon(pointList);
		graphics.setAntialias(SWT.ON);
		graphics.setForegroundColor(ColorConstants.blue);
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setAlpha(240);
		graphics.drawPolygon(pointList);
		graphics.setAlpha(168);

		graphics.setAntialias(SWT.ON);
		graphics.setForegroundColor(ColorConstants.red);
		// Visible edges are solid: the back top and left edges, the whole front face and three
		// depth edges.
		graphics.drawLine(backPoint1, backPoint2);
		graphics.drawLine(backPoint1, backPoint4);
		graphics.drawLine(frontPoint1, frontPoint2);
		graphics.drawLine(frontPoint2, frontPoint3);
		graphics.drawLine(frontPoint3, frontPoint4);
		graphics.drawLine(frontPoint4, frontPoint1);
		graphics.drawLine(backPoint1, frontPoint1);
		graphics.drawLine(backPoint2, frontPoint2);
		graphics.drawLine(backPoint4, frontPoint4);

		// hidden edges of the cube are drawn dotted
		graphics.setLineStyle(SWT.LINE_DOT);
		graphics.drawLine(backPoint3, frontPoint3);
		graphics.setAntialias(SWT.OFF);
		graphics.drawLine(backPoint2, backPoint3);
		graphics.drawLine(backPoint3, backPoint4);

		graphics.popState();
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public String getIndexInfo() {
		return indexInfo;
	}
	
 
}
