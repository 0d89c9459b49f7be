/*
 * Container exposing the EMF list of PhaseTable entries for a Sequence.
 */
package com.solrotra.nmr.sequence;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface PhaseTables extends EObject {
	EList<PhaseTable> getPhaseTable();
}
