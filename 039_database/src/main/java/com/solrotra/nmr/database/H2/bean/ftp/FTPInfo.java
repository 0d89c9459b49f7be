/*
 * Holds one transfer server setting: address, port, credentials, an on/off value, a connection
 * time and a server type. All values stay strings, so port and connectTime must be parsed by
 * callers; isSFTP is the only method that interprets a field.
 */
package com.solrotra.nmr.database.H2.bean.ftp;

/**
 * Row of the ftpconfig table (Global database).
 */
public class FTPInfo {
  public String id;
  public String typeName;
  public String ip;
  public String userName;
  public String password;
  public String useFTP;
  public String connectTime;
  public String port;
  public String serType;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTypeName() {
    return typeName;
  }

  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }

  public String getIp() {
    return ip;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getUseFTP() {
    return useFTP;
  }

  public void setUseFTP(String useFTP) {
    this.useFTP = useFTP;
  }

  public String getConnectTime() {
    return connectTime;
  }

  public void setConnectTime(String connectTime) {
    this.connectTime = connectTime;
  }

  public String getPort() {
    return port;
  }

  public void setPort(String port) {
    this.port = port;
  }

  public String getSerType() {
    return serType;
  }

  public void setSerType(String serType) {
    this.serType = serType;
  }

  /**
   * True when the server type is "sftp" (any case); every other type, null included, is plain FTP.
   */
  public boolean isSFTP() {
    // Calling on the literal avoids a NullPointerException for a null serType; "SFTP" and "Sftp"
    // give true, while "ftp" and "sftps" give false.
    return "sftp".equalsIgnoreCase(serType);
  }
}
