/*
 * A model object that holds one containment list of phase tables and nothing else, reached
 * reflectively as feature 0. The list is built on the first getPhaseTable call with this object as
 * its container, so each table has at most one owner. eInverseRemove drops a table when it moves
 * out. Any other feature ID falls through to EObjectImpl.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.PhaseTable;
import com.solrotra.nmr.sequence.PhaseTables;
import com.solrotra.nmr.sequence.SequencePackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class PhaseTablesImpl extends EObjectImpl implements PhaseTables
{
	
	/**
	 * This is null until it is first accessed, and eIsSet checks the field so that the question
	 * does not allocate the list.
	 */
	protected EList<PhaseTable> phaseTable;
	
	protected PhaseTablesImpl()
	{
		super();
	}
	
	@Override
	protected EClass eStaticClass()
	{
		return SequencePackage.Literals.PHASE_TABLES;
	}
	
	public EList<PhaseTable> getPhaseTable()
	{
		if (phaseTable == null)
		{
			phaseTable = new EObjectContainmentEList<PhaseTable>(PhaseTable.class, this, 0);
		}
		return phaseTable;
	}
	
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
	{
		switch (featureID)
		{
			case 0:
			{
				// This runs when a contained table leaves, and it takes the table out without
				// starting another inverse update.
				return ((InternalEList<?>)getPhaseTable()).basicRemove(otherEnd, msgs);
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
				return getPhaseTable();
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
				// The contents are replaced: clear runs first, then addAll, so the result matches
				// newValue in order.
				getPhaseTable().clear();
				getPhaseTable().addAll((Collection<? extends PhaseTable>)newValue);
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
				// Unsetting empties the list but keeps the list object, and eIsSet then reports it
				// as unset.
				getPhaseTable().clear();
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
				// True only when the list exists and holds at least one table.
				return phaseTable != null && !phaseTable.isEmpty();
			}
			default:
			{
				return super.eIsSet(featureID);
			}
		}
	}
	
}
