/*
 * Container that owns an ordered list of abstract slices as containment feature 0, passing other
 * feature IDs to EObjectImpl. getSlices creates the list lazily, and the reflective methods route
 * feature 0 through it, so reflective and typed access stay in step.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.AbstractSlice;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.Slices;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class SlicesImpl extends EObjectImpl implements Slices {

	protected EList<AbstractSlice> slices;

	protected SlicesImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.SLICES;
	}

	@Override
	public EList<AbstractSlice> getSlices() {
		if (slices == null) {
			slices = new EObjectContainmentEList<AbstractSlice>(AbstractSlice.class, this, 0);
		}
		return slices;
	}


	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				// Runs when a contained slice is detached from this container; basicRemove drops
				// it from the list without sending the inverse call back to the slice.
				return ((InternalEList<?>)getSlices()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}


	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getSlices();
		}
		return super.eGet(featureID, resolve, coreType);
	}


	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// Replace semantics: the old contents are cleared first, then the new collection
				// is added, so a value that is not a Collection throws ClassCastException after
				// the clear has already happened.
				getSlices().clear();
				getSlices().addAll((Collection<? extends AbstractSlice>)newValue);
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
		}
		super.eUnset(featureID);
	}


	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return slices != null && !slices.isEmpty();
		}
		return super.eIsSet(featureID);
	}

}
