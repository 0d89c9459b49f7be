package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceExternOut extends InterfaceElem {
    public long duration = 0;                  /* in usec */
    public int port0 = 0;                         /* state of port0   */
    public int port1 = 0;                         /* state of port1   */

    public InterfaceExternOut() {
        // Without its own elemType field, this class sets InterfaceElem's field to 41 directly.
        elemType = 41;/* ELEM_ExternOut   */
        elemType = 41;/* ELEM_ExternOut   */
    }
}
