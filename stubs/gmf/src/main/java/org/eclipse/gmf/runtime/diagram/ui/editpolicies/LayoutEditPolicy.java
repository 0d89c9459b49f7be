/*
 * Stand-in for the GMF runtime's LayoutEditPolicy: our callers subclass it like GEF's.
 */
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

public abstract class LayoutEditPolicy extends org.eclipse.gef.editpolicies.LayoutEditPolicy {
}
