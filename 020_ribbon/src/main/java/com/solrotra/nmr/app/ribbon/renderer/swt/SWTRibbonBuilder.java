/*
 * Creates the Ribbon control tree: a SWTRibbonComposite under the given parent builds its tabs
 * from the region configuration, with commands wired through the bridge given at construction.
 */
package com.solrotra.nmr.app.ribbon.renderer.swt;

import com.solrotra.nmr.app.ribbon.bridge.RibbonCommandBridge;
import com.solrotra.nmr.app.ribbon.model.RibbonRegionConf;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;

/**
 * SWT Ribbon 构建器。
 * <p>
 * 从配置构建完整的 SWT Ribbon 控件树。
 */
public class SWTRibbonBuilder {

    private static final Logger logger = LoggerFactory.getLogger(SWTRibbonBuilder.class);

    /**
     * One bridge serves every ribbon this builder creates.
     */
    private final RibbonCommandBridge commandBridge;

    public SWTRibbonBuilder(RibbonCommandBridge commandBridge) {
        this.commandBridge = commandBridge;
    }

    /**
     * 构建完整的 Ribbon 控件树。
     *
     * @param parent       父容器
     * @param regionConf   Ribbon 区域配置
     * @return 构建好的 Ribbon 根组件
     */
    public SWTRibbonComposite buildRibbon(Composite parent, RibbonRegionConf regionConf) {
        SWTRibbonComposite ribbon = new SWTRibbonComposite(parent, SWT.NONE);
        ribbon.build(regionConf, commandBridge);
        // Tab counts are logged after the build. Null tab lists would throw here after the control
        // already exists.
        logger.info("SWT Ribbon built: {} tabs, {} contextual tabs",
                regionConf.getTabs().size(), regionConf.getContextualTabs().size());
        return ribbon;
    }
}
