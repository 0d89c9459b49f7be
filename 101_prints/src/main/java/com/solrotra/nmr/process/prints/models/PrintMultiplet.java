/*
 * Holds one multiplet for printing: its index, shift, pixel range, nuclide and category, integral
 * label and value, the translated peaks with their intensities and coupling constants, and its
 * links to atoms of a molecule structure. No constructor here sets type; configureModels does.
 * Most setters pass old and new values to firePropertyChange, and many share PROP_MULTIPLET, so a
 * listener on that name cannot tell from the name alone which field changed. setIntegrationValue,
 * setElementIdList and setElementIndexList fire nothing. Multiplets sort by index through
 * compareTo.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;

/**
 * 打印多重峰
 * 
 *
 */
public class PrintMultiplet extends DPElement implements Comparable<PrintMultiplet>{

	public final static String PROP_MULTIPLET = "Multiplet_Value";
	public final static String PROP_SELECTED = "Multiplet_Selected";
	public final static String PROP_NUCLIDE_SET = "Multiplet_Nuclide_Set";
	public final static String SHOW_ATOM_INDEX = "Multiplet_Show_AtomIndex";
	public final static String PROP_ATOMCONNECT = "Multiplet_Atom_Connect";
	public final static String PROP_LINECOLOR = "Multiplet_Line_Color";
	
	// 模型基本信息，影响业务逻辑
	private int index = 0;// 峰区索引（按照从1H的右边开始从0开始缓慢递增）
	private float displacement = 0;// 峰区位移(ppm)
	private int rangeLeftX = 0;// 范围左x坐标(像素)
	private int rangeRightX = 0;// 范围右x坐标(像素)
	private int nuclide = 0;// 核素
	private String category = "0";// 核类型,不同类型字符间以逗号隔开（目前无详细列表，用一个字符串表示）
	private float integrationLabel = 0;// 积分标签的位置，暂时为和弱相关谱积分结果存入位置
	private float integrationValue = 0;// 积分值
	private String kind = "\0";// 峰个性
	private List<Peak> peakList = null;//  翻译的多重峰
	private List<Float> peakIntensityList=null;//翻译的多重峰的相对强度列表
	private List<Float> couplingConstantList=null;//耦合常数列表
	/**
	 * Both link lists start empty rather than null.
	 */
	private List<String> elementIdList=new ArrayList<String>(); // 与分子结构中原子的连接信息
	private List<Integer> elementIndexList=new ArrayList<Integer>(); // 与分子结构中原子的连接信息
	private boolean showAtomIndex=true;//是否显示与分子结构中原子的连接线
	private Color lineColor=null;
	
	public void configureModels() {
		this.type = DPElementType.Multiplet;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		int oldIndex = this.index;
		this.index = index;
		// The index, shift, range, integration label, kind and three list setters all report under
		// PROP_MULTIPLET, so a listener reacting to it must re-read the fields it needs.
		firePropertyChange(PROP_MULTIPLET, oldIndex, this.index);
	}
	public float getDisplacement() {
		return displacement;
	}

	public void setDisplacement(float displacement) {
		float oldDisplacement = this.displacement;
		this.displacement = displacement;
		firePropertyChange(PROP_MULTIPLET, oldDisplacement, this.displacement);
	}

	public int getRangeLeftX() {
		return rangeLeftX;
	}

	public void setRangeLeftX(int rangeLeftX) {
		int oldRangeLeftX = this.rangeLeftX;
		this.rangeLeftX = rangeLeftX;
		firePropertyChange(PROP_MULTIPLET, oldRangeLeftX, this.rangeLeftX);
	}

	public int getRangeRightX() {
		return rangeRightX;
	}

	public void setRangeRightX(int rangeRightX) {
		int oldRangeRightX = this.rangeRightX;
		this.rangeRightX = rangeRightX;
		firePropertyChange(PROP_MULTIPLET, oldRangeRightX, this.rangeRightX);
	}

	public int getNuclide() {
		return nuclide;
	}

	/**
	 * Nuclide and category changes share PROP_NUCLIDE_SET, carrying an int in one case and a
	 * String in the other.
	 */
	public void setNuclide(int nuclide) {
		int oldNuclide = this.nuclide;
		this.nuclide = nuclide;
		firePropertyChange(PROP_NUCLIDE_SET, oldNuclide, this.nuclide);
	}

	/**
	 * 获取核类型字符串
	 * @return
	 */
	public String getCategory() {
		return category;
	}
	
	/**
	 * 设置核类型字符串
	 * @param category 核类型，用逗号隔开
	 */
	public void setCategory(String category) {
		String oldCategory = this.category;
		this.category = category;
		firePropertyChange(PROP_NUCLIDE_SET, oldCategory, this.category);	
	}
	
	public float getIntegrationLabel() {
		return integrationLabel;
	}

	public void setIntegrationLabel(float integrationLabel) {
		float oldIntegrationLabel = this.integrationLabel;
		this.integrationLabel = integrationLabel;
		firePropertyChange(PROP_MULTIPLET, oldIntegrationLabel, this.integrationLabel);
	}

	public float getIntegrationValue() {
		return integrationValue;
	}

	/**
	 * Stores the integral value without firing an event, so no listener is notified of this
	 * change.
	 */
	public void setIntegrationValue(float integrationValue) {
		this.integrationValue = integrationValue;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		String oldKind = this.kind;
		this.kind = kind;
		firePropertyChange(PROP_MULTIPLET, oldKind, this.kind);	
	}

	public List<Peak> getPeakList() {
		return peakList;
	}

	public void setPeakList(List<Peak> peakList) {
		// The list is stored as passed, not copied, so later edits by the caller change this
		// multiplet without firing an event.
		List<Peak> oldPeakList= this.peakList;
		this.peakList = peakList;
		firePropertyChange(PROP_MULTIPLET, oldPeakList, peakList);	
	}

	public List<Float> getPeakIntensityList() {
		return peakIntensityList;
	}

	public void setPeakIntensityList(List<Float> peakIntensityList) {
		List<Float> oldPeakIntensityList=this.peakIntensityList;
		this.peakIntensityList = peakIntensityList;
		firePropertyChange(PROP_MULTIPLET, oldPeakIntensityList, peakIntensityList);
	}

	public List<Float> getCouplingConstantList() {
		return couplingConstantList;
	}

	public void setCouplingConstantList(List<Float> couplingConstantList) {
		List<Float> oldCouplingConstantList=this.couplingConstantList;
		this.couplingConstantList = couplingConstantList;
		firePropertyChange(PROP_MULTIPLET, oldCouplingConstantList, couplingConstantList);
	}
	
	public List<String> getElementIdList() {
		return elementIdList;
	}

	/**
	 * Replaces the link list without firing an event; a null list is accepted, and addElementId
	 * creates a new list when it finds null.
	 */
	public void setElementIdList(List<String> elementIdList) {
		this.elementIdList = elementIdList;	
	}
	public void addElementId(String eId){
		if(elementIdList==null){
			elementIdList=new ArrayList<String>();
		}
		// A duplicate id is ignored and fires nothing; a new id fires PROP_ATOMCONNECT with null
		// as the old value and the id as the new value.
		if (!elementIdList.contains(eId)) {
			elementIdList.add(eId);
			firePropertyChange(PROP_ATOMCONNECT, null, eId);
		}
	}
	public void removeAllElementId(){
		// A null or empty list returns without an event; otherwise the list is cleared, and the
		// event carries this multiplet as its new value instead of a removed id.
		if (elementIdList==null||elementIdList.isEmpty()) return;
		elementIdList.clear();
		firePropertyChange(PROP_ATOMCONNECT, null, this);
	}
	public List<Integer> getElementIndexList() {
		return elementIndexList;
	}

	public void setElementIndexList(List<Integer> elementIndexList) {
		this.elementIndexList = elementIndexList;
	}
	public boolean isShowAtomIndex() {
		return showAtomIndex;
	}

	public void setShowAtomIndex(boolean showAtomIndex) {
		this.showAtomIndex = showAtomIndex;
		// The old value passed is null, not the previous flag.
		firePropertyChange(SHOW_ATOM_INDEX, null, showAtomIndex);
	}

	public void setSelected(boolean value) {
		boolean old = isSelected();
		super.setSelected(value);
		firePropertyChange(PROP_SELECTED, old, value);
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		Color oldLineColor=this.lineColor;
		this.lineColor = lineColor;
		firePropertyChange(PROP_LINECOLOR, oldLineColor,lineColor);
	}

	@Override
	public int compareTo(PrintMultiplet o) {
		// Orders by ascending index: index 3 compared with index 5 gives -2, so the first
		// multiplet sorts earlier.
		return getIndex()-o.getIndex();
		
	}

}
