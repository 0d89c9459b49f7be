/*
 * Builds print models for molecule structures: an element from its enum constant name, and bonds
 * from integer bond and stereo codes. Each method returns null instead of throwing when input is
 * null, unknown or out of range, so callers must check the result.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.analysis.moleculestructure.constant.ChemicalElementInfoEnum;
import com.solrotra.nmr.process.common.others.NmrDPLog;

public class PrintStructureDPElementFactory {
	
	/**
	 * 创建化学元素
	 * @param name
	 * @return
	 */
	public static PrintDPChemicalElement createPrintDPChemicalElement(
			String name) {
		if (name == null) {
			NmrDPLog.proLogger().error("Param is null in createPrintDPChemicalElement function!");
			return null;
		}
		ChemicalElementInfoEnum elementInfo = null;
		// valueOf needs the exact constant name. Any exception is caught and logged, leaving
		// elementInfo null.
		try {
			elementInfo = ChemicalElementInfoEnum
					.valueOf(name);
		} catch (Exception e) {
			NmrDPLog.proLogger()
					.error("The element name is illegal!");
		}
		
		PrintDPChemicalElement element = null;
		if(elementInfo != null){
			element = new PrintDPChemicalElement(
					elementInfo);
		}
		return element;
	}
	
	/**
	 * 创建无立体信息的化学键
	 * @param bondKind
	 * @return
	 */
	public static PrintDPChemicalBond createPrintDPChemicalBond(int bondKind) {
		PrintDPChemicalBond bond = null;
		// Codes 1 to 4 map to Bond1 to Bond4; any other code returns null.
		if (bondKind == 1) {
			bond = new PrintDPChemicalBond1();
		} else if (bondKind == 2) {
			bond = new PrintDPChemicalBond2();
		} else if (bondKind == 3) {
			bond = new PrintDPChemicalBond3();
		} else if(bondKind == 4){
			bond = new PrintDPChemicalBond4();
		}
		return bond;
	}
	
	/**
	 * 创建有立体信息的化学键
	 * @param bondKind
	 * @param stereoKind
	 * @return
	 */
	public static PrintDPChemicalBond createPrintDPChemicalBond(int bondKind, int stereoKind) {
		PrintDPChemicalBond bond = null;
		
		// Stereo only matters for kind 1, where 1 gives Up, 6 gives Down and anything else gives a
		// plain bond. Kinds 2 to 4 ignore stereoKind.
		if (bondKind == 1) {	// single键
			if (stereoKind == 1) {
				bond = new PrintDPChemicalBond1Up();
			} else if (stereoKind == 6) {
				bond = new PrintDPChemicalBond1Down();
			} else {
				bond = new PrintDPChemicalBond1();
			}
		} else if (bondKind == 2) {	// double键
			bond = new PrintDPChemicalBond2();
		} else if (bondKind == 3) {	// triply键
			bond = new PrintDPChemicalBond3();
		} else if(bondKind == 4){	// aromatic键
			bond = new PrintDPChemicalBond4();
		}
		
		return bond;
	}

}
