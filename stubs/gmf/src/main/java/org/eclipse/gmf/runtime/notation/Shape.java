/*
 * Stand-in for the GMF notation model's Shape (a node that is its own shape style), which the
 * 2007 notation jar we build on lacks. That model has no Shape class, so no view is ever one: code
 * that tells shapes apart from other views finds none.
 */
package org.eclipse.gmf.runtime.notation;

public interface Shape extends Node, ShapeStyle {
}
