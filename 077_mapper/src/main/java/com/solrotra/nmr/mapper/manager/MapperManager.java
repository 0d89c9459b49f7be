/*
 * Prepares and starts magnet-mapping experiments and turns their results into MagneticPoint data.
 * submitMapperExp and submitExp both require system status 1, make sure mapper.nmr exists in the
 * mapper directory, and load the selected sampling group's acquisition values into it. They then
 * hand the run to the IExpCommand OSGi service. Measurement limits come from MagneticDataManager's
 * activity map and acquisition values from its sampling map. Results arrive through handleHttpData
 * once setMapperDataListener has registered this object for codes 293 and 295, and points are
 * passed back to MagneticDataManager.updateMapperData.
 */
package com.solrotra.nmr.mapper.manager;

import com.solrotra.nmr.common.interfaces.IExpCommand;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.interfaces.IRegistLicense;
import com.solrotra.nmr.consolecomm.parameter.ParamRegist;
import com.solrotra.nmr.consolecomm.params.MapperExpInfoParam;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.mapper.Activator;
import com.solrotra.nmr.mapper.base.IMapperConstants;
import com.solrotra.nmr.mapper.base.MagneticPoint;
import com.solrotra.nmr.mapper.language.Messages;
import com.solrotra.nmr.mapper.utils.MagnetViewUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class MapperManager implements IHttpDataListener {

	private static Logger logger = LoggerFactory
			.getLogger(MagneticDataManager.class);

	/**
	 * getInstance creates this on its first call, without locking.
	 */
	private static MapperManager instance = null;

	/**
	 * Replaces the map's pointsnumber when submitMapperExp runs with subtype 0.
	 */
	private int pointsNum = 2;

	/**
	 * Sent as the initial flag with every mapper submission.
	 */
	private boolean initMapper = true;

	private float deltaElectricity = 2f;

	private MapperManager() {
	}

	public static MapperManager getInstance() {
		if (null == instance) {
			instance = new MapperManager();
		}
		return instance;
	}

	/**
	 * The steps must run in this order and each failure returns false. The copy step comes first
	 * because setParamToNmrFile fails when mapper.nmr is absent, and pointnum must be filled
	 * before it is used to size the d1 array.
	 */
	public boolean submitMapperExp(int subtype) {
		int status = NmrGlobal.getInstance().getSysStatus();
		// The log text ties status 1 to the idle state; any other status refuses the run before
		// any file is touched.
		if (status != 1) {
			NMRLog.error("The system status is not idle.");
			return false;
		}
		copyMapperFileIfNeed();

		MapperExpInfoParam mapperParam = new MapperExpInfoParam();
		// set up step 1: fill params
		if (!fillMapperParam(subtype, mapperParam)) {
			logger.error("Failed to fill mapper parameters");
			return false;
		}

		// step 2: set parameters to temp file(mapper.nmr)
		if (!setParamToNmrFile(mapperParam.pointnum)) {
			return false;
		}

		// Step 3. assemble the parameter and set mapper info to proxy

		ServiceReference ref = Activator.getOsgiContext().getServiceReference(
				IExpCommand.class.getName());
		if (ref == null) {
			return false;
		}
		IExpCommand commandService = (IExpCommand) Activator.getOsgiContext()
				.getService(ref);
		// The reference is still held here, so it is released before giving up.
		if (commandService == null) {
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}

		// SetPara, call command service to setup the params
		boolean submitted = commandService.submitMapperExp(mapperParam.subtype, mapperParam.initial,
				mapperParam.pointnum, mapperParam.initalAxialPos,
				mapperParam.startAxialPos, mapperParam.endAxialPos,
				mapperParam.code4OneCirle, mapperParam.zDistance4OneCircle);

		// Released after the call, whatever its result.
		Activator.getOsgiContext().ungetService(ref);

		return submitted;
	}

	/**
	 * Reads six required keys from the activity map as numbers and fills mapperParam. A missing
	 * key, an unparsable number or an out-of-range trajectory returns false; parse errors are
	 * caught and printed.
	 */
	boolean fillMapperParam(int subtype, MapperExpInfoParam mapperParam) {
		Map<String, String> magnetiParacMap = MagneticDataManager
				.getInstance().getActivityMap();
		if (magnetiParacMap == null || magnetiParacMap.isEmpty()) {
			logger.error("Failed to get magnetic parameter map.");
			return false;
		}

		if (!magnetiParacMap.containsKey("magnetcenter")
				|| !magnetiParacMap.containsKey("initialposition")
				|| !magnetiParacMap.containsKey("spacer")
				|| !magnetiParacMap.containsKey("offset")
				|| !magnetiParacMap.containsKey("trajectorylength")
				|| !magnetiParacMap.containsKey("pointsnumber")) {
			logger.error("The magnetic parameters are not enough.");
			return false;
		}
		try {
			double magnetCenter = Double.parseDouble(magnetiParacMap
					.get("magnetcenter"));
			double initialposition = Double.parseDouble(magnetiParacMap
					.get("initialposition"));
			double spacer = Double.parseDouble(magnetiParacMap.get("spacer"));
			double offset = Double.parseDouble(magnetiParacMap.get("offset"));
			double trajectorylength = Double.parseDouble(magnetiParacMap
					.get("trajectorylength"));
			int pointsnumber = Integer.parseInt(magnetiParacMap
					.get("pointsnumber"));

			// The trajectory [center+offset-L/2, center+offset+L/2] must fit inside the 100-unit
			// window that starts at initialposition-spacer. Example: initial 10 and spacer 20 give
			// the window [-10, 90]. Center 40, offset 0 and length 60 give [10, 70], which fits;
			// length 200 gives [-60, 140], so the error dialog opens.
			if (initialposition - spacer > magnetCenter + offset
					- trajectorylength / 2
					|| (initialposition - spacer + 100) < magnetCenter + offset
							+ trajectorylength / 2) {
				MessageDialog.openError(
						Display.getDefault().getActiveShell(),
						Messages.Table_Column_Error,
						"Measurement range is invalid, please make the trajectorylength valid");
				return false;
			}

			// Subtype 0 ignores the map's point count and uses the pointsNum field, 2 by default.
			if (subtype == 0) {
				pointsnumber = pointsNum;
			}

			mapperParam.subtype = subtype;
			mapperParam.initial = initMapper;
			mapperParam.initalAxialPos = initialposition;
			// With center 40, offset 0, spacer 20 and length 60, the start is 40+0+20-30 = 30 and
			// the end is 90.
			mapperParam.startAxialPos = magnetCenter + offset + spacer - 0.5
					* trajectorylength;
			mapperParam.endAxialPos = mapperParam.startAxialPos
					+ trajectorylength;
			mapperParam.pointnum = pointsnumber;
			// These two values are constants sent with every request; they are not read from the
			// map.
			mapperParam.code4OneCirle = 2000;
			mapperParam.zDistance4OneCircle = 2.5d;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Loads the selected sampling group's acquisition values into mapper.nmr. If the file is open
	 * as a workspace in NmrDataCenter, its in-memory acqupara set is edited and nothing is
	 * written. Otherwise the stored set from MagneticDataManager is adjusted and written to the
	 * file. In both cases d1 becomes an array of pointNum entries.
	 */
	public boolean setParamToNmrFile(int pointNum) {
		File mapperFile = new File(SystemPathManager.getMapperPath(),
				"mapper.nmr");
		if (!mapperFile.exists()) {
			logger.error("failed to get mapper.nmr file");
			return false;
		}

		NmrDataCenter dataCenter = NmrDataCenter.getInstance();
		// Backslashes become forward slashes before the ID is built, so the lookup uses one
		// separator style.
		NmrDataID nmrDataId = new NmrDataID(mapperFile.getAbsolutePath()
				.replace("\\", "/"), "");
		WorkSpace mapperWs = (WorkSpace) dataCenter.getNmrDataSet(nmrDataId);
		boolean wsIsOpened = true;

		// A null result means mapper.nmr is not open, which selects the file-writing branch below.
		if (mapperWs == null) {
			wsIsOpened = false;
		}

		ParameterSet acquActiveParaSet = null;
		Map<String, Map<String, String>> samplingMap = MagneticDataManager
				.getInstance().getSamplingMap();

		String selectGroup = null;
		Map<String, String> map;
		// "ParameterSet1" to "ParameterSet3" are checked. The first one whose "selection" is
		// "true" wins.
		for (int i = 1; i < 4; i++) {
			map = samplingMap.get("ParameterSet" + i);
			if ("true".equals(map.get("selection"))) {
				selectGroup = "ParameterSet" + i;
				break;
			}
		}

		// No ParameterSet with selection "true" means there is nothing to load.
		if (selectGroup == null) {
			logger.error("no parameterSet selected");
			return false;
		}

		// mapperWs is newest data!!
		if (wsIsOpened) {
			acquActiveParaSet = mapperWs.getParameterSet("acqupara");
			if (acquActiveParaSet == null) {
				logger.error("failed to get acquActiveParaSet from workspace");
				return false;
			}

			Parameter paramTemp = null;

			String value;

			// Only names listed in MAPPER_ACQU_PARAMS are copied. A missing or empty value leaves
			// the parameter unchanged, and so does a name the set lacks.
			for (String paramName : IMapperConstants.MAPPER_ACQU_PARAMS) {
				value = samplingMap.get(selectGroup).get(paramName);

				if (value == null || value.isEmpty()) {
					continue;
				}

				// sfrq has no parameter of its own here: its value goes to frqb, and frqo is reset
				// to 0.
				if ("sfrq".equals(paramName)) {
					paramTemp = acquActiveParaSet.getParameter("frqb");
					if (paramTemp != null) {
						paramTemp.setValueWithJS(value);
					}

					paramTemp = acquActiveParaSet.getParameter("frqo");
					if (paramTemp != null) {
						paramTemp.setValueWithJS(0);
					}
				} else {
					paramTemp = acquActiveParaSet.getParameter(paramName);
					if (paramTemp != null) {
						paramTemp.setValueWithJS(value);
					}
				}

			}

			setMapperWsAsArray(acquActiveParaSet, pointNum);
			return true;
		}

		// mapper.nmr's ws is not open
		acquActiveParaSet = MagneticDataManager.getInstance()
				.getAcqParamSetMap().get(selectGroup);

		// A selected group with no stored acquisition set fails here, before anything is written.
		if (acquActiveParaSet == null) {
			logger.error("failed get AcqParamSet named" + selectGroup);
			return false;
		}
		setMapperWsAsArray(acquActiveParaSet, pointNum);
		// write acquActiveParaSet to nmr file
		updateParameterSetInNmrFile(acquActiveParaSet, nmrDataId);

		return true;
	}

	/**
	 * Replaces d1 with pointNum copies of its current value, taking the first element if it is
	 * already an array, and sets array to "d1". With d1 = 0.5 and pointNum 3, d1 becomes [0.5,
	 * 0.5, 0.5]. Nothing changes if either parameter is absent, and exceptions are printed and
	 * swallowed.
	 */
	private void setMapperWsAsArray(ParameterSet acquActiveParaSet, int pointNum) {
		double d1 = 0.5;
		try {
			if (acquActiveParaSet.contains("d1")
					&& acquActiveParaSet.contains("array")) {
				Parameter para_d1 = acquActiveParaSet.getParameter("d1");
				Parameter para_array = acquActiveParaSet.getParameter("array");

				if (para_d1.IsArray()) {
					d1 = (double) ((List) para_d1.getArrayValue()).get(0);
				} else {
					d1 = para_d1.getDoubleValue();
				}

				List<Double> list_d1 = new LinkedList<Double>();
				for (int i = 0; i < pointNum; i++) {
					list_d1.add(d1);
				}

				para_d1.setValue(list_d1);
				para_array.setValue("d1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Write failures are only logged, so setParamToNmrFile still returns true after one.
	 */
	private void updateParameterSetInNmrFile(ParameterSet paraSet,
			NmrDataID id) {
		try {
			new WnmrOut().writeParameterSetInNmrFile(new File(id.filePath),
					id.treePath + "/acqupara", paraSet, false);
		} catch (Exception e) {
			logger.error("failed to save mapper params "
					+ paraSet.getName());
		}
	}

	private void copyMapperFileIfNeed() {
		if (checkMapperFile()) {
			copyMapperFile();
		}

	}

	/**
	 * Returns true when mapper.nmr must be copied: it is missing, or larger than 5000 KiB, in
	 * which case it is deleted first. Example: a 6,000,000-byte file gives 6000000/1024 = 5859,
	 * which is over 5000, so it is deleted and copied again. A null mapper path returns false, so
	 * nothing is copied.
	 */
	private boolean checkMapperFile() {
		File file = SystemPathManager.getMapperPath();
		if (file == null) {
			logger.error("failed to get mapper path");
			return false;
		}

		File mapperFile = new File(file, "mapper.nmr");
		boolean isCopy = false;
		if (!mapperFile.exists()) {
			isCopy = true;
		} else {
			if (mapperFile.length() / 1024 > 5000) {
				mapperFile.delete();
				isCopy = true;
			}
		}
		return isCopy;
	}

	/**
	 * Copies the bundled /resource/data/mapper.nmr into the mapper directory only when no file is
	 * already there, so an existing file is never overwritten.
	 */
	public void copyMapperFile() {
		File file = SystemPathManager.getMapperPath();
		if (file == null) {
			logger.error("failed to get mapper path");
			return;
		}
		File mapperFile = new File(file, "mapper.nmr");
		if (!mapperFile.exists()) {
			logger.debug("start to copy mapper.nmr file");
			ConfigFileManager.copyFileToSystemPath(Activator.class,
					"/resource/data/mapper.nmr", file.getAbsolutePath(), false);
			logger.debug("copy mapper.nmr file completed");
		}
	}

	/**
	 * Registers this object for codes 293 and 295. True means both calls succeeded; the first
	 * failure returns false at once.
	 */
	public boolean setMapperDataListener() {
		if (Activator.getOsgiContext() == null) {
			logger.error("osgi context is null");
			return false;
		}

		ServiceReference ref = Activator.getOsgiContext()
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("experiment control service reference is not found");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator
				.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			logger.error("experiment control service is not found");
			return false;
		}

		// add listener to mapperManager for the mapper frequency data (293)
		// and mapper error (295) callbacks
		if (!expCtrlService.addHttpDataListener(293, this)) {
			logger.error("failed to add http listener to mapperManagment");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}

		if (!expCtrlService.addHttpDataListener(295, this)) {
			logger.error("failed to add http listener to mapperManagment");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}

	/**
	 * Uses one removeHttpDataListener call that takes no code argument.
	 */
	public boolean removeMapperDataListener() {
		if (Activator.getOsgiContext() == null) {
			logger.error("osgi context is null");
			return false;
		}

		ServiceReference ref = Activator.getOsgiContext()
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("experiment control service reference is not found");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator
				.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			logger.error("experiment control service is not found");
			return false;
		}

		// remove listener from mapperManager
		if (!expCtrlService.removeHttpDataListener(this)) {
			logger.error("failed to remove http listener from mapperManagment");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}

	/**
	 * For 293, data holds the subtype and minor a list of four arrays: height, frequency, weight
	 * and angle. For 295, data holds an error number and minor a status. Other codes fall through
	 * and are ignored.
	 */
	@Override
	public void handleHttpData(int info, Object data, Object minor) {
		if (info == 293) {

			Integer subType = Integer.parseInt(String.valueOf(data));
			@SuppressWarnings("unchecked")
			List<Double[]> list = (List<Double[]>) minor;
			List<MagneticPoint> pointList = new LinkedList<MagneticPoint>();

			Double[] heightArr, freqArr, weightArr, angleArr;

			// An event without exactly four arrays, or with arrays of unequal length, is dropped
			// whole, and no data is updated.
			if (list.size() != 4) {
				logger.error("Invalid mapper frequency data, the actual sieze = "
						+ list.size());
				return;
			}

			heightArr = list.get(0);
			freqArr = list.get(1);
			weightArr = list.get(2);
			angleArr = list.get(3);

			if (heightArr.length != freqArr.length
					|| heightArr.length != weightArr.length
					|| heightArr.length != angleArr.length) {
				logger.error("length of mapper infomation is not equal");
				return;
			}

			MagneticPoint magPoint;
			Map<String, String> magnetiParacMap = MagneticDataManager
					.getInstance().getActivityMap();
			// spacer is needed to shift the heights, so without it the event is dropped. radius
			// falls back to 8.5 when absent.
			if (!magnetiParacMap.containsKey("spacer")) {
				NMRLog.error("No parameter spacer");
				return;
			} else {

				float radius = 8.5f;

				if (magnetiParacMap.containsKey("radius")) {
					radius = Float.parseFloat(magnetiParacMap.get("radius"));
				}

				float spacer = Float.parseFloat(magnetiParacMap.get("spacer"));

				float zHeight;
				double freq;
				double centerFreq;
				int weight;
				float angle;

				// The first point's frequency is the reference. Each frequency becomes its offset
				// from the reference times 1E6, so 400.0 and 400.000002 give 0 and about 2.
				// Heights are reduced by spacer, and an empty array makes this read throw.
				centerFreq = freqArr[0];

				for (int i = 0; i < heightArr.length; i++) {
					zHeight = heightArr[i].floatValue() - spacer;
					freq = (freqArr[i] - centerFreq) * 1E6;
					weight = weightArr[i].intValue();
					// A warning is logged only when the last point's weight is zero, and that
					// point is still added.
					if (i == heightArr.length - 1 && weight == 0) {
						NMRLog.warn(Messages.Warnning_Invalid_Point);
					}
					angle = angleArr[i].floatValue();

					magPoint = new MagneticPoint(zHeight, angle, radius, 0,
							freq, weight);
					pointList.add(magPoint);
				}
				// The reference frequency is scaled by 1E6 too before it is passed on.
				MagneticDataManager.getInstance().updateMapperData(pointList,
						subType, centerFreq * 1E6);
				return;
			}
		}

		if (info == 295) {
			int errorNo = Integer.valueOf(String.valueOf(data));
			int status = Integer.valueOf(String.valueOf(minor));
			// Only status 1 stops the running experiment and logs a message. The error number
			// chooses the message, and an unknown number is bound into a generic one.
			if (status == 1) {
				stopCurrentExp();
				switch (errorNo) {
				case IMapperConstants.ERROR_SENSOR_UNCONNECTED:
					NMRLog.error("Mapper:" + Messages.Error_Sensor_Unconnected);
					break;
				case IMapperConstants.ERROR_ENCODER_ERROR:
					NMRLog.error("Mapper:" + Messages.Error_Encoder_Error);
					break;
				case IMapperConstants.ERROR_CNNOTREACH_TARGETPOSITION:
					NMRLog.error("Mapper:"
							+ Messages.Error_Cannotreach_TargetPosition);
					break;
				case IMapperConstants.ERROR_MOTOR_STUCK:
					NMRLog.error("Mapper:" + Messages.Error_Motor_Stuck);
					break;
				case IMapperConstants.ERROR_POSITION_OUTOFRANGE:
					NMRLog.error("Mapper:"
							+ Messages.Error_Position_OutofRange);
					break;
				default:
					NMRLog.error("Mapper:"
							+ NLS.bind(Messages.Error_Unknown_ErrorNo, errorNo));
					break;
				}
			}
		}

	}

	/**
	 * Returns false only if the service cannot be obtained; the forwarded call has no result to
	 * check.
	 */
	public boolean setMapperTargetCodeValue(int codeValue) {
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(
				IExpCtrlInterf.class.getName());
		if (ref == null) {
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator
				.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		expCtrlService.mapperSetTargetCodeValue(codeValue);
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}

	/**
	 * Works like submitMapperExp, but fills no mapper parameters: d1 is set for one point and
	 * mapper.nmr is submitted through IExpCommand.submit. Each list holds one entry: type 0, the
	 * file path and in-file path "/".
	 */
	public boolean submitExp() {
		int status = NmrGlobal.getInstance().getSysStatus();
		if (status != 1) {
			NMRLog.error("The system status is not idle.");
			return false;
		}
		copyMapperFileIfNeed();

		// step 2: set parameters to temp file(mapper.nmr)
		if (!setParamToNmrFile(1)) {
			return false;
		}
		File file = SystemPathManager.getMapperPath();
		if (file == null) {
			logger.error("failed to get mapper path");
			return false;
		}
		File mapperFile = new File(file, "mapper.nmr");

		List<Integer> type = new LinkedList<Integer>();
		List<String> nmrFilePathList = new LinkedList<String>();
		List<String> inFilePathList = new LinkedList<String>();

		type.add(0);
		nmrFilePathList
				.add(mapperFile.getAbsolutePath().replace("\\", "/"));
		inFilePathList.add("/");

		ServiceReference ref = Activator.getOsgiContext().getServiceReference(
				IExpCommand.class.getName());
		if (ref == null) {
			return false;
		}
		IExpCommand commandService = (IExpCommand) Activator.getOsgiContext()
				.getService(ref);
		if (commandService == null) {
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}

		// The reference is released on failure here and on success below.
		if (!commandService.submit(type, nmrFilePathList, inFilePathList, 0, 0,
				false, -1)) {
			Activator.getOsgiContext().ungetService(ref);
			logger.error("Failed to submit experiment (" + mapperFile.getName()
					+ ")");
			return false;
		}
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}

	/**
	 * Also called by the 295 handler when status is 1. True means only that the command service
	 * was reached and called.
	 */
	public boolean stopCurrentExp() {
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(
				IExpCommand.class.getName());
		if (ref == null) {
			return false;
		}
		IExpCommand commandService = (IExpCommand) Activator.getOsgiContext()
				.getService(ref);
		if (commandService == null) {
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}

		commandService.aa();
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}
	
	/**
	 * Asks the license service for the Mapper module state. States 6, 4 and 1 return true. State 0
	 * and every other state show the module name and state text in a prompt and return false. The
	 * text is logged at debug level in each case.
	 */
	public boolean checkLicense(){
		if(Activator.getOsgiContext()==null){
			logger.error("Activator.getOsgiContext() == null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext()
				.getServiceReference(IRegistLicense.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return false;
		}
		IRegistLicense licenseService = (IRegistLicense) Activator.getOsgiContext().getService(ref);
		if (licenseService == null) {
			Activator.getOsgiContext().ungetService(ref);
			logger.error("licenseService == null");
			return false;
		}
		int acqState = licenseService.getModuleState(ParamRegist.moduleType.Mapper);
		String information = licenseService.getStateInfo(ParamRegist.moduleType.Mapper, acqState);
		String popupInfo = ParamRegist.moduleType.Mapper.toString() + information;
		if(acqState == 6){
			logger.debug(popupInfo);
			return true;
		}else if (acqState == 0) {
			logger.debug(popupInfo);
			
			MessageDialog.openInformation(MagnetViewUtil.getShell(), Messages.Title_Prompt, popupInfo);
			return false;
		} else if (acqState == 4
				|| acqState == 1) {
			logger.debug(popupInfo);
			return true;
		} else{
			logger.debug(popupInfo);

			MessageDialog.openInformation(MagnetViewUtil.getShell(), Messages.Title_Prompt, popupInfo);
			return false;
		}
	}

	public int getPointsNum() {
		return pointsNum;
	}

	public void setPointsNum(int pointsNum) {
		this.pointsNum = pointsNum;
	}

	public boolean isInitMapper() {
		return initMapper;
	}

	public void setInitMapper(boolean initMapper) {
		this.initMapper = initMapper;
	}

	public float getDeltaElectricity() {
		return deltaElectricity;
	}

	public void setDeltaElectricity(float deltaElectricity) {
		this.deltaElectricity = deltaElectricity;
	}

}
