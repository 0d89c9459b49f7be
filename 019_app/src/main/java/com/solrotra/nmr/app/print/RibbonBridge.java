package com.solrotra.nmr.app.print;

import com.solrotra.nmr.app.Activator;
import com.solrotra.nmr.app.ribbon.interfaces.IRibbonLifecycle;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.function.Consumer;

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
   * 获取 Ribbon 服务实例（通过 {@link Activator#getRibbonServiceRef()} 获取服务引用），对其执行 action，
   * 然后释放同一引用。Returns false if the reference, the context or a matching service object is
   * missing; callers treat that as "service unavailable".
   * private：外部不允许直接访问。
   */
  private static boolean withService(Consumer<IRibbonLifecycle> action) {
    final ServiceReference<?> ref = Activator.getRibbonServiceRef();
    if (ref == null) {
      // 服务不存在或为空。
      return false;
    }
    final BundleContext ctx = Activator.getContext();
    if (ctx == null) {
      return false;
    }
    Object obj = ctx.getService(ref);
    if (obj == null) {
      return false;
    }
    try {
      if (!(obj instanceof IRibbonLifecycle)) {
        return false;
      }
      // 类型匹配时进行强转并调用服务。
      action.accept((IRibbonLifecycle) obj);
      return true;
    } finally {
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
      // 委托服务进行嵌入操作。
      if (!withService(ribbonService -> ribbonService.embedOnStartup(shell, configurer))) {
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
      // 委托服务进行资源释放。
      withService(ribbonService -> ribbonService.disposeRibbon(shell));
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
      // 委托服务更新 Status Bar 字体。
      withService(ribbonService -> ribbonService.updateStatusBarFont(font));
    } catch (Exception e) {
      // Font update failures are logged at debug level only and never propagate.
      logger.debug("Failed to update Ribbon status bar font", e);
    }
  }
}
