/*
 * A manual shim contract: set takes a name and an int, get returns an int by name, and there are
 * two Python commands.
 */
package com.solrotra.nmr.common.interfaces;

public interface IManualShimCommand {

	void setshimvalue(String string, int index) throws Exception;

	int getshimvalue(String string) throws Exception;
	
	void ssh4PythonCommand();
	
	void lsh4PythonCommand();

}
