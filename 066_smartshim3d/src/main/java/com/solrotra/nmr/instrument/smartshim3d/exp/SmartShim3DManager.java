/*
 * Relays a 3D gradient-shimming workflow between the UI and an experiment control service that it
 * looks up through the OSGi context. Outgoing requests (start, stop, map queries, default map)
 * look up the service through checkExpCtrlService, call it and then release the reference.
 * Incoming data reaches handleHttpData keyed by an integer code. Most branches are queued onto the
 * SWT display thread, where they parse strings into float grids, update SmartShim3DParamManager or
 * patch the si parameter of gradshim3d.nmr. Parsed grids stay in fields so updateCanvas and
 * updateChar can resend them to the one registered listener. The isResponsed and isExpFinished
 * flags record experiment status that arrives with code 21.
 */
package com.solrotra.nmr.instrument.smartshim3d.exp;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.ConfigFileManager;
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
import com.solrotra.nmr.instrument.smartshim3d.Activator;
import com.solrotra.nmr.instrument.smartshim3d.language.Messages;
import com.solrotra.nmr.instrument.smartshim3d.param.SmartShim3DParamManager;
import com.solrotra.nmr.instrument.smartshim3d.pref.SmartShim3DPrefManage;
import com.solrotra.nmr.instrument.smartshim3d.pref.SmartShim3DPrefUtil;
import com.solrotra.nmr.instrument.smartshim3d.view.listener.SmartShim3DDataListener;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.diagram.handlers.OpenEditorHandler;
import com.solrotra.nmr.process.workspace.helper.OpenNmrEditorHelper;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Acts as the callback object for the experiment control service, so every registration and
 * removal passes this instance rather than a separate listener.
 */
public class SmartShim3DManager implements IHttpDataListener
{
	/**
	 * logger
	 */
	private static Logger logger =LoggerFactory.getLogger(SmartShim3DManager.class);
	/**
	 * Shared by all callers through getInstance, so the listener, cached grids and status flags
	 * are process-wide.
	 */
	private static SmartShim3DManager instance = null;
	/**
	 * Holds the reference from the latest checkExpCtrlService lookup; each caller releases it with
	 * ungetService after using expCtrlService.
	 */
	private ServiceReference serviceRef = null;
	/**
	 * Null whenever the latest lookup failed at any step, so callers only need to test this field
	 * before using the service.
	 */
	private IExpCtrlInterf expCtrlService = null;
	
	/**
	 * Single receiver of grid updates; updateData is called with mode 0 for the chart grid and
	 * mode 1 for the before/after pair.
	 */
	private SmartShim3DDataListener listener = null;

	/**
	 * Built from code 51 data as nx by ny grids, either 4x4 or 8x8, and replaced whole on each
	 * valid message.
	 */
	private float[][] befCanvas = null;
	private float[][] aftCanvas = null;
	/**
	 * Last grid received with code 100, kept so updateChar can resend it to a newly set listener.
	 */
	private float[][] chartData = null;
	/**
	 * Written only by the code 21 branch of handleHttpData through the setters below.
	 */
	private boolean isExpFinished = false;
	/**
	 * Cleared at the start of startGradShim3D, so a true value means a code 21 message arrived
	 * after the latest start request.
	 */
	private boolean isResponsed = false;
	
	
	/**
	 * singleton
	 * @return
	 */
	public static SmartShim3DManager getInstance(){
		// Created on first use; later calls return the same object.
		if(instance == null)
		{
			instance = new SmartShim3DManager();
		}
		return instance;
	}
	
	/**
	 * Registers this manager, not the passed listener, for codes 51, 52, 7, 21 and 274. It looks
	 * up the service itself instead of calling checkExpCtrlService, so serviceRef and
	 * expCtrlService are left as they are. A missing context, reference or service stops the
	 * method before any registration. A failed registration is only logged, and the remaining
	 * codes are still registered.
	 */
	public void setGradShim3DDataListener(IHttpDataListener httplistener){
		if(Activator.getOsgiContext() == null){
			logger.error("context == null");
			return;
		}
		
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null){
			logger.error("ref == null");
			return;
		}
		
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)Activator.getOsgiContext().getService(ref);
		if(expCtrlService == null){
			logger.error("expCtrlService == null");
			return;
		}
		
		if(expCtrlService.addHttpDataListener(51, this) == false){
			logger.error("failed to addHttpDataListener");
		}
		
		if(expCtrlService.addHttpDataListener(52, this) == false){
			logger.error("failed to addHttpDataListener");
		}
		
		if(expCtrlService.addHttpDataListener(7, this) == false){
			logger.error("add UIFID httpdatalistener failed");
		}
		if (expCtrlService.addHttpDataListener(21, this) == false) {
			logger.error("add UIFID httpdatalistener failed");
		} 
		
		if (expCtrlService.addHttpDataListener(274, this) == false) {
			logger.error("add UIFID httpdatalistener failed");
		} 
		
		
		// Releases the use taken by getService above, after all registrations have been attempted.
		Activator.getOsgiContext().ungetService(ref);
	}
	
	/**
	 * Returns false when the service cannot be found or when the stop call reports failure; the
	 * reference is released after the call whichever way it ends.
	 */
	public boolean stopSmartShim3D()
	{
		checkExpCtrlService();
		if(null == expCtrlService)
		{
			logger.error("failed to get experiment control service.");
			return false;
		}
		
		if(false == expCtrlService.stopSmartShim3D())
		{
			Activator.getOsgiContext().ungetService(serviceRef);
			logger.error("failed to stop make grad map 3d and shim .");
			
			return false;
		}
		Activator.getOsgiContext().ungetService(serviceRef);
		
		return true;
	}
	
	/**
	 * Resolves the context, then the reference, then the service, and sets both fields together.
	 * Any null along that chain leaves both fields null. Each successful call takes a service use
	 * through getService, so each caller pairs it with one ungetService on serviceRef.
	 */
	private void checkExpCtrlService()
	{
		if(null == Activator.getOsgiContext())
		{
			this.serviceRef = null;
			this.expCtrlService = null;
		}
		else
		{
			ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
			if(null == ref)
			{
				this.serviceRef = null;
				this.expCtrlService = null;
			}
			else
			{
				IExpCtrlInterf expService = (IExpCtrlInterf)Activator.getOsgiContext().getService(ref);
				if(null == expService)
				{
					this.serviceRef = null;
					this.expCtrlService = null;
				}
				else
				{
					this.serviceRef = ref;
					this.expCtrlService = expService;
				}
			}
		}
	}

	@Override
	public void handleHttpData(int info, final Object data, final Object minor) {
		// Code 100 carries a ready float[][] in data; it is cached in chartData and pushed with
		// mode 0.
		if (info == 100) {
			logger.debug("handle grad shim 3d data " + info);
			// Queued with asyncExec so the cached fields and the listener are touched only on the
			// display thread; handleHttpData itself returns at once.
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					if(null != data){
						chartData = (float[][]) data;
						if(null != listener){
							listener.updateData(data, null, 0);
						}
					}else{
						logger.error("Failed to handle 3D gradient field map data.");
					}
				}
			});
		} else if (info == 51) {
			logger.debug("handle grad shim 3d data " + info);
			
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					// Code 51 carries two underscore-joined value lists, before in data and after
					// in minor. Lists of unequal length are dropped without a log.
					if (null != data && null != minor) {
						String[] before = String.valueOf(data).split("_");
						String[] after = String.valueOf(minor).split("_");
						if(before.length != after.length){
							return;
						}else{
							// Only 16 values (4x4) or 64 values (8x8) go on; any other count
							// returns before the cached canvases are touched.
							int nx = 4;
							int ny = 4;
							if(before.length == 16){
								nx = 4;
								ny = 4;
							}else if(before.length == 64){
								nx = 8;
								ny = 8;
							}else{
								return;
							}
							
							// The fields are replaced with new arrays before parsing, so the
							// listener and updateCanvas see the new grids from here on.
							befCanvas = new float[nx][ny];
							aftCanvas = new float[nx][ny];
							
							
							// Fills row-major: with 16 values, befCanvas[1][0] takes before[4] and
							// befCanvas[3][3] takes before[15].
							int index = 0;
							for(int i = 0; i < nx; i++){
								for(int j = 0; j < ny; j++){
									// A token that is not a number throws NumberFormatException
									// inside the runnable, after the new arrays have already been
									// assigned to the fields.
									befCanvas[i][j] = Float.parseFloat(before[index]);
									aftCanvas[i][j] = Float.parseFloat(after[index]);
									index++;
								}
							}
							
							if(null != listener){
								listener.updateData(befCanvas, aftCanvas, 1);
							}
						}
					} else {
						logger.error("lsfrq data is null.");
					}
			}});
		} else if (info == 52) {
			// Code 52 carries a field-map path in data. Only its last segment is kept, both in
			// SmartShim3DParamManager and in the listener.
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {	
					String path = String.valueOf(data);
					// The regex "\\\\" matches one backslash, so "C:\maps\map01" becomes
					// "C:/maps/map01", and the substring below gives "map01". A path with no slash
					// is kept whole, because lastIndexOf returns -1.
					path = path.replaceAll("\\\\", "/");
					path = path.substring(path.lastIndexOf("/") + 1);
					SmartShim3DParamManager.getInstance().setCurrFieldMapPath(path);;
					
					if(null != listener){
						listener.updatePath(path);
					}
				}
			});
		} else if (info == 7) {
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					logger.debug("handle fid data " + info);
					String fidDataPath = (String) data;
					// Code 7 data has the form "nmrFilePath|inFilePath"; the pipe is escaped
					// because split takes a regex. Fewer than two parts ends handling.
					String[] path = fidDataPath.split("\\|");
					if(path.length < 2){
						logger.error("data path is invalid");
						return;
					}
					
					File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
					if (autoPath == null) {
						logger.error("autoPath == null");
						return;
					}
					String nmrFilePath = autoPath.getAbsolutePath() + "/gradshim3d.nmr";
					// Returns only when the file path differs from the auto directory's
					// gradshim3d.nmr and, in the same message, the in-file path differs from
					// "Gradient Shimming 3D"; a match on either one lets handling continue.
					if(!path[0].equals(nmrFilePath) && !path[1].equals("Gradient Shimming 3D")){
						return;
					}
					
					// For this code minor carries a FidInfoParam, which supplies the point count
					// written to si below.
					FidInfoParam fidInfo = (FidInfoParam) minor;
					logger.debug("fid data from drx" + (fidInfo.drxIndex + 1) + ", fid index: " + fidInfo.fidIndex);
					
					//添加是否保存数据判断
					if(fidInfo.traceNo < 0){
						logger.debug("current fid is dummy scan, need not write fid to disk");
						return;
					}
					
					// Both updates below need an existing regular file; a directory or a missing
					// path ends handling here.
					File nmrFile = new File(path[0]);
					if(!nmrFile.exists() || !nmrFile.isFile()){
						return;
					}
					
					WnmrOut out = new WnmrOut();
					NmrDataID id = new NmrDataID(path[0], path[1]);
					// The in-memory update happens only when the data center already holds this
					// file as a WorkSpace; otherwise only the file on disk is changed.
					NmrDataSet dataSet = NmrDataCenter.getInstance().getNmrDataSet(id);
					WorkSpace workSpace = null;
					if(dataSet instanceof WorkSpace){
						workSpace = (WorkSpace) dataSet;
					}
					if(null != workSpace){
						ParameterSet processParams = workSpace.getParameterSet(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC);
						// An existing si takes the FID point count. A missing one is created as an
						// integer from 32 to 10000000 with trigger "_si()" and is added only if
						// the factory returns a parameter.
						if(processParams.contains("si")){
							//update processparam
							processParams.getParameter("si").setValue(Integer.valueOf(fidInfo.pointNum), true, true);
						}else{
							// LinkedHashMap keeps the attributes in insertion order: min, max,
							// allowArray.
							LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
							attributes.put("min", "32");
							attributes.put("max", "10000000");
							attributes.put("allowArray", "false");
							String trigger = "_si()";
							Parameter parameter = ParameterFactory.creatParameter(
									"integer", 
									"si", 
									String.valueOf(fidInfo.pointNum),
									attributes,
									null,
									trigger);
							if(parameter != null)
							{
								processParams.addParameter(parameter);
							}
						}
					}
					
					try {
						// In the file's procparas group, an existing si is set to the FID point
						// count and written back. A missing si is created from the FID point
						// count. HDF read or write errors are logged and handling continues.
						ParameterSet pSet = new WnmrIn().readParamSetInNmrFile(nmrFile, path[1] + "/procparas", NmrUser.nmrfilePasswd, false);
						if(pSet.contains("si")){
							Parameter siParameter = pSet.getParameter("si");
							siParameter.setValue(Integer.valueOf(fidInfo.pointNum), true, true);
							out.writeParameterInNmrFile(nmrFile, path[1] + "/procparas", siParameter, true);
						}else{
							LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
							attributes.put("min", "32");
							attributes.put("max", "10000000");
							attributes.put("allowArray", "false");
							String trigger = "_si()";
							Parameter parameter = ParameterFactory.creatParameter(
									"integer", 
									"si", 
									String.valueOf(fidInfo.pointNum),
									attributes,
									null,
									trigger);
							out.writeParameterInNmrFile(nmrFile, path[1] + "/procparas", parameter, true);
						}
					} catch (HDFException e1) {
						logger.error(e1.getMessage());
					}

					logger.debug("nmrFile " + nmrFile.getAbsolutePath() + " inFilePath " + path[1]);
					// saveFlag only affects logging here; this branch writes no FID data itself.
					if (!fidInfo.saveFlag) {
						logger.error("There is no need to save fid data to nmr file");
					}
				}
			});
		} else if (info == 21) {
			// Code 21 runs on the calling thread, not through asyncExec. data must be a String[]
			// of exactly five entries: index 2 is the experiment type and index 4 the finished
			// flag.
			String[] expInfos = (String[]) data;
			if (expInfos.length != 5) {
				logger.error("exp info is invalid. exp info length:" + expInfos.length);
				return;
			}
			
			String expType = expInfos[2];
			// Boolean.valueOf yields true only for "true" in any letter case; any other text,
			// including null, counts as not finished.
			boolean isFinished = Boolean.valueOf(expInfos[4]);
			// Type "9" is recorded only while unfinished, but type "10" is recorded either way;
			// for example {.., .., "10", .., "true"} sets responsed and finished both to true.
			if (expType.equals(String.valueOf(9)) && isFinished == false){
				setResponsed(true);
				setExpFinished(isFinished);
			}
			
			if (expType.equals(String.valueOf(10))){
				setResponsed(true);
				setExpFinished(isFinished);
			}
		} else if (info == 274){
			logger.debug("handle 3d current field datas " + info);
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run(){
					// Code 274 carries a parameter map with startpoint and endpoint in data, and a
					// map whose currField entry is a comma-joined value list in minor.
					if (null == data || null == minor) {
						logger.error("The current field map  is invalid");
						return;
					} else {
						Map<String, String> params = (Map<String, String>)data;
						Map<String, String> currFiledield = (Map<String, String>)minor;
						if(params == null || params.isEmpty() || currFiledield == null || currFiledield.isEmpty()){
							logger.error("The current field map  is invalid");
							NMRLog.error("The current field map  is invalid");
							return;
						}
						
						if(currFiledield.get("currField") == null){
							return;
						}
						String[] datas = currFiledield.get("currField").split(",");
						// nz is the inclusive point count: startpoint 0 and endpoint 15 give 16.
						// If endpoint is one less than startpoint, nz is 0 and the modulo below
						// throws ArithmeticException. A missing key makes parseInt throw.
						int nz = Integer.parseInt(params.get("endpoint")) - Integer.parseInt(params.get("startpoint")) +1;
						// Rows are datas.length / nz: 64 values with nz 16 give a 4 by 16 grid
						// read row-major. A count that nz does not divide is dropped without a
						// log.
						if(datas.length % nz == 0){
							float[][] mapDatas = new float[datas.length/nz][nz];
							for(int i = 0; i < mapDatas.length; i++){
								for(int j = 0; j < nz; j++){
									mapDatas[i][j] = Float.parseFloat(datas[i * nz + j]);
								}
							}
							
							// Unlike the other codes, this grid goes to SmartShim3DParamManager
							// with its update flag raised, not to the listener.
							SmartShim3DParamManager.getInstance().setCurrFiledDatas(mapDatas);
							SmartShim3DParamManager.getInstance().setUpdateMapData(true);
						}
					}

				}
			});
		}
	}

	/**
	 * Replaces the single listener; with null, pushes are skipped and updateCanvas and updateChar
	 * only log.
	 */
	public void setListener(SmartShim3DDataListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Resends the last before/after grids with mode 1; it does nothing useful until a valid code
	 * 51 message has arrived.
	 */
	public void updateCanvas(){
		if(null == befCanvas || null == aftCanvas){
			logger.error("get canvas data failed!");
			return;
		}
		
		if(null != listener){
			listener.updateData(befCanvas, aftCanvas, 1);
		}else{
			logger.error("the Grad Shim 3D View is disposed.");
		}
	}
	/**
	 * Resends the last code 100 grid with mode 0.
	 */
	public void updateChar(){
        if(null == chartData){
            logger.error("get chart data failed!");
            return;
        }
        
        if(null != listener){
            listener.updateData(chartData, null, 0);
        }else{
            logger.error("the Grad Shim 3D View is disposed.");
        }
    }
	
	/**
	 * Reads every setting from SmartShim3DParamManager and starts with showMap set to true; it
	 * returns false if the auto directory cannot be resolved or the start fails.
	 */
	public boolean startMakeGrad3DMapAndShim() {
		File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
		if (autoPath == null) {
			logger.error("autoPath == null");
			return false;
		}

		String nuclear = SmartShim3DParamManager.getInstance().getNucleus();

		String beforeValue = SmartShim3DParamManager.getInstance().getBeforeGshimParams();
		String afterValue = SmartShim3DParamManager.getInstance().getAfterGshimParams();
		String evalueateValue = SmartShim3DParamManager.getInstance().getEvalMethod();
		boolean needMake = SmartShim3DParamManager.getInstance().isMakeMap();
		boolean isOptimize =  SmartShim3DParamManager.getInstance().isOptimize();
		boolean isAutoLock =  SmartShim3DParamManager.getInstance().isAutoLock();
		
		//send smartshim 3d command
		if(startGradShim3D(isOptimize, true, needMake, beforeValue, afterValue, evalueateValue, isAutoLock, nuclear) == false){
			logger.error("failed to send smart shim 3d command");
			return false;
		}
		
		return true;
	}

	/**
	 * Checks system state, channels and permissions, builds the shim parameter arrays and tuning
	 * settings, makes sure the template file is present, then sends one start command. Each
	 * failing check returns false before anything is sent.
	 */
	protected boolean startGradShim3D(boolean isOptimize, boolean showMap, boolean needMakeMap, String beforeText, String afterText, String evaluateType, boolean needAutoLock, String nuclear) {
 		
		// Cleared before sending, so only a code 21 message that arrives after this request can
		// set it back to true.
		getInstance().setResponsed(false);
		
		// Starts only when the global system status is 1, the state the log calls idle.
		if (NmrGlobal.getInstance().getSysStatus() != 1) {
			logger.error("smart shim 3d should be started when system is in idle status!");
			NMRLog.error(Messages.SmartShim3DManager_Error_SmartShim3D_Started_When_Idle);
			return false;
		}
		
		//only warn when the solvent is neither H2O+D2O nor D2O
		String solvent = NmrGlobal.getInstance().getSolvent();
		// Any other solvent only produces a warning; the start goes on, and the solvent is passed
		// to the service unchanged.
		if(!solvent.equals("H2O+D2O") && !solvent.equals("D2O")){
			NMRLog.warn("Current solvent is neither H2O+D2O nor D2O");
		}
		
		
		String channels = SmartShim3DParamManager.getInstance().getShimChannels();
		
		String[] gshimpara = null;
		String[] gshimValues = null;
		
		Map<String, Parameter> gshimparas = SmartShim3DParamManager.getInstance().getShimParams();
		ParameterSet pSet = SysParameters.getInstance().getGroup("shim");
		// When a map is made, each underscore-separated shim channel must exist in the system
		// "shim" group: "z1_z2_x" checks three names, and the first absent one aborts. An empty
		// channel string or a missing group skips the check.
		if(needMakeMap){
			if(null == channels || channels.isEmpty()
					|| null == pSet){
				
			}else{
				String[] channelArr = channels.split("_");
				for(int i = 0; i < channelArr.length; i++){
					if(!pSet.contains(channelArr[i])){
						logger.error(channelArr[i] + " channel not exist,please check system channel config");
						return false;
					}
				}
			}
			
			// Without optimisation every shim parameter is sent, as parallel name and value arrays
			// in map iteration order. With optimisation only fovx and fovy are sent, and only when
			// both are present; otherwise both arrays stay null.
			if(!isOptimize){
				if(gshimparas != null){
					int i = 0;
					gshimpara = new String[gshimparas.keySet().size()];
					gshimValues = new String[gshimparas.keySet().size()];
					for(java.util.Map.Entry<String,Parameter> entry : gshimparas.entrySet()){
						String key = entry.getKey().toString();
						Parameter param = entry.getValue();
						String value = param.getValue().toString();
						gshimpara[i] = key;
						gshimValues[i] = value;
						i++;
					}
				}
			}else{
				if(null == gshimparas || !gshimparas.containsKey("fovx") || !gshimparas.containsKey("fovy")){
				}else{
					gshimpara = new String[]{"fovx","fovy"};
					gshimValues = new String[]{gshimparas.get("fovx").getStringValue(),gshimparas.get("fovy").getStringValue()};
				}
			}
		}  else {
			// Without map making, the arrays come from the stored name and value lists. The
			// channels are replaced by the map channels, which get the same existence check, and
			// this replaced value is what the command carries.
			if (!isOptimize) {
				gshimpara = SmartShim3DParamManager.getInstance().getParams();
				gshimValues = SmartShim3DParamManager.getInstance().getValues();
			}
			channels = SmartShim3DParamManager.getInstance().getMapChannels();
			if(null == channels || channels.isEmpty()
					|| null == pSet){
				
			}else{
				String[] channelArr = channels.split("_");
				for(int i = 0; i < channelArr.length; i++){
					if(!pSet.contains(channelArr[i])){
						logger.error(channelArr[i] + " channel not exist,please check system channel config");
						return false;
					}
				}
			}
			
		}

		String gshim3dPath = "";
		String searchshimpath = "";
		String alockNmrFilePath = "";
		
		File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
		if (autoPath == null) {
			logger.error("autoPath == null");
			return false;
		}
		
		// The three files share the auto directory, and separators are normalised to forward
		// slashes before use.
		gshim3dPath = autoPath.getAbsolutePath() + "/gradshim3d.nmr";
		searchshimpath = autoPath.getAbsolutePath() + "/searchshim.nmr";
		alockNmrFilePath = autoPath.getAbsolutePath() + "/autolock.nmr";
		
		gshim3dPath = gshim3dPath.replace("\\", "/");
		searchshimpath = searchshimpath.replace("\\", "/");
		alockNmrFilePath = alockNmrFilePath.replace("\\", "/");

		
		File gshim3dFile = new File(gshim3dPath);
		boolean isCopy = false;
		if(gshim3dFile.exists()){
			// Integer division means the file is replaced once it reaches 5001 KiB: 5,121,024
			// bytes gives 5001, which passes the check, while 5,120,000 bytes gives exactly 5000,
			// which does not.
			if(gshim3dFile.length() / 1024 > 5000L){
				gshim3dFile.delete();
				isCopy = true;
			}
		}else{
			isCopy = true;
		}
		
		if(isCopy == true){
			// The bundled template is chosen by console type and copied in when the file was
			// missing or was just deleted.
			final String consoleType = NMRGlobal.getInstance().isQ2ConsoleVersion()?"Q2":"Q1";
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/" + consoleType + "/data/gradshim3d.nmr", autoPath.getAbsolutePath(), false);
		}
		
		String nmrFilePath = gshim3dPath;
		String inFilePath = "/";
		String searchInFilePath = "/";
		String aLockInFilePath = "/";

		// Tuning before the map runs unless the text is empty or "off"; when it runs, the Search
		// Shimming permission is required.
		boolean needTuneBefore = !beforeText.equals("") && !beforeText.equals("off");
		SearchShimParam tuneParamBefore = new SearchShimParam();
		if(needTuneBefore){
			if (!UserPermissionsUtil.hasPermissions("Search Shimming"))
			{
				logger.error(UserPermissionsUtil.getPermisLog());
				logger.error("Permission required for Search Shimming");
				UILogs.error("Permission required for Search Shimming");
				return false;
			}
			
			tuneParamBefore.evaluateType = evaluateType;
			tuneParamBefore.shimCoils = beforeText;
			tuneParamBefore.shimType = "tuning";
			
			// The three preference lists must have equal sizes because a single index into the
			// coils list selects the entries from the other two.
			LinkedList<String> coils = SmartShim3DPrefUtil.changeStringToList(SmartShim3DPrefManage.getInstance().getBeforeShimCoils());
			LinkedList<String> iterations = SmartShim3DPrefUtil.changeStringToList(SmartShim3DPrefManage.getInstance().getBeforeIterations());
			LinkedList<String> steps = SmartShim3DPrefUtil.changeStringToList(SmartShim3DPrefManage.getInstance().getBeforeSteps());
			
			if(coils == null || 
					iterations == null ||
					steps == null ||
					coils.size() != iterations.size() ||
					coils.size() != steps.size()){
				logger.error("shim coils,iterations,steps is invalid");
				return false;
			}
			
			String iteration = "";
			String step = "";
			// Coil sets not found in the preferences get defaults with one entry per coil:
			// "z1_z2_z3" gives iterations "4_4_4" and steps "40_40_40".
			int index = coils.indexOf(beforeText);
			if(index <= -1){
				int size = beforeText.split("_").length;
				iteration = "4";
				step = "40";
				for(int j = 0; j < size - 1; j++){
					iteration = iteration + "_" + "4";
					step = step + "_" + "40";
				}
			}else{
				iteration = iterations.get(index);
				step = steps.get(index);
			}
			tuneParamBefore.iterations = iteration;
			tuneParamBefore.tuneSteps = step;
		}

		// Mirrors the before-tuning setup, using the after-shim preference lists.
		boolean needTuneAfter = !afterText.equals("") && !afterText.equals("off");
		SearchShimParam tuneParamAfter = new SearchShimParam();
		if(needTuneAfter){
			if (!UserPermissionsUtil.hasPermissions("Search Shimming"))
			{
				logger.error(UserPermissionsUtil.getPermisLog());
				logger.error("Permission required for Search Shimming");
				UILogs.error("Permission required for Search Shimming");
				return false;
			}
			
			tuneParamAfter.evaluateType = evaluateType;
			tuneParamAfter.shimCoils = afterText;
			tuneParamAfter.shimType = "tuning";
			
			LinkedList<String> coils = SmartShim3DPrefUtil.changeStringToList(SmartShim3DPrefManage.getInstance().getAfterShimCoils());
			LinkedList<String> iterations = SmartShim3DPrefUtil.changeStringToList(SmartShim3DPrefManage.getInstance().getAfterIterations());
			LinkedList<String> steps = SmartShim3DPrefUtil.changeStringToList(SmartShim3DPrefManage.getInstance().getAfterSteps());
			
			if(coils == null || 
					iterations == null ||
					steps == null ||
					coils.size() != iterations.size() ||
					coils.size() != steps.size()){
				logger.error("shim coils,iterations,steps is invalid");
				return false;
			}
			
			String iteration = "";
			String step = "";
			int index = coils.indexOf(afterText);
			if(index <= -1){
				int size = afterText.split("_").length;
				iteration = "4";
				step = "40";
				for(int j = 0; j < size - 1; j++){
					iteration = iteration + "_" + "4";
					step = step + "_" + "40";
				}
			}else{
				iteration = iterations.get(index);
				step = steps.get(index);
			}
			tuneParamAfter.iterations = iteration;
			tuneParamAfter.tuneSteps = step;
		}

		// The Lock Control permission is checked whenever auto lock was asked for, even when it is
		// dropped below because after-tuning already evaluates by LockLevel.
		if(needAutoLock){
			if (!UserPermissionsUtil.hasPermissions("Lock Control"))
			{
				logger.error(UserPermissionsUtil.getPermisLog());
				logger.error("Permission required for Lock Control");
				UILogs.error("Permission required for Lock Control");
				return false;
			}
			
			if(needTuneAfter && evaluateType.equals("LockLevel")){
				needAutoLock = false;
			}
		}
		
		// nx and ny are read here, so startSmartShim3DCommand stores its grid size before calling
		// this method.
		String mapPath = SmartShim3DParamManager.getInstance().getCurrFieldMapPath();
		int nx = SmartShim3DParamManager.getInstance().getNx();
		int ny = SmartShim3DParamManager.getInstance().getNy();
		
		boolean isOptConvcompensate = SmartShim3DParamManager.getInstance().isOptConvcompensate();
		// The service is looked up right before sending, and the reference is released after
		// the call whether it succeeds or fails.
		checkExpCtrlService();
		if(null == expCtrlService){
			logger.error("failed to get experiment control service.");
			return false;
		}
		
		if(false == expCtrlService.startMakeGrad3DMapAndShim(0, isOptimize, showMap, needMakeMap, false,
				mapPath, gshimpara, gshimValues, nuclear, 
				nmrFilePath, inFilePath, channels, 
				needTuneBefore, tuneParamBefore, needTuneAfter, tuneParamAfter, 
				searchshimpath, searchInFilePath, 
				needAutoLock, alockNmrFilePath, aLockInFilePath, solvent, nx, ny, isOptConvcompensate)){
			Activator.getOsgiContext().ungetService(serviceRef);
			logger.error("failed to start make grad 3d map and shim. ");
			return false;
		}
		
		Activator.getOsgiContext().ungetService(serviceRef);
		return true;
	}
	/**
	 * Fires a clear-diagrams event keyed by the list [file, in-file path], then drops the spectrum
	 * of a loaded dataset. The cast assumes that any dataset found for this id is a WorkSpace.
	 */
	private void clearSpectrum(String nmrFilePath,String inFilePath){
		List<String> id = new LinkedList<String>();
		id.add(nmrFilePath);
		id.add(inFilePath);
		NmrListeners.getInstance().fireClearDiagrams(id);
		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(new NmrDataID(nmrFilePath, inFilePath));
		if(null != dataset){
			((WorkSpace)dataset).setSpectrumData(null);
		}
	}
	/**
	 * Same as clearSpectrum, but drops the FID data instead.
	 */
	private void clearFid(String nmrFilePath,String inFilePath){
		List<String> id = new LinkedList<String>();
		id.add(nmrFilePath);
		id.add(inFilePath);
		NmrListeners.getInstance().fireClearDiagrams(id);
		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(new NmrDataID(nmrFilePath, inFilePath));
		if(null != dataset){
			((WorkSpace)dataset).setFidData(null);
		}
	}

	/**
	 * Clears the spectrum and FID of gradshim3d.nmr in both directions. Opening checks the
	 * workspace limit and initialises data, opens editor page 3, sets reverse from the global
	 * setting and fires show types 1 and 5. Closing closes whatever editor is active. It returns
	 * false when the file is missing, there is no page, a check fails or an exception is caught.
	 */
	public boolean openOrCloseWorkspace(boolean isOpen){
		String gshim3dPath = "";
		File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
		if(autoPath == null){
			logger.error("autoPath == null");
			return false;
		}
		
		gshim3dPath = autoPath.getAbsolutePath() + "/gradshim3d.nmr";
		gshim3dPath = gshim3dPath.replace("\\", "/");
		
		String nmrFilePath = gshim3dPath;
		String inFilePath = "/";
		
		File file = new File(nmrFilePath);
		if(file.exists()){
			clearSpectrum(nmrFilePath,inFilePath);
			clearFid(nmrFilePath,inFilePath);
			NmrDataID nmrDataId = new NmrDataID(nmrFilePath, inFilePath);
			// getActiveWorkbenchWindow returns null off the UI thread, so this method expects to
			// run on the display thread.
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			
			if(page != null){
				DiagEditorInput dei = new DiagEditorInput(nmrDataId);
				dei.setShowStyle(0);
				try {
					if(isOpen){
						if(!new OpenEditorHandler().verifyOpenedWorkSpaceNum() || !OpenNmrEditorHelper.initData(dei.getNmrDataId()) ){
							logger.error("Failed to open  workspace.");
							NMRLog.error(Messages.SmartShim3DManager_Error_Failed_OpenWks);
							return false;
						}
						
						
						NMREditor editor = (NMREditor) page.openEditor(dei,
								"com.solrotra.nmr.process.workspace.nmreditor");
						if(editor != null){
							editor.setActiveEditorPage(3);
							editor.setEditorTitle("gradshim3d.nmr");
							
							List showtype = new ArrayList();
							showtype.add(Integer.valueOf(1));
							showtype.add(Integer.valueOf(5));
							NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(nmrDataId);
							if(dataset != null){
								WorkSpace wks = (WorkSpace)dataset;
								ParameterSet procActiveParams = wks.getParameterSet("procpara");
								if(procActiveParams != null){
									Parameter reverse = procActiveParams.getParameter("reverse");
									if(reverse != null){
										reverse.setValue(NMRGlobal.getInstance().isSpecReverse());
									}
								}
							}
							NmrListeners.getInstance().fireAcquShowTypeChange(gshim3dPath,showtype);
							
							return true;
						}
					}else{
						IEditorPart part = page.getActiveEditor();
						if(part == null){
							return false;
						}
						// The second argument asks Eclipse to save the editor contents if required
						// before closing.
						page.closeEditor(part, true);
						return true;
					}
				} catch (Exception except) {
					logger.error("failed to open or close workspace.");
					NMRLog.error(Messages.SmartShim3DManager_Error_Failed_OpenOrClose_Wks);
				}
			}
		}
		return false;
	}
	
	/**
	 * Uses nucleus "D" and delegates with a 4x4 grid.
	 */
	public boolean startSmartShim3DJsCommand(boolean needMake){
		String nuclear = "D";
		return startSmartShim3DJsCommand(needMake, nuclear);
	}
	
	public boolean startSmartShim3DJsCommand(boolean needMake, String nuclear){
		return startSmartShim3DCommand(needMake, nuclear, 4, 4);
	}
	
	/**
	 * Starts a map run with fixed settings: no tuning before or after, LockLevel evaluation,
	 * optimisation on and auto lock off. The channels come from the "Default" entry. On success
	 * the settings are copied into SmartShim3DParamManager and the view is refreshed, so nx 8 and
	 * ny 8 record phase code "8x8".
	 */
	public boolean startSmartShim3DCommand(boolean needMake, String nuclear,int nx,int ny){
		// Checked here as well, so a call made while the system is busy changes no stored
		// settings.
		if (NmrGlobal.getInstance().getSysStatus() != 1) {
			logger.error("smart shim 3d should be started when system is in idle status!");
			NMRLog.error(Messages.SmartShim3DManager_Error_SmartShim3D_Started_When_Idle);
			return false;
		}
		
		String beforeValue = "off";
		String afterValue = "off";
		String evalueateValue = "LockLevel";
		boolean isOptimize =  true;
		boolean isAutoLock =  false;
		
		Map<String,String> maps = SmartShim3DParamManager.getInstance().getChannels();
		if(maps == null){
			logger.error("failed to get shim channels,please check config file");
			return false;
		}
		
		if(!maps.containsKey("Default")){
			logger.error("failed to get shim channels,please check config file");
			return false;
		}
		
		// Written before the start because startGradShim3D reads grid size and shim channels from
		// the manager; if the start fails, these three values stay changed.
		SmartShim3DParamManager.getInstance().setNx(nx);
		SmartShim3DParamManager.getInstance().setNy(ny);
		SmartShim3DParamManager.getInstance().setShimChannels(maps.get("Default"));
		
		//send smartshim 3d command
		if(startGradShim3D(isOptimize, true, needMake, beforeValue, afterValue, evalueateValue, isAutoLock, nuclear) == false){
			logger.error("failed to send smart shim 3d command");
			return false;
		}
		
		SmartShim3DParamManager.getInstance().setChannelName("Default");
		SmartShim3DParamManager.getInstance().setPhasecode(nx + "x" + ny);
		SmartShim3DParamManager.getInstance().setNucleus(nuclear);
		SmartShim3DParamManager.getInstance().setBeforeGshimParams(beforeValue);
		SmartShim3DParamManager.getInstance().setAfterGshimParams(afterValue);
		SmartShim3DParamManager.getInstance().setEvalMethod(evalueateValue);
		SmartShim3DParamManager.getInstance().setMakeMap(needMake);
		SmartShim3DParamManager.getInstance().setOptimize(isOptimize);
		SmartShim3DParamManager.getInstance().setAutoLock(isAutoLock);
		SmartShim3DParamManager.getInstance().updateSmartShim3DViewParams();
		
		return true;
	}
	
	/**
	 * Looks up the service on its own, like setGradShim3DDataListener, and removes this manager in
	 * one call that takes no data code.
	 */
	public void removeHttpListener(){
		if(Activator.getOsgiContext() == null){
			logger.error("context == null");
			return;
		}
		
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null){
			logger.error("ref == null");
			return;
		}
		
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)Activator.getOsgiContext().getService(ref);
		if(expCtrlService == null){
			logger.error("expCtrlService == null");
			return;
		}
		
		expCtrlService.removeHttpDataListener(this);
		Activator.getOsgiContext().ungetService(ref);
	}
	
	/**
	 * Sends the request and releases the reference before testing the result, so the reference is
	 * released once whether sending succeeds or fails.
	 */
	public boolean askGMap3DDirs(String nucleus, String phaseCode)
	{
		checkExpCtrlService();
		if(null == expCtrlService)
		{
			logger.error("get expCtrlService failed");
			return false;
		}
		
		boolean sent = expCtrlService.askGMap3DDirs(nucleus, phaseCode);
		Activator.getOsgiContext().ungetService(serviceRef);
		if(false == sent)
		{
			logger.error("send askGMap3DDirs pkg failed");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Same pattern as askGMap3DDirs, with the map path added to the request.
	 */
	public boolean askGMap3DDatas(String nucleus, String phaseCode, String mapPath)
	{
		checkExpCtrlService();
		if(null == expCtrlService)
		{
			logger.error("get expCtrlService pkg failed");
			return false;
		}
		
		boolean sent = expCtrlService.askGMap3DDatas(nucleus, phaseCode, mapPath);
		Activator.getOsgiContext().ungetService(serviceRef);
		if(false == sent)
		{
			logger.error("send askGMap3DDatas pkg failed");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Same lookup, send and release pattern, for the map parameters.
	 */
	public boolean askGMap3DParams(String nucleus, String phaseCode, String mapPath){
		checkExpCtrlService();
		if(null == expCtrlService)
		{
			logger.error("get expCtrlService failed");
			return false;
		}
		
		boolean sent = expCtrlService.askGMap3DParams(nucleus, phaseCode, mapPath);
		Activator.getOsgiContext().ungetService(serviceRef);
		if(false == sent)
		{
			logger.error("send askGMap3DParams pkg failed");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Releases the reference on both branches after asking the service to make the given map the
	 * default for this nucleus and phase code.
	 */
	public boolean setDefaultMap(String nucleus, String phasecode, String mappath)
	{	
		checkExpCtrlService();
		if(null == expCtrlService)
		{
			logger.error("get expCtrlService failed");
			return false;
		}
		
		if(false == expCtrlService.setDefault3DFieldMapPath(nucleus, phasecode, mappath))
		{
			Activator.getOsgiContext().ungetService(serviceRef);
			logger.error("send setDefault StrPkg failed");
			return false;
		}
		
		Activator.getOsgiContext().ungetService(serviceRef);
		return true;
	}
	
	public boolean isExpFinished() {
		return isExpFinished;
	}

	public void setExpFinished(boolean isExpFinished) {
		this.isExpFinished = isExpFinished;
	}

	public boolean isResponsed() {
		return isResponsed;
	}

	public void setResponsed(boolean isResponsed) {
		this.isResponsed = isResponsed;
	}
	
	/**
	 * Asks for the current field data; with the registrations made above, such data is handled by
	 * the code 274 branch of handleHttpData.
	 */
	public boolean getGMap3DCurrFieldDatas(String nucleus, String phaseCode, String mapPath) {
		checkExpCtrlService();
		if(null == expCtrlService)
		{
			logger.error("get expCtrlService pkg failed");
			return false;
		}
		
		boolean sent = expCtrlService.getGMap3DCurrFieldDatas(nucleus, phaseCode, mapPath);
		Activator.getOsgiContext().ungetService(serviceRef);
		if(false == sent)
		{
			logger.error("send askGMap3DDatas pkg failed");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Modifies the gain information of the nmr file produced by gradient shimming.
	 * @param grad3DNmrFile
	 */
	public void modifyGainInfoForNMRFile(File grad3DNmrFile) {
		try {
			if (null == grad3DNmrFile || !grad3DNmrFile.exists()) {
				logger.error("null == grad3DNmrFile || !grad3DNmrFile.exists()");
			}
			
			WnmrIn wnmrin = new WnmrIn();
			WnmrOut wnmrout = new WnmrOut();
			ParameterSet acquActiveParam = wnmrin.readParamSetInNmrFile(grad3DNmrFile, "acqupara",
					NmrUser.nmrfilePasswd, false);
			ParameterSet acquStatusParam = wnmrin.readParamSetInNmrFile(grad3DNmrFile, "acquparas",
					NmrUser.nmrfilePasswd, false);
			
			// Both acquisition sets must be readable before either one is changed.
			if (null == acquActiveParam || null == acquStatusParam) {
				logger.error("null == acquActiveParam || null == acquStatusParam");
				return;
			}

			if (acquActiveParam.contains("gain")) {
				Parameter gainParam = acquActiveParam.getParameter("gain");
				Map<String, String> attrMap = gainParam.getAttributes();
				attrMap.put("max", "94.5");

				// The updated attributes are passed back as a new LinkedHashMap rather than as the
				// map returned by getAttributes.
				gainParam.setAttributes(new LinkedHashMap<String, String>(attrMap));
				gainParam.setValue(Double.valueOf(gainParam.getDoubleValue() + 32.0D));
				
				wnmrout.writeParameterSetInNmrFile(grad3DNmrFile, "acqupara", acquActiveParam, false);
			}
			
			if (acquStatusParam.contains("gain")) {
				Parameter gainParam = acquStatusParam.getParameter("gain");
				Map<String, String> attrMap = gainParam.getAttributes();
				attrMap.put("max", "94.5");
				
				gainParam.setAttributes(new LinkedHashMap<String, String>(attrMap));
				gainParam.setValue(Double.valueOf(gainParam.getDoubleValue() + 32.0D));
				
				wnmrout.writeParameterSetInNmrFile(grad3DNmrFile, "acquparas", acquStatusParam, false);
			}
			
			/**
			 * modify lockgain for lock page.
			 */
			ParameterSet lockParamSet = wnmrin.readParamSetInNmrFile(grad3DNmrFile, "lock",
					NmrUser.nmrfilePasswd, false);
			// The lock set is optional; a file without lockgain keeps only the acquisition
			// changes.
			if (null != lockParamSet && lockParamSet.contains("lockgain")) {
				Parameter gainParam = lockParamSet.getParameter("lockgain");
				Map<String, String> attrMap = gainParam.getAttributes();
				attrMap.put("max", "94");
				
				gainParam.setAttributes(new LinkedHashMap<String, String>(attrMap));
				gainParam.setValue(Integer.valueOf(gainParam.getIntValue() + 32));
				
				wnmrout.writeParameterSetInNmrFile(grad3DNmrFile, "lock", lockParamSet, false);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to modify gain parameter information!");
		}
	}
}
