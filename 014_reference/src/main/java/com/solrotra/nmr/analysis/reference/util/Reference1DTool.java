/*
 * Cursor tool for a 1D spectrum that draws a pivot line under the mouse, optionally snapping it to
 * the nearest peak, and labels it with ppm, Hz, index and intensity. performHandleMove stores the
 * ppm position in moveValue on each move inside the data range. A left click in performHandleDown
 * sends that stored value to the handler and to the active ReferenceView. The value applied is
 * therefore the one from the last valid move.
 */
package com.solrotra.nmr.analysis.reference.util;

import com.solrotra.nmr.analysis.reference.Activator;
import com.solrotra.nmr.analysis.reference.handlers.CalPivotFigHandler;
import com.solrotra.nmr.analysis.reference.ui.ReferenceView;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.tool.CursorTool;

import org.eclipse.draw2d.geometry.Rectangle;

public class Reference1DTool extends CursorTool {
	/**
	 * ppm position from the last move inside the data; it keeps its old value while the cursor is
	 * outside the index range.
	 */
	private float moveValue;

	public float getMoveValue() {
		return moveValue;
	}

	public void setMoveValue(float moveValue) {
		this.moveValue = moveValue;
	}

	/**
	 * Supplies the pick-peak flag and receives the clicked edit part and value.
	 */
	private CalPivotFigHandler figureHandler = null;
	
	public Reference1DTool(CalPivotFigHandler figureHandler) {
		super();
		this.figureHandler = figureHandler;
	}
	@Override
	public void performHandleMove() {
		if (getFeedback() != null) {
			removeFeedback(pivotLineFigure);
			DiagEditPart editPart = getDiagEditPart();
			if (editPart == null) {
				return;
			}
			pivotLineFigure.setShowType(showType);
			DiagFigure df = (DiagFigure) (Object) editPart.getPrimaryFigure();
			DiagData dd = (DiagData) editPart.getModel();
			// A 1×1 rectangle at the mouse is translated into the pivot figure's coordinates to
			// get its pixel position.
			Rectangle rt = new Rectangle(getLocation().x, getLocation().y, 1, 1);
			addFeedback(pivotLineFigure);
			pivotLineFigure.translateToRelative(rt);
			int xPixel = rt.getTopLeft().x;
			// The fractional index is truncated toward zero before the range check below.
			int currIndex = (int) df.getIndexByX(xPixel);
			int yPixel = rt.getTopLeft().y;
			float yValue = df.getValueByYPixel(yPixel);

			// Outside the data, titles and moveValue keep their previous values, but the line
			// bounds are still refreshed.
			if (currIndex >= 0 && currIndex < dd.getDataSize()) {
				float[] data = null;
				if (dd.isReal()) {
					data = dd.getTrace().getRealData();
				} else {
					data = dd.getTrace().getImagData();
				}
				int startIndex = (int) dd.getStartX();
				int endIndex = (int) dd.getEndX();
				int peakIndex = currIndex;
				int peakPixel = xPixel;
				if (figureHandler.isPickPeak()) {
					// The search is limited to the displayed start and end indices; a negative
					// result means no peak, so the line stays at the cursor.
					peakIndex = Activator.getAlgorithm()
							.peakPickingPickNearestPeak(data, currIndex, yValue, startIndex, endIndex);
					if (peakIndex < 0) {
						peakIndex = currIndex;
					} else {
						peakPixel = df.getXPixelByIndex(peakIndex);
					}
				}
				pivotLineFigure.setX(peakPixel);
				// 坐标信息
				String xInfo = "";
				// ppm and Hz come from the same index and are shown to five decimals.
				moveValue = DiagDataUtils.getXValueByIndex(dd, peakIndex, SpecXUnit.ppm.toString());
				float hz = DiagDataUtils.getXValueByIndex(dd, peakIndex, SpecXUnit.Hz.toString());
				xInfo = com.solrotra.nmr.process.common.utils.MathUtils.getStrForNDecimal(moveValue, 5) + " ppm / "
						+ com.solrotra.nmr.process.common.utils.MathUtils.getStrForNDecimal(hz, 5) + " Hz";
				
				// Intensity is read from the same real or imaginary array the peak search used.
				float intension = data[peakIndex];
				String yInfo = "value = " + com.solrotra.nmr.process.common.utils.MathUtils.getStrForNDecimal(intension, 2);

				String index = "index = " + peakIndex;
				String[] titles = { xInfo, index, yInfo };
				pivotLineFigure.setTitles(titles);
			}
			Rectangle rect = getFeedback().getBounds().getCopy();
			pivotLineFigure.setBounds(rect);
			pivotLineFigure.repaint();
		}
	}
	@Override
	public void performHandleDown(int button) {
		// Only button 1 applies the shift.
		if (button == 1) {
			updateTargetUnderMouse();
			DiagCommonEditor editor = com.solrotra.nmr.process.common.editor.others.DPUtils.getActiveGraphicalEditor();
			if (editor == null) {
				return;
			}
			AbstractProcessUI abstractProcessUI = editor.getProcessUI();
			// The click is ignored unless the active editor's process UI is a ReferenceView.
			if (abstractProcessUI == null || !(abstractProcessUI instanceof ReferenceView)) {
				return;
			}
			DiagEditPart editPart = getDiagEditPart();
			if (editPart == null) {
				return;
			}

			// The edit part is set on the handler before the value is written to its figure.
			figureHandler.setTargetEditPart(editPart);
			figureHandler.setValueToFigure(moveValue);
			ReferenceView refView = (ReferenceView)abstractProcessUI;
			refView.setShift(moveValue);
		}
	}

}
