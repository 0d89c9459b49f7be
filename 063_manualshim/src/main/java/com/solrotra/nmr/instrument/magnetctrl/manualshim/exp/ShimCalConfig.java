/*
 * Keeps the manual-shim module's shim calibration settings and its table of
 * expected-versus-measured shim values, and exchanges both with the experiment-control service. A
 * lazily created singleton registers itself as an HTTP data listener. In handleHttpData, info 294
 * turns two channel-to-value maps into ShimValueModel rows, and info 265 parses the
 * "shimCalibrate.xml" contents into calParams. Registered IShimCalListener objects are then
 * notified of either change. Outgoing calls (ask, save, start, coefficient set/read) each look up
 * the IExpCtrlInterf service and release it with ungetService on every path that obtained it.
 * mapChannel, the hardware-channel-to-name map, must be filled by initChannelName before values
 * can be matched to shim names.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.exp;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.ShimMatrixParamManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterFactory;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.util.XMLUtil;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.Activator;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.param.ManualShimParamConst;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.param.ManualShimParamUtil;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.param.ShimValueFileUtil;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.param.ShimValueModel;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.view.listener.IShimCalListener;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * 自动匀场配置数据类
 */
public class ShimCalConfig implements IHttpDataListener, PropertyChangeListener {
	private static Logger log = LoggerFactory.getLogger(ShimCalConfig.class);
	/**
	 * Single shared instance, created on the first getInstance call and never replaced afterwards.
	 */
	private static ShimCalConfig config = null;
	/**
	 * Set only by checkExpCtrlService and consumed by setCalCoeffParams and readCalCoeffParams,
	 * which release it when they finish.
	 */
	private ServiceReference ref = null;
	private IExpCtrlInterf service = null;
	private int shimSortType = ManualShimParamConst.SORT_BY_SHIM;// 匀场排序类型
	private List<ShimValueModel> shimList = null;// 表格中数据
	private Map<Integer, String> mapChannel = null;// <硬件通道编号,软件通道名称>
	/**
	 * Keyed by the caller-supplied class name, so registering again under the same name replaces
	 * the earlier listener; LinkedHashMap keeps notification order equal to first-registration
	 * order.
	 */
	private Map<String, IShimCalListener> calListenerMap = null;
	/**
	 * Group name to (parameter name to Parameter); null until a 265 packet for "shimCalibrate.xml"
	 * parses successfully.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, Parameter>> calParams = null;

	public static ShimCalConfig getInstance() {
		if (ShimCalConfig.config == null) {
			ShimCalConfig.config = new ShimCalConfig();
		}
		return ShimCalConfig.config;
	}

	/** 监听匀场包 */
	public void setShimDataListener() {

		if (Activator.getContext() == null) {
			log.error("context == null");
			return;
		}

		// The service is fetched, used to register this object and then released; the
		// registrations stay with the service, so removeShimDataListener must fetch it again to
		// undo them.
		ServiceReference ref = Activator.getContext().getServiceReference(IExpCtrlInterf.class.getName());

		if (ref == null) {
			log.error("ref == null");
			return;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getContext().getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return;
		}

		// handleHttpData only branches on info 294 and 265.
		if (!expCtrlService.addHttpDataListener(34, this)) {
			log.error("failed to addHttpDataListener");
		}

		if (!expCtrlService.addHttpDataListener(294, this)) {
			log.error("failed to addHttpDataListener");
		}

		// 监听配置文件读取
		if (!expCtrlService.addHttpDataListener(265, this)) {
			log.error("failed to addHttpDataListener");
		}

		Activator.getContext().ungetService(ref);

	}

	public void removeShimDataListener() {

		if (Activator.getContext() == null) {
			log.error("context == null");
			return;
		}

		ServiceReference ref = Activator.getContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getContext().getService(ref);

		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return;
		}
		if (!expCtrlService.removeHttpDataListener(this)) {
			log.error("failed to remove HttpDataListener");
		}

		Activator.getContext().ungetService(ref);
	}

	/**
	 * Called only after calParams has been replaced, so listeners can read the new values through
	 * getCalParams or getShimCalParamValue.
	 */
	private void notifyCalParamsChange() {
		if (calListenerMap == null) {
			return;
		}
		for (IShimCalListener calListener : calListenerMap.values()) {
			calListener.calParamChanged();
		}
	}

	/**
	 * Listeners receive a copy of shimList rather than the field itself.
	 */
	private void notifyMonitorValueChange(List<ShimValueModel> monitorValueList) {
		if (calListenerMap == null) {
			return;
		}
		for (IShimCalListener calListener : calListenerMap.values()) {
			calListener.monitorValueChanged(monitorValueList);
		}
	}

	public void remoceShimCalListener(String className) {
		if (calListenerMap == null) {
			return;
		}
		if (calListenerMap.containsKey(className)) {
			calListenerMap.remove(className);
		}
	}

	/**
	 * 获取匀场板编号
	 * 
	 * @return
	 */
	public List<String> getCoilsGroupName() {
		List<String> itemArr = new ArrayList<String>();
		if (this.isMatrix()) {
			// In matrix mode the board names are the keys of the manager's
			// description-to-hardware-channel map; otherwise they come from the coil groups built
			// by ManualShimParamUtil.
			Map<String, String> boardNameAndChannosMap = ShimMatrixParamManager.getInstance().getDesAndHardchannel();
			itemArr = boardNameAndChannosMap.keySet().stream().collect(Collectors.toList());
		} else {
			Map<String, List<Integer>> CoilsGroup = ManualShimParamUtil.getShimCoilsGroup();
			itemArr = new ArrayList<String>(CoilsGroup.keySet());

		}
		return itemArr;
	}

	/**
	 * 根据匀场板编号获取各个匀场名称
	 * 
	 * @param boardGroup
	 * @return
	 */
	public List<String> getBoardGroupCoilName(String boardGroup) {
		List<String> channelNameList = new LinkedList<String>();
		Map<String, List<String>> desAndChannelName = ShimMatrixParamManager.getInstance().getDesAndChannelName();
		if (desAndChannelName.containsKey(boardGroup)) {
			// Returns the manager's own list when the board is known; an unknown board yields a
			// new empty list, never null.
			channelNameList = desAndChannelName.get(boardGroup);
		}
		return channelNameList;
	}

	/**
	 * 获取匀场排序类型
	 * 
	 * @return
	 */
	public int getShimSort() {
		return shimSortType;
	}

	/**
	 * 设置匀场排序类型
	 * 
	 * @param shimSort
	 * 
	 */
	public void setShimSort(int shimSort) {
		shimSortType = shimSort;
	}

	/**
	 * On either failure both fields are nulled together, so a non-null ref after this call means a
	 * service was also obtained.
	 */
	private void checkExpCtrlService() {
		ServiceReference expRef = Activator.getContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (expRef == null) {
			this.ref = null;
			this.service = null;
			log.error("ref == null");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getContext().getService(expRef);
		if (expCtrlService == null) {
			this.ref = null;
			this.service = null;
			log.error("expCtrlService == null");
			return;
		}
		this.ref = expRef;
		this.service = expCtrlService;
	}

	public boolean getShimCalParams() {
		// Non-Q2 consoles skip the request and report success, leaving calParams as it was.
		if (!NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			// 非Q2版本时
			return true;
		}
		ServiceReference ref = Activator.getContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getContext().getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		} else {
			// The request returns nothing here; calParams is only filled later, when
			// handleHttpData receives info 265 naming the same file.
			expCtrlService.askCtrlConfig("shimCalibrate.xml");
		}
		Activator.getContext().ungetService(ref);
		return true;
	}

	@SuppressWarnings("unchecked")
	public LinkedHashMap<String, LinkedHashMap<String, Parameter>> parseCalParams(String contents) {
		SAXBuilder xmlBuilder = new SAXBuilder();
		// 禁止解析外部实体
		xmlBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xmlBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Reader reader = new StringReader(contents);
		LinkedHashMap<String, LinkedHashMap<String, Parameter>> paramsMap = new LinkedHashMap<String, LinkedHashMap<String, Parameter>>();
		try {
			Document doc = xmlBuilder.build(reader);
			Element root = doc.getRootElement();
			// Each direct child of the root becomes one group, keyed by its element name; only its
			// <param> children are read.
			List groupList = root.getChildren();
			for (Iterator groupItor = groupList.iterator(); groupItor.hasNext();) {
				Element groupElem = (Element) groupItor.next();
				String groupName = groupElem.getName();
				LinkedHashMap<String, Parameter> groupParams = new LinkedHashMap<String, Parameter>();
				List paramList = groupElem.getChildren("param");
				for (Iterator paramItor = paramList.iterator(); paramItor.hasNext();) {
					Element paramElem = (Element) paramItor.next();
					String name = paramElem.getAttributeValue("name");
					if (name == null) {
						// A param without a name is keyed by its channel, for example channel="5"
						// becomes "channel5"; two such params with the same channel collapse to
						// one map entry.
						name = "channel" + paramElem.getAttributeValue("channel");
					}
					String value = paramElem.getAttributeValue("value");
					String type = paramElem.getAttributeValue("type");
					LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
					List<Attribute> paramAttrList = paramElem.getAttributes();
					for (Attribute attr : paramAttrList) {
						String attrName = attr.getName();
						// Every attribute except name, value and type is kept, including
						// "channel", which getXmlDoc needs to write unnamed params back out.
						if (!"name".equals(attrName) && !"value".equals(attrName) && !"type".equals(attrName)) {
							attributes.put(attrName, attr.getValue());
						}
					}
					// The value and type read above are replaced here, so each parameter is built
					// as an integer with value "0"; the file's settings survive only in the
					// attributes map.
					value = "0";
					type = "integer";
					Parameter parameter = ParameterFactory.creatParameter(type, name, value, attributes, null, null);
					groupParams.put(name, parameter);
				}
				paramsMap.put(groupName, groupParams);
			}
			return paramsMap;
		} catch (Exception e) {
			// Any parse or build error lands here and the method returns null; handleHttpData then
			// keeps the previous calParams.
			log.error(e.getMessage());
		}
		log.error("Failed to parse contents.");
		return null;
	}

	public String getXmlDoc(LinkedHashMap<String, LinkedHashMap<String, Parameter>> paramsMap) {
		try {
			// An empty string doubles as the failure result, which saveCalParams checks before
			// sending anything.
			if (paramsMap == null || paramsMap.isEmpty() == true) {
				return "";
			}
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			sbf.append("<parameters>\n");
			for (String groupName : paramsMap.keySet()) {
				LinkedHashMap<String, Parameter> groupParams = paramsMap.get(groupName);
				sbf.append("    <").append(groupName).append(">\n");
				for (String paramName : groupParams.keySet()) {
					Parameter param = groupParams.get(paramName);
					// Keys made by parseCalParams from a channel attribute get no name attribute;
					// the channel comes back from the attributes map. For example, "channel5" with
					// {channel=5} is written as <param channel="5" />.
					if (paramName.startsWith("channel")) {
						sbf.append("        <param ");
					} else {
						sbf.append("        <param name=\"").append(XMLUtil.escapeXml(paramName)).append("\"");
					}
					// Only the kept attributes are written, so the value and type attributes never
					// appear in the output.
					Map<String, String> attributesList = param.getAttributes();
					if (attributesList != null) {
						for (String attrName : attributesList.keySet()) {
							String attrValue = attributesList.get(attrName);
							sbf.append(" ").append(attrName).append("=\"").append(XMLUtil.escapeXml(attrValue)).append("\"");
						}
					}
					sbf.append(" />\n");
				}
				sbf.append("    </").append(groupName).append(">\n");
			}
			sbf.append("</parameters>");
			return sbf.toString();
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		log.error("Failed to get xml documents.");
		return "";
	}

	/**
	 * 从匀场配置文件中初始化所有匀场名称及硬件通道编号
	 */
	public void initChannelName() {
		ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
		mapChannel = new HashMap<Integer, String>();
		// 常规匀场
		if (shimCoil.shim_Type.equals("Normal")) {
			ParameterSet shimSet = SysParameters.getInstance().getGroup("shim");
			for (com.solrotra.nmr.core.datacenter.parameter.Parameter parameter : shimSet.getParameters()) {
				String name = parameter.getName();
				int channel = Integer.parseInt(parameter.getAttributes().get("hardchannel"));
				mapChannel.put(channel, name);
			}
			return;
		}

		// 自动匀场芯片匀场
		mapChannel = ShimMatrixParamManager.getInstance().getChannelNoAnaName();
		if (mapChannel == null || mapChannel.size() == 0) {
			NMRLog.error("Failed to initialize shimming configuration file!");
			return;
		}
	}

	/**
	 * 是否是自动匀场芯片匀场
	 * 
	 * @return
	 */
	public boolean isMatrix() {
		return "Matrix".equals(CompManager.getInstance().getShimCoil().shim_Type);
	}

	public List<ShimValueModel> getShimList() {
		return shimList;
	}

	public void setShimList(List<ShimValueModel> shimList) {
		this.shimList = shimList;
	}

	/**
	 * 获取匀场参数最新一次的参数值
	 * 
	 * @return 匀场参数与值对应的map
	 */
	public Map<String, String> getShimCoilValueMap() {
		List<com.solrotra.nmr.core.datacenter.parameter.Parameter> params = SysParameters.getInstance().getGroup("shim")
				.getParameters();
		Map<String, String> result = new HashMap<>();
		for (com.solrotra.nmr.core.datacenter.parameter.Parameter ps : params) {
			// z0 is left out, matching the z0 rows that handleHttpData skips.
			if (!ps.getName().equals("z0")) {
				result.put(ps.getName(), ps.getStringValue());
			}
		}
		return result;
	}

	public LinkedHashMap<String, LinkedHashMap<String, Parameter>> getCalParams() {
		return calParams;
	}

	public boolean saveCalParams() {
		String calParamsStr = getXmlDoc(calParams);
		// Covers a null or empty calParams, for which getXmlDoc returns "".
		if (calParamsStr == null || calParamsStr.equals("")) {
			UILogs.error("Shim calibration parameters saved failed.");
			return false;
		}
		ServiceReference ref = Activator.getContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getContext().getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return false;
		} else {
			expCtrlService.updateCtrlConfig("shimCalibrate.xml", calParamsStr);
		}
		Activator.getContext().ungetService(ref);
		return true;
	}

	public boolean startCalibration() {
		// Requires calParams to be loaded and to hold a "Calibrate" group with a "Calibrate"
		// param; otherwise this chain throws NullPointerException. A missing or empty timeout
		// attribute falls back to "60".
		String timeout = calParams.get("Calibrate").get("Calibrate").getAttributes().get("timeout");
		if (timeout == null || timeout.equals("")) {
			timeout = "60";
		}
		ServiceReference ref = Activator.getContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return false;
		}
		IExpCtrlInterf service = (IExpCtrlInterf) Activator.getContext().getService(ref);
		if (service == null) {
			log.error("IExpManageInterf service is null");
			return false;
		}
		try {
			service.sendShimStaticCurrentStart(timeout);
		} catch (Exception e) {
			// The service is released on the exception path as well, before reporting failure.
			Activator.getContext().ungetService(ref);
			return false;
		}
		Activator.getContext().ungetService(ref);
		return true;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("sysStatus")) {
			int statusNo = (Integer) evt.getNewValue();
			// Status 0 clears the comparison table, only when value comparison is enabled; other
			// status values leave it untouched.
			if (statusNo == 0) {
				if (NmrGlobal.getInstance().isCompareShimValue()) {
					this.shimList = new ArrayList<>();
				}
			}
			return;
		}
		if (evt.getPropertyName().equals("shimmingerrors")) {
			return;
		}
		if (evt.getPropertyName().equals("readshimcoils")) {
			// Rebuilds mapChannel when the shim coil list is read again, so later 294 packets use
			// the new channel names.
			initChannelName();
			return;
		}
	}

	@Override
	public void handleHttpData(int info, Object data, Object minor) {
		if (info == 294) {
			// With comparison disabled, 294 packets are ignored entirely.
			if (NmrGlobal.getInstance().isCompareShimValue()) {
				try {
					@SuppressWarnings("unchecked")
					Map<Integer, Integer> expectValueMap = (Map<Integer, Integer>) data;
					@SuppressWarnings("unchecked")
					Map<Integer, Integer> measureValueMap = (Map<Integer, Integer>) minor;
					// mapChannel is built lazily on the first packet, then checked again below in
					// case initialization left it null or empty.
					if (mapChannel == null) {
						initChannelName();
					}
					if (expectValueMap == null || expectValueMap.isEmpty()) {
						log.error("fail to handle shim pkg, expectValueMap=" + expectValueMap);
						return;
					}
					if (measureValueMap == null || measureValueMap.isEmpty()) {
						log.error("fail to handle shim pkg, measureValueMap=" + measureValueMap);
						return;
					}
					if (mapChannel == null || mapChannel.isEmpty()) {
						log.error("fail to handle shim pkg, mapChannel=" + mapChannel);
						return;
					}
					shimList = new ArrayList<>();
					StringBuilder sb = new StringBuilder();
					// Entries follow expectValueMap's key order; channels with no measured value
					// and the z0 channel are skipped without adding a row.
					for (Integer key : expectValueMap.keySet()) {
						String name = mapChannel.get(key);// 匀场名称
						// An unknown channel empties the table and stops the loop, so listeners
						// then receive an empty list.
						if (name == null) {
							log.error("lost channel " + key);
							this.shimList = new ArrayList<>();
							break;
						}
						if (name.equals("z0")) {
							continue;
						}
						int inputValue = expectValueMap.get(key);
						if (measureValueMap.get(key) == null) {
							continue;
						}
						int actualValue = measureValueMap.get(key);

						// Example: expected {3=100}, measured {3=104} and channel 3 named "x" give
						// the row ("x", 100, 104, 4) and the text "3:100|104,". In matrix mode the
						// row is named "3" instead.
						int diff = actualValue - inputValue;
						if (isMatrix()) {
							shimList.add(new ShimValueModel("" + key, inputValue, actualValue, diff));
						} else {
							shimList.add(new ShimValueModel(name, inputValue, actualValue, diff));
						}
						sb.append(key).append(":").append(inputValue).append("|").append(actualValue).append(",");
					}

					List<ShimValueModel> monitorValueList = shimList.stream().collect(Collectors.toList());

					this.notifyMonitorValueChange(monitorValueList);

					// The file gets the text without its trailing comma, while
					// fireShowMaxShimmingErrors receives it with the comma still attached.
					ShimValueFileUtil.write(sb.toString().substring(0, sb.toString().length() - 1));

					NmrListeners.getInstance().fireShowMaxShimmingErrors(sb.toString());

				} catch (Exception e) {
					log.error("fail to handle shim pkg" + e.getMessage());
				}
			}
			return;
		}
		if (info == 265) {
			String typeName = String.valueOf(data);
			String contents = String.valueOf(minor);
			if (typeName.equals("shimCalibrate.xml")) {
				LinkedHashMap<String, LinkedHashMap<String, Parameter>> calParams = parseCalParams(contents);
				// A failed parse returns null, so the previous calParams and its listeners stay
				// unchanged.
				if (calParams != null) {
					this.calParams = calParams;
					notifyCalParamsChange();
				}
			}
			return;
		}
	}

	/**
	 * The map is created on the first registration; until then both notify methods return without
	 * doing anything.
	 */
	public void addCalListense(String className, IShimCalListener calListener) {
		if (calListenerMap == null) {
			calListenerMap = new LinkedHashMap<String, IShimCalListener>();
		}
		calListenerMap.put(className, calListener);
	}

	public Map<Integer, String> getChannelNoAndName() {
		return mapChannel;
	}

	/**
	 * 根据一级key和二级key获取匀场参数
	 * 
	 * @param groupName
	 * @param nodeName
	 * @param attName
	 * @return
	 */
	public String getShimCalParamValue(String groupName, String nodeName, String attName) {
		// Each level is checked, so a missing group, param, attribute map or attribute yields null
		// rather than an exception.
		if (calParams == null) {
			return null;
		}
		if (!calParams.containsKey(groupName)) {
			return null;
		}
		if (!calParams.get(groupName).containsKey(nodeName)) {
			return null;
		}
		if (calParams.get(groupName).get(nodeName).getAttributes() == null) {
			return null;
		}
		if (!calParams.get(groupName).get(nodeName).getAttributes().containsKey(attName)) {
			return null;
		}
		return calParams.get(groupName).get(nodeName).getAttributes().get(attName);
	}

	/**
	 * Set calibration parameters
	 * 
	 * @return
	 */
	public boolean setCalCoeffParams() {
		// Refreshes ref and service so that this method and readCalCoeffParams share the same
		// lookup and release pattern.
		this.checkExpCtrlService();
		if (ref == null) {
			// failed to find interface
			log.error("ref == null");
			return false;
		}

		if (service == null) {
			Activator.getContext().ungetService(ref);
			log.error("service == null");
			return false;
		}

		// A false result from the service is treated as a failed command; the service is released
		// before returning.
		if (!service.setShimCalCoeffParam()) {
			Activator.getContext().ungetService(ref);
			log.error("failed to send startShimStaticCurrentCal command");
			return false;
		}

		Activator.getContext().ungetService(ref);
		return true;
	}

	/**
	 * Read calibration calculate parameters from device
	 */
	public boolean readCalCoeffParams() {
		// Mirrors setCalCoeffParams, calling the read command instead of the set command.
		this.checkExpCtrlService();
		if (ref == null) {
			// failed to find interface
			log.error("ref == null");
			return false;
		}

		if (service == null) {
			Activator.getContext().ungetService(ref);
			log.error("service == null");
			return false;
		}

		if (!service.readShimCalCoeffParam()) {
			Activator.getContext().ungetService(ref);
			log.error("failed to send startShimStaticCurrentCal command");
			return false;
		}

		Activator.getContext().ungetService(ref);
		return true;
	}

}
