/*
 * Holds one nucleus's chemical-shift data: its name, a chemical shift, a reference shift and an
 * optional list of further shifts, all labelled as ppm when written out as XML. The string
 * constructor and the string setters parse text with Double.valueOf, so bad text throws
 * NumberFormatException and null throws NullPointerException. toString and toXML render the same
 * fields in the same order, and add the extra shifts only when that list is non-null and
 * non-empty.
 */
package com.solrotra.nmr.consolecomm.model;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class CS4Nucleus {
    // 核素的名字
    private String nucleusName;
    // 化学位移
    private double chemicalShift;
    // 参考位移
    private double refShift;

    /**
     * Starts as an empty LinkedList; setAllShifts may replace it with any list, including null,
     * and both renderers check for null before using it.
     */
    private List<Double> allShifts = new LinkedList<>();

    public List<Double> getAllShifts() {
        return allShifts;
    }

    public void setAllShifts(List<Double> allShifts) {
        this.allShifts = allShifts;
    }


    public CS4Nucleus() {

    }


    public CS4Nucleus(String nucleusName) {
        this.nucleusName = nucleusName;

    }

    public CS4Nucleus(String nucleusName, double chemicalShift, double ref, double width, double refShift) {
        this.nucleusName = nucleusName;
        this.chemicalShift = chemicalShift;
        this.refShift = refShift;
    }

    public CS4Nucleus(String name, String chemicalShift, String refShift) {
        this.nucleusName = name;
        this.chemicalShift = Double.valueOf(chemicalShift);
        this.refShift = Double.valueOf(refShift);
    }

    public String getName() {
        return nucleusName;
    }

    public void setName(String nucleusName) {
        this.nucleusName = nucleusName;
    }

    public double getChemicalShift() {
        return chemicalShift;
    }

    public void setChemicalShift(double chemicalShift) {
        this.chemicalShift = chemicalShift;
    }


    public double getRefShift() {
        return refShift;
    }

    public void setRefShift(double refShift) {
        this.refShift = refShift;
    }


    public void setChemicalShift(String chemicalShift) {
        this.chemicalShift = Double.valueOf(chemicalShift);
    }


    public void setRefShift(String refShift) {
        this.refShift = Double.valueOf(refShift);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each field is followed by a tab, so the result always ends with a tab, e.g. "nucleus:
        // 1H\tchemicalShift: 7.26\trefShift: 0.0\t".
        sb.append("nucleus: ").append(nucleusName).append("\t");
        sb.append("chemicalShift: ").append(chemicalShift).append("\t");
        sb.append("refShift: ").append(refShift).append("\t");
        if (null != allShifts && !allShifts.isEmpty()) {
            // Joins the shifts with commas and no spaces, e.g. [7.26, 1.56] gives "7.26,1.56".
            String allshiftStr = allShifts.stream().
                    map(String::valueOf).collect(Collectors.joining(","));
            sb.append("allshift:").append(allshiftStr).append("\t");
        }


        return sb.toString();
    }


    public String toXML() {
        StringBuilder sb = new StringBuilder();
        // Built by plain string concatenation: name "1H", shift 7.26 and reference 0.0 give a
        // nucleus element whose chemicalshift and referenceshift children hold 7.26 and 0.0, each
        // with unit ppm.
        sb.append("<nucleus name = \"" + nucleusName + "\">");
        sb.append("<chemicalshift unit=\"ppm\">" + chemicalShift + "</chemicalshift>");
        sb.append("<referenceshift unit=\"ppm\">" + refShift + "</referenceshift>");
        if (null != allShifts && !allShifts.isEmpty()) {
            String allshiftStr = allShifts.stream().
                    map(String::valueOf).collect(Collectors.joining(","));
            sb.append("<allshift unit=\"ppm\">" + allshiftStr + "</allshift>");
        }

        sb.append("</nucleus>");
        return sb.toString();
    }

}
