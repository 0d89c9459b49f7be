/*
 * Channel entry with a type whose set state is tracked by unsetType and isSetType, plus name, id
 * and decmode Strings.
 */
package com.solrotra.nmr.sequence;

import org.eclipse.emf.ecore.EObject;

public interface Channel extends EObject {

	ChannelType getType();

	void setType(ChannelType value);

	void unsetType();

	boolean isSetType();

	String getName();

	void setName(String value);

	String getId();

	void setId(String value);

	String getDecmode();

	void setDecmode(String value);

}
