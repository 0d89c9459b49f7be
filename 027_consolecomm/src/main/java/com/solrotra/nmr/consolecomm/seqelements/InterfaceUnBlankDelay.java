/*
 * UnBlankDelay element with a duration. 37 is its type code, set in both elemType fields.
 */
package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceUnBlankDelay extends InterfaceElem
{
  public int elemType = 37;
  public long duration = 0;

  public InterfaceUnBlankDelay()
  {
    this.elemType = 37;
    super.elemType = 37;
  }
}
