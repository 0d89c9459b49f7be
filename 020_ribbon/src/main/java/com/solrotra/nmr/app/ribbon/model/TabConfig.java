/*
 * Mutable bean for one ordinary ribbon tab: its id, label, after and before placement values,
 * contributor and an ordered list of groups. The groups list starts empty and addGroup appends to
 * it. getGroups returns that same list, and setGroups replaces it.
 */
package com.solrotra.nmr.app.ribbon.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Ribbon 标签页配置（由 RibbonConfigExtensionReader 从 tab 元素填充）。
 */
public class TabConfig {

	private String id;
	private String label;
	private String after;
	private String before;
	private String contributor;
	/**
	 * Starts empty so addGroup can be called right away. Groups keep the order in which they were
	 * added.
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

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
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

	public String getContributor() {
		return contributor;
	}

	public void setContributor(String contributor) {
		this.contributor = contributor;
	}

	public List<GroupConfig> getGroups() {
		// Returns the live list rather than a copy.
		return groups;
	}

	public void setGroups(List<GroupConfig> groups) {
		// Replaces the list. If null is passed, a later addGroup throws a NullPointerException.
		this.groups = groups;
	}
}
