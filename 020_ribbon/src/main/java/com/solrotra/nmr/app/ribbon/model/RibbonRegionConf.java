/*
 * Holds one ribbon layout: a version string, quick-access items, tabs, contextual tabs and a map
 * from toolbar ids to tab ids. The add methods append to the lists in call order and put entries
 * into the map. Getters return the live collections and setters swap them out, so a setter given
 * null makes the matching add method throw NullPointerException.
 */
package com.solrotra.nmr.app.ribbon.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ribbon 区域配置
 */
public class RibbonRegionConf {
	/** Ribbon 版本 */
	private String version;

	/** 快速访问工具栏项列表 */
	private List<ItemConfig> quickAccess = new ArrayList<ItemConfig>();

	/** 标签页列表 */
	private List<TabConfig> tabs = new ArrayList<TabConfig>();

	/** 上下文标签页配置列表 */
	private List<ContextualTabConfig> contextualTabs = new ArrayList<ContextualTabConfig>();

	/** 工具栏ID到标签页ID的映射 */
	private Map<String, String> toolbarMappings = new HashMap<String, String>();

	// ========== Builder 方法 ==========

	/**
	 * 添加标签页
	 */
	public void addTab(TabConfig tab) {
		tabs.add(tab);
	}

	/**
	 * 添加快速访问工具栏项
	 */
	public void addQuickAccessItem(ItemConfig item) {
		quickAccess.add(item);
	}

	/**
	 * 添加上下文标签页
	 */
	public void addContextualTab(ContextualTabConfig tab) {
		contextualTabs.add(tab);
	}

	/**
	 * 添加工具栏映射
	 */
	public void addToolbarMapping(String toolbarId, String tabId) {
		// A second mapping for the same toolbar id replaces the earlier tab id, because HashMap
		// keeps one value per key.
		toolbarMappings.put(toolbarId, tabId);
	}

	// ========== Getter/Setter ==========

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<TabConfig> getTabs() {
		// Changes made through the returned list are changes to this configuration, since the
		// field itself is returned.
		return tabs;
	}

	public void setTabs(List<TabConfig> tabs) {
		this.tabs = tabs;
	}

	public List<ItemConfig> getQuickAccess() {
		return quickAccess;
	}

	public void setQuickAccess(List<ItemConfig> quickAccess) {
		this.quickAccess = quickAccess;
	}

	public List<ContextualTabConfig> getContextualTabs() {
		return contextualTabs;
	}

	public void setContextualTabs(List<ContextualTabConfig> contextualTabs) {
		this.contextualTabs = contextualTabs;
	}

	public Map<String, String> getToolbarMappings() {
		return toolbarMappings;
	}

	public void setToolbarMappings(Map<String, String> toolbarMappings) {
		this.toolbarMappings = toolbarMappings;
	}
}
