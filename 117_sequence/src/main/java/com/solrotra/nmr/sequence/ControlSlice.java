/*
 * Slice that nests further AbstractSlice entries, so slices can form a tree.
 */
package com.solrotra.nmr.sequence;

import org.eclipse.emf.common.util.EList;

public interface ControlSlice extends AbstractSlice {
	EList<AbstractSlice> getSlices();
}
