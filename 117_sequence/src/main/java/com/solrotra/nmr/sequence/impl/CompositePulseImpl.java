/*
 * Holds the text attributes of a composite pulse, each with a fixed default. The attributes are
 * routed through typed getters and setters and through the reflective eGet, eSet, eUnset and
 * eIsSet switches, which map feature numbers 2 to 6 onto those methods. Setters update the field
 * before notifying and notify only when some adapter is attached; any other feature number is
 * passed to ElementImpl.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.CompositePulse;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Pulse layout (duration 2, power 3, phase 4, offset 5) plus the composite program name as shape (6).
 */
public class CompositePulseImpl extends ElementImpl implements CompositePulse {

	protected static final String DURATION_EDEFAULT = "d1";

	protected String duration = DURATION_EDEFAULT;

	protected static final String POWER_EDEFAULT = "plvl1";

	protected String power = POWER_EDEFAULT;

	protected static final String PHASE_EDEFAULT = "ph1";

	protected String phase = PHASE_EDEFAULT;

	protected static final String OFFSET_EDEFAULT = "fq1";

	protected String offset = OFFSET_EDEFAULT;

	/**
	 * This default name is used until a program is given; eIsSet(6) is true for any other text,
	 * including null.
	 */
	protected static final String SHAPE_EDEFAULT = "cpdprg";

	protected String shape = SHAPE_EDEFAULT;

	protected CompositePulseImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.COMPOSITE_PULSE;
	}

	@Override
	public String getDuration() {
		return duration;
	}

	@Override
	public void setDuration(String newDuration) {
		// The old value is kept so the SET notification carries both values; when no adapter
		// listens, eNotificationRequired is false and no notification object is built.
		String oldDuration = duration;
		duration = newDuration;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDuration, duration));
	}

	@Override
	public String getPower() {
		return power;
	}

	@Override
	public void setPower(String newPower) {
		String oldPower = power;
		power = newPower;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldPower, power));
	}

	@Override
	public String getPhase() {
		return phase;
	}

	@Override
	public void setPhase(String newPhase) {
		String oldPhase = phase;
		phase = newPhase;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldPhase, phase));
	}

	@Override
	public String getOffset() {
		return offset;
	}

	@Override
	public void setOffset(String newOffset) {
		String oldOffset = offset;
		offset = newOffset;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldOffset, offset));
	}

	@Override
	public String getShape() {
		return shape;
	}

	@Override
	public void setShape(String newShape) {
		String oldShape = shape;
		shape = newShape;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldShape, shape));
	}

	/**
	 * These case labels must stay equal to the numbers each setter passes in its notification, or
	 * listeners would attribute a change to the wrong feature.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 2:
				return getDuration();
			case 3:
				return getPower();
			case 4:
				return getPhase();
			case 5:
				return getOffset();
			case 6:
				return getShape();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 2:
				// The casts throw ClassCastException for non-String values; null passes and is
				// stored.
				setDuration((String)newValue);
				return;
			case 3:
				setPower((String)newValue);
				return;
			case 4:
				setPhase((String)newValue);
				return;
			case 5:
				setOffset((String)newValue);
				return;
			case 6:
				setShape((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Unset restores the default through the setter, so a listener sees SET rather than UNSET, and
	 * eIsSet returns false afterwards.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 2:
				setDuration(DURATION_EDEFAULT);
				return;
			case 3:
				setPower(POWER_EDEFAULT);
				return;
			case 4:
				setPhase(PHASE_EDEFAULT);
				return;
			case 5:
				setOffset(OFFSET_EDEFAULT);
				return;
			case 6:
				setShape(SHAPE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 2:
				// Each case compares with equals: setting power back to "plvl1" after another
				// value makes eIsSet(3) false again, while a null power makes it true.
				return DURATION_EDEFAULT == null ? duration != null : !DURATION_EDEFAULT.equals(duration);
			case 3:
				return POWER_EDEFAULT == null ? power != null : !POWER_EDEFAULT.equals(power);
			case 4:
				return PHASE_EDEFAULT == null ? phase != null : !PHASE_EDEFAULT.equals(phase);
			case 5:
				return OFFSET_EDEFAULT == null ? offset != null : !OFFSET_EDEFAULT.equals(offset);
			case 6:
				return SHAPE_EDEFAULT == null ? shape != null : !SHAPE_EDEFAULT.equals(shape);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// An unresolved proxy prints only the base form, without attribute values.
		if (eIsProxy()) return super.toString();

		// A fresh instance appends " (duration: d1, power: plvl1, phase: ph1, offset: fq1, shape:
		// cpdprg)".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (duration: ");
		result.append(duration);
		result.append(", power: ");
		result.append(power);
		result.append(", phase: ");
		result.append(phase);
		result.append(", offset: ");
		result.append(offset);
		result.append(", shape: ");
		result.append(shape);
		result.append(')');
		return result.toString();
	}

} //CompositePulseImpl
