/*
 * Prepares the parameter sets of a WorkSpace and keeps them consistent with the pulse sequence,
 * the system configuration files and the data file. checkWsBeforeAddToDataCenter is the main path.
 * It merges pulse-sequence parameters through checkPsParaInWs, getPsParas and
 * getPulseContentFromSys. It then checks the required parameters for the dimension through
 * getNecessaryParas and checkParasExistInWs, and writes the acquisition sets back to the file.
 * changeParaToND switches a set's dimension, using getConfigParas, getExtendParas and
 * getParaNameInND to add or drop per-dimension parameters. Configuration files are copied from
 * bundle resources on first use and cached in instance fields of the single shared instance, so
 * later calls reuse them.
 */
package com.solrotra.nmr.core.datacenter.util;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.other.Messages;
import com.solrotra.nmr.core.datacenter.util.parameter.ParaJSListener;
import com.solrotra.nmr.core.datacenter.util.parameter.ParaSaveListner;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.datainout.commonread.WNMRParamReader;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.pulseseq.IPulseSeq;
import com.solrotra.nmr.pulseseq.PulSeqFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.ServiceReference;

/**
 * 业务功能相关的管理类
 * 
 */
public class WorkspaceManager {

	/**
	 * 系统默认采集参数集
	 */
	private ParameterSet systemAcquParaSet = null;

	/**
	 * Processing counterpart of systemAcquParaSet, parsed from procpara.xml by getConfigParas on
	 * the first PROC request. It stays null if the file cannot be found, so the next request
	 * retries the load.
	 */
	private ParameterSet systemProcParaSet = null;

	/**
	 * Cache of ParaExtendAcqu.ini filled by getExtendParas. Each key is a base parameter name and
	 * each value is a string of per-dimension flags that getParaNameInND reads.
	 */
	private Map<String, String> paraNameExtendAcqu = null;

	/**
	 * Same as paraNameExtendAcqu, but read from ParaExtendProc.ini for processing parameters.
	 */
	private Map<String, String> paraNameExtendProc = null;

	/**
	 * 一维数据采集必需的参数
	 */
	List<String> necessaryParas1D = null;
	/**
	 * 二维数据采集必需的参数
	 */
	List<String> necessaryParas2D = null;

	/**
	 * 三维数据采集必需的参数
	 */
	List<String> necessaryParas3D = null;

	/**
	 * The one instance handed out by getInstance; the caches above are stored on it.
	 */
	private static WorkspaceManager workspaceManager = null;

	/**
	 * Default constructor
	 */
	private WorkspaceManager() {
	}

	/**
	 * get workspace manager instance
	 * 
	 * @return workspace manager instance
	 */
	public static WorkspaceManager getInstance() {
		// The first call creates the instance and later calls return the same object, so every
		// caller shares the cached configuration data.
		if (workspaceManager == null) {
			workspaceManager = new WorkspaceManager();
		}
		return workspaceManager;
	}

	/**
	 * 增加js代码调用监听器 列表监听器，单个参数监听器
	 * 
	 * @param ws
	 *            workspace
	 */
	public void addJSListenerForActivePara(WorkSpace ws) {
		// A null workspace is logged and nothing is attached.
		if (ws == null) {
			NmrLog4j.log().error("Input workspace is null!");
			return;
		}

		// addjs for active acqupara set
		ParameterSet activeAcquParaSet = ws.getParameterSet(ParaStatus.ACTIVE,
				ParaType.ACQU);
		// A missing acquisition set is only logged; the processing set below is still handled
		// independently.
		if (activeAcquParaSet == null) {
			NmrLog4j.log().error("Get active acqu para set failed!");
		} else {
			addJSForPara(activeAcquParaSet);
		}

		// addjs for active procpara set
		ParameterSet activeProcParaSet = ws.getParameterSet(ParaStatus.ACTIVE,
				ParaType.PROC);
		if (activeProcParaSet == null) {
			NmrLog4j.log().error("Get active proc para set failed!");
		} else {
			addJSForPara(activeProcParaSet);
		}
	}


	/**
	 * set js listeners for the para set and each of its parameters
	 * 
	 * @param paraSet
	 *            para set
	 */
	public void addJSForPara(ParameterSet paraSet) {
		if (paraSet == null) {
			NmrLog4j.log().error("Input para set is null!");
			return;
		}
		

		// The same ParaJSListener instance goes on the set itself and on each parameter. Only
		// parameters present at call time are visited, so parameters added later need another
		// call.
		paraSet.addSinglePropertyChangeListener(ParaJSListener.getInstance());
		List<Parameter> parameters = paraSet.getParameters();
		for (Parameter parameter : parameters) {
			// Null entries in the parameter list are skipped rather than failing the loop.
			if (parameter != null) {
				parameter.addSinglePropertyChangeListener(ParaJSListener
						.getInstance());
			}
		}

	}

	/**
	 * 添加参数保存监听器
	 * 
	 * @param id
	 *            data ID
	 * @param ws
	 *            Workspace
	 */
	public void addSaveListenerForWsPara(NmrDataID id, WorkSpace ws) {
		if (id == null || ws == null) {
			NmrLog4j.log().error("Input id or ws is null");
			return;
		}

		// One listener bound to this data ID is shared by all four sets, so a change in any of
		// them reaches the same listener.
		ParaSaveListner paraSaveListner = new ParaSaveListner(id);

		// for acqupara active para
		ParameterSet acquActiveParaSet = ws.getParameterSet(ParaStatus.ACTIVE,
				ParaType.ACQU);
		// Each of the four sets is handled on its own; a missing set is logged and the remaining
		// sets still get the listener.
		if (acquActiveParaSet != null) {
			addSaveListenerForParaSet(acquActiveParaSet, paraSaveListner);
		} else {
			NmrLog4j.log().error("Get active acqu para set failed!");
		}

		// for acqupara status para
		ParameterSet acquStatusParaSet = ws.getParameterSet(ParaStatus.STATUS,
				ParaType.ACQU);
		if (acquStatusParaSet != null) {
			addSaveListenerForParaSet(acquStatusParaSet, paraSaveListner);
		} else {
			NmrLog4j.log().error("Get status acqu para set failed!");
		}

		// for procpara active para
		ParameterSet procActiveParaSet = ws.getParameterSet(ParaStatus.ACTIVE,
				ParaType.PROC);
		if (procActiveParaSet != null) {
			addSaveListenerForParaSet(procActiveParaSet, paraSaveListner);
		} else {
			NmrLog4j.log().error("Get active proc para set failed!");
		}

		// for procpara status para
		ParameterSet procStatusParaSet = ws.getParameterSet(
				ParaStatus.STATUS, ParaType.PROC);
		if (procStatusParaSet != null) {
			addSaveListenerForParaSet(procStatusParaSet, paraSaveListner);
		} else {
			NmrLog4j.log().error("Get status proc para set failed!");
		}
	}

	/**
	 * 为ParameterSet对象添加参数保存监听器
	 * 
	 * @param paraSet
	 *            参数集
	 * @param saveListener
	 *            参数保存监听器
	 */
	private void addSaveListenerForParaSet(ParameterSet paraSet,
			ParaSaveListner saveListener) {
		if (paraSet == null || saveListener == null) {
			NmrLog4j.log().error("Input is null!");
			return;
		}

		// Uses addPropertyChangeListener, unlike the single-listener variant used for the JS
		// listener in addJSForPara.
		paraSet.addPropertyChangeListener(saveListener);
		for (Parameter parameter : paraSet.getParameters()) {
			if (parameter != null) {
				parameter.addPropertyChangeListener(saveListener);
			}
		}
	}

	/**
	 * 检查从hdf文件中产生的workspace是否满足需求，
	 * check if all the needed parameters exist in the para sets
	 * 
	 * @param ws
	 *            Workspace
	 */
	public boolean checkWsBeforeAddToDataCenter(WorkSpace ws, NmrDataID id) {
		// Only ws is checked; id is dereferenced below when the file is written, so callers must
		// pass a non-null id.
		if (ws == null) {
			NmrLog4j.log().error("Input ws is null");
			return false;
		}

		// check active para set
		checkPsParaInWs(ws, ParaStatus.ACTIVE);
		// check status para set
		checkPsParaInWs(ws, ParaStatus.STATUS);

		// Runs after the pulse-sequence merge, so parameters just taken from the pulse sequence
		// count toward the required set. A false result does not stop the file write below.
		boolean canOpen = checkParasIntegrityInWs(ws);

		WnmrIn in = new WnmrIn();
		WnmrOut out = new WnmrOut();

		try {

			// The active and status acquisition sets, including anything added by the two checks
			// above, are written under treePath plus acqupara and acquparas. A write failure is
			// only printed and does not change the returned value.
			out.writeParameterSetInNmrFile(new File(id.filePath), id.treePath
					+ "/acqupara", ws.getParameterSet(ParaStatus.ACTIVE,
					ParaType.ACQU), false);
			out.writeParameterSetInNmrFile(new File(id.filePath), id.treePath
					+ "/acquparas", ws.getParameterSet(ParaStatus.STATUS,
					ParaType.ACQU), false);
		} catch (HDFException e) {
			e.printStackTrace();
		}

		// check procpara, procparas
		int currChannel = ws.getCurrchannel();
		// When the current channel is not 1, procpara and procparas that are missing or empty are
		// reread from the file. For example, with channel 2 and an empty procpara, routing is set
		// to 1, /procpara is read and added to ws, routing is restored to 2, and the set is
		// written back to /procpara at the file root, not under treePath.
		if (currChannel != 1) {
			try {
				String[] paraNames = { "procpara", "procparas" };

				for (String paraSetName : paraNames) {
					ParameterSet paraSet = ws.getParameterSet(paraSetName);
					if (paraSet == null || paraSet.size() == 0) {
						out.setCurrChannel(new File(id.filePath), "/routings",
								1);
						try {
							paraSet = in.readParamSetInNmrFile(
									new File(id.filePath), "/" + paraSetName, "",
									false);
							ws.addParameterSet(paraSet);
						} finally {
							// The finally block restores the original channel even if the read
							// throws; that exception is then caught by the outer catch and
							// printed.
							out.setCurrChannel(new File(id.filePath), "/routings",
									currChannel);
						}
						out.writeParameterSetInNmrFile(new File(id.filePath),
								"/" + paraSetName, paraSet, false);
					}
				}
				// Both return paths give canOpen, so a failure in the procpara handling never
				// changes the result.
				return canOpen;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return canOpen;
	}

	/**
	 * 将脉冲序列中的参数补充到workspace的参数集中，并处理参数的trigger、force属性
	 * 
	 * @param ws
	 *            Workspace
	 * @param paraStatus
	 *            参数类型（激活还是状态）
	 */
	public void checkPsParaInWs(WorkSpace ws, ParaStatus paraStatus) {
		if (ws == null) {
			NmrLog4j.log().error("Input ws is null");
			return;
		}

		// 分别获取ws中acqupara和procpara参数集
		for (ParaType paraType : CommonStruct.ParaType.values()) {

			// 获取pulSeq中参数集
			Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> psParas = getPsParas(
					ws, paraStatus, paraType);
			if (psParas == null) {
				NmrLog4j.log().error("Get paras in pulse failed!");
				return;
			}
			// 获取ws中对应的参数集
			ParameterSet paraSet = ws.getParameterSet(paraStatus, paraType);
			if (paraSet == null) {
				NmrLog4j.log().error("Get acqu para set failed!");
				return;
			}
			// 如果ws中不存在参数属性，则转存放到ws中
			for (Map.Entry<String, com.solrotra.nmr.consolecomm.parameter.Parameter> entry : psParas
					.entrySet()) {
				String paraName = entry.getKey();
				com.solrotra.nmr.consolecomm.parameter.Parameter consolePara = entry
						.getValue();

				// 判断相同的参数是否存在
				if (!paraSet.contains(paraName)) {
					Parameter newPara = ParameterFactory.creatParameter(
							consolePara.getType().toString(), paraName,
							consolePara.getStringValue(),
							consolePara.getAttributes(),
							consolePara.getRules(), consolePara.getTrigger());
					String AttrTrigger = newPara.getAttribute("trigger");
					if (AttrTrigger != null && !AttrTrigger.trim().isEmpty()) {
						newPara.setTrigger(AttrTrigger);
						newPara.removeAttribute("trigger");
					}
					if (newPara.getAttribute("force") != null) {
						newPara.removeAttribute("force");
					}
					if (newPara != null) {
						paraSet.addParameter(newPara);
					}
				} else {
					// For an existing parameter, its attributes are replaced by the pulse-sequence
					// attributes. A trigger attribute only fills the trigger when the stored one
					// is blank. For example, stored trigger a and attribute b leaves a, and the
					// attribute is removed either way.
					Parameter paraInWs = paraSet.getParameter(paraName);
					if (paraInWs != null) {
						paraInWs.setAttributes(consolePara.getAttributes());
						String AttrTrigger = paraInWs.getAttribute("trigger");
						if (AttrTrigger != null
								&& !AttrTrigger.trim().isEmpty()) {
							if (paraInWs.getTrigger() == null
									|| paraInWs.getTrigger().trim().isEmpty()) {
								paraInWs.setTrigger(AttrTrigger);
							}
							paraInWs.removeAttribute("trigger");
						}
						// Force is only honoured for ACTIVE sets. A force value of exactly true
						// overwrites the workspace value with the pulse-sequence value, while any
						// other force value keeps the workspace value. No force handling happens
						// for STATUS sets.
						if (consolePara.getAttributes().containsKey("force")
								&& paraStatus == ParaStatus.ACTIVE) {
							String force = consolePara.getAttributes().get(
									"force");
							if (force != null && force.equals("true")) {
								paraInWs.setValue(consolePara.getStringValue(),
										true, true);
							}
							paraInWs.removeAttribute("force");
						}

					}
				}
			}
		}
	}

	/**
	 * 检验文件中必须包含哪些参数
	 * 
	 * @param ws
	 *            Workspace
	 * @return 维度一致且必需参数齐全时返回true
	 */
	private boolean checkParasIntegrityInWs(WorkSpace ws) {
		// 检测ws中维度是否正确
		Parameter dimActive = ws.getParameter(ParaStatus.ACTIVE,
				ParaType.ACQU, "dimension");
		Parameter dimStatus = ws.getParameter(ParaStatus.STATUS,
				ParaType.ACQU, "dimension");
		// Both the active and the status acquisition sets must hold dimension, otherwise the
		// workspace is reported as not openable.
		if (dimActive == null || dimStatus == null) {

			NmrLog4j.log().error("Get dim from paraset failed!");
			return false;
		}
		String strDimActive = dimActive.getStringValue();
		String strDimStatus = dimStatus.getStringValue();

		// The two values are compared as exact strings, so any difference in their text counts as
		// a mismatch.
		if (!strDimActive.equals(strDimStatus)) {
			NmrLog4j.log().error("Dim from active is not equal with dim from stauts !");
			return false;
		}
		// Only 1, 2 or 3 select a list. An unknown dimension, an unreadable file or an empty list
		// is treated as passing rather than failing.
		List<String> necessaryParas = getNecessaryParas(strDimActive);

		if (necessaryParas == null || necessaryParas.isEmpty()) {
			// 获取指定维度必须的参数失败不影响之后的调用
			return true;
		}
		// Missing required parameters are filled from the system configuration into both sets; the
		// result is false only when one cannot be found there.
		return checkParasExistInWs(necessaryParas, ParaType.ACQU, ws);

	}

	/**
	 * 获取脉冲序列参数
	 * 
	 * @param ws
	 *            Workspace
	 * @param paraStatus
	 *            参数状态
	 * @param paraType
	 *            参数类型
	 * @return 脉冲序列中指定类型的参数
	 */
	public Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> getPsParas(
			WorkSpace ws, ParaStatus paraStatus, ParaType paraType) {

		if (ws == null) {
			NmrLog4j.log().error("Input worksapce is null!");
			return null;
		}

		// 根据ws获取并解析脉冲序列
		String pulseContent = ws.getPulseSequence(paraStatus);
		// Pulse-sequence text stored in the workspace is preferred. Otherwise the name in the
		// pulseseq parameter of the ACQU set of the same status is used, whatever paraType was
		// asked for.
		if (pulseContent == null || pulseContent.isEmpty()) {
			// 不存在脉冲序列或者存在脉冲序列却获取失败
			Parameter pulsePara = ws.getParameter(paraStatus, ParaType.ACQU,"pulseseq");
			if (pulsePara == null) {
				NmrLog4j.log().error("Get pulse name failed！");
				return null;
			}
			String pulseName = pulsePara.getStringValue();
			// 从系统中读取脉冲序列
			pulseContent = getPulseContentFromSys(pulseName);
		}

		if (pulseContent == null || pulseContent.isEmpty()) {
			NmrLog4j.log().error("Get pulse content failed!");
			return null;
		}

		// 获取脉冲序列参数
		List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
		if (refPulSeq == null) {
			NmrLog4j.log().error("Get pulse sequence referrence failed!");
			return null;
		}

		@SuppressWarnings("unchecked")
		ServiceReference<IPulseSeq> ref = (ServiceReference<IPulseSeq>) refPulSeq
				.get(0);
		IPulseSeq pulSeqService = (IPulseSeq) refPulSeq.get(1);

		pulSeqService.loadPulseSeq(pulseContent);

		Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> mapAcquParams = pulSeqService
				.getPsAcquParams();
		Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> mapProcParams = pulSeqService
				.getPsProcParams();

		// The service is released after both parameter maps have been read from it.
		PulSeqFactory.getInstance().ungetService(ref);

		// Both maps are fetched, but only the one matching paraType is returned; any other type
		// gives null, which checkPsParaInWs treats as a failure.
		if (paraType == CommonStruct.ParaType.ACQU) {
			return mapAcquParams;
		} else if (paraType == CommonStruct.ParaType.PROC) {
			return mapProcParams;
		}
		return null;

	}

	/**
	 * 根据脉冲序列名从系统路径中获取脉冲序列内容
	 * 
	 * @param pulseName
	 *            脉冲序列名
	 * @return 脉冲序列内容
	 */
	public String getPulseContentFromSys(String pulseName) {
		// A null or empty name gives an empty string, as do a missing library path or file, so
		// callers test for emptiness rather than for null.
		if (pulseName == null || pulseName.isEmpty()) {
			NmrLog4j.log().error("Input pulse name is invalid!");
			return "";
		}
		String pulseSequence = "";
		File path = SystemPathManager.getPslibPath();
		if (path != null && path.exists()) {
			// The name is trimmed and .ps is appended, so an input of "abc " reads abc.ps from the
			// pslib directory.
			File psFile = new File(path, pulseName.trim() + ".ps");
			if (psFile != null && psFile.exists()) {
				pulseSequence = convertFileToString(psFile);
			}
		}
		return pulseSequence;
	}

	/**
	 * 根据脉冲波形名从系统路径中获取脉冲波形内容，先在shapelib中查找，再在pslib中查找
	 * 
	 * @param shapeName
	 *            脉冲波形名
	 * @return 脉冲波形内容
	 */
	public String getShapeContentFromSys(String shapeName) {
		if (shapeName == null || shapeName.isEmpty()) {
			NmrLog4j.log().error("Input pulse name is invalid!");
			return "";
		}
		String pulseShape = "";
		File path = SystemPathManager.getShapelibPath();
		if (path != null && path.exists()) {
			// Shape names are used as given after trimming, with no extension added.
			File shapeFile = new File(path, shapeName.trim());
			if (shapeFile != null && shapeFile.exists()) {
				pulseShape = convertFileToString(shapeFile);
			}
		}

		// shapelib中未找到时从pslib中查找

		if (pulseShape.isEmpty()) {
			File psPath = SystemPathManager.getPslibPath();
			if (psPath != null && psPath.exists()) {
				File psoFile = new File(psPath, shapeName.trim());
				if (psoFile != null && psoFile.exists()) {
					pulseShape = convertFileToString(psoFile);
				}
			}
		}
		return pulseShape;
	}

	/**
	 * 将File转成String
	 * 
	 * @param file
	 *            文件
	 * @return 文件内容
	 */
	private String convertFileToString(File file) {
		InputStream is = null;
		String comments = "";

		try {
			is = new FileInputStream(file);
			comments = convertInputStreamToString(is);
		} catch (FileNotFoundException e) {
			// A missing file is logged and yields an empty string; the stream is closed in finally
			// whenever it was opened.
			NmrLog4j.log().error(file.getAbsolutePath() + " does not exist");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					NmrLog4j.log().error("Close input stream failed!");
				}
			}
		}

		return comments;
	}

	/**
	 * 将输入流转化为String
	 * 
	 * @param is
	 *            输入流
	 * @return 字符串内容
	 */
	public String convertInputStreamToString(InputStream is) {
		if (is == null) {
			return "";
		}

		StringBuilder stringBuilder = new StringBuilder();

		String encoding = "UTF-8";

		String line = "";
		InputStreamReader isReader = null;
		BufferedReader bufferReader = null;
		try {
			// Reads UTF-8 line by line and appends a newline after each line. Line endings are
			// therefore normalised and the result always ends with a newline; for example, a CRLF
			// between a and b with no final newline becomes "a\nb\n".
			isReader = new InputStreamReader(is, encoding);
			bufferReader = new BufferedReader(isReader);
			while ((line = bufferReader.readLine()) != null) {
				stringBuilder.append(line).append("\n");
			}

		} catch (IOException e) {
			// On a read error the text collected so far is returned, not an empty string.
			NmrLog4j.log().error("Convert input stream to string error");
		} finally {
			// Closing the InputStreamReader also closes the wrapped stream, so the later closes in
			// convertFileToString and here act on streams that are already closed.
			if (isReader != null) {
				try {
					isReader.close();
				} catch (IOException e) {
					NmrLog4j.log().error("Close InputStreamReader failed!");
				}
			}
			if (bufferReader != null) {
				try {
					bufferReader.close();
				} catch (IOException e) {
					NmrLog4j.log().error("Close BufferedReader failed!");
				}
			}
		}
		return stringBuilder.toString();
	}



	/**
	 * get necessary parameters 
	 * 
	 * ps：参数从配置文件里面读取 ParaNecessary1D ParaNecessary2D ParaNecessary3D
	 * 
	 * @param dimension
	 *            维度
	 * @return 指定维度所需要的参数
	 */
	public List<String> getNecessaryParas(String dimension) {
		if (dimension == null) {
			return null;
		}

		List<String> necessaryParas = null;
		String fileName = "";

		// Only the exact strings 1, 2 and 3 are recognised; anything else returns null without
		// touching the file system.
		if (dimension.equals("1")) {
			fileName = "ParaNecessary1D";
			necessaryParas = necessaryParas1D;
		} else if (dimension.equals("2")) {
			fileName = "ParaNecessary2D";
			necessaryParas = necessaryParas2D;
		} else if (dimension.equals("3")) {
			fileName = "ParaNecessary3D";
			necessaryParas = necessaryParas3D;
		} else {
			return null;
		}

		// The first request for a dimension copies the default list from bundle resources into the
		// global config directory and reads it line by line. A missing file returns null without
		// caching, so the next call retries.
		if (necessaryParas == null) {
			String relativePath = "/configure/" + fileName;
			String destPath = SystemPathManager.getGlobalConfigPath()
					.getAbsolutePath();

			ConfigFileManager.copyFileToSystemPath(getClass(), relativePath,
					destPath, false);

			File destFile = new File(destPath, fileName);
			if (!destFile.exists()) {
				NmrLog4j.log().error("Get necessary para file failed!");
				return null;
			}

			// The list read here is cached even if empty; checkParasIntegrityInWs treats an empty
			// list as passing.
			necessaryParas = FileOperator.readLineFile(destFile);
			
			if (dimension.equals("1")) {
				necessaryParas1D = necessaryParas;
			} else if (dimension.equals("2")) {
				necessaryParas2D = necessaryParas;
			} else if (dimension.equals("3")) {
				necessaryParas3D = necessaryParas;
			}
			
		}

		return necessaryParas;
	}

	/**
	 * 将给定类型的参数维度切换成指定维度
	 * 
	 * @param ws
	 *            Workspace
	 * @param paraType
	 *            参数类型
	 * @param destDim
	 *            目标维数（1，2，3维）
	 */
	public void changeParaToND(WorkSpace ws, ParaType paraType,
			Dimension destDim) {
		if (ws == null || paraType == null || destDim == null) {
			NmrLog4j.log().error("Input ws or para type is null!");
			return;
		}

		Dimension currDim = ws.getDimension(paraType);
		// Asking for the current dimension is a no-op, so nothing is added, removed or synced.
		if (destDim == currDim)
			return;

		// 获取参数集合
		ParameterSet activeParaSet = ws.getParameterSet(ParaStatus.ACTIVE,
				paraType);
		ParameterSet statusParaSet = ws.getParameterSet(ParaStatus.STATUS,
				paraType);
		if (activeParaSet == null || statusParaSet == null) {
			NmrLog4j.log().error(
					"Get " + paraType.toString()
							+ " para set from workspace failed!");
			return;
		}

		ParameterSet configParaSet = getConfigParas(paraType);

		if (paraType == ParaType.ACQU) {
			Parameter paraDimActive = activeParaSet
					.getParameter("dimension");
			if (paraDimActive != null) {
				// destDim.ordinal() is stored as the numeric dimension and is reused below as the
				// upper bound when adding per-dimension parameters.
				paraDimActive.setValue(destDim.ordinal(), true, true);
			}
			Parameter paraDimStatus = statusParaSet
					.getParameter("dimension");
			if (paraDimStatus != null) {
				paraDimStatus.setValue(destDim.ordinal(), true, true);
			}

		} else { // procdim
			Parameter paraDimInConfig = configParaSet.getParameter("procdim");
			Parameter paraDimActive = activeParaSet.getParameter("procdim");
			// A set lacking procdim gets a copy of the configured procdim before its value is set,
			// so both sets end up holding the target dimension.
			if (paraDimActive == null && paraDimInConfig != null) {
				try {
					paraDimActive = paraDimInConfig.clone();
				} catch (CloneNotSupportedException e) {
					NmrLog4j.log().error("Clone procdim failed!");
					NMRLog.error(NLS.bind(Messages.AddActiveParaFailed,
							"procdim"));
				}
				activeParaSet.addParameter(paraDimActive);
			}

			if (paraDimActive != null) {
				paraDimActive.setValue(destDim.ordinal(), true, true);
			}

			Parameter paraDimStatus = statusParaSet.getParameter("procdim");
			if (paraDimStatus == null && paraDimInConfig != null) {
				try {
					paraDimStatus = paraDimInConfig.clone();
				} catch (CloneNotSupportedException e) {
					NmrLog4j.log().error("Clone procdim failed!");
					NMRLog.error(NLS.bind(Messages.AddStatusParaFailed,
							"procdim"));
				}
				statusParaSet.addParameter(paraDimStatus);
			}
			if (paraDimStatus != null) {
				paraDimStatus.setValue(destDim.ordinal(), true, true);
			}
		}

		// 从ParaExtendAcqu.ini或ParaExtendProc.ini文件中读取扩展参数名字
		Map<String, String> paraNameExtend = getExtendParas(paraType);

		// Returning here happens after the dimension value has already been written, so parameter
		// supplementing and the status sync below are skipped.
		if (paraNameExtend == null || paraNameExtend.size() == 0) {
			NmrLog4j.log().error("Get paras for extend failed!");
			return;
		}

		int iDestDim = destDim.ordinal();
		// 补充nuc,decon,frequence 等参数
		if (paraType == ParaType.ACQU) {
			// For each dimension up to the target, channel parameters are added to the active set
			// from the configuration if missing. Dimension 1 uses plain names, 2 adds suffix 1,
			// and 3 adds suffix 2; for example, an ordinal of 2 ensures nuc and nuc1. Nothing is
			// removed here for higher dimensions.
			for (int iDim = 1; iDim <= 3; ++iDim) {
				if (iDim <= iDestDim) {
					String[] paramNames = { "nuc", "frqo", "frqohz", "frqb",
							"sfrq", "decon", "decpw", "dectype", "decplvl" };
					for (String paramName : paramNames) {
						if (iDim > 1) {
							paramName = paramName + (iDim - 1);
						}
						if (!activeParaSet.contains(paramName)) {
							Parameter paraNucActive = getConfigPara(paraType, paramName);
							if (paraNucActive == null) {
								NmrLog4j.log().error(
										"Get " + paramName
												+ " from config paraset failed!");
								NMRLog.error(NLS.bind(
												Messages.AddActiveParaFailed,
												paramName));
							} else {
								activeParaSet.addParameter(paraNucActive);
							}
						}
					}
				}
			}
		}

		// 高维参数进行自动维护
		for (Map.Entry<String, String> paraEntry : paraNameExtend.entrySet()) {
			String paraName = paraEntry.getKey();
			String paraDimInfor = paraEntry.getValue();
			for (int iDim = 1; iDim <= 3; ++iDim) {
				String paraExtendName = getParaNameInND(paraName, paraDimInfor,
						iDim);
				if (paraExtendName != null && !paraExtendName.isEmpty()) {
					if (iDim <= iDestDim) {
						if (!activeParaSet.contains(paraExtendName)) {
							Parameter paraNDActive = getConfigPara(paraType, paraExtendName);
							if (paraNDActive == null) {
								NmrLog4j.log().error(
										"Get " + paraExtendName
												+ " from config paraset failed!");
								NMRLog.error(NLS.bind(
												Messages.AddActiveParaFailed,
												paraExtendName));
							} else {
								activeParaSet.addParameter(paraNDActive);
							}
						}
					} else {
						activeParaSet.removeParameter(paraExtendName);
						statusParaSet.removeParameter(paraExtendName);
					}
				}
			}
		}

		//根据solvent参数更新溶剂信息等
		if (paraType == ParaType.ACQU && ws != null) {
			// When a solvent is set, the workspace is adjusted to it through ParameterManager
			// after the dimension change.
			if (activeParaSet.contains("solvent")) {
				String strSolvent = activeParaSet
						.getParameter("solvent").getStringValue();
				ParameterManager.adjustWsToSystem(ws, strSolvent);
			}
		}

		// 根据activeParas更新statusParas
		Map<String, Parameter> paramMap = activeParaSet.getParaMap();
		// Every active value is copied into the status set, and parameters missing there are
		// cloned in. Afterwards the status set holds each active parameter with the same value.
		for(String paramname : paramMap.keySet()){
			
			if(statusParaSet.contains(paramname)){
				statusParaSet.getParameter(paramname).setValue(paramMap.get(paramname).getValue());
			}else{
				try {
					statusParaSet.addParameter(activeParaSet.getParameter(paramname).clone());
				} catch (CloneNotSupportedException e) {
					NmrLog4j.log().error("Clone " + paramname + " failed!");
					NMRLog.error(NLS.bind(Messages.AddStatusParaFailed, paramname));
				}
			}
			
		}
	}

	/**
	 * 通过维数维数信息，根据一维参数名获取相应的二维参数名以及三维参数名，二维参数名以及三维参数名按照高维关联参数的命名方式获取
	 * 
	 * @param paraName
	 *            一维参数名称
	 * @param paraDimInfor
	 *            参数维数信息
	 * @param dim
	 *            目标维度
	 * @return 高维关联参数名
	 */
	private String getParaNameInND(String paraName, String paraDimInfor, int dim) {
		// Invalid input returns an empty string, which changeParaToND skips; it also keeps
		// usedInND from throwing.
		if (paraName.isEmpty() || paraDimInfor.isEmpty() || dim < 1
				|| dim > paraDimInfor.length()) {
			NmrLog4j.log().error("Input is invalid.");
			return "";
		}

		if (!usedInND(paraDimInfor, dim)) {
			return "";
		}

		if (dim == 1) {
			return paraName;
		}

		// The suffix is the number of used dimensions from 1 to dim, minus one. For example, with
		// flags 011 and dim 3, dimensions 2 and 3 are used, giving suffix 1 and name1; with dim 2
		// the count is 0, so the base name is returned unchanged.
		int extendFlag = -1;
		for (int i = 1; i <= dim; ++i) {
			if (usedInND(paraDimInfor, i)) {
				++extendFlag;
			}
		}

		if (extendFlag > 0) {
			paraName = paraName + extendFlag;
		}

		return paraName;
	}
	

	/**
	 * 查看一个参数在指定的维中是否有关联
	 * 
	 * @param paraDimInfor
	 *            用于表示参数Dim1，Dim2和Dim3的使用情况，“1”表示使用，其它表示未使用
	 * @param dim
	 *            目标维度，该值必须大于0小于等于paraDimInfor的长度，否则抛出异常
	 * @return 参数在指定维度中被使用时返回true
	 */
	private boolean usedInND(String paraDimInfor, int dim) {
		// Reads the flag character at position dim minus 1; only the character 1 counts as used.
		// Out-of-range input throws instead of returning false.
		if (paraDimInfor.isEmpty() || dim < 1 || dim > paraDimInfor.length()) {
			throw new IllegalArgumentException("Invalid input!");
		}
		return paraDimInfor.substring(dim - 1, dim).equals("1");
	}

	/**
	 * clear the data in workspace
	 * 
	 * PS:清空FID和Spectrum数据以及其关联的PeaksList和IntegralList，
	 * 并从数据文件中删除对应的数据
	 * 
	 * @param ws
	 *            Workspace
	 */
	public void clearWsData(WorkSpace ws) {
		// ws is used without a null check. In-memory data is cleared first, so if the ID lookup
		// below fails, the workspace is empty but the file is untouched.
		ws.setFidData(null);
		ws.setSpectrumData(null);
		ws.setPeakList(null);
		ws.setIntegralList(null);

		NmrDataID id = NmrDataCenter.getInstance().getDataSetID(ws);
		if (id == null) {
			NmrLog4j.log().error("Get id of workspace failed!");
			return;
		}

		WnmrOut wnmrOut = new WnmrOut();
		// All four deletions share one try, so a failure on one leaves the later nodes in the
		// file. For example, if fid deletion throws, spec, peaks and integrals remain.
		try {
			wnmrOut.deleteObjectInNmrFile(new File(id.filePath), id.treePath
					+ "/fid");
			wnmrOut.deleteObjectInNmrFile(new File(id.filePath), id.treePath
					+ "/spec");
			wnmrOut.deleteObjectInNmrFile(new File(id.filePath), id.treePath
					+ "/peaks");
			wnmrOut.deleteObjectInNmrFile(new File(id.filePath), id.treePath
					+ "/integrals");
		} catch (HDFException e) {
			NmrLog4j.log().error("clear ws data failed!");
		}

	}

	/**
	 * 获取系统默认配置参数
	 * 
	 * @param paraType
	 *            参数集类型
	 * @return 系统默认参数集
	 */
	public ParameterSet getConfigParas(ParaType paraType) {

		// Any paraType other than PROC reads acqupara.xml.
		String fileName = "acqupara.xml";
		ParameterSet outParaSet = systemAcquParaSet;
		if (paraType == CommonStruct.ParaType.PROC) {
			fileName = "procpara.xml";
			outParaSet = systemProcParaSet;
		}
		if (outParaSet == null) {
			String consoleVersion = CompManager.getInstance()
					.getConsoleVersion();
			String relateveFile = "/" + fileName;

			// The acquisition file is taken from a Q1 or Q2 resource folder depending on the
			// console version flag; procpara.xml comes from the resource root. Both are copied
			// into the console config directory for the current console version.
			if (fileName.equals("acqupara.xml")) {
				String consoleType = "Q1";
				if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
					consoleType = "Q2";
				}
				relateveFile = "/resource/data/" + consoleType + "/" + fileName;
			}

			File destPath = SystemPathManager
					.getConsoleConfigPath(consoleVersion);

			ConfigFileManager
					.copyFileToSystemPath(com.solrotra.nmr.common.Activator.class,
							relateveFile, destPath.getAbsolutePath(), false);

			File destFile = new File(destPath, fileName);
			// A missing file returns null without caching, so the load is retried on the next
			// request.
			if (!destFile.exists()) {
				NmrLog4j.log().error("Get config para failed!");
				return null;
			}

			WNMRParamReader reader = new WNMRParamReader(
					destFile.getAbsolutePath());
			// The parsed set is cached and returned itself, not a copy. Callers that insert its
			// parameters into a workspace clone them first, as getConfigPara and
			// checkParasExistInWs do.
			outParaSet = reader.GetParameterSet();
			if (paraType == ParaType.ACQU) {
				systemAcquParaSet = outParaSet;
			} else {
				systemProcParaSet = outParaSet;
			}
		}

		return outParaSet;
	}

	/**
	 * 获取参数集中某个参数
	 * 
	 * @param paraType
	 *            参数类型
	 * @param name
	 *            参数名
	 * @return 参数
	 */
	public Parameter getConfigPara(ParaType paraType, String name) {
		ParameterSet parameterSet = getConfigParas(paraType);
		if (parameterSet == null) {
			return null;
		}

		// Returns null when the configuration set or the named parameter is missing, logging the
		// file name in the second case.
		Parameter para = parameterSet.getParameter(name);
		if (para == null) {
			String fileName = "acqupara.xml";
			if (paraType == ParaType.PROC) {
				fileName = "procpara.xml";
			}
			NmrLog4j.log().error(
					"Cannot find parameter " + name + "from " + fileName);
			return null;
		}
		Parameter paraOut = null;
		try {
			// A clone is returned so that edits in a workspace never change the cached
			// configuration set; a clone failure yields null.
			paraOut = para.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return paraOut;

	}

	/**
	 * 从配置文件中获取扩展参数名信息
	 * 
	 * @param paraType
	 *            参数类型
	 * @return 扩展参数名及其维数信息
	 */
	public Map<String, String> getExtendParas(ParaType paraType) {

		String fileName = "ParaExtendAcqu.ini";
		Map<String, String> paraNameExtend = paraNameExtendAcqu;
		if (paraType == ParaType.PROC) {
			fileName = "ParaExtendProc.ini";
			paraNameExtend = paraNameExtendProc;
		}

		// Loaded once per type from the global config directory and cached. A missing file returns
		// null without caching, so the next call retries.
		if (paraNameExtend == null) {
			String relativePath = "/configure/" + fileName;
			String destPath = SystemPathManager.getGlobalConfigPath()
					.getAbsolutePath();

			ConfigFileManager.copyFileToSystemPath(getClass(), relativePath,
					destPath, false);

			File destFile = new File(destPath, fileName);
			if (!destFile.exists()) {
				NmrLog4j.log().error("Get file: " + fileName + " failed!");
				return null;
			}

			paraNameExtend = FileOperator.readTxtFile(destFile.getAbsolutePath());

			if (paraType == ParaType.ACQU) {
				paraNameExtendAcqu = paraNameExtend;
			} else {
				paraNameExtendProc = paraNameExtend;
			}
		}

		return paraNameExtend;
	}

	/**
	 * 检验ws中是否包含必需的参数，缺少的参数从系统默认参数集中补充
	 * 
	 * @param paraNames
	 *            参数名称
	 * @param paraType
	 *            参数类型
	 * @param ws
	 *            Workspace
	 * @return 必需参数齐全时返回true
	 */
	public boolean checkParasExistInWs(List<String> paraNames,
			ParaType paraType, WorkSpace ws) {
		// A null or empty name list counts as failure here, which is why checkParasIntegrityInWs
		// handles an empty list before calling.
		if(paraNames == null || paraNames.size() == 0 || paraType ==null || ws ==null){
			NmrLog4j.log().error("Input invalid.");
			return false;
		}
		// 获取ws中的参数集
		ParameterSet activeParas = ws.getParameterSet(ParaStatus.ACTIVE,
				paraType);
		ParameterSet statusParas = ws.getParameterSet(ParaStatus.STATUS,
				paraType);
		if (activeParas == null || statusParas == null) {
			NmrLog4j.log().error("Get para set form workspace failed!");
			return false;
		}
		// 检测是否存在必须的参数
		ParameterSet systemParaSet = getConfigParas(paraType);
		// Without a system configuration set, nothing can be supplemented, and the check passes
		// rather than failing.
		if (systemParaSet == null) {
			NmrLog4j.log().error("Get acqu paraset from system failed");
			return true;
		}
		// Active and status sets each get their own clone of a missing parameter. A name absent
		// from the configuration returns false at once, and parameters added earlier in the loop
		// stay in place.
		for (String paraName : paraNames) {
			if (!activeParas.contains(paraName)) {
				Parameter paraFromSys = systemParaSet.getParameter(paraName);
				if (paraFromSys != null) {
					try {
						activeParas.addParameter(paraFromSys.clone());
					} catch (CloneNotSupportedException e) {
						NmrLog4j.log().error("Clone " + paraName + " failed!");
						NMRLog.error(NLS.bind(
								Messages.AddActiveParaFailed, paraName));
					}
				} else {
					NmrLog4j.log()
							.error("Get para" + paraName + " from system failed");
					return false;
				}
			}
			if (!statusParas.contains(paraName)) {
				Parameter paraFromSys = systemParaSet.getParameter(paraName);
				if (paraFromSys != null) {
					try {
						statusParas.addParameter(paraFromSys.clone());
					} catch (CloneNotSupportedException e) {
						NmrLog4j.log().error("Clone " + paraName + " failed!");
						NMRLog.error(NLS.bind(
								Messages.AddStatusParaFailed, paraName));
					}
				} else {
					NmrLog4j.log()
							.error("Get para" + paraName + " from system failed");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 解析脉冲序列文本获取扫描轴列表，并将扫描轴列表设置到WorkSpace中
	 * 
	 * @param ws
	 *            WorkSpace
	 * @param paraStatus
	 *            状态
	 */
	public boolean setDimFn(WorkSpace ws, ParaStatus paraStatus) {

		if (ws == null) {
			NmrLog4j.log().error("Input worksapce is null!");
			return false;
		}

		String pulSeqText = ws.getPulseSequence(paraStatus);
		// Unlike getPsParas, there is no fallback to the system pulse library; the workspace must
		// hold the pulse-sequence text itself.
		if (pulSeqText == null || pulSeqText.trim().isEmpty()) {
			NmrLog4j.log().error("Pulse sequence text is empty!");
			return false;
		}

		List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
		if (refPulSeq == null) {
			NmrLog4j.log().error("Get pulse sequence referrence failed!");
			return false;
		}

		@SuppressWarnings("unchecked")
		ServiceReference<IPulseSeq> ref = (ServiceReference<IPulseSeq>) refPulSeq
				.get(0);
		IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);

		// The service is released on both the failure path and the success path below.
		if (!pulSeq.loadPulseSeq(pulSeqText)) {
			NmrLog4j.log().error("Failed to load pulse sequence!");
			PulSeqFactory.getInstance().ungetService(ref);
			return false;
		}

		Vector<Integer> dimFns = pulSeq.getDimensionFns();
		PulSeqFactory.getInstance().ungetService(ref);

		// When the sequence gives no scan axes, a default is built from the workspace dimension;
		// for example, DIM_2 gives 1 and 2. Any other dimension leaves the vector empty, and it is
		// still stored.
		if (dimFns == null || dimFns.isEmpty()) {
			NmrLog4j.log().error("Failed to read dimFns from hdf file.");
			dimFns = new Vector<Integer>();
			if (ws.getDimension().equals(Dimension.DIM_1)) {
				dimFns.add(1);
			} else if (ws.getDimension().equals(Dimension.DIM_2)) {
				dimFns.add(1);
				dimFns.add(2);
			} else if (ws.getDimension().equals(Dimension.DIM_3)) {
				dimFns.add(1);
				dimFns.add(2);
				dimFns.add(3);
			}
		}
		// Returns true even when the fallback default was used.
		ws.setDimFns(dimFns, paraStatus);
		return true;
	}

}
