package com.solrotra.nmr.navigator.common.util;

/**
 * One line of an audit log as PDFUtils lays it out in the report: WHEN, WHO, VERSION, WHERE, WHAT.
 */
public class AuditModel {

	private String when;

	private String who;

	private String version;

	private String where;

	private String what;

	public String getWhen() {
		return when;
	}

	public void setWhen(String when) {
		this.when = when;
	}

	public String getWho() {
		return who;
	}

	public void setWho(String who) {
		this.who = who;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public String getWhat() {
		return what;
	}

	public void setWhat(String what) {
		this.what = what;
	}
}
