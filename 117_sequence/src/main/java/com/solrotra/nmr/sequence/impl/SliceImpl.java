/*
 * Model object for a slice that owns an ordered list of elements as containment feature 0, passing
 * feature IDs it does not handle to the superclass. getElements creates the list on first use. The
 * reflective eGet, eSet, eUnset and eIsSet methods all route feature 0 through that list, so typed
 * and reflective access see the same contents.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.Element;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.Slice;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class SliceImpl extends AbstractSliceImpl implements Slice {


	protected EList<Element> elements;

	protected SliceImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.SLICE;
	}

	@Override
	public EList<Element> getElements() {
		if (elements == null) {
			// Adding an element to this containment list makes this slice its container, and the 0
			// passed here is the feature ID used for inverse bookkeeping.
			elements = new EObjectContainmentEList<Element>(Element.class, this, 0);
		}
		return elements;
	}


	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				return ((InternalEList<?>)getElements()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}


	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getElements();
		}
		return super.eGet(featureID, resolve, coreType);
	}


	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				getElements().clear();
				getElements().addAll((Collection<? extends Element>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}


	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				getElements().clear();
				return;
		}
		super.eUnset(featureID);
	}


	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				// Reads the field directly so that asking does not create the list; an empty list
				// counts as unset.
				return elements != null && !elements.isEmpty();
		}
		return super.eIsSet(featureID);
	}

}
