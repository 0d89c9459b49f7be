/*
 * Supplies a tree viewer with TreeNode content. Only TreeParentNode elements have children, and
 * they come back as a copy of that node's list. hasChildren refills the shared children field on
 * every call, and getChildren reads the field straight after, so the two calls must stay in that
 * order.
 */
package com.solrotra.nmr.importdata.ui.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * TreeViewer content provider
 */
public class DirTreeContentProvider implements ITreeContentProvider, IStructuredContentProvider{

	/**
	 * Scratch buffer that every hasChildren call reuses; it holds the children of whichever
	 * element was asked about last.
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
			// toArray copies the buffer, so the array is unaffected by the next clear.
			return children.toArray();
		}
		return new Object[0];
	}

	public Object getParent(Object element) {
		// An element that is not a TreeNode throws ClassCastException; a node with no parent set
		// returns null.
		return ((TreeNode)element).getParentNode();
	}

	public boolean hasChildren(Object element) {
		children.clear();
		if (element instanceof TreeParentNode) {
			List<TreeNode> nodes = ((TreeParentNode) element).getChildren();
			for (TreeNode node : nodes) {
				children.add(node);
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
