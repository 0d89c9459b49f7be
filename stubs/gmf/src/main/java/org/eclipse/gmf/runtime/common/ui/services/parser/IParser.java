/*
 * Stand-in for the GMF runtime's IParser: the type our callers hand on; none of its members is
 * called.
 */
package org.eclipse.gmf.runtime.common.ui.services.parser;

public interface IParser {
}
