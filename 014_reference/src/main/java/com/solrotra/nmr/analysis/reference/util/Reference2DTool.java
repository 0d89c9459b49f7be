/*
 * Cursor tool for a 2D spectrum that moves a focus point and projection lines with the mouse,
 * optionally snapping to the nearest peak in the handler's peak list. On each valid move it stores
 * the column (F2) and row (F1) positions in ppm and shows ppm, Hz, index and intensity. A left
 * click passes those stored values to the active ReferenceView and to the handler's point figure.
 */
package com.solrotra.nmr.analysis.reference.util;

import com.solrotra.nmr.analysis.reference.handlers.CalPivotFigHandler2D;
import com.solrotra.nmr.analysis.reference.ui.ReferenceView;
import com.solrotra.nmr.common.util.MathUtil;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.tools.CursorTool2D;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

public class Reference2DTool extends CursorTool2D{
	/**
	 * Row-axis ppm; zero until the first move onto an available index.
	 */
	private float f1MoveValue = 0;
	private float f2MoveValue = 0;

	public float getF1MoveValue() {
		return f1MoveValue;
	}
	public float getF2MoveValue() {
		return f2MoveValue;
	}

	
	public void setMoveValue(float f1Value,float f2Value){
		this.f1MoveValue = f1Value;
		this.f2MoveValue = f2Value;
	}

	private CalPivotFigHandler2D figureHandler = null;
	
	public Reference2DTool(CalPivotFigHandler2D figureHandler) {
		super();
		this.figureHandler = figureHandler;
	}
	/**
	 * 鼠标移动时更新焦点位置及坐标信息
	 */
	@Override
	public void performHandleMove() {
		// Old feedback and projection lines are cleared first, so the early returns below leave
		// nothing drawn.
		removeFeedback(fig);
		eraseLineOnProjection();
		DiagEditPart2D targetEditPart = getDiagEditPart();
		if(targetEditPart == null){
			return;
		}
		Rectangle diagBounds = targetEditPart.getPrimaryFigure().getBounds();
		if(!diagBounds.contains(getLocation()))
			return;
		Rectangle rt = new Rectangle(getLocation().x, getLocation().y, 1, 1);
		fig.translateToRelative(rt);		

		DiagData2D dd2D = (DiagData2D)targetEditPart.getModel();
		// Pixel is made relative to the diagram's top-left corner before conversion to data
		// indices.
		PrecisionPoint currPixel = new PrecisionPoint(rt.x-diagBounds.x,rt.y-diagBounds.y); 
		PrecisionPoint currIndex = dd2D.convertPixelPointToDataPoint(currPixel);
		// Rows are flipped; subtracting 1e-8 keeps the edge inside the data, e.g. 256 traces and
		// row 0 give 255.99999999, truncated to 255, not 256.
		currIndex.preciseY = dd2D.getTraceNum()-0.00000001-currIndex.preciseY;
		currIndex.updateInts();
		
		PrecisionPoint peakIndex = currIndex;
		PrecisionPoint peakPixel = currPixel;
		if (figureHandler.isPickPeak()) {
			// Uses the same flipped (column, row) coordinates as the picked peak list.
			peakIndex = PeakUtilForReference.getNearestPeak(figureHandler.getPeakList(), currIndex);
			// The peak is copied because the preciseY change below would otherwise change the stored peak,
			// or currIndex itself when the list is empty.
			peakIndex = new PrecisionPoint(peakIndex.preciseX,peakIndex.preciseY);
			// Moves the row just below the next integer so updateInts keeps the same row; e.g. 100
			// becomes 100.99999999, whose integer row is still 100.
			peakIndex.preciseY = peakIndex.preciseY+1-0.00000001;
			peakIndex.updateInts();
			peakPixel = dd2D.convertDataPointToPixelPoint(peakIndex);
		}
		
		fig.setFocusPoint(peakPixel);
		// Projection lines need absolute coordinates, so the diagram origin is added back.
		addLineOnProjection(new Point(peakPixel.x+diagBounds.x,peakPixel.y+diagBounds.y));
		
		// Positions and titles update only for an available index; otherwise the previous values
		// remain.
		if(dd2D.indexIsAvailable(peakIndex.preciseX, peakIndex.preciseY)){
			// The column uses the F2 frequency, reference and stride; the row below uses the F1
			// variants.
			f2MoveValue = DiagDataUtils2D.getValueByIndex(
					peakIndex.preciseX, dd2D.getFrqb(),
					dd2D.getRefFrq(), dd2D.getStride(),
					SpecXUnit.ppm.toString());
			float hz = DiagDataUtils2D.getValueByIndex(
					peakIndex.preciseX, dd2D.getFrqb(),
					dd2D.getRefFrq(), dd2D.getStride(),
					SpecXUnit.Hz.toString());
			
			f1MoveValue = DiagDataUtils2D.getValueByIndex(
					peakIndex.preciseY, dd2D.getFrqb1(),
					dd2D.getRefFrq1(), dd2D.getStride1(),
					SpecXUnit.ppm.toString());
			float hz1 = DiagDataUtils2D.getValueByIndex(
					peakIndex.preciseY, dd2D.getFrqb1(),
					dd2D.getRefFrq1(), dd2D.getStride1(),
					SpecXUnit.Hz.toString());
			// Values are shown to three decimals, indices truncated to integers.
			String colInfo = "col: "
					+ com.solrotra.nmr.common.util.MathUtil.getStrForNDecimal(f2MoveValue, 3) + " ppm/"
					+ com.solrotra.nmr.common.util.MathUtil.getStrForNDecimal(hz, 3) + "Hz"
					+ " index="+(int)peakIndex.preciseX;
			String rowInfo = "row: "
					+ com.solrotra.nmr.common.util.MathUtil.getStrForNDecimal(f1MoveValue, 3) + " ppm/"
					+ com.solrotra.nmr.common.util.MathUtil.getStrForNDecimal(hz1, 3) + "Hz"  
					+ " index="+(int)peakIndex.preciseY;
			String value = "value: "
					+ DiagDataUtils2D.getValue(dd2D.getDatas(),dd2D.getMode(),peakIndex.y, peakIndex.x );
			fig.setTitles(new String[] { colInfo, rowInfo, value });
		}
		fig.setBounds(getFeedback().getBounds());
		addFeedback(fig);
		fig.validate();
	}

	public void performHandleDown(int button) {
		if(button == 1){
			DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
			if(editor == null){
				return;
			}
			AbstractProcessUI abstractProcessUI = editor.getProcessUI();
			
			if (!(abstractProcessUI instanceof ReferenceView)) {
				return;
			}
			ReferenceView refView = (ReferenceView)abstractProcessUI;
			// The column (F2) value goes to setShift and the row (F1) value to setShift2D.
			refView.setShift(f2MoveValue);
			refView.setShift2D(f1MoveValue);
			figureHandler.setValueToPointFigure(f1MoveValue, f2MoveValue);
		}
	}
}
