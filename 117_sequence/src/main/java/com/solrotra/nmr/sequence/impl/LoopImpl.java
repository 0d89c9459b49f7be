/*
 * A loop slice model object that owns an ordered list of child slices and two strings: count,
 * which defaults to "expr", and index, which defaults to "index". The child list is created lazily
 * as a containment list, so each added slice takes this loop as its container, and eInverseRemove
 * removes a slice when it moves elsewhere. Reflective calls map feature 0 to slices, 1 to count
 * and 2 to index, and any other ID goes to AbstractSliceImpl.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.AbstractSlice;
import com.solrotra.nmr.sequence.Loop;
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

public class LoopImpl extends AbstractSliceImpl implements Loop
{
	
	/**
	 * This stays null until getSlices runs, and eIsSet reads the field directly so that asking
	 * does not force the list to be created.
	 */
	protected EList<AbstractSlice> slices;
	
	protected static final String COUNT_EDEFAULT = "expr";
	
	protected String count = COUNT_EDEFAULT;
	
	protected static final String INDEX_EDEFAULT = "index";
	
	protected String index = INDEX_EDEFAULT;
	
	protected LoopImpl()
	{
		super();
	}
	
	@Override
	protected EClass eStaticClass()
	{
		return SequencePackage.Literals.LOOP;
	}
	
	public EList<AbstractSlice> getSlices()
	{
		if (slices == null)
		{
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
		// Feature IDs 1 for count and 2 for index must agree with the cases in eGet, eSet, eUnset
		// and eIsSet.
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 1, oldCount, count));
	}
	
	public String getIndex()
	{
		return index;
	}
	
	public void setIndex(String newIndex)
	{
		String oldIndex = index;
		index = newIndex;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 2, oldIndex, index));
	}
	
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
	{
		switch (featureID)
		{
			case 0:
			{
				// This runs when a child leaves this loop, and it takes the child out of the list
				// without starting another inverse update.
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
			case 2:
			{
				return getIndex();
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
				// Clearing before addAll makes the list equal to newValue instead of appending to
				// it, so an empty collection empties the loop.
				getSlices().clear();
				getSlices().addAll((Collection<? extends AbstractSlice>)newValue);
				return;
			}
			case 1:
			{
				setCount((String)newValue);
				return;
			}
			case 2:
			{
				setIndex((String)newValue);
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
				// Unset restores the default string rather than null, so afterwards eIsSet(1) is
				// false.
				setCount(COUNT_EDEFAULT);
				return;
			}
			case 2:
			{
				setIndex(INDEX_EDEFAULT);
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
				// A list that was never created and a list that was emptied both report unset.
				return slices != null && !slices.isEmpty();
			}
			case 1:
			{
				return COUNT_EDEFAULT == null ? count != null : !COUNT_EDEFAULT.equals(count);
			}
			case 2:
			{
				return INDEX_EDEFAULT == null ? index != null : !INDEX_EDEFAULT.equals(index);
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
		// For a fresh loop the suffix reads " (count: expr, index: index)"; slices are not
		// printed.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (count: ");
		result.append(count);
		result.append(", index: ");
		result.append(index);
		result.append(')');
		return result.toString();
	}
	
}
