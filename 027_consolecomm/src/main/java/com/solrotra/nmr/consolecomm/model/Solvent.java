/*
 * Groups the CS4Nucleus entries for one named solvent and renders them as text or as a solvent XML
 * element that nests each entry's own toXML output in list order.
 */
package com.solrotra.nmr.consolecomm.model;

import java.util.ArrayList;
import java.util.List;

public class Solvent {

    // 溶剂的名字
    private String name;

    private List<CS4Nucleus> shiftList = new ArrayList<>();


    public Solvent() {
    }

    public Solvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CS4Nucleus> getShiftList() {
        return shiftList;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes by the caller show up here;
     * a null list makes addShift and toXML throw.
     */
    public void setShiftList(List<CS4Nucleus> nucleuses) {
        this.shiftList = nucleuses;
    }


    public void addShift(CS4Nucleus nucleus) {
        this.shiftList.add(nucleus);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("solvent: ").append(name).append("\t");
        // Relies on the list's toString, which calls each CS4Nucleus.toString in turn.
        sb.append("shiftList: ").append(shiftList);
        return sb.toString();
    }

    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<solvent name=\"" + this.name + "\">");
        for (CS4Nucleus cs4Nucleus : shiftList) {
            sb.append(cs4Nucleus.toXML());
        }
        sb.append("</solvent>");
        return sb.toString();
    }

}
