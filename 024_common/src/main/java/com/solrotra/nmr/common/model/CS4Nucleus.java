/*
 * Holds one nucleus's chemical shift and reference shift, written out in ppm, plus an optional
 * list of further shifts. The text constructor and the text setters parse with Double.valueOf.
 * toString and toXML render the same values and add the list only when it is non-null and
 * non-empty.
 */
package com.solrotra.nmr.common.model;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class CS4Nucleus
{
  private String nucleusName;

  private double chemicalShift;

  private double refShift;

  /**
   * Starts as an empty list. setAllShifts may replace it with any list, null included, and both
   * renderers skip a null list.
   */
  private List<Double> allShifts = new LinkedList<>();

  public CS4Nucleus() {
  }
  
  public CS4Nucleus(String nucleusName)
  {
    this.nucleusName = nucleusName;
  }

  // ref and width are accepted but not stored
  public CS4Nucleus(String nucleusName, double chemicalShift, double ref, double width, double refShift)
  {
    this.nucleusName = nucleusName;
    this.chemicalShift = chemicalShift;
    this.refShift = refShift;
  }

  /**
   * Double.valueOf throws NumberFormatException for non-numeric text and NullPointerException for
   * null, so "7.26" becomes 7.26 but "abc" fails.
   */
  public CS4Nucleus(String name, String chemicalShift, String refShift)
  {
    this.nucleusName = name;
    this.chemicalShift = Double.valueOf(chemicalShift);
    this.refShift = Double.valueOf(refShift);
  }

  public String getName()
  {
    return nucleusName;
  }

  public void setName(String name)
  {
    this.nucleusName = name;
  }

  public double getChemicalShift()
  {
    return chemicalShift;
  }

  public void setChemicalShift(double chemicalShift)
  {
    this.chemicalShift = chemicalShift;
  }

  public double getRefShift()
  {
    return refShift;
  }

  public void setRefShift(double refShift)
  {
    this.refShift = refShift;
  }

  public void setChemicalShift(String chemicalShift)
  {
    this.chemicalShift = Double.valueOf(chemicalShift);
  }

  public void setRefShift(String refShift)
  {
    this.refShift = Double.valueOf(refShift);
  }

  /**
   * Returns the stored list itself, so a caller's changes to it show up in later toString and
   * toXML output.
   */
  public List<Double> getAllShifts()
  {
    return allShifts;
  }

  public void setAllShifts(List<Double> allShifts)
  {
    this.allShifts = allShifts;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("nucleus: ").append(nucleusName).append("\t");
    sb.append("chemicalShift: ").append(chemicalShift).append("\t");
    sb.append("refShift: ").append(refShift).append("\t");

    if (allShifts != null && !allShifts.isEmpty())
    {
      // Joins the values with commas and no spaces, so [1.0, 2.5] gives "allshift:1.0,2.5".
      String allshiftStr = allShifts.stream().map(String::valueOf).collect(Collectors.joining(","));
      sb.append("allshift:").append(allshiftStr).append("\t");
    }

    return sb.toString();
  }

  public String toXML()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("<nucleus name = \"" + nucleusName + "\">");
    sb.append("<chemicalshift unit=\"ppm\">" + chemicalShift + "</chemicalshift>");
    sb.append("<referenceshift unit=\"ppm\">" + refShift + "</referenceshift>");
    if (allShifts != null && !allShifts.isEmpty())
    {
      String allshiftStr = allShifts.stream().map(String::valueOf).collect(Collectors.joining(","));
      sb.append("<allshift unit=\"ppm\">" + allshiftStr + "</allshift>");
    }
    sb.append("</nucleus>");
    return sb.toString();
  }

}
