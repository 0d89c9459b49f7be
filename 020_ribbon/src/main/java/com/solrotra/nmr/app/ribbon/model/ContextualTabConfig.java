/*
 * Mutable bean for one contextual tab: its id, trigger, label, label colour, after and before
 * placement values, and an ordered list of groups. The groups list starts empty and addGroup
 * appends to it. getGroups returns that same list rather than a copy, and setGroups replaces it
 * outright.
 */
package com.solrotra.nmr.app.ribbon.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下文标签页配置（由 RibbonConfigExtensionReader 从 contextualTab 元素填充）。
 */
public class ContextualTabConfig {

	private String id;
	private String trigger;
	private String label;
	/** 标签文字颜色，格式 #RRGGBB */
	private String contextualColor;
	private String after;
	private String before;
	/**
	 * Starts as an empty list, so addGroup works without a prior setGroups. Groups keep the order
	 * in which they were added.
	 */
	private List<GroupConfig> groups = new ArrayList<GroupConfig>();

	public void addGroup(GroupConfig group) {
		groups.add(group);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTrigger(String trigger) {
		this.trigger = trigger;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getContextualColor() {
		return contextualColor;
	}

	public void setContextualColor(String contextualColor) {
		this.contextualColor = contextualColor;
	}

	public String getAfter() {
		return after;
	}

	public void setAfter(String after) {
		this.after = after;
	}

	public String getBefore() {
		return before;
	}

	public void setBefore(String before) {
		this.before = before;
	}

	public List<GroupConfig> getGroups() {
		// Returns the live list, so changes made by the caller are seen by this object.
		return groups;
	}

	public void setGroups(List<GroupConfig> groups) {
		// Replaces the list itself. If null is passed, a later addGroup throws a
		// NullPointerException.
		this.groups = groups;
	}
}
