/*
 * Plugs SequenceSAXXMIHandler into EMF's XMI loading by returning it as the SAX handler, built
 * from this loader's resource, helper and options.
 */
package com.solrotra.nmr.sequence.diagram.persistence;

import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.impl.XMILoadImpl;
import org.xml.sax.helpers.DefaultHandler;

public class SequenceXMILoad extends XMILoadImpl {

	public SequenceXMILoad(XMLHelper helper) {
		super(helper);
	}

	@Override
	protected DefaultHandler makeDefaultHandler() {
	    return new SequenceSAXXMIHandler(resource, helper, options);
	}
}
