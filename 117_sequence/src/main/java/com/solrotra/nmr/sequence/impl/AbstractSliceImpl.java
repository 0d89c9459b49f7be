package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.AbstractSlice;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Base of SliceImpl, StageImpl, LoopImpl, IfImpl and HardLoopImpl; declares no features.
 */
public abstract class AbstractSliceImpl extends EObjectImpl implements AbstractSlice {

	protected AbstractSliceImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.ABSTRACT_SLICE;
	}

} //AbstractSliceImpl
