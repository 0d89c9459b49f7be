package com.solrotra.nmr.automation.role;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label of a role permission tree node: its name.
 */
public class TreeLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof ITreeNode) {
			return ((ITreeNode) element).getName();
		}
		return super.getText(element);
	}
}
