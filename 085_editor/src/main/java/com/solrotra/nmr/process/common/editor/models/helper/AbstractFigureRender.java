/*
 * Base for render settings attached to a model. It keeps visibility, antialiasing and border
 * width, and fires an event through the owner's PropertyChangeSupport whenever one of them
 * actually changes. The constructor registers the render on the plugin preference store, where
 * subclasses pick up the keys they care about, and then calls initRenderConfig to set defaults;
 * dispose removes that registration.
 */
package com.solrotra.nmr.process.common.editor.models.helper;

import com.solrotra.nmr.process.common.editor.Activator;

import java.beans.PropertyChangeSupport;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * 首选项可设置的Figure抽象类，每一个可设置的将从此抽象类继承
 */
public abstract class AbstractFigureRender implements Cloneable, IPropertyChangeListener {

	public static final String PRO_FIGURE_RENDER = "Pro_Figure_Render";
	public static final String PRO_FIGURE_RENDER_VISIBLE = "Pro_Figure_Render_Visible";

	private PropertyChangeSupport listeners;

	private IPreferenceStore ips;

	private boolean visible;
	private boolean useAntialias = true; // 是否使用抗锯齿
	private int borderLineWidth = 1;

	public AbstractFigureRender(PropertyChangeSupport listeners) {
		super();
		this.listeners = listeners;
		ips = Activator.getDefault().getPreferenceStore();
		ips.addPropertyChangeListener(this);

		// The subclass hook runs from the base constructor, before subclass fields and constructor
		// bodies are set; defaults it applies fire events through the listeners just stored.
		initRenderConfig();
	}

	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: listeners and preference store are shared, and the copy is not registered
		// as a preference listener.
		return super.clone();
	}

	protected abstract void initRenderConfig();

	protected IPreferenceStore getPreferenceStore() {
		return ips;
	}

	public PropertyChangeSupport getListeners() {
		return listeners;
	}

	public void setListeners(PropertyChangeSupport listeners) {
		this.listeners = listeners;
	}

	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		listeners.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * @return Returns the visible.
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * @param visible The visible to set.
	 */
	public void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			// With a null old value, PropertyChangeSupport always delivers the event.
			firePropertyChange(PRO_FIGURE_RENDER_VISIBLE, null, visible);
		}
	}

	/**
	 * @return the useAntialias
	 */
	public boolean isUseAntialias() {
		return useAntialias;
	}

	/**
	 * @param useAntialias the useAntialias to set
	 */
	public void setUseAntialias(boolean useAntialias) {
		if (this.useAntialias != useAntialias) {
			this.useAntialias = useAntialias;
			firePropertyChange(PRO_FIGURE_RENDER, null, useAntialias);
		}
	}

	public int getBorderLineWidth() {
		return this.borderLineWidth;
	}

	public void setBorderLineWidth(int borderLineWidth) {
		if (this.borderLineWidth != borderLineWidth) {
			this.borderLineWidth = borderLineWidth;
			firePropertyChange(PRO_FIGURE_RENDER, null, borderLineWidth);
		}
	}

	public void dispose() {
		if (ips != null) {
			ips.removePropertyChangeListener(this);
		}
	}
}
