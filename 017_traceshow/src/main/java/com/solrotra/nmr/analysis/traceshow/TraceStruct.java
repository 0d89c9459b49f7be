/*
 * Holds the Orientation enum, whose constants pair a plane axis or axis pair with the label that
 * toString returns; for example, F3F2 gives "F3-F2".
 */
package com.solrotra.nmr.analysis.traceshow;

public class TraceStruct {

    /**
     * 二维平面内坐标轴方向,如水平轴可能对应与F2或F1(对二维专用)
     * 
     *
     */
    public enum Orientation {
        F2("F2"), F1("F1"), F3F2("F3-F2"), F3F1("F3-F1"), F2F1("F2-F1");

        private String str = "";

        Orientation(String str) {
            this.str = str;
        }

        @Override
        public String toString() {
            return str;
        }
    }
}
