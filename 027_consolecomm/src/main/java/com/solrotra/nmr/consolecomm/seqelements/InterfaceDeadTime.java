/*
 * Dead time element, type code 9, with a duration and two private filter flags, hold-on and reset.
 * Both flags are false by default and are set independently.
 */
package com.solrotra.nmr.consolecomm.seqelements;

public class InterfaceDeadTime extends InterfaceElem
{
  public int elemType = /*ELEM_DeadTime*/ 9;
  public long duration = 0;
  
  private boolean isFilterHoldOn = false;
  private boolean isFilterReset = false;

  public InterfaceDeadTime()
  {
    this.elemType = /* ELEM_DeadTime*/ 9;
    // Setting both the hiding and the inherited elemType keeps reads through either type at 9.
    super.elemType = /* ELEM_DeadTime*/ 9;
  }
  
  /**
   *  是否 HoldOn
   */
  public boolean isFilterHoldOn()
  {
    return isFilterHoldOn;
  }
  
  /**
   *  设置 HoldOn
   */
  public void setFilterHoldOn(boolean isHoldOn)
  {
    this.isFilterHoldOn = isHoldOn;
  }
  
  /**
   *  当前是否 Reset
   */
  public boolean isFilterReset()
  {
    return isFilterReset;
  }
  
  /**
   *  设置 Reset
   */
  public void setFilterReset(boolean isReset)
  {
    this.isFilterReset = isReset;
  }
}
