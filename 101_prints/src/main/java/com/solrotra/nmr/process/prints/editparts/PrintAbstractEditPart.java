/*
 * Common base of the print edit parts; its refreshVisuals only delegates to DPAbstractEditPart.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;

/**
 * <br>
 * <b>功能：</b>打印<br>
 */
public abstract class PrintAbstractEditPart extends DPAbstractEditPart {

    public void refreshVisuals() {

        super.refreshVisuals();
    }
}
