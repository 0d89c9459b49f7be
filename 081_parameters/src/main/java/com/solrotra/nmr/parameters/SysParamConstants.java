/*
 * Element and attribute names for the XML form of system parameter files, grouped by tag and then
 * by attribute.
 */
package com.solrotra.nmr.parameters;

public class SysParamConstants
{
    public static final String PARAM_TAG_ROOT = "parameters";
    public static final String PARAM_TAG_ITEM = "param";
    public static final String PARAM_TAG_RULE = "rule";
    public static final String PARAM_TAG_TRIGGER = "trig";
    public static final String PARAM_TAG_GROUP = "group";
    
    /**
     * Attribute keys read on each param element; "allowarray" marks parameters permitted to hold
     * lists.
     */
    public static final String PARAM_TAG_ATTRIBUTE_NAME = "name";
    public static final String PARAM_TAG_ATTRIBUTE_TYPE = "type";
    public static final String PARAM_TAG_ATTRIBUTE_DIGITS = "digits";
    public static final String PARAM_TAG_ATTRIBUTE_VALUE = "value";
    public static final String PARAM_TAG_ATTRIBUTE_MAX = "max";
    public static final String PARAM_TAG_ATTRIBUTE_MIN = "min";
    public static final String PARAM_TAG_ATTRIBUTE_ALLOWARRAY = "allowarray";
	public static final String PARAM_TAG_ATTRIBUTE_GROUP = "group";
}
