/*
 * A pulse model object that stores four string attributes, duration, power, phase and offset, and
 * starts each at its own default text. Each setter keeps the old value, stores the new one, and
 * sends a SET notification with both when listeners need it. The reflective methods map feature
 * IDs 2 to 5 onto duration, power, phase and offset and pass any other ID to ElementImpl. eUnset
 * restores the defaults rather than setting the fields to null.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.Pulse;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class PulseImpl extends ElementImpl implements Pulse
{
	
	/**
	 * Each *_EDEFAULT is both the starting value and the value that eUnset restores, and eIsSet
	 * treats a field equal to it as unset.
	 */
	protected static final String DURATION_EDEFAULT = "d1";
	
	protected String duration = DURATION_EDEFAULT;
	
	protected static final String POWER_EDEFAULT = "plvl1";
	
	protected String power = POWER_EDEFAULT;
	
	protected static final String PHASE_EDEFAULT = "ph1";
	
	protected String phase = PHASE_EDEFAULT;
	
	protected static final String OFFSET_EDEFAULT = "fq1";
	
	protected String offset = OFFSET_EDEFAULT;
	
	protected PulseImpl()
	{
		super();
	}
	
	@Override
	protected EClass eStaticClass()
	{
		return SequencePackage.Literals.PULSE;
	}
	
	public String getPower()
	{
		return power;
	}
	
	public void setPower(String newPower)
	{
		String oldPower = power;
		power = newPower;
		// The IDs in these notifications (2 duration, 3 power, 4 phase, 5 offset) must stay in
		// step with the switch cases below, or listeners would see changes reported on the wrong
		// feature.
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 3, oldPower, power));
	}
	
	public String getPhase()
	{
		return phase;
	}
	
	public void setPhase(String newPhase)
	{
		String oldPhase = phase;
		phase = newPhase;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 4, oldPhase, phase));
	}
	
	public String getOffset()
	{
		return offset;
	}
	
	public void setOffset(String newOffset)
	{
		String oldOffset = offset;
		offset = newOffset;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 5, oldOffset, offset));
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
				return getPower();
			}
			case 4:
			{
				return getPhase();
			}
			case 5:
			{
				return getOffset();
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
				// Each cast expects a String, so any other type for IDs 2 to 5 throws
				// ClassCastException; null is accepted and stored.
				setDuration((String)newValue);
				return;
			}
			case 3:
			{
				setPower((String)newValue);
				return;
			}
			case 4:
			{
				setPhase((String)newValue);
				return;
			}
			case 5:
			{
				setOffset((String)newValue);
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
				setPower(POWER_EDEFAULT);
				return;
			}
			case 4:
			{
				setPhase(PHASE_EDEFAULT);
				return;
			}
			case 5:
			{
				setOffset(OFFSET_EDEFAULT);
				return;
			}
			default:
			{
				super.eUnset(featureID);
				return;
			}
		}
	}
	
	@Override
	public boolean eIsSet(int featureID)
	{
		switch (featureID)
		{
			// For example, after setPhase("ph1") eIsSet(4) is false, while setPhase(null) makes it
			// true because the default is non-null.
			case 2:
			{
				return DURATION_EDEFAULT == null ? duration != null : !DURATION_EDEFAULT.equals(duration);
			}
			case 3:
			{
				return POWER_EDEFAULT == null ? power != null : !POWER_EDEFAULT.equals(power);
			}
			case 4:
			{
				return PHASE_EDEFAULT == null ? phase != null : !PHASE_EDEFAULT.equals(phase);
			}
			case 5:
			{
				return OFFSET_EDEFAULT == null ? offset != null : !OFFSET_EDEFAULT.equals(offset);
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
		// A fresh pulse prints the superclass text plus " (duration: d1, power: plvl1, phase: ph1,
		// offset: fq1)", while a proxy prints only the superclass text.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (duration: ");
		result.append(duration);
		result.append(", power: ");
		result.append(power);
		result.append(", phase: ");
		result.append(phase);
		result.append(", offset: ");
		result.append(offset);
		result.append(')');
		return result.toString();
	}
	
}
