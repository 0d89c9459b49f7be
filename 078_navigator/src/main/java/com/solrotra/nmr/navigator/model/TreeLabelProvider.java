package com.solrotra.nmr.navigator.model;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Label provider of the file tree: the node name, with the folder image for a TreeParentNode and
 * the file image for any other TreeNode.
 */
public class TreeLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof TreeNode) {
			return ((TreeNode) element).getName();
		}
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		if (element instanceof TreeParentNode) {
			return images.getImage(ISharedImages.IMG_OBJ_FOLDER);
		}
		if (element instanceof TreeNode) {
			return images.getImage(ISharedImages.IMG_OBJ_FILE);
		}
		return null;
	}
}
