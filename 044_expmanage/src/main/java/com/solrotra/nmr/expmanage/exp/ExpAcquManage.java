/*
 * Receives events pushed by the console's experiment-control service and keeps the open workspace,
 * the status bar, the editor titles and the nmr data file in step with the running acquisition.
 * setContext must run before setExpAcquDataListener, which registers this singleton with the
 * IExpCtrlInterf OSGi service for codes 20, 22, 21 and 48. handleHttpData then dispatches on the
 * code: scan progress updates status widgets and scan counters, a parameter refresh merges console
 * parameters into the workspace or the file, a start event stamps start time and temperature, and
 * a finish event stamps finish values and runs processing, scripts, conversion and upload. The
 * fields currAcquPath, currExpType, isExpFinished and isResponsedExpFinished are written by these
 * handlers and read through the public getters.
 */
package com.solrotra.nmr.expmanage.exp;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.interfaces.IExpCommand;
import com.solrotra.nmr.common.param.ExpInfo;
import com.solrotra.nmr.common.rtinfo.RTInfo;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.params.AcquireInfoParam;
import com.solrotra.nmr.consolecomm.params.ExpInfoParam;
import com.solrotra.nmr.consolecomm.status.SpectrometerStatus;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.expmanage.Activator;
import com.solrotra.nmr.expmanage.language.Messages;
import com.solrotra.nmr.expmanage.status.ExpResidualStatus;
import com.solrotra.nmr.expmanage.status.ExpScanStatus;
import com.solrotra.nmr.expmanage.util.ExpmanagerUtil;
import com.solrotra.nmr.ftpui.FTP4JUIManager;
import com.solrotra.nmr.io.extender.helper.ExportParty3Manager;
import com.solrotra.nmr.io.interfaces.IDataOut;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.parameters.AcquPara;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.handlers.OpenEditorHandler;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class ExpAcquManage implements IHttpDataListener {
	/**
	 * Singleton instance, created lazily by getInstance and never replaced afterwards.
	 */
	private static ExpAcquManage infoParams = null;
	
	private static Logger log = LoggerFactory.getLogger(ExpAcquManage.class);
	
	// bundle上下文
	private BundleContext context = null;
	
	/**
	 * Path of the acquisition in progress, either "nmrFile|inPath" from a progress event or just
	 * the nmr file path from a start event; an empty string means no acquisition, which
	 * openAndActivateRunningExp checks.
	 */
	private String currAcquPath = "";
	
	/**
	 * Set to false when a start event arrives and to the console's finished flag when a finish
	 * event is handled.
	 */
	private boolean isExpFinished = false;
	private int currExpType = -1;		// 表示是没有进行实验的状态
	/**
	 * UI层对实验结束时是否响应完消息
	 * */
	private boolean isResponsedExpFinished = false;
	
	// -----------------------------------------------------------------构造
	public static synchronized ExpAcquManage getInstance() {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (infoParams == null) {
			infoParams = new ExpAcquManage();
		}
		return infoParams;
	}

	
	// 设置bundle上下文
	public void setContext(BundleContext context) {
		this.context = context;
	}
	
	/**
	 * 监听控制台主动上报实验采集信息
	 */
	public void setExpAcquDataListener(IHttpDataListener httplistener) {
		// setContext must have been called first; without a bundle context no service can be
		// looked up and nothing is registered.
		if(context == null) {
			log.error("context == null");
			return;
		}
		
		// The console-side service is found by its interface name at call time, so registration
		// only succeeds once that service has been published.
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null) {
			log.error("ref == null");
			
			return;
		}
		
		IExpCtrlInterf expctrlService = (IExpCtrlInterf) context.getService(ref);
		if( expctrlService== null) {
			log.error("expctrlService == null");
			
			return;
		}
		
		// 设置监听 
		if(!expctrlService.addHttpDataListener(
				20, this)) {
			
			// A failed registration is only logged; the remaining codes are still attempted, so
			// the listener can end up with only some of its events.
			log.error("Failed to addHttpDataListener.");
		}
		
		//add for refreshing the acquisition parameters of the workspace
		if(!expctrlService.addHttpDataListener(
		22, this)) {
			log.error("Failed to addHttpDataListener for refresh acquisition workspace.");
			
		}
		
		//add for experiment finished
		if(!expctrlService.addHttpDataListener(
				21, this)) {
			log.error("Failed to addHttpDataListener for experiment finished.");
		}
		
		
		//add for experiment started
		if(!expctrlService.addHttpDataListener(
				48, this)) {
			log.error("Failed to addHttpDataListener for experiment started.");
		}
		
		
		// Releases the service obtained by getService above once all four registrations have been
		// tried.
		context.ungetService(ref);
	}
	
	/**
	 * 移除控制台主动上报实验采集信息的监听
	 */
	public void removeExpAcquDataListener() {
		// Same lookup chain as registration; each missing link is logged and ends the call.
		if(context == null) {
			log.error("context == null");
			return;
		}
		
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null) {
			log.error("ref == null");
			
			return;
		}
		
		IExpCtrlInterf expctrlService = (IExpCtrlInterf) context.getService(ref);
		if( expctrlService== null) {
			log.error("expctrlService == null");
			
			return;
		}
		
		// 移除监听
		if(expctrlService.removeHttpDataListener(this) == false) {
			log.error("Failed to removeHttpDataListener.");
		}
		
		context.ungetService(ref);
	}
	
	@Override
	public void handleHttpData(int info, final Object data, Object minor) {
		log.debug("handle expAcquInfo");
		if (info == 20) {
			// 把数据填充到状态栏	
			Display.getDefault().asyncExec(new Runnable()  {
				public void run() {
										
					// A payload that is not an AcquireInfoParam is silently dropped.
					if(data instanceof AcquireInfoParam) {
						AcquireInfoParam acquInfo =(AcquireInfoParam) data;
						
						// 更新 扫描状态 信息
						ExpScanStatus.getInstance().updateStatus(acquInfo);
						// 更新 剩余扫描时间 信息
						ExpResidualStatus.getInstance().updateStatus(acquInfo);
						
						// The remaining scan time of the current experiment is handed to the queue
						// manager so the waiting experiments' estimated times can be recomputed.
						ExpDequeManage.getInstance().setCurrExpResidualTime(acquInfo.residualScanTime);
						ExpDequeManage.getInstance().updateExpDequeueTime();
						// 设置当前扫描的序列数
						ExpAcquManage.this.saveScanNo2Wks(acquInfo.expPath, acquInfo.currScanNo, 
								acquInfo.indirectDimScanNo, acquInfo.indirect2DimScanNo);
						
						// 设置当前正在进行实验的路径
						ExpAcquManage.this.setCurrAcquPath(acquInfo.expPath);
						// 设置当前正在进行的实验类型
						ExpAcquManage.this.setCurrExpType(acquInfo.expType);
						// The shared runtime info is only updated when an ExpInfo already exists;
						// none is created here.
						ExpInfo info = RTInfo.getInstance().getExpInfo();
						if (info!=null) {
							info.scan = acquInfo.currScanNo;
							info.scan_total = acquInfo.totalScanNum;
							info.time_left = acquInfo.residualScanTime;
							// expPath carries the nmr file and the inner path separated by "|";
							// for "a.nmr|/exp1" the stored nmrFilePath becomes "a.nmr", and a path
							// without "|" is kept whole.
							String [] wksFilePath = acquInfo.expPath.split("\\|");
							String nmrFilePath = wksFilePath[0];
							info.nmrFilePath = nmrFilePath;
							RTInfo.getInstance().setExpInfo(info);
						}
					}
										
				}
			});
		} else if(info == 22) {
			// Code 22 carries an ExpInfoParam with the console's current acquisition parameters
			// and pulse sequence; a null payload ends the handling with no change.
			log.debug("handle refresh acquire workspace " + info);
			ExpInfoParam expInfo = (ExpInfoParam)data;
			if(expInfo == null){
				return;
			}
			
			String nmrFilePath = expInfo.nmrFilePath;
			String inFilePath = expInfo.inFilePath;
			
			//更新采集参数
			AcquPara acquPara = new AcquPara();
			// If the parameter text cannot be parsed, nothing in the workspace or file is touched.
			if(!acquPara.loadAcquParas(expInfo.parameters)) {
				log.error("Failed to parse acquire parameters.");
				return;
			}
			
			Map<String, Parameter> paraMap = acquPara.getParas();
			
			//1 从数据中心获取到 当前参数
			NmrDataID id = new NmrDataID(nmrFilePath, inFilePath);
			// When the workspace is open in the data center the parameters are merged in memory;
			// otherwise the else branch writes fresh parameter sets straight into the nmr file.
			NmrDataSet dataSet = NmrDataCenter.getInstance().getNmrDataSet(id);
			if(dataSet != null && dataSet instanceof WorkSpace) {
				WorkSpace wks = (WorkSpace) dataSet;
				// Each console parameter is applied to both the ACTIVE and the STATUS acquisition
				// sets so the two stay identical after a refresh.
				ParameterSet activeParams = wks.getParameterSet(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);
				ParameterSet statusParams = wks.getParameterSet(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU);
				//更新参数
				for(String key:paraMap.keySet()){
					// An existing parameter only gets its value replaced; a key the set lacks is
					// rebuilt through ParameterFactory from its type name, name, value string,
					// rules and trigger, then parented and added.
					if(activeParams.contains(key)) {
						activeParams.getParameter(key).setValue(paraMap.get(key).getValue(), true, true);
						
					} else {
						Parameter Para = paraMap.get(key);
						LinkedHashMap<String, String> attributes  = Para.getAttributes();
						// The attributes go into a new map so the created parameter holds its own
						// map object rather than the console parameter's.
						LinkedHashMap<String, String> attributes_new  = new LinkedHashMap<String, String>();
						attributes_new.putAll(attributes);
						
						String type = Para.getType().toString();
						com.solrotra.nmr.core.datacenter.parameter.Parameter para_new = ParameterFactory
								.creatParameter(type, Para.getName(), Para.getValue().toString(),
										attributes_new, Para.getRules(), Para.getTrigger());
						para_new.setParent(activeParams);
						activeParams.addParameter(para_new);
						
					}
					
					if(statusParams.contains(key)) {
						statusParams.getParameter(key).setValue(paraMap.get(key).getValue(), true, true);
						
					} else {
						Parameter Para = paraMap.get(key);
						LinkedHashMap<String, String> attributes  = Para.getAttributes();
						LinkedHashMap<String, String> attributes_new  = new LinkedHashMap<String, String>();
						attributes_new.putAll(attributes);
						
						String type = Para.getType().toString();
						com.solrotra.nmr.core.datacenter.parameter.Parameter para_new = ParameterFactory
								.creatParameter(type, Para.getName(), Para.getValue().toString(),
										attributes_new, Para.getRules(), Para.getTrigger());
						para_new.setParent(statusParams);
						statusParams.addParameter(para_new);
						
					}
				
				}
				
				// Both sets receive the same pulse sequence, matching the parameter merge above.
				wks.setPulseSequence(CommonStruct.ParaStatus.ACTIVE, expInfo.pulseSeq);
				wks.setPulseSequence(CommonStruct.ParaStatus.STATUS, expInfo.pulseSeq);
	
			} else {
				
				// No workspace is open: two new sets are built from the console parameters and
				// written into the file, replacing what was stored under those names.
				WnmrOut out = new WnmrOut();
				
				ParameterSet actParaSet = new ParameterSet("acqupara");
				ParameterSet statusParaSet = new ParameterSet("acquparas");				
				for(String key:paraMap.keySet()){
					String paraValue = paraMap.get(key).getStringValue();
					// Two separate parameter objects with the same string value are made per key,
					// one for each set, since each gets its own parent.
					com.solrotra.nmr.core.datacenter.parameter.Parameter actparam = ParameterFactory.creatParameter(paraMap.get(key).getType().toString(), 
							paraMap.get(key).getName(), 
							paraValue, 
							paraMap.get(key).getAttributes(), 
							paraMap.get(key).getRules(), 
							paraMap.get(key).getTrigger());
					
					com.solrotra.nmr.core.datacenter.parameter.Parameter statusparam = ParameterFactory.creatParameter(paraMap.get(key).getType().toString(), 
							paraMap.get(key).getName(), 
							paraValue, 
							paraMap.get(key).getAttributes(), 
							paraMap.get(key).getRules(), 
							paraMap.get(key).getTrigger());
					
					actparam.setParent(actParaSet);
					statusparam.setParent(statusParaSet);
					
					actParaSet.addParameter(actparam);
					statusParaSet.addParameter(statusparam);
				}
				
				// The four entries go under the inner path, e.g. inFilePath "/exp1" writes
				// "/exp1/acqupara", "/exp1/acquparas", "/exp1/activeps" and "/exp1/statusps"; an
				// exception is only logged and skips the writes after it.
				File nmrFile = new File(nmrFilePath);
				try{
				out.writeParameterSetInNmrFile(nmrFile, inFilePath + "/acqupara", actParaSet, false);
				out.writeParameterSetInNmrFile(nmrFile, inFilePath + "/acquparas", statusParaSet, false);
				out.writePSInNmrFile(nmrFile, inFilePath + "/activeps", expInfo.pulseSeq, false);
				out.writePSInNmrFile(nmrFile, inFilePath + "/statusps", expInfo.pulseSeq, false);
				
				} catch (Exception e) {
					log.error(e.getMessage());
				}
			}
			
		} else if(info == 48) {
			// Code 48 carries a String array: nmr file path, inner path, console start time,
			// experiment type and experiment mode, all compared as strings below.
			log.debug("handle experiment started " + info);
			try {
			
			// The finished flag is cleared before any check, so it reads false even when the
			// handling below returns early.
			setExpFinished(false);//实验开始时表示实验没有结束
			
			String [] expInfos = (String[])data;
			String nmrFilePath = expInfos[0];					
			String inFilePath = expInfos[1];
			String startTime = expInfos[2];
			String expType = expInfos[3];
			String expMode = expInfos[4];
			
			// An empty file path ends the handling silently, after the finished flag was already
			// cleared.
			if(nmrFilePath.isEmpty()) {
				
				return;
			}
			
			WnmrIn wnmrin = new WnmrIn();
			//1 从数据中心获取到 当前参数
			NmrDataID id = new NmrDataID(nmrFilePath, inFilePath);
			NmrDataSet dataSet = NmrDataCenter.getInstance().getNmrDataSet(id);
			
			// An empty reading or the placeholder "-.-" leaves the temperature at 0; any other
			// text is parsed, and a non-numeric value throws into the outer catch.
			String temp = SpectrometerStatus.getInstance().getCurrTemp();
			double currTemp = 0;
			if(!temp.isEmpty() && !"-.-".equals(temp)) {
				currTemp = Double.parseDouble(temp);
			}

			// The nmr file must exist as a regular file, since every stamp below is written into
			// it.
			File nmrFile = new File(nmrFilePath);
			if(!nmrFile.exists() || !nmrFile.isFile()) {
				
				return;
			}
			
			ParameterSet actParams = null;
			ParameterSet statusParams = null;
			
			// Parameters come from the open workspace when there is one, so the setValue calls
			// below also change the in-memory objects; otherwise they are read from the file with
			// the user's file password.
			if(dataSet != null && dataSet instanceof WorkSpace) {
				WorkSpace wks = (WorkSpace) dataSet;
				actParams = wks.getParameterSet("acqupara");
				statusParams = wks.getParameterSet("acquparas");
				
			} else {						
				actParams = wnmrin.readParamSetInNmrFile(nmrFile, inFilePath + "/acqupara", NmrUser.nmrfilePasswd, false);
				statusParams = wnmrin.readParamSetInNmrFile(nmrFile, inFilePath + "/acquparas", NmrUser.nmrfilePasswd, false);			
			}
			
			// Without the active set nothing is stamped; a missing status set is only logged in
			// the else branch further down.
			if (actParams==null) {
				log.error("failed to read active acquisition parameters when experiment finished");
				return;
			}
			
			
			if (statusParams!=null){
				
				String userName = "";
				// The username parameter is optional and defaults to the empty string.
				if(actParams.getParaMap().containsKey("username")) {
					userName = actParams.getParaMap().get("username").getStringValue();
				}
				
				String logMsg = "";
				// The message depends on the type string; types "0", "1", "2" and any type not
				// listed (such as "13") log the generic message with the file path.
				if(expType.equals(String.valueOf(0)) || expType.equals(String.valueOf(1)) || expType.equals(String.valueOf(2)) ) {
					logMsg = "Experiment is started.(" + nmrFilePath + ")";
				} else if(expType.equals(String.valueOf(3))) {
					logMsg = "Auto gain is started.";
				} else if(expType.equals(String.valueOf(4))) {
					logMsg = "Auto lock is started.";
				} else if(expType.equals(String.valueOf(5))) {
					logMsg = "Auto Z0 is started.";
				} else if(expType.equals(String.valueOf(6))) {
					logMsg = "STM is started.";
				}  else if(expType.equals(String.valueOf(7))) {
					logMsg = "1D gradient field map is started.";
				}   else if(expType.equals(String.valueOf(8))) {
					logMsg = "1D gradient shimming is started.";
				}   else if(expType.equals(String.valueOf(9))) {
					logMsg = "3D gradient filed map is started.";
				}   else if(expType.equals(String.valueOf(10))) {
					logMsg = "3D gradient shimming is started.";
				}   else if(expType.equals(String.valueOf(11))) {
					logMsg = "Search shimming is started.";
				}   else if(expType.equals(String.valueOf(12))) {
					logMsg = "Autosample is started.";
				}   else if(expType.equals(String.valueOf(14))) {
					logMsg = "Temperature control is started.";
				}   else if(expType.equals(String.valueOf(15))) {
					logMsg = "Rotation control is started.";
				}   else if(expType.equals(String.valueOf(16))) {
					logMsg = "Mappering experiment is started.";
				}   else {
					logMsg = "Experiment is started.(" + nmrFilePath + ")";
				}
				
				
				// 不同实验加相应的审计日志，判断实验类型
				if(expMode.equals(String.valueOf(0))) {
					AuditsysLog.audit(logMsg);
					
				} else {
					AuditsysLog.audit(logMsg, NmrUser.username+"/"+userName);
				}
								
				WnmrOut wnmrout = new WnmrOut();
				try {
					// The active set's timestart gets the local clock in "yyyy-MM-dd HH:mm:ss.SSS"
					// format, and each changed parameter is written into the file on its own.
					if(actParams.getParaMap().containsKey("timestart")) {
						
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
						String currTime = formatter.format(new Date());
						
						com.solrotra.nmr.core.datacenter.parameter.Parameter time_Start= actParams.getParaMap().get("timestart");
						time_Start.setValue(currTime, true, true);
						wnmrout.writeParameterInNmrFile(nmrFile, inFilePath + "/acqupara", time_Start, false);
					}
					
					if(actParams.getParaMap().containsKey("tempstart")) {
						
						com.solrotra.nmr.core.datacenter.parameter.Parameter temp_Start = actParams.getParaMap().get("tempstart");
						temp_Start.setValue(currTemp, true, true);
						wnmrout.writeParameterInNmrFile(nmrFile, inFilePath + "/acqupara", temp_Start, false);
					}
									
				
					// Unlike the active set, the status set's timestart takes the start time sent
					// by the console.
					if(statusParams.getParaMap().containsKey("timestart")) {						
						com.solrotra.nmr.core.datacenter.parameter.Parameter time_Start = statusParams.getParaMap().get("timestart");
						time_Start.setValue(startTime, true, true);
						wnmrout.writeParameterInNmrFile(nmrFile, inFilePath + "/acquparas", time_Start, false);
					}
					
					if(statusParams.getParaMap().containsKey("tempstart")) {
						com.solrotra.nmr.core.datacenter.parameter.Parameter temp_Start = statusParams.getParaMap().get("tempstart");
						temp_Start.setValue(currTemp, true, true);
						wnmrout.writeParameterInNmrFile(nmrFile, inFilePath + "/acquparas", temp_Start, false);
					}
										
					// 写入实验开始日志
                    ExpmanagerUtil.writeNMRLog(userName,nmrFilePath, inFilePath, "Data acquisition is started", CompManager.getInstance().getConsoleVersion());
                    
                    // The current path becomes the bare nmr file path, without the "|" part, and
                    // is only set when all writes above succeeded.
                    setCurrAcquPath(nmrFilePath);
                    
					} catch (Exception e) {
						// A failed stamp or log write is only logged; the editor title below is
						// still marked as running.
						log.error(e.getMessage());
						log.error("Failed to handle experiment started ");
						
					}
					
				
				//在工作站标题上标记正在实验
				refreshWksTitle(id, false, true);
			} else {
				// Reached when the status set is missing; no stamps, audit or title mark are made.
				log.error("failed to read status acquisition parameters when experiment finished");				
			}
			
			} catch (Exception e) {
				log.error(e.getMessage());
			}
			
		} else if(info == 21) {	
			// Code 21 carries a String array (nmr file path, inner path, type, mode, finished
			// flag) plus the halt flag as a string in minor.
			log.debug("handle experiment finished " + info);
			
			// The running path and type are reset first, so the state reads as idle even if the
			// handling below fails.
			setCurrAcquPath("");
			setCurrExpType(-1);  //恢复到没有实验的状态
			
			WnmrIn wnmrin = new WnmrIn();
			WnmrOut wnmrout= new WnmrOut();
			
			try{
			
			String [] expInfos = (String[])data;
			String haltStr = (String) minor;
			String  nmrFilePath = expInfos[0];
			String inFilePath = expInfos[1];
			String expType = expInfos[2];
			String expMode = expInfos[3];
			String strFinished = expInfos[4];
			// Boolean.valueOf gives true only for "true" in any letter case; null or other text
			// counts as false.
			boolean isFinished = Boolean.valueOf(strFinished);
			boolean isHalt = Boolean.valueOf(haltStr);
			
			// The id list is the form fireFidRefresh expects: nmr file path then inner path.
			List<String> id = new LinkedList<String>();
			id.add(nmrFilePath); id.add(inFilePath);
			
			NmrDataID nmrDataID = new NmrDataID(nmrFilePath, inFilePath);
			NmrDataSet dataSet = NmrDataCenter.getInstance().getNmrDataSet(nmrDataID);
			
			String temp = SpectrometerStatus.getInstance().getCurrTemp();
			
			// Auto gain experiment: only record the result and return.
			if(nmrFilePath.endsWith("autoGainExp")) {
				// For the auto-gain file only the flags are recorded: the path is put back so
				// callers can read it, and no file, log or processing step runs.
				setExpFinished(isFinished);
				setCurrAcquPath(nmrFilePath);
				isResponsedExpFinished = true;
				return;
			}
			
			// Same temperature rule as the start branch: empty or "-.-" gives 0.
			double currTemp = 0;
			if(!temp.isEmpty() && !"-.-".equals(temp)) {
				currTemp = Double.parseDouble(temp);
			}

			File nmrFile = new File(nmrFilePath);
			// Unlike the start branch, a missing file is logged here.
			if(!nmrFile.exists() || !nmrFile.isFile()) {
				log.error("nmr file path is not exist!");
				return;
			}
			
			ParameterSet actParams = null;
			ParameterSet statusParams = null;
			
			if(dataSet != null && dataSet instanceof WorkSpace) {
				WorkSpace wks = (WorkSpace) dataSet;
				actParams = wks.getParameterSet("acqupara");
				statusParams = wks.getParameterSet("acquparas");
				
			} else {						
				actParams = wnmrin.readParamSetInNmrFile(nmrFile, inFilePath + "/acqupara", NmrUser.nmrfilePasswd, false);
				statusParams = wnmrin.readParamSetInNmrFile(nmrFile, inFilePath + "/acquparas", NmrUser.nmrfilePasswd, false);			
			}
			
			// Without the active set none of the finish steps run.
			if (actParams==null) {
				log.error("failed to read active acquisition parameters when experiment finished");
				return;
			}
			
			if (statusParams!=null){
				String userName = "";
				if(actParams.getParaMap().containsKey("username")) {
					userName = actParams.getParaMap().get("username").getStringValue();
				}
				
				// 写入实验结束日志
				if(isFinished) {
					// The log text tells whether the acquisition ran to the end or was stopped
					// early.
					ExpmanagerUtil.writeNMRLog(userName,nmrFilePath, inFilePath, "Data acquisition finished.", 
							CompManager.getInstance().getConsoleVersion());
				} else {
					ExpmanagerUtil.writeNMRLog(userName,nmrFilePath, inFilePath, "Data acquisition is aborted.", 
							CompManager.getInstance().getConsoleVersion());
				}
				
				// Audit entry for the finish, built from mode, type and the finished flag.
				ExpmanagerUtil.writeAutitsysLog(expMode,expType, isFinished,nmrFilePath,userName);
				
				// Both sets get the same local finish time, unlike the start branch where the
				// status set used the console's time.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				String currTime = formatter.format(new Date());
				log.debug("temp finish "+currTemp);
				if(actParams.getParaMap().containsKey("timefinish")) {
					
					com.solrotra.nmr.core.datacenter.parameter.Parameter time_Finish = actParams.getParaMap().get("timefinish");
					time_Finish.setValue(currTime, true, true);
					wnmrout.writeParameterInNmrFile(nmrFile, inFilePath + "/acqupara", time_Finish, false);
				}
				
				if(actParams.getParaMap().containsKey("tempfinish")) {
					
					com.solrotra.nmr.core.datacenter.parameter.Parameter temp_Finish = actParams.getParaMap().get("tempfinish");
					temp_Finish.setValue(currTemp, true, true);
									
					wnmrout.writeParameterInNmrFile(nmrFile, inFilePath + "/acqupara", temp_Finish, false);
				}
				
				if(statusParams.getParaMap().containsKey("timefinish")) {
					com.solrotra.nmr.core.datacenter.parameter.Parameter time_Finish = statusParams.getParaMap().get("timefinish");
					time_Finish.setValue(currTime, true, true);
					wnmrout.writeParameterInNmrFile(nmrFile, inFilePath + "/acquparas", time_Finish, false);
				}
				
				if(statusParams.getParaMap().containsKey("tempfinish")) {
					com.solrotra.nmr.core.datacenter.parameter.Parameter temp_Finish = statusParams.getParaMap().get("tempfinish");
					temp_Finish.setValue(currTemp, true, true);
					wnmrout.writeParameterInNmrFile(nmrFile, inFilePath + "/acquparas", temp_Finish, false);
				}
			
				// 实验完成时，根据实验类型自动进行FFT或者展示所有的FID
				if (expType.equals(String.valueOf(1))) {
					
					// && binds tighter than ||, so this is isFinished || isHalt: finished=false,
					// halt=true still processes, while both false skips processing.
					if(isFinished || !isFinished && isHalt) {
						log.debug("fft after experiment " + nmrFilePath + " inFilePath " + inFilePath);
						
						// Both paths are escaped so a quote in a path cannot end the script
						// string; e.g. "it's.nmr" becomes 'it\'s.nmr'.
						String scriptText = "wfp4wks('" + escapeScriptArg(nmrFilePath) + "', '" + escapeScriptArg(inFilePath) + "')";
						
						// Runs synchronously, so the flags below are set only after the transform
						// script returns.
						ScriptEngineUtil.executeSync(scriptText);
					}
					 
				} else if(expType.equals(String.valueOf(0)) || expType.equals(String.valueOf(2)) ||   
						 expType.equals(String.valueOf(7)) ||
						 expType.equals(String.valueOf(8)) ||
						 expType.equals(String.valueOf(11))) {
					
					// Same finished-or-halted rule; these types refresh the FID views through the
					// listener list instead of running a transform.
					if(isFinished || !isFinished && isHalt) {
						log.debug("show all fid after experiment nmrFilePath " + nmrFilePath + " inFilePath " + inFilePath);	
						
						NmrListeners.getInstance().fireFidRefresh(id);
					}
					
				} else  {
					log.debug("nothing to do after experiment " + nmrFilePath + " inFilePath " + inFilePath);
				}
	
				// These flags are set only after the processing above, so a caller polling
				// isResponsed sees true after the FFT or FID refresh is done.
				setExpFinished(isFinished);
				isResponsedExpFinished = true;
				//取消工作站标题上的实验标记
				refreshWksTitle(new NmrDataID(nmrFilePath, inFilePath),isFinished, false);
				//当实验被stop的时候，manager 扫描并扫描时间更新为0
				if (!isFinished) {
					// On an abort, zero counts are pushed to the scan and residual status widgets
					// on the display thread.
					final AcquireInfoParam acquInfo = new AcquireInfoParam();
                    acquInfo.currScanNo = 0;
                    acquInfo.totalScanNum = 0;
                    acquInfo.totalScanTime = 0;
					Display.getDefault().asyncExec(new Runnable()
					{
						public void run() {
				            ExpScanStatus.getInstance().updateStatus(acquInfo);
				            ExpResidualStatus.getInstance().updateStatus(acquInfo);

						}
					});
				}
				
				
				// Handle the auto-convert and upload the data with acquiration finished.
				if (expMode.equals(String.valueOf(0))) {
					// Scripts, conversion and upload run only in mode "0", for types "0" and "1",
					// and only when finished or halted.
					if ((expType.equals(String.valueOf(0))
							|| expType.equals(String.valueOf(1)))
							&& (isFinished || !isFinished && isHalt)) {
						//处理workspace中脚本
						executingWorkSpaceScripts(nmrFilePath, inFilePath);
						
						// Path derivation example: for the resource string "L/proj/data/a.nmr" the
						// first two characters are dropped and the file name cut off, giving dir
						// "proj/data/", so each save path is a convert root + "/proj/data/a.nmr".
						File uploadFile = new File(nmrFilePath);
						// The nmr file must lie inside the Eclipse workspace. Otherwise
						// getFileForLocation gives null, and conversion and upload are skipped.
						IFile wsFile = ResourcesPlugin.getWorkspace().getRoot().
								getFileForLocation(new Path(uploadFile.getAbsolutePath()));
						if (wsFile == null) {
							log.error("nmr file is not in the workspace: " + nmrFilePath);
						} else {
							String path = wsFile.toString();
							String dir = path.substring(2, path.lastIndexOf(uploadFile.getName()));
							String saveVarianDir = NmrGlobal.getInstance().getConvertVarianPath()
													+ "/" + dir + uploadFile.getName();
							String saveBrukerDir = NmrGlobal.getInstance().getConvertBrukerPath()
													+ "/" + dir + uploadFile.getName();
							
							dataConvertAndUpload(dataSet, saveVarianDir, saveBrukerDir, nmrFilePath, inFilePath, dir, uploadFile);
						}
					}
				}
				
				
				
				if (isFinished) {
					// The Python event hook gets the active parameter list with "wdone" on a
					// normal finish and "werr" otherwise, including halted runs.
					Py4jUtil.executeScriptEvent(actParams.getParalist(), "wdone");
					
				} else {
					Py4jUtil.executeScriptEvent(actParams.getParalist(), "werr");
				}
			
			} else {
				log.error("failed to read status acquisition parameters when experiment finished");	
			}
			
			} catch (Exception e) {
				
				// Any failure, such as a short payload array or a parse error, is only logged, and
				// the later finish steps are skipped.
				log.error(e.getMessage());
			}
		}
	}

	/**
	 * Escapes a value for use inside a single-quoted script string.
	 * @param value
	 * @return
	 */
	private static String escapeScriptArg(String value) {
		// null passes through unchanged.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped; in the other order the backslash
		// added before each quote would be doubled too. Example: a'b\c becomes a\'b\\c.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * 实验结束后处理workspace中脚本
	 * @param nmrFilePath
	 * @param inFilePath
	 */
	private void executingWorkSpaceScripts(String nmrFilePath, String inFilePath) {
		// Runs the Python script named by the STATUS acquisition parameter "python" for this
		// workspace, reading the workspace from the file when it is not open.
		log.debug("start to execute scripts");
		NmrDataID id = new NmrDataID(nmrFilePath, inFilePath);
		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);
		// Fallback read from the file with an empty password; a read error logs and ends the call.
		if (dataset == null) {
			try {
				dataset = new WnmrIn().readWorkSpaceInNmrFile(new File(nmrFilePath), inFilePath, "", false, false);
			} catch (HDFException e) {
				NmrDPLog.proLogger().error("Read workspace failed, workspace path is " + nmrFilePath);
				return;
			}
		}
		if (dataset != null && dataset instanceof WorkSpace) {
			WorkSpace workSpace = (WorkSpace)dataset;
			com.solrotra.nmr.core.datacenter.parameter.Parameter pyParam = workSpace.getParameter(
					CommonStruct.ParaStatus.STATUS,
					CommonStruct.ParaType.ACQU,
					"python");
			// A missing parameter, a blank value or the text "None" all mean no script is
			// configured.
			if (pyParam==null || pyParam.getStringValue().trim().isEmpty() 
					|| "None".equals(pyParam.getStringValue().trim())) {
				
				log.debug("current workspace no python Script");
				return;
			}
			
			String pyScript = pyParam.getStringValue().trim();
			//重置脚本绝对路径
			File pyFile = new File(SystemPathManager.getPyExamplePath(), pyScript);
			if (pyFile.exists()) {
				// 替换下全局的currWks，以方便py脚本调用
				PythonDataCenter.getInstance().setCurrWorkSpace(id, workSpace);
				
				// Blocks until the script has run.
				Py4jUtil.execFileSync(pyFile.getAbsolutePath());
			} else {
				NMRLog.error(pyScript + " is not be found in " + SystemPathManager.getPyExamplePath());
			}
			
			log.debug("execute scripts end");
			
		} else {
			NmrDPLog.proLogger().warn("Get workspace failed, workspace path is " + nmrFilePath);
		}
	}
	
	/**
	 * Convert the acquiration data, and then upload the data files.
	 * @param dataSet
	 * @param saveVarianDir
	 * @param saveBrukerDir
	 * @param nmrFilePath
	 * @param inFilePath
	 * @param targetDir
	 * @param uploadFile
	 */
	private void dataConvertAndUpload(NmrDataSet dataSet, String saveVarianDir, String saveBrukerDir,
			String nmrFilePath, String inFilePath, String targetDir, File uploadFile) {
		// Each step depends on a global setting, and both conversions also need the dataset to be
		// a WorkSpace; a 100 ms sleep follows each conversion, and the first exception stops all
		// later steps, uploads included.
		try {
			if(NmrGlobal.getInstance().isConvert2Varian()) {
				if (dataSet!=null && dataSet instanceof WorkSpace) {
					converVarianData(saveVarianDir, (WorkSpace) dataSet);
					Thread.sleep(100);
				}
			}
			
			if(NmrGlobal.getInstance().isConvert2Bruker()) {
				if (dataSet!=null && dataSet instanceof WorkSpace) {
					// The file name is cut off so the converter receives the folder, e.g.
					// ".../proj/data/a.nmr" becomes ".../proj/data"; that trimmed value is also
					// used by the upload step below.
					saveBrukerDir = saveBrukerDir.substring(0, saveBrukerDir.lastIndexOf("/"));
					converBrukerData(saveBrukerDir, (WorkSpace) dataSet, nmrFilePath, inFilePath);
					Thread.sleep(100);
				}
			}
			
			// Nothing is uploaded unless the "Global" FTP setting is in use.
			if (FTP4JUIManager.getInstance().useFTP("Global")) {
				if (NmrGlobal.getInstance().isUploadNMRFile()) {
					ExpmanagerUtil.uploadFile(uploadFile, targetDir);
				}
				if (NmrGlobal.getInstance().isUploadVarianFile()) {
					// The uploaded path must match the one the first converter wrote: ".nmr" is
					// replaced by ".fid", e.g. "a.nmr" becomes "a.fid".
					saveVarianDir = saveVarianDir.replace(".nmr", ".fid");
					File targetFile = new File(saveVarianDir);
					if (targetFile.exists()) {
						ExpmanagerUtil.uploadFile(targetFile, targetDir);
					} else {
						log.debug("file path :" + targetFile + "is not exist!");
					}
				}
				// For a workspace dataset the upload target is the trimmed folder plus the
				// workspace name, the folder converBrukerData created; a missing path is only
				// logged.
				if (NmrGlobal.getInstance().isConvert2Bruker() && NmrGlobal.getInstance().isUploadBruker()) {
					if (dataSet!=null && dataSet instanceof WorkSpace) {
						saveBrukerDir = saveBrukerDir + "/" + dataSet.getName();
					}
					
					File targetFile = new File(saveBrukerDir);
					if (targetFile.exists()) {
						ExpmanagerUtil.uploadFile(targetFile, targetDir);
					} else {
						log.debug("file path :" + targetFile + "is not exist!");
					}
					
				}
			}
		} catch (Exception e) { 
			log.error(e.getMessage());
			log.error("Failed to convert and upload data!");
		}
	}
	/**
	 * Convert and save the varian data into the save directory.
	 * @param saveDir
	 * @param workSpace
	 */
	private void converVarianData(String saveDir, WorkSpace workSpace) {
		// The ".nmr" name becomes a ".fid" directory; an existing entry is deleted and the
		// directories recreated before export.
		saveDir = saveDir.replace(".nmr", ".fid");
		File targetFile = new File(saveDir);
		if (!targetFile.exists()) {
			targetFile.mkdirs();
		} else {
			targetFile.delete();
			targetFile.mkdirs();
		}
		convertData(targetFile, workSpace, CommonStruct.DataVendor.VARIAN);
	}
	
	/**
	 * Convert and save the bruker data into the save directory.
	 * @param saveDir
	 * @param workSpace
	 * @param nmrFilePath
	 * @param inFilePath
	 */
	private void converBrukerData(String saveDir, WorkSpace workSpace, String nmrFilePath, String inFilePath) {
		// Output goes to saveDir/<workspace name>/1, e.g. "out/proj/data" with workspace "exp1"
		// gives "out/proj/data/exp1/1".
		String expNo = saveDir + "/" + workSpace.getName() + "/1";
		File expNoFile = new File(expNo);
		if (!expNoFile.exists()) {
			try {
			// A failed mkdirs or a security error stops the conversion, and an existing
			// non-directory entry at that path does too.
			if (!expNoFile.mkdirs()) {
				log.error("Make dirs - " + expNo + " error.");
				return;
				}
			} catch (SecurityException e) {
				log.error(e.getMessage());
				return;
			}
		} else if (!expNoFile.isDirectory()){
			log.error(expNo + " must be a directory.");
			return;
		}
		convertBrukerData(expNoFile, workSpace, CommonStruct.DataVendor.BRUKER, nmrFilePath, inFilePath);
	}
	
	/**
	 * Convert and save bruker data into the file.
	 * @param expNoFile
	 * @param workSpace
	 * @param bruker
	 * @param nmrFilePath
	 * @param inFilePath
	 */
	private void convertBrukerData(File expNoFile, WorkSpace workSpace, CommonStruct.DataVendor bruker,
			String nmrFilePath, String inFilePath) {
		// The writer is looked up by vendor; this overload also gets the nmr file and inner path.
		// A missing writer is only logged.
		IDataOut dataWriter = ExportParty3Manager.getInstance().getDataWriter(bruker);
		if (dataWriter != null) {
			dataWriter.exportWorkSpace(expNoFile, workSpace, nmrFilePath, inFilePath);
			log.debug("AutoDataProcess.convertData() end");
		} else {
			log.debug("failed to find varian data converter");
		}
	}
	
	/**
	 * Convert and save the data of the given vendor into the directory.
	 * @param saveDir
	 * @param workSpace
	 * @param dataVendor
	 */
	private void convertData(File saveDir, WorkSpace workSpace, CommonStruct.DataVendor dataVendor) {
		// Same lookup as above, but this export overload takes only the target directory and
		// workspace.
		IDataOut dataWriter = ExportParty3Manager.getInstance().getDataWriter(dataVendor);
		if (dataWriter != null) {
			dataWriter.exportWorkSpace(saveDir, workSpace);
			log.debug("AutoDataProcess.convertData() end");
		} else {
			log.debug("failed to find varian data converter");
		}
	}
	
	//保存利用工作站显示当前扫描的序列数
	public void saveScanNo2Wks(String wksPath, long scanNo, long indirectDimScanNo, long indirect2DimScanNo) {
		log.debug("saveScanNo2Wks " + wksPath);
		String filePath = "";
		String inPath = "";
		// wksPath is "nmrFile" or "nmrFile|inPath"; e.g. "a.nmr|/exp1" splits into file "a.nmr"
		// and inPath "/exp1", and three or more parts are rejected.
		String wksFilePath[] = wksPath.split("\\|");
		if(wksFilePath.length==1){
			filePath =wksFilePath[0];
		} else if(wksFilePath.length==2) {
			filePath =wksFilePath[0];
			inPath = wksFilePath[1];
		} else {
			NMRLog.error(Messages.ExpAcquManage_error_nmrfilepath_notseperated);
			log.error("nmr file path error: " + wksPath);
			return;
		}
		log.debug("nmrfile path: " + filePath);
		log.debug("inFilePath: " + inPath);
		NmrDataID id = new NmrDataID(filePath, inPath);
		NmrDataSet dataSet = NmrDataCenter.getInstance().getNmrDataSet(id);
		
		// With the workspace open, cs, ci and ci1 are set in both sets in memory; only a missing
		// cs pair is reported, and ci and ci1 are optional.
		if(dataSet != null && dataSet instanceof WorkSpace) {
			WorkSpace wks = (WorkSpace)dataSet;
			com.solrotra.nmr.core.datacenter.parameter.Parameter actParamCs = 
					wks.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, "cs");
			com.solrotra.nmr.core.datacenter.parameter.Parameter statusParamCs = 
					wks.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "cs");
			
			com.solrotra.nmr.core.datacenter.parameter.Parameter actParamCi = 
					wks.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, "ci");
			com.solrotra.nmr.core.datacenter.parameter.Parameter statusParamCi = 
					wks.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "ci");
			
			com.solrotra.nmr.core.datacenter.parameter.Parameter actParamCi1 = 
					wks.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, "ci1");
			com.solrotra.nmr.core.datacenter.parameter.Parameter statusParamCi1 = 
					wks.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "ci1");
			
			if(actParamCs!=null && statusParamCs!=null) {
				// The (int) cast keeps only the low 32 bits, so counts above Integer.MAX_VALUE
				// would wrap.
				actParamCs.setValue((int)scanNo, true, true);
				statusParamCs.setValue((int)scanNo, true, true);
			} else {
				NMRLog.error(Messages.ExpAcquManage_error_currentscan_notfund);
			}
			
			if(actParamCi!=null && statusParamCi!=null) {
				actParamCi.setValue((int)indirectDimScanNo, true, true);
				statusParamCi.setValue((int)indirectDimScanNo, true, true);
			}
			
			if(actParamCi1!=null && statusParamCi1!=null) {
				actParamCi1.setValue((int)indirect2DimScanNo, true, true);
				statusParamCi1.setValue((int)indirect2DimScanNo, true, true);
			}
		} else {
			// No open workspace: each scan counter present in the file's active and status sets is
			// changed and written back one parameter at a time, with long values passed as they
			// are.
			WnmrIn wnmrin = new WnmrIn();
			WnmrOut wnmrout = new WnmrOut();
			try{
				File nmrFile = new File(filePath);
				// A missing file means there is nowhere to store the counts, so the call ends
				// quietly.
				if(!nmrFile.exists() || !nmrFile.isFile()) {
					
					return;
				}
				
				ParameterSet actParams = wnmrin.readParamSetInNmrFile(nmrFile, inPath + "/acqupara", NmrUser.nmrfilePasswd, false);	
				if(actParams.getParaMap().containsKey("cs")) {
					com.solrotra.nmr.core.datacenter.parameter.Parameter cs = actParams.getParaMap().get("cs");
					cs.setValue(scanNo, true, true);
					wnmrout.writeParameterInNmrFile(nmrFile, inPath + "/acqupara", cs, false);
				}
				
				if(actParams.getParaMap().containsKey("ci")) {
					com.solrotra.nmr.core.datacenter.parameter.Parameter ci = actParams.getParaMap().get("ci");
					ci.setValue(indirectDimScanNo, true, true);
					wnmrout.writeParameterInNmrFile(nmrFile, inPath + "/acqupara", ci, false);
				}
				
				if(actParams.getParaMap().containsKey("ci1")) {
					com.solrotra.nmr.core.datacenter.parameter.Parameter ci1 = actParams.getParaMap().get("ci1");
					ci1.setValue(indirect2DimScanNo, true, true);
					wnmrout.writeParameterInNmrFile(nmrFile, inPath + "/acqupara", ci1, false);
				}
					
				ParameterSet statusParams = wnmrin.readParamSetInNmrFile(nmrFile, inPath + "/acquparas", NmrUser.nmrfilePasswd, false);
				
				if(statusParams.getParaMap().containsKey("cs")) {
					com.solrotra.nmr.core.datacenter.parameter.Parameter cs = statusParams.getParaMap().get("cs");
					cs.setValue(scanNo, true, true);
					wnmrout.writeParameterInNmrFile(nmrFile, inPath + "/acquparas", cs, false);
				}
				
				if(statusParams.getParaMap().containsKey("ci")) {
					com.solrotra.nmr.core.datacenter.parameter.Parameter ci = statusParams.getParaMap().get("ci");
					ci.setValue(indirectDimScanNo, true, true);
					wnmrout.writeParameterInNmrFile(nmrFile, inPath + "/acquparas", ci, false);
				}
				
				if(statusParams.getParaMap().containsKey("ci1")) {
					com.solrotra.nmr.core.datacenter.parameter.Parameter ci1 = statusParams.getParaMap().get("ci1");
					ci1.setValue(indirect2DimScanNo, true, true);
					wnmrout.writeParameterInNmrFile(nmrFile, inPath + "/acquparas", ci1, false);
				}
			} catch (Exception e) {
				// Any read or write error is logged and ends the update, so counters not yet
				// written keep their old values.
				System.out.println("failed to save cs ci to " + filePath);
				log.error("failed to read parameters");	
			}
		}
	}

	public String getCurrAcquPath() {
		return currAcquPath;
	}

	public void setCurrAcquPath(String currAcquPath) {
		this.currAcquPath = currAcquPath;
	}

	public int getCurrExpType() {
		return currExpType;
	}

	public void setCurrExpType(int currExpType) {
		this.currExpType = currExpType;
	}
	
	/**
     * 刷新工作站Tab的标题
     * @param id
     * @param isFinished boolean
     * @param isStart boolean
     */
	public void refreshWksTitle(final NmrDataID id, final boolean isFinished, final boolean isStart) {
    	// Marks a running experiment with a leading "★" on its editor tab. On the display thread,
    	// the editor whose DiagEditorInput equals one built from the file name and id is updated:
    	// finished removes the star, not finished with isStart adds it once, and not finished
    	// without isStart removes it.
    	Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();				
				if(page == null)
					return;
				
				if(id==null)
					return;
				String nmrFileName = "";
				// The file name is the text after the last "/", e.g. "/data/a.nmr" gives "a.nmr";
				// a path using only "\" stays whole.
				String [] arrPath = id.filePath.split("/");
				if(arrPath.length>0){
					nmrFileName = arrPath[arrPath.length-1];
				}
				
				DiagEditorInput editorInput = new DiagEditorInput(nmrFileName,id);
				
				IEditorPart[] editorParts = page.getEditors();
				if(editorParts.length>0) {
					for(IEditorPart editorPart : editorParts) {
						if(!(editorPart instanceof NMREditor)) {
							continue;
						}
						
						NMREditor nmrEditor = (NMREditor)editorPart;
						if(nmrEditor != null && nmrEditor.getEditorInput() instanceof DiagEditorInput) {
							DiagEditorInput diagEditorInput = (DiagEditorInput)nmrEditor.getEditorInput();
							if( diagEditorInput.equals(editorInput)) {
								//run finished, remove ★
								String title = nmrEditor.getPartName();
								// Example: "★a.nmr" becomes "a.nmr" when finished, and "a.nmr"
								// becomes "★a.nmr" on start.
								if(isFinished && title.startsWith("★")){
									title = title.substring(1);
							   }//run no finished, add ★ on start, remove it otherwise
							   if(!isFinished){
								   if(isStart){
									   if(!title.startsWith("★")){
										   title = "★"+title;
									   }
								    }else{
								    	if(title.startsWith("★")){
											title = title.substring(1);
										}
								    }
							   }
								nmrEditor.setEditorTitle(title);
							} else {
								// Every other NMR editor's title is reset to its bare file name,
								// which also drops any star it had.
								nmrFileName = nmrEditor.getPartName();
			
								String nmrFilePath = ((DiagEditorInput)nmrEditor.getEditorInput()).getNmrDataId().filePath;
								arrPath = nmrFilePath.split("/");
								if(arrPath.length>0){
									nmrFileName = arrPath[arrPath.length-1];
								}
								//other editors show the plain file name
								nmrEditor.setEditorTitle(nmrFileName);
			
							}
						}
					}
				} else {
					
					return;
				}
			}
		});
	}
	
	public boolean isExpFinished() {
		return isExpFinished;
	}

	public void setExpFinished(boolean isExpFinished) {
		this.isExpFinished = isExpFinished;
	}
	
	/**
	 * 打开并激活当前正在进行实验的工作站
	 */
	public void openAndActivateRunningExp() {
		// Needs a current acquisition path, which is set only while an experiment runs and cleared
		// by the finish event.
		if(currAcquPath.isEmpty()) {
			log.warn("No regular acquring experiment.");
			NMRLog.warn(Messages.ExpAcquManage_Warn_noregular_acqexp);
			
			return ;
		}
		
		//Only experiment types 0, 1 and 2 can be opened.
		if (currExpType != 1
				&& currExpType != 2
				&& currExpType != 0) {
			log.warn("No regular acquring experiment.");
			NMRLog.warn("No regular acquring experiment.");
			
			return ;
		}
		
		// Only the nmr file part before "|" is used; the workspace is opened at the root inner
		// path "/".
		String nmrFilePath = currAcquPath.split("\\|")[0];
		
		File nmrFile = new File(nmrFilePath);
		if(!nmrFile.exists()) {
			log.error("NMR file :" + nmrFilePath +" is not exist.");
			NMRLog.error(NLS.bind(Messages.ExpAcquManage_Error_nmrfile_notexist, nmrFilePath));
			return;
		}

		//1 查找实验工作站是否已经打开
		NmrDataID id = new NmrDataID(nmrFilePath, "/");
		NMREditor nmrEditor = DPUtils.getNmrEditor(id);
		
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();				
		if(page == null)
			return;
		
		//2 如果已经打开，系统直接激活实验工作站并置顶，否则打开实验工作站
		if (nmrEditor == null) {			
			// A new editor opens only while the open-workspace limit allows it; it shows page
			// index 3 and is titled with the file name.
			DiagEditorInput dei = new DiagEditorInput("/", id);
			dei.setShowStyle(0);
			try {
				if(page!=null){
					if (new OpenEditorHandler().verifyOpenedWorkSpaceNum()) {
						NMREditor editor = (NMREditor)page.openEditor(dei,"com.solrotra.nmr.process.workspace.nmreditor");
						if(editor!=null) {
							editor.setActiveEditorPage(3);
							editor.setEditorTitle(nmrFile.getName());
						}
						
					} else {
						log.error("The size of open editor is maximum.");
					}
				}
			} catch (Exception except) {
				log.warn("open or close workspace failed.");
				log.warn(except.getMessage());
			}
			
		} else {
			// Already open: the workspace becomes the active dataset and its editor is brought to
			// the top.
			NmrDataCenter.getInstance().setActiveNmrDataSet(id);
			page.bringToTop(nmrEditor);
		}

	}
	
	/**
	 * UI中的实验监听是否对实验结束相应完成
	 * @return
	 */
	public boolean isResponsed(){
		// Set to true by the finish handler once its processing is done; setResponsed lets a
		// caller clear it again.
		return isResponsedExpFinished;
	}

	/**
	 * 设置UI中的实验监听对实验结束响应消息
	 * @param isResponsed 标记响应是否完成
	 */
	public void setResponsed(boolean isResponsed) {
		this.isResponsedExpFinished = isResponsed;
	}
	
	/**
	 * 从控制台将实验采集到的fid数据同步到窗口系统
	 * @param expPath
	 */
	protected void syncFidData(String expPath) {
		// Asks the IExpCommand service to copy the FID data for expPath from the console; an empty
		// path or a missing context or service ends the call with a log entry.
		if(expPath.isEmpty()) {
			log.error("expPath.isEmpty()");
			return;
		}
		
		if(context == null) {
			log.error("context == null");
			return;
		}
		
		ServiceReference ref = context.getServiceReference(IExpCommand.class.getName());
		if(ref == null) {
			log.error("ref == null");
			
			return;
		}
		
		IExpCommand expCommandService = (IExpCommand) context.getService(ref);
		if(expCommandService == null) {
			log.error("expCommandService == null");
			Activator.getOsgiContext().ungetService(ref);
			
			return;
		}
		
		//请求同步fid数据
		if(expCommandService.syncFid(expPath) == false) {
			// A failed sync is only logged; the service reference is still released below.
			log.error("Faied to sync fiddata for '" + expPath + "'");
		}

		Activator.getOsgiContext().ungetService(ref);
	}

}
