/*
 * Stores the channel name and the alignment shared by all element types. It implements the
 * reflective switches that subclasses extend, with each subclass calling super for IDs it does not
 * own. Typed setters and eSet share one path, so either way a SET notification reaches any
 * attached adapters.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.Element;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Base of every element impl: channel is feature 0 and align feature 1; subclasses number their
 * own features from 2 and pass any other ID up here.
 */
public abstract class ElementImpl extends EObjectImpl implements Element {

	/**
	 * Channel has no default, so a new element has none and eIsSet(0) is simply channel != null.
	 */
	protected static final String CHANNEL_EDEFAULT = null;

	protected String channel = CHANNEL_EDEFAULT;

	protected static final Align ALIGN_EDEFAULT = Align.MIDDLE;

	protected Align align = ALIGN_EDEFAULT;

	protected ElementImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.ELEMENT;
	}

	@Override
	public String getChannel() {
		return channel;
	}

	@Override
	public void setChannel(String newChannel) {
		String oldChannel = channel;
		channel = newChannel;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldChannel, channel));
	}

	@Override
	public Align getAlign() {
		return align;
	}

	@Override
	public void setAlign(Align newAlign) {
		Align oldAlign = align;
		// null falls back to the default literal, as an enum attribute does in EMF
		align = newAlign == null ? ALIGN_EDEFAULT : newAlign;
		// The notification reports the stored value, so setAlign(null) notifies with
		// ALIGN_EDEFAULT as the new value rather than null.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldAlign, align));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getChannel();
			case 1:
				return getAlign();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setChannel((String)newValue);
				return;
			case 1:
				// A null passed to eSet reaches setAlign and is stored as the default, so
				// eIsSet(1) then reports false.
				setAlign((Align)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				setChannel(CHANNEL_EDEFAULT);
				return;
			case 1:
				setAlign(ALIGN_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return CHANNEL_EDEFAULT == null ? channel != null : !CHANNEL_EDEFAULT.equals(channel);
			case 1:
				// Enum literals are single instances, so an identity comparison is enough; after
				// setAlign(null) the field holds the default and this returns false.
				return align != ALIGN_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		// Subclasses append their own group after this one, so channel and align always lead the
		// string.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (channel: ");
		result.append(channel);
		result.append(", align: ");
		result.append(align);
		result.append(')');
		return result.toString();
	}

} //ElementImpl
