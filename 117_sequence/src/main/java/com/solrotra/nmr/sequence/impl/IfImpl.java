/*
 * Models a conditional block that owns a list of nested slices and holds a condition string. The
 * slice list is created on first access and is a containment list, so slices added to it take this
 * block as their container. EMF calls eInverseRemove when a contained slice moves elsewhere, so
 * the list stays consistent with the slice's container.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.AbstractSlice;
import com.solrotra.nmr.sequence.If;
import com.solrotra.nmr.sequence.SequencePackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * A conditional block: contained slices are feature 0 and the condition text feature 1; any other
 * ID goes to AbstractSliceImpl.
 */
public class IfImpl extends AbstractSliceImpl implements If {

	/**
	 * The field stays null until getSlices is first called, so code in this class that reads it
	 * directly, as eIsSet does, must allow for null.
	 */
	protected EList<AbstractSlice> slices;

	protected static final String CONDITION_EDEFAULT = null;

	protected String condition = CONDITION_EDEFAULT;

	protected IfImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.IF;
	}

	@Override
	public EList<AbstractSlice> getSlices() {
		if (slices == null) {
			// The containment list records this object and feature ID 0, so adding a slice sets
			// its container to this block and removes it from any earlier container.
			slices = new EObjectContainmentEList<AbstractSlice>(AbstractSlice.class, this, 0);
		}
		return slices;
	}

	@Override
	public String getCondition() {
		return condition;
	}

	@Override
	public void setCondition(String newCondition) {
		String oldCondition = condition;
		condition = newCondition;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldCondition, condition));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				// basicRemove takes the slice out of the list without calling back into it, since
				// the slice is already on its way to its new container.
				return ((InternalEList<?>)getSlices()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getSlices();
			case 1:
				return getCondition();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// Clearing first makes eSet replace the whole list, and the cleared slices lose
				// this block as their container.
				getSlices().clear();
				getSlices().addAll((Collection<? extends AbstractSlice>)newValue);
				return;
			case 1:
				setCondition((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				getSlices().clear();
				return;
			case 1:
				setCondition(CONDITION_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				// An empty list counts as unset, so a list that was cleared and one never created
				// both report false.
				return slices != null && !slices.isEmpty();
			case 1:
				return CONDITION_EDEFAULT == null ? condition != null : !CONDITION_EDEFAULT.equals(condition);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		// Only the condition is printed; the contained slices are left out of the string.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (condition: ");
		result.append(condition);
		result.append(')');
		return result.toString();
	}

} //IfImpl
