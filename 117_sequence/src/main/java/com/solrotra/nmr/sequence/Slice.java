/*
 * Slice holding the ordered EList of Element steps rather than nested slices.
 */
package com.solrotra.nmr.sequence;

import org.eclipse.emf.common.util.EList;

public interface Slice extends AbstractSlice {
	EList<Element> getElements();
}
