/*
 * Keeps the shim-coil parameters used by magnet control in step with the current coil
 * configuration. It loads the shim value file into the "shim" group of SysParameters, either
 * directly for a Normal coil or through ShimMatrixParamManager for a Matrix coil. For a Matrix
 * coil it also attaches a validate-and-save listener to each parameter. It builds two separate
 * copies of the same file for curve comparison, plus a standalone locklevel set. Registered on
 * NmrListeners, it rebuilds all of this on the UI thread when a readshimcoils event arrives and
 * then pushes the values to the console through the IExpCtrlInterf OSGi service. setContext must
 * run before controlShim, initialize or sendUIStartSignal can succeed, because each of them looks
 * the service up and releases it within the one call.
 */
package com.solrotra.nmr.instrument.magnetctrl.param;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.ShimMatrixParamManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.magnetctrl.Activator;
import com.solrotra.nmr.instrument.magnetctrl.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.view.MagnetCtrlViewsUtil;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Singleton that owns the "shim" parameter group in SysParameters, the two comparison shim sets
 * and the non-global locklevel set. It reacts to the NmrListeners events readshimcoils,
 * closeLockView, shimmingErrors and statusListener.
 */
public class MagnetCtrlParamManger implements IHttpDataListener, PropertyChangeListener {
	
	private static Logger log = LoggerFactory.getLogger(MagnetCtrlParamManger.class);
	
	/**
	 * Created lazily by getInstance and never reset here.
	 */
	private static MagnetCtrlParamManger instance = null;
	
	/**
	 * Static; built on first use by getNonGlobalParamsSet and dropped by disposeNonGlobalParams,
	 * so the next get rebuilds it with locklevel back at 0.
	 */
	private static ParameterSet nonGlobalParams = null;
	
	/**
	 * Static; both are filled by initShimValue from the same shim value file and stay null until
	 * that succeeds.
	 */
	private static ParameterSet shimValue1Params = null;
	private static ParameterSet shimValue2Params = null;
	
	/**
	 * Static, so every caller of the accessors shares one value regardless of which reference they
	 * hold.
	 */
	private static int valueType = 0;
	
	/**
	 * The setter replaces the whole map reference, and the getter hands out the live map rather
	 * than a copy.
	 */
	private Map<String, Map<String, String>> lockValueParams = new HashMap<String, Map<String, String>>();
	
	private MagnetCtrlParamManger() {
		
	}
	
	/**
	 * Synchronized so that two threads making the first call together cannot create two instances.
	 */
	public static synchronized MagnetCtrlParamManger getInstance() {
		if (instance == null) {
			instance = new MagnetCtrlParamManger();
		}
		return instance;
	}

	/**
	 * Events for these four names arrive in propertyChange; call removeListener with the same
	 * names to detach.
	 */
	public void addListener() {
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.readshimcoils, this);
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.closeLockView, this);
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.shimmingErrors, this);
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.statusListener, this);
	}
	
	public void removeListener() {
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.readshimcoils, this);
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.closeLockView, this);
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.shimmingErrors, this);
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.statusListener, this);
	}
	
	/**
	 * Supplied by setContext; while it is null, controlShim, initialize and sendUIStartSignal log
	 * and return false.
	 */
	private BundleContext context = null;

	/**
	 * 初始化匀场Shim参数
	 * @return true：Success false：Failure
	 */
	public boolean initParams() {
		ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
		boolean highResolution = CompManager.getInstance().getShimCoil().isHighResolution();
		int coilNum = MagnetCtrlParamUtil.getShimCoilNum();
		boolean initRet = false;
		try {
			// Both calls remove the "shim" group; disposeShimMatrixParams also clears the matrix
			// manager, so switching from Matrix to Normal leaves no matrix state behind.
			disposeShimMatrixParams();
			disposeParams();	
			// A shim_Type other than "Normal" or "Matrix" leaves initRet false and the "shim"
			// group absent; a null shim_Type throws and is caught below.
			if (shimCoil.shim_Type.equals("Normal")) {
				String paramFilePath = ConfigFileManager.getShimValueFilePath(highResolution,
						shimCoil.shim_Type, coilNum, false,
						false, true);
				ParameterSet params = SysParameters.getInstance()
						.readParaSetFromFile("shim",
								paramFilePath, "shim");
				// A null result is treated as an unreadable file: it is deleted, replaced with the
				// default copy from the bundle, and read once more.
				if (params == null) {
					File file = new File(paramFilePath);
					if(file.exists()) {
						file.delete();
					}
					ConfigFileManager.copyShimValue2System(
							Activator.class, highResolution,
							"Normal", coilNum, false);
					params = SysParameters.getInstance()
							.readParaSetFromFile("shim",
									paramFilePath, "shim");
					// A second failure returns false with the "shim" group already removed above,
					// so later getGroup("shim") calls see null.
					if (params == null) {
						log.error("Failed to initialize shim coils configuration file.");
						NMRLog.error(Messages.MagnetCtrlParamManger_error_init_shimcoils_failed);
						return false;
					}
				}
				SysParameters.getInstance().addGroup(params, paramFilePath, true, true,
						"shim");
				initRet = true;
			}else if(shimCoil.shim_Type.equals("Matrix")) {
				// The return value comes from the matrix manager's own initialization.
				initRet = ShimMatrixParamManager.getInstance().initMatrixParams();
				String shimValuePath = ConfigFileManager.getShimValueFilePath(
						shimCoil.isHighResolution(), shimCoil.shim_Type, shimCoil.coilnum,
						false, false, true);
				ParameterSet params = SysParameters.getInstance().readShimMatrixParaSetFromFile(
						"shim", shimValuePath, "ShimMatrix_");
				SysParameters.getInstance().addGroup(params, shimValuePath, true, false, "ShimMatrix_");
				// Has to follow addGroup, since the listener setup reads the "shim" group that was
				// just added.
				addMatrixParamPropertyChangeListener();
			}
		} catch (Exception e) {
			log.error("Failed to init shim parameters.");
			NMRLog.error("Failed to init shim parameters.");
			return false;
		}
		return initRet;
	}
	
	/**
	 * 清除参数
	 */
	public void disposeParams() {
		SysParameters.getInstance().removeGroup("shim");
	}
	
	public ParameterSet getNonGlobalParamsSet() {
		if (nonGlobalParams == null) {
			initNonGlobalParams();
		}
		return nonGlobalParams;
	}
	
	/**
	 * 初始化非全局参数 locklevel
	 */
	public void initNonGlobalParams() {
		// Always builds a fresh set, so any previous locklevel value is discarded.
		nonGlobalParams = new ParameterSet("nonglobal");
		Parameter param = ParameterFactory.creatParameter("real",
				"locklevel", "0", null, null, null);
		nonGlobalParams.addParameter(param);
	}
	
	/**
	 * 去除初始化非全局参数
	 */
	public void disposeNonGlobalParams() {
		if (nonGlobalParams != null) {
			nonGlobalParams = null;
		}
	}
	
	public ParameterSet getShimValue1Params() {
		return shimValue1Params;
	}

	public ParameterSet getShimValue2Params() {
		return shimValue2Params;
	}
	
	/**
	 * 去除多曲线对比Shim参数
	 */
	public void disposeShimValueParams() {
		if (shimValue1Params != null) {
			shimValue1Params = null;
		}
		if (shimValue2Params != null) {
			shimValue2Params = null;
		}
	}
	
	/**
	 * 初始化多曲线对比Shim参数
	 */
	public void initShimValue() {
		ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
		boolean highResolution = shimCoil.isHighResolution();
		int coilNum = MagnetCtrlParamUtil.getShimCoilNum();
		if (shimCoil.shim_Type.equals("Normal")) {
			String paramFilePath = ConfigFileManager
				.getShimValueFilePath(highResolution,
						shimCoil.shim_Type, coilNum, false,
						false, true);
			File file = new File(paramFilePath);
			// A missing file is replaced with the bundle default, but unlike initParams an
			// unreadable existing file is not replaced.
			if (!file.exists()) {
				ConfigFileManager.copyShimValue2System(Activator.class,
						highResolution, "Normal",
						coilNum, false);
			}			

			// Two distinct parameter objects are created so that the two comparison sets never
			// share one locklevel instance.
			Parameter parameter1 = ParameterFactory.creatParameter(
					ParaValueType.REAL.toString(), "locklevel", "0", null,
					null, null);
			Parameter parameter2 = ParameterFactory.creatParameter(
					ParaValueType.REAL.toString(), "locklevel", "0", null,
					null, null);

			// Both sets are read from the same file under different set names, which gives two
			// independent copies of the current shim values.
			shimValue1Params = SysParameters.getInstance()
					.readParaSetFromFile("shimValue1", paramFilePath,
							"shim");
			shimValue2Params = SysParameters.getInstance()
					.readParaSetFromFile("shimValue2", paramFilePath,
							"shim");
			// On failure nothing is rolled back; a set that did read stays assigned without its
			// locklevel parameter.
			if (shimValue1Params == null || shimValue2Params == null) {
				log.error("shimValue1Params == null or shimValue2Params == null");
				return;
			}
			shimValue1Params.addParameter(parameter1);
			shimValue2Params.addParameter(parameter2);
		} else if (shimCoil.shim_Type.equals("Matrix")) {
			String paramFilePath = ConfigFileManager.getShimValueFilePath(
					highResolution, shimCoil.shim_Type, coilNum, false,
					false, true);
			File file = new File(paramFilePath);
			if (!file.exists()) {
				ConfigFileManager.copyShimValue2System(Activator.class,
						highResolution, "Matrix",
						coilNum, false);
			}

			Parameter parameter1 = ParameterFactory.creatParameter(
					ParaValueType.REAL.toString(), "locklevel", "0", null,
					null, null);
			Parameter parameter2 = ParameterFactory.creatParameter(
					ParaValueType.REAL.toString(), "locklevel", "0", null,
					null, null);

			// Matrix coils use the matrix reader with the ShimMatrix_ prefix; otherwise this
			// follows the Normal branch.
			shimValue1Params = SysParameters.getInstance()
					.readShimMatrixParaSetFromFile("shimValue1", paramFilePath,
							"ShimMatrix_");
			shimValue2Params = SysParameters.getInstance()
					.readShimMatrixParaSetFromFile("shimValue2", paramFilePath,
							"ShimMatrix_");
			if (shimValue1Params == null || shimValue2Params == null) {
				log.error("shimValue1Params == null or shimValue2Params == null");
				return;
			}

			shimValue1Params.addParameter(parameter1);
			shimValue2Params.addParameter(parameter2);
		}
	}
	
	public int getValueType() {
		return valueType;
	}
	
	public void setValueType(int type) {
		valueType = type;
	}

	@Override
	public void handleHttpData(int info, Object data, Object minor) {
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		log.debug("handle propertyChange");
		// Runs the handling on the SWT UI thread, which is needed for closing views; the notifying
		// thread returns at once.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (evt.getPropertyName().equals("readshimcoils")) {
					// Only the exact text "true" marks a resolution switch; null or any other
					// value is treated as no switch.
					boolean isShimResolutionChange = String.valueOf(evt.getNewValue()).equals("true");
					// The view is closed before the "shim" group is replaced, so it does not keep
					// showing parameters that are about to be discarded.
					MagnetCtrlViewsUtil.closeMagnetCtrlView();
					ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
					boolean highResolution = CompManager.getInstance().getShimCoil().isHighResolution();
					int coilNum = MagnetCtrlParamUtil.getShimCoilNum();
					String shimType = shimCoil.shim_Type;
					
					String paramFilePath = ConfigFileManager.getShimValueFilePath(highResolution,
							shimType, coilNum, false, false, true);
					
					File file = new File(paramFilePath);
					// An existing regular file is used as it is; otherwise the default is copied
					// in and the check is repeated once.
					if (file.exists() && file.isFile()) {
					} else {
						ConfigFileManager.copyShimValue2System(
								Activator.class, highResolution, shimType,
								coilNum, false);
						file = new File(paramFilePath);
						if (file.exists() && file.isFile()) {
						} else {
							log.error("readshimcoils: can't find shimvalue File."
									+ "shimType:" + shimType
									+ " highResolution:" + highResolution
									+ " coilNum:" + coilNum);
							NMRLog.error(Messages.MagnetCtrlParamManger_error_init_shimcoils_failed);
							return;
						}
					}

					// The old group is captured before initParams removes it; without an existing
					// group the event is ignored entirely.
					ParameterSet groupValue = SysParameters.getInstance().getGroup("shim");
					if(groupValue == null) {
						return;
					}
					// A name-to-value snapshot of the old values, used to carry them into the
					// rebuilt group.
					Map<String, String> shimParams = groupValue.getParalistMap();
					if(shimParams == null) {
						return;
					}
					
					if (!initParams()) {
						return;
					}
					ParameterSet shimSet = SysParameters.getInstance().getGroup("shim");
					// Example: the old group has Z1=120 and the file has Z1=0, so Z1 ends at 120;
					// names missing from the old snapshot keep their file values. On a resolution
					// switch the file values are kept unchanged.
					if(!isShimResolutionChange) {// 不是分辨率切换
						for(Parameter parameter : shimSet.getParameters()) {
							if(shimParams.containsKey(parameter.getName())) {
								parameter.setValue(shimParams.get(parameter.getName()));
							}
						}
					}

					// Fired only after the values have been carried over, so listeners see the
					// final channel set.
					NmrListeners.getInstance().fireAddShimChannelChanged();
					
					//多曲线对比Shim参数赋值
					MagnetCtrlParamManger.getInstance().initShimValue();

					// Sends the rebuilt values to the console without forcing.
					if (!controlShim(false)) {
						log.error("failed to control shim");
					}
				}else if(evt.getPropertyName().equals("closeLockView")) {
					MagnetCtrlViewsUtil.closeMagnetCtrlView();
				}else if(evt.getPropertyName().equals("closeShimDialog")) {
					MagnetCtrlViewsUtil.closeMagnetCtrlView();
				}
			}
		});
	}
	
	public Map<String, Map<String, String>> getLockValueParams() {
		return lockValueParams;
	}

	public void setLockValueParams(
			Map<String, Map<String, String>> lockValueParams) {
		this.lockValueParams = lockValueParams;
	}
	
	/**
	 * Also used by initParams before every reload, so matrix manager state is cleared even when
	 * the coil stays Matrix.
	 */
	public void disposeShimMatrixParams() {
		SysParameters.getInstance().removeGroup("shim");
		ShimMatrixParamManager.getInstance().clearAllInfo();
	}
	
	/**
	 * 设置OSGI
	 * @param context
	 */
	public void setContext(BundleContext context) {
		this.context = context;
	};
	
	public void addCompareShimValueListener() {
		if(context == null) {
			log.error("osgi context is null");
			return;
		}
		// Looks up the service and releases it again; each failure is logged and ends the call
		// without a result.
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return;
		}
		Activator.getOsgiContext().ungetService(ref);
	}

	/**
	 * 调节匀场
	 * @param isForcedSet true : 强制匀场
	 * @return true：Success false：Failure
	 */
	public boolean controlShim(boolean isForcedSet) {
		ParameterSet paramSet = SysParameters.getInstance().getGroup("shim");
		if (paramSet == null) {
			log.error("paramSet == null");
			return false;
		}
		// The list order fixes the channel order; index i of both arrays describes the same
		// parameter.
		List<Parameter> params = paramSet.getParameters();
		if (params == null || params.size() == 0) {
			log.error("params == null or params.size() == 0");
			return false;
		}
		
		String[] shimChannels = new String[params.size()];
		Integer[] shimValues = new Integer[params.size()];
		if (params.size() > 0) {
			for(int i = 0; i < params.size(); i++) {
				Parameter param = params.get(i);
				shimChannels[i] = param.getName();
				// Each value must be integer text: for example "120" becomes 120, while "12.5"
				// throws NumberFormatException, which this method does not catch.
				shimValues[i] = Integer.parseInt(String.valueOf(param.getValue()));
			}
		}
		
		// Checked only after the arrays are built, so a parse error surfaces even when no context
		// is set.
		if (context == null) {
			log.error("context == null");
			return false;
		}
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}
		// Every exit after getService calls ungetService, which keeps service acquisition and
		// release balanced.
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			context.ungetService(ref);
			return false;
		}
		String shimType = CompManager.getInstance().getShimCoil().shim_Type;
		boolean highResolution = CompManager.getInstance().getShimCoil().isHighResolution();
		boolean isLVDSMode = CompManager.getInstance().getShimCoil().isLVDSMode();
		// The coil type, resolution and LVDS flag are read from the current coil configuration on
		// each call.
		if (!expCtrlService.controlShim(shimChannels, shimValues, shimType, highResolution, isLVDSMode, isForcedSet)) {
			log.error("failed to controlTune");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}
	
	public boolean sendUIStartSignal() {
		if (context == null) {
			log.error("context == null");
			return false;
		}
		// Uses the same lookup, call and release pattern as controlShim, with no parameters to
		// build.
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			context.ungetService(ref);
			return false;
		}
		expCtrlService.sendUIStartSignal();
		context.ungetService(ref);
		return true;
	}
	
	public boolean isMatrix() {
		// The constant is placed first, so a null shim_Type gives false instead of throwing.
		return "Matrix".equals(CompManager.getInstance().getShimCoil().shim_Type);
	}
	
	public boolean initialize() {
		if (context == null) {
			log.error("context == null");
			return false;
		}
		// The same single-call service pattern as sendUIStartSignal.
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			context.ungetService(ref);
			return false;
		}
		expCtrlService.initialize();
		context.ungetService(ref);
		return true;
	}
	
	public void addMatrixParamPropertyChangeListener() {
		// Requires the "shim" group to exist; a null group throws before any listener is attached.
		ParameterSet shimParamSet = SysParameters.getInstance().getGroup("shim");
		final Map<String, Parameter> shimParamsMap = shimParamSet.getParaMap();
		for(final String channel : shimParamsMap.keySet()) {
			Parameter parameter = shimParamsMap.get(channel);
			// Each channel gets its own listener, but any single change validates all channels
			// together.
			parameter.addPropertyChangeListener(new PropertyChangeListener() {
	            @Override
	            public void propertyChange(PropertyChangeEvent evt) {
		        	boolean highResolution = CompManager.getInstance().getShimCoil().isHighResolution();
					int coilNum = MagnetCtrlParamUtil.getShimCoilNum();
					// The path and group are looked up again on every change, so the listener
					// follows the current resolution and the group that is currently registered.
					String paramFilePath = ConfigFileManager.getShimValueFilePath(highResolution,
							"Matrix", coilNum, false, false, true);
	    			ParameterSet shimParamSet = SysParameters.getInstance().getGroup("shim");
	    			final Map<String, Parameter> shimParamsMap = shimParamSet.getParaMap();
	    			List<String> nameList = new LinkedList<String>();
		    		List<Integer> valueList = new LinkedList<Integer>();
		    		for(String name : shimParamsMap.keySet()) {
		    			nameList.add(name);
		    			// If any value cannot be read as an integer, nothing is verified or saved.
		    			try {
		    				// If any value cannot be read as an integer, nothing is verified or
		    				// saved.
		    				valueList.add(Integer.valueOf(shimParamsMap.get(name).getIntValue()));
						} catch (Exception e1) {
							log.error("Failed to read shim matrix value of " + name, e1);
							return;
						}
		    		}
		    		// Validation is done by ShimMatrixParamManager over the full name and value
		    		// lists.
		    		boolean result = ShimMatrixParamManager.getInstance().verifyParam(nameList, valueList);
		    		if(!result) {// 不合法，赋旧值
	    				// On rejection, every channel is set back to the values the matrix manager
	    				// last accepted.
	    				Map<String, Integer> channelNameAndValue = ShimMatrixParamManager.getInstance().getChannelNameAndValue();
	    				channelNameAndValue.forEach((Name, value) -> shimParamsMap.get(Name).setValue(value));
		    		}else {// 合法，保存参数
		    			// The manager's values are updated before saving, so the file written
		    			// holds the accepted values.
		    			ShimMatrixParamManager.getInstance().updateValues(nameList, valueList);
		    			ShimMatrixParamManager.getInstance().saveShimValue(paramFilePath);
		    		}
	            }
	        });
		}
	}
}
