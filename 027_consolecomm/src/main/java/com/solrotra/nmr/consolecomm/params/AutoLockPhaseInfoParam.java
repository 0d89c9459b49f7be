/*
 * Adds a solvent and lock nucleus to ExpInfoParam. getString is overridden to write an exp block
 * of quoted attributes, built from the inherited expMode, nmrFilePath, inFilePath and
 * isExecuteScript plus solvent. lockNuc is not part of the output.
 */
package com.solrotra.nmr.consolecomm.params;

public class AutoLockPhaseInfoParam extends ExpInfoParam {
	
	/** 实验用溶剂 */
	public String solvent = "CDCl3";
	
	public String lockNuc = "D";

	public AutoLockPhaseInfoParam(String solvent, String nucleus) {
		this.solvent = solvent;
		this.lockNuc = nucleus;
	}
	
	/**
	 * 信息序列化到字符串
	 */
	@Override
	public String getString(){
		StringBuilder buf = new StringBuilder();
		buf.append("<exp>\n");
		buf.append("expMode=\"" + expMode + "\" ");
		buf.append("nmrfilepath=\"" + nmrFilePath + "\" ");
		buf.append("innerpath=\"" + inFilePath + "\" ");
		buf.append("isExecuteScript=\"" + isExecuteScript + "\" " );
		buf.append("solvent=\"" + solvent + "\" " + "\n");
		buf.append("</exp>");
		return buf.toString();
	}
	
}
