/*
 * Model element describing a swept-frequency pulse through seven string parameters, each held in a
 * field with a matching default constant and exposed under feature IDs 2 to 8, while IDs outside
 * that range go to the superclass. Typed setters store the value and then notify listeners. The
 * reflective eGet, eSet and eUnset methods dispatch by ID to those same getters and setters, so
 * both paths notify alike, while eIsSet and toString read the fields directly.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.SweepFreqPulse;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class SweepFreqPulseImpl extends ElementImpl implements SweepFreqPulse {

	/**
	 * Each parameter pairs a default constant with a field initialised from it; eUnset writes the
	 * constant back and eIsSet compares against it, so changing a default here changes both.
	 */
	protected static final String DURATION_EDEFAULT = "d1";
	protected String duration = DURATION_EDEFAULT;
	protected static final String POWER_EDEFAULT = "plvl1";
	protected String power = POWER_EDEFAULT;
	protected static final String PHASE_EDEFAULT = "ph1";
	protected String phase = PHASE_EDEFAULT;
	protected static final String FREQ_EDEFAULT = "frqb";
	protected String freq = FREQ_EDEFAULT;
	protected static final String BANDWIDTH_EDEFAULT = "sweepbw";
	protected String bandwidth = BANDWIDTH_EDEFAULT;
	protected static final String FREQNUM_EDEFAULT = "tunept";
	protected String freqnum = FREQNUM_EDEFAULT;
	protected static final String SWEEPTIME_EDEFAULT = "";
	protected String sweeptime = SWEEPTIME_EDEFAULT;

	protected SweepFreqPulseImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.SWEEP_FREQ_PULSE;
	}
	@Override
	public String getPower() {
		return power;
	}
	@Override
	public void setPower(String newPower) {
		String oldPower = power;
		power = newPower;
		// The SET notification carries feature ID 3 and the old and new values; it is sent only
		// when something is listening, and there is no equality check, so setting the same value
		// again still notifies.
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
	public String getFreq() {
		return freq;
	}
	@Override
	public void setFreq(String newFreq) {
		String oldFreq = freq;
		freq = newFreq;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldFreq, freq));
	}

	@Override
	public String getBandwidth() {
		return bandwidth;
	}
	@Override
	public void setBandwidth(String newBandwidth) {
		String oldBandwidth = bandwidth;
		bandwidth = newBandwidth;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldBandwidth, bandwidth));
	}
	@Override
	public String getFreqnum() {
		return freqnum;
	}
	@Override
	public void setFreqnum(String newFreqnum) {
		String oldFreqnum = freqnum;
		freqnum = newFreqnum;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldFreqnum, freqnum));
	}
	@Override
	public String getSweeptime() {
		return sweeptime;
	}
	@Override
	public void setSweeptime(String newSweeptime) {
		String oldSweeptime = sweeptime;
		sweeptime = newSweeptime;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldSweeptime, sweeptime));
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
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 2:
				return getDuration();
			case 3:
				return getPower();
			case 4:
				return getPhase();
			case 5:
				return getFreq();
			case 6:
				return getBandwidth();
			case 7:
				return getFreqnum();
			case 8:
				return getSweeptime();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 2:
				// The cast throws ClassCastException for a non-String value before the field
				// changes; null is accepted and stored.
				setDuration((String)newValue);
				return;
			case 3:
				setPower((String)newValue);
				return;
			case 4:
				setPhase((String)newValue);
				return;
			case 5:
				setFreq((String)newValue);
				return;
			case 6:
				setBandwidth((String)newValue);
				return;
			case 7:
				setFreqnum((String)newValue);
				return;
			case 8:
				setSweeptime((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}


	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 2:
				// Unsetting goes through the setter, so listeners get a SET notification from the
				// current value back to the default.
				setDuration(DURATION_EDEFAULT);
				return;
			case 3:
				setPower(POWER_EDEFAULT);
				return;
			case 4:
				setPhase(PHASE_EDEFAULT);
				return;
			case 5:
				setFreq(FREQ_EDEFAULT);
				return;
			case 6:
				setBandwidth(BANDWIDTH_EDEFAULT);
				return;
			case 7:
				setFreqnum(FREQNUM_EDEFAULT);
				return;
			case 8:
				setSweeptime(SWEEPTIME_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}


	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 2:
				// A value counts as set whenever it differs by equals from its default, so writing
				// the default back makes it unset again and a null value counts as set; for
				// example duration "d1" is unset and "d2" is set.
				return DURATION_EDEFAULT == null ? duration != null : !DURATION_EDEFAULT.equals(duration);
			case 3:
				return POWER_EDEFAULT == null ? power != null : !POWER_EDEFAULT.equals(power);
			case 4:
				return PHASE_EDEFAULT == null ? phase != null : !PHASE_EDEFAULT.equals(phase);
			case 5:
				return FREQ_EDEFAULT == null ? freq != null : !FREQ_EDEFAULT.equals(freq);
			case 6:
				return BANDWIDTH_EDEFAULT == null ? bandwidth != null : !BANDWIDTH_EDEFAULT.equals(bandwidth);
			case 7:
				return FREQNUM_EDEFAULT == null ? freqnum != null : !FREQNUM_EDEFAULT.equals(freqnum);
			case 8:
				return SWEEPTIME_EDEFAULT == null ? sweeptime != null : !SWEEPTIME_EDEFAULT.equals(sweeptime);
		}
		return super.eIsSet(featureID);
	}


	@Override
	public String toString() {
		// A proxy prints only the superclass form, without the parameter list.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		// With defaults the text continues as " (duration: d1, power: plvl1, phase: ph1, ..." with
		// the parameters in the same order as the appends below.
		result.append(" (duration: ");
		result.append(duration);
		result.append(", power: ");
		result.append(power);
		result.append(", phase: ");
		result.append(phase);
		result.append(", freq: ");
		result.append(freq);
		result.append(", bandwidth: ");
		result.append(bandwidth);
		result.append(", freqnum: ");
		result.append(freqnum);
		result.append(", sweeptime: ");
		result.append(sweeptime);
		result.append(')');
		return result.toString();
	}

}
