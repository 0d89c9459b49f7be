package com.solrotra.nmr.usermanage.permission;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label of a permissions check tree node: its name.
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
