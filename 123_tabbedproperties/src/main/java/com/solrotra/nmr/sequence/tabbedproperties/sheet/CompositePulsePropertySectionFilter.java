/*
 * Accepts an object for the CompositePulse property section when it is a CompositePulseEditPart,
 * or a structured selection whose first element is one. Anything else, including an empty
 * selection, yields false.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.CompositePulseEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

public class CompositePulsePropertySectionFilter implements IFilter {
    public boolean select(Object toTest) {
        if(toTest instanceof IStructuredSelection){
            Object inputObject = ((IStructuredSelection)toTest).getFirstElement();
            
            if(inputObject instanceof CompositePulseEditPart){
                return true;
            }
        }
        if(toTest instanceof CompositePulseEditPart){
            return true;
        }
        return false;
    }
}
