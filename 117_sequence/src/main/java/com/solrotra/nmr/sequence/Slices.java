/*
 * Top-level container, reached from Sequence, listing the root AbstractSlice entries.
 */
package com.solrotra.nmr.sequence;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Slices extends EObject {
	EList<AbstractSlice> getSlices();
}
