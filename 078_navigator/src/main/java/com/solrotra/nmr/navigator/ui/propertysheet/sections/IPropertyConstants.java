/*
 * String IDs that link the property descriptors to the values returned by the property sources in
 * this package.
 */
package com.solrotra.nmr.navigator.ui.propertysheet.sections;

public interface IPropertyConstants {
	public static final String NAME = "name";
	public static final String PATH = "path";
	public static final String LOCATION = "location";
	public static final String LAST_MODIFIED = "lastmodified";
	public static final String TYPE = "type";
	public static final String VENDOR = "vendor";
	public static final String TITLE = "title";
}
