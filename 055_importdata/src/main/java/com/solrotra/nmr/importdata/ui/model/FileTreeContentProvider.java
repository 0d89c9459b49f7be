/*
 * Feeds a tree viewer from a TreeNode model, where only TreeParentNode elements have children.
 * hasChildren clears the shared children field and refills it from the element's list, and
 * getChildren returns a copy of that field, so getChildren depends on the hasChildren call it
 * makes first.
 */
package com.solrotra.nmr.importdata.ui.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class FileTreeContentProvider implements ITreeContentProvider, IStructuredContentProvider{

	/**
	 * Shared buffer that every hasChildren call overwrites.
	 */
	List<TreeNode> children = new ArrayList<TreeNode>();

	public void dispose() {
		
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		if (hasChildren(parentElement) && parentElement instanceof TreeParentNode) {
			return children.toArray();
		}
		return new Object[0];
	}

	public Object getParent(Object element) {
		// An element that is not a TreeNode throws ClassCastException.
		return ((TreeNode)element).getParentNode();
	}

	public boolean hasChildren(Object element) {
		children.clear();
		if (element instanceof TreeParentNode) {
			List<TreeNode> nodes = ((TreeParentNode) element).getChildren();
			for (TreeNode node : nodes) {
				// Always true for a non-null entry, so the effect is that null entries in a
				// parent's list are dropped.
				if(node instanceof TreeNode){
					children.add(node);
				}
			}
			if (children.size() > 0) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

}
