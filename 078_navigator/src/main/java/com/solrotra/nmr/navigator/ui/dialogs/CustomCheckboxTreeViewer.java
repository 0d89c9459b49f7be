/*
 * Extends a checkbox tree viewer so that checking an element sets all of its descendants to the
 * same state and clears their gray state. Child items are created before they are visited, so
 * branches that were never expanded are covered too.
 */
package com.solrotra.nmr.navigator.ui.dialogs;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public class CustomCheckboxTreeViewer extends CheckboxTreeViewer {


	public CustomCheckboxTreeViewer(Composite parent) {
		super(parent);
	}

	public CustomCheckboxTreeViewer(Composite parent, int style) {
		super(parent, style);
	}

	public CustomCheckboxTreeViewer(Tree tree) {
		super(tree);
	}

	protected void setCheckedChildren(Item item, boolean state) {
		createChildren(item);
		Item[] items = getChildren(item);
		if (null != items) {
			for (Item it : items) {
				// Items without data and items that are not tree items are skipped, and their
				// subtrees are not visited.
				if (null == it.getData() || !(it instanceof TreeItem))
					continue;
				TreeItem treeItem = (TreeItem) it;
				treeItem.setGrayed(false);
				treeItem.setChecked(state);
				setCheckedChildren(treeItem, state);
			}
		}
	}


	public boolean setSubtreeChecked(Object element, boolean state) {
		// Returns false when no tree item is found for the element.
		Widget widget = internalExpand(element, false);
		if (widget instanceof TreeItem) {
			TreeItem item = (TreeItem) widget;

			item.setGrayed(false);
			item.setChecked(state);
			setCheckedChildren(item, state);
			return true;
		}

		return false;
	}
	
}
