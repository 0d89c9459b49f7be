package com.solrotra.nmr.common.interfaces;

/**
 * Four checks are plain booleans; checkLogin and getAllAutomationUser return strings for the
 * caller to interpret.
 */
public interface IGxPServiceInterf {

	/** 
	 * 检测GXP功能授权
	 */
	public boolean checkLicense4GxP();
	
	/** 
	 * 文件权限管理
	 */
	public boolean enableFileAuthorization();
	
	/** 
	 * 账户密码加密
	 */
	public boolean enablePasswordEncryption();
	
	/** 
	 * 用户权限管理
	 */
	public boolean enableAuthorityManagement();
	
	/** 
	 * 登录检测
	 * @param username 用户名
	 * @param password 进行过md5加密的密码
	 * @param hostId local.txt配置的hostId
	 * @return 本机相关，如：用户某台主板权限（通过配置文件获取实验路径）
	 */
	public String checkLogin(String username, String password, String hostId, boolean isAutomat);
	
	/** 
	 * 获取所有用户的工作路径，全局查询
	 */
	public String getAllAutomationUser();
	
	
}
