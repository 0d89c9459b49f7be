/*
 * Central constants for the automation module. It defines numeric experiment status codes, and a
 * lookup that turns each code into display text from Messages. It also holds key strings for
 * experiment attributes, table headers and the automation file's items, plus dialog texts,
 * processing flags, operation codes and database connection settings. Every field is implicitly
 * public static final. Fields built from Messages or SystemPathManager are not compile-time
 * constants, so they are evaluated once, when the interface is first initialized (for instance by
 * the first read of such a field or the first call to getStatusStringByStatus). Plain literal
 * constants are inlined by the compiler and do not trigger that initialization.
 */
package com.solrotra.nmr.automation.util;

import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.common.system.SystemPathManager;

public interface IAutomationConstants {
	//Slot
	int MAX_SLOT_INDEX = 0xFFFF;
	//experiment status
	int EXP_STATUS_EDITABLE = 0;
	/**
	 * Status codes run from 0 to 12 without gaps, and each has its own case in
	 * getStatusStringByStatus below, so a new code needs a matching case there or it displays as
	 * an empty string.
	 */
	int EXP_STATUS_CANCELLED = 1;
	int EXP_STATUS_SUBMITTED = 2;
	int EXP_STATUS_QUEUED = 3;
	int EXP_STATUS_TEMP = 4;
	int EXP_STATUS_SPIN = 5;
	int EXP_STATUS_TUNING = 6;
	int EXP_STATUS_LOCKING = 7;
	int EXP_STATUS_SHIMMING = 8;
	int EXP_STATUS_GAINING = 9;
	int EXP_STATUS_ACQUIRING = 10;
	int EXP_STATUS_DONE = 11;
	int EXP_STATUS_ERROR = 12;

	/**
	 * Reads the matching Messages field on every call, so the text follows whatever Messages holds
	 * at that moment rather than a value fixed at initialization. For example, 7
	 * (EXP_STATUS_LOCKING) returns Messages.AutomationExpStatus_locking, while -1 or 13 fall
	 * through to the default.
	 */
	static String getStatusStringByStatus(int status) {
        switch(status) {
        case EXP_STATUS_EDITABLE:
            return Messages.AutomationExpStatus_editable;
        case EXP_STATUS_CANCELLED:
            return Messages.IAutomationConstants_EXP_STATUS_CANCELLED;
        case EXP_STATUS_SUBMITTED:
            return Messages.AutomationExpStatus_submitted;
        case EXP_STATUS_QUEUED:
            return Messages.AutomationExpStatus_queued;
        case EXP_STATUS_TEMP:
        	return Messages.AutomationExpStatus_temp;
        case EXP_STATUS_SPIN:
        	return Messages.AutomationExpStatus_spin;
        case EXP_STATUS_TUNING:
            return Messages.AutomationExpStatus_tunning;
        case EXP_STATUS_LOCKING:
            return Messages.AutomationExpStatus_locking;
        case EXP_STATUS_SHIMMING:
            return Messages.AutomationExpStatus_shimming;
        case EXP_STATUS_GAINING:
            return Messages.AutomationExpStatus_gaining;
        case EXP_STATUS_ACQUIRING:
            return Messages.AutomationExpStatus_acquiring;
        case EXP_STATUS_DONE:
            return Messages.AutomationExpStatus_done;
        case EXP_STATUS_ERROR:
            return Messages.AutomationExpStatus_error;
        // Any code outside 0..12 yields an empty string rather than null or an exception, so a
        // caller cannot tell an unknown code from a blank message by the result alone.
        default:
            return "";
       }
	}
	
	// experiment deque status
	int EXP_DEQUE_STATUS_IDLE = 0;
	/**
	 * The deque values 0 and 1 coincide with EXP_STATUS_EDITABLE and EXP_STATUS_CANCELLED, so a
	 * deque status must never be compared with an experiment status.
	 */
	int EXP_DEQUE_STATUS_BUSY = 1;
	//experiment status string
	String EXP_STATUS_STR_EDITABLE = "editable";
	/**
	 * These lowercase status keys cover ten of the thirteen status codes, with no entries for
	 * cancelled, temp or spin. They are separate from the localized texts returned by
	 * getStatusStringByStatus and must match exactly wherever they are compared.
	 */
	String EXP_STATUS_STR_SUBMITTED = "submitted";
	String EXP_STATUS_STR_QUEUED = "queued";
	String EXP_STATUS_STR_TUNING = "tunning";
	String EXP_STATUS_STR_LOCKING = "locking";
	String EXP_STATUS_STR_SHIMMING = "shimming";
	String EXP_STATUS_STR_GAINING = "gaining";
	String EXP_STATUS_STR_ACQUIRING = "acquring";
	String EXP_STATUS_STR_DONE = "done";
	String EXP_STATUS_STR_ERROR = "error";
	
	//experiment list table header
	String EXP_LIST_TABLE_HEADER_SLOT = "Slot";
	/**
	 * Column headers are fixed English strings, not Messages lookups, and the tune column is
	 * labelled STM.
	 */
	String EXP_LIST_TABLE_HEADER_STATUS = "Status";
	String EXP_LIST_TABLE_HEADER_DIRECTORY = "Directory";
	String EXP_LIST_TABLE_HEADER_FILE = "File";
	String EXP_LIST_TABLE_HEADER_PATH = "Path";
	String EXP_LIST_TABLE_HEADER_SOLVENT = "Solvent";
	String EXP_LIST_TABLE_HEADER_EXPERIMENT = "Experiment";
	String EXP_LIST_TABLE_HEADER_TUNE = "STM";
	String EXP_LIST_TABLE_HEADER_SHIM = "Shim";
	String EXP_LIST_TABLE_HEADER_LOCK = "Lock";
	String EXP_LIST_TABLE_HEADER_GAIN = "Gain";
	String EXP_LIST_TABLE_HEADER_PARAM = "Param";
	String EXP_LIST_TABLE_HEADER_TITLE = "Title";
	String EXP_LIST_TABLE_HEADER_START_TIME = "StartTime";
	String EXP_LIST_TABLE_HEADER_END_TIME = "EndTime";
	String EXP_LIST_TABLE_HEADER_USER = "User";
	String EXP_LIST_TABLE_HEADER_REMARK = "Remark";
	
	/**
	 * Several of these keys differ from the automation file's key for the same item below: the
	 * file name is filename here but name there, and instrument control is spelled out here but
	 * instctrl there. Some keys here also contain spaces or a hyphen, so the two sets cannot be
	 * swapped.
	 */
	String EXP_ATTR_NAME_STATUS = "status";
	String EXP_ATTR_NAME_DIR = "directory";
	String EXP_ATTR_NAME_FILENAME = "filename";
	String EXP_ATTR_NAME_FILE = "file";
	String EXP_ATTR_NAME_PATH = "path";
	String EXP_ATTR_NAME_SOLVENT = "solvent";
	String EXP_ATTR_NAME_EXPERIMENT = "experiment";
	String EXP_ATTR_NAME_TITLE = "title";
	String EXP_ATTR_NAME_TUNE = "tune";
	String EXP_ATTR_NAME_LOCK = "lock";
	String EXP_ATTR_NAME_SHIM = "shim";
	String EXP_ATTR_NAME_GAIN = "gain";
	String EXP_ATTR_NAME_START_TIME = "starttime";
	String EXP_ATTR_NAME_END_TIME = "endtime";
	String EXP_ATTR_NAME_EXP_LIST = "explist";
	String EXP_ATTR_NAME_EXP_ISPRIORITY = "ispriority";
	String EXP_ATTR_NAME_EXP_INSTCTRL = "instrument control";
	String EXP_ATTR_NAME_EXP_SCHEDULEDTIME = "scheduled time";
	String EXP_ATTR_NAME_EXP_DAYNIGHTMODE = "day-night mode";
	String EXP_ATTR_NAME_EXP_ESTIMATETIME = "estimatetime";
    String EXP_ATTR_NAME_EXP_TEMPSPINCTRL = "tempSpinControl";

	/**
	 * These codes 0 to 2 form their own set; their values overlap the OPERATION_* codes further
	 * down, which start at 1, so a code only has meaning together with the group it came from.
	 */
	int AUTOMATION_OPERATION_SET_EXP_TO_EDITABLE = 0;
	int AUTOMATION_OPERATION_REMOVE_EXP = 1;
	int AUTOMATION_OPERATION_SET_EXP_TO_CANCELLED = 2;
	
	/**
	 * These are the names used in the automation file: the root, slot and exp item names, the
	 * history and record names, and the attribute names for slot and exp items.
	 */
	String AUTOMATION_FILE_ROOT = "automation";
	String AUTOMATION_FILE_SLOT_ITEM_NAME = "slot";
	String AUTOMATION_FILE_HISTORY = "history";
	String AUTOMATION_FILE_RECORD = "record";
	String AUTOMATION_FILE_SLOT_ATTRIBUTE_NUMBER = "number";
	String AUTOMATION_FILE_EXP_ITEM_NAME = "exp";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_DIRECTORY = "directory";
	/**
	 * The file name attribute is stored under name, not filename as in EXP_ATTR_NAME_FILENAME.
	 */
	String AUTOMATION_FILE_EXP_ATTRIBUTE_FILENAME = "name";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_FILE = "file";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_PATH = "path";	
	String AUTOMATION_FILE_EXP_ATTRIBUTE_EXPERIMENT = "experiment";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_SOLVENT = "solvent";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_INSTCTRL = "instctrl";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_TUNE = "tune";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_LOCK = "lock";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_SHIM = "shim";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_GAIN = "gain";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_TITLE = "title";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_STATUS = "status";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_USER = "user";
	/**
	 * The user group id is kept under the key group.
	 */
	String AUTOMATION_FILE_EXP_ATTRIBUTE_USERGROUPID= "group";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_CREATE_DATE = "createdate";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_SHIM_FLAG = "shimflag";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_DATA_PROC_FLAG = "dataprocflag";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_INSTCTRL_FLAG = "instctrlflag";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_NUS_FLAG = "nusflag";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_CODE = "code";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_START_DATE = "startdate";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_END_DATE = "enddate";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_REMARK = "remark";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_EXPTYPE = "exptype";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_EXP_PARAMS = "expparams";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_EXP_SCRIPT = "script";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_EXP_TARGET = "target";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_EXP_EXESCRIPTAFTER = "exeScripAfter";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_EXP_REFERENCE1 = "reference1";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_EXP_REFERENCE2 = "reference2";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_EXP_SCRIPTNAME = "scriptName";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_EXP_EXPTIME = "exptime";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_EXP_ISPRIORITY = "ispriority";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_EXP_ISSCHEDULEDEXP = "isScheduledexp";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_EXP_SCHEDULEDTIME = "scheduledtime";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_EXP_ISSHOWSCHEDULEDTIME = "isshowscheduledtime";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_EXP_ISDAYTIMEEXP = "isdaytimeexp";
	String AUTOMATION_FILE_EXP_ATTRIBUTE_EXP_ISDAYNIGHTMODEEXP = "isdaynightmodeexp";
	/**
	 * Protocol labels contain a space and a digit and are matched as whole strings.
	 */
	String PARAM_SETUP_PROTOCOL1 = "Protocol 1";
	String PARAM_SETUP_PROTOCOL2 = "Protocol 2";
	/**
	 * User info file names are capitalized, unlike the lowercase automation file names above, and
	 * must be matched with that case.
	 */
	String USERINFO_FILE_CONFIGURATION = "Configuration";
	String USERINFO_FILE_VERSION = "Version";
	String USERINFO_FILE_GENERAL_ROLES = "General_Roles";
	String USERINFO_FILE__ROLE = "Role";
	String USERINFO_FILE_PERMISSIONS = "Permissions";
	String USERINFO_FILE_ITEM = "Item";
	String USERINFO_FILE_ITEM_ATTRIBUTE_COMMENT = "Comment";
	String USERINFO_FILE_ITEM_ATTRIBUTE_ENABLE = "Enable";
	//automation roles users
	String USERINFO_FILE_GENERAL_USERS = "General_Users";
	String USERINFO_FILE_AUTOMATION_ROLES = "Automation_Roles";
	String USERINFO_FILE_EXPS = "Experiments";
	String USERINFO_FILE_AUTOMATION_USERS = "Automation_Users";

	
	//dialog
	String DIALOG_WARNING_MESSAGE_TITLE_WARNING = Messages.AutomationLogInfo_warningtitle;
	/**
	 * Each dialog text copies its Messages value once, when the interface is initialized. A later
	 * change to a Messages field is not seen here, unlike getStatusStringByStatus, which reads
	 * Messages on each call.
	 */
	String DIALOG_WARNING_MESSAGE_CLEAR_ALL_DATA = Messages.AutomationLogInfo_clearalldata;
	String DIALOG_WARNING_MESSAGE_EXP_DATA_CONFLICT = Messages.AutomationLogInfo_expdataconflict;
	String DIALOG_WARNING_MESSAGE_EXP_DATA_INVALID = Messages.AutomationLogInfo_expdatainvalid;
	String DIALOG_WARNING_MESSAGE_EXP_PATH_FILE_INVALID = Messages.AutomationLogInfo_pathorfileinvalid;
	String DIALOG_WARNING_MESSAGE_EXP_DEQUE_IS_BUSY = Messages.AutomationLogInfo_expdequeisbusy;
	String DIALOG_WARNING_MESSAGE_CANNOT_REMOVE_RUNNING_EXP = Messages.AutomationLogInfo_cannotremoverunningexp;
	String DIALOG_WARNING_MESSAGE_CANNOT_SET_EXP_TO_EDITABLE = Messages.AutomationLogInfo_cannotsetexptoeditable;
	String DIALOG_WARNING_MESSAGE_EXP_STATUS_ISEDITABLE = Messages.AutomationLogInfo_isAlreadyEditable;
	String DIALOG_WARNING_MESSAGE_SLOT_IS_NOT_AVAILABLE = Messages.AutomationLogInfo_slotisnotavailable;
	String DIALOG_WARNING_MESSAGE_PLEASE_SELECT_AN_ITEM_TO_OPERATE = Messages.AutomationLogInfo_pleaseselectanitemtooperate;
	String DIALOG_WARNING_MESSAGE_CANNOT_OPERATE_ON_EXPERIMENT_NOT_BELONG_TO_YOU = Messages.AutomtionLogInfo_cannotoperateothersexp;
	/**
	 * This uses the same Messages entry as
	 * DIALOG_WARNING_MESSAGE_PLEASE_SELECT_AN_ITEM_TO_OPERATE, so both constants show identical
	 * text.
	 */
	String DIALOG_WARNING_MESSAGE_PLEASE_SELECT_AN_EXPERIMENT = Messages.AutomationLogInfo_pleaseselectanitemtooperate;
	String DIALOG_WARNING_MESSAGE_ONLY_SUBMITTED_EXPERIMENT_CAN_TAKE_PRIORITY = Messages.AutomationLogInfo_onlysubmittedexpcantakepriority;
	String DIALOG_WARNING_MESSAGE_FAILED_TO_TAKE_PRIORITY = Messages.AutomationLogInfo_failedtotakepriority;
	String DIALOG_WARNING_MESSAGE_CANNOT_RESET_SAMPLE_STATUS = Messages.AutomationLogInfo_cannotresetsamplestatus;
	String DIALOG_WARNING_MESSAGE_INPUT_A_NAME = Messages.AutomationLogInfo_pleaseinputausername;
	String DIALOG_WARNING_MESSAGE_INPUT_A_PASSWORD = Messages.AutomationLogInfo_pleaseinputapassword;
	String DIALOG_WARNING_MESSAGE_SELECT_A_ROLE = Messages.AutomaitonLogInfo_pleaseselectarole;
	String DIALOG_WARNING_MESSAGE_USER_ALREADY_EXIST = Messages.AutomationLogInfo_usernamealreadyused;
	String DIALOG_WARNING_MESSAGE_INVALID_ROLE = Messages.AutomationLogInfo_invalidrole;
	String DIALOG_WARNING_MESSAGE_ADD_USER_FAILED = Messages.AutomationLogInfo_failedtoadduser;
	String DIALOG_WARNING_MESSAGE_SELECT_A_USER_TO_DELETE = Messages.AutomationLogInfo_pleaseselectausertodelete;
	String DIALOG_WARNING_MESSAGE_USER_INFO_INVALID = Messages.AutomationLogInfo_userinfomationinvalid;
	String DIALOG_WARNING_MESSAGE_FAILED_TO_DELETE_USER = Messages.AutomationLogInfo_failedtodeleteuser;
	String DIALOG_WARNING_MESSAGE_CONFIRM_TO_DELETE_USER = Messages.AutomationLogInfo_confirmtodeleteuser;
	String DIALOG_WARNING_MESSAGE_CONFIRM_TO_CHANGE_ROOT_DIR = Messages.AutomationLogInfo_confirmtosetrootdir;
	String DIALOG_WARNING_MESSAGE_CONFIRM_TO_CHANGE_BRUKER_ROOT_DIR = Messages.AutomationLogInfo_confirmtosetbrukerdir;
	String DIALOG_WARNING_MESSAGE_CONFIRM_TO_CHANGE_VARIAN_ROOT_DIR = Messages.AutomationLogInfo_confirmtosetvariandir;
	String DIALOG_WARNING_MESSAGE_PLEASE_REBOOT_SOFTWARE_TO_TAKE_EFFECT = Messages.AutomationLogInfo_reboottotakeeffect;
	String DIALOG_WARNING_MESSAGE_SELECT_A_USER_TO_EDIT = Messages.AutomationLogInfo_pleaseselectausertoedit; 
	String DIALOG_WARNING_MESSAGE_CONFIRM_TO_DELETE_EXPERIMENT = Messages.AutomationLogInfo_areyousuretodelete;
	String DIALOG_WARNING_MESSAGE_CONFIRM_TO_CANNOT_STOPEXP = Messages.IAutomationConstants_CanNot_Stop_Exp;
	String DIALOG_WARNING_MESSAGE_CONFIRM_TO_SELECT_EXPORSLOT = Messages.IAutomationConstants_Select_Exp_Or_Slot_Item;
	String DIALOG_WARNING_MESSAGE_CONFIRM_NO_EXPERIMENT_IN_SLOT = Messages.IAutomationConstants_No_Exp_In_Slot;
	String DIALOG_WARNING_MESSAGE_CONFIRM_FILEPATH_NOTEXIT = Messages.IAutomationConstants_EXP_FILEPATH_NOTEXIT;
	String DIALOG_WARNING_MESSAGE_CONFIRM_FAILED_OPEN_WKS = Messages.IAutomationConstants_Failed_Open_WKS;
	String DIALOG_WARNING_MESSAGE_CONFIRM_FAILED_CLEAR_EXP_HAS_OTHERS_EXPS = Messages.IAutomationConstants_Failed_ClearExp_Has_Others_Exp;
	String DIALOG_WARNING_MESSAGE_CONFIRM_EXP_ISRUNNING = Messages.IAutomationConstants_CurExp_IsRunning;
	String DIALOG_WARNING_MESSAGE_NOEXPS_SUBMIT = Messages.IAutomationConstants_NoExps_CanSubmit;
	String DIALOG_WARNING_MESSAGE_EXPSTATUS_ALREADY_EDITABLE = Messages.IAutomationConstants_Error_ExpStatus_Already_Editable;
	String DIALOG_WARNING_MESSAGE_SELECT_AITEM_ITEM = Messages.IAutomationConstants_Error_Select_a_Item;
	
	//Data process flag
	String DATA_PROC_FLAG_FT = "ft";
	/**
	 * Processing flag tokens are case sensitive literals, and one of them is in mixed case rather
	 * than lowercase.
	 */
	String DATA_PROC_FLAG_WDW = "wdw";
	String DATA_PROC_FLAG_APH = "aph";
	String DATA_PROC_FLAG_ABS = "abs";
	String DATA_PROC_FLAG_TOVARIAN = "toVarian";
	/**
	 * A single semicolon; none of the flag tokens above contains one.
	 */
	String DATA_PROC_FLAG_SEPERATOR = ";";
	
	//NUS flag
	String NUS_FLAG_AUTO_RECONSTRUCT = "autoreconstruct";
	/**
	 * These hold one auto-reconstruct flag and two lowercase type tokens.
	 */
	String NUS_FLAG_TYPE_IST = "ist";
	String NUS_FLAG_TYPE_DEEPLEARNING = "deeplearning";

	//Inst Ctrl flag
	String INST_CTRL_FLAG_TEMP = "temp";
	String INST_CTRL_FLAG_SPIN = "spin";


	//Icon Dir
	String ICON_DIR_16 = "resources/icons/16_16";

	// Picture Dir
	String PICTURE_DIR = "resources/pictures";
	/**
	 * PICTURE_DIR and ICON_DIR_16 end without a slash while STATUS_ICON_DIR_SAMPLEHOLDER below
	 * ends with one, so joining a file name needs a separator for the first two and none for the
	 * last. The suffix carries its own leading dot.
	 */
	String NMR_FILE_SUFFIX = ".nmr";
	/**
	 * These are pattern letters as used by the standard Java date formatters: MM is the month, mm
	 * the minutes and HH the 24-hour clock.
	 */
	String TIME_FORMAT_NORMAL = "yyyy-MM-dd HH:mm:ss";
	/**
	 * This pattern puts the time of day before the day, month and year, so text written with one
	 * pattern cannot be parsed with the other.
	 */
	String TIME_FORMAT_EXPERIMENT = "HH:mm:ss dd-MM-yyyy";

	//Operation types
	int OPERATION_SUBMIT=1;
	/**
	 * Operation codes run from 1 to 8 with no zero value, so 0 never matches any of them.
	 */
	int OPERATION_PRORITY=2;
	int OPERATION_DELETE=3;
	int OPERATION_STOP=4;
	int OPERATION_DOWN=5;
	int OPERATION_ERROR=6;
	int OPERATION_UPDATE=7;
	int OPERATION_CONTINUE=8;

	/**
	 * These type codes are strings, not ints, so they must be compared with equals; "1" through
	 * "4" are the only values defined.
	 */
	String TYPE_ALWAYS = "1";
	String TYPE_NEVER = "2";
	String TYPE_AFTER_SOVENT_NUC_CHANGE = "3";
    String TYPE_AFTER_SAMPLE_CHANGE = "4";

	//JDBC connection info
	String JDBC_URL = "jdbc:h2:" + SystemPathManager.getDataPath().getPath() + "/automation/database/automation";
	/**
	 * These credentials pair with the automation URL above. That URL uses the H2 jdbc:h2: file
	 * form under SystemPathManager.getDataPath(), concatenated once at interface initialization,
	 * so a later change to the data path is not reflected. If that call throws, the interface
	 * fails to initialize and later reads of its non-constant fields fail too.
	 */
	String USER = "zkmr_automation";
	String PASSWORD = "<AUTOMATION_DB_PASSWORD>";
	/**
	 * The global database has its own URL and credentials under the same data path, at
	 * database/data instead of automation/database/automation. Both URLs join their parts with
	 * forward slashes whatever the platform separator.
	 */
	String JDBC_URL_GLOBAL = "jdbc:h2:" + SystemPathManager.getDataPath().getPath() + "/database/data";
	String USER_GLOBAL = "global_db_user";
	String PASSWORD_GLOBAL = "<GLOBAL_DB_PASSWORD>";



	//DB
	String DB_AUTOMATION = "Automation";
	String DB_GLOBAL = "Global";
	// Slot Icon Dir
	String STATUS_ICON_DIR_SAMPLEHOLDER = "resources/icons/SlotStatusImages/";
	//SlotStatus
	  String STATUS_TUNE = "Tune";
	  /**
	   * Slot step names are capitalized and separate from the lowercase experiment status strings;
	   * Data Process is the only one with a space.
	   */
	  String STATUS_SHIM = "Shim";
	  String STATUS_LOCK = "Lock";
	  String STATUS_GAIN = "Gain";
	  String STATUS_ACQUIRE = "Acquire";
	  String STATUS_DATAPROCESS = "Data Process";
	
	
}
