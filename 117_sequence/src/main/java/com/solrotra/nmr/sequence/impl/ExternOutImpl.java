/*
 * Holds three text attributes beside the inherited channel and align: a duration and two port
 * values, each with a non-null default. It serves them through typed accessors and through the
 * reflective switches, which defer to ElementImpl for any ID they do not match. Every write goes
 * through a setter, so notifications look the same whether the caller uses setPort0 or eSet.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.ExternOut;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * External output: duration 2, port0 3, port1 4.
 */
public class ExternOutImpl extends ElementImpl implements ExternOut {

	protected static final String DURATION_EDEFAULT = "d1";

	protected String duration = DURATION_EDEFAULT;

	/**
	 * Both ports default to the same literal, so in a new instance port0 and port1 are equal and
	 * eIsSet is false for both.
	 */
	protected static final String PORT0_EDEFAULT = "0";

	protected String port0 = PORT0_EDEFAULT;

	protected static final String PORT1_EDEFAULT = "0";

	protected String port1 = PORT1_EDEFAULT;

	protected ExternOutImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.EXTERN_OUT;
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
	public String getPort0() {
		return port0;
	}

	@Override
	public void setPort0(String newPort0) {
		String oldPort0 = port0;
		port0 = newPort0;
		// A notification is sent whenever adapters are attached, whether or not the value changed.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldPort0, port0));
	}

	@Override
	public String getPort1() {
		return port1;
	}

	@Override
	public void setPort1(String newPort1) {
		String oldPort1 = port1;
		port1 = newPort1;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldPort1, port1));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 2:
				return getDuration();
			case 3:
				return getPort0();
			case 4:
				return getPort1();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// Each case casts the value to String, so a value of another type throws
		// ClassCastException before anything is stored.
		switch (featureID) {
			case 2:
				setDuration((String)newValue);
				return;
			case 3:
				setPort0((String)newValue);
				return;
			case 4:
				setPort1((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Unset restores each default through its setter, so it also notifies.
		switch (featureID) {
			case 2:
				setDuration(DURATION_EDEFAULT);
				return;
			case 3:
				setPort0(PORT0_EDEFAULT);
				return;
			case 4:
				setPort1(PORT1_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Example: setPort1("1") makes eIsSet(4) true, and setPort1("0") makes it false again.
		// setPort1(null) makes it true, since null never equals the default.
		switch (featureID) {
			case 2:
				return DURATION_EDEFAULT == null ? duration != null : !DURATION_EDEFAULT.equals(duration);
			case 3:
				return PORT0_EDEFAULT == null ? port0 != null : !PORT0_EDEFAULT.equals(port0);
			case 4:
				return PORT1_EDEFAULT == null ? port1 != null : !PORT1_EDEFAULT.equals(port1);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		// Duration and both ports are appended after the ElementImpl text in one parenthesised
		// group.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (duration: ");
		result.append(duration);
		result.append(", port0: ");
		result.append(port0);
		result.append(", port1: ");
		result.append(port1);
		result.append(')');
		return result.toString();
	}

} //ExternOutImpl
