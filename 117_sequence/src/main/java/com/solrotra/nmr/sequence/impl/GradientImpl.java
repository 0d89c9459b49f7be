/*
 * A gradient model object that holds two string attributes, duration and amplitude, and starts
 * each one at a fixed default. Each typed setter stores the new value and sends a SET notification
 * only when listeners need one. The reflective eGet, eSet, eUnset and eIsSet methods route feature
 * IDs 2 and 3 to those accessors and pass every other ID to ElementImpl.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.Gradient;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class GradientImpl extends ElementImpl implements Gradient
{
	
	/**
	 * This text is both the starting duration and the value that eUnset restores, and eIsSet
	 * compares against it, so a duration equal to it counts as unset.
	 */
	protected static final String DURATION_EDEFAULT = "d1";
	
	protected String duration = DURATION_EDEFAULT;
	
	protected static final String AMPLITUDE_EDEFAULT = "gzlevel";
	
	protected String amplitude = AMPLITUDE_EDEFAULT;
	
	protected GradientImpl()
	{
		super();
	}
	
	@Override
	protected EClass eStaticClass()
	{
		return SequencePackage.Literals.GRADIENT;
	}
	
	public String getAmplitude()
	{
		return amplitude;
	}
	
	public void setAmplitude(String newAmplitude)
	{
		String oldAmplitude = amplitude;
		amplitude = newAmplitude;
		// Feature ID 3 here must match the amplitude cases in eGet, eSet, eUnset and eIsSet. If
		// they differ, listeners would see the change reported on the wrong feature.
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 3, oldAmplitude, amplitude));
	}
	
	public String getDuration()
	{
		return duration;
	}
	
	public void setDuration(String newDuration)
	{
		String oldDuration = duration;
		duration = newDuration;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDuration, duration));
	}
	
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID)
		{
			case 2:
			{
				return getDuration();
			}
			case 3:
			{
				return getAmplitude();
			}
			default:
			{
				return super.eGet(featureID, resolve, coreType);
			}
		}
	}
	
	@Override
	public void eSet(int featureID, Object newValue)
	{
		switch (featureID)
		{
			case 2:
			{
				// The cast expects a String, so a value of any other type throws
				// ClassCastException; null passes through and is stored.
				setDuration((String)newValue);
				return;
			}
			case 3:
			{
				setAmplitude((String)newValue);
				return;
			}
			default:
			{
				super.eSet(featureID, newValue);
				return;
			}
		}
	}
	
	@Override
	public void eUnset(int featureID)
	{
		switch (featureID)
		{
			case 2:
			{
				setDuration(DURATION_EDEFAULT);
				return;
			}
			case 3:
			{
				setAmplitude(AMPLITUDE_EDEFAULT);
				return;
			}
			default:
			{
				super.eUnset(featureID);
				return;
			}
		}
	}
	
	/**
	 * A feature counts as set only when it differs from its default, so setDuration("d1") leaves
	 * eIsSet(2) false. Null also counts as set, because both defaults are non-null.
	 */
	@Override
	public boolean eIsSet(int featureID)
	{
		switch (featureID)
		{
			case 2:
			{
				return DURATION_EDEFAULT == null ? duration != null : !DURATION_EDEFAULT.equals(duration);
			}
			case 3:
			{
				return AMPLITUDE_EDEFAULT == null ? amplitude != null : !AMPLITUDE_EDEFAULT.equals(amplitude);
			}
			default:
			{
				return super.eIsSet(featureID);
			}
		}
	}
	
	@Override
	public String toString()
	{
		// A proxy shows only the superclass text. Otherwise a fresh object appends " (duration:
		// d1, amplitude: gzlevel)".
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (duration: ");
		result.append(duration);
		result.append(", amplitude: ");
		result.append(amplitude);
		result.append(')');
		return result.toString();
	}
	
}
