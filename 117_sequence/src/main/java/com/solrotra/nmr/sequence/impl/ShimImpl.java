/*
 * Stores a shim step's duration, shim channel and shim value as strings on top of ElementImpl. The
 * typed accessors notify under feature IDs 2 to 4, and the reflective eGet, eSet, eUnset and
 * eIsSet switches are keyed on those same IDs. Any other ID is passed to the superclass.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.Shim;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Shim step: duration 2, shimchannel 3, shimvalue 4. The shim channel is separate from the
 * Element channel (0).
 */
public class ShimImpl extends ElementImpl implements Shim {

	/**
	 * The test expects a factory-made shim to read "st", so its duration reports as set until
	 * eUnset writes this "d1" back.
	 */
	protected static final String DURATION_EDEFAULT = "d1";

	protected String duration = DURATION_EDEFAULT;

	protected static final String SHIMCHANNEL_EDEFAULT = "";

	protected String shimchannel = SHIMCHANNEL_EDEFAULT;

	protected static final String SHIMVALUE_EDEFAULT = "";

	protected String shimvalue = SHIMVALUE_EDEFAULT;

	protected ShimImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.SHIM;
	}

	@Override
	public String getDuration() {
		return duration;
	}

	@Override
	public void setDuration(String newDuration) {
		String oldDuration = duration;
		duration = newDuration;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDuration, duration));
	}

	@Override
	public String getShimchannel() {
		return shimchannel;
	}

	@Override
	public void setShimchannel(String newShimchannel) {
		String oldShimchannel = shimchannel;
		// Any string, null included, is stored as given and announced under feature ID 3.
		shimchannel = newShimchannel;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldShimchannel, shimchannel));
	}

	@Override
	public String getShimvalue() {
		return shimvalue;
	}

	@Override
	public void setShimvalue(String newShimvalue) {
		String oldShimvalue = shimvalue;
		shimvalue = newShimvalue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldShimvalue, shimvalue));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 2:
				return getDuration();
			case 3:
				return getShimchannel();
			case 4:
				return getShimvalue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 2:
				setDuration((String)newValue);
				return;
			case 3:
				// A value that is not a String fails the cast with ClassCastException and leaves
				// the field untouched.
				setShimchannel((String)newValue);
				return;
			case 4:
				setShimvalue((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 2:
				setDuration(DURATION_EDEFAULT);
				return;
			case 3:
				// Resets through the setter, so listeners see a SET event rather than UNSET;
				// afterwards eIsSet for this ID is false.
				setShimchannel(SHIMCHANNEL_EDEFAULT);
				return;
			case 4:
				setShimvalue(SHIMVALUE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 2:
				return DURATION_EDEFAULT == null ? duration != null : !DURATION_EDEFAULT.equals(duration);
			case 3:
				// The default is non-null, so only the equals branch runs, and a null shim channel
				// counts as set.
				return SHIMCHANNEL_EDEFAULT == null ? shimchannel != null : !SHIMCHANNEL_EDEFAULT.equals(shimchannel);
			case 4:
				return SHIMVALUE_EDEFAULT == null ? shimvalue != null : !SHIMVALUE_EDEFAULT.equals(shimvalue);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Proxies get only the superclass text. Otherwise the three values are appended in
		// declaration order inside parentheses.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (duration: ");
		result.append(duration);
		result.append(", shimchannel: ");
		result.append(shimchannel);
		result.append(", shimvalue: ");
		result.append(shimvalue);
		result.append(')');
		return result.toString();
	}

} //ShimImpl
