/*
 * Builds a status bar from a region configuration: buildStatusBar lays out each tab's groups left
 * to right in one Composite, buildGroup lays out each group's items, and buildItem sends each item
 * either to a reflectively created control contribution or to a plain text label. Every control
 * created without error is recorded as a ControlItemHandle in a list owned by the builder
 * instance. That list keeps growing across repeated buildStatusBar calls, and getControlHandles
 * hands it out as it is. Separator labels go only between neighbours, and a resize listener on
 * each control wrapper lays the shell out again when the control's preferred size changes.
 */
package com.solrotra.nmr.app.ribbon.lifecycle;

import com.solrotra.nmr.app.ribbon.model.GroupConfig;
import com.solrotra.nmr.app.ribbon.model.ItemConfig;
import com.solrotra.nmr.app.ribbon.model.RibbonRegionConf;
import com.solrotra.nmr.app.ribbon.model.TabConfig;
import com.solrotra.nmr.app.ribbon.renderer.swt.SWTRibbonColors;
import com.solrotra.nmr.app.ribbon.renderer.swt.SWTRibbonThemeManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.slf4j.Logger;

/**
 * 状态栏 XML 配置构建器
 * 
 * <p>从 {@link RibbonRegionConf} 读取布局和控件信息，动态构建状态栏区域。
 * 
 * <h3>核心流程</h3>
 * <pre>
 * buildStatusBar():
 * 1. 创建状态栏 Composite（由调用方控制 layoutData）
 * 2. RowLayout 统一垂直居中
 * 3. 遍历 GroupConfig → 遍历 ItemConfig
 * 4. CONTROL → 加载类 → 创建 Composite wrapper → createControl() → 保存 ControlItemHandle
 * </pre>
 * 
 * <h3>CONTROL 类创建</h3>
 * <p>通过反射调用 {@link WorkbenchWindowControlContribution#createControl(Composite)
 * createControl(Composite)} 直接创建 SWT widget。
 * 状态栏每个 item 使用独立的 {@link Composite} wrapper。
 */
public class StatusRibbonBuilder {

    private static final Logger logger = LoggerFactory.getLogger(StatusRibbonBuilder.class);

    /** 保存所有已创建的 CONTROL 子项句柄 */
    private final List<ControlItemHandle> controlHandles = new ArrayList<>();

    /**
     * 构建状态栏内容
     * 
     * <p>遍历 {@link RibbonRegionConf} 中所有标签页和项组，
     * 在状态栏 Composite 中为每个项组创建容器，组间添加分割线，
     * 并对 CONTROL 类型的项实例化自定义控件。
     * 
     * <p>返回的 Composite 的 {@code layoutData} 由调用方设置。
     *
     * @param parent         父容器
     * @param statusConfig  状态栏配置模型
     * @return 构建好的状态栏 Composite 实例
     */
    public Composite buildStatusBar(Composite parent, RibbonRegionConf statusConfig) {
        // 创建状态栏 Composite（layoutData 由调用方设置）
        Composite statusComp = new Composite(parent, SWT.NONE);

        // RowLayout: 自动换行，并且强制所有子项（Group）居中对齐
        RowLayout mainLayout = new RowLayout(SWT.HORIZONTAL);
        // Zero spacing and zero vertical margins make each row as tall as its tallest child;
        // center=true then vertically centres shorter labels beside the 40px control wrappers and
        // 32px separators.
        mainLayout.spacing = 0;
        mainLayout.marginTop = 0;
        mainLayout.marginBottom = 0;
        mainLayout.marginLeft = 2;
        mainLayout.marginRight = 2;
        mainLayout.center = true;
        statusComp.setLayout(mainLayout);

        // 遍历标签页和项组
        for (TabConfig tabConfig : statusConfig.getTabs()) {
            // Group indexes restart for each tab, so separators appear only between groups of the
            // same tab: tabs [A,B] and [C] give A | B C, with no line between B and C.
            List<GroupConfig> groups = tabConfig.getGroups();
            for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
                GroupConfig groupConfig = groups.get(groupIndex);
                buildGroup(statusComp, groupConfig);

                // 设置项组之间的分割线：创建一个极细的 Label 并填充背景色
                if (groupIndex < groups.size() - 1) {
                    addGroupSeparator(statusComp);
                }
            }
        }

        // The count covers the whole handle list, so after a second build on the same instance it
        // also includes handles from earlier builds.
        logger.info("Status bar built: {} control handles created", controlHandles.size());
        return statusComp;
    }

    /**
     * 构建单个项组：创建一个内部 Composite 并使用居中对齐的 RowLayout。
     */
    private void buildGroup(Composite parent, GroupConfig groupConfig) {
        // 创建项组容器，不带边框和标题
        Composite groupComp = new Composite(parent, SWT.NONE);
        // Uses the same settings as the bar's own RowLayout, so items are centred inside a group
        // the same way groups are centred inside the bar.
        RowLayout groupLayout = new RowLayout(SWT.HORIZONTAL);
        groupLayout.spacing = 0;
        groupLayout.marginTop = 0;
        groupLayout.marginBottom = 0;
        groupLayout.marginLeft = 2;
        groupLayout.marginRight = 2;
        groupLayout.center = true; 
        groupComp.setLayout(groupLayout);

        List<ItemConfig> items = groupConfig.getItems();
        for (int i = 0; i < items.size(); i++) {
            ItemConfig itemConfig = items.get(i);
            buildItem(groupComp, itemConfig); 

            // 在控件之间添加竖向分割线（最后一个控件后面不加）
            if (i < items.size() - 1) {
                // Whether a separator is added depends only on the index, so an item that produced
                // no widget still gets one: items [X, empty, Y] give two adjacent lines between X
                // and Y.
                addItemSeparator(groupComp);
            }
        }
        logger.debug("Built status group '{}' with {} items", groupConfig.getId(), items.size());
    }

    /**
     * 添加项组间的竖向分割线（较长，以区分不同 Group）
     */
    private void addGroupSeparator(Composite parent) {
        // The line is drawn by background colour alone, since the label has no text; RowData(2,
        // 32) makes it a 2px-wide, 32px-tall bar, longer than the 1x28 item separators.
        Label sep = new Label(parent, SWT.NONE);
        SWTRibbonColors colors = SWTRibbonThemeManager.getColors();
        sep.setBackground(colors.statusSeparatorColor);
        sep.setData("separator", true);

        // 略长的垂直线
        RowData rowData = new RowData(2, 32);
        sep.setLayoutData(rowData);
        
        // 延迟 200ms 再次设置背景色
        Color sepColor = colors.statusSeparatorColor;
        // Applies the same colour again 200ms later on the UI thread; the isDisposed check stops
        // the callback from touching a label that was disposed in the meantime.
        parent.getDisplay().timerExec(200, () -> {
            if (sep.isDisposed()) return;
            sep.setBackground(sepColor); 
        });
    }

    /**
     * 添加组内控件间的竖向分割线（较短，用于视觉细分）
     */
    private void addItemSeparator(Composite parent) {
        // Same as addGroupSeparator, but the bar is 1px wide and 28px tall.
        Label sep = new Label(parent, SWT.NONE);
        SWTRibbonColors colors = SWTRibbonThemeManager.getColors();
        sep.setBackground(colors.statusSeparatorColor);
        sep.setData("separator", true);

        // 略短的垂直线
        RowData rowData = new RowData(1, 28);
        sep.setLayoutData(rowData);
        
        // 延迟 200ms 再次设置背景色
        Color sepColor = colors.statusSeparatorColor;
        parent.getDisplay().timerExec(200, () -> {
            if (sep.isDisposed()) return;
            sep.setBackground(sepColor);
        });
    }

    /**
     * 构建单个项（Command 或 CONTROL）
     */
    private void buildItem(Composite parent, ItemConfig itemConfig) {
        // A control class takes precedence: an item with both a control class and a command id is
        // built as a control, and an item with neither adds nothing.
        String controlClass = itemConfig.getControlClass();

        if (controlClass != null && !controlClass.isEmpty()) {
            // CONTROL 类型
            buildControlItem(parent, itemConfig);
        } else if (itemConfig.getCommandId() != null
                && !itemConfig.getCommandId().isEmpty()) {
            // Command 类型（以文本标签显示）
            buildCommandItem(parent, itemConfig);
        }
    }

    /**
     * 实例化 CONTROL 类项，使用 {@code createControl(parent)} 直接渲染 SWT widget。
     * <p>在 {@link Composite} wrapper 中创建控件，并在尺寸变化时
     * 重置 {@link RowData} 宽度并刷新父级布局。
     */
    private void buildControlItem(Composite parent, ItemConfig itemConfig) {
        String className = itemConfig.getControlClass();
        if (className == null || className.isEmpty()) {
            logger.warn("CONTROL item '{}' has no controlClass", itemConfig.getId());
            return;
        }

        // 纯容器，没有额外的边框或选中样式
        Composite wrapper = new Composite(parent, SWT.NONE);
        // The wrapper joins the group before the class is loaded, so it stays in the group, empty
        // and 40px tall, if any later step fails.
        wrapper.setLayout(new FillLayout());

        // 宽度为 SWT.DEFAULT，让 RowLayout 自动计算
        RowData rowData = new RowData(SWT.DEFAULT, 40); // 固定 40 像素高度
        // Height is pinned to 40px, while width follows the wrapper's preferred size, which
        // FillLayout takes from the contributed control.
        wrapper.setLayoutData(rowData);
        wrapper.setData("model", "ribbon");

        try {
            String contributor = itemConfig.getContributor();
            Class<?> clazz;
            // With a contributor, the class is loaded through that bundle's class loader;
            // Platform.getBundle returns null for an unknown bundle, and the resulting exception
            // lands in the catch below, where it is only logged.
            if (contributor != null && !contributor.isEmpty()) {
                clazz = Platform.getBundle(contributor).loadClass(className);
            } else {
                clazz = Class.forName(className);
            }

            // The class needs a no-argument constructor; a class without one also ends in the
            // catch block.
            Object instance = clazz.getDeclaredConstructor().newInstance();
            if (instance instanceof WorkbenchWindowControlContribution) {
                WorkbenchWindowControlContribution contribution = 
                    (WorkbenchWindowControlContribution) instance;

                // createControl may be declared non-public on any superclass, hence the hierarchy
                // search and setAccessible before invoking it with the wrapper as parent.
                Method createMethod = findCreateControlMethod(contribution.getClass());
                createMethod.setAccessible(true);
                createMethod.invoke(contribution, wrapper);

                // 设置动态宽度同步监听器
                attachWidthSync(wrapper, rowData);

                // A handle is added only when createControl returned without throwing; a class of
                // any other type is logged and skipped, leaving no handle.
                controlHandles.add(new ControlItemHandle(
                        itemConfig.getId(), contribution, wrapper, rowData));

                logger.debug("Created status control: {} -> {}",
                        itemConfig.getId(), className);
            } else {
                logger.warn("Class {} does not extend WorkbenchWindowControlContribution", className);
            }
        } catch (Exception e) {
            // Catches loading errors, reflection errors and exceptions thrown inside createControl
            // (wrapped by invoke) alike, then the bar goes on building the remaining items.
            logger.error("Failed to create status control: " + className, e);
        }
    }

    /**
     * 构建 Command 类型项：以文本 Label 显示
     */
    private void buildCommandItem(Composite parent, ItemConfig itemConfig) {
        String label = itemConfig.getLabel();
        if (label != null && !label.isEmpty()) {
            // A command item only shows its label text; the command id is not bound to anything
            // here, and an empty or null label adds no widget.
            Label textLabel = new Label(parent, SWT.NONE);
            textLabel.setText(label);
            textLabel.setLayoutData(new RowData(SWT.DEFAULT, SWT.DEFAULT));
            logger.debug("Created status command item: {} -> {}",
                    itemConfig.getId(), label);
        }
    }

    /**
     * 附加宽度同步监听器：在 wrapper 首选尺寸变化时将 RowData 宽度重置为默认，
     * 并通过所属 Shell 的 {@link Composite#layout(Control[])} 刷新 wrapper 及其所有祖先的布局。
     */
    private void attachWidthSync(Composite wrapper, RowData rowData) {
        // Holds the last preferred size this listener saw; because it starts at {0, 0}, the first
        // resize with a positive width always triggers a relayout.
        final int[] lastSize = {0, 0};
        wrapper.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                if (wrapper.isDisposed()) return;
                // Example: a control whose preferred width grows from 80 to 120 at 40 high lays
                // out once, and the follow-up resize reporting 120x40 matches lastSize and stops;
                // a zero width is ignored and leaves lastSize unchanged.
                Point size = wrapper.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                // Relayout happens only when the preferred size actually changes. The shell's
                // layout(Control[]) can resize the wrapper again, and an unconditional relayout
                // would keep re-entering this listener.
                if (size.x > 0 && (size.x != lastSize[0] || size.y != lastSize[1])) {
                    lastSize[0] = size.x;
                    lastSize[1] = size.y;
                    // Width goes back to SWT.DEFAULT, so RowLayout sizes the wrapper from its
                    // preferred width and not from a fixed value stored in the shared RowData.
                    rowData.width = SWT.DEFAULT;

                    // Naming the wrapper as changed makes the group, the status bar and their
                    // ancestors discard cached sizes, so the new preferred width is picked up.
                    wrapper.getShell().layout(new Control[] { wrapper });
                }
            }
        });
    }

    /**
     * Walks from the given class up to Object with getDeclaredMethod, so the declaration lowest in
     * the hierarchy wins whatever its visibility; it throws only after Object has been checked.
     */
    private static java.lang.reflect.Method findCreateControlMethod(Class<?> clazz)
            throws NoSuchMethodException {
        Class<?> current = clazz;
        while (current != null) {
            try {
                return current.getDeclaredMethod("createControl", Composite.class);
            } catch (NoSuchMethodException e) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchMethodException("createControl(Composite) not found in class hierarchy of " + clazz.getName());
    }

    /**
     * 状态栏控件项句柄：保存已创建项的引用
     */
    public static class ControlItemHandle {
        private final String id;
        private final WorkbenchWindowControlContribution contribution;
        /**
         * The wrapper and RowData are the same instances placed in the bar and used by the width
         * listener, which resets rowData.width to SWT.DEFAULT whenever the preferred size changes.
         */
        private final Composite wrapper;
        private final RowData rowData;

        public ControlItemHandle(String id, WorkbenchWindowControlContribution contribution,
                                 Composite wrapper, RowData rowData) {
            this.id = id;
            this.contribution = contribution;
            this.wrapper = wrapper;
            this.rowData = rowData;
        }

        public String getId() {
            return id;
        }
        
        public WorkbenchWindowControlContribution getContribution() {
            return contribution;
        }

        public Composite getWrapper() {
            return wrapper;
        }
        
        public RowData getRowData() {
            return rowData;
        }
    }

    /**
     * 获取所有已创建的 CONTROL 子项句柄
     * @return 内部句柄列表
     */
    public List<ControlItemHandle> getControlHandles() {
        // Returns the builder's own list, so callers see later additions and any change they make
        // alters the builder's list as well.
        return controlHandles;
    }
}
