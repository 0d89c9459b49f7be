package com.solrotra.nmr.app.print;

import com.solrotra.nmr.app.Activator;
import com.solrotra.nmr.app.ribbon.interfaces.IRibbonLifecycle;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class RibbonBridge {
  private static final Logger logger = LoggerFactory.getLogger(RibbonBridge.class);

  // 工具类，禁止实例化。
  private RibbonBridge() {
  }

  /**
   * 获取 Ribbon 服务实例（通过 {@link Activator#getRibbonServiceRef()} 获取服务引用）。
   * private：外部不允许直接访问。
   */
  private static IRibbonLifecycle getService() {
    // Returns null if the reference, the context or a matching service object is missing. Callers
    // treat null as "service unavailable".
    final ServiceReference<?> ref = Activator.getRibbonServiceRef();
    if (ref == null) {
      // 服务不存在或为空，直接返回 null。
      return null;
    }
    final BundleContext ctx = Activator.getContext();
    if (ctx == null) {
      return null;
    }
    Object obj = ctx.getService(ref);
    if (obj instanceof IRibbonLifecycle) {
      // 类型匹配时进行强转并返回服务。
      return (IRibbonLifecycle) obj;
    }
    if (obj != null) {
      ctx.ungetService(ref);
    }
    return null;
  }

  /**
   * 释放通过 {@link #getService()} 获取的服务引用。
   */
  private static void releaseService() {
    final ServiceReference<?> ref = Activator.getRibbonServiceRef();
    final BundleContext ctx = Activator.getContext();
    if (ref != null && ctx != null) {
      ctx.ungetService(ref);
    }
  }

  /**
   * 在应用启动时嵌入 Ribbon。
   * 服务不可用或嵌入失败时记录错误，并回退到主界面模式。
   */
  public static void embed(Shell shell, IActionBarConfigurer configurer) {
    try {
      // 获取 Ribbon 生命周期服务。
      IRibbonLifecycle ribbonService = getService();
      if (ribbonService != null) {
        // 委托服务进行嵌入操作。
        try {
          ribbonService.embedOnStartup(shell, configurer);
        } finally {
          releaseService();
        }
      } else {
        // Only embedding falls back to MAIN. Dispose and font updates simply skip when the service
        // is absent.
        logger.error("IRibbonLifecycle service not available, cannot embed Ribbon");
        // 回退到非 Ribbon 的主界面模式。
        WorkbenchController.flag = WorkbenchController.MAIN;
      }
    } catch (Exception e) {
      // Exceptions thrown by the service during embedding also fall back to MAIN, so startup
      // continues.
      logger.error("Failed to embed Ribbon", e);
      // 回退到非 Ribbon 的主界面模式。
      WorkbenchController.flag = WorkbenchController.MAIN;
    }
  }

  /**
   * 释放 Ribbon 相关资源。
   * 异常被捕获并记录调试日志。
   */
  public static void dispose(Shell shell) {
    try {
      // 获取 Ribbon 生命周期服务。
      IRibbonLifecycle ribbonService = getService();
      if (ribbonService != null) {
        // 委托服务进行资源释放。
        try {
          ribbonService.disposeRibbon(shell);
        } finally {
          releaseService();
        }
      }
    } catch (Exception e) {
      // Dispose failures are logged at debug level only and never propagate to the caller.
      logger.debug("Failed to dispose Ribbon", e);
    }
  }

  /**
   * 更新 Ribbon Status Bar 字体。
   * 异常仅记录调试日志。
   */
  public static void updateStatusBarFont(Font font) { 
    try {
      // 获取 Ribbon 生命周期服务。
      IRibbonLifecycle ribbonService = getService();
      if (ribbonService != null) {
        // 委托服务更新 Status Bar 字体。
        try {
          ribbonService.updateStatusBarFont(font);
        } finally {
          releaseService();
        }
      }
    } catch (Exception e) {
      // Font update failures are logged at debug level only and never propagate.
      logger.debug("Failed to update Ribbon status bar font", e);
    }
  }
}
