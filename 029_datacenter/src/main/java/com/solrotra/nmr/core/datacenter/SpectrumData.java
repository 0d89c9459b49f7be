/*
 * An AbstractFidSpectrumData that every constructor marks as derived and that carries a free-form
 * spectype string. The no-argument form names itself "spec"; the other forms pass their arguments
 * to the parent unchanged before setting the flag.
 */
package com.solrotra.nmr.core.datacenter;

import com.solrotra.nmr.common.struct.CommonStruct;

import java.util.List;

public class SpectrumData extends AbstractFidSpectrumData {

    private static final long serialVersionUID = 20160201L;
    /**
     * Defaults to "rrr-iii"; setSpectype stores any string, null included, without checking it.
     */
    private String spectype = "rrr-iii";

    public SpectrumData() {
        super("spec");
        this.setDerived(true);
    }

    public SpectrumData(String name) {
        super(name);
        this.setDerived(true);
    }

    public SpectrumData(INmrData parent, String name) {
        super(parent, name);
        this.setDerived(true);
    }

    public SpectrumData(String name, CommonStruct.Dimension dimension) {
        super(name, dimension);

        this.setDerived(true);
    }

    public SpectrumData(String name, CommonStruct.Dimension dimension, List<Trace> traces) {
        super(name, dimension, traces);

        this.setDerived(true);
    }

    public SpectrumData(String name, CommonStruct.Dimension dimension, int pointNum, int traceNum) {
        super(name, dimension, pointNum, traceNum);

        this.setDerived(true);
    }

    public String getSpectype() {
        return spectype;
    }

    public void setSpectype(String spectype) {
        this.spectype = spectype;
    }

}
