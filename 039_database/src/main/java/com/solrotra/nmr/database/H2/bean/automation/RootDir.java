package com.solrotra.nmr.database.H2.bean.automation;

/**
 * Row of the t_user_rootdir table (Automation database).
 */
public class RootDir {
  public String rootDir;

  public String getRootDir() {
    return rootDir;
  }

  public void setRootDir(String rootDir) {
    this.rootDir = rootDir;
  }
}
