/*
 * Event key strings passed to listeners of the NUS service. They cover loading progress, loaded
 * lists and values, completion, new modules and several error kinds.
 */
package com.solrotra.nmr.common.constants;

/**
 * nusService方法中用到的监听器关键字
 */
public class NusConstants {
	public static final String LoadingProgress = "LoadingProgress";
	public static final String LoadingComplexList = "LoadingComplexList";
	public static final String LoadingTPPIList = "LoadingTPPIList";
	public static final String LoadingValuse = "LoadingValuse";
	public static final String LoadingOver = "LoadingOver";
	public static final String LoadingNewModule = "LoadingNewModule";
	/**
	 * Several values differ in case from their field names: SupportDefaultWeight is
	 * "supportDefaultWeight" and BindError is "bindError", while LoadingError keeps its capital.
	 * Use the constant rather than typing the field name as a string.
	 */
	public static final String SupportDefaultWeight = "supportDefaultWeight";
	// 错误
	public static final String BindError = "bindError";
	public static final String SupportError = "supportError";
	public static final String UnloadError = "unloadError";
	public static final String LoadingError = "LoadingError";
	public static final String ScriptError = "scriptError";
	public static final String EncryptError = "encryptError";
	public static final String JavaSendPkgError = "javaSendPkgError";
	public static final String NusOver = "nusOver";

}
