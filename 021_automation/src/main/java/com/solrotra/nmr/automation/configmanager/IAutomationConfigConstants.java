/*
 * Gathers the string keys for automation configuration entries. They cover time estimates, data
 * and setup paths, server and external-control endpoints, and account and day/night switches. They
 * also cover queue sizes, autosampler positions, file naming rules, default processing steps, mail
 * notification and copy options. As interface fields they are implicitly public, static and final,
 * and any implementing class can use them unqualified.
 */
package com.solrotra.nmr.automation.configmanager;

/**
 * 自动化控制所用方程配置文件常量类
 *
 */
public interface IAutomationConfigConstants {

	/**
	 * Key strings are mostly lowercase with underscores, but several are camelCase, so they must
	 * be matched exactly as written.
	 */
	public static final String PARAM_NAME_EJECT_WHEN_DEQUE_OVER = "eject_when_deque_over";

	/**
	 * These key strings all start with estimate_ even where the Java name does not; for example,
	 * PARAM_NAME_TEMP_CTRL_TIME holds "estimate_tempctrl_time".
	 */
	public static final String PARAM_NAME_ESTIMATE_CHANGE_SAMPLE_TIME = "estimate_change_sample_time";
	public static final String PARAM_NAME_ESTIMATE_AUTOGAIN_TIME = "estimate_autogain_time";
	public static final String PARAM_NAME_ESTIMATE_GSHIM1D_TIME = "estimate_gshim1d_time";
	public static final String PARAM_NAME_ESTIMATE_SEARCHSHIM_TIME = "estimate_searchshim_time";
	public static final String PARAM_NAME_ESTIMATE_STM_TIME = "estimate_stm_time";
	public static final String PARAM_NAME_ESTIMATE_AUTOLOCK_TIME = "estimate_autolock_time";
	public static final String PARAM_NAME_TEMP_CTRL_TIME = "estimate_tempctrl_time";
	public static final String PARAM_NAME_SPIN_CTRL_TIME = "estimate_spinctrl_time";

	public static final String PARAM_NAME_ROOT_DIR = "root_dir";
	public static final String PARAM_NAME_BRUKER_ROOT_DIR = "bruker_root_dir";
	public static final String PARAM_NAME_VARIAN_ROOT_DIR = "varian_root_dir";

	/**
	 * Address, port and timeout are stored under separate keys, and nothing here fixes their types
	 * or units.
	 */
	public static final String PARAM_NAME_SERVER_IP = "server_ip";
	public static final String PARAM_NAME_SERVER_PORT = "server_port";
	public static final String PARAM_NAME_SERVER_TIMEOUT = "server_timeout";
	public static final String PARAM_NAME_USEEXTERNSETUP = "useexternsetup";

	public static final String PARAM_NAME_SETUP_PATH = "setuppath";
	public static final String PARAM_NAME_HTML_SETUP_FILE = "html_setup_file";
	public static final String PARAM_NAME_HTML_HISTORY_FILE = "html_history_file";
	public static final String PARAM_NAME_SETUP_PROTOCOL = "setup_protocol";

	public static final String PARAM_NAME_ESTIMATE_STMX_TIME = "estimate_stmx_time";
	public static final String PARAM_NAME_ESTIMATE_GMAPSHIM1D_TIME = "estimate_gmapshim1d_time";
	public static final String PARAM_NAME_NMR_DIR = "nmrdata_dir";
	public static final String PARAM_NAME_DEFAULT_PRIORITY = "default_priority";
	/**
	 * These two keys use the PARAM_EXP_ prefix instead of PARAM_NAME_, so a search by prefix alone
	 * misses them.
	 */
	public static final String PARAM_EXP_DEFAULT_DIRECTORY = "exp_default_dir";
	public static final String PARAM_EXP_USESHIMVALUESPATH = "default_shimvalues_path";

	public static final String PARAM_NAME_ENABLEACCOUNT = "enable_account";
	public static final String PARAM_NAME_ENABLEDATAENCRY = "enable_dataencry";
	public static final String PARAM_NAME_ENABLEDAYNIGHTMODE = "enable_daynightmode";
	/**
	 * Java name and key differ here: this one holds "performnightexp_idledaytime", and
	 * PARAM_NAME_MAXDAYTIMEFORONEEXP below holds "maxdaytimeexp".
	 */
	public static final String PARAM_NAME_PERFORMNIGHTEXPSDURINGIDLEDAYTIME = "performnightexp_idledaytime";

	public static final String PARAM_NAME_NIGHTBEGINTIME = "nightbegintime";
	public static final String PARAM_NAME_NIGHTENDTIME = "nightendtime";
	public static final String PARAM_NAME_IDLEDAYTIME = "idledaytime";
	public static final String PARAM_NAME_MAXDAYTIMEFORONEEXP = "maxdaytimeexp";
	
	public static final String PARAM_NAME_MAXEXPSIZE = "max_exp_size";
	public static final String PARAM_NAME_MAXEXPHISSIZE = "max_exp_his_size";
	/**
	 * DIR_NAME_GROUPS carries neither prefix, though it sits among the size keys.
	 */
	public static final String DIR_NAME_GROUPS="dir_name_groups";
	
	public static final String PARAM_NAME_RESUBMITEXP="resubmitexp";
	
	/**
	 * Another shortened key: the value is "addautosample2exptimes", not a spelled-out form of the
	 * Java name.
	 */
	public static final String PARAM_NAME_ADD_AUTOSAMPLETIME_TO_EXPTIME = "addautosample2exptimes";
	public static final String PARAM_NAME_USE_PLACE_AND_TAKEOUT_SAMPLE_MODE = "useplaceandtakeoutsamplemode";
	public static final String PARAM_NAME_INIT_POSITION_OF_AUTOSAMPLER = "initpositionofautosampler";
	public static final String PARAM_NAME_INIT_POSITION_OF_INJECT = "initpositionofinject";
	public static final String PARAM_NAME_INIT_POSITION_OF_EJECT = "initpositionofeject";
	
	public static final String PARAM_NAME_EXTCTRL_CLIENT_IP = "extctrlclientip";
	public static final String PARAM_NAME_EXTCTRL_CLIENT_PORT = "extctrlclientport";
	public static final String PARAM_NAME_EXTCTRL_SERVER_IP = "extctrlserverip";
	public static final String PARAM_NAME_EXTCTRL_SERVER_PORT = "extctrlserverport";
	
	/**
	 * Both file naming keys are camelCase strings, as are the mail keys further down.
	 */
	public static final String PARAM_NAME_RULES_FILE_NUM = "useNum4ExpFile";
	public static final String PARAM_NAME_RULES_FILE_CUSTOMIZE = "rules4filename";

	public static final String PARAM_NAME_STM4_NONE_SOLVENT = "stm4NoneSolvent";
	public static final String PARAM_NAME_SHIM4_NONE_SOLVENT = "shim4NoneSolvent";
	public static final String PARAM_NAME_LOCK4_NONE_SOLVENT = "lock4NoneSolvent";
	
	/**
	 * Three keys in this group, tuning_after_shim, gshim_when_shimbad and
	 * use_defaultshimvalue_before_gshim, lack the default_ prefix the others share.
	 */
	public static final String PARAM_NAME_DEFAULT_STM = "default_stm";
	public static final String PARAM_NAME_DEFAULT_ALOCK = "default_alock";
	public static final String PARAM_NAME_DEFAULT_SMARTSHIM = "default_smartshim";
	public static final String PARAM_NAME_DEFAULT_AGAIN = "default_again";
	public static final String PARAM_NAME_DEFAULT_INITSTM = "default_initstm";
	public static final String PARAM_NAME_DEFAULT_MAKEMAP = "default_makemap";
	public static final String PARAM_NAME_TUNING_AFTERSHIM = "tuning_after_shim";
	public static final String PARAM_NAME_GSHIM_AGAIN_WHEN_SHIMBAD = "gshim_when_shimbad";
	public static final String PARAM_NAME_USE_DEFAULTSHIMVALUE_BEFOREGSHIM = "use_defaultshimvalue_before_gshim";
	public static final String PARAM_NAME_DEFAULT_EVALUATE = "default_evaluate";
	public static final String PARAM_NAME_DEFAULT_FT = "default_ft";
	public static final String PARAM_NAME_DEFAULT_APH = "default_aph";
	public static final String PARAM_NAME_DEFAULT_ABS = "default_abs";
	public static final String PARAM_NAME_DEFAULT_RECONSTRUCTTYPE = "default_reconstructtype";

	/**
	 * The mail keys are camelCase, and the sender password constant holds only the key name, not a
	 * password.
	 */
	public static final String PARAM_NAME_ENABLE_MAIL = "enableMail";
	public static final String PARAM_NAME_MAIL_HOST = "mailHost";
	public static final String PARAM_NAME_MAIL_PROTOCOL = "mailProtocol";
	public static final String PARAM_NAME_SENDER_MAIL = "senderEmail";
	public static final String PARAM_NAME_SENDER_MAIL_PWD = "senderEmailPwd";
	public static final String PARAM_NAME_SEND_TRPE_SSJ = "sendSSJ";
	public static final String PARAM_NAME_SEND_TRPE_DATA1 = "sendData1";
	public static final String PARAM_NAME_SEND_TRPE_DATA2 = "sendData2";
	public static final String PARAM_NAME_SEND_TRPE_PDFORIMAGE = "sendPdfOrImage";
	public static final String PARAM_NAME_SEND_NOTIFY_WHEN_EXPEND = "notifyWhenExpEnd";
	
	/**
	 * The two copy-type keys use underscores, while nameAsSample is camelCase.
	 */
	public static final String PARAM_NAME_NAME_COPY_TYPE = "name_copy_type";
	public static final String PARAM_NAME_NUMBER_COPY_TYPE = "number_copy_type";
	public static final String PARAM_NAME_NAME_AS_SAMPLE = "nameAsSample";

}
