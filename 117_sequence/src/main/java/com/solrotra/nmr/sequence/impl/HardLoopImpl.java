/*
 * A loop slice model object that contains an ordered list of child slices and a count string that
 * defaults to "expr". The child list is created on first access and owns its members, so adding a
 * slice makes this loop its container. eInverseRemove lets the framework drop a child when it
 * moves elsewhere. Reflective access maps feature 0 to the slices and feature 1 to count, and
 * passes any other ID to AbstractSliceImpl.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.AbstractSlice;
import com.solrotra.nmr.sequence.HardLoop;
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

public class HardLoopImpl extends AbstractSliceImpl implements HardLoop
{
	
	/**
	 * This stays null until getSlices is first called, so code that reads the field directly must
	 * allow for null, as eIsSet does.
	 */
	protected EList<AbstractSlice> slices;
	
	protected static final String COUNT_EDEFAULT = "expr";
	
	protected String count = COUNT_EDEFAULT;
	
	protected HardLoopImpl()
	{
		super();
	}
	
	@Override
	protected EClass eStaticClass()
	{
		return SequencePackage.Literals.HARD_LOOP;
	}
	
	public EList<AbstractSlice> getSlices()
	{
		if (slices == null)
		{
			// Feature ID 0 ties this list's inverse updates back to the slices case in
			// eInverseRemove.
			slices = new EObjectContainmentEList<AbstractSlice>(AbstractSlice.class, this, 0);
		}
		return slices;
	}
	
	public String getCount()
	{
		return count;
	}
	
	public void setCount(String newCount)
	{
		String oldCount = count;
		count = newCount;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 1, oldCount, count));
	}
	
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
	{
		switch (featureID)
		{
			case 0:
			{
				// This runs when a child leaves this container, and it takes the child out of the
				// list without starting another inverse update.
				return ((InternalEList<?>)getSlices()).basicRemove(otherEnd, msgs);
			}
			default:
			{
				return super.eInverseRemove(otherEnd, featureID, msgs);
			}
		}
	}
	
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID)
		{
			case 0:
			{
				return getSlices();
			}
			case 1:
			{
				return getCount();
			}
			default:
			{
				return super.eGet(featureID, resolve, coreType);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue)
	{
		switch (featureID)
		{
			case 0:
			{
				// The list is replaced as a whole: clear runs first, then addAll, so the result
				// matches newValue in order, and an empty collection leaves no children.
				getSlices().clear();
				getSlices().addAll((Collection<? extends AbstractSlice>)newValue);
				return;
			}
			case 1:
			{
				setCount((String)newValue);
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
			case 0:
			{
				getSlices().clear();
				return;
			}
			case 1:
			{
				setCount(COUNT_EDEFAULT);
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
			case 0:
			{
				// Reading the field directly avoids creating the list just to learn that it is
				// empty.
				return slices != null && !slices.isEmpty();
			}
			case 1:
			{
				// Count counts as set only when it differs from "expr", and null differs too, so
				// setCount("expr") makes eIsSet(1) false.
				return COUNT_EDEFAULT == null ? count != null : !COUNT_EDEFAULT.equals(count);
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
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (count: ");
		result.append(count);
		result.append(')');
		return result.toString();
	}
	
}
