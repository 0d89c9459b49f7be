/*
 * Groups one plot's data element with its axes and lays them out inside its rectangle. Setting the
 * layout, or an axis changing its range, runs the ContainerBorderLayout over the children. Cloning
 * deep-copies the children through DPElement, then reattaches each non-data child as a listener of
 * the data child, so copied axes keep following it. A non-null ID marks the container as an
 * illustration.
 */
package com.solrotra.nmr.process.common.editor.models;

import com.solrotra.nmr.process.common.editor.layout.ContainerBorderLayout;
import com.solrotra.nmr.process.common.editor.layout.IModelLayout;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * 每个DiagContainer代表整个图需要的Line信息(包括了一条谱线及其坐标 或者光谱条带信息等)
 */
public class DiagContainer extends Container {
	private int no;
	private String illuID = null;

	private float widthZome;
	private float heightZome;
	private float xZome;
	private float yZome;
	private boolean visible = true;

	public static final String PRO_DC_VISIBLE = "Pro_Dc_Visible";
	/**
	 * Assigned in configureModels during DPElement's constructor; the value survives only because
	 * this field has no initializer.
	 */
	private IModelLayout layoutManager;
	private boolean squareLayout = false;
	
	public DiagContainer() {
		super();
	}

	public DiagContainer(int no) {
		this();
		this.no = no;
	}
	
	public DiagContainer(int no, boolean visible) {
		this(no);
		this.visible = visible;
	}
	
	@Override
	public void configureModels() {
		// Does not call super, whose version is empty; the layout manager must exist before
		// setLayout or updateLayout runs.
		layoutManager = new ContainerBorderLayout();
		type = DPElementType.DiagContainer;
	}

	@Override
	public void setLayout(Rectangle layout) {
		super.setLayout(layout);
		// Children are laid out after PRO_FE_LAYOUT has fired.
		updateLayout();
	}

	public void updateLayout() {
		layoutManager.layout(this);
	}

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public float getheightZome() {
		return heightZome;
	}

	public void setheightZome(float heightZome) {
		this.heightZome = heightZome;
	}

	public float getwidthZome() {
		return widthZome;
	}

	public void setwidthZome(float widthZome) {
		this.widthZome = widthZome;
	}

	public float getxZome() {
		return xZome;
	}

	public void setxZome(float xZome) {
		this.xZome = xZome;
	}

	public float getyZome() {
		return yZome;
	}

	public void setyZome(float yZome) {
		this.yZome = yZome;
	}
	
	public String getID() {
		return illuID;
	}

	public void setID(String id){
		illuID = id;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		boolean old = this.visible;
		this.visible = visible;
		firePropertyChange(PRO_DC_VISIBLE, old, this.visible);
	}
	
	/**
	 * 自定义克隆实现Element;
	 * 克隆后重新把非数据孩子注册为数据孩子的监听器
	 * @return DiagContainer
	 */
	@Override
	public DiagContainer clone() throws CloneNotSupportedException{
		DiagContainer cloned = (DiagContainer) super.clone();
		Iterator<DPElement> it = cloned.getChildren().iterator();
		DPElement dataElement = null;
		List<DPElement> axises = new ArrayList<DPElement>();
		while(it.hasNext()){
			DPElement element = it.next();
			// The last DiagData1D or DiagData2D child found becomes the listener target, and every
			// other child counts as an axis.
			if(DPElementType.DiagData1D.equals(element.getType())||DPElementType.DiagData2D.equals(element.getType())){
				dataElement = element;
			}else{
				axises.add(element);
			}
		}
		for (DPElement axisElement : axises) {
			// Restores the wiring that DPElement.clone drops, since the copied data child starts
			// with no listeners.
			dataElement.addPropertyChangeListener(axisElement);
		}
		return cloned;
	}
	
	/**
	 * 按类型查找孩子
	 * @param type 孩子类型
	 * @return   return the first child whose type equals the input type
	 */
	@SuppressWarnings("unchecked")
	public <T extends DPElement> T getProperty(DPElementType type){
		// Returns the first matching child, cast unchecked to whatever T the caller expects, so a
		// wrong T fails at the caller's assignment.
		if(type == null) {
			return null;
		}
		for(DPElement fe : getChildren()){
			if(type.equals(fe.getType())){
				return (T) fe;
			}
		}
		return null;
	}
	
	public boolean isSquareLayout() {
		return squareLayout;
	}

	public void setSquareLayout(boolean squareLayout) {
		this.squareLayout = squareLayout;
	}

	public boolean isIllustration(){
		if(this.illuID != null)
			return true;
		else
			return false;
	}
}
