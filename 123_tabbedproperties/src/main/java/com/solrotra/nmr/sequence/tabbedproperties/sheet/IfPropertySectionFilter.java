/*
 * Accepts an IfEditPart given directly or as the first element of a structured selection; anything
 * else, including an empty selection, is rejected.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.IfEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * IF结点属性视图过滤器
 * 
 */
public class IfPropertySectionFilter implements IFilter {

	@Override
	public boolean select(Object toTest) {

		if (toTest instanceof IStructuredSelection)
		{
			Object input = ((IStructuredSelection)toTest).getFirstElement();
			if (input instanceof IfEditPart)
			{
				return true;
			}
		}

		if (toTest instanceof IfEditPart)
		{
			return true;
		}
		
		return false;
	}

}
