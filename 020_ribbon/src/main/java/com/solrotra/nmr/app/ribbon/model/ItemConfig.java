/*
 * Mutable bean for one ribbon item: its label, icon, command, tooltip, after and before placement
 * values, contributor, optional width, drop-down settings, sub-items and an optional control
 * class. Unset values stay null, except dropDown, which starts false, and subColumns, which starts
 * at 0. The sub-item list starts empty and grows only through addSubItem, because this class has
 * no setter for it.
 */
package com.solrotra.nmr.app.ribbon.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Ribbon 项配置（由 RibbonConfigExtensionReader 从 item 元素填充）。
 * <p>无 commandId 且无 controlClass 的项在组内显示为分隔线；controlClass 指定状态栏自定义控件，或填充 Ribbon 下拉菜单的贡献项。</p>
 */
public class ItemConfig {

	private String id;
	private String label;
	private String icon;
	private String commandId;
	private String tooltip;
	private String after;
	private String before;
	private String contributor;
	/** 显式宽度（像素），未设置时为 null */
	private Integer width;
	/**
	 * false unless set, so an item is not a drop-down by default.
	 */
	private boolean dropDown;
	/** 下拉菜单列数，大于 1 时显示为网格 */
	private int subColumns;
	/**
	 * Starts empty and can only grow through addSubItem. Sub-items keep the order in which they
	 * were added.
	 */
	private List<SubItemConfig> subItems = new ArrayList<SubItemConfig>();
	/** WorkbenchWindowControlContribution 子类全名 */
	private String controlClass;

	public void addSubItem(SubItemConfig subItem) {
		subItems.add(subItem);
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCommandId() {
		return commandId;
	}

	public void setCommandId(String commandId) {
		this.commandId = commandId;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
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

	public Integer getWidth() {
		// Returns null when no width was configured, which callers can tell apart from an explicit
		// 0.
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public boolean isDropDown() {
		return dropDown;
	}

	public void setDropDown(boolean dropDown) {
		this.dropDown = dropDown;
	}

	public int getSubColumns() {
		return subColumns;
	}

	public void setSubColumns(int subColumns) {
		this.subColumns = subColumns;
	}

	public List<SubItemConfig> getSubItems() {
		// Returns the live list, so callers can add to or clear it directly.
		return subItems;
	}

	public String getControlClass() {
		return controlClass;
	}

	public void setControlClass(String controlClass) {
		this.controlClass = controlClass;
	}
}
