/*
 * Lets the Channel section apply to a structured selection whose first element is a
 * ChannelEditPart, or to a ChannelEditPart passed directly. Anything else, including an empty
 * selection, gives false.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.ChannelEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ChannelPropertySectionFilter implements IFilter {

	@Override
	public boolean select(Object toTest) {
		if (toTest instanceof IStructuredSelection) {
			Object obj = ((IStructuredSelection)toTest).getFirstElement();
			if(obj instanceof ChannelEditPart)
				return true;
		} 
		if( toTest instanceof ChannelEditPart ) {
			return true ;
		}
		return false;
	}

}
