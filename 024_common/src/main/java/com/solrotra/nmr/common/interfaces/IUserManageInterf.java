package com.solrotra.nmr.common.interfaces;

import java.util.List;

/**
 * checkInstrumentPwd takes no password argument, unlike checkAutomationUser.
 */
public interface IUserManageInterf {
	
	/** 
	 * 校验密码（驱动密码）
	 * @return true:校验成功
	 */
	public boolean checkInstrumentPwd();
	
	/** 
	 * 查找所有具有NMR_A_USER_GXP权限的用户名
	 */
	public List<String> getAllAutomationUserNames();
	
	/** 
	 * 校验是具有NMR_A_USER_GXP权限的用户名
	 * @param username 用户名
	 * @param password 密码
	 * @return true:校验成功
	 */
	public boolean checkAutomationUser(String username, String password);
}
