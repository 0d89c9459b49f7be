/*
 * Base of every step a Slice lists, carrying a channel String and an Align.
 */
package com.solrotra.nmr.sequence;

import org.eclipse.emf.ecore.EObject;

public interface Element extends EObject {

	String getChannel();

	void setChannel(String channel);

	Align getAlign();

	void setAlign(Align align);
}
