/*
 * Holds display settings for a 2D spectrum figure. initRenderConfig loads colors, title and cursor
 * flags from the preference store, and border color and line width from the shared preference
 * page. Each setter stores the value and fires a property change with the old and new values: most
 * use "Pro_Figure_Render", while peaks and integral labels use their own names. Incoming
 * preference events are ignored.
 */
package com.solrotra.nmr.process.diagram2d.model.helper;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.models.helper.AbstractFigureRender;
import com.solrotra.nmr.process.common.editor.pref.DPPrefPageUtil;

import java.beans.PropertyChangeSupport;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Color;

public class DiagFigRender2D extends AbstractFigureRender{

	/**
	 * Stays null until initRenderConfig runs with a preference store present, like the other two
	 * colors.
	 */
	private Color negativeColor;
	private Color positiveColor;
	private boolean showTitle = true;
	private boolean showCursorInfo = true;
	private boolean showBorder = true;
	private Color borderColor;
	/**
	 * Is 0 until initRenderConfig reads it from the preferences.
	 */
	private float lineWidth;
	
	private boolean showPeaks = true;
	private boolean showIntegralLabels = true;
	
	/**
	 * Changes through setShowIllustration fire no event, so listeners are not told.
	 */
	private boolean showIllustration = true;

	public DiagFigRender2D(PropertyChangeSupport listeners) {
		super(listeners);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		
	}
	
	protected void initRenderConfig() {
	
		// With no store, every field keeps its initial value.
		IPreferenceStore store = getPreferenceStore();
		if(store != null) {
			

			
			positiveColor = ResourcesBuffer.getColor(PreferenceConverter.getColor(getPreferenceStore(), "positive_color"));
			negativeColor = ResourcesBuffer.getColor(PreferenceConverter.getColor(getPreferenceStore(), "negative_color"));
			
			showTitle = store.getBoolean("show_title");

			showCursorInfo = store.getBoolean("show_cursor_info");

			// Border, peaks and integral labels are set to true on every load, whatever the store
			// holds.
			showBorder = true;
			
			borderColor = ResourcesBuffer.getColor(DPPrefPageUtil.getValueOfBorderColor());
			lineWidth = DPPrefPageUtil.getValueOfLineWidth();
			
			showPeaks = true;
			showIntegralLabels = true;
	
		}
	}
	
	public Color getNegativeColor() {
		return negativeColor;
	}

	public void setNegativeColor(Color negativeColor) {
		Color oldValue = this.negativeColor;
		this.negativeColor = negativeColor;
		firePropertyChange("Pro_Figure_Render", oldValue, negativeColor);
	}

	public Color getPositiveColor() {
		return positiveColor;
	}

	public void setPositiveColor(Color positiveColor) {
		Color oldValue = this.positiveColor;
		this.positiveColor = positiveColor;
		firePropertyChange("Pro_Figure_Render", oldValue, positiveColor);
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		// Boxed so that firePropertyChange receives objects.
		Boolean oldValue = this.showTitle;
		this.showTitle = showTitle;
		firePropertyChange("Pro_Figure_Render", oldValue, showTitle);
	}

	public boolean isShowCursorInfo() {
		return showCursorInfo;
	}

	public void setShowCursorInfo(boolean showCursorInfo) {
		Boolean oldValue = this.showCursorInfo;
		this.showCursorInfo = showCursorInfo;
		firePropertyChange("Pro_Figure_Render", oldValue, showCursorInfo);
	}

	public boolean isShowBorder() {
		return showBorder;
	}
	
	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		Color oldValue = this.borderColor;
		this.borderColor = borderColor;
		firePropertyChange("Pro_Figure_Render", oldValue, borderColor);
	}


	public void setShowBorder(boolean showBorder) {
		Boolean oldValue = this.showBorder;
		this.showBorder = showBorder;
		firePropertyChange("Pro_Figure_Render", oldValue, showBorder);
	}
	
	
	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float linewidth) {
		Float oldValue = this.lineWidth;
		this.lineWidth = linewidth;
		firePropertyChange("Pro_Figure_Render", oldValue, linewidth);
	}

	public boolean isShowIntegralLabels() {
		return showIntegralLabels;
	}

	public void setShowIntegralLabels(boolean showIntegralLabels) {
		Boolean oldValue = this.showIntegralLabels;
		this.showIntegralLabels = showIntegralLabels;
		firePropertyChange("show_integral_labels", oldValue, showIntegralLabels);
	}

	public boolean isShowPeaks() {
		return showPeaks;
	}

	public void setShowPeaks(boolean showPeaks) {
		Boolean oldValue = this.showPeaks;
		this.showPeaks = showPeaks;
		firePropertyChange("show_peaks", oldValue, showPeaks);
	}
		
	public boolean isShowIllustration() {
		return showIllustration;
	}

	public void setShowIllustration(boolean visible) {
		// Assigns only on a change and notifies nobody.
		if(this.showIllustration != visible) {
			this.showIllustration = visible;	
		}
	}

	
}
