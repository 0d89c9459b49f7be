/*
 * Reads sequence XMI whose element tags name the object's class rather than its containing
 * feature. processElement keeps each tag's local name as the type to build and hands the parent
 * handler a feature name instead, and getXSIType then returns that kept type.
 */
package com.solrotra.nmr.sequence.diagram.persistence;

import java.util.Map;

import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.SAXXMIHandler;

public class SequenceSAXXMIHandler extends SAXXMIHandler {
	private String type;
	public SequenceSAXXMIHandler(final XMLResource xmiResource, final XMLHelper helper, final Map<?, ?> options) {
		super(xmiResource, helper, options);
	}

	@Override
    protected void processElement(final String name, final String prefix, final String localName) {
		// Saved before the tag is renamed, because getXSIType returns this field instead of
		// reading an xsi:type attribute.
		this.type = localName;
        super.processElement(this.getFeatureNameByObjectName(name), prefix, this.getFeatureNameByObjectName(localName));
    }

    @Override
    protected String getXSIType() {
        return this.type;
    }

	private String getFeatureNameByObjectName(final String objectName) {
		// Tags not listed pass through unchanged, so "Delay" becomes "Elements" while any other
		// tag keeps its own name.
		return switch (objectName) {
		case "Loop","If","Stage","HardLoop","Slice" -> "Slices";
		case "Gp","Gf","Gx","Gy","Gz", "Gs","Pulse", "ShapePulse", 
				"Delay", "ExternOut","GradBlank", "GradUnBlank", 
				"Acquire", "CompositePulse", "DecTemp", "DecOn", 
				"DecOff", "RfDetect", "Shim", "ShapeGradient" ,
				"SweepFreqPulse", "Gradient"-> "Elements";
		default -> objectName;
		};
	}
}
