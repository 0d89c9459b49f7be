/*
 * Container exposing the EMF list of Channel entries for a Sequence.
 */
package com.solrotra.nmr.sequence;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Channels extends EObject {
	EList<Channel> getChannel();
}
