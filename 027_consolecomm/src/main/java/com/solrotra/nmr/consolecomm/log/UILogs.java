/*
 * Routes log lines by mode: in UI mode to a registered ILogListener, otherwise through UILog to
 * the experiment-control service. The listener is looked up on every call and released right after
 * use.
 */
package com.solrotra.nmr.consolecomm.log;

import com.solrotra.nmr.consolecomm.Activator;
import com.solrotra.nmr.consolecomm.conf.GlobalConf;
import com.solrotra.nmr.consolecomm.interfaces.ILogListener;

import org.osgi.framework.ServiceReference;

/**
 * 用于输出Log，log将传递到main的UI层，打印在控制台 注意设置日志级别
 * 
 */
public class UILogs {
  private static ServiceReference logRef = null;
  private static ILogListener logService = null;

  public static void debug(String log) {
    println("debug", log);
  }

  public static void info(String log) {
    println("info", log);
  }

  public static void warn(String log) {
    println("warn", log);
  }

  public static void error(String log) {
    println("error", log);
  }

  private static synchronized void println(String logLevel, String logMessage) {
    checkLogService();
    // Without a listener in UI mode, the message itself is lost and only a fixed notice reaches
    // standard output.
    if (GlobalConf.getInstance().isUI()) {
      if (logService == null) {
        System.out.println("logService == null");
      } else {
        logService.println(logLevel, logMessage);
        Activator.getOsgiContext().ungetService(logRef);
      }
    } else {
      // Levels other than the four fixed strings fall to default and are dropped; trim lets padded
      // names such as " info" still match.
      switch (logLevel.trim()) {
      case "debug":
        UILog.debug(logMessage);
        break;
      case "info":
        UILog.info(logMessage);
        break;

      case "warn":
        UILog.warn(logMessage);
        break;

      case "error":
        UILog.error(logMessage);
        break;

      default:
        break;
      }
    }
  }

  private static void checkLogService() {
    // With no OSGi context, the fields keep whatever the previous lookup stored.
    if (Activator.getOsgiContext() == null) {
      return;
    }
    logRef = null;
    logService = null;
    ServiceReference ref =
        Activator.getOsgiContext().getServiceReference(
            ILogListener.class.getName());
    if (ref == null) {
      logRef = null;
      logService = null;
      return;
    }
    // getService raises the bundle's use count for this service; the ungetService call in println
    // balances it.
    ILogListener service = (ILogListener) Activator.getOsgiContext().getService(ref);
    if (service != null) {
      logRef = ref;
      logService = service;
    } else {
      logRef = null;
      logService = null;
    }
  }
}
