/*
 * Slice kind that adds no fields or behaviour; it only reports the STAGE metaclass for reflective
 * code.
 */
package com.solrotra.nmr.sequence.impl;

import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.Stage;

import org.eclipse.emf.ecore.EClass;

public class StageImpl extends AbstractSliceImpl implements Stage {
	protected StageImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SequencePackage.Literals.STAGE;
	}

}
