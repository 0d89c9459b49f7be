/*
 * Adds no features to GradientImpl; eStaticClass only reports the GF EClass for EMF reflection.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.Gf;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.emf.ecore.EClass;

public class GfImpl extends GradientImpl implements Gf {

	protected GfImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.GF;
	}

} //GfImpl
