/*
 * An empty public class in the paramsync package; it declares no fields, methods or constructors
 * beyond the implicit default.
 */
package com.solrotra.nmr.sequence.diagram.diagrameditor.paramsync;

public class ParameterSync {
	
	
	

}
