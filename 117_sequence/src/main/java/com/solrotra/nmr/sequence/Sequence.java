/*
 * Root of the model: name, description, dimension and dimfn Strings, plus Channels, Slices and
 * PhaseTables containers, each reached through its own getter and setter. The Slices tree branches
 * through ControlSlice and ends in Slice lists of Element steps.
 */
package com.solrotra.nmr.sequence;

import org.eclipse.emf.ecore.EObject;

public interface Sequence extends EObject {

	String getName();

	void setName(String value);

	String getDescription();

	void setDescription(String value);

	String getDescription_zh_CN();

	void setDescription_zh_CN(String value);

	Channels getChannels();
	
	void setChannels(Channels channels);
	
	Slices getSlices();
	
	void setSlices(Slices slices);
	
	PhaseTables getPhaseTables();
	
	void setPhaseTables(PhaseTables pts);

	String getDimension();

	void setDimension(String dimension);

	String getDimfn();

	void setDimfn(String dimfn);

}
