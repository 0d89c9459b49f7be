/*
 * Mutable bean for one ribbon group: its id, label, layout mode, after and before placement
 * values, contributor, the arrange text used by the dynamic layout, and its items in order. Layout
 * starts as HORIZONTAL, and the item list starts empty. getItems returns the live list, and
 * setItems replaces it.
 */
package com.solrotra.nmr.app.ribbon.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Ribbon 分组配置（由 RibbonConfigExtensionReader 从 group 元素填充）。
 */
public class GroupConfig {

	/** 组内按钮排列方式 */
	public enum Layout {
		/** 多个大按钮从左到右（默认） */
		HORIZONTAL,
		/** 单列从上到下 */
		VERTICAL,
		/** 按 arrange 参数分段排列 */
		DYNAMIC
	}

	private String id;
	private String label;
	/**
	 * HORIZONTAL unless setLayout is called, so a group that gives no layout still has one.
	 */
	private Layout layout = Layout.HORIZONTAL;
	private String after;
	private String before;
	private String contributor;
	/** DYNAMIC 布局的分段参数，如 "V3-H2-T1"（见 ArrangeParser） */
	private String arrange;
	/**
	 * Starts empty so addItem can be called right away. Items keep the order in which they were
	 * added.
	 */
	private List<ItemConfig> items = new ArrayList<ItemConfig>();

	public void addItem(ItemConfig item) {
		items.add(item);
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

	public Layout getLayout() {
		return layout;
	}

	public void setLayout(Layout layout) {
		this.layout = layout;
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

	public String getArrange() {
		return arrange;
	}

	public void setArrange(String arrange) {
		this.arrange = arrange;
	}

	public List<ItemConfig> getItems() {
		// Returns the live list rather than a copy.
		return items;
	}

	public void setItems(List<ItemConfig> items) {
		// Replaces the list. If null is passed, a later addItem throws a NullPointerException.
		this.items = items;
	}
}
