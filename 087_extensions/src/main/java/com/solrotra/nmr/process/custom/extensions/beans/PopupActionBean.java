/*
 * Holds one popup-action contribution's id, name, menu and group attributes, together with the
 * DPAbstractAction created for it; the setters store values without checks.
 */
package com.solrotra.nmr.process.custom.extensions.beans;

import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;

/**
 * 右键菜单扩展项: one contribution to the popupaction extension point and the action it created.
 */
public class PopupActionBean {

	private String id;

	private String name;

	private String menu;

	private String group;

	/**
	 * Stays null until setAction is called; whoever registers the action receives this same
	 * object.
	 */
	private DPAbstractAction action;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMenu() {
		return menu;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public DPAbstractAction getAction() {
		return action;
	}

	public void setAction(DPAbstractAction action) {
		this.action = action;
	}

}
