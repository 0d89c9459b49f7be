package com.solrotra.nmr.app.ribbon.model;

/**
 * Ribbon 框架全局常量。
 * <p>统一管理呈现模式、路径、默认值和重试参数。</p>
 */
public final class RibbonConstants {

    /**
     * This class holds only constants and cannot be instantiated. EXTENSION_POINT_ID,
     * STATUS_VIRTUAL_TAB_ID, LOC_MENU and LOC_STATUS are declared again in
     * RibbonConfigExtensionReader and must keep the same values there. THEME_PATH_TEMPLATE with
     * DEFAULT_THEME gives "resource/themes/ribbon-default.properties".
     */
    private RibbonConstants() {}

    // ── 呈现模式值 ──

    /** 主编辑模式 */
    public static final int MODE_MAIN = 1;

    /** 打印预览模式 */
    public static final int MODE_PRINT = 2;

    /** Ribbon 模式 */
    public static final int MODE_RIBBON = 3;

    // ── 扩展点 ──

    /** Ribbon 扩展点 ID */
    public static final String EXTENSION_POINT_ID = "com.solrotra.nmr.app.ribbon.menus";

    /** 用于收集状态栏分组的虚拟 Ribbon Tab ID */
    public static final String STATUS_VIRTUAL_TAB_ID = "__status_virtual_tab__";

    // ── 配置键 ──

    /** 呈现模式配置文件名 */
    public static final String CONFIG_FILE_NAME = "uimode.properties";

    /** 配置键：当前活动的 UI 模式 */
    public static final String CONFIG_KEY_UI_MODE = "ui.mode";

    /** 配置键：选定的渲染引擎 */
    public static final String CONFIG_KEY_RENDER_ENGINE = "ribbon.render.engine";

    // ── locationURI 值 ──

    /** Ribbon 区域（主区） */
    public static final String LOC_MENU = "ribbon:menu";

    /** 状态栏区域 */
    public static final String LOC_STATUS = "ribbon:status";

    // ── 主题 ──

    /** 主题文件路径模板：%s 替换为主题名称 */
    public static final String THEME_PATH_TEMPLATE = "resource/themes/ribbon-%s.properties";

    // ── 国际化 ──

    /** l10n 资源包基础路径 */
    public static final String L10N_BASE_PATH = "OSGI-INF/l10n/bundle";

    /** 扩展元素的默认 contributor 标识 */
    public static final String DEFAULT_CONTRIBUTOR = "com.solrotra.nmr.app";

    /** 默认主题名称 */
    public static final String DEFAULT_THEME = "default";

    // ── 重试策略 ──

    /** 重试初始延迟（毫秒） */
    public static final int RETRY_DELAY_INITIAL = 100;

    /** 重试间隔（毫秒） */
    public static final int RETRY_DELAY_RETRY = 500;

    /** 最大重试次数 */
    public static final int RETRY_MAX_ATTEMPTS = 3;
}
