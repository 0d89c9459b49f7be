/*
 * Models one atom in the structure drawing and keeps its derived state in step with its bonds.
 * Bonds that start at the atom sit in the output list and bonds that end at it sit in the input
 * list. Every add or remove runs the same sequence: adjust the summed bond order, re-derive
 * valence and charge, resize the layout rectangle, then fire PRO_BOND_CHANGE. Sizing uses a
 * DisplayProperty taken from the parent MoleculeStructureContainer on first layout, and selection
 * toggles that property's show-carbon flag.
 */
package com.solrotra.nmr.analysis.moleculestructure.model;

import com.solrotra.nmr.analysis.moleculestructure.constant.ChemicalElementInfoEnum;
import com.solrotra.nmr.analysis.moleculestructure.figure.ChemicalElementFigure;
import com.solrotra.nmr.analysis.moleculestructure.storagemodel.DisplayProperty;
import com.solrotra.nmr.analysis.moleculestructure.util.MoleculeStructureElementUtil;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;

/**
 * 化学元素
 *
 */
public class ChemicalElement extends MoleculeStructureElement {

	/**
	 * 化学键改变引起的即时变化
	 */
	public static final String PRO_BOND_CHANGE = "PRO_BOND_CHANGE";

	/**
	 * 电荷改变
	 */
	public static final String PRO_CHARGE_CHANGE = "PRO_CHARGE_CHANGE";

	/**
	 * 质量或同位素改变
	 */
	public static final String PRO_MASS_ISOTOPE = "PRO_MASS_ISOTOPE";

	/**
	 * ID
	 */
	private String id = "";

	/**
	 * 名称
	 */
	private String name = "";

	/**
	 * 价数值，价数值表，用价数的绝对值
	 */
	private int valenceValue = 0;

	/**
	 * 价数值表，用最小最大的
	 */
	private int[] valenceArray = null;

	/**
	 * 原子质量
	 */
	private int mass = 0;

	/**
	 * 电荷值
	 */
	private int chargeValue = 0;

	/**
	 * compound组合多重峰结构的多重峰对应的index集合容器
	 */
	private List<Integer> multipletIndexList = new ArrayList<>();

	/**
	 * 与第一个化学元素相连的化学键集合，父键和子键
	 */
	private List<ChemicalBond> inputChemicalBondList = new ArrayList<>();

	/**
	 * 与第二个化学元素相连的化学键集合
	 */
	private List<ChemicalBond> outputChemicalBondList = new ArrayList<>();

	/**
	 * 总连接键键值， 各键的键值求和
	 */
	private int bondValue = 0;

	/**
	 * 带有碳元素的化学键，是否可以隐藏
	 */
	private boolean canHide = false;

	/**
	 * 自有的显示属性
	 */
	private DisplayProperty displayProperty = null;

	/**
	 * Leaves valenceArray null, so updateChargeValue never changes valenceValue for atoms built
	 * this way, and no id is generated.
	 */
	public ChemicalElement(String name, int valence, int mass) {
		this.name = name;
		valenceValue = valence;
		this.mass = mass;
	}

	/**
	 * valenceValue starts at the first entry of the enum's valence table, and updateChargeValue
	 * later moves along that table as bonds change; each atom gets a fresh random UUID as id.
	 */
	public ChemicalElement(ChemicalElementInfoEnum cei) {
		name = cei.getName();
		valenceValue = cei.getValenceArray()[0];
		valenceArray = cei.getValenceArray();
		mass = cei.getDefaultMass();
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

	/**
	 * 修改元素原子质量时，更新layout，同时即时更新右键DP
	 * 
	 * @param mass
	 */
	public void setMass(int mass) {
		// The layout is resized before the event fires, so listeners that read the layout already
		// see the size for the new mass.
		int oldMass = this.mass;
		this.mass = mass;
		updateLayout();

		// 修改原子质量时，即时更新右键DP中的数据
		firePropertyChange(PRO_MASS_ISOTOPE, oldMass, mass);
	}

	public int getChargeValue() {
		return chargeValue;
	}

	/**
	 * 修改电荷值时，更新layout，同时更新编辑器中原图窗口中化学元素的title
	 * 
	 * @param chargeValue
	 */
	public void setChargeValue(int chargeValue) {
		// Charge changes the label width, so the layout is recomputed first; for a non-H atom this
		// value is overwritten by updateChargeValue on the next bond add or remove.
		int oldChargeValue = this.chargeValue;
		this.chargeValue = chargeValue;
		updateLayout();

		// 修改化学元素的电荷值后，即时更新编辑器中原图窗口中的化学元素的title
		firePropertyChange(PRO_CHARGE_CHANGE, oldChargeValue, chargeValue);
	}

	public List<Integer> getMultipletIndexList() {
		return multipletIndexList;
	}

	public void setMultipletIndexList(List<Integer> multipletIndexList) {
		this.multipletIndexList = multipletIndexList;
	}

	public List<ChemicalBond> getInputChemicalBondList() {
		return inputChemicalBondList;
	}

	public List<ChemicalBond> getOutputChemicalBondList() {
		return outputChemicalBondList;
	}

	/**
	 * 添加子化学键，并更新化学元素电荷值，更新化学元素layout，并刷新ModelPropertySheet
	 * 
	 * @param bond
	 */
	public void addInputChemicalBond(ChemicalBond bond) {
		// A bond already in the list is ignored, so bondValue is never counted twice. The steps
		// run in dependency order: bondValue feeds updateChargeValue, valence and charge feed the
		// size in updateLayout, and the event fires last with the bond as the new value.
		if (!inputChemicalBondList.contains(bond)) {
			inputChemicalBondList.add(bond);
			upDateBondValue(bond, 1);
			updateChargeValue();
			updateLayout();
			firePropertyChange(PRO_BOND_CHANGE, null, bond);
		}
	}

	public void removeInputChemicalBond(ChemicalBond bond) {
		// Mirrors the add path: the bond's order is subtracted and the event carries the bond as
		// the old value; a bond not in the list changes nothing.
		if (inputChemicalBondList.contains(bond)) {
			inputChemicalBondList.remove(bond);
			upDateBondValue(bond, 0);
			updateChargeValue();
			updateLayout();
			firePropertyChange(PRO_BOND_CHANGE, bond, null);
		}
	}

	/**
	 * Output bonds add into the same bondValue as input bonds, so the total counts bonds in either
	 * direction.
	 */
	public void addOutputChemicalBond(ChemicalBond bond) {
		if (!outputChemicalBondList.contains(bond)) {
			outputChemicalBondList.add(bond);
			upDateBondValue(bond, 1);
			updateChargeValue();
			updateLayout();
			firePropertyChange(PRO_BOND_CHANGE, null, bond);
		}
	}

	public void removeOutputChemicalBond(ChemicalBond bond) {
		if (outputChemicalBondList.contains(bond)) {
			outputChemicalBondList.remove(bond);
			upDateBondValue(bond, 0);
			updateChargeValue();
			updateLayout();
			firePropertyChange(PRO_BOND_CHANGE, bond, null);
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

	/**
	 * Stores a new DisplayProperty built from dp, not dp itself, so setSelected can flip this
	 * atom's show-carbon flag and compare it with the container's own instance.
	 */
	public void setDisplayProperty(DisplayProperty dp) {
		displayProperty = new DisplayProperty(dp);
	}

	/**
	 * 添加或移除化学键时，修正化学键的总键值
	 * 
	 * flag 0：remove，1：add
	 */
	private void upDateBondValue(ChemicalBond chemicalBond, int flag) {
		// A null bond or a flag other than 0 or 1 is only logged and leaves bondValue unchanged.
		if (chemicalBond == null || (flag != 0 && flag != 1)) {
			NmrDPLog.proLogger().error("Parameters incoming are null in upDateBondValue function.");
		} else {
			// ChemicalBond1 and its Up and Down subclasses count 1, and ChemicalBond2 to
			// ChemicalBond4 count 2 to 4. A plain ChemicalBond counts 0. Adding a ChemicalBond2
			// and a ChemicalBond1Up gives 3.
			if (flag == 1) {
				// add
				if (chemicalBond instanceof ChemicalBond1) {
					bondValue += 1;
				} else if (chemicalBond instanceof ChemicalBond2) {
					bondValue += 2;
				} else if (chemicalBond instanceof ChemicalBond3) {
					bondValue += 3;
				} else if (chemicalBond instanceof ChemicalBond4) {
					bondValue += 4;
				}
			} else {
				// flag=0 remove
				if (chemicalBond instanceof ChemicalBond1) {
					bondValue -= 1;
				} else if (chemicalBond instanceof ChemicalBond2) {
					bondValue -= 2;
				} else if (chemicalBond instanceof ChemicalBond3) {
					bondValue -= 3;
				} else if (chemicalBond instanceof ChemicalBond4) {
					bondValue -= 4;
				}
			}
		}

	}

	private void updateChargeValue() {
		// Hydrogen is skipped, so its valence and charge never follow its bonds here.
		if (!name.equals("H")) {
			// 1.根据键值，看是否根valenceArray大小一致,
			// 1.1.如果一致就将价值记为原有；2.1.否则，更新为比键值小的值
			if (valenceArray != null && valenceArray.length > 1) {
				// Takes valenceArray[i-1] for the first i whose absolute entry exceeds bondValue,
				// or the last entry when none does. With a table {3, 5}, bondValue 4 or 2 gives
				// valence 3 and bondValue 5 gives 5. A null or one-entry table leaves valenceValue
				// as it is.
				for (int i = 1; i < valenceArray.length; i++) {
					if (bondValue < Math.abs(valenceArray[i])) {
						valenceValue = valenceArray[i - 1];
						break;
					} else {
						if (i + 1 >= valenceArray.length) {
							valenceValue = valenceArray[i];
							break;
						}
					}
				}
			}

			// 更新电荷值
			int charge = bondValue - Math.abs(valenceValue);
			// Charge is the bond order beyond the absolute valence, clamped at zero: with valence
			// 3, bondValue 4 gives 1 and bondValue 2 gives 0, so this path never yields a negative
			// charge.
			if (charge > 0) {
				chargeValue = charge;
			} else {
				chargeValue = 0;
			}
		}
	}

	public void updateLayout() {

		// The parent must be a MoleculeStructureContainer for the cast; an atom without a parent
		// keeps its current layout and only logs.
		MoleculeStructureContainer msContainer = (MoleculeStructureContainer) getParent();
		if (msContainer == null) {
			NmrDPLog.proLogger().error("MsContainer is null in updateLayout function!");
			return;
		}

		// 获取container的dp
		if (displayProperty == null) {
			// The container's settings are taken only while this atom has none; afterwards the
			// atom's own instance is used.
			DisplayProperty dp = msContainer.getDisplayProperty();
			setDisplayProperty(dp);
		}

		// Works on a copy so the current layout is not changed in place; the rectangle grows or
		// shrinks by the same amount on each side, which keeps its center fixed.
		Rectangle oldLayout = getLayout().getCopy();
		Dimension newDimension = calculateFigureSize(displayProperty);

		int widthAddition;
		int heightAddition;

		// 化学元素new figure size 大于或等于 old figure size
		if (newDimension.width >= oldLayout.width && newDimension.height >= oldLayout.height) {
			// Growing rounds up: width 20 to 25 gives ceil(2.5)=3 per side, so the width becomes
			// 26 and is never smaller than the figure.
			widthAddition = (int) Math.ceil((newDimension.width - oldLayout.width) / 2.0);
			heightAddition = (int) Math.ceil((newDimension.height - oldLayout.height) / 2.0);
			oldLayout.expand(widthAddition, heightAddition);
		} else {
			// 化学元素new figure size 小于 old figure size
			widthAddition = (int) Math.floor((oldLayout.width - newDimension.width) / 2.0);
			// Shrinking rounds down: width 26 to 21 gives 2 per side, so the width becomes 22. If
			// one dimension grows while the other shrinks, this branch still runs and the growing
			// side gets a negative amount, which shrink turns into growth: width 20 to 30 gives -5
			// and width 30.
			heightAddition = (int) Math.floor((oldLayout.height - newDimension.height) / 2.0);
			oldLayout.shrink(widthAddition, heightAddition);
		}
		setLayout(oldLayout);
	}

	/**
	 * 根据原子显示属性，计算化学元素的大小
	 * 
	 * @param dp
	 * @return
	 */
	private Dimension calculateFigureSize(DisplayProperty dp) {
		Dimension figureDimension = new Dimension();
		// A null property yields a zero size, which updateLayout then shrinks the rectangle
		// toward.
		if (dp == null) {
			NmrDPLog.proLogger().error("DisplayProperty passed in is null in calculateFigureSize1 function!");
			return figureDimension;
		}

		// 字号15 Font Size
		Font myFont = ResourcesBuffer.getFont("Times New Roman", 15, SWT.NORMAL);
		// 获取单个英文字符宽度px 和高度px
		int charWidth = SWTUtil.convertWidthInCharsToPixels(myFont, 1);// 字符宽度
		// 表面上这个宽度大于下标宽度，实际由于边框的存在，宽度需要处理成一致的
		charWidth += 4; // 图元边框占了2，预留2
		int charHeight = SWTUtil.convertHeightInCharsToPixels(myFont, 1);// 字符高度

		// 下标字号
		int charWidthType2 = SWTUtil.convertWidthInCharsToPixels(ChemicalElementFigure.indexFont, 1);
		// The main font sizes the name, implicit H and charge cells; the index font sizes the row
		// that shows getIndex().
		int charHeightType2 = SWTUtil.convertHeightInCharsToPixels(ChemicalElementFigure.indexFont, 1);

		double charNum = 0;
		double heightNum = 0;
		double charNumType2 = 0;// 下标占字符数目
		double heightNumType2 = 0;
		boolean wir = true;// width ultra, 化学元素没有上标时，它的width扩展4
		boolean isHeightUltra = true;
		boolean isHeightUltra2 = false; // 同位素存在时
		// A hidden carbon draws no name, only the digits of getIndex() when indexes are shown, so
		// index 12 takes two index-font cells.
		if (isHidableElement(dp) && !dp.isShowCarbon()) {
			if (dp.isShowIndex()) {
				charNumType2 += String.valueOf(getIndex()).length();
				heightNumType2 += 1;
			}
		} else {
			charNum = getName().length();
			heightNum = 1;
			// For a neutral atom, missing bonds become implicit H. With valence 3 and bondValue 1,
			// hNum is 2, so charNum is 3 and heightNum 1.5, and both the 4-pixel padding and the
			// index row are dropped. With hNum 1, one cell is added.
			if (chargeValue == 0) {
				int hNum = Math.abs(valenceValue) - bondValue;// 不带电荷时H元素的个数
				if (hNum == 1) {// 只有右侧出现H元素
					charNum += 1;
				} else if (hNum > 1) {
					charNum += 2;
					heightNum += 0.5;
					wir = false;
					isHeightUltra = false;
				}
				
				// A shown, non-default isotope mass only adds height, half a main-font row.
				if (dp.isShowIsotope() && !MoleculeStructureElementUtil.isDefaultMassElement(name, mass)) {
					isHeightUltra2 = true;
				}
			} else {

				if (dp.isShowCharge()) {// 显示电荷数
					// Charge 1 takes one extra cell, other single-digit charges two and 10 or more
					// three; a charged atom gets no implicit H cells.
					if (chargeValue == 1) {
						charNum += 1;
					} else// 电荷数为10以内
					if (chargeValue / 10 == 0) {
						charNum += 2;
					} else// 电荷数为两位数
					{
						charNum += 3;
					}
					wir = false;
					heightNum += 0.5;
				} else {
					// 显示同位素
					if (dp.isShowIsotope() && !MoleculeStructureElementUtil.isDefaultMassElement(name, mass)) {
						isHeightUltra2 = true;
					}
				}
			}
			// 显示原子位置
			if (dp.isShowIndex() && isHeightUltra) {
				// The index row is reserved only while isHeightUltra is still true, which the
				// multi-H case turns off.
				heightNumType2 += 1;
			}
		}

		// With a charWidth of 12 after the padding and a charHeight of 18, charNum 3 and heightNum
		// 1.5 give 36 by 27.
		figureDimension.height = (int) Math.round(heightNum * charHeight);
		figureDimension.width = (int) Math.round(charNum * charWidth);

		// 显示原子位置
		if (isHeightUltra) {
			// The index row adds its height, and the figure widens to the index text when that
			// text is wider than the label.
			figureDimension.height += (int) Math.round(heightNumType2 * charHeightType2);
			int mTwidth = (int) Math.round(charNumType2 * charWidthType2);
			if (mTwidth > figureDimension.width) {
				figureDimension.width = mTwidth;
			}
		}
		// wir is false only in the multi-H and shown-charge cases; all other labels get 4 extra
		// pixels.
		if (wir) {
			figureDimension.width += 4;
		}
		if (isHeightUltra2) {
			figureDimension.height += (int) Math.round(0.5 * charHeight);
		}
		return figureDimension;
	}

	/**
	 * 元素是否可以隐藏
	 * 
	 * @return
	 */
	private boolean isHidableElement(DisplayProperty dp) {
		// Only a neutral carbon with at least one bond can be hidden, and when isotope display is
		// on it must also have the default mass. Every branch stores the answer in canHide, so
		// each layout pass refreshes that flag.
		if (getName().equals("C") && getChargeValue() == 0) {
			int inputBondSize = getInputChemicalBondList().size();
			int outputBondSize = getOutputChemicalBondList().size();
			if (inputBondSize + outputBondSize >= 1) {
				if (!dp.isShowIsotope()) {
					setCanHide(true);
					return isCanHide();
				} else {
					if (MoleculeStructureElementUtil.isDefaultMassElement(getName(), getMass())) {
						setCanHide(true);
						return isCanHide();
					} else {
						setCanHide(false);
						return isCanHide();
					}
				}
			} else {
				setCanHide(false);
				return isCanHide();
			}
		} else {
			setCanHide(false);
			return isCanHide();
		}
	}

	@Override
	public void setSelected(boolean value) {
		// Selecting reads displayProperty without a null check, so updateLayout must already have
		// run with a parent; forcing show-carbon makes a hidden carbon draw its label while
		// selected.
		if (value) {
			// 选中时，原子显示隐藏的碳
			if (!displayProperty.isShowCarbon()) {
				displayProperty.setShowCarbon(true);
				updateLayout();
			}
		} else {
			// not selected 时，原子根据原碳元素状态进行确认
			MoleculeStructureContainer msContainer = (MoleculeStructureContainer) getParent();
			if (msContainer == null) {
				return;
			}
			DisplayProperty dp = msContainer.getDisplayProperty();
			if (dp == null) {
				return;
			}
			// On deselect the flag is taken back from the container only when it differs, which
			// avoids a layout pass when nothing changed; with no parent or no container settings
			// the flag stays as it is.
			boolean dpVal = dp.isShowCarbon();
			boolean strVal = displayProperty.isShowCarbon();
			if (dpVal != strVal) {
				displayProperty.setShowCarbon(dpVal);
				updateLayout();
			}
		}
		// The base class is told of the selection after any relayout, so the resized layout is
		// already set when it runs.
		super.setSelected(value);
	}
}
