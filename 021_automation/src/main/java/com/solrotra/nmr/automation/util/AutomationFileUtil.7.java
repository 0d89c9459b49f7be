package com.solrotra.nmr.automation.util;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.login.Role;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.logging.LoggerFactory;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;

/**
 * Static helpers that import users and roles from XML into the database and export 1D or 2D
 * spectrum data to CSV.
 */
public class AutomationFileUtil {
	
	private static Logger logger = LoggerFactory.getLogger(AutomationFileUtil.class);


	
	/**
	 * Imports general roles and users, then automation roles and users, from the XML file, one
	 * top-level section at a time in file order. Entries whose name already exists are skipped,
	 * never updated.
	 */
	private static void importSSJFile(String filePath) {
		try {

			SAXBuilder sb = new SAXBuilder();
			// do not resolve external entities or DTDs of the imported file
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc;
			try (FileInputStream input = new FileInputStream(filePath)) {
				doc = sb.build(input);
			}
			Element root = doc.getRootElement();
			
			
			Map<String,String> generalRoleMap = AutomationDBUtil.getGeneralRolesMap2();
			Map<String,String> groupMap = AutomationDBUtil.getGroupMap();
			Map<String,String> autoRolesMap = AutomationDBUtil.getRoleMap2();
			
			List<?> userInfo = root.getChildren();
			Iterator<?> userInfoItor = userInfo.iterator();
			while (userInfoItor.hasNext()) {
				
				Element item = (Element) userInfoItor.next();
				if(item.getName().equals("General_Roles")) {
					Map<String, List<String>> roleMap=new HashMap<>();
					List<?> roleList = item.getChildren();
					Iterator<?> roleItor = roleList.iterator();
					while(roleItor.hasNext()) {
						Element generalRoleItem = (Element) roleItor.next();
						String roleName = generalRoleItem.getAttributeValue("name");
						// An entry without a name, or an existing role, is skipped.
						if(roleName==null || AutomationDBUtil.checkGeneralRoleExist(roleName)) {
							continue;
						}
						List<String> permisList = new LinkedList<String>();
						Element permisItem = generalRoleItem.getChild("Permissions");
						List<?> itemList = permisItem.getChildren();
						Iterator<?> itemItor = itemList.iterator();
						while(itemItor.hasNext()) {
							Element childItem = (Element)itemItor.next();
							String comment = childItem.getAttributeValue("Comment");
							String enable = childItem.getAttributeValue("Enable");
							// Only permissions whose Enable is exactly "true" are kept, stored by
							// their Comment text.
							if(enable.equals("true")) {
								permisList.add(comment);
							}
						}
						roleMap.put(roleName, permisList);
					}
					if(!roleMap.isEmpty()) {
						//Only new roles will be imported
						AutomationDBUtil.addGeneralRoles(roleMap,generalRoleMap);	
					}
				}else if(item.getName().equals("General_Users")) {
					List<?> userItemList = item.getChildren();
					Iterator<?> userItor = userItemList.iterator();
					List<User> userList = new ArrayList<User>();
					while(userItor.hasNext()) {
						Element userItem = (Element) userItor.next();
						String loginName = userItem.getAttributeValue("loginName");
						// Users with an empty login name or an existing login are skipped.
						if(loginName.isEmpty() || AutomationDBUtil.checkGeneralUserExist(loginName)) {
							continue;
						}
						User generalUser=new User();
						String realName = userItem.getAttributeValue("RealName");
						String userGroup = userItem.getAttributeValue("UserGroup");	
						// A newly added group's id is put into groupMap, so later users naming the
						// same group reuse it instead of adding it again.
						if(groupMap!=null && groupMap.containsKey(userGroup)) {
							generalUser.setGroupId(groupMap.get(userGroup));
							
						}else {
							UserGroup group = new UserGroup();
							group.setGroupName(userGroup);
							// If the group cannot be added, this user is skipped and the rest of
							// the section goes on.
							if(!AutomationDBUtil.addGroup(group)) {
								continue;
							}
							generalUser.setGroupId(group.getId());
							groupMap.put(userGroup, group.getId());
						}
						String password = userItem.getAttributeValue("Password");
						String role = userItem.getAttributeValue("Role");
						
						String roleId = "";
						// Role names are mapped to ids, and names not in generalRoleMap are
						// dropped. Example: "A,B" with both known gives "idA,idB".
						String[] roleNameArr = role.split(",");
						for(int i = 0; i<roleNameArr.length;i++) {
							if(generalRoleMap!=null && generalRoleMap.containsKey(roleNameArr[i])) {
								roleId+=(i==roleNameArr.length-1?generalRoleMap.get(roleNameArr[i]):generalRoleMap.get(roleNameArr[i])+",");
							}
						}
						
						String OSAccount = userItem.getAttributeValue("OSAccount");
						String dataDirectory = userItem.getAttributeValue("DataDirectory");
						String dataEncryption = userItem.getAttributeValue("DataEncryption");
						String encryptionKey = userItem.getAttributeValue("EncryptionKey");
						userItem.getAttributeValue("EsignMeanings");
						String dataPrivacy = userItem.getAttributeValue("DataPrivacy");
						String allowedRoles = userItem.getAttributeValue("AllowedRoles");
						String isLocked = userItem.getAttributeValue("isLocked");
						
						generalUser.setId(AutomationDBUtil.getUUID());
						generalUser.setRealName(realName);
						generalUser.setLoginName(loginName);
						generalUser.setPassword(password);
						generalUser.setRoleid(roleId);
						generalUser.setOsAccount(OSAccount);
						generalUser.setDataDir(dataDirectory);
						// "true" maps to "1"; any other value maps to "0".
						String encryption=dataEncryption.equals("true")?"1":"0";
						generalUser.setDataEncryption(encryption);
						generalUser.setNmrfilePasswd(encryptionKey);
						// Boolean.valueOf gives false for null or for anything other than "true"
						// in any case.
						generalUser.setDateDirExclusive(Boolean.valueOf(dataPrivacy));
						generalUser.setDirAccessRoles(allowedRoles);
						String locked=isLocked.equals("true")?"1":"0";
						generalUser.setIsLocked(locked);
						generalUser.setInitialUser(false);
						//生成随机id
						generalUser.setId(AutomationDBUtil.getUUID());
						userList.add(generalUser);
					}
					AutomationDBUtil.addGeneralUsers(userList);
				}else if(item.getName().equals("Automation_Roles")) {
					
					List<com.solrotra.nmr.database.H2.bean.automation.Role> autoRoles = new ArrayList<com.solrotra.nmr.database.H2.bean.automation.Role>();
					List<?> roleList = item.getChildren();
					Iterator<?> roleItor = roleList.iterator();
					while(roleItor.hasNext()) {
						Element generalRoleItem = (Element) roleItor.next();
						String roleName = generalRoleItem.getAttributeValue("name");
						if(roleName==null || AutomationDBUtil.checkRoleExist(roleName)) {
							continue;
						}
						com.solrotra.nmr.database.H2.bean.automation.Role role = new com.solrotra.nmr.database.H2.bean.automation.Role();
						role.setRoleName(roleName);
						role.setId(AutomationDBUtil.getUUID());
						String roledesc = generalRoleItem.getAttributeValue("description");
						if(roledesc==null) {
							roledesc="";
						}
						role.setRoleDesc(roledesc);
						
						Element permisItem = generalRoleItem.getChild("Permissions");
						List<?> itemList = permisItem.getChildren();
						Iterator<?> itemItor = itemList.iterator();
						while(itemItor.hasNext()) {
							Element childItem = (Element)itemItor.next();
							String comment = childItem.getAttributeValue("Comment");
							
							// Comment values are matched exactly as written in the file, including
							// "Perference". Unmatched comments are ignored.
							if(comment.equals("Perference")) {
								String enable = childItem.getAttributeValue("Enable");
								role.setEnablePerference(Boolean.valueOf(enable));
							}else if(comment.equals("Take Priority")) {
								String enable = childItem.getAttributeValue("Enable");
								role.setEnablePriority(Boolean.valueOf(enable));
							}else if(comment.equals("Delete experiments")) {
								String enable = childItem.getAttributeValue("Enable");
								role.setEnableDelExps(Boolean.valueOf(enable));
							}else if(comment.equals("Clear Done")) {
								String enable = childItem.getAttributeValue("Enable");
								role.setEnableClearDone(Boolean.valueOf(enable));
							}else if(comment.equals("Start All Experiments")) {
								String enable = childItem.getAttributeValue("Enable");
								role.setStartAllExps(Boolean.valueOf(enable));
							}else if(comment.equals("Stop All Experiments")) {
								String enable = childItem.getAttributeValue("Enable");
								role.setStopAllExps(Boolean.valueOf(enable));
							}else if(comment.equals("Pause")) {
								String enable = childItem.getAttributeValue("Enable");
								role.setEnablePause(Boolean.valueOf(enable));
							}else if(comment.equals("Accounting Record")) {
								String enable = childItem.getAttributeValue("Enable");
								role.setEnableAccountRecord(Boolean.valueOf(enable));
							}else if(comment.equals("Default Experiment")) {
								String defaultExp = childItem.getAttributeValue("value");
								role.setDefaultExp(defaultExp);
							}else if(comment.equals("Default Solvent")) {
								String defaultSolvent = childItem.getAttributeValue("value");
								role.setDefaultSolvent(defaultSolvent);
							}else if(comment.equals("Edit Parameters")) {
								String editParamsType = childItem.getAttributeValue("value");
								String allowEditParams = childItem.getAttributeValue("allowEditParams");
								role.setEditParamsType(editParamsType);
								role.setAllowEditParams(allowEditParams);
							}
						}
						Element expsItem = generalRoleItem.getChild("Experiments");
						List<String> allowExpList = new ArrayList<String>();
						List<?> expList = expsItem.getChildren();
						Iterator<?> expItor = expList.iterator();
						while(expItor.hasNext()) {
							Element childItem = (Element)expItor.next();
							String expName = childItem.getAttributeValue("Name");
							String allowed = childItem.getAttributeValue("Enable");
							if(allowed.equals("true")) {
								allowExpList.add(expName);
							}
						}
						// Comma-joined names, e.g. "exp1,exp2"; an empty list gives "".
						String allowExps = allowExpList.stream().collect(Collectors.joining(","));
						role.setAllowExps(allowExps);
						autoRoles.add(role);
					}
					
					// Roles are added to autoRolesMap only when the batch insert reports success,
					// so an Automation_Users section that comes after Automation_Roles in the same
					// file can resolve them by name. If the users section comes first, those roles
					// are not yet in the map.
					if(AutomationDBUtil.addAutomationRoles(autoRoles)) {
						for(com.solrotra.nmr.database.H2.bean.automation.Role role:autoRoles) {
							autoRolesMap.put(role.getRoleName(), role.getId());
						}
					}
				}else if(item.getName().equals("Automation_Users")) {
					List<?> userItemList = item.getChildren();
					Iterator<?> userItor = userItemList.iterator();
					List<com.solrotra.nmr.database.H2.bean.automation.User> userList = new ArrayList<com.solrotra.nmr.database.H2.bean.automation.User>();
					while(userItor.hasNext()) {
						Element userItem = (Element) userItor.next();
						String loginName = userItem.getAttributeValue("LoginName");
						if(loginName.isEmpty() || AutomationDBUtil.checkUserExist(loginName)) {
							continue;
						}
						
						com.solrotra.nmr.database.H2.bean.automation.User autoUser=new com.solrotra.nmr.database.H2.bean.automation.User();
						autoUser.setId(AutomationDBUtil.getUUID());
						autoUser.setName(loginName);
						
						String realName = userItem.getAttributeValue("RealName");
						String password = userItem.getAttributeValue("Password");
						String group = userItem.getAttributeValue("Group");
						if(groupMap!=null && groupMap.containsKey(group)) {
							autoUser.setGroupId(groupMap.get(group));
							autoUser.setGroupName(group);
						}else {
							UserGroup useGroup = new UserGroup();
							useGroup.setGroupName(group);
							if(!AutomationDBUtil.addGroup(useGroup)) {
								continue;
							}
							autoUser.setGroupId(useGroup.getId());
							autoUser.setGroupName(group);
							groupMap.put(group, useGroup.getId());
						}
						
						String roleName = userItem.getAttributeValue("Role");
						
						String roleId = "";
						//角色根据角色名获取
						if(autoRolesMap!=null && !autoRolesMap.isEmpty() ) {
							roleId = autoRolesMap.get(roleName);
							autoUser.setRoleid(roleId);
						}
						
						String phoneNumber = userItem.getAttributeValue("PhoneNumber");
						String dataDirectory = userItem.getAttributeValue("DataDirectory");
						String dataEncryption = userItem.getAttributeValue("DataEncryption");
						String encryptionKey = userItem.getAttributeValue("EncryptionKey");
						String email = userItem.getAttributeValue("Email");
						String publicUserInfo = userItem.getAttributeValue("PublicUserInfo");
						String isLocked = userItem.getAttributeValue("isLocked");
						
						autoUser.setRealName(realName);
						autoUser.setPassword(password);
						autoUser.setPhoneNum(phoneNumber);
						autoUser.setDataDir(dataDirectory);
						String encryption=dataEncryption.equals("true")?"1":"0";
						autoUser.setDataEncryption(encryption);
						autoUser.setDatapwd(encryptionKey);
						autoUser.setEmail(email);
						autoUser.setPublicInformation(Boolean.valueOf(publicUserInfo));
						String locked=isLocked.equals("true")?"1":"0";
						autoUser.setIsLocked(locked);

						userList.add(autoUser);
					}
					AutomationDBUtil.addAutoUsers(userList);
				}
				
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * export nmr data to csv file 
	 */
	public static boolean exportNMRData2CSV(String nmrFilePath,String userName) {
		try {
			if(null == nmrFilePath || nmrFilePath.isEmpty()) {
				logger.error("null == nmrFilePath || nmrFilePath.isEmpty()");
				return false;
			}
			
			File nmrFile = new File(nmrFilePath);
			if(!nmrFile.exists()) {
				logger.error("The nmr file does not exist!");
				return false;
			}
			//check nmr data
			boolean checkOk = checkNMRDataValid(nmrFile);
			if(!checkOk) {
				logger.error("NMR data is invalid.");
				return false;
			}
			
			// Every ".nmr" in the name is replaced, e.g. "a.nmr" becomes "a.csv". A name without
			// ".nmr" is used unchanged.
			final String fileName = nmrFile.getName().replace(".nmr", ".csv");
			
			//export csv
			Job job = new Job("ExportData") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					monitor.beginTask("", IProgressMonitor.UNKNOWN);
					logger.warn("original path: " + nmrFile.getAbsolutePath());
					//read workspace in nmr
					WnmrIn in = new WnmrIn();
					WorkSpace workspace = null;
					try {
						// The file is read a second time here, after the synchronous check. If
						// this read fails, workspace stays null and exportNmr2CSVFile logs and
						// returns false.
						workspace = in.readWorkSpaceInNmrFile(nmrFile, "", "", false, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					String saveDir = AutomationConfig.GetInstance().getExportCSVDir(nmrFilePath,userName);
					exportNmr2CSVFile(saveDir, fileName, workspace);
					
					return Status.OK_STATUS;
				}
			};
			job.schedule();
			// True only means the job was scheduled. The CSV is written later on the job thread,
			// the result of exportNmr2CSVFile is ignored, and the job always reports OK.
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}

		return false;
		
	}
	
	
	/**
	 * check nmr data
	 */
	private static boolean checkNMRDataValid(File nmrFile) {
		// read nmr file, this may cost some time
		try {
			//read workspace in nmr
			WnmrIn in = new WnmrIn();
			WorkSpace workspace = in.readWorkSpaceInNmrFile(nmrFile, "", "", false, false);
			if(workspace==null) {
				logger.error("the workspace is null");
				return false;
			}
			
			if(CommonStruct.Dimension.DIM_3==workspace.getDimension()) {
				logger.error("Only 1&2 dimension is supported currently!");
				NMRLog.error("Only 1&2 dimension is supported currently!");
				return false;
			}
			
			SpectrumData spectrumData = workspace.getSpectrumData();
			if(spectrumData == null) {
				logger.error("No spectrum data!");
				NMRLog.error("No spectrum data!");
				return false;
			}
			
			return true;
		}catch(Exception e) {
			logger.error("Failed to read nmr data!");
			e.printStackTrace();
			return false;
		}
	}
	public static boolean exportNmr2CSVFile(String saveDir, String fileName,WorkSpace activeWorkSpace) {
		if(saveDir == null || activeWorkSpace == null) {
			logger.error("Input param cannot be null!");
			return false;
		}
		
		File parentFile = new File(saveDir);
		if(!parentFile.exists()) {
			// Creates any missing parent directories of the export folder.
			parentFile.mkdirs();
		}
		
		File destFile = new File(saveDir, fileName);	
		// An existing file is never overwritten; the export fails instead.
		if(destFile.exists()) {
			logger.error("the destFile is exists");
			return false;
		}	
		
		//export 1D
		if(CommonStruct.Dimension.DIM_1 == activeWorkSpace.getDimension()) {
			return export1DNmrData2CSVFile(destFile, activeWorkSpace,true);
		}else if(CommonStruct.Dimension.DIM_2 == activeWorkSpace.getDimension()) {
		//export 2D
			return export2DNmrData2CSVFile(destFile, activeWorkSpace,true);
		}else {
			logger.error("the Dimension3 is not support");
			return false;
		}
	}
	
	
	/**
	 * isReal selects the real part when true and the imaginary part when false.
	 */
	private static boolean export1DNmrData2CSVFile(File destFile, WorkSpace activeWorkSpace,boolean isReal) {
		if(destFile == null || activeWorkSpace == null) {
			logger.error("Input param cannot be null!");
			return false;
		}
		SpectrumData spectrumData = activeWorkSpace.getSpectrumData();
		if(spectrumData == null || spectrumData.getTraceNum() == 0 ) {
			logger.error("the workspace wasn't spectrum Data ");
			return false;
		}
		ParameterSet statusProc = activeWorkSpace.getParameterSet("procparas");
		ParameterSet statusAcqu = activeWorkSpace.getParameterSet("acquparas");
		double sw = 0.0;
		double reffrq = 0.0;
		double index2PPMFactor = 0.0;
		try {
			sw = statusAcqu.getParameter("sw").getDoubleValue();
			reffrq = statusProc.getParameter("reffrq").getDoubleValue(0);
		} catch (Exception e) {
			logger.error("failed to read sw or reffrq param!");
			return false;
		}
		Trace trace = spectrumData.getTrace(0);
		float[] realData = trace.getRealData();
		// Spacing of the first CSV column, which steps down from reffrq over the points of trace
		// 0. Example: sw = 10 with 11 points gives a factor of 1, so rows run from reffrq down to
		// reffrq - 10.
		index2PPMFactor = sw / (realData.length-1);
		
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(destFile));
			
			String[] data = new String[spectrumData.getTraceNum()+1];
            // One row per point and one column per trace after the axis value. Every trace must
            // have at least as many points as trace 0; a shorter one throws, which is caught here
            // and returns false with a partial file.
            for (int i = 0; i < realData.length; i++) {
            	data[0] = String.valueOf(reffrq - index2PPMFactor * i);
    		    for (int j = 0; j < spectrumData.getTraceNum(); j++) {
                    trace = spectrumData.getTrace(j);

    		    	realData = isReal?trace.getRealData():trace.getImagData();

                    data[j+1] = String.valueOf(realData[i]);
                }
    		    writer.write(String.join(",", data));
                writer.newLine();
            }
		} catch (Exception e) {
			logger.error("faile to write to cvs file, " + e.getMessage());
			return false;
		}finally {
			if(writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}
		return true;
	}
	
	private static boolean export2DNmrData2CSVFile(File destFile, WorkSpace activeWorkSpace,boolean isReal) {
		if(destFile == null || activeWorkSpace == null) {
			logger.error("Input param cannot be null!");
			return false;
		}
		SpectrumData spectrumData = activeWorkSpace.getSpectrumData();
		if(spectrumData == null || spectrumData.getTraceNum() == 0 ) {
			logger.error("the workspace wasn't spectrum Data ");
			return false;
		}
		ParameterSet statusProc = activeWorkSpace.getParameterSet("procparas");
		ParameterSet statusAcqu = activeWorkSpace.getParameterSet("acquparas");
		double sw = 0.0;
		double reffrq = 0.0;
		double sw1 = 0.0;
		double reffrq1 = 0.0;
		double index2PPMFactorF2 = 0.0;
		double index2PPMFactorF1 = 0.0;
		try {
			sw = statusAcqu.getParameter("sw").getDoubleValue();
			reffrq = statusProc.getParameter("reffrq").getDoubleValue();
			sw1 = statusAcqu.getParameter("sw1").getDoubleValue();
			reffrq1 = statusProc.getParameter("reffrq1").getDoubleValue();
		} catch (Exception e) {
			logger.error("failed to read sw or reffrq param");
			return false;
		}
		Trace trace = spectrumData.getTrace(0);
		float[] realData = trace.getRealData();
		index2PPMFactorF2 = sw / (realData.length-1);
		// The F1 step divides sw1 by the trace count minus one. Example: 3 traces with sw1 = 4
		// give rows at reffrq1, reffrq1 - 2 and reffrq1 - 4.
		index2PPMFactorF1 = sw1 / (spectrumData.getTraceNum()-1);
		double indexPPMF1 = 0.0;
		
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(destFile));
			
			// Header row holds a blank corner cell, then the F2 axis value for each point of trace
			// 0.
			String[] ppmF2 = new String[realData.length+1];
			ppmF2[0] = " ";
			for (int i = 0; i < realData.length; i++) {
				ppmF2[i+1] = String.valueOf(reffrq - index2PPMFactorF2 * i);
			}
			writer.write(String.join(",", ppmF2));
            writer.newLine();
            
            String[] data = new String[realData.length+1];
		    // Each following row is one trace: its F1 axis value, then its points.
		    for (int i = 0; i < spectrumData.getTraceNum(); i++) {
            	indexPPMF1 = reffrq1 - index2PPMFactorF1 * i;
            	trace = spectrumData.getTrace(i);
            	realData = isReal?trace.getRealData():trace.getImagData();

            	data[0] = String.valueOf(indexPPMF1);
                for (int j = 0; j < realData.length; j++) {
                    data[j+1] = String.valueOf(realData[j]);
                }
    		    writer.write(String.join(",", data));
                writer.newLine();
            }
		} catch (Exception e) {
			logger.error("faile to write to cvs file, " + e.getMessage());
			return false;
		}finally {
			if(writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}
		return true;
	}
	
	/**
	 * Inserts "_i" before the last dot, e.g. "a.csv" becomes "a_i.csv". With no dot, or a dot only
	 * at index 0, "_i" is appended, e.g. ".csv" becomes ".csv_i".
	 */
	private static String getImagFileName(String fileName) {
		if(fileName == null || fileName.isEmpty()) {
			return "";
		}
		int index = fileName.lastIndexOf(".");
		if(index > 0) {
			return fileName.substring(0, index) + "_i" + fileName.substring(index);
		}else {
			return fileName + "_i";
		}
	}
}
