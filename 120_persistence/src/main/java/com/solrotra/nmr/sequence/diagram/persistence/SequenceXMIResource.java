package com.solrotra.nmr.sequence.diagram.persistence;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.XMLLoad;
import org.eclipse.emf.ecore.xmi.XMLSave;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * The resource of a pulse sequence file (*.ps): XMI whose elements are named after the classes of
 * their objects, read by SequenceXMILoad and written by SequenceXMISave.
 */
public class SequenceXMIResource extends XMIResourceImpl {

	public SequenceXMIResource(URI uri) {
		super(uri);
	}

	@Override
	protected XMLLoad createXMLLoad() {
		return new SequenceXMILoad(createXMLHelper());
	}

	@Override
	protected XMLSave createXMLSave() {
		return new SequenceXMISave(createXMLHelper());
	}
}
