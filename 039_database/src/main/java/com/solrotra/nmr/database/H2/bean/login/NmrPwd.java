/*
 * Pairs a string id with an nmrpwd string; both are public and null until set, and the accessors
 * copy them unchanged.
 */
package com.solrotra.nmr.database.H2.bean.login;

public class NmrPwd {
    public String id;
    public String nmrpwd;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNmrpwd() {
        return nmrpwd;
    }

    public void setNmrpwd(String nmrpwd) {
        this.nmrpwd = nmrpwd;
    }
}
