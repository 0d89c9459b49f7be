/*
 * Holds the five text attributes of an acquisition element, each starting at a fixed default. Each
 * attribute is reachable through its typed getter and setter or through the reflective eGet, eSet,
 * eUnset and eIsSet switches, which map feature numbers onto those same methods. Every setter
 * writes the field first and only then, if some adapter listens, sends a SET notification carrying
 * the old and new values, so listeners already see the updated state.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.Acquire;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Acquisition step. Acquire has no power, so phase is 3 here (4 in Pulse); duration 2, points 4,
 * filterholdon 5, filterreset 6. Any other ID goes to ElementImpl.
 */
public class AcquireImpl extends ElementImpl implements Acquire {

	protected static final String DURATION_EDEFAULT = "d1";

	protected String duration = DURATION_EDEFAULT;

	protected static final String PHASE_EDEFAULT = "ph1";

	protected String phase = PHASE_EDEFAULT;

	protected static final String POINTS_EDEFAULT = "np";

	protected String points = POINTS_EDEFAULT;

	/**
	 * The hold-on flag is kept as text rather than a boolean, so eIsSet compares strings: "False"
	 * or "FALSE" counts as set because it differs from "false" by case.
	 */
	protected static final String FILTERHOLDON_EDEFAULT = "false";

	protected String filterholdon = FILTERHOLDON_EDEFAULT;

	protected static final String FILTERRESET_EDEFAULT = "false";

	protected String filterreset = FILTERRESET_EDEFAULT;

	protected AcquireImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.ACQUIRE;
	}

	@Override
	public String getDuration() {
		return duration;
	}

	@Override
	public void setDuration(String newDuration) {
		// The old value is captured before the write so the notification can report both;
		// eNotificationRequired skips building the notification object when nothing is listening.
		String oldDuration = duration;
		duration = newDuration;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDuration, duration));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldPhase, phase));
	}

	@Override
	public String getPoints() {
		return points;
	}

	@Override
	public void setPoints(String newPoints) {
		String oldPoints = points;
		points = newPoints;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldPoints, points));
	}

	@Override
	public String getFilterholdon() {
		return filterholdon;
	}

	@Override
	public void setFilterholdon(String newFilterholdon) {
		String oldFilterholdon = filterholdon;
		filterholdon = newFilterholdon;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldFilterholdon, filterholdon));
	}

	@Override
	public String getFilterreset() {
		return filterreset;
	}

	@Override
	public void setFilterreset(String newFilterreset) {
		String oldFilterreset = filterreset;
		filterreset = newFilterreset;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldFilterreset, filterreset));
	}

	/**
	 * These case numbers must match the numbers each setter puts in its notification, or listeners
	 * would attribute a change to a different feature.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 2:
				return getDuration();
			case 3:
				return getPhase();
			case 4:
				return getPoints();
			case 5:
				return getFilterholdon();
			case 6:
				return getFilterreset();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 2:
				// The cast throws ClassCastException for a non-String value; null is accepted and
				// stored as is.
				setDuration((String)newValue);
				return;
			case 3:
				setPhase((String)newValue);
				return;
			case 4:
				setPoints((String)newValue);
				return;
			case 5:
				setFilterholdon((String)newValue);
				return;
			case 6:
				setFilterreset((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Unset goes back through the setters, so listeners receive a SET notification whose new value
	 * is the default, not an UNSET one.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 2:
				setDuration(DURATION_EDEFAULT);
				return;
			case 3:
				setPhase(PHASE_EDEFAULT);
				return;
			case 4:
				setPoints(POINTS_EDEFAULT);
				return;
			case 5:
				setFilterholdon(FILTERHOLDON_EDEFAULT);
				return;
			case 6:
				setFilterreset(FILTERRESET_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 2:
				// Set means differs from the default by equals. After setPoints("1024") and then
				// setPoints("np") this returns false again, while a null points returns true
				// because !"np".equals(null) holds.
				return DURATION_EDEFAULT == null ? duration != null : !DURATION_EDEFAULT.equals(duration);
			case 3:
				return PHASE_EDEFAULT == null ? phase != null : !PHASE_EDEFAULT.equals(phase);
			case 4:
				return POINTS_EDEFAULT == null ? points != null : !POINTS_EDEFAULT.equals(points);
			case 5:
				return FILTERHOLDON_EDEFAULT == null ? filterholdon != null : !FILTERHOLDON_EDEFAULT.equals(filterholdon);
			case 6:
				return FILTERRESET_EDEFAULT == null ? filterreset != null : !FILTERRESET_EDEFAULT.equals(filterreset);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy that is not yet resolved prints only the base form, without attribute values.
		if (eIsProxy()) return super.toString();

		// For a fresh instance the appended tail reads " (duration: d1, phase: ph1, points: np,
		// filterholdon: false, filterreset: false)".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (duration: ");
		result.append(duration);
		result.append(", phase: ");
		result.append(phase);
		result.append(", points: ");
		result.append(points);
		result.append(", filterholdon: ");
		result.append(filterholdon);
		result.append(", filterreset: ");
		result.append(filterreset);
		result.append(')');
		return result.toString();
	}

} //AcquireImpl
