/*
 * A contract for laying out the child models of a DPElement.
 */
package com.solrotra.nmr.process.prints.layout;

import com.solrotra.nmr.process.common.editor.models.DPElement;

public interface IPrintModelLayout {
    public abstract void layout(DPElement parent);
}
