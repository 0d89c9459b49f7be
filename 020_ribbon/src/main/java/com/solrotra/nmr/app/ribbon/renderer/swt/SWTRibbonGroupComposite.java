/*
 * Builds one ribbon group panel: a two-column grid holding a content area and a thin vertical
 * separator, with the group title painted centered along the bottom. buildContent chooses
 * horizontal, vertical or dynamic arrangement from the group's layout and creates item buttons
 * inside the content area. Dynamic mode splits the items into consecutive segments, each rendered
 * as a row, a column or a fixed-width tool grid. Every separator is a label tagged with
 * "ribbonSeparator" data whose background is set again by a 200 ms timer. Each buildContent call
 * appends another content area and separator to the grid.
 */
package com.solrotra.nmr.app.ribbon.renderer.swt;

import com.solrotra.nmr.app.ribbon.bridge.RibbonCommandBridge;
import com.solrotra.nmr.app.ribbon.model.ArrangeParser;
import com.solrotra.nmr.app.ribbon.model.ArrangeSegment;
import com.solrotra.nmr.app.ribbon.model.GroupConfig;
import com.solrotra.nmr.app.ribbon.model.ItemConfig;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Ribbon 功能组容器面板。
 *
 * <p>一个 Group 面板包含：
 * <ul>
 *   <li>本体：图标+文字按钮排列 + 底部组标题文字</li>
 *   <li>右侧分隔线</li>
 * </ul>
 */
public class SWTRibbonGroupComposite extends Composite {

    /**
     * Stays null until setTitle is called; a null or empty title paints nothing.
     */
    private String title;

    public SWTRibbonGroupComposite(Composite parent, int style) {
        // The style argument is ignored, and the panel always uses SWT.DOUBLE_BUFFERED so the
        // painted title does not flicker.
        super(parent, SWT.DOUBLE_BUFFERED);

        // Two columns: the content area lands in column 0 and the separator in column 1, because
        // buildContent creates them in that order.
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        setLayout(layout);

        // The listener paints only the title; the child widgets draw themselves.
        addPaintListener(this::onPaint);
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        Point size = super.computeSize(wHint, hHint, changed);
        // 标题区占 14px (2 margin + 12 标题文字)
        // 确保最小高度足够容纳按钮+标题
        size.y = Math.max(size.y, 106);
        return size;
    }

    /** 设置底部组标题文字。 */
    public void setTitle(String title) {
        // No redraw is triggered here, so the new text only shows up on the next paint.
        this.title = title;
    }

    // ================================================================
    //  绘制
    // ================================================================

    private void onPaint(PaintEvent e) {
        GC gc = e.gc;
        gc.setAdvanced(true);
        gc.setAntialias(SWT.ON);
        SWTRibbonColors colors = SWTRibbonThemeManager.getColors();

        // The whole widget size is used, not the client area, so the title is positioned against
        // the outer bounds.
        int w = getSize().x;
        int h = getSize().y;

        // 组标题文字（居中，底部有空间留给它）
        if (title != null && !title.isEmpty()) {
            gc.setForeground(colors.groupTitleColor);
            gc.setFont(colors.groupTitleFont);
            Point textExtent = gc.textExtent(title);
            // Centers horizontally. For example, w = 120 and a text width of 40 gives titleX = 40;
            // text wider than the panel gives a negative x and is clipped on both sides.
            int titleX = (w - textExtent.x) / 2;
            // With the minimum height of 106 this is 92, directly under the 92px content area.
            int titleY = h - 12 - 2; // 距离底部留 2px
            // The true flag draws the text transparently, so the panel background shows behind it.
            gc.drawText(title, titleX, titleY, true);
        }
    }

    // ================================================================
    //  按钮排列引擎（三模式分发）
    // ================================================================

    /**
     * 根据 GroupConfig 构建组内按钮布局。
     *
     * @param groupConfig  Group 配置
     * @param commandBridge 命令执行器
     */
    public void buildContent(GroupConfig groupConfig, RibbonCommandBridge commandBridge) {
        GroupConfig.Layout layout = groupConfig.getLayout();
        // Any other layout value, including null, falls through to horizontal mode.
        boolean isDynamic = layout == GroupConfig.Layout.DYNAMIC;
        boolean isVertical = layout == GroupConfig.Layout.VERTICAL;

        // 内容容器占据标题区以上的区域
        Composite contentArea = new Composite(this, SWT.NONE);
        // Top-aligned with no vertical grab, so the bottom strip stays free for the painted title.
        GridData contentData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        contentData.heightHint = 92;
        contentArea.setLayoutData(contentData);

        // 添加右侧分隔线
        SWTRibbonColors colors = SWTRibbonThemeManager.getColors();
        Label separator = new Label(this, SWT.NONE);
        separator.setData("ribbonSeparator", true);
        separator.setBackground(colors.separatorColor);
        GridData sepData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
        sepData.widthHint = 2;
        // At 82px the separator is shorter than the 92px content area and sits at the top of its
        // cell.
        sepData.heightHint = 82;
        separator.setLayoutData(sepData);

        // 延迟 200ms 后重新设置分隔线颜色
        Color sepColor = colors.separatorColor;
        Label sepRef = separator;
        // Reapplies the color captured now rather than reading the theme again. The disposed check
        // matters because the group may be destroyed before the timer fires, and SWT throws when a
        // disposed widget is touched.
        getDisplay().timerExec(200, () -> {
            if (sepRef.isDisposed()) return;
            sepRef.setBackground(sepColor);
        });

        // 构建按钮
        if (isDynamic) {
            // 动态排列模式
            buildDynamicContent(contentArea, groupConfig, commandBridge);
        } else if (isVertical) {
            // 单列垂直模式：一个大按钮 或 多个按钮从上到下
            buildVerticalContent(contentArea, groupConfig, commandBridge);
        } else {
            // 默认水平模式：多个大按钮从左到右
            buildHorizontalContent(contentArea, groupConfig, commandBridge);
        }
    }

    // ================================================================
    //  水平模式
    // ================================================================

    private void buildHorizontalContent(Composite parent, GroupConfig groupConfig,
                                         RibbonCommandBridge commandBridge) {
        // Items are laid out in one centered row. Buttons get true as the third argument, where
        // vertical mode passes false.
        RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        rowLayout.spacing = 0;
        rowLayout.marginTop = 2;
        rowLayout.marginBottom = 0;
        rowLayout.marginLeft = 2;
        rowLayout.marginRight = 2;
        rowLayout.center = true;
        parent.setLayout(rowLayout);

        for (ItemConfig itemConfig : groupConfig.getItems()) {
            // Any item that is not a command becomes a separator label here, unlike dynamic mode,
            // which drops it.
            if (isSeparator(itemConfig)) {
                addSeparator(parent);
                continue;
            }
            new SWTRibbonItemButton(parent, itemConfig, true, commandBridge);
        }
    }

    // ================================================================
    //  垂直模式
    // ================================================================

    private void buildVerticalContent(Composite parent, GroupConfig groupConfig,
                                       RibbonCommandBridge commandBridge) {
        // Items form a single column, with each button left-aligned at its preferred size.
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 2;
        gridLayout.verticalSpacing = 0;
        parent.setLayout(gridLayout);

        for (ItemConfig itemConfig : groupConfig.getItems()) {
            if (isSeparator(itemConfig)) {
                addSeparator(parent);
                continue;
            }

            SWTRibbonItemButton btn = new SWTRibbonItemButton(parent, itemConfig, false, commandBridge);
            btn.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        }
    }

    // ================================================================
    //  动态排列模式
    // ================================================================

    private void buildDynamicContent(Composite parent, GroupConfig groupConfig,
                                      RibbonCommandBridge commandBridge) {
        // Items are consumed in order, each segment taking up to its count. For example, segments
        // H with count 2 and V with count 3 over six items give items 0–1 to H and 2–4 to V, and
        // item 5 is never shown. When items run out, later segments get short or empty lists.
        List<ArrangeSegment> segments = ArrangeParser.parse(groupConfig.getArrange());
        List<ItemConfig> items = groupConfig.getItems();
        int itemIndex = 0;

        // 主容器：水平 RowLayout
        RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        rowLayout.spacing = 0;
        rowLayout.marginTop = 0;
        rowLayout.marginBottom = 0;
        rowLayout.marginLeft = 2;
        rowLayout.marginRight = 2;
        // Not centered, so segments of different heights are aligned at the top.
        rowLayout.center = false;
        parent.setLayout(rowLayout);

        for (ArrangeSegment seg : segments) {
            List<ItemConfig> segItems = new ArrayList<>();
            for (int i = 0; i < seg.getCount() && itemIndex < items.size(); i++, itemIndex++) {
                segItems.add(items.get(itemIndex));
            }

            // Non-command items still use up their slot in a segment, but every segment builder
            // skips them without drawing a separator.
            switch (seg.getType()) {
                case H:
                    buildHSegment(parent, segItems, commandBridge);
                    break;
                case V:
                    buildVSegment(parent, segItems, commandBridge);
                    break;
                case T:
                    buildTSegment(parent, segItems, commandBridge);
                    break;
            }
        }
    }

    private void buildHSegment(Composite parent, List<ItemConfig> items,
                                RibbonCommandBridge commandBridge) {
        for (ItemConfig item : items) {
            if (isCommand(item)) {
                new SWTRibbonItemButton(parent, item, true, commandBridge);
            }
        }
    }

    private void buildVSegment(Composite parent, List<ItemConfig> items,
                                RibbonCommandBridge commandBridge) {
        // A nested one-column composite stacks the segment's buttons and occupies a single cell of
        // the parent row.
        Composite vComp = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.verticalSpacing = 0;
        vComp.setLayout(gl);

        for (ItemConfig item : items) {
            if (isCommand(item)) {
                SWTRibbonItemButton btn = new SWTRibbonItemButton(vComp, item, false, commandBridge);
                btn.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
            }
        }
    }

    private void buildTSegment(Composite parent, List<ItemConfig> items,
                                RibbonCommandBridge commandBridge) {
        int rows = 3;
        // cols = ceil(n / 3); for example, 7 items give 3 columns. GridLayout fills row by row, so
        // the grid then has ceil(7 / 3) = 3 rows, while 4 items give 2 columns and only 2 rows.
        int cols = (int) Math.ceil((double) items.size() / rows);

        Composite tComp = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(cols, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 0;
        tComp.setLayout(gl);

        // The width is fixed at 24px per column (3 columns give 72px) and overrides the grid's
        // computed width. An empty segment gets width 0.
        int tWidth = cols * (24); // 每格小按钮宽24px
        RowData rd = new RowData(tWidth, SWT.DEFAULT);
        tComp.setLayoutData(rd);

        for (ItemConfig item : items) {
            if (isCommand(item)) {
                SWTRibbonItemButton btn = new SWTRibbonItemButton(tComp, item, false, commandBridge);
                btn.setToolMode(true);
            }
        }
    }

    // ================================================================
    //  工具方法
    // ================================================================

    private static boolean isSeparator(ItemConfig item) {
        // An item with neither a command id nor a controlClass marks a separator. isCommand is its
        // exact opposite.
        return !isCommand(item);
    }

    private static boolean isCommand(ItemConfig item) {
        String cmd = item.getCommandId();
        // && binds tighter than ||, so an item counts as a command if it has a non-empty command
        // id or any non-null controlClass. An empty id with a controlClass set is still a command.
        return cmd != null && !cmd.isEmpty() || item.getControlClass() != null;
    }

    /** 添加组内项之间的竖分隔线。 */
    private void addSeparator(Composite parent) {
        SWTRibbonColors colors = SWTRibbonThemeManager.getColors();
        Label sep = new Label(parent, SWT.NONE);
        sep.setData("ribbonSeparator", true);
        sep.setBackground(colors.separatorColor);

        // 高度 82px，宽度 2px
        int sepHeight = 82;
        int sepWidth = 2;

        // Layout data has to match the parent's layout class. Under RowLayout, RowData fixes both
        // 2px and 82px. Under GridLayout only the width is hinted, so the height comes from the
        // label's preferred size.
        if (parent.getLayout() instanceof RowLayout) {
            sep.setLayoutData(new RowData(sepWidth, sepHeight));
        } else {
            GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
            gd.widthHint = sepWidth;
            sep.setLayoutData(gd);
        }

        // 延迟 200ms 后重新设置分隔线颜色
        Color itemSepColor = colors.separatorColor;
        Label itemSepRef = sep;
        // Same delayed reapply as the group separator, guarded against disposal before the timer
        // fires.
        getDisplay().timerExec(200, () -> {
            if (itemSepRef.isDisposed()) return;
            itemSepRef.setBackground(itemSepColor);
        });
    }
}
