package com.solrotra.nmr.app.ribbon.renderer.swt;

/**
 * SWT Ribbon 度量常量
 *
 * <p>
 * 集中管理所有布局和尺寸相关的常量，由 SWT 渲染层直接使用。
 * </p>
 *
 */
public class SWTRibbonMetrics {

    /**
     * Holds constants only and is never instantiated. RIBBON_HEIGHT is used both by the lifecycle,
     * which sets the ribbon's bounds to that height, and by the renderer, which reports it as the
     * menu height, so both follow any change. The tab bar adds TAB_PADDING_H on each side of a
     * tab's measured text width: text 40 wide gives a tab 40 + 2 × 10 = 60 wide. TAB_RADIUS sets
     * both the corner arc (twice the radius) and the height of the strip painted over the bottom
     * of a selected or hovered tab. The font sizes are passed to fonts by name and size; the other
     * values are layout sizes and gaps.
     */
    private SWTRibbonMetrics() {
    }

    // ==================== 总体尺寸 ====================

    /** Ribbon 总高度 */
    public static final int RIBBON_HEIGHT = 137;

    // ==================== 各区域高度 ====================

    /** Tab 栏高度 */
    public static final int TAB_HEIGHT = 29;

    /** 分组标题高度 */
    public static final int GROUP_TITLE_HEIGHT = 14;

    /** Tab 内容区域高度 */
    public static final int CONTENT_HEIGHT = 106;

    // ==================== 图标尺寸 ====================

    /** 大图标尺寸 */
    public static final int ICON_SIZE_LARGE = 48;

    /** 小图标尺寸 */
    public static final int ICON_SIZE_SMALL = 26;

    /** 工具图标尺寸 */
    public static final int ICON_SIZE_TOOL = 20;

    // ==================== 菜单项尺寸 ====================

    /** 默认菜单项宽度 */
    public static final int ITEM_DEFAULT_WIDTH = 90;

    /** 工具项尺寸 */
    public static final int ITEM_TOOL_SIZE = 24;

    /** 网格子项单元格尺寸 */
    public static final int SUBITEM_GRID_SIZE = 90;

    // ==================== 间距 ====================

    /** Tab 项水平内边距 */
    public static final int TAB_PADDING_H = 10;

    /** 菜单分组内边距 */
    public static final int GROUP_PADDING = 0;

    /** 菜单项水平间隔 */
    public static final int ITEM_GAP_H = 4;

    /** 菜单组间水平间隔 */
    public static final int GROUP_GAP = 0;

    // ==================== 圆角半径 ====================

    /** Tab 项圆角半径 */
    public static final int TAB_RADIUS = 4;

    /** 菜单项 hover 圆角半径 */
    public static final int ITEM_RADIUS = 6;

    /** 二级菜单/弹出窗口圆角半径 */
    public static final int SUBMENU_RADIUS = 4;

    // ==================== 字体 ====================

    /** 默认字体族 */
    public static final String FONT_FAMILY = "Segoe UI";

    /** Tab 字体大小 */
    public static final int TAB_FONT_SIZE = 9;

    /** 菜单项字体大小 */
    public static final int ITEM_FONT_SIZE = 8;

    /** 分组标题字体大小 */
    public static final int GROUP_TITLE_FONT_SIZE = 8;

    // ==================== 菜单项布局 ====================

    /** 大图标菜单项高度 */
    public static final int ITEM_ICON_TOP_HEIGHT = 90;

    /** 大图标菜单项内容区最小宽度 */
    public static final int ITEM_ICON_TOP_MIN_WIDTH = 90;

    /** 大图标菜单项内容区最大宽度 */
    public static final int ITEM_ICON_TOP_MAX_WIDTH = 120;

    /** 小图标菜单项高度 */
    public static final int ITEM_ICON_LEFT_HEIGHT = 30;

    /** 箭头宽度 */
    public static final int ITEM_ARROW_WIDTH = 10;

    /** 菜单项水平内边距 */
    public static final int ITEM_PADDING_H = 4;

    // ==================== 内容区间距 ====================

    /** 内容区顶部边距 */
    public static final int CONTENT_MARGIN_TOP = 2;

    /** 内容区水平边距 */
    public static final int CONTENT_MARGIN_H = 4;

    /** 组水平排列水平边距 */
    public static final int GROUP_HL_MARGIN_H = 2;

    /** 组水平排列顶部边距 */
    public static final int GROUP_HL_MARGIN_TOP = 2;

    /** 组垂直排列水平边距 */
    public static final int GROUP_VL_MARGIN_H = 2;

    /** 组 DL 布局水平边距 */
    public static final int GROUP_DL_MARGIN_H = 2;

    /** 组分隔线宽度 */
    public static final int GROUP_SEPARATOR_WIDTH = 2;

    /** 组分隔线高度缩减 */
    public static final int GROUP_SEPARATOR_REDUCE = 8;

    /** 菜单项分隔线高度缩减 */
    public static final int ITEM_SEPARATOR_REDUCE = 10;

    // ==================== 弹窗/网格尺寸 ====================

    /** 二级菜单行高 */
    public static final int POPUP_ROW_HEIGHT = 28;

    /** 二级菜单图标与文本间距 */
    public static final int POPUP_ICON_GAP = 6;

    /** 二级菜单行内边距 */
    public static final int POPUP_ROW_PADDING = 8;

    /** 二级菜单垂直间距 */
    public static final int POPUP_VERTICAL_SPACING = 2;

    /** 二级菜单边距 */
    public static final int POPUP_MARGIN = 4;

    /** 二级菜单圆角半径 */
    public static final int POPUP_BORDER_RADIUS = 8;

    /** 网格项单元格外边距 */
    public static final int GRID_CELL_MARGIN = 4;

    /** 网格项单元格内边距 */
    public static final int GRID_CELL_PADDING = 8;

    /** 网格项图标 Y 偏移 */
    public static final int GRID_ICON_Y = 6;

    /** 网格项间距 */
    public static final int GRID_SPACING = 4;

    // ==================== 状态区 ====================

    /** 状态区高度 */
    public static final int STATUS_HEIGHT = 40;

    /** 状态区项分隔线高度缩减 */
    public static final int ITEM_SEPARATOR_STATUS_REDUCE = 12;

    // ==================== 布局常量 ====================

    /** 右侧复合控件最小宽度 */
    public static final int RIGHT_COMPOSITE_MIN_WIDTH = 200;

    /** 右侧复合控件宽度提示 */
    public static final int RIGHT_COMPOSITE_WIDTH_HINT = 500;

    /** 右侧复合控件间距 */
    public static final int RIGHT_COMPOSITE_SPACING = 5;

    // ==================== Windows DWM ====================

    /** DWM 属性: 标题栏填充颜色 */
    public static final int DWMWA_CAPTION_COLOR = 35;

    /** DWM 属性: 启用沉浸式深色模式 */
    public static final int DWMWA_USE_IMMERSIVE_DARK_MODE = 20;

    /** DWM 默认颜色（用于恢复原生标题栏） */
    public static final int DWMWA_COLOR_DEFAULT = -1;
}
