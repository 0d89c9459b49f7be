/*
 * Lets the Acquire section apply to a structured selection whose first element is an
 * AcquireEditPart, or to an AcquireEditPart passed directly. Anything else, including an empty
 * selection, gives false.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.AcquireEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

public class AcquirePropertySectionFilter implements IFilter {

	@Override
	public boolean select(Object toTest) {
		if (toTest instanceof IStructuredSelection) {
			Object obj = ((IStructuredSelection)toTest).getFirstElement();
			if(obj instanceof AcquireEditPart)
				return true;
		} 
		if( toTest instanceof AcquireEditPart ) {
			return true ;
		}
		return false;
	}

}
