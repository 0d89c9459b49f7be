/*
 * Fills a workspace's acquisition parameters with pulse widths and power levels stored in a probe
 * parameter tree, and can also build that tree for a workspace or write values back into it. A
 * lookup first collects the pulse sequence parameters tagged with a probeparam attribute. It then
 * loads the sequence into a JavaScript engine and evaluates each element's attribute expressions,
 * listening to the engine's "get" events to learn which element, on which channel, reads each
 * tagged parameter. The resulting nucleus, group and shape path selects a value node in the tree,
 * and decoupling widths and levels are added from the decon, dectype and decseq parameters. The
 * fields paramName, getSuccess, engine, probeParamsMap and probeParamTreeNode carry state between
 * these steps, so they must run in this order within one call, and one lookup must finish before
 * another starts on the same instance.
 */
package com.solrotra.nmr.core.probeparams;

import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.py.IPyGetProbeCmd;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.converter.ParameterConverter;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.core.probehead.ProbeConstants;
import com.solrotra.nmr.core.probehead.utils.ProbeHeadUtils;
import com.solrotra.nmr.core.probeparams.language.Messages;
import com.solrotra.nmr.core.probeparams.util.CompositePulseUtil;
import com.solrotra.nmr.core.probeparams.util.ProbeHeadWriter;
import com.solrotra.nmr.core.probeparams.util.ProbeheadReader;
import com.solrotra.nmr.core.probeparams.util.PulseUtil;
import com.solrotra.nmr.core.probeparams.util.ShapePulseUtil;
import com.solrotra.nmr.core.probeparams.util.TreeNodeUtil;
import com.solrotra.nmr.core.scriptengine.internal.javascript.JavaScriptEngine;
import com.solrotra.nmr.core.scriptengine.internal.javascript.JavaScriptListener;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.pulseseq.IPulseSeq;
import com.solrotra.nmr.pulseseq.PulSeqFactory;
import com.solrotra.nmr.pulseseq.psdata.PsComposite;
import com.solrotra.nmr.pulseseq.psdata.PsDecOn;
import com.solrotra.nmr.pulseseq.psdata.PsElem;
import com.solrotra.nmr.pulseseq.psdata.PsPulse;
import com.solrotra.nmr.pulseseq.psdata.PsSet;
import com.solrotra.nmr.pulseseq.psdata.PsShapedPulse;
import com.solrotra.nmr.pulseseq.psdata.PsTimeSlice;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.ease.modules.WrapToScript;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Registers itself as a listener on the JavaScript listener singleton only for the length of a
 * lookup, and serves Python callers through IPyGetProbeCmd.
 */
public class ProbeParamsManager implements PropertyChangeListener, IPyGetProbeCmd {
	private Logger log = LoggerFactory.getLogger(this.getClass());
	/**
	 * Attribute key on pulse sequence parameters; its value names the matching entry in the probe
	 * tree, as in p1 tagged with pw90.
	 */
	private final String probeAttr = "probeparam";
	/**
	 * Maps each tagged pulse sequence parameter name to its config name, such as p1 to pw90;
	 * cleared and refilled by setProbeParamsMap on each lookup.
	 */
	private Map<String, String> probeParamsMap = new HashMap<>();
	/**
	 * Tree used for value lookups; set on each lookup from the system file or from the caller's
	 * first tree, and replaced when the write method rereads the system file.
	 */
	private TreeNode probeParamTreeNode = null;
	/**
	 * Non-null only between its creation and the finally block of the sequence-text lookup;
	 * evalChannelAttrs depends on it being set.
	 */
	private JavaScriptEngine engine = null;
	/**
	 * Tagged parameter currently being searched for by getChannelsMap; propertyChange compares
	 * each "get" event against it.
	 */
	private String paramName = "";
	private Parameter paramValue = null;
	/**
	 * Set by propertyChange during one eval; true when the last "get" event named paramName.
	 */
	private boolean getSuccess = false;
	
	/**
	 * Script-callable entry that applies probe values to the data center's active workspace; with
	 * no active workspace it logs to both logs and changes nothing.
	 */
	@WrapToScript
	public void getprobe() {
		log.debug("begin");
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			NmrLog4j.log().error(Messages.ProbeParamsManager_Error_no_active_ws);
			NMRLog.error(Messages.ProbeParamsManager_Error_no_active_ws);
			return;
		}
		
		getProbeParams(workSpace);
		
		log.debug("end");
	}
	
	/**
	 * Same as getprobe, but uses the workspace current on the Python side; a pending stop raises
	 * StopException before any workspace is touched.
	 */
	@Override
	public void pyGetProbe() throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("ftf1 is stopped");
			throw new StopException("ftf1 is stopped.");
		} 
		
		log.debug("pyGetProbe begin");
		WorkSpace workSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
		if (workSpace == null) {
			NmrLog4j.log().error(Messages.ProbeParamsManager_Error_no_active_ws);
			NMRLog.error(Messages.ProbeParamsManager_Error_no_active_ws);
			return;
		}
		
		getProbeParams(workSpace);
		
		log.debug("pyGetProbe end");
	}
	
	/**
	 * Writes the given width and level, formatted to two decimals, into the system probe file for
	 * one nucleus. With isDecoupling set, the decpw and decplvl entries of the waltz16 decoupling
	 * group change; otherwise the hard-pulse width and level entries in the pulse group change.
	 * For example, pw90 7.5 and plvl -6 are stored as "7.50" and "-6.00". If the nucleus is not in
	 * the tree, no value changes, but the file is still rewritten.
	 */
	@Override
	public void pyWritePlvlAndPwToProbeFile(double plvl, double pw90, String nucleus, boolean isDecoupling) throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("ftf1 is stopped");
			throw new StopException("ftf1 is stopped.");
		} 
		
		log.debug("pyWritePlvlAndPwToProbeFile begin");
		
		// Rereading the file makes the edits start from saved content, and it replaces the cached
		// tree that later lookups use.
		probeParamTreeNode = ProbeheadReader.getProbeParamsTreeNodeFromSystem();
		TreeNode nucleusNode = probeParamTreeNode.getChildren("nucleus");
		List<TreeNode> nodes = nucleusNode.getChildren();
		for (TreeNode node : nodes) {
			if (node.getName().equals(nucleus)) {
				if (isDecoupling) {
					//更新所有参数
					TreeNode decouplingWaltz16Node = node.getChildren(ProbeConstants.GROUP_DECOUPLING).getChildren(ProbeConstants.DECOUPLING_WALTZ16);
					for (TreeNode paraNode : decouplingWaltz16Node.getChildren()) {
						if (paraNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME)
								.equals(ProbeConstants.DECOUPLING_WALTZ16_DECPW)) {
							paraNode.getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, String.format("%.2f", pw90));
						} else if (paraNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME)
								.equals(ProbeConstants.DECOUPLING_WALTZ16_DECPLVL)) {
							paraNode.getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, String.format("%.2f", plvl));
						}
					}
				} else {
					//更新所有参数
					TreeNode pulseNode = node.getChildren(ProbeConstants.GROUP_PULSE);
					for (TreeNode paraNode : pulseNode.getChildren()) {
						if (paraNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME)
								.equals(ProbeConstants.PARA_HARD_PW)) {
							paraNode.getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, String.format("%.2f", pw90));
						} else if (paraNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME)
								.equals(ProbeConstants.PARA_HARD_PLVL)) {
							paraNode.getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, String.format("%.2f", plvl));
						}
					}
				}
				// Stops at the first nucleus node with the requested name.
				break;
			}
		}
		
		//保存
		TreeNode tempTreeNode = probeParamTreeNode.deepClone();
		PulseUtil.hzToPPMTreeNode(tempTreeNode);
		String probeModel = CompManager.getInstance().getHardwareModel("probe");
		// The target file sits under a directory chosen by console version and the configured
		// probe hardware model.
		File uiProbParamPath = new File(SystemPathManager.getProbePath(
				NMRGlobal.getInstance().getConsoleVersion(), probeModel), ProbeConstants.Probe_Param_File);
		// On failure only an error is logged; the in-memory edits remain in probeParamTreeNode.
		if (!ProbeHeadWriter.saveTreeNodeToXML(tempTreeNode, uiProbParamPath.getAbsolutePath(), ProbeConstants.Probe_Param_File)) {
			NMRLog.error("Failed to save probehead parameters.");
			return;
		}
		
		log.debug("pyWritePlvlAndPwToProbeFile end");
	}

	/*
	 * 方法用于获取并设置探头参数到工作空间的参数集中。
	 * 该方法接受两个参数：workSpace表示工作空间对象，probeParams表示探头参数的树节点，可以是可变数量的参数。
	 * 首先，从工作空间中获取名为"acqupara"的参数集，并将其保存到acquActiveParaSet变量中。
	 * 然后，调用getProbeParams方法获取探头参数，并将结果保存到map变量中。
	 * 接着，通过遍历map中的条目，将参数值设置到acquActiveParaSet参数集中。
	 * 最后，如果在设置参数过程中发生异常，则捕获异常并记录错误日志。
	 */
	public void getProbeParams(WorkSpace workSpace, TreeNode... probeParams) {
		// The same acqupara set supplies channel nuclei and shape names, receives the values, and
		// gains any tagged parameter it lacked during the lookup.
		ParameterSet acquActiveParaSet = workSpace.getParameterSet("acqupara");
		
		Map<String, String> map = this.getProbeParams(acquActiveParaSet, workSpace.getPulseSequence(CommonStruct.ParaStatus.ACTIVE), probeParams);
		// Null means the sequence has no tagged parameters or no pulse sequence service was
		// obtained; nothing is changed then.
		if(map == null) {
			return;
		}
		for(Map.Entry<String,String> entry : map.entrySet()) {
			try {
				// Values are strings made by Double.toString, so parseDouble restores them. Each
				// entry is set on its own, and a failure on one, such as a missing parameter, is
				// logged while the rest still apply.
				acquActiveParaSet.getParameter(entry.getKey()).setValueWithJS(Double.parseDouble(entry.getValue()));
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}
	}



	/*
	 * 该方法返回一个 Map<String, String> 类型的结果，其中包含了探针参数的名称和值的映射关系。
	 * acquActiveParaSet：表示活动参数集，用于存储参数的当前状态。
	 * psText：表示脉冲序列文本，用于获取相关的脉冲参数。
	 * probeParams：表示探针参数，可以是一个或多个 TreeNode 对象。
	 */
	public Map<String, String> getProbeParams(ParameterSet acquActiveParaSet, String psText, TreeNode... probeParams) {
		// Fills probeParamsMap first, because every later step iterates its keys; a sequence
		// without tagged parameters ends the lookup with null.
		if(!this.loadPulseSequence(psText)) {
			NMRLog.info(Messages.ProbeParamsManager_Error_no_prob_params_toset);
			return null;
		}
		
		// Only the first supplied tree is used; with none, the system probe file is read.
		if(probeParams == null || probeParams.length == 0) {
			probeParamTreeNode = ProbeheadReader.getProbeParamsTreeNodeFromSystem();
		} else {
			probeParamTreeNode = probeParams[0];
		}
		
		//load pulse sequence and get executor
		List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
		if (refPulSeq == null) {
			NmrLog4j.log().error("Get pulse sequence referrence failed!");
			return null;
		}
		
		ServiceReference ref = (ServiceReference) refPulSeq.get(0);
		IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);
		// The sequence is loaded again on a freshly obtained service, because loadPulseSequence
		// already released its own.
		pulSeq.loadPulseSeq(psText);
		
		//解析脚本注册参数值
		engine = new JavaScriptEngine();
		// Registering the sequence parameters, the phase table and the functions lets duration,
		// power, phase and offset expressions evaluate in the engine.
		engine.registerConsoleParams(pulSeq.getPsAcquParams());
		engine.registerConsoleParams(pulSeq.getPhaseTable().getPhaseMap());
		engine.registerFunctions();
		
		// Registered before any eval so that propertyChange receives the engine's "get" events;
		// removed in the finally block.
		JavaScriptListener.getInstance().addPropertyChangeListener(this);
		Map<String, String> map;
		try {
			//1.parse all shapes of every channel
			Map<String, Map<String, Map<String, String>>> channelsMap = getChannelsMap(acquActiveParaSet, pulSeq);
			
			//3.set probeparams
			map = getProbeParams(pulSeq, acquActiveParaSet, channelsMap);
			//get deconparams 获取decon参数
			this.getDeconParams(pulSeq, acquActiveParaSet, map);
		} finally {
			// Cleanup runs even when an exception escapes; that exception then propagates and no
			// map is returned.
			PulSeqFactory.getInstance().ungetService(ref);
			JavaScriptListener.getInstance().removePropertyChangeListener(this);
			engine.clearRegisterParams();
			engine = null;
		}
		log.debug("getprobe all paras : " + map.toString());
		
		return map;
	}

	//获取当前 WorkSpace 工作区中的活动参数集，并使用该参数集来获取相关的核素列表
	/*
	 * 根据给定的工作空间（WorkSpace），返回活动参数集（ParameterSet）中涉及的核素列表（List<String>）。
	 * 首先，从工作空间中获取活动脉冲序列文本。
	 * 然后，通过PulSeqFactory 获取脉冲序列的服务参考（ServiceReference）和脉冲序列实例（IPulseSeq）。
	 * 接下来，加载脉冲序列，并获取脉冲序列中的维数集合（dimFns）和维数（dimension）。
	 * 然后，从活动参数集中获取与维数集中对应的核素参数（nucXX），并将其添加到核素列表（nucleusList）中。（不重复）
	 * 最后，返回核素列表作为结果。
	 */
	@SuppressWarnings("unused")
	private List<String> getNucleus(WorkSpace ws) {
		// Not called within this class. Returns the distinct nuclei used by the sequence's
		// dimensions, or null on null input, empty text, no service or a failed load; the service
		// is released right after the dimensions are read.
		if(ws == null) {
			NmrLog4j.log().error("Input invalid!");
			return null;
		}
		
		String pulSeqText = ws.getPulseSequence(CommonStruct.ParaStatus.ACTIVE);
		if(pulSeqText.trim().isEmpty()) {
			NmrLog4j.log().error("Pulse sequence text is empty!");
			return null;
		}
		
		//load pulse sequence and get executor
		List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
		if (refPulSeq == null) {
			NmrLog4j.log().error("Get pulse sequence referrence failed!");
			return null;
		}
		
		ServiceReference ref = (ServiceReference) refPulSeq.get(0);
		IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);
		
		if(!pulSeq.loadPulseSeq(pulSeqText)) {
			NmrLog4j.log().error("Failed to load pulse sequence!");
			PulSeqFactory.getInstance().ungetService(ref);
			return null;
		}
		//获取脉冲序列中的维数集合
		Vector<Integer> dimFns = pulSeq.getDimensionFns();
		//获取脉冲序列的维度
		int dimension = pulSeq.getDimension();
		PulSeqFactory.getInstance().ungetService(ref);
		
		// The fallback fills 1..dimension only for dimensions 1 to 3; any other dimension leaves
		// the list empty, and an empty list is returned.
		if (dimFns == null || dimFns.isEmpty()) {
			NmrLog4j.log().warn("failed to read dimFns from hdf file.");
			//if can't read the dimfns correctly, just fake the dimfns
			dimFns = new Vector<Integer>();
			if (dimension == 1) {
				dimFns.add(1);
			} else if (dimension == 2) {
				dimFns.add(1);
				dimFns.add(2);
			} else if (dimension == 3) {
				dimFns.add(1);
				dimFns.add(2);
				dimFns.add(3);
			}
		}
		
		List<String> nucleusList = new CopyOnWriteArrayList<String>();
		
		//参数集
		ParameterSet acquActiveParaSet = ws.getParameterSet("acqupara");
		//根据维数集中的每个值，获取对应的核素参数。
		for(Integer fn : dimFns) {
			String paraAppend = "";
			// Maps dimension numbers to parameter suffixes: 1 to nuc, 2 to nuc1, and both 3 and 4
			// to nuc2.
			switch (fn) {
            case 2:
                paraAppend = "1";
                break;
            case 3:
                paraAppend = "2";
                break;
            case 4:
                paraAppend = "2";
                break;
            default:
            	break;
			}
			//核素参数
			String nucleus = acquActiveParaSet.getParameter("nuc" + paraAppend).getStringValue();
			nucleus = ProbeHeadUtils.convertNucleus(nucleus);
			
			//判断该核素是否已经在seq中
			if(!nucleusList.contains(nucleus)) {
				nucleusList.add(nucleus);
			}
		}
		return nucleusList;
	}
	
	/**
	 * Loads the text only to read its acquisition parameters. The service is released before
	 * probeParamsMap is built, and the result tells whether any tagged parameter was found.
	 */
	private boolean loadPulseSequence(String pulseSequence) {
    	//load pulse sequence and get executor
		List<Object> refPulSeq = PulSeqFactory.getInstance().getPsInstance();
		if (refPulSeq == null) {
			NmrLog4j.log().error("Get pulse sequence referrence failed!");
			return false;
		}
		
		ServiceReference ref = (ServiceReference) refPulSeq.get(0);
		IPulseSeq pulSeq = (IPulseSeq) refPulSeq.get(1);
		pulSeq.loadPulseSeq(pulseSequence);
		
		//collect probe params from pulsesequence parameters
		log.debug("Ps params {key=paramName,value=Parameter}: " + pulSeq.getPsAcquParams().toString());
		Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> mapAcquParams = pulSeq.getPsAcquParams();
		PulSeqFactory.getInstance().ungetService(ref);
		return this.setProbeParamsMap(mapAcquParams);
	}
	
	/**
	 * Get the probeparameters from pulsesequence
	 * @param psParams pulsesequence parameters
	 */
	private boolean setProbeParamsMap(Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> psParams) {
		// With null or empty input, the previous map contents stay, but returning false still
		// stops the caller.
		if(psParams == null || psParams.isEmpty()) {
			log.error("psParams == null || psParams is empty.");
			return false;
		}
		
		// Clearing drops names left over from an earlier sequence, so stale tags cannot be looked
		// up.
		probeParamsMap.clear();
		
		Iterator<Map.Entry<String, com.solrotra.nmr.consolecomm.parameter.Parameter>> iter = psParams.entrySet().iterator();
		while(iter.hasNext()){
			com.solrotra.nmr.consolecomm.parameter.Parameter param = iter.next().getValue();
			String attrValue = param.getAttributes().get(probeAttr);
			
			// A blank or absent probeparam attribute means the parameter is not probe-related; the
			// trimmed attribute becomes the config name, as in p1 mapped to pw90.
			if(attrValue != null && !attrValue.trim().isEmpty()) {
				//把参数放入probeparams中
				probeParamsMap.put(param.getName(), attrValue.trim());
			}
		}
		log.debug("Probe params map {key=p1,value=pw90}: " + probeParamsMap.toString());
		
		if(probeParamsMap.isEmpty()){
			log.error("probe parameters is empty.");
			return false;
		}
		
		return true;
	}
	
	/*
	 * 解析脉冲序列，将相关信息和参数存储在映射关系中
	 */
	private Map<String, Map<String, Map<String, String>>> getChannelsMap(
			ParameterSet acquActiveParaSet, IPulseSeq pulSeq) {
        // Produces nucleus, then group, then a map from tagged parameter to shape name; for
        // example, p1 read by a hard pulse on f1 lands under the f1 nucleus in the pulse group.
        // Each tagged parameter is placed at most once: the search stops at the first time-slice
        // element, in sequence and channel order, whose evaluated attributes read it and whose
        // group accepts its config name.
        log.debug("begin");

		// get elements in pulsesequence
		List<PsSet> psSets = pulSeq.getPsList();
        Map<String, Map<String, Map<String, String>>> channelsMap = new LinkedHashMap<String, Map<String, Map<String, String>>>();
        
        //loop all probeparamname
        for(String paramName : probeParamsMap.keySet()) {
        	// Kept in the field because evalChannelAttrs and propertyChange compare engine reads
        	// against it.
        	this.paramName = paramName;
        	//get paramName in probeparamsconfig
        	String paraNameInConfig = this.probeParamsMap.get(paramName);
        	boolean findPara = false;
        	for(PsSet psSet : psSets) {
        		// findPara ends all three loops once the current parameter has been placed.
        		if(findPara) {
        			break;
        		}
        		// Only time slices carry per-channel element lists; other set kinds are skipped.
        		if (!(psSet instanceof PsTimeSlice)) {
    				continue;
    			}
    			Map<Integer, List<PsElem>> map = ((PsTimeSlice) psSet).getPsChannelMap();
    			for (Integer channelNo : map.keySet()) {
    				if(findPara) {
            			break;
            		}
    				
    				String strElemName = "";
        			String strShapeName = "";
    				for (PsElem psElem : map.get(channelNo)) {
    					if(findPara) {
                			break;
                		}
    					List<String> attrOnElem = new LinkedList<>();
    					if (psElem instanceof PsPulse) {
    						attrOnElem.add(((PsPulse) psElem).duration);
							attrOnElem.add(((PsPulse) psElem).power);
							attrOnElem.add(((PsPulse) psElem).phase);
							attrOnElem.add(((PsPulse) psElem).offset);
							
							strElemName = "pulse";
    					} else if (psElem instanceof PsShapedPulse) {
    						attrOnElem.add(((PsShapedPulse) psElem).duration);
    						attrOnElem.add(((PsShapedPulse) psElem).power);
    						attrOnElem.add(((PsShapedPulse) psElem).phase);
    						attrOnElem.add(((PsShapedPulse) psElem).offset);
    						//shape name
    						String shapeName = ((PsShapedPulse) psElem).shape;
							// The shape field names a parameter whose string value gives the file;
							// ".rf" and "user/" are removed, so "user/abc.rf" becomes "abc". If
							// that parameter is absent or not a string, the element is skipped.
							Parameter para_shape = acquActiveParaSet.getParameter(shapeName);
							if(para_shape != null && para_shape instanceof ParameterString) {
								shapeName = ((ParameterString)para_shape).getStringValue();
								if(shapeName.endsWith(".rf")) {
									shapeName = shapeName.substring(0, shapeName.length() - 3);
								}
								if(shapeName.startsWith("user/")) {
									shapeName = shapeName.replaceAll("user/","");
								}
								attrOnElem.add(shapeName);
								strElemName = "shaped";
    			    			strShapeName = shapeName;
							} else {
								continue;
							}
    					} else if (psElem instanceof PsComposite) {
    						attrOnElem.add(((PsComposite) psElem).duration);
							attrOnElem.add(((PsComposite) psElem).power);
							attrOnElem.add(((PsComposite) psElem).phase);
							attrOnElem.add(((PsComposite) psElem).offset);
							//shape name
							String shapeName = ((PsComposite) psElem).shape;
							// PulseUtil derives the group, such as spinlock or decoupling, from
							// the untrimmed file name; only then are ".pso" and "user/" removed.
							strElemName = PulseUtil.getGroupTypeInFile(shapeName);
							if(shapeName.endsWith(".pso")) {
								shapeName = shapeName.substring(0, shapeName.length() - 4);
							}
							if(shapeName.startsWith("user/")) {
								shapeName = shapeName.replaceAll("user/","");
							}
							attrOnElem.add(shapeName);
							strShapeName = shapeName;
    					} else if (psElem instanceof PsDecOn) {
    						// Decon elements have no duration attribute, so only their power,
    						// phase, offset and shape can read the parameter.
    						attrOnElem.add(((PsDecOn) psElem).power);
							attrOnElem.add(((PsDecOn) psElem).phase);
							attrOnElem.add(((PsDecOn) psElem).offset);
							//shape name
							String shapeName = ((PsDecOn) psElem).shape;
							strElemName = PulseUtil.getGroupTypeInFile(shapeName);
							if(shapeName.endsWith(".pso")) {
								shapeName = shapeName.substring(0, shapeName.length() - 4);
							}
							if(shapeName.startsWith("user/")) {
								shapeName = shapeName.replaceAll("user/","");
							}
							attrOnElem.add(shapeName);
							strShapeName = shapeName;
    					}
    					
    					// Element kinds not handled above add nothing and are passed over.
    					if(attrOnElem.isEmpty()) {
                    		continue;
                    	}
    					
    					String strChannel = "f" + channelNo;
    					String nucleus = this.getNucleusFromChannelNo(strChannel, acquActiveParaSet);
    					// The element counts only if evaluating one of its expressions actually
    					// reads the current parameter; a substring match alone is not enough.
    					if(!this.evalChannelAttrs(attrOnElem)) {
                    		continue;
                    	}
    					// The group must accept the config name, so a parameter tagged decpw that
    					// a hard pulse reads is ignored and the search goes on.
    					if(!isMatch(strElemName, paraNameInConfig)) {
    						continue;
    					}
    					if (!channelsMap.containsKey(nucleus)) {
    						Map<String, Map<String, String>> mapAttr = new LinkedHashMap<String, Map<String, String>>();
    						channelsMap.put(nucleus, mapAttr);
    					}
    					Map<String, Map<String, String>> mapAttr = channelsMap.get(nucleus);
    					if (!mapAttr.containsKey(strElemName)) {
    						Map<String, String> paraShape = new LinkedHashMap<String, String>();
    						mapAttr.put(strElemName, paraShape);
    					}
    					mapAttr.get(strElemName).put(paramName, strShapeName);
    					
    					findPara = true;
    					break;
    				}
    			}
        	}
        	
        }
        
        log.debug("Channels map : " + channelsMap.toString());
        log.debug("end");
        return channelsMap;
	}
	
	/**
	 * Get probeheadparams structure tree in workspace
	 * @param acquActiveParaSet parameterset
	 * @param pulSeq pulsesequence
	 * @param probeParamsInSystem probeheadparams in system
	 * @return probeheadTreeNode
	 */
	public TreeNode getWsProbeParamsTreeNode(ParameterSet acquActiveParaSet, 
			IPulseSeq pulSeq, 
			TreeNode probeParamsInSystem
			) {
		// Builds a new probehead/nucleus tree holding only what the active sequence uses. For each
		// nucleus on a channel it clones that nucleus's pulse group from the system tree, then
		// adds groups and cloned shape nodes for shaped, composite and decon elements, and finally
		// decoupling entries through addDeconParams. Because the nodes are clones, editing the
		// returned tree leaves the system tree unchanged.
		log.debug("begin");
		
		TreeNode probeheadTreeNode = new TreeNode("probehead");
		TreeNode nucleusTreeNode = new TreeNode("nucleus", probeheadTreeNode);
		
		// get elements in pulsesequence
		List<PsSet> psSets = pulSeq.getPsList();
		for(PsSet psSet : psSets) {
			if (!(psSet instanceof PsTimeSlice)) {
				continue;
			}
			Map<Integer, List<PsElem>> map = ((PsTimeSlice) psSet).getPsChannelMap();
			for (Integer channelNo : map.keySet()) {
				String strChannel = "f" + channelNo;
				String nucleus = this.getNucleusFromChannelNo(strChannel, acquActiveParaSet);
				// Skips channels whose nucleus cannot be resolved: nuc parameter absent or not a
				// string, or a channel above f3.
				if(nucleus == null || nucleus.isEmpty()) {
            		continue;
            	}
				TreeNode hCTreeNode = nucleusTreeNode.getChildren(nucleus);
				// The pulse group is copied once, when the nucleus node is first created.
				if (hCTreeNode == null) {
					hCTreeNode = new TreeNode(nucleus, nucleusTreeNode);
					String[] typeArray = {"nucleus", nucleus, "pulse"};
					TreeNode pulseTreeNode = probeParamsInSystem.getChildren(typeArray);
					if (pulseTreeNode != null) {
						hCTreeNode.addChild(pulseTreeNode.deepClone());
					}
				}
				
				for (PsElem psElem : map.get(channelNo)) {
					String strGroupName = "";
        			String strShapeName = "";
					// Hard pulses set no group and are skipped below; their values live in the
					// pulse group cloned above.
					if (psElem instanceof PsShapedPulse) {
						//shape name
						String shapeValue = ((PsShapedPulse) psElem).shape;
						Parameter para_shape = acquActiveParaSet.getParameter(shapeValue);
						if(para_shape != null && para_shape instanceof ParameterString) {
							shapeValue = ((ParameterString)para_shape).getStringValue();
                		}

						// Shaped files lose ".rf"; composite and decon files lose ".pso" or
						// ".dec", four characters each, so "user/abc.dec" becomes "abc".
						if(shapeValue.endsWith(".rf")) {
							shapeValue = shapeValue.substring(0, shapeValue.length() - 3);
						}
						
						if(shapeValue.startsWith("user/")) {
							shapeValue = shapeValue.replaceAll("user/","");
						}
						
						strGroupName = ProbeConstants.GROUP_SHAPED;
    	    			strShapeName = shapeValue;
					} else if (psElem instanceof PsComposite) {
						//shape name
						String shapeValue = ((PsComposite) psElem).shape;
						Parameter para_shape = acquActiveParaSet.getParameter(shapeValue);
						if(para_shape != null && para_shape instanceof ParameterString) {
							shapeValue = ((ParameterString)para_shape).getStringValue();
                		}
						
						// The group is taken from the name before trimming.
						strGroupName = PulseUtil.getGroupTypeInFile(shapeValue);
						//del last .pso or .dec
						if(shapeValue.endsWith(".pso") || shapeValue.endsWith(".dec")) {
							shapeValue = shapeValue.substring(0, shapeValue.length() - 4);
						}
						if(shapeValue.startsWith("user/")) {
							shapeValue = shapeValue.replaceAll("user/","");
						}
						strShapeName = shapeValue;
					} else if (psElem instanceof PsDecOn) {
						//shape name
						String shapeValue = ((PsDecOn) psElem).shape;
						Parameter para_shape = acquActiveParaSet.getParameter(shapeValue);
						if(para_shape != null && para_shape instanceof ParameterString) {
							shapeValue = ((ParameterString)para_shape).getStringValue();
                		}
						strGroupName = PulseUtil.getGroupTypeInFile(shapeValue);
						//del last .pso or .dec
						if(shapeValue.endsWith(".pso") || shapeValue.endsWith(".dec")) {
							shapeValue = shapeValue.substring(0, shapeValue.length() - 4);
						}
						if(shapeValue.startsWith("user/")) {
							shapeValue = shapeValue.replaceAll("user/","");
						}
						strShapeName = shapeValue;
					}
					
					if(strGroupName.isEmpty()) {
						continue;
					}
					
					TreeNode xPulseTreeNode = hCTreeNode.getChildren(strGroupName);
					if (xPulseTreeNode == null) {
						xPulseTreeNode = new TreeNode(strGroupName);
						hCTreeNode.addChild(xPulseTreeNode);
					}
					
					// A shape node is added once per group. A shape absent from the system tree is
					// reported in both logs and left out, while its group node remains.
					TreeNode shapeTreeNode = xPulseTreeNode.getChildren(strShapeName);
					if (shapeTreeNode == null) {
						String[] typeArray = {"nucleus", nucleus, strGroupName, strShapeName};
						TreeNode shapeInConfig = probeParamsInSystem.getChildren(typeArray);
						if(shapeInConfig == null) {
							String iString = nucleus + "--" + strGroupName + "--" + strShapeName;
							NmrLog4j.log().error(iString + " is missing in probeparams.xml!");
							NMRLog.warn(iString + " is missing in probeparams.xml!");
						} else {
							shapeTreeNode = shapeInConfig.deepClone();
							xPulseTreeNode.addChild(shapeTreeNode);
						}
					}
					// Editability is rechecked after each element, using the shaped or composite
					// helper according to the group.
					if(strGroupName.equals(ProbeConstants.GROUP_SHAPED)){
						ShapePulseUtil.checkEditAble(xPulseTreeNode);
					} else {
						CompositePulseUtil.checkEditAble(xPulseTreeNode);
					}
				}
			}
		}
		
		this.addDeconParams(pulSeq, acquActiveParaSet, nucleusTreeNode, probeParamsInSystem);
		
		log.debug("end");
		return probeheadTreeNode;
	}
	
	/**
	 * Adds decoupling groups for channels 1 to 4, whose parameter suffixes are "", "1", "2" and
	 * "3". For each 'y' at position j of the decon string, the shape manager turns the dectype
	 * character at j into a mode file name, which is cut before ".dec"; a name without ".dec"
	 * makes substring throw, and that position is skipped. The pulse group and the mode node are
	 * cloned from the system tree when absent; if either is missing there, the position is
	 * skipped.
	 */
	private void addDeconParams(IPulseSeq pulSeq, 
			ParameterSet acquActiveParaSet,
			TreeNode nucleusTreeNode,
			TreeNode probeparamsTreeNodeInSystem) {
		log.debug("begin");

		//get decseq parameter
		Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> acquParaMap = new LinkedHashMap<String, com.solrotra.nmr.consolecomm.parameter.Parameter>();
    	Parameter decseq = acquActiveParaSet.getParameter("decseq");
    	if(decseq != null) {
    		String decSeqValue = decseq.getStringValue();
    		LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
    		acquParaMap.put("decseq", new com.solrotra.nmr.consolecomm.parameter.ParameterString("decseq", decSeqValue, attributes, null, null));
    	}
    	
        //for every channel
        for(int i = 1; i <= 4; i++) {
        	log.info("Channel: " + i);
        	//get decon decseq nuc
        	String suffix = (i == 1 ? "" : Integer.toString(i - 1));
        	Parameter nucParam = acquActiveParaSet.getParameter("nuc" + suffix);
        	Parameter deconParam = acquActiveParaSet.getParameter("decon" + suffix);
        	Parameter dectypeParam = acquActiveParaSet.getParameter("dectype" + suffix);
        	if(nucParam == null || deconParam == null || dectypeParam == null) {
        		continue;
        	}
        	
        	String decon = deconParam.getStringValue();
            String dectype = dectypeParam.getStringValue();
            String nucleus = nucParam.getStringValue();
            nucleus = ProbeHeadUtils.convertNucleus(nucleus);
            
            // For example, decon "nyy" examines only positions 1 and 2.
            for (int j = 0; j < decon.length(); j++) {
                if (decon.charAt(j) == 'y') {
                	String decMode = pulSeq.getShapeManager().getDecModeFromChar(dectype.charAt(j), acquParaMap, i);
                	try {
						decMode = decMode.substring(0, decMode.indexOf(".dec"));
						log.info("charAt " + j + " decMode: " + decMode);
					} catch(IndexOutOfBoundsException e) {
						continue;
					}
                	
                	//get decon pulse parameters from probeparamconfig
                	TreeNode hcTreeNode = nucleusTreeNode.getChildren(nucleus);
                	if(hcTreeNode == null) {
                		hcTreeNode = new TreeNode(nucleus, nucleusTreeNode);
                	}

        			TreeNode pulseTreeNode = hcTreeNode.getChildren("pulse");
        			if (pulseTreeNode == null) {
        				TreeNode node = probeparamsTreeNodeInSystem.getChildren(new String[]{"nucleus", nucleus, "pulse"});
        				if(node == null) {
        					continue;
                    	}
						pulseTreeNode = node.deepClone();
						hcTreeNode.addChild(pulseTreeNode);
        			}
        			
        			TreeNode decPulseTreeNode = hcTreeNode.getChildren("decoupling");
            		if (decPulseTreeNode == null) {
            			// The group is created before the mode lookup, so an empty decoupling
            			// group can remain when the mode is missing from the system tree.
            			decPulseTreeNode = new TreeNode("decoupling", hcTreeNode);
        			}
            		
            		TreeNode shapeTreeNode = decPulseTreeNode.getChildren(decMode);
        			if (shapeTreeNode == null) {
        				TreeNode node = probeparamsTreeNodeInSystem.getChildren(new String[]{"nucleus", nucleus, "decoupling", decMode});
        				if(node == null) {
        					continue;
                    	}
        				shapeTreeNode = node.deepClone();
        				decPulseTreeNode.addChild(shapeTreeNode);
        			}
        			//set decoupling editable
					CompositePulseUtil.checkEditAble(decPulseTreeNode);
                }
            }
        }
        log.debug("end");
	}

	/**
	 * get nucleus from channelNo, e.g. f1->1H, f2->13C
	 * @param channel f1,f2,f3, etc.
	 * @param acquActiveParaSet parameterset
	 * @return f1->1H, etc.
	 */
	private String getNucleusFromChannelNo(String channel, ParameterSet acquActiveParaSet) {
		// Only f1, f2 and f3 are given the names nuc, nuc1 and nuc2 here; the result is "" when
		// the parameter is absent or not a string.
		String nucParamName = "";
		if(channel.equals("f1")) {
			nucParamName = "nuc";
		} else if(channel.equals("f2")) {
			nucParamName = "nuc1";
		} else if(channel.equals("f3")) {
			nucParamName = "nuc2";
		}

		Parameter param = acquActiveParaSet.getParameter(nucParamName);
		if(param == null) {
			return "";
		} 
		if(param instanceof ParameterString) {
			String nuc = ((ParameterString) param).getStringValue();
			nuc = ProbeHeadUtils.convertNucleus(nuc);
			return nuc;
		}
		return "";
	}
	
	/**
	 * evaluate the attributes containing the current parameter in javascript
	 * @param attrValues attribute expressions of the element
	 * @return true if the current parameter was read and the expression evaluated to a value
	 */
	private boolean evalChannelAttrs(List<String> attrValues) {
		// The contains test is only a prefilter: "p10" contains "p1", so such an expression is
		// still evaluated, and the engine's "get" events decide. getSuccess is reset before each
		// eval so that an earlier expression cannot carry over, and a null eval result does not
		// count.
		if(attrValues ==null || attrValues.isEmpty()) {
			return false;
		}
		
		for (String attrValue : attrValues) {
			if(!attrValue.contains(this.paramName)) {
				continue;
			}
			
			this.getSuccess = false;
			Object valueInJs = engine.eval(attrValue);
			if(this.getSuccess && (valueInJs != null)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Events from any source other than the JavaScript listener are ignored.
		if(!evt.getSource().equals(JavaScriptListener.getInstance())) {
			return;
		}
		
		if (evt.getPropertyName().equals("get")) {
			Object newValue = evt.getNewValue();
			if(newValue == null || !(newValue instanceof String)) {
				return;
			}
			String paramName = (String) newValue;
			// Each "get" overwrites the flag, so after an eval it reflects the last parameter
			// read; an expression reading p1 and then d1 leaves it false while p1 is being
			// searched for.
			if(paramName.equals(this.paramName)) {
				this.getSuccess = true;
			} else {
				this.getSuccess = false;
			}
		}
	}


	/**
	 * get the probe parameters for workspace
	 * @param pulSeq IPulseSeq
	 * @return Map<ParaName, ParaValue>
	 */
	private Map<String, String> getProbeParams(IPulseSeq pulSeq, 
			ParameterSet acquActiveParaSet, 
			Map<String, Map<String, Map<String, String>>> channelsMap
			) {
		// Reads, for each entry in channelsMap, the config value from probeParamTreeNode and
		// returns it keyed by the set's parameter name. The path is nucleus/<nuc>/pulse for hard
		// pulses and nucleus/<nuc>/<group>/<shape> for the shaped, spinlock, other and decoupling
		// groups; TreeNodeUtil.getPara then picks the node named by the config name.
		log.debug("begin");
		Map<String, String> map = new HashMap<>();
		
		//set pulse probeParams
		if(channelsMap == null) {
			return map;
		}
		
		//2.get probeparams of every probeparamsmap  获取每个探头参数的值(先存入Map再赋值)
		Parameter param = null;
		double temp = 0.0;
		for(String nuc : channelsMap.keySet()) {
			log.debug("nucleus: " + nuc);
			Map<String, Map<String, String>> elems = channelsMap.get(nuc);
			for (String elemName : elems.keySet()) {
				Map<String, String> paraShape = elems.get(elemName);
				for(String paramName : paraShape.keySet()) {
					String shapeName = paraShape.get(paramName);
					//get parameter in parameterset 获取相应的参数对象
					param = acquActiveParaSet.getParameter(paramName);
					// A tagged parameter missing from the set is converted from the sequence
					// definition and added, so the later setValueWithJS can find it.
					if(param == null) {
						param = ParameterConverter.convert(pulSeq.getPsAcquParams().get(paramName));
						if (param != null) {
							acquActiveParaSet.addParameter(param);
						}
						
					}
					log.debug("Parameter: " + param);
					if(param != null) {
						try {
							List<String> listTypes = new LinkedList<String>();
							listTypes.add("nucleus");
							listTypes.add(nuc);
							if(elemName.equals("pulse")) {
								listTypes.add(elemName);
							} else if(elemName.equals("shaped")
									|| elemName.equals("spinlock")
									|| elemName.equals("other")
									|| elemName.equals("decoupling")) {
								listTypes.add(elemName);
								listTypes.add(shapeName);
							} else {
								log.error("invalid element type " + elemName);
								continue;
							}
							String[] typeArray = new String[listTypes.size()];
							for (int k = 0; k < listTypes.size(); k++) {
								typeArray[k] = listTypes.get(k);
							}
							TreeNode pulseTreeNode = probeParamTreeNode.getChildren(typeArray);
							TreeNode paraTreeNode = TreeNodeUtil.getPara(pulseTreeNode, this.probeParamsMap.get(paramName));
							// Any failure on this path, such as a non-numeric value, is logged and
							// the parameter skipped; a value "10.50" comes back as "10.5".
							temp = Double.valueOf(paraTreeNode.getAttribute("value"));		
						} catch (Exception e) {
							log.error(e.getMessage());
							continue;
						}
						
						log.debug("new value: " + temp);
						map.put(param.getName(), Double.toString(temp));
					}
				}
			}
		}

		log.debug("end");
		return map;
	}
	
	/**
	 * get decon pulse parameters from probeparam config
	 * 该方法用于获取去耦（decoupling）参数，并将其存储在给定的 map 中
	 * @param pulSeq
	 * @param acquActiveParaSet
	 * @param map
	 */
	private void getDeconParams(IPulseSeq pulSeq, 
			ParameterSet acquActiveParaSet,
			Map<String, String> map) {
		// Walks the channels and decon positions as addDeconParams does, but reads values from
		// probeParamTreeNode through TreeNodeUtil.getDecPulseParaValue. Each value is put under
		// the channel's own decpw or decplvl name; when a channel has several 'y' positions, the
		// last one that yields a value wins.
		log.debug("begin");

		//get decseq parameter
		Map<String, com.solrotra.nmr.consolecomm.parameter.Parameter> acquParaMap = new LinkedHashMap<String, com.solrotra.nmr.consolecomm.parameter.Parameter>();
    	Parameter decseq = acquActiveParaSet.getParameter("decseq");
    	if(decseq != null) {
    		String decSeqValue = decseq.getStringValue();
    		LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
    		acquParaMap.put("decseq", new com.solrotra.nmr.consolecomm.parameter.ParameterString("decseq", decSeqValue, attributes, null, null));
    	}
    	
        //for every channel
        for(int i = 1; i <= 4; i++) {
        	log.info("Channel: " + i);
        	//get decon decseq nuc
        	String suffix = (i == 1 ? "" : Integer.toString(i - 1));
        	Parameter nucParam = acquActiveParaSet.getParameter("nuc" + suffix);
        	Parameter deconParam = acquActiveParaSet.getParameter("decon" + suffix);
        	Parameter dectypeParam = acquActiveParaSet.getParameter("dectype" + suffix);
        	Parameter decpwParam = acquActiveParaSet.getParameter("decpw" + suffix);
        	Parameter decplvlParam = acquActiveParaSet.getParameter("decplvl" + suffix);
        	// For example, channel 2 needs nuc1, decon1 and dectype1, plus at least one of decpw1
        	// or decplvl1.
        	if(nucParam == null || deconParam == null || dectypeParam == null 
        			|| (decpwParam == null && decplvlParam == null)) {
        		continue;
        	}
        	
        	String decon = deconParam.getStringValue();
            String dectype = dectypeParam.getStringValue();
            String nucleus = nucParam.getStringValue();
            nucleus = ProbeHeadUtils.convertNucleus(nucleus);
            
            for (int j = 0; j < decon.length(); j++) {
                if (decon.charAt(j) == 'y') {
                	String decMode = pulSeq.getShapeManager().getDecModeFromChar(dectype.charAt(j), acquParaMap, i);
                	try {
						decMode = decMode.substring(0, decMode.indexOf(".dec"));
						log.info("charAt " + j + " decMode: " + decMode);
					} catch(IndexOutOfBoundsException e) {
						continue;
					}
                	
                	try {
                		//get decon pulse parameters from probeparamconfig
                		Double decpw = TreeNodeUtil.getDecPulseParaValue(probeParamTreeNode, nucleus, decMode, "decpw");
                		// These checks let a channel that has only one of the two parameters still
                		// receive that value.
                		if(decpw != null && decpwParam != null) {
                			map.put(decpwParam.getName(), Double.toString(decpw));
                		}
                		
                		Double decplvl = TreeNodeUtil.getDecPulseParaValue(probeParamTreeNode, nucleus, decMode, "decplvl");
                		if(decplvl != null && decplvlParam != null) {
                			map.put(decplvlParam.getName(), Double.toString(decplvl));
                		}
                	} catch (Exception e) {
						log.error(e.getMessage());
						continue;
					}
                }
            }
        }
        log.debug("end");
	}
	
	/**
	 * True when the element's group lists the config name; a group with no list, such as other,
	 * never matches.
	 */
	private boolean isMatch(String pulseName, String paraName) {
		String[] paraNames = this.getPulseParaName(pulseName);
		if(paraNames == null || paraNames.length == 0) {
			return false;
		}
		for(String name : paraNames) {
			if(name.equals(paraName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The first two names of each group are its width and level; "pulse" adds an empty string as a
	 * third entry, the other groups add excitwidth.
	 */
	private String[] getPulseParaName(String pulseName) {
		if(pulseName.equals("pulse")) {
			return new String[] {"pw90", "plvl90", ""};
		} else if(pulseName.equals("decoupling")) {
			return new String[] {"decpw", "decplvl", "excitwidth"};
		} else if(pulseName.equals("spinlock")) {
			return new String[] {"spinlockpw", "spinlockplvl", "excitwidth"};
		} else if(pulseName.equals("shaped")) {
			return new String[] {"shapedpw", "shapedplvl", "excitwidth"};
		}
		return null;
	}
}
