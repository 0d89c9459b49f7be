/*
 * Static helpers for the automation module: assets, template installation, string conversions,
 * configuration reads, data-directory patterns, experiment numbering, time windows, billing and
 * role permissions. Database reads share the static ref and nmrDataBase fields:
 * checkNMRDataBaseService fills them, the caller queries through nmrDataBase, then releases ref
 * with ungetService, so each query needs that check first. Numbering and naming helpers test
 * candidates against files on disk and against the experiments held in AutoExpManager's slots, so
 * a value held by a queued experiment counts as taken before its file exists. Most time helpers
 * combine the night window from AutomationConfig with Calendar or SimpleDateFormat arithmetic in
 * the JVM's default time zone.
 */
package com.solrotra.nmr.automation.util;

import com.alibaba.fastjson.JSON;
import com.solrotra.nmr.automation.Activator;
import com.solrotra.nmr.automation.configmanager.AutoUserConfig;
import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.SlotData;
import com.solrotra.nmr.automation.pref.AutomationPrefManager;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.AutomationUser;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.util.RegExp;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.core.datacenter.util.parameter.PsSaveListener;
import com.solrotra.nmr.core.probeparams.ProbeParamsManager;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.automation.Directory;
import com.solrotra.nmr.database.H2.bean.automation.GlobalConfig;
import com.solrotra.nmr.database.H2.bean.automation.Role;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.database.H2.bean.automation.UserConfig;
import com.solrotra.nmr.database.H2.bean.dataconvert.DataConvert;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.experiment.template.util.ZipUtil;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.utils.ArrayUtils;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.internal.resources.OS;
import org.eclipse.core.internal.resources.ResourceStatus;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class AutomationUtil {
	
	/** logger **/
	private static Logger logger = LoggerFactory.getLogger(AutomationUtil.class);
	
	/**
	 * Logger registered under the fixed name "automation" instead of this class, so its output can
	 * be routed apart from the class logger above.
	 */
	private static Logger autoLog = LoggerFactory.getLogger("automation");
	
	/**
	 * Shared service state written by checkNMRDataBaseService and read right after it by the query
	 * methods; a null nmrDataBase is the signal callers test before querying.
	 */
	private static ServiceReference ref = null;
	private static INMRDataBase nmrDataBase = null;
	
	
	/**
	 * 
	 * @param iconName
	 * @return
	 */
	public static Image getIconInfo(String iconName) {
		// Loads a 16x16 icon from this bundle through ResourcesBuffer; the folder part uses
		// forward slashes while the join before the file name uses File.separator, so that
		// separator follows the platform.
		return ResourcesBuffer.getImage("com.solrotra.nmr.automation", 
				    "resources/icons/16_16" + File.separator + iconName);
	}
	
	
	/**
	 * 
	 * @param picName
	 * @return
	 */
	public static Image getPictureInfo(String picName) {
		// Same lookup as getIconInfo, but under the bundle's pictures folder.
		return ResourcesBuffer.getImage("com.solrotra.nmr.automation", 
			       "resources/pictures" + File.separator + picName);
	}
	
	/**
	 * copy auto experiment templates to local system
	 */
	public static void copyAutomationTemplates() {
		// The destination depends on the console version, so templates are installed per console
		// under its data path; without that path nothing is copied.
		File consoleDataFile = SystemPathManager.getConsoleDataPath(NMRGlobal.getInstance().getConsoleVersion());
		if ( consoleDataFile == null ) {
			logger.error("Console Data File is null!");
			return ;
		}
		
		String autoTempPath = consoleDataFile.getAbsolutePath() + "/automation/template";
		
		File autoFile = new File(autoTempPath);		
		// Created up front so both the jar writes and the file copies below have an existing
		// target folder.
		if (!autoFile.exists()) {
			autoFile.mkdirs();
		}
		
		try {
			
			// The bundle keeps one template set per console type; Q1 is used unless the running
			// console reports a Q2 version.
			String consoleType = "Q1";
			if ( NMRGlobal.getInstance().isQ2ConsoleVersion() ) {
				consoleType = "Q2";
			}
			
			// FileLocator.toFileURL turns the bundle entry into a file-system URL so it can be
			// listed with java.io.File; an IOException here skips the whole copy and is only
			// logged.
			String srcDir = FileLocator.toFileURL(
					Platform.getBundle("com.solrotra.nmr.automation").getResource("/resources/templates/"+consoleType)).getPath();
			File file = new File(srcDir);
			if (!file.exists()) {
				logger.error("Cant not find template path from plugin");
				return ;
			}
			
			File[] files = file.listFiles();
			if( files != null )
			{
				for(File f : files )
				{
					// A subdirectory is one template and is packed into "<name>.jar", the form
					// that getProbeParamMap, getExistedDefaultExpTemp and getPSName later look up;
					// an existing jar is left as it is, so templates already installed are not
					// overwritten by this method.
					if( f.isDirectory() )
					{
						File destJar = new File(autoFile.getAbsolutePath(), f.getName()+".jar");
						if(destJar.exists()) {
						  continue;
						}
						ZipUtil.zipCompress(destJar.getAbsolutePath(), f);
						logger.info("Compressed template folder to jar: {} -> {}", f.getName(),  destJar.getName());
						
					}
					else
					{
						// Loose files are copied one by one through ConfigFileManager into the
						// same template folder.
						ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/templates/"+consoleType+"/"+f.getName(), autoFile.getAbsolutePath(), false);
					}
					
				}
			}
			
		} catch (IOException e) {
			logger.error(e.getMessage());
			logger.error("Failed to copy automation template.");
		}
	}
	
	/**
	 * convert the result to a string array
	 * 
	 * @return
	 */
	public static String[] getShimCoils() {
		// Builds the list of shim coil names from the "shim" system parameter group; returns null
		// when that group is not defined.
		ParameterSet shimSet = SysParameters.getInstance().getGroup("shim");
		if ( shimSet == null ) {
			return null;
		}
		
		List<Parameter> params = shimSet.getParameters();
		// z0 is left out of the result, so for a group holding z0, z1 and z2 the method returns
		// {"z1", "z2"}.
		for( Parameter ps : params )
		{
			if( ps.getName().equals("z0"))
			{
				params.remove(ps);
			}
		}
		
		// Names are copied in the order the group returns its parameters.
		String [] shimCoils = new String[params.size()];
		Parameter param = null;
		for ( int i=0; i<params.size(); i++ ) {
			param = params.get(i);
			shimCoils[i] = param.getName();
		}
		
		return shimCoils;
	}
	
	/**
	 * convert a string to a string array
	 * 
	 * @param str
	 */
	public static String[] persist2ModelStr(String str) {
		String[] strArray = null;
		
		// Null or empty input yields null rather than an empty array, and changeStringToList
		// relies on that to return null.
		if ( null == str || str.length() == 0 ) {
			return null;
		}
		
		// Splits on runs of spaces, so "z1  z2 x" gives {"z1", "z2", "x"}; a leading space yields
		// an empty first element because String.split keeps leading empty strings, while trailing
		// spaces produce nothing.
		strArray = str.split("[ ]+");
		
		return strArray;
	}
	
	/**
	 * Inverse of persist2ModelStr: joins the elements with single spaces, e.g. {"z1", "z2"}
	 * becomes "z1 z2"; null or an empty array gives null.
	 */
	public static String model2PersistStr(String[] strArray) {
		String ouputString = null;
		
		if ( null == strArray || strArray.length == 0 ) {
			return ouputString;
		}
		
		// transfer string array to String
		StringBuffer outputStringBuffer = new StringBuffer();
		for ( int i=0; i<strArray.length; i++ ) {
			outputStringBuffer.append(strArray[i]);
			if ( i != strArray.length-1 ) {
				outputStringBuffer.append(" ");
			}
		}
		
		ouputString = outputStringBuffer.toString();
		
		return ouputString;
	}
	
	/**
	 * 
	 * @param list
	 * @return
	 */
	public static String changeListToString(List<String> list) {
		// Same single-space join as model2PersistStr but for a list; null or empty lists give
		// null.
		String ouputString = null;
		
		if ( null == list || list.size() == 0 ) {
			return ouputString;
		}
		
		// transfer string list to String
		StringBuffer outputStringBuffer = new StringBuffer();
		for ( int i=0; i< list.size(); i++ ) {
			outputStringBuffer.append(list.get(i));
			if ( i != list.size() - 1 ) {
				outputStringBuffer.append(" ");
			}
		}
		
		ouputString = outputStringBuffer.toString();
		
		return ouputString;
	}
	
	/**
	 * 
	 * @param str
	 * @return
	 */
	public static LinkedList<String> changeStringToList(String str) {
		// Returns null, not an empty list, for null or empty input, which getDefaultChannelParams
		// treats as a missing preference.
		String[] strArray = persist2ModelStr(str);
		
		LinkedList<String> list = null;
		if ( null != strArray ) {
			list = new LinkedList<String>();
			for ( int i=0; i<strArray.length; i++ ) {
				// Adding at index i on a list of size i appends, so the element order matches the
				// split array.
				list.add(i, strArray[i]);
			}
		}
		
		return list;
	}
	
	/**
	 * Joins with underscores instead of spaces, e.g. {"100", "200"} gives "100_200", the form
	 * calShimStep splits again; unlike the space joins, a null array gives an empty string.
	 */
	public static String changeStrArrayToString(String[] strArray) {
		String ouputString  = "";
		
		if ( null != strArray ) {

			StringBuffer outputStringBuffer = new StringBuffer();
			for ( int i=0; i<strArray.length; i++ ) {
				outputStringBuffer.append(strArray[i]);
				if ( i != strArray.length - 1 ) {
					outputStringBuffer.append("_");
				}
			}
			
			ouputString = outputStringBuffer.toString();
		}
		
		return ouputString;
	}
	
	/**
	 * Looks the service up again on every call instead of keeping it between calls; when no OSGi
	 * context exists both fields are cleared.
	 */
	private static void checkNMRDataBaseService() {
		if(Activator.getOsgiContext() == null)
		{
			ref = null;
			nmrDataBase = null;
			return ;
		}
		
		ref = Activator.getOsgiContext().getServiceReference(INMRDataBase.class.getName());
		if (ref == null) {
			nmrDataBase = null;
			return;
		}
		// If the registry hands back no service for the reference, the reference is dropped too,
		// so a null nmrDataBase always comes with a null ref.
		nmrDataBase = (INMRDataBase) Activator.getOsgiContext().getService(ref);
		if (nmrDataBase == null) {
			ref = null;
			nmrDataBase = null;
			return;
		}
	}
	
	/**
	 * get global configs
	 * @return
	 */
	public static List<GlobalConfig> getGlobalConfigs(){
		// Reads every row of t_global_config through the database service, mapped to GlobalConfig
		// with the target name "Automation"; returns null when the service cannot be obtained.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return null;
		}
		List<GlobalConfig> configs = nmrDataBase.selectList("select * from t_global_config ",
				GlobalConfig.class.getName(), "Automation");
		// Releases the service obtained by checkNMRDataBaseService once the query has returned.
		Activator.getOsgiContext().ungetService(ref);
		return configs;
	}
	
	/**
	 * get auto user config
	 * @param user
	 * @return
	 */
	public static AutoUserConfig getUserConfig(User user) {
		// The result always carries the user name, so callers get a usable object even when the
		// database service is missing and nothing else is filled in.
		AutoUserConfig aUserConfig = new AutoUserConfig();
		aUserConfig.setUsername(user.getName());
		
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return aUserConfig;
		}
		
		// Each t_user_config row is one name/value setting of this user; names not matched below
		// are ignored.
		List<UserConfig> userConfigs = nmrDataBase.selectList("select * from t_user_config where userid='"
				+ user.getId() + "'", UserConfig.class.getName(), "Automation");
		if (!userConfigs.isEmpty()) {
			for (UserConfig userConfig : userConfigs) {
				if (userConfig.getName().equals("enable_daytime_limit")) {
					aUserConfig.setEnableDayTimeLimit(userConfig.getValue());
				} else if (userConfig.getName().equals("daytime_limit")) {				
					aUserConfig.setDayTimeLimit(userConfig.getValue());
				} else if (userConfig.getName().equals("enable_nighttime_limit")) {				
					aUserConfig.setEnableNightTimeLimit(userConfig.getValue());
				} else if (userConfig.getName().equals("nighttime_limit")) {	
					aUserConfig.setNightTimeLimit(userConfig.getValue());
				} else if (userConfig.getName().equals("tableColumnStatus")) { 
					// tableColumnStatus holds the visibility of table columns by index.
					String statusItems = userConfig.getValue();
					HashMap<Integer, Boolean> itemStatusMap = new HashMap<Integer, Boolean>();
					// With no stored value the defaults cover indexes 0 to 18, all shown except
					// index 18.
					if(statusItems == null || statusItems.isEmpty()){
						for(int i =0;i<19;i++){
							if(i==18) {
							  itemStatusMap.put(i, false);
							  continue;
							}
							itemStatusMap.put(i, true);
						}
					}else{
						// A stored value is a comma list of "index=flag" pairs, e.g.
						// "0=true,5=false" gives {0=true, 5=false}; pairs without exactly one '='
						// are skipped, Boolean.valueOf turns anything but "true" (any case) into
						// false, and a non-numeric index throws NumberFormatException out of this
						// method.
						String[] arr = statusItems.split(",");
						for(String itemInfo:arr){
							String[] itemInfoArr = itemInfo.split("=");
							if(itemInfoArr.length == 2) {
							  itemStatusMap.put(Integer.parseInt(itemInfoArr[0]), Boolean.valueOf(itemInfoArr[1]));
							}
						}
					}
					
					aUserConfig.setTableColumnStatus(itemStatusMap);
				}
			}
		}else{
			// A user with no settings gets them created through AutomationDBUtil; this call still
			// returns the defaults of a fresh AutoUserConfig.
			AutomationDBUtil.initUserConfig(user);
		}
		
		List<Directory> userDirs = AutomationDBUtil.getUserDirs(user);
		aUserConfig.setDataDirs(userDirs);
		
		String userDir = user.getDataDir();
		// Only the first directory flagged isdefault "true" sets the default directory; if none is
		// flagged it stays unset.
		for (Directory dir : userDirs) {
			if (dir.getIsdefault().equals("true")) {
		        boolean useLoginName = false;
		        boolean hasTimeDir = false;
		        boolean hasSlotDir = false;
		        boolean hasGroupDir = false;
				
				// Each flag is stored as an integer string where any non-zero value means on.
				try{ 
					int value = Integer.valueOf(dir.getTimedir());
					if(value != 0) hasTimeDir = true; 
					
					value = Integer.valueOf(dir.getUseLoginName());
					if(value != 0) useLoginName = true; 
					
					value = Integer.valueOf(dir.getSlotdir());
					if(value != 0) hasSlotDir = true; 
					
					value = Integer.valueOf(dir.getGroupdir());
					if(value != 0) hasGroupDir = true; 
				}catch(Exception e) {
					logger.error("failed to parse timedir data");
					aUserConfig.setDefaultDir(userDir);
					break;
				}
				
				String dirctoryFormat = getDirectoryFormat(userDir, user.getName(), dir.getCustomizeddir(), hasTimeDir, hasSlotDir, hasGroupDir, useLoginName);
				// The pattern is built with backslashes and stored with forward slashes.
				aUserConfig.setDefaultDir(dirctoryFormat.replace("\\", "/"));
				break;
			}
		}
		
		// Releases the database reference taken at the start of the method.
		Activator.getOsgiContext().ungetService(ref);
		return aUserConfig;
	}
	
	/**
	 * get default directory
	 * @param dir
	 * @param user
	 * @return
	 */
	public static String getDefaultDir(Directory dir, User user) {
		// Builds the backslash pattern of one directory entry under the user's data root, as
		// getUserConfig does, but without converting separators.
		String root = user.getDataDir();
        boolean useLoginName = false;
        boolean hasTimeDir = false;
        boolean hasSlotDir = false;
        boolean hasGroupDir = false;
		
		try{ 
			int value = Integer.valueOf(dir.getTimedir());
			if(value != 0) hasTimeDir = true; 
			
			value = Integer.valueOf(dir.getUseLoginName());
			if(value != 0) useLoginName = true; 

			
			value = Integer.valueOf(dir.getSlotdir());
			if(value != 0) hasSlotDir = true; 
			
			value = Integer.valueOf(dir.getGroupdir());
			if(value != 0) hasGroupDir = true; 
		}catch(Exception e) {
			logger.error("failed to parse timedir data");
		}
		
		// Even after a parse failure the pattern is still built: flags read before the failing one
		// keep their value and the rest stay off.
		return getDirectoryFormat(root, user.getName(), dir.getCustomizeddir(), hasTimeDir, hasSlotDir, hasGroupDir, useLoginName);
	}
	
	/**
	 * get user by name
	 * @param username
	 * @return
	 */
	public static User getUserByName(String username) {
		// Plain delegation to AutomationDBUtil.
		return AutomationDBUtil.getUserByName(username);
	}
	
	/**
	 * get directory string list
	 * @param userName
	 * @param root
	 * @param dir 
	 * @param expData
	 * @return
	 */
	public static List<String> getDirString(String userName, String root, Directory dir, ExpData expData) {
	    // Unlike getDirectoryFormat, which returns a pattern with placeholders, this fills them in
	    // for one experiment: today's date as yyyy-MM-dd, the experiment's slot number and each
	    // configured group name.
	    List<String> expDirs = new ArrayList<String>();
	    
		try {
	        boolean hasLoginName = false;
	        String userPath = root;
	        
	        String useLoginName = dir.getUseLoginName();
	        int value = Integer.valueOf(useLoginName);
	        // Here the login-name flag must be exactly 1, whereas the other flags in this method
	        // accept any non-zero value; a non-numeric login-name or group flag jumps to the outer
	        // catch and returns an empty list.
	        if(value == 1) hasLoginName = true;
 	        if(hasLoginName) {
 	        	userPath = root +"\\"+userName;
 	        }

	        String groupDir = dir.getGroupdir();
	        boolean hasGroupDir = false;
	        value = Integer.valueOf(groupDir);
            if(value == 1) hasGroupDir = true;
            List<String> groupsInfo = null;
			// With the group flag on, one directory is produced per group from AutomationConfig; a
			// null group list falls through to the single-directory branch, while an empty list
			// returns an empty result.
			if(hasGroupDir) {
				groupsInfo = AutomationConfig.GetInstance().getGroupList();
			}
			
			if(groupsInfo != null){
				  //根据组别添加目录
				  for(String groupName:groupsInfo){
					// Segments are joined with backslashes and converted to forward slashes when
					// added, so backslashes inside root or customized text come out as forward
					// slashes too.
					StringBuilder sbDirectory = new StringBuilder();
			        sbDirectory.append("\\"+groupName);
			        
			        if(!dir.getCustomizeddir().isEmpty()) {
				        sbDirectory.append("\\");
				        sbDirectory.append(dir.getCustomizeddir());
				    }
				    
				    String timedir = dir.getTimedir();
				    boolean hasTimeDir = false;
				    try{
				        value = Integer.valueOf(timedir);
					    if(value != 0) hasTimeDir = true; 
					}catch(Exception e) {
						logger.error("failed to parse timedir data");
					}

				    if(hasTimeDir) {
				    	sbDirectory.append("\\");
						
						// get the system current date
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
						String strDate = formatter.format(new Date()); 
						sbDirectory.append(strDate);
				    }
					
				    String slotdir = dir.getSlotdir();
				    boolean hasSlotDir = false;
				    try{
				        value = Integer.valueOf(slotdir);
					    if(value != 0) hasSlotDir = true; 
					}catch(Exception e) {
						logger.error("failed to parse slotdir data");
					}
					
				    if(hasSlotDir) {
				    	sbDirectory.append("\\");
						// get the slot index
						sbDirectory.append(expData.getSlot());
				    }
				    
				    // Example: root "/data", login name on for user "u1", group "g1", customized
				    // "proj", date and slot on, slot 3 give "/data/u1/g1/proj/<today>/3".
				    expDirs.add((userPath + sbDirectory.toString()).replaceAll("\\\\", "/"));
				  }
				  return expDirs;
			}
			
			// Without groups the same steps build a single directory, e.g.
			// "/data/u1/proj/<today>/3" for the settings above.
			StringBuilder sbDirectory = new StringBuilder();
		    
		    if(!dir.getCustomizeddir().isEmpty()) {
		        sbDirectory.append("\\");
		        sbDirectory.append(dir.getCustomizeddir());
		    }
		    
		    String timedir = dir.getTimedir();
		    boolean hasTimeDir = false;
		    try{
		        value = Integer.valueOf(timedir);
			    if(value != 0) hasTimeDir = true; 
			}catch(Exception e) {
				logger.error("failed to parse timedir data");
			}

		    if(hasTimeDir) {
		    	sbDirectory.append("\\");
				
				// get the system current date
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
				String strDate = formatter.format(new Date()); 
				sbDirectory.append(strDate);
		    }
			
		    String slotdir = dir.getSlotdir();
		    boolean hasSlotDir = false;
		    try{
		        value = Integer.valueOf(slotdir);
			    if(value != 0) hasSlotDir = true; 
			}catch(Exception e) {
				logger.error("failed to parse slotdir data");
			}
			
		    if(hasSlotDir) {
		    	sbDirectory.append("\\");
				// get the slot index
				sbDirectory.append(expData.getSlot());
		    }
		    
		    expDirs.add((userPath + sbDirectory.toString()).replaceAll("\\\\", "/"));
		    
		    
		} catch (Exception e) {
			logger.error("failed to parse group data");
		}	    
	    
		return expDirs;
	}
	
	/**
	 * Produces a readable pattern, not a real path: date, slot and group become the placeholders
	 * "[Date]", "[Slot Index]" and "[Group]", in that order after the root, login name and
	 * customized part.
	 */
	public static String getDirectoryFormat(String root, String userName, String customized, boolean useDate, boolean useSlot, boolean useGroup, boolean useLoginName) {
		String dir = null;
		
		StringBuilder sbDirectory = new StringBuilder();
        sbDirectory.append(root);
        // A separator is added only when the root lacks a trailing backslash; a root ending in "/"
        // still gets one.
        if(!root.endsWith("\\") )
          sbDirectory.append("\\");
        if(useLoginName) {
          sbDirectory.append(userName);
          sbDirectory.append("\\");
        }
        if(!customized.isEmpty()) {
          sbDirectory.append(customized);
          sbDirectory.append("\\");
        }
        if(useDate) sbDirectory.append("[Date]\\");
        if(useSlot) sbDirectory.append("[Slot Index]\\");
        if(useGroup) sbDirectory.append("[Group]\\");	    
	    
		dir = sbDirectory.toString();
	    // Every appended segment ends with a backslash, so one trailing backslash is removed; with
	    // no segments a root of "D:\data" comes back unchanged.
	    if(dir.endsWith("\\")) {
	    	dir = dir.substring(0, dir.lastIndexOf("\\"));
	    }
		return dir;
	}
	
	/**
	 * get the list of directory string
	 * 
	 * @param user
	 * @return
	 */
	public static List<String> getDirectoryFormatList(User user) {
		// Takes the user's settings from AutomationConfig by user id rather than from the
		// database, and returns an empty list when there is no entry for that id.
		List<String> dirList = new ArrayList<String>();
		AutoUserConfig autoUserConfig = AutomationConfig.GetInstance().getAutoUserConfigById(user.getId());
	
		if(autoUserConfig == null) return dirList;
		
		String userName = autoUserConfig.getUsername();
		List<Directory> dirs = autoUserConfig.getDataDirs();
	
		String root = user.getDataDir();
		// With no directory entries the list holds only the raw data root, without separator
		// conversion.
		if(dirs != null && !dirs.isEmpty()) {
		for (Directory dir : dirs) {
	        boolean useLoginName = false;
	        boolean hasTimeDir = false;
	        boolean hasSlotDir = false;
	        boolean hasGroupDir = false;
			try{ 
				int value = Integer.valueOf(dir.getUseLoginName());
				if(value != 0) useLoginName = true; 
				
				value = Integer.valueOf(dir.getTimedir());
				if(value != 0) hasTimeDir = true; 
				
				value = Integer.valueOf(dir.getSlotdir());
				if(value != 0) hasSlotDir = true; 
				
				value = Integer.valueOf(dir.getGroupdir());
				if(value != 0) hasGroupDir = true; 
		
			} catch (Exception e) {
				logger.error("failed to parse timedir data");
			}

			String dirctoryFormat = getDirectoryFormat(root, userName, dir.getCustomizeddir(), hasTimeDir, hasSlotDir, hasGroupDir, useLoginName);
			// The default entry is inserted at the front so it is shown first; the others follow
			// in stored order, and if several are flagged default the last of them ends up first.
			if(dir.getIsdefault().equals("true")) {
				dirList.add(0, dirctoryFormat.replace("\\", "/"));
			}else {
				dirList.add(dirctoryFormat.replace("\\", "/"));
			}
		}
		}else{
			dirList.add(root);
		}
		return dirList;
	}
	
	/**
	 * @param template
	 * @return
	 */
	public static Map<String, String> getProbeParamMap(String template) {
		// Loads the template jar by name from the template directory and asks ProbeParamsManager
		// for probe parameters built from its "acqupara" set and its pulse sequence text; any
		// missing piece returns null after logging.
		File filePath = AutomationConfig.GetInstance().getTemplateDirectory();
		if (filePath == null) {
			logger.error("Failed to get probe parameters, the template directory is not existed!");
			NMRLog.error("Failed to get probe parameters, the template directory is not existed!");
			return null;
		}

		File templateFile = new File(filePath, template + ".jar");
		Map<String, NmrData> map = TemplateProvider.getInstance().getParameters(templateFile);
		if (map == null) {
			logger.error("Failed to get template provider parameters.");
			return null;
		}
		
		String psText = TemplateProvider.getInstance().getPulseSequence(templateFile);
		if(psText == null || psText.isEmpty()) {
			logger.error("Failed to get pulse sequence parameters");
			return null;
		}
		
		ProbeParamsManager manager = new ProbeParamsManager();
		// No tree nodes are passed, only an empty array.
		return manager.getProbeParams((ParameterSet) map.get("acqupara"), 
				psText, new TreeNode[0]);
	}
	

	/**
	 * get default experiment template
	 * 
	 * @param defaultExpTemp
	 * @return
	 */
	public static String getExistedDefaultExpTemp(String defaultExpTemp) {
		// PROTON1 is the fallback for an empty name and for a template whose jar is not in the
		// template directory, e.g. "COSY" without COSY.jar returns "PROTON1".
		if(defaultExpTemp.isEmpty()) {
			return "PROTON1";
		}
		
		String existedExp = defaultExpTemp;
		
		String filePath = AutomationConfig.GetInstance().getTemplateDirectory().toString();
		File templateFile = new File(filePath, defaultExpTemp + ".jar");
		if(!templateFile.exists()){
			existedExp = "PROTON1";
		}
		
		return existedExp;
	}
	
	/**
	 * judge WS contain the spec 
	 * @param id
	 * @return
	 */
	public static boolean wsContainSpec(NmrDataID id) {
		// A workspace counts as having a spectrum only when the "spec" node under its tree path
		// exists in the .nmr file and its "checkcode" attribute is not an empty string.
		WnmrIn wnmrIn = new WnmrIn();
		if (wnmrIn.exists(new File(id.filePath), id.treePath + "/spec")) {
			String code = wnmrIn.getAttribute(new File(id.filePath), id.treePath + "/spec", "checkcode");
			if(!"".equals(code)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * verify the parameter
	 * @param input
	 * @param type
	 * @param max
	 * @param min
	 * @return
	 */
	public static boolean vertifyParam(String input, ParaValueType type, Double max, Double min){
		// INTEGER values parse with Integer.valueOf and REAL values with Double.valueOf; any other
		// type is rejected, and the range check includes both bounds.
		try {
			double value = 0.0;
			if(type == ParaValueType.INTEGER) {
				value = Integer.valueOf(input);
			}else if(type == ParaValueType.REAL) {
				value = Double.valueOf(input);
			}else {
				return false;
			}
			// Example: "10" as INTEGER with min 1 and max 10 passes, "10.5" as INTEGER fails to
			// parse and returns false, and "10.5" as REAL is above the maximum and returns false.
			if(value >= min && value <= max ) {
				return true;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return false; 
	}
	
	/**
	 * get the data convert config of automation
	 * @return
	 */
	public static DataConvert getDataConvertConfig(){
		// Reads the single dataconvertconf row whose type is 'automation', from the "Global"
		// target rather than "Automation"; returns null if the service is missing.
		checkNMRDataBaseService();
		if (nmrDataBase == null) {
			logger.error("get nmrdatabase service failed");
			return null;
		}
		String sql = "select * from dataconvertconf where type='automation'";
		DataConvert configs = (DataConvert) nmrDataBase.selectOne(sql, DataConvert.class.getName(), "Global");
		Activator.getOsgiContext().ungetService(ref);
		return configs;
	}
	
	/**
	 * get the first shim channel as "coil-step-iteration"
	 * 
	 * @return
	 */
	public static String getDefaultChannelParams(){
		// The three preferences are space-separated lists read with changeStringToList, one entry
		// per shim coil.
		LinkedList<String> shimCoils = changeStringToList(AutomationPrefManager.getInstance().getAfterShimCoils());
		LinkedList<String> shimIterations = changeStringToList(AutomationPrefManager.getInstance().getAfterIterations());
		LinkedList<String> shimSteps = changeStringToList(AutomationPrefManager.getInstance().getAfterSteps());
		
		// All three must be present and equally long; otherwise an empty string is returned.
		if(shimCoils == null || shimIterations == null || shimSteps == null || shimCoils.size() != shimIterations.size()
				|| shimSteps.size() != shimCoils.size()) {
			return "";
		}
		
		// Example: coils "z1 z2", steps "20 10" and iterations "3 2" give "z1-20-3".
		return shimCoils.getFirst() + '-' + shimSteps.getFirst() + '-' + shimIterations.getFirst();
	}

	public static WorkSpace getWorkSpace(String nmrFilePath, String inFilePath) {
		// Prefers the workspace already loaded in NmrDataCenter and reads the .nmr file only when
		// none is loaded; a read error is logged and ends with null.
		NmrDataID id = new NmrDataID(nmrFilePath, inFilePath);
		Object nmrDataSet = NmrDataCenter.getInstance().getNmrDataSet(id);
		if(nmrDataSet == null) {
			try {
				nmrDataSet = new WnmrIn().readWorkSpaceInNmrFile(new File(nmrFilePath),
						inFilePath, NmrUser.nmrfilePasswd, false, false);
			} catch (HDFException e) {
				logger.error("Read workspace from the local system error.");
			}
		}
		// Anything that is not a WorkSpace, including null, yields null.
		if(nmrDataSet != null && nmrDataSet instanceof WorkSpace) {
			// Listeners are attached each time this method returns a workspace, whether it came
			// from the data center or from the file.
			WorkSpace workSpace = (WorkSpace)nmrDataSet;
			// add js listeners
			WorkspaceManager.getInstance().addJSListenerForActivePara(workSpace);
			WorkspaceManager.getInstance().addSaveListenerForWsPara(id, workSpace);
			workSpace.addSinglePropertyChangeListener(PsSaveListener.getInstance());
			return workSpace;
		}
		return null;
	}
	
	/**
	 * get parameters string
	 * 
	 * @param params
	 * @return
	 */
	public static String getParaString(Map<String, Parameter> params) {
		// Produces one line per parameter of the form <param name="..." type="..." value="..."
		// attr="..."/>, in the map's key order, with every attribute appended after the value.
		String acquParaString = "";
		for(String paraName : params.keySet()) {
			Parameter parameter = params.get(paraName);
			acquParaString +=  "<param name=\"" + parameter.getName() + "\"" + " type=\"" + parameter.getType() + "\"" + " value=\"" + parameter.getValue() + "\"";
			Map<String, String> attrs = parameter.getAttributes();
			for(String key : parameter.getAttributes().keySet()) {
				acquParaString += " " + key + "=\"" + attrs.get(key) + "\"";
			}
			acquParaString +=  "/>\n";
		}
		
		return acquParaString;
	}
	
	public static boolean saveParameters(String nmrFilePath, String inFilePath, Map<String, Parameter> params, 
			CommonStruct.ParaType paraType, CommonStruct.ParaStatus paraStatus) {
		WnmrOut wnmrOut = new WnmrOut();
		File nmrFile = new File(nmrFilePath);
		
		// The target node name follows the parameter type and status, e.g. ACQU with ACTIVE writes
		// "acqupara".
		String paraFileName = getParaFileName(paraType, paraStatus);
		if(paraFileName.isEmpty()) {
			logger.error("The file name of parameter is empty.");
			return false;
		}

		String paraFilePath = inFilePath + "/" + paraFileName;
		// Each parameter is cloned before it goes into a fresh set named like the node.
		ParameterSet paraSet = new ParameterSet(paraFileName);
		try {
			for(String paraName : params.keySet()) {
				Parameter param = params.get(paraName).clone();
				paraSet.addParameter(param);
			}
			
			// Any exception while cloning or writing is logged with both paths and reported as
			// false.
			return wnmrOut.writeParameterSetInNmrFile(nmrFile, paraFilePath, paraSet, true);
		} catch (Exception e) {
			logger.error("failed to save parameters from " + nmrFilePath + "|" + inFilePath);
			return false;
		}
	}
	
	/**
	 * ACQU maps to "acqupara" for ACTIVE and "acquparas" otherwise; every other type maps to
	 * "procpara" or "procparas" the same way, so no branch leaves the name empty.
	 */
	private static String getParaFileName(CommonStruct.ParaType paraType, CommonStruct.ParaStatus paraStatus) {
		String paraFileName = "";
		if(paraType == CommonStruct.ParaType.ACQU) {
			if(paraStatus == CommonStruct.ParaStatus.ACTIVE) {
				paraFileName = "acqupara";
			}else {
				paraFileName = "acquparas";
			}
		}else {
			if(paraStatus == CommonStruct.ParaStatus.ACTIVE) {
				paraFileName = "procpara";
			}else {
				paraFileName = "procparas";
			}
		}
		
		return paraFileName;
	}
	
	/**
	 * get a running exp
	 * @return
	 */
	public static ExpData getRunningExp() {
		// Walks slots in index order and each slot's experiments in order, returning the first
		// whose status lies strictly between QUEUED and DONE, or null.
		int slotCount = AutoExpManager.getInstance().getSlotCount();
		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
           SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
           int expCount = slotData.getExpCount();
           for (int expIndex = 0; expIndex < expCount; expIndex++) {
              ExpData expData = slotData.getExp(expIndex);
              if(expData.getStatus() > IAutomationConstants.EXP_STATUS_QUEUED 
            		  && expData.getStatus() < IAutomationConstants.EXP_STATUS_DONE) {
            	  return expData;
              }
           }
		}
		
		return null;
	}
	
	/**
	 * get the parameters by parsing the string 
	 * @param paramStr
	 * @return
	 */
	public static Map<String,String> getParams(String paramStr, Map<String,String> paramNames){
		// Parses a flat "name,value,name,value" list into an insertion-ordered map; a string
		// without a comma or with an odd number of parts gives an empty map.
		Map<String,String> params = new LinkedHashMap<String,String>();
		
		if(paramStr.isEmpty() || !paramStr.contains(",")) return params;
		// Only the whole string is trimmed, so spaces after a comma stay inside the names and
		// values.
		String[] paramArr = paramStr.trim().split(",");
		if(paramArr.length%2 != 0) return params;
		for(int i=0;i<paramArr.length;i+=2){
			params.put(paramArr[i], paramArr[i+1]);
		}
		if(paramNames == null || paramNames.isEmpty()) return params;
		
		// paramNames maps stored names to output names; a renamed entry moves to the end of the
		// map.
		for(String paramName: paramNames.keySet()) {
			if(params.containsKey(paramName)) {
				String value = params.get(paramName);
				params.put(paramNames.get(paramName), value);
				// The value of "td" is halved by integer division while renaming, e.g.
				// "td,1024,ns,8" with {td=TD} gives {ns=8, TD=512}; a non-integer td throws
				// NumberFormatException.
				if(paramName.equals("td")) params.put(paramNames.get(paramName), String.valueOf(Integer.parseInt(value)/2));
				params.remove(paramName);
			}
		}
		
		return params;
	}
	
	/**
	 * get the pulse sequence name of the experiment template
	 * 
	 * @return
	 */
	public static String getPSName(ExpData expData) {
		// Opens the experiment's template jar and returns the string value of "pulseseq" from its
		// "acqupara" set; a missing directory, set or parameter yields an empty string.
		File templateFile = AutomationConfig.GetInstance().getTemplateDirectory();
		if(templateFile == null) {
			logger.error("failed to get template file");
			return "";
		}

		File file = new File(templateFile, expData.getExperiment()+".jar");
		Map<String, NmrData> templateParamSet = TemplateProvider.getInstance().getParameters(file);
		
		if (templateParamSet == null) return "";
		ParameterSet acquStatusParaSet = null;
		NmrData nmrData = templateParamSet.get("acqupara");
		if(nmrData == null) return "";
		
		if (!(nmrData instanceof ParameterSet)) {
			acquStatusParaSet = null;
		} else {
			acquStatusParaSet = (ParameterSet) nmrData;
		}
		if (!acquStatusParaSet.contains("pulseseq")) return "";
		Parameter psParam = acquStatusParaSet.getParameter("pulseseq");
		return psParam.getStringValue();
	}
	
	/**
	 * Verify the date that it 's valid or not 
	 * @param str
	 * @return
	 */
    public static boolean isValidDate(String str) {
        // Strict yyyy-MM-dd check used by getNewExpDir to find a date segment in a path.
        boolean convertSuccess=true;
        // 指定日期格式为四位年/两位月份/两位日期
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // 设置lenient为false. 
            // 否则SimpleDateFormat会比较宽松地验证日期，比如2007/02/29会被接受，并转换成2007/03/01
            format.setLenient(false);
            // parse(String) reads only as much text as the pattern needs, so a segment with extra
            // characters after a valid date also passes.
            format.parse(str);
        } catch (ParseException e) {
            // 如果throw java.text.ParseException，就说明格式不对
            convertSuccess=false;
        } 
        return convertSuccess;
    }
	
	/**
	 * get the new experiment directory
	 * @param oldExpDir
	 * @return
	 */
	public static String getNewExpDir(String oldExpDir)
	{
		if(oldExpDir.isEmpty()) return "";
		// Segments are split on "/", so the path must already use forward slashes.
		String[] dirs = oldExpDir.split("/");
		logger.info("old exp dir:" + oldExpDir);
		for(String dir:dirs)
		{
			// Only the first date-like segment triggers a replacement, but String.replace swaps
			// every occurrence of that text in the path for today's date; e.g. "/data/u1/<old
			// date>/3" becomes "/data/u1/<today>/3".
			if(isValidDate(dir)) {
				Date dt = new Date();
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String str=format.format(dt);
				oldExpDir = oldExpDir.replace(dir, str);
				logger.info("new exp dir :" + oldExpDir);
				break;
			}
		}
		return oldExpDir;
	}	 
	
	/**
	 * date is belong to  startTime and endTime 
	 * 
	 * 
	 * @param targetTime
	 * @param startTime
	 * @param endTime
	 * @return
	 */
    public static boolean isEffectiveDate(Date targetTime, Date startTime, Date endTime) {       
        // Both bounds are exclusive: a time equal to the start or end is outside; a null argument
        // makes setTime throw, which is caught and reported as false.
        try {  
        	Calendar date = Calendar.getInstance();  
            date.setTime(targetTime);  
               
            Calendar begin = Calendar.getInstance();  
            begin.setTime(startTime);  
               
            Calendar end = Calendar.getInstance();  
            end.setTime(endTime);  
              
            if (date.after(begin) && date.before(end)) {  
                return true;  
            } else {  
                return false;  
            }  
        } catch (Exception e) {  
        	e.printStackTrace();  
            logger.error(e.getMessage());
            return false; 
        }  
       
    }  
    
    /**
     * Builds today's night start or tomorrow's night end from AutomationConfig's begin and end
     * times, which must be "HH:mm" since ":00" is appended; a parse failure returns null.
     */
    public static Date getNightExpStartOrEndTim(boolean isStartTime){
        Date targetDate = null;
    	try {  
        	Calendar c = Calendar.getInstance();  
            SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	    String time=null;
    	    if(isStartTime) {
    	    	time = AutomationConfig.GetInstance().getNightBeginTime();
    	    }else{
    	    	time = AutomationConfig.GetInstance().getNightEndTime();
    	    }
    	    String nightDate = c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1) + "-" + c.get(Calendar.DAY_OF_MONTH)+" "+ time +":00";
    	    
    	    if(isStartTime) {
    	    	nightDate = c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1) + "-" + c.get(Calendar.DAY_OF_MONTH)+" "+ time +":00";
    	    }else{
    	    	// The end goes on the next day by adding one to the day of month; SimpleDateFormat
    	    	// is lenient by default, so day 32 of a 31-day month rolls into the first day of
    	    	// the next month.
    	    	nightDate = c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1) + "-" + (c.get(Calendar.DAY_OF_MONTH)+1)+" "+ time +":00";
    	    }
    	    
			targetDate = sFormat.parse(nightDate);  
			
        } catch (Exception e) {  
        	e.printStackTrace();
            logger.error(e.getMessage());
        }  
    	return targetDate;
    }
    
    /**
     * 根据白天和晚上的价格情况计算订单的支付费用
     */
    public static double calPayMoney(String dayPrice, String nightPrice, String expStart, String expEnd) {
        // Charges day and night hours at their prices using a fixed 19:00 to 07:00 night window,
        // independent of the window set in AutomationConfig; any parse error ends with 0.
        double payMoney = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			java.util.Date startOrderTime = sdf.parse(expStart);
			java.util.Date endOrderTime = sdf.parse(expEnd);
			String staN = "19:00:00";
			String etaN = "07:00:00";

			// Example with the JVM in UTC+8: start 18:00:00 and end 20:00:00 on the same day give
			// 3599 day seconds and 3600 night seconds; with prices 10 and 20 that is 0.9997 h x 10
			// + 1 h x 20 = 29.9972, rounded to 30.0.
			List<Float> dayAdnNight = calcRoughly(startOrderTime, endOrderTime, staN, etaN);
			// 将订单的"白天"和"夜晚"时间(以sec为单位)变为以小时为单位
			float dayTime = (dayAdnNight.get(0) / 60 / 60);
			float nightTime = (dayAdnNight.get(1) / 60 / 60);

			// Both prices must be integer strings; a decimal price throws NumberFormatException
			// and the method returns 0.
			payMoney = dayTime * Integer.parseInt(dayPrice) + nightTime * Integer.parseInt(nightPrice); // 最终的该订单的应交钱数
			BigDecimal decimal = new BigDecimal(payMoney);
			// Rounded half up to two decimals.
			payMoney = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		} catch (Exception e) {
            logger.error(e.getMessage());
		}
        return payMoney;
    }
   
    /**
     * 粗略计算白天和晚上的时间
     * @param startOrderTime 订单开始的时间
     * @param endOrderTime 订单结束的时间
     * @param startTimeAtNight "白天"变为"晚上"的时间
     * @param endTimeAtNight  "晚上"变为"白天"的时间
     * @return 一个存着"白天"和"晚上"的List
     */
    private static List<Float> calcRoughly(java.util.Date startOrderTime, java.util.Date endOrderTime, String startTimeAtNight, String endTimeAtNight) {
        // 兼容GMT,中国所在时区为+8
        final long GMT_ADJUST_FACTOR = 8 * 60 * 60 * 1000;
        // 一天的秒数
        final long ONE_DAY = 24 * 60 * 60;
        
        // 白天和晚上的时间(以sec为单位)
        float dayTime = 0;
        // Counts every second from start to end, both ends included, as day or night; the loop
        // runs once per second, so a ten-hour span takes 36001 iterations, and an end before the
        // start leaves both counts at zero.
        float nightTime = 0;
        // 订单的开始结束时间
        long startTime = startOrderTime.getTime();
        long endTime = endOrderTime.getTime();
        // 得到一天中"白天"和"晚上"变化的时间
        long startCurMinutes = calcCurMinutes(startTimeAtNight);
        // The window edges are seconds of the day; day is the half-open range from the night end
        // up to the night start, so 07:00:00 counts as day and 19:00:00 as night.
        long endCurMinutes = calcCurMinutes(endTimeAtNight);
        // startTime以sec为单位来变化
        for (; startTime <= endTime; startTime += 1000L) {
            // 得到当前在一天中的秒
            long modTime = ((startTime + GMT_ADJUST_FACTOR) / 1000) % ONE_DAY;
            // 判断当前的modTime是"晚上"还是"白天"
            if (modTime >= endCurMinutes && modTime <  startCurMinutes) {
                // The fixed eight-hour shift turns the UTC epoch value into seconds of the day at
                // UTC+8, whatever the JVM's default time zone is.
                dayTime += 1;
            } else {
                nightTime += 1;
            }
        }
    	
        List<Float> list = new ArrayList<Float>();
        // One second is dropped from each non-zero count, so the extra instant of the inclusive
        // loop is not charged; both counters hold seconds.
        dayTime = (dayTime == 0) ? 0 : (dayTime - 1);
        nightTime = (nightTime == 0) ? 0 : (nightTime - 1);
        list.add(dayTime);
        list.add(nightTime);
        logger.info("dayTime(Minutes) =" + dayTime + ", nightTime(Minutes)=" + nightTime);
        return list;
    }
    
    /**
     * 根据传入的准备秒数，计算得到当前一天中的秒
     * @param time 当前时间，格式为 HH:MM:SS   举例 06:30:25
     * @return 返回一天中的秒数
     */
    static long calcCurMinutes(String time) {
        // Accepts exactly two digits per part; e.g. "06:30:25" gives 6*3600 + 30*60 + 25 = 23425,
        // while "6:30:25" does not match and gives 0.
        String pattern =  "\\d{2}:\\d{2}:\\d{2}";
        if (Pattern.matches(pattern, time)) {
            int hour = Integer.valueOf(time.substring(0, 2));
            int minutes = Integer.valueOf(time.substring(3, 5));
            int second = Integer.valueOf(time.substring(6, 8));
            return hour * 60 * 60 + minutes * 60 + second;
        }
        return 0;
    }
    
    /**
     * 设置double型的精度为小数点后2位
     */
    public static double getBigDecimalValue(double value){
		// new BigDecimal(double) keeps the exact binary value, so 2.675, stored as slightly less
		// than 2.675, rounds to 2.67 rather than 2.68.
		BigDecimal decimalTotal = new BigDecimal(value);
		return decimalTotal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
    
    /**
     * Adds month months to the current time, going back for negative values; Calendar clamps the
     * day, so the 31st plus one month lands on the last day of a shorter month.
     */
    public static Date getDateForMonth(int month){
  	    Date dNow = new Date();   //当前时间
  	    Date targetDate = new Date(); //定义目标时间
  	    Calendar calendar = Calendar.getInstance(); //得到日历
  	    calendar.setTime(dNow);//把当前时间赋给日历
  	    calendar.add(Calendar.MONTH, month);  //增加的月数
  	    targetDate = calendar.getTime(); //得到目标时间
  	    return targetDate;
    }
    
    /**
     * Returns the whole seconds from bdate to now, positive when bdate lies in the past.
     */
    public static int secondesBetween(Date bdate) {
    	try {
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            java.util.Date date = new Date();
            // Both times are formatted to whole seconds and parsed back, dropping milliseconds so
            // partial seconds do not skew the difference.
            String smdate = sdf.format(date);
        	
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(smdate));
            long time1 = cal.getTimeInMillis();
            
            cal.setTime(sdf.parse(sdf.format(bdate)));
            long time2 = cal.getTimeInMillis();
            
            long between_secondes = (time1 - time2) / 1000;
            // Differences beyond the int range make parseInt throw and, like a null date, return
            // -1, the same value a date one second in the future gives.
            return Integer.parseInt(String.valueOf(between_secondes));
		} catch (Exception e) {
	          logger.error(e.getMessage());
	          return -1;
		}
    }    
    
    /**
     * verify the automation is running or not
     * @return
     */
    public static boolean isRunning() {
        // Counts automation as running when any experiment in any slot has a status from SUBMITTED
        // up to but not including DONE; getRunningExp instead uses statuses strictly above QUEUED.
        int slotCount = AutoExpManager.getInstance().getSlotCount();
        for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
           SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
           int expCount = slotData.getExpCount();
           for (int expIndex = 0; expIndex < expCount; expIndex++) {
              ExpData expData = slotData.getExp(expIndex);
              if (expData.getStatus() >= IAutomationConstants.EXP_STATUS_SUBMITTED
                    && expData.getStatus() < IAutomationConstants.EXP_STATUS_DONE ) {  
                  return true;
              }
           }
        }
        return false;
	}
	
	/**
	 * 是否是白天
	 * 
	 * @return
	 */
	public static boolean isDayTime() {
		// Any failure inside isNightTime reports false, so it counts as daytime here.
		return !isNightTime(new Date());
	}
	
	/**
	 * Whether the given moment falls in the night window that begins this evening or in the
	 * one that began the previous evening.
	 * 
	 * @param targetTime
	 * @return
	 */
	public static boolean isNightTime(Date targetTime) {
		try {
            // Example: night 22:00 to 06:00 and a target at 02:00: the window built for tonight,
            // today 22:00 to tomorrow 06:00, misses, and the one shifted back by 24 hours,
            // yesterday 22:00 to today 06:00, contains it.
            Date nightStartTime = getNightExpStartOrEndTim(true);
            Date nightEndTime = getNightExpStartOrEndTim(false);
            
            // If either night bound is null, isEffectiveDate returns false, so the moment
            // is reported as daytime.
            boolean isNightTime = isEffectiveDate(targetTime, nightStartTime, nightEndTime);
            if (!isNightTime) {
                // also check the window that began the previous evening
                isNightTime = isEffectiveDate(targetTime, new Date(nightStartTime.getTime() - 86400000L),
                        new Date(nightEndTime.getTime() - 86400000L));
            }
            return isNightTime;
		} catch (Exception e) {
			return false;		
		}
	}
	
	/**
	 * Escapes a string for use inside a JSON string literal (the surrounding quotes are not
	 * added). A null value returns null.
	 * 
	 * @param value
	 * @return
	 */
	public static String jsonEscape(String value) {
		if (value == null) {
			return null;
		}
		// fastjson writes a String as a quoted JSON literal, so dropping the first and last
		// character leaves the escaped content; e.g. a"b becomes a\"b.
		String quoted = JSON.toJSONString(value);
		return quoted.substring(1, quoted.length() - 1);
	}
	
	/**
	 * Whether to exceed the the maximum number of experiment displays
	 * 
	 * @param currExpNum
	 * @return
	 */
	public static boolean isExceededMaxShowExpNum(int currExpNum) {
		// The limit is reached at equality: with a maximum of 100, a current count of 100 already
		// returns true.
		if(currExpNum >= AutomationConfig.GetInstance().getMaxExpSize()){
			return true;
		}
		return false;
	}
	
	/**
	 * Scales each underscore-separated shim step by 16, multiplying when isMult is true and
	 * dividing otherwise, and joins the results with underscores again.
	 */
	public static String calShimStep(String steps, boolean isMult) {
		StringBuffer sBuffer = new StringBuffer();
		int newStep = 0;
		if(steps.isEmpty()) {
			logger.error("steps is empty!");
			return "";
		}
		
		String[] stepArr = steps.split("_");
		
		for(int i=0;i<stepArr.length;i++) {
			newStep = 0;
			String step = stepArr[i];
			if(isMult) {
				// mutiplication
				newStep = Integer.parseInt(step)* 16;
			}else {
				// division
				newStep = Integer.parseInt(step)/ 16;				
			}
			
			// Example: "100_3" gives "1600_48" when multiplying and "6_0" when dividing, since
			// integer division truncates; a non-integer step throws NumberFormatException.
			if(i == stepArr.length-1) {
				sBuffer.append(newStep);
			}else {
				sBuffer.append(newStep + "_");
			}
		}
		
		return sBuffer.toString();
	}	
	
	/**
	 * date transfer string(hour:minutes:second)
	 * 
	 * @param second
	 * @return
	 */
	public static String changeSecond2String(long second){
		// Formats a second count as hh:mm:ss, e.g. 3725 gives "01:02:05"; hours are not capped, so
		// 360000 gives "100:00:00".
		if(second == 0) return "00:00:00"; 
		long hours = second/3600;
		long m=(second%3600)/60;
	    long s=second%60;
	    String str="";
	    // Java division truncates toward zero, so a small negative count such as -30 gives hours
	    // and minutes of 0 and, through the s<0 branch, "00:00:00".
	    if(hours>=0) {
	      str=String.valueOf(hours<10 ? ("0"+hours) : hours) +":";
	    }else {
	      str = "00:";
	    }
	    str += String.valueOf(m<10 ? ("0"+m) : m) +":";
	    if(s<0){
	      str +=String.valueOf(s<10 ? "00" : s);
	    }else{
	      str +=String.valueOf(s<10 ? ("0"+s) : s);
	    }
	    return str;
	}
	
	/**
	 * judge time is today
	 * @param data
	 * @return
	 */
	public static boolean timeIsToday(String data) {
        // The text must match uuuu-MM-dd HH:mm:ss; anything else throws DateTimeParseException out
        // of this method.
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss");
		LocalDateTime localTime = LocalDateTime.parse(data, dtf);

		LocalDateTime startTime = LocalDate.now().atTime(0,0,0);
		LocalDateTime endTime = LocalDate.now().atTime(23,59,59);
		// Both bounds are exclusive, so exactly 00:00:00 and 23:59:59 of today return false.
		if(localTime.isBefore(startTime)) {
			return false; //before
		}else if(localTime.isAfter(startTime) && localTime.isBefore(endTime)) {
		    return true; //today time	
		}else if(localTime.isAfter(endTime)) {
		    return false; //back today
		}
		return false;
	}	
	
	public static String[] getSlotArray() {
		// Produces the labels "1" to "n" for n slots, e.g. three slots give {"1", "2", "3"}; no
		// slots give an empty array.
		int totalSlotNo = AutoExpManager.getInstance().getSlotCount();
		String[] slotArr = new String[totalSlotNo];
		for (int index = 1; index <= totalSlotNo; index++) {
			slotArr[index - 1] = String.valueOf(index);
		}
		return slotArr;
	}
	
	/**
	 * 根据字符串获取对应的时间
	 * @param time
	 * @return
	 */
	public static Date changeString2Date(String time){
		// Parses yyyy-MM-dd HH:mm:ss in the default time zone; a parse failure or null input is
		// logged and returns null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return sdf.parse(time);
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to change date formart!");
		}
		return null;
	}
	
	/**
	 * 根据时间 获取该时间的字符串
	 * @param time
	 * @return
	 */
	public static String changeDate2String(Date time){
		// Inverse of changeString2Date; a null date is logged and returns null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return sdf.format(time);
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to change date formart!");
		}
		return null;
	}
	
	/**
	 * Runs the checks in order and returns the first failure as a ResourceStatus carrying its
	 * message, or Status.OK_STATUS when all pass.
	 */
	public static IStatus validateName(String segment) {
		if (segment == null) {
			String message = "Name can't be null.";
			return new ResourceStatus(77, null, message);		
		}
	
		if (segment.length() == 0) {
			String message = "Name can't be empty.";
			return new ResourceStatus(77, null, message);		
		}
		
		// A name of exactly 200 characters is still allowed.
		if (segment.length() > 200) {
			String message = "Input content must be less than 200 characters.";
			return new ResourceStatus(77, null, message);			
		}
		
		// Check for invalid file names on windows platform.
		for (String reg : RegExp.windows_filenames) {
			// Each entry of RegExp.windows_filenames is matched as a plain substring, not as a
			// regular expression.
			if (segment.contains(reg)) {
				String message = NLS.bind("{0} is an invalid character in resource name {1}", reg, segment);
				return new ResourceStatus(77, null, message);
			}
		}
	
		// Check for invalid chars in the name
		final char[] invalidChars = OS.INVALID_RESOURCE_CHARACTERS;
		for (int i = 0, charCount = invalidChars.length; i < charCount; i++) {
			char c = invalidChars[i];
			// After the character list, OS.isNameValid applies the platform's own name rules as
			// the last check.
			if (segment.indexOf(c) != -1) {
				String message = NLS.bind("{0} is an invalid character in resource name {1}", String.valueOf(c), segment);
				return new ResourceStatus(77, null, message);
			}
		}
	
		// Check platform specific validation
		if (!OS.isNameValid(segment)) {
			String message = NLS.bind("{0} is an invalid name on this platform.", segment);
			return new ResourceStatus(77, null, message);
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * get all users
	 * 
	 * @return
	 */
	public static List<String> getAllUsers() {
		// Returns the user names in the order AutomationDBUtil lists the users.
		List<String> userNameList = new LinkedList<String>();
		List<User> userList = AutomationDBUtil.getUserList();
		for (User user : userList) {
			userNameList.add(user.getName());
		}
		
		return userNameList;
	}
	
	/**
	 * get new experiment number
	 * 
	 * @param expData
	 * @param nmrpath 
	 * @return
	 */
	public static String getNewExpNo(ExpData expData,SlotData slotData, String nmrpath) {	
	    logger.debug("nmrpath:" + nmrpath);
	    // The configuration chooses between plain numbers, found by counting up from 1, and names
	    // built from the custom rule; both skip values already taken.
	    boolean useNumber4ExpNo = AutomationConfig.GetInstance().isUseNum4ExpFile();
	    String expNo = "";
	    if(!useNumber4ExpNo) {
	    	// false
	    	
	    	// use custom role
	    	String customRole4ExpNo = AutomationConfig.GetInstance().getCustomRole4ExpFile();
	    	expNo = getCustomRole4ExpNo(slotData, nmrpath, expData, customRole4ExpNo);
	    }else {
	    	// true
	    	// use number 4 experiment
		    expNo = getNewExpNo(expData.getCode(), nmrpath);	    	
	    }
		
		return expNo;
	}
	
	/**
	 * Tries 1, 2, 3 and so on and returns the first number free on disk and in the queue; gaps are
	 * reused, so with 1 and 3 taken the result is "2".
	 */
	private static String getNewExpNo(String code, String nmrpath) {
		int fileNo = 1;
		while(fileNoHasExit(code, String.valueOf(fileNo), nmrpath)) {
			fileNo ++;
		}
		return  ("" + fileNo);
    }
	
	
	/**
	 * The rule is a dash-separated list of the tokens slot, solvent and experiment, in any order;
	 * unknown tokens are dropped, e.g. "slot-solvent" with slot 3 and solvent CDCl3 gives
	 * "3-CDCl3".
	 */
	public static String buildExpNoByRule(String rule, int slot, String solvent, String experiment) {
		if(rule == null || rule.isEmpty()) return "";
		StringBuffer stringBuffer = new StringBuffer();
		
		String[] ruleParts = rule.split("-");
		for(String part:ruleParts){
			if("slot".equals(part)) {
				stringBuffer.append(slot).append("-");
			}else if("solvent".equals(part)) {
				stringBuffer.append(solvent).append("-");
			}else if("experiment".equals(part)) {
				stringBuffer.append(experiment).append("-");
			}
		}
		
		String roleOfExpNo = stringBuffer.toString();
		// Every token appends a dash, so one final dash is stripped.
		if(roleOfExpNo.endsWith("-")) {
			roleOfExpNo = roleOfExpNo.substring(0, roleOfExpNo.lastIndexOf("-"));
		}
		return roleOfExpNo;		
	}
	
	/**
	 * get the custom experiment number
	 * @param slotData 
	 * @param nmrpath
	 * @param expData 
	 * @param customRole4ExpNo
	 * @return
	 */
	private static String getCustomRole4ExpNo(SlotData slotData, String nmrpath, ExpData expData, String customRole4ExpNo) {
	    // Returns an empty string when there is no target path, no experiment or no rule.
	    if(nmrpath.isEmpty()||expData == null) return "";
	    if(customRole4ExpNo.isEmpty()) return "";
	    String roleOfExpNo = buildExpNoByRule(customRole4ExpNo, expData.getSlot(), expData.getSolvent(), expData.getExperiment()); 
	    
	    String newExpNo = roleOfExpNo;
	    int index = 1;
		// When the rule result is taken, suffixes -1, -2 and so on are tried, e.g. a taken
		// "3-CDCl3" gives "3-CDCl3-1"; the experiment's own code is passed so it does not collide
		// with itself.
		while(fileNoHasExit(expData.getCode(), newExpNo, nmrpath)) {
		      newExpNo = roleOfExpNo + "-" + index;
		      index++;
		}
		return newExpNo;
	}
	
	/**
	 * get the custom experiment number
	 * @param slotData 
	 * @param nmrpath
	 * @param customRole4ExpNo 
	 * @return
	 */
	private static String getCustomExpNo4Web(SlotData slotData, String nmrpath, String customRole4ExpNo, int slot, String solvent,String experiment) {
	    if(nmrpath.isEmpty()) return "";
	    if(customRole4ExpNo.isEmpty()) return "";
	    String roleOfExpNo = buildExpNoByRule(customRole4ExpNo, slot, solvent, experiment); 
	    
	    String newExpNo = roleOfExpNo;
	    int index = 1;
		// With an empty code, only queued experiments whose own code is empty are skipped in the
		// comparison, so every other queued experiment can count as a conflict.
		while(fileNoHasExit("", newExpNo, nmrpath)) {
		      newExpNo = roleOfExpNo + "-" + index;
		      index++;
		}
		return newExpNo;
	}	
	
	/**
	 * 
	 * @param slotData
	 * @param nmrpath
	 * @param userId
	 * @param slot
	 * @param solvent
	 * @param experiment
	 * @return
	 */
	public static String getNewExpNo4Web(SlotData slotData, String nmrpath, String userId, int slot, String solvent,String experiment) {
	    // Same choice as getNewExpNo, but built from the given slot, solvent and experiment
	    // instead of an ExpData, and without excluding any experiment by code.
	    logger.debug("nmrpath:" + nmrpath+ " userid:" + userId);
	    boolean useNumber4ExpNo = AutomationConfig.GetInstance().isUseNum4ExpFile();
	    String expNo = "";
	    if(!useNumber4ExpNo) {
	    	useNumber4ExpNo = false;
	    	// use custom role
	    	String customRole4ExpNo = AutomationConfig.GetInstance().getCustomRole4ExpFile();
	    	expNo = getCustomExpNo4Web(slotData, nmrpath, customRole4ExpNo, slot, solvent, experiment);
	    }else {
	    	// use number 4 experiment
		    expNo = getNewExpNo("", nmrpath);
	    }
		
		return expNo;
	}	
	
	/**
	 * judge whether current experiment number is exit or not
	 * @param expCode 
	 * @param newExpNo
	 * @param nmrPath
	 * @return
	 */
	public static boolean fileNoHasExit(String expCode, String newExpNo, String nmrPath) {
		
		// file just be saved 
		File pathFile = new File(nmrPath);
		// A number is taken if the target folder already holds "<number>.nmr".
		if(pathFile.exists() && pathFile.list().length > 0) {
			List<String> fileList = ArrayUtils.arrayToList(pathFile.list());
			if(fileList.contains(newExpNo + ".nmr")) {
				return true;
			}
		}
		//check the experiments of automation
        int slotCount = AutoExpManager.getInstance().getSlotCount();
		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
           SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
           int expCount = slotData.getExpCount();
           for (int expIndex = 0; expIndex < expCount; expIndex++) {
              ExpData expData = slotData.getExp(expIndex);
              //filter the experiment
              if(expCode.equals(expData.getCode())) continue;
              
		        // Queued experiments match only when dir + "/" + name equals nmrPath exactly as
		        // text, so other separators or a trailing slash do not match; the stored expno may
		        // carry ".nmr" or not.
		        if((expData.getDir() + "/" + expData.getName()).equals(nmrPath)) {
		      	    if(expData.getExpno().equals(newExpNo) || expData.getExpno().equals(newExpNo + ".nmr")) {
		      	    	return true;
		      	    }
		        }
           }
		}
		
		return false;
	}
	
	/**
	 * 是否使能停止所有实验
	 * 
	 * @return
	 */
	public static boolean enableStopAllExps() {
		boolean enableStopAll = false;
		// Each enable method below gathers the roles for AutomationUser.roleId and returns true
		// when any of them grants the permission; no roles means false.
		List<Role> userRoles = AutomationDBUtil.getRolesById(AutomationUser.roleId);
		
		if(userRoles == null || userRoles.isEmpty()) {
		   return enableStopAll;
		}
		
		for(Role currRole : userRoles){
		    if(currRole.isStopAllExps()){
		    	enableStopAll = true;
		    	break;
		    }
		}
		
		return enableStopAll;
	}
	
	/**
	 * 是否使能开始所有实验
	 * @return
	 */
	public static boolean enableStartAllExps() {
		boolean enableStartAllExps = false;
		// Same rule as enableStopAllExps, for starting all experiments.
		List<Role> userRoles = AutomationDBUtil.getRolesById(AutomationUser.roleId);
		
		if(userRoles == null || userRoles.isEmpty()) {
			return enableStartAllExps;
		}
		
		for(Role currRole : userRoles){
		    if(currRole.isStartAllExps()){
		    	enableStartAllExps = true;
		    	break;
		    }
		}
		
		return enableStartAllExps;
	}
	
	/**
	 * 是否使能删除所有实验
	 * @return
	 */
	public static boolean enableDelAllExps() {
		boolean enableDelAllExps = false;
		// Same rule as enableStopAllExps, for deleting experiments.
		List<Role> userRoles = AutomationDBUtil.getRolesById(AutomationUser.roleId);
		
		if(userRoles == null || userRoles.isEmpty()) {
			return enableDelAllExps;
		}
		
		for(Role currRole : userRoles){
		    if(currRole.isEnableDelExps()){
		    	enableDelAllExps = true;
		    	break;
		    }
		}
		
		return enableDelAllExps;
	}
	
	/**
	 * 是否使能暂停实验
	 * @return
	 */
	public static boolean enablePauseExps() {
		boolean enablePauseExps = false;
		// Same rule as enableStopAllExps, for pausing experiments.
		List<Role> userRoles = AutomationDBUtil.getRolesById(AutomationUser.roleId);
		
		if(userRoles == null || userRoles.isEmpty()) {
			return enablePauseExps;
		}
		
		for(Role currRole : userRoles){
		    if(currRole.isEnablePause()){
		    	enablePauseExps = true;
		    	break;
		    }
		}
		
		return enablePauseExps;
	}
	
	/**
	 * 是否使能记账单
	 * @return
	 */
	public static boolean enableAccountingRecord() {
		boolean enableAccountingRecord = false;
		// Same rule as enableStopAllExps, for accounting records.
		List<Role> userRoles = AutomationDBUtil.getRolesById(AutomationUser.roleId);
		
		if(userRoles == null || userRoles.isEmpty()) {
			return enableAccountingRecord;
		}
		
		for(Role currRole : userRoles){
		    if(currRole.isEnableAccountRecord()){
		    	enableAccountingRecord = true;
		    	break;
		    }
		}
		
		return enableAccountingRecord;
	}
	
	/**
	 * 是否使能清除完成实验
	 * @return
	 */
	public static boolean enableClearDone() {
		boolean enableClearDone = false;
		// Same rule as enableStopAllExps, for clearing finished experiments.
		List<Role> userRoles = AutomationDBUtil.getRolesById(AutomationUser.roleId);
		
		if(userRoles == null || userRoles.isEmpty()) {
			return enableClearDone;
		}
		
		for(Role currRole : userRoles){
		    if(currRole.isEnableClearDone()){
		    	enableClearDone = true;
		    	break;
		    }
		}
		
		return enableClearDone;
	}
	
	/**
	 * 是否使能优先级
	 * @return
	 */
	public static boolean enablePriority() {
		boolean enablePriority = false;
		// Same rule as enableStopAllExps, for setting priorities.
		List<Role> userRoles = AutomationDBUtil.getRolesById(AutomationUser.roleId);
		
		if(userRoles == null || userRoles.isEmpty()) {
			return enablePriority;
		}
		
		for(Role currRole : userRoles){
		    if(currRole.isEnablePriority()){
		    	enablePriority = true;
		    	break;
		    }
		}
		
		return enablePriority;
	}
	
	/**
	 * 是否使能偏好设置
	 * 
	 * @return
	 */
	public static boolean enablePerference() {
		boolean enablePerference = false;
		// Same rule as enableStopAllExps, for the preference settings.
		List<Role> userRoles = AutomationDBUtil.getRolesById(AutomationUser.roleId);
		
		if(userRoles == null || userRoles.isEmpty()) {
			return enablePerference;
		}
		
		for(Role currRole : userRoles){
		    if(currRole.isEnablePerference()){
		    	enablePerference = true;
		    	break;
		    }
		}
		
		return enablePerference;
	}
	
	/**
	 * 判断是否是GXP用户
	 * 
	 * @param userName
	 * @return
	 */
	public static boolean isGxpUser(String userName) {
		// Resolves the user by name, then the user's role id to a role, and returns true only for
		// the role name "GxP", compared case-sensitively; any missing step is logged and returns
		// false.
		if((userName == null) || (userName.isEmpty())) {
			logger.error("null == userName || userName.isEmpty()");
			return false;
		}
		
		User user = AutomationDBUtil.getUserByName(userName);
		if (user == null) {
			logger.error("null == user");
			return false;
		}
		
		Role userRole = AutomationDBUtil.getRoleById(user.getRoleid());
		if(userRole == null) {
			logger.error("null == userRole");
			return false;
		}
		
		if(userRole.getRoleName().equals("GxP")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 是否使能打开其他实验
	 * 
	 * enableOpenOthersWks
	 */
	public static boolean enableOpenOthersWks() {
		boolean enableOpenAllExps = false;
		// Same rule as enableStopAllExps, for opening all experiments.
		List<Role> userRoles = AutomationDBUtil.getRolesById(AutomationUser.roleId);
		
		if(userRoles == null || userRoles.isEmpty()) {
			return enableOpenAllExps;
		}
		
		for(Role currRole : userRoles){
		    if(currRole.isEnableOpenAllExps()){
		    	enableOpenAllExps = true;
		    	break;
		    }
		}
		
		return enableOpenAllExps;
	}
	
	/**
	 * 获取自动化的python脚本目录 "<automation>/script/python"
	 */
	public static String getAutomationPyDir() {
		// Returns "" when the automation path is unknown.
		File automationFile = SystemPathManager.getAutomationPath();
		if(automationFile == null) return "";
		String pyPath = automationFile.getAbsolutePath() + "/script/python";
		File scriptFile = new File(pyPath);
		if(!scriptFile.exists()) {
			// mkdir creates only the last folder, and the path is returned whether or not it now
			// exists.
			scriptFile.mkdir();
		}
		return pyPath;
	}
	
	/**
	 * 同步系统的 自动化状态
	 * @param statusNo
	 * @return
	 */
	public static boolean updateSystemStatus(int statusNo) {
		// Pushes the status through the IExpCtrlInterf service; every path after getService
		// releases the reference, and true comes back only when the service accepts the update.
		if(Activator.getOsgiContext() == null) {
			logger.error("Activator.getOsgiContext() == null");
			return false;
		}
		
		// This local ref shadows the static field, so the database service state is left
		// untouched.
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return false;
		}
		
		IExpCtrlInterf expService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if(expService == null) {
			logger.error("expService == null");
            Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		
		if(!expService.updateSystemStatus(statusNo)) {
			logger.error("Failed to send update system status!");
            Activator.getOsgiContext().ungetService(ref);
            return false;
		}
		
        Activator.getOsgiContext().ungetService(ref);
		return true;
	}
	
	/**
	 * check whether the date is today
	 * @param date
	 * @return
	 */
	public static boolean checkDateInToday(Date date){
		// Date counts years from 1900 and months from 0
		LocalDateTime someDateTime = LocalDateTime.of(date.getYear() + 1900,date.getMonth() + 1,date.getDate(),date.getHours(),date.getMinutes());
		// Only the calendar dates are compared, both in the default time zone; the hour and minute
		// given to LocalDateTime do not affect the result.
		LocalDateTime now = LocalDateTime.now();
		LocalDate someDate = someDateTime.toLocalDate();
		LocalDate today = now.toLocalDate();
		return someDate.equals(today);
	}
    
	/**
	 * 根据目录+名称组合（例如:C://1.nmr)自动在右侧加上'1'
	 * @param name
	 * @param dir
	 * @return
	 */
	public static String getIncrementName(String name, String dir) {
		// Null or empty names are returned as they are.
		if(name == null || name.isEmpty()) return name;
		String newName = name;
	    
	    // Keeps incrementing until the name is free both as a path under dir and among queued
	    // experiments; e.g. a taken "run9" gives "run10".
	    while (isNameExists(dir, newName)) {
	        newName = incrementNameString(newName);
	    }
	    return newName;
	}
    
    /**
     * 右侧increment
     * @param name
     * @return
     */
    private static String incrementNameString(String name) {
        // Finds the run of digits at the end; "abc007" becomes "abc8" because parseInt drops the
        // leading zeros, "a.nmr" becomes "a.nmr1", and a digit run too long for an int throws
        // NumberFormatException.
        int digitStart = name.length();

        // Find where the number at the end starts
        while (digitStart > 0 && Character.isDigit(name.charAt(digitStart - 1))) {
            digitStart--;
        }

        // If there is a number on the right side, increment it
        if (digitStart < name.length()) {
            String prefix = name.substring(0, digitStart);
            String numStr = name.substring(digitStart);
            int num = Integer.parseInt(numStr) + 1;
            return prefix + num;
        } else {
            // If there was no number, add a 1.
            return name + "1";
        }
    }
	    
	/**
	 * check name is exist
	 * @param dir
	 * @param name
	 * @return
	 */
	private static boolean isNameExists(String dir, String name) {
	   // A name is taken if dir/name exists on disk or any queued experiment in any slot has the
	   // same dir and name.
	   String filePath = dir + "/" + name;
		
	   //check file
	   File pathFile = new File(filePath);
	   if(pathFile.exists()) return true;
		
	   //check automation
        int slotCount = AutoExpManager.getInstance().getSlotCount();
		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
			SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex);
			int expCount = slotData.getExpCount();
	               
			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slotData.getExp(expIndex);
				if(expData.getDir().equals(dir) && expData.getName().equals(name)) {
					  return true;
				}
			}
		}
		return false;
	}	
	
	/**
	 * get incredible expno from 1
	 * @param dir
	 * @param name
	 * @return
	 */
	public static String getIncrementExpNoFromOne(String dir, String name, SlotData slotData ) {
		// Returns the smallest number from 1 upward not used as "<n>.nmr" in dir/name and not used
		// by the given slot's experiments.
		int expNo = 1;
		while (isExpNoExists(expNo, dir, name, slotData)) {
			expNo++;
		}
		return String.valueOf(expNo);
	}
	
	/**
	 * check 
	 * @param expNo
	 * @param dir
	 * @param name
	 * @return
	 */
	private static boolean isExpNoExists(int expNo, String dir, String name, SlotData slotData) {
		String filePath = dir + "/" + name;
		
		// check file exist
		File pathFile = new File(filePath);
		if(pathFile.exists()) {
			if(pathFile.list() != null && pathFile.list().length > 0) {
				String[] fileNames = pathFile.list();
				for(String fileName : fileNames) {
					if(fileName.equals(expNo + ".nmr")) return true;
				}
			}
		}	
		
		// Only the passed slot is checked, unlike fileNoHasExit which scans all slots; with a null
		// or empty slot only the disk counts.
		if(slotData == null || slotData.getExpCount() <= 0) {
			return false;
		}
		
		// check automation status
		int expCount = slotData.getExpCount();
		for (int expIndex = 0; expIndex < expCount; expIndex++) {
			ExpData expData = slotData.getExp(expIndex);
			// Matching experiments count whether their expno is stored as "n" or "n.nmr".
			if(expData.getDir().equals(dir) && expData.getName().equals(name)) {
				 String existingNo = expData.getExpno();
				 if(existingNo.equals(String.valueOf(expNo)) || existingNo.equals(expNo + ".nmr")) {
					 return true;
				 }
			}
		}
		
		return false;
	}
	
}
