/*
 * Delay element with type code 0, the same value InterfaceElem defaults to.
 */
package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceDelay extends InterfaceElem
{
  public int elemType = /*ELEM_Delay*/ 0;
  public long duration = 0;  /* usec */

  public InterfaceDelay()
  {
    this.elemType = /* ELEM_Delay*/ 0;
    super.elemType = 0;/* ELEM_Delay*/
  }

}
