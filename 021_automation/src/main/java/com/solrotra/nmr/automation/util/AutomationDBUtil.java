/*
 * Reads and writes the automation, accounting and global H2 databases through an INMRDataBase
 * service found in the OSGi registry. It covers users and their directories, configs, allowed
 * experiments and parameters; roles and permissions; global settings; accounting configs and
 * records; experiment and upload history; print scripts; and import of all of these from another
 * database folder. Many methods call checkNMRDataBaseService first, which stores the service
 * reference and instance in the static fields ref and nmrDataBase. They then build SQL text by
 * concatenation, pass it with a database name ("Automation", "Accounting" or "Global"), and
 * release the reference with ungetService. Methods that skip checkNMRDataBaseService use whatever
 * instance an earlier call left in nmrDataBase. Because both fields are class-wide, a method that
 * calls another method here part-way through has them replaced by that inner call before its own
 * ungetService.
 */
package com.solrotra.nmr.automation.util;

import com.solrotra.nmr.automation.Activator;
import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.ExpRecord;
import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.database.H2.bean.account.AccountConfig;
import com.solrotra.nmr.database.H2.bean.account.AccountingRecord;
import com.solrotra.nmr.database.H2.bean.automation.AllowExp;
import com.solrotra.nmr.database.H2.bean.automation.AutoPrint;
import com.solrotra.nmr.database.H2.bean.automation.Directory;
import com.solrotra.nmr.database.H2.bean.automation.ExpHistory;
import com.solrotra.nmr.database.H2.bean.automation.ExpUploadHistory;
import com.solrotra.nmr.database.H2.bean.automation.GlobalConfig;
import com.solrotra.nmr.database.H2.bean.automation.Parameter;
import com.solrotra.nmr.database.H2.bean.automation.Permissions;
import com.solrotra.nmr.database.H2.bean.automation.Role;
import com.solrotra.nmr.database.H2.bean.automation.ScriptInfo;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.database.H2.bean.automation.UserConfig;
import com.solrotra.nmr.database.H2.bean.automation.UserParameter;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.database.H2.bean.login.UserSecurity;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class AutomationDBUtil {
	/**
	 * Class logger for most diagnostics; a few failure paths also write to autolog below.
	 */
	private static Logger logger = LoggerFactory.getLogger(AutomationDBUtil.class);
	/**
	 * Named "automation" logger that receives copies of selected errors in addition to logger.
	 */
	private static Logger autolog = LoggerFactory.getLogger("automation");
	/**
	 * Reference from the last checkNMRDataBaseService call, released by the caller's ungetService.
	 * Any nested call here overwrites it.
	 */
	private static ServiceReference ref = null;
	/**
	 * Service instance from the last lookup. ungetService does not clear it, so methods that never
	 * call checkNMRDataBaseService still use the last value obtained.
	 */
	private static INMRDataBase nmrDataBase = null;
	
	// @@@@@@ user table management: 
	public static String getUserRole(final String roleId) {
		// Turns a comma-separated list of role ids into the matching role names joined by commas,
		// with one t_role lookup per id. For roleId "r1,r9" where only r1 exists, the result is
		// just r1's name. Missing ids are skipped and an empty roleId yields "". A null roleId
		// throws on isEmpty, so callers pass a non-null string. Null comes back only when the
		// service cannot be obtained.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return null;
		}		
		String roleName = "";
		if (!roleId.isEmpty()) {
			String[] roleArrs = roleId.split(",");
			for (String roleid : roleArrs) {
				Role role = (Role)nmrDataBase.selectOne("select * from t_role where id='" + roleid + "'", Role.class.getName(), "Automation");	
				if (role != null) {
					// The first name found starts the string and later names get a comma prefix,
					// so the result has no leading or trailing comma.
					if (roleName.isEmpty())
						roleName = role.getRoleName();
					else 
						roleName = roleName + "," + role.getRoleName();
				}
			}					
		}
		// Gives back the usage taken by checkNMRDataBaseService; the nmrDataBase field keeps its
		// value afterwards.
		Activator.getOsgiContext().ungetService(ref);
		return roleName;
	}
	
	public static List<User> getUserList() {
		// The empty list made here is replaced by the selectList result, so the caller receives
		// exactly what selectList returns (sorted by name ascending), or null when the service is
		// missing.
		List<User> userList = new ArrayList<User>();
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return null;
		}             
		userList = nmrDataBase.selectList("select * from t_user order by name asc;", User.class.getName(), "Automation");
		Activator.getOsgiContext().ungetService(ref);
		return userList;
	}
	
	public static List<User> getUserListByGroup(String groupId) {
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return null;
		}             
		// Rows match on the groupid column and are sorted by it; within a single group that sort
		// leaves the row order to the database.
		List<User> userList = nmrDataBase.selectList("select groupId,* from t_user where groupid='" + groupId + "' order by groupId;", User.class.getName(), "Automation");
		Activator.getOsgiContext().ungetService(ref);
		return userList;
	}
	
	public static List<User> getUserListByGroupName(String groupName) {
	    // The group name is resolved through UserUtils before the service is acquired, so an
	    // unknown name returns null without taking a reference. The query then matches that
	    // group's id, as getUserListByGroup does.
	    UserGroup userGroup = UserUtils.getUserGroupByGroupName(groupName);
	    if (userGroup == null) {
			logger.error("Failed to get user group information.");
			return null;
	    }
	    
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return null;
		}             
		List<User> userList = nmrDataBase.selectList("select groupId,* from t_user where groupid='" + userGroup.getId() + "' order by groupId;", User.class.getName(), "Automation");
		Activator.getOsgiContext().ungetService(ref);
		return userList;
	}
	
	public static List<Role> getRoleList() {
		// Returns every t_role row. A missing service is logged to both the class logger and the
		// automation logger.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			autolog.error("get nmrdatabase service failed");
			return null;
		}              
		List<Role> roleList = nmrDataBase.selectList("select * from t_role;", Role.class.getName(), "Automation");
		Activator.getOsgiContext().ungetService(ref);
		return roleList;
	}
	
	public static Map<String, String> getRoleMap() {
		// Builds an id-to-name map over all roles. A null or empty role list returns null rather
		// than an empty map, so callers must test for null. With duplicate keys the later row
		// replaces the earlier one.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			autolog.error("get nmrdatabase service failed");
			return null;
		}              
		List<Role> roleList = nmrDataBase.selectList("select * from t_role;", Role.class.getName(), "Automation");
		
		// The reference is released on this early return as well as on the normal path.
		if (null == roleList || roleList.isEmpty()) {
			logger.error("null == roleList || roleList.isEmpty()");
			Activator.getOsgiContext().ungetService(ref);
			return null;
		}
			
		Map<String, String> roleMap = new HashMap<String, String>();
		for (Role role : roleList) {
			roleMap.put(role.getId(), role.getRoleName());
		}		
		Activator.getOsgiContext().ungetService(ref);
		return roleMap;
	}
	
	public static Map<String, String> getRoleMap2() {
		// Same query as getRoleMap with keys and values swapped: name to id, for turning a chosen
		// role name back into the id kept in a user's roleid. Two roles with the same name leave
		// only the later id in the map.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			autolog.error("get nmrdatabase service failed");
			return null;
		}              
		List<Role> roleList = nmrDataBase.selectList("select * from t_role;", Role.class.getName(), "Automation");
		
		if (null == roleList || roleList.isEmpty()) {
			logger.error("null == roleList || roleList.isEmpty()");
			Activator.getOsgiContext().ungetService(ref);
			return null;
		}
			
		Map<String, String> roleMap = new HashMap<String, String>();
		for (Role role : roleList) {
			roleMap.put(role.getRoleName(), role.getId());
		}		
		Activator.getOsgiContext().ungetService(ref);
		return roleMap;
	}	
	
	public static boolean addUser(User user) {
		// Inserts the user unless a row with the same name and group name exists. In that case
		// only the password is updated, and the existing id is copied into the passed user object,
		// so the caller's object then refers to the stored row. Returns the result of whichever
		// write ran.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		}
		
		// A user is identified here by name plus group name, so one login name can exist once per
		// group. Both parts are escaped before being quoted.
		String selectSql = "select * from t_user where name='" + escapeSql(user.getName()) + "' and groupname='" + escapeSql(user.getGroupName()) + "'";
		User selectUser = (User)nmrDataBase.selectOne(selectSql, User.class.getName(), "Automation");
		
	    boolean result = false;
	    
		StringBuilder sbSql = new StringBuilder();
		if (null == selectUser) {  // insert new record
			// Values are positional and follow t_user's column order: id, name, password, roleid,
			// group name, group id, encryption flag, data password, creation time, two '0' fields,
			// an empty field, phone, real name, data dir, email, and the unquoted
			// publicInformation boolean. The same list appears in importOtherVersionUser and must
			// change with it.
			sbSql.append("INSERT INTO t_user VALUES ('").append(user.getId()).append("', '").append(escapeSql(user.name)).append("', '").append(escapeSql(user.password)).append("', '").append(user.getRoleid()).append("', '").append(escapeSql(user.groupName)).append("', '").append(user.getGroupId()).append("', '").append(user.getDataEncryption()).append("', '").append(escapeSql(user.getDatapwd()))
					.append("', '").append(AutomationUtil.changeDate2String(new Date())).append("', '").append("0").append("', '").append("0").append("', '").append("")
					.append("', '").append(escapeSql(user.getPhoneNum())).append("','").append(escapeSql(user.getRealName())).append("','").append(escapeSql(user.getDataDir())).append("','" + escapeSql(user.getEmail()) +"',"+ user.isPublicInformation()).append(");");
			result = nmrDataBase.executeSql(sbSql.toString(), "Automation");	

			// Follow-up setup runs only after a successful insert. setDefaultDirectory with an
			// empty id inserts a placeholder default directory row, then the user's configs are
			// registered in AutomationConfig.
			if (result) {
				setDefaultDirectory("", user.getId());
				AutomationConfig.GetInstance().addUserConfigs2Map(user);
				AutomationConfig.GetInstance().getAutoUserConfigById(user.getId());  // preload a user config to buffer user configs
			}
			Activator.getOsgiContext().ungetService(ref);
			return result;
		} else {  // update password if user exists
		    // setUserPassword acquires and releases the service on its own and stores its
		    // reference in ref, which the ungetService below then releases.
		    result = setUserPassword(selectUser, user.getPassword());
		    user.id = selectUser.id;  // get related user id
		    Activator.getOsgiContext().ungetService(ref);
		}
		    
		return result;
	}
	
	public static boolean deleteUser(User user, boolean isExt, String dbPath) {
		// Removes the user row, then its t_user_config and t_user_dir rows. This happens in the
		// current database or, when isExt is true, in the external database at dbPath. If the user
		// row delete fails, nothing else is touched and false comes back. Results of the two
		// follow-up deletes are not checked and do not change the return value. Rows in
		// t_user_parameter and t_user_allowexp are left; deleteUserParametersByUserid handles
		// parameters.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		}
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("delete from t_user where id='").append(user.getId()).append("';");
		boolean result = false;
		if (!isExt)
			result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		else
			result = nmrDataBase.executeExtSql(sbSql.toString(), "Automation", dbPath);
		if (!result) {
			Activator.getOsgiContext().ungetService(ref);
			logger.error("failed to execute sql statement:" + sbSql.toString());
			return result;
		}
		
		sbSql = new StringBuilder();
		sbSql.append("delete from t_user_config where userid='").append(user.getId()).append("';");
		if (!isExt)
			nmrDataBase.executeSql(sbSql.toString(), "Automation");
		else
			nmrDataBase.executeExtSql(sbSql.toString(), "Automation", dbPath);
		
		sbSql = new StringBuilder();
		sbSql.append("delete from t_user_dir where userid='").append(user.getId()).append("';");
		if (!isExt)
			nmrDataBase.executeSql(sbSql.toString(), "Automation");
		else
			nmrDataBase.executeExtSql(sbSql.toString(), "Automation", dbPath);
				
		Activator.getOsgiContext().ungetService(ref);
		
		// Only a local delete also drops the user from AutomationConfig; an external delete leaves
		// that map as it is.
		if (!isExt)
			AutomationConfig.GetInstance().removeUserConfig(user);
		
		return result;
	}
	
	public static boolean setUser(User user) {
		// Rewrites these columns of the row with user.id: password, group name, encryption flag,
		// data password, role id, real name, phone, data dir, email and publicInformation. Name
		// and group id are not in the SET list, so changing them needs updateUserInfo.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		}
		String password = user.getPassword();
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("UPDATE t_user SET password='").append(escapeSql(password)).append("', groupname='").append(escapeSql(user.getGroupName())).append("', dataEncryption='").append(user.getDataEncryption()).append("', datapwd='").append(escapeSql(user.getDatapwd())).append("', roleid='").append(user.getRoleid()).append("', realName='" + escapeSql(user.getRealName()) + "', phoneNum='"+ escapeSql(user.getPhoneNum())+"', dataDir='" + escapeSql(user.getDataDir()) + "', email='" + escapeSql(user.getEmail()) 
		        +"',publicinformation="+ user.isPublicInformation()).append(" WHERE ID='").append(user.id).append("';");
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			// the statement holds passwords, so only the user id is logged
			logger.error("failed to execute sql statement to update user {}", user.id);
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;
	}
	
	public static boolean setUserPassword(User user, String password) {
		// Changes only the password of the row matched by user.id. The rest of the object is
		// ignored, so a User holding just an id is enough. The password is stored as passed, with
		// quotes doubled.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		}
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("UPDATE t_user SET password='").append(escapeSql(password)).append("' WHERE id='").append(user.id).append("';");
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			logger.error("failed to execute sql statement to update password of user " + user.id);
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;
	}
	
	public static boolean setUserRole(User user, Role role) {
		// Stores role.getId() as the user's roleid, replacing whatever was there. A
		// comma-separated multi-role value, as read by getUserRole, becomes a single id after this
		// call.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		}       
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("UPDATE t_user SET roleid='").append(role.getId()).append("' WHERE ID='").append(user.id).append("';");
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql.toString());
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;		
	}
	
	public static boolean setDefaultSolvent(String userid, String defaultSolvent) {
		// Updates the user's existing default_solvent config row. If the user has no such row,
		// nothing matches and nothing is inserted, unlike setUserConfig, which inserts missing
		// rows.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		}    
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("UPDATE t_user_config SET VALUE='").append(defaultSolvent).append("' WHERE USERID='").append(userid).append("' and NAME='default_solvent';");
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql.toString());
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;		
	}
	
	public static boolean setDefaultExperiment(String userid, String defaultExperiment) {
		// Same update-only pattern as setDefaultSolvent, for the default_experiment row.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		}    
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("UPDATE t_user_config SET VALUE='").append(defaultExperiment).append("' WHERE USERID='").append(userid).append("' and NAME='default_experiment';");
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql.toString());
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;		
	}
	
	public static boolean addDirectory(String userId, String dir, boolean useDate, boolean useSlot, boolean useGroup, boolean useLoginName) {		
		// Inserts a directory row with a fresh id, the four options written as '1' or '0', and
		// isdefault 'false'. A directory added here is therefore not the default until
		// setDefaultDirectory marks it. Value order is id, user id, directory, date flag, slot
		// flag, default flag, group flag, login-name flag.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		}    
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("insert into t_user_dir values (");
		sbSql.append("'").append(getUUID()).append("', ");
		sbSql.append("'").append(userId).append("', ");
		sbSql.append("'").append(dir).append("', ");
		sbSql.append(useDate ? "'1'" : "'0'").append(", ");
		sbSql.append(useSlot ? "'1'" : "'0'").append(", ");
		sbSql.append("'false'").append(", ");
		sbSql.append(useGroup ? "'1'" : "'0'").append(",");
		sbSql.append(useLoginName ? "'1'" : "'0'").append(")");
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql.toString());
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;		
	}
	
	public static boolean removeDirectory(String UUID) {
		// Deletes one directory by row id. If that row was the default, no other row is marked
		// default here.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		}    
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("delete from t_user_dir where id='").append(UUID).append("';");
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql.toString());
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;				
	}
	
	
	public static boolean setDefaultDirectory(String defaultUUID, String userId) {
		// With a directory id, moves the default flag: first every 'true' row of the user is
		// cleared, then the chosen row is set. Together the two steps keep one default per user
		// when both succeed and defaultUUID belongs to that user. The result returned is that of
		// the second update; a failed first update is only logged.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		}    
			
	    boolean result = false;
	    
		if (!defaultUUID.isEmpty()) {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("UPDATE t_user_dir SET isdefault='false' WHERE userid='" + userId + "' and isdefault='true';");
			result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
			if (!result) {
				logger.error("failed to execute sql statement:" + sbSql.toString());
			}	
			
			sbSql = new StringBuilder();
			sbSql.append("UPDATE t_user_dir SET isdefault='true' WHERE id='").append(defaultUUID).append("';");
			result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		} else { // no user custom dir, just insert one with empty customizeddir			
			String dirSql = "INSERT INTO t_user_dir values " + "('" + getUUID() + "', '" + userId + "', '', 1, 0,'true','0','0')";
			result = nmrDataBase.executeSql(dirSql, "Automation");
		}

		Activator.getOsgiContext().ungetService(ref);
		return result;				
	}
	
	public static boolean removeDirectory(String userId, String customized, boolean useDate, boolean useSlot) {
		// Deletes by content instead of id: rows of the user whose customized dir, date flag and
		// slot flag all match. Several identical rows are all removed. Group and login-name flags
		// take no part in the match.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		} 
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("delete from t_user_dir where userid='").append(userId).append("' and customizeddir='").append(customized).append("' and timedir='").append(useDate ? "1" : "0").append("' and slotdir='").append(useSlot ? "1" : "0").append("';");
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql.toString());
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;					
	}
	
	public static boolean addAllowedExp(User user, String experiment) {
		// Adds one t_user_allowexp row holding the given experiment text under a fresh id. It does
		// not merge into an existing row, while getAllowedExp(String) reads a single row with
		// selectOne.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		}   
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("insert into t_user_allowexp values ('").append(getUUID()).append("', '").append(user.getId()).append("', '").append(experiment).append("');");
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql.toString());
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;							
	}
	
	public static boolean deleteAllowedExp(String UUID) {
		// Deletes one allowexp row by its row id, not by user.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		}   
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("delete from t_user_allowexp where id='").append(UUID).append("';");
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql.toString());
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;							
	}
	
	public static boolean setEjectWhenDequeOver(boolean ejectWhenDequeOver) {
		// Stores the flag as '1' or '0' in the eject_when_deque_over global row. It only updates,
		// so that row has to exist already.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		}   
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("UPDATE t_global_config SET value='").append(ejectWhenDequeOver ? 1 : 0).append("' where name='eject_when_deque_over';");
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql.toString());
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;		
	}

	public static boolean setUserConfig(String configName, String userid, boolean userConfig) {
		// Upserts a user config: a select by user id and name decides between an insert with a
		// fresh id and an update of the value. The boolean is stored as '1' or '0', e.g. true
		// becomes value='1'.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		} 
		
		// first do a query, if nothing query back then do insert, otherwise do update
		String searchSql = "select * from T_USER_CONFIG where userid='" + userid + "' and name='" + configName + "'";
		UserConfig searchConfig = (UserConfig)nmrDataBase.selectOne(searchSql, UserConfig.class.getName(), "Automation");
		
		String sbSql = "";
        String value = userConfig ? "1" : "0";
		if (null == searchConfig) {
			sbSql = "insert into T_USER_CONFIG values('" + getUUID() + "', '" + userid + "', '" + configName + "', '" + value + "')";
		} else { // exists, then do update	
			sbSql =  "UPDATE T_USER_CONFIG SET value='" + value + "' where userId='" + userid + "' and name='" + configName + "'";			
		}
		boolean result = nmrDataBase.executeSql(sbSql, "Automation");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql.toString());
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;	
	}
	
	public static boolean setUserConfig(String configName, String userid, String configValue) {
		// Same upsert as the boolean overload, storing the configValue text as given.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		} 
		
		// first do a query, if nothing query back then do insert, otherwise do update
		String searchSql = "select * from T_USER_CONFIG where userid='" + userid + "' and name='" + configName + "'";
		UserConfig searchConfig = (UserConfig)nmrDataBase.selectOne(searchSql, UserConfig.class.getName(), "Automation");
		
		StringBuilder sbSql = new StringBuilder();
		if (null == searchConfig) {
			sbSql.append("insert into T_USER_CONFIG values('" + getUUID() + "', '" + userid + "', '" + configName + "', '" + configValue + "')");
		} else { // exists, then do update		
			sbSql.append("UPDATE T_USER_CONFIG SET value='" + configValue + "' where userId='" + userid + "' and name='" + configName + "'");			
		}
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql.toString());
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;	
	}   
	
	// @@@@@@ global_config table management
	
	public static GlobalConfig getRootDir() {
		// Returns the whole root_dir global row, or null when the row or the service is missing.
		// Callers read the value from the returned bean.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return null;
		} 
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("select * from t_global_config where name='root_dir';");
		GlobalConfig result = (GlobalConfig)nmrDataBase.selectOne(sbSql.toString(), GlobalConfig.class.getName(), "Automation");
		Activator.getOsgiContext().ungetService(ref);
		return result;		
	}
	
	public static boolean setRootDir(String rootDir) {
		// Updates the existing root_dir row. The single-name setters in this group never insert,
		// unlike updateAutomationGlobalConfig and setGeneralConfig, which add a missing name.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		} 
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("UPDATE t_global_config SET value='").append(rootDir).append("' where name='root_dir';");
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql.toString());
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;		
	}
	
	public static boolean setBrukerRootDir(String brukerRootDir) {
		// Same update-only pattern as setRootDir, for its own global_config name.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		} 
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("UPDATE t_global_config SET value='").append(brukerRootDir).append("' where name='bruker_root_dir';");
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql.toString());
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;		
	}
	
	public static boolean setVarianRootDir(String varianRootDir) {
		// Same update-only pattern as setRootDir, for its own global_config name.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		} 
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("UPDATE t_global_config SET value='").append(varianRootDir).append("' where name='varian_root_dir';");
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql.toString());
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;		
	}
	
	public static boolean setServerIp(String serverIp) {
		// The address text is escaped. The port and timeout setters below write integers, whose
		// digits cannot contain quotes.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		} 
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("UPDATE t_global_config SET value='").append(escapeSql(serverIp)).append("' where name='server_ip';");
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql.toString());
		}
		Activator.getOsgiContext().ungetService(ref);
		
		return result;				
	}
	
	public static boolean setServerPort(int serverPort) {
		// The integer is stored as quoted text, e.g. 8080 becomes value='8080'.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		} 
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("UPDATE t_global_config SET value='").append(serverPort).append("' where name='server_port';");
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql.toString());
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;		
	}
	
	public static boolean setServerTimeout(int serverTimeout) {
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		} 
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("UPDATE t_global_config SET value='").append(serverTimeout).append("' where name='server_timeout';");
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql.toString());
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;		
	}	
	
	public static boolean updateAutomationGlobalConfig(String name, String value) {
		// Upsert for any global_config name: inserts id, name and escaped value when the select
		// finds nothing, otherwise updates the value. The name goes into the SQL unchanged in all
		// three statements, so it is expected to be a plain key.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		}
		String sql = "select * from t_global_config where name = '"+name+"'";
		GlobalConfig globalConfig = (GlobalConfig) nmrDataBase.selectOne(sql, GlobalConfig.class.getName(), "Automation");
		boolean result = false;
		if (globalConfig == null) {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("insert into t_global_config values('" + getUUID() + "','").append(name).append("', '"+escapeSql(value)+"');");
			result = nmrDataBase.executeSql(sbSql.toString(), "Automation");		
			if (!result) {
				logger.error("failed to execute sql statement:" + sbSql.toString());
			}
		}else {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("UPDATE t_global_config SET value='").append(escapeSql(value)).append("' where name='"+name+"';");
			result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
			if (!result) {
				logger.error("failed to execute sql statement:" + sbSql.toString());
			}					
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;
	}
	
	public static List<AllowExp> getAllowedExp(User user) {
		// Returns every allowexp row of the user as beans, or null without the service.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return null;
		} 
		
		List<AllowExp> allowExps = nmrDataBase.selectList("select * from t_user_allowexp where userid='"+ user.getId() + "'", AllowExp.class.getName(), "Automation");
		Activator.getOsgiContext().ungetService(ref);
		return allowExps;
	}

	public static List<String> getAllowedExp(String userId) {
		// Reads one allowexp row of the user and splits its exp column on commas, e.g.
		// "PROTON1,COSYGPQF" gives [PROTON1, COSYGPQF]. No row or an empty exp returns null, not
		// an empty list. The list comes from Arrays.asList, so it has a fixed size and callers
		// cannot add or remove entries.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return null;
		} 
		
		AllowExp allowExps = (AllowExp)nmrDataBase.selectOne("select * from t_user_allowexp where userid='"+ userId + "'", AllowExp.class.getName(), "Automation");
		if (allowExps == null) {
			logger.error("allowExps == null");
			Activator.getOsgiContext().ungetService(ref);
			return null;
		}
		String allExps = allowExps.getExp();
		if (allExps.isEmpty()) {
			logger.error("allExps == null");
			Activator.getOsgiContext().ungetService(ref);
			return null;
		}
		String[] allowExpsArr = allExps.split(",");
		List<String> allowExpList = Arrays.asList(allowExpsArr);		
		Activator.getOsgiContext().ungetService(ref);
		return allowExpList;
	}
		
	public static boolean checkUserExist(String userName) {
		// Matches by name alone across all groups, so it returns true if any group has a user with
		// that name.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		} 
		
		User user = (User)nmrDataBase.selectOne("select * from t_user where name='" + escapeSql(userName) + "';", User.class.getName(), "Automation");
		Activator.getOsgiContext().ungetService(ref);
		
		if (user != null) {
			return true;
		} else {
			return false;
		}
	}
    
    public static User getUserByName(String userName) {
        // Also matches by name only. When several groups share the name, which row comes back is
        // up to selectOne.
        User user = null;
        
        checkNMRDataBaseService();
        if (nmrDataBase == null) {
            logger.error("get nmrdatabase service failed");
            return null;
        } 
        
        String sql = "select * from t_user where name='" + escapeSql(userName) + "'";
        user = (User) nmrDataBase.selectOne(sql, User.class.getName(), "Automation");
                
        Activator.getOsgiContext().ungetService(ref);        
        return user;
    }
    
	public static User getUserById(String userId) {
		// The id is concatenated without escaping; returns null for an unknown id or a missing
		// service.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return null;
		} 
		
		User user = (User)nmrDataBase.selectOne("select * from t_user where id='" + userId + "';", User.class.getName(), "Automation");
		Activator.getOsgiContext().ungetService(ref);
		return user;
	}
	
	public static User getUserByNameAndGroupId(String userName, String groupId) {
		// Narrows the name lookup to one group id. addUser checks name plus group name instead, so
		// both forms identify the same pairing when names and ids correspond.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return null;
		} 
		
		User user = (User)nmrDataBase.selectOne("select * from t_user where name='" + escapeSql(userName) + "' and groupid='" + groupId + "'", User.class.getName(), "Automation");
		Activator.getOsgiContext().ungetService(ref);
		return user;
	}
	

	public static String getUUID() {
		// A random UUID with its hyphens removed, 32 hex characters, used as the primary key of
		// new rows. trim leaves UUID text unchanged.
		return UUID.randomUUID().toString().trim().replaceAll("-", "");
	}	
	
	public static String escapeSql(String value) {
		// Doubles each single quote so text can sit inside a quoted SQL literal: it's becomes
		// it''s. Null passes through as null, and string concatenation then writes it as the text
		// null.
		return value == null ? null : value.replace("'", "''");
	}
	
	// private functions
	private static void checkNMRDataBaseService() {		
		// Looks the service up afresh on every call and stores both the reference and the instance
		// in the static fields. On any failure (no OSGi context, no reference, or no service
		// object) both fields end up null, which is what callers test. Each successful getService
		// adds one usage to the reference, which the caller's ungetService gives back.
		if (Activator.getOsgiContext()== null) {
			ref = null;
			nmrDataBase = null;
			return;
		}			
		ref = Activator.getOsgiContext().getServiceReference(INMRDataBase.class.getName());
		if (ref == null) { 
			nmrDataBase = null;
			return;
		}		
		nmrDataBase = (INMRDataBase)Activator.getOsgiContext().getService(ref);
		if (nmrDataBase == null) {
			ref = null;
			nmrDataBase = null;
			return;			
		}
	}
	
	/**
	 * Builds one multi-row INSERT with a row per name in the list below, each under a fresh id,
	 * e.g. ('id1', 'u', 'APT'),('id2', 'u', 'Bird'); for user u. The row layout matches
	 * addAllowedExp: one experiment per row.
	 */
	private static String buildUserDefaultExpSql(String userid) {
		// default user allowed exps
		final String[] expList = {"APT", "Bird", "Carbon", "Cosyeagp", "Cosyeagppr", "Cosygpprqf", "Cosygpqf", "Cosyprqf",
	               "Cosyprtp", "CPMGt2", "Dept", "Gprofile", "Grecovery", "Heter2dj_qf", "Hmbceagp", "Hmbcgpqf",
	               "Hmqccbitp", "Hmqceagp", "Homo2djqf", "Hsqcbitp", "Hsqceagp", "Hsqcgptp", "Irt1", "Noesyeagp",
	               "Noesygppr1d", "Noesygpprtp", "Noesygptp", "Persat", "Proton", "Pw90-1H", "Roesyeagp", "Roesygptpw3",
	               "Roesyprtp", "S2pul", "StandardC13", "StandardH1", "Tocsyeagp", "Tocsyeagppr", "Tocsyst", "Watergate"};
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("INSERT INTO t_user_allowexp values ");
		for (String exp : expList) {
			sbSql.append("('").append(getUUID()).append("', '").append(userid).append("', '").append(exp).append("'),");
		}
		// Every tuple ends with a comma, so the last comma in the text is the one after the final
		// tuple; deleting it leaves valid SQL before the semicolon.
		int index = sbSql.lastIndexOf(",");
		sbSql.deleteCharAt(index);
		sbSql.append(";");
		return sbSql.toString();
	}
	
	/**
	 * Unlike buildUserDefaultExpSql, writes a single row whose exp column holds the whole
	 * comma-separated default list, the shape getAllowedExp(String) splits. importOtherVersionUser
	 * uses it for users whose source database has no allowexp row.
	 */
	private static String setUserAllowExpsSql(String userid) {
		StringBuilder sbSql = new StringBuilder();
		String defaultAllowExps = "PROTON1,PROTON16,C13PG32,C13PG1024,COSYGPQF,DEPT90,DEPT135,DIPSI2EAGP,F19,HETER2DJ,HMBCGPQF,HMQCETGP,HSQCETGP,HSQCGPTP,HOMO2DJ,NOESYEAGP,N15IG,NOESYGPTP,P31PG,Si29IG,B11,ROESYEAGP,HSQCGPTP_NUS20%";
		sbSql.append("INSERT INTO t_user_allowexp values ");
		sbSql.append("('").append(getUUID()).append("', '").append(userid).append("', '").append(defaultAllowExps).append("');");
		return sbSql.toString();
	}
	
	public static List<Directory> getUserDirs(User user) {
		// Returns all directory rows of the user, default or not, in the order selectList yields
		// them.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return null;
		} 
		
		List<Directory> dirs = nmrDataBase.selectList("select * from t_user_dir where userid='" + user.getId() + "'", Directory.class.getName(), "Automation");
		Activator.getOsgiContext().ungetService(ref);
		return dirs;				
	}
	
	public static boolean setDefaultPriority(String defaultPriority) {
		// Update-only setter for the default_priority global row; the value is written as given.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		}   
		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("UPDATE t_global_config SET value='").append(defaultPriority).append("' where name='default_priority';");
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql.toString());
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;		
	}	
	
	public static boolean checkAutomationUserForUserGroup(String userName) {
		// Reports whether any t_user row with this name exists. The empty-name check runs before
		// the service is acquired, and both failure outcomes are logged to both loggers.
		if (userName.isEmpty()) {
			
			autolog.error("userName.isEmpty()!");
			logger.error("userName.isEmpty()");
			return false;
		}
		//Check if user info exists.
		checkNMRDataBaseService();
		String sql = "select * from t_user where name ='" + escapeSql(userName) +"'";
	    User userInfo = (User)nmrDataBase.selectOne(sql, User.class.getName(), "Automation");
	    if (userInfo == null) {
	        Activator.getOsgiContext().ungetService(ref);
			logger.error("Failed to get user info for " + userName);
			autolog.error("Failed to get user info for " + userName);
	        return false;
	    }
		
	    Activator.getOsgiContext().ungetService(ref);	    
	    return true;
	}
	
	public static boolean addDefaultUser(String username) {
		// Creates an administrator account in the group named Default. The password is set to the
		// user name and the role is the one named admin if found. Encryption is off, and the data
		// dir is the default data path plus the group name plus Automation. addUser does the
		// writing, so an existing user of this name in Default only gets its password reset.
		UserGroup userGroup = AutomationDBUtil.getUserGroupByGroupName("Default");
		if (userGroup == null) {
			logger.error("Failed to get group of 'Default'.");
			UILogs.error("Failed to get group of 'Default'.");
			return false;
		}
		User user = new User();
		user.setId(AutomationDBUtil.getUUID());
		user.setRealName("administrator");
		user.setName(username);
		user.setPassword(username);
		user.setGroupName(userGroup.getGroupName());
		
		String roleId = "";
		List<Role> roleList = getRoleList();
		for (Role role : roleList) {
			// Case-sensitive match on the name admin; the first hit wins. Without such a role,
			// roleid stays "".
			if (role.getRoleName().equals("admin")) {
				roleId = role.getId();
				break;
			}
		}
		user.setRoleid(roleId);
		user.setGroupId(userGroup.getId());
		user.setDataEncryption("0");
		user.setDatapwd("");
		// For a default data path /data this gives /data/Default/Automation.
		user.setDataDir(Utils.getDefaultDataPath() + "/" + userGroup.getGroupName()+ "/Automation");
		user.setPublicInformation(true);
		
		return addUser(user);
	}
	
	public static AccountConfig getAccountConfig(AccountConfig accountConfig) {
		// Finds the stored account config with the same scope as the argument. For accountFor User
		// it matches on user id, for Group on group id. Any other accountFor leaves the SQL empty
		// and returns null, as do a null argument, an empty id or no matching row. Only the scope
		// fields of the argument are read, and the query runs against the Accounting database.
		if (accountConfig == null || accountConfig.getAccountFor().isEmpty()) {
			logger.error("accountConfig == null || accountConfig.getAccountFor().isEmpty()");
			return null;
		}
		
		String checkSql= "";
		if (accountConfig.getAccountFor().equals("User")) {
			String userId = accountConfig.getUserId();
			if (userId.isEmpty()) {
				logger.error("userid is null.");
				return null;
			}
			checkSql = "select * from Accountconfig where accountfor='"+accountConfig.getAccountFor()+"' and userid='"+userId +"'";
		} else if (accountConfig.getAccountFor().equals("Group")) {
			String groupId = accountConfig.getGroupId();
			if (groupId.isEmpty()) {
				logger.error("groupId is null.");
				return null;
			}
			checkSql = "select * from Accountconfig where accountfor='"+accountConfig.getAccountFor()+"' and groupid='"+groupId +"'";
		}
		if (checkSql.isEmpty()) {
			logger.error("checksql is null.");
			return null;
		}
		
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("Failed to get nmrDataBase.");
			return null;
		}
		AccountConfig config = (AccountConfig)nmrDataBase.selectOne(checkSql, AccountConfig.class.getName(), "Accounting");
		Activator.getOsgiContext().ungetService(ref);
		return config;
	}
	
    public static void saveAccountConfig(AccountConfig accountConfig) {
    	// Upsert keyed on getAccountConfig's scope match. A new row gets a fresh id, the
    	// argument's fields in column order, the current time as create time and an empty update
    	// time. An existing row gets new period, prices, currency and update time, keeping its
    	// scope and mode. Times use the pattern yyyy-MM-dd HH:mm:ss.
    	if (accountConfig == null) {
    		logger.error("Account config is null.");
    		return;
    	}
    	
    	// getAccountConfig acquires and releases the service itself before this method acquires it
    	// again below.
    	AccountConfig config = AutomationDBUtil.getAccountConfig(accountConfig);
    	DateTimeFormatter fmTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		LocalDateTime now = LocalDateTime.now();
    	String currentTime = now.format(fmTime);
    	String saveSql="";
    	if (config == null) {
    		saveSql = "insert into accountconfig values ('"+AutomationDBUtil.getUUID() + "','"+accountConfig.getAccountFor() +"', '" + accountConfig.getUserId()+ "','"+ accountConfig.getGroupId() +"', '"
                + accountConfig.getAccountMode() + "','" + accountConfig.getPeriodStart() + "','" + accountConfig.getPeriodEnd()
                + "', '" + accountConfig.getDayPrice() + "', '" + accountConfig.getNightPrice() + "', '" + accountConfig.getCurrency() + "', '" + currentTime +"', '" +"')";
    	} else {
    		saveSql = "update accountconfig set periodstart='"+accountConfig.getPeriodStart()+"' , periodend='"+ accountConfig.getPeriodEnd() 
    				+ "', dayprice='"+ accountConfig.getDayPrice() + "', nightprice='"+ accountConfig.getNightPrice() +
    				"', currency='" + accountConfig.getCurrency() + "', updatetime='" + currentTime +"' where id='"+config.getId()+"'";
    	}
    	
    	checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("Failed to get nmrDataBase.");
			return;
		}
		
		boolean result = nmrDataBase.executeSql(saveSql, "Accounting");
		if (!result) {
			logger.error("Failed to save account config.");
			Activator.getOsgiContext().ungetService(ref);
		}
		Activator.getOsgiContext().ungetService(ref);
    }
	
	public static UserGroup getUserGroupByUser(String userName) {
		// Looks the user up by name, then asks UserUtils for the group with that user's group id.
		// An unknown user gives null. If a name exists in several groups, the group follows
		// whichever row selectOne returns.
		checkNMRDataBaseService();
		String userSql = "select * from t_user where name = '"+escapeSql(userName)+"'";
		User userInfo = (User) nmrDataBase.selectOne(userSql, User.class.getName(), "Automation");
		if (userInfo != null) {
			UserGroup userGroup = UserUtils.getUserGroupByGroupId(userInfo.getGroupId());
			Activator.getOsgiContext().ungetService(ref);
		    return userGroup;
		}else{
			Activator.getOsgiContext().ungetService(ref);
			return null;
		}
	}
	public static UserGroup getUserGroupByGroupName(String groupName) {
		// Reads usergroup from the Global database by exact name; null means no such group.
		checkNMRDataBaseService();
		String groupSql = "select * from usergroup where groupName = '"+groupName+"'";
		UserGroup userGroup = (UserGroup)nmrDataBase.selectOne(groupSql, UserGroup.class.getName(), "Global");
		Activator.getOsgiContext().ungetService(ref);
		if (userGroup != null) {
		    return userGroup;
		}else{
			return null;
		}
	}	

	public static boolean needAccounting(ExpData expData, AccountConfig accountConfig) {
		// Decides whether a finished experiment is charged and, if so, copies the day and night
		// prices into the passed accountConfig, which serves as the output. The user's group
		// config is tried first: if its period contains the experiment's end time, the group
		// prices apply. Otherwise, including when a group config exists but is out of period, the
		// user's own config is checked the same way. Any exception, such as a period string not in
		// yyyy-MM-dd form, returns false.
		try {
			// Periods are stored as day strings, so each end parses to midnight of its day; how
			// the end day itself counts is decided by AutomationUtil.isEffectiveDate.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			//Priority for accounting: group > user > none.
			UserGroup userGroup = AutomationDBUtil.getUserGroupByUser(expData.getUser());
			// getUserGroupByUser has already acquired and released the service; it is acquired
			// again here for the queries below.
			checkNMRDataBaseService();
			if (userGroup != null) {
				String groupId = userGroup.getId();
				String sql = "select * from accountconfig where groupId='"+groupId +"'";
				AccountConfig groupConfig  =  (AccountConfig)nmrDataBase.selectOne(sql, AccountConfig.class.getName(), "Accounting");
				if (groupConfig != null) {
					Date startDate = sf.parse(groupConfig.getPeriodStart());
					Date endDate = sf.parse(groupConfig.getPeriodEnd());
					logger.info("exp finished time="+expData.getEndTime() + " period start="+startDate + " period end="+endDate);
					
					boolean isEffective = AutomationUtil.isEffectiveDate(expData.getEndTime(), startDate, endDate);
					if (isEffective) {
						accountConfig.setDayPrice(groupConfig.getDayPrice());
						accountConfig.setNightPrice(groupConfig.getNightPrice());
		                Activator.getOsgiContext().ungetService(ref);
						return true;
					} 
				}	
			} 
			
			// The user row is needed only for its id, which keys the user-level account config; it
			// is found by name and the experiment's group id.
			String userSql = "select * from T_USER where name='"+expData.getUser() + "' and groupId='"+expData.getUserGroupId()+"'";
			User user = (User)nmrDataBase.selectOne(userSql, User.class.getName(), "Automation");
			if (user == null) {
				Activator.getOsgiContext().ungetService(ref);
				logger.error("Failed to get user("+expData.getUser()+").");
				return false;
			}
			
			String accountConfigSql = "select * from accountconfig where userId = '"+user.getId()+"'";
			AccountConfig userConfig =  (AccountConfig)nmrDataBase.selectOne(accountConfigSql, AccountConfig.class.getName(), "Accounting");
			if (userConfig!= null) {
				Date startDate = sf.parse(userConfig.getPeriodStart());
				Date endDate = sf.parse(userConfig.getPeriodEnd());
				boolean isEffective = AutomationUtil.isEffectiveDate(expData.getEndTime(), startDate, endDate);
				if (isEffective) {
					accountConfig.setDayPrice(userConfig.getDayPrice());
					accountConfig.setNightPrice(userConfig.getNightPrice());
		            Activator.getOsgiContext().ungetService(ref);
					return true;
				} 
			}
			Activator.getOsgiContext().ungetService(ref);
			return false;
		} catch(Exception e) {
			logger.error(e.getMessage());
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
	}	
	
	public static boolean saveAccountingRecords(AccountingRecord record) {
		// Inserts one accounting record with an explicit column list, so any column not named
		// keeps the table's default. Only the real name is escaped.
		checkNMRDataBaseService();
		String accountSql = "insert into accountingrecord(username, groupname,nmrpath, experiment, starttime, endtime, dayprice, nightprice, charge, createtime, ispayment, paytime, isremove, removetime, slotno, exptimes, realName) values('" + record.getUserName() + "', '"+ record.getGroupName() +"','" 
				+ record.getNmrpath() + "', '" + record.getExperiment() + "', '" + record.getStartTime() + "', '" + record.getEndTime() + "','"
		        + record.getDayPrice() + "', '" + record.getNightPrice() + "', '" + record.getCharge() + "', '" + record.getCreateTime() + "', '" + record.getIsPayment()
		        +"', '" + record.getPayTime() + "', '"+ record.getIsRemove() + "', '" + record.getRemoveTime() + "', '" + record.getSlotNo() + "' , '" + record.getExpTimes()  + "','"+escapeSql(record.getRealName())+"')";
		boolean isSave = nmrDataBase.executeSql(accountSql, "Accounting");
		if (!isSave) {
			logger.error("Failed to save accounting records.");
		}
		Activator.getOsgiContext().ungetService(ref);
		return isSave;
	}
	
	public static boolean removeAccountingRecords(AccountingRecord record, String removeDate) {
		// Deletes, rather than flags, every record created up to the end of removeDate. The date
		// gets 23:59:59 appended and is parsed with yyyy-M-d HH:mm:ss, which also accepts
		// one-digit months and days.
		checkNMRDataBaseService();
		String delSql = "delete from accountingrecord where createtime <= PARSEDATETIME('"+removeDate+" 23:59:59', 'yyyy-M-d HH:mm:ss')";
		boolean ok = nmrDataBase.executeSql(delSql, "Accounting");
		Activator.getOsgiContext().ungetService(ref);
		return ok;
	}
	
	public static List<AccountingRecord> getAccountingRecords(String params) {
		// Returns records not flagged removed, newest created first. params is appended after
		// "and" as a raw SQL condition, e.g. username='x' gives ...where isRemove='0' and
		// username='x' order by createtime desc. An empty params adds nothing, and a null one
		// throws on isEmpty.
		checkNMRDataBaseService();
		String sql = "select * from accountingrecord where isRemove='0'";
		if (!params.isEmpty()) { 
			sql += " and "+ params;
		}
		sql += " order by createtime desc";
		return nmrDataBase.selectList(sql, AccountingRecord.class.getName(), "Accounting");
	}
	
	public static void updateAccountRecordsInfo(List<String> updateList, String type) {
		// Flags exphistory rows by id in one batch. Type updatepayment sets ispayment to 1 and
		// paytime to now; type deleterecords sets isremove to 1 and removeTime to now. Any other
		// type returns without writing. One UPDATE is built per id.
		if (updateList == null || updateList.isEmpty()){
			logger.error("the updateList is null.");
			return;
		}
		String[] sqls = new String[updateList.size()];
		String columnName="";
		String updateName = "";
		if (type.equals("updatepayment")) {
			columnName = "ispayment";
			updateName = "paytime";
		} else if (type.equals("deleterecords")) {
			columnName = "isremove";
			updateName = "removeTime";
		} else return;
		// The timestamp is taken once, so every row in one call gets the same pay or remove time.
		SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String dateString = formatter.format(date);
		for (int i=0; i< updateList.size(); i++) {
		    sqls[i] = "update exphistory set " + columnName + "='"+ "1', " + updateName +"='" + dateString + "'"
				+ " where id='" + updateList.get(i) + "'";
		}	
		nmrDataBase.executeBatchSql(sqls, "Accounting");
		Activator.getOsgiContext().ungetService(ref);
		return;
	}
	
	public static void unpaidRecord(List<String> unpaidIdList) {
		// Undoes updatepayment for the given exphistory ids in one batch: ispayment goes back to
		// '0' and paytime to an empty string.
		if (unpaidIdList == null || unpaidIdList.isEmpty()){
			logger.error("the updateList is null.");
			return;
		}
		String[] sqls = new String[unpaidIdList.size()];
		for (int i=0; i< unpaidIdList.size(); i++) {
		    sqls[i] = "update exphistory set ispayment ='0', paytime='' where id='" + unpaidIdList.get(i) + "'"; 
		}
		nmrDataBase.executeBatchSql(sqls, "Accounting");
		Activator.getOsgiContext().ungetService(ref);
		return;
	}
	
	public static boolean checkUserConfig(String userId) {
		// True when the user has at least one t_user_config row; an empty id returns false before
		// any query.
		if (userId.isEmpty()) {
			logger.error("user id is empty!");
			return false;
		}
		List<UserConfig> userConfigs = nmrDataBase.selectList("select * from t_user_config where userid='" + userId + "'", UserConfig.class.getName(), "Automation");
		if (userConfigs != null && !userConfigs.isEmpty()) {
			return true;
		}
		return false;
	}
	
	public static String[] getUserGroups() {
		// Group names from the Global usergroup table in selectList order. No groups yield an
		// empty array, so this method does not return null.
		String[] userGroups = new String[0];
		String groupsSql = "select * from usergroup";
		List<UserGroup> groups = nmrDataBase.selectList(groupsSql, UserGroup.class.getName(), "Global");
		if (groups == null || groups.isEmpty()) {
			logger.error("groups == null || groups.isEmpty()");
			return new String[0];
		}
		userGroups = new String[groups.size()];
			
		for (int i=0; i< groups.size(); i++) {
			UserGroup userGroup = groups.get(i);
			userGroups[i] = userGroup.getGroupName();
		}
		return userGroups;		
	}
	
	public static Map<String, String> getUserGroupMap() {
		// Maps group id to group name; returns null, not an empty map, when no groups exist.
		String groupsSql = "select * from usergroup";
		List<UserGroup> groups = nmrDataBase.selectList(groupsSql, UserGroup.class.getName(), "Global");
		if (groups == null || groups.isEmpty()) {
			logger.error("groups == null || groups.isEmpty()");
			return null;
		}
			
		Map<String, String> groupMap = new HashMap<String, String>();
		for (UserGroup group : groups) {
			groupMap.put(group.getId(), group.getGroupName());
		}		
		return groupMap;				
	}
	
	public static Map<String, String> getGroupMap() {
		// Reverse of getUserGroupMap: group name to id, with a later duplicate name replacing an
		// earlier one.
		String groupsSql = "select * from usergroup";
		List<UserGroup> groups = nmrDataBase.selectList(groupsSql, UserGroup.class.getName(), "Global");
		if (groups == null || groups.isEmpty()) {
			logger.error("groups == null || groups.isEmpty()");
			return null;
		}
			
		Map<String, String> groupMap = new HashMap<String, String>();
		for (UserGroup group : groups) {
			groupMap.put(group.getGroupName(), group.getId());
		}		
		return groupMap;				
	}
	
	public static boolean addRole(Role role) {
		// Inserts a role with a new id. Boolean flags are concatenated inside quotes, so they are
		// stored as the text 'true' or 'false'. The generated id is not written back into role.
		// Name and description are escaped; the other values go in as they are.
		String id = UUID.randomUUID().toString().replaceAll("-", "");
		String roleSql = "insert into t_role (id, roleName, roleDesc,editParamsType, enablePerference,enablePriority,enableDelExps,enableClearDone,startAllExps,stopAllExps,enablePause,enableAccountRecord,defaultExp,defaultSolvent,allowExps, allowEditParams, enableOpenAllExps) values ('"+id+"', '"+escapeSql(role.getRoleName())+"', '"+escapeSql(role.getRoleDesc()) +"', '"+role.getEditParamsType()+"', '"+role.isEnablePerference()+"', '"+role.isEnablePriority()+"','"+role.isEnableDelExps()+"','"+role.isEnableClearDone()+"','"+role.startAllExps+"','"+role.stopAllExps+"','"+role.isEnablePause()+"','"+role.isEnableAccountRecord()+"','"+role.getDefaultExp()+"','"+role.getDefaultSolvent()+"','"+role.getAllowExps()+"','"+role.getAllowEditParams()+"','"+role.isEnableOpenAllExps()+"');";
		return nmrDataBase.executeSql(roleSql, "Automation");
	}
	
	public static boolean updateRoleInfo(Role role) {
		// Updates description, edit type, the enable flags, start/stop flags, defaults, allowExps,
		// allowEditParams and enableOpenAllExps of the role with this id. The role name and
		// permissions are left alone; updateRolePermissions writes permissions. A null id returns
		// false without SQL.
		if (role.getId() != null) {
			String sql = "update t_role set roleDesc='"+escapeSql(role.getRoleDesc())+"',editParamsType='"+role.getEditParamsType()
					+"', enablePerference='"+ role.isEnablePerference()
					+"', enablePriority='"+ role.isEnablePriority()
					+"',enableDelExps='"+ role.isEnableDelExps()
					+"',enableClearDone='"+role.isEnableClearDone()
					+"',startAllExps='"+role.isStartAllExps()
					+"',stopAllExps='"+role.isStopAllExps()
					+"',enablePause='"+ role.isEnablePause()
					+"',enableAccountRecord='"+ role.isEnableAccountRecord()
					+"',defaultExp='"+ role.getDefaultExp()
					+"',defaultSolvent='"+ role.getDefaultSolvent()
					+"',allowExps='"+ role.getAllowExps()
					+"',allowEditParams='"+ role.getAllowEditParams()+"',"
					+ "enableOpenAllExps='"+ role.isEnableOpenAllExps()+"'"
							+ " where id='"+role.getId()+"'";
			return nmrDataBase.executeSql(sql, "Automation");
		}
		return false;
	}
	
	public static boolean deleteRole(String roleId) {
		// Removes only the t_role row. Users whose roleid still lists this id keep it, and
		// getUserRole then skips it as missing.
		String roleSql = "delete from t_role where id='"+roleId+"';";
		return nmrDataBase.executeSql(roleSql, "Automation");
	}
	
	public static List<String> getAllPermissions(){
		// Permission names in createtime order, the order addPermissions stamps. A null query
		// result gives an empty list.
		List<String> permissions = new ArrayList<String>();

		String sql = "select * from t_permissions order by createtime asc";
		List<Permissions> permissionList = nmrDataBase.selectList(sql, Permissions.class.getName(), "Automation");
		if (permissionList == null) {
			return permissions;
		}
		for (Permissions permis : permissionList) {
			permissions.add(permis.getPermissionName());
		}		
		return permissions;
	}
	
	public static List<Permissions> getAllPermissionsList(){
		// Same query as getAllPermissions but returns the beans, or null when selectList returns
		// null.
		String sql = "select * from t_permissions order by createtime asc";
		List<Permissions> permissionList = nmrDataBase.selectList(sql, Permissions.class.getName(), "Automation");
		if (permissionList == null) {
			return null;
		}
		
		return permissionList;
		
	}
	
	public static boolean checkRoleExist(String roleName) {
		// Exact name match on t_role; the name is escaped before quoting.
		String sql = "select * from t_role where rolename='"+escapeSql(roleName)+"'";
		Role role = (Role)nmrDataBase.selectOne(sql, Role.class.getName(), "Automation");
		if (role != null) {
			return true;
		}
		return false;
	}	
	
	public static String[] getAllRolesName(){
		// All role names in selectList order; a null result gives an empty array.
		String sql = "select * from t_role";
		List<Role> roles = nmrDataBase.selectList(sql, Role.class.getName(), "Automation");
		if (roles == null) {
			return new String[0];
		}
		String[] roleArr = new String[roles.size()];
		for (int i=0; i< roles.size(); i++) {
			roleArr[i] = roles.get(i).getRoleName();
		}
		return roleArr;
	}
	
	public static Map<String, String> getAllRoleInfoes(){
		// Maps role name to id, with an empty map rather than null on failure.
		// importOtherVersionUser uses it to find the admin and General ids.
		Map<String, String> roleMaps = new HashMap<String, String>();
		String sql = "select * from t_role";
		List<Role> roles = nmrDataBase.selectList(sql, Role.class.getName(), "Automation");
		if (roles == null) {
			return roleMaps;
		}
		for (Role role : roles) {
			roleMaps.put(role.getRoleName(), role.getId());
		}
		return roleMaps;
	}
	
	public static Role getRoleByRoleName(String roleName) {
		String sql = "select * from t_role where roleName='"+escapeSql(roleName)+"'";
		Role role = (Role)nmrDataBase.selectOne(sql, Role.class.getName(), "Automation");
		if (role != null) {
			return role;
		}
		return null;
	}
	
	public static Role getRoleById(String roldId) {
		String sql = "select * from t_role where id='"+roldId+"'";
		Role role = (Role)nmrDataBase.selectOne(sql, Role.class.getName(), "Automation");
		if (role != null) {
			return role;
		}
		return null;
	}	
	
	public static List<Role> getRolesById(String roldId) {
		// Splits a comma list of ids and returns the roles found, in the listed order, skipping
		// missing ids. An empty string gives null, whereas getUserRolesByRoleId gives an empty
		// list.
		if (roldId.isEmpty()) {
			return null;
		}
		String[] roleIdArr = roldId.split(",");
		List<Role> roles = new ArrayList<Role>();
		for (int i=0; i< roleIdArr.length; i++) {
			String sql = "select * from t_role where id='"+roleIdArr[i]+"'";
			Role role = (Role)nmrDataBase.selectOne(sql, Role.class.getName(), "Automation");
			if (role != null) {
				roles.add(role);
			}
		}
		return roles;
	}		
	
	public static String getRoleNameById(String roldId) {
		// Takes a single id; a comma list is not split here, so getUserRole handles that form.
		// Empty input or no row gives "", not null.
		if (roldId.isEmpty()) {
			return "";
		}
		String sql = "select * from t_role where id='"+roldId+"'";
		Role role = (Role)nmrDataBase.selectOne(sql, Role.class.getName(), "Automation");
		if (role != null) {
			return role.getRoleName();
		}
		return "";
	}	
	
    public static void updateRolePermissions(Map<String, List<String>> rolePermissionMap) {
    	// For each role-name key, joins its permission list with commas, so [run, view] becomes
    	// "run,view". That string is written to the permissions column of the role with that name.
    	// A null or empty list writes an empty string, which clears the role's permissions. The
    	// executeSql results are ignored, so the caller gets no success flag.
    	if (rolePermissionMap == null || rolePermissionMap.isEmpty()) {
    		return;
        }
    	for (String role : rolePermissionMap.keySet()) {
    		StringBuffer buffer = new StringBuffer("");
    		List<String> perms = rolePermissionMap.get(role);
    		if (perms != null && !perms.isEmpty()) {
    			for (int i=0; i< perms.size(); i++) {
    				// The last item gets no trailing comma.
    				if (i == perms.size() - 1) {
    					buffer.append(perms.get(i));
    				}else {
    					buffer.append(perms.get(i)+",");
    				}
    			}
    		}    		
    		String sql = "update t_role set permissions ='"+buffer.toString()+"' where roleName='"+escapeSql(role)+"'";  
    		nmrDataBase.executeSql(sql, "Automation");
    	}
    }
    
    public static boolean updateUserParameter(UserParameter userParameter) {
    	// Replaces the parameter string on the user's t_user_parameter row; null input returns
    	// false.
    	if (userParameter == null) {
    		return false;
    	}
    	String sql = "update t_user_parameter set parameter ='"+userParameter.getParameter()+"' where userid='"+userParameter.getUserid()+"'";
    	return nmrDataBase.executeSql(sql, "Automation");
    }
    
    public static boolean addUserParameter(UserParameter userParameter) {
    	// Inserts a parameter row only when the user has none. If getUserParametersByUserId finds
    	// a row, it returns true without writing, so an existing list is never overwritten here;
    	// updateUserParameter changes it.
    	if (userParameter == null) {
    		return false;
    	}
		String id = UUID.randomUUID().toString().replaceAll("-", "");
		List<String> userParameters = AutomationDBUtil.getUserParametersByUserId(userParameter.getUserid());
		if (userParameters != null && userParameters.size() != 0) {
			return true;
		}
    	String sql = "insert into t_user_parameter(id,userid,parameter) values ('"+id+"','"+userParameter.getUserid()+"','"+userParameter.getParameter()+"')";
    	return nmrDataBase.executeSql(sql, "Automation");
    }
    
    public static List<Parameter> getAllParameter(){
    	String sql = "select * from t_parameter";
    	List<Parameter> parameterList = nmrDataBase.selectList(sql, Parameter.class.getName(), "Automation");
    	if (parameterList != null) {
			return parameterList;
		}    	
    	return null;
    }
    
    public static List<Parameter> getAllParameterNotDefault(){
    	// Type 2 rows are the ones addParameter creates and the only ones deleteParameter removes.
    	String sql = "select * from t_parameter where type = 2";
    	List<Parameter> parameterList = nmrDataBase.selectList(sql, Parameter.class.getName(), "Automation");
    	if (parameterList != null) {
			return parameterList;
		}    	
    	return null;
    }
        
    public static List<String> getAllParametersName(){
    	List<String> parameters = new ArrayList<String>();
    	
    	List<Parameter> parameterList = getAllParameter();
    	if (parameterList != null) {
			for (Parameter permis : parameterList) {
				parameters.add(permis.getName());
			}		
			return parameters;
		}    	
    	return parameters;
    }

    public static List<String> getAllDefaultParameters(){
    	// Type '1' rows make up the default list that updateAdminRolePermissions, addExtUser and
    	// importOtherVersionUser hand to users, joined by commas.
    	List<String> parameters = new ArrayList<String>();
    	String sql = "select * from t_parameter where type = '1'";
    	List<Parameter> parameterList = nmrDataBase.selectList(sql, Parameter.class.getName(), "Automation");
    	if (parameterList == null) {
			return parameters;
		}
		for (Parameter permis : parameterList) {
			parameters.add(permis.getName());
		}		
		return parameters;
    	
    }
    
    public static List<String> getUserParametersByUserName(String username){
    	// An unknown name becomes a null id, which getUserParametersByUserId turns into null.
    	User user = AutomationDBUtil.getUserByName(username);
    	return getUserParametersByUserId(user == null ? null : user.getId());
    }
    
    public static String getUserParametersByUsername(String username){
    	// Returns the raw comma-separated parameter string, while getUserParametersByUserName
    	// splits it into a list; the two method names differ only in letter case.
    	if (username == null) {
    		return null;
    	}
    	User user = AutomationDBUtil.getUserByName(username);
    	if (user == null) {
    		return null;
    	}
    	String sql = "select * from t_user_parameter where userid = '"+user.getId()+"'";
    	UserParameter userParameter = (UserParameter) nmrDataBase.selectOne(sql, UserParameter.class.getName(), "Automation");
		if (userParameter != null) {
			return userParameter.getParameter();
		}
		return null;
    }
    
    public static List<String> getUserParametersByUserId(String userId){
    	// Splits the row's parameter string on commas into a fixed-size Arrays.asList list; no row
    	// or a null id gives null. An empty stored string yields a one-element list holding "",
    	// because String.split returns the whole input when no separator occurs. addUserParameter
    	// treats that as an existing row.
    	if (userId == null) {
    		return null;
    	}
    	String sql = "select * from t_user_parameter where userid = '"+userId+"'";
    	UserParameter userParameter = (UserParameter) nmrDataBase.selectOne(sql, UserParameter.class.getName(), "Automation");
		if (userParameter != null) {
			return Arrays.asList(userParameter.getParameter().split(","));
		}
		return null;
    }
    
    public static boolean deleteUserParametersByUserid(String userId, boolean isExt, String dbPath) {
    	// Deletes the user's parameter rows in the current database, or in the external one at
    	// dbPath when isExt is true, mirroring deleteUser.
    	if (userId == null) {
    		return false;
    	}
    	String sql = "delete from t_user_parameter where userid = '"+userId+"'";
    	if (!isExt) {
        	return nmrDataBase.executeSql(sql, "Automation");
        }else {
        	return nmrDataBase.executeExtSql(sql, "Automation", dbPath);
        }  
    }
    
    public static boolean checkParameter(String parameter) {
    	// Exact, case-sensitive name match against parameters of both types, read fresh from the
    	// database on each call.
    	return getAllParametersName().contains(parameter);
    }
    
    public static void updateAdminRolePermissions() {
    	// Gives the user named admin the full default parameter list joined with commas, e.g.
    	// defaults P1 and P2 give "P1,P2". Through addUserParameter this only takes effect when
    	// admin has no parameter row yet. A missing admin user makes getUserByName return null and
    	// getId throw, so the user has to exist.
    	UserParameter userParameter = new UserParameter();
    	userParameter.setUserid(AutomationDBUtil.getUserByName("admin").getId());
    	userParameter.setParameter(String.join(",", AutomationDBUtil.getAllDefaultParameters()));
    	AutomationDBUtil.addUserParameter(userParameter);
    }
    
    public static int addParameter(Parameter parameter) {
    	// Returns 1 when a new type 2 parameter is inserted, 0 for a null argument or a failed
    	// insert, and -1 when the name already exists. checkParameter runs the duplicate test
    	// against all existing names.
    	if (parameter == null) {
    		return 0;
    	}
    	if (!checkParameter(parameter.getName())) {
    		String id = UUID.randomUUID().toString().replaceAll("-", "");
    		String sql = "insert into t_parameter (id,name,type,description) values ('"+id+"' , '"+parameter.getName()+"', '2','"+parameter.getDescription()+"');";		
    		return nmrDataBase.executeSql(sql, "Automation")? 1:0;
    	}else {
    		return -1;
		}    	
    }
    
    public static boolean deleteParameter(String parameterId) {
    	// Only type 2 rows match, so a default parameter's id leaves the table unchanged.
    	if (parameterId==null) {
    		return false;
    	}
    	String sql = "delete from t_parameter where id='"+parameterId+"'and type = '2'";
    	return nmrDataBase.executeSql(sql, "Automation");
    }
    
    public static boolean updateParameter(Parameter parameter) {
    	// Renames and redescribes a parameter by id, whatever its type; an empty id or null
    	// argument returns false.
    	if (parameter == null||parameter.getId().isEmpty()) {
    		return false;
    	}
    	String sql = "update t_parameter set name = '"+ parameter.getName()+"', description = '"+parameter.getDescription()+"' where id = '"+parameter.getId()+"'";
    	return nmrDataBase.executeSql(sql, "Automation");
    }
    
    public static boolean deleteParameterGroupById(String id) {
		// Deletes from t_parameter_list, a separate table from t_parameter, by row id.
		if (id==null) {
			return false;
		}
		String sql = "delete from t_parameter_list where id = '"+id+"'";
		return nmrDataBase.executeSql(sql, "Automation");
    }
    
    public static boolean setGeneralConfig(String name, String value) {
    	// Same upsert as updateAutomationGlobalConfig, except that the value is written without
    	// escapeSql, so it has to contain no single quote.
    	checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		}
		
		String searchSql = "select * from t_global_config where name='"+name+"'";
		GlobalConfig searchConfig = (GlobalConfig)nmrDataBase.selectOne(searchSql, GlobalConfig.class.getName(), "Automation");
		String sql = "";
	    if (searchConfig == null) {
	    	sql = "insert into t_global_config values('" + getUUID() + "', '" + name + "', '" + value + "')";
        } else { // exists, then do update	
        	sql = "UPDATE t_global_config SET value='" + value + "' where name='"+name+"'";
        }
	    boolean result = nmrDataBase.executeSql(sql.toString(), "Automation");
	    if (!result) {
	    	logger.error("failed to execute sql statement:" + sql);
	    }
	    Activator.getOsgiContext().ungetService(ref);
	    return result;
    }
    
    public static boolean updateUserConfig(String userid, String name, String value) {
		// Another user-config upsert, taking user id, name and value in that order. It logs every
		// call at info level and copies failures to the automation log.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			autolog.error("get nmrdatabase service failed");			
			return false;
		} 
		
		logger.info("userid="+userid + " name ="+name +" value ="+ value);
		// first do a query, if nothing query back then do insert, otherwise do update
		String searchSql = "select * from T_USER_CONFIG where userid='" + userid + "' and name='" + name + "'";
		UserConfig searchConfig = (UserConfig)nmrDataBase.selectOne(searchSql, UserConfig.class.getName(), "Automation");
		
		StringBuilder sbSql = new StringBuilder();
		if (null == searchConfig) {
			sbSql.append("insert into T_USER_CONFIG values('" + getUUID() + "', '" + userid + "', '" + name + "', '" + value + "')");
		} else { // exists, then do update		
			sbSql.append("UPDATE t_user_config SET VALUE='").append(value).append("' WHERE USERID='").append(userid).append("' and NAME='" + name + "';");			
		}
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql.toString());
			autolog.error("failed to execute sql statement:" + sbSql.toString());
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;	
    }
    
    
    public static boolean saveExpHistory(ExpRecord record) {
    	// Writes one finished experiment to exphistory in the Accounting database: identity, user
    	// and group, dates and paths, instrument-control booleans as 'true' or 'false', flag
    	// strings, accounting values and run length. Prices and charge stay empty unless
    	// accounting is enabled and needAccounting finds a group or user config that applies.
    	// Payment and removal fields always start as unpaid and not removed. createdate gets the
    	// end date string, which getExpHistory sorts on.
    	checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		}
		ExpData expData = record.getExpData();
		String id = UUID.randomUUID().toString().replaceAll("-", "");
		// An unknown group id gives an empty group name instead of stopping the insert.
		UserGroup userGroup = UserUtils.getUserGroupByGroupId(record.getExpData().getUserGroupId());
		String groupName = null == userGroup ? "" : userGroup.getGroupName();
		String isInstCtrl = expData.isInstCtrl() ? "true" : "false";
		String tune = expData.isTune() ? "true" : "false";
		String shim = expData.isShim() ? "true" : "false";
		String lock = expData.isLock() ? "true" : "false";
		String gain = expData.isGain() ? "true" : "false";
		String idDayTimeExp = expData.isDayTimeExp() ? "true" : "false";
		String isDayNightModeExp = expData.isDayNightModeExp() ? "true" : "false";		
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("insert into exphistory (id, code, number, status, user, groupname, createdate, directory, name, file, solvent,"
				+ "experiment, title, instctrl, tune, shim, lock, gain, shimflag, dataprocflag, instctrlflag, startdate, enddate, remark, exptype,"
				+ "isDayTimeExp, isDayNightModeExp,  dayprice, nightprice, charge, ispayment, paytime, isremove,  removetime, exptimes, realName) values ");
		sbSql.append("(");
		sbSql.append("'" + id + "', '" + expData.getCode() + "', '" + expData.getSlot() + "', '" + expData.getStatus()+"'," );
		sbSql.append("'" + expData.getUser() + "', '" + groupName + "', '" + expData.getEndDateString() + "', '" + expData.getDir() + "',") ;
		sbSql.append("'" + expData.getName() + "', '" + expData.getExpno() + "', '" + expData.getSolvent() + "', '" + record.getExpData().getExperiment()+"'," );
		sbSql.append("'" + expData.getTitle() + "', '" + isInstCtrl + "', '" + tune + "', '" + shim+"','"  + lock + "','" + gain+"'," );
		sbSql.append("'" + expData.getAfterGradShimFlags() + "', '" + expData.getDataProcFlags() + "', '" + expData.getInstCtrlFlags() +"', '" + expData.getStartDateString() +"','" + expData.getEndDateString()+"','"+record.getRemark()+"'," ) ;
		sbSql.append("'" + record.getExpType() +"', '" + idDayTimeExp + "', '" + isDayNightModeExp+"'," );
		
		String dayPrice = "";
		String nightPrice ="";
		String charge ="";
		String ispayment = "0";
		String paytime = "";
		String isremove = "0";
		String removeTime ="";
		// Run length in whole seconds. A start at 10:00:00 and an end at 10:05:30 differ by 330000
		// ms, giving 330, which changeSecond2String formats.
		String exptimes = AutomationUtil.changeSecond2String((expData.getEndTime().getTime()-expData.getStartTime().getTime())/1000);
		// The enable flag is compared with the string "1"; any other value skips accounting and
		// leaves the three price fields empty.
		if (AutomationConfig.GetInstance().getEnableAccount().equals("1")) {
			AccountConfig accountConfig = new AccountConfig();
			boolean needAccounting = AutomationDBUtil.needAccounting(expData, accountConfig);
			if (needAccounting) {
				dayPrice = accountConfig.getDayPrice();
				nightPrice = accountConfig.getNightPrice();			
				// The double from calPayMoney is stored with String.valueOf, so 12.5 becomes
				// "12.5".
				double payMoney = AutomationUtil.calPayMoney(dayPrice, nightPrice, expData.getStartDateString(), expData.getEndDateString()); 
				charge = String.valueOf(payMoney);
			}
		}
		String realName = "";
		User expUser = getUserByName(expData.getUser());
		if (expUser != null) {
			realName = expUser.getRealName();
		}
		// Values must follow the column list above: dayprice, nightprice, charge, ispayment,
		// paytime, isremove, removetime, exptimes, realName. Only realName is escaped.
		sbSql.append("'"+ dayPrice+ "', '"+ nightPrice+ "', '"+ charge+ "', '"+ ispayment+ "', '" + paytime+ "', '" + isremove+ "', '"+ removeTime +"','"+ exptimes+"','"+escapeSql(realName)+"'");
		sbSql.append(")");
		boolean result = nmrDataBase.executeSql(sbSql.toString(), "Accounting");
		if (!result) {
			logger.error("failed to execute sql statement:" + sbSql);
		}
		Activator.getOsgiContext().ungetService(ref);
		return result;	
    }
    
    public static List<ExpHistory> getExpHistory(String params, int limit, boolean isDesc) {
    	// Appends params as a raw condition and sorts by createdate in the chosen direction. LIMIT
    	// is added only for a positive limit: params user='a', limit 10 and isDesc true give
    	// ...and user='a' order by createdate desc LIMIT 10. Zero or a negative limit returns all
    	// matches.
    	checkNMRDataBaseService();
    	String sql = "select * from exphistory where isRemove='0'"; // deleted history will be omitted
    	if (!params.isEmpty()) {
    		sql += " and " + params;
    	}
    	if (isDesc) {
    		sql += " order by createdate desc";
    	}else {
    		sql += " order by createdate asc";
		}
    	
    	if(limit > 0) {
            sql += " LIMIT " + limit;
        } 
    	
    	return nmrDataBase.selectList(sql, ExpHistory.class.getName(), "Accounting");
    }
    
    public static List<ExpHistory> getExpHistoryList() {
    	// Unlike getExpHistory, includes rows flagged removed; the row count is capped by
    	// AutomationConfig's max history size.
    	checkNMRDataBaseService();
    	int maxShowSize = AutomationConfig.GetInstance().getMaxExpHisSize();
    	String sql = "select * from exphistory order by createdate desc limit "+maxShowSize;
		return nmrDataBase.selectList(sql, ExpHistory.class.getName(), "Accounting");
    }

    public static boolean updateUserPWD(String username, String pwd) {
    	// Sets the password by name rather than id, so every group's user with this name gets it.
    	// An empty name or password returns false before any SQL.
    	if (username.isEmpty() || pwd.isEmpty()) {
    		return false;
    	}
    	String sql = "update t_user set password='"+ escapeSql(pwd)+"' where name='"+ escapeSql(username)+ "'";
    	checkNMRDataBaseService();
		return nmrDataBase.executeSql(sql, "Automation");
    }
    
    public static boolean updateUserConfigs(Map<String, String> params, String userid, String url) {
		// Upserts several configs of one user in the external database at url. For each map entry,
		// a select against url decides between insert and update, and all statements then go to
		// executeExtBatchSql together. An empty map produces an empty statement array. Only the
		// batch result is checked.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		} 
		String[] sqls = new String[params.size()];
		int index =0;
		for (String configName : params.keySet()) {
		    String searchSql = "select * from T_USER_CONFIG where userid='" + userid + "' and name='" + configName + "'";
		    UserConfig searchConfig = (UserConfig)nmrDataBase.selectExtOne(searchSql, UserConfig.class.getName(), "Automation", url);
		
		    StringBuilder sbSql = new StringBuilder();
		    if (null == searchConfig) {
			    sbSql.append("insert into T_USER_CONFIG values('" + getUUID() + "', '" + userid + "', '" + configName + "', '" + params.get(configName) + "')");
		    } else { // exists, then do update		
			    sbSql.append("UPDATE T_USER_CONFIG SET value='" + params.get(configName)  + "' where userId='" + userid + "' and name='" + configName + "'");			
		    }
		    sqls[index] = sbSql.toString();
		    index ++;
		}
		boolean result = nmrDataBase.executeExtBatchSql(sqls, "Automation", url);
		Activator.getOsgiContext().ungetService(ref);
		if (!result) {
			logger.error("failed to execute sql statement");
			return false;
		}
		return true;			    
    }
    
    
    public static boolean updateAllowExps(String userId, String newAllowExps) {
		// Replaces the exp string on every allowexp row of the user. A user without a row gets
		// nothing, since this only updates.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		} 
		String sql= "update t_user_allowexp set exp='"+newAllowExps+"' where userid='"+userId+"'";
		boolean result = nmrDataBase.executeSql(sql, "Automation");		
		Activator.getOsgiContext().ungetService(ref);
		if (!result) {
			logger.error("Failed to update allow experiments!");
		}
		return result;	    
    }
    
    public static boolean addPermissions(Permissions permissions) {
    	// Saves a permission. A non-empty id updates that row's name and description; otherwise a
    	// new row gets a fresh id and the current time as createtime, which getAllPermissions
    	// sorts by.
    	if (permissions == null) {
    		return false;
    	}
    	String permisSql = "";
    	if (permissions.getId() != null && !permissions.getId().isEmpty()) {
    		permisSql = "update t_permissions set permissionName='"+permissions.getPermissionName()+"', description='"+permissions.getDescription() +"' where id='"+permissions.getId()+"'";
    	}else { //add permission
			String id = UUID.randomUUID().toString().replaceAll("-", "");
			permisSql = "insert into t_permissions (id, permissionName, description, createtime) values ('"+id+"' , '"+permissions.getPermissionName()+"', '"+permissions.getDescription() +"','"+AutomationUtil.changeDate2String(new Date())+"');";
		}
    	return nmrDataBase.executeSql(permisSql, "Automation");
    }
    
    public static boolean updatePermissions(Permissions permissions) {
		// Same statement as the update branch of addPermissions, but with no null checks on the
		// argument.
		String roleSql = "update t_permissions set permissionName='"+permissions.getPermissionName()+"', description='"+permissions.getDescription() +"' where id='"+permissions.getId()+"';";
		return nmrDataBase.executeSql(roleSql, "Automation");
	}
    
    public static boolean removePermissions(String id) {
    	String dleSql = "delete from t_permissions where id='"+id+"';";
		return nmrDataBase.executeSql(dleSql, "Automation");
    }
    
    public static UserSecurity getUserSecurities() {
    	// Reads the usersecurity table from Global; if it holds several rows, selectOne decides
    	// which is returned.
    	String sql = "select * from usersecurity";		
		return (UserSecurity)nmrDataBase.selectOne(sql, UserSecurity.class.getName(), "Global");
    }
    
    public static boolean isEnableUserSecurity() {
    	// No usersecurity row counts as disabled.
    	String sql = "select * from usersecurity";		
		UserSecurity userSecurities =  (UserSecurity)nmrDataBase.selectOne(sql, UserSecurity.class.getName(), "Global");		  
		if (userSecurities == null) {
			logger.error("userSecurities == null");
			return false;
		}
		return userSecurities.isEnable();
    }
    
    public static boolean updateUserInfo(String userId, Map<String,String> paramMap) {
    	// Updates arbitrary t_user columns. Each map key is used as a column name and each value
    	// as its quoted text, e.g. {realName=A, email=b} gives update t_user set  realName ='A',
    	// email ='b' where id='...'. Keys have to be real column names and values are inserted as
    	// given. Column order follows the map's iteration order.
    	if (userId.isEmpty() || paramMap.isEmpty()) {
    		logger.error("userId.isEmpty() || paramMap.isEmpty()");
    		return false;
    	}
    	StringBuffer buffer = new StringBuffer("update t_user set ");
    	int index = 0;
    	for (String paramName : paramMap.keySet()) {
    		// The counter marks the last key so that no comma follows it.
    		if (index == paramMap.size()-1) {
    			buffer.append(" "+paramName+" ='"+paramMap.get(paramName)+"'");
    		}else {
    			buffer.append(" "+paramName+" ='"+paramMap.get(paramName)+"',");
    		}
    		index++;
    	}
    	buffer.append(" where id='"+userId+"'");
    	boolean isUpdate = nmrDataBase.executeSql(buffer.toString(), "Automation");
    	if (!isUpdate) {
    		logger.error("Failed to update user information!");
    		return false;
    	}
    	return true;
    }
     
    /**
     * Imports users and their data from another database folder into the current one, then account
     * configs, accounting records and experiment history. Each source user replaces a current user
     * of the same name and keeps its source id and password; for admin, only a user in the same
     * group is replaced. It also gets the current admin or General role id. Per user it copies
     * parameters, directories, allowed experiments and configs, using defaults where the source
     * has none. Per-user failures are logged and the loop continues.
     */
    public static void importOtherVersionUser(String dbPath) {
		//Get all users.
    	List<User> oldUsers = getAllUsers(true, dbPath);
		// An empty current user list also ends the import, so the current database must hold at
		// least one user.
		if (oldUsers ==null || oldUsers.isEmpty()) {
			logger.error("null == oldUsers || oldUsers.isEmpty()");
			return;
		}
		List<User> currUsers = getAllUsers(false, "");
		if (currUsers ==null || currUsers.isEmpty()) {
			logger.error("null == currUsers || currUsers.isEmpty()");
			return;
		}
		//Get all roles information.
		Map<String, String> roles = AutomationDBUtil.getAllRoleInfoes();
		// Source role ids are not carried over. If the current database has no role named admin or
		// General, the matching id stays "" and imported users get an empty roleid.
		String adminRoleId = "";
		String generalRoleId = "";
		if (roles.containsKey("admin")) {
			adminRoleId = roles.get("admin");
		}
		if (roles.containsKey("General")) {
			generalRoleId = roles.get("General");
		}
		//insert user information.
		for (User oldUser : oldUsers) {
            boolean isExist = false;
            String existUserId = "";
            //Check if user exists.
            for (User currUser : currUsers) {
            	// Matching is by name. A non-admin match ends the search at once, while admin
            	// counts only when the group id also matches, so an admin from another group is
            	// imported alongside the current one.
            	if(!oldUser.getName().equals(currUser.getName())) {
            		continue;
            	}
            	if (!oldUser.getName().equals("admin")) {
            		isExist = true;
            		existUserId = currUser.getId();
            		break;
            	}else {
            		if(currUser.getGroupId().equals(oldUser.getGroupId())) {
            			isExist = true;
            			existUserId = currUser.getId();
            			break;
            		}
            	}	            					
			}
            //Delete related information with user 
            if (isExist) {
            	// Deleting by the current user's id removes its row, configs and directories, and
            	// its AutomationConfig entry, before the source user is inserted.
            	User existUser = new User();
            	existUser.setId(existUserId);
            	existUser.setName(oldUser.getName());
            	AutomationDBUtil.deleteUser(existUser, false, "");
            }
            //Insert user
            
			String roleId = generalRoleId;
			if (oldUser.getName().equals("admin")) {
				roleId = adminRoleId;
			}
			StringBuffer sbSql = new StringBuffer();
			// Same positional value list as addUser, but with the source id, source password and
			// the role chosen above. addUser's directory and config follow-ups do not run; the
			// copies below take their place.
			sbSql.append("INSERT INTO t_user VALUES ('").append(oldUser.getId()).append("', '").append(escapeSql(oldUser.name)).append("', '").append(escapeSql(oldUser.password)).append("', '").append(roleId).append("', '").append(escapeSql(oldUser.groupName)).append("', '").append(oldUser.getGroupId()).append("', '").append(oldUser.getDataEncryption()).append("', '").append(escapeSql(oldUser.getDatapwd()))
					.append("', '").append(AutomationUtil.changeDate2String(new Date())).append("', '").append("0").append("', '").append("0").append("', '").append("")
					.append("', '").append(escapeSql(oldUser.getPhoneNum())).append("','").append(escapeSql(oldUser.getRealName())).append("','").append(escapeSql(oldUser.getDataDir())).append("','" + escapeSql(oldUser.getEmail()) +"',"+ oldUser.isPublicInformation()).append(");");
			
			boolean result = nmrDataBase.executeSql(sbSql.toString(), "Automation");	
			if (!result) {
				logger.error("Failed to inport automation user of '" + oldUser.getName() + "'");					
			} else {
				// Source tables are read from the automation database inside dbPath; for dbPath
				// /old this is jdbc:h2:/old/automation.
				String url = "jdbc:h2:"+dbPath + "/automation";
				//Insert user parameter information.
				List<UserParameter> userParameters = nmrDataBase.selectListByExtDB("select * from t_user_parameter where userid='" + oldUser.getId() + "'", UserParameter.class.getName(), "Automation",url);
				// Without a source parameter row the user gets the default list. Otherwise the
				// first source row is passed to addUserParameter, which writes nothing if this id
				// already has a row here.
				if (userParameters == null || userParameters.isEmpty()) {
				    UserParameter userParameter = new UserParameter();
				    userParameter.setUserid(oldUser.getId());
				    userParameter.setParameter(String.join(",", AutomationDBUtil.getAllDefaultParameters()));
				    AutomationDBUtil.addUserParameter(userParameter);				
			    } else {
		    	    AutomationDBUtil.addUserParameter(userParameters.get(0));
			    }				
				
				//Get user folder information.
			    List<Directory> dirs = nmrDataBase.selectListByExtDB("select * from t_user_dir where userid='" + oldUser.getId() + "'", Directory.class.getName(), "Automation", url);
				// No source directories gives the same placeholder default row that
				// setDefaultDirectory inserts. Otherwise each source row is copied with its own
				// id, and a null login-name flag becomes '0'.
				if (dirs == null || dirs.isEmpty()) {
					String dirSql = "INSERT INTO t_user_dir values " + "('" + getUUID() + "', '" + oldUser.getId() + "', '', 1, 0,'true','0','0')";
					nmrDataBase.executeSql(dirSql, "Automation");
				} else {
					for (Directory userDir : dirs) {
						String dirSql = "INSERT INTO t_user_dir values ('" 
					                + userDir.getId() + "', '" + userDir.getUserid() + "', '" 
				                    + userDir.getCustomizeddir() + "', '" + userDir.getTimedir() 
				                    + "', '" + userDir.getSlotdir() + "','" + userDir.getIsdefault()+"','"+userDir.getGroupdir()+ "','" + (userDir.getUseLoginName() == null ? "0" : userDir.getUseLoginName()) + "')";
						nmrDataBase.executeSql(dirSql, "Automation");
					}
				}
				
				//Get allow exps information.
				List<AllowExp> allowExps = nmrDataBase.selectListByExtDB("select * from t_user_allowexp where userid='" + oldUser.getId() + "'", AllowExp.class.getName(), "Automation", url);
				// Only the first source allowexp row is copied, keeping its id; none means
				// setUserAllowExpsSql's default list.
				if (allowExps == null || allowExps.isEmpty()) {
					String addDefaultExpString = setUserAllowExpsSql(oldUser.getId());
					nmrDataBase.executeSql(addDefaultExpString, "Automation");
				} else {
					AllowExp allowExp = allowExps.get(0);
					String addAllowExpsSql = "INSERT INTO t_user_allowexp values " + "('" + allowExp.getId()+ "', '" + allowExp.getUserid() + "', '" + allowExp.getExp() + "')";
					nmrDataBase.executeSql(addAllowExpsSql, "Automation");
				}
				
                //Get user configs information.
				List<UserConfig> userConfigs = nmrDataBase.selectListByExtDB("select * from t_user_config where userid='" + oldUser.getId() + "'", UserConfig.class.getName(), "Automation", url);
				// A source user without configs gets a fixed set of 23 default config rows, each
				// with a fresh id, in one multi-row INSERT. The continue then moves to the next
				// user, skipping the copy below.
				if ((userConfigs == null || userConfigs.isEmpty())) { //Add default user configs.
				    String userId = oldUser.getId();
				    StringBuilder userConfSql = new StringBuilder();
					userConfSql.append("INSERT INTO t_user_config values ('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_solvent', 'CDCl3'), ('").append(getUUID())
					.append("', '").append(userId).append("', 'default_experiment', 'PROTON16'), ('").append(getUUID())
					.append("', '").append(userId).append("', 'default_stm', '3'), ('").append(getUUID()).append("', '")
					.append(userId).append("', 'default_alock', '4'), ('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_ashim', '4'), ('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_again', '1'), ('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_ft', '1'), ('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_aph', '1'), ('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_abs', '1'), ('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_transformtobruker', '0'), ('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_makemap', '0'), ('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_evaluate', 'LockLevel'), ('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_tuneaftergshim', '0'),('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_initstm', '1'),('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_sendemail', '0'),('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_from_account', ''),('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_from_account_pwd', ''),('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_to_account', ''),('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_send_format', '1'),('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_email_host', 'smtp.exmail.qq.com'),('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_protocol', 'smtp'),('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_gradshimaginwhenshimbad', '0'),('").append(getUUID()).append("', '").append(userId)
					.append("', 'default_usedefaultshimvaluebeforegradshim', '0')");
					userConfSql.append(";");
				    boolean add = nmrDataBase.executeSql(userConfSql.toString(), "Automation");
				    if (!add) {
					    logger.error("Failed to insert user config information!");
				    }
				    continue;
				}
				
				// Otherwise all source configs are copied in one multi-row INSERT, keeping their
				// ids; only the values are escaped. The first tuple has no leading comma and later
				// ones do.
				StringBuilder userConfSql = new StringBuilder();
				userConfSql.append("INSERT INTO t_user_config values ");
				int index = 0;
				for (UserConfig uConfig : userConfigs) {
					if (index == 0) {
						userConfSql.append("('").append(uConfig.getId()).append("', '")
						.append(uConfig.getUserid()).append("', '").append(uConfig.getName()).append("', '").append(escapeSql(uConfig.getValue())).append("')");
					}else {
						userConfSql.append(", ('").append(uConfig.getId()).append("', '")
						.append(uConfig.getUserid()).append("', '").append(uConfig.getName()).append("', '").append(escapeSql(uConfig.getValue())).append("')");
					}
					index++;
				}
				boolean add = nmrDataBase.executeSql(userConfSql.toString(), "Automation");
			    if (!add) {
				    logger.error("Failed to insert config of user '"+ oldUser.getName() +"'");
			    }
			}
		}
		//insert accountconfig information.
		List<AccountConfig> oldAccountConfigs = getAllAccountConfigs(true, dbPath);
		// A source account config replaces a current one that has the same non-empty group id, or
		// failing that the same non-empty user id. Either way the source row is then inserted with
		// its own id and create time and an empty update time.
		if (oldAccountConfigs != null && !oldAccountConfigs.isEmpty()) {
			List<AccountConfig> currAccountConfigs = getAllAccountConfigs(false, "");
			for (AccountConfig oldConfig : oldAccountConfigs) {
				boolean isExist = false;
				String exitCurrConfigId ="";
				if (currAccountConfigs != null && !currAccountConfigs.isEmpty()) {					
					for (AccountConfig currConfig : currAccountConfigs) {
						if (!currConfig.getGroupId().isEmpty() && oldConfig.getGroupId().equals(currConfig.getGroupId())) {
							isExist = true;
							exitCurrConfigId =currConfig.getId();
							break;
						}else if(!currConfig.getUserId().isEmpty() && currConfig.getUserId().equals(oldConfig.getUserId())){
							isExist = true;
							exitCurrConfigId =currConfig.getId();
							break;
						}
					}		
				}
				if(isExist) {
					String delSql = "delete from accountconfig where id='"+exitCurrConfigId+"'";
					boolean del = nmrDataBase.executeSql(delSql, "Accounting");	
					if (!del) {
						logger.error("Failed to delete accountconfig for configid='"+exitCurrConfigId+"'");
					}
				}
				//Insert accountconfig information
				String accountconfigSql = "insert into accountconfig values ('"+ oldConfig.getId() + "','"+ oldConfig.getAccountFor() +"', '"
				+ oldConfig.getUserId()+ "','"+ oldConfig.getGroupId() +"', '"
                + oldConfig.getAccountMode() + "','" + oldConfig.getPeriodStart() + "','" + oldConfig.getPeriodEnd()
                + "', '" + oldConfig.getDayPrice() + "', '" + oldConfig.getNightPrice() + "', '" + oldConfig.getCurrency() + "', '" + oldConfig.getCreateTime() +"', '')";				
				boolean res = nmrDataBase.executeSql(accountconfigSql, "Accounting");
				if (!res) {
					logger.error("Failed to insert accountconfig for accountconfig id='"+ oldConfig.getId() + "'");
				}
			}
		}
				
		//Insert accountingrecords
		List<AccountingRecord> records = getAccountingRecords(true, dbPath);
		// Accounting records are added as new rows in one batch, without the realName column.
		// Nothing is deleted first, so running the import twice stores them twice.
		if (records != null && !records.isEmpty()) {
			String[] sqls = new String[records.size()];
			for (int index=0; index< records.size(); index++) {
				AccountingRecord oldRecord = records.get(index);
				sqls[index] = "insert into accountingrecord(username, groupname,nmrpath, experiment, starttime, endtime, dayprice, nightprice, charge, createtime, ispayment, paytime, isremove, removetime, slotno, exptimes) values('" + oldRecord.getUserName() + "', '"+ oldRecord.getGroupName() +"','" 
						+ oldRecord.getNmrpath() + "', '" + oldRecord.getExperiment() + "', '" + oldRecord.getStartTime() + "', '" + oldRecord.getEndTime() + "','"
				        + oldRecord.getDayPrice() + "', '" + oldRecord.getNightPrice() + "', '" + oldRecord.getCharge() + "', '" + oldRecord.getCreateTime() + "', '" + oldRecord.getIsPayment()
				        +"', '" + oldRecord.getPayTime() + "', '"+ oldRecord.getIsRemove() + "', '" + oldRecord.getRemoveTime() + "', '" + oldRecord.getSlotNo() + "' , '" + oldRecord.getExpTimes()  +"')";
			}
			if (sqls.length != 0) {
				boolean add = nmrDataBase.executeBatchSql(sqls, "Accounting");
				if (!add) {
					logger.error("Failed to insert accountingrecort!");
				}
			}
		}
		
		//Insert exphistory
		boolean insertRes = insetExtExpHistory2DB(dbPath);
		// Experiment history is copied last; a failure there is logged but leaves the earlier
		// steps in place.
		if (!insertRes) {
			logger.error("Failed to insert exphistory!");
		}
		return;
    }

	public static boolean insetExtExpHistory2DB(String extDbPath) {
		// Copies every exphistory row from the accounting database in extDbPath into the current
		// one in a single batch. Ids and all fields are kept except realName, which is written
		// empty. If nothing is found, including a missing file or empty path, it returns false and
		// shows a UI error.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("nmrDataBase == null");
			return false;	
		}
				
		List<ExpHistory> expHistories = getExpHistoryList(true, extDbPath);
		if (expHistories == null || expHistories.isEmpty()) {
			logger.error("Failed to get experiment history from selected path!");
			UILogs.error("Failed to import experiment history, ");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		String[] sqls = new String[expHistories.size()];
		for (int index =0; index< expHistories.size(); index++) {
			ExpHistory eHistory = expHistories.get(index);
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("insert into exphistory (id, code, number, status, user, groupname, createdate, directory, name, file, solvent,"
					+ "experiment, title, instctrl, tune, shim, lock, gain, shimflag, dataprocflag, instctrlflag, startdate, enddate, remark, exptype,"
					+ "isDayTimeExp, isDayNightModeExp,  dayprice, nightprice, charge, ispayment, paytime, isremove,  removetime, exptimes, realName) values ");
			sbSql.append("(");
			sbSql.append("'" + eHistory.getId() + "', '" + eHistory.getCode() + "', '" + eHistory.getNumber() + "', '" + eHistory.getStatus()+"'," );
			// createdate takes the source enddate, matching how saveExpHistory fills it.
			sbSql.append("'" + eHistory.getUser() + "', '" + eHistory.getGroupName() + "', '" + eHistory.getEnddate() + "', '" + eHistory.getDirectory() + "',") ;
			sbSql.append("'" + eHistory.getName() + "', '" + eHistory.getFile() + "', '" + eHistory.getSolvent() + "', '" + eHistory.getExperiment()+"'," );
			sbSql.append("'" + eHistory.getTitle() + "', '" + eHistory.instctrl + "', '" + eHistory.getTune() + "', '" + eHistory.getShim()+"','"  + eHistory.getLock() + "','" + eHistory.getGain()+"'," );
			sbSql.append("'" + eHistory.getShimflag() + "', '" + eHistory.getDataprocflag() + "', '" + eHistory.getInstctrlflag() +"', '" + eHistory.getStartdate() +"','" + eHistory.getEnddate()+"','"+eHistory.getRemark()+"'," ) ;
			sbSql.append("'" + eHistory.getExptype() +"', '" + eHistory.getIsDayTimeExp() + "', '" + eHistory.getIsDayNightModeExp()+"'," );			
			sbSql.append("'"+ eHistory.getDayPrice()+ "', '"+ eHistory.getNightPrice()+ "', '"+ eHistory.getCharge()+ "', '"+ eHistory.getIsPayment()+ "', '" + eHistory.getPayTime()+ "', '" + eHistory.getIsRemove()+ "', '"+ eHistory.getRemoveTime() +"','"+ eHistory.getExpTimes()+"',''");			
			sbSql.append(")");
			sqls[index] = sbSql.toString();
		}
		
		boolean resault = nmrDataBase.executeBatchSql(sqls, "Accounting");
		if(!resault) {
			logger.error("Failed to insert exphistory .");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}
	
	/**
	 * Reads exphistory either from the current Accounting database or, for otherVersion, from the
	 * folder dbPath. The external branch first checks that dbPath/accounting.h2.db exists, then
	 * connects with jdbc:h2:dbPath/accounting, a URL that names the database without the file
	 * suffix.
	 */
	private static List<ExpHistory> getExpHistoryList(boolean otherVersion, String dbPath) {
		String expHistorySql = "select * from exphistory";
		List<ExpHistory> expHistories = null;
		if (!otherVersion) {
			expHistories  = nmrDataBase.selectList(expHistorySql, ExpHistory.class.getName(), "Accounting");
		} else {
			if (dbPath.isEmpty()) {
				logger.error("dbPath.isEmpty()");
				return null;
			}
			File dbFile = new File(dbPath+"/accounting.h2.db");
			if (! dbFile.exists()) {
				logger.error("Failed to get database file!");
				return null;
			}
			String expHistoryUrl = "jdbc:h2:"+dbPath+"/accounting";
			expHistories = nmrDataBase.selectListByExtDB(expHistorySql, ExpHistory.class.getName(), "Accounting", expHistoryUrl);
		}
		
		return expHistories;
	}
	
	/**
	 * Same current-or-external choice as getExpHistoryList, with the same file check, for the
	 * accountingrecord table.
	 */
	private static List<AccountingRecord> getAccountingRecords(boolean isOtherVersion, String dbPath) {
		String accountSql = "select * from accountingrecord";
		List<AccountingRecord> accountConfigs = null;
		if (!isOtherVersion) {
			accountConfigs = nmrDataBase.selectList(accountSql, AccountingRecord.class.getName(), "Accounting");
		} else {
			if (dbPath.isEmpty()) {
				logger.error("dbPath.isEmpty()");
				return null;
			}
			File dbFile = new File(dbPath+"/accounting.h2.db");
			if (! dbFile.exists()) {
				logger.error("Failed to get database file!");
				return null;
			}
			String accountUrl = "jdbc:h2:"+dbPath + "/accounting";
			accountConfigs  = nmrDataBase.selectListByExtDB(accountSql, AccountingRecord.class.getName(), "Accounting", accountUrl);
		}
		return accountConfigs;
	}
	
	/**
	 * Same current-or-external choice and file check, for the accountconfig table.
	 */
	private static List<AccountConfig> getAllAccountConfigs(boolean isOtherVersion, String dbPath) {
		String accountSql = "select * from accountconfig";
		List<AccountConfig> accountConfigs = null;
		if (!isOtherVersion) {
			accountConfigs = nmrDataBase.selectList(accountSql, AccountConfig.class.getName(), "Accounting");
		} else {
			if (dbPath.isEmpty()) {
				logger.error("dbPath.isEmpty()");
				return null;
			}
			File dbFile = new File(dbPath+"/accounting.h2.db");
			if (! dbFile.exists()) {
				logger.error("Failed to get database file!");
				return null;
			}
			String accountUrl = "jdbc:h2:"+dbPath + "/accounting";
			accountConfigs  = nmrDataBase.selectListByExtDB(accountSql, AccountConfig.class.getName(), "Accounting", accountUrl);
		}
		return accountConfigs;
	}	
	
	/**
	 * The external branch uses url exactly as passed, without the file check the accounting
	 * readers make.
	 */
	public static List<User> getAllUsers(boolean isOtherVersion, String url){
		String userSql = "select * from t_user";
		List<User> users = null;
		if (!isOtherVersion) {
			users = nmrDataBase.selectList(userSql, User.class.getName(), "Automation");
		}else {
			users = nmrDataBase.selectListByExtDB(userSql, User.class.getName(), "Automation", url);
		}
		return users;
	}
	
	/**
	 * Names of all users in getUserList's name order. A null list from getUserList, when the
	 * service is missing, makes the loop throw.
	 */
	public static List<String> getAllUserName(){
		List<String> userNameList = new LinkedList<String>();
		List<User> userList = getUserList();
		for (User user : userList) {
			userNameList.add(user.getName());
		}
		return  userNameList;
	}

	/**
	 * Sets one column, named by paraName, on every autoprint row, with the value escaped. paraName
	 * goes into the SQL unchanged and has to be a column name.
	 */
	public static boolean updateAutoPrintInfo(String paraName, String value) {
		String updateAutoPrintSql = "update autoprint set " + paraName +" = '" + escapeSql(value) +"'";
		return nmrDataBase.executeSql(updateAutoPrintSql, "Automation");
	}
	
	/**
	 * Reads autoprint as a single row; null when the table is empty.
	 */
	public static AutoPrint getAutoPrintInfo() {
		String autoPrintSql = "select * from autoprint";
		return (AutoPrint)nmrDataBase.selectOne(autoPrintSql, AutoPrint.class.getName(), "Automation");
	}
	
    /**
     * Adds a user to the external database at url, detecting an existing user by name and group
     * name as addUser does. The insert supplies only the first eight values, id through data
     * password. On success a default parameter row is added if the user has none. An existing user
     * returns false.
     */
    public static boolean addExtUser(User user, String url) {
        checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return false;
		}
		
		String selectSql = "select * from t_user where name='" + escapeSql(user.getName()) + "' and groupname='" + escapeSql(user.getGroupName()) + "'";
		User selectUser = (User)nmrDataBase.selectExtOne(selectSql, User.class.getName(), "Automation", url);
		
	    boolean result = false;
	    
		StringBuilder sbSql = new StringBuilder();
		if (null == selectUser) {  // insert new record
			sbSql.append("INSERT INTO t_user VALUES ('").append(user.getId()).append("', '").append(escapeSql(user.name)).append("', '").append(escapeSql(user.password)).append("', '").append(user.getRoleid()).append("', '").append(escapeSql(user.groupName)).append("', '").append(user.getGroupId()).append("', '").append(user.getDataEncryption()).append("', '").append(escapeSql(user.getDatapwd())).append("')");
			result = nmrDataBase.executeExtSql(sbSql.toString(), "Automation", url);	

			if (result) {
				UserParameter userParameter = new UserParameter();
		    	userParameter.setUserid(user.getId());
		    	userParameter.setParameter(String.join(",", AutomationDBUtil.getAllDefaultParameters()));
				String id = UUID.randomUUID().toString().replaceAll("-", "");
				
				String selectParamSql = "select * from t_user_parameter where userid = '"+user.getId() + "'";
				UserParameter parameter = (UserParameter) nmrDataBase.selectExtOne(selectParamSql, UserParameter.class.getName(), "Automation", url);
				if (parameter == null) {
					String paramSql = "insert into t_user_parameter(id,userid,parameter) values ('"+id+"','"+user.getId()+"','"+userParameter.getParameter()+"')";	
					nmrDataBase.executeExtSql(paramSql, "Automation", url);
				}
			}
				
			Activator.getOsgiContext().ungetService(ref);
			return result;
		}
		return false;
    }
    
    /**
     * Builds optional filters. A non-empty name adds a where clause; a non-empty group name adds a
     * second condition with "and", or with "where" when no name was given. Both empty returns all
     * users sorted by group id.
     */
    public static List<User> searchUser(String userName, String groupName) {
		String searchSql = "select groupId,* from t_user";
		if (!userName.isEmpty()) {
			searchSql += " where name='" + userName +"'";
		}
		if (!groupName.isEmpty()) {
			if (searchSql.contains("where")) {
				searchSql += " and groupName='" + groupName + "'";
			}else {
				searchSql += " where groupName='" + groupName + "'";
			}
		}
		searchSql += " order by groupId;"; 
		   
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return null;
		}        
		List<User> userList = nmrDataBase.selectList(searchSql, User.class.getName(), "Automation");
		Activator.getOsgiContext().ungetService(ref);
		return userList;
    }
    
    /**
     * Like getUserRole, but returns the Role beans. An empty roleId gives an empty list, and ids
     * with no row are skipped.
     */
    public static List<Role> getUserRolesByRoleId(String roleId) {
    	List<Role> roles = new ArrayList<Role>();
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return null;
		}		
		if (!roleId.isEmpty()) {
			String[] roleArrs = roleId.split(",");
			for (String roleid : roleArrs) {
				Role role = (Role)nmrDataBase.selectOne("select * from t_role where id='" + roleid + "'", Role.class.getName(), "Automation");	
				if (role != null) {
					roles.add(role);
				}
			}					
		}
		Activator.getOsgiContext().ungetService(ref);
		return roles;
    }
    
    /**
     * Inserts four config rows for the user in one batch: enable_daytime_limit '0', daytime_limit
     * '5', enable_nighttime_limit '0' and nighttime_limit '2'. Existing rows are not checked, so a
     * second call stores the four names again; checkUserConfig tells whether any rows exist.
     */
    public static void initUserConfig(User user) {
		String[] sqls = new String[4];
		sqls[0] = "insert into T_USER_CONFIG values('" + AutomationDBUtil.getUUID() + "', '" + user.getId() +"', 'enable_daytime_limit', '0')";
		sqls[1] = "insert into T_USER_CONFIG values('" + AutomationDBUtil.getUUID() + "', '" + user.getId() +"', 'daytime_limit', '5')";
		sqls[2] = "insert into T_USER_CONFIG values('" + AutomationDBUtil.getUUID() + "', '" + user.getId() +"', 'enable_nighttime_limit', '0')";
		sqls[3] = "insert into T_USER_CONFIG values('" + AutomationDBUtil.getUUID() + "', '" + user.getId() +"', 'nighttime_limit', '2')";

		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return;
		}        
		nmrDataBase.executeBatchSql(sqls, "Automation");
    }
    
    /**
     * Roles from the Global database's role table, as login Role beans, separate from the
     * automation t_role table used above.
     */
    public static List<com.solrotra.nmr.database.H2.bean.login.Role> getGeneralRoles(){
    	checkNMRDataBaseService();
    	if (nmrDataBase == null) {
			logger.error("Failed to get general roles, get nmrdatabase service failed");
			return null;
		}
		List<com.solrotra.nmr.database.H2.bean.login.Role> generalRoles = nmrDataBase.selectList("select * from role", com.solrotra.nmr.database.H2.bean.login.Role.class.getName(), "Global");
		Activator.getOsgiContext().ungetService(ref);
		return generalRoles;	
    }
    
    /**
     * Maps Global role id to name; a null list from the query makes the loop throw.
     */
    public static Map<String,String> getGeneralRolesMap(){
    	checkNMRDataBaseService();
    	if (nmrDataBase == null) {
			logger.error("Failed to get general roles, get nmrdatabase service failed");
			return null;
		}
    	
    	Map<String, String> generalRolesMap = new HashMap<String, String>();
		List<com.solrotra.nmr.database.H2.bean.login.Role> generalRoles = nmrDataBase.selectList("select * from role", com.solrotra.nmr.database.H2.bean.login.Role.class.getName(), "Global");
		for (com.solrotra.nmr.database.H2.bean.login.Role role : generalRoles) {
			generalRolesMap.put(role.getId(), role.getRoleName());
		}
		
		Activator.getOsgiContext().ungetService(ref);
		return generalRolesMap;	
    }    
    
     

    /**
     * Reverse of getGeneralRolesMap: Global role name to id.
     */
    public static Map<String,String> getGeneralRolesMap2(){
    	checkNMRDataBaseService();
    	if (nmrDataBase == null) {
			logger.error("Failed to get general roles, get nmrdatabase service failed");
			return null;
		}
    	
    	Map<String, String> generalRolesMap = new HashMap<String, String>();
		List<com.solrotra.nmr.database.H2.bean.login.Role> generalRoles = nmrDataBase.selectList("select * from role", com.solrotra.nmr.database.H2.bean.login.Role.class.getName(), "Global");
		for (com.solrotra.nmr.database.H2.bean.login.Role role : generalRoles) {
			generalRolesMap.put(role.getRoleName(), role.getId());
		}
		
		Activator.getOsgiContext().ungetService(ref);
		return generalRolesMap;	
    }    
    
    /**
     * All Global users as login User beans, or null without the service.
     */
    public static List<com.solrotra.nmr.database.H2.bean.login.User> getGeneralUsers(){
    	checkNMRDataBaseService();
    	if (nmrDataBase == null) {
			logger.error("failed to get general users,get nmrdatabase service failed");
			return null;
		}
    	List<com.solrotra.nmr.database.H2.bean.login.User> generalUsers = nmrDataBase.selectList("select * from user", com.solrotra.nmr.database.H2.bean.login.User.class.getName(), "Global");	
    	Activator.getOsgiContext().ungetService(ref);
    	return generalUsers;
    }
    
    /**
     * Maps Global permission names to ids. The LinkedHashMap keeps the id-ascending order of the
     * query, and a null query result returns null.
     */
    public static Map<String, String> getGeneralPermis(){
    	checkNMRDataBaseService();
    	if (nmrDataBase == null) {
			logger.error("failed to get general users,get nmrdatabase service failed");
			return null;
		}
    	String sql = "select * from permissions order by id asc";
		List<com.solrotra.nmr.database.H2.bean.login.Permissions> permissionList = nmrDataBase.selectList(sql, com.solrotra.nmr.database.H2.bean.login.Permissions.class.getName(), "Global");
		if (permissionList == null) {
			logger.error("permissionList == null");
			return null;
		}
		Map<String, String> permisMap = new LinkedHashMap<String, String>();
		for (com.solrotra.nmr.database.H2.bean.login.Permissions permis : permissionList) {
			permisMap.put(permis.getPermissionName(), permis.getId());
		}		
		Activator.getOsgiContext().ungetService(ref);
		return permisMap;
    }
    
    /**
     * Exact Global role name match, with the name escaped.
     */
    public static boolean checkGeneralRoleExist(String roleName) {
    	checkNMRDataBaseService();
    	if (nmrDataBase == null) {
			logger.error("failed to get general users,get nmrdatabase service failed");
			return false;
		}
    	String sql = "select * from role where roleName='"+escapeSql(roleName)+"'";
		com.solrotra.nmr.database.H2.bean.login.Role generalRole = (com.solrotra.nmr.database.H2.bean.login.Role)nmrDataBase.selectOne(sql, com.solrotra.nmr.database.H2.bean.login.Role.class.getName(), "Global");
		if (generalRole == null) {
			return false;
		}
		return true;
    }
    
    /**
     * Creates Global roles from roleMap, which maps role name to permission names. Names are
     * translated to ids through getGeneralPermis, unknown names are dropped, and the ids are
     * stored comma-joined. For {Operator=[run, view, nope]} with run and view known, the role gets
     * "idRun,idView". Only if the single batch succeeds are the new name-to-id pairs added to the
     * caller's generalRoleMap.
     */
    public static void addGeneralRoles(Map<String, List<String>> roleMap, Map<String, String> generalRoleMap) {
    	if (roleMap == null || roleMap.isEmpty()) {
    		logger.error("null == roleMap || roleMap.isEmpty()");
    		return;
    	}
    	Map<String, String> generalPermisMap = getGeneralPermis();
    	if (generalPermisMap == null || generalPermisMap.isEmpty()) {
    		logger.error("null == generalPermisMap || generalPermisMap.isEmpty()");
    		return;
    	}
    	
    	Map<String, String> addRoleMap = new HashMap<String, String>();
		 
    	String[] sqls = new String[roleMap.size()];
    	int index=0;
    	for (String roleName : roleMap.keySet()) {
    		List<String> permisList = roleMap.get(roleName);
    		
    		List<String> permisIdList= new ArrayList<String>();
    		for (String permisName : permisList) {
    			if (generalPermisMap.containsKey(permisName)) {
    				permisIdList.add(generalPermisMap.get(permisName));
    			}
    		}
    		
    		String rolePermis = permisIdList.stream().collect(Collectors.joining(","));
    		logger.info("roleName:"+roleName +" rolePermis:"+rolePermis);
    		String id = UUID.randomUUID().toString().replaceAll("-", "");
    		sqls[index] = "insert into role (id, roleName, roleDesc, gxpRole, permissions,createtime) values ('"+id+"' , '"+escapeSql(roleName)+"', '', '', '"+ rolePermis+"','"+AutomationUtil.changeDate2String(new Date())+"');";
    		index ++;
    		addRoleMap.put(roleName, id);
    	}
    	// getGeneralPermis has already released its reference, so the service is acquired again
    	// for the batch.
    	checkNMRDataBaseService();
    	if (nmrDataBase == null) {
			logger.error("failed to get general users,get nmrdatabase service failed");
			return;
		}
    	boolean resault = nmrDataBase.executeBatchSql(sqls, "Global");
    	if(!resault) {
    		logger.error("Failed to add roles!");
    	}else {
    		generalRoleMap.putAll(addRoleMap);
		}
    	
    	Activator.getOsgiContext().ungetService(ref);
    }
    
    /**
     * Looks the Global user up by login name, which is concatenated as given.
     */
    public static boolean checkGeneralUserExist(String loginName) {
    	checkNMRDataBaseService();
    	if (nmrDataBase == null) {
			logger.error("failed to get general users,get nmrdatabase service failed");
			return false;
		}
    	
    	com.solrotra.nmr.database.H2.bean.login.User user = (com.solrotra.nmr.database.H2.bean.login.User)nmrDataBase.selectOne("select * from User where loginName='" + loginName + "';", com.solrotra.nmr.database.H2.bean.login.User.class.getName(), "Global");
    	if(user != null) {
    		Activator.getOsgiContext().ungetService(ref);
    		return true;
    	}
    	Activator.getOsgiContext().ungetService(ref);
    	return false;
    }
    
    /**
     * Exact group name match in the Global usergroup table.
     */
    public static boolean checkGroupExist(String groupName) {
    	checkNMRDataBaseService();
    	if (nmrDataBase == null) {
			logger.error("failed to get check group,get nmrdatabase service failed");
			return false;
		}
    	UserGroup group = (UserGroup)nmrDataBase.selectOne("select * from usergroup where groupName='" + groupName + "'", UserGroup.class.getName(), "Global");
    	if( group == null) {
    		Activator.getOsgiContext().ungetService(ref);
    		return false;
    	}
    	Activator.getOsgiContext().ungetService(ref);
    	return true;
    }
    
    /**
     * Inserts a group with a fresh id and an empty description. On success it writes that id into
     * the passed group, so the caller can link users to it.
     */
    public static boolean addGroup(UserGroup group) {
    	checkNMRDataBaseService();
    	if (nmrDataBase == null) {
			logger.error("failed to get check group,get nmrdatabase service failed");
			return false;
		}
        String id = getUUID();
		String groupSql = "insert into usergroup (id, groupName, description) values ('"+id+"' , '"+group.getGroupName()+"', '')";
		boolean createGroup = nmrDataBase.executeSql(groupSql, "Global");
		if (!createGroup) {
			logger.error("Failed to create group '"+ group.getGroupName() +"'!");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		group.setId(id);
		Activator.getOsgiContext().ungetService(ref);
		return true;
    }
    
    /**
     * Batch-inserts Global users with their own ids and fields, plus fixed starting values: update
     * time now, error count '0', empty lock start time and initialUser false. The fields are
     * written as given, and dateDirExclusive goes in unquoted.
     */
    public static void addGeneralUsers(List<com.solrotra.nmr.database.H2.bean.login.User> userList) {
    	if (userList == null || userList.isEmpty()) {
    		logger.error("null == userList || userList.isEmpty()");
    		return;
    	}
    	String[] sqls = new String[userList.size()];
    	int index=0;
    	for (com.solrotra.nmr.database.H2.bean.login.User user : userList) {
    		sqls[index] = "insert into user (id,realName,loginName,password,nmrfilePasswd,roleid, dataencryption, groupid,updatetime,pwderrornum,islocked, lockstarttime, initialUser, dataDir, "
					+ "dateDirExclusive,dirAccessRoles, osAccount) "
					+ "values('"+ user.getId() + "','" +user.getRealName() + "','" + user.getLoginName() + "','"+ user.getPassword() + "','"
					+ user.getNmrfilePasswd() + "','"+user.getRoleid() + "','" +user.getDataEncryption() + "','"+ user.getGroupId() + "','"
					+AutomationUtil.changeDate2String(new Date())+"','0','" + user.getIsLocked() + "','',false,'" + user.getDataDir() + "',"
					+user.isDateDirExclusive()+",'"+user.getDirAccessRoles()+"','"+user.getOsAccount()+"');";		
    		
    		index++;
    	}
    	checkNMRDataBaseService();
    	if (nmrDataBase == null) {
			logger.error("failed to add general users,get nmrdatabase service failed");
			return;
		}
    	boolean resault = nmrDataBase.executeBatchSql(sqls, "Global");
    	if(!resault) {
    		logger.error("Failed to add general users!");
    	}
    	Activator.getOsgiContext().ungetService(ref);
    }
    
    /**
     * Batch-inserts automation roles, keeping their given ids, while addRole makes new ones.
     * enableOpenAllExps is not in the column list, so it is not written. Returns false for null or
     * empty input, no service, or a failed batch.
     */
    public static boolean addAutomationRoles(List<Role> autoRoles) {
    	if (autoRoles == null || autoRoles.isEmpty()) {
    		logger.error("null == autoRoles || autoRoles.isEmpty()");
    		return false;
    	}
    	String[] sqls = new String[autoRoles.size()];
    	int index=0;
    	for (Role role : autoRoles) {
    		sqls[index] = "insert into t_role (id, roleName, roleDesc,editParamsType, enablePerference,enablePriority,enableDelExps,enableClearDone,startAllExps,stopAllExps,enablePause,enableAccountRecord,defaultExp,defaultSolvent,allowExps, allowEditParams) values ('"+role.getId()+"', '"+escapeSql(role.getRoleName())+"', '"+escapeSql(role.getRoleDesc()) +"', '"+role.getEditParamsType()+"', '"+role.isEnablePerference()+"', '"+role.isEnablePriority()+"','"+role.isEnableDelExps()
					+"','"+role.isEnableClearDone()+"','"+role.startAllExps+"','"+role.stopAllExps+"','"+role.isEnablePause()+"','"+role.isEnableAccountRecord()+"','"+role.getDefaultExp()
					+"','"+role.getDefaultSolvent()+"','"+role.getAllowExps()+"','"+role.getAllowEditParams()+"');";
    		index++;
    	}
    	checkNMRDataBaseService();
    	if (nmrDataBase == null) {
			logger.error("failed to add automation roles,get nmrdatabase service failed");
			return false;
		}
    	boolean resault = nmrDataBase.executeBatchSql(sqls, "Automation");
    	if(!resault) {
    		logger.error("Failed to add Roles.");
    		Activator.getOsgiContext().ungetService(ref);
    		return false;
    	}
    	Activator.getOsgiContext().ungetService(ref);
    	return true;
    }
    
    /**
     * Runs addUser for each user, so existing users only get their password updated. Failures are
     * logged and the remaining users are still processed.
     */
    public static void addAutoUsers(List<User> userList) {
    	if (userList ==null || userList.isEmpty()) {
    		logger.error("null == userList || userList.isEmpty()");
    		return;
    	}
    	for (User user: userList) {
    		boolean success = addUser(user);
    		if (!success) {
    			logger.error("Failed to add automation user '"+user.getName()+"'.");
    		}
    	}
    }
    
    /**
     * The script-info methods test the nmrDataBase field but never call checkNMRDataBaseService,
     * so they need an earlier method to have acquired the service. They still call ungetService on
     * whatever ref holds.
     */
    public static List<ScriptInfo> getScriptInfo(){
    	if (nmrDataBase == null) {
			logger.error("nmrDataBase == null");
			return null;
		}
    	String sql = "select * from scriptinfo";    
    	List<ScriptInfo> scriptInfos = nmrDataBase.selectList(sql, ScriptInfo.class.getName(), "Automation");
    	Activator.getOsgiContext().ungetService(ref);
    	return scriptInfos;
    }
    
    public static boolean saveScriptInfo(ScriptInfo scriptInfo) {
    	if (nmrDataBase == null) {
			logger.error("nmrDataBase == null");
			return false;
		}  
    	// enable is written quoted, while the three other booleans are unquoted. The id column is
    	// not in the list; updateScriptInfo and the by-id methods match on it.
    	String saveSql = "insert into scriptInfo (enable,executeAfter,scriptFile, saveDir,useExpName4PrintFileName,customFormat4PrintName,useDate,customString,useNum) values('"+scriptInfo.isEnable()+"','"+scriptInfo.getExecuteAfter()+"', '"
    	        +scriptInfo.getScriptFile()+"','"+scriptInfo.getSaveDir()+"',"+scriptInfo.isUseExpName4PrintFileName()+",'"+scriptInfo.getCustomFormat4PrintName()+"',"+scriptInfo.isUseDate()+",'"+scriptInfo.getCustomString()+"',"+scriptInfo.isUseNum()+")";
    	boolean isOk = nmrDataBase.executeSql(saveSql, "Automation");
    	Activator.getOsgiContext().ungetService(ref);
    	return isOk;
    }
    
    public static boolean updateScriptInfo(ScriptInfo scriptInfo) {
    	if (nmrDataBase == null) {
			logger.error("nmrDataBase == null");
			return false;
		}  
    	
    	String updateSql="update scriptInfo SET enable='"+scriptInfo.isEnable()+"', executeAfter='"+scriptInfo.getExecuteAfter()+"', scriptFile='"+scriptInfo.getScriptFile()+"', saveDir='"
    			         +scriptInfo.getSaveDir()+"',useExpName4PrintFileName="+scriptInfo.isUseExpName4PrintFileName()+",customFormat4PrintName='"+scriptInfo.getCustomFormat4PrintName()
    			           +"',useDate="+scriptInfo.isUseDate()+",customString='"+scriptInfo.getCustomString()+"',useNum="+scriptInfo.isUseNum()+" where id='"+scriptInfo.getId()+"'";
    	boolean isOk = nmrDataBase.executeSql(updateSql, "Automation");  
    	Activator.getOsgiContext().ungetService(ref);
    	return isOk;
    }
    
   /**
    * The id is concatenated without quotes, so it is expected to be numeric text.
    */
   public static ScriptInfo getScriptInfoById(String id) {
	   	if (nmrDataBase == null) {
			logger.error("nmrDataBase == null");
			return null;
		}
	   	String selectSql = "select * from scriptinfo where id="+id;
	   	ScriptInfo scriptInfo = (ScriptInfo) nmrDataBase.selectOne(selectSql, ScriptInfo.class.getName(), "Automation");
	   	Activator.getOsgiContext().ungetService(ref);
		return scriptInfo;
   } 
   
   /**
    * Same unquoted id form as getScriptInfoById.
    */
   public static boolean delScriptInfoBy(String id) {
   	if (nmrDataBase == null) {
			logger.error("nmrDataBase == null");
			return false;
		}
   	  String updateSql="delete from scriptinfo where id="+id;
   	  boolean isOk = nmrDataBase.executeSql(updateSql, "Automation");  
   	  Activator.getOsgiContext().ungetService(ref);
   	  return isOk;
   }
   
   /**
    * Only rows whose enable column is true.
    */
   public static List<ScriptInfo> getEnableScripts(){
	   if (nmrDataBase == null) {
			logger.error("nmrDataBase == null");
			return null;
	   }
	   String sql = "select * from scriptinfo where enable=true";    
	  
	   List<ScriptInfo> scriptInfos = nmrDataBase.selectList(sql, ScriptInfo.class.getName(), "Automation");
	   Activator.getOsgiContext().ungetService(ref);
	   return scriptInfos;
   }
	   
   /**
    * 插入实验上传历史记录
    * @param expUploadHistory 实验上传历史记录对象
    * @return 是否插入成功
    */
   public static boolean saveExpUploadHistory(ExpUploadHistory expUploadHistory) {
       // slot, status and uploadstatus go in unquoted as numbers; the remaining values are quoted
       // and written as given. hid is not in the column list.
       checkNMRDataBaseService();
       if (nmrDataBase == null) {
           logger.error("get nmrdatabase service failed");
           return false;
       }
       
       StringBuilder sbSql = new StringBuilder();
       sbSql.append("INSERT INTO expuploadhistory (")
            .append("expcode, slot, status, user, createdate, directory, ")
            .append("name, file, solvent, experiment, startdate, enddate, hostid, uploadstatus")
            .append(") VALUES ('")
            .append(expUploadHistory.getExpcode()).append("', ")
            .append(expUploadHistory.getSlot()).append(", ")
            .append(expUploadHistory.getStatus()).append(", '")
            .append(expUploadHistory.getUser()).append("', '")
            .append(expUploadHistory.getCreatedate()).append("', '")
            .append(expUploadHistory.getDirectory()).append("', '")
            .append(expUploadHistory.getName()).append("', '")
            .append(expUploadHistory.getFile()).append("', '")
            .append(expUploadHistory.getSolvent()).append("', '")
            .append(expUploadHistory.getExperiment()).append("', '")
            .append(expUploadHistory.getStartdate()).append("', '")
            .append(expUploadHistory.getEnddate()).append("', '")
            .append(expUploadHistory.getHostid()).append("', ")
            .append(expUploadHistory.getUploadstatus()).append(")");
            
       boolean isOk = nmrDataBase.executeSql(sbSql.toString(), "Automation");
       Activator.getOsgiContext().ungetService(ref);
       return isOk;
   }
   
   /**
    * 删除指定hid的实验上传记录
    * @param hid 实验上传历史记录ID
    * @return 是否删除成功
    */
   public static boolean deleteExpUploadHistoryById(Long hid) {
       checkNMRDataBaseService();
       if (nmrDataBase == null) {
           logger.error("get nmrdatabase service failed");
           return false;
       }
       
       // hid is a Long appended as digits; a null hid produces hid=null, which matches no row in
       // SQL.
       String sql = "DELETE FROM expuploadhistory WHERE hid=" + hid;
       boolean isOk = nmrDataBase.executeSql(sql, "Automation");
       Activator.getOsgiContext().ungetService(ref);
       return isOk;
   }
   
   /**
    * 获取实验上传历史记录
    * @param params 查询参数
    * @param limit 限制返回记录数
    * @return 实验上传历史记录列表
    */
   public static List<ExpUploadHistory> getExpUploadHistory(String params, int limit) {
       // The 1=1 term lets params be added after "and" whether or not other conditions exist.
       // LIMIT is added only for a positive limit, as in getExpHistory.
       String sql = "select * from expuploadhistory where 1=1";
       if (!params.isEmpty()) {
           sql += " and " + params;
       }
       sql += " order by createdate desc";
       if (limit > 0) {
           sql += " LIMIT " + limit;
       }
       return nmrDataBase.selectList(sql, ExpUploadHistory.class.getName(), "Automation");
   }
   
   /**
    * 更新实验上传记录的上传状态
    * @param expcode 实验编码
    * @param uploadstatus 上传状态
    * @return 是否更新成功
    */
   public static boolean updateUploadStatus(String expcode, Integer uploadstatus) {
       // Updates every upload row with this expcode, so repeated uploads of one experiment all get
       // the new status. A missing service returns false without logging.
       checkNMRDataBaseService();
       if( nmrDataBase == null) {
           return false;
       }
       String sql = "UPDATE expuploadhistory SET uploadstatus='" + uploadstatus + "' WHERE expcode='" + expcode + "'";
       boolean isOk = nmrDataBase.executeSql(sql, "Automation");
       Activator.getOsgiContext().ungetService(ref);
       return isOk;
   }
   
   /**
    * 更新角色的允许实验类型
    * @param roleId 角色ID
    * @param allowExp 允许的实验类型
    * @return boolean
    */
   public static boolean updateAllowExp4Role( String roleId, String allowExp ) {
       // Overwrites the allowExps text of one t_role row with the value as passed.
       checkNMRDataBaseService();
       if( nmrDataBase == null ) {
           return false;
       }
       
       String sql = "update t_role set allowExps ='" + allowExp + "' where id='" + roleId + "'";
       boolean isOk = nmrDataBase.executeSql( sql, "Automation" );
       Activator.getOsgiContext().ungetService( ref );
       return isOk;
   }
   
   
}
