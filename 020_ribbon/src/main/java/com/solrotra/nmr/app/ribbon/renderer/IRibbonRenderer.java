package com.solrotra.nmr.app.ribbon.renderer;

import com.solrotra.nmr.app.ribbon.model.RibbonRegionConf;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Ribbon 渲染器接口。
 * <p>
 * 这是 Ribbon 渲染引擎的核心抽象。SWT 渲染通过此接口与应用主体交互。
 * <p>
 * 使用方式：
 * <pre>{@code
 * IRibbonRenderer renderer = RenderEngineSelector.createRenderer();
 * renderer.embedMenu(shell, regionConf);
 * }</pre>
 *
 */
public interface IRibbonRenderer {

    /**
     * 获取当前渲染引擎类型。
     */
    RenderEngine getEngine();

    /**
     * 嵌入 Ribbon 到 Shell 中。
     *
     * @param shell     主应用窗口 Shell
     * @param regionConf Ribbon 区域配置
     */
    void embedMenu(Shell shell, RibbonRegionConf regionConf);

    /**
     * 释放 Ribbon UI 资源。
     */
    void disposeMenu();

    /**
     * 获取 Ribbon 容器控件。
     *
     * @return Ribbon 根容器
     */
    Control getMenuControl();

    /**
     * 获取 Ribbon 占用的总高度（像素）。
     *
     * @return Ribbon 区域高度
     */
    int getMenuHeight();

    /**
     * 更新 Ribbon 布局。
     */
    void updateLayout();

    /**
     * 检查渲染器是否已初始化。
     *
     * @return 如果 Ribbon 已初始化则返回 true
     */
    boolean isInitialized();
}
