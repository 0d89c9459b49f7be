/*
 * Represents a whole sequence as five plain strings plus three single-valued containment
 * references to the channel, slice and phase-table wrappers. The string setters just store and
 * notify. Each containment setter works on both sides of the link: it detaches the old child,
 * attaches the new one, and records the change through a basicSet method. That method adds its
 * notification to a chain that is dispatched once at the end. eInverseRemove is how EMF reports
 * that a child has moved to another container, and it clears the matching field through the same
 * basicSet methods without further callbacks.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.Channels;
import com.solrotra.nmr.sequence.PhaseTables;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.Slices;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * The root of a pulse sequence: name 0, dimension 1, dimfn 2, the contained Channels 3, Slices 4
 * and PhaseTables 5 wrappers, description 6 and description_zh_CN 7.
 */
public class SequenceImpl extends EObjectImpl implements Sequence {

	/**
	 * Name, dimension and dimfn each default to a non-null literal, so writing null to any of them
	 * makes eIsSet true; the two description strings default to null instead.
	 */
	protected static final String NAME_EDEFAULT = "";

	protected String name = NAME_EDEFAULT;

	protected static final String DIMENSION_EDEFAULT = "";

	protected String dimension = DIMENSION_EDEFAULT;

	protected static final String DIMFN_EDEFAULT = "";

	protected String dimfn = DIMFN_EDEFAULT;

	/**
	 * Each of these three references is owned by this sequence and has no default, so eIsSet only
	 * checks for null.
	 */
	protected Channels channels;

	protected Slices slices;

	protected PhaseTables phaseTables;

	protected static final String DESCRIPTION_EDEFAULT = null;

	protected String description = DESCRIPTION_EDEFAULT;

	protected static final String DESCRIPTION_ZH_CN_EDEFAULT = null;

	protected String description_zh_CN = DESCRIPTION_ZH_CN_EDEFAULT;

	protected SequenceImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.SEQUENCE;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		String oldName = name;
		// Setters store the value exactly as given, with no validation, and notify whenever
		// adapters are attached.
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name));
	}

	@Override
	public String getDimension() {
		return dimension;
	}

	@Override
	public void setDimension(String newDimension) {
		String oldDimension = dimension;
		dimension = newDimension;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldDimension, dimension));
	}

	@Override
	public String getDimfn() {
		return dimfn;
	}

	@Override
	public void setDimfn(String newDimfn) {
		String oldDimfn = dimfn;
		dimfn = newDimfn;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDimfn, dimfn));
	}

	@Override
	public Channels getChannels() {
		return channels;
	}

	/**
	 * Only the field and its notification are handled here, so the caller must already have
	 * updated the child's container side, as setChannels and eInverseRemove do. The notification
	 * either becomes the chain or is added to the chain passed in, and nothing is dispatched here.
	 */
	public NotificationChain basicSetChannels(Channels newChannels, NotificationChain msgs) {
		Channels oldChannels = channels;
		channels = newChannels;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3, oldChannels, newChannels);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Containment: the old wrapper is detached, the new one leaves its former container, and a
	 * single notification goes out once both sides are updated.
	 */
	@Override
	public void setChannels(Channels newChannels) {
		// Passing the wrapper already held moves nothing; only a touch notification, with equal
		// old and new values, is sent.
		if (newChannels != channels) {
			NotificationChain msgs = null;
			if (channels != null)
				msgs = ((InternalEObject)channels).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
			if (newChannels != null)
				msgs = ((InternalEObject)newChannels).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
			msgs = basicSetChannels(newChannels, msgs);
			// If neither side needed notification, msgs is still null and nothing is sent.
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, newChannels, newChannels));
	}

	@Override
	public Slices getSlices() {
		return slices;
	}

	public NotificationChain basicSetSlices(Slices newSlices, NotificationChain msgs) {
		Slices oldSlices = slices;
		slices = newSlices;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 4, oldSlices, newSlices);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setSlices(Slices newSlices) {
		// This setter follows the same protocol as setChannels, using feature ID 4 for both the
		// inverse calls and the notification.
		if (newSlices != slices) {
			NotificationChain msgs = null;
			if (slices != null)
				msgs = ((InternalEObject)slices).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
			if (newSlices != null)
				msgs = ((InternalEObject)newSlices).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
			msgs = basicSetSlices(newSlices, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, newSlices, newSlices));
	}

	@Override
	public PhaseTables getPhaseTables() {
		return phaseTables;
	}

	public NotificationChain basicSetPhaseTables(PhaseTables newPhaseTables, NotificationChain msgs) {
		PhaseTables oldPhaseTables = phaseTables;
		phaseTables = newPhaseTables;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 5, oldPhaseTables, newPhaseTables);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setPhaseTables(PhaseTables newPhaseTables) {
		// This setter follows the same protocol with feature ID 5; passing null detaches the
		// current phase-table wrapper and leaves the field null.
		if (newPhaseTables != phaseTables) {
			NotificationChain msgs = null;
			if (phaseTables != null)
				msgs = ((InternalEObject)phaseTables).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 5, null, msgs);
			if (newPhaseTables != null)
				msgs = ((InternalEObject)newPhaseTables).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 5, null, msgs);
			msgs = basicSetPhaseTables(newPhaseTables, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, newPhaseTables, newPhaseTables));
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		// Description strings notify on every write, including a write of an unchanged value.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldDescription, description));
	}

	@Override
	public String getDescription_zh_CN() {
		return description_zh_CN;
	}

	@Override
	public void setDescription_zh_CN(String newDescription_zh_CN) {
		String oldDescription_zh_CN = description_zh_CN;
		description_zh_CN = newDescription_zh_CN;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldDescription_zh_CN, description_zh_CN));
	}

	/**
	 * Called when a contained wrapper moves to another container; clears the field without a
	 * second inverse call.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Each case passes msgs through, so the cleared field's notification joins the chain of
		// the operation that moved the wrapper.
		switch (featureID) {
			case 3:
				return basicSetChannels(null, msgs);
			case 4:
				return basicSetSlices(null, msgs);
			case 5:
				return basicSetPhaseTables(null, msgs);
		}
		// IDs other than the three wrappers go to EObjectImpl.
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getName();
			case 1:
				return getDimension();
			case 2:
				return getDimfn();
			case 3:
				return getChannels();
			case 4:
				return getSlices();
			case 5:
				return getPhaseTables();
			case 6:
				return getDescription();
			case 7:
				return getDescription_zh_CN();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setName((String)newValue);
				return;
			case 1:
				setDimension((String)newValue);
				return;
			case 2:
				setDimfn((String)newValue);
				return;
			case 3:
				// Reflective writes to the containment features go through the full setters, so
				// the old wrapper is detached just as with a typed call.
				setChannels((Channels)newValue);
				return;
			case 4:
				setSlices((Slices)newValue);
				return;
			case 5:
				setPhaseTables((PhaseTables)newValue);
				return;
			case 6:
				setDescription((String)newValue);
				return;
			case 7:
				setDescription_zh_CN((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				setName(NAME_EDEFAULT);
				return;
			case 1:
				setDimension(DIMENSION_EDEFAULT);
				return;
			case 2:
				setDimfn(DIMFN_EDEFAULT);
				return;
			case 3:
				// Unsetting a containment means setting null, which runs the detach path and
				// leaves the former wrapper without a container.
				setChannels((Channels)null);
				return;
			case 4:
				setSlices((Slices)null);
				return;
			case 5:
				setPhaseTables((PhaseTables)null);
				return;
			case 6:
				setDescription(DESCRIPTION_EDEFAULT);
				return;
			case 7:
				setDescription_zh_CN(DESCRIPTION_ZH_CN_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				// Example: a new sequence reports eIsSet(0) false. setName("x") makes it true, and
				// setName(null) keeps it true, since null never equals the default.
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case 1:
				return DIMENSION_EDEFAULT == null ? dimension != null : !DIMENSION_EDEFAULT.equals(dimension);
			case 2:
				return DIMFN_EDEFAULT == null ? dimfn != null : !DIMFN_EDEFAULT.equals(dimfn);
			case 3:
				// For the wrappers, presence alone counts as set.
				return channels != null;
			case 4:
				return slices != null;
			case 5:
				return phaseTables != null;
			case 6:
				return DESCRIPTION_EDEFAULT == null ? description != null : !DESCRIPTION_EDEFAULT.equals(description);
			case 7:
				return DESCRIPTION_ZH_CN_EDEFAULT == null ? description_zh_CN != null : !DESCRIPTION_ZH_CN_EDEFAULT.equals(description_zh_CN);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		// Only the five strings are printed; the contained wrappers are left out, so printing a
		// sequence never walks its children.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		result.append(name);
		result.append(", dimension: ");
		result.append(dimension);
		result.append(", dimfn: ");
		result.append(dimfn);
		result.append(", description: ");
		result.append(description);
		result.append(", description_zh_CN: ");
		result.append(description_zh_CN);
		result.append(')');
		return result.toString();
	}

} //SequenceImpl
