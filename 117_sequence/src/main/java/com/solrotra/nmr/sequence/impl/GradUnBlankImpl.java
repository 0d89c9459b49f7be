/*
 * Carries a single duration string on top of ElementImpl's channel and align. Typed and reflective
 * access share the setter, and the reflective switches pass unknown IDs up to ElementImpl.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.GradUnBlank;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Gradient unblank: only a duration (feature 2) on top of ElementImpl.
 */
public class GradUnBlankImpl extends ElementImpl implements GradUnBlank {

	protected static final String DURATION_EDEFAULT = "d1";

	protected String duration = DURATION_EDEFAULT;

	protected GradUnBlankImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.GRAD_UN_BLANK;
	}

	@Override
	public String getDuration() {
		return duration;
	}

	@Override
	public void setDuration(String newDuration) {
		String oldDuration = duration;
		duration = newDuration;
		// Adapters hear about each write whenever any are attached, whether or not the value
		// changed.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDuration, duration));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 2:
				return getDuration();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 2:
				// The value is cast to String, so another type throws before the field changes.
				setDuration((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 2:
				// Resetting goes through setDuration, so it notifies like any other write.
				setDuration(DURATION_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 2:
				// A null duration differs from the non-null default and so reports as set, while
				// writing the default back reports as unset.
				return DURATION_EDEFAULT == null ? duration != null : !DURATION_EDEFAULT.equals(duration);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		// The output is the ElementImpl text followed by this element's duration in its own
		// parentheses.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (duration: ");
		result.append(duration);
		result.append(')');
		return result.toString();
	}

} //GradUnBlankImpl
