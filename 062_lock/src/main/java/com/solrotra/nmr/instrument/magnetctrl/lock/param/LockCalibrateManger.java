/*
 * Holds, as one shared instance, the digital lock parameter tables sent by the experiment
 * controller, and drives lock phase calibration. After addListener registers it, handleHttpData
 * parses controller XML into the per-solvent and per-loop-filter tables. When a view listener is
 * attached, it also clones the entry for the global solvent into currentSolventParams and hands
 * that to the view. The view edits currentSolventParams, which appalySolvent sends to the lock
 * directly and saveSolentLockParam copies back, serializes with getXmlDoc and uploads. Calibration
 * works on a callockphase.nmr workspace in the auto directory, copied from bundle resources when
 * absent, from which CalculateZeroOrdePhase reads the "zph" value.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.param;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.interfaces.IAutoFtCommand;
import com.solrotra.nmr.common.interfaces.IAutoPhaseCorrection;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.params.DigitalParam;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.util.XMLUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.instrument.magnetctrl.lock.Activator;
import com.solrotra.nmr.instrument.magnetctrl.lock.view.listener.LockCalListener;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.handlers.OpenEditorHandler;
import com.solrotra.nmr.process.workspace.helper.OpenNmrEditorHelper;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * 锁相位校准管理类
 * 
 *
 */
public class LockCalibrateManger implements IHttpDataListener {

    /**
     * Static so the static getXmlDoc can log through the same logger as the instance methods.
     */
    private static Logger log = LoggerFactory.getLogger(LockCalibrateManger.class);

    /**
     * Created lazily by getInstance; the private constructor leaves no other way to build one.
     */
    private  static LockCalibrateManger instance = null;
    //溶剂名称与溶剂参数映射表，key为溶剂名称，value为该溶剂对应的参数表
    private Map<String, LinkedHashMap<String, DigitalParam>> solventsParamMap = new LinkedHashMap<String, LinkedHashMap<String, DigitalParam>>();
    //loopfilter值与参数映射表，key为loopfilter的参数值，value为该loopfilter对应的参数表
    private Map<String, LinkedHashMap<String, DigitalParam>> loopfilterMap = new LinkedHashMap<String, LinkedHashMap<String, DigitalParam>>();
    /**
     * The single view callback; a new one replaces the old. While it is null, digitalLockParam
     * messages and the code 355 notification are ignored.
     */
    private LockCalListener lockCalListener = null;
    //当前溶剂实际使用参数
    private LinkedHashMap<String, DigitalParam> currentSolventParams = new LinkedHashMap<String, DigitalParam>();
    private LockCalibrateManger() 
    {
    }
    
    /**
     * Synchronized so that two threads calling at once cannot each see null and build separate
     * instances with separate parameter tables.
     */
    public synchronized static LockCalibrateManger getInstance() {
    	if (instance == null) {
			instance = new LockCalibrateManger();
		}
		return instance;
	}
    
    /**
     * 添加HTTP监听
     */
    public void addListener() 
    {
        // Each guard logs and returns without registering anything, so a failed lookup leaves this
        // object deaf to controller messages.
        if (null == Activator.getOsgiContext()) {
            log.error("osgi context is null");
            return;
        }
        ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
        if (null == ref) {
            log.error("experiment control service reference is not found");
            return;
        }
        IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
        if (null == expCtrlService) {
            log.error("experiment control service is not found");
            return;
        }
       // The same object is registered under both codes, so handleHttpData has to branch on the
       // code it receives.
       if (!expCtrlService.addHttpDataListener(265, this)) {
            log.error("failed to add status listener to Experiment Controller");
        }
       if (!expCtrlService.addHttpDataListener(355, this)) {
           log.error("failed to add auto lock phase exp finished listener");
       }
       // Reached whether or not either registration succeeded, so the service reference is
       // released on every path past the lookups.
       Activator.getOsgiContext().ungetService(ref);
    }
    
    /**
     * Only one view can be attached at a time; attaching is what lets handleHttpData load solvent
     * parameters into the view.
     */
    public void addLockCalListener(LockCalListener listener) {
    	this.lockCalListener = listener;
    }
    
    public void removeLockCalListener() {
    	this.lockCalListener = null;
    }
    
    /**
     * Mirrors addListener's lookup chain; removeHttpDataListener gets only this object and no
     * code.
     */
    public void removeListener() 
    {
        if (null == Activator.getOsgiContext()) {
            log.error("osgi context is null");
            return;
        }
        ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
        if (null == ref) {
            log.error("experiment control service reference is not found");
            return;
        }
        IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
        if (null == expCtrlService) {
            log.error("experiment control service is not found");
            return;
        }
       if (!expCtrlService.removeHttpDataListener(this)) {
            log.error("failed to add status listener to Experiment Controller");
        }
       Activator.getOsgiContext().ungetService(ref);
       // Cleared last, so a message arriving after this call finds no view and is skipped.
       this.lockCalListener = null;
    }

    
    /* (non-Javadoc)
     * @see com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener#handleHttpData(int, java.lang.Object, java.lang.Object)
     * 收到HTTP消息处理：DigitalParam配置文件，保存到Map中，更新界面；LoopFilter参数信息
     */
    @Override
    public void handleHttpData(int info, Object data, Object minor) {
        // For code 265, data carries the configuration type name and minor carries the XML text;
        // both go through String.valueOf, so a null becomes the text "null".
        if(info == 265) {
            String typeName = String.valueOf(data);
            String contents = String.valueOf(minor);
        	//保存初始化的溶剂参数
            if(typeName.equals("digitalLockParam")) {
            	// Solvent parameters are parsed only while a view is attached; otherwise the
            	// message is dropped and the stored tables keep their earlier contents.
            	if(null != this.lockCalListener) {
            		initDigitalLockParam(contents);
    	            // Runs even when the parse above returned false, so the view can get a solvent
    	            // from whatever the table already held.
    	            updateParamsStatus();
            	}
    	    } else if (typeName.equals("LoopFilterParam.xml")) {
            		// Loop filter data is stored whether or not a view is attached.
            		initLoopFilterParam(contents);
    	    }
        } else if (info == 355) {
            // Code 355 carries no parsed data here; it only prompts the view to refresh the
            // zero-order phase.
            if (null != this.lockCalListener) {
                this.lockCalListener.updateZeroOrderPhase();
            }
        }
    }
    
    /**
     * 计算0阶位相
     * @return 0阶位相，失败时返回null
     */
    public Float CalculateZeroOrdePhase() 
    {
    	// Null means the auto directory is not set up, so there is no file to process.
    	String nmrFilePath = getLockCalibrateFilePath();
    	if(null == nmrFilePath) {
    		return null;
    	}
    	// Copies the bundled template into place before the services below open the file.
    	if(!new File(nmrFilePath).exists()) {
    		copyLockCalibrate2System();
    	}
    	// The inner path "/" addresses the root of the .nmr file; the same path is used for the
    	// data ID lookup further down.
    	String inFilePath = "/";
    	
    	if (null == Activator.getOsgiContext()) {
    		log.error("osgi context is null");
    		return null;
    	}
    	ServiceReference ftRef = Activator.getOsgiContext().getServiceReference(IAutoFtCommand.class.getName());
    	if (null == ftRef) {
    		log.error("experiment control service reference is not found");
    		return null;
    	}
    	IAutoFtCommand ftService = (IAutoFtCommand) Activator.getOsgiContext().getService(ftRef);
    	if (null == ftService) {
    		log.error("experiment control service is not found");
    		Activator.getOsgiContext().ungetService(ftRef);
    		return null;
    	}
    	// The transform service runs before the phase service, and both work on the same file and
    	// inner path. Each reference is released right after its one call.
    	ftService.wfp4wks(nmrFilePath, inFilePath);
    	Activator.getOsgiContext().ungetService(ftRef);
    	
    	
    	ServiceReference ref = Activator.getOsgiContext().getServiceReference(IAutoPhaseCorrection.class.getName());
    	if (null == ref) {
    		log.error("experiment control service reference is not found");
    		return null;
    	}
    	IAutoPhaseCorrection aphService = (IAutoPhaseCorrection) Activator.getOsgiContext().getService(ref);
    	if (null == aphService) {
    		log.error("experiment control service is not found");
    		Activator.getOsgiContext().ungetService(ref);
    		return null;
    	}
    	aphService.aph0Forwks(nmrFilePath, inFilePath);
    	Activator.getOsgiContext().ungetService(ref);
    	
    	
		// A workspace already loaded, for example in an open editor, is taken from the data
		// center; only otherwise is the file read from disk.
		NmrDataID id = new NmrDataID(nmrFilePath, inFilePath);
		Object nmrDataSet = NmrDataCenter.getInstance().getNmrDataSet(id);
		if(null == nmrDataSet) {
			try {
				nmrDataSet = new WnmrIn().readWorkSpaceInNmrFile(
						new File(nmrFilePath), 
						inFilePath, "", false, false);
			} catch (HDFException e) {
				NmrDPLog.proLogger().error("Read workspace failed, workspace path is " + nmrFilePath);
				return null;
			}
		}
		// instanceof is false for null as well, so a missing data set falls through to the warning
		// and a null result.
		if(null != nmrDataSet && nmrDataSet instanceof WorkSpace) {
			WorkSpace workSpace = (WorkSpace)nmrDataSet;
			Parameter parameter = workSpace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC, "zph");
			if (null == parameter) {
				log.error("no zph parameter");
				return null;
			}
			// The value goes through its text form, so any numeric type parses; a non-numeric
			// value throws NumberFormatException, which this method does not catch.
			return Float.parseFloat(String.valueOf(parameter.getValue()));
		} 
		NmrDPLog.proLogger().warn("Get workspace failed, workspace path is " + nmrFilePath);
    	return null;
    }
    
    /**
     * Called only from handleHttpData after it has checked that lockCalListener is non-null, which
     * is why the listener is used below without a check.
     */
    private void updateParamsStatus() {
	    String solvent = NmrGlobal.getInstance().getSolvent();
	    if (solventsParamMap.containsKey(solvent)) {
	    	//若map中存在这种溶剂，则将该溶剂的参数设置为当前溶剂参数，并加载到UI界面
	    	if (setCurrentSolvent(solvent)) {
	    		this.lockCalListener.loadDigitalParams(currentSolventParams);
	    	}
	    } else {
	    	// A solvent absent from the parsed table leaves currentSolventParams and the view
	    	// unchanged.
	    	UILogs.error("The digitalLockParam.xml file is missing the configuration: solvent");
	    }
	}
    
    /**
     * 开关锁位校准工作环境
     * 
     * @param isOpen true代表打开，false代表关闭
     * @return true if success
     */
    public boolean openOrCloseWorkspace(boolean isOpen) 
    {
		// Shares the file path and template copy steps with CalculateZeroOrdePhase, so both act on
		// the same workspace file.
		String nmrFilePath = getLockCalibrateFilePath();
		if(null == nmrFilePath) {
			return false;
		}
		if(!new File(nmrFilePath).exists()) {
			copyLockCalibrate2System();
		}
		String inFilePath = "/";
		
		File file = new File(nmrFilePath);
		// Checked again because the copy may not have produced the file; then the result is false.
		if(file.exists()) {
		
			NmrDataID nmrDataId = new NmrDataID(nmrFilePath, inFilePath);
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			if(null != page) {
				DiagEditorInput dei = new DiagEditorInput(nmrDataId);
				dei.setShowStyle(0);
				try {
					if(isOpen) {
						// Open is refused when the workspace count check fails or the data cannot
						// be loaded into the data center; both cases return false before any
						// editor opens.
						if(new OpenEditorHandler().verifyOpenedWorkSpaceNum()) {
							if(!OpenNmrEditorHelper.initData(dei.getNmrDataId())) {
								log.error("Failed to open workspace.");
								UILogs.error("Failed to open workspace.s");
								return false;
							}
						}else {
							log.error("Failed to open workspace.");
							UILogs.error("Failed to open workspace.s");
							return false;
						}
						// Any exception from opening, including a failed cast, is caught below and
						// ends in false.
						NMREditor editor = (NMREditor)page.openEditor(dei, "com.solrotra.nmr.process.workspace.nmreditor");
						if(null != editor) {
							/*选中频谱页*/
							editor.setActiveEditorPage(3);
							editor.setEditorTitle(file.getName());
							List<Integer> showtype = new ArrayList<Integer>();
						    showtype.add(1);//模拟一个模拟wks在窗口显示的动作
						    showtype.add(5);//模拟一个模拟显示频谱页的动作
						    //按系统设置更新工作空间的reverse参数
							NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(nmrDataId);
							if (null != dataset) {
								WorkSpace wks = (WorkSpace)dataset;
								ParameterSet procActiveParams = wks.getParameterSet("procpara");
								if (null != procActiveParams) {
									Parameter reverse = procActiveParams.getParameter("reverse");
									if (null != reverse) {
										reverse.setValue(NMRGlobal.getInstance().isSpecReverse());
									}	
								} 
							} 
							// Listeners are told the show types only after reverse has been set,
							// so the display they trigger uses the updated value.
							NmrListeners.getInstance().fireAcquShowTypeChange(nmrFilePath, showtype);
						    return true;
						}
						return false;
					}else {
						// The close branch acts on whichever editor is active. With none active it
						// reports success, since there is nothing to close.
						IEditorPart part = page.getActiveEditor();
						if(null == part) {
							return true;
						}
						page.closeEditor(part, true);//保存关闭
						return true;				
					}
				}catch(Exception except) {
					// Logged without rethrowing, so callers see only the false returned below.
					log.error("failed to open or close workspace.");
				}
			}
		}
		return false;
	}
    
    /**
     * 开始锁相位校准
     *
     * @param solvent
     * @param nucleus
     * @param nmrFilePath
     * @param inPath
     * @return true if success
     */
    public boolean startLockCalibrate(String solvent, String nucleus, String nmrFilePath, String inPath) {
    	// Returns true once the request is handed to the controller service; true does not mean
    	// calibration has finished.
    	ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (null == ref) {
			log.error("ref == null");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (null == expCtrlService) {
			log.error("expCtrlService == null");
			return false;
		}
		expCtrlService.CalibrateLockPhase(solvent, nucleus, nmrFilePath, inPath);
		Activator.getOsgiContext().ungetService(ref);
		return true;
    }
    
    /**
     * 获取锁位校准文件路径
     */
    public String getLockCalibrateFilePath() {
    	
    	// With an auto directory of C:\data\auto, concatenation gives
    	// C:\data\auto/callockphase.nmr and the replace turns it into
    	// C:/data/auto/callockphase.nmr. The result is either such a path or null, never the empty
    	// initial value.
    	String lockCalibratePath = "" ;
    	File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
		if(null != autoPath && autoPath.exists()) {
		
			lockCalibratePath = autoPath.getAbsolutePath() + "/callockphase.nmr";
			lockCalibratePath = lockCalibratePath.replace("\\", "/");
			
		}else {
			log.error("Invalid auto path configuration");
			return null;
		}

		return lockCalibratePath;
    }
    
    /**
     * 将锁位校准数据文件拷贝到系统auto目录
     * /resources/lock/callockphase.nmr
     */
    public void copyLockCalibrate2System() {
    	// A path inside this bundle, resolved through Activator.class by ConfigFileManager.
    	String srcPath = "/resources/lock/callockphase.nmr";
		String calibratePath = getLockCalibrateFilePath();
    	if (null == calibratePath) {
    		return;
    	}
    	File confFile = new File(calibratePath);
    	if (!confFile.exists() || null == confFile) {
    		File autoPath = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
    		if (null == autoPath) {
    			log.error("autoPath == null");
    			return;
    		} else {
    			// Copies into the auto directory itself, which is where getLockCalibrateFilePath
    			// expects the file.
    			ConfigFileManager.copyFileToSystemPath(Activator.class, srcPath, autoPath.toString(),false);
    		}
    	}
    }
    
    /**
     * 从锁相位参数配置表中获取保存的锁位相
     * @return 返回保存的锁位相，若没有，返回空字符串
     */
    public String getLockPhase() {
    	// Returned unchanged when the "lock" group or its "lockphase" parameter is missing, so
    	// callers must handle an empty string.
    	String phaseStr = ""; 
    	ParameterSet lockParamSet = SysParameters.getInstance().getGroup("lock");
		Parameter phaseParam = null;
		if(null != lockParamSet && lockParamSet.contains("lockphase")) {
			phaseParam = lockParamSet.getParameter("lockphase");
		}
		if (null != phaseParam) {
			// Rounded with Math.round to a whole number: 12.6 gives "13" and -12.5 gives "-12". A
			// non-numeric stored value throws NumberFormatException, which is not caught here.
			phaseStr = String.valueOf(Math.round(Double.parseDouble(phaseParam.getStringValue())));
		}
		return phaseStr;
    	
    }
    
    /**
     * 应用溶剂，将currentSolventParams的所有数字锁相参数发送给数字锁相
     * @param solvent 准备应用的溶剂名称
     */
    public boolean appalySolvent(String solvent) {
    	// The solvent name is only passed along; the parameters sent are always
    	// currentSolventParams, whatever solvent is named.
    	return sendSolventDigitalParams(solvent, currentSolventParams);
    }
    
    /**
     * 应用锁位相，将界面设置的值，更新到系统配置属性中
     * @param phaseValue 需要应用的锁位相值
     * @return 是否应用成功
     */
    public boolean applyLockPhase(String phaseValue) {

        // Key names are shared with getLockPhase, which reads the value written here.
        final String lockGroup = "lock";
        final String phaseKey = "lockphase";
        final String minKey = "min";
        final String maxKey = "max";

        // 1. 获取参数组
        ParameterSet lockParamSet = SysParameters.getInstance().getGroup(lockGroup);
        if (lockParamSet == null) {
            log.error("[Lock Config] Missing '{}' parameter group", lockGroup);
            return false;
        }

        // 2. 获取锁相参数
        Parameter phaseParam = lockParamSet.getParameter(phaseKey);
        if (phaseParam == null) {
            log.error("[Lock Config] '{}' parameter not found", phaseKey);
            return false;
        }

        // 3. 校验属性
        if (!hasAllAttributes(phaseParam, minKey, maxKey)) {
            log.error("[Lock Config] Missing required attributes (min/max)");
            return false;
        }

        try {
            // 4. 数值转换与校验
            int min = Integer.parseInt(phaseParam.getAttributes().get(minKey));
            int max = Integer.parseInt(phaseParam.getAttributes().get(maxKey));
            // The value must be an integer string: "12.5" or "" throws NumberFormatException,
            // which the catch below turns into false.
            int value = Integer.parseInt(phaseValue);

            // Both bounds are excluded: with min 0 and max 360, 0 and 360 are rejected and 1 to
            // 359 are accepted.
            if (value <= min || value >= max) {
                log.warn("[Validation] Phase value {} out of range ({} < x < {})",
                         value, min, max);
                return false;
            }

            // 5. 更新参数值
            phaseParam.setValue(Double.valueOf(value));
            log.info("[Operation] Phase set to {}", value);
            return true;

        } catch (Exception e) {
            log.error("[System Error] Unexpected exception: {}", e.getMessage(), e);
            return false;
        }
    
	}
    
    /**
     * 检查参数中是否存在全部指定属性
     * 
     * @param parameter 待检查的Parameter对象
     * @param requiredAttributes 需要存在的属性名
     * @return 是否同时存在全部指定属性
     */
    public boolean hasAllAttributes(Parameter parameter, String ... requiredAttributes) {
    	
        // Returns false for an empty attribute map even when no attribute names are required. A
        // non-empty map with no names required gives true.
        if (null == parameter) {
			return false;
		}
        Map<String, String> actualAttributes = parameter.getAttributes();
		if (null == actualAttributes || actualAttributes.isEmpty()) {
			return false;
		}
		
		for (String attribute : requiredAttributes) {
			if (!actualAttributes.containsKey(attribute)) {
				return false;
			}
		}
		return true;
	}
    
    
    /**
     * digitalLockParams配置文件（固定名称）初始化
     * @param contents
     */
    public boolean initDigitalLockParam(String contents){
    	// The same three parser features are set in initLoopFilterParam.
    	SAXBuilder xmlBuilder = new SAXBuilder();
    	// 禁止解析外部实体
    	xmlBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	xmlBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	xmlBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Reader reader = new StringReader(contents);
		try {
			// Expected shape: a root with a "solvents" child holding "solvent" elements, each with
			// a name attribute and child elements carrying name, type, value, max and min
			// attributes.
			Document doc = xmlBuilder.build(reader);
			Element root = doc.getRootElement();
			Element solventsNode= root.getChild("solvents");
			// A missing "solvents" element causes a NullPointerException, which the catch turns
			// into false.
			List<?> solventItemList = solventsNode.getChildren("solvent");
			Iterator<?> solventItemItor = solventItemList.iterator();
			while (solventItemItor.hasNext()) {
				Element solventItem = (Element) solventItemItor.next();
				List<?> solventParamItemList = solventItem.getChildren();
				String solventName = solventItem.getAttributeValue("name");
				LinkedHashMap<String, DigitalParam> params = new LinkedHashMap<String, DigitalParam>();
				for (int i=0; i<solventParamItemList.size();++i) {
					Element solventParamEle = (Element)solventParamItemList.get(i);
					DigitalParam param = new DigitalParam();
					param.name = solventParamEle.getAttributeValue("name");
					param.type = solventParamEle.getAttributeValue("type");
					param.setValue(solventParamEle.getAttributeValue("value"));
					// max and min must be integer text; a missing or non-integer attribute aborts
					// the whole parse with false. Solvents stored before the failure remain in the
					// map.
					param.max = Integer.valueOf(solventParamEle.getAttributeValue("max"));
					param.min = Integer.valueOf(solventParamEle.getAttributeValue("min"));
					// A repeated parameter name overwrites the earlier value but keeps the
					// position where the name first appeared, as LinkedHashMap does.
					params.put(param.name, param);
				}
				// The map is not cleared first, so a solvent with the same name is replaced and
				// solvents missing from this message stay from earlier loads.
				solventsParamMap.put(solventName, params);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("digitalLockParam error.");
		}	
		return false;
    }
    
    /**
   	 * loopfilter配置文件（固定名称）初始化
   	 * @param contents
   	 */
   	public boolean initLoopFilterParam(String contents){
		SAXBuilder xmlBuilder = new SAXBuilder();
		// 禁止解析外部实体
		xmlBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xmlBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		xmlBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Reader reader = new StringReader(contents);
		try {
			Document doc = xmlBuilder.build(reader);
			Element root = doc.getRootElement();//LoopFilters
			// The root holds LoopFilter elements directly; no intermediate wrapper is read.
			List<?> loopfilterNode= root.getChildren("LoopFilter");
			Iterator<?> loopfilterItemItor = loopfilterNode.iterator();
			while (loopfilterItemItor.hasNext()) {
				Element loopfilterItem = (Element) loopfilterItemItor.next();
				List<?> loopfilterItemList = loopfilterItem.getChildren();//子节点
				// The value attribute becomes the map key; a missing attribute gives the key
				// "null" through String.valueOf.
				String loopfilterValue = String.valueOf(loopfilterItem.getAttributeValue("value"));//key
				String loopfilterDes = loopfilterItem.getAttributeValue("description");
				// Each entry starts with a built-in "LoopFilter" parameter of type "real" holding
				// the key and description, so the table names its own loop filter value.
				DigitalParam paramTmp = new DigitalParam();
				paramTmp.name = "LoopFilter";
				paramTmp.type = "real";
				paramTmp.setValue(loopfilterValue);
				paramTmp.description = loopfilterDes;
				LinkedHashMap<String, DigitalParam> params = new LinkedHashMap<String, DigitalParam>();
				params.put("LoopFilter", paramTmp);
				for (int i=0; i<loopfilterItemList.size();++i) {
					Element solventParamEle = (Element)loopfilterItemList.get(i);
					DigitalParam param = new DigitalParam();
					param.name = solventParamEle.getAttributeValue("name");
					param.type = solventParamEle.getAttributeValue("type");
					param.setValue(solventParamEle.getAttributeValue("value"));
					param.max = Integer.valueOf(solventParamEle.getAttributeValue("max"));
					param.min = Integer.valueOf(solventParamEle.getAttributeValue("min"));
					// A child named "LoopFilter" would replace that built-in entry, keeping its
					// first position.
					params.put(param.name, param);
				}
				// A repeated loop filter value replaces the earlier table; other keys from earlier
				// loads are kept.
				loopfilterMap.put(loopfilterValue, params);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("digitalLockParam error.");
		}	
		return false;
    }
    
    
    /**
     * 发送HTTP获取数字锁相
     */
    public boolean askCtrlConfig(String typeName){
		// Only sends the request; the reply is not awaited here and is handled when the
		// controller's data reaches handleHttpData.
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (null == ref) {
			log.error("ref == null");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (null == expCtrlService) {
			log.error("expCtrlService == null");
			return false;
		}
		expCtrlService.askCtrlConfig(typeName);
	    Activator.getOsgiContext().ungetService(ref);
	    return true;
    }
    
    /**
     * 根据solvent配置的参数表，发送HTTP设置数字锁相参数
     * @param solvent
     * @param solventParams
     */
    public boolean sendSolventDigitalParams(String solvent, LinkedHashMap<String, DigitalParam> solventParams){
    	ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (null == ref) {
			log.error("ref == null");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (null == expCtrlService) {
			log.error("expCtrlService == null");
			return false;
		}
		// The map passed in is the one sent; appalySolvent passes currentSolventParams.
		expCtrlService.sendLockSolventDigitalParam(solvent, solventParams);
		Activator.getOsgiContext().ungetService(ref);
		return true;
    }
    /**
     * Returns the live key view, so a later clearParams or load changes what the caller sees.
     */
    public Set<String> getLoopfilterKeyset(){
    	return loopfilterMap.keySet();
    }
    
    
    

	/**
    	 * 保存编辑后的液体参数表
    	 */
    public boolean saveSolentLockParam(String solvent) {
    	// Unknown solvents are rejected before anything is changed or sent.
    	if (!solventsParamMap.containsKey(solvent)) {
			return false;
		}
    	LinkedHashMap<String, DigitalParam> oldParams = solventsParamMap.get(solvent);
    	for(String paramsName : oldParams.keySet()) {
    		// Precondition: every parameter name in the stored solvent table must also be in
    		// currentSolventParams, or this line throws a NullPointerException. Values are copied
    		// back as strings into the stored objects.
    		oldParams.get(paramsName).setValue(String.valueOf(currentSolventParams.get(paramsName).getValue()));
    	}
    	
    	// Serializes every stored solvent, not only the one named, so the upload carries the full
    	// table.
    	String digitalLockContents = getXmlDoc(solventsParamMap);
    	ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (null == ref) {
			log.error("ref == null");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (null == expCtrlService) {
			log.error("expCtrlService == null");
			return false;
		}
		// Uploaded under "digitalLockParam", the same type name that handleHttpData parses when it
		// comes back.
		expCtrlService.updateCtrlConfig("digitalLockParam", digitalLockContents);
		Activator.getOsgiContext().ungetService(ref);
		return true;
    	
    }
    
    public static String getXmlDoc(Map<String, LinkedHashMap<String, DigitalParam>> solventsParamMap){
		try{
			// A null or empty map gives the empty string, as any caught error does, so callers
			// cannot tell the two apart.
			if (null == solventsParamMap || solventsParamMap.isEmpty())
			{
				return "";
			}
			// For solvent A holding parameter g of type int, value 5, max 10, min 0, the output is
			// <solvents><solvent name="A">, a line break, <param name="g" type="int" value="5"
			// max="10" min="0" />, then </solvent></solvents>.
			StringBuffer sbf = new StringBuffer();
			sbf.append("<solvents>");
			for(String groupName : solventsParamMap.keySet()) {
				LinkedHashMap<String, DigitalParam> params = solventsParamMap.get(groupName);
				sbf.append("<solvent name=\""+XMLUtil.escapeXml(groupName)+"\">");
				for(String paramName : params.keySet()) {
					DigitalParam param = params.get(paramName);
					sbf.append("\r\n<param name=\""+XMLUtil.escapeXml(paramName)+"\"");
					// A null type throws NullPointerException here, which the catch turns into the
					// empty string.
					sbf.append(" type=\"" + param.type.toString() + "\"");
					sbf.append(" value=\"" + XMLUtil.escapeXml(String.valueOf(param.getValue())) + "\"");
					sbf.append(" max=\"" + param.max + "\"");
					sbf.append(" min=\"" + param.min + "\"");
					sbf.append(" />");
				}
				sbf.append("</solvent>");
			}
			sbf.append("</solvents>");
			return sbf.toString();
		}catch(Exception e)
		{
			log.error(e.getMessage());
			log.error("Failed to get xml documents.");
			return "";
		}
	}

    /**
     * Returns the live map, so edits the view makes through it are what appalySolvent sends and
     * what saveSolentLockParam copies back.
     */
    public LinkedHashMap<String, DigitalParam> getCurrentSolventParam(){
    	return currentSolventParams;
    }
    /**
     * Returns the stored table itself, so changes through it alter what getXmlDoc serializes.
     */
    public LinkedHashMap<String, DigitalParam> getSolventParam(String solvent){
    	if(solventsParamMap.containsKey(solvent)){
    		return solventsParamMap.get(solvent);
    	}
    	return null;
    }
    public boolean setCurrentSolvent(String solvent){
    	if(solventsParamMap.containsKey(solvent)){
    		LinkedHashMap<String, DigitalParam> paramTmp = solventsParamMap.get(solvent);
    		// Cleared first, so the table holds only this solvent's parameters.
    		this.currentSolventParams.clear();
    		for(String name : paramTmp.keySet()){
    			DigitalParam oldParam = paramTmp.get(name);
    			// Separate DigitalParam objects are made, so setting values in
    			// currentSolventParams leaves the stored table as it was until saveSolentLockParam
    			// copies them back.
    			DigitalParam newParam = oldParam.clone();
    			this.currentSolventParams.put(name, newParam);
    		}
    		return true;
    	}
    	return false;
    }
    /**
     * Empties all three tables but leaves the view and HTTP listeners attached; always returns
     * true.
     */
    public boolean clearParams(){
    	if(null != solventsParamMap){
    		solventsParamMap.clear();
    	}
    	if(null != currentSolventParams){
    		currentSolventParams.clear();
    	}
    	if(null != loopfilterMap){
    		loopfilterMap.clear();
    	}
    	return true;
    }
    
    /**
     * Passes cmd through with the operation name "saveLockParamToAll"; unlike the other sends,
     * this releases the reference on the failure path too.
     */
    public boolean saveLockSolventParamToAll(String cmd) {
		if (null == Activator.getOsgiContext()) {
			log.error("osgi context is null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (null == ref) {
			log.error("experiment control service reference is not found");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (null == expCtrlService) {
			log.error("experiment control service is not found");
			return false;
		}
		if (!expCtrlService.controlDigitalParam("saveLockParamToAll", cmd)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		Activator.getOsgiContext().ungetService(ref);		
		return true;
	}

    
}
