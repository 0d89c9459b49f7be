/*
 * Records, for one user id, a workspace's last URL and a useWorkSpaceLastUrl value that is a
 * String rather than a boolean, so its meaning depends on the text callers store. All four fields
 * are public and null until set.
 */
package com.solrotra.nmr.database.H2.bean.login;

public class WsLastUrl {
  public String id;
  public String workSpaceLastUrl;
  public String useWorkSpaceLastUrl;
  public String userId;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getWorkSpaceLastUrl() {
    return workSpaceLastUrl;
  }

  public void setWorkSpaceLastUrl(String workSpaceLastUrl) {
    this.workSpaceLastUrl = workSpaceLastUrl;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getUseWorkSpaceLastUrl() {
    return useWorkSpaceLastUrl;
  }

  public void setUseWorkSpaceLastUrl(String useWorkSpaceLastUrl) {
    this.useWorkSpaceLastUrl = useWorkSpaceLastUrl;
  }
}
