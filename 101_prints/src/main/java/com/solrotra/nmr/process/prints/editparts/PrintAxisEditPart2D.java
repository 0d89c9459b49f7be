/*
 * Ruler for 2D prints: it keeps all PrintAxisEditPart behaviour but installs PrintAxisMovePolicy2D
 * under its own role, in place of the base move policy.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.prints.editpolicys.PrintAxisMovePolicy2D;

/**
 * 2d打印坐标尺控制器
 *
 */
public class PrintAxisEditPart2D extends PrintAxisEditPart {

    public PrintAxisEditPart2D() {
        super();
    }

    /**
     *@see com.solrotra.nmr.process.prints.editparts.PrintAxisEditPart#createEditPolicies()
     */
    protected void createEditPolicies() {
        installEditPolicy("PrintMovePolicy_Role_2D", new PrintAxisMovePolicy2D());
    }
}
