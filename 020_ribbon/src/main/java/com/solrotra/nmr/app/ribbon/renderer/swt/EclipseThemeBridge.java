/*
 * Keeps the Ribbon's own SWT colors in step with the Eclipse workbench theme. activate registers
 * an OSGi EventAdmin handler for the theme-changed topic. Each event's theme id is reduced to
 * light, dark or classic. Then, on the UI thread, the Ribbon theme is applied, the main window's
 * title bar is recolored, and the Ribbon and status bar control trees get new separator colors and
 * a repaint. detectCurrentThemeId applies the same mapping to the theme already active, trying the
 * theme engine service and then the stored preference. All state is static, and deactivate removes
 * the single registration.
 */
package com.solrotra.nmr.app.ribbon.renderer.swt;

import com.solrotra.nmr.app.ribbon.lifecycle.RibbonLifecycleManager;
import com.solrotra.nmr.app.ribbon.lifecycle.StatusBarLifecycle;
import com.solrotra.nmr.app.ribbon.platform.TitleBarColorHelper;
import com.solrotra.nmr.app.ribbon.renderer.IRibbonRenderer;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventHandler;
import org.osgi.service.prefs.Preferences;
import org.slf4j.Logger;

/**
 * 监听 Eclipse 主题变化并同步到 Ribbon 原生主题。
 * <p>
 * 通过订阅 {@code org/eclipse/e4/ui/css/swt/theme/ThemeManager/themeChanged}
 * 事件，在 Eclipse 主题切换时自动重新应用 Ribbon 原生 SWT 颜色。
 */
public class EclipseThemeBridge {

    private static final Logger logger = LoggerFactory.getLogger(EclipseThemeBridge.class);

    /**
     * Holds the handler while it is registered; cleared by deactivate.
     */
    private static EventHandler themeEventHandler;
    /**
     * Needed to unregister the handler; null while the bridge is inactive.
     */
    private static ServiceRegistration<EventHandler> handlerRegistration;
    /**
     * Set only after a successful registration, so an activate that gave up can be retried by
     * calling it again.
     */
    private static boolean activated;

    private EclipseThemeBridge() {
    }

    /**
     * 激活主题桥接，注册 EventAdmin 监听 Eclipse 主题变化。
     */
    public static void activate() {
        if (activated) return;

        // EventAdmin is only checked for presence. The handler is registered below as an
        // EventHandler service through the BundleContext, not through this object.
        EventAdmin eventAdmin = getEventAdmin();
        if (eventAdmin == null) {
            logger.warn("EventAdmin not available, Ribbon theme bridge inactive");
            return;
        }

        themeEventHandler = new EventHandler() {
            @Override
            public void handleEvent(Event event) {
                // Events whose theme property is missing or is not an ITheme are ignored.
                Object themeObj = event.getProperty("theme");
                if (themeObj instanceof ITheme) {
                    String eclipseThemeId = ((ITheme) themeObj).getId();
                    logger.debug("Theme change event detected: {}", eclipseThemeId);
                    // syncTheme does no SWT work on the delivering thread; it queues that work for
                    // the display thread.
                    syncTheme(eclipseThemeId);
                }
            }
        };

        Dictionary<String, Object> props = new Hashtable<>();
        // Restricts delivery to the CSS theme manager's theme-changed topic.
        props.put("event.topics", "org/eclipse/e4/ui/css/swt/theme/ThemeManager/themeChanged");

        Bundle bundle = FrameworkUtil.getBundle(EclipseThemeBridge.class);
        // If this check fails, the handler object exists but is never registered and activated
        // stays false.
        if (bundle == null || bundle.getBundleContext() == null) {
            logger.warn("BundleContext not available, Ribbon theme bridge inactive");
            return;
        }

        handlerRegistration = bundle.getBundleContext()
                .registerService(EventHandler.class, themeEventHandler, props);

        activated = true;
        logger.info("EclipseThemeBridge activated");
    }

    /**
     * 停用主题桥接。
     */
    public static void deactivate() {
        if (!activated) return;

        // Unregister failures are logged at debug level and do not stop the reset below.
        if (handlerRegistration != null) {
            try {
                handlerRegistration.unregister();
            } catch (Exception e) {
                logger.debug("Failed to unregister theme event handler", e);
            }
        }

        themeEventHandler = null;
        handlerRegistration = null;
        activated = false;
        logger.info("EclipseThemeBridge deactivated");
    }

    /**
     * 检测当前 Eclipse 主题，返回映射后的 Ribbon 主题 ID。
     *
     * @return Ribbon 主题 ID（"light", "dark", "classic"），检测失败返回 null
     */
    public static String detectCurrentThemeId() {
        // 方法1: 通过 IThemeEngine 服务
        String themeId = detectViaThemeEngine();
        // The engine's active theme wins; the preference is read only when the engine gives
        // nothing.
        if (themeId != null) {
            return mapEclipseToRibbonTheme(themeId);
        }

        // 方法2: 通过 InstanceScope 偏好设置
        themeId = detectViaPreference();
        if (themeId != null) {
            return mapEclipseToRibbonTheme(themeId);
        }

        // Null only when neither source yields an id; any found id maps to one of the three names.
        return null;
    }

    private static void syncTheme(String eclipseThemeId) {
        // The mapping runs on the calling thread, and the lambda captures the result.
        String ribbonThemeId = mapEclipseToRibbonTheme(eclipseThemeId);
        // asyncExec queues the work on the UI thread without blocking event delivery.
        Display.getDefault().asyncExec(() -> {
            // Must run first, because the title bar and redraw steps both read
            // SWTRibbonThemeManager.getColors().
            SWTRibbonThemeManager.applyTheme(ribbonThemeId);
            // 更新主窗口标题栏颜色（主题切换后原来的 colorApplied=true 会锁死）
            updateTitleBarColor(ribbonThemeId);
            // 强制树内所有控件重绘以应用新颜色
            triggerRibbonRedraw();
        });
    }

    /**
     * 更新主窗口标题栏颜色。
     * 先revertToDefault再重新apply，绕过colorApplied锁。
     */
    private static void updateTitleBarColor(String ribbonThemeId) {
        // The shell is reached through the Ribbon's root control. Nothing happens before the
        // renderer is initialized or after that control is disposed.
        IRibbonRenderer renderer = RibbonLifecycleManager.getRenderer();
        Shell shell = null;
        if (renderer != null && renderer.isInitialized()) {
            Control menuControl = renderer.getMenuControl();
            if (menuControl != null && !menuControl.isDisposed()) {
                shell = menuControl.getShell();
            }
        }
        if (shell == null || shell.isDisposed()) return;

        // 先恢复默认（绕过colorApplied锁）
        TitleBarColorHelper.revertToDefault(shell);

        // Dark uses applyDarkMode, which also turns on DWM dark mode. Light and classic try the
        // caption color first and fall back to dark mode only if that call fails.
        if ("dark".equals(ribbonThemeId)) {
            TitleBarColorHelper.applyDarkMode(shell);
        } else {
            TitleBarColorHelper.applyRibbonColor(shell);
        }
    }

    /**
     * 将 Eclipse 主题 ID 映射为 Ribbon 主题 ID（light/dark/classic）。
     * <p>
     * 策略：检测 Eclipse 主题 ID 中是否包含关键字。
     */
    private static String mapEclipseToRibbonTheme(String eclipseThemeId) {
        // Case-sensitive substring tests with dark checked first. An id containing both words maps
        // to dark, and null or any other id maps to light. For example "a.dark.b" gives dark and
        // "a.DARK" gives light.
        if (eclipseThemeId != null && eclipseThemeId.contains("dark")) {
            return "dark";
        }
        if (eclipseThemeId != null && eclipseThemeId.contains("classic")) {
            return "classic";
        }
        return "light";
    }

    private static String detectViaThemeEngine() {
        try {
            IThemeEngine engine = getThemeEngine();
            // A null active theme falls through to null, which lets the preference lookup run.
            if (engine != null && engine.getActiveTheme() != null) {
                String themeId = engine.getActiveTheme().getId();
                logger.info("Detected Eclipse theme via IThemeEngine: {}", themeId);
                return themeId;
            }
        } catch (Exception e) {
            logger.debug("Failed to detect theme via IThemeEngine", e);
        }
        return null;
    }

    private static String detectViaPreference() {
        try {
            // Reads the id stored under the CSS theme plugin's instance-scope node; an empty value
            // counts as not found.
            Preferences prefs = InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme");
            if (prefs != null) {
                String themeId = prefs.get("themeid", null);
                if (themeId != null && !themeId.isEmpty()) {
                    logger.info("Detected Eclipse theme via preference: {}", themeId);
                    return themeId;
                }
            }
        } catch (Exception e) {
            logger.debug("Failed to detect theme via preference", e);
        }
        return null;
    }

    private static IThemeEngine getThemeEngine() {
        try {
            // Throws when the workbench is not running yet; that is caught and reported as null.
            return PlatformUI.getWorkbench().getService(IThemeEngine.class);
        } catch (Exception e) {
            logger.debug("Failed to get IThemeEngine", e);
        }
        return null;
    }

    private static EventAdmin getEventAdmin() {
        try {
            Bundle bundle = FrameworkUtil.getBundle(EclipseThemeBridge.class);
            if (bundle == null) return null;
            BundleContext context = bundle.getBundleContext();
            if (context == null) return null;
            ServiceReference<EventAdmin> ref = context.getServiceReference(EventAdmin.class);
            if (ref == null) return null;
            // Every step returns null instead of throwing, so activate can log a warning and give
            // up.
            return context.getService(ref);
        } catch (Exception e) {
            logger.debug("Failed to get EventAdmin service", e);
        }
        return null;
    }

    /**
     * 触发Ribbon所有组件重绘，使主题变化的颜色立即生效。
     * <p>
     * 递归遍历Ribbon控件树并调用{@link Control#redraw()}。仅在SWT线程中执行。
     */
    private static void triggerRibbonRedraw() {
        Display display = Display.getDefault();
        // A second asyncExec. Called from syncTheme's queued task, it runs in a later pass of the
        // UI loop, after the title bar update.
        display.asyncExec(() -> {
            // 重绘 Ribbon
            IRibbonRenderer renderer = RibbonLifecycleManager.getRenderer();
            if (renderer != null && renderer.isInitialized()) {
                Control menuControl = renderer.getMenuControl();
                // The instanceof test also rules out a null control.
                if (menuControl instanceof Composite && !menuControl.isDisposed()) {
                    SWTRibbonColors colors = SWTRibbonThemeManager.getColors();
                    // Separator backgrounds are set before the repaint so the redraw already shows
                    // them.
                    updateRibbonSeparators((Composite) menuControl, colors);
                    redrawRecursive(menuControl);
                }
            }
            // 重绘 StatusBar
            StatusBarLifecycle statusLC = RibbonLifecycleManager.getStatus();
            if (statusLC != null) {
                Composite sc = statusLC.getStatusComposite();
                if (sc != null && !sc.isDisposed()) {
                    SWTRibbonColors colors = SWTRibbonThemeManager.getColors();
                    updateStatusSeparators(sc, colors);
                    redrawRecursive(sc);
                }
            }
        });
    }

    /**
     * 更新Ribbon树中所有分隔符Label的颜色。
     */
    private static void updateRibbonSeparators(Composite parent, SWTRibbonColors colors) {
        for (Control child : parent.getChildren()) {
            // Labels are matched by Boolean.TRUE under the data key ribbonSeparator. Other
            // controls keep their colors, and every nested Composite is searched too.
            if (child instanceof Label && Boolean.TRUE.equals(child.getData("ribbonSeparator"))) {
                ((Label) child).setBackground(colors.separatorColor);
            }
            if (child instanceof Composite) {
                updateRibbonSeparators((Composite) child, colors);
            }
        }
    }

    /**
     * 更新StatusBar中所有分隔符Label的颜色。
     */
    private static void updateStatusSeparators(Composite parent, SWTRibbonColors colors) {
        for (Control child : parent.getChildren()) {
            // Same walk as for the Ribbon, but with the separator data key and the status bar
            // separator color.
            if (child instanceof Label && Boolean.TRUE.equals(child.getData("separator"))) {
                ((Label) child).setBackground(colors.statusSeparatorColor);
            }
            if (child instanceof Composite) {
                updateStatusSeparators((Composite) child, colors);
            }
        }
    }

    private static void redrawRecursive(Control control) {
        // Control.redraw() marks only the receiver, so each child is visited in turn; disposed
        // controls and null are skipped.
        if (control == null || control.isDisposed()) return;
        control.redraw();
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                redrawRecursive(child);
            }
        }
    }
}
