/*
 * Common supertype for every entry a slice list holds, extending EObject.
 */
package com.solrotra.nmr.sequence;

import org.eclipse.emf.ecore.EObject;

public interface AbstractSlice extends EObject {
}
