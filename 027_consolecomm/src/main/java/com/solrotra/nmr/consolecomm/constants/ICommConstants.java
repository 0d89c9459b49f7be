/*
 * Three separator strings: between parameters, array items, and name from value.
 */
package com.solrotra.nmr.consolecomm.constants;

public interface ICommConstants {
	public String paraSeperate = "|";
	public String arrSeperate = "*";
	public String equalSeperate = "=";
}
