/*
 * Splits a slash-separated data ID at its last slash: "a/b/ws1" gives name "ws1" and parent "a/b",
 * while an ID with no slash gives itself and "".
 */
package com.solrotra.nmr.process.common.utils;

/**
 * 该工具类中的方法只处理 WorkSpace 的名称，即，目前的 DATAID是 该 WKS 在树节点的唯一标识
 * 
 *
 */
public class NmrDataIDUtils {

	public static String getWsName(String dataID) {
		if (dataID.contains("/")) {
			return dataID.substring(dataID.lastIndexOf('/') + 1);
		} else {
			return dataID;
		}
	}

	public static String getWsParentPath(String dataID) {
		if (dataID.contains("/")) {
			return dataID.substring(0, dataID.lastIndexOf('/'));
		} else {
			return "";
		}
	}
}
