/*
 * Forms a node of the 2D model tree that keeps a parent link, an ordered child list, a layout
 * rectangle, a selected flag and an index, and reports changes through PropertyChangeSupport under
 * the PRO_ names. The child edits set parent links, keep indices 1-based in list order, dispose
 * removed children with disposeAll and fire PRO_CHILD_ADD. disposeAll strips listeners from the
 * element and its whole subtree without detaching anything.
 */
package com.solrotra.nmr.analysis.moleculestructure.model;

import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * 2D模型树的基本元素，本类只包含各元素共有的部分
 * （包括Container和非Container），共有的部分包括：index，parent，children，layout，selected
 */
public class MoleculeStructureElement
{
	/** 在其对应parent中的索引，每次 ADD、REMOVE等操作后都要改变这个index值 */
	private int	index	= 0;
	
	/** 所属的parent，如果为null，则意味着为顶级容器或者为游离态 */
	private MoleculeStructureElement parent = null;

	/** 孩子列表，为空则表明其无孩子 */
	private List<MoleculeStructureElement> children = null;
	
	/** 当前容器中实例所显示的位置信息，其值也包含有width等数据 */
	private Rectangle layout = null;
	
	/** 该实例是否被选中 */
	private boolean selected = false;
	
	/** 负责Listener的管理 */
	private PropertyChangeSupport listeners = null;
	
	/** index的property，与ADD、REMOVE操作区分开 */
	public static final String PRO_INDEX = "Element_Index";
	
	/** 当前容器的layout的property，任何改变图形布局的操作都必须修改作为该值的property值 */
	public static final String PRO_LAYOUT = "Element_Layout";
	
	/** 当前容器是否被选中的property */
	public static final String PRO_SELECTED = "Element_Selected";
	
	/** 当前容器中子孩子的添加的property，任何改变子孩子的ADD、REMOVE、Replace的操作都必须修改该值 */
	public static final String PRO_CHILD_ADD = "Element_Child_Add";
	
	
	/**
	 * 构造函数
	 */
	public MoleculeStructureElement()
	{
		listeners = new PropertyChangeSupport(this);
		layout = new Rectangle();
		children = new ArrayList<MoleculeStructureElement>();
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex( int index )
	{
		int oldIndex = this.index;
		this.index = index;
		// PropertyChangeSupport drops the event when the old and new values are equal, so setting
		// the same index, or the same selected flag, notifies no one.
		firePropertyChange(PRO_INDEX, oldIndex, this.index);
	}

	public MoleculeStructureElement getParent()
	{
		return parent;
	}

	public void setParent( MoleculeStructureElement parent )
	{
		this.parent = parent;
	}

	public List<MoleculeStructureElement> getChildren()
	{
		return children;
	}
	
	public boolean hasChildren()
	{
		//子孩子个数为0返回false
		if(children.size() > 0 )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Matches the stored index field, not the list position; the add and remove methods here
	 * number children from 1.
	 */
	public MoleculeStructureElement findChildByIndex( int index )
	{
		if(index < 0)
		{
			NmrDPLog.proLogger().error("Parameter passed in is illegal in findChildByIndex function!");
			return null;
		}
		if( hasChildren() )
		{
			for( MoleculeStructureElement element : children )
			{
				if( element.getIndex() == index )
				{
					return element;
				}
			}
		}
		NmrDPLog.proLogger().info("Child with specified index was not found in findChildByIndex function!");
		return null;
	}
	
	public Rectangle getLayout()
	{
		return layout;
	}

	public void setLayout( Rectangle layout )
	{
		this.layout = layout;
		// The old value is null, so the event fires every time, even for the same rectangle.
		firePropertyChange(PRO_LAYOUT, null, this.layout);
	}
	
	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		boolean oldSelected = this.selected;
		this.selected = selected;
		firePropertyChange(PRO_SELECTED, oldSelected, this.selected);
	}
	
	/**
	 * 取消当前容器中所有孩子的选中状态
	 */
	public void unSelectChildren()
	{
		if(hasChildren())
		{
			for ( MoleculeStructureElement element : children )
			{
				if( element.isSelected() )
				{
					element.setSelected(false);
				}
			}
		}
	}
	
	public PropertyChangeSupport getListeners()
	{
		return listeners;
	}

	/**
	 * 添加元素在最后面，相应的index需要设置，fire事件将property名字命名为PRO_CHILD_ADD
	 * 
	 * @param child
	 *            要添加的孩子
	 */
	public void addChild(MoleculeStructureElement child)
	{
		if (children.add(child))
		{
			child.setParent(this);
			// Read after the add, so the size is the child's 1-based position: the first child
			// gets index 1.
			child.setIndex(children.size());
			//fire属性变化事件
			firePropertyChange(PRO_CHILD_ADD, null, child);
		}
	}
	
	/**
	 * addChild函数用于在最后一个位置添加孩子，replaceChild函数用于以新孩子newChild替换旧孩子oldChild，新孩子newChild位于老孩子在集合中的位置上
	 * 
	 * 新孩子的index与老孩子相同，layout位于老孩子的中心，老孩子与当前容器的父子关系被解除并释放其资源
	 * @param oldChild
	 * @param newChild
	 */
	public void replaceChild(MoleculeStructureElement oldChild, MoleculeStructureElement newChild)
	{
		if(oldChild == null || newChild == null)
		{
			NmrDPLog.proLogger().error("The param is null in repalceChild function!");
			return;
		}
		//新老孩子应该为当前容器的成员，而且new替换old后，父容器中不允许有重复的成员
		if (containsChild(oldChild) && !containsChild(newChild))
		{
			//新孩子继承老孩子的index，并放于老孩子的中心位置
			newChild.setIndex(oldChild.getIndex());
			Rectangle newLayout = new Rectangle();
			// The new layout has zero size and sits at the old child's centre; old bounds
			// (10,10,40,20) give (30,20,0,0).
			newLayout.setLocation(oldChild.getLayout().getCenter());
			newChild.setLayout(newLayout);
			
			//为了保证顺序性，替换新孩子于老孩子在集合中的位置
			int indexInList = children.indexOf(oldChild);
			// containsChild has already checked that the old child is present, so indexOf (by
			// equals) cannot return -1 here.
			children.set(indexInList, newChild);
			
			newChild.setParent(this);
			//旧孩子的父亲设为null
			oldChild.setParent(null);
			//释放旧孩子用到的资源
			oldChild.disposeAll();
			
			//fire属性变化事件
			firePropertyChange(PRO_CHILD_ADD, oldChild, newChild);
		}
	}
	
	/**
	 * 添加children元素在最后面
	 * <p>
	 * fire事件将property名字命名为PRO_CHILD_ADD
	 * 
	 * @param children 要添加的孩子队列
	 */
	public void addChildren(List children)
	{
		// The size is taken before addAll so that only the appended elements are numbered: 3
		// existing children plus 2 new ones give the new ones indices 4 and 5.
		int oldLength = this.children.size();
		if( this.children.addAll(children) )
		{
			int newLength = this.children.size();
			for( Object child : children )
			{
				( (MoleculeStructureElement)child ).setParent(this);
			}
			//注意设置新孩子的索引，索引从1算起
			for(int i = oldLength; i < newLength; i++)
			{
				this.children.get(i).setIndex(i + 1);
			}
			//fire属性变化事件
			firePropertyChange(PRO_CHILD_ADD, null, children);
		}
	}
	
	
	/**
	 * 删除一个孩子
	 *
	 * @param child
	 *            要移除的孩子
	 */
	public void removeChild(MoleculeStructureElement child)
	{
		if(child == null)
		{
			return;
		}
		
		if (containsChild(child) )
		{
			//解除父子关系
			child.setParent(null);
			//释放孩子用到的资源
			child.disposeAll();
			//删除相应孩子，更新相关孩子的索引
			int indexToRemove = this.children.indexOf(child);
			// Later children shift left and are renumbered from their new position; removing the
			// 2nd of 4 gives the old 3rd and 4th indices 2 and 3.
			this.children.remove(child);
			for (int i = indexToRemove; i < this.children.size(); i++)
			{
				this.children.get(i).setIndex(i + 1);
			}
			//fire属性变化事件
			firePropertyChange(PRO_CHILD_ADD, null, this);
		}
	}

	
	/**
	 * 删除children中包含的孩子
	 *
	 * @param children 要删除的孩子队列
	 */
	public void removeChildren(List children)
	{	
		if(children == null)
		{
			return;
		}
		//这些个孩子要被删除，就意味着其父子关系就要被解除
		for( Object child : children )
		{
			// Every listed element is detached and disposed before removeAll, whether or not it is
			// a child here.
			MoleculeStructureElement ele= ( (MoleculeStructureElement)child );
			ele.setParent(null);
			//释放孩子用到的资源
			ele.disposeAll();
		}
	
		//彻底删除children中所有元素
		if( this.children.removeAll(children) )
		{
			//注意设置剩余孩子的索引，索引从1算起
			for(int i = 0; i < this.children.size(); i++)
			{
				// Every remaining child is renumbered from 1, because the removed ones may lie
				// anywhere in the list.
				this.children.get(i).setIndex(i + 1);
			}
			//fire属性变化事件
			firePropertyChange(PRO_CHILD_ADD, null, this);
		}
	}
	
	
	public void clearChildren()
	{
		// Passes its own list, so every child is detached, disposed and removed. With no children,
		// removeAll returns false and no event fires.
		removeChildren(children);
	}
	
	
	public boolean containsChild(MoleculeStructureElement child)
	{
		if(hasChildren() && children.contains(child))
		{
			return true;
		}
		return false;
	}
	
	
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
	{
		listeners.firePropertyChange(propertyName, oldValue, newValue);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		listeners.addPropertyChangeListener(listener);
	}
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		listeners.removePropertyChangeListener(listener);
	}

	/**
	 * 将当前容器中所有的监听器移除
	 */
	public void dispose()
	{
		//将当前容器中所有的监听器移除
		for( PropertyChangeListener listener : listeners.getPropertyChangeListeners() )
		{
			// getPropertyChangeListeners returns an array, so removing listeners inside the loop
			// does not disturb it.
			listeners.removePropertyChangeListener(listener);
		}
	}
	
	public void disposeAll()
	{
		//将当前容器中所有的监听器移除
		dispose();
		//同样移除当前实例中孩子的所有监听器
		if(hasChildren())
		{
			for( MoleculeStructureElement element : children )
			{
				// Overrides run too, so a container child also clears its bonds; children keep
				// their parent links and list places.
				element.disposeAll();
			}
		}
	}
	
	
}
