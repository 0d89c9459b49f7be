/*
 * Holds the settings for one composite experiment: its path and name, the script to run and the
 * step after which it runs, two reference switches, the experiment name, and an in-use flag. The
 * class has only getters and setters. Every String field starts with a non-null default, but the
 * setters store whatever they receive, including null.
 */
package com.solrotra.nmr.automation.expmanager;

public class CompositeExp {

	private String path ="";
	private String name = "";// 运行实验路径下的实验名称
	private String executScriptAfter = "Acquire";// 在指定的状态执行脚本
	private String script = "";// 组合实验要执行的js文件
	private boolean reference1 = false;// 设置第一次参照
	private boolean reference2 = false;// 设置第二次参照
	private String  experiment ="PROTON1";
	/**
	 * Starts false, so a new entry is not in use until setUse(true) is called.
	 */
	private boolean isUse = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExecutScriptAfter() {
		return executScriptAfter;
	}

	public void setExecutScriptAfter(String executScriptAfter) {
		this.executScriptAfter = executScriptAfter;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public boolean isReference1() {
		return reference1;
	}

	public void setReference1(boolean reference1) {
		this.reference1 = reference1;
	}

	public boolean isReference2() {
		return reference2;
	}

	public void setReference2(boolean reference2) {
		this.reference2 = reference2;
	}

	public String getExperiment() {
		return experiment;
	}

	public void setExperiment(String experiment) {
		this.experiment = experiment;
	}

	public boolean isUse() {
		return isUse;
	}

	public void setUse(boolean isUse) {
		this.isUse = isUse;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
