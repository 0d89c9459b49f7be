/*
 * Draws a ribbon item as a self-painted composite. The constructor resolves the label, tooltip and
 * icon and fixes the control's size through computeSize(); paint and mouse listeners then draw the
 * background, icon, wrapped label and drop-down arrow from the hovered, pressed and toolMode
 * flags. One wrapText routine decides line breaks for width sizing, painting, the arrow position
 * and grid cells, so these agree only while they pass the same width and line limit. A left click
 * that starts and ends on the button either runs the item's command through the bridge or, for
 * drop-down items, opens a contribution menu, a one-column list shell or a multi-column grid
 * shell. The two shell pop-ups close on focus loss, on a mouse press elsewhere in the display, or
 * when a row or cell is chosen.
 */
package com.solrotra.nmr.app.ribbon.renderer.swt;

import com.solrotra.nmr.app.ribbon.bridge.MenuLocalization;
import com.solrotra.nmr.app.ribbon.bridge.RibbonCommandBridge;
import com.solrotra.nmr.app.ribbon.model.ItemConfig;
import com.solrotra.nmr.app.ribbon.model.SubItemConfig;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;

/**
 * 带图标+文字的项按钮 — 纯 Canvas 绘制。
 * <p>
 * 支持两种布局:
 * <ul>
 *   <li><b>iconOnTop</b> — 图标在上、文字在下居中（大按钮）</li>
 *   <li><b>iconLeft</b> — 图标在左、文字在右（紧凑横向）</li>
 * </ul>
 * 直接通过 {@code addPaintListener} 绘制覆盖控件，无内部 Canvas。
 * 支持下拉菜单、鼠标悬停高亮、圆角矩形绘制。高度由布局决定。
 * </p>
 */
public class SWTRibbonItemButton extends Composite {

    private static final Logger logger = LoggerFactory.getLogger(SWTRibbonItemButton.class);

    /**
     * Read on every size, paint and click, so the label, icon, width, drop-down flag, command id,
     * control class and sub-items it holds drive all behaviour of the button.
     */
    private final ItemConfig itemConfig;
    private final RibbonCommandBridge commandBridge;
    private final boolean iconOnTop;

    /** 缩小模式：仅图标，独立 20×20 图标 */
    private boolean toolMode;

    /**
     * Set by the mouse listeners; onPaint lets pressed override hovered when choosing the
     * background colour.
     */
    private boolean hovered;
    private boolean pressed;
    /**
     * Loaded once in the constructor at 48 px for the icon-on-top layout or 26 px for icon-left;
     * every size and draw method tests it for null and disposal.
     */
    private Image icon;
    /**
     * Loaded lazily the first time tool mode is entered and kept afterwards, so leaving and
     * re-entering tool mode does not load it again.
     */
    private Image toolIcon;
    private String label;

    /** 悬浮提示文本（来自 item.tooltip） */
    private String tooltip;

    /** 标签实际行数（1 或 2），由 computeSize 计算 */
    private int labelLineCount = 1;

    /** 布局后缓存的尺寸 */
    private int cachedWidth = -1;
    /**
     * A value of -1 means no size has been computed yet, and computeSize(int, int, boolean) then
     * falls back to the superclass layout.
     */
    private int cachedHeight = -1;

    /**
     * 构造项按钮。
     *
     * @param parent        父容器
     * @param itemConfig    项配置
     * @param iconOnTop     true=图标在上，false=图标在左
     * @param commandBridge 命令桥接
     */
    public SWTRibbonItemButton(Composite parent, ItemConfig itemConfig, boolean iconOnTop,
                               RibbonCommandBridge commandBridge) {
        // DOUBLE_BUFFERED keeps the full repaint on every hover and press change from flickering.
        super(parent, SWT.DOUBLE_BUFFERED);
        this.itemConfig = itemConfig;
        this.iconOnTop = iconOnTop;
        this.commandBridge = commandBridge;

        // 解析标签和工具提示文本
        this.label = MenuLocalization.resolveLabel(itemConfig.getLabel(), itemConfig.getContributor());
        this.tooltip = MenuLocalization.resolveLabel(itemConfig.getTooltip(), itemConfig.getContributor());
        int iconSize = iconOnTop ? 48 : 26;
        // The icon must be loaded before computeSize() below, because both width computations and
        // getIconRegionHeight read its bounds.
        this.icon = SWTIconLoader.loadImage(itemConfig.getIcon(), itemConfig.getContributor(), iconSize);

        // 根据布局计算尺寸
        computeSize();

        // 添加绘制事件
        addPaintListener(this::onPaint);

        // 鼠标事件
        addListener(SWT.MouseEnter, e -> { hovered = true; redraw(); });
        addListener(SWT.MouseExit, e -> { hovered = false; redraw(); });
        // Only button 1 arms the press, so right or middle clicks never reach fireSelectionEvent.
        addListener(SWT.MouseDown, e -> { if (e.button == 1) { pressed = true; redraw(); } });
        // The press is cleared and repainted before the command runs, and the command fires only
        // when the release lies inside the client area, so dragging off the button before
        // releasing cancels the click.
        addListener(SWT.MouseUp, e -> {
            boolean wasPressed = pressed;
            pressed = false;
            redraw();
            if (wasPressed && e.button == 1 && getClientArea().contains(e.x, e.y)) {
                fireSelectionEvent();
            }
        });

        // 设置悬浮提示
        if (tooltip != null && !tooltip.isEmpty()) {
            setToolTipText(tooltip);
        } else if (label != null) {
            setToolTipText(label);
        }
    }

    /**
     * 设置是否进入工具模式（缩小时调用）。
     * 工具模式按钮：24×24 正方形、仅中心 20×20 图标、无文字/下拉箭头。
     *
     * @param toolMode true 进入工具模式
     */
    public void setToolMode(boolean toolMode) {
        this.toolMode = toolMode;
        // Only entering tool mode loads the 20 px icon; leaving it keeps the loaded image but
        // onPaint no longer uses it.
        if (toolMode && toolIcon == null) {
            this.toolIcon = SWTIconLoader.loadImage(
                    itemConfig.getIcon(), itemConfig.getContributor(), 20);
        }
        // The size is recomputed in both directions, because the cached 24×24 size must be
        // replaced by the layout size again when tool mode ends.
        computeSize();
        redraw();
    }

    /**
     * 根据当前布局计算并设置控件尺寸。
     */
    private void computeSize() {
        // Heights are fixed per layout (24, 90 or 30 px); only the width depends on the label,
        // icon and configured width.
        int w, h;
        if (toolMode) {
            // 工具模式：固定正方形 24×24
            w = 24;
            h = 24;
        } else if (iconOnTop) {
            w = computeIconTopWidth();
            h = 90;
        } else {
            w = computeIconLeftWidth();
            h = 30;
        }
        cachedWidth = w;
        cachedHeight = h;
        // The control is resized directly, and the cached values make later layout queries return
        // the same size.
        setSize(w, h);
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // Once a size is cached the hints are ignored, so a parent layout cannot stretch or shrink
        // the button; the width only changes when computeSize() runs again.
        if (cachedWidth > 0 && cachedHeight > 0) {
            return new Point(cachedWidth, cachedHeight);
        }
        return super.computeSize(wHint, hHint, changed);
    }

    /**
     * 计算 iconOnTop 布局的宽度。文字超宽时换行（最多两行），宽度限制在 [90, 120]。
     */
    private int computeIconTopWidth() {
        // 优先使用配置中显式指定的宽度
        if (itemConfig.getWidth() != null && itemConfig.getWidth() > 0) {
            // A configured width bypasses text measurement and is still clamped, so for example
            // 200 becomes 120 and 50 becomes 90.
            return clampWidth(itemConfig.getWidth());
        }

        if (label == null || label.isEmpty()) {
            this.labelLineCount = 1;
            return 90;
        }

        // A fresh GC on the display is needed because this runs before any paint event supplies
        // one; the finally block disposes it on every path.
        GC gc = new GC(getDisplay());
        try {
            gc.setFont(SWTRibbonThemeManager.getColors().itemFont);
            int lineHeight = gc.getFontMetrics().getHeight();
            // Height left for text below the icon, with 4 px of padding removed; with a 48 px icon
            // and a 15 px line height this is 38 px, giving 38 / 15 = 2 lines, and the cap below
            // never allows more than two.
            int availHeight = 90 - getIconRegionHeight() - 4;
            int maxLines = Math.max(1, availHeight / lineHeight);
            if (maxLines > 2) maxLines = 2;

            int fullTextWidth = gc.textExtent(label).x;
            int arrowSpace = itemConfig.isDropDown() ? 10 : 0;
            // Adds 8 px of padding and 10 px for a drop-down arrow. For a 150 px label on a
            // drop-down item, 150 + 8 + 10 = 168 clamps to 120, leaving 102 px for text, so the
            // label must be wrapped.
            int candidateWidth = clampWidth(fullTextWidth + 8 + arrowSpace);
            int textAvailWidth = candidateWidth - 8 - arrowSpace;

            // If the clamp did not cut into the text space the label fits on one line; a short
            // label, such as 40 px, lands here at the minimum width of 90.
            if (fullTextWidth <= textAvailWidth) {
                this.labelLineCount = 1;
                return candidateWidth;
            }

            // The lookaround split breaks before and after each whitespace character and keeps it
            // as its own token, so "Open File" becomes "Open", " ", "File"; wrapText relies on
            // these separate whitespace tokens.
            String[] words = label.split("(?<=\\s)|(?=\\s)");
            List<String> lines = wrapText(gc, words, textAvailWidth, maxLines);
            // wrapText may return fewer lines than allowed, and the count is kept at least 1 even
            // when it returns none.
            this.labelLineCount = Math.min(lines.size(), maxLines);
            if (this.labelLineCount < 1) this.labelLineCount = 1;

            // 计算所有可见行中的最大行宽
            int maxTextWidth = 0;
            // The width shrinks to the widest wrapped line, so a label that breaks into two 60 px
            // lines yields clamp(60 + 8) = 90 instead of keeping the 120 px candidate.
            for (int i = 0; i < labelLineCount && i < lines.size(); i++) {
                Point ext = gc.textExtent(lines.get(i));
                maxTextWidth = Math.max(maxTextWidth, ext.x);
            }
            return clampWidth(maxTextWidth + 8 + arrowSpace);
        } finally {
            gc.dispose();
        }
    }

    /**
     * 计算 iconLeft 布局的宽度
     */
    private int computeIconLeftWidth() {
        if (itemConfig.getWidth() != null && itemConfig.getWidth() > 0) {
            // Unlike the icon-on-top layout, a configured width is used here without clamping.
            return itemConfig.getWidth();
        }
        // Falls back to 26 px, the size requested for this layout, when the icon failed to load.
        int iconWidth = icon != null && !icon.isDisposed() ? icon.getBounds().width : 26;
        int textWidth = 0;
        if (label != null && !label.isEmpty()) {
            GC gc = new GC(getDisplay());
            try {
                gc.setFont(SWTRibbonThemeManager.getColors().itemFont);
                textWidth = gc.textExtent(label).x;
            } finally {
                gc.dispose();
            }
        }
        // Padding before the icon, between icon and text, and after the text; drawIconLeft places
        // the text at the same 4 + icon + 4 offset.
        int width = 4 + iconWidth + 4 + textWidth + 4;
        if (itemConfig.isDropDown()) {
            width += 10;
        }
        return width;
    }

    /**
     * 将宽度限制在 [90, 120] 范围内
     */
    private int clampWidth(int width) {
        // The [90, 120] range keeps icon-on-top buttons no narrower than their 90 px height and
        // caps long labels, which then wrap instead of widening the button.
        if (width < 90) return 90;
        if (width > 120) return 120;
        return width;
    }

    /**
     * 获取图标区域高度
     */
    private int getIconRegionHeight() {
        // The 48 px fallback matches the size requested for the icon-on-top layout, so text
        // placement stays stable when the icon is missing.
        return (icon != null && !icon.isDisposed()) ? icon.getBounds().height : 48;
    }

    private void onPaint(PaintEvent e) {
        GC gc = e.gc;
        // Advanced mode is required for antialiasing to take effect on the rounded background.
        gc.setAdvanced(true);
        gc.setAntialias(SWT.ON);

        SWTRibbonColors colors = SWTRibbonThemeManager.getColors();
        int w = getSize().x;
        int h = getSize().y;

        // 背景（圆角矩形）
        Color bg = hovered ? colors.buttonHighlight : colors.contentBg;
        if (pressed) {
            bg = colors.buttonSelected;
        }
        gc.setBackground(bg);
        // Width and height minus one keep the shape inside the control's pixel bounds; the 12 px
        // arcs give the rounded corners.
        gc.fillRoundRectangle(0, 0, w - 1, h - 1, 12, 12);

        // 工具模式：仅绘制居中图标，跳过文字和下拉箭头
        if (toolMode) {
            drawToolIconCentered(gc, w, h);
            return;
        }

        // 标准模式绘制
        if (iconOnTop) {
            drawIconTop(gc, colors, w, h);
        } else {
            drawIconLeft(gc, colors, w, h);
        }

        // 下拉箭头
        if (itemConfig.isDropDown()) {
            drawDropDownArrow(gc, w, h);
        }
    }

    /**
     * 绘制图标在上、文字在下的布局
     */
    private void drawIconTop(GC gc, SWTRibbonColors colors, int w, int h) {
        // 图标区：图标高度（默认 48px），水平居中
        int iconH = getIconRegionHeight();
        int iconY = 4; // 顶部间距
        // The icon is centred in a region of icon height plus the 4 px top gap; with a 48 px icon
        // the region is 52 px tall.
        drawIconCentered(gc, w, iconH + iconY);

        // 文字从图标底部+间距开始
        int labelStartY = iconY + iconH + 4;
        // For drop-down items the text width is w - 8 - 10, the same limit drawDropDownArrow wraps
        // with, so both find the same line breaks.
        int labelMaxWidth = w - 8;
        if (itemConfig.isDropDown()) {
            labelMaxWidth -= 10;
        }

        if (label == null || label.isEmpty()) {
            return;
        }

        gc.setForeground(colors.textColor);
        gc.setFont(colors.itemFont);
        FontMetrics fm = gc.getFontMetrics();
        int lineHeight = fm.getHeight();

        // 文本自动换行
        String[] words = label.split("(?<=\\s)|(?=\\s)");
        // Wraps to at most two lines; words that do not fit after the second line are not drawn.
        List<String> lines = wrapText(gc, words, labelMaxWidth, 2);

        int y = labelStartY;
        for (String line : lines) {
            Point ext = gc.textExtent(line);
            // Each line is centred on its own measured width, so lines of different lengths are
            // centred independently.
            int textX = (w - ext.x) / 2;
            gc.drawText(line, textX, y, true);
            y += lineHeight;
        }
    }

    /**
     * 绘制图标在左、文字在右的横向布局
     */
    private void drawIconLeft(GC gc, SWTRibbonColors colors, int w, int h) {
        int iconX = 4;
        // Centres the icon vertically; with the 30 px height and a 26 px icon the offset is (30 -
        // 26) / 2 = 2.
        int iconY = (h - (icon != null ? icon.getBounds().height : 26)) / 2;

        if (icon != null && !icon.isDisposed()) {
            gc.drawImage(icon, iconX, iconY);
        }

        int iconW = icon != null ? icon.getBounds().width : 26;
        if (label == null || label.isEmpty()) {
            return;
        }

        gc.setForeground(colors.textColor);
        gc.setFont(colors.itemFont);
        int textX = iconX + iconW + 4;
        // Vertically centres one line of text; this layout never wraps the label.
        int textY = (h - gc.getFontMetrics().getHeight()) / 2;
        gc.drawText(label, textX, textY, true);
    }

    /**
     * 在指定区域内居中绘制图标
     */
    private void drawIconCentered(GC gc, int w, int regionH) {
        if (icon == null || icon.isDisposed()) return;
        Rectangle ib = icon.getBounds();
        int x = (w - ib.width) / 2;
        int y = (regionH - ib.height) / 2;
        gc.drawImage(icon, x, y);
    }

    /**
     * 工具模式：仅绘制居中图标（使用独立的 toolIcon 20×20）
     */
    private void drawToolIconCentered(GC gc, int w, int h) {
        // Prefers the 20 px tool icon and falls back to the normal icon if the tool icon is
        // missing or disposed.
        Image img = (toolIcon != null && !toolIcon.isDisposed()) ? toolIcon : icon;
        if (img == null || img.isDisposed()) return;
        Rectangle ib = img.getBounds();
        int x = (w - ib.width) / 2;
        int y = (h - ib.height) / 2;
        gc.drawImage(img, x, y);
    }

    /**
     * 文本自动换行（按词断行）
     *
     * @param gc       GC 实例
     * @param words    按空格分割的词数组（保留空格分隔符）
     * @param maxWidth 每行最大宽度（像素）
     * @param maxLines 最大允许行数
     * @return 换行后的文本行列表
     */
    private List<String> wrapText(GC gc, String[] words, int maxWidth, int maxLines) {
        List<String> lines = new ArrayList<>();
        StringBuilder currentLine = new StringBuilder();

        // 逐词构建行，在词边界换行
        for (String word : words) {
            // Whitespace tokens trim to empty and are only appended inside a line, so whitespace
            // at the start of a line is dropped.
            String trimmed = word.trim();
            if (trimmed.isEmpty()) {
                // 空格分隔符，仅追加到当前行
                if (currentLine.length() > 0) {
                    currentLine.append(word);
                }
                continue;
            }

            // 尝试将当前词追加到现有行
            String test = currentLine + trimmed;
            Point ext = gc.textExtent(test);

            // A word that is too wide on its own still goes on an empty line, so a single long
            // word is drawn past maxWidth rather than broken.
            if (ext.x > maxWidth && currentLine.length() > 0) {
                lines.add(currentLine.toString().trim());
                currentLine = new StringBuilder(trimmed);
                // Once maxLines lines are full the loop stops; the word just moved into
                // currentLine is then discarded by the check below, which truncates the label.
                if (lines.size() >= maxLines) {
                    break;
                }
            } else {
                currentLine.append(trimmed);
            }
        }

        // 添加最后一行（如果未达到最大行数）
        if (currentLine.length() > 0 && lines.size() < maxLines) {
            lines.add(currentLine.toString().trim());
        }

        return lines;
    }

    /**
     * 绘制下拉箭头 ▾。根据布局位置自动适配：
     * <ul>
     *   <li>iconLeft: 箭头在按钮右侧</li>
     *   <li>iconTop 单行: 箭头水平居中、文字下方</li>
     *   <li>iconTop 两行: 箭头紧跟第二行文字末尾</li>
     * </ul>
     */
    private void drawDropDownArrow(GC gc, int w, int h) {
        SWTRibbonColors colors = SWTRibbonThemeManager.getColors();
        gc.setForeground(colors.textColor);

        int arrowX;
        int arrowY;

        if (!iconOnTop) {
            // iconLeft 布局：箭头位于按钮右侧
            gc.setFont(SWTRibbonThemeManager.getColors().itemFont);
            int fontH = gc.getFontMetrics().getHeight();
            // 以水平中线为基准定位
            int midY = (h - fontH) / 2 + (fontH - 4) / 2;
            arrowX = w - 10 - 2;
            arrowY = midY + 3;
        } else {
            // iconTop 布局
            gc.setFont(SWTRibbonThemeManager.getColors().itemFont);
            int lineHeight = gc.getFontMetrics().getHeight();
            int labelMaxWidth = w - 8 - 10; // 减去下拉箭头位置
            // Rewraps with the same width and line limit that drawIconTop uses for drop-down
            // items, so the arrow follows the lines actually drawn.
            String[] words = label != null ? label.split("(?<=\\s)|(?=\\s)") : new String[0];
            List<String> lines = wrapText(gc, words, labelMaxWidth, 2);

            // 文字区起始 Y（图标高度 + 上下各 4px 间距）
            int textY = getIconRegionHeight() + 8;

            // With zero or one line the arrow is centred under the text; (w - 6) / 2 centres the 7
            // px wide shape.
            if (lines.size() <= 1) {
                // 单行：箭头水平居中、文字下方
                arrowX = (w - 6) / 2;
                arrowY = textY + lineHeight + 5;
            } else {
                // 两行：箭头紧跟第二行文字末尾
                // 计算第二行文字宽度
                int lineWidth = gc.textExtent(lines.get(1)).x;
                // Repeats the centring from drawIconTop to find where the second line ends, and
                // places the arrow 2 px after it.
                int textX = (w - lineWidth) / 2;
                arrowX = textX + lineWidth + 2;
                // Y 基于第二行文字中线
                arrowY = textY + lineHeight + (lineHeight - 4) / 2 + 3;
            }
        }

        // Draw ▾ shape with line drawing (7px wide, 4px tall)
        gc.drawLine(arrowX, arrowY, arrowX + 6, arrowY);
        gc.drawLine(arrowX + 1, arrowY + 1, arrowX + 5, arrowY + 1);
        gc.drawLine(arrowX + 2, arrowY + 2, arrowX + 4, arrowY + 2);
        gc.drawLine(arrowX + 3, arrowY + 3, arrowX + 3, arrowY + 3);
    }

    private void fireSelectionEvent() {
        // Drop-down items open their menu and never execute their own commandId, even if one is
        // configured.
        if (itemConfig.isDropDown()) {
            showDropDownMenu();
            return;
        }
        String commandId = itemConfig.getCommandId();
        // A missing command id or bridge makes the click do nothing apart from the repaint already
        // done.
        if (commandId != null && !commandId.isEmpty() && commandBridge != null) {
            commandBridge.execute(commandId);
        }
    }

    /**
     * 弹出下拉菜单
     */
    private void showDropDownMenu() {
        // A controlClass names a contribution item (a classic menu's dynamic entry) that fills a
        // native pop-up menu in place of the subItems.
        if (itemConfig.getControlClass() != null) {
            showContributionMenu();
            return;
        }
        List<SubItemConfig> subItems = itemConfig.getSubItems();
        // With no control class and no sub-items the click opens nothing.
        if (subItems == null || subItems.isEmpty()) return;

        int cols = itemConfig.getSubColumns();

        // subColumns of 1 or less, including 0 or negative values, picks the single-column list.
        if (cols > 1) {
            showGridMenu(subItems, cols);
        } else {
            showListMenu(subItems);
        }
    }

    /**
     * Fills a pop-up menu below the button from the contribution item named by controlClass, as the
     * classic menu fills its dynamic entry; the menu is disposed once it has closed.
     */
    private void showContributionMenu() {
        // The menu is parented to the button's shell; if the reflective load fails the error is
        // logged and the menu still opens, possibly empty.
        Menu menu = new Menu(getShell(), SWT.POP_UP);
        try {
            // The class is loaded through the contributing bundle's class loader, by the
            // contributor name, and must have a public no-argument constructor and implement
            // IContributionItem.
            IContributionItem contribution = (IContributionItem) Platform
                    .getBundle(itemConfig.getContributor()).loadClass(itemConfig.getControlClass())
                    .getDeclaredConstructor().newInstance();
            contribution.fill(menu, -1);
        } catch (ReflectiveOperationException e) {
            logger.error("Failed to create ribbon menu contribution: " + itemConfig.getControlClass(), e);
        }
        // Disposal is deferred with asyncExec, so the hide event finishes before the menu and its
        // items are destroyed; this also frees the menu each time it is closed.
        menu.addListener(SWT.Hide, e -> getDisplay().asyncExec(menu::dispose));
        // Opens at the button's bottom-left corner in display coordinates.
        menu.setLocation(toDisplay(0, getSize().y));
        menu.setVisible(true);
    }

    // =========================================================================
    // 列表菜单 (subColumns <= 1)
    // =========================================================================

    /**
     * 弹出列表式下拉菜单。
     * 每项: 图标(26×26) + 标签，紧凑单行。
     */
    private void showListMenu(List<SubItemConfig> subItems) {
        SWTRibbonColors colors = SWTRibbonThemeManager.getColors();

        // A trimless, on-top child shell of the button's shell serves as the pop-up, so it moves
        // with its owner instead of being a separate window.
        Shell popupShell = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
        popupShell.setBackground(colors.popupBg);
        popupShell.setLayout(new FillLayout());

        Composite body = new Composite(popupShell, SWT.DOUBLE_BUFFERED);
        body.setBackground(colors.popupBg);
        GridLayout grid = new GridLayout(1, false);
        grid.horizontalSpacing = 0;
        grid.verticalSpacing = 2;
        grid.marginWidth = 4;
        grid.marginHeight = 4;
        body.setLayout(grid);

        // 1. Measure all rows and calculate max content width
        final int iconSize = 26;
        final int iconGap = 6;
        final int rowPadH = 8;
        List<Image> icons = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        int maxContentWidth = 0;
        GC measureGc = new GC(getDisplay());
        try {
            measureGc.setFont(colors.itemFont);
            for (SubItemConfig sub : subItems) {
                Image icon = SWTIconLoader.loadImage(sub.getIcon(), sub.getContributor(), iconSize);
                icons.add(icon);
                String text = MenuLocalization.resolveLabel(sub.getLabel(), sub.getContributor());
                // Falls back to the sub-item id when the label cannot be resolved.
                if (text == null) text = sub.getId();
                texts.add(text);
                // Icon width, plus a 6 px gap only when both icon and text exist, plus the text
                // width; e.g. 26 + 6 + 80 = 112.
                int contentW = 0;
                if (icon != null && !icon.isDisposed()) {
                    contentW += icon.getBounds().width;
                }
                if (text != null && !text.isEmpty()) {
                    contentW += measureGc.textExtent(text).x;
                    if (icon != null && !icon.isDisposed()) {
                        contentW += iconGap;
                    }
                }
                if (contentW > maxContentWidth) {
                    maxContentWidth = contentW;
                }
            }
        } finally {
            measureGc.dispose();
        }

        // All rows share the widest content plus 8 px padding on each side; 112 gives 128.
        int rowWidth = maxContentWidth + rowPadH * 2;

        // Create rows with fixed width
        for (int idx = 0; idx < subItems.size(); idx++) {
            SubItemConfig sub = subItems.get(idx);
            Image rowIcon = icons.get(idx);
            String rowText = texts.get(idx);

            Composite row = new Composite(body, SWT.DOUBLE_BUFFERED);
            row.setBackground(colors.popupBg);
            GridData rd = new GridData(SWT.FILL, SWT.CENTER, true, false);
            rd.widthHint = rowWidth;
            // The 28 px row height and the 2 px vertical spacing must match the popupH formula
            // below, which does not ask the layout for a size.
            rd.heightHint = 28;
            row.setLayoutData(rd);

            // A one-element array is used because the lambdas can only capture effectively final
            // locals but need to change the hover flag.
            final boolean[] rowHovered = {false};
            row.addListener(SWT.MouseEnter, e -> { rowHovered[0] = true; row.redraw(); });
            row.addListener(SWT.MouseExit, e -> { rowHovered[0] = false; row.redraw(); });

            row.addPaintListener(e -> {
                GC gc = e.gc;
                gc.setAntialias(SWT.ON);
                int w = row.getSize().x;
                int h = row.getSize().y;

                // Hover background
                if (rowHovered[0]) {
                    gc.setBackground(colors.buttonHighlight);
                    gc.fillRoundRectangle(0, 0, w - 1, h - 1, 6, 6);
                }

                // Draw icon
                int x = rowPadH;
                if (rowIcon != null && !rowIcon.isDisposed()) {
                    int iy = (h - rowIcon.getBounds().height) / 2;
                    gc.drawImage(rowIcon, x, iy);
                    x += rowIcon.getBounds().width + iconGap;
                }

                // Draw label
                if (rowText != null && !rowText.isEmpty()) {
                    gc.setForeground(colors.textColor);
                    gc.setFont(colors.itemFont);
                    int textY = (h - gc.getFontMetrics().getHeight()) / 2;
                    gc.drawText(rowText, x, textY, true);
                }
            });

            // The popup is disposed before the command runs, so a dialog the command opens is not
            // parented to the popup nor closed by its display filter; disposal also removes the
            // filter.
            row.addListener(SWT.MouseUp, ev -> {
                // Like the main button, only a left-button release inside the row counts as a
                // choice.
                if (ev.button != 1 || !row.getClientArea().contains(ev.x, ev.y)) return;
                if (!popupShell.isDisposed()) {
                    popupShell.dispose();
                }
                String subCommandId = sub.getCommandId();
                if (subCommandId != null && !subCommandId.isEmpty() && commandBridge != null) {
                    commandBridge.execute(subCommandId);
                }
            });
        }

        // Calculate popup size
        int popupW = rowWidth + 8;
        // Must match the GridLayout above: 28 px rows, 2 px between rows and 4 px margins top and
        // bottom; three items give 3 × 28 + 2 × 2 + 8 = 96 px, and popupW likewise adds the 4 px
        // side margins to the row width.
        int popupH = subItems.size() * 28 + (subItems.size() - 1) * 2 + 8;
        Point buttonLoc = toDisplay(0, getSize().y);
        Rectangle screenBounds = getDisplay().getBounds();
        int px = buttonLoc.x;
        int py = buttonLoc.y;
        // The pop-up opens below the button; if its bottom would pass the display's bottom edge it
        // is moved above the button instead, e.g. with a 1080 px display, a button bottom at 1050
        // and popupH 96, 1146 exceeds 1080, so py becomes the button's top minus 96.
        if (py + popupH > screenBounds.y + screenBounds.height) {
            py = toDisplay(0, 0).y - popupH;
        }
        if (px + popupW > screenBounds.x + screenBounds.width) {
            // Shifts left so the right edge meets the display's right edge.
            px = screenBounds.x + screenBounds.width - popupW;
        }
        // The clamps run after the flip and shift, so the popup never starts before the display
        // bounds.
        if (px < screenBounds.x) px = screenBounds.x;
        if (py < screenBounds.y) py = screenBounds.y;
        popupShell.setBounds(px, py, popupW, popupH);

        // Border painting, focus and close on focus loss
        body.addPaintListener(e -> {
            GC gc = e.gc;
            gc.setAntialias(SWT.ON);
            int w = body.getSize().x;
            int h = body.getSize().y;
            gc.setBackground(colors.popupBg);
            gc.fillRectangle(0, 0, w, h);
            gc.setForeground(colors.submenuBorderColor);
            gc.drawRoundRectangle(0, 0, w - 1, h - 1, 8, 8);
        });
        // The shell is opened before forceFocus, since a control that is not yet visible cannot
        // take focus.
        popupShell.open();
        body.forceFocus();
        // Losing focus to any other control or window closes the pop-up.
        body.addListener(SWT.FocusOut, e -> {
            if (!popupShell.isDisposed()) popupShell.dispose();
        });

        // Auto-close filter
        Listener displayFilter = event -> {
            if (popupShell.isDisposed()) return;
            Widget w = event.widget;
            if (w instanceof Control) {
                Control cw = (Control) w;
                if (cw == popupShell || cw.getParent() == body || cw.getParent() == popupShell) {
                    return;
                }
            }
            if (!popupShell.isDisposed()) {
                popupShell.dispose();
            }
        };
        // The filter is global to the display, so the dispose listener removes it again; without
        // that, each opening would leave another filter behind.
        getDisplay().addFilter(SWT.MouseDown, displayFilter);
        popupShell.addListener(SWT.Dispose, e ->
                getDisplay().removeFilter(SWT.MouseDown, displayFilter));
    }

    // =========================================================================
    // 网格菜单 (Grid Menu — subColumns >= 2)
    // =========================================================================

    /**
     * 弹出网格式下拉菜单。
     * 每项: 48×48 图标 + 下方居中文字，圆角卡片。
     * 网格尺寸: cellW=90, cellH=90 (图标居中，文字4px在图标下方)。
     */
    private void showGridMenu(List<SubItemConfig> subItems, int cols) {
        SWTRibbonColors colors = SWTRibbonThemeManager.getColors();

        Shell popupShell = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
        popupShell.setBackground(colors.popupBg);
        popupShell.setLayout(new FillLayout());

        Composite body = new Composite(popupShell, SWT.DOUBLE_BUFFERED);
        body.setBackground(colors.popupBg);
        // One GridLayout column per configured sub-column; cells fill row by row in sub-item
        // order.
        GridLayout grid = new GridLayout(cols, false);
        grid.horizontalSpacing = 4;
        grid.verticalSpacing = 4;
        grid.marginWidth = 4;
        grid.marginHeight = 4;
        body.setLayout(grid);

        for (SubItemConfig sub : subItems) {
            createGridCell(body, sub, popupShell, colors);
        }

        // Calculate popup size
        int cellW = 90;
        int cellH = 90;
        // Rounds the row count up, e.g. 5 items in 3 columns need 2 rows.
        int rows = (int) Math.ceil((double) subItems.size() / cols);
        // Mirrors the layout: 90 px cells, 4 px spacing and 4 px margins; 3 columns and 2 rows
        // give 3 × 90 + 2 × 4 + 8 = 286 by 2 × 90 + 4 + 8 = 192.
        int popupW = cols * cellW + (cols - 1) * 4 + 8;
        int popupH = rows * cellH + (rows - 1) * 4 + 8;

        Point buttonLoc = toDisplay(0, getSize().y);
        Rectangle screenBounds = getDisplay().getBounds();
        int px = buttonLoc.x;
        int py = buttonLoc.y;
        // Same flip-above, shift-left and clamp sequence as the list pop-up.
        if (py + popupH > screenBounds.y + screenBounds.height) {
            py = toDisplay(0, 0).y - popupH;
        }
        if (px + popupW > screenBounds.x + screenBounds.width) {
            px = screenBounds.x + screenBounds.width - popupW;
        }
        if (px < screenBounds.x) px = screenBounds.x;
        if (py < screenBounds.y) py = screenBounds.y;
        popupShell.setBounds(px, py, popupW, popupH);

        // Border painting, focus and close on focus loss
        body.addPaintListener(e -> {
            GC gc = e.gc;
            gc.setAntialias(SWT.ON);
            int w = body.getSize().x;
            int h = body.getSize().y;
            gc.setBackground(colors.popupBg);
            gc.fillRectangle(0, 0, w, h);
            gc.setForeground(colors.submenuBorderColor);
            gc.drawRoundRectangle(0, 0, w - 1, h - 1, 8, 8);
        });
        popupShell.open();
        body.forceFocus();
        body.addListener(SWT.FocusOut, e -> {
            if (!popupShell.isDisposed()) popupShell.dispose();
        });

        // Auto-close filter
        Listener displayFilter = event -> {
            if (popupShell.isDisposed()) return;
            Widget w = event.widget;
            if (w instanceof Control) {
                Control cw = (Control) w;
                if (cw == popupShell || cw.getParent() == body || cw.getParent() == popupShell) {
                    return;
                }
            }
            if (!popupShell.isDisposed()) {
                popupShell.dispose();
            }
        };
        getDisplay().addFilter(SWT.MouseDown, displayFilter);
        popupShell.addListener(SWT.Dispose, e ->
                getDisplay().removeFilter(SWT.MouseDown, displayFilter));
    }

    /**
     * 创建网格中的一个单元格。
     * 布局: 图标(48×48) 居中 + 下方 4px 处文字居中（可换行至2行）。
     */
    private void createGridCell(Composite parent, SubItemConfig sub, Shell popupShell,
                                SWTRibbonColors colors) {
        Composite cell = new Composite(parent, SWT.DOUBLE_BUFFERED);
        cell.setBackground(parent.getBackground());
        int cellW = 90;
        int cellH = 90;
        // The explicit size and the 90 px layout hints must match the cellW and cellH used when
        // sizing the pop-up in showGridMenu.
        cell.setSize(cellW, cellH);

        GridData cellGd = new GridData(SWT.CENTER, SWT.BEGINNING, false, false, 1, 1);
        cellGd.widthHint = cellW;
        cellGd.heightHint = cellH;
        cell.setLayoutData(cellGd);

        // Loaded once per cell at 48 px; a null result leaves the cell with text only.
        Image cellIcon = SWTIconLoader.loadImage(sub.getIcon(), sub.getContributor(), 48);

        // Hover state
        final boolean[] cellHovered = {false};
        cell.addListener(SWT.MouseEnter, e -> { cellHovered[0] = true; cell.redraw(); });
        cell.addListener(SWT.MouseExit, e -> { cellHovered[0] = false; cell.redraw(); });

        // Paint icon and text
        cell.addPaintListener(e -> {
            GC gc = e.gc;
            gc.setAntialias(SWT.ON);
            int w = cell.getSize().x;
            int h = cell.getSize().y;

            // Background highlight on hover
            if (cellHovered[0]) {
                gc.setBackground(colors.buttonHighlight);
                gc.fillRoundRectangle(0, 0, w - 1, h - 1, 8, 8);
            }

            // Icon: 48×48, centered horizontally
            boolean hasIcon = cellIcon != null && !cellIcon.isDisposed();
            int iconY = 6; // 6px from top
            if (hasIcon) {
                Rectangle ib = cellIcon.getBounds();
                int ix = (w - ib.width) / 2;
                gc.drawImage(cellIcon, ix, iconY);
            }

            // Label: 4px below icon, center-aligned, max 2 lines
            String text = MenuLocalization.resolveLabel(sub.getLabel(), sub.getContributor());
            if (text != null && !text.isEmpty()) {
                gc.setForeground(colors.textColor);
                gc.setFont(colors.itemFont);
                int lineHeight = gc.getFontMetrics().getHeight();
                int labelMaxWidth = w - 8;

                String[] words = text.split("(?<=\\s)|(?=\\s)");
                List<String> lines = wrapText(gc, words, labelMaxWidth, 2);

                // Text Y: after icon (iconY + 48) + 4px gap
                int textY = hasIcon ? iconY + 48 + 4 : 6;
                for (int i = 0; i < lines.size(); i++) {
                    Point ext = gc.textExtent(lines.get(i));
                    int tx = (w - ext.x) / 2;
                    gc.drawText(lines.get(i), tx, textY + i * lineHeight, true);
                }
            }
        });

        // Click handling
        cell.addListener(SWT.MouseUp, e -> {
            // As in the list rows, the pop-up is disposed first, which also removes its display
            // filter, and only then does the chosen command run.
            if (e.button != 1 || !cell.getClientArea().contains(e.x, e.y)) return;
            if (!popupShell.isDisposed()) {
                popupShell.dispose();
            }
            String subCommandId = sub.getCommandId();
            if (subCommandId != null && !subCommandId.isEmpty() && commandBridge != null) {
                commandBridge.execute(subCommandId);
            }
        });
    }
}
