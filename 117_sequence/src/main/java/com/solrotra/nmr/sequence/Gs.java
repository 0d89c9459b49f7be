/*
 * Gradient subtype that declares nothing further, relying on inherited amplitude and duration.
 */
package com.solrotra.nmr.sequence;

public interface Gs extends Gradient {

}
