/*
 * Utility methods for the experiment manager: they read parameter sets, pulse sequences and shape
 * text for a data node, and they check licences and write logs. Most readers first ask
 * NmrDataCenter for a data set already held in memory under the file path and node path, and only
 * read the .nmr file through WnmrIn when none is found. getParaFileName maps a parameter type and
 * status to the node name that getParameters and getAcquParams read under the node path. The
 * licence methods borrow the IRegistLicense service from the bundle's OSGi context and release it
 * before returning.
 */
package com.solrotra.nmr.expmanage.util;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IRegistLicense;
import com.solrotra.nmr.consolecomm.parameter.ParamRegist;
import com.solrotra.nmr.consolecomm.parameter.ParamRegist.moduleType;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.expmanage.Activator;
import com.solrotra.nmr.expmanage.language.Messages;
import com.solrotra.nmr.ftpui.FTP4JUIManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Use to manage exp
 *
 */
public class ExpmanagerUtil {
	private static Logger logger = LoggerFactory.getLogger(ExpmanagerUtil.class);
	
	/**
	 * Returns the global config gsparams.xml, first copying the bundled default into the config
	 * folder when no file is there yet, so an existing user-edited copy is kept. Returns null when
	 * no global config path is available.
	 */
	public static File copyGsFile(){
		File configPath = SystemPathManager.getGlobalConfigPath();
		if(configPath == null)
			return null;
		File gsEditFile = new File(configPath,"gsparams.xml");
		// The existence check runs on the target path, so the copy happens only on first use.
		if (!gsEditFile.exists()){
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/configure/gsparams.xml", configPath.getAbsolutePath(), false);
		}
		return gsEditFile;
	}
	/**
	 * 获取gsparams.xml
	 */
	@SuppressWarnings("unchecked")
	public static Map<String,List<String>> getGsParams(String filepath){
		// Kept outside the try so the finally block can close it when parsing fails.
		InputStream in = null;
		try {
			// A LinkedHashMap keeps the items in document order; a repeated name replaces the
			// earlier value but keeps the first entry's position.
			LinkedHashMap<String,List<String>> gsMap = new LinkedHashMap<String,List<String>>();
			SAXBuilder sb = new SAXBuilder();
			// 禁止解析外部实体
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			in = new FileInputStream(filepath);
			Document doc = sb.build(in);// 使用JDOM创建和构建文档
			Element root = doc.getRootElement();// 获取根节点
			// Each direct child of the root is one parameter item; the element names themselves
			// are not checked.
			List<Element> itemList = root.getChildren();
			Iterator<Element> it = itemList.iterator();
			while (it.hasNext()) {
				Element item = it.next();
				// 定义该元素的三个子节点属性的变量
				String name = "";
				String step = "";
				String related = "";
				List<Attribute> listAttributes = item.getAttributes();
				// 判断获取到字段的属性名，若是说明对应该的属性对应的值赋给变量
				for (int i = 0; i < listAttributes.size(); i++) {
					if (listAttributes.get(i).getName().equals("name")) {
						name = item.getAttributeValue("name");
					} else if (listAttributes.get(i).getName().equals("step")) {
						step = item.getAttributeValue("step");
					} else if (listAttributes.get(i).getName().equals("related")) {
						related = item.getAttributeValue("related");
					}
				}
				// Both name and step are required; one incomplete item makes the whole method
				// return null instead of a partial map. For example, an item with name and related
				// but no step returns null even if earlier items were valid.
				if (!name.isEmpty() && !step.isEmpty()) {
					List<String> listAttr = new ArrayList<>();
					// The value list is positional: index 0 holds step and index 1 holds related.
					listAttr.add(step);
					listAttr.add(related);
					gsMap.put(name, listAttr);
				} else {
					return null;
				}
			}
			return gsMap;
		} catch (Exception e) {
			logger.error("Failed to read gs parameters: " + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void uploadFile(File file,String dir){
		// The file is added to the shared FTP queue under the "Global" key with the "upload"
		// action, and the target directory is passed on unchanged.
		FTP4JUIManager.getInstance().addToFTPDeque("Global", file, dir, "upload");
	}

	/**
	 * 检查nmr文件中是否存在FID数据
	 * @param dataId
	 * @return
	 */
	public static boolean checkExistFid(NmrDataID dataId){
		// A null id counts as "no FID".
		if(dataId == null)
			return false;
		
		boolean isExist = false;
		try {
			// 先判断nmrfile文件是否存在fid
			NmrDataSet dataSet = (new WnmrIn()).readWorkSpaceNodeInfoInNmrFile(
					new File(dataId.filePath), dataId.treePath, false);
			isExist = dataSet.checkNameExist("fid");
			
		} catch (HDFException e) {
			logger.error(e.getMessage());
		}
		return isExist;
	}
	
	/**
	 * 检查当前启动许可给采集的权限
	 * @return 采集模块的许可状态，无法获取许可服务时返回0
	 */
	public static int checkLicense4Acquisiton() {
		// Each missing piece (context, reference or service) yields 0, the same value a caller
		// would get for an unavailable licence service.
		if (Activator.getOsgiContext() == null)
			return 0;
		
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IRegistLicense.class.getName()); 
        if (ref == null)                      
            return 0; 
        IRegistLicense licenseService = (IRegistLicense)Activator.getOsgiContext().getService(ref);                       
        if (licenseService == null){ 
        	// The service is released even when getService returned null, so the reference is not
        	// left counted as in use.
        	Activator.getOsgiContext().ungetService(ref);
            return 0;     
        }
        int modleState = licenseService.getModuleState(ParamRegist.moduleType.acquisition);
		// Released after the state is read, so the service is borrowed only for the length of this
		// call.
		Activator.getOsgiContext().ungetService(ref);
		return modleState;
        
	}
	
	/**
	 * 获取模块的状态信息
	 * @param module 模块
	 * @param state 模块状态代码
	 * @return 模块状态信息
	 */
	public static String getLicenseInformation(moduleType module,int state) {
		// Same lookup and release pattern as checkLicense4Acquisiton, but each failure returns an
		// empty string.
		if (Activator.getOsgiContext() == null)
			return "";
		
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IRegistLicense.class.getName()); 
        if (ref == null)                      
            return "";
        IRegistLicense licenseService = (IRegistLicense)Activator.getOsgiContext().getService(ref);                       
        if (licenseService == null){ 
        	Activator.getOsgiContext().ungetService(ref);
            return "";     
        }
        String information = licenseService.getStateInfo(module, state);
		Activator.getOsgiContext().ungetService(ref);
		return information;
		
	}
	
	/**
	 * 获取采集参数
	 * @param nmrFilePath
	 * @param inFilePath
	 * @return
	 */
	public static String getAcquParas(String nmrFilePath, String inFilePath,
			ParaStatus paraStatus) {
		// Gets the acquisition parameters from memory or from the file; a null map means the file
		// was missing or unreadable.
		Map<String, Parameter> paraMap = getParameters(nmrFilePath, inFilePath, ParaType.ACQU,  paraStatus);
		if (paraMap == null)
			return "";
		String acqParameter = "";
		for (String paraName : paraMap.keySet()) {
			Parameter parameter = paraMap.get(paraName);
			// Each parameter becomes one self-closing param element on its own line, with name,
			// type and value first and then every extra attribute. For example, a parameter sw of
			// type double with value 5000 and attribute unit=Hz gives <param name="sw"
			// type="double" value="5000" unit="Hz"/>.
			acqParameter += "<param " + "name=\"" + parameter.getName() + "\" "
					+ "type=\"" + parameter.getType() + "\" value=\""
					+ parameter.getValue() + "\"";
			Map<String, String> attrs = parameter.getAttributes();
			for (String key : parameter.getAttributes().keySet())
				acqParameter += " " + key + "=\"" + attrs.get(key)
						+ "\"";
			acqParameter += "/>\n";
		}
		if (acqParameter.isEmpty())
			return "";
		return acqParameter;
	}
	
	/**
	 * 读取nmr文件节点下的参数
	 * @param nmrFilePath
	 * @param inFilePath
	 * @param paraType
	 * @param paraStatus
	 * @return
	 */
	public static Map<String, Parameter> getParameters(String nmrFilePath, String inFilePath,
			ParaType paraType, ParaStatus paraStatus){
		// The pair of file path and node path is the key used to find an open data set.
		NmrDataID id = new NmrDataID(nmrFilePath, inFilePath);
		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);
		// An open data set wins over the file on disk, so unsaved in-memory changes are what the
		// caller sees.
		if(dataset != null){
			// The cast assumes every data set registered for a node path is a WorkSpace.
			WorkSpace wks = (WorkSpace) dataset;
			ParameterSet paraSet = wks.getParameterSet(paraStatus, paraType);
			// Keyed by parameter name in list order; a duplicate name keeps the last parameter.
			Map<String, Parameter> paraMap = new LinkedHashMap<String, Parameter>();
			for (int i = 0; i < paraSet.getParameters().size(); i++) {
				paraMap.put(paraSet.getParameters().get(i).getName(), paraSet.getParameters().get(i));
			}
			
			return paraMap;
		}
		
		File nmrFile = new File(nmrFilePath);
		// The file path must name an existing regular file; a directory or a missing path is
		// logged and gives null.
		if (!(nmrFile.exists() && nmrFile.isFile())) {
			NMRLog.error(NLS.bind(
					Messages.ExpCommand_NmrFile_Not_Exist,
					nmrFile.getAbsolutePath()));
			return null;
		}
		WnmrIn wnmrIn = new WnmrIn();
		String paraFileName = getParaFileName(paraType, paraStatus);
		if (paraFileName.isEmpty())
			return null;
		// The parameter node is a child of the given node path, such as node/acqupara for active
		// acquisition parameters.
		String paraFilePath = inFilePath + "/" + paraFileName;
		ParameterSet acqParameterSet = null;
		try {
			// Reads with the shared nmr file password; an HDFException is reported as a failed
			// acquisition parameter read even when a processing set was asked for.
			acqParameterSet = wnmrIn.readParamSetInNmrFile(nmrFile,
					paraFilePath, NmrUser.nmrfilePasswd, false);
		} catch (HDFException e) {
			logger.error("Failed to read acquisition parameters, please check your username and password.");
			NMRLog.error(Messages.ExpCommand_error_readAcquParams_failed);
			return null;
		}
		Map<String, Parameter> acqMap = new LinkedHashMap<>();
		for (Parameter parameter : acqParameterSet.getParameters())
			acqMap.put(parameter.getName(), parameter);
		return acqMap;
	}
	
	/**
	 * 
	 * @param nmrFilePath nmrFPath
	 * @param inFilePath  inFPath
	 * @param paraType  acqu/proc
	 * @param paraStatus status/active
	 * @return 参数列表
	 */
	public static Map<String, String>  getAcquParams(String nmrFilePath, String inFilePath,
			ParaType paraType, ParaStatus paraStatus){
		NmrDataID id = new NmrDataID(nmrFilePath, inFilePath);
		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);
		if(dataset != null){
			WorkSpace wks = (WorkSpace) dataset;
			ParameterSet paraSet = wks.getParameterSet(paraStatus, paraType);
			return paraSet.getParalist();
		}
		
		File nmrFile = new File(nmrFilePath);
		if (!(nmrFile.exists() && nmrFile.isFile())) {
			NMRLog.error(NLS.bind(
					Messages.ExpCommand_NmrFile_Not_Exist,
					nmrFile.getAbsolutePath()));
			return null;
		}
		WnmrIn wnmrIn = new WnmrIn();
		String paraFileName = getParaFileName(paraType, paraStatus);
		if (paraFileName.isEmpty())
			return null;
		String paraFilePath = inFilePath + "/" + paraFileName;
		ParameterSet acqParameterSet = null;
		try {
			acqParameterSet = wnmrIn.readParamSetInNmrFile(nmrFile,
					paraFilePath, NmrUser.nmrfilePasswd, false);
		} catch (HDFException e) {
			logger.error("Failed to read acquisition parameters, please check your username and password.");
			NMRLog.error(Messages.ExpCommand_error_readAcquParams_failed);
			return null;
		}
		return acqParameterSet.getParalist();
	}
	
	/**
	 * ACQU with ACTIVE gives "acqupara" and ACQU with any other status gives "acquparas"; any type
	 * other than ACQU maps to "procpara" for ACTIVE and "procparas" otherwise.
	 */
	public static String getParaFileName(ParaType paraType,
			ParaStatus paraStatus) {
		String paraFileName = "";
		if (paraType == ParaType.ACQU)
			if (paraStatus == ParaStatus.ACTIVE)
				paraFileName = "acqupara";
			else
				paraFileName = "acquparas";
		else if (paraStatus == ParaStatus.ACTIVE)
			paraFileName = "procpara";
		else
			paraFileName = "procparas";
		return paraFileName;
	}
	
	
	
	/**
	 * 获取增加的脉冲序列文本
	 * @param nmrFilePath 路径
	 * @param inFilePath 节点路径
	 * @param psName 脉冲序列名
	 * @return
	 */
	public static String getPulSeq(String nmrFilePath, String inFilePath, String psName,
			ParaStatus psStatus) {
		// An open workspace's pulse sequence is returned directly, with no pslib fallback even
		// when it is empty.
		NmrDataID id = new NmrDataID(nmrFilePath, inFilePath);
		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);
		if(dataset != null){
			WorkSpace wks = (WorkSpace) dataset;
			return wks.getPulseSequence(psStatus);
		}
		
		// Only STATUS selects the "statusps" node; every other status reads "activeps".
		String pulseSeq = "activeps";
		if(psStatus == ParaStatus.STATUS)
			pulseSeq = "statusps";
		File nmrFile = new File(nmrFilePath);
		WnmrIn wnmrIn = new WnmrIn();
		String pulSeqText = "";
		try {
			pulSeqText = wnmrIn.readPSInNmrFile(nmrFile, inFilePath + "/"
					+ pulseSeq, NmrUser.nmrfilePasswd, false);
		} catch (HDFException e1) {
			logger.error("Failed to read pulse sequence text.");
			NMRLog.error(Messages.ExpCommand_error_readPSText_failed);
			return "";
		}
		// If the file node has no text, the sequence is loaded from the pslib folder by psName, so
		// a node without a stored sequence falls back to the library copy.
		if (pulSeqText.isEmpty()) {
			File file = SystemPathManager.getPslibPath();
			if (!checkExistPSFile(file, psName)) {
				logger.error(psName + " is not exist.");
				return "";
			}
			try {
				BufferedReader in = new BufferedReader(new FileReader(new File(
						file, psName)));
				StringBuilder stringBuilder = new StringBuilder();
				String readLine = "";
				try {
					// Each line is stored with a "\n" added, so the result always ends in a
					// newline, even when the source file's last line has none.
					while ((readLine = in.readLine()) != null)
						stringBuilder.append(readLine + "\n");
					// Closed here on success; the catch below closes it again on a read error so
					// the reader is not left open.
					in.close();
					pulSeqText = stringBuilder.toString();
				} catch (IOException e) {
					try {
						in.close();
					} catch (IOException e2) {
						logger.error(e2.getMessage());
					}
					logger.error("Can't read pulse sequence text!");
					NMRLog.error(Messages.ExpCommand_error_readPSText_failed);
					
					return "";
				}
			} catch (FileNotFoundException e) {
				logger.error(psName + " is not exist.");
				NMRLog.error(Messages.ExpCommand_error_readPSText_failed);
				
				return "";
			}
		}
		return pulSeqText;
	}
	
	/**
	 * Builds one text block holding every shape stored under the node, each wrapped in an element
	 * named after the shape with its text inside a CDATA section.
	 */
	public static String getShapesText(String nmrFilePath, String inFilePath,
			ParaStatus shapeStatus) {
		File nmrFile = new File(nmrFilePath);
		WnmrIn wnmrIn = new WnmrIn();
		StringBuffer allShapeText = new StringBuffer();
		String node = "shape";
		// Only STATUS selects the "shapes" group; every other status reads "shape".
		if(shapeStatus == ParaStatus.STATUS)
			node = "shapes";
		
		try {
			List<String> listShapes = wnmrIn.getAllGroupMembers(nmrFilePath, inFilePath + "/"  + node);
			// A node with no shape group gives an empty string.
			if(listShapes == null)
				return "";
			
			for (int i = 0; i < listShapes.size(); i++) {
				// Each shape is read by its member name and status, and the node path is not
				// passed in.
				String shapeText = wnmrIn.readShapeInNmrFile(nmrFile,
							shapeStatus, listShapes.get(i),
							NmrUser.nmrfilePasswd, false);
				// A newline goes between blocks but not before the first or after the last.
				if (i > 0)
					allShapeText.append("\n");
				String shapeNameBegin = "<" + listShapes.get(i) + ">";
				String shapeNameEnd = "</" + listShapes.get(i) + ">";
				allShapeText.append(shapeNameBegin);
				allShapeText.append("\n");
				allShapeText.append("<![CDATA[");
				allShapeText.append(shapeText);
				allShapeText.append("]]]]>><![CDATA[");
				allShapeText.append("\n");
				allShapeText.append(shapeNameEnd);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to get shape text");
		}
		return allShapeText.toString();
	}
	
	/**
	 * Matches the exact file name among the direct entries of the folder; names are compared
	 * case-sensitively and subfolders are not searched.
	 */
	private static boolean checkExistPSFile(File file, String pulSeq) {
		String[] fileNames = file.list();
		boolean isFind = false;
		for (String fileName : fileNames) {
			if (pulSeq.equals(fileName)) {
				isFind = true;
				break;
			}
		}
		return isFind;
	}
	
	/**
	 * 格式化时时间
	 * @param residualTime 时间
	 * @return 格式化后的字符串
	 */
	public static String getResidualTime(long residualTime){
		//接收到的是毫秒
		long residualScanTime = residualTime/1000;
		// Whole seconds are split into hours, minutes and seconds; for example 3723500 ms gives
		// 3723 s, then 1 h, 2 min and 3 s, shown as "01:02:03".
		final long hours = residualScanTime/3600;
		final long minutes = residualScanTime%3600/60;
		final long seconds = residualScanTime%60;
		String showhours = String.valueOf(hours);
		String showminutes = String.valueOf(minutes);
		String showseconds = String.valueOf(seconds);
		// Only values below 10 get a leading zero, so hours of 100 or more print in full, such as
		// "125:00:00".
		if(hours < 10)
			showhours = "0"+hours;
		if(minutes < 10)
			showminutes = "0"+showminutes;
		if(seconds < 10)
			showseconds = "0"+showseconds;
		return showhours + ":" + showminutes + ":" + showseconds;
	}
	
	/**
	 * Appends one line of the form "user , version , console , info" to the log kept under the
	 * given node of the nmr file.
	 */
	public static void writeNMRLog(String userName,String filePath, String treePath, String logInfo,String console){
		String version = NmrGlobal.getInstance().getVersion();
		String log = userName + " , "+ version +" , "+ console +" , "+logInfo;
		try {
			new WnmrOut().appendLog(new File(filePath), treePath, log);
		} catch (HDFException e) {
			e.printStackTrace();
		}
	}
	public static void writeAutitsysLog(String expMode, String expType, boolean isFinished, String nmrFilePath,
			String userName) {
		String logMsg = "";
		// Types 0 to 2 share one message that includes the file path; the other known types have
		// fixed messages without it.
		if (expType.equals(String.valueOf(0))
				|| expType.equals(String.valueOf(1))
				|| expType.equals(String.valueOf(2))) {
			if (isFinished) {
				logMsg = "Experiment finished:" + nmrFilePath;
			} else {
				logMsg = "Experiment is aborted.(" + nmrFilePath + ")";
			}
		} else if (expType.equals(String.valueOf(3))) {
			if (isFinished) {
				logMsg = "Auto gain finished.";
			} else {
				logMsg = "Auto gain is aborted.";
			}
		} else if (expType.equals(String.valueOf(4))) {
			if (isFinished) {
				logMsg = "Auto lock finished.";
			} else {
				logMsg = "Auto lock is aborted.";
			}
		} else if (expType.equals(String.valueOf(5))) {
			if (isFinished) {
				logMsg = "Auto Z0 finished.";
			} else {
				logMsg = "Auto Z0 is aborted.";
			}
		} else if (expType.equals(String.valueOf(6))) {
			if (isFinished) {
				logMsg = "STM finished.";
			} else {
				logMsg = "STM is aborted.";
			}
		} else if (expType.equals(String.valueOf(7))) {
			if (isFinished) {
				logMsg = "1D gradient field map finished.";
			} else {
				logMsg = "1D gradient field map is aborted.";
			}
		} else if (expType.equals(String.valueOf(8))) {
			if (isFinished) {
				logMsg = "1D gradient shimming finished.";
			} else {
				logMsg = "1D gradient shimming is aborted.";
			}
		} else if (expType.equals(String.valueOf(9))) {
			if (isFinished) {
				logMsg = "3D gradient filed map finished.";
			} else {
				logMsg = "3D gradient filed map is aborted.";
			}
		} else if (expType.equals(String.valueOf(10))) {
			if (isFinished) {
				logMsg = "3D gradient shimming finished.";
			} else {
				logMsg = "3D gradient shimming is aborted.";
			}
		} else if (expType.equals(String.valueOf(11))) {
			if (isFinished) {
				logMsg = "Search shimming finished.";
			} else {
				logMsg = "Search shimming is aborted.";
			}
		} else if (expType.equals(String.valueOf(12))) {
			if (isFinished) {
				logMsg = "Autosample finished.";
			} else {
				logMsg = "Autosample is aborted.";
			}
		} else if (expType.equals(String.valueOf(14))) {
			if (isFinished) {
				logMsg = "Temperature control finished.";
			} else {
				logMsg = "Temperature control is aborted.";
			}
		} else if (expType.equals(String.valueOf(15))) {
			if (isFinished) {
				logMsg = "Rotation control finished.";
			} else {
				logMsg = "Rotation control is aborted.";
			}
		} else if (expType.equals(String.valueOf(16))) {
			if (isFinished) {
				logMsg = "Mappering experiment finished.";
			} else {
				logMsg = "Mappering experiment is aborted.";
			}
		} else if (expType.equals(String.valueOf(26))) {
			if (isFinished) {
				logMsg = "Power calibration finished.";
			} else {
				logMsg = "Power calibration aborted.";
			}
		} else {
			logMsg = "";
		}
		// Mode "0" audits the message alone; any other mode also records the logged-in user and
		// the given user name joined by "/".
		if(expMode.equals(String.valueOf(0))){
			AuditsysLog.audit(logMsg);
		}else{
			AuditsysLog.audit(logMsg, NmrUser.username + "/" +  userName);
		}
	}
}
