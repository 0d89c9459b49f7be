/*
 * Embeds the SWT ribbon into a shell and later tears it down, sharing one composite and an
 * initialized flag between the two steps. embed starts the theme manager first, because the
 * title-bar choice below reads its colors. It then builds the composite, sizes it to the top of
 * the client area and registers a shell-close hook that calls dispose. dispose reverses this: it
 * restores the title bar while the shell is still reachable through the composite, then releases
 * caches and theme, then destroys the composite. Bounds are set only in embed and updateLayout, so
 * callers must call updateLayout after the shell resizes.
 */
package com.solrotra.nmr.app.ribbon.renderer.swt;

import com.solrotra.nmr.app.ribbon.bridge.RibbonCommandBridge;
import com.solrotra.nmr.app.ribbon.model.RibbonRegionConf;
import com.solrotra.nmr.app.ribbon.platform.TitleBarColorHelper;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;

/**
 * SWT Ribbon 生命周期管理器
 *
 * <p>
 * 封装 SWT Ribbon 各组件的初始化、定位和销毁。
 * </p>
 *
 * <h3>生命周期阶段：</h3>
 * <ol>
 * <li><b>嵌入</b>：初始化主题管理器、构建 UI、设置标题栏颜色</li>
 * <li><b>布局</b>：将 Ribbon 定位到 Shell 客户区顶部</li>
 * <li><b>销毁</b>：恢复标题栏颜色，清理资源</li>
 * </ol>
 *
 */
public class SWTRibbonLifecycle {

    private static final Logger logger = LoggerFactory.getLogger(SWTRibbonLifecycle.class);

    /** Ribbon 根 Composite */
    private SWTRibbonComposite ribbonComposite;

    /** 是否已初始化 */
    private boolean initialized = false;

    // ==================== 初始化 ====================

    /**
     * 初始化 SWT Ribbon 并嵌入到 Shell
     *
     * @param shell  主窗口 Shell
     * @param config Ribbon 配置
     */
    public void embed(Shell shell, RibbonRegionConf config) {
        // Without this guard, a second embed would build a second composite and register a second
        // close hook.
        if (initialized) {
            logger.warn("SWT Ribbon already embedded, skipping");
            return;
        }

        // Any exception below is logged and swallowed, so callers learn of a failure only through
        // isInitialized, which stays false.
        try {
            // 初始化主题管理器（检测当前主题，加载对应配色）
            SWTRibbonThemeManager.init(shell.getDisplay());

            // 创建命令桥接器
            RibbonCommandBridge bridge = new RibbonCommandBridge();

            // 构建 Ribbon UI
            SWTRibbonBuilder builder = new SWTRibbonBuilder(bridge);
            // The composite must be stored in the field before updateRibbonBounds runs, because
            // that method reads the field rather than a parameter.
            ribbonComposite = builder.buildRibbon(shell, config);

            // 使 Ribbon 水平占满 Shell 顶部
            updateRibbonBounds(shell);

            // 监听 shell 关闭事件
            shell.addShellListener(new ShellAdapter() {
                @Override
                public void shellClosed(ShellEvent e) {
                    // dispose checks the flag, so a later explicit dispose through the renderer
                    // after this close event returns at once.
                    dispose();
                }
            });

            // The flag is set before the title bar is coloured, so a failure in that step is
            // logged but the ribbon still counts as embedded.
            initialized = true;
            logger.info("SWT Ribbon embedded into shell successfully");

            // Ribbon 构建完成后修改标题栏颜色
            if (SWTRibbonThemeManager.isDarkTheme()) {
                TitleBarColorHelper.applyDarkMode(shell);
            } else {
                TitleBarColorHelper.applyRibbonColor(shell);
            }

        } catch (Exception e) {
            logger.error("Failed to embed SWT Ribbon into shell", e);
        }
    }

    // ==================== 销毁 ====================

    /**
     * 销毁 SWT Ribbon 所有资源
     */
    public void dispose() {
        // This makes dispose a no-op when embed never succeeded or the ribbon was already
        // disposed, such as a close event followed by an explicit dispose.
        if (!initialized) {
            return;
        }

        try {
            // 恢复原生标题栏颜色
            if (ribbonComposite != null && !ribbonComposite.isDisposed()) {
                // The shell is reached only through the composite, so the title bar has to be
                // restored before the composite is disposed below.
                TitleBarColorHelper.revertToDefault(ribbonComposite.getShell());
            }

            // 清理图标缓存
            SWTIconLoader.clearCache();

            // 清理主题管理器
            SWTRibbonThemeManager.dispose();

            // 销毁 Ribbon 组件
            if (ribbonComposite != null && !ribbonComposite.isDisposed()) {
                ribbonComposite.dispose();
                ribbonComposite = null;
            }

            initialized = false;
            logger.info("SWT Ribbon disposed");

        } catch (Exception e) {
            // An exception part-way through leaves initialized true, so a later dispose runs the
            // whole sequence again.
            logger.error("Failed to dispose SWT Ribbon", e);
        }
    }

    // ==================== 接口方法 ====================

    public SWTRibbonComposite getRibbonComposite() {
        return ribbonComposite;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void updateLayout() {
        // This does nothing after dispose, because the composite is then null.
        if (ribbonComposite != null && !ribbonComposite.isDisposed()) {
            Shell shell = ribbonComposite.getShell();
            updateRibbonBounds(shell);
        }
    }

    // ==================== 私有方法 ====================

    private void updateRibbonBounds(Shell shell) {
        if (ribbonComposite != null && !ribbonComposite.isDisposed()
                && shell != null && !shell.isDisposed()) {
            Rectangle clientArea = shell.getClientArea();
            // The height is fixed whatever the shell size; for example, a client area of (0, 0,
            // 1200, 800) gives bounds of (0, 0, 1200, 137).
            ribbonComposite.setBounds(clientArea.x, clientArea.y,
                    clientArea.width, SWTRibbonMetrics.RIBBON_HEIGHT);
        }
    }
}
