/*
 * Adds foreground and background colours and an opacity flag to the base render. Replacing a
 * colour fires the render change event, and equality and cloning are defined by those colours plus
 * visibility.
 */
package com.solrotra.nmr.process.common.editor.models.helper;

import java.beans.PropertyChangeSupport;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.graphics.Color;

/**
 * 抽象模型可设置渲染类，每一个可设置的渲染类将继承此类
 */
public abstract class FigureRender extends AbstractFigureRender implements Cloneable,
		IPropertyChangeListener {

	private Color foregroundColor; // 前景色
	private Color backgroundColor; // 背景色
	private boolean opaque; // Sets the opacity of the figure

	public FigureRender(PropertyChangeSupport listeners) {
		super(listeners);
	}

	/**
	 * @return the foregroundColor
	 */
	public Color getForegroundColor() {
		return foregroundColor;
	}

	/**
	 * @param foregroundColor the foregroundColor to set
	 */
	public void setForegroundColor(Color foregroundColor) {
		// A null current colour always takes the new value and fires, even when the new one is
		// also null.
		if (this.getForegroundColor() == null || !this.getForegroundColor().equals(foregroundColor)) {
			this.foregroundColor = foregroundColor;
			firePropertyChange(PRO_FIGURE_RENDER, null, this.getForegroundColor());
		}
	}

	/**
	 * @return the backgroundColor
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * @param backgroundColor the backgroundColor to set
	 */
	public void setBackgroundColor(Color backgroundColor) {
		if (this.getBackgroundColor() == null || !this.getBackgroundColor().equals(backgroundColor)) {
			this.backgroundColor = backgroundColor;
			firePropertyChange(PRO_FIGURE_RENDER, null, this.getBackgroundColor());
		}
	}

	/**
	 * @return the Opacity
	 */
	public boolean isOpaque() {
		return opaque;
	}

	/**
	 * @param opaque the Opacity to set
	 */
	public void setOpaque(boolean opaque) {
		// Unlike the colours, opacity changes fire no event.
		this.opaque = opaque;
	}

	/**
	 * 比较两个渲染类的实际内容是否相等（两个不同渲染类的前景色、背景色、显示等值相同时也认为相等）
	 */
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;

		FigureRender fr = (FigureRender) obj;
		// Both colours must be non-null and equal, with matching visibility. Opacity, antialiasing
		// and border width are ignored, so two renders with a null colour are equal only when they
		// are the same object.
		if (backgroundColor != null && backgroundColor.equals(fr.getBackgroundColor())
				&& foregroundColor != null && foregroundColor.equals(fr.getForegroundColor())
				&& isVisible() == fr.isVisible()) {
			return true;
		}

		return false;
	}

	/**
	 * 克隆FigureRender
	 */
	public Object clone() throws CloneNotSupportedException {
		FigureRender render = (FigureRender) super.clone();
		// The copy shares the same Color instances with the original.
		render.backgroundColor = backgroundColor;
		render.foregroundColor = foregroundColor;
		return render;
	}

}
