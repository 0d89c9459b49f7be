/*
 * Groups a solvent name with its list of CS4Nucleus shift entries. toXML wraps each entry's own
 * XML in a solvent element, in list order.
 */
package com.solrotra.nmr.common.model;

import java.util.ArrayList;
import java.util.List;

public class Solvent
{

  private String name;

  private List<CS4Nucleus> shiftList = new ArrayList<CS4Nucleus>();

  public Solvent()
  {

  }

  public Solvent(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public List<CS4Nucleus> getShiftList()
  {
    return shiftList;
  }

  /**
   * Stores the given list itself, so addShift then appends to the caller's list. After a null list
   * is set, addShift and toXML throw NullPointerException.
   */
  public void setShiftList(List<CS4Nucleus> nucleuses)
  {
    this.shiftList = nucleuses;
  }

  public void addShift(CS4Nucleus nucleus)
  {
    this.shiftList.add(nucleus);
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("solvent: ").append(name).append("\t");
    sb.append("shiftList: ").append(shiftList);
    return sb.toString();
  }

  public String toXML()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("<solvent name=\"" + name + "\">");
    for (CS4Nucleus cs4Nucleus : shiftList)
    {
      sb.append(cs4Nucleus.toXML());
    }
    sb.append("</solvent>");
    return sb.toString();
  }
}
