/*
 * Property ids shared by the property sources; each string is both a descriptor id and a case
 * matched in getPropertyValue.
 */
package com.solrotra.nmr.autonavigator.ui.propertysheet.sections;

public interface IPropertyConstants {
	public final String NAME = "name";
	public final String PATH = "path";
	public final String LOCATION = "location" ;
	public final String LAST_MODIFIED = "lastmodified" ;
	public final String TYPE = "type";
	public final String VENDOR = "vendor";
	public final String TITLE = "title";
}
