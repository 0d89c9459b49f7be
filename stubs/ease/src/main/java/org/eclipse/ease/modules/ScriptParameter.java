/*
 * Stands in for EASE (org.eclipse.ease): holds only the members our code calls, written from our
 * callers (@ScriptParameter(defaultValue = ScriptParameter.NULL), also written out as the string
 * "org.eclipse.ease.modules.ScriptParameter.null"), not from EASE.
 */
package org.eclipse.ease.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes a parameter of a wrapped method optional: a script that leaves it out passes
 * defaultValue, converted to the parameter's type, or null for NULL.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ScriptParameter {

	String NULL = "org.eclipse.ease.modules.ScriptParameter.null";

	String defaultValue();
}
