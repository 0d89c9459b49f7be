/*
 * A permission contract: check by name, map names to ids, sync from a data path, and check the
 * current user's access to a directory.
 */
package com.solrotra.nmr.common.interfaces;

import java.util.List;

public interface IUserPermissions {

	public boolean hasPermissions(String authName);
	
	/** 
	 * 根据权限名获取该权限的id（集合）,用于页面UI删减、隐藏
	 * @param authNames 用户权限名list
	 * @return 使用权限id
	 */
	public List<String> getPermissionIdByGroupName(List<String> authNames);

	/**
	 * This returns nothing, so a failed sync is not reported through a return value.
	 */
	public void syncGxpUserPermis(String datapath);
	
	public boolean currUserHaveAccess2Dir(String dirPath);
}
