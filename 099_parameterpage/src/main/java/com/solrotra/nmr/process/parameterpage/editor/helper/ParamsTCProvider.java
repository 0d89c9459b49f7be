package com.solrotra.nmr.process.parameterpage.editor.helper;

import com.solrotra.nmr.process.parameterpage.editor.model.UIParameterAbstract;
import com.solrotra.nmr.process.parameterpage.editor.model.UIParameterGroup;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content of the parameter table: the input is a UIParameterGroup whose children (groups
 * and parameters) are the top-level rows; groups expand to their own children.
 */
public class ParamsTCProvider implements ITreeContentProvider {

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof UIParameterGroup) {
			return ((UIParameterGroup) parentElement).getChildren().toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof UIParameterAbstract) {
			return ((UIParameterAbstract) element).getParent();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return element instanceof UIParameterGroup
				&& !((UIParameterGroup) element).getChildren().isEmpty();
	}
}
