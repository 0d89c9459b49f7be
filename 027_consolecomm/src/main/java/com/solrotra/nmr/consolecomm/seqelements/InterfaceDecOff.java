/*
 * DecOff element, type code 39, whose only setting is a duration.
 */
package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceDecOff extends InterfaceElem
{
  public int elemType = /* ELEM_DecOff*/ 39;
  public long duration = 0;

  public InterfaceDecOff()
  {
    this.elemType = /* ELEM_DecOff*/ 39;
    super.elemType = 39;/* ELEM_DecOff*/
  }
}
