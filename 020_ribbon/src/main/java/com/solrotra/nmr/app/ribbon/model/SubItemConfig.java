/*
 * Mutable bean for one drop-down sub-item: its id, label, icon, command, tooltip, contributor and
 * width. Each string field stays null until it is set, and width starts at 0.
 */
package com.solrotra.nmr.app.ribbon.model;

/**
 * 下拉菜单子项配置（由 RibbonConfigExtensionReader 从 subItem 元素填充）。
 */
public class SubItemConfig {

	private String id;
	private String label;
	private String icon;
	private String commandId;
	private String tooltip;
	private String contributor;
	/**
	 * A primitive int, so an unset width reads as 0 rather than null, unlike the Integer width in
	 * ItemConfig.
	 */
	private int width;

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

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public String getContributor() {
		return contributor;
	}

	public void setContributor(String contributor) {
		this.contributor = contributor;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
