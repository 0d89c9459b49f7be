package com.solrotra.nmr.app.ribbon.renderer.swt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * SWT 原生 Tab 栏
 *
 * <p>
 * 通过 PaintListener 自绘实现。
 * </p>
 *
 * <h3>功能：</h3>
 * <ul>
 * <li>支持 Tab 选中/hover 高亮（圆角背景）</li>
 * <li>支持 addSelectionListener() 回调</li>
 * <li>支持 getTabData(index) 获取关联数据</li>
 * </ul>
 *
 * <h3>使用方式：</h3>
 * <pre>
 * SWTRibbonTabBar tabBar = new SWTRibbonTabBar(parent, SWT.NONE);
 * tabBar.addTab("文件", color, menuItem1);
 * tabBar.addTab("编辑", color, menuItem2);
 * tabBar.addSelectionListener(new Listener() {
 *     public void handleEvent(Event event) {
 *         // 点击 Tab
 *     }
 * });
 * </pre>
 *
 */
public class SWTRibbonTabBar extends Canvas {

    // ==================== Tab 数据模型 ====================

    /**
     * Tab 数据条目
     */
    private static class TabEntry {
        final String text;
        final Color color;
        final Object data;

        TabEntry(String text, Color color, Object data) {
            this.text = text;
            this.color = color;
            this.data = data;
        }
    }

    // ==================== 状态 ====================

    /** Tab 列表 */
    private final List<TabEntry> tabs = new ArrayList<>();

    /** 当前选中索引 */
    private int selectedIndex = -1;

    /** hover 索引（-1=无 hover） */
    private int hoverIndex = -1;

    /** 缓存的 Tab 矩形（用于命中测试） */
    private final List<Rectangle> tabRects = new ArrayList<>();

    /** 选择监听器 */
    private Listener selectionListener;

    // ==================== 构造器 ====================

    /**
     * 创建 Tab 栏
     *
     * @param parent 父 Composite
     * @param style  SWT 样式
     */
    public SWTRibbonTabBar(Composite parent, int style) {
        // DOUBLE_BUFFERED is added to any caller style, since hover changes trigger frequent full
        // redraws.
        super(parent, style | SWT.DOUBLE_BUFFERED);

        // MouseMove — hover 检测
        addMouseMoveListener(new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent e) {
                // Redraws only when the hovered tab changes, not on every mouse move.
                int idx = hitTest(e.x, e.y);
                if (idx != hoverIndex) {
                    hoverIndex = idx;
                    redraw();
                }
            }
        });

        // MouseExit — 清除 hover
        addListener(SWT.MouseExit, new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (hoverIndex != -1) {
                    hoverIndex = -1;
                    redraw();
                }
            }
        });

        // MouseDown — 选择 Tab
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                int idx = hitTest(e.x, e.y);
                // A click outside all tabs, or on the tab already selected, changes nothing and
                // fires no event.
                if (idx >= 0 && idx != selectedIndex) {
                    selectedIndex = idx;
                    redraw();
                    fireSelection();
                }
            }
        });

        // Paint — 自绘
        addPaintListener(this::onPaint);
    }

    // ==================== 公开 API ====================

    /**
     * 添加 Tab 项
     *
     * @param text     Tab 文本
     * @param color    Tab 文本颜色（为 null 时使用主题颜色）
     * @param data     关联数据
     *
     */
    public void addTab(String text, Color color, Object data) {
        tabs.add(new TabEntry(text, color, data));
        // tabRects stays the same length as tabs. These empty placeholders match no point in
        // hitTest, so clicks do nothing until the first paint computes real rectangles.
        tabRects.add(new Rectangle(0, 0, 0, 0));
        if (selectedIndex < 0) {
            // The first tab added becomes selected without firing the selection listener.
            selectedIndex = 0; // 默认选中第一个
        }
        redraw();
    }

    /**
     * 移除关联数据为 data 的 Tab 项
     *
     * @param data 关联数据
     *
     */
    public void removeTab(Object data) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).data == data) {
                tabs.remove(i);
                tabRects.remove(i);
                // A later selected tab keeps its selection. A removed selected tab passes it to the
                // tab before it (the first tab when it was first), without firing the listener.
                if (selectedIndex >= i) {
                    selectedIndex = Math.max(selectedIndex - 1, tabs.isEmpty() ? -1 : 0);
                }
                redraw();
                return;
            }
        }
    }

    /**
     * 获取 Tab 数量
     *
     */
    public int getTabCount() {
        return tabs.size();
    }

    /**
     * 获取当前选中索引
     *
     */
    public int getSelectionIndex() {
        return selectedIndex;
    }

    /**
     * 设置当前选中索引
     *
     * @param index Tab 索引
     *
     */
    public void setSelectionIndex(int index) {
        // Out-of-range indexes and the current index are ignored. A real change fires the
        // listener, just as a click does.
        if (index >= 0 && index < tabs.size() && index != selectedIndex) {
            selectedIndex = index;
            redraw();
            fireSelection();
        }
    }

    /**
     * 获取当前选中项的数据
     *
     */
    public Object getSelectionData() {
        if (selectedIndex >= 0 && selectedIndex < tabs.size()) {
            return tabs.get(selectedIndex).data;
        }
        return null;
    }

    /**
     * 获取指定索引的 Tab 数据
     *
     * @param index Tab 索引
     *
     */
    public Object getTabData(int index) {
        if (index >= 0 && index < tabs.size()) {
            return tabs.get(index).data;
        }
        return null;
    }

    /**
     * 添加选择监听器
     *
     */
    public void addSelectionListener(Listener listener) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.selectionListener = listener;
    }

    // ==================== 自绘 ====================

    /**
     * 绘制 Tab 栏
     *
     */
    private void onPaint(PaintEvent e) {
        GC gc = e.gc;

        // 抗锯齿
        gc.setAdvanced(true);
        gc.setAntialias(SWT.ON);
        gc.setTextAntialias(SWT.ON);

        SWTRibbonColors colors = SWTRibbonThemeManager.getColors();
        int w = getSize().x;
        int h = getSize().y;

        // 背景
        gc.setBackground(colors.tabBarBg);
        gc.fillRectangle(0, 0, w, h);

        // With no tabs only the background is painted. tabRects is already empty then, because it
        // grows together with tabs.
        if (tabs.isEmpty()) {
            return;
        }

        // 计算 Tab 宽度
        int[] tabWidths = computeTabWidths(gc);
        int x = 0;

        // 清除旧的矩形缓存
        tabRects.clear();

        // tabRects is rebuilt on every paint, so hit testing always uses the last painted layout.
        for (int i = 0; i < tabs.size(); i++) {
            TabEntry tab = tabs.get(i);
            int tabW = tabWidths[i];
            int tabH = h;

            Rectangle tabRect = new Rectangle(x, 0, tabW, tabH);
            tabRects.add(tabRect);

            boolean isSelected = (i == selectedIndex);
            boolean isHovered = (i == hoverIndex);

            // 绘制背景
            drawTabBackground(gc, tabRect, isSelected, isHovered, colors);

            // 绘制文本
            drawTabText(gc, tabRect, tab, isSelected, isHovered, colors);

            x += tabW;
        }
    }

    /**
     * 计算所有 Tab 的宽度
     */
    private int[] computeTabWidths(GC gc) {
        // Every tab is measured with tabFont, including the selected one drawn in tabSelectedFont,
        // so widths do not change when the selection moves.
        gc.setFont(SWTRibbonThemeManager.getColors().tabFont);
        int[] naturalWidths = new int[tabs.size()];

        for (int i = 0; i < tabs.size(); i++) {
            String text = tabs.get(i).text;
            int textW = gc.textExtent(text).x;
            int padding = SWTRibbonMetrics.TAB_PADDING_H;
            // Example: text 40 wide gives 40 + 2 × 10 = 60.
            naturalWidths[i] = textW + padding * 2;
            int dummy = naturalWidths[i];
        }

        return naturalWidths;
    }

    /**
     * 绘制 Tab 背景（上方圆角）
     */
    private void drawTabBackground(GC gc, Rectangle rect,
            boolean isSelected, boolean isHovered,
            SWTRibbonColors colors) {
        int r = SWTRibbonMetrics.TAB_RADIUS;
        int x = rect.x;
        int y = rect.y;
        int w = rect.width;
        int h = rect.height;

        if (isSelected) {
            // 选中态：选中背景色 + 上方圆角 + 下方直角（无描边）
            drawTopRoundedRect(gc, x, y, w, h, r, colors.tabSelectedBg, colors.contentBg);
        } else if (isHovered) {
            // hover 态：hover 背景色 + 上方圆角
            drawTopRoundedRect(gc, x, y, w, h, r, colors.tabHoverBg, colors.tabBarBg);
        }
    }

    /**
     * 绘制上方圆角、下方直角的矩形（无描边）
     */
    private void drawTopRoundedRect(GC gc, int x, int y, int w, int h, int r,
            Color mainColor,
            Color bottomColor) {
        // 先绘制上方圆角区域
        gc.setBackground(mainColor);
        // The arc diameter is 2r, so r is the corner radius.
        gc.fillRoundRectangle(x, y, w, h, r * 2, r * 2);
        // 用底部颜色覆盖下半部分（使底部直角）
        gc.setBackground(bottomColor);
        // This overpaints the bottom r rows in bottomColor. With r = 4 and h = 29, rows 25 to 28
        // take bottomColor, and only the upper part shows mainColor with rounded top corners.
        gc.fillRectangle(x, y + h - r, w, r);
    }

    /**
     * 绘制 Tab 文本
     */
    private void drawTabText(GC gc, Rectangle rect,
            TabEntry tab, boolean isSelected, boolean isHovered,
            SWTRibbonColors colors) {
        Font originalFont = gc.getFont();
        Color originalFg = gc.getForeground();

        // 按状态确定颜色和字体：selected > hover > 默认
        Color usedColor;
        Font usedFont;

        if (isSelected) {
            usedColor = colors.tabSelectedText;
            usedFont = colors.tabSelectedFont;
        } else if (isHovered) {
            usedColor = colors.tabHoverTextColor;
            usedFont = colors.tabFont;
        } else {
            // A tab's own colour is used only in the normal state; selected and hovered tabs
            // always use theme colours.
            usedColor = (tab.color != null) ? tab.color : colors.tabTitleColor;
            usedFont = colors.tabFont;
        }

        gc.setFont(usedFont);
        gc.setForeground(usedColor);

        Point textSize = gc.textExtent(tab.text);
        // Centred in the tab. Example: a 60-wide tab with 40-wide text gives textX = rect.x + 10.
        int textX = rect.x + (rect.width - textSize.x) / 2;
        int textY = rect.y + (rect.height - textSize.y) / 2;

        gc.drawText(tab.text, textX, textY, true);

        // The GC is shared by all tabs in one paint, so its font and foreground are restored for
        // the next tab.
        gc.setFont(originalFont);
        gc.setForeground(originalFg);
    }

    // ==================== 事件处理 ====================

    /**
     * 命中测试：返回点 (mx, my) 所在的 Tab 索引
     */
    private int hitTest(int mx, int my) {
        for (int i = 0; i < tabRects.size(); i++) {
            Rectangle r = tabRects.get(i);
            // The bounds are half-open, so where one tab ends exactly where the next begins, a
            // point on that edge matches only the next tab.
            if (mx >= r.x && mx < r.x + r.width
                    && my >= r.y && my < r.y + r.height) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 触发选择事件
     */
    private void fireSelection() {
        if (selectionListener != null) {
            Event event = new Event();
            // The listener receives both the new index and that tab's data.
            event.index = selectedIndex;
            event.data = getSelectionData();
            selectionListener.handleEvent(event);
        }
    }
}
