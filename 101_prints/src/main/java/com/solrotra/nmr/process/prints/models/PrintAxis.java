/*
 * Base model for a printed axis ruler whose orientation, fixed at construction, selects the left,
 * right, bottom or top renderer. It keeps the axis range map, offset, unit, colours and font, and
 * derives span, the room the ruler takes, from the width of its longest tick label. The setters
 * for offset, spec flag, axis, unit and colours fire property events. setAxis also recomputes span
 * and asks a PrintDiagContainer parent to lay out again.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.BottomAxisRender;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.editor.models.helper.LeftAxisRender;
import com.solrotra.nmr.process.common.editor.models.helper.RightAxisRender;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.models.helper.TopAxisRender;
import com.solrotra.nmr.process.prints.utils.PrintFigureUtils;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;


public abstract class PrintAxis extends DPElement {

	public static final int DEFAULT_TYPE = 0;
	public static final int SPEC_2D_VERTICAL_TYPE = 1;
	public static final int DOSY_2D_VERTICAL_TYPE = 2;
	public static final String PRO_RULER_OFFSET = "pro_ruler_offset";
	public static final String PRO_RULER_AXIS = "pro_ruler_axis";
	public static final String PRO_RULER_ISSPEC = "pro_ruler_isspec";

	public static final String PRO_RULER_COLOR = "pro_ruler_color";

	public static final String PRO_RULER_BGCOLOR = "pro_ruler_bgcolor";

	public static final int BIG_LENGTH = 8;
	public static final int LITTLE_LENGTH = 5;

	public static final int GAP_H = 3;
	public static final int GAP_V = 3;

	private LayoutOrient orient;
	private boolean isSpec = false;
	private int offset;

	private Map<String, Float> axis = null;

	private int axisType = DEFAULT_TYPE;

	private String unit = SpecXUnit.ppm.toString();
	private String dimInfo = "";

	private Font font = ResourcesBuffer.getFont("Arial", 8, SWT.NONE);

	private Color color;

	private Color bgColor = ColorConstants.white;

	/**
	 * The orientation must be stored before configureModels, which uses it to choose the renderer
	 * and compute span.
	 */
	public PrintAxis(LayoutOrient orient) {
		this.orient = orient;
		configureModels();
	}

	public int getAxisType() {
		return axisType;
	}

	public void setAxisType(int axisType) {
		this.axisType = axisType;
	}

	/**
	 * A null orientation leaves the renderer unset and span unchanged; the element type is set to
	 * Axis in every case.
	 */
	public void configureModels() {
		super.configureModels();
		if (getOrient() != null) {
			if (getOrient().equals(LayoutOrient.LEFT)) {
				this.figureRender = new LeftAxisRender(getListeners());
			} else if (getOrient().equals(LayoutOrient.RIGHT)) {
				this.figureRender = new RightAxisRender(getListeners());
			} else if (getOrient().equals(LayoutOrient.BOTTOM)) {
				this.figureRender = new BottomAxisRender(getListeners());
			} else if (getOrient().equals(LayoutOrient.TOP)) {
				this.figureRender = new TopAxisRender(getListeners());
			}
		}
		computeSpan();
		type = DPElementType.Axis;
	}

	public void setLayout(Rectangle layout) {
		super.setLayout(layout);
	}

	/**
	 * Label length is the longer formatted endpoint plus one character, or 1 with no axis; the map
	 * must hold min, factor and count, e.g. min 0, factor 0.5 and count 21 give max 10.
	 */
	private void computeSpan() {

		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();

		int valueLength = 1;

		if (this.axis != null) {
			float min = this.axis.get("min");
			float factor = this.axis.get("factor");
			float count = this.axis.get("count");
			float max = min + factor * (count - 1);

			String minValue = PrintFigureUtils.getFormatDecimal(min, factor);
			String maxValue = PrintFigureUtils.getFormatDecimal(max, factor);

			valueLength = minValue.length() > maxValue.length() ? minValue.length() : maxValue.length();
			valueLength++;
		}

		if (getOrient() != null) {
			// Left rulers get label width plus 19 scaled pixels, never less than 60 scaled pixels;
			// right rulers take the larger of label width and one character height, with no floor;
			// top and bottom rulers take one line height plus the long tick and both gaps (14
			// pixels), with the sum scaled.
			if (getOrient().equals(LayoutOrient.LEFT)) {
				int charSize = SWTUtil.convertWidthInCharsToPixels(this.font, valueLength);
				span = charSize + (int) (19 * zoominratio);
				if (span < 60 * zoominratio) {
					span = (int) (60 * zoominratio);
				}
			} else if (getOrient().equals(LayoutOrient.RIGHT)) {
				int realWidth = SWTUtil.convertWidthInCharsToPixels(this.font, valueLength);
				int charHeight = SWTUtil.convertHeightInCharsToPixels(this.font, 1);
				int charSize = Math.max(realWidth, charHeight);
				span = charSize + (int) (19 * zoominratio);
			} else {
				int charHeight = SWTUtil.convertHeightInCharsToPixels(this.font, 1);
				span = (int) ((charHeight + BIG_LENGTH + GAP_H + GAP_V) * zoominratio);
			}
		}
	}

	public LayoutOrient getOrient() {
		return orient;
	}

	public boolean isSpec() {
		return isSpec;
	}

	public void setISSpec(boolean isSpec) {
		boolean old = this.isSpec;
		this.isSpec = isSpec;
		firePropertyChange(PRO_RULER_ISSPEC, old, this.isSpec);
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		int old = this.offset;
		this.offset = offset;
		firePropertyChange(PRO_RULER_OFFSET, old, this.offset);
	}

	/**
	 * Goes through setOffset, so the offset event fires.
	 */
	public void appendOffset(int appendOffset) {
		setOffset(this.offset + appendOffset);
	}

	public Map<String, Float> getAxis() {
		return axis;
	}

	public void setAxis(Map<String, Float> axis) {
		Map<String, Float> old = this.axis;
		this.axis = axis;
		// Span is recomputed before the parent lays out, so the container sees the new size.
		computeSpan();
		DPElement parent = this.getParent();
		if (parent instanceof PrintDiagContainer) {
			((PrintDiagContainer) parent).updateLayout();
		}
		firePropertyChange(PRO_RULER_AXIS, old, this.axis);
	}

	/**
	 * Clears the offset directly, without the PRO_RULER_OFFSET event that setOffset fires.
	 */
	public void reset() {
		this.offset = 0;
	}

	/**
	 * Only ProDdSpec is handled; its new value must be a Boolean and goes through setISSpec, so
	 * the spec event fires.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		switch (evt.getPropertyName()) {
		case "ProDdSpec":
			this.setISSpec((Boolean) evt.getNewValue());
			break;
		}
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		String oldUnit = this.unit;
		this.unit = unit;
		firePropertyChange("L_Ruler_Pref_Unit", oldUnit, unit);
	}

	/**
	 * Delegates to DPElement's clone and narrows the return type.
	 */
	public PrintAxis clone() throws CloneNotSupportedException {
		return (PrintAxis) super.clone();
	}

	public Font getFont() {
		return font;
	}

	/**
	 * Neither this nor setDimInfo recomputes span or fires an event; span follows a new font only
	 * after setAxis or configureModels runs again.
	 */
	public void setFont(Font font) {
		this.font = font;
	}

	public String getDimInfo() {
		return dimInfo;
	}

	public void setDimInfo(String dimInfo) {
		this.dimInfo = dimInfo;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		Color old = this.color;
		this.color = color;
		firePropertyChange(PRO_RULER_COLOR, old, color);
	}

	public Color getBgColor() {
		return bgColor;
	}

	public void setBgColor(Color bgColor) {
		Color old = this.bgColor;
		this.bgColor = bgColor;
		firePropertyChange(PRO_RULER_BGCOLOR, old, bgColor);
	}

}
