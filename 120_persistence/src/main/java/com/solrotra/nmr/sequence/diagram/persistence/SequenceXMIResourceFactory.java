/*
 * Replaces the parent's resource creation so that each URI gets a new SequenceXMIResource instead
 * of a plain XMI resource.
 */
package com.solrotra.nmr.sequence.diagram.persistence;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

public class SequenceXMIResourceFactory extends XMIResourceFactoryImpl implements Resource.Factory {
	@Override
	public Resource createResource(URI uri) {
		SequenceXMIResource result = new SequenceXMIResource(uri);
		return result;
	}
}
