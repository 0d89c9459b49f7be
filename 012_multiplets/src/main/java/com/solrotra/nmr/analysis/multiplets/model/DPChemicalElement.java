/*
 * Models one atom of a drawn molecule structure: its name, mass, allowed valences, charge, and the
 * bonds that end on it (input list) or start from it (output list). Adding or removing a bond
 * changes bondValue by that bond's order, then recomputes valence and charge from bondValue, then
 * resizes the layout to the size calculateFigureSize predicts for the text. updateLayout needs a
 * parent DPMoleculeStructureContainer and a displayProperty, and until both are set it only logs
 * and leaves the layout alone. Changing mass, charge or the assigned flag also triggers a resize.
 */
package com.solrotra.nmr.analysis.multiplets.model;

import com.solrotra.nmr.analysis.moleculestructure.constant.ChemicalElementInfoEnum;
import com.solrotra.nmr.analysis.moleculestructure.storagemodel.DisplayProperty;
import com.solrotra.nmr.analysis.moleculestructure.util.MoleculeStructureElementUtil;
import com.solrotra.nmr.analysis.multiplets.figures.DPChemicalElementFigure;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Font;

public class DPChemicalElement extends MoleculeStructureDPElement{
	
	/**
	 * Property name fired by setAssigned with the old and new flag.
	 */
	public static final String PROP_ASSIGNED = "ChemicalElement_Assigned";
	
	private String id = "";
	private String name = "";
	private int valenceValue = 0;
	/**
	 * Allowed valences taken from the element info; updateChargeValue picks one of them by
	 * bondValue.
	 */
	private int[] valenceArray = null;
	private int mass = 0;
	private int chargeValue = 0;
	private List<Integer> multipletIndexList = new ArrayList<Integer>();
	/**
	 * Bonds whose target is this element; the list order is the order the bonds were attached.
	 */
	private List<DPChemicalBond> inputChemicalBondList = new ArrayList<DPChemicalBond>();
	/**
	 * Bonds whose source is this element.
	 */
	private List<DPChemicalBond> outputChemicalBondList = new ArrayList<DPChemicalBond>();
	/**
	 * Sum of the orders of all attached bonds, kept in step by upDateBondValue on each add and
	 * remove.
	 */
	private int bondValue = 0;
	/**
	 * Overwritten on every isHidableElement call, so it reflects the last size calculation.
	 */
	private boolean canHide = false;
	private DisplayProperty displayProperty = null;
	/** the initial layout of the chemical element, it is set only once and does not change afterwards */
	private Rectangle initialLayout = null;
	private boolean assigned = false;
	
	public void configureModels(){
		type = DPElementType.ChemicalElement;
	}

	/**
	 * constructor, initialize basic values of this model
	 * 
	 * @param elementInfo
	 */
	public DPChemicalElement(ChemicalElementInfoEnum elementInfo){
		this.name = elementInfo.getName();
		// The valence array must have at least one entry; its first entry is the starting valence.
		this.valenceValue = elementInfo.getValenceArray()[0];
		this.valenceArray = elementInfo.getValenceArray();
		this.mass = elementInfo.getDefaultMass();
		// A fresh random id per element; setId can replace it so findChildById can match a stored
		// id.
		id = UUID.randomUUID().toString();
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
		// The mass decides whether an isotope line is drawn, so the figure is resized.
		updateLayout();
	}

	public int getChargeValue() {
		return chargeValue;
	}

	public void setChargeValue(int chargeValue) {
		this.chargeValue = chargeValue;
		updateLayout();
	}

	public List<Integer> getMultipletIndexList() {
		return multipletIndexList;
	}

	public void setMultipletIndexList(List<Integer> multipletIndexList) {
		this.multipletIndexList = multipletIndexList;
	}

	public List<DPChemicalBond> getInputChemicalBondList() {
		return inputChemicalBondList;
	}

	public List<DPChemicalBond> getOutputChemicalBondList() {
		return outputChemicalBondList;
	}

	/**
	 * add input chemical bond to input chemical bond list and update related properties
	 * 
	 * @param inputChemicalBond
	 */
	public void addInputChemicalBond(DPChemicalBond inputChemicalBond) {
		// The contains guard keeps a bond from being counted twice in bondValue.
		if (!inputChemicalBondList.contains(inputChemicalBond)){
			inputChemicalBondList.add(inputChemicalBond);
			// Order matters: charge is derived from bondValue, and the layout from both.
			upDateBondValue(inputChemicalBond, 1);
			updateChargeValue();
			updateLayout();
		}
	}
	
	/**
	 * remove input chemical bond from input chemical bond list and update related properties
	 * 
	 * @param inputChemicalBond
	 */
	public void removeInputChemicalBond(DPChemicalBond inputChemicalBond) {
		if (inputChemicalBondList.contains(inputChemicalBond)) {
			inputChemicalBondList.remove(inputChemicalBond);
			// Flag 0 subtracts the removed bond's order from bondValue.
			upDateBondValue(inputChemicalBond, 0);
			updateChargeValue();
			updateLayout();
		}
	}
	
	/**
	 * add output chemical bond to output chemical bond list and update related properties
	 * 
	 * @param outputChemicalBond
	 */
	public void addOutputChemicalBond(DPChemicalBond outputChemicalBond) {
		if (!outputChemicalBondList.contains(outputChemicalBond)) {
			outputChemicalBondList.add(outputChemicalBond);
			upDateBondValue(outputChemicalBond, 1);
			updateChargeValue();
			updateLayout();
		}
	}
	
	/**
	 * remove output chemical bond from output chemical bond list and update related properties
	 * 
	 * @param outputChemicalBond
	 */
	public void removeOutputChemicalBond(DPChemicalBond outputChemicalBond) {
		if (outputChemicalBondList.contains(outputChemicalBond)) {
			outputChemicalBondList.remove(outputChemicalBond);
			upDateBondValue(outputChemicalBond, 0);
			updateChargeValue();
			updateLayout();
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
		// Keeps a new DisplayProperty built from the argument rather than the caller's reference.
		this.displayProperty = new DisplayProperty(displayProperty);
	}

	public Rectangle getInitialLayout() {
		return initialLayout;
	}

	/**
	 * set initial rectangle param which the figure of the chemical element will display<br>
	 * it is set only once, later calls keep the first layout
	 * 
	 * @param initialLayout
	 */
	public void setInitialLayout(Rectangle initialLayout) {
		// Only the first call takes effect, and it stores a copy of the given rectangle.
		if(this.initialLayout == null)
			this.initialLayout = new Rectangle(initialLayout);
	}

	/**
	 * Sets the value of the selected flag.
	 * 
	 * @param newValue the new selected value
	 */
	@Override
	public void setSelected(boolean newValue) {
		super.setSelected(newValue);
	}

	public boolean isAssigned() {
		return assigned;
	}

	public void setAssigned(boolean assigned) {
		// displayProperty must already be set here, because it is dereferenced without a null
		// check.
		if(assigned){
			displayProperty.setShowIndex(true);
			displayProperty.setShowIsotope(true);
		}else{
			displayProperty.setShowIndex(false);
			displayProperty.setShowIsotope(false);
		}
		Boolean oldValue = this.assigned;
		this.assigned = assigned;
		firePropertyChange(PROP_ASSIGNED, oldValue, assigned);
		// Showing or hiding the index and isotope changes the figure size, so the resize comes
		// after the flags are set.
		this.updateLayout();
	}

	/**
	 *  helper method, used to update bond value of chemical element<br>
	 *  updateFlag 1 adds the bond's order to the bond value, 0 subtracts it
	 */
	private void upDateBondValue(DPChemicalBond chemicalBond, int updateFlag) {
		// A null bond or any flag other than 0 or 1 is logged and ignored.
		if (chemicalBond == null || (updateFlag != 0 && updateFlag != 1)) {
			NmrDPLog.proLogger().error("Parameters incoming are null in upDateBondValue function.");
			return;
		}
		
		if (updateFlag == 1) {
			// Up and Down bonds pass the DPChemicalBond1 test; any other bond class leaves
			// bondValue unchanged.
			if (chemicalBond instanceof DPChemicalBond1)
				bondValue += 1;
			else if (chemicalBond instanceof DPChemicalBond2)
				bondValue += 2;
			else if (chemicalBond instanceof DPChemicalBond3)
				bondValue += 3;
			else if (chemicalBond instanceof DPChemicalBond4)
				bondValue += 4;
		} else {
			if (chemicalBond instanceof DPChemicalBond1)
				bondValue -= 1;
			else if (chemicalBond instanceof DPChemicalBond2)
				bondValue -= 2;
			else if (chemicalBond instanceof DPChemicalBond3)
				bondValue -= 3;
			else if (chemicalBond instanceof DPChemicalBond4)
				bondValue -= 4;
		}
	}
	
	/**
	 * helper method, used to update properties of chemical element model
	 */
	private void updateChargeValue() {
		/*
		 * hydrogen element is always treated as neutral
		 */
		if (!name.equals("H")){
			// Hydrogen skips this block, so its charge keeps whatever was set before. The chosen
			// valence is the entry just before the first one whose absolute value exceeds
			// bondValue, or the last entry if none does; with {2,4,6}, bondValue 3 gives 2, 5
			// gives 4, and 7 gives 6. A one-entry array keeps the current valence.
			if(valenceArray.length>1){
				for(int i=1;i<valenceArray.length;i++){
					if(bondValue<Math.abs(valenceArray[i])){
						valenceValue = valenceArray[i-1];
						break;
					}else if(i+1>=valenceArray.length){
						valenceValue = valenceArray[i];
						break;
					}
				}
			}
			// Charge is how far bondValue goes past the valence, and is never negative; valence 2
			// with bondValue 3 gives charge 1.
			int diffValue = bondValue - Math.abs(valenceValue);
			if (diffValue > 0) {
				chargeValue = diffValue;
			} else {
				chargeValue = 0;
			}
		}
	}
	
	/**
	 * helper method, used to update layout of chemical figure figure according to display property
	 */
	public void updateLayout() {
		// The parent must be a DPMoleculeStructureContainer or null; any other parent type fails
		// this cast.
		DPMoleculeStructureContainer msContainer = (DPMoleculeStructureContainer)getParent();
		if(msContainer == null){
			NmrDPLog.proLogger().error("MsContainer is null in updateLayout function!");
			return;
		}
		
		if(displayProperty == null){
			NmrDPLog.proLogger().error("DisplayProperty is null in updateLayout function!");
			return;
		}
		
		// Works on a copy so that setLayout receives a new rectangle.
		Rectangle oldLayout = getLayout().getCopy();
		Dimension newDimension = calculateFigureSize(displayProperty);
		// The rectangle is resized on each side, so it stays centred. Growing old 20x16 to new
		// 25x16 gives ceil(2.5)=3 per side, a width of 26. Ceil never leaves it smaller than
		// needed.
		if(newDimension.width >= oldLayout.width && newDimension.height >= oldLayout.height ){
			int widthAddition =(int) Math.ceil((newDimension.width - oldLayout.width) / 2.0);
			int heightAddition = (int)Math.ceil(( newDimension.height - oldLayout.height ) / 2.0);
			oldLayout.expand(widthAddition, heightAddition);
		}else{
			// If one side grows and the other shrinks, the flow comes here, and the negative
			// reduction makes that side grow; for a width going from 20 to 24, floor(-2) = -2
			// widens it by 4.
			int widthReduction =(int) Math.floor((oldLayout.width - newDimension.width) / 2.0);
			int heightReduction =(int) Math.floor(( oldLayout.height - newDimension.height ) / 2.0);
			oldLayout.shrink(widthReduction,heightReduction );
		}
		setLayout(oldLayout);
	}
	
	/**
	 * calculate the size of chemical element figure by the given display options
	 * 
	 * @param displayProperty
	 */
	private Dimension calculateFigureSize(DisplayProperty displayProperty) {
		// On a null property the result is 0x0.
		Dimension figureDimension = new Dimension();
		if(displayProperty == null){
			NmrDPLog.proLogger().error("DisplayProperty passed in is null in calculateFigureSize1 function!");
			return figureDimension;
		}
		
		// Per-character pixel sizes for the element text, the unassigned index font and the
		// assigned index font.
		Font figureFont = DPChemicalElementFigure.defaultFont;
		int oneCharWidth = SWTUtil.convertWidthInCharsToPixels(figureFont, 1);
		int oneCharHeight = SWTUtil.convertHeightInCharsToPixels(figureFont, 1);
		
		Font indexFont = DPChemicalElementFigure.unassignedIndexFont;
		int indexOneCharWidth = SWTUtil.convertWidthInCharsToPixels(indexFont, 1);
		int indexOneCharHeight = SWTUtil.convertHeightInCharsToPixels(indexFont, 1);
		
		Font selectedIndexFont = DPChemicalElementFigure.assignedIndexFont;
		int selectedIndexOneCharWidth = SWTUtil.convertWidthInCharsToPixels(selectedIndexFont, 1);
		int selectedIndexOneCharHeight = SWTUtil.convertHeightInCharsToPixels(selectedIndexFont, 1);
		
		double charAmount = 0;
		double heightUnit = 0;
		
		// needAdd adds an index row under the text, needAddForCharge adds charSpace of padding,
		// and needAddForMass adds half a line for the isotope.
		boolean needAdd = true;
		double indexCharAmount = 0;
		double indexHeightUnit = 0;
		
		boolean needAddForCharge = true;
		boolean needAddForMass = false;
		
		// The element text is measured unless this is a hidable carbon and showCarbon is off.
		if( ! isHidableElement(displayProperty) || displayProperty.isShowCarbon()){
			charAmount = getName().length();
			heightUnit = 1;
			if (chargeValue == 0 ) {
				// hValue is the valence left over after the bonds; 1 adds one character. More than
				// 1 adds two characters and half a line, and drops the index row and the charge
				// padding; for example, name N with valence 3 and bondValue 1 gives 3 characters
				// and 1.5 lines.
				int hValue = Math.abs(valenceValue) - bondValue;
				if (hValue == 1) {
					charAmount += 1;
				} else if (hValue > 1) {
					charAmount += 2;
					heightUnit += 0.5;
					needAdd = false;
					needAddForCharge = false;
				}
				if(displayProperty.isShowIsotope() && !MoleculeStructureElementUtil.isDefaultMassElement(name, mass))
					needAddForMass = true;
			}else{
				if(displayProperty.isShowCharge()){
					// A charge of 1 takes one character, 2 to 9 take two, and 10 or more take
					// three.
					if(chargeValue == 1){
						charAmount += 1;
					}else if(chargeValue / 10 == 0){
						charAmount += 2;
					}else {
						charAmount += 3;
					}
					heightUnit += 0.5;
					needAddForCharge = false;
				}else if(displayProperty.isShowIsotope() && !MoleculeStructureElementUtil.isDefaultMassElement(name, mass))
					needAddForMass = true;
			}
			// Only the height is added here; indexCharAmount stays 0, so the index adds no width.
			if(displayProperty.isShowIndex() && needAdd){
				indexHeightUnit = 1;
			}
		}else{
			// For a hidden element only the index is measured: index 12 gives two characters.
			if(displayProperty.isShowIndex()){
				indexCharAmount = String.valueOf(getIndex()).length();
				indexHeightUnit = 1;
			}
		}
		
		// Each character gets 2 px of spacing; three characters 7 px wide give 3*(7+2)=27.
		final int charSpace = 2;
		figureDimension.height = (int) Math.round(heightUnit * oneCharHeight);
		figureDimension.width = (int) Math.round((charAmount)* (oneCharWidth + charSpace) );
		if(needAdd){
			int tempHeight = 0;
			int tempWidth = 0;
			// The index row uses the font that matches the assigned state, and the wider of the
			// text and index widths is kept.
			if(assigned){
				tempHeight = selectedIndexOneCharHeight;
				tempWidth = selectedIndexOneCharWidth;
			}else{
				tempHeight = indexOneCharHeight;
				tempWidth = indexOneCharWidth;
			}
			figureDimension.height += (int) Math.round(indexHeightUnit * tempHeight);
			int tempWidth2 = (int) Math.round((indexCharAmount) * tempWidth);
			if(tempWidth2 > figureDimension.width)
				figureDimension.width = tempWidth2;
		}
		// A figure with no raised hydrogen count or shown charge gets 2 px of right padding.
		if(needAddForCharge)
			figureDimension.width += charSpace;
		
		if(needAddForMass)
			figureDimension.height += (int) Math.round(0.5 * oneCharHeight);
			
		return figureDimension;
	}

	/**
	 * if this chemical element can be hide or not base on display properties
	 * 
	 * @param dp
	 * @return true or false
	 */
	private boolean isHidableElement(DisplayProperty dp) {
		// Only a neutral carbon with at least one bond can hide, and only when isotopes are hidden
		// or its mass is the default.
		if(getName().equals("C") && getChargeValue() == 0){
			int inputBondSize = getInputChemicalBondList().size();
			int outputBondSize = getOutputChemicalBondList().size();
			if((inputBondSize + outputBondSize) >= 1){
				if(!dp.isShowIsotope()){
					setCanHide(true);
					return isCanHide();
				}else{
					if(MoleculeStructureElementUtil.isDefaultMassElement(getName(), getMass())){
						setCanHide(true);
						return isCanHide();
					}
				}
			}
		}
		setCanHide(false);
		return isCanHide();
	}
}
