/*
 * Feeds a JFace tree viewer from TreeParentNode children. hasChildren refills one shared list from
 * the node's non-null children, and getChildren calls it first and then returns an array copy of
 * that list. getElements treats the viewer input as the root parent.
 */
package com.solrotra.nmr.navigator.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The content provider class is responsible for providing objects to the view
 * for a file.
 */

public class FileTreeContentProvider implements ITreeContentProvider,
		IStructuredContentProvider {

	/**
	 * Scratch buffer that every hasChildren call overwrites; its contents are valid only until the
	 * next call.
	 */
	List<TreeNode> children = new ArrayList<TreeNode>();

	@Override
	public void dispose() {
		// do nothing
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// do nothing
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (!hasChildren(parentElement))
			return (new Object[0]);

		if (parentElement instanceof TreeParentNode) {
			return children.toArray();
		} else {
			return (new Object[0]);
		}

	}

	@Override
	public Object getParent(Object element) {
		// Assumes a TreeNode; any other element type throws ClassCastException.
		return ((TreeNode) element).getParentNode();
	}

	@Override
	public boolean hasChildren(Object element) {
		children.clear();

		if (element instanceof TreeParentNode) {
			List<TreeNode> nmrChildren = ((TreeParentNode) element)
					.getChildren();
			for (TreeNode item : nmrChildren) {
				// Every non-null entry is already a TreeNode, so this test only drops null
				// entries.
				if (item instanceof TreeNode) {
					children.add(item);
				}

			}
			return ((children.size() > 0) ? true : false);

		}
		return false;
	}
}
