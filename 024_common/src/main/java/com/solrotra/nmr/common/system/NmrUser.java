/*
 * Holds the signed-in user's session data in static fields shared by the whole process. There is
 * no instance state, and any code can read or overwrite these values.
 */
package com.solrotra.nmr.common.system;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * nmr user information
 * 保存当前用户信息
 * 
 */
public class NmrUser {
	public static String userId="";
	public static String username="";
	public static String password = "PASSWORD_PLACEHOLDER"; //用户密码
	public static String nmrfilePasswd = "PASSWORD_PLACEHOLDER"; //nmr数据解密密码
	public static String role="";//用户属于的角色
	public static String dataEncryption = "0";// 数据加密类型
	public static String userGroupId = "";
	public static String userGroupName = "";
	/**
	 * Starts empty and stays mutable; each string key maps to a list of strings.
	 */
	public static Map<String, List<String>> rolePermissions = new HashMap<String, List<String>>();
	public static GxPUser gxpUser = null;//需要电子签名时登录用户存放的地方
	
	public static String wksRoot = "";
	
}
