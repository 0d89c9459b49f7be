/*
 * A GMF diagram viewer for a pulse sequence that sets default view properties and owns one
 * ParameterListener for its data ID. It relays events: the "decoupling_change" and
 * "channelfigure_change" events it receives are forwarded to the matching list of registered
 * listeners. Channel listeners that are element parts or If parts are also copied into the
 * ParameterListener's lists, so they also receive parameter-driven refreshes.
 * removeChannelChangeListener drops a listener from both places. removeParameterListener detaches
 * from the parameter set and empties the copied lists, while clearListeners empties only the
 * viewer's own lists.
 */
package com.solrotra.nmr.sequence.core.part;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.sequence.core.edit.parts.AbstractElementEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.IfEditPart;
import com.solrotra.nmr.sequence.core.parameterlistener.ParameterListener;
import com.solrotra.nmr.sequence.core.util.ShowStatus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;

public class SequenceDiagramGraphicalViewer extends DiagramGraphicalViewer implements PropertyChangeListener {
	/**
	 * These are keys for the viewer's setProperty and getProperty.
	 */
	public static final String SHOW_STATUS = "show status"; //$NON-NLS-1$
	public static final String ZOOM_LEVEL = "zoom level"; //$NON-NLS-1$
	@SuppressWarnings("unused")
	public static final String PROPERTY_VALUE = "property value"; //$NON-NLS-1$
	@SuppressWarnings("unused")
	public static final String SHIFT_CHANNEL = "shift channel"; //$NON-NLS-1$

	/**
	 * a property reflecting whether gradblank is shown
	 */
	public static final String SHOW_GRADBLANK = "show gradblank"; //$NON-NLS-1$
	/**
	 * 类型: List<PropertyChangeListener><br/>
	 * 说明：这里记录去耦通道的变化<br/>
	 */
	private List<PropertyChangeListener> decouplingChangeListeners;
	/**
	 * 类型: List<PropertyChangeListener><br/>
	 * 说明：这里记录通道的变化<br/>
	 */
	private List<PropertyChangeListener> channelChangeListeners;
	/**
	 * 类型： ParameterListener<br/>
	 * 说明： paraListener<br/>
	 */
	private ParameterListener parameterListener = null;

	/**
	 * 构造函数
	 */
	public SequenceDiagramGraphicalViewer(NmrDataID id) {
		super();
		// The initial values are a time display status, a zoom factor of 1.0, and gradblank shown.
		setProperty(SHOW_STATUS, ShowStatus.SHOW_TIME);
		setProperty(ZOOM_LEVEL, 1.0);// <ZH>默认的显示比例是100%</ZH>
		setProperty(SequenceDiagramGraphicalViewer.SHOW_GRADBLANK, true);
		// The ParameterListener attaches to the data ID's active ACQU set right here. It stays
		// attached until removeParameterListener is called.
		parameterListener = new ParameterListener(id);
	}

	/**
	 * Both lists are created lazily, so null means nothing has been registered and the event is
	 * dropped. Forwarding is synchronous, in registration order, and passes the same event object.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("decoupling_change")) {
			if (decouplingChangeListeners != null) {
				for (PropertyChangeListener listener : this.decouplingChangeListeners) {
					listener.propertyChange(evt);
				}
			}
		} else if (evt.getPropertyName().equals("channelfigure_change")) {
			if (channelChangeListeners != null) {
				for (PropertyChangeListener listener : this.channelChangeListeners) {
					listener.propertyChange(evt);
				}
			}
		}
	}

	/**
	 * 函数名	: addDecouplingChangeListener<br/>
	 * 函数描述	: 增加去耦通道变化<br/>
	 * 参		: listener
	 * 返回值	: 无
	 */
	public void addDecouplingChangeListener(PropertyChangeListener listener) {
		// The contains check skips duplicates by equals, so a listener is called at most once per
		// event.
		if (decouplingChangeListeners == null) {
			decouplingChangeListeners = new ArrayList<PropertyChangeListener>();
		}
		if (!decouplingChangeListeners.contains(listener)) {
			decouplingChangeListeners.add(listener);
		}
	}

	/**
	 * 函数名	: removeDecouplingChangeListener<br/>
	 * 函数描述	: 移除去耦通道变化<br/>
	 * 参		: listener
	 * 返回值	: 无
	 */
	public void removeDecouplingChangeListener(PropertyChangeListener listener) {
		if (decouplingChangeListeners != null) {
			decouplingChangeListeners.remove(listener);
		}
	}

	/**
	 * 函数名	: addChannelChangeListener<br/>
	 * 函数描述	: 增加ChannelChangeListener<br/>
	 * 参		: listener
	 * 返回值	: 无
	 */
	public void addChannelChangeListener(PropertyChangeListener listener) {
		if (channelChangeListeners == null) {
			channelChangeListeners = new ArrayList<PropertyChangeListener>();
		}
		if (!channelChangeListeners.contains(listener)) {
			channelChangeListeners.add(listener);
			// Only newly added listeners are copied over, so adding a listener again never
			// duplicates it in the ParameterListener. The AbstractElementEditPart test runs first,
			// so an object of both types goes only into the element list.
			if (listener instanceof AbstractElementEditPart) {
				parameterListener.getEditPartList().add((AbstractElementEditPart) listener);
			} else if (listener instanceof IfEditPart) {
				parameterListener.getIfEditPartList().add((IfEditPart) listener);
			}
		}
	}

	/**
	 * 函数名	: removeChannelChangeListener<br/>
	 * 函数描述	: 移除ChannelChangeListener<br/>
	 * 参		: listener
	 * 返回值	: 无
	 */
	public void removeChannelChangeListener(PropertyChangeListener listener) {
		if (channelChangeListeners != null) {
			// The listener is removed from both ParameterListener lists whatever its type.
			// List.remove does nothing for an absent entry. This step is skipped entirely while
			// the channel list is still null.
			channelChangeListeners.remove(listener);
			parameterListener.getEditPartList().remove(listener);
			parameterListener.getIfEditPartList().remove(listener);
		}
	}

	/**
	 * 函数名	: getChannelChangeListener<br/>
	 * 函数描述	: 获取channelChangeListeners<br/>
	 * 参		: 无<br/>
	 * 返回值	: channelChangeListeners
	 */
	public List<PropertyChangeListener> getChannelChangeListener() {
		// Returns the list itself, or null if no channel listener was ever added.
		return channelChangeListeners;
	}

	/**
	 * 函数名	: getParameterListener<br/>
	 * 函数描述	: 获取parameterListener<br/>
	 * 参		: 无<br/>
	 * 返回值	: parameterListener
	 */
	public ParameterListener getParameterListener() {
		return parameterListener;
	}

	/**
	 * 函数名	: removeParameterListener<br/>
	 * 函数描述	: 移去参数监听器<br/>
	 * 参		: 无<br/>
	 * 返回值	: 无
	 */
	public void removeParameterListener() {
		// The field stays non-null, but the listener is detached, so parts no longer receive
		// parameter-driven refreshes.
		if (parameterListener != null) {
			parameterListener.removePropertyListener();// 去掉参数监听<br/>
			parameterListener.getEditPartList().clear();
			parameterListener.getIfEditPartList().clear();
		}
	}

	/**
	 * 函数名	: clearListeners<br/>
	 * 函数描述	: 移除所有的监听器<br/>
	 * 参		: 无<br/>
	 * 返回值	: 无
	 */
	public void clearListeners() {
		// The ParameterListener's part lists are left untouched. removeParameterListener is the
		// method that stops parameter-driven refreshes.
		if (this.decouplingChangeListeners != null) {
			this.decouplingChangeListeners.clear();
		}
		if (this.channelChangeListeners != null) {
			this.channelChangeListeners.clear();
		}
	}
}
