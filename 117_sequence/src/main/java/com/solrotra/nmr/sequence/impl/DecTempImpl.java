package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.DecTemp;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.ecore.EClass;

/**
 * Adds no features; only its EClass differs from ElementImpl.
 */
public class DecTempImpl extends ElementImpl implements DecTemp {

	protected DecTempImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.DEC_TEMP;
	}

} //DecTempImpl
