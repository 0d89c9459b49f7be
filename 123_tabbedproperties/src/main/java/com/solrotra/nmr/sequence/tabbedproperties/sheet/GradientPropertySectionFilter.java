/*
 * Decides whether the gradient property section applies: it accepts a structured selection whose
 * first element is a GxEditPart, or a GradientEditPart passed directly, and rejects everything
 * else, including an empty selection.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.edit.parts.GradientEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.GxEditPart;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * 序列图属性视图过滤器
 * 
 */
public class GradientPropertySectionFilter implements IFilter {

	@Override
	public boolean select(Object toTest) {

		if (toTest instanceof IStructuredSelection)
		{
			Object input = ((IStructuredSelection)toTest).getFirstElement();
			if (input instanceof GxEditPart)
			{
				return true;
			}
		}

		if (toTest instanceof GradientEditPart)
		{
			return true;
		}
		
		return false;
	}

}
