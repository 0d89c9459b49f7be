/*
 * Adds nothing to NmrData but a no-argument constructor that names the node "ps".
 */
package com.solrotra.nmr.core.datacenter;

import java.io.Serializable;

/**
 * 脉冲序列模型类.继承NmrData.
 */
public class PsData extends NmrData implements Serializable {

    private static final long serialVersionUID = 1L;

    public PsData() {
        super("ps");
    }

    public PsData(String name) {
        super(name);
    }
}
