/*
 * Adapts the lifecycle class to the renderer interface by holding one lifecycle from embedMenu
 * until disposeMenu. While none is held, each query answers with null, false or nothing, except
 * getMenuHeight, which always returns the fixed ribbon height.
 */
package com.solrotra.nmr.app.ribbon.renderer.swt;

import com.solrotra.nmr.app.ribbon.model.RibbonRegionConf;
import com.solrotra.nmr.app.ribbon.renderer.IRibbonRenderer;
import com.solrotra.nmr.app.ribbon.renderer.RenderEngine;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;

/**
 * SWT Ribbon 渲染器
 *
 * <p>
 * 实现 IRibbonRenderer 接口，作为 SWT 渲染层的入口。
 * </p>
 *
 */
public class SWTRibbonRenderer implements IRibbonRenderer {

    private static final Logger logger = LoggerFactory.getLogger(SWTRibbonRenderer.class);

    /** 生命周期管理器 */
    private SWTRibbonLifecycle lifecycle;

    @Override
    public RenderEngine getEngine() {
        return RenderEngine.SWT;
    }

    @Override
    public void embedMenu(Shell shell, RibbonRegionConf config) {
        // Each call replaces the held lifecycle with a fresh one. This success log runs even when
        // embed failed, because embed logs and swallows its own errors.
        lifecycle = new SWTRibbonLifecycle();
        lifecycle.embed(shell, config);
        logger.info("SWT Ribbon renderer embedded successfully");
    }

    @Override
    public void disposeMenu() {
        if (lifecycle != null) {
            lifecycle.dispose();
            // Clearing the field makes getMenuControl return null and isInitialized return false
            // afterwards.
            lifecycle = null;
        }
    }

    @Override
    public Control getMenuControl() {
        if (lifecycle != null) {
            return lifecycle.getRibbonComposite();
        }
        return null;
    }

    @Override
    public int getMenuHeight() {
        // Callers can reserve this height before embedMenu has run.
        return SWTRibbonMetrics.RIBBON_HEIGHT;
    }

    @Override
    public void updateLayout() {
        if (lifecycle != null) {
            lifecycle.updateLayout();
        }
    }

    @Override
    public boolean isInitialized() {
        // This is false both before embedMenu and when embed failed inside the lifecycle.
        return lifecycle != null && lifecycle.isInitialized();
    }

    public SWTRibbonLifecycle getLifecycle() {
        return lifecycle;
    }
}
