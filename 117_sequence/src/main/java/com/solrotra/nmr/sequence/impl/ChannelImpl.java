/*
 * Stores one channel's type, name, id and decmode, exposed through typed accessors and through the
 * reflective eGet, eSet, eUnset and eIsSet switches keyed by feature number. Type alone is
 * unsettable: a separate flag records whether a value was given, so eIsSet and toString can tell
 * an explicit F from the untouched default. The other three attributes count as set whenever they
 * differ from their defaults.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.Channel;
import com.solrotra.nmr.sequence.ChannelType;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * A channel of the sequence: type 0 (unsettable), name 1, id 2, decmode 3.
 */
public class ChannelImpl extends EObjectImpl implements Channel {

	/**
	 * The type has no default in the model; an enum attribute then defaults to its first literal.
	 * typeESet tells an explicit value from that default.
	 */
	protected static final ChannelType TYPE_EDEFAULT = ChannelType.F;

	protected ChannelType type = TYPE_EDEFAULT;

	/**
	 * False until setType is called, and false again after unsetType; the type field alone cannot
	 * show this because both states can hold F.
	 */
	protected boolean typeESet;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	protected static final String ID_EDEFAULT = null;

	protected String id = ID_EDEFAULT;

	/**
	 * With an empty-string default, eIsSet on decmode is false for "" but true for null, whereas
	 * name and id, which default to null, count as set for any non-null value including "".
	 */
	protected static final String DECMODE_EDEFAULT = "";

	protected String decmode = DECMODE_EDEFAULT;

	protected ChannelImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.CHANNEL;
	}

	@Override
	public ChannelType getType() {
		return type;
	}

	@Override
	public void setType(ChannelType newType) {
		ChannelType oldType = type;
		// Null is replaced by the default F but still marks the attribute as set, so setType(null)
		// leaves isSetType true.
		type = newType == null ? TYPE_EDEFAULT : newType;
		boolean oldTypeESet = typeESet;
		typeESet = true;
		// The final notification argument reports whether the set-state changed, which is true
		// only for the first set after construction or after an unset.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldType, type, !oldTypeESet));
	}

	@Override
	public void unsetType() {
		ChannelType oldType = type;
		boolean oldTypeESet = typeESet;
		type = TYPE_EDEFAULT;
		typeESet = false;
		// UNSET is sent even when the type was already unset; oldTypeESet then tells listeners
		// that the set-state did not change.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldType, TYPE_EDEFAULT, oldTypeESet));
	}

	@Override
	public boolean isSetType() {
		return typeESet;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name));
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldId, id));
	}

	@Override
	public String getDecmode() {
		return decmode;
	}

	@Override
	public void setDecmode(String newDecmode) {
		String oldDecmode = decmode;
		decmode = newDecmode;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldDecmode, decmode));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getType();
			case 1:
				return getName();
			case 2:
				return getId();
			case 3:
				return getDecmode();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setType((ChannelType)newValue);
				return;
			case 1:
				setName((String)newValue);
				return;
			case 2:
				setId((String)newValue);
				return;
			case 3:
				setDecmode((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				// Type is cleared through unsetType so its flag drops; the other attributes just
				// take their default through the setter and notify SET.
				unsetType();
				return;
			case 1:
				setName(NAME_EDEFAULT);
				return;
			case 2:
				setId(ID_EDEFAULT);
				return;
			case 3:
				setDecmode(DECMODE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetType();
			case 1:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case 2:
				return ID_EDEFAULT == null ? id != null : !ID_EDEFAULT.equals(id);
			case 3:
				return DECMODE_EDEFAULT == null ? decmode != null : !DECMODE_EDEFAULT.equals(decmode);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (type: ");
		// An unset type prints as "<unset>" rather than as F, matching what eIsSet reports for it.
		if (typeESet) result.append(type); else result.append("<unset>");
		result.append(", name: ");
		result.append(name);
		result.append(", id: ");
		result.append(id);
		result.append(", decmode: ");
		result.append(decmode);
		result.append(')');
		return result.toString();
	}

} //ChannelImpl
