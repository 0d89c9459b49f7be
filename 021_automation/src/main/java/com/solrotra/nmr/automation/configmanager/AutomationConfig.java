/*
 * Keeps the automation module's settings in one lazily built shared instance: slot count, step
 * time estimates, default step choices, server, mail and export options, template and solvent
 * lists, and per-user configs. The constructor only reads the sample-changer component and scans
 * the template and solvent folders. Database rows arrive later, through initGlobalConfig,
 * initDataConvertConfig, and initUserConfig or addUserConfigs2Map. Template parameter queries pass
 * through LoadTempParam and getTemplateWorkSpace, apply probe, custom or page values via parameter
 * scripts, and return name-to-value maps that the web methods tag and serialize as JSON. Event
 * listeners refresh conversion settings, slot layout and admin permissions.
 */
package com.solrotra.nmr.automation.configmanager;

import com.solrotra.nmr.automation.Activator;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.AutoSampleChanger;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.status.SysStatus;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.database.H2.bean.automation.Directory;
import com.solrotra.nmr.database.H2.bean.automation.GlobalConfig;
import com.solrotra.nmr.database.H2.bean.automation.Role;
import com.solrotra.nmr.database.H2.bean.automation.ScriptInfo;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.database.H2.bean.dataconvert.DataConvert;
import com.solrotra.nmr.experiment.template.util.TemplateInfoBean;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.logging.LoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Implements PropertyChangeListener for application events registered in addListeners, and
 * IHttpDataListener for the console channel registered in addListener. The two registrations are
 * independent and each has its own remove method.
 */
public class AutomationConfig implements PropertyChangeListener,IHttpDataListener {
	private static Logger logger = LoggerFactory.getLogger(AutomationConfig.class);

	/**
	 * Volatile so that the double-checked locking in GetInstance never hands another thread a
	 * reference to a half-constructed instance.
	 */
	private static volatile AutomationConfig config = null;
	
	/**
	 * The default of 20 never survives construction, because initial() assigns slotQuantity in
	 * every branch: the changer's slotnum when the changer is enabled, otherwise 1.
	 */
	private int slotQuantity = 20;

	/**
	 * Estimated step durations returned by the getEstimate*Time and get*Time getters. Each keeps
	 * its default here unless a global config row with a parseable integer overwrites it. Note
	 * that the row "estimate_gshim1d_time" writes autoShimTime, and "estimate_stm_time" writes
	 * stmHTime.
	 */
	private int autoLockTime = 60; 
	private int stmHTime = 30;
	private int stmXTime =30;
	private int autoShimTime = 50; 
	private int shimMapTime = 100;
	private int autoGShim1DTime = 120; 
	private int autoSearchShimTime = 200;
	private int autoGainTime = 10;
	private int autoSampleTime = 100; 
	private int tempCtrlTime = 300;
	private int spinCtrlTime = 300;
	
	/**
	 * Set from the "eject_when_deque_over" row: an integer 0 gives false and any other integer
	 * gives true.
	 */
	private boolean ejectWhenDequeOver = true;
	private boolean cycleExperiment = false;
	/**
	 * Becomes true only when the sample-changer component exists but is disabled. When the
	 * component is missing, initial() leaves this flag as it was.
	 */
	private boolean noASCMode = false;
	
	/**
	 * These three collections are rebuilt together by loadTemplates. templateList holds the bean
	 * names in the same order as templates, and templateMap maps each name to the bean's comment.
	 * A later bean with a duplicate name overwrites the comment in templateMap but still appears
	 * twice in the lists.
	 */
	private List<TemplateInfoBean> templates = new ArrayList<TemplateInfoBean>();
	private List<String> templateList = new ArrayList<String>();
	private Map<String,String> templateMap = new HashMap<>();
	/**
	 * Holds the names of the subdirectories of the solvent directory. The constructor keeps this
	 * same list object, because loadSolventList fills and returns it rather than building a new
	 * one.
	 */
	private List<String> solventList = new ArrayList<>();
	
	private ParameterSet autoPara1D = null;
	private ParameterSet autoPara2D = null;
	
	/**
	 * Replaced by the "nmrdata_dir" global config row.
	 */
	private String nmrDir ="SpinstudioJData";
	
	/**
	 * Web server address, port and timeout. Changing the address or port through its setter asks
	 * the user whether to restart the workbench.
	 */
	private String serverIp="127.0.0.1";
	private int port=8081;
	private int timeout=1800;
	private boolean useExternSetup=false;
	private String setuppath="D:/setup/txt";
	private String htmlSetupFile="D:/setup/html";
	private String htmlHistoryFile ="D:/setup/hist";
	private String setUpProtocol="Protocol 2.0";
	
	private String defaultPriority= "1";
	
	private String expDefaultDir="1";
	
	/**
	 * Keyed by user id. putUserConfigs only inserts ids that are missing, so a loaded entry keeps
	 * its first AutoUserConfig until removeUserConfig drops it.
	 */
	private Map<String, AutoUserConfig> userConfigs =new HashMap<String, AutoUserConfig>();
	private boolean expChanged = false;
	
	/**
	 * These five flags are all reloaded together by initDataConvertConfig from the DataConvert
	 * record, including on an "updatedataconvertconf" event.
	 */
	private boolean isConvert2VarianData = false;
	private boolean isConvert2BrukerData = false;
	private boolean isUploadNMRFile = false;
	private boolean isUploadVarianFile = false;
	private boolean isUploadBrukerFile = false;
	
	//全局参数信息表
	private Map<String,String> paramsMap = new HashMap<String,String>();
	/**
	 * Filled by handleHttpData from channel 147 messages. A later message with the same key
	 * replaces the earlier value, and nothing in this class clears the map.
	 */
	private Map<String,String> d1nsParams = new HashMap<String,String>();
	/**
	 * These switches and times are stored as the raw strings from the global config rows, with no
	 * parsing. The one exception is idleDayTime, which getDayTimeForIdleToStartNightExp reads as
	 * "HH:mm".
	 */
	private String shimValuesPath="0"; 
	private String enableAccount="0"; 
	private String enableDataEncry = "0";
	private String enableDayNightMode = "0";
	private String performNightExpIdleDayTime = "0";
	private String nightBeginTime = "19:00";
	private String nightEndTime  ="07:00";
	private String idleDayTime ="00:30";
	private String maxOneDayTimeExpLimit = "1";
	private int maxExpSize = 500;
	private int maxExpHisSize = 1000;
	/**
	 * The "dir_name_groups" row appends its comma-separated names to this list. Nothing here
	 * clears it, so running initGlobalConfig again adds the same names a second time.
	 */
	public List<String> groupList = new ArrayList<>();
	private boolean useResubmitAfterExpFailed = false;
	private boolean addAutoSampleTime2ExpTime = false;
	private boolean useExtLoadingSampleMode = false;
	
	private int initPositionOfAutosampler =12;
	private int initPositionOfInject = 1;
	private int initPositionOfEject = 3;
	
	private boolean isPlotRunning = false;
	
	//External controller client and server addresses
	private String extCtrlClientIp = "127.0.0.1";
	private int extCtrlClientPort = 8502;
	private String extCtrlServerIp = "127.0.0.1";
	private int extCtrlServerPort = 8501;
	
	/**
	 * Root folders that getConvertVarianDataDir and getConvertBrukerDataDir prefix with "/" and
	 * the user name. Both are empty until initDataConvertConfig loads them.
	 */
	private String convertVarianPath = "";
	private String convertBrukerPath = "";
	
	//数据文件使用数字命名
	private boolean useNum4ExpFile = true;
	private String customRole4ExpFile="experiment";
	//默认调谐匹配
	private boolean defaultInitSTM = true;
	/**
	 * Default step choices are kept as the strings read from the config rows ("default_stm",
	 * "default_alock", "default_smartshim"). No parsing or range check is done on them.
	 */
	private String defaultStm="3";
	//默认锁场
	private String defaultAutoLock="3";
	//默认匀场
	private String defaultAutoShim="3";
	//默认自动增益
	private boolean defaultAutoGain=true;
	//默认事后傅里叶变换
	private boolean defaultFt =true;
	//默认事后相位校准
	private boolean defaultAph =true;
	//默认事后积分校准
	private boolean defaultAbs=true;
	//默认转换为Bruker格式
	private boolean defaultTransformBruker=true;
	//默认生成梯度匀场脚本
	private boolean defaultMakeMap=false;
	//匀场后重新调谐匹配
	private boolean defaultTuneAfterGShim=false;
	//匀场不理想重新匀场
	private boolean defaultGradShimAgainWhenShimBad=false;
	//匀场前使用最佳shimValues
	private boolean defaultUseShimValueBeforeGradShim=false;
	//默认匀场通道
	private String defaultChannel="";
	//默认匀场评估方式
	private String defaultEvaluate="LockLevel";
	//默认设置重建类型
	private String reconstructType="2";
	//启用邮件
	private boolean enableMail = false;
	private String mailHost="smtp.exmail.qq.com";
	private String mailProtocol="smtp";
	private String senderMail="";
	private String senderMailPwd="";
	private boolean sendSSJ=false;
	private boolean sendData1=false;
	private boolean sendData2=false;
	private boolean sendPdfOrImage=false;
	private boolean notifyWhenExpEnd=false;
	
	/**
	 * CSV export settings come from the same DataConvert record as the conversion flags.
	 * exportCSVPath is the root used by getExportCSVDir.
	 */
	private boolean export2CSV = false;
	private String exportCSVPath = "";
	//无溶剂时的调谐/匀场/锁场设置
	private boolean stm4NoneSolvent=false;
	private boolean shim4NoneSolvent=false;
	private boolean lock4NoneSolvent=false;
	//实验复制设置
	private int nameCopyType = 1;
	private int numberCopyType= 2;
	private boolean nameAsSample =false;
	
	public boolean isConvert2VarianData() {
		return isConvert2VarianData;
	}

	public void setConvert2VarianData(boolean isConvert2VarianData) {
		this.isConvert2VarianData = isConvert2VarianData;
	}

	public boolean isUploadNMRFile() {
		return isUploadNMRFile;
	}

	public void setUploadNMRFile(boolean isUploadNMRFile) {
		this.isUploadNMRFile = isUploadNMRFile;
	}

	public boolean isUploadVarianFile() {
		return isUploadVarianFile;
	}

	public void setUploadVarianFile(boolean isUploadVarianFile) {
		this.isUploadVarianFile = isUploadVarianFile;
	}

	public boolean isConvert2BrukerData() {
		return isConvert2BrukerData;
	}

	public void setConvert2BrukerData(boolean isConvert2BrukerData) {
		this.isConvert2BrukerData = isConvert2BrukerData;
	}

	public boolean isUploadBrukerFile() {
		return isUploadBrukerFile;
	}

	public void setUploadBrukerFile(boolean isUploadBrukerFile) {
		this.isUploadBrukerFile = isUploadBrukerFile;
	}

	public boolean isExpChanged() {
		return expChanged;
	}

	public void setExpChanged(boolean expChanged) {
		this.expChanged = expChanged;
	}

	public boolean isUseExternSetup() {
		return useExternSetup;
	}

	public void setUseExternSetup(boolean useExternSetup) {
		this.useExternSetup = useExternSetup;
	}

	public String getSetuppath() {
		return setuppath;
	}

	public void setSetuppath(String setuppath) {
		this.setuppath = setuppath;
	}

	public String getHtmlSetupFile() {
		return htmlSetupFile;
	}

	public void setHtmlSetupFile(String htmlSetupFile) {
		this.htmlSetupFile = htmlSetupFile;
	}

	public String getHtmlHistoryFile() {
		return htmlHistoryFile;
	}

	public void setHtmlHistoryFile(String htmlHistoryFile) {
		this.htmlHistoryFile = htmlHistoryFile;
	}
	
	public int getShimMapTime() {
		return shimMapTime;
	}

	public void setShimMapTime(int shimMapTime) {
		this.shimMapTime = shimMapTime;
	}

	public String getExpDefaultDir() {
		return expDefaultDir;
	}

	public void setExpDefaultDir(String expDefaultDir) {
		this.expDefaultDir = expDefaultDir;
	}

	/**
	 * The order matters: the slot layout is read first, then the template jars are scanned, then
	 * the solvent folders. None of the database-backed settings are loaded here.
	 */
	private AutomationConfig() {
		initial();
		loadTemplates();
		solventList = loadSolventList();
	}
	
	/**
	 * Double-checked locking: the unsynchronized read makes the common case cheap, and the second
	 * check inside the lock stops two racing threads from both constructing an instance.
	 */
	public static AutomationConfig GetInstance() {
		if (config == null) {
			synchronized (AutomationConfig.class) {
				if (config == null) {
					config = new AutomationConfig();
				}
			}
		}
		return config;
	}
	
	/**
	 * Package-private so that the "updateslotno" event handler can rerun it. For example, an
	 * enabled changer with slotnum 24 gives slotQuantity 24 and noASCMode false, while a disabled
	 * changer gives slotQuantity 1 and noASCMode true.
	 */
	void initial() {
		AutoSampleChanger autoSampleChanger = CompManager.getInstance().getAutoSampleChanger();
		if (autoSampleChanger == null) {
			logger.error("failed to get auto sample changer's slot number from component.xml");
			this.slotQuantity = 1;
		} else {
			if (CompManager.getInstance().isAutoSampleChangerEnabled()) {
				this.slotQuantity = autoSampleChanger.slotnum;
				noASCMode = false;
			} else {
				noASCMode = true;
				this.slotQuantity = 1;
			}
		}
	}
	
	/**
	 * Returns null both for an unknown id and for an id that was never loaded through
	 * putUserConfigs.
	 */
	public AutoUserConfig getAutoUserConfigById(String userId){
		if(userConfigs.containsKey(userId)){
			return userConfigs.get(userId);
		}
		return null;
	}
	
	public int GetSlotQuantity() {
		return slotQuantity;
	}
	
	public String getNmrDir() {
		return nmrDir;
	}

	public void setNmrDir(String nmrDir) {
		this.nmrDir = nmrDir;
	}

	/**
	 * Looks up the user, then the user's role by its role id. The result is "" when either lookup
	 * fails; otherwise it is whatever the role stores.
	 */
	public String getDefaultExp(String userId) {
		String defaultExp = "";
		User user = AutomationDBUtil.getUserById(userId);
		if (user == null) {
			return defaultExp;
		}
		
		Role userRole = AutomationDBUtil.getRoleById(user.getRoleid());
		if (userRole == null) {
			return defaultExp;
		}
		defaultExp = userRole.getDefaultExp();
		
		return defaultExp;
	}
	
	/**
	 * Returns "CDCl3" only when the user is missing or the role lookup returns null. Otherwise it
	 * takes the first role's default solvent, which makes the loop stop after one pass. An empty
	 * role list returns "".
	 */
	public String getDefaultSolvent(String userId) {
		String defaultSolvent = "";
		User user = AutomationDBUtil.getUserById(userId);
		if (user == null) {
			return "CDCl3";
		}
		
		List<Role> roles = AutomationDBUtil.getRolesById(user.getRoleid());
		if (roles == null) {
			return "CDCl3";
		}
		for (Role role : roles) {
			defaultSolvent = role.getDefaultSolvent();
			break;
		}
		return defaultSolvent;
	}
	
	
	public String getDefaultTune() {
		return this.defaultStm;
	}
	
	public String getDefaultLock() {
		return this.defaultAutoLock;
	}
	
	public String getDefaultShim() {
		return this.defaultAutoShim;
	}
	
	public boolean getDefaultGain() {
		return this.defaultAutoGain;
	}
	
	/**
	 * Any dimension other than 1 or 2 falls back to the 1D set.
	 */
	public ParameterSet getDefaultAutoPara(int dim) {
		switch (dim) {
		case 1:
			return this.autoPara1D;
		case 2:
			return this.autoPara2D;
		default:
			return this.autoPara1D;
		}
	}
	
	/**
	 * Builds candidate data directories from the user's data dirs through
	 * AutomationUtil.getDirString. nmrPath stays "" when the user row is missing. An id absent
	 * from userConfigs yields an empty list.
	 */
	public List<String> getDirectoryList(String userId, ExpData expData) {
		List<String> dirList = new ArrayList<String>();
		if(!userConfigs.containsKey(userId)){
			logger.error("user "+ userId +" config is not existing in the database");
			return dirList;
			}
		String nmrPath = "";
		User user = AutomationDBUtil.getUserById(userId);
		if (user != null) {
			nmrPath = user.getDataDir();
		}

		String userName = userConfigs.get(userId).getUsername();
		List<Directory> dirs = userConfigs.get(userId).getDataDirs();
		for (Directory dir : dirs) {
			List<String> expDirs = AutomationUtil.getDirString(userName,
					nmrPath, dir, expData);
			for (String expDir : expDirs) {
				// A directory flagged "true" has each of its paths inserted at index 0, which
				// reverses their order. For example, a default dir producing [a, b] and a plain
				// dir producing [c] give [b, a, c].
				if (dir.getIsdefault().equals("true")) {
					dirList.add(0, expDir);
				} else {
					dirList.add(expDir);
				}
			}
		}
		return dirList;
	}
	
	
	/**
	 * The first entry of getDirectoryList is treated as the default, so a default-flagged
	 * directory wins whenever one exists. Returns "" when there are no directories.
	 */
	public String getUserDefaultDir(String userId, ExpData expData) {
		List<String> listDirs = getDirectoryList(userId, expData);
		if (listDirs.isEmpty()) {
			return "";
		}
		
		return listDirs.get(0);
	}
	
	/**
	 * userId only gates the result and must be non-null. The list returned is a fresh copy of
	 * every loaded template name, whatever the user.
	 */
	public List<String> getExperimentList(String userId) {
		List<String> userTemplatesList = new ArrayList<String>();
		if (userId.isEmpty()) {
			logger.error("user Id is empty.");
			return userTemplatesList;
		}
		if (!userConfigs.containsKey(userId)) {
			logger.error("user " + userId+ " config is not existing in the database");
			return userTemplatesList;
		}
		
		for (String template : this.templateList) {
			userTemplatesList.add(template);
		}
		
		return userTemplatesList;
	}

	public List<String> getExperimentList() {
		List<String> userTemplatesList = new ArrayList<String>();
		for (String template : this.templateList) {
			userTemplatesList.add(template);
		}
		
		return userTemplatesList;
	}

	/**
	 * Returns the live list, so a later loadSolventList changes what callers already hold.
	 */
	public List<String> getSolventList() {
		return this.solventList;
	}
	
	
	
	/**
	 * Always returns the 100 strings "0" to "99", in order.
	 */
	public List<String> getInFilePathList() {
		List<String> pathList = new ArrayList<String>();
		for (int i=0; i<100; i++) {
			pathList.add(String.valueOf(i));
		}
		return pathList;
	}
	
	/**
	 * Resolves "<console data path>/automation/template" for the current console version. Returns
	 * null when either the base path or the folder is missing.
	 */
	public File getTemplateDirectory() {
		File consoleDataFile = SystemPathManager.getConsoleDataPath(NMRGlobal.getInstance().getConsoleVersion());
		if (consoleDataFile == null) {
			logger.error("consoleDataFile == null");
			return null;
		}
		
		String templatePath = consoleDataFile.getAbsolutePath() + "/automation/template";
		File templateDir = new File(templatePath);
		if (!templateDir.exists()) {
			logger.error("templateDir is not exists.");
			return null;
		}
		
		return templateDir;  
	}
	
	private File getSolventDirectory() {
		File solventDir = SystemPathManager.getSolventsPath(NMRGlobal.getInstance().getConsoleVersion());
		if (solventDir == null) {
			logger.error("Failed to get solvent path!");
			return null;
		}
		if (!solventDir.exists()) {
			logger.error("solventDir is not exists.");
			return null;
		}
		
		return solventDir;  
	}
	
	/**
	 * Returns the live map; changes made by callers affect every later lookup.
	 */
	public Map<String, AutoUserConfig> getUserConfigs(){
		return userConfigs;
	}
	
	/**
	 * A linear scan that returns the first bean whose name equals templateName, or null.
	 */
	public TemplateInfoBean getTemplateInfoBeanByName(String templateName) {
		for (TemplateInfoBean template : this.templates) {
			if (template.getName().equals(templateName)) {
				return template;
			}
		}
		
		return null;
	}
	/**
	 * All three collections are cleared before the directory check, so a missing template folder
	 * leaves them empty rather than holding stale entries.
	 */
	public void loadTemplates() {
		templates.clear();
		templateList.clear();
		templateMap.clear();
		
		File templateDir = getTemplateDirectory();
		if (templateDir == null || !templateDir.exists()) {
			logger.error("templateDir is null or templateDir is not exists.");
			return;
		}
		
		loadTemplateBeans(templateDir, templates);
		if (templates.size() > 0) {
			for (TemplateInfoBean template : templates) {
				templateList.add(template.getName());
				templateMap.put(template.getName(), template.getComment());
			}
		}
	}
	
	/**
	 * Only regular files ending in ".jar" are considered. Jars that TemplateProvider cannot read
	 * are skipped with a warning. Entries follow the order of File.listFiles, which the Java API
	 * does not define.
	 */
	private void loadTemplateBeans(File file, List<TemplateInfoBean> beans) {
		if (file ==  null || !file.exists()) {
			logger.error("file is null or file is not exists.");
			return;
		}
		beans.clear();
	
		File[] files = file.listFiles();
		if (files == null) {
			logger.error("files is null.");
			return;
		}
		
		for (File f : files) {
			if (f.isFile() && f.getName().endsWith(".jar")) {
				TemplateInfoBean bean = TemplateProvider.getInstance().getTemplateInfoBean(f);
				if (bean == null) {
					logger.warn(file.getAbsolutePath() + " isn't a valid template file");
					continue;
				}
				beans.add(bean);
			}
		}
	}
	
	/**
	 * When the solvent folder is missing, the current list is returned untouched, not cleared.
	 * Otherwise it is rebuilt from the folder's subdirectory names, and plain files are ignored.
	 */
	public List<String> loadSolventList() {
		File solventDir = getSolventDirectory();
		if (solventDir == null) {
			logger.error("solventDir is null");
			return solventList;
		}
		
		solventList.clear();
		File[] files = solventDir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					solventList.add(f.getName());
				}
			}
		}
		return solventList;
	}
	
	/**
	 * Applies every row in database order, so a later row with the same name overrides an earlier
	 * one. A NumberFormatException is logged for its row only, and the remaining rows are still
	 * applied. Returns null only when the rows cannot be read.
	 */
	public List<GlobalConfig> initGlobalConfig(){
		List<GlobalConfig> globalConfigs =AutomationUtil.getGlobalConfigs();
		if (globalConfigs == null) {
			logger.error("Failed ot get global configs");
			return null;
		}
				
		for(GlobalConfig globalConfig:globalConfigs){			
			try {
				setParamsFromGlobalConfig(globalConfig);
			} catch (NumberFormatException e) {
				logger.error("failed to parse value (" + globalConfig.getName() + ":" + globalConfig.getValue() + ")");
			}
		}
		
		return globalConfigs;
	}
	
	/**
	 * When no DataConvert record is available, the method returns before touching any field, so
	 * the previous conversion and export settings stay in effect.
	 */
	public void initDataConvertConfig(){
		DataConvert dataConvert = AutomationUtil.getDataConvertConfig();
		if (dataConvert == null) {
			logger.error("dataConvert == null");
			return;
		}
		
		isConvert2VarianData = Boolean.valueOf(dataConvert.getIsConvert2Varian());      //  转换为Varian格式  
		isUploadNMRFile = Boolean.valueOf(dataConvert.getIsUploadNMRData());            //  上传NMR格式的数据
		isUploadVarianFile = Boolean.valueOf(dataConvert.getIsUploadVarianData());		//  上传Varian文件夹的所有数据
		isConvert2BrukerData = Boolean.valueOf(dataConvert.getIsConvert2Bruker());		//  转换为Bruker格式
		isUploadBrukerFile = Boolean.valueOf(dataConvert.getIsUploadBrukerData());      //  上传Bruker文件下的所有数据
		convertVarianPath = dataConvert.getConvertvarianpath();
		convertBrukerPath = dataConvert.getConvertbrukerpath();
		export2CSV = dataConvert.isExport2CSV();
		exportCSVPath = dataConvert.getExport2CsvPath();
	}
	
	
	/**
	 * A user whose role name contains "admin" loads the configs of every automation user, while
	 * anyone else loads only their own. Returns false for a null user, an empty id, or a failed
	 * user list. Entries that already exist are kept as they are.
	 */
	public boolean addUserConfigs2Map(User user){
		if(user == null || user.getId().isEmpty()){
			logger.error("user info invalid");
			return false;
		}

		// get the role name from the user's role id
		String roleName = AutomationDBUtil.getUserRole(user.getRoleid());
		if(roleName != null && roleName.contains("admin")) {//admin user
			List<User> users=AutomationDBUtil.getUserList();
			if (users == null) {
				logger.error("Failed to get all automation users!");
				return false;
			}
		
			for (User oneUser : users) {
				putUserConfigs(oneUser);
			}
			return true;
		}
		
		//for other common user
		putUserConfigs(user);
		return true;

	}
	
	/**
	 * Only absent ids are inserted. To reload a changed user, call removeUserConfig first.
	 */
	private void putUserConfigs(User user){
		if(user == null){
			logger.error("user is null.");
			return;
		}
		
		if(!userConfigs.containsKey(user.getId())){
			AutoUserConfig userConfig=AutomationUtil.getUserConfig(user);
			userConfigs.put(user.getId(), userConfig);
		}
	}
	
	/**
	 * Returns true even when the id was not loaded.
	 */
	public boolean removeUserConfig(User user){
		if(user == null || user.getId().isEmpty()){
			logger.error("user info invalid");
			return false;
		}
		
		if(userConfigs.containsKey(user.getId())){
			userConfigs.remove(user.getId());
		}
		return true;
	}
	
	public int getEstimateLockTime() {
		return this.autoLockTime;
	}
	
	public void setAutoLockTime(int autoLockTime) {
		this.autoLockTime = autoLockTime;
	}

	public int getStmHTime() {
		return stmHTime;
	}

	public void setStmHTime(int stmHTime) {
		this.stmHTime = stmHTime;
	}

	public void setStmXTime(int stmXTime) {
		this.stmXTime = stmXTime;
	}

	public int getStmXTime() {
		return this.stmXTime;
	}

	public int getEstimateShimTime() {
		return this.autoShimTime;
	}
	
	public void setAutoShimTime(int autoShimTime) {
		this.autoShimTime = autoShimTime;
	}

	public int getEstimateGainTime() {
		return this.autoGainTime;
	}
	
	public void setAutoGainTime(int autoGainTime) {
		this.autoGainTime = autoGainTime;
	}

	public int getEstimateAutoSampleTime() {
		return this.autoSampleTime;
	}
	
	public void setAutoSampleTime(int autoSampleTime) {
		this.autoSampleTime = autoSampleTime;
	}
	
	public boolean isEjectWhenDequeOver() {
		return ejectWhenDequeOver;
	}

	public void setEjectWhenDequeOver(boolean ejectWhenDequeOver) {
		this.ejectWhenDequeOver = ejectWhenDequeOver;
	}
	
	public int getAutoSearchShimTime() {
		return autoSearchShimTime;
	}

	public void setAutoSearchShimTime(int autoSearchShimTime) {
		this.autoSearchShimTime = autoSearchShimTime;
	}
	
	private void setParamsFromGlobalConfig(GlobalConfig config){
		if (config == null) {
			logger.error("the config is null");
			return;
		}
		
		String configName = config.getName();
		String configValue = config.getValue();
		// Unknown names are ignored. The cases that call Integer.parseInt outside a try (gmapshim
		// time, port, positions, ext ctrl ports, stmx time, copy types) throw
		// NumberFormatException out of this method. initGlobalConfig logs it and goes on with the
		// remaining rows.
		switch (config.getName()) {
		case "estimate_autolock_time":
			try{
				int value = Integer.parseInt(configValue);
				this.autoLockTime = value;
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		case "estimate_stm_time":
			try{
				int value = Integer.parseInt(configValue);
				this.stmHTime = value;
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		case "estimate_gshim1d_time":
			try{
				int value = Integer.parseInt(configValue);
				this.autoShimTime = value;
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		case "estimate_searchshim_time":
			try{
				int value = Integer.parseInt(configValue);
				this.autoSearchShimTime = value;
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		case "estimate_change_sample_time":
			try{
				int value = Integer.parseInt(configValue);
				this.autoSampleTime = value;
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		// For example, "0" disables ejecting and "2" enables it. A non-integer is logged and
		// leaves the previous value.
		case "eject_when_deque_over":
			try{
				int value = Integer.parseInt(configValue);
				if (value == 0) {
					this.ejectWhenDequeOver = false;
				} else {
					this.ejectWhenDequeOver = true;
				}
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		case "estimate_autogain_time":
			try{
				int value = Integer.parseInt(configValue);
				this.autoGainTime = value;
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		// Boolean.valueOf(String) yields true only for "true" in any letter case. Any other text,
		// including null, becomes false rather than being rejected.
		case "default_initstm":
			this.defaultInitSTM = Boolean.valueOf(configValue);
			break;
		case "useNum4ExpFile":
			this.useNum4ExpFile = Boolean.valueOf(configValue);
			break;
		case "enable_account":
			try{
				this.enableAccount = configValue;
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		case "default_shimvalues_path":
				this.shimValuesPath = configValue;
			break;
		case "server_ip":
			this.serverIp = configValue;
			break;
		case "nmrdata_dir":
			this.nmrDir = configValue;
			break;
		case "default_priority":
			this.defaultPriority = configValue;
			break;
		case "default_stm":
			this.defaultStm = configValue;
			break;
		case "default_alock":
			this.defaultAutoLock = configValue;
			break;
		case "default_smartshim":
			this.defaultAutoShim = configValue;
			break;
		case "default_again":
			this.defaultAutoGain = Boolean.valueOf(configValue);
			break;
		case "default_ft":
			this.defaultFt = Boolean.valueOf(configValue);
			break;
		case "default_aph":
			this.defaultAph = Boolean.valueOf(configValue);
			break;
		case "default_abs":
			this.defaultAbs = Boolean.valueOf(configValue);
			break;
		case "default_makemap":
			this.defaultMakeMap = Boolean.valueOf(configValue);
			break;
		case "estimate_gmapshim1d_time":
			this.shimMapTime = Integer.parseInt(configValue);
			break;
		case "gshim_when_shimbad":
			this.defaultGradShimAgainWhenShimBad = Boolean.valueOf(configValue);
			break;
		case "tuning_after_shim":
			this.defaultTuneAfterGShim = Boolean.valueOf(configValue);
			break;
		case "use_defaultshimvalue_before_gshim":
			this.defaultUseShimValueBeforeGradShim = Boolean.valueOf(configValue);
			break;
		// The value is split on commas and each piece is appended. For example, "a,b" adds "a" and
		// "b", and "a,,b" also adds an empty name. A null or empty value adds nothing.
		case "dir_name_groups":
			try{
				String groupInfoes = configValue;
				if(null !=configValue && !configValue.isEmpty()){
					String[] groupsinfo = groupInfoes.split(",");
					groupList.addAll(Arrays.asList(groupsinfo));
				}
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		case "default_reconstructtype":
			this.reconstructType=configValue;
			break;
		case "enableMail":
			this.enableMail=Boolean.valueOf(configValue);
			break;
		case "mailHost":
			this.mailHost=configValue;
			break;
		case "mailProtocol":
			this.mailProtocol=configValue;
			break;
		case "senderEmail":
			this.senderMail=configValue;
			break;
		case "senderEmailPwd":
			this.senderMailPwd=configValue;
			break;
		case "sendSSJ":
			this.sendSSJ=Boolean.valueOf(configValue);
			break;
		case "sendData1":
			this.sendData1=Boolean.valueOf(configValue);
			break;
		case "sendData2":
			this.sendData2=Boolean.valueOf(configValue);
			break;
		case "sendPdfOrImage":
			this.sendPdfOrImage=Boolean.valueOf(configValue);
			break;
		case "notifyWhenExpEnd":
			this.notifyWhenExpEnd=Boolean.valueOf(configValue);
			break;
		case "setup_protocol":
			this.setUpProtocol=configValue;
			break;
		case "html_history_file":
			this.htmlHistoryFile = configValue;
			break;
		case "html_setup_file":
			this.htmlSetupFile = configValue;
			break;
			
		case "setuppath":
			this.setuppath = configValue;
			break;
		case "useexternsetup":
			this.useExternSetup = Boolean.valueOf(configValue);
			break;
			
		case "default_evaluate":
			this.defaultEvaluate=configValue;
			break;
		case "exp_default_dir":
			this.expDefaultDir=configValue;
			break;
		// Neither of these two cases catches the parse error. A bad value throws out of this
		// method, and the field keeps its old value.
		case "server_port":
			this.port = Integer.parseInt(configValue);
			break;
		case "server_timeout":
			this.timeout = Integer.parseInt(configValue);
			break;
		case "enable_daynightmode":
			try{
				this.enableDayNightMode = configValue;
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		case "performnightexp_idledaytime":
			try{
				this.performNightExpIdleDayTime = configValue;
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		case "enable_dataencry":
			try{
				this.enableDataEncry = configValue;
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		case "nightbegintime":
			try{
				this.nightBeginTime= configValue;
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		case "nightendtime":
			try{
				this.nightEndTime= configValue;
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		case "idledaytime":
			try{
				this.idleDayTime= configValue;
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		case "maxdaytimeexp":
			try{
				this.maxOneDayTimeExpLimit = configValue;
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		case "max_exp_size":
			try{
				this.maxExpSize = Integer.parseInt(configValue);
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		case "max_exp_his_size":
			try{
				this.maxExpHisSize = Integer.parseInt(configValue);
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		case "resubmitexp":
			try{
				this.useResubmitAfterExpFailed = Boolean.valueOf(configValue);
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		// Read as an integer, so "0" turns the option off and any other number turns it on. The
		// text "true" fails to parse and leaves the old value.
		case "addautosample2exptimes":
			try{
				int resubmit = Integer.parseInt(configValue);
				if(resubmit == 0){
					this.addAutoSampleTime2ExpTime = false;
				}else{
					this.addAutoSampleTime2ExpTime = true;
				}
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		case "useplaceandtakeoutsamplemode":
			this.useExtLoadingSampleMode = Boolean.valueOf(configValue);
			break;
		case "initpositionofautosampler":
			this.initPositionOfAutosampler = Integer.parseInt(configValue);
			break;
		case "estimate_tempctrl_time":
			try{
				int value = Integer.parseInt(configValue);
				this.tempCtrlTime = value;
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		case "estimate_spinctrl_time":
			try{
				int value = Integer.parseInt(configValue);
				this.spinCtrlTime = value;
			}catch(Exception e){
				logger.error("failed to parse value (" + configName + ":" + configValue +")");
				break;
			}
			break;
		case "extctrlclientip":
			this.extCtrlClientIp=configValue;
			break;
		case "extctrlclientport":
			this.extCtrlClientPort=Integer.parseInt(configValue);
			break;
		case "extctrlserverip":
			this.extCtrlServerIp = configValue;
			break;
		case "extctrlserverport":
			this.extCtrlServerPort = Integer.parseInt(configValue);
			break;
		case "initpositionofinject":
			this.initPositionOfInject=Integer.parseInt(configValue);
			break;
		case "initpositionofeject":
			this.initPositionOfEject=Integer.parseInt(configValue);
			break;
		case "estimate_stmx_time":
			this.stmXTime = Integer.parseInt(configValue);
			break;
		case "rules4filename":
			this.customRole4ExpFile = configValue;
			break;
			
		case "name_copy_type":
			this.nameCopyType = Integer.parseInt(configValue);
			break;
		
		case "number_copy_type":
			this.numberCopyType = Integer.parseInt(configValue);
			break;
			
		case "nameAsSample":
			this.nameAsSample = Boolean.valueOf(configValue);
			break;
		case "stm4NoneSolvent":
			this.stm4NoneSolvent = Boolean.valueOf(configValue);
			break;
		case "shim4NoneSolvent":
			this.shim4NoneSolvent = Boolean.valueOf(configValue);
			break;
		case "lock4NoneSolvent":
			this.lock4NoneSolvent = Boolean.valueOf(configValue);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Mirrors the NMR file's folder under the conversion root. For example, with root "/conv",
	 * user "ann", data dir "/data/ann" and file "/data/ann/p1/1.nmr", the parent "/data/ann/p1"
	 * loses "/data/ann" and the result is "/conv/ann/p1". A missing user or file, or a parent
	 * outside the data dir, returns "/conv/ann".
	 */
	public String getConvertBrukerDataDir(String nmrFilePath, String inFilePath, String userName) {
		String brukerRoot = convertBrukerPath + "/" + userName;
		User user = AutomationDBUtil.getUserByName(userName);
		if(null == user){
			logger.error("null == user, brukerRoot:"+brukerRoot);
			return brukerRoot;
		}
		
		File nmrFile = new File(nmrFilePath);
		if(!nmrFile.exists()){
			logger.error("!nmrFile.exists(), brukerRoot:"+brukerRoot);
			return brukerRoot;
		}
		
		File parentrile = nmrFile.getParentFile();
		// Backslashes are turned into forward slashes before the contains check. A data dir stored
		// with backslashes therefore never matches, and the root is used.
		String parentPath = parentrile.getAbsolutePath().replace("\\", "/");

		String saveDir = brukerRoot;
		String userDir = user.getDataDir();
        if (parentPath.contains(userDir)){
        	// replaceFirst treats its first argument as a regular expression, and Pattern.quote
        	// makes the data dir match literally, even when it contains characters such as "." or
        	// "(".
        	String childDir = parentPath.replaceFirst(Pattern.quote(userDir), "");        
        	saveDir = brukerRoot + childDir;
        }
		
        logger.info("userDir:"+userDir+",getConvertBrukerDataDir   saveDir:"+saveDir);
        
        return saveDir;
	}

	/**
	 * Unlike the CSV and other conversion paths, this one strips the data dir from the file's own
	 * path, not its parent's. So "/data/ann/p1/1.nmr" maps to "<root>/ann/p1/1.nmr", and the file
	 * name becomes part of the directory.
	 */
	public String getConvertVarianDataDir(String nmrFilePath, String inFilePath, String userName) {
			String varianRoot = convertVarianPath + "/" + userName;
			
			User user = AutomationDBUtil.getUserByName(userName);
			if(null == user){
				logger.error("null == user, varianRoot:"+varianRoot);
				return varianRoot;
			}
			
			File nmrFile = new File(nmrFilePath);
			if(!nmrFile.exists()){
				logger.error("!nmrFile.exists(), varianRoot： "+varianRoot);
				return varianRoot;
			}
			
			String nmrPath = nmrFile.getAbsolutePath().replace("\\", "/");
			String saveDir = varianRoot;
			String userDir = user.getDataDir();
	        if (nmrPath.contains(userDir)){
	        	String childDir = nmrPath.replaceFirst(Pattern.quote(userDir), "");        
				saveDir = varianRoot + childDir;
	        }

	        logger.info("userDir:"+userDir+",getConvertVarianDataDir, saveDir:"+saveDir);
	        
	        return saveDir;
		}
	
	
	/**
	 * Same mapping as getConvertBrukerDataDir, rooted at exportCSVPath.
	 */
	public String getExportCSVDir(String nmrFilePath, String userName) {
		String csvPath = exportCSVPath + "/" + userName;
		User user = AutomationDBUtil.getUserByName(userName);
		if (null == user) {
			logger.error("null == user, csvPath:" + csvPath);
			return csvPath;
		}

		File nmrFile = new File(nmrFilePath);
		if (!nmrFile.exists()) {
			logger.error("!nmrFile.exists(), csvPath:" + csvPath);
			return csvPath;
		}

		File parentrile = nmrFile.getParentFile();
		String parentPath = parentrile.getAbsolutePath().replace("\\", "/");

		String saveDir = csvPath;
		String userDir = user.getDataDir();
		if (parentPath.contains(userDir)) {
			String childDir = parentPath.replaceFirst(Pattern.quote(userDir), "");
			saveDir = csvPath + childDir;
		}

		logger.info("userDir:" + userDir + ",getExportCSVDir   saveDir:"
				+ saveDir);

		return saveDir;
	}
	
	
	public boolean isCycleExperiment() {
		return cycleExperiment;
	}

	public void setCycleExperimenet(boolean cycleExperiment) {
		this.cycleExperiment = cycleExperiment;
	}

	public boolean isNoASCMode() {
		return noASCMode;
	}

	public void setNoASCMode(boolean noASCMode) {
		this.noASCMode = noASCMode;
	}
	
	
	/**
	 * Every call builds the template workspace adjusted to the solvent, then reads the "autopara"
	 * set from the template jar. The "autopara" entry must exist, even when "acqupara" is
	 * requested: without it the method returns null. Any paramSetType other than the two names
	 * returns the automation set.
	 */
	public ParameterSet LoadTempParam(String experiment, String paramSetType, String solvent) {
		File templateFile = AutomationConfig.GetInstance().getTemplateDirectory();
		if (templateFile == null) {
			logger.error("failed to get template file");
			return null;
		}

		WorkSpace templateExp = getTemplateWorkSpace(experiment, solvent);
		if (templateExp == null) {
			logger.error("Failed to get template workspace!");
			return null;
		}
		
		ParameterSet acquActiveParams = templateExp.getParameterSet("acqupara");
		if (acquActiveParams == null) {
			logger.error("acqu active param is null!, failed to load template.");
			return null;
		}

		File file = new File(templateFile, experiment + ".jar");
		Map<String, NmrData> templateParamSet = TemplateProvider.getInstance().getParameters(file);
		ParameterSet autoParas = null;
		// The entry is used only if it is a ParameterSet; any other NmrData under this key counts
		// as missing.
		if (templateParamSet.containsKey("autopara")) {
			NmrData nmrData = templateParamSet.get("autopara");
			if (nmrData instanceof ParameterSet) {
				autoParas = (ParameterSet) nmrData;
			}
		}

		if (autoParas == null) {
			logger.error("autoParams  == null");
			return null;
		}

		if (autoParas.size() == 0) {
			//使用默认的autopara
			int dim = 1;
			// The dimension is read from the acquisition set. An absent or non-numeric value keeps
			// dim at 1, so the 1D default is used. The default set itself may be null, and then so
			// is the result.
			if (acquActiveParams.contains("dimension")) {
				try {
					String dimPara = acquActiveParams.getParameter("dimension").getStringValue();
					dim = Integer.valueOf(dimPara);
				} catch (Exception e) {
					logger.debug("Parse dim para fail, " + e.getMessage());
				}
			}
			autoParas = AutomationConfig.GetInstance().getDefaultAutoPara(dim);
		}
		
		if (paramSetType.equals("autopara")) {
			return autoParas;
		}
		
		if (paramSetType.equals("acqupara")) {
			return acquActiveParams;
		}

		return autoParas;
	}
	
	/**
	 * Returns null unless experiment names a loaded template. With an empty allParams or
	 * changeParam, the base values come from getParamsAfterSetProbe with only the probe values.
	 * Otherwise they come from getChangedParams. Acquisition values are tagged "*hide"; automation
	 * parameters are tagged "*general", or "*advanced" when their displaygroup attribute is
	 * "advanced".
	 */
	public Map<String,String> getWebTemplateParamList(String experiment, String allParams, String changeParam, String solvent) {
		Map<String, String> probeParams = AutomationUtil.getProbeParamMap(experiment);
		for (TemplateInfoBean templateInfoBean : this.templates) {
			if (!templateInfoBean.getName().equals(experiment)) {
				continue;
			} else {
				Map<String,String> paramMap = new LinkedHashMap<>();
				ParameterSet autoParaSet = LoadTempParam(experiment, "autopara", solvent);
				if (autoParaSet == null) {
					logger.error("autoParaSet == null");
					return null;
				}
				
				if ((allParams.isEmpty()) || (changeParam.isEmpty())) {
					List<Parameter> paraList = autoParaSet.getParameters();
					Map<String, String> acqParams = AutomationConfig.GetInstance().getParamsAfterSetProbe(experiment, probeParams, null, solvent);
					// Acquisition entries go in first. A later put on the same key overwrites the
					// value but keeps that key's first position in the LinkedHashMap.
					for (String name : acqParams.keySet()) {
						paramMap.put(name, acqParams.get(name)+ "*hide");
					}
					for(Parameter para : paraList){
						String type = "general";
						if(para.getAttribute("displaygroup") != null 
								&& para.getAttribute("displaygroup").equals("advanced")){
							type = "advanced";
						}
						// An automation parameter that also exists in the acquisition set shows
						// the acquisition value. For example, with acq {sw: "10", np: "8"} and
						// autopara np (advanced, 4) and ns (16), the map becomes {sw: "10*hide",
						// np: "8*advanced", ns: "16*general"}.
						paramMap.put(para.getName(), para.getStringValue()+"*"+type);
						if(acqParams != null && acqParams.containsKey(para.getName())){
							paramMap.put(para.getName(), acqParams.get(para.getName())+"*"+type);
						}
					}
					
					return paramMap;
				}
				
				Map<String, String> acqparams = getChangedParams(experiment, allParams, changeParam, solvent);
				// In the changed-value mode, a failed or empty parameter computation returns an
				// empty map rather than null.
				if (acqparams == null || acqparams.isEmpty()) {
					logger.error("acqparams == null or acqparams is empty.");
					return paramMap;
				}
				
				for (String name : acqparams.keySet()) {
					paramMap.put(name, acqparams.get(name)+ "*hide");
					
				}
				List<Parameter> paraList = autoParaSet.getParameters();
				for(Parameter para : paraList){
					String type = "general";
					if(para.getAttribute("displaygroup") != null 
							&& para.getAttribute("displaygroup").equals("advanced")){
						type = "advanced";
					}
					paramMap.put(para.getName(), para.getStringValue()+"*"+type);
					if(acqparams.containsKey(para.getName())){
						paramMap.put(para.getName(), acqparams.get(para.getName())+"*"+type);
					}
				}
				
				return paramMap;
			}
		}
		return null;
	}
	
	/**
	 * Parses "name=value|name=value" into an ordered map, and returns null for an empty input.
	 * Pieces without exactly one "=" are dropped. For example, "sw=10|np=8|bad|a=b=c|x=" gives
	 * {sw: "10", np: "8"}, because "x=" splits to a single element.
	 */
	private Map<String, String> getPageParams(String allParams) {
		if(allParams.isEmpty()){
			logger.error("allParams is empty.");
			return null;
		}
		
		Map<String, String> pageParams = new LinkedHashMap<String, String>();
		String[] arrys = allParams.split("\\|");
		if(arrys.length > 0){
			for(String arry : arrys){
				String[] keyvalues = arry.split("=");
				if(keyvalues.length == 2){
					pageParams.put(keyvalues[0], keyvalues[1]);
				}
			}
			
		}else{
			return pageParams;
		}
		return pageParams;
	}
	
	/**
	 * Restores the page's current values onto a fresh acquisition set, then reapplies the changed
	 * parameter with its scripts. Empty page values return the template defaults. A changeParam
	 * without exactly one "=" returns null.
	 */
	public Map<String, String> getChangedParams(String experiment, String allParams, String changeParam, String solvent){
		ParameterSet acquActiveParaSet = LoadTempParam(experiment, "acqupara", solvent);
		Map<String, String>allPageParams = getPageParams(allParams);
		if (allPageParams == null || allPageParams.isEmpty()){
			return acquActiveParaSet.getParalist();
		}
		
		// Only the name before "=" is used. The new value itself is taken from allParams, not from
		// changeParam.
		String[] changeArray = changeParam.split("=");
		if (changeArray.length != 2) {
			logger.error("changeArray length is not 2");
			return null;
		}
		
		// Every page value except the changed one is set before the scripts are attached. The
		// changed parameter is applied afterwards, so its script runs against the page's full
		// state and can override derived values.
		for (String paraName : allPageParams.keySet()) {
			if(acquActiveParaSet.contains(paraName) && !changeArray[0].equals(paraName)){
				acquActiveParaSet.getParameter(paraName).setValue(allPageParams.get(paraName), true, true, false);
			}
		}
		
		WorkspaceManager.getInstance().addJSForPara(acquActiveParaSet);
		//设置变化的参数，以最后一个为准
		if (acquActiveParaSet.contains(changeArray[0]) && allPageParams.containsKey(changeArray[0])) {
			acquActiveParaSet.getParameter(changeArray[0]).setValueWithJS(allPageParams.get(changeArray[0]), true, true, true);
		}
		return acquActiveParaSet.getParalist();
	}
	
	/**
	 * Returns name-to-"general"/"advanced" for the template's automation parameters, in their set
	 * order. Returns null for an empty or unknown experiment, or when the set cannot be loaded.
	 */
	public Map<String,String> getTemplateParamTypeList(String experiment, String solvent){
		if(experiment.isEmpty()){
			logger.error("experiment is empty");
			return null;
		}
		
		for (TemplateInfoBean templateInfoBean : this.templates) {
			if (!templateInfoBean.getName().equals(experiment)) {
				continue;
			} else {
				Map<String,String> paramTypeMap = new LinkedHashMap<String,String>();
				ParameterSet ps = AutomationConfig.GetInstance().LoadTempParam(experiment, "autopara", solvent);
				if(ps == null){
					logger.error("ps == null.");
					return null;
				}
				List<Parameter> paraList = ps.getParameters();
				for(Parameter para : paraList){
					String type = "general";
					if(para.getAttribute("displaygroup") != null 
							&& para.getAttribute("displaygroup").equals("advanced")){
						type = "advanced";
					}
					paramTypeMap.put(para.getName(), type);
				}
				
				return paramTypeMap;
			}
		}
		
		return null;
	}
	
	/**
	 * Serializes the tagged map as a JSON array of {"name", "value"} objects, escaping both
	 * through AutomationUtil.jsonEscape. For example, {sw: "10*hide"} gives [{"name":"sw",
	 * "value":"10*hide"}].
	 */
	public String getTemplateParamListJSON(String experiment, String allParams, String changeParam, String solvent) {
		Map<String, String> paramList = getWebTemplateParamList(experiment, allParams, changeParam, solvent);
		if (paramList == null || paramList.isEmpty()) {
			logger.error("paramList == null || paramList.isEmpty()");
			return null;
		}
		
		StringBuilder sb = new StringBuilder("[");
		for (String key : paramList.keySet()) {
			String value = paramList.get(key);
			sb.append("{\"name\":\"")
			  .append(AutomationUtil.jsonEscape(key))
			  .append("\", ")
			  .append("\"value\":\"")
			  .append(AutomationUtil.jsonEscape(value))
			  .append("\"},");		
		}
		// Removes the trailing comma. This is safe only because an empty map has already returned
		// null; otherwise it would delete the opening "[".
		sb.deleteCharAt(sb.length() -1);
		sb.append("]");
		return sb.toString();
	}
	
	public String getServerIp() {
		return this.serverIp;
	}
	
	/**
	 * The address is stored and the restart question is asked on every call, even when the value
	 * has not changed. MessageDialog must run on the SWT UI thread.
	 */
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
		if (MessageDialog.openQuestion(null, "Restart", "The value of Web Server IP has been changed, do you want to restart ?")) {
			PlatformUI.getWorkbench().restart();
		}
	}
	
	public int getPort() {
		return this.port;
	}
	
	/**
	 * Unlike setServerIp, this setter does nothing, and asks nothing, when the port is unchanged.
	 */
	public void setPort(int port) {
		if (this.port != port) {
			this.port = port;
			if (MessageDialog.openQuestion(null, "Restart", "The value of Web Server port has been changed, do you want to restart ?")) {
				PlatformUI.getWorkbench().restart();
			}
		}
	}
	
	/**
	 * Registers this object for the three listener ids. propertyChange tells events apart by
	 * property name, not by id. Call removeListeners with the same ids to detach.
	 */
	public void addListeners() {
		NmrListeners.getInstance().addPropertyChangeListener(19, this);
		NmrListeners.getInstance().addPropertyChangeListener(20, this);
		NmrListeners.getInstance().addPropertyChangeListener(40, this);
	}
	
	public void removeListeners() {
		NmrListeners.getInstance().removePropertyChangeListener(19, this);
		NmrListeners.getInstance().removePropertyChangeListener(20, this);
		NmrListeners.getInstance().removePropertyChangeListener(40, this);
	}
	
	/**
	 * The work is posted to the SWT UI thread with asyncExec, so this method returns at once and
	 * the reload runs later. Property names other than the three handled here are ignored.
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (evt.getPropertyName().equals("updatedataconvertconf")) {
					initDataConvertConfig();
				} else if (evt.getPropertyName().equals("updateslotno")) {
					//更新slot配置，并刷新Slot Status
					initial();
					// The slot count is recomputed before AutoExpManager is reinitialized, its
					// table is cleared and its slot status is refreshed.
					AutoExpManager.getInstance().initial();
					AutoExpManager.getInstance().clearTable();
					AutoExpManager.getInstance().updateSlotStatus();
				} else if (evt.getPropertyName().equals("saveAutoTemplate")) {
					// The event's new value must be the template name as a String; any other type
					// throws a ClassCastException.
					String templateName = (String)evt.getNewValue();
					updateTemplatePermissions4Admin(templateName);
				}
			}
			
		});
	}
	

    /**
     * Maps the numeric system status from NmrGlobal to its name through SysStatus.
     */
    public String getSystemStatus() {
        int statusNr = NmrGlobal.getInstance().getSysStatus();
        return SysStatus.getInstance().getStatusNameByNo(statusNr);
    }
	
	public int getTimeout() {
		return this.timeout;
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Scripts are attached first, so every later setValueWithJS can update dependent parameters.
	 * Probe values are applied next, then the custom values. Entries whose names the set lacks are
	 * skipped. Returns the resulting name-to-value map, or null when the template cannot be
	 * loaded.
	 */
	public Map<String,String> getParamsAfterSetProbe(String experiment, Map<String, String> probeParams, Map<String,String> customParams, String solvent){
		ParameterSet acquActiveParaSet = LoadTempParam(experiment, "acqupara", solvent);
		if(acquActiveParaSet == null){
			logger.error("acquActiveParaSet == null");
			return null;
		}
		WorkspaceManager.getInstance().addJSForPara(acquActiveParaSet);
		if(probeParams != null) {
			for (String probeParaName : probeParams.keySet()) {
				if (acquActiveParaSet.contains(probeParaName)) {
					acquActiveParaSet.getParameter(probeParaName).setValueWithJS(probeParams.get(probeParaName), true, true, true);
				}
			}
		}
		
		if(customParams != null && !customParams.isEmpty()) {
			
			int dim = 1;
			if (acquActiveParaSet.contains("dimension")) {
				try{
					String dimPara = acquActiveParaSet.getParameter("dimension").getStringValue();
					dim = Integer.valueOf(dimPara);
				}catch(Exception e){
					logger.debug("Parse dim para fail, " + e.getMessage());
				}
			}
			
			// The spectral width and acquisition size values go first, in a fixed order that
			// depends on the dimension. For dimension 1 the order is sw, swhz, acqtime, np; for
			// dimension 2 it is np, sw, swhz, acqtime. Any other dimension handles them in the
			// general loop below.
			if(dim == 1) {
				if( customParams.containsKey("sw") && acquActiveParaSet.contains("sw")) {
					acquActiveParaSet.getParameter("sw").setValueWithJS(customParams.get("sw"), true, true, true);
					// These keys are removed from the caller's map, so the map must be mutable and
					// comes back without them. An immutable map throws
					// UnsupportedOperationException here.
					customParams.remove("sw");
				}
				if( customParams.containsKey("swhz") && acquActiveParaSet.contains("swhz")) {
					acquActiveParaSet.getParameter("swhz").setValueWithJS(customParams.get("swhz"), true, true, true);
					customParams.remove("swhz");
				}
				if(customParams.containsKey("acqtime") && acquActiveParaSet.contains("acqtime")) {
					acquActiveParaSet.getParameter("acqtime").setValueWithJS(customParams.get("acqtime"), true, true, true);
					customParams.remove("acqtime");
				}
				if(customParams.containsKey("np") && acquActiveParaSet.contains("np")) {
					acquActiveParaSet.getParameter("np").setValueWithJS(customParams.get("np"), true, true, true);
					customParams.remove("np");
				}
			}
			else if(dim == 2) {
				if(customParams.containsKey("np") && acquActiveParaSet.contains("np")) {
					acquActiveParaSet.getParameter("np").setValueWithJS(customParams.get("np"), true, true, true);
					customParams.remove("np");
				}
				if(customParams.containsKey("sw") && acquActiveParaSet.contains("sw")) {
					acquActiveParaSet.getParameter("sw").setValueWithJS(customParams.get("sw"), true, true, true);
					customParams.remove("sw");
				}
				if(customParams.containsKey("swhz") && acquActiveParaSet.contains("swhz")) {
					acquActiveParaSet.getParameter("swhz").setValueWithJS(customParams.get("swhz"), true, true, true);
					customParams.remove("swhz");
				}
				if(customParams.containsKey("acqtime") && acquActiveParaSet.contains("acqtime")) {
					acquActiveParaSet.getParameter("acqtime").setValueWithJS(customParams.get("acqtime"), true, true, true);
					customParams.remove("acqtime");
				}
			}
			
			// The remaining custom values are applied in the map's iteration order. Each set runs
			// scripts, so a later value can overwrite one derived from an earlier value.
			for(String paramname : customParams.keySet()) {
				if(acquActiveParaSet.contains(paramname)){
					acquActiveParaSet.getParameter(paramname).setValueWithJS(customParams.get(paramname), true, true, true);
				}
			}
		}
		return acquActiveParaSet.getParalist();
	}
	
	public Map<String,String> getAcqActiveParams(String experiment, String solvent){
		ParameterSet acquActiveParaSet = LoadTempParam(experiment, "acqupara", solvent);
		if(acquActiveParaSet == null){
			logger.error("acquActiveParaSet == null");
			return null;
		}
		return acquActiveParaSet.getParalist();
	}
	
	/**
	 * Adds a config for every database user not yet loaded, and leaves already loaded entries
	 * unchanged.
	 */
	public void initUserConfig(){
		List<User> users =AutomationDBUtil.getUserList();
		
		for(User oneUser:users){			
			putUserConfigs(oneUser);
		}
	}
	
	/**
	 * Resolves the name to a user through AutomationUtil, then looks up the loaded config by id.
	 * Returns null when the name is empty, the user is unknown, or their config was never loaded.
	 */
	public AutoUserConfig getAutoUserConfigByName(String userName) {
		if (userName == null || userName.isEmpty()) {
			logger.error("userName == null || userName.isEmpty()");
			return null;
		}
		
		User user = AutomationUtil.getUserByName(userName);
		if (user == null) {
			logger.error("Failed to get User");
			return null;
		}
		
		return getAutoUserConfigById(user.getId());
	}
	
	public Map<String, String> getParamsMap() {
		return paramsMap;
	}
	
	/**
	 * Replaces the whole map with the contents of the named file in the automation folder. When
	 * that folder cannot be resolved, the previous map stays in place.
	 */
	public void initParamsMap(String filename){
		File automationFile = SystemPathManager.getAutomationPath();
		if (automationFile == null) {
			logger.error("Failed to get automaiton file path!");
			return;
		}
		
		this.paramsMap = FileOperator.readTxtFile(automationFile.getAbsolutePath() + "/" + filename);
	}
	
	/**
	 * Borrows the IExpCtrlInterf OSGi service just for this call. Every path that obtains the
	 * service releases it with ungetService.
	 */
	public void askGMapShimParams(){
		if (Activator.getOsgiContext() == null) {
			logger.error("Activator.getOsgiContext() == null");
			return;
		}

		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null) {
			logger.error("ref == null");
			return;
		}
		IExpCtrlInterf expService = (IExpCtrlInterf)Activator.getOsgiContext().getService(ref);
		if (expService == null) {
			logger.error("expService == null");
			Activator.getOsgiContext().ungetService(ref);
			return;
		}
		expService.askGMapShimParams();
		Activator.getOsgiContext().ungetService(ref);
	}
	
	/**
	 * Registers this object for HTTP data channel 147 on the experiment control service. A refused
	 * registration is only logged. It is separate from addListeners and is paired with
	 * removeListener.
	 */
	public void addListener(){
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null) {
			logger.error("ref == null");
			return;
		}

		IExpCtrlInterf expctrlService = (IExpCtrlInterf)Activator.getOsgiContext().getService(ref);
		if(expctrlService == null){
			logger.error("expctrlService == null");
			return;
		}
		if(!expctrlService.addHttpDataListener(147,this)){
			logger.error("failed to addHttpDataListener for handle grad map shim parameters!");
		}
		Activator.getOsgiContext().ungetService(ref);
	}
	
	public void removeListener(){	
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null) {
			logger.error("ref == null");
			return;
		}

		IExpCtrlInterf expctrlService = (IExpCtrlInterf)Activator.getOsgiContext().getService(ref);
		if(expctrlService == null){
			logger.error("expctrlService == null");
			return;
		}
		expctrlService.removeHttpDataListener(this);
		Activator.getOsgiContext().ungetService(ref);
	}
	@Override
	public void handleHttpData(int info, Object data, Object minor) {
		// 147: grad map shim parameters
		if (info == 147) {
			if (data == null) {
				 logger.error("data == null");
				 return;
			 }
			
			 // Only a String[] payload is processed; any other type is logged and dropped.
			 if (!(data instanceof String[])) {
				 logger.error("The type of data is not String[]");
				 return;
			 }
			 
			 //handle the shim parameters
			 String[] params = (String[])data;
			 for (String param : params) {
				 String[] solventParams = param.split(",");
				 // Each entry needs exactly three comma-separated fields. The first becomes the
				 // key and the other two are joined back with a comma: for example, "x,1,2" stores
				 // x → "1,2". Entries with any other count are skipped silently.
				 if (solventParams.length == 3) {
					 d1nsParams.put(solventParams[0], solventParams[1]+","+solventParams[2]);
				 }
			 }
		}
	}

	/**
	 * Returns the live map that handleHttpData keeps filling.
	 */
	public Map<String, String> getD1nsParams() {
		return d1nsParams;
	}
	
	public String getDefaultPriority() {
		return defaultPriority;
	}

	public void setDefaultPriority(String defaultPriority) {
		this.defaultPriority = defaultPriority;
	}
	
	public String getShimValuesPath() {
		return shimValuesPath;
	}

	public void setShimValuesPath(String shimValuesPath) {
		this.shimValuesPath = shimValuesPath;
	}
	
	public String getEnableAccount() {
		return enableAccount;
	}

	public void setEnableAccount(String enableAccount) {
		this.enableAccount = enableAccount;
	}
	
	
	public int getTempCtrlTime() {
		return tempCtrlTime;
	}

	public void setTempCtrlTime(int tempCtrlTime) {
		this.tempCtrlTime = tempCtrlTime;
	}
	
	public int getSpinCtrlTime() {
		return spinCtrlTime;
	}

	public void setSpinCtrlTime(int spinCtrlTime) {
		this.spinCtrlTime = spinCtrlTime;
	}
	
	public String getEnableDataEncry() {
		return enableDataEncry;
	}

	public void setEnableDataEncry(String enableDataEncry) {
		this.enableDataEncry = enableDataEncry;
	}
	
	public String getEnableDayNightMode() {
		return this.enableDayNightMode;
	}

	public void setEnableDayNightMode(String enableDayNightMode) {
		this.enableDayNightMode = enableDayNightMode;
	}

	public String getPerformNightExpIdleDayTime() {
		return performNightExpIdleDayTime;
	}

	public void setPerformNightExpIdleDayTime(String performNightExpIdleDayTime) {
		this.performNightExpIdleDayTime = performNightExpIdleDayTime;
	}

	public String getNightBeginTime() {
		return nightBeginTime;
	}

	public void setNightBeginTime(String nightBeginTime) {
		this.nightBeginTime = nightBeginTime;
	}
	
	public String getNightEndTime() {
		return nightEndTime;
	}

	public void setNightEndTime(String nightEndTime) {
		this.nightEndTime = nightEndTime;
	}
	
	public String getIdleDayTime() {
		return idleDayTime;
	}

	public void setIdleDayTime(String idleDayTime) {
		this.idleDayTime = idleDayTime;
	}

	public String getMaxOneDayTimeExpLimit() {
		return maxOneDayTimeExpLimit;
	}

	public void setMaxOneDayTimeExpLimit(String maxOneDayTimeExpLimit) {
		this.maxOneDayTimeExpLimit = maxOneDayTimeExpLimit;
	}
	
	public int getMaxExpSize() {
		return maxExpSize;
	}

	public void setMaxExpSize(int maxExpSize) {
		this.maxExpSize = maxExpSize;
	}
	

	public int getMaxExpHisSize() {
		return maxExpHisSize;
	}

	public void setMaxExpHisSize(int maxExpHisSize) {
		this.maxExpHisSize = maxExpHisSize;
	}

	public List<String> getGroupList() {
		return groupList;
	}

	/**
	 * Replaces the list object. The "dir_name_groups" config row then appends to the new list.
	 */
	public void setGroupList(List<String> groupList) {
		this.groupList = groupList;
	}

	/**
	 * Loads the experiment's workspace from the template folder, attaches parameter scripts to its
	 * active parameters, and adjusts it to the system and the given solvent before returning it.
	 * Returns null when the folder or the workspace is unavailable.
	 */
	public WorkSpace getTemplateWorkSpace(String experiment, String solvent) {
		File templateFile = AutomationConfig.GetInstance().getTemplateDirectory();
		if (templateFile == null) {
			logger.error("failed to get template file");
			return null;
		}
		
		WorkSpace templateWorkspace = TemplateProvider.getInstance().getWorkSpace(templateFile.toString(), experiment, "/");
		if (templateWorkspace == null) {
			logger.error("failed to get template workspace");
			return null;
		}
		
		WorkspaceManager.getInstance().addJSListenerForActivePara(templateWorkspace);
		ParameterManager.adjustWsToSystem(templateWorkspace, solvent);
		
		return templateWorkspace;
	}

	public boolean isUseResubmitAfterExpFailed() {
		return useResubmitAfterExpFailed;
	}

	public void setUseResubmitAfterExpFailed(boolean useResubmitAfterExpFailed) {
		this.useResubmitAfterExpFailed = useResubmitAfterExpFailed;
	}

	// idle day time "HH:mm" converted to milliseconds, -1 if malformed
	public long getDayTimeForIdleToStartNightExp() {
		String[] idleTimeArr = this.idleDayTime.split(":");
		if (idleTimeArr.length != 2) {
			return -1;
		}

		// For example, "00:30" gives (0 * 60 + 30) * 60 * 1000 = 1,800,000. Non-numeric parts
		// throw NumberFormatException instead of returning -1.
		int hours = Integer.parseInt(idleTimeArr[0]);
		int minute = Integer.parseInt(idleTimeArr[1]);
		long idleTime = (hours * 60 + minute) * 60 * 1000;
		return idleTime;
	}

	public boolean isAddAutoSampleTime2ExpTime() {
		return addAutoSampleTime2ExpTime;
	}

	public void setAddAutoSampleTime2ExpTime(boolean addAutoSampleTime2ExpTime) {
		this.addAutoSampleTime2ExpTime = addAutoSampleTime2ExpTime;
	}

	public boolean isExtLoadingSampleMode() {
		return useExtLoadingSampleMode;
	}

	public void setExtLoadingSampleMode(boolean useExtLoadingSampleMode) {
		this.useExtLoadingSampleMode = useExtLoadingSampleMode;
	}

	public int getInitPositionOfAutosampler() {
		return initPositionOfAutosampler;
	}

	public void setInitPositionOfAutosampler(int initPositionOfAutosampler) {
		this.initPositionOfAutosampler = initPositionOfAutosampler;
	}

	public String getExtCtrlClientIp() {
		return extCtrlClientIp;
	}

	public void setExtCtrlClientIp(String extCtrlClientIp) {
		this.extCtrlClientIp = extCtrlClientIp;
	}

	public int getExtCtrlClientPort() {
		return extCtrlClientPort;
	}

	public void setExtCtrlClientPort(int extCtrlClientPort) {
		this.extCtrlClientPort = extCtrlClientPort;
	}
	
	public String getExtCtrlServerIp() {
		return extCtrlServerIp;
	}

	public void setExtCtrlServerIp(String extCtrlServerIp) {
		this.extCtrlServerIp = extCtrlServerIp;
	}

	public int getExtCtrlServerPort() {
		return extCtrlServerPort;
	}

	public void setExtCtrlServerPort(int extCtrlServerPort) {
		this.extCtrlServerPort = extCtrlServerPort;
	}
	
	public int getInitPositionOfInject() {
		return initPositionOfInject;
	}

	public void setInitPositionOfInject(int initPositionOfInject) {
		this.initPositionOfInject = initPositionOfInject;
	}

	public int getInitPositionOfEject() {
		return initPositionOfEject;
	}

	public void setInitPositionOfEject(int initPositionOfEject) {
		this.initPositionOfEject = initPositionOfEject;
	}

	public String getConvertVarianPath() {
		return convertVarianPath;
	}

	public void setConvertVarianPath(String convertVarianPath) {
		this.convertVarianPath = convertVarianPath;
	}

	public String getConvertBrukerPath() {
		return convertBrukerPath;
	}

	public void setConvertBrukerPath(String convertBrukerPath) {
		this.convertBrukerPath = convertBrukerPath;
	}


	public boolean isUseNum4ExpFile() {
		return useNum4ExpFile;
	}

	public void setUseNum4ExpFile(boolean useNum4ExpFile) {
		this.useNum4ExpFile = useNum4ExpFile;
	}
	
	public String getCustomRole4ExpFile() {
		return customRole4ExpFile;
	}

	public void setCustomRole4ExpFile(String customRole4ExpFile) {
		this.customRole4ExpFile = customRole4ExpFile;
	}
	
	public boolean isDefaultInitSTM() {
		return defaultInitSTM;
	}

	public void setDefaultInitSTM(boolean defaultInitSTM) {
		this.defaultInitSTM = defaultInitSTM;
	}

	public String getDefaultStm() {
		return defaultStm;
	}

	public void setDefaultStm(String defaultStm) {
		this.defaultStm = defaultStm;
	}

	public String getDefaultAutoLock() {
		return defaultAutoLock;
	}

	public void setDefaultAutoLock(String defaultAutoLock) {
		this.defaultAutoLock = defaultAutoLock;
	}

	public String getDefaultAutoShim() {
		return defaultAutoShim;
	}

	public void setDefaultAutoShim(String defaultAutoShim) {
		this.defaultAutoShim = defaultAutoShim;
	}

	public boolean isDefaultAutoGain() {
		return defaultAutoGain;
	}

	public void setDefaultAutoGain(boolean defaultAutoGain) {
		this.defaultAutoGain = defaultAutoGain;
	}

	public boolean isDefaultFt() {
		return defaultFt;
	}

	public void setDefaultFt(boolean defaultFt) {
		this.defaultFt = defaultFt;
	}

	public boolean isDefaultAph() {
		return defaultAph;
	}

	public void setDefaultAph(boolean defaultAph) {
		this.defaultAph = defaultAph;
	}

	public boolean isDefaultAbs() {
		return defaultAbs;
	}

	public void setDefaultAbs(boolean defaultAbs) {
		this.defaultAbs = defaultAbs;
	}

	public boolean isDefaultTransformBruker() {
		return defaultTransformBruker;
	}

	public void setDefaultTransformBruker(boolean defaultTransformBruker) {
		this.defaultTransformBruker = defaultTransformBruker;
	}

	public boolean isDefaultMakeMap() {
		return defaultMakeMap;
	}

	public void setDefaultMakeMap(boolean defaultMakeMap) {
		this.defaultMakeMap = defaultMakeMap;
	}

	public boolean isDefaultTuneAfterGShim() {
		return defaultTuneAfterGShim;
	}

	public void setDefaultTuneAfterGShim(boolean defaultTuneAfterGShim) {
		this.defaultTuneAfterGShim = defaultTuneAfterGShim;
	}

	public boolean isDefaultGradShimAgainWhenShimBad() {
		return defaultGradShimAgainWhenShimBad;
	}

	public void setDefaultGradShimAgainWhenShimBad(
			boolean defaultGradShimAgainWhenShimBad) {
		this.defaultGradShimAgainWhenShimBad = defaultGradShimAgainWhenShimBad;
	}

	public boolean isDefaultUseShimValueBeforeGradShim() {
		return defaultUseShimValueBeforeGradShim;
	}

	public void setDefaultUseShimValueBeforeGradShim(
			boolean defaultUseShimValueBeforeGradShim) {
		this.defaultUseShimValueBeforeGradShim = defaultUseShimValueBeforeGradShim;
	}

	public String getDefaultChannel() {
		return defaultChannel;
	}

	public void setDefaultChannel(String defaultChannel) {
		this.defaultChannel = defaultChannel;
	}

	public String getDefaultEvaluate() {
		return defaultEvaluate;
	}

	public void setDefaultEvaluate(String defaultEvaluate) {
		this.defaultEvaluate = defaultEvaluate;
	}

	public String getReconstructType() {
		return reconstructType;
	}

	public void setReconstructType(String reconstructType) {
		this.reconstructType = reconstructType;
	}
	public boolean isEnableMail() {
		return enableMail;
	}

	public void setEnableMail(boolean enableMail) {
		this.enableMail = enableMail;
	}

	public String getMailHost() {
		return mailHost;
	}

	public void setMailHost(String mailHost) {
		this.mailHost = mailHost;
	}

	public String getMailProtocol() {
		return mailProtocol;
	}

	public void setMailProtocol(String mailProtocol) {
		this.mailProtocol = mailProtocol;
	}

	public String getSenderMail() {
		return senderMail;
	}

	public void setSenderMail(String senderMail) {
		this.senderMail = senderMail;
	}

	public String getSenderMailPwd() {
		return senderMailPwd;
	}

	public void setSenderMailPwd(String senderMailPwd) {
		this.senderMailPwd = senderMailPwd;
	}

	/**
	 * Replaces the map reference; callers holding the old map from getParamsMap keep the old
	 * contents.
	 */
	public void setParamsMap(Map<String, String> paramsMap) {
		this.paramsMap = paramsMap;
	}

	public boolean isSendSSJ() {
		return sendSSJ;
	}

	public void setSendSSJ(boolean sendSSJ) {
		this.sendSSJ = sendSSJ;
	}

	public boolean isSendData1() {
		return sendData1;
	}

	public void setSendData1(boolean sendData1) {
		this.sendData1 = sendData1;
	}

	public boolean isSendData2() {
		return sendData2;
	}

	public void setSendData2(boolean sendData2) {
		this.sendData2 = sendData2;
	}

	public boolean isSendPdfOrImage() {
		return sendPdfOrImage;
	}

	public void setSendPdfOrImage(boolean sendPdfOrImage) {
		this.sendPdfOrImage = sendPdfOrImage;
	}

	public boolean isNotifyWhenExpEnd() {
		return notifyWhenExpEnd;
	}

	public void setNotifyWhenExpEnd(boolean notifyWhenExpEnd) {
		this.notifyWhenExpEnd = notifyWhenExpEnd;
	}

	public String getSetUpProtocol() {
		return setUpProtocol;
	}

	public void setSetUpProtocol(String setUpProtocol) {
		this.setUpProtocol = setUpProtocol;
	}


	public boolean isExport2CSV() {
		return export2CSV;
	}

	public void setExport2CSV(boolean export2csv) {
		export2CSV = export2csv;
	}

	public String getExportCSVPath() {
		return exportCSVPath;
	}

	public void setExportCSVPath(String exportCSVPath) {
		this.exportCSVPath = exportCSVPath;
	}


	public boolean isStm4NoneSolvent() {
		return stm4NoneSolvent;
	}

	public void setStm4NoneSolvent(boolean stm4NoneSolvent) {
		this.stm4NoneSolvent = stm4NoneSolvent;
	}

	public boolean isShim4NoneSolvent() {
		return shim4NoneSolvent;
	}

	public void setShim4NoneSolvent(boolean shim4NoneSolvent) {
		this.shim4NoneSolvent = shim4NoneSolvent;
	}

	public boolean isLock4NoneSolvent() {
		return lock4NoneSolvent;
	}

	public void setLock4NoneSolvent(boolean lock4NoneSolvent) {
		this.lock4NoneSolvent = lock4NoneSolvent;
	}

	public boolean isPlotRunning() {
		return isPlotRunning;
	}

	public void setPlotRunning(boolean isPlotRunning) {
		this.isPlotRunning = isPlotRunning;
	}

	/**
	 * Returns the live name-to-comment map, which loadTemplates clears and refills.
	 */
	public Map<String, String> getTemplateMap() {
		return templateMap;
	}


	public int getNameCopyType() {
		return nameCopyType;
	}

	public void setNameCopyType(int nameCopyType) {
		this.nameCopyType = nameCopyType;
	}

	public int getNumberCopyType() {
		return numberCopyType;
	}

	public void setNumberCopyType(int numberCopyType) {
		this.numberCopyType = numberCopyType;
	}

	public boolean isNameAsSample() {
		return nameAsSample;
	}

	public void setNameAsSample(boolean nameAsSample) {
		this.nameAsSample = nameAsSample;
	}
	//获取权限下的实验列表
	public List<String> getAllowExps(String userName){
		// Returns null when the user or the role lookup fails, and an empty list when the user has
		// no role. Otherwise it splits the first role's allowExps on commas. The list from
		// Arrays.asList is fixed-size, and an empty allowExps yields one empty string.
		User user = AutomationDBUtil.getUserByName(userName);
		if (user == null) {
			return null;
		}
		
		List<Role> userRoles=  AutomationDBUtil.getUserRolesByRoleId(user.getRoleid());		
		if (userRoles == null) {
			return null;
		}
		if (userRoles.isEmpty()) {
			return new ArrayList<String>();
		}
				
		String allowExps =userRoles.get(0).getAllowExps();
		return Arrays.asList(allowExps.split(","));
	}
	
	/**
	 * Builds the print output folder. The base is the script's save dir plus "/" and the user, and
	 * the NMR file's folder below the user's data dir is mirrored the same way as in
	 * getExportCSVDir. Then one more level is appended: the experiment number without ".nmr", or
	 * the script's custom name format.
	 */
	public String getAutoPritDir(ExpData expData, ScriptInfo scriptInfo){
		String autoPrintPath = scriptInfo.getSaveDir() + "/" + expData.getUser();
		User user = AutomationDBUtil.getUserByName(expData.getUser());
		if (null == user) {
			logger.error("null == user, csvPath:" + autoPrintPath);
			return autoPrintPath;
		}

		File nmrFile = new File(expData.getNmrFilePath());
		if (!nmrFile.exists()) {
			logger.error("!nmrFile.exists(), autoPrintPath:" + autoPrintPath);
			return autoPrintPath;
		}

		File parentrile = nmrFile.getParentFile();
		String parentPath = parentrile.getAbsolutePath().replace("\\", "/");

		String saveDir = autoPrintPath;
		String userDir = user.getDataDir();
		if (parentPath.contains(userDir)) {
			String childDir = parentPath.replaceFirst(Pattern.quote(userDir), "");
			saveDir = autoPrintPath + childDir;
		}
		
		if(scriptInfo.isUseExpName4PrintFileName()){
			String expNo = expData.getExpno().replace(".nmr", "");
			saveDir += ("/"+expNo);
		}else{
			String nameFormat = scriptInfo.getCustomFormat4PrintName();
			// $Date becomes today's date as yyyyMMdd. This happens before $No is resolved, so the
			// numbering search looks for the dated name.
			if(nameFormat.contains("$Date")){
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
				String currentDate =  LocalDateTime.now().format(formatter); 
				nameFormat = nameFormat.replace("$Date", currentDate);
			}
			
			if(nameFormat.contains("$No")){
				// The number is the first free one in the folder built so far. For example, if the
				// folder holds "rep_1.pdf" and "rep_2.png", the format "rep_$No" becomes "rep_3".
				String  num = getPrintName(nameFormat, saveDir);
				nameFormat = nameFormat.replace("$No", num);
			}
			saveDir += ("/"+nameFormat);
		}
		logger.info("userDir:" + userDir + ",useExperimentName:"+scriptInfo.isUseExpName4PrintFileName()+", autoPrintDir:" + saveDir);		
		return saveDir;
	}
	
	/**
	 * Counts up from 1 and returns the first number whose file name is not yet used.
	 */
	private static String getPrintName(String nameFormat,String tartPath){
		int fileNo =1 ;
		while(fileNoHasExit(nameFormat,fileNo,tartPath)){
			fileNo ++;
		}
		
		return String.valueOf(fileNo);
	}
	
	/**
	 * A missing target folder counts as free, so numbering starts at 1. A name is taken only when
	 * a file with exactly that name plus .pdf, .png, .svg or .jpeg is present; other extensions
	 * and subfolders are ignored.
	 */
	private static boolean fileNoHasExit(String nameFormat,int fileNo,String tartPath){
		if(nameFormat.contains("$No")){
			String fileName = nameFormat.replace("$No", String.valueOf(fileNo));
			File targetFile = new File(tartPath);
			if(!targetFile.exists()){
				return false;
			}
			
			String[] fileList = targetFile.list();
			for(String filePath :fileList){
				if(filePath.equals(fileName+".pdf") || filePath.equals(fileName+".png") || filePath.equals(fileName+".svg") || filePath.equals(fileName+".jpeg") ){
					return true;
				}				
			}
		}
		return false;
	}
	
	//更新admin角色的权限信息
	protected void updateTemplatePermissions4Admin(String templateName) {
		// Nothing is saved when the name is null, when no role is named exactly "admin", or when
		// its allow list is empty. An empty list therefore stays empty.
		if (templateName == null) {
			return;
		}
		
		Role role = AutomationDBUtil.getRoleByRoleName("admin");
		if (role == null) {
			return;
		}
		String rolesStr = role.getAllowExps();
		if (rolesStr.isEmpty()) {
			return;
		}
		// The name is appended without checking for an existing entry, so saving the same template
		// twice lists it twice.
		rolesStr +=  (","+templateName);
		if (!AutomationDBUtil.updateAllowExp4Role(role.getId(), rolesStr)) {
			logger.error("Failed to update experiments allowed for the role("+ role.getRoleName() +").");
			return;
		}
		return;
	}
	
}
