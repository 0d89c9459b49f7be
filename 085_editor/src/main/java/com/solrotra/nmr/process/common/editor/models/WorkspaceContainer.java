/*
 * Models the whole editor canvas: a container laid out by a WSContainerLayout, whose DiagContainer
 * children are also filed into either the illustrations or the notIllustrations list, chosen on
 * each add call. setLayout derives scale factors from the old and new bounds before asking the
 * layout manager to lay the container out. Each instance listens on the plugin preference store
 * from construction and re-fires title_position_2D as its own property change. clone builds an
 * independent copy with fresh listeners, a cloned render and cloned children kept in the same
 * lists.
 */
package com.solrotra.nmr.process.common.editor.models;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.process.common.editor.Activator;
import com.solrotra.nmr.process.common.editor.layout.DPUI;
import com.solrotra.nmr.process.common.editor.layout.WSContainerLayout;
import com.solrotra.nmr.process.common.editor.models.helper.AbstractFigureRender;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.WsFigRender;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * 整个画布逻辑容器，它实现了IPropertyChangeListener以监听首选项属性的改变.
 */
public class WorkspaceContainer extends Container implements IPropertyChangeListener {

	private NmrDataID nmrDataID = null;
	private WSContainerLayout layoutManager; // 布局管理器

	private ArrayList<DiagContainer> illustrations = new ArrayList<DiagContainer>();// 可重复显示的诊断逻辑容器
	private ArrayList<DiagContainer> notIllustrations = new ArrayList<DiagContainer>();// 不重复显示的诊断逻辑容器

	private int layoutStyle = DPUI.NONE;// 布局风格

	/**
	 * 构造方法
	 * 
	 * @param nmrDataID
	 */
	public WorkspaceContainer(NmrDataID nmrDataID) {
		super();
		this.nmrDataID = nmrDataID;
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		ips.addPropertyChangeListener(this);
	}

	/**
	 * 设置布局管理器、模型类型和渲染类
	 */
	@Override
	public void configureModels() {
		layoutManager = new WSContainerLayout();

		type = DPElementType.WorkSpaceContainer;

		figureRender = new WsFigRender(getListeners());
	}

	/**
	 * 克隆WorkspaceContainer
	 */
	@Override
	public DPElement clone() throws CloneNotSupportedException {
		// A fresh NmrDataID built from the same paths keeps the copy from sharing the identifier
		// object.
		NmrDataID id = new NmrDataID(nmrDataID.filePath, nmrDataID.treePath);

		WorkspaceContainer fe = new WorkspaceContainer(id);
		// The copy gets its own listener support, and the cloned render is re-pointed at it so
		// render events reach the copy's listeners.
		fe.setListeners(new PropertyChangeSupport(fe));

		fe.layoutStyle = layoutStyle;

		if (figureRender != null) {
			fe.setFigureRender((AbstractFigureRender) figureRender.clone());
			fe.getFigureRender().setListeners(fe.getListeners());
		}

		for (DPElement child : getChildren()) {
			DPElement newChild = child.clone();
			if (!(child instanceof DiagContainer)) {
				fe.addChild(newChild);
			} else {
				// List membership follows the original: a child found in illustrations goes there
				// in the copy, and any other DiagContainer goes to notIllustrations.
				fe.addChild((DiagContainer) newChild, illustrations.contains(child));
			}
		}
		return fe;
	}

	/**
	 * 清空所有不可重复显示的DiagContainer
	 */
	public void resetNotIllustrations() {
		notIllustrations.clear();
	}

	/**
	 * 清空所有可重复显示的DiagContainer
	 */
	public void resetIllustrations() {
		illustrations.clear();
	}

	/**
	 * 获取所有可重复显示的DiagContainer
	 * 
	 * @return
	 */
	public ArrayList<DiagContainer> getIllustrations() {
		return illustrations;
	}

	/**
	 * 获取所有不可重复显示的DiagContainer
	 * 
	 * @return
	 */
	public ArrayList<DiagContainer> getNotIllustrations() {
		return notIllustrations;
	}

	// isIllustration为true时加入可重复显示的诊断逻辑容器，否则加入不重复显示的诊断逻辑容器
	public void addChild(DiagContainer child, boolean isIllustration) {
		super.addChild(child);
		if (isIllustration) {
			illustrations.add(child);
		} else {
			notIllustrations.add(child);
		}
	}

	public WSContainerLayout getLayoutManager() {
		return layoutManager;
	}

	public void setLayoutManager(WSContainerLayout layoutManager) {
		this.layoutManager = layoutManager;
	}

	public int getLayoutStyle() {
		return layoutStyle;
	}

	/**
	 * 设置布局风格
	 * 
	 * @param layoutStyle
	 */
	public void setLayoutStyle(int layoutStyle) {
		if (this.layoutStyle != layoutStyle) {
			int oldStyle = this.layoutStyle;
			this.layoutStyle = layoutStyle;
			try {
				// On a layout exception only the style field is restored; the exception is
				// swallowed and no re-layout runs.
				updateLayout();
			} catch (Exception e) { // 布局改变失败时回到原风格
				this.layoutStyle = oldStyle;
			}
		} else {
			// STACK lays out again even when unchanged, so setting it again refreshes the
			// arrangement.
			if (layoutStyle == DPUI.STACK) {
				updateLayout();
			}
		}
	}

	public void setLayoutStyleOnly(int layoutStyle) {
		this.layoutStyle = layoutStyle;
	}

	/**
	 * 更改布局、缩放布局
	 */
	@Override
	public void setLayout(Rectangle layout) {
		Rectangle oldLayout = this.layout;
		// setScales reads the current bounds through getLayout, so it runs before the field is
		// replaced.
		setScales(layout);
		this.layout = layout;
		updateLayout();
		this.firePropertyChange("Element_Layout", oldLayout, this.layout);
	}

	/**
	 * 计算需要缩放的scale
	 * 
	 * @param newLayout
	 */
	private void setScales(Rectangle newLayout) {
		List<DPElement> children = getChildren();
		if (children.size() == 1 && children.get(0) instanceof DiagContainer) {
			Rectangle oldLayout = this.getLayout();

			Rectangle diagLayout = children.get(0).getLayout();
			// A sole child at (1,1) sized width-2 by height-2 fills the canvas inside a one-pixel
			// margin and turns scaling off. Any other placement turns it on with ratio new/old, so
			// going from 400x300 to 800x450 gives scaleX 2.0 and scaleY 1.5.
			if (!(diagLayout.x == 1 && diagLayout.y == 1
					&& diagLayout.width == oldLayout.width - 2
					&& diagLayout.height == oldLayout.height - 2)) {
				this.layoutManager.setAllowScale(true);
				// With a zero old dimension scaling stays on but the previous factors are kept,
				// avoiding a division by zero.
				if (oldLayout.width == 0 || oldLayout.height == 0)
					return;
				this.layoutManager.setScaleX(newLayout.width * 1.0f / oldLayout.width);
				this.layoutManager.setScaleY(newLayout.height * 1.0f / oldLayout.height);
			} else {
				this.layoutManager.setAllowScale(false);
			}
		}
	}

	/**
	 * 更新此容器的布局
	 */
	public void updateLayout() {
		layoutManager.layout(this);
	}

	/**
	 * 禁止缩放后更新此容器的布局
	 */
	public void updateLayout1() {
		layoutManager.setAllowScale(false);
		updateLayout();
	}

	/**
	 * 清除所有孩子
	 */
	@Override
	public void clearChildren() {
		illustrations.clear();
		notIllustrations.clear();

		super.clearChildren();
	}

	@Override
	public void clearChildrenNotDispose() {
		illustrations.clear();
		notIllustrations.clear();

		super.clearChildrenNotDispose();
	}

	public NmrDataID getNmrDataID() {
		return nmrDataID;
	}

	public void setNmrDataID(NmrDataID nmrdataID) {
		this.nmrDataID = nmrdataID;
	}

	/**
	 * 首选项页面修改标题的行为，这里监听通知到模型，响应其他模型属性的改变
	 * 
	 * @param event 属性改变事件
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only this key is relayed, with a null old value; other preference changes are ignored
		// here.
		if (event.getProperty().equals("title_position_2D")) {
			firePropertyChange("title_position_2D", null, event.getNewValue());
		}
	}

}
