/*
 * Rebuilds the simulation view inside a stored `Group` on each selection event; `setParentCompo`
 * must supply the `Group` before any selection fires.
 */
package com.solrotra.nmr.sequence.shapekit.handlers;

import com.solrotra.nmr.sequence.shapekit.util.SWTUtils;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Group;

/**
 * @Description 函数选择变化触发器
 *
 */
public class SimHandler implements SelectionListener {
    private Group group;

    public void setParentCompo(Group parentCompo) {
        group = parentCompo;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        SWTUtils.createSimView(group);
    }


    /**
     * Default selection is ignored.
     */
    @Override
    public void widgetDefaultSelected(SelectionEvent e) {

    }

}
