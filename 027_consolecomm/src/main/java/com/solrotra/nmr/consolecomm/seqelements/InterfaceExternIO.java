package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceExternIO extends InterfaceElem {
    public long duration = 0;                  /* in usec */
    public long outperiod = 0;               /* in usec */
    public long outhigh = 0;                 /* in usec */
    public long outlow = 0;                  /* in usec */
    public long inperiod = 0;                /* in usec */
    public long inhigh = 0;                  /* in usec */
    public long inlow = 0;                   /* in usec */

    public InterfaceExternIO() {
        // This class declares no elemType of its own, so these assignments set the inherited
        // InterfaceElem field to 40.
        elemType = 40;/* ELEM_ExternIO    */
        elemType = 40;/* ELEM_ExternIO    */
    }
}
