/*
 * Makes checking or unchecking a node cascade to every descendant in the tree, clearing any grayed
 * mark along the way. setSubtreeChecked finds or creates the node's item and sets its state, then
 * hands off to setCheckedChildren, which recurses item by item.
 */
package com.solrotra.nmr.importdata.ui.help;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * 
 * 本类用于树中checkbox联动
 *
 */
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

	/**
	 * 设置某个节点下的所有子节点为接口传入的checked状态。
	 * @param item 父节点
	 * @param state 子节点要设置的checked状态
	 */
	protected void setCheckedChildren(Item item, boolean state) {
        // Makes sure the child items exist before they are read, so branches that were never
        // expanded are still reached.
        createChildren(item);
        Item[] children = getChildren(item);
        if (children != null) {
            for (Item child : children) {
                // Items with no data are placeholders for children not yet built and are skipped;
                // only real tree items are changed and recursed into.
                if (child.getData() != null && child instanceof TreeItem) {
                    TreeItem treeItem = (TreeItem)child;
                    treeItem.setGrayed(false);
                    treeItem.setChecked(state);

                    setCheckedChildren(treeItem, state);
                }
            }
        }
	}
	
	/**
	 * 重写CheckboxTreeViewer中的方法，增加级联checkbox机制
	 */
	@Override
	public boolean setSubtreeChecked(Object element, boolean state) {
		//找到该对象的Item
        Widget widget = this.internalExpand(element, false);
        if (widget instanceof TreeItem) {
            TreeItem item = (TreeItem)widget;
            //设置该对象自身及其子节点的CHECK状态
            item.setGrayed(false);
            item.setChecked(state);
            this.setCheckedChildren(item, state);
            
            return true;
        } else {
            // An element with no tree item is left as it is, and false is returned.
            return false;
        }
	}

	
	
}
