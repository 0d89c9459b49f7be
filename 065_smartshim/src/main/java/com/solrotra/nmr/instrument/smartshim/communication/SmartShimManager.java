package com.solrotra.nmr.instrument.smartshim.communication;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.interfaces.IExpCommand;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.GlobalConfigIO;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.params.FidInfoParam;
import com.solrotra.nmr.consolecomm.params.SearchShimParam;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.smartshim.Activator;
import com.solrotra.nmr.instrument.smartshim.language.Messages;
import com.solrotra.nmr.instrument.smartshim.listener.SmartShimListener;
import com.solrotra.nmr.instrument.smartshim.param.SmartShimParamManager;
import com.solrotra.nmr.instrument.smartshim.pref.SmartShimPrefManage;
import com.solrotra.nmr.instrument.smartshim.pref.SmartShimPrefUtil;
import com.solrotra.nmr.instrument.smartshim.util.SmartShimMapUtil;
import com.solrotra.nmr.instrument.smartshim.util.SmartShimParamUtil;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.diagram.handlers.OpenEditorHandler;
import com.solrotra.nmr.process.workspace.helper.OpenNmrEditorHelper;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * 简介：自动匀场管理类
 * 
 */
/**
 * Introduction: Automatic shimming management classes
 *
 */
public class SmartShimManager implements IHttpDataListener, PropertyChangeListener {
	private static Logger logger = LoggerFactory.getLogger(SmartShimManager.class);
	// Osgi服务参数
	// Osgi Service parameters
	private ServiceReference serviceRef = null;
	private IExpCtrlInterf expCtrlService = null;
	private static SmartShimManager instance = null;
	// 是否设置Lock
	// Set the Lock
	private boolean isAutoLock = false;
	// 实验是否完成
	// Whether the experiment is completed
	private boolean isExpFinished = false;

	// 是否已收到实验响应
	// Whether a response to the experiment has been received
	private boolean isResponsed = false;

	// 显隐场图监听器
	// Show/hide field map listeners
	private final PropertyChangeSupport showHideMapListeners = new PropertyChangeSupport(this);
	// 自动匀场监听器
	// Automatic shimming listener
	private SmartShimListener listener = null;

	private SmartShimManager() {

	}

	/**
	 * The single shared instance is created on the first call and reused after that.
	 */
	public static SmartShimManager getInstance() {
		if (instance == null) {
			instance = new SmartShimManager();
		}
		return instance;
	}

	/**
	 * 种类：私有的方法 描述：获得实验控制服务对象
	 * 
	 */
	/**
	 * Type: private method Description: Obtain the experimental control service object
	 * 
	 */
	private void checkExpCtrlService() {
		// 获得实验控制服务对象
		// Obtain the experimental control service object
		if (Activator.getOsgiContext() == null) {
			serviceRef = null;
			expCtrlService = null;
			return;
		}
		// 获得服务引用对象
		// Get the service reference object
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			serviceRef = null;
			expCtrlService = null;
			return;
		}
		// 得到实验控制服务对象
		// Get the experimental control service object
		IExpCtrlInterf expService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expService == null) {
			serviceRef = null;
			expCtrlService = null;
			return;
		}

		serviceRef = ref;
		expCtrlService = expService;
	}

	/**
	 * 种类：公有的方法 描述：添加显隐场图监听器
	 * 
	 * 参数：@param listener
	 * 
	 */
	/**
	 * Type: Public methods Description: Add the show/hide field map listener
	 * 
	 * Parameters: @param listener
	 * 
	 */
	public void addShowMapListener(PropertyChangeListener listener) {
		// Every registered listener is removed before the new one is added, so at most one
		// show/hide map listener is active at a time.
		if (showHideMapListeners.hasListeners("showHideMap")) {
			PropertyChangeListener[] listeners = showHideMapListeners.getPropertyChangeListeners();
			for (PropertyChangeListener listen : listeners) {
				showHideMapListeners.removePropertyChangeListener(listen);
			}
		}
		showHideMapListeners.addPropertyChangeListener("showHideMap", listener);
	}

	/**
	 * 种类：公有的方法 描述：添加Http数据监听器
	 * 
	 */
	/**
	 * Type: Public methods Description: Add Http data listener
	 * 
	 */

	public void addHttpListener() {
		// 检查实验控制服务对象
		// Check the experimental control service object
		checkExpCtrlService();
		if (expCtrlService == null) {
			logger.error("get expCtrlService failed");
			return;
		}

		// 添加FID数据监听器
		// Add FID data listener
		if (!expCtrlService.addHttpDataListener(7, this)) {
			logger.error("add UIFID httpdatalistener failed");
		}

		// 添加实验信息数据监听器
		// Add experiment information data listener
		if (!expCtrlService.addHttpDataListener(21, this)) {
			logger.error("add UIFID httpdatalistener failed");
		}
		Activator.getOsgiContext().ungetService(serviceRef);
	}

	/**
	 * 种类：公有的方法 描述：移除Http数据监听器
	 * 
	 */
	/**
	 * Type: Public methods Description: Remove the Http data listener
	 * 
	 */
	public void removeHttpListener() {
		// 检查实验控制服务对象
		// Check the experimental control service object
		checkExpCtrlService();
		if (expCtrlService == null) {
			logger.error("get expCtrlService failed");
			return;
		}

		// 移除Http数据监听器
		// Remove the Http data listener
		if (!expCtrlService.removeHttpDataListener(this)) {
			logger.error("remove UIFID httpdatalistener failed");
		}
		Activator.getOsgiContext().ungetService(serviceRef);
	}

	/**
	 * 种类：公有的方法 描述：移除显隐场图监听器
	 * 
	 * 参数：@param listener
	 * 
	 */
	/**
	 * Type: Public methods Description: Remove the show/hide field map listener
	 * 
	 * Parameters: @param listener
	 * 
	 */

	public void removeShowMapListener(PropertyChangeListener listener) {
		showHideMapListeners.removePropertyChangeListener(listener);
	}

	/**
	 * 种类：公有的方法 描述：添加属性监听器，用于监听溶剂改变事件
	 * 
	 */
	/**
	 * Type: Public methods Description: Add property listener to listen for solvent change events
	 * 
	 */
	public void addPropertyChangeListener() {
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.solventChangeListener, this);
	}

	/**
	 * 种类：公有的方法 描述：移除属性监听器
	 * 
	 */
	/**
	 * Type: Public methods Description: Remove property listeners
	 * 
	 */
	public void removePropertyChangeListener() {
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.solventChangeListener, this);
	}

	public void fireShowHideMapEvent(boolean isShowMap) {
		// The old value is always the negation of the new one. PropertyChangeSupport drops events
		// whose old and new values are equal, so this makes every call fire.
		showHideMapListeners.firePropertyChange("showHideMap", !isShowMap, isShowMap);
	}

	/**
	 * 种类：公有的方法 描述：停止Smart Shim
	 * 
	 * 参数：@return
	 * 
	 */
	/**
	 * Type: Public methods Description: Stop Smart Shim
	 * 
	 * Parameters: @return
	 * 
	 */
	public boolean stopShim() {
		// 检查实验控制服务对象
		// Check the experimental control service object
		checkExpCtrlService();
		if (expCtrlService == null) {
			logger.error("expCtrlService==null");
			return false;
		}

		// 停止Smart Shim
		// Stop the Smart Shim
		if (!expCtrlService.stopSmartShim()) {
			logger.error("failed to stop smartshim.");
			Activator.getOsgiContext().ungetService(serviceRef);
			return false;
		}
		Activator.getOsgiContext().ungetService(serviceRef);
		return true;
	}

	/**
	 * 种类：公有的方法 描述：检测溶剂是否改变，如果改变则弹框确认是否修改
	 * 
	 */
	/**
	 * Type: Public methods Description: Detects whether the solvent is changed, and if it is changed, a box pops up
	 * to confirm whether to modify it
	 * 
	 */
	public boolean checkSolvent(String solventName) {
		// solventName must not be null. The method returns true when the solvent is unchanged or
		// the user accepts the change, and false only when the user declines.
		if (!solventName.equals(NmrGlobal.getInstance().getSolvent())) {
			boolean isOk = MessageDialog.openQuestion(null, Messages.SmartShimView_solventName,
					NLS.bind(Messages.SmartShimView_box_message_solvent, NmrGlobal.getInstance().getSolvent(),
							solventName));
			if (isOk) {
				// 修改配置文件中的溶剂
				// Modify the solvent in the configuration file
				NmrListeners.getInstance().fireSolventChange(NmrGlobal.getInstance().getSolvent(), solventName);
				// An accepted solvent is set globally and also written to global.xml, so it is
				// kept across restarts.
				NmrGlobal.getInstance().setSolvent(solventName);
				File globalFile = ConfigFileManager.GetSystemGlobalFilePath("global.xml");
				new GlobalConfigIO().modifyXmlFile(globalFile, "solvent", solventName);
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * 种类：公有的方法 描述：通过JS命令启动自动匀场
	 * 
	 */
	/**
	 * Type: Public methods Description: Start automatic shimming by JS command
	 * 
	 */
	public boolean startSmartShimJsCommand(boolean needMakeMap, boolean needAutoLock, String beforeText,
			String afterText, String evaluateType, boolean isOptimize) {

		// 获取溶剂名
		// Get the solvent name
		String solventName = NmrGlobal.getInstance().getSolvent();
		// map文件统一固定default
		// map file is fixed to default
		String mapPath = "default";

		if (!startShim(needMakeMap, isOptimize, beforeText, afterText, evaluateType, needAutoLock, solventName, mapPath,
				false, false)) {
			logger.error("failed to start smart shim by command");
			return false;
		}

		return true;
	}

	/**
	 * 种类：公有的方法 描述：执行自动匀场的操作
	 * 
	 * 参数：@return
	 * 
	 */
	/**
	 * Type: Public methods Description: Perform automatic shimming operation
	 * 
	 * Parameters: @return
	 * 
	 */
	public boolean startShim() {
		// 是否采集新的Map
		// Whether to collect a new Map
		boolean needMakeMap = SmartShimParamManager.getInstance().isMakeNewMap();
		// 计算方法
		// Calculation method
		String evaluateType = SmartShimParamManager.getInstance().getEvalMethod();
		// 梯度匀场前的优化项
		// Tune items before gradient shimming
		String beforeText = SmartShimParamManager.getInstance().getBeforeGshimParams();
		// Tune/Optimize
		boolean isOptimize = SmartShimParamManager.getInstance().isOptimize();
		// 梯度匀场后的优化项
		// Tune items after gradient shimming
		String afterText = SmartShimParamManager.getInstance().getAfterGshimParams();
		// 溶剂名
		// Solvent name
		String solventName = NmrGlobal.getInstance().getSolvent();
		// 是否需要自动lock
		// Whether auto lock is needed
		boolean needAutoLock = SmartShimParamManager.getInstance().isAutoLock();
		// 获取当前场图路径
		// Gets the current field map path
		String mapPath = SmartShimParamManager.getInstance().getCurrFieldMapPath();
		// 是否优化Z1
		// Whether to optimize Z1
		boolean isOptZ1ForMetabonomics = SmartShimParamManager.getInstance().isOptZ1ForMetabonomics();
		// 是否选择凸函数补偿
		// Whether to choose convex compensation
		boolean optConvcompensate = SmartShimParamManager.getInstance().isOptConvcompensate();

		if (!startShim(needMakeMap, isOptimize, beforeText, afterText, evaluateType, needAutoLock, solventName, mapPath,
				isOptZ1ForMetabonomics, optConvcompensate)) {
			logger.error("failed to start smart shim");
			return false;
		}
		return true;
	}

	/**
	 * 种类：私有的方法 描述：执行自动匀场的操作
	 * 
	 * 参数：@param needMakeMap 是否采集新的Map
	 * 
	 * @param isOptimize 是否优化
	 * @param beforeText 梯度匀场前的优化项
	 * @param afterText  梯度匀场后的优化项
	 */
	/**
	 * Type: Private methods Description: Perform automatic shimming operation
	 * 
	 * Parameters: @param needMakeMap Whether to collect a new Map
	 * 
	 * @param isOptimize Whether to optimize
	 * @param beforeText the tune items before gradient shimming
	 * @param afterText  the tune items after gradient shimming
	 */
	private boolean startShim(boolean needMakeMap, boolean isOptimize, String beforeText, String afterText,
			String evaluateType, boolean needAutoLock, String solventName, String mapPath,
			boolean isOptZ1ForMetabonomics, boolean optConvcompensate) {
		// 初始化状态
		// Initialization state
		setResponsed(false);
		// 判断执行前的系统状态
		// Determines the system state before execution
		if (NmrGlobal.getInstance().getSysStatus() != 1) {
			logger.error("Smart shim should be started when system is idle.");
			NMRLog.error(Messages.SmartShimManager_Error_StartShim_When_Idle_Status);
			return false;
		}

		String gshim1dPath = "";
		String searchshimpath = "";
		String alockNmrFilePath = "";

		// 获取自动匀场配置文件路径
		// Gets the path to the automatic shimming configuration file
		File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
		if (autoPath == null) {
			logger.error("autoPath == null");
			return false;
		}

		// 梯度匀场使用的文件路径
		// The file path used by gradient shimming
		gshim1dPath = autoPath.getAbsolutePath() + "/gradshim1d.nmr";
		// searchshim使用的文件路径
		// file path used by searchshim
		searchshimpath = autoPath.getAbsolutePath() + "/searchshim.nmr";
		// autoLock使用的文件路径
		// file path used by autoLock
		alockNmrFilePath = autoPath.getAbsolutePath() + "/autolock.nmr";

		// Backslashes from Windows absolute paths are turned into forward slashes. This keeps the
		// paths in one form for the console and for comparisons elsewhere.
		gshim1dPath = gshim1dPath.replace("\\", "/");
		searchshimpath = searchshimpath.replace("\\", "/");
		alockNmrFilePath = alockNmrFilePath.replace("\\", "/");

		// 需要检查gshim1d是否正确
		// Need to check that gshim1d is correct
		// 如果文件不正确，需要将资源文件中的文件复制一份过去
		// If the file is incorrect, the file from the resources is copied over
		if (!checkNMRFile(gshim1dPath)) {
			logger.error("Failed to check gshim 1d nmr file!");
			return false;
		}

		// 梯度计算用的参数向量
		// Parameter vectors for gradient computation
		String[] gshimpara = null;
		String[] gshimValues = null;

		// 优化项可能是tune，不需要配置参数
		// The optimization term may be tune and does not need to be configured
		if (!isOptimize) {
			if (needMakeMap) {
				// 采集新的Map时使用当前核的匀场参数
				// When making a new map, use the current nucleus shim parameters
				Map<String, Parameter> gmaps = SmartShimParamManager.getInstance().getNmrShimParams();
				if (gmaps != null && !gmaps.isEmpty()) {
					int i = 0;
					gshimpara = new String[gmaps.keySet().size()];
					gshimValues = new String[gmaps.keySet().size()];
					// Keys and values are filled at the same index, so gshimpara[i] always names
					// the parameter whose value is gshimValues[i].
					for (Object element : gmaps.entrySet()) {
						@SuppressWarnings("rawtypes")
						Map.Entry entry = (Map.Entry) element;
						String key = entry.getKey().toString();
						Parameter param = (Parameter) entry.getValue();
						String value = param.getValue().toString();
						gshimpara[i] = key;
						gshimValues[i] = value;
						i++;
					}
				}
			} else {
				// 不采集新的Map时使用已保存的参数
				// Without a new map, use the stored parameters
				gshimpara = SmartShimParamManager.getInstance().getParams();
				gshimValues = SmartShimParamManager.getInstance().getValues();
			}
		}

		/* 梯度匀场和lock使用的文件路径 */
		/* File paths used by gradient shimming and lock */
		String nmrFilePath = gshim1dPath;
		String gradInFilePath = "/";
		String searchInFilePath = "/";
		String aLockInFilePath = "/";

		// 是否在梯度匀场前使用strongshim优化匀场格点
		// Whether to use strongshim to optimize the uniform lattice before gradient shimming
		boolean needTuneBefore = !beforeText.equals("") && !beforeText.equals("off");
		// 优化的参数
		// Optimized parameters
		SearchShimParam tuneParamBefore = new SearchShimParam();
		if (needTuneBefore) {
			// 判断是否有searchshim权限
			// Determine if there is searchshim permission
			if (!UserPermissionsUtil.hasPermissions("Search Shimming")) {
				logger.error(UserPermissionsUtil.getPermisLog());
				logger.error("No permission for search shimming!");
				UILogs.error("No permission for search shimming!");
				return false;
			}
			// 评判方法
			// Evaluation method
			tuneParamBefore.evaluateType = evaluateType;
			// 优化项
			// Optimization items
			tuneParamBefore.shimCoils = beforeText;
			// 计算类型
			// Calculate the type
			tuneParamBefore.shimType = "tuning";

			LinkedList<String> coils = SmartShimPrefUtil
					.changeStringToList(SmartShimPrefManage.getInstance().getBeforeShimCoils());
			LinkedList<String> iterations = SmartShimPrefUtil
					.changeStringToList(SmartShimPrefManage.getInstance().getBeforeIterations());
			LinkedList<String> steps = SmartShimPrefUtil
					.changeStringToList(SmartShimPrefManage.getInstance().getBeforeSteps());

			// The preset coils, iterations and steps lists are read in parallel by index. They
			// must all be present and the same length, or the start is refused.
			if (coils == null || iterations == null || steps == null || coils.size() != iterations.size()
					|| coils.size() != steps.size()) {
				logger.error("shim coils,iterations,steps is invalid");
				return false;
			}

			String iteration = "";
			String step = "";
			int index = coils.indexOf(beforeText);
			if (index <= -1) {
				// When the coil string is not one of the preset entries, each underscore-separated
				// coil gets 4 iterations and a step of 40. For example, "z1_z2_z3" yields
				// iterations "4_4_4" and steps "40_40_40".
				int size = beforeText.split("_").length;
				iteration = "4";
				step = "40";
				for (int j = 0; j < size - 1; j++) {
					iteration += "_4";
					step += "_40";
				}
			} else {
				iteration = iterations.get(index);
				step = steps.get(index);
			}

			// 优化迭代次数
			// Optimize the number of iterations
			tuneParamBefore.iterations = iteration;
			// 优化步进
			// Optimize the step
			tuneParamBefore.tuneSteps = step;
		}

		// 是否在梯度匀场后使用strongshim优化匀场格点
		// Whether to use strongshim to optimize the uniform lattice after gradient shimming
		boolean needTuneAfter = !afterText.equals("") && !afterText.equals("off");
		// 优化的参数
		// Optimized parameters
		SearchShimParam tuneParamAfter = new SearchShimParam();
		if (needTuneAfter) {
			// 判断是否有searchshim权限
			// Determine if there is searchshim permission
			if (!UserPermissionsUtil.hasPermissions("Search Shimming")) {
				logger.error(UserPermissionsUtil.getPermisLog());
				logger.error("No permission for search shimming!");
				UILogs.error("No permission for search shimming!");
				return false;
			}
			// 评判方法
			// Evaluation method
			tuneParamAfter.evaluateType = evaluateType;
			// 优化项
			// Optimization items
			tuneParamAfter.shimCoils = afterText;
			// 计算类型
			// Calculate the type
			tuneParamAfter.shimType = "tuning";

			LinkedList<String> coils = SmartShimPrefUtil
					.changeStringToList(SmartShimPrefManage.getInstance().getAfterShimCoils());
			LinkedList<String> iterations = SmartShimPrefUtil
					.changeStringToList(SmartShimPrefManage.getInstance().getAfterIterations());
			LinkedList<String> steps = SmartShimPrefUtil
					.changeStringToList(SmartShimPrefManage.getInstance().getAfterSteps());

			if (coils == null || iterations == null || steps == null || coils.size() != iterations.size()
					|| coils.size() != steps.size()) {
				logger.error("shim coils,iterations,steps is invalid");
				return false;
			}

			String iteration = "";
			String step = "";
			int index = coils.indexOf(afterText);
			if (index <= -1) {
				int size = afterText.split("_").length;
				iteration = "4";
				step = "40";
				for (int j = 0; j < size - 1; j++) {
					iteration += "_4";
					step += "_40";
				}
			} else {
				iteration = iterations.get(index);
				step = steps.get(index);
			}

			// 优化迭代次数
			// Optimize the number of iterations
			tuneParamAfter.iterations = iteration;
			// 优化步进
			// Optimize the step
			tuneParamAfter.tuneSteps = step;
		}

		// 是否需要自动lock
		// Whether auto lock is needed
		if (needAutoLock) {
			// 判断是否有Lock Control权限
			// Check if you have Lock Control permission
			if (!UserPermissionsUtil.hasPermissions("Lock Control")) {
				logger.error(UserPermissionsUtil.getPermisLog());
				logger.error("No permission for Lock Control");
				UILogs.error("No permission for Lock Control");
				return false;
			}
			// 梯度匀场后优化且评价函数为LockLevel时，不自动lock
			// No auto lock when tuning after gradient shimming with LockLevel evaluation
			if (needTuneAfter && evaluateType.equals("LockLevel")) {
				needAutoLock = false;
			}
		}

		// 默认检查NO SAMPLE复选框未被勾选
		// The default check box for NO SAMPLE is not checked
		boolean needGradShimAgainWhenShimBad = false;
		// 默认检查Shim value(s) applied before each Gradient Shim未被勾选
		// the Default check the Shim value (s) is not checked before each Gradient Shim
		boolean useDefaulShimValueBeforeGradShim = false;
		// 默认检查溶剂使用默认勾选框未被勾选
		// The default check solvent uses the default checkbox that is not checked
		boolean isLoadSolventShimValue = false;

		// 准备实验
		// Prepare the experiment
		if (!prepareExp(nmrFilePath, gradInFilePath)) {
			logger.error("Failed to prepare experiment.");
			return false;
		}

		// 检查实验控制服务对象
		// Check the experimental control service object
		checkExpCtrlService();
		if (expCtrlService == null) {
			logger.error("get expCtrlService failed");
			return false;
		}

		// 开始smart shim
		// Start the smart shim
		if (!expCtrlService.startSmartShim(0, isOptimize, gshimpara, gshimValues, // 优化项和参数
				solventName, // 溶剂名
				mapPath, // 前处理的Map文件
				nmrFilePath, // 前处理Map文件的NMR文件路径
				gradInFilePath, // 前处理Map文件的In文件路径
				needMakeMap, // 是否保存Map
				isOptZ1ForMetabonomics, // 是否优化Z1
				needGradShimAgainWhenShimBad, // shim变坏之后是否要重新跑gradient shimming
				needTuneBefore, // 是否在梯度匀场前使用strongshim进行优化
				needTuneAfter, // 是否在梯度匀场后使用strongshim进行优化
				tuneParamBefore, tuneParamAfter, // 优化参数
				searchshimpath, // 优化的nmr文件路径
				searchInFilePath, // 优化的in文件路径
				needAutoLock, // 是否需要自动调lock
				alockNmrFilePath, // 准备自动调lock的nmr文件路径
				aLockInFilePath, // 准备自动调lock的in文件路径
				false, // 脉宽和功率是否使用用户设置
				// Whether the pulse width and power are set by the user
				useDefaulShimValueBeforeGradShim, // 梯度匀场前使用默认的shim值
				// Default shim values before gradient shimming
				isLoadSolventShimValue, // 溶剂使用默认值
				// Solvent default values
				optConvcompensate)) {
			// 启动smart shim失败
			// Failed to start the smart shim
			Activator.getOsgiContext().ungetService(serviceRef);
			logger.error("Failed to start smart shim.");
			return false;
		}
		// The service reference is released on both the failure and the success path of
		// startSmartShim.
		Activator.getOsgiContext().ungetService(serviceRef);

		// 采集新的Map时隐藏场图
		// Hide the field map when making a new map
		if (needMakeMap) {
			fireShowHideMapEvent(false);
		}

		return true;
	}

	/**
	 * 执行实验准备命令
	 * Execute the experiment preparation commands
	 * 
	 * @return
	 */
	private boolean prepareExp(String nmrfilepath, String infilepath) {
		// 检查环境
		if (Activator.getOsgiContext() == null) {
			logger.error("failed to ge osgi context");
			return false;
		}
		// 获取osgi引用
		ServiceReference expCommandRef = Activator.getOsgiContext().getServiceReference(IExpCommand.class.getName());
		if (expCommandRef == null) {
			logger.error("failed to get expCommandRef");
			return false;
		}
		// 获取实验控制对象
		IExpCommand expCommandService = (IExpCommand) Activator.getOsgiContext().getService(expCommandRef);
		if (expCommandService == null) {
			Activator.getOsgiContext().ungetService(expCommandRef);
			logger.error("failed to get expCommandService");
			return false;
		}
		// 准备实验
		if (!expCommandService.prepareExp(nmrfilepath, infilepath, 0, 0)) {
			Activator.getOsgiContext().ungetService(expCommandRef);
			logger.error("failed to prepare experiment ");
			return false;
		}
		Activator.getOsgiContext().ungetService(expCommandRef);

		return true;
	}

	/**
	 * 清空频谱数据
	 * Clears the spectrum data
	 * 
	 * @param nmrFilePath
	 * @param inFilePath
	 */
	private void clearSpectrum(String nmrFilePath, String inFilePath) {
		/* 清空图表 */
		/* Clear the diagrams */
		List<String> id = new LinkedList<String>();
		id.add(nmrFilePath);
		id.add(inFilePath);
		// Both the diagrams and the in-memory spectrum of this nmr and inner path pair are
		// cleared.
		NmrListeners.getInstance().fireClearDiagrams(id);

		/* 清空内存对应的Workspace中的频谱数据 */
		/* Clear the spectrum data in the workspace */
		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(new NmrDataID(nmrFilePath, inFilePath));
		if (dataset != null) {
			WorkSpace wks = (WorkSpace) dataset;
			wks.setSpectrumData(null);
		}
	}

	/**
	 * 清空FID数据
	 * Clears the FID data
	 * 
	 * @param nmrFilePath
	 * @param inFilePath
	 */
	private void clearFid(String nmrFilePath, String inFilePath) {
		List<String> id = new LinkedList<String>();
		id.add(nmrFilePath);
		id.add(inFilePath);
		// Both the diagrams and the in-memory FID of this nmr and inner path pair are cleared.
		NmrListeners.getInstance().fireClearDiagrams(id);

		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(new NmrDataID(nmrFilePath, inFilePath));
		if (dataset != null) {
			// 清空内存中的FID数据
			// Clear the FID data in memory
			WorkSpace wks = (WorkSpace) dataset;
			wks.setFidData(null);
		}
	}

	public boolean isOpenFiledMapDialog(String filepath) {
		// 判断自动匀场中是否可以打开磁场图
		List<double[]> shimMapData = SmartShimMapUtil.getShimMapData(filepath);
		// The field map can be opened only when the file gives non-empty map data.
		if (shimMapData != null && !shimMapData.isEmpty()) {
			// 可以打开磁场图
			return true;
		} else {
			logger.error("get filed map data failed");
			return false;
		}
	}

	/**
	 * 打开或关闭数据窗口
	 * Opens or closes the data window
	 * 
	 * @return
	 */
	public boolean openOrCloseWorkSpace(boolean isOpen) {
		String gshim1dPath = "";
		// 获取自动匀场配置文件路径
		// Gets the path to the automatic shimming configuration file
		File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
		if (autoPath == null) {
			logger.error("autoPath == null");
			return false;
		}
		// 梯度匀场使用的文件路径
		// The file path used by gradient shimming
		gshim1dPath = autoPath.getAbsolutePath() + "/gradshim1d.nmr";
		gshim1dPath = gshim1dPath.replace("\\", "/");
		// gradshim1d.nmr 文件中的子文件
		String gradInFilePath = "/";

		// Without gradshim1d.nmr nothing is opened or closed, and the method returns false.
		File file = new File(gshim1dPath);
		if (file.exists()) {
			// 清空上一次的曲线信息
			clearSpectrum(gshim1dPath, gradInFilePath);
			clearFid(gshim1dPath, gradInFilePath);
			// 弹出窗口，显示图像
			NmrDataID nmrDataId = new NmrDataID(gshim1dPath, gradInFilePath);
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			DiagEditorInput dei = new DiagEditorInput(gradInFilePath, nmrDataId);
			dei.setShowStyle(0);
			try {
				if (page == null) {
					return false;
				}
				if (isOpen) {
					if (new OpenEditorHandler().verifyOpenedWorkSpaceNum()) {
					} else {
						NMRLog.error(Messages.SmartShimManager_Error_Failed_Open_Wks);
						return false;
					}
					if (OpenNmrEditorHelper.initData(dei.getNmrDataId())) {
					} else {
						NMRLog.error(Messages.SmartShimManager_Error_Failed_Open_Wks);
						return false;
					}
					NMREditor editor = (NMREditor) page.openEditor(dei, "com.solrotra.nmr.process.workspace.nmreditor");
					if (editor != null) {
						editor.setActiveEditorPage(3);
						editor.setEditorTitle("gradshim1d.nmr");
						// 更新采集显示的数据类型
						// Update the acquisition show types
						List<Integer> showtype = new ArrayList<Integer>();
						showtype.add(Integer.valueOf(1));
						showtype.add(Integer.valueOf(5));

						NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(nmrDataId);
						if (dataset != null) {
							WorkSpace wks = (WorkSpace) dataset;
							ParameterSet procActiveParams = wks.getParameterSet("procpara");
							// 设置反转值
							// Set the reverse value
							if (procActiveParams != null) {
								Parameter reverse = procActiveParams.getParameter("reverse");
								// 判断是否找到存储反转值参数
								// Check If the reversed value is found
								if (reverse != null) {
									// The spectrum reverse flag is copied from the global setting
									// into this workspace.
									reverse.setValue(NMRGlobal.getInstance().isSpecReverse());
								}
							}
						}
						NmrListeners.getInstance().fireAcquShowTypeChange(gshim1dPath, showtype);

					} else {
						return false;
					}

				} else {
					IEditorPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.findEditor(dei);
					// When closing, a missing page or an editor that is not open both return
					// false.
					if (page != null && part != null) {
						page.closeEditor(part, true);
					} else {
						return false;
					}
				}
				return true;
			} catch (Exception except) {
				logger.warn("open or close workspace failed.");
				return false;
			}
		} else {
			logger.warn("nmr file \"" + gshim1dPath + "\" not exist");
			NMRLog.warn(Messages.SmartShimManager_Warn_nmrFile_not_exist + gshim1dPath);
		}
		return false;
	}

	/**
	 * 种类：公有的方法 描述：接收Http数据
	 * Type: Public methods Description: Receive Http data
	 * 
	 * @param info
	 * @param data
	 * @param minor
	 */
	@Override
	public void handleHttpData(final int info, final Object data, final Object minor) {
		if (info == 7) {
			// FID handling runs later on the SWT display thread, because it touches workspace data
			// and editors.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					logger.debug("handle fid data " + info);
					// 数据格式：nmrfile|InFile|...
					// Data format: nmrfile|InFile|...
					String fidDataPath = (String) data;
					// The data string is split on "|". At least the nmr file path and the inner
					// path must be present.
					String[] path = fidDataPath.split("\\|");
					if (path.length < 2) {
						logger.error("data path is invalid");
						return;
					}

					File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
					if (autoPath == null) {
						logger.error("autoPath == null");
						return;
					}
					String nmrFilePath = autoPath.getAbsolutePath() + "/gradshim1d.nmr";
					if (!path[0].equals(nmrFilePath) && !path[1].equals("Gradient Shimming")) {
						// 路径错误
						// Wrong path
						return;
					}

					FidInfoParam fidInfo = (FidInfoParam) minor;
					logger.debug("fid data from drx" + (fidInfo.drxIndex + 1) + ", fid index: " + fidInfo.fidIndex);

					/* 判断当前获得的fid是否为dummy scan */
					/* Determines if the current fid is a dummy scan */
					if (fidInfo.traceNo < 0) {
						// 当前FID是Dummy Scan，不需要写入硬盘。
						// The current FID is a dummy scan and is not written to disk
						logger.debug("current fid is dummy scan, need not write fid to disk");
						return;
					}

					File nmrFile = new File(path[0]);
					if (!nmrFile.exists() || !nmrFile.isFile()) {
						return;
					}
					WnmrOut out = new WnmrOut();

					// 写FID点数到nmr文件中
					// Write the FID points to the nmr file
					// 先初始化workSpace中的si值
					// Initializes the si value in the workSpace first
					NmrDataID id = new NmrDataID(path[0], path[1]);
					NmrDataSet dataSet = NmrDataCenter.getInstance().getNmrDataSet(id);
					WorkSpace workSpace = null;
					if (dataSet instanceof WorkSpace) {
						workSpace = (WorkSpace) dataSet;
					}
					if (workSpace != null) {
						ParameterSet processParams = workSpace.getParameterSet(CommonStruct.ParaStatus.ACTIVE,
								CommonStruct.ParaType.PROC);
						// procpara中是否存在si参数
						// Does the si parameter exist in procpara?
						if (processParams.contains("si")) {
							processParams.getParameter("si").setValue(fidInfo.pointNum, true, true);
						} else {
							LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
							attributes.put("min", "32");
							attributes.put("max", "10000000");
							attributes.put("allowArray", "false");
							String trigger = "_si()";
							Parameter parameter = ParameterFactory.creatParameter("integer", "si",
									String.valueOf(fidInfo.pointNum), attributes, null, trigger);
							if (parameter != null) {
								processParams.addParameter(parameter);
							}
						}
					}

					try {
						// 读procparas中si参数
						// Read si parameters in procparas
						ParameterSet pSet = new WnmrIn().readParamSetInNmrFile(nmrFile, path[1] + "/procparas",
								NmrUser.nmrfilePasswd, false);

						if (pSet.contains("si")) {
							Parameter siParameter = pSet.getParameter("si");
							siParameter.setValue(fidInfo.pointNum, true, true);
							out.writeParameterInNmrFile(nmrFile, path[1] + "/procparas", siParameter, true);
						} else {
							LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
							attributes.put("min", "32");
							attributes.put("max", "10000000");
							attributes.put("allowArray", "false");
							String trigger = "_si()";
							Parameter parameter = ParameterFactory.creatParameter("integer", "si",
									String.valueOf(fidInfo.pointNum), attributes, null, trigger);
							out.writeParameterInNmrFile(nmrFile, path[1] + "/procparas", parameter, true);
						}

					} catch (HDFException e1) {
						logger.error(e1.getMessage());
					}
					logger.debug("nmrFile " + nmrFile.getAbsolutePath() + " inFilePath " + path[1]);

					if (!fidInfo.saveFlag) {
						logger.error("There is no need to save fid data to nmr file");
						return;
					}
				}
			});
		} else if (info == 21) {
			String[] expInfos = (String[]) data;

			// Experiment info must have exactly 5 entries. Index 2 is the experiment type and
			// index 4 is the success flag; anything else is ignored.
			if (expInfos.length != 5) {
				logger.info("exp info is invalid. exp info length:" + expInfos.length);
				return;
			}

			String expType = expInfos[2];
			// 实验执行是否成功
			// Whether the experiment is successful
			boolean isFinished = Boolean.valueOf(expInfos[4]);

			// Type 7 (gradient shimming) only signals a response on failure. On success the
			// sequence carries on.
			if (expType.equals(String.valueOf(7))) {
				// 梯度匀场
				// Gradient shimming
				// 执行失败时才响应
				// Respond only when the execution fails
				if (!isFinished) {
					setResponsed(true);
					isExpFinished = isFinished;
				}
			} else if (expType.equals(String.valueOf(8))) {
				// Lock Control
				if (isAutoLock() && isFinished) {
					// 自动lock且执行成功时继续执行后续步骤
					// With auto lock and success, the subsequent steps go on
				} else {
					setResponsed(true);
					isExpFinished = isFinished;
				}
			} else if (expType.equals(String.valueOf(4))) {
				// 如果开启了lock，则界面上不管成功失败均走下一步
				// When the lock is enabled, the UI responds whether it succeeded or failed
				// 没开启lock，不走下一步
				// When the lock is not enabled, there is no response
				if (isAutoLock()) {
					setResponsed(true);
					isExpFinished = isFinished;
				}
			}

		} else if (info == 32) {
			// 获取梯度场路径
			// The gradient field map path is obtained
			String filePath = String.valueOf(data);
			logger.debug("set gradient field map path " + filePath);
			try {
				// Only the last path segment is stored as the current map path. For example,
				// "C:\maps\abc" becomes "abc". A failure here is silently ignored.
				filePath = filePath.replaceAll("\\\\", "/");
				filePath = filePath.substring(filePath.lastIndexOf("/") + 1);
				SmartShimParamManager.getInstance().setCurrFieldMapPath(filePath);
			} catch (Exception e) {
			}
		}
	}

	public void setSmartShimListener(SmartShimListener listener) {
		this.listener = listener;
	}

	public void updateSmartShimStatus(boolean makeMap) {
		// With a view listener attached, the view handles the status change. Without one, the
		// parameters are set directly, and turning map collection off resets the map path to
		// "default".
		if (listener != null) {
			listener.updateGMapStatus(makeMap);
		} else {
			SmartShimParamManager.getInstance().setMakeNewMap(makeMap);
			if (!makeMap) {
				// 如果不采集Map，默认为默认Map路径
				// If Map is not collected, it is defaults to default Map path
				SmartShimParamManager.getInstance().setCurrFieldMapPath("default");
			}
		}
	}

	/**
	 * 获取指定路径的梯度数据
	 * Retrieves the gradient data for the specified path
	 * 
	 * @param solvent
	 * @param path
	 */
	public void askGMapData(String solvent, String path) {
		// 检查实验控制服务对象
		// Check the experimental control service object
		checkExpCtrlService();
		if (expCtrlService == null) {
			logger.error("get expCtrlService failed");
			return;
		}

		// 执行命令
		// Execute the command
		if (!expCtrlService.askGMap1DData(solvent, path)) {
			logger.error("send getting grad 1D Map 1D Data StrPkg failed");
		}
		Activator.getOsgiContext().ungetService(serviceRef);
	}

	/**
	 * 获取梯度场图目录下文件夹的名字
	 * Gets the names of the gradient field map folders
	 * 
	 * @param solvent
	 */
	public void askGMapDirs(String solvent) {
		// 检查实验控制服务对象
		// Check the experimental control service object
		checkExpCtrlService();
		if (expCtrlService == null) {
			logger.error("get expCtrlService failed");
			return;
		}

		// 执行命令
		// Execute the command
		if (!expCtrlService.getGrad1DMapPathDirs(solvent)) {
			logger.error("send getting grad 1D Map Dirs StrPkg failed");
		}
		Activator.getOsgiContext().ungetService(serviceRef);
	}

	/**
	 * 获取指定文件夹内磁场分布文件的参数
	 * Gets the parameters of the magnetic field distribution file in the specified folder
	 * 
	 * @param solvent
	 * @param path
	 */
	public void aksParamsOfGMap(String solvent, String path) {
		// 检查实验控制服务对象
		// Check the experimental control service object
		checkExpCtrlService();
		if (expCtrlService == null) {
			logger.error("get expCtrlService failed");
			return;
		}

		// 执行命令
		// Execute the command
		if (!expCtrlService.askParamsOfGMap(solvent, path)) {
			logger.error("send getting grad 1D Map Params StrPkg failed");
		}
		Activator.getOsgiContext().ungetService(serviceRef);
	}

	/**
	 * 设置默认的场图路径
	 * Sets the default field map path
	 * 
	 * @return
	 */
	public boolean setDefaultMap(String solventName, String mapPath, String defaultPath) {
		checkExpCtrlService();
		if (expCtrlService == null) {
			// 获取服务对象失败
			// Failed to get the service object
			logger.error("get expCtrlService failed");
			return false;
		}

		// A false return means the request to set the default folder was not sent.
		if (!expCtrlService.setDefault1DFieldMapPath(solventName, mapPath, defaultPath)) {
			// 发送 设置Default文件夹的StrPkg失败
			// Failed to send the StrPkg to set the Default folder
			logger.error("send setDefault StrPkg failed");
			Activator.getOsgiContext().ungetService(serviceRef);
			return false;
		}
		Activator.getOsgiContext().ungetService(serviceRef);
		return true;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getPropertyName().equals("solventChange")) {
			// 溶剂改变
			// Solvent change
			String oldSolvent = String.valueOf(event.getOldValue());
			// 切换溶剂之后，重置为默认场图路径
			// After you switch solvents, the field map path is reset to the default
			SmartShimParamManager.getInstance().setCurrFieldMapPath("default");

			Map<String, Map<String, Parameter>> nucParams = SmartShimParamManager.getInstance().getNucParams();
			List<String> nucleusH = SmartShimParamManager.getInstance().getNucleusH();
			List<String> nucleusF19 = SmartShimParamManager.getInstance().getNucleusF19();
			String solvent = NmrGlobal.getInstance().getSolvent();
			// 新的溶剂是核为H
			// The new solvent is nucleus H
			if (nucleusH.contains(solvent)) {
				SmartShimParamManager.getInstance().setNmrShimParams(nucParams.get("H"));
				if (!nucleusH.contains(oldSolvent)) {
					updateNucItem(nucParams.get("H"));
				}
			} else if (nucleusF19.contains(solvent)) {
				SmartShimParamManager.getInstance().setNmrShimParams(nucParams.get("F19"));
				if (!nucleusF19.contains(oldSolvent)) {
					updateNucItem(nucParams.get("F19"));
				}
			} else {
				SmartShimParamManager.getInstance().setNmrShimParams(nucParams.get("D"));
				if (nucleusH.contains(oldSolvent) || nucleusF19.contains(oldSolvent)) {
					// 如果之前是H或F19核
					// If it was the H or F19 nucleus before
					updateNucItem(nucParams.get("D"));
				}
			}
		}
	}

	/**
	 * 更新deltas、itrations、gzwins
	 * Update the deltas, itrations, gzwins
	 * 
	 * @param map
	 */
	private void updateNucItem(Map<String, Parameter> map) {
		if (map == null || map.isEmpty()) {
			logger.error("Faield to get nuc parameters!");
			return;
		}
		// deltas
		if (map.containsKey("delta")) {
			map.get("delta").getAttribute("items");
		}

		String[] iterations = null;
		String[] deltas = null;
		String[] gzwins = null;
		/** iterations */
		String[] itera = SmartShimParamUtil.getItems(map, "iteration", "items");
		// Iterations fall back to 1 through 10 when the items are missing or cannot be converted
		// to integers.
		if (itera != null) {
			if (SmartShimParamUtil.changeIntegerType(itera) != null) {
				iterations = SmartShimParamUtil.changeIntegerType(itera);
			} else {
				iterations = "1,2,3,4,5,6,7,8,9,10".split(",");
			}
		} else {
			iterations = "1,2,3,4,5,6,7,8,9,10".split(",");
		}
		/** deltas */
		String[] delts = SmartShimParamUtil.getItems(map, "delta", "items");
		// Deltas fall back to the built-in list from 0.15 down to 0.001 when the items are missing
		// or cannot be converted to reals.
		if (delts != null) {
			if (SmartShimParamUtil.changeRealType(delts) != null) {
				deltas = SmartShimParamUtil.changeRealType(delts);
			} else {
				deltas = "0.15,0.12,0.1,0.09,0.08,0.07,0.06,0.05,0.04,0.03,0.02,0.01,0.008,0.006,0.005,0.004,0.003,0.002,0.001"
						.split(",");
			}
		} else {
			deltas = "0.15,0.12,0.1,0.09,0.08,0.07,0.06,0.05,0.04,0.03,0.02,0.01,0.008,0.006,0.005,0.004,0.003,0.002,0.001"
					.split(",");
		}

		/** gzwins */
		String[] gz = SmartShimParamUtil.getItems(map, "gzwin", "items");
		// Gzwins fall back to the built-in list from 80.0 down to 10.0 when the items are missing
		// or cannot be converted to reals.
		if (gz != null) {
			if (SmartShimParamUtil.changeRealType(gz) != null) {
				gzwins = SmartShimParamUtil.changeRealType(gz);
			} else {
				gzwins = "80.0,75.0,70.0,65.0,60.0,55.0,50.0,45.0,40.0,35.0,30.0,20.0,15.0,10.0".split(",");
			}
		} else {
			gzwins = "80.0,75.0,70.0,65.0,60.0,55.0,50.0,45.0,40.0,35.0,30.0,20.0,15.0,10.0".split(",");
		}

		// deltas、itrations、gzwins
		SmartShimParamManager.getInstance().setDeltas(deltas);
		SmartShimParamManager.getInstance().setIterations(iterations);
		SmartShimParamManager.getInstance().setGzwins(gzwins);
	}

	/**
	 * @return the isAutoLock
	 */
	public boolean isAutoLock() {
		return isAutoLock;
	}

	/**
	 * @param isAutoLock the isAutoLock to set
	 */
	public void setAutoLock(boolean isAutoLock) {
		this.isAutoLock = isAutoLock;
	}

	/**
	 * @return the isExpFinished
	 */
	public boolean isExpFinished() {
		return isExpFinished;
	}

	/**
	 * @param isExpFinished the isExpFinished to set
	 */
	public void setExpFinished(boolean isExpFinished) {
		this.isExpFinished = isExpFinished;
	}

	public boolean startSmartShimPyCommand(boolean needMakeMap, boolean needAutoLock, String beforeShimItem,
			String afterShimItem, String evaluateType, boolean isOptimize, String solventName) {
		// 所有匀场Map文件统一为默认Map文件，不需要用户选择。
		// All shimming Map files are default Map, users do not need to select.
		String mapPath = "default";

		// 启动自动匀场
		// Start automatic shimming
		if (!startShim(needMakeMap, isOptimize, beforeShimItem, afterShimItem, evaluateType, needAutoLock, solventName,
				mapPath, false, false)) {
			logger.error("failed to start smart shim by command");
			return false;
		}
		// 更新视图参数
		// Update the view parameters
		SmartShimParamManager.getInstance().setMakeNewMap(needMakeMap);
		SmartShimParamManager.getInstance().setAutoLock(needAutoLock);
		SmartShimParamManager.getInstance().setBeforeGshimParams(beforeShimItem);
		SmartShimParamManager.getInstance().setAfterGshimParams(afterShimItem);
		SmartShimParamManager.getInstance().setEvalMethod(evaluateType);
		SmartShimParamManager.getInstance().setIsOptimize(isOptimize);
		SmartShimParamManager.getInstance().setCurrFieldMapPath(mapPath);
		SmartShimParamManager.getInstance().setOptZ1ForMetabonomics(false);
		SmartShimParamManager.getInstance().setOptConvcompensate(false);
		if (listener != null) {
			listener.updateSmartShimViewParams();
		}
		return true;
	}

	/**
	 * @return the isResponsed
	 */
	public boolean isResponsed() {
		return isResponsed;
	}

	/**
	 * @param isResponsed the isResponsed to set
	 */
	public void setResponsed(boolean isResponsed) {
		this.isResponsed = isResponsed;
	}

	/**
	 * 检查保存梯度匀场信息的文件是否存在，不存在就进行复制
	 * Checks whether the file for storing the gradient shimming information exists
	 * and copies it if it does not exist
	 */
	public boolean checkNMRFile(String gshim1dPath) {
		File gshimFile = new File(gshim1dPath);

		boolean isCopy = false;
		// A file over 5000 KiB is replaced by the bundled copy. The division truncates, so
		// 5,121,024 bytes (5001 KiB) is replaced, while 5,120,999 bytes (still 5000 after
		// division) is kept.
		if (gshimFile.exists()) {
			// 文件大小超过5000K, 就删除这个文件，重新复制一下
			// If the file size exceeds 5000K, delete the file and copy it again
			if (gshimFile.length() / 1024 > 5000) {
				gshimFile.delete();
				isCopy = true;
			}
		} else {
			isCopy = true;
		}
		if (isCopy) {
			// 获取自动匀场配置文件路径
			// Gets the path to the automatic shimming configuration file
			File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
			if (autoPath == null) {
				logger.error("init smartshim config file failed, the auto path is not existed.");
				// 自动匀场配置文件路径错误。
				NMRLog.error(Messages.Activator_error_initnmrshim_autopath_notexist);
				return false;
			}
			// The bundled resource folder is chosen by console type. It is Q1 unless the global
			// console version reports Q2.
			String consoleType = "Q1";
			if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
				consoleType = "Q2";
			}
			// 将资源文件拷贝到自动匀场目录下面
			// Copy the resource file to the auto path directory
			ConfigFileManager.copyFileToSystemPath(Activator.class,
					"/resources/" + consoleType + "/data/gradshim1d.nmr", autoPath.getAbsolutePath(), false);
		}

		return true;
	}

	/**
	 * 修改gain信息。
	 * Modify the gain information
	 */
	public void modifyGainInfoForNMRFile(File smartshim1dNmrFile) {
		// Any exception is logged and ends the method, so changes already written to earlier
		// parameter sets stay in the file.
		try {
			if (null == smartshim1dNmrFile || !smartshim1dNmrFile.exists()) {
				logger.error("null == smartshim1dNmrFile || !smartshim1dNmrFile.exists()");
			}
			WnmrIn wnmrin = new WnmrIn();
			WnmrOut wnmrout = new WnmrOut();
			// The same gain change is applied to both acqupara and acquparas, each read and
			// written back separately.
			ParameterSet acquActiveParam = wnmrin.readParamSetInNmrFile(smartshim1dNmrFile, "acqupara",
					NmrUser.nmrfilePasswd, false);

			ParameterSet acquStatusParam = wnmrin.readParamSetInNmrFile(smartshim1dNmrFile, "acquparas",
					NmrUser.nmrfilePasswd, false);

			if (null == acquActiveParam || null == acquStatusParam) {
				logger.error("null == acquActiveParam || null == acquStatusParam");
				return;
			}

			if (acquActiveParam.contains("gain")) {
				Parameter gainParam = acquActiveParam.getParameter("gain");
				Map<String, String> attrMap = gainParam.getAttributes();
				attrMap.put("max", "94.5");
				// The attributes are put back as a new LinkedHashMap holding the changed maximum.
				gainParam.setAttributes(new LinkedHashMap<String, String>(attrMap));
				// Gain is raised by 32 and its maximum set to 94.5. For example, a gain of 40.0
				// becomes 72.0. Each call adds 32 again, so it should run once per file.
				gainParam.setValue(gainParam.getDoubleValue() + 32.0);
				wnmrout.writeParameterSetInNmrFile(smartshim1dNmrFile, "acqupara", acquActiveParam, false);
			}

			if (acquStatusParam.contains("gain")) {
				Parameter gainParam = acquStatusParam.getParameter("gain");
				Map<String, String> attrMap = gainParam.getAttributes();
				attrMap.put("max", "94.5");
				gainParam.setAttributes(new LinkedHashMap<String, String>(attrMap));
				gainParam.setValue(gainParam.getDoubleValue() + 32.0);
				wnmrout.writeParameterSetInNmrFile(smartshim1dNmrFile, "acquparas", acquStatusParam, false);
			}

			ParameterSet lockParamSet = wnmrin.readParamSetInNmrFile(smartshim1dNmrFile, "lock",
					NmrUser.nmrfilePasswd, false);

			if (null != lockParamSet && lockParamSet.contains("lockgain")) {
				Parameter gainParam = lockParamSet.getParameter("lockgain");
				Map<String, String> attrMap = gainParam.getAttributes();
				attrMap.put("max", "94");
				gainParam.setAttributes(new LinkedHashMap<String, String>(attrMap));
				// Lock gain is raised by 32 as an integer and its maximum set to 94.
				gainParam.setValue(gainParam.getIntValue() + 32);
				wnmrout.writeParameterSetInNmrFile(smartshim1dNmrFile, "lock", lockParamSet, false);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to modify gain parameter information!");
		}
	}

}
