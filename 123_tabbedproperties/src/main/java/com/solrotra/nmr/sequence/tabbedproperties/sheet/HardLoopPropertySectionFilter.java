/*
 * Accepts a HardLoopEditPart given directly or as the first element of a structured selection;
 * anything else, including an empty selection, is rejected.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.HardLoopEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * 循环节点属性视图过滤器
 * 
 */
public class HardLoopPropertySectionFilter implements IFilter {

	@Override
	public boolean select(Object toTest) {

		if (toTest instanceof IStructuredSelection)
		{
			Object input = ((IStructuredSelection)toTest).getFirstElement();
			if (input instanceof HardLoopEditPart)
			{
				return true;
			}
		}

		if (toTest instanceof HardLoopEditPart)
		{
			return true;
		}
		
		return false;
	}

}
