/*
 * Holds one multiplet as a diagram element: its index, chemical shift, x range, nuclide,
 * integration, kind, peaks with their intensities, coupling constants and the atoms it is linked
 * to. Most setters fire a property change carrying the old and new value, several of them under
 * the shared name PROP_MULTIPLET, so a listener cannot tell those fields apart by name alone. The
 * element id and element index lists are kept by MultipletAttributionUtil as parallel lists, entry
 * i of one matching entry i of the other. compareTo sorts multiplets by ascending index.
 */
package com.solrotra.nmr.analysis.multiplets.model;

import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * 多重峰
 */
public class Multiplet extends DPElement implements Comparable<Multiplet> {

	/**
	 * Property change supports
	 */
	public static final String PROP_MULTIPLET = "Multiplet_Value";
	public static final String PROP_SELECTED = "Multiplet_Selected";
	public static final String PROP_NUCLIDE_SET = "Multiplet_Nuclide_Set";
	public static final String SHOW_ATOM_INDEX = "Multiplet_Show_AtomIndex";
	public static final String PROP_ATOMCONNECT = "Multiplet_Atom_Connect";
	/**
	 * 多重峰序号
	 */
	private int i_index = 0;

	/**
	 * 化学位移
	 */
	private float f_displacement = 0;
	/**
	 * 范围，左端点横坐标
	 */
	private int i_rangeLeftX = 0;
	/**
	 * 范围，右端点横坐标
	 */
	private int i_rangeRightX = 0;
	/**
	 * 核类型
	 */
	private int i_nuclide = 0;
	/**
	 * Defaults to the string "0", and its setter reports changes under PROP_NUCLIDE_SET, the same
	 * name the nuclide setter uses.
	 */
	private String category = "0";

	/**
	 * 积分标识
	 */
	private float f_integrationLabel = 0;
	/**
	 * 积分值
	 */
	private float f_integrationValue = 0;
	/**
	 * 多重峰种类
	 */
	private String f_kind = "\0";
	/**
	 * 峰列表,也对应散点列表
	 */
	private List<Peak> peakList = null;
	/**
	 * 峰、散点的强度列表，曲线绘制时使用
	 */
	private List<Float> peakIntensityList = null;
	/**
	 * 偶合常数(Hz)
	 */
	private List<Float> couplingConstantList = null;

	/**
	 * Ids of linked structure atoms; the list starts empty rather than null, and addElementId adds
	 * each id at most once.
	 */
	private List<String> elementIdList = new ArrayList<String>();

	/**
	 * Atom indexes in the same positions as elementIdList. Nothing in this class keeps the two
	 * aligned, so a caller that adds or removes an id must do the same here.
	 */
	private List<Integer> elementIndexList = new ArrayList<Integer>();

	/**
	 * 表格中，原子位置索引的显示(多重峰和原子连接后原子的显示)
	 */
	private boolean showAtomIndex = true;

	/**
	 * 为gui画出转化成的曲线
	 */
	private boolean forFitting = false;

	public Multiplet() {
		super();
	}

	/**
	 * Copies the scalar fields and shares, rather than copies, the peak, intensity and coupling
	 * constant lists, so in-place edits to those lists show through both objects. Nuclide,
	 * category, the element id and index lists and showAtomIndex are not taken from the source and
	 * keep their field defaults.
	 */
	public Multiplet(Multiplet targetMultiplet) {

		this.i_index = targetMultiplet.i_index;

		this.peakList = targetMultiplet.peakList;
		this.peakIntensityList = targetMultiplet.peakIntensityList;
		this.f_displacement = targetMultiplet.f_displacement;
		this.i_rangeLeftX = targetMultiplet.i_rangeLeftX;
		this.i_rangeRightX = targetMultiplet.i_rangeRightX;
		this.f_kind = targetMultiplet.f_kind;
		this.f_integrationValue = targetMultiplet.f_integrationValue;
		this.f_integrationLabel = targetMultiplet.f_integrationLabel;
		this.couplingConstantList = targetMultiplet.couplingConstantList;

		this.forFitting = targetMultiplet.forFitting;
	}

	/**
	 * Tags the element with DPElementType.Multiplet through the inherited type field.
	 */
	public void configureModels() {
		type = DPElementType.Multiplet;
	}

	public int getIndex() {
		return i_index;
	}

	public void setIndex(int i_index) {
		int oldI_index = this.i_index;
		this.i_index = i_index;
		this.firePropertyChange(PROP_MULTIPLET, oldI_index, this.i_index);
	}

	public float getDisplacement() {
		return f_displacement;
	}

	public void setDisplacement(float f_displacement) {
		float oldF_displacement = this.f_displacement;
		this.f_displacement = f_displacement;
		this.firePropertyChange(PROP_MULTIPLET, oldF_displacement, this.f_displacement);
	}

	public int getRangeLeftX() {
		return i_rangeLeftX;
	}

	public void setRangeLeftX(int i_rangeLeftX) {
		int oldI_rangeLeftX = this.i_rangeLeftX;
		this.i_rangeLeftX = i_rangeLeftX;
		this.firePropertyChange(PROP_MULTIPLET, oldI_rangeLeftX, this.i_rangeLeftX);
	}

	public int getRangeRightX() {
		return i_rangeRightX;
	}

	public void setRangeRightX(int i_rangeRightX) {
		int oldI_rangeRightX = this.i_rangeRightX;
		this.i_rangeRightX = i_rangeRightX;
		this.firePropertyChange(PROP_MULTIPLET, oldI_rangeRightX, this.i_rangeRightX);
	}

	public int getNuclide() {
		return i_nuclide;
	}

	public void setNuclide(int i_nuclide) {
		int oldI_nuclide = this.i_nuclide;
		this.i_nuclide = i_nuclide;
		this.firePropertyChange(PROP_NUCLIDE_SET, oldI_nuclide, this.i_nuclide);
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		String oldCategory = this.category;
		this.category = category;
		this.firePropertyChange(PROP_NUCLIDE_SET, oldCategory, this.category);
	}

	/**
	 * 积分标识
	 */
	public float getIntegrationLabel() {
		return f_integrationLabel;
	}

	public void setIntegrationLabel(float f_integrationLabel) {
		float oldF_integrationLabel = this.f_integrationLabel;
		this.f_integrationLabel = f_integrationLabel;
		this.firePropertyChange(PROP_MULTIPLET, oldF_integrationLabel, this.f_integrationLabel);
	}

	/**
	 * 积分值
	 */
	public float getIntegrationValue() {
		return f_integrationValue;
	}

	/**
	 * Unlike the other value setters, this one fires no property change, so listeners are not told
	 * of integration value updates.
	 */
	public void setIntegrationValue(float f_integrationValue) {
		this.f_integrationValue = f_integrationValue;
	}

	public String getKind() {
		return f_kind;
	}

	public void setKind(String f_kind) {
		String oldF_kind = this.f_kind;
		this.f_kind = f_kind;
		this.firePropertyChange(PROP_MULTIPLET, oldF_kind, this.f_kind);
	}

	public List<Peak> getPeakList() {
		return peakList;
	}

	/**
	 * The event carries the old and new list references; editing the list in place fires nothing,
	 * and only calls to this setter do.
	 */
	public void setPeakList(List<Peak> peakList) {
		List<Peak> oldPeakList = this.peakList;
		this.peakList = peakList;

		this.firePropertyChange(PROP_MULTIPLET, oldPeakList, peakList);
	}

	public List<Float> getPeakIntensityList() {
		return peakIntensityList;
	}

	public void setPeakIntensityList(List<Float> peakIntensityList) {
		List<Float> oldPeakIntensityList = this.peakIntensityList;
		this.peakIntensityList = peakIntensityList;

		this.firePropertyChange(PROP_MULTIPLET, oldPeakIntensityList, peakIntensityList);
	}

	public List<Float> getCouplingConstantList() {
		return couplingConstantList;
	}

	public void setCouplingConstantList(List<Float> couplingConstantList) {
		List<Float> oldCouplingConstantList = this.couplingConstantList;
		this.couplingConstantList = couplingConstantList;

		this.firePropertyChange(PROP_MULTIPLET, oldCouplingConstantList, couplingConstantList);
	}

	/**
	 * @return elementIdList
	 */
	public List<String> getElementIdList() {
		return elementIdList;
	}

	/**
	 * @param elementIdList
	 */
	public void setElementIdList(List<String> elementIdList) {
		// Replaces the list without firing an event and without touching elementIndexList.
		this.elementIdList = elementIdList;
	}

	/**
	 * 在elementIdList列表后添加一个atomId
	 * 
	 * @param eId
	 */
	public void addElementId(String eId) {
		// Creates the list on demand if it was set to null. A duplicate id is ignored and fires
		// nothing, while a new one fires PROP_ATOMCONNECT with null as the old value and the id as
		// the new value.
		if (elementIdList == null) {
			elementIdList = new ArrayList<String>();
		}

		if (!elementIdList.contains(eId)) {
			elementIdList.add(eId);
			this.firePropertyChange(PROP_ATOMCONNECT, null, eId);
		}
	}

	/**
	 * 移除elementIdList所有的值
	 */
	public void removeAllElementId() {
		// Fires PROP_ATOMCONNECT, with this multiplet as the new value, only when there was
		// something to clear; elementIndexList is left as it is.
		if (elementIdList == null || elementIdList.isEmpty()) {
			return;
		}
		elementIdList.clear();
		this.firePropertyChange(PROP_ATOMCONNECT, null, this);
	}

	/**
	 * @return elementIndexList
	 */
	public List<Integer> getElementIndexList() {
		return elementIndexList;
	}

	/**
	 * @param elementIndexList
	 */
	public void setElementIndexList(List<Integer> elementIndexList) {
		this.elementIndexList = elementIndexList;
	}

	/**
	 * 是否显示原子位置的索引
	 * 
	 * @return boolean
	 */
	public boolean isShowAtomIndex() {
		return showAtomIndex;
	}

	public void setShowAtomIndex(boolean showAtomIndex) {
		Boolean oldShowAtomIndex = this.showAtomIndex;
		this.showAtomIndex = showAtomIndex;
		this.firePropertyChange(SHOW_ATOM_INDEX, oldShowAtomIndex, showAtomIndex);
	}

	public boolean isForFitting() {
		return forFitting;
	}

	public void setForFitting(boolean forFitting) {
		this.forFitting = forFitting;
	}

	/**
	 * 多重峰选中
	 */
	@Override
	public void setSelected(boolean selected2) {
		// The old state must be read before super.setSelected changes it, so that the
		// PROP_SELECTED event reports the real previous value.
		boolean old = this.isSelected();
		super.setSelected(selected2);

		this.firePropertyChange(PROP_SELECTED, old, selected2);
	}

	/**
	 * Subtracts the indexes, giving a negative result when this index is lower: index 2 against
	 * index 5 gives -3, which places this multiplet first.
	 */
	@Override
	public int compareTo(Multiplet other) {
		return this.getIndex() - other.getIndex();
	}
}
