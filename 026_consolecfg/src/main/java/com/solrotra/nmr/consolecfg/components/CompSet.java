/*
 * Has no fields and no behaviour, only an empty no-argument constructor.
 */
package com.solrotra.nmr.consolecfg.components;

public class CompSet {

    public CompSet() {
    }

}
