/*
 * Owns the ordered list of Channel objects as a containment that is created on first access. It
 * wires that list into the reflective feature switches and into EMF's inverse removal under
 * feature number 0.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.Channel;
import com.solrotra.nmr.sequence.Channels;
import com.solrotra.nmr.sequence.SequencePackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Holder of the sequence's channel list, stored under feature ID 0.
 */
public class ChannelsImpl extends EObjectImpl implements Channels {

	protected EList<Channel> channel;

	protected ChannelsImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.CHANNELS;
	}

	@Override
	public EList<Channel> getChannel() {
		// The list is created lazily, so eGet or getChannel allocates it even when nothing is
		// stored; eIsSet reads the field directly to avoid that allocation.
		if (channel == null) {
			channel = new EObjectContainmentEList<Channel>(Channel.class, this, 0);
		}
		return channel;
	}

	/**
	 * Called when a contained Channel leaves this holder, for example when it is moved into
	 * another container, to drop it from the list without sending the inverse back.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				return ((InternalEList<?>)getChannel()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getChannel();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// Replaces the contents: the list is cleared first and then filled, so it ends up
				// equal to the given collection in that order. Containment moves each added
				// Channel out of any previous container.
				getChannel().clear();
				getChannel().addAll((Collection<? extends Channel>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				getChannel().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return channel != null && !channel.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //ChannelsImpl
