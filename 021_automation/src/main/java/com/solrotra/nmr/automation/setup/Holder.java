/*
 * Holds the setup settings for one named holder: its user, solvent and method, the experiments set
 * up for it as SetupExpData entries, and flags for delete, imported, submit and priority. Strings
 * start empty rather than null, the experiment list starts empty, and isSubmit starts true while
 * the other flags start false.
 */
package com.solrotra.nmr.automation.setup;

import java.util.LinkedList;
import java.util.List;

public class Holder {
	
	private List<SetupExpData> setupExpDatas = new LinkedList<SetupExpData>();
	
	private String holder = "";
	
	private String user = "";
	
	private String solvent = "";
	
	private boolean isDelete = false;
	
	private boolean isImported = false;
	
	private String method = "";
	
	private boolean isSubmit = true;
	
	private boolean isPriority = false;
	
	public Holder(){
		
	}
	
	/**
	 * Sets only the name; every other field keeps its default.
	 */
	public Holder(String holder){
		this.holder = holder;
	}

	public List<SetupExpData> getSetupExpDatas() {
		return setupExpDatas;
	}

	/**
	 * Keeps the given list itself, so later changes by the caller show through here.
	 */
	public void setSetupExpDatas(List<SetupExpData> setupExpDatas) {
		this.setupExpDatas = setupExpDatas;
	}

	public String getHolder() {
		return holder;
	}

	public void setHolder(String holder) {
		this.holder = holder;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getSolvent() {
		return solvent;
	}

	public void setSolvent(String solvent) {
		this.solvent = solvent;
	}
	
	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public boolean isImported() {
		return isImported;
	}

	public void setImported(boolean isImported) {
		this.isImported = isImported;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public boolean isSubmit() {
		return isSubmit;
	}

	public void setSubmit(boolean isSubmit) {
		this.isSubmit = isSubmit;
	}
	
	public boolean isPriority() {
		return isPriority;
	}

	public void setPriority(boolean isPriority) {
		this.isPriority = isPriority;
	}
}
