package com.solrotra.nmr.experiment.template.util;

/**
 * command parameter constants.
 */
public interface ICommandConstants {

	/**
	 * system command parameter.
	 */
	public static final String SYSTEM = "system";
	/**
	 * template parameter.
	 */
	public static final String TEMPLATE = "template";
}
