/*
 * Decides whether the DecOff property section applies: it accepts a DecOffEditPart, or a
 * structured selection whose first element is one. Only that first element is checked, and
 * anything else returns false.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.DecOffEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

public class DecOffPropertySectionFilter implements IFilter {

    public boolean select(Object toTest) {
        if(toTest instanceof IStructuredSelection){
            Object inputObject = ((IStructuredSelection)toTest).getFirstElement();
            if(inputObject instanceof DecOffEditPart){
                return true;
            }
        }
        if(toTest instanceof DecOffEditPart){
            return true;
        }
        return false;
    }
}
