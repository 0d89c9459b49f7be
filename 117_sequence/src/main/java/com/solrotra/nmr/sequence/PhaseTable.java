/*
 * Pairs an id with a value, both held as Strings.
 */
package com.solrotra.nmr.sequence;

import org.eclipse.emf.ecore.EObject;

public interface PhaseTable extends EObject {
	String getId();

	void setId(String id);

	String getValue();

	void setValue(String value);
}
