/*
 * GEF edit part that draws one 2D peak on a print page. A property change with one of four names
 * triggers a refresh, and any other name is ignored. A refresh labels the figure with the peak's X
 * and Y values at the configured number of digits. It shows or hides the figure by testing the
 * focus index against the parent 2D data, converts that index to a pixel point, and applies the
 * model layout as bounds. Drag and resize requests go to a distant ancestor part instead of the
 * peak.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.analysis.peak.pref.PeakPrefHelper;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.prints.figures.PrintPeakFigure2D;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;
import com.solrotra.nmr.process.prints.models.PrintPeak2D;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.ChangeBoundsRequest;

public class PrintPeakEditPart2D extends PrintAbstractEditPart {

	public PrintPeakEditPart2D() {
		super.type = DPElementType.Peak2D;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Names that require a redraw; the loop stops after the first match, so one event gives at
		// most one refresh.
		final String [] eventsName = {"ChangePeak", "Peak2D_Selected",
				"Element_Layout", "Peak2D_Value"};

		//任一相关属性变化时刷新显示
		for (String eventName : eventsName) {
			if (evt.getPropertyName().equals(eventName)) {
				refreshVisuals();
				return;
			}
		}
	}

	@Override
	protected IFigure createFigure() {
		return new PrintPeakFigure2D(ColorConstants.red);
	}

	@Override
	protected void createEditPolicies() {

	}

	@Override
	public void refreshVisuals() {
		PrintPeak2D peak = (PrintPeak2D) getModel();

		PrintPeakFigure2D figure = (PrintPeakFigure2D) getFigure();

		/**
		 * 如果是选中峰, 则设置为选中样式
		 */
		figure.setSelected(peak.isSelected());

		//化学位移
		final int digits = PeakPrefHelper.getshowDigits();
		// Both coordinates are cast to float before formatting, which keeps only about seven
		// significant digits; the label reads "x,y".
		figure.setText(new String(MathUtils.getStrForNDecimal((float)peak.getValue().preciseX, digits)
				+ "," + MathUtils.getStrForNDecimal((float)peak.getValue().preciseY, digits)));

		PrintDiagData2D dd2D = (PrintDiagData2D) peak.getParent();

		//根据焦点位置决定是否显示
		if (dd2D.isIndexBeyondRegion((float) peak.getFocusIndex().preciseX,
				(float) (dd2D.getTraceNum() - 1 - peak.getFocusIndex().preciseY))) {//图谱底部为坐标原点
			// The figure is visible only when the region test returns true; otherwise it is
			// hidden.
			figure.setVisible(true);
		} else {
			figure.setVisible(false);
		}

		PrecisionPoint focusPoint = dd2D.convertDataPointToPixelPoint(peak.getFocusIndex());

		figure.setFocusPoint(focusPoint);

		figure.setBounds(peak.getLayout());

		// No repaint is requested while the focus point converts to the pixel origin (0,0).
		if ( ! new PrecisionPoint(0d, 0d).equals(focusPoint) ) {
			figure.repaint();
		}
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		// The ancestor four levels up handles ChangeBoundsRequest, so dragging a peak moves that
		// ancestor's content.
		if(request instanceof ChangeBoundsRequest){
			//移动请求交给上四层的EditPart处理
			return getParent().getParent().getParent().getParent();
		}
		return super.getTargetEditPart(request);
	}

}
