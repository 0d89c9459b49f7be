/*
 * Shows a red vertical pivot line at the pointer over a diagram, with text giving the x value, the
 * index span under that pixel and the real or imaginary intensity. performHandleMove removes the
 * one reused PivotLineInfoFigure and adds it back on each move. showType No hides it, and leaving
 * the viewer or deactivating the tool removes it. Presses and drags do nothing.
 */
package com.solrotra.nmr.process.diagram.tool;

import com.solrotra.nmr.process.common.editor.models.helper.FidXUnit;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.ui.figures.PivotLineInfoFigure;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * 实现CursorTool，显示数据信息
 */
public class CursorTool extends FeedbackTool {

	protected PivotLineInfoFigure pivotLineFigure;
	/**
	 * Passed to the pivot figure on every move; the value No removes the figure instead.
	 */
	protected UIStruct.Type showType = UIStruct.Type.Both;

	public CursorTool()
	{
		setDefaultCursor(Cursors.HAND);
		setDisabledCursor(Cursors.ARROW);
		pivotLineFigure = new PivotLineInfoFigure(ColorConstants.red);
	}
	@Override
	public void deactivate() {
		eraseAllFeedback();
		super.deactivate();
	}

	private void eraseAllFeedback() {
		removeFeedback(pivotLineFigure);
	}
	@Override
	public void performHandleDown(int button) {
		// 按下时不做处理
	}
	@Override
	protected void performExited() {
		eraseAllFeedback();
	}

	@Override
	public void performDragInProgress() {
		// 拖动时不做处理
	}
	@Override
	public void performHandleMove() {
		if (getFeedback() != null) {
			if(showType.equals(UIStruct.Type.No))
			{
				removeFeedback(pivotLineFigure);
				return;
			}
			//重绘时不能每次重新创建Figure，用旧的figure Remove掉
			removeFeedback(pivotLineFigure);
			DiagEditPart ep = getDiagEditPart();
			// The figure has already been removed above, so without a DiagEditPart nothing is
			// shown.
			if (ep == null) {
				return;
			}

			pivotLineFigure.setShowType(showType);
			DiagFigure df = (DiagFigure) ep.getPrimaryFigure();
			DiagData dd = (DiagData) ep.getModel();
			Rectangle rt = new Rectangle(getLocation().x, getLocation().y, 1, 1);
			addFeedback(pivotLineFigure);
			//根据当前x坐标为对应数据点
			pivotLineFigure.translateToRelative(rt);
			int xPixel = rt.getTopLeft().x;
			float startIndex = df.getIndexByX(xPixel);
			// startIndex and endIndex are the data indices at this pixel and at the next one, and
			// they are shown as the index range.
			float endIndex = df.getIndexByX(xPixel + 1);
			//索引越界时不更新信息
			if (startIndex >= 0 && startIndex < dd.getDataSize()) {
				// Reached only for a startIndex in [0, size); outside that range the figure keeps
				// its previous X and titles.
				String xValue = "";
				// Spectra show ppm and Hz, each rounded to five decimals; other data shows seconds
				// rounded to three.
				if (dd.isSpec()) {
					float ppm = MathUtils.keepNDecimal(DiagDataUtils.getXValueByIndex(dd, startIndex, SpecXUnit.ppm.toString()), 5);
					float hz = MathUtils.keepNDecimal(DiagDataUtils.getXValueByIndex(dd, startIndex, SpecXUnit.Hz.toString()), 5);
					xValue = ppm + " ppm / " + hz + " Hz";
				} else {
					float sec = MathUtils.keepNDecimal(DiagDataUtils.getXValueByIndex(dd, startIndex, FidXUnit.Sec.toString()), 3);
					xValue =  sec + " sec";
				}
				if (startIndex == dd.getDataSize()) {
					startIndex = dd.getDataSize() - 1;
				}
				// An endIndex equal to the data size is pulled back to size - 1, so with 1024
				// points an index of 1024 becomes 1023.
				if (endIndex == dd.getDataSize()) {
					endIndex = dd.getDataSize() - 1;
				}
				String yValue = "value = ";
				// The intensity is read at the truncated startIndex from the real array when
				// isReal, otherwise from the imaginary array.
				if (dd.isReal()) {
					float intension = MathUtils.keepNDecimal(dd.getTrace().getRealData()[(int)startIndex], 2);
					yValue += intension;
				} else {
					float intension = MathUtils.keepNDecimal(dd.getTrace().getImagData()[(int)startIndex], 2);
					yValue += intension;
				}
				String index = "index = " + (int)startIndex + " - " + (int)endIndex;
				pivotLineFigure.setX(xPixel);
				String[] titles = { xValue, index, yValue };
				DiagFigRender dfr = (DiagFigRender) dd.getFigureRender();
				// With cursor info on, the text is shifted down 25 pixels when the title is shown;
				// with cursor info off, the titles are set to null.
				if (dfr.isShowCursorInfo()) {	
					if (dfr.isShowTitle()) {
						pivotLineFigure.setyOffset(25);
					} else {
						pivotLineFigure.setyOffset(0);
					}
					pivotLineFigure.setTitles(titles);
				} else {
					pivotLineFigure.setTitles(null);
				}
			}
			// A copy of the feedback layer bounds is used, so the figure spans the whole layer
			// without sharing that Rectangle.
			Rectangle rect = getFeedback().getBounds().getCopy();
			pivotLineFigure.setBounds(rect);
			pivotLineFigure.repaint();
		}
	}
	public UIStruct.Type isShowType() {
		return showType;
	}
	public void setShowType(UIStruct.Type showType) {
		this.showType = showType;
	}
	@Override
	public void performHandleUp() {
		// Releasing the button only unlocks the target edit part.
		unlockTargetEditPart();
	}
	@Override
	protected boolean handleViewerEntered() {
		boolean handled = super.handleViewerEntered();
		if (getCurrentViewer() != null) {
			// Keyboard focus moves to the viewer's control whenever the pointer enters that
			// viewer.
			getCurrentViewer().getControl().forceFocus();
			handled = true;
		}
		return handled;
	}
}
