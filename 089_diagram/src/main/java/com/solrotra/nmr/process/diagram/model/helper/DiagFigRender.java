/*
 * Holds the display settings of a diagram figure: visibility flags, line width, and grid and
 * border colors. initRenderConfig loads these settings from preferences, and propertyChange
 * updates them from preference events. Setters notify the inherited listeners through
 * firePropertyChange, mostly under "Pro_Figure_Render" and under the PRO_* names for peaks,
 * integral lines and labels, multiplets and molecule structure. Some setters skip unchanged values
 * while others always fire, and setShowIllustration fires nothing. Beyond the superclass check,
 * equals compares only border, cursor info and title.
 */
package com.solrotra.nmr.process.diagram.model.helper;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.models.helper.FigureRender;
import com.solrotra.nmr.process.common.editor.pref.DPPrefPageUtil;

import java.beans.PropertyChangeSupport;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class DiagFigRender extends FigureRender {

	/**
	 * Property names used when firing events for individual overlays.
	 */
	public static final String PRO_PEAKS = "Pro_Peaks";

	public static final String PRO_INTEGRAL_LINES = "Pro Integral Lines";
	public static final String PRO_INTEGRAL_LABELS = "Pro Integral Labels";

	public static final String PRO_MULTIPLETS = "Pro_Multiplets";

	public static final String PRO_MOLECULESTRUCTURE = "Pro_MoleculeStructure";

	/**
	 * Colors are obtained through ResourcesBuffer from preference RGB values.
	 */
	private Color gridColor;
	private Color borderColor;
	/**
	 * 是否显示网格
	 */
	private boolean showGird = false;

	/**
	 * Has no initializer, so it stays 0 until initRenderConfig or setLineWidth sets it.
	 */
	private float lineWidth;

	/**
	 * 是否显示边线
	 */
	private boolean showBorder = true;

	/**
	 * 是否显示标题
	 */
	private boolean showTitle = true;

	/**
	 * 是否显示光标所在点的值
	 */
	private boolean showCursorInfo = true;

	/**
	 * 是否显示峰
	 */
	private boolean showPeaks = true;

	private boolean showMultiplets = false;

	/**
	 * 是否显示分子式
	 */
	private boolean showMoleculeStructure = false;

	/**
	 * 是否显示积分线
	 */
	private boolean showIntegralLines = true;

	/**
	 * 是否显示积分标签
	 */
	private boolean showIntegralLabels = true;
	private boolean showIllustration = true;

	/**
	 * The listeners given here are the ones firePropertyChange notifies.
	 */
	public DiagFigRender(PropertyChangeSupport listeners) {
		super(listeners);
	}

	public void initRenderConfig() {

		IPreferenceStore prefs = getPreferenceStore();
		// Without a store, every field keeps its declared default.
		if (prefs == null)
			return;

		// Title and cursor info are read from the store by key; the other settings come from
		// DPPrefPageUtil.
		showTitle = prefs.getBoolean("show_title");
		showCursorInfo = prefs.getBoolean("show_cursor_info");

		showGird = DPPrefPageUtil.getValueOfShowGrid();
		showBorder = DPPrefPageUtil.getValueOfShowBorder();

		lineWidth = DPPrefPageUtil.getValueOfLineWidth();

		setForegroundColor(ResourcesBuffer.getColor(DPPrefPageUtil.getValueOfForegroundColor()));
		setBackgroundColor(ResourcesBuffer.getColor(DPPrefPageUtil.getValueOfBackgroundColor()));
		gridColor = ResourcesBuffer.getColor(DPPrefPageUtil.getValueOfGridColor());
		borderColor = ResourcesBuffer.getColor(DPPrefPageUtil.getValueOfBorderColor());

		setBorderLineWidth(DPPrefPageUtil.getValueOfBorderLineWidth());
	}

	public boolean isShowGird() {
		return showGird;
	}

	public void setShowGird(boolean showGrid) {
		// An unchanged value is ignored. The event carries null as the old value.
		if (showGird == showGrid)
			return;

		showGird = showGrid;
		firePropertyChange("Pro_Figure_Render", null, showGrid);
	}

	public boolean isShowIllustration() {
		return showIllustration;
	}

	public void setShowIllustration(boolean visible) {
		if (showIllustration == visible)
			return;

		// Only the field changes; no property change event is fired.
		showIllustration = visible;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		// Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
		if (Float.compare(this.lineWidth, lineWidth) == 0)
			return;

		this.lineWidth = lineWidth;
		firePropertyChange("Pro_Figure_Render", null, lineWidth);
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		// Boxed as an Object so the old value can go into the event. The setter fires even when
		// the value is unchanged.
		Object old = this.showTitle;
		this.showTitle = showTitle;

		firePropertyChange("Pro_Figure_Render", old, showTitle);
	}

	public boolean isShowCursorInfo() {
		return showCursorInfo;
	}

	public void setShowCursorInfo(boolean showCursorInfo) {
		boolean old = this.showCursorInfo;

		this.showCursorInfo = showCursorInfo;
		firePropertyChange("Pro_Figure_Render", old, showCursorInfo);
	}

	public boolean isShowBorder() {
		return showBorder;
	}

	/**
	 * Named setHasBorder, but it pairs with isShowBorder and the showBorder field.
	 */
	public void setHasBorder(boolean hasBorder) {
		if (showBorder == hasBorder)
			return;

		showBorder = hasBorder;

		firePropertyChange("Pro_Figure_Render", null, hasBorder);
	}

	public boolean isShowPeaks() {
		return showPeaks;
	}

	public void setShowPeaks(boolean showPeaks) {
		Object old = this.showPeaks;
		this.showPeaks = showPeaks;

		firePropertyChange(DiagFigRender.PRO_PEAKS, old, showPeaks);
	}

	public boolean isShowMultiplets() {
		return showMultiplets;
	}

	public void setShowMultiplets(boolean showMultiplets) {
		// Always fires, with null as the old value.
		this.showMultiplets = showMultiplets;
		firePropertyChange(DiagFigRender.PRO_MULTIPLETS, null, showMultiplets);
	}

	public boolean isShowMoleculeStructure() {
		return showMoleculeStructure;
	}

	public void setShowMoleculeStructure(boolean showMoleculeStructure) {
		this.showMoleculeStructure = showMoleculeStructure;
		firePropertyChange(DiagFigRender.PRO_MOLECULESTRUCTURE, null, showMoleculeStructure);
	}

	public boolean isShowIntegralLines() {
		return showIntegralLines;
	}

	public void setShowIntegralLines(boolean showIntegralLines) {
		Object old = this.showIntegralLines;
		this.showIntegralLines = showIntegralLines;

		firePropertyChange(DiagFigRender.PRO_INTEGRAL_LINES, old, showIntegralLines);
	}

	public boolean isShowIntegralLabels() {
		return showIntegralLabels;
	}

	public void setShowIntegralLabels(boolean showIntegralLabels) {
		Object old = this.showIntegralLabels;
		this.showIntegralLabels = showIntegralLabels;

		firePropertyChange(DiagFigRender.PRO_INTEGRAL_LABELS, old, showIntegralLabels);
	}

	public Color getGridColor() {
		return gridColor;
	}

	public void setGridColor(Color GridColor) {
		// Replaces the color when none is set yet or the new one differs by equals. A null
		// argument over a set color also replaces it.
		if (this.gridColor == null || !(this.gridColor.equals(GridColor))) {
			this.gridColor = GridColor;
			firePropertyChange("Pro_Figure_Render", null, GridColor);
		}
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		if (this.borderColor == null || !(this.borderColor.equals(borderColor))) {
			this.borderColor = borderColor;
			firePropertyChange("Pro_Figure_Render", null, borderColor);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj)) {
			// The cast assumes super.equals has already accepted obj. Renders that differ only in
			// grid, peaks or colors compare equal here.
			DiagFigRender fr = (DiagFigRender) obj;
			if (showBorder == fr.isShowBorder() && showCursorInfo == fr.isShowCursorInfo()
							&& showTitle == fr.isShowTitle()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Objects equal here are also equal under super.equals, so the superclass hash stays
		// consistent with this equals.
		return super.hashCode();
	}

	public void propertyChange(PropertyChangeEvent event) {
		final String property = event.getProperty();

		// The first switch handles display flags, which arrive as Boolean. The second handles
		// colors as RGB, line width as Number and integral labels as String. A value of another
		// type throws ClassCastException.
		switch (property) {
		case "show_title":
			this.setShowTitle((Boolean) event.getNewValue());
			break;
		case "show_cursor_info":
			this.setShowCursorInfo((Boolean) event.getNewValue());
			break;
		case "show_grid": // 是否显示网格;
			this.setShowGird((Boolean) event.getNewValue());
			break;
		case "show_border": // 是否显示边线;
			this.setHasBorder((Boolean) event.getNewValue());
			break;
		default:
			break;
		}

		switch (property) {
		case "foreground_color": // 波形颜色
			this.setForegroundColor(ResourcesBuffer.getColor((RGB) event.getNewValue()));
			break;
		case "background_color": // 背景颜色;
			this.setBackgroundColor(ResourcesBuffer.getColor((RGB) event.getNewValue()));
			break;
		case "grid_color": // 网格颜色;
			this.setGridColor(ResourcesBuffer.getColor((RGB) event.getNewValue()));
			break;
		case "border_color": // 边线颜色;
			this.setBorderColor(ResourcesBuffer.getColor((RGB) event.getNewValue()));
			break;
		case "line_width": // 波形宽度;
			this.setLineWidth(((Number) event.getNewValue()).floatValue());
			break;
		case "show_integral_labels":
			// Boolean.parseBoolean gives false for anything but "true" in any case, including
			// null.
			this.setShowIntegralLabels(Boolean.parseBoolean((String) event.getNewValue()));
			break;
		default:
			break;
		}

	}

}
