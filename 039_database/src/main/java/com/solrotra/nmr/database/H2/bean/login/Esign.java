/*
 * Carries one electronic-signature record as plain strings: the signing user id, the meaning given
 * to the signature, a comment, a creation time and an NMR file path. Every field is public and
 * null until set, and the accessors copy values in and out without checks, so createTime keeps
 * whatever text format the caller writes.
 */
package com.solrotra.nmr.database.H2.bean.login;

public class Esign {
  public String id;
  public String userId;
  public String signatureMean;
  public String comment;
  public String createTime;
  public String nmrFilePath;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getSignatureMean() {
    return signatureMean;
  }

  public void setSignatureMean(String signatureMean) {
    this.signatureMean = signatureMean;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public String getNmrFilePath() {
    return nmrFilePath;
  }

  public void setNmrFilePath(String nmrFilePath) {
    this.nmrFilePath = nmrFilePath;
  }

  public String getCreateTime() {
    return createTime;
  }

  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }
}
