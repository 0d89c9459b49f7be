/*
 * Reads every contribution to the ribbon menus extension point from the Eclipse extension registry
 * and builds two configurations: a main ribbon region and a status-bar region. readAllConfigs
 * walks each extension's configuration elements. It sends status-located menuContribution elements
 * into the status config and everything else into local maps and lists, which are keyed by id so
 * that repeated tabs, groups and items from several contributors merge into one entry. Merging
 * keeps the first non-null label and before/after constraint it meets, so extension order decides
 * conflicts. Once collection ends, tabs, groups and items are ordered level by level through
 * TopologicalSorter using their before/after ids. The result is wrapped in a RibbonConManager.
 */
package com.solrotra.nmr.app.ribbon.model;

import com.solrotra.nmr.app.ribbon.scanner.TopologicalSorter;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;

/**
 * 扩展注册表读取器。
 * 读取 com.solrotra.nmr.app.ribbon.menus 扩展点的所有贡献配置并合并。
 */
public class RibbonConfigExtensionReader {

    private static final Logger logger = LoggerFactory.getLogger(RibbonConfigExtensionReader.class);
    private static final String EXTENSION_POINT_ID = "com.solrotra.nmr.app.ribbon.menus";

    private static final String LOC_MENU = "ribbon:menu";
    /**
     * Only an exact match on this string routes a contribution to the status region. Any other
     * locationURI, including a missing one, falls through to the main region.
     */
    private static final String LOC_STATUS = "ribbon:status";

    /**
     * 虚拟 Ribbon Tab 的固定 ID，用于收集状态栏区的分组。
     * ribbon:status 区的所有贡献合并到此虚拟 Tab 的 groups 中。
     */
    private static final String STATUS_VIRTUAL_TAB_ID = "__status_virtual_tab__";

    /**
     * 读取所有 Ribbon 配置。
     *
     * <p>解析 <code>com.solrotra.nmr.app.ribbon.menus</code> 扩展点，
     * 按 locationURI 分流为 ribbon:menu 和 ribbon:status 两个区：
     * <ul>
     *   <li>ribbon:menu — 合并为 tabs/contextualTabs/quickAccess/toolbarMappings</li>
     *   <li>ribbon:status — 虚拟 Tab 的 groups</li>
     * </ul>
     *
     * @return 配置管理器，包含主区和状态区两份配置
     */
    public RibbonConManager readAllConfigs() {
        // Both configs are built before the registry checks so that the early returns still hand
        // back non-null, empty configs with version "1.0".
        RibbonRegionConf menuConfig = new RibbonRegionConf();
        menuConfig.setVersion("1.0");

        RibbonRegionConf statusConfig = new RibbonRegionConf();
        statusConfig.setVersion("1.0");

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        if (registry == null) {
            logger.warn("Extension registry is not available, returning empty configs");
            return new RibbonConManager(menuConfig, statusConfig);
        }

        IExtensionPoint point = registry.getExtensionPoint(EXTENSION_POINT_ID);
        if (point == null) {
            logger.warn("Extension point not found: {}, returning empty configs", EXTENSION_POINT_ID);
            return new RibbonConManager(menuConfig, statusConfig);
        }

        // 用于合并的临时集合（主区）
        Map<String, TabConfig> menuTabMap = new LinkedHashMap<>();
        // LinkedHashMap keeps tabs in the order their ids first appear across extensions, and that
        // is the list handed to the sorter.
        Map<String, ContextualTabConfig> menuContextualTabMap = new LinkedHashMap<>();
        // Quick-access items are appended without any id check, so the same item from two
        // contributors appears twice.
        List<ItemConfig> menuQuickAccessItems = new ArrayList<>();
        // A later mapping for the same toolbarId replaces the earlier one, so the last contributor
        // wins here, unlike tab merging where the first wins.
        Map<String, String> menuToolbarMappings = new HashMap<>();

        // 处理所有扩展贡献
        for (IExtension ext : point.getExtensions()) {
            // The contributor name is passed down to tag each parsed tab, group and item, and it
            // is the fallback when an item has no explicit contributor attribute.
            String contributor = ext.getContributor().getName();

            for (IConfigurationElement elem : ext.getConfigurationElements()) {
                String elemName = elem.getName();

                if ("menuContribution".equals(elemName)) {
                    // 分流：按 locationURI 区分 Ribbon 区 vs 状态栏区
                    String locationURI = elem.getAttribute("locationURI");

                    if (LOC_STATUS.equals(locationURI)) {
                        // 状态栏区贡献 — 写入独立配置
                        parseStatusContent(statusConfig, elem, contributor);
                    } else {
                        // 默认 ribbon:menu 区 — 写入主区配置
                        parseMenuContent(menuTabMap, menuContextualTabMap,
                                menuQuickAccessItems, menuToolbarMappings, elem, contributor);
                    }
                } else {
                    // Elements placed directly under the extension, outside any menuContribution,
                    // always go to the main region whatever their content.
                    switch (elemName) {
                        case "tab" ->
                            mergeTab(menuTabMap, elem, contributor);
                        case "quickAccess" ->
                            parseQuickAccess(menuQuickAccessItems, elem, contributor);
                        case "contextualTab" ->
                            mergeContextualTab(menuContextualTabMap, elem, contributor);
                        case "toolbarMapping" ->
                            parseToolbarMapping(menuToolbarMappings, elem);
                        default ->
                            logger.debug("Unknown element '{}' from contributor {}", elemName, contributor);
                    }
                }
            }
        }

        // ── 主区拓扑排序 ──

        List<TabConfig> sortedMenuTabs = sortTabs(new ArrayList<>(menuTabMap.values()));
        // The sorter's returned list is stored rather than the map's values, because ordering
        // comes only from that result.
        menuConfig.setTabs(sortedMenuTabs);
        List<ContextualTabConfig> sortedMenuCTabs = sortContextualTabs(new ArrayList<>(menuContextualTabMap.values()));
        menuConfig.setContextualTabs(sortedMenuCTabs);
        menuConfig.setQuickAccess(menuQuickAccessItems);
        menuConfig.setToolbarMappings(menuToolbarMappings);

        // ── 状态栏区拓扑排序 ──

        TabConfig virtualTab = findVirtualTab(statusConfig);
        if (virtualTab != null) {
            // Sorting a one-element tab list changes nothing at tab level. The call is made for
            // its side effect of replacing the virtual tab's groups and each group's items with
            // sorted lists through setGroups and setItems, so the returned list is not needed.
            sortTabs(List.of(virtualTab));
        }

        logger.info("RibbonConfigs: menu={} tabs, {} contextual tabs, {} quickAccess items; " +
                        "status={} groups",
                sortedMenuTabs.size(), sortedMenuCTabs.size(), menuQuickAccessItems.size(),
                virtualTab != null ? virtualTab.getGroups().size() : 0);

        return new RibbonConManager(menuConfig, statusConfig);
    }

    /**
     * 读取所有 Ribbon 配置，仅返回主区配置。
     */
    public RibbonRegionConf readAll() {
        // The status region is built and then dropped; callers needing status groups must use
        // readAllConfigs.
        return readAllConfigs().getMenuConfig();
    }

    /**
     * 解析 ribbon:menu 区的贡献内容。
     * menuContribution 可以包含 tab、quickAccess、contextualTab、toolbarMapping 子元素。
     */
    private void parseMenuContent(Map<String, TabConfig> tabMap,
                                   Map<String, ContextualTabConfig> contextualTabMap,
                                   List<ItemConfig> quickAccessItems,
                                   Map<String, String> toolbarMappings,
                                   IConfigurationElement elem, String contributor) {
        // Accepts the same four child kinds as the top-level switch in readAllConfigs and feeds
        // the same shared collections, so nesting under menuContribution gives the same result as
        // declaring them directly.
        for (IConfigurationElement child : elem.getChildren()) {
            String name = child.getName();
            switch (name) {
                case "tab" -> mergeTab(tabMap, child, contributor);
                case "quickAccess" -> parseQuickAccess(quickAccessItems, child, contributor);
                case "contextualTab" -> mergeContextualTab(contextualTabMap, child, contributor);
                case "toolbarMapping" -> parseToolbarMapping(toolbarMappings, child);
                default -> logger.debug("Unknown menuContribution child '{}' from contributor {}", name, contributor);
            }
        }
    }

    /**
     * 解析 ribbon:status 区的贡献内容。
     * menuContribution 的子元素 group 收集到虚拟 Tab 的 groups 列表中。
     */
    private void parseStatusContent(RibbonRegionConf statusConfig,
                                     IConfigurationElement elem, String contributor) {
        // The virtual tab is created even when the contribution has no group children, so
        // findVirtualTab returns non-null once any status contribution exists.
        TabConfig virtualTab = getOrCreateVirtualTab(statusConfig);
        for (IConfigurationElement child : elem.getChildren()) {
            String name = child.getName();
            // 状态栏区的 menuContribution 直接包含 group 元素
            if ("group".equals(name)) {
                GroupConfig group = parseGroup(child, contributor);
                if (group != null) {
                    mergeGroup(virtualTab, group);
                }
            } else if ("tab".equals(name)) {
                // 也允许 tab 包含 group（将 group 收集到虚拟 Tab）
                for (IConfigurationElement groupElem : child.getChildren("group")) {
                    GroupConfig group = parseGroup(groupElem, contributor);
                    if (group != null) {
                        mergeGroup(virtualTab, group);
                    }
                }
            }
        }
    }

    /**
     * 获取或创建虚拟 Tab。
     * 虚拟 Tab 的 ID 为 "__status_virtual_tab__"，标签为空。
     */
    private TabConfig getOrCreateVirtualTab(RibbonRegionConf config) {
        // Linear search by id. It relies on getTabs returning the live, mutable list, because a
        // newly created tab is added to it below.
        for (TabConfig tab : config.getTabs()) {
            if (STATUS_VIRTUAL_TAB_ID.equals(tab.getId())) {
                return tab;
            }
        }
        TabConfig virtualTab = new TabConfig();
        virtualTab.setId(STATUS_VIRTUAL_TAB_ID);
        virtualTab.setLabel("");
        config.getTabs().add(virtualTab);
        return virtualTab;
    }

    /**
     * 查找虚拟 Tab。
     * @return 虚拟 Tab，若不存在返回 null
     */
    private TabConfig findVirtualTab(RibbonRegionConf config) {
        // Returns null when no status contribution was seen, which readAllConfigs checks before
        // sorting and logging.
        for (TabConfig tab : config.getTabs()) {
            if (STATUS_VIRTUAL_TAB_ID.equals(tab.getId())) {
                return tab;
            }
        }
        return null;
    }

    /**
     * 合并 tab 到映射中。
     * 合并策略：首次出现时直接添加；后续同名 tab 追加其 groups 并合并其他属性。
     */
    private void mergeTab(Map<String, TabConfig> tabMap, IConfigurationElement elem, String contributor) {
        String tabId = elem.getAttribute("id");
        // A tab without an id cannot be merged, so it and all its groups are dropped.
        if (tabId == null || tabId.isEmpty()) {
            logger.warn("Tab element without id from {}, skipping", contributor);
            return;
        }

        logger.debug("Processing tab '{}' from contributor: {}", tabId, contributor);

        TabConfig existingTab = tabMap.get(tabId);
        // The first contributor to declare an id owns the tab. Its contributor stays on the tab
        // even when later extensions add groups.
        if (existingTab == null) {
            // 首次出现 — 创建新 tab
            TabConfig newTab = new TabConfig();
            newTab.setId(tabId);
            newTab.setLabel(elem.getAttribute("label"));
            newTab.setAfter(elem.getAttribute("after"));
            newTab.setBefore(elem.getAttribute("before"));
            newTab.setContributor(contributor);

            logger.debug("Created new tab '{}' with contributor: {}, label: {}", tabId, contributor, newTab.getLabel());

            // 解析所有 group 子元素
            for (IConfigurationElement groupElem : elem.getChildren("group")) {
                GroupConfig group = parseGroup(groupElem, contributor);
                if (group != null) {
                    newTab.addGroup(group);
                }
            }

            tabMap.put(tabId, newTab);
        } else {
            // 已存在同名 tab — 合并属性
            if (existingTab.getLabel() == null) {
                String label = elem.getAttribute("label");
                if (label != null) existingTab.setLabel(label);
            }

            // 合并约束属性
            if (existingTab.getBefore() == null) {
                String before = elem.getAttribute("before");
                if (before != null) {
                    existingTab.setBefore(before);
                    logger.debug("Merged 'before' constraint '{}' into tab '{}'", before, tabId);
                }
            }
            if (existingTab.getAfter() == null) {
                String after = elem.getAttribute("after");
                if (after != null) {
                    existingTab.setAfter(after);
                    logger.debug("Merged 'after' constraint '{}' into tab '{}'", after, tabId);
                }
            }

            // 追加并合并 group
            for (IConfigurationElement groupElem : elem.getChildren("group")) {
                GroupConfig group = parseGroup(groupElem, contributor);
                if (group != null) {
                    mergeGroup(existingTab, group);
                }
            }
        }
    }

    /**
     * 解析 group 元素。
     */
    private GroupConfig parseGroup(IConfigurationElement elem, String contributor) {
        String groupId = elem.getAttribute("id");
        // Returning null lets every caller skip an id-less group. Because of this, every group
        // that reaches mergeGroup has a non-null id.
        if (groupId == null || groupId.isEmpty()) {
            logger.warn("Group element without id from {}, skipping", contributor);
            return null;
        }

        GroupConfig group = new GroupConfig();
        group.setId(groupId);
        group.setLabel(elem.getAttribute("label"));

        // 解析 layout 属性
        String layoutStr = elem.getAttribute("layout");
        if (layoutStr != null && !layoutStr.isEmpty()) {
            try {
                // The attribute is upper-cased before the enum lookup, so a lowercase value still
                // matches a constant name. An unknown value leaves the layout as GroupConfig sets
                // it by default.
                group.setLayout(GroupConfig.Layout.valueOf(layoutStr.toUpperCase()));
            } catch (IllegalArgumentException e) {
                logger.warn("Unknown layout: {} from {}, defaulting to HORIZONTAL", layoutStr, contributor);
            }
        }

        group.setAfter(elem.getAttribute("after"));
        group.setBefore(elem.getAttribute("before"));
        group.setContributor(contributor);
        // arrange is stored as the raw string without validation.
        group.setArrange(elem.getAttribute("arrange"));

        logger.debug("Parsed group '{}' with contributor: {}, label: {}", groupId, contributor, group.getLabel());

        // 解析 item 子元素
        for (IConfigurationElement itemElem : elem.getChildren("item")) {
            ItemConfig item = parseItem(itemElem, contributor);
            if (item != null) {
                group.addItem(item);
            }
        }

        return group;
    }

    /**
     * 合并 group 到 tab 中。
     */
    private void mergeGroup(TabConfig tab, GroupConfig newGroup) {
        // 检查是否存在同名 group
        for (GroupConfig existing : tab.getGroups()) {
            if (newGroup.getId().equals(existing.getId())) {
                // 合并属性与 items（items 按 id 去重）
                if (existing.getLabel() == null && newGroup.getLabel() != null) {
                    existing.setLabel(newGroup.getLabel());
                }
                // 合并约束属性
                if (existing.getBefore() == null && newGroup.getBefore() != null) {
                    existing.setBefore(newGroup.getBefore());
                    logger.debug("Merged 'before' constraint '{}' into group '{}'", newGroup.getBefore(), existing.getId());
                }
                if (existing.getAfter() == null && newGroup.getAfter() != null) {
                    existing.setAfter(newGroup.getAfter());
                    logger.debug("Merged 'after' constraint '{}' into group '{}'", newGroup.getAfter(), existing.getId());
                }
                // Items are de-duplicated by id, but items with a null id are always appended. For
                // example, existing [a, b] merged with [b, c, no-id] gives [a, b, c, no-id].
                for (ItemConfig newItem : newGroup.getItems()) {
                    boolean duplicate = false;
                    if (newItem.getId() != null) {
                        for (ItemConfig existingItem : existing.getItems()) {
                            if (newItem.getId().equals(existingItem.getId())) {
                                duplicate = true;
                                break;
                            }
                        }
                    }
                    if (!duplicate) {
                        existing.addItem(newItem);
                    }
                }
                return;
            }
        }
        // 未找到同名 group，添加新 group
        tab.addGroup(newGroup);
    }

    /**
     * 解析 item 元素。
     */
    private ItemConfig parseItem(IConfigurationElement elem, String contributor) {
        // Every attribute is copied as-is and may be null. This method always returns an item, so
        // the callers' null checks never skip one.
        ItemConfig item = new ItemConfig();
        item.setId(elem.getAttribute("id"));
        item.setLabel(elem.getAttribute("label"));
        item.setIcon(elem.getAttribute("icon"));
        item.setCommandId(elem.getAttribute("commandId"));
        item.setTooltip(elem.getAttribute("tooltip"));
        item.setAfter(elem.getAttribute("after"));
        item.setBefore(elem.getAttribute("before"));
        // 元素显式属性优先，回退到扩展的 contributor
        String explicitContributor = elem.getAttribute("contributor");
        // An explicit contributor attribute on the item overrides the extension's contributor name
        // passed in.
        item.setContributor(explicitContributor != null ? explicitContributor : contributor);

        // 解析 width 属性
        String widthStr = elem.getAttribute("width");
        if (widthStr != null && !widthStr.isEmpty()) {
            try {
                // A non-numeric width such as "abc" is logged and leaves width unset rather than
                // failing the whole item.
                item.setWidth(Integer.parseInt(widthStr));
            } catch (NumberFormatException e) {
                logger.warn("Invalid width value: {} from {}", widthStr, contributor);
            }
        }

        // 解析 dropDown 属性
        String dropDownStr = elem.getAttribute("dropDown");
        // Only "true" in any letter case enables the drop-down. Otherwise subColumns and all
        // subItem children are ignored, even if present.
        if ("true".equalsIgnoreCase(dropDownStr)) {
            item.setDropDown(true);

            // 解析 subColumns 属性
            String subColumnsStr = elem.getAttribute("subColumns");
            if (subColumnsStr != null && !subColumnsStr.isEmpty()) {
                try {
                    item.setSubColumns(Integer.parseInt(subColumnsStr));
                } catch (NumberFormatException e) {
                    logger.warn("Invalid subColumns: {} from {}", subColumnsStr, contributor);
                }
            }

            // 解析 subItem 子元素
            for (IConfigurationElement subElem : elem.getChildren("subItem")) {
                SubItemConfig subItem = parseSubItem(subElem, contributor);
                if (subItem != null) {
                    item.addSubItem(subItem);
                }
            }
        }

        // 解析 controlClass 属性
        String controlClass = elem.getAttribute("controlClass");
        // An empty controlClass is treated the same as a missing one.
        if (controlClass != null && !controlClass.isEmpty()) {
            item.setControlClass(controlClass);
        }

        return item;
    }

    /**
     * 解析 subItem 元素。
     * subItem 读取 id、label、icon、commandId、tooltip、contributor、width 属性，不解析嵌套子元素。
     */
    private SubItemConfig parseSubItem(IConfigurationElement elem, String contributor) {
        // Unlike parseItem, no before/after is read, so sub-items are never reordered by the
        // sorter and keep declaration order.
        SubItemConfig subItem = new SubItemConfig();
        subItem.setId(elem.getAttribute("id"));
        subItem.setLabel(elem.getAttribute("label"));
        subItem.setIcon(elem.getAttribute("icon"));
        subItem.setCommandId(elem.getAttribute("commandId"));
        subItem.setTooltip(elem.getAttribute("tooltip"));

        // 元素显式属性优先，回退到扩展的 contributor
        String explicitContributor = elem.getAttribute("contributor");
        subItem.setContributor(explicitContributor != null ? explicitContributor : contributor);

        String widthStr = elem.getAttribute("width");
        if (widthStr != null && !widthStr.isEmpty()) {
            try {
                subItem.setWidth(Integer.parseInt(widthStr));
            } catch (NumberFormatException e) {
                logger.warn("Invalid width: {} for subItem", widthStr);
            }
        }

        return subItem;
    }

    /**
     * 合并 contextualTab 到映射中。
     */
    private void mergeContextualTab(Map<String, ContextualTabConfig> map, IConfigurationElement elem, String contributor) {
        String tabId = elem.getAttribute("id");
        // An id-less contextual tab is dropped together with its groups.
        if (tabId == null || tabId.isEmpty()) {
            logger.warn("ContextualTab element without id from {}, skipping", contributor);
            return;
        }

        ContextualTabConfig existing = map.get(tabId);
        if (existing == null) {
            // Only the first declaration sets trigger, label, color and constraints. Later ones
            // never fill those in, even when they were null, which differs from mergeTab. No
            // contributor is recorded on contextual tabs.
            existing = new ContextualTabConfig();
            existing.setId(tabId);
            existing.setTrigger(elem.getAttribute("trigger"));
            existing.setLabel(elem.getAttribute("label"));
            existing.setContextualColor(elem.getAttribute("contextualColor"));
            existing.setAfter(elem.getAttribute("after"));
            existing.setBefore(elem.getAttribute("before"));

            for (IConfigurationElement groupElem : elem.getChildren("group")) {
                GroupConfig group = parseGroup(groupElem, contributor);
                if (group != null) {
                    existing.addGroup(group);
                }
            }
            map.put(tabId, existing);
        } else {
            // 合并 contextualTab 的 groups（按 id 去重）
            for (IConfigurationElement groupElem : elem.getChildren("group")) {
                GroupConfig group = parseGroup(groupElem, contributor);
                if (group != null) {
                    boolean groupExists = false;
                    for (GroupConfig existingGroup : existing.getGroups()) {
                        if (group.getId().equals(existingGroup.getId())) {
                            groupExists = true;
                            // 合并 items
                            for (ItemConfig newItem : group.getItems()) {
                                boolean dup = false;
                                if (newItem.getId() != null) {
                                    for (ItemConfig existingItem : existingGroup.getItems()) {
                                        if (newItem.getId().equals(existingItem.getId())) {
                                            dup = true;
                                            break;
                                        }
                                    }
                                }
                                if (!dup) existingGroup.addItem(newItem);
                            }
                            break;
                        }
                    }
                    if (!groupExists) {
                        existing.addGroup(group);
                    }
                }
            }
        }
    }

    /**
     * 解析 quickAccess 元素。
     */
    private void parseQuickAccess(List<ItemConfig> items, IConfigurationElement elem, String contributor) {
        // Items are parsed with the same rules as group items, including drop-down and width
        // handling.
        for (IConfigurationElement itemElem : elem.getChildren("item")) {
            ItemConfig item = parseItem(itemElem, contributor);
            if (item != null) {
                items.add(item);
            }
        }
    }

    /**
     * 解析 toolbarMapping 元素。
     */
    private void parseToolbarMapping(Map<String, String> mappings, IConfigurationElement elem) {
        String toolbarId = elem.getAttribute("toolbarId");
        String tabId = elem.getAttribute("tabId");
        // Both attributes must be present. Empty strings pass this check and are stored.
        if (toolbarId != null && tabId != null) {
            mappings.put(toolbarId, tabId);
        }
    }

    /**
     * 对所有 TabConfig 列表进行拓扑排序。
     * <p>排序规则：同层级（Tab/Group/Item）基于 before/after 约束排序。
     */
    private List<TabConfig> sortTabs(List<TabConfig> tabs) {
        // Sorting runs top-down on three levels: tabs, then each tab's groups, then each group's
        // items. Constraint ids refer only to siblings on the same level.
        tabs = TopologicalSorter.sortWithBeforeAfter(tabs,
                TabConfig::getId, TabConfig::getBefore, TabConfig::getAfter);

        for (TabConfig tab : tabs) {
            List<GroupConfig> sortedGroups = TopologicalSorter.sortWithBeforeAfter(
                    tab.getGroups(),
                    GroupConfig::getId, GroupConfig::getBefore, GroupConfig::getAfter
            );
            tab.setGroups(sortedGroups);
            // Iterates the groups after setGroups, so item sorting works on the already sorted
            // group list.
            for (GroupConfig group : tab.getGroups()) {
                List<ItemConfig> sortedItems = TopologicalSorter.sortWithBeforeAfter(
                        group.getItems(),
                        ItemConfig::getId, ItemConfig::getBefore, ItemConfig::getAfter
                );
                group.setItems(sortedItems);
            }
        }
        return tabs;
    }

    /**
     * 对 ContextualTabConfig 列表进行拓扑排序。
     * <p>排序规则：同层级（Tab/Group/Item）基于 before/after 约束排序。
     */
    private List<ContextualTabConfig> sortContextualTabs(List<ContextualTabConfig> tabs) {
        // Mirrors sortTabs for contextual tabs, applying the same three-level ordering to their
        // groups and items.
        tabs = TopologicalSorter.sortWithBeforeAfter(tabs,
                ContextualTabConfig::getId, ContextualTabConfig::getBefore, ContextualTabConfig::getAfter);

        for (ContextualTabConfig tab : tabs) {
            List<GroupConfig> sortedGroups = TopologicalSorter.sortWithBeforeAfter(
                    tab.getGroups(),
                    GroupConfig::getId, GroupConfig::getBefore, GroupConfig::getAfter
            );
            tab.setGroups(sortedGroups);
            for (GroupConfig group : tab.getGroups()) {
                List<ItemConfig> sortedItems = TopologicalSorter.sortWithBeforeAfter(
                        group.getItems(),
                        ItemConfig::getId, ItemConfig::getBefore, ItemConfig::getAfter
                );
                group.setItems(sortedItems);
            }
        }
        return tabs;
    }
}
