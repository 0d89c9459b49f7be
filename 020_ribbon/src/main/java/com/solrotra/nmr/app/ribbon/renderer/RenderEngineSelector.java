package com.solrotra.nmr.app.ribbon.renderer;

import com.solrotra.nmr.app.ribbon.renderer.swt.SWTRibbonRenderer;
import com.solrotra.nmr.logging.LoggerFactory;

import org.slf4j.Logger;

/**
 * Ribbon 渲染工厂。
 * <p>
 * 创建 SWT 原生 Ribbon 渲染实例。
 */
public class RenderEngineSelector {

    private static final Logger logger = LoggerFactory.getLogger(RenderEngineSelector.class);

    /**
     * 创建 SWT 原生 Ribbon 渲染实例。
     *
     * @return 渲染实例
     */
    public static IRibbonRenderer createRenderer() {
        // Every call builds a fresh SWTRibbonRenderer. No instance is cached or shared, and the
        // engine is always SWT.
        logger.info("Creating Ribbon renderer for engine: {}", RenderEngine.SWT);
        return new SWTRibbonRenderer();
    }
}
