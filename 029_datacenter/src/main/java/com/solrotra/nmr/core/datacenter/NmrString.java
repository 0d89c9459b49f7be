/*
 * Holds a named data node whose content is kept as text, set from a name and a string.
 */
package com.solrotra.nmr.core.datacenter;

import java.io.Serializable;

/**
 * 以字符串保存的数据节点，例如从数据文件读出的温度、锁场值、转速信息.继承NmrData.
 */
public class NmrString extends NmrData implements Serializable {

    private static final long serialVersionUID = 1L;
    private String value = "";

    public NmrString(String name, String value) {
        super(name);
        this.value = value;
    }
}
