package com.solrotra.nmr.automation.util;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.dialog.ImportExtUserInfoDialog;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.login.Role;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.logging.LoggerFactory;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.eclipse.core.runtime.IStatus;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;

public class AutomationFileUtil {

	
	private static Logger logger = LoggerFactory.getLogger(AutomationFileUtil.class);
	private static Logger autoLog = LoggerFactory.getLogger("automation");
	
	/**
	 * export the user information to file
	 * and can also export the empty file.
	 * @param filePath
	 * @return
	 */
	public static boolean exportUsers2File(String filePath) {
		if(null == filePath || filePath.isEmpty()) {
			logger.error("null == filePath || filePath.isEmpty()");
			return false;
		}
		FileWriter fileWriter = null;
		try {
			String line = System.getProperty("line.separator");
			StringBuffer sBuffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+line);
			sBuffer.append("<Configuration Version=\""+NmrGlobal.getInstance().getVersion()+"\" Date=\""+AutomationUtil.changeDate2String(new Date())+"\" >"+line);
			
			//--------------------------------------------------
			//General Roles
			//--------------------------------------------------
			sBuffer.append("\t<General_Roles>"+line);
			List<Role> generalRoles = AutomationDBUtil.getGeneralRoles();
			Map<String,String> generalRolesMap = AutomationDBUtil.getGeneralRolesMap();
			List<User> generalUsers = AutomationDBUtil.getGeneralUsers();
			Map<String,String> groups = AutomationDBUtil.getUserGroupMap();
			
			if(null != generalRoles && !generalRoles.isEmpty()) {
				Map<String, String> generalPermis =  AutomationDBUtil.getGeneralPermis();
				for (Role generalRole : generalRoles) {
					sBuffer.append("\t\t<Role name=\""+generalRole.getRoleName()+"\" description=\""+generalRole.getRoleDesc()+"\">"+line);
					sBuffer.append("\t\t\t<Permissions>"+line);
					
					List<String> permisIdList =  Stream.of(generalRole.getPermissions().split(",")).collect(Collectors.toList());
					for (String permisName : generalPermis.keySet()) {
						String permisId = generalPermis.get(permisName);
						boolean enable = permisIdList.contains(permisId);
						sBuffer.append("\t\t\t\t<Item Comment=\""+permisName+"\" Enable=\""+enable+"\"/>"+line);
					}
					
					sBuffer.append("\t\t\t</Permissions>"+line);
					sBuffer.append("\t\t</Role>"+line);
				}
			}
			
			sBuffer.append("\t</General_Roles>"+line);
			
			//--------------------------------------------------
			//General Users
			//--------------------------------------------------
			sBuffer.append("\t<General_Users>"+line);
			
			if(null != generalUsers && !generalUsers.isEmpty()) {
				for (User generalUser : generalUsers) {
					sBuffer.append("\t\t<User RealName=\""+generalUser.getRealName()+"\" loginName=\""+generalUser.getLoginName()+"\" ");
					sBuffer.append("UserGroup=\""+groups.get(generalUser.getGroupId())+"\" ");
					sBuffer.append("Password=\""+generalUser.getPassword()+"\" ");
					
					String roleName = "";
					String roleId = generalUser.getRoleid();
					String[] roleIdArr = roleId.split(",");
					for (int i = 0; i < roleIdArr.length; i++) {
						if(generalRolesMap.containsKey(roleIdArr[i])) {
							if(i == roleIdArr.length - 1) {
								roleName += generalRolesMap.get(roleIdArr[i]);
							}else {
								roleName += generalRolesMap.get(roleIdArr[i]) + ",";
							}
						}
					}
					sBuffer.append("Role=\""+roleName+"\" ");
					
					sBuffer.append("OSAccount=\""+generalUser.getOsAccount()+"\" ");
					sBuffer.append("DataDirectory=\""+generalUser.getDataDir()+"\" ");
					
					boolean dataEncryption = generalUser.getDataEncryption().equals("1");
					sBuffer.append("DataEncryption=\""+dataEncryption+"\" ");
					
					sBuffer.append("EncryptionKey=\""+generalUser.getNmrfilePasswd()+"\" ");
					sBuffer.append("EsignMeanings=\" \" ");
					sBuffer.append("DataPrivacy=\""+generalUser.isDateDirExclusive()+"\" ");
					sBuffer.append("AllowedRoles=\""+generalUser.getDirAccessRoles()+"\" ");
					
					boolean isLocked = generalUser.getIsLocked().equals("1");
					sBuffer.append("isLocked=\""+isLocked+"\" ");
					
					sBuffer.append(" />"+line);
				}
			}
			
			sBuffer.append("\t</General_Users>"+line);
			
			//--------------------------------------------------
			//Automation Roles
			//--------------------------------------------------
			List<com.solrotra.nmr.database.H2.bean.automation.Role> autoRoles = AutomationDBUtil.getRoleList();
			List<com.solrotra.nmr.database.H2.bean.automation.User> autoUsers = AutomationDBUtil.getUserList();

			List<String> allExpList = AutomationConfig.GetInstance().getExperimentList();
			Map<String,String> autoRoleMap = AutomationDBUtil.getRoleMap();
			sBuffer.append("\t<Automation_Roles>"+line);
			if(null != autoRoles && !autoRoles.isEmpty()) {
				for (com.solrotra.nmr.database.H2.bean.automation.Role autoRole : autoRoles) {
					sBuffer.append("\t\t<Role name=\""+autoRole.getRoleName()+"\" description=\""+autoRole.getRoleDesc()+"\">"+line);
					sBuffer.append("\t\t\t<Permissions>"+line);
					
					sBuffer.append("\t\t\t\t<Item Comment=\"Perference\" Enable=\""+autoRole.isEnablePerference()+"\" />"+line);
					sBuffer.append("\t\t\t\t<Item Comment=\"Take Priority\" Enable=\""+autoRole.isEnablePriority()+"\" />"+line);
					sBuffer.append("\t\t\t\t<Item Comment=\"Delete experiments\" Enable=\""+autoRole.isEnableDelExps()+"\" />"+line);
					sBuffer.append("\t\t\t\t<Item Comment=\"Clear Done\" Enable=\""+autoRole.isEnableClearDone()+"\" />"+line);
					sBuffer.append("\t\t\t\t<Item Comment=\"Start All Experiments\" Enable=\""+autoRole.isStartAllExps()+"\" />"+line);
					sBuffer.append("\t\t\t\t<Item Comment=\"Stop All Experiments\" Enable=\""+autoRole.isStopAllExps()+"\" />"+line);
					sBuffer.append("\t\t\t\t<Item Comment=\"Pause\" Enable=\""+autoRole.isEnablePause()+"\" />"+line);
					sBuffer.append("\t\t\t\t<Item Comment=\"Accounting Record\" Enable=\""+autoRole.isEnableAccountRecord()+"\" />"+line);
					
					sBuffer.append("\t\t\t\t<Item Comment=\"Default Experiment\" value=\""+autoRole.getDefaultExp()+"\" />"+line);
					sBuffer.append("\t\t\t\t<Item Comment=\"Default Solvent\" value=\""+autoRole.getDefaultSolvent()+"\" />"+line);
					
					String allowEditParams = autoRole.getAllowEditParams() == null ? "" : autoRole.getAllowEditParams();
					sBuffer.append("\t\t\t\t<Item Comment=\"Edit Parameters\" value=\""+autoRole.getEditParamsType()+"\" "
							+ "allowEditParams=\""+allowEditParams+"\" />"+line);
					
					sBuffer.append("\t\t\t</Permissions>"+line);
					sBuffer.append("\t\t\t<Experiments>"+line);
					
					if(null != allExpList && !allExpList.isEmpty()) {
						List<String> expList = Arrays.asList(autoRole.getAllowExps().split(","));
						for (String expName : allExpList) {
							boolean enable = false;
							if(expList.contains(expName)) {
								enable = true;
							}
							sBuffer.append("\t\t\t\t<Item Name=\""+expName+"\" Enable=\""+enable+"\" />"+line);
						}
					}
					
					sBuffer.append("\t\t\t</Experiments>"+line);
					sBuffer.append("\t\t</Role>"+line);
				}
			}
			sBuffer.append("\t</Automation_Roles>"+line);
			
			//--------------------------------------------------
			//Automation Users
			//--------------------------------------------------
			sBuffer.append("\t<Automation_Users>"+line);
			if(null != autoUsers && !autoUsers.isEmpty()) {
				for (com.solrotra.nmr.database.H2.bean.automation.User autoUser : autoUsers) {
					sBuffer.append("\t\t<User RealName=\""+autoUser.getRealName()+"\" LoginName=\""+autoUser.getName()+"\" ");
					sBuffer.append("Password=\""+autoUser.getPassword()+"\" ");
					sBuffer.append("Group=\""+autoUser.getGroupName()+"\" ");
					
					String roleName = "";
					if(null != autoRoleMap && autoRoleMap.containsKey(autoUser.getRoleid())) {
						roleName = autoRoleMap.get(autoUser.getRoleid());
					}
					sBuffer.append("Role=\""+roleName+"\" ");
					sBuffer.append("PhoneNumber=\""+autoUser.getPhoneNum()+"\" ");
					
					sBuffer.append("DataDirectory=\""+autoUser.getDataDir()+"\" ");
					boolean dataEncryption = autoUser.getDataEncryption().equals("1");
					sBuffer.append("DataEncryption=\""+dataEncryption+"\" ");
					
					sBuffer.append("EncryptionKey=\""+autoUser.getDatapwd()+"\" ");
					sBuffer.append("Email=\""+autoUser.getEmail()+"\" ");
					sBuffer.append("PublicUserInfo=\""+autoUser.isPublicInformation()+"\" ");
					
					boolean isLocked = autoUser.getIsLocked().equals("1");
					sBuffer.append("isLocked=\""+isLocked+"\" ");
					
					sBuffer.append(" />"+line);
				}
			}
			sBuffer.append("\t</Automation_Users>"+line);
			
			//--------------------------------------------------
			//finished, write file
			//--------------------------------------------------
			sBuffer.append("</Configuration>"+line);
			
			fileWriter = new FileWriter(filePath);
			fileWriter.write(sBuffer.toString());
			fileWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			logger.error("Failed to export user info!");
			return false;
		} finally {
			if(null != fileWriter) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/**
	 * import a user configuration file, either in SpinStudioJ or in Bruker (Iconnmr) format.
	 * @param filePath
	 * @return
	 */
	public static boolean importUserFile(String filePath) {
		try {
			SAXBuilder sb = new SAXBuilder();
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = sb.build(new FileInputStream(filePath));
			Element root = doc.getRootElement();
			if(!root.getName().trim().equals("Configuration")) {    
            	logger.error("The imported file is invalid or corrupted.");
            	UILogs.error("The imported file is invalid or corrupted.");
				return false;
			}
			
			String version = root.getAttributeValue("Version");
			if(version.startsWith("SpinStudioJ")) {
				importSSJFile(filePath);
			}else if(version.startsWith("Iconnmr")) {
				importBrukerFile(filePath);
			}else {
				logger.error("The imported file is invalid or corrupted.");
            	UILogs.error("The imported file is invalid or corrupted.");
            	return false;
			}

		} catch (Exception e) {
			logger.error("Failed to import User!");
			logger.error(e.getMessage());
			return false;
		}
		return true;
	}
	

	
	private static boolean importBrukerFile(String filePath) {
		if(null == filePath || filePath.isEmpty()) {
			return false;
		}
		
		File userFile = new File(filePath);
		List<String> userList = readUserInfoFromBrukerXml(userFile);
		if(null == userList || userList.isEmpty()) {
			logger.error("Failed to read user information!");
			autoLog.error("Failed to read user information!");
			UILogs.error("Failed to read user information!");
			return false;
		}
		
		List<String> removeList = new ArrayList<>();
		for (String userInfo : userList) {
			String[] userInfoArr = userInfo.split("\\|");
			if(userInfoArr.length != 1 && userInfoArr.length != 2) {
				logger.info("The file is invalid!");
				autoLog.info("The file is invalid!");
				UILogs.info("The file is invalid!");
				return false;
			}
			
			String userName = userInfoArr[0].trim();
			if(userName.length() > 50 ) {
				logger.warn("Failed to import users, the user name "+userName+" is too long!");
				autoLog.warn("Failed to import users, the user name "+userName+" is too long!");
				UILogs.warn("Failed to import users, the user name "+userName+" is too long!");
				return false;
			}
			
			if(userInfoArr.length == 2) {
				String sendEmail =  userInfoArr[1].trim();
				if(!sendEmail.contains(".cn") && !sendEmail.contains(".com") || !sendEmail.contains("@")){
					logger.warn("Failed to import user("+userName+"), the email format is incorrect!");
					autoLog.warn("Failed to import user("+userName+"), the email format is incorrect!");
					UILogs.warn("Failed to import user("+userName+"), the email format is incorrect!");
					removeList.add(userInfo);
					continue;
				}
			}
			
			IStatus status = AutomationUtil.validateName(userName);
			if(!status.isOK()) {
				logger.warn(status.getMessage());
				autoLog.warn(status.getMessage());
				UILogs.warn(status.getMessage());
				removeList.add(userInfo);
			}
		}
		
		for (String removeInfo : removeList) {
			if(userList.contains(removeInfo)) {
				userList.remove(removeInfo);
			}
		}
		
		ImportExtUserInfoDialog dialog = new ImportExtUserInfoDialog(null);
		if(dialog.open() != 0) {
			return false;
		}
		String pwdType = dialog.getPwdType();
		
		com.solrotra.nmr.database.H2.bean.automation.User user = new com.solrotra.nmr.database.H2.bean.automation.User();
		user.setDataEncryption("0");
		user.setDatapwd("");
		user.setGroupName(dialog.getGroupName());
		user.setRoleid(dialog.getRoleId());
		user.setGroupId(dialog.getGroupId());
		
		//Get the users that need to delete
		List<com.solrotra.nmr.database.H2.bean.automation.User> allUsers = AutomationDBUtil.getAllUsers(false, "");
		List<com.solrotra.nmr.database.H2.bean.automation.User> delUsers = new LinkedList<>();
		for (com.solrotra.nmr.database.H2.bean.automation.User aUser : allUsers) {
			boolean isExisted = false;
			for (String userInfo : userList) {
				String[] userInfoArr = userInfo.split("\\|");
				String userName = userInfoArr[0].trim();
				if(aUser.getName().equals(userName)) {
					isExisted = true;
					userList.remove(userInfo);
					break;
				}
			}
			if(!isExisted && !aUser.getName().equals("admin")) {
				delUsers.add(aUser);
			}
		}
		
		//add users
		for (String userInfo : userList) {
			String emailInfo = "";
			String[] userInfoArr = userInfo.split("\\|");
			String userName = userInfoArr[0].trim();
			user.setDataDir(Utils.getDefaultDataPath()+"/"+dialog.getGroupName()+"/Automation/"+userName);

			if(userInfoArr.length == 1) {
				user.setId(AutomationDBUtil.getUUID());
				user.setName(userName);
				user.setPassword("123456");
			}else if(userInfoArr.length == 2) {
				user.setId(AutomationDBUtil.getUUID());
				user.setName(userName);
				
				emailInfo = userInfoArr[1].trim();
				user.setEmail(emailInfo);
				
				if(pwdType.equals("Use email account as user password")) {
					String pwd = emailInfo.substring(0,emailInfo.indexOf("@"));
					user.setPassword(pwd);
				}else {
					user.setPassword("123456");
				}
			}else {
				continue;
			}
			
			boolean result =  AutomationDBUtil.addUser(user);
			if(!result) {
				logger.info("Failed to add user '"+user.getName()+"'!");
				autoLog.info("Failed to add user '"+user.getName()+"'!");
				NMRLog.info("Failed to add user '"+user.getName()+"'!");
			}else {
				logger.info("Succeeded  to add user '"+user.getName()+"'!");
				autoLog.info("Succeeded  to add user '"+user.getName()+"'!");
				NMRLog.info("Succeeded  to add user '"+user.getName()+"'!");
			}
		}
		
		//delete users
		boolean isDel = dialog.isDelUser();
		if(isDel && !delUsers.isEmpty()) {
			for (com.solrotra.nmr.database.H2.bean.automation.User delUser : delUsers) {
				boolean isDelSuccess = AutomationDBUtil.deleteUser(delUser, false, "");
				if(isDelSuccess) {
					logger.info("Successed to delete user '"+delUser.getName()+"'!");
					autoLog.info("Successed to delete user '"+delUser.getName()+"'!");
					NMRLog.info("Successed to delete user '"+delUser.getName()+"'!");
				}else {
					logger.info("Failed to delete user '"+delUser.getName()+"'!");
					autoLog.info("Failed to delete user '"+delUser.getName()+"'!");
					NMRLog.info("Failed to delete user '"+delUser.getName()+"'!");
				}
			}
		}
		
		return true;
	}
	
}
