/*
 * Element with no attributes of its own beyond the inherited channel and align.
 */
package com.solrotra.nmr.sequence;

public interface DecOff extends Element {

}
