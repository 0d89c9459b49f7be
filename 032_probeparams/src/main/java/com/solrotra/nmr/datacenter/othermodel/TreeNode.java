package com.solrotra.nmr.datacenter.othermodel;

import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * One element of a configuration XML file (probeinfo.xml, probeparam.xml, ...) held in memory:
 * its name, its attributes in document order, its children and its parent. The edit and highlight
 * flags are set by the probe parameter utilities and read by the dialogs that show the tree.
 */
public class TreeNode implements Cloneable {

	private String name;

	private Map<String, String> attributes = new LinkedHashMap<>();

	private List<TreeNode> children = new CopyOnWriteArrayList<>();

	private TreeNode parent;

	private boolean editAble = true;

	private boolean highLight = false;

	public TreeNode() {
		this("");
	}

	public TreeNode(String name) {
		this.name = name;
	}

	/** A node created under parent is added as its last child. */
	public TreeNode(String name, TreeNode parent) {
		this(name);
		if (parent != null) {
			parent.addChild(this);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public TreeNode getParent() {
		return parent;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	/** The first child with this name, or null. */
	public TreeNode getChildren(String childName) {
		for (TreeNode child : children) {
			if (child.getName().equals(childName)) {
				return child;
			}
		}
		return null;
	}

	/** Follows the names from this node down, one level per name; null where one is missing. */
	public TreeNode getChildren(String[] path) {
		TreeNode node = this;
		for (String childName : path) {
			node = node.getChildren(childName);
			if (node == null) {
				return null;
			}
		}
		return node;
	}

	/** Names of the children, in order. */
	public List<String> getChildrenName() {
		List<String> names = new CopyOnWriteArrayList<>();
		for (TreeNode child : children) {
			names.add(child.getName());
		}
		return names;
	}

	public void addChild(TreeNode child) {
		child.parent = this;
		children.add(child);
	}

	/** Replaces all children; each new child takes this node as its parent. */
	public void setChildren(List<TreeNode> newChildren) {
		children = new CopyOnWriteArrayList<>();
		for (TreeNode child : newChildren) {
			addChild(child);
		}
	}

	public void removeChild(TreeNode child) {
		if (children.remove(child)) {
			child.parent = null;
		}
	}

	public void removeAllChild() {
		for (TreeNode child : children) {
			child.parent = null;
		}
		children.clear();
	}

	public boolean isEditAble() {
		return editAble;
	}

	public void setEditAble(boolean editAble) {
		this.editAble = editAble;
	}

	public boolean isHighLight() {
		return highLight;
	}

	public void setHighLight(boolean highLight) {
		this.highLight = highLight;
	}

	/**
	 * A copy of this node and everything under it: name, attributes, flags and children. The copy
	 * has no parent, so changes to it never reach the original tree.
	 */
	public TreeNode deepClone() {
		TreeNode copy = new TreeNode(name);
		copy.attributes = new LinkedHashMap<>(attributes);
		copy.editAble = editAble;
		copy.highLight = highLight;
		for (TreeNode child : children) {
			copy.addChild(child.deepClone());
		}
		return copy;
	}

	@Override
	public Object clone() {
		return deepClone();
	}

	/** The tree as an XML document: one element per node, with its attributes. */
	public String toXmlString() {
		Document doc = new Document(toElement(this));
		StringWriter out = new StringWriter();
		try {
			Format format = Format.getPrettyFormat();
			format.setEncoding("UTF-8");
			XMLOutputter outputter = new XMLOutputter(format);
			outputter.output(doc, out);
		} catch (Exception e) {
			return "";
		}
		return out.toString();
	}

	private static Element toElement(TreeNode node) {
		Element element = new Element(node.getName());
		for (Map.Entry<String, String> attribute : node.getAttributes().entrySet()) {
			element.setAttribute(attribute.getKey(), attribute.getValue());
		}
		for (TreeNode child : node.getChildren()) {
			element.addContent(toElement(child));
		}
		return element;
	}
}
