package com.solrotra.nmr.sequence.diagram.part;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.tooling.runtime.update.UpdaterNodeDescriptor;

/**
 * @generated
 */
public class SequenceNodeDescriptor extends UpdaterNodeDescriptor {
	
	/**
	 * @generated
	 */
	public SequenceNodeDescriptor(EObject modelElement, int visualID) {
		super(modelElement, visualID);
	}
	
}
