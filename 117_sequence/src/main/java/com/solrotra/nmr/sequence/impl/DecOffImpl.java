package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.DecOff;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.ecore.EClass;

/**
 * Adds no features; only its EClass differs from ElementImpl.
 */
public class DecOffImpl extends ElementImpl implements DecOff {

	protected DecOffImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.DEC_OFF;
	}

} //DecOffImpl
