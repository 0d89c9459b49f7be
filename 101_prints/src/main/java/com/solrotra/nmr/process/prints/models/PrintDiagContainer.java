/*
 * Holds a numbered print diagram with a visibility flag, an optional illustration id and a border
 * layout manager. configureModels creates the layout manager, and every setLayout reruns it over
 * the children. Changing visibility fires PRO_DC_VISIBLE with the old and the new value. Cloning
 * wires each non-data child to listen to the data child. getProperty returns the first child of
 * the requested type.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.process.common.editor.layout.IModelLayout;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.prints.layout.PrintContainerBorderLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * DiagContainer
 */
public class PrintDiagContainer extends Container {
	/**
	 * 容器编号
	 */
	private int no;
	/**
	 * 所属的原始图谱id，用于判断是否是插图
	 */
	private String illuID = null; 
	
	/**
	 * Starts as visible unless the two-argument constructor is used.
	 */
	private boolean visible = true;
	
	public static final String PRO_DC_VISIBLE = "Pro_Dc_Visible";
	
	/**
	 * Created in configureModels, so that must run before setLayout or updateLayout.
	 */
	private IModelLayout layoutManager;
	
	private boolean squareLayout = false;
	private Rectangle rectangle = null;
	
	public PrintDiagContainer(int no){
		this.no = no;
	}
	/**
	 * @param no
	 * @param visible
	 */
	public PrintDiagContainer(int no, boolean visible) {
		this(no);
		this.visible = visible;
	}
	
	@Override
	public void configureModels() {
		layoutManager = new PrintContainerBorderLayout();
		type = DPElementType.PrintDiagContainer;
	}
	
	@Override
	public void setLayout(Rectangle layout) {
		super.setLayout(layout);
		// Each layout change immediately lays out the children again.
		updateLayout();
	}
	
	public void updateLayout() {
		layoutManager.layout(this);
	}

	/**
	 * 获得当前容器编号
	 * 
	 * @return
	 */
	public int getNo() {
		return no;
	}

	/**
	 * 设置容器编号
	 * 
	 * @param no
	 */
	public void setNo(int no) {
		this.no = no;
	}
	
	/**
	 * 获得当前容器中谱图是否可见
	 * 
	 * @return
	 */
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * 设置当前容器中谱图是否可见
	 * 
	 * @param visible
	 */
	public void setVisible(boolean visible) {
		boolean old = this.visible;
		this.visible = visible;
		firePropertyChange(PRO_DC_VISIBLE, old, this.visible);
	}

	/**
	 * 复制，并让其他子元素监听谱图数据
	 */
	@Override
	public PrintDiagContainer clone() throws CloneNotSupportedException {
		PrintDiagContainer dc = (PrintDiagContainer) super.clone();
		Iterator<DPElement> it = dc.getChildren().iterator();
		DPElement fe;
		DPElement dd = null;
		List<DPElement> axises = new ArrayList<DPElement>();
		while (it.hasNext()) {
			fe = it.next();
			// If there are several 1D or 2D data children, only the last one is kept as the
			// source, and the other data children get no listeners.
			if (DPElementType.DiagData1D.equals(fe.getType()) || DPElementType.DiagData2D.equals(fe.getType())) {
				dd = fe;
			} else {
				axises.add(fe);
			}
		}
		// Every non-data child, axes included, is registered to hear property changes from the
		// data child, when there is one.
		if (dd != null) {
			for (DPElement ru : axises) {
				dd.addPropertyChangeListener(ru);
			}
		}
		return dc;
	}
	
	/**
	 * 根据类型查找属性
	 * 
	 * @param type
	 * @return
	 */
	public DPElement getProperty(DPElementType type) {
		// A null type gives null without searching the children.
		if (type == null) {
			return null;
		}
		DPElement fe;
		for (Iterator<DPElement> it = this.getChildren().iterator(); it.hasNext();) {
			fe = it.next();
			if (type.equals(fe.getType())) {
				return fe;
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
	public Rectangle getRectangle() {
		return rectangle;
	}
	public void setRectangle(Rectangle rectangle) {
		this.rectangle = rectangle;
	}
	public String getIlluID() {
		return illuID;
	}
	public void setIlluID(String id) {
		illuID = id;
	}
	public boolean isIllustration() {
		// Any non-null id marks the container as an illustration.
		if (illuID != null) {
			return true;
		}
		return false;
	}
	
}
