/*
 * Shim element, type code 11, listing gradient channels and their values, with a duration in
 * microseconds.
 */
package com.solrotra.nmr.consolecomm.seqelements;

import java.util.ArrayList;
import java.util.List;

public class InterfaceShim extends InterfaceElem {
    public int  elemType = 11/*  ELEM_Shim */;
    /**
     * Kept apart from the list sizes, and nothing here keeps them equal.
     */
    public int channNum = 0;    /* 要调节的梯度通道数量 */
    public List<Integer> shimChannels = new ArrayList<Integer>();  /* 调节的梯度通道号列表 */
    public List<Integer> shimValue = new ArrayList<Integer>();  /* 调节的梯度值 */
    public long duration = 0;              /* in microseconds */

    public InterfaceShim() {
        elemType = 11;/* ELEM_Shim */
        super.elemType = 11/*  ELEM_Shim */;
    }
}
