package com.solrotra.nmr.sequence.core.util;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.tooling.runtime.update.UpdaterNodeDescriptor;

/**
 * @generated
 */
public class SequenceNodeDescriptor extends UpdaterNodeDescriptor {

	public SequenceNodeDescriptor(EObject modelElement, int visualID) {
		super(modelElement, visualID);
	}

}
