/*
 * Colors the native title bar of an SWT Shell on Windows through the DWM window-attribute setter
 * in SWT's internal OS class. The setter is reached by reflection, so the class still loads where
 * that class is absent. The setter is looked up once and cached. Each public call then reads the
 * shell's native handle and passes an attribute id with a one-int value. A single static flag
 * shared by all shells records a successful apply: both apply methods do nothing while it is set
 * and the revert does nothing while it is clear, so changing colors needs a revert first.
 * Exceptions are swallowed silently.
 */
package com.solrotra.nmr.app.ribbon.platform;

import com.solrotra.nmr.app.ribbon.renderer.swt.SWTRibbonColors;
import com.solrotra.nmr.app.ribbon.renderer.swt.SWTRibbonMetrics;
import com.solrotra.nmr.app.ribbon.renderer.swt.SWTRibbonThemeManager;

import java.lang.reflect.Method;

import org.eclipse.swt.widgets.Shell;

public class TitleBarColorHelper {
    /**
     * Cached reflective handle to the DWM setter. It stays null when lookup failed, and
     * resolveAttempted stops any second lookup.
     */
    private static Method dwmSetWindowAttribute;
    /**
     * Set before the lookup runs, so a failed lookup is never retried and later calls get null at
     * once.
     */
    private static volatile boolean resolveAttempted;
    /**
     * Shared across every Shell rather than kept per window. revertToDefault is the only method
     * that clears it.
     */
    private static volatile boolean colorApplied; // 只着色一次

    private TitleBarColorHelper() {
    }

    /**
     * 设置窗口标题栏为 Ribbon 区域颜色
     * 只执行一次，颜色已应用时直接返回。
     */
    public static void applyRibbonColor(Shell shell) {
        if (shell == null || shell.isDisposed() || colorApplied) return; // 已经设过，直接返回

        try {
            long hwnd = getShellHandle(shell);
            if (hwnd == 0) return;

            Method dwm = resolveDwmMethod();
            if (dwm == null) return;

            SWTRibbonColors colors = SWTRibbonThemeManager.getColors();
            // When the theme manager has no colors, 0 is sent as the caption value.
            int bgrColor = colors != null ? colors.titleBarColorBGR : 0;

            int result = invokeDwm(dwm, hwnd, SWTRibbonMetrics.DWMWA_CAPTION_COLOR, new int[]{bgrColor});
            if (result == 0) {
                colorApplied = true; // 成功后锁定，不再重复设置
                // 仅在成功应用颜色时才重绘
                shell.redraw();
                // update() paints the invalidated area now instead of waiting for the event loop.
                shell.update();
                return;
            }
            // DWMWA_CAPTION_COLOR失败，尝试DWMWA_USE_IMMERSIVE_DARK_MODE
            result = invokeDwm(dwm, hwnd, SWTRibbonMetrics.DWMWA_USE_IMMERSIVE_DARK_MODE, new int[]{1});
            // The flag is set here without a redraw. The dark-mode fallback therefore counts as an
            // applied color and blocks later apply calls until a revert.
            if (result == 0) {
                colorApplied = true;
            }
        } catch (Exception e) {
            // 静默处理
        }
    }

    /**
     * 为暗色主题启用DWM深色模式
     */
    public static void applyDarkMode(Shell shell) {
        if (shell == null || shell.isDisposed() || colorApplied) return;
        try {
            long hwnd = getShellHandle(shell);
            if (hwnd == 0) return;
            Method dwm = resolveDwmMethod();
            if (dwm == null) return;

            SWTRibbonColors colors = SWTRibbonThemeManager.getColors();
            int bgrColor = colors != null ? colors.titleBarColorBGR : 0;
            // The current theme's caption color is requested first, then dark mode is switched on.
            int hr = invokeDwm(dwm, hwnd, SWTRibbonMetrics.DWMWA_CAPTION_COLOR, new int[]{bgrColor});

            // The first call's result is not checked. The flag depends only on the
            // DWMWA_USE_IMMERSIVE_DARK_MODE call.
            hr = invokeDwm(dwm, hwnd, SWTRibbonMetrics.DWMWA_USE_IMMERSIVE_DARK_MODE, new int[]{1});
            if (hr == 0) {
                colorApplied = true;
                shell.redraw();
                shell.update();
            }
        } catch (Exception e) {
            // 静默处理
        }
    }

    /**
     * 恢复默认
     */
    public static void revertToDefault(Shell shell) {
        // Acts only after an apply has succeeded; otherwise the shell is left untouched.
        if (shell == null || shell.isDisposed() || !colorApplied) return;

        try {
            long hwnd = getShellHandle(shell);
            if (hwnd == 0) return;
            Method dwm = resolveDwmMethod();
            if (dwm == null) return;

            invokeDwm(dwm, hwnd, SWTRibbonMetrics.DWMWA_CAPTION_COLOR, new int[]{SWTRibbonMetrics.DWMWA_COLOR_DEFAULT}); // 恢复默认
            // 取消暗色模式
            invokeDwm(dwm, hwnd, SWTRibbonMetrics.DWMWA_USE_IMMERSIVE_DARK_MODE, new int[]{0});

            // Neither DWM result is checked, so the flag is cleared whenever both calls return,
            // which reopens the apply methods.
            colorApplied = false;
            shell.redraw();
            shell.update();
        } catch (Exception e) {
            // 静默处理
        }
    }

    // ==================== Helpers ====================

    private static Method resolveDwmMethod() {
        if (resolveAttempted) return dwmSetWindowAttribute;
        resolveAttempted = true;
        try {
            // Loaded by name so there is no compile-time link to the Windows-only SWT class.
            // Elsewhere forName throws and null is returned.
            Class<?> os = Class.forName("org.eclipse.swt.internal.win32.OS");
            try {
                // Tries the signature with a long handle first, then the int form. invokeDwm
                // inspects which one was found.
                dwmSetWindowAttribute = os.getMethod(
                        "DwmSetWindowAttribute", long.class, int.class, int[].class, int.class);
            } catch (NoSuchMethodException e) {
                // Fallback: signature with int hwnd
                dwmSetWindowAttribute = os.getMethod(
                        "DwmSetWindowAttribute", int.class, int.class, int[].class, int.class);
            }
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            // DWM or OS class not available (non-Windows, or SWT internals changed)
        } catch (Exception e) {
            // Reflection error
        }
        return dwmSetWindowAttribute;
    }

    private static long getShellHandle(Shell shell) {
        try {
            // Reads SWT's platform handle field. The catch turns any exception into 0, which
            // callers treat as no window.
            return shell.handle;
        } catch (Exception e) {
            return 0;
        }
    }

    private static int invokeDwm(Method method, long hwnd, int attr, int[] value) {
        try {
            Class<?>[] params = method.getParameterTypes();
            // Matches the argument type to the signature found. For the int form the cast keeps
            // only the low 32 bits of the handle.
            if (params[0] == long.class) {
                // The last argument is the value size in bytes: a one-element int array gives 1 *
                // 4 = 4.
                method.invoke(null, hwnd, attr, value, value.length * 4);
            } else {
                method.invoke(null, (int) hwnd, attr, value, value.length * 4);
            }
            // The value returned by invoke is discarded, so 0 means only that the reflective call
            // completed without throwing.
            return 0;
        } catch (Exception e) {
            // DWM call failed on this system
            return -1;
        }
    }
}
