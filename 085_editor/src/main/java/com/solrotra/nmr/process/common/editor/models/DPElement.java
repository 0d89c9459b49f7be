/*
 * Tree node for the editor's layout model. Each element keeps a parent, an ordered child list, a
 * layout rectangle, a span and a renderer, and reports changes through its own
 * PropertyChangeSupport. Adding or removing children fires PRO_FE_ADD; removal also unregisters
 * the child from this element's listeners and clears its parent, and some removal paths dispose it
 * recursively. The same PropertyChangeSupport is handed to the renderer, so events fired by either
 * reach one listener set.
 */
package com.solrotra.nmr.process.common.editor.models;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.editor.models.helper.AbstractFigureRender;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.geometry.Rectangle;
import org.slf4j.Logger;

/**
 * 
 * 布局抽象数据模型,可以看成一个多叉树节点
 */
public class DPElement implements IAdaptable, Cloneable , PropertyChangeListener{
	/**
	 * setLayout replaces this rectangle rather than changing it, and sends the old instance as the
	 * event's old value.
	 */
	protected Rectangle layout = new Rectangle();
	
	protected Logger log = NmrDPLog.proLogger();
	private DPElement parent;
	private List<DPElement> children;
	/**
	 * Stays -1 until setPosition is called.
	 */
	protected int position = -1;
	public static final String PRO_FE_LAYOUT = "Element_Layout";
	public static final String PRO_FE_ADD = "Element_Add";
	public static final String PRO_FE_VISIBLE = "Element_Visible";
	public static final String PRO_REFRESH_VISUAL = "Refresh_Visual";
	public static final String PRO_FONT = "Element_Font";

	/**
	 * Shared with figureRender through setFigureRender, and replaced by a fresh instance in clone.
	 */
	private PropertyChangeSupport listeners;

	protected AbstractFigureRender figureRender;

	protected DPElementType type;
	
	protected CommonStruct.Dimension dimension =  CommonStruct.Dimension.DIM_1;
	
	/**
	 * Set to 50 in the constructor; subclasses such as Axis overwrite it.
	 */
	protected int span;
	
	public DPElement() {
		span = 50;
		this.parent = null;
		this.children = new ArrayList<DPElement>();
		this.listeners = new PropertyChangeSupport(this);
		// Runs before any subclass field initializers, so overrides see subclass fields at their
		// defaults, and a value they store in a field that has an initializer is overwritten
		// afterwards.
		configureModels();
	}

	/**
	 * should be overrided by different subclass
	 */
	public void configureModels() {

	}

	public DPElementType getType() {
		return type;
	}

	public List<DPElement> getChildren() {
		return children;
	}

	public boolean hasChildren() {
		if (this.children.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public int getSpan() {
		return span;
	}

	/**
	 * Swaps in a new empty list without touching parents or listeners; clone uses it so the copy
	 * stops sharing the original's list.
	 */
	public void resetChildren(){
		this.children = new ArrayList<DPElement>();
	}
	
	public void removeChild(DPElement child) {
		// ArrayList.remove uses equals, which is identity here, so only this exact instance is
		// removed; the parent and listener are cleared even if the child was absent, but the event
		// fires only on a real removal.
		boolean removed = this.children.remove(child);
		removePropertyChangeListener(child);
		child.setParent(null);
		if (removed) {
			firePropertyChange(PRO_FE_ADD, null, this);
		}
	}

	/**
	 * Checks only direct children; instances of subclasses of clazz match too.
	 */
	public <T> List<T> getChildren(Class<T> clazz) {// 深度没有做
		List<T> children = new ArrayList<>();
		if (this.hasChildren()) {
			for (DPElement element : this.getChildren()) {
				if (clazz.isInstance(element)) {
					children.add((T) element);
				} 
			}
			return children;
		}
		return children;
	}

	public List<DPElement> getChildren(DPElementType type) {
		List<DPElement> children = new ArrayList<DPElement>();
		if (this.hasChildren()) {
			for (DPElement element : this.getChildren()) {
				// Each child must have a non-null type, because equals is called on it.
				if (element.getType().equals(type)) {
					children.add(element);
				}
			}
			return children;
		}
		return children;
	}

	/**
	 * 删除指定类型的孩子,且dispose孩子里面的资源
	 */
	public <T> void clearChildren(Class<T> clazz) {
		removeChildren(getChildren(clazz));
	}

	public void clearChildren(DPElementType type) {
		removeChildren(getChildren(type));
	}

	/**
	 * 删除所有的孩子,且dispose孩子里面的资源
	 */
	public void clearChildren() {
		// Passes the live child list, so each child is disposed and then removeAll on the list
		// itself empties it.
		removeChildren(children);
	}
	
	/**
	 * 删除所有的孩子,不dispose孩子里面的资源
	 */
	public void clearChildrenNotDispose(){
		for (Object child : this.children) {
			DPElement ele = (DPElement)child;
			removePropertyChangeListener(ele);
			ele.setParent(null);
		}
		// removeAll on the list itself empties it and returns true only if it had elements, so an
		// empty element fires nothing.
		if (this.children.removeAll(this.children)) {
			firePropertyChange(PRO_FE_ADD, null, this);
		}
	}

	public void addChild(DPElement child) {
		// ArrayList.add always returns true, so duplicates are allowed, and each add sets the
		// parent and fires with the child as the new value.
		if (this.children.add(child)) {
			child.setParent(this);
			firePropertyChange(PRO_FE_ADD, null, child);
		}
	}

	public void addChildren(List<? extends DPElement> children) {
		// Fires once with the whole added list; an empty list adds nothing and fires nothing.
		if (this.children.addAll(children)) {
			for (Object child : children) {
				((DPElement) child).setParent(this);
			}
			firePropertyChange(PRO_FE_ADD, null, children);
		}
	}

	/**
	 * 删除一批孩子,且dispose孩子里面的资源
	 */
	public void removeChildren(@SuppressWarnings("rawtypes") List children) {
		for (Object child : children) {
			DPElement ele = (DPElement)child;
			removePropertyChangeListener(ele);
			ele.setParent(null);
			// Disposal is recursive and clears the renderers and listeners of the whole subtree
			// before it leaves the list.
			ele.disposeAll();
		}
		
		if (this.children.removeAll(children)) {
			firePropertyChange(PRO_FE_ADD, null, this);
		}
	}

	public DPElement getParent() {
		return parent;
	}

	public void setParent(DPElement parent) {
		this.parent = parent;
	}

	@SuppressWarnings("unchecked")
	public <T extends AbstractFigureRender> T getFigureRender() {
		return (T) figureRender;
	}

	public void setFigureRender(AbstractFigureRender figureRender) {
		this.figureRender = figureRender;
		if(this.figureRender != null) {
			// The renderer is made to share this element's PropertyChangeSupport.
			this.figureRender.setListeners(getListeners());
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void setListeners(PropertyChangeSupport listeners) {
		this.listeners = listeners;
	}

	public PropertyChangeSupport getListeners() {
		return listeners;
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		return null;
	}

	public Rectangle getLayout() {
		return layout;
	}

	public void setLayout(Rectangle layout) {
		Rectangle oldLayout = this.layout;
		this.layout = layout;
		firePropertyChange(PRO_FE_LAYOUT, oldLayout, layout);
	}

	@Override
	public DPElement clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so the listener set and the child list are
		// replaced below.
		final DPElement cloned = (DPElement) super.clone();
		cloned.setListeners(new PropertyChangeSupport(cloned));
		if (figureRender != null){
			cloned.setFigureRender((AbstractFigureRender) figureRender.clone());
			cloned.getFigureRender().setListeners(cloned.getListeners());
		}
		// Without this reset, addChild would append the clones to the original's own list.
		cloned.resetChildren();
		cloned.setParent(null);
		// Children are cloned recursively and re-parented to the copy; listener links among them
		// are not carried over.
		for(final DPElement child : children){
			cloned.addChild(child.clone());
		}
		
		return cloned;
	}

	public void firePropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		listeners.firePropertyChange(propertyName, oldValue, newValue);
	}
	
	public int getPosition() {
		return this.position;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}
	
	@SuppressWarnings("rawtypes")
	public void removeListeners(Class clazz){
		// getPropertyChangeListeners returns an array copy, so removing listeners during the loop
		// is allowed.
		for(PropertyChangeListener listener : listeners.getPropertyChangeListeners()){
			if(clazz.isInstance(listener)){
				listeners.removePropertyChangeListener(listener);
			}
		}
		// Recurses through the whole subtree.
		for(DPElement ele : this.getChildren()){
			ele.removeListeners(clazz);
		}
	}
	

	@Override
	public boolean equals(Object obj) {
		// Equality is identity: two distinct elements are never equal, and this governs remove,
		// removeAll and contains on child lists.
		if(obj == null)
			return false;
		if(!(obj instanceof DPElement))
			return false;
		if(this == obj)
			return true;
		return false;
	}
	
	public CommonStruct.Dimension getDimension() {
		return dimension;
	}

	public void setDimension(CommonStruct.Dimension dimension) {
		this.dimension = dimension;
	}

	public void dispose() {
		if(figureRender != null){
			figureRender.dispose();
		}
		// Leaves this element with no listeners; children are untouched unless disposeAll is used.
		for(final PropertyChangeListener listener : listeners.getPropertyChangeListeners()){
			listeners.removePropertyChangeListener(listener);
		}
	}
	
	public void disposeAll(){
		// Pre-order: this element first, then each child's subtree.
		dispose();
		if(hasChildren()){
			for(DPElement element : children){
				element.disposeAll();
			}
		}
	}
	
	private boolean selected = false;
	
	public boolean isSelected(){
		return selected;
	}
	
	public void setSelected(boolean selected){
		this.selected = selected;
	}
	
	public boolean contains(DPElement element) {
		return children.contains(element);
	}
	
	public void fireRefreshVisual(){
		// The old and new values differ, so PropertyChangeSupport always delivers this event,
		// whereas equal non-null values would be suppressed.
		firePropertyChange(PRO_REFRESH_VISUAL,0,1);
	}
}
