package com.solrotra.nmr.navigator.common.util;

import com.solrotra.nmr.core.datacenter.NmrDataSet;

/**
 * Navigator node that carries its own file path; getId in NavigatorUtil takes this path as the
 * file location instead of a workspace resource's location.
 */
public class AutoNavigatorParentNode extends NmrDataSet {
	private static final long	serialVersionUID	= 1L;
	
	private String				path;
	
	private Object				rootElement;
	
	private NmrDataSet[]		children			= new NmrDataSet[0];
	
	private AutoNavigatorParentNode[]		nodeChild			= new AutoNavigatorParentNode[0];
	
	private String				imgName;
	
	public AutoNavigatorParentNode(String name) {
		super(name);
	}
	
	/**
	 * 返回rootElement.
	 * 
	 * @return Object
	 */
	public Object getRootElement() {
		return this.rootElement;
	}
	
	/**
	 * 设置rootElement
	 * 
	 * @param rootElement
	 */
	public void setRootElement(Object rootElement) {
		this.rootElement = rootElement;
	}
	
	/**
	 * 设置子节点
	 * 
	 * @param child
	 */
	public void setChildren(final NmrDataSet[] child) {
		// The old children are detached before the new array is stored, so a node dropped from the
		// list no longer points back to this node.
		if (this.children != null) {
			setChildrensParent(null, this.children);
		}
		this.children = child != null ? child : new NmrDataSet[0];
		setChildrensParent(this, this.children);
	}
	
	/**
	 * 设置子节点结构
	 * 
	 * @param parent
	 * @param child
	 */
	private void setChildrensParent(AutoNavigatorParentNode parent, final NmrDataSet[] child) {
		for (NmrDataSet element : child) {
			element.setParent(parent);
		}
	}
	
	/**
	 * 返回此对象的子节点.
	 * 
	 * @return NmrDataSet[]
	 */
	public NmrDataSet[] getChildren() {
		return this.children;
	}

	/**
	 * @return the nodeChild
	 */
	public AutoNavigatorParentNode[] getNodeChild() {
		return nodeChild;
	}

	/**
	 * @param nodeChild the nodeChild to set
	 */
	public void setNodeChild(AutoNavigatorParentNode[] nodeChild) {
		this.nodeChild = nodeChild;
	}
	
	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * @return the imgName
	 */
	public String getImgName() {
		return this.imgName;
	}

	/**
	 * @param imgName the imgName to set
	 */
	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

}
