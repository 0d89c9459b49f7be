package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.analysis.moleculestructure.constant.ChemicalElementInfoEnum;
import com.solrotra.nmr.analysis.moleculestructure.storagemodel.DisplayProperty;
import com.solrotra.nmr.analysis.moleculestructure.util.MoleculeStructureElementUtil;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.figures.PrintDPChemicalElementFigure;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Font;

public class PrintDPChemicalElement extends PrintMoleculeStructureDPElement{
	
	private String id = "";
	private String name = "";
	private int valenceValue = 0;
	private int[] valenceArray = null;
	private int mass = 0;
	private int chargeValue = 0;
	private List<Integer> multipletIndexList = new ArrayList<Integer>();
	private List<PrintDPChemicalBond> inputChemicalBondList = new ArrayList<PrintDPChemicalBond>();
	private List<PrintDPChemicalBond> outputChemicalBondList = new ArrayList<PrintDPChemicalBond>();
	private int bondValue = 0;
	private boolean canHide = false;
	private DisplayProperty displayProperty = null;
	private Rectangle initialLayout = null;
	
	@Override
	public void configureModels() {
		this.type = DPElementType.ChemicalElement;
	}
	/*
	 * 
	 * @param elementInfo The ChemicalElementInfoEnum object for default data
	 */
	public PrintDPChemicalElement(ChemicalElementInfoEnum elementInfo){
		// The first entry of the element's valence array is the starting valence, so the array
		// must have at least one entry.
		super();
		
		this.name = elementInfo.getName();
		this.valenceValue = elementInfo.getValenceArray()[0];
		this.valenceArray = elementInfo.getValenceArray();
		this.mass = elementInfo.getDefaultMass();
		// Each element gets a random UUID, which PrintDPMoleculeStructureContainer.findChildById
		// matches against.
		this.id = UUID.randomUUID().toString();
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public int getValenceValue() {
		return valenceValue;
	}
	public void setValenceValue(int valenceValue) {
		this.valenceValue = valenceValue;
	}
	public int getMass() {
		return mass;
	}

	public void setMass(int mass) {
		this.mass = mass;
		
		// The size depends on the mass because a non-default mass adds half a line of height when
		// the isotope is shown.
		this.updateLayout();
	}

	public int getChargeValue() {
		return chargeValue;
	}
	public void setChargeValue(int chargeValue) {
		this.chargeValue = chargeValue;
		
		this.updateLayout();
	}
	public List<Integer> getMultipletIndexList() {
		return multipletIndexList;
	}
	public void setMultipletIndexList(List<Integer> multipletIndexList) {
		this.multipletIndexList = multipletIndexList;
	}
	public List<PrintDPChemicalBond> getInputChemicalBondList() {
		return inputChemicalBondList;
	}
	public List<PrintDPChemicalBond> getOutputChemicalBondList() {
		return outputChemicalBondList;
	}
	public void addInputChemicalBond(PrintDPChemicalBond bond){
		// A bond already in the list is ignored, so its order is never counted twice in bondValue.
		if(!this.inputChemicalBondList.contains(bond)){
			this.inputChemicalBondList.add(bond);
			// Order matters: bondValue must be updated before the charge is derived from it, and
			// the layout is resized last because its size depends on the charge.
			upDateBondValue(bond, 1);
			updateChargeValue();
			
			this.updateLayout();
		}
	}
	public void removeInputChemicalBond(PrintDPChemicalBond bond){
		if(this.inputChemicalBondList.contains(bond)){
			this.inputChemicalBondList.remove(bond);
			upDateBondValue(bond, 0);
			updateChargeValue();
			
			this.updateLayout();
		}
	}
	public void addOutputChemicalBond(PrintDPChemicalBond bond){
		if(!this.outputChemicalBondList.contains(bond)){
			this.outputChemicalBondList.add(bond);
			upDateBondValue(bond, 1);
			updateChargeValue();
			
			this.updateLayout();
		}
	}
	public void removeOutputChemicalBond(PrintDPChemicalBond bond){
		if(this.outputChemicalBondList.contains(bond)){
			this.outputChemicalBondList.remove(bond);
			upDateBondValue(bond, 0);
			updateChargeValue();
			
			this.updateLayout();
		}
	}
	public int getBondValue() {
		
		return bondValue;
	}
	public void setBondValue(int bondValue) {
		this.bondValue = bondValue;
	}
	public boolean isCanHide() {
		return canHide;
	}
	public void setCanHide(boolean canHide) {
		this.canHide = canHide;
	}
	
	public DisplayProperty getDisplayProperty() {
		return displayProperty;
	}
	
	public void setDisplayProperty(DisplayProperty displayProperty) {
		// Stores a new DisplayProperty built from the argument, not the argument itself.
		this.displayProperty = new DisplayProperty(displayProperty);
	}
	
	public Rectangle getInitialLayout() {
		return initialLayout;
	}
	
	public void setInitialLayout(Rectangle initialLayout) {
		// Only the first call has any effect; later calls are ignored.
		if(this.initialLayout == null){
			this.initialLayout = new Rectangle(initialLayout);
		}
	}
	
	@Override
	public void setSelected(boolean selected) {
		// displayProperty must already be set. The index and isotope flags must change before
		// updateLayout, because the figure size depends on them and on the selected index font.
		if(selected){
			this.displayProperty.setShowIndex(true);
			this.displayProperty.setShowIsotope(true);
		}else{
			this.displayProperty.setShowIndex(false);
			this.displayProperty.setShowIsotope(false);
		}
		super.setSelected(selected);
		updateLayout();
	}
	
	// flag: 1 means the bond is added, 0 means it is removed
	private void upDateBondValue(PrintDPChemicalBond chemicalBond, int flag){
		// Adds or subtracts the bond order (1 to 4). Any other bond subclass leaves bondValue
		// unchanged.
		if(chemicalBond != null && (flag == 0 || flag == 1)){
			if(flag == 1){
				if(chemicalBond instanceof PrintDPChemicalBond1){
					this.bondValue ++;
				}else if(chemicalBond instanceof PrintDPChemicalBond2){
					this.bondValue += 2;
				}else if(chemicalBond instanceof PrintDPChemicalBond3){
					this.bondValue += 3;
				}else if(chemicalBond instanceof PrintDPChemicalBond4){
					this.bondValue += 4;
				}
			}else {
				if(chemicalBond instanceof PrintDPChemicalBond1){
					this.bondValue --;
				}else if(chemicalBond instanceof PrintDPChemicalBond2){
					this.bondValue -= 2;
				}else if(chemicalBond instanceof PrintDPChemicalBond3){
					this.bondValue -= 3;
				}else if(chemicalBond instanceof PrintDPChemicalBond4){
					this.bondValue -= 4;
				}
			}
		}else{
			NmrDPLog.proLogger().error("Parameters incoming are null in upDateBondValue function.");
		}
	}
	// calculate the charge according to the current bond value
	private void updateChargeValue(){
		// For H, chargeValue and valenceValue keep whatever values they had.
		if(!this.name.equals("H")){
			// get the new valence vale first
			if(this.valenceArray.length > 1){
				// Picks the highest valence whose magnitude does not exceed bondValue, assuming
				// the entries ascend by magnitude. For example, with {3,5}: bondValue 4 gives
				// valence 3, bondValue 5 gives 5. A single-entry array keeps the current valence.
				for(int i = 1; i < valenceArray.length; i ++){
					if(this.bondValue < Math.abs(valenceArray[i])){
						this.valenceValue = valenceArray[i-1];
						break;
					}else{
						if(i + 1 >= valenceArray.length){
							this.valenceValue = valenceArray[i];
							break;
						}
					}
				}
			}
			// get the new charge vale
			int charge = this.bondValue - Math.abs(this.valenceValue);
			if(charge > 0){
				this.chargeValue = charge;
			}else{
				this.chargeValue = 0;
			}
		}else{
			//if it is H don't do any thing, no charge will be considered
		}
	}
	
	/**
	 * Update the layout according to the display property
	 */
	public void updateLayout(){
		// The parent must be a PrintDPMoleculeStructureContainer, or the cast fails. With no
		// parent or no displayProperty, nothing changes.
		PrintDPMoleculeStructureContainer msContainer = (PrintDPMoleculeStructureContainer)getParent();
		if(msContainer == null){
			NmrDPLog.proLogger().error("MsContainer is null in updateLayout function!");
			return;
		}
		if(displayProperty == null){
			NmrDPLog.proLogger().error("DisplayProperty is null in updateLayout function!");
			return;
		}
		Rectangle oldLayout = getLayout().getCopy();
		// calculate the new layout according to display property
		Dimension newDimension = calculateFigureSize(displayProperty);
		// The box is resized about its centre. Growth rounds up and shrinkage rounds down, so the
		// box is never smaller than the computed size. For example, width 20 → 25 adds ceil(2.5)=3
		// per side (width 26). Width 25 → 20 removes floor(2.5)=2 per side (width 21).
		if(newDimension.width >= oldLayout.width && newDimension.height >= oldLayout.height){
			int widthAddition = (int)Math.ceil((newDimension.width - oldLayout.width)/(double)2);
			int heightAddition = (int)Math.ceil((newDimension.height - oldLayout.height)/(double)2);
			oldLayout.expand(widthAddition, heightAddition);
		}else{
			int widthReduction = (int)Math.floor((oldLayout.width - newDimension.width)/(double)2);
			int heightReduction = (int)Math.floor((oldLayout.height - newDimension.height)/(double)2);
			oldLayout.shrink(widthReduction, heightReduction);
		}
		setLayout(oldLayout);
	}
	
	/**
	 * Calculate the new figure size according to the display property passed in this function.
	 */
	private Dimension calculateFigureSize(DisplayProperty displayProperty){
		Dimension figureDimension = new Dimension();
		if(displayProperty == null){
			NmrDPLog.proLogger().error("DisplayProperty passed in is null in calculateFigureSize1 function!");
			return figureDimension;
		}
		Font figureFont = PrintDPChemicalElementFigure.defaultFont;
		// get default font sizes
		int singleCharWidth = SWTUtil.convertWidthInCharsToPixels(figureFont, 1);
		int singleCharHeight = SWTUtil.convertHeightInCharsToPixels(figureFont, 1);
		Font indexFont = PrintDPChemicalElementFigure.unselectedIndexFont;
		int singleCharWidthForIndex = SWTUtil.convertWidthInCharsToPixels(indexFont, 1);
		int singleCharHeightForIndex = SWTUtil.convertHeightInCharsToPixels(indexFont, 1);
		Font selectedIndexFont = PrintDPChemicalElementFigure.selectedIndexFont;
		int singleCharWidthForIndexSelected = SWTUtil.convertWidthInCharsToPixels(selectedIndexFont, 1);
		int singleCharHeightForIndexSelected = SWTUtil.convertHeightInCharsToPixels(selectedIndexFont, 1);
		// char num
		double horizontalCharNum = 0;
		double verticalCharNum = 0;
		double verticalIndexNum = 0;
		double horizontalIndexNum = 0;
		boolean expandHeightForIndex = true;
		boolean expandWidthForUpperChar = true;
		boolean expandHeightForMass = false;
		// maybe want to hide carbon element, then only the index is considered
		if(this.isHidableElement(displayProperty) && !displayProperty.isShowCarbon()){
			if(displayProperty.isShowIndex()){
				// consider index
				horizontalIndexNum += String.valueOf(this.getIndex()).length();
				verticalIndexNum += 1;
			}
		}else{
			// consider chemical string
			horizontalCharNum = this.getName().length();
			verticalCharNum = 1;
			// according to chemical bond
			if(chargeValue == 0){
				// This is the number of implicit hydrogens. One adds an "H". Two or more add "H"
				// plus a subscript digit and half a line of height, as in "CH2".
				int hNum = Math.abs(this.valenceValue) - this.bondValue;
				if(hNum == 1){
					horizontalCharNum += 1;
				}else if(hNum > 1){					
					// there is another element with having more than 1 h, so the horizontal length refer to "C" like: "CH2"
					horizontalCharNum += 2;
					// calculate the vertical char number
					verticalCharNum += 0.5;
					// don't need to calculate the height for index
					expandHeightForIndex = false;
					// don't need to expand the width for upper char
					expandWidthForUpperChar = false;
				}
				if(displayProperty.isShowIsotope()){
					//  will consider the isotope mass only when this element is selected, and they want to see isotope
					if(!MoleculeStructureElementUtil.isDefaultMassElement(this.name, this.mass)){
						// not equal default mass, should expand the height to show
						expandHeightForMass = true;
					}
				}
			}else if(displayProperty.isShowCharge()){
				// if there is a charge will consider the upper char length, also vertical char number
				if(chargeValue == 1){
					// only one char: +
					horizontalCharNum += 1;
				}else if((chargeValue / 10) == 0){
					// only have one digit: 2+
					horizontalCharNum += 2;
				}else{
					// more than two digits: 10+
					horizontalCharNum += 3;
				}
				// consider the vertical char length
				verticalCharNum += 0.5;
				// don't need to expand width 
				expandWidthForUpperChar = false;
			}else if(displayProperty.isShowIsotope()){
				//  will consider the isotope mass only when this element is selected, and they want to see isotope
				if(!MoleculeStructureElementUtil.isDefaultMassElement(this.name, this.mass)){
					// not equal default mass, should expand the height to show
					expandHeightForMass = true;
				}
			}
			if(displayProperty.isShowIndex() && expandHeightForIndex){
				// like "C", don't consider the horizontal length for index, but we have to consider the vertical height 
				verticalIndexNum += 1;
			}
		}
		// inner width gap for chars
		int charSpace = 2;
		// consider the single char on width and height
		figureDimension.height = (int) Math.round((verticalCharNum) * singleCharHeight);
		// Each character is counted at its font width plus charSpace. For example, "CH2" is 3
		// characters: 3 × (w + 2).
		figureDimension.width = (int) Math.round((horizontalCharNum) * (singleCharWidth + charSpace));
		if(expandHeightForIndex){
			int indexFontHeight = 0;
			int indexFontWidth = 0;
			if(this.isSelected()){
				indexFontHeight = singleCharHeightForIndexSelected;
				indexFontWidth = singleCharWidthForIndexSelected;
			}else{
				indexFontHeight = singleCharHeightForIndex;
				indexFontWidth = singleCharWidthForIndex;
			}
			figureDimension.height += (int) Math.round((verticalIndexNum) * indexFontHeight);
			// horizontalIndexNum is non-zero only in the hidden-carbon branch, so only there can
			// the index text set the width.
			int newWidth = (int)Math.round((horizontalIndexNum) * indexFontWidth);
			if(newWidth > figureDimension.width){
				// if the calculated width is larger than the string width, then use it
				figureDimension.width = newWidth;
			}
		}
		if(expandWidthForUpperChar){
			// charge will lay uppon the x axis, so need to expand the width
			figureDimension.width += charSpace;
		}
		// there is isotope mass need to show, expand the height 
		if(expandHeightForMass){
			figureDimension.height += (int)Math.round(0.5 * singleCharHeight);
		}
		
		return figureDimension;
	}
	
	/**
	 * Only a bonded, uncharged carbon atom maybe can be hided.
	 * Return the current whether it can be hided
	 */
	private boolean isHidableElement(DisplayProperty dp){
		// Hidable means named "C", uncharged, and with at least one bond. If the isotope is shown,
		// the mass must also be the default.
		if(this.getName().equals("C") && this.getChargeValue() == 0){
			int inputBondSize = this.getInputChemicalBondList().size();
			int outputBondSize = this.getOutputChemicalBondList().size();
			if(inputBondSize + outputBondSize >= 1){
				if(!dp.isShowIsotope()){
					this.setCanHide(true);
					return this.isCanHide();
				}else{
					// when chemical element is selected, the isotope will be showed, so don't consider this element to be hided
					if(MoleculeStructureElementUtil.isDefaultMassElement(this.getName(), this.getMass())){
						this.setCanHide(true);
						return this.isCanHide();
					}
				}
			}
		}
		this.setCanHide(false);
		return this.isCanHide();
	}
}
