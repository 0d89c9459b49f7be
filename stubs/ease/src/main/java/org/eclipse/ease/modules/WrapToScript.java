/*
 * Stands in for EASE (org.eclipse.ease): holds only the members our code calls, written from our
 * callers (@WrapToScript and @WrapToScript(alias = "...") on module methods), not from EASE.
 */
package org.eclipse.ease.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public module method that loadModule puts into the engine as a function of the
 * method's name and, when alias is given, of the alias too.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WrapToScript {

	String alias() default "";
}
