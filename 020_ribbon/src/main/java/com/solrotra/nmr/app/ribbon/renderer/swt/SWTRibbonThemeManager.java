/*
 * Keeps the ribbon colour scheme as process-wide static state: the current colors, theme id, an
 * initialized flag and a listener list. init takes the theme reported by the Eclipse bridge, or
 * light when it reports none, loads that theme's colours and starts the bridge watching for
 * changes. applyTheme disposes the old scheme, builds the new one, falling back to built-in
 * colours when the properties file is missing or unreadable, and notifies listeners. dispose stops
 * the bridge, frees the colours, forgets listeners and clears the flag so that init can run again.
 */
package com.solrotra.nmr.app.ribbon.renderer.swt;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * SWT Ribbon 主题管理器
 *
 * <p>
 * 管理主题的加载、切换和监听。
 * <b>初始化时机</b>：在 {@link SWTRibbonLifecycle#embed} 中调用 {@link #init}。
 * 检测当前 Eclipse 主题后加载对应配色 Properties，
 * 并激活 {@link EclipseThemeBridge} 监听主题变更。
 * </p>
 *
 */
public class SWTRibbonThemeManager {

    /** 浅色主题 ID */
    public static final String THEME_LIGHT = "light";
    /** 深色主题 ID */
    public static final String THEME_DARK = "dark";
    /** 经典主题 ID */
    public static final String THEME_CLASSIC = "classic";
    /** 默认主题 ID */
    public static final String THEME_DEFAULT = THEME_LIGHT;

    /** 当前配色方案 */
    private static SWTRibbonColors currentColors;

    /** 主题变更监听器列表 */
    private static final List<ThemeChangeListener> listeners = new ArrayList<>();

    /** 是否已初始化 */
    private static boolean initialized = false;

    /** 当前主题 ID */
    private static String currentThemeId;

    // ==================== 初始化/生命周期 ====================

    /**
     * 初始化主题管理器
     *
     * <p>检测当前 Eclipse 主题，加载对应主题配色，并激活主题变更监听</p>
     *
     * @param display SWT Display 实例
     */
    public static void init(Display display) {
        // A second call is a no-op; only dispose resets the flag.
        if (initialized) {
            return;
        }

        // 检测当前 Eclipse 主题
        String initialTheme = EclipseThemeBridge.detectCurrentThemeId();
        if (initialTheme == null) {
            initialTheme = THEME_DEFAULT;
        }

        // 加载主题配色
        applyTheme(initialTheme, display);

        // 激活 Eclipse 主题监听
        EclipseThemeBridge.activate();

        initialized = true;
    }

    /**
     * 应用指定主题
     *
     * <p>公共 API，也可用于手动切换主题</p>
     *
     * @param themeId 主题 ID（light / dark / classic）
     */
    public static void applyTheme(String themeId) {
        // Manual switches use the default Display, whereas init uses the display passed by its
        // caller.
        applyTheme(themeId, Display.getDefault());
    }

    // ==================== 公共访问 ====================

    /**
     * 获取当前主题 ID
     */
    public static String getCurrentThemeId() {
        return currentThemeId;
    }

    private static void applyTheme(String themeId, Display display) {
        // 释放旧配色资源
        if (currentColors != null) {
            // Code still holding the previous scheme now holds disposed resources; listeners are
            // handed the replacement below.
            currentColors.dispose();
        }

        // 加载新配色
        currentColors = loadColors(themeId, display);
        if (currentColors == null) {
            // After this, currentColors is never null. For example, a theme id "classic" with no
            // properties file gets the built-in colours.
            currentColors = createDefaultColors(display);
        }

        // The requested id is recorded even when the built-in colours were used instead.
        currentThemeId = themeId;

        // 通知监听器
        for (ThemeChangeListener l : listeners) {
            // Listeners run synchronously in registration order. They must not add or remove
            // listeners during the callback, or the ArrayList iteration throws
            // ConcurrentModificationException.
            l.onThemeChanged(currentColors);
        }
    }

    // ==================== 配色加载 ====================

    /**
     * 加载指定主题的配色方案
     *
     * <p>先通过类加载器读取 resource/themes/ribbon-{themeId}.properties，
     * 找不到时再从所属 Bundle 中读取。</p>
     */
    private static SWTRibbonColors loadColors(String themeId, Display display) {
        String path = "resource/themes/ribbon-" + themeId + ".properties";
        // The path is relative to the classpath root; for example, theme "dark" reads
        // resource/themes/ribbon-dark.properties.
        InputStream is = SWTRibbonThemeManager.class.getClassLoader().getResourceAsStream(path);
        if (is == null) {
            // 回退：尝试 Bundle.getEntry
            try {
                // Inside an OSGi runtime the bundle entry is tried instead. Any exception here is
                // ignored and leaves the stream null.
                Bundle bundle = FrameworkUtil
                        .getBundle(SWTRibbonThemeManager.class);
                if (bundle != null) {
                    String bundlePath = "resource/themes/ribbon-" + themeId + ".properties";
                    URL url = bundle.getEntry(bundlePath);
                    if (url != null) {
                        is = url.openStream();
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (is == null) {
            // A null result makes applyTheme use the built-in colours.
            return null;
        }

        try {
            Properties props = new Properties();
            props.load(is);
            SWTRibbonColors colors = new SWTRibbonColors();
            colors.loadFromProperties(props, display);
            return colors;
        } catch (IOException e) {
            // A read failure also returns null; the finally block closes the stream on both paths.
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 创建默认（硬编码）配色方案，用于 Properties 加载失败时的降级
     */
    private static SWTRibbonColors createDefaultColors(Display display) {
        SWTRibbonColors colors = new SWTRibbonColors();
        colors.init(display);
        return colors;
    }

    // ==================== 颜色访问 ====================

    /**
     * 获取当前配色方案
     */
    public static SWTRibbonColors getColors() {
        // Because applyTheme always leaves a scheme, this returns non-null. A call after dispose
        // initialises again and reactivates the bridge.
        if (currentColors == null) {
            // 未初始化时自动初始化
            init(Display.getDefault());
        }
        return currentColors;
    }

    // ==================== 主题检测 ====================

    /**
     * 当前是否为深色主题
     *
     * <p>基于 Tab 栏背景色判断：等于深色主题背景色时返回 true。</p>
     *
     * @return true = 深色模式
     */
    public static boolean isDarkTheme() {
        // The check is false before init and after dispose.
        if (currentColors == null || currentColors.tabBarBg == null) {
            return false;
        }
        // 与深色主题的 Tab 栏背景色 #1E2428 逐分量比较
        RGB rgb = currentColors.tabBarBg.getRGB();
        // Only this exact colour counts as dark; any other tab bar colour, even a dark one, is
        // treated as light.
        if (rgb.red == 0x1E && rgb.green == 0x24 && rgb.blue == 0x28) {
            return true;
        }
        return false;
    }

    // ==================== 监听器 ====================

    /**
     * 注册主题变更监听器
     *
     * @param listener 主题变更监听器
     */
    public static void addListener(ThemeChangeListener listener) {
        // Duplicates are not checked, so a listener added twice is notified twice.
        listeners.add(listener);
    }

    public static void removeListener(ThemeChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * 释放所有资源
     */
    public static void dispose() {
        // The bridge is stopped before the colours are freed.
        EclipseThemeBridge.deactivate();
        if (currentColors != null) {
            currentColors.dispose();
            currentColors = null;
        }
        // Registrants must add themselves again after the next init.
        listeners.clear();
        initialized = false;
    }

    // ==================== 内部类型 ====================

    /**
     * 主题变更监听器
     */
    public interface ThemeChangeListener {
        /**
         * The scheme passed in is the new one; the previous scheme has already been disposed when
         * this runs.
         */
        void onThemeChanged(SWTRibbonColors colors);
    }
}
