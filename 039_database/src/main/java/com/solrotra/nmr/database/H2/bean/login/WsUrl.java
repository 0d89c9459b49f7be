package com.solrotra.nmr.database.H2.bean.login;

/**
 * Row of the wsurl table (Global database): one workspace path a user has opened.
 */
public class WsUrl {
  public String workSpaseUrl;

  public String getWorkSpaseUrl() {
    return workSpaseUrl;
  }

  public void setWorkSpaseUrl(String workSpaseUrl) {
    this.workSpaseUrl = workSpaseUrl;
  }
}
