package com.solrotra.nmr.database.H2.bean.login;

/**
 * Row of the signature table (Global database): the signature meanings of one user.
 */
public class Signature {
  public String id;
  public String signatureMean;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getSignatureMean() {
    return signatureMean;
  }

  public void setSignatureMean(String signatureMean) {
    this.signatureMean = signatureMean;
  }
}
