/*
 * Builds JSON text for the web server by hand with StringBuilder and String.format. It covers
 * result messages, the slot and experiment list taken from the experiment manager, the latest
 * history records from this year's XML history file, and an experiment's parameter list. Free-text
 * fields go through AutomationUtil.jsonEscape, while numbers, codes, dates and fixed words are
 * inserted as they are. Each list row also carries an "operation" string of pipe-separated parts:
 * the user name, a slot index or experiment code, and then the actions open to that user.
 */
package com.solrotra.nmr.automation.webserver.util;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.SlotData;
import com.solrotra.nmr.automation.pref.AutomationPrefManager;
import com.solrotra.nmr.automation.util.AutomationFileUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.common.system.SystemPathManager;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JSONUtil {

	public static String getErrMsg(String errMsg) {
		// Example: getErrMsg("busy") yields {"result":"error", "msg":"busy"}.
		return String.format("{\"result\":\"error\", \"msg\":\"%s\"}", errMsg);
	}

	public static String getOkMsg() {
		return getOkMsg(null);
	}

	public static String getOkMsg(String msg) {
		// A null message becomes an empty string, so the output holds "msg":"" rather than
		// "msg":"null".
		return String.format("{\"result\":\"ok\", \"msg\":\"%s\"}",
				(msg == null) ? "" : msg);
	}

	/**
	 * Produces one flat array: for each slot, a row of type "slot" followed by one row of type
	 * "exp" per experiment in that slot, in the manager's index order.
	 */
	public static String getExpList(String username) {

		int slotCount = AutoExpManager.getInstance().getSlotCount();

		StringBuilder s = new StringBuilder();
		s.append("[");
		for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
			SlotData slot = AutoExpManager.getInstance().getSlot(slotIndex);
			int expCount = slot.getExpCount();
			String slotOperation = getSlotOperation(slot, username);

			// Slot rows leave the experiment fields blank or "none", show the slot number counting
			// from 1, and put the slot's experiment count in "status".
			s.append("{")
					.append(" \"type\": \"slot\", ")
					.append(" \"slot\": \"" + (slotIndex + 1) + "\", ")
					.append(String.format(" \"status\": \"%d\", ", expCount))
					.append(" \"directory\" : \"\", ").append(" \"name\" : \"\", ")
					.append(" \"file\" : \"\",").append(" \"path\" : \" \", ")
					.append(" \"solvent\" : \"\", ").append(" \"experiment\" : \"\", ")
					.append(" \"stm\" : \"none\", ").append(" \"lock\" : \"none\", ")
					.append(" \"shim\" : \"none\", ").append(" \"gain\" : \"none\", ")
					.append(" \"param\" : \"none\", ").append(" \"title\" : \"\", ")
					.append(" \"starttime\" : \"\", ").append(" \"endtime\" : \"\", ")
					.append(" \"user\" : \"\", ").append(" \"code\" : \"\", ")
					.append(String.format(" \"operation\" : \"%s\"},", slotOperation));

			for (int expIndex = 0; expIndex < expCount; expIndex++) {
				ExpData expData = slot.getExp(expIndex);
				// Every exp row carries the fixed word "paramList" instead of its parameter
				// values.
				String param = "paramList";
				String operation = getExpOperation(expData, username);

				// The tune, lock, shim and gain flags are written as the strings "1" or "0".
				s.append("{")
						.append(" \"type\": \"exp\", ")
						.append(" \"slot\": \"\", ")
						.append(String.format(" \"status\": \"%s\", ", expData.getStatusString()))
						.append(String.format(" \"directory\" : \"%s\", ", AutomationUtil.jsonEscape(expData.getDir())))
						.append(String.format(" \"name\" : \"%s\",", AutomationUtil.jsonEscape(expData.getName())))
						.append(String.format(" \"file\" : \"%s\",", AutomationUtil.jsonEscape(expData.getExpno())))
						.append(String.format(" \"path\" : \"%s\", ", AutomationUtil.jsonEscape(expData.getPath())))
						.append(String.format(" \"solvent\" : \"%s\", ", AutomationUtil.jsonEscape(expData.getSolvent())))
						.append(String.format(" \"experiment\" : \"%s\", ", AutomationUtil.jsonEscape(expData.getExperiment())))
						.append(String.format(" \"stm\" : \"%d\", ", expData.isTune() ? 1 : 0))
						.append(String.format(" \"lock\" : \"%d\", ", expData.isLock() ? 1 : 0))
						.append(String.format(" \"shim\" : \"%d\", ", expData.isShim() ? 1 : 0))
						.append(String.format(" \"gain\" : \"%d\", ", expData.isGain() ? 1 : 0))
						.append(String.format(" \"param\" : \"%s\", ", param))
						.append(String.format(" \"title\" : \"%s\", ", AutomationUtil.jsonEscape(expData.getTitle())))
						.append(String.format(" \"starttime\" : \"%s\", ",
								expData.getStartDateString()))
						.append(String.format(" \"endtime\" : \"%s\", ", expData.getEndDateString()))
						.append(String.format(" \"user\" : \"%s\", ", AutomationUtil.jsonEscape(expData.getUser())))
						.append(String.format(" \"code\" : \"%s\", ", expData.getCode()))
						.append(String.format(" \"operation\" : \"%s\"},", operation));
			}
		}

		// Every row above ends with a comma, so the last character is dropped before the array is
		// closed.
		s.deleteCharAt(s.length() - 1);
		s.append("]");

		return s.toString();
	}

	/**
	 * Returns "user|code" followed by actions; an experiment that does not belong to the user only
	 * offers singlecopy, while for the owner the actions depend on status.
	 */
	private static String getExpOperation(ExpData expData, String username) {
		StringBuilder sb = new StringBuilder(username + "|" + expData.getExpCode());
		if (!expData.isBelongToUser(username)) {
			sb.append("|singlecopy"); // 其他用户的实验只能单次复制
			return sb.toString();
		}

		// The range test treats every status from SUBMITTED up to, but not including, DONE as
		// running, so it relies on the numeric order of those constants.
		if (expData.getStatus() >= IAutomationConstants.EXP_STATUS_SUBMITTED && expData.getStatus() < IAutomationConstants.EXP_STATUS_DONE) {
			sb.append("|stop|singlecopy");
		} else if (expData.getStatus() == IAutomationConstants.EXP_STATUS_EDITABLE || expData.getStatus() == IAutomationConstants.EXP_STATUS_CANCELLED) {
			sb.append("|start|delete|edit|singlecopy");
		} else if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR) {
			sb.append("|editable|singlecopy");
		}
		return sb.toString();
	}

	// 槽位操作 copy reset add
	private static String getSlotOperation(SlotData slotData, String username) {
		// Copy is always offered, while reset and add follow the slot's own checks; for example,
		// user "bob" on slot index 2, resettable but not addable, gets "bob|2|copy|reset".
		StringBuilder sb = new StringBuilder(username + "|" + slotData.getSlotIndex()
				+ "|copy");
		if (slotData.isResetAble()) {
			sb.append("|reset");
		}
		if (slotData.isAddable(username)) {
			sb.append("|add");
		}
		return sb.toString();
	}

	/**
	 * Reads the most recently modified file under the automation path's
	 * history/spinstudioJ/<current year> folder and returns its newest record elements as a JSON
	 * array, or "" when the folder or file is missing or anything fails.
	 */
	public static String getHistoryJsonData() {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		String url = SystemPathManager.getAutomationPath()
				+ "/history/spinstudioJ/" + year;

		File data = new File(url);
		if (!data.isDirectory()) {
			return "";
		}

		File historyData = AutomationFileUtil.getLastModifyFile(data);
		if (historyData == null || !historyData.exists()) {
			return "";
		}
		// maxShowNum caps how many records are returned.
		int maxShowNum = AutomationPrefManager.getInstance().getMaxShowNum();

		StringBuilder s = new StringBuilder();
		s.append("[");
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder1;
			builder1 = factory.newDocumentBuilder();
			Document doc = builder1.parse(historyData);

			NodeList element = doc.getElementsByTagName("record");

			int dataNumber = 0;
			// dataNumber is the lowest index shown; for example, 25 records and maxShowNum 10 give
			// 15, so the loop walks indexes 24 down to 15 and returns the last ten records in
			// reverse document order.
			if (element.getLength() <= maxShowNum) {
				dataNumber = 0;
			} else {
				dataNumber = element.getLength() - maxShowNum;
			}
			for (int i = element.getLength() - 1; i >= dataNumber; i--) {
				Node node = element.item(i);
				NamedNodeMap nameNodeMap = node.getAttributes();

				// 获取各个节点值
				Integer number = Integer.parseInt(nameNodeMap.getNamedItem(
						"number").getTextContent());
				Integer status = Integer.parseInt(nameNodeMap.getNamedItem(
						"status").getTextContent());
				String user = nameNodeMap.getNamedItem("user")
						.getTextContent();
				String createdate = nameNodeMap.getNamedItem(
						"createdate").getTextContent();
				String directory = nameNodeMap.getNamedItem(
						"directory").getTextContent();
				String name = nameNodeMap.getNamedItem("name")
						.getTextContent();
				String file = nameNodeMap.getNamedItem("file")
						.getTextContent();
				String path = nameNodeMap.getNamedItem("path")
						.getTextContent();
				String solvent = nameNodeMap.getNamedItem(
						"solvent").getTextContent();
				String experiment = nameNodeMap.getNamedItem(
						"experiment").getTextContent();
				String title = nameNodeMap.getNamedItem("title")
						.getTextContent();
				String tune = nameNodeMap.getNamedItem("tune")
						.getTextContent();
				String shim = nameNodeMap.getNamedItem("shim")
						.getTextContent();
				String lock = nameNodeMap.getNamedItem("lock")
						.getTextContent();
				String gain = nameNodeMap.getNamedItem("gain")
						.getTextContent();
				String shimflag = nameNodeMap.getNamedItem(
						"shimflag").getTextContent();
				String dataprocflag = nameNodeMap.getNamedItem(
						"dataprocflag").getTextContent();
				String startdate = nameNodeMap.getNamedItem(
						"startdate").getTextContent();
				String enddate = nameNodeMap.getNamedItem("enddate")
						.getTextContent();
				String remark = nameNodeMap.getNamedItem("remark")
						.getTextContent();
				int exptype = Integer.parseInt(nameNodeMap.getNamedItem(
						"exptype").getTextContent());

				// Each of the four flags maps to 1 when its attribute is exactly "true", and
				// otherwise to 0, or to 2 when exptype matches the value tied to that flag: 6 for
				// tune, 7 to 11 for shim, 4 for lock and 3 for gain.
				int tuneStatus = 1;
				if (!tune.equals("true")) {
					tuneStatus = 0;
					if (exptype == 6) {
						tuneStatus = 2;
					}
				}
				int shimStatus = 1;
				if (!shim.equals("true")) {
					shimStatus = 0;
					if (exptype == 7 || exptype == 8 || exptype == 9 || exptype == 10
							|| exptype == 11) {
						shimStatus = 2;
					}
				}
				int lockStatus = 1;
				if (!lock.equals("true")) {
					lockStatus = 0;
					if (exptype == 4) {
						lockStatus = 2;
					}
				}
				int gainStatus = 1;
				if (!gain.equals("true")) {
					gainStatus = 0;
					if (exptype == 3) {
						gainStatus = 2;
					}
				}

				// The record's number attribute becomes "slot", and the numeric status is turned
				// into its name through IAutomationConstants.
				s.append("{").append(String.format(" \"slot\": \"%s\",", number))
						.append(String.format(" \"status\": \"%s\",", IAutomationConstants
								.getStatusStringByStatus(status)))
						.append(String.format(" \"user\": \"%s\",", AutomationUtil.jsonEscape(user)))
						.append(String.format(" \"createdate\": \"%s\",", createdate))
						.append(String.format(" \"directory\": \"%s\",", AutomationUtil.jsonEscape(directory)))
						.append(String.format(" \"name\": \"%s\",", AutomationUtil.jsonEscape(name)))
						.append(String.format(" \"file\": \"%s\",", AutomationUtil.jsonEscape(file)))

						.append(String.format(" \"path\": \"%s\",", AutomationUtil.jsonEscape(path)))
						.append(String.format(" \"solvent\": \"%s\",", AutomationUtil.jsonEscape(solvent)))
						.append(String.format(" \"experiment\": \"%s\",", AutomationUtil.jsonEscape(experiment)))
						.append(String.format(" \"title\": \"%s\",", AutomationUtil.jsonEscape(title)))
						.append(String.format(" \"stm\": \"%s\",", tuneStatus))
						.append(String.format(" \"shim\": \"%s\",", shimStatus))
						.append(String.format(" \"lock\": \"%s\",", lockStatus))
						.append(String.format(" \"gain\": \"%s\",", gainStatus))
						.append(String.format(" \"shimflag\": \"%s\",",
								(shimflag.equals("true") ? 1 : 0)))
						.append(String.format(" \"dataprocflag\": \"%s\",", dataprocflag))
						.append(String.format(" \"starttime\": \"%s\",", startdate))
						.append(String.format(" \"endtime\": \"%s\",", enddate))
						.append(String.format(" \"remark\": \"%s\"}", AutomationUtil.jsonEscape(remark)));

				// No comma follows the entry at dataNumber, which is the last one written.
				if (i != dataNumber) {
					s.append(",");
				}
			}
			s.append("]");

		} catch (Exception e) {
			// Any failure returns "" instead of a partial array.
			System.out.println("error parsing");
			return "";
		}
		return s.toString();
	}

	/**
	 * @param expData
	 * @return 参数对应的JSON
	 */
	public static String getExpParams(ExpData expData, String allParams,
			String changeParam, String solvent) {
		// Returns an array of {"name","value"} objects in which each value is "<value>*<type>", or
		// "<value>*hide" when the template type list for the experiment and the given solvent has
		// no entry for that name; a null expData gives "".
		if (expData == null) {
			return "";
		}

		Map<String, String> params = null;
		Map<String, String> paramTypeMaps = AutomationConfig.GetInstance()
				.getTemplateParamTypeList(expData.getExperiment(), solvent);

		StringBuilder sb = new StringBuilder();
		sb.append("[");
		params = expData.getParam();
		// With no stored parameters, the template's own JSON list is returned, looked up with the
		// experiment's stored solvent rather than the solvent argument.
		if (params == null || params.size() == 0) {
			return AutomationConfig.GetInstance().getTemplateParamListJSON(
					expData.getExperiment(), "", "", expData.getSolvent());
		} else {
			boolean isUpdateParam = false;
			Map<String, String> pageParams = AutomationConfig.GetInstance()
					.getChangedParams(expData.getExperiment(), allParams, changeParam,
							solvent);
			// Page values win only when getChangedParams returned a map and both allParams and
			// changeParam are non-empty.
			if (pageParams != null && !allParams.isEmpty() && changeParam != null
					&& !changeParam.isEmpty()) {
				isUpdateParam = true;
			}
			// Without a changed-parameter map, the stored parameters themselves are listed.
			if (pageParams == null) {
				pageParams = params;
			}

			int i = 1;
			String name = "";
			String value = "";
			// Rows follow the key order of whichever map is being listed.
			for (String key : pageParams.keySet()) {
				name = key;
				if (paramTypeMaps.containsKey(name)) {
					if (isUpdateParam) {
						value = pageParams.get(key) + "*"
								+ paramTypeMaps.get(key);
					} else {
						// Example: stored ns "16", page ns "32" and type "int" give "16*int"
						// without an update and "32*int" with one.
						if (params.containsKey(name)) {
							value = params.get(key) + "*"
									+ paramTypeMaps.get(key);
						} else {
							value = pageParams.get(key) + "*"
									+ paramTypeMaps.get(key);
						}
					}
				} else {
					if (isUpdateParam) {
						value = pageParams.get(key) + "*"
								+ "hide";
					} else {
						if (params.containsKey(name)) {
							value = params.get(key) + "*"
									+ "hide";
						} else {
							value = pageParams.get(key) + "*"
									+ "hide";
						}
					}

				}
				String str = String.format("{\"name\":\"%s\",\"value\":\"%s\" }", AutomationUtil.jsonEscape(name),
						AutomationUtil.jsonEscape(value));
				sb.append(str);
				// The counter i adds a comma after every row except the last.
				if (i < pageParams.size()) {
					sb.append(",");
				}
				i++;
			}
		}
		sb.append("]");
		return sb.toString();
	}

}
