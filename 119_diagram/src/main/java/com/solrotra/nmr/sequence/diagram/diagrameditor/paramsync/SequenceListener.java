/*
 * Routes property-change events to three separate listener lists through one lazily created shared
 * instance. Callers get the instance with getInstance, register with one of the int keys, and
 * receive events from the fire method tied to that key. Each event's new value carries the
 * payload, and each fire method reaches only its own list.
 */
package com.solrotra.nmr.sequence.diagram.diagrameditor.paramsync;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class SequenceListener {

	/**
	 * Keys for add/removePropertyChangeListener; each selects one of the three
	 * PropertyChangeSupport lists below.
	 */
	public final static int paraViewPage = 1;
	public final static int sourcePage = 2;
	public final static int parameter = 3;
	private final PropertyChangeSupport paraViewPageListeners = new PropertyChangeSupport(this);
	private final PropertyChangeSupport sourcePageListeners = new PropertyChangeSupport(this);
	private final PropertyChangeSupport parameterListeners = new PropertyChangeSupport(this);

	private static SequenceListener instance = null;

	/**
	 * Synchronized so concurrent first calls create a single instance; every later call returns
	 * that same object.
	 */
	public static synchronized SequenceListener getInstance() {
		if (instance == null)
			instance = new SequenceListener();
		return instance;
	}

	private SequenceListener() {
	}

	/**
	 * Any listenType other than 1, 2 or 3 falls to default, so the listener is silently not
	 * registered.
	 */
	public void addPropertyChangeListener(int listenType, PropertyChangeListener listener) {
		switch (listenType) {
		case paraViewPage:
			paraViewPageListeners.addPropertyChangeListener(listener);
			break;
		case sourcePage:
			sourcePageListeners.addPropertyChangeListener(listener);
			break;
		case parameter:
			parameterListeners.addPropertyChangeListener(listener);
			break;
		default:
			break;
		}
	}

	/**
	 * Removal must pass the same key used at registration, because each key owns a separate list.
	 */
	public void removePropertyChangeListener(int listenType, PropertyChangeListener listener) {
		switch (listenType) {
		case paraViewPage:
			paraViewPageListeners.removePropertyChangeListener(listener);
			break;
		case sourcePage:
			sourcePageListeners.removePropertyChangeListener(listener);
			break;
		case parameter:
			parameterListeners.removePropertyChangeListener(listener);
			break;
		default:
			break;
		}
	}

	/**
	 * The old value is a String and the new value a boxed Boolean, so they are never equal and
	 * PropertyChangeSupport delivers every call.
	 */
	public void fireParaViewChange(String name,boolean addOrRemove) {
		paraViewPageListeners.firePropertyChange("paraViewPage", name, addOrRemove); //$NON-NLS-1$
	}

	/**
	 * A null old value stops PropertyChangeSupport from suppressing the event, so firing the same
	 * source text twice notifies listeners twice.
	 */
	public void fireSourceChange(String source) {
		sourcePageListeners.firePropertyChange("source", null, source); //$NON-NLS-1$
	}
	
	/**
	 * The old value is the name of the attribute changed ("value" for the value), never equal to
	 * the Parameter, so every call reaches the listeners, even for the same Parameter.
	 */
	public void fireParameterChange(Parameter parameter, String attribute) {
		parameterListeners.firePropertyChange("parameter", attribute, parameter); //$NON-NLS-1$
	}
}
