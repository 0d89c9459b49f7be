/*
 * Keeps chemical elements as children and a separate list of bonds it owns, and keeps its own box
 * inside the parent's box. Bonds are added only once and are disposed when removed, and disposeAll
 * runs the parent's disposal first and then clears every bond. setLayout limits the new rectangle
 * according to which of x and y moved, stores it, and then asks PrintStructureUtils to refresh the
 * elements using the box from before the change. setLayoutWithoutRefreshChild stores a layout with
 * no limits and no refresh.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.analysis.moleculestructure.storagemodel.DisplayProperty;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.utils.PrintStructureUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;

public class PrintDPMoleculeStructureContainer extends PrintMoleculeStructureDPElement{

	/**
	 * Stored as the given object, not copied.
	 */
	private DisplayProperty displayProperty = null;
	private List<PrintDPChemicalBond> chemicalBondList = new ArrayList<PrintDPChemicalBond>();
	

	public DisplayProperty getDisplayProperty() {
		return displayProperty;
	}

	public void setDisplayProperty(DisplayProperty displayProperty) {
		this.displayProperty = displayProperty;
	}
	
	public List<PrintDPChemicalBond> getChemicalBondList() {
		return chemicalBondList;
	}

	public void addChemicalBond(PrintDPChemicalBond chemicalBond){
		// Null bonds and bonds already in the list are ignored.
		if(chemicalBond != null && !this.chemicalBondList.contains(chemicalBond)){
			this.chemicalBondList.add(chemicalBond);
		}
	}
	
	public void removeChemicalBond(PrintDPChemicalBond chemicalBond){
		if(this.chemicalBondList.contains(chemicalBond)){
			this.chemicalBondList.remove(chemicalBond);
			// The bond is disposed only after it has left the list.
			chemicalBond.disposeAll();
		}
	}
	
	public void clearChemicalBond(){
		if(this.hasChemicalBond()){
			// always removes the first bond until the list is empty
			for(int i = 0; i < this.chemicalBondList.size(); i ++, i--){
				// The i++, i-- step keeps i at 0, so the loop ends only because each call removes
				// that first bond and shrinks the list by one.
				this.removeChemicalBond(chemicalBondList.get(i));
			}
		}
	}
	
	public boolean hasChemicalBond(){
		if(this.chemicalBondList.size() == 0){
			return false;
		}
		return true;
	}
	
	public void unSelectChemicalBondList(){
		if(this.hasChemicalBond()){
			for(PrintDPChemicalBond chemicalBond : this.chemicalBondList){
				if(chemicalBond.isSelected()){
					chemicalBond.setSelected(false);
				}
			}
		}
	}
	
	@Override
	public void disposeAll() {
		super.disposeAll();
		this.clearChemicalBond();
	}
	
	/**
	 * 通过ID找到当前分子结构容器中的化学元素
	 * 
	 * @param id
	 *            需要查找的化学元素ID
	 * @return
	 */
	public PrintDPChemicalElement findChildById(String id) {
		if (id == null) {
			NmrDPLog.proLogger().error("Id is null in findChildById function!");
			return null;
		}
		PrintDPChemicalElement targetElement = null;
		if (this.hasChildren()) {
			// Every child is cast to PrintDPChemicalElement, so a child of any other type throws
			// ClassCastException; the first id match is returned, or null when nothing matches or
			// there are no children.
			for (Object o : getChildren()) {
				DPElement element = (DPElement) o;
				PrintDPChemicalElement cElement = (PrintDPChemicalElement) element;
				if (id.equals(cElement.getId())) {
					targetElement = cElement;
					break;
				}
			}
		}
		return targetElement;
	}
	
	@Override
	public void configureModels() {
		this.type = DPElementType.MoleculeStructureContainer;
	}
	
	/**
	 * 重写此方法，使容器的位置和尺寸不超过父元素的大小，并刷新子元素的布局。
	 */
	@Override
	public void setLayout(Rectangle layout) {
		// The passed rectangle is changed in place before it is stored.
		Rectangle oldLayout = this.getLayout();
		if (oldLayout.x == layout.x && oldLayout.y == layout.y) {
			// change size
			int maxWidth = this.getParent().getLayout().width - layout.x - 1;
			if (layout.width > maxWidth) {
				layout.width = maxWidth;
			}
			int maxHeight = this.getParent().getLayout().height - layout.y - 1;
			if (layout.height > maxHeight) {
				layout.height = maxHeight;
			}
		} else if (oldLayout.x == layout.x && oldLayout.y != layout.y) {
			// change y
			if (layout.y < 0) {
				layout.y = 0;
			}
			int maxWidth = this.getParent().getLayout().width - layout.x - 1;
			if (layout.width > maxWidth) {
				layout.width = maxWidth;
			}
			// When only y moves, the height is capped at the old bottom edge; for example, an old
			// y of 50 and height of 200 limit the new height to 250.
			int maxHeight = oldLayout.height + oldLayout.y;
			if (layout.height > maxHeight) {
				layout.height = maxHeight;
			}
		} else if (oldLayout.x != layout.x && oldLayout.y == layout.y) {
			// change x
			if (layout.x < 0) {
				layout.x = 0;
			}
			int maxWidth = oldLayout.width + oldLayout.x;
			if (layout.width > maxWidth) {
				layout.width = maxWidth;
			}
			int maxHeight = this.getParent().getLayout().height - layout.y - 1;
			if (layout.height > maxHeight) {
				layout.height = maxHeight;
			}
		} else {
			// change x&y
			if (layout.x < 0) {
				layout.x = 0;
			}
			if (layout.y < 0) {
				layout.y = 0;
			}
			if (oldLayout.width != layout.width || oldLayout.height != layout.height) {
				// change size
				int maxWidth = oldLayout.width + oldLayout.x;
				if (layout.width > maxWidth) {
					layout.width = maxWidth;
				}
				int maxHeight = oldLayout.height + oldLayout.y;
				if (layout.height > maxHeight) {
					layout.height = maxHeight;
				}
			}
			else {
				//only move to new location, but not change the size,should consider the max x and y
				// right
				if(layout.x + layout.width > this.getParent().getLayout().width) {
					layout.x = this.getParent().getLayout().width - layout.width;
				}
				// bottom
				if(layout.y + layout.height > this.getParent().getLayout().height) {
					layout.y = this.getParent().getLayout().height - layout.height;
				}
			}
		}
		super.setLayout(layout);
		
		// The layout from before this call is passed on, so the refresh can compare the old box
		// with the new one.
		PrintStructureUtils.refreshElementLayout(this, oldLayout);
	}

	/**
	 * 设置布局,只设置当前布局,不刷新子元素中的布局,主要用于容器的移动
	 * 
	 * @param layout
	 */
	public void setLayoutWithoutRefreshChild(Rectangle layout) {
		this.getLayout();
		// Unlike setLayout, this skips both the clamping and the refresh of the elements.
		super.setLayout(layout);
	}
	
	@Override
	public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
		// 只对bond进行操作
		if(!chemicalBondList.isEmpty()){
			for(PrintDPChemicalBond bond : chemicalBondList){
				bond.setVisible(isVisible);
			}
		}
	}
	
	
}
