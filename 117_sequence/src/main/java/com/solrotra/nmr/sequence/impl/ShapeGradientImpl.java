/*
 * Holds the three string attributes of a shaped gradient step (duration, amplitude and shape),
 * each starting at its model default. The typed setters store a value and notify adapters under a
 * literal feature ID. The reflective eGet, eSet, eUnset and eIsSet switch on those same IDs and
 * pass any other ID up to ElementImpl, so the numbers used here must match the package's feature
 * IDs for this class.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.ShapeGradient;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Extends ElementImpl, not GradientImpl: declares its own duration 2 and amplitude 3, plus shape 4.
 */
public class ShapeGradientImpl extends ElementImpl implements ShapeGradient {

	/**
	 * eUnset writes this default back, and eIsSet compares against it, so a duration explicitly
	 * set to "d1" still reads as unset.
	 */
	protected static final String DURATION_EDEFAULT = "d1";

	protected String duration = DURATION_EDEFAULT;

	protected static final String AMPLITUDE_EDEFAULT = "gzlevel";

	protected String amplitude = AMPLITUDE_EDEFAULT;

	protected static final String SHAPE_EDEFAULT = "gshape";

	protected String shape = SHAPE_EDEFAULT;

	protected ShapeGradientImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.SHAPE_GRADIENT;
	}

	@Override
	public String getDuration() {
		return duration;
	}

	@Override
	public void setDuration(String newDuration) {
		// The old value is kept before the assignment so the notification carries both old and new
		// values. The notification is sent even when the two are equal, but only when adapters are
		// listening.
		String oldDuration = duration;
		duration = newDuration;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDuration, duration));
	}

	@Override
	public String getAmplitude() {
		return amplitude;
	}

	@Override
	public void setAmplitude(String newAmplitude) {
		String oldAmplitude = amplitude;
		amplitude = newAmplitude;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldAmplitude, amplitude));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldShape, shape));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 2:
				return getDuration();
			case 3:
				return getAmplitude();
			case 4:
				return getShape();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 2:
				// A value that is not a String fails this cast with ClassCastException before the
				// field changes.
				setDuration((String)newValue);
				return;
			case 3:
				setAmplitude((String)newValue);
				return;
			case 4:
				setShape((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 2:
				// Unset goes through the setter, so adapters receive a SET notification whose new
				// value is the default, not an UNSET event.
				setDuration(DURATION_EDEFAULT);
				return;
			case 3:
				setAmplitude(AMPLITUDE_EDEFAULT);
				return;
			case 4:
				setShape(SHAPE_EDEFAULT);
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
				return AMPLITUDE_EDEFAULT == null ? amplitude != null : !AMPLITUDE_EDEFAULT.equals(amplitude);
			case 4:
				return SHAPE_EDEFAULT == null ? shape != null : !SHAPE_EDEFAULT.equals(shape);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text. Otherwise, with the field defaults, the suffix
		// reads " (duration: d1, amplitude: gzlevel, shape: gshape)".
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (duration: ");
		result.append(duration);
		result.append(", amplitude: ");
		result.append(amplitude);
		result.append(", shape: ");
		result.append(shape);
		result.append(')');
		return result.toString();
	}

} //ShapeGradientImpl
