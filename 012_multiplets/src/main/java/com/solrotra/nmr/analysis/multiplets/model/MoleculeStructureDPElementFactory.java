/*
 * Builds molecule-structure model objects: a chemical element from its enum constant name, and a
 * chemical bond from an integer bond order, optionally with a stereo code. Each method returns
 * null instead of throwing when the input matches nothing it handles, so callers must check the
 * result.
 */
package com.solrotra.nmr.analysis.multiplets.model;

import com.solrotra.nmr.analysis.moleculestructure.constant.ChemicalElementInfoEnum;
import com.solrotra.nmr.process.common.others.NmrDPLog;

public class MoleculeStructureDPElementFactory {

	/**
	 * 通过化学元素名称创建一个化学元素对象
	 */
	public static DPChemicalElement createDPChemicalElement(String name) {
		if (name == null) {
			NmrDPLog.proLogger().error("Param is null in createDPChemicalElement function!");
			return null;
		}

		/* 获取化学元素基本信息 */
		ChemicalElementInfoEnum elementInfo = null;
		// Enum.valueOf throws IllegalArgumentException for any name that is not an exact,
		// case-sensitive constant name; the catch logs it and leaves elementInfo null, so the
		// method returns null.
		try {
			/* 如果传进来的元素不在枚举的范围内，那么返回null */
			elementInfo = ChemicalElementInfoEnum.valueOf(name);
		} catch (Exception e) {
			NmrDPLog.proLogger().error("The element name is illegal!");
		}

		DPChemicalElement element = null;
		if (elementInfo != null) {
			element = new DPChemicalElement(elementInfo);
		}
		return element;
	}

	/**
	 * 根据化学键的类型来创建一个化学键
	 */
	public static DPChemicalBond createDPChemicalBond(int bondKind) {
		// Kinds outside 1 to 4 pass every branch and leave the result null.
		DPChemicalBond bond = null;

		/* 一重键 */
		if (bondKind == 1) {
			bond = new DPChemicalBond1();
		}
		/* 二重键 */
		else if (bondKind == 2) {
			bond = new DPChemicalBond2();
		}
		/* 三重键 */
		else if (bondKind == 3) {
			bond = new DPChemicalBond3();
		}
		/* 四重键 */
		else if (bondKind == 4) {
			bond = new DPChemicalBond4();
		}

		return bond;
	}

	/**
	 * Only single bonds (kind 1) look at stereoKind: 1 gives the Up variant, 6 the Down variant,
	 * and any other value the plain single bond. Kinds 2 to 4 ignore it, and any other kind
	 * returns null.
	 */
	public static DPChemicalBond createDPChemicalBond(int bondKind, int stereoKind) {
		DPChemicalBond bond = null;

		/* 一重键 */
		if (bondKind == 1) {
			if (stereoKind == 1) {
				bond = new DPChemicalBond1Up();
			} else if (stereoKind == 6) {
				bond = new DPChemicalBond1Down();
			} else {
				bond = new DPChemicalBond1();
			}

		}
		/* 二重键 */
		else if (bondKind == 2) {
			bond = new DPChemicalBond2();
		}
		/* 三重键 */
		else if (bondKind == 3) {
			bond = new DPChemicalBond3();
		}
		/* 四重键 */
		else if (bondKind == 4) {
			bond = new DPChemicalBond4();
		}

		return bond;
	}
}
