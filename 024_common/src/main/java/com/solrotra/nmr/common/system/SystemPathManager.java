/*
 * Resolves a fixed directory tree rooted at the JVM working directory and creates each missing
 * level on the way. Each getter asks its parent getter for the enclosing directory, appends a
 * fixed name or a caller-supplied key, and passes the result through checkAndCreatPath. As a
 * result, calling a getter also creates all of its ancestors, and nothing is cached, so the whole
 * chain is re-checked on every call. A null return means some level could not be resolved or
 * created. The experiment-control getters look beside the base directory instead and only report
 * folders that already exist.
 */
package com.solrotra.nmr.common.system;

import java.io.File;

public class SystemPathManager {
  /**
   * The base is the directory named by the user.dir property; it is recreated with its parents if
   * missing, and null comes back only when the property is unset or creation fails.
   */
  public static File getBasePath() {
    String basePath = System.getProperty("user.dir");
    if (null == basePath) {
      NmrLog4j.log().error("Get base path failed!");
      return null;
    }
    File basePathFile = new File(basePath);
    if (checkAndCreatPath(basePathFile)) {
      return basePathFile;
    }
    return null;
  }
  
  /**
   * Everything except logs and the experiment-control folders sits under base/system, so a failure
   * here makes most other getters return null.
   */
  public static File getSystemPath() {
    File basePath = getBasePath();
    if (null == basePath) {
      // Each level logs its own error on a null parent, so one failure near the root produces
      // several log lines, one per getter in the chain.
      NmrLog4j.log().error("Get base path failed!");
      return null;
    }
    File systemPath = new File(basePath, "system");
    if (checkAndCreatPath(systemPath)) {
      return systemPath;
    }
    return null;
  }
  
  public static File getGlobalConfigPath() {
    File systemPath = getSystemPath();
    if (null == systemPath) {
      NmrLog4j.log().error("Get system path failed!");
      return null;
    }
    File configPath = new File(systemPath, "global");
    if (checkAndCreatPath(configPath)) {
      return configPath;
    }
    return null;
  }
  
  /**
   * Magnet folders are keyed by instrument model under the same instruments directory that holds
   * console versions, so a model and a version with the same text share one folder.
   */
  public static File getMagnetsPath(String instrModel) {
    File consolePath = getConsolesPath();
    if (null == consolePath) {
      NmrLog4j.log().error("Get system path failed!");
      return null;
    }
    // The key and the fixed name form one child path, so mkdirs creates both levels; a null model
    // becomes the literal folder name null through string concatenation.
    File configPath = new File(consolePath, instrModel + File.separator + "magnets");
    if (checkAndCreatPath(configPath)) {
      return configPath;
    }
    return null;
  }
  
  public static File getConsolesPath() {
    File systemPath = getSystemPath();
    if (null == systemPath) {
      NmrLog4j.log().error("Get system path failed!");
      return null;
    }
    // Per-console trees live in system/instruments, with one folder for each version or model key.
    File configPath = new File(systemPath, "instruments");
    if (checkAndCreatPath(configPath)) {
      return configPath;
    }
    return null;
  }
  
  public static File getConsoleConfigPath(String consoleVersion) {
    File consolesPath = getConsolesPath();
    if (null == consolesPath) {
      return null;
    }
    // Example: with user.dir set to /opt/nmr and version V1, this resolves
    // /opt/nmr/system/instruments/V1/config.
    File configPath = new File(consolesPath, consoleVersion + File.separator + "config");
    if (checkAndCreatPath(configPath)) {
      return configPath;
    }
    return null;
  }
  
  public static File getConsoleDataPath(String consoleVersion) {
    File consolesPath = getConsolesPath();
    if (null == consolesPath) {
      return null;
    }
    File configPath = new File(consolesPath, consoleVersion + File.separator + "data");
    if (checkAndCreatPath(configPath)) {
      return configPath;
    }
    return null;
  }
  
  public static File getProbesPath(String consoleVersion) {
    File consolesPath = getConsolesPath();
    if (null == consolesPath) {
      NmrLog4j.log().error("Get consolesPath failed!");
      return null;
    }
    File configPath = new File(consolesPath, consoleVersion + File.separator + "probes");
    if (checkAndCreatPath(configPath)) {
      return configPath;
    }
    return null;
  }
  
  /**
   * Example: getProbePath("V1", "P5") with user.dir /opt/nmr gives
   * /opt/nmr/system/instruments/V1/probes/P5, creating any of the five levels below the base that
   * are missing.
   */
  public static File getProbePath(String consoleVersion, String probeVersion) {
    File probesPath = getProbesPath(consoleVersion);
    if (null == probesPath) {
      return null;
    }
    File configPath = new File(probesPath, probeVersion);
    if (checkAndCreatPath(configPath)) {
      return configPath;
    }
    return null;
  }
  
  /**
   * Console-independent data lives in system/data, and the library, database, printing and
   * automation folders below hang off it.
   */
  public static File getDataPath() {
    File systemPath = getSystemPath();
    if (null == systemPath) {
      NmrLog4j.log().error("Get system path failed!");
      return null;
    }
    File dataPath = new File(systemPath, "data");
    if (checkAndCreatPath(dataPath)) {
      return dataPath;
    }
    return null;
  }
  
  /**
   * Auto and pslib hang off the per-console data folder rather than the shared system/data, so
   * each console version keeps its own copy.
   */
  public static File getAutoPath(String consoleVersion) {
    File dataPath = getConsoleDataPath(consoleVersion);
    if (null == dataPath) {
      NmrLog4j.log().error("Get data path failed!");
      return null;
    }
    File autoPath = new File(dataPath, "auto");
    if (checkAndCreatPath(autoPath)) {
      return autoPath;
    }
    return null;
  }
  
  public static File getPslibPath(String consoleVersion) {
    File dataPath = getConsoleDataPath(consoleVersion);
    if (null == dataPath) {
      NmrLog4j.log().error("Get data path failed!");
      return null;
    }
    File psLibPath = new File(dataPath, "pslib");
    if (checkAndCreatPath(psLibPath)) {
      return psLibPath;
    }
    return null;
  }
  
  public static File getPylibPath() {
    File dataPath = getDataPath();
    if (null == dataPath) {
      NmrLog4j.log().error("Get data path failed!");
      return null;
    }
    File psLibPath = new File(dataPath, "pylib");
    if (checkAndCreatPath(psLibPath)) {
      return psLibPath;
    }
    return null;
  }
  public static File getPyExamplePath() {
      File dataPath = getDataPath();
      if (null == dataPath) {
        NmrLog4j.log().error("Get data path failed!");
        return null;
      }
      File psLibPath = new File(dataPath, "pyexample");
      if (checkAndCreatPath(psLibPath)) {
        return psLibPath;
      }
      return null;
    }
  public static File getShapelibPath() {
    File dataPath = getDataPath();
    if (null == dataPath) {
      NmrLog4j.log().error("Get data path failed!");
      return null;
    }
    File psLibPath = new File(dataPath, "shapelib");
    if (checkAndCreatPath(psLibPath)) {
      return psLibPath;
    }
    return null;
  }
  
  /**
   * Supercycles nest inside shapelib, giving system/data/shapelib/supercycle.
   */
  public static File getSupercyclePath() {
    File dataPath = getShapelibPath();
    if (null == dataPath) {
      NmrLog4j.log().error("Get data path failed!");
      return null;
    }
    File supercyclePath = new File(dataPath, "supercycle");
    if (checkAndCreatPath(supercyclePath)) {
      return supercyclePath;
    }
    return null;
  }
  
  /**
   * Logs sit directly under the base, outside system, so they still resolve when the system folder
   * cannot be made.
   */
  public static File getLogsPath() {
    File basePath = getBasePath();
    if (null == basePath) {
      NmrLog4j.log().error("Get data path failed!");
      return null;
    }
    File logsPath = new File(basePath, "logs");
    if (checkAndCreatPath(logsPath)) {
      return logsPath;
    }
    return null;
  }
  
  public static File getDataBasePath() {
    File dataPath = getDataPath();
    if (null == dataPath) {
      NmrLog4j.log().error("Get data path failed!");
      return null;
    }
    File dataBasePath = new File(dataPath, "database");
    if (checkAndCreatPath(dataBasePath)) {
      return dataBasePath;
    }
    return null;
  }
  
  public static File getDataIOPath() {
    File dataPath = getDataPath();
    if (null == dataPath) {
      NmrLog4j.log().error("Get data path failed!");
      return null;
    }
    File dataIOPath = new File(dataPath, "dataio");
    if (checkAndCreatPath(dataIOPath)) {
      return dataIOPath;
    }
    return null;
  }
  
  public static File getDataPrintTempPath() {
    File dataPath = getDataPath();
    if (null == dataPath) {
      NmrLog4j.log().error("Get data path failed!");
      return null;
    }
    File dataIOPath = new File(dataPath, "printtemplate");
    if (checkAndCreatPath(dataIOPath)) {
      return dataIOPath;
    }
    return null;
  }
  
  /**
   * Existence alone counts, so an ordinary file with the expected name also yields true; otherwise
   * mkdirs builds every missing ancestor, and its false result becomes a null in the calling
   * getter.
   */
  private static boolean checkAndCreatPath(File file) {
    if (file.exists()) {
      return true;
    }
    return file.mkdirs();
  }

  /**
   * The parent console data folder is still created; callers must check or create the returned
   * solvents folder themselves.
   */
  public static File getSolventsPath(String consoleVersion) {
    File dataPath = getConsoleDataPath(consoleVersion);
    if (null == dataPath) {
      NmrLog4j.log().error("Get data path failed!");
      return null;
    }
    // The solvents directory is not created here
    return new File(dataPath, "solvents");
  }
  
  public static File getAutomationPath() {
    File dataPath = getDataPath();
    if (null == dataPath) {
      NmrLog4j.log().error("Get data path failed!");
      return null;
    }
    File automationPath = new File(dataPath, "automation");
    if (checkAndCreatPath(automationPath)) {
      return automationPath;
    }
    return null;
  }

  public static File getDocPath() {
      File dataPath = getDataPath();
      if(null == dataPath) {
          NmrLog4j.log().error("Get data path failed!");
          return null;
      }
      File psLibPath = new File(dataPath, "doc");
      if (checkAndCreatPath(psLibPath)) {
          return psLibPath;
      }
      return null;  
  }
  
  public static File getMapperPath() {
      File dataPath = getDataPath();
      if(null == dataPath) {
          NmrLog4j.log().error("Get data path failed!");
          return null;
      }
      File mapperPath = new File(dataPath, "mapper");
      if (checkAndCreatPath(mapperPath)) {
          return mapperPath;
      }
      return null;  
  }
  
  public static File getQuantifyPath() {
      File dataPath = getDataPath();
      if(null == dataPath) {
          NmrLog4j.log().error("Get data path failed!");
          return null;
      }
      File quantifyFile = new File(dataPath, "quantify");
      if (checkAndCreatPath(quantifyFile)) {
          return quantifyFile;
      }
      return null;    
  }
  
  
  // The experiment control system lives beside the base directory and is never created here
  public static File getExpCtrlSysPath() {
      File basePath = getBasePath();
      if (null == basePath) {
        NmrLog4j.log().error("Get base Path failed!");
        return null;
      }
      
      // The sibling is found through the base's parent, so base /opt/nmr gives
      // /opt/nmrexpctrl/system.
      File expSysFile = new File(basePath.getParentFile(), "nmrexpctrl/system");
      // A missing folder returns null without logging; only a base-path failure above is logged.
      if (!expSysFile.exists()) {
        return null;
      }
      return expSysFile;
  }  
  
  public static File getExpCtrlConfigPath() {
      // Config and data follow the same existence-only rule inside the system folder, each
      // returning null when its own folder is absent.
      File sysPath = getExpCtrlSysPath();
      if (null == sysPath) {
        NmrLog4j.log().error("Get sysPath Path failed!");
        return null;
      }
      
      File expconfigFile = new File(sysPath, "config");
      
      if (!expconfigFile.exists()) {
        return null;
      }
      
      return expconfigFile;
  }
  
  public static File getExpCtrlDataPath(){
      File sysPath = getExpCtrlSysPath();
      if (null == sysPath) {
        NmrLog4j.log().error("Get sysPath Path failed!");
        return null;
      }
      File expDataFile = new File(sysPath, "data");
      
      if (!expDataFile.exists()) {
        return null;
      }
      
      return expDataFile;
  }
}
