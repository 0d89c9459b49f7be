/*
 * Declares an empty public class with no fields or methods.
 */
package com.solrotra.nmr.process.diagram.handlers;

public class ToggleHandlerHelper {

}
