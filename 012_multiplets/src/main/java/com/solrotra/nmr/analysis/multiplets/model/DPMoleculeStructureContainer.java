package com.solrotra.nmr.analysis.multiplets.model;

import com.solrotra.nmr.analysis.moleculestructure.storagemodel.DisplayProperty;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisUtil1D;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * this class is used to represent a DPMoleculeStructureContainer, it contains chemical elements of a molecule structure<br>
 */
public class DPMoleculeStructureContainer extends MoleculeStructureDPElement {
	
	private DisplayProperty displayProperty = null;
	private List<DPChemicalBond> chemicalBondList = new ArrayList<DPChemicalBond>();

	/**
	 * @return the displayProperty
	 */
	public DisplayProperty getDisplayProperty() {
		return displayProperty;
	}

	/**
	 * @param displayProperty the displayProperty to set
	 */
	public void setDisplayProperty(DisplayProperty displayProperty) {
		// This stores the caller's object itself, unlike DPChemicalElement, which builds its own.
		this.displayProperty = displayProperty;
	}

	/**
	 * @return the bonds
	 */
	public List<DPChemicalBond> getChemicalBondList() {
		return chemicalBondList;
	}
	
	/**
	 * add a chemical bond to bonds list
	 * 
	 * @param chemicalBond
	 */
	public void addChemicalBond(DPChemicalBond chemicalBond){
		if (chemicalBond != null && !chemicalBondList.contains(chemicalBond)) {
			chemicalBondList.add(chemicalBond);
		}
	}
	
	/**
	 * remove a chemical bond from bonds list
	 * 
	 * @param chemicalBond
	 */
	public void removeChemicalBond(DPChemicalBond chemicalBond){
		// The removed bond is disposed, so it must not be reused after removal.
		if (chemicalBondList.contains(chemicalBond)) {
			chemicalBondList.remove(chemicalBond);
			//dispose the removed bond
			chemicalBond.disposeAll();
		}
	}
	
	/**
	 * clear all chemicalBonds in the list
	 */
	public void clearChemicalBond(){
		if(hasChemicalBond()){
			// i-- then i++ leaves i at 0, so each pass removes the head until the list is empty.
			for(int i = 0; i < chemicalBondList.size(); i--, i++){
				removeChemicalBond(chemicalBondList.get(i));
			}
		}
	}
	
	/**
	 * judge if this container still has chemical bond not or
	 * 
	 * @return
	 */
	public boolean hasChemicalBond(){
		if(chemicalBondList.size() == 0)
			return false;
		return true;
	}
	
	/**
	 * make the selected all false in the chemicalBondLIst
	 */
	public void unSelectChemicalBondList(){
		if(hasChemicalBond()){
			for(DPChemicalBond chemicalBond : chemicalBondList){
				if(chemicalBond.isSelected())
					chemicalBond.setSelected(false);
			}
		}
	}
	
	@Override
	public void disposeAll(){
		// Parent disposal runs before the bonds are cleared and disposed.
		super.disposeAll();
		clearChemicalBond();
	}
	
	/**
	 * this method will find element by it's Id in parameter input
	 * 
	 * @param id
	 */
	public DPChemicalElement findChildById(String id){
		
		if(id == null){
			NmrDPLog.proLogger().error("Id is null in findChildById function!");
			return null;
		}
		
		DPChemicalElement targetElement = null;
		if(hasChildren()){
			for (Iterator<DPElement> iterator = getChildren().iterator(); iterator.hasNext();) {
				DPElement element = iterator.next();
				// Every child must be a DPChemicalElement, or the cast throws. The method returns
				// null when no child has the id.
				DPChemicalElement cElement = (DPChemicalElement)element;
				if(id.equals(cElement.getId())){
					targetElement = cElement;
					break;
				}
			}
		}
		return targetElement;
	}
	
	public void configureModels() {
		type = DPElementType.MoleculeStructureContainer;
	}

	/**
	 * Sets the container's layout after checking it against this container, strains the layout into minimal layout,
	 * and then updates every chemical element inside according to the new layout.
	 */
	@Override
	public void setLayout(Rectangle newLayout) {
		// The old layout is read before super.setLayout, so element positions can be refreshed
		// relative to it.
		Rectangle oldLayout = getLayout();
		MultipletAnalysisUtil1D.getValidMSContainerNewLayout(this, oldLayout, newLayout);
		MultipletAnalysisUtil1D.setMinimalLayout(newLayout);
		super.setLayout(newLayout);
		MultipletAnalysisUtil1D.refreshDPChemicalElementLayout(this, oldLayout);
	}
	
	/**
	 * Sets the container's layout without the validity check, it will strain the layout into minimal layout,
	 * and then updates every chemical element inside according to the new layout.
	 */
	public void setLayoutWithoutValidCheck(Rectangle newLayout) {
		Rectangle oldLayout = getLayout();
		MultipletAnalysisUtil1D.setMinimalLayout(newLayout);
		super.setLayout(newLayout);
		MultipletAnalysisUtil1D.refreshDPChemicalElementLayout(this, oldLayout);
	}
	
	/**
	 * Sets the visibility of the DPMoleculeStructureContainer along with its chemical bonds
	 * 
	 * @param visible
	 */
	@Override
	public void setVisible(boolean visible){
		// Bonds follow the container's visibility. Child elements are not changed here.
		super.setVisible(visible);
		if(!chemicalBondList.isEmpty()){
			for(DPChemicalBond bond : chemicalBondList){
				bond.setVisible(visible);
			}
		}
	}
}
