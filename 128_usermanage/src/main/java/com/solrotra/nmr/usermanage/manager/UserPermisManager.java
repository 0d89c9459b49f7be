/*
 * Answers permission questions for the logged-in user from the static NmrUser session state and
 * the permission tables reached through UserUtils. hasPermissions resolves a permission name to an
 * id and scans the current user's role-to-permission map. getPermissionIdByGroupName expands menu
 * names into permission ids, recursing through permission groups via getPermisIdByParentId.
 * currUserHaveAccess2Dir guards other users' exclusive data directories. NmrUser must already hold
 * the user name, role and role permissions before any of these is called.
 */
package com.solrotra.nmr.usermanage.manager;

import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.database.H2.bean.login.PermissionGroup;
import com.solrotra.nmr.database.H2.bean.login.Permissions;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class UserPermisManager implements IUserPermissions {
	private Logger logger = LoggerFactory.getLogger(UserPermisManager.class);

	@Override
	public boolean hasPermissions(String permisName) {
		logger.info("permisName =" + permisName 
				+ " current user:" + NmrUser.username 
				+ " role:" + NmrUser.role);
		// A null or empty name is denied rather than treated as a match for everything.
		if (null == permisName || permisName.isEmpty()) {
			logger.error("null == permisName || permisName.isEmpty()");
			return false;
		}
		
		// 根据权限名称获取权限id
		String permissionId = UserUtils.getPermissionIdByName(permisName);
		if (permissionId.isEmpty()) {
			logger.error("Failed to get permissions information!");
			return false;
		}

		// 查找当前用户的权限id集合
		Map<String, List<String>> rolePermisMap = NmrUser.rolePermissions;
		// Any one role granting the id is enough. With rolePermissions {r1: [p1, p2], r2: null}
		// and the name resolving to p2, r2 is skipped and r1 returns true.
		for (String roleId : rolePermisMap.keySet()) {
			List<String> permisList = rolePermisMap.get(roleId);
			if (null == permisList) {
				continue;
			}
			if (permisList.contains(permissionId)) {
				return true;
			}
		}

		logger.info("User does not have this permission!");
		return false;
	}

	/**
	 * 根据权限菜单名称获取权限id
	 * 
	 * @param groupNames 菜单名称
	 * @return
	 */
	@Override
	public List<String> getPermissionIdByGroupName(List<String> groupNames) {
		// Null or empty input yields null, not an empty list, so callers must check for null.
		if (null == groupNames || groupNames.isEmpty()) {
			logger.error("null == groupNames || groupNames.isEmpty()");
			return null;
		}

		List<String> permisIdList = new ArrayList<String>();
		
		// 获取所有权限分组目录
		List<PermissionGroup> pGroups = UserUtils.getPermissionGroup(0);
		for (String groupName : groupNames) {
			logger.debug("group name :" + groupName);
			// These two menu names are mapped to the stored names "syscf" and "Acquiring" before
			// lookup.
			if (groupName.equals("Instrument Setting")) {
				groupName = "syscf";
			}
			if (groupName.equals("Start Experiment")) {
				groupName = "Acquiring";
			}
			// A name that is a direct permission adds one id; otherwise it is tried as a group. A
			// name matching neither adds nothing, and ids are not de-duplicated.
			String permisId = UserUtils.getPermissionIdByName(groupName);
			// 直接就是权限
			if (null != permisId && !permisId.isEmpty()) {
				permisIdList.add(permisId);
			} else { 
				// 可能是权限分组，根据分组名称继续查询所有的权限id
				// 先查询父分组id
				for (PermissionGroup pGroup : pGroups) {
					if (pGroup.getGroupName().equals(groupName)) {
						int parentId = pGroup.getId();
						// 根据父id查找所有的本组子permis
						getPermisIdByParentId(parentId, permisIdList);
						break;
					}
				}
			}
		}
		return permisIdList;
	}
	
	/**
	 * Depth-first walk: a group with child groups recurses into each child and collects nothing
	 * itself. Only leaf groups add their permissions, so permissions attached directly to a group
	 * that also has children are not collected.
	 */
	public void getPermisIdByParentId(int parentId, List<String> permisIdList) {
		// 根据父id获取所有的子permis分组
		List<PermissionGroup> childGroups = UserUtils.getPermissionGroup(parentId);
		if (null != childGroups && !childGroups.isEmpty()) {
			for (PermissionGroup childGroup : childGroups) {
				getPermisIdByParentId(childGroup.getId(), permisIdList);
			}
			return;
		} else {
			List<Permissions> childList = UserUtils.getPermissionsByGroupId(parentId);
			for (Permissions permis : childList) {
				String permisId = permis.getId();
				permisIdList.add(permisId);
			}
		}
		
	}

	/**
	 * 同步GxP权限
	 * 
	 * @param permissions
	 */
	@Override
	public void syncGxpUserPermis(String permissions) {

	}

	/**
	 * 检验当前用户权限
	 * 
	 * @param selectDir: 文件路径
	 * @return true:当前用户有权限访问, 否则无权限访问
	 */
	@Override
	public boolean currUserHaveAccess2Dir(String selectDir) {
		// An empty path needs no check and is allowed.
		if (selectDir.isEmpty()) {
			return true;
		}
		// 所有用户信息
		List<User> userList = UserUtils.getAllGeneralUsers(false, "");
		for (User user : userList) {
			// 当前登录用户跳过
			if (user.getLoginName().equals(NmrUser.username)) {
				continue;
			}
			// 筛选数据目录为专属目录的用户
			if (user.dateDirExclusive == true && user.dataDir.equals(selectDir)) {
				String dirAccessRoles = user.getDirAccessRoles();
				// 是管理员角色
				if (isAdminOrITAdminRole(NmrUser.role)) {
					return true;
				} else {
					// 是专属目录用户共享角色: any of the logged-in user's role ids is a sharing role id
					List<String> accessRoleList = Arrays.asList(dirAccessRoles.split(","));
					if (Arrays.stream(NmrUser.role.split(",")).noneMatch(accessRoleList::contains)) {
						logger.warn(
								"Access denied to another user's(" + user.getLoginName() + ") exclusive directory.");
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * This receives the whole NmrUser.role string and accepts any role name containing
	 * "Administrator", which also covers "IT Administrator".
	 */
	private boolean isAdminOrITAdminRole(String roleID) {
		if (roleID.isEmpty()) {
			return false;
		}

		String roleName = UserUtils.getRoleNameById(roleID);
		if (roleName.contains("Administrator") || roleName.contains("IT Administrator")) {
			return true;
		} else {
			return false;
		}
	}
}
