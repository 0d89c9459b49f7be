/*
 * Composite pulse RAM table: a head with point count and index, the pulse settings, and two
 * element vectors for the pulse and its supercycles.
 */
package com.solrotra.nmr.consolecomm.seqelements;

import com.solrotra.nmr.consolecomm.params.BaseParam;

import java.util.Vector;

public class CompositePulseTableParam extends BaseParam
{
  public RamTableHeadParam head;
  
  public long compositePulseTime = 0;
  public double freqOffset = 0;
  public double phase = 0;
  public long power = 0;
  public int channelNo = 0;

  public Vector<InterfaceElem> compositePulseElem = null;

  public Vector<InterfaceElem> supercycles = null;

  public CompositePulseTableParam()
  {
    // Gives each default instance its own head and empty vectors, so entries can be added at once.
    this.head = new RamTableHeadParam();
    this.compositePulseElem = new Vector<InterfaceElem>();
    this.supercycles = new Vector<InterfaceElem>();
  }

  public CompositePulseTableParam(RamTableHeadParam headParam, Vector<InterfaceElem> itfElemVector,
      Vector<InterfaceElem> superCycle)
  {
    // Keeps the passed references, so null arguments leave null fields and the caller's vectors
    // are shared.
    this.head = headParam;
    this.compositePulseElem = itfElemVector;
    this.supercycles = superCycle;
  }
}
