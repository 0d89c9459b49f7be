/*
 * Models a molecule structure drawing as a tree of structure elements, each with an index and a
 * visibility flag. addChild links a child to this parent and numbers it by the child count after
 * adding. findChildByIndex walks the direct children to find an element by that number.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.others.NmrDPLog;

/**
 * 
 * 分子结构图模型（对应SVG文件的顶级Group）
 * 
 */
public class PrintMoleculeStructureDPElement extends DPElement {

	public final static String PROP_SELECTED = "StructureElement_Selected";
	public final static String PROP_VISIBLE = "StructureElement_IsVisible";

	private int index = 0;// 默认为0号索引，非0号索引为和弱相关谱和普通关联谱
	private boolean isVisible = true;// 是否可见,和弱相关时会进行关闭控制

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		Boolean old = this.isVisible;
		this.isVisible = isVisible;
		firePropertyChange(PROP_VISIBLE, old, isVisible);
	}

	@Override
	public void setSelected(boolean value) {
		boolean old = isSelected();
		super.setSelected(value);
		firePropertyChange(PROP_SELECTED, old, value);
	}

	@Override
	public void addChild(DPElement child) {
		// Children must be PrintMoleculeStructureDPElement, since the cast below fails for other
		// types; the first child added gets index 1 and the second gets index 2, so the default 0
		// stays with elements not added this way.
		if (this.getChildren().add(child)) {
			child.setParent(this);

			PrintMoleculeStructureDPElement element = (PrintMoleculeStructureDPElement) child;
			element.setIndex(this.getChildren().size());
			firePropertyChange("Element_Add", null, child);
		}
	}

	/**
	 * 根据下标寻找子节点，找到则返回，找不到返回空
	 * @param index
	 * @return
	 */
	public PrintMoleculeStructureDPElement findChildByIndex(int index) {
		// A negative index is logged as an error and gives null; an index that no direct child
		// holds is logged at info level and also gives null.
		if (index < 0) {
			NmrDPLog.proLogger().error("Parameter passed in is illegal in findChildByIndex function!");
			return null;
		}
		if (this.hasChildren()) {
			for (Object childElement : this.getChildren()) {
				PrintMoleculeStructureDPElement structureElement = (PrintMoleculeStructureDPElement) childElement;
				if (structureElement.getIndex() == index) {
					return structureElement;
				}
			}
		}
		NmrDPLog.proLogger().info("Child with specified index was not found in findChildByIndex function!");
		return null;
	}
}
