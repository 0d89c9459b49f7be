/*
 * Builds and hosts the ribbon as a tab bar row on top and a content row below, where each tab owns
 * one Composite of command groups. build creates both rows, then one hidden container per normal
 * tab, added to the tab bar with the container as its data, and one per contextual tab, kept in
 * maps but not added. Selecting a tab calls onTabSelected, which excludes every tab container from
 * the content row's RowLayout and includes only the selected one. showContextualTab and
 * hideContextualTab add and remove contextual tabs at run time, and a per-id visibility flag stops
 * a tab from being added or removed twice.
 */
package com.solrotra.nmr.app.ribbon.renderer.swt;

import com.solrotra.nmr.app.ribbon.bridge.MenuLocalization;
import com.solrotra.nmr.app.ribbon.bridge.RibbonCommandBridge;
import com.solrotra.nmr.app.ribbon.model.ContextualTabConfig;
import com.solrotra.nmr.app.ribbon.model.GroupConfig;
import com.solrotra.nmr.app.ribbon.model.RibbonRegionConf;
import com.solrotra.nmr.app.ribbon.model.TabConfig;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;

/**
 * SWT Ribbon 容器
 *
 * <p>Composite 含 GridLayout：Tab 栏行 + 内容区行。
 * 内容区使用 RowLayout 排列分组。
 * <p>支持上下文选项卡（ContextualTab）的动态显示和隐藏。
 */
public class SWTRibbonComposite extends Composite {

	private static final Logger logger = LoggerFactory.getLogger(SWTRibbonComposite.class);
	private SWTRibbonTabBar tabBar;
	private Composite contentArea;
	/**
	 * Set by build before any group is created, because both content builders pass it to every
	 * group's buildContent.
	 */
	private RibbonCommandBridge commandBridge;

	// Contextual tab management
	private final Map<String, Composite> contextualTabContents = new LinkedHashMap<>();
	/**
	 * Insertion order follows the configuration, and this fixes the order that
	 * hideAllContextualTabs walks. Only ids that were non-null at build time become keys.
	 */
	private final Map<String, ContextualTabConfig> contextualTabConfigs = new LinkedHashMap<>();
	/**
	 * A missing key means the id was never built; isContextualTabVisible and hideContextualTab
	 * treat it like false.
	 */
	private final Map<String, Boolean> contextualTabVisibility = new HashMap<>();

	/**
	 * The style argument is not used: the composite is always created with SWT.DOUBLE_BUFFERED,
	 * which reduces flicker when onPaint fills the background. A single-column GridLayout with no
	 * margins or spacing stacks the two rows that build adds.
	 */
	public SWTRibbonComposite(Composite parent, int style) {
		super(parent, SWT.DOUBLE_BUFFERED);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);
		addPaintListener(this::onPaint);
	}

	public SWTRibbonTabBar getTabBar() {
		return tabBar;
	}

	/**
	 * 构建完整 Ribbon UI。
	 */
	public void build(RibbonRegionConf config, RibbonCommandBridge commandBridge) {
		// Stored before any tab is built, since group construction reads this field.
		this.commandBridge = commandBridge;

		SWTRibbonThemeManager.init(getDisplay());
		SWTRibbonThemeManager.getColors();

		// Row 0: Tab 栏
		tabBar = new SWTRibbonTabBar(this, SWT.NONE);
		GridData tabData = new GridData(SWT.FILL, SWT.TOP, true, false);
		// This height must match tabBarHeight in onPaint, which starts the ribbon background at
		// that y.
		tabData.heightHint = 29;
		tabBar.setLayoutData(tabData);

		// Row 1: 内容区（弹性高度）
		contentArea = new Composite(this, SWT.NONE);
		GridData contentData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// This height matches the fixed height given to each group's RowData.
		contentData.heightHint = 106;
		contentArea.setLayoutData(contentData);

		RowLayout contentLayout = new RowLayout(SWT.HORIZONTAL);
		contentLayout.spacing = 0;
		contentLayout.marginTop = 2;
		contentLayout.marginBottom = 0;
		contentLayout.marginLeft = 4;
		contentLayout.marginRight = 4;
		contentLayout.center = false;
		contentArea.setLayout(contentLayout);

		// 构建普通选项卡
		for (TabConfig tabConfig : config.getTabs()) {
			// Tabs are added in configuration order, so the index 0 selected below is the first
			// configured tab.
			buildTab(tabConfig);
		}

		// 构建上下文选项卡（不直接添加到 tabBar，通过 showContextualTab 动态添加）
		for (ContextualTabConfig ctConfig : config.getContextualTabs()) {
			buildContextualTab(ctConfig);
		}

		// The listener is added only after all tabs exist. onTabSelected is also called directly
		// below, so the first tab's content is shown at startup.
		tabBar.addSelectionListener(new Listener() {
			@Override
			public void handleEvent(Event event) {
				onTabSelected();
			}
		});

		// With no normal tabs, nothing is selected and every container stays hidden.
		if (tabBar.getTabCount() > 0) {
			tabBar.setSelectionIndex(0);
			onTabSelected();
		}

		layout(true, true);
		logger.info("SWT Ribbon built with {} tabs", tabBar.getTabCount());
	}

	private void buildTab(TabConfig tabConfig) {
		// Labels are resolved against the tab's contributor, falling back to the application's own
		// id. When resolveLabel returns null, the tab id is shown instead.
		String contributor = tabConfig.getContributor() != null
				? tabConfig.getContributor() : "com.solrotra.nmr.app";
		String label = MenuLocalization.resolveLabel(tabConfig.getLabel(), contributor);
		SWTRibbonThemeManager.getColors();
		Composite tabContent = createTabContent(tabConfig);
		// The content container becomes the tab's data; onTabSelected and hideContextualTab find
		// containers through it.
		tabBar.addTab(label != null ? label : tabConfig.getId(), null, tabContent);
	}

	/**
	 * 构建上下文选项卡的配置和内容（但不添加到 tabBar，默认隐藏）。
	 *
	 * @param ctConfig 上下文选项卡配置
	 */
	private void buildContextualTab(ContextualTabConfig ctConfig) {
		String tabId = ctConfig.getId();
		// A contextual tab without an id is skipped entirely, so it can never be shown.
		if (tabId == null) return;

		// 存储配置
		contextualTabConfigs.put(tabId, ctConfig);
		contextualTabVisibility.put(tabId, Boolean.FALSE);

		// 构建内容
		Composite tabContent = createContextualTabContent(ctConfig);
		contextualTabContents.put(tabId, tabContent);
	}

	/**
	 * 创建上下文选项卡内容（默认不可见，设置 exclude 排除布局空间）。
	 */
	private Composite createContextualTabContent(ContextualTabConfig ctConfig) {
		// Laid out the same way as createTabContent, but the container is reached only through
		// contextualTabContents until showContextualTab adds it to the tab bar.
		Composite container = new Composite(contentArea, SWT.NONE);
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.spacing = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginBottom = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		rowLayout.center = true;
		container.setLayout(rowLayout);

		for (GroupConfig groupConfig : ctConfig.getGroups()) {
			SWTRibbonGroupComposite group = new SWTRibbonGroupComposite(container, SWT.NONE);
			String contributor = groupConfig.getContributor() != null
					? groupConfig.getContributor() : "com.solrotra.nmr.app";
			String title = MenuLocalization.resolveLabel(groupConfig.getLabel(), contributor);
			// A null or empty localized title falls back to the group id.
			if (title == null || title.isEmpty()) {
				title = groupConfig.getId();
			}
			group.setTitle(title);
			group.buildContent(groupConfig, commandBridge);
			// The group chooses its own width; its height is fixed at 106 pixels, the content
			// row's height hint.
			RowData rd = new RowData(SWT.DEFAULT, 106);
			group.setLayoutData(rd);
		}

		// 默认隐藏并排除布局空间
		container.setVisible(false);
		setExcluded(container, true);

		return container;
	}

	/**
	 * 显示上下文选项卡（Tab 栏中插入彩色标签，独立内容区显示）。
	 *
	 * @param tabId 选项卡 ID
	 */
	public void showContextualTab(String tabId) {
		// Unknown ids are logged at debug level and ignored.
		ContextualTabConfig ctConfig = contextualTabConfigs.get(tabId);
		if (ctConfig == null) {
			logger.debug("Contextual tab config not found: {}", tabId);
			return;
		}

		Boolean visible = contextualTabVisibility.get(tabId);
		// The visibility flag stops a second call from adding a duplicate tab.
		if (visible != null && visible) {
			// Already visible
			return;
		}

		// 解析上下文颜色 RGB
		Color textColor = null;
		String colorStr = ctConfig.getContextualColor();
		// Only the substring positions are read, so #FF8000 gives r=255, g=128, b=0. A shorter
		// string throws StringIndexOutOfBoundsException and a non-hex pair throws
		// NumberFormatException. Both are caught by the broad catch, leaving textColor null, so
		// null is passed to addTab just as for normal tabs.
		if (colorStr != null) {
			try {
				// colorStr format: #RRGGBB
				int r = Integer.parseInt(colorStr.substring(1, 3), 16);
				int g = Integer.parseInt(colorStr.substring(3, 5), 16);
				int b = Integer.parseInt(colorStr.substring(5, 7), 16);
				textColor = new Color(getDisplay(), r, g, b);
			} catch (Exception e) {
				logger.debug("Failed to parse contextual tab color: {}", colorStr);
			}
		}

		// Add to tab bar with colored text
		Composite tabContent = contextualTabContents.get(tabId);
		// The configured label is used as is, without MenuLocalization, and the id is used when
		// the label is null.
		tabBar.addTab(ctConfig.getLabel() != null ? ctConfig.getLabel() : tabId, textColor, tabContent);

		// Show content and include in layout
		if (tabContent != null && !tabContent.isDisposed()) {
			// The selection is not changed here. Once the container is a tab's data, onTabSelected
			// hides or shows it like any other tab.
			tabContent.setVisible(true);
			setExcluded(tabContent, false);
		}
		contextualTabVisibility.put(tabId, Boolean.TRUE);

		tabBar.redraw();
		logger.info("Contextual tab shown: {}", tabId);
	}

	/**
	 * 隐藏上下文选项卡（从 Tab 栏移除标签，隐藏内容）。
	 *
	 * @param tabId 选项卡 ID
	 */
	public void hideContextualTab(String tabId) {
		Boolean visible = contextualTabVisibility.get(tabId);
		// Unknown or already hidden ids return at once, so removeTab is only reached for a tab
		// that showContextualTab added.
		if (visible == null || !visible) {
			return;
		}

		// Hide content and exclude from layout
		Composite content = contextualTabContents.get(tabId);
		if (content != null && !content.isDisposed()) {
			content.setVisible(false);
			setExcluded(content, true);
		}
		// The tab is found by its content container, the same object that showContextualTab passed
		// to addTab.
		tabBar.removeTab(content);
		contextualTabVisibility.put(tabId, Boolean.FALSE);

		// Refresh content visibility for the current selection
		onTabSelected();

		logger.info("Contextual tab hidden: {}", tabId);
	}

	/**
	 * 隐藏所有上下文选项卡。
	 */
	public void hideAllContextualTabs() {
		// hideContextualTab changes only the visibility map, the content and the tab bar, never
		// contextualTabConfigs, so this iteration is not disturbed. Tabs are handled in
		// declaration order.
		for (String tabId : contextualTabConfigs.keySet()) {
			hideContextualTab(tabId);
		}
	}

	/**
	 * 查询上下文选项卡是否可见。
	 *
	 * @param tabId 选项卡 ID
	 * @return true 如果选项卡可见
	 */
	public boolean isContextualTabVisible(String tabId) {
		// Unknown ids report false.
		Boolean visible = contextualTabVisibility.get(tabId);
		return visible != null && visible;
	}

	/**
	 * 创建选项卡内容 Composite，用 exclude 控制可见性。
	 */
	private Composite createTabContent(TabConfig tabConfig) {
		// Created as a child of contentArea, whose horizontal RowLayout places tab containers side
		// by side. Because all but one are excluded, only the selected container takes space.
		Composite container = new Composite(contentArea, SWT.NONE);
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.spacing = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginBottom = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		rowLayout.center = true;
		container.setLayout(rowLayout);

		for (GroupConfig groupConfig : tabConfig.getGroups()) {
			SWTRibbonGroupComposite group = new SWTRibbonGroupComposite(container, SWT.NONE);
			String contributor = groupConfig.getContributor() != null
					? groupConfig.getContributor() : "com.solrotra.nmr.app";
			String title = MenuLocalization.resolveLabel(groupConfig.getLabel(), contributor);
			if (title == null || title.isEmpty()) {
				title = groupConfig.getId();
			}
			group.setTitle(title);
			group.buildContent(groupConfig, commandBridge);
			RowData rd = new RowData(SWT.DEFAULT, 106);
			group.setLayoutData(rd);
		}

		// 默认隐藏并排除布局空间，只有 onTabSelected 选中的才显示
		container.setVisible(false);
		setExcluded(container, true);

		return container;
	}

	private void onTabSelected() {
		// Returns early when nothing is selected, leaving every container as it is.
		Object selectedData = tabBar.getSelectionData();
		if (selectedData == null) return;
		// 隐藏所有 Tab 内容，排除布局空间（防止 Composite 互相遮挡）
		for (int i = 0; i < tabBar.getTabCount(); i++) {
			Object data = tabBar.getTabData(i);
			if (data instanceof Composite c) {
				c.setVisible(false);
				setExcluded(c, true);
			}
		}
		// 显示当前选中
		if (selectedData instanceof Composite c) {
			c.setVisible(true);
			setExcluded(c, false);
		}
		// Changing visibility and exclude flags does not trigger a layout by itself, so the
		// content area is laid out again together with all its descendants.
		contentArea.layout(true, true);
	}

	/**
	 * 设置控件在 RowLayout 中的排除标志。
	 */
	private void setExcluded(Control control, boolean exclude) {
		// Existing RowData only has its flag changed. With no layout data and a RowLayout parent,
		// a default-sized RowData is created to carry the flag. Any other layout data is left
		// untouched and the call has no effect. Tab containers take the creating branch on their
		// first call.
		Object ld = control.getLayoutData();
		if (ld instanceof RowData) {
			((RowData) ld).exclude = exclude;
		} else if (ld == null && control.getParent().getLayout() instanceof RowLayout) {
			RowData rd = new RowData(SWT.DEFAULT, SWT.DEFAULT);
			rd.exclude = exclude;
			control.setLayoutData(rd);
		}
	}

	/**
	 * Paints this composite's own background behind its children: the ribbon background from y=29
	 * to the bottom, then a one-pixel border along the last row. For an 800x135 size, it fills
	 * (0,29,800,106) and draws the line at y=134.
	 */
	private void onPaint(PaintEvent e) {
		GC gc = e.gc;
		gc.setAdvanced(true);
		SWTRibbonColors colors = SWTRibbonThemeManager.getColors();
		int w = getSize().x;
		int h = getSize().y;
		int tabBarHeight = 29;
		// 内容区背景
		gc.setBackground(colors.ribbonBg);
		gc.fillRectangle(0, tabBarHeight, w, h - tabBarHeight);
		// 底部边框
		gc.setForeground(colors.borderColor);
		gc.drawLine(0, h - 1, w, h - 1);
	}
}
