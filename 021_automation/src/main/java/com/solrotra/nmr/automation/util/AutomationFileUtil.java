package com.solrotra.nmr.automation.util;

import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.SlotData;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrHistory;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.utils.UserUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

// Automation file helpers: write and read the automation XML, plus small checks on
// experiment files and passwords.
public class AutomationFileUtil {
	/**
	 * Two loggers: failures go to both this class's logger and the shared "automation" log.
	 */
	private static Logger logger = LoggerFactory.getLogger(AutomationFileUtil.class);
	private static Logger autoLog = LoggerFactory.getLogger("automation");

	/**
	 * Saves every slot and its experiments to the automation XML as <automation><slot
	 * number=N><exp .../></slot></automation>, one attribute per ExpData field. Returns false on
	 * any exception.
	 */
	public static boolean writeAutomationFile(File file) {
		OutputStream out = null;
		try {
			// XML root node
			logger.info("Start to write automation file");
			UserGroup userGroup = null;
			Element root = new Element("automation");

			// The whole document is built in memory before the output stream is opened, so a
			// failure while collecting attributes leaves the existing file untouched.
			Document doc = new Document(root);
			for (int slotIndex = 0; slotIndex < AutoExpManager.getInstance().getSlotCount(); slotIndex++) {
				Element slotElem = new Element("slot");
				List<Attribute> slotAttrList = new CopyOnWriteArrayList<Attribute>();
				// Slot numbers in the file are 1-based: index 0 is written as "1", and the reader
				// subtracts 1 again.
				slotAttrList.add(new Attribute("number", String.valueOf(slotIndex + 1)));
				slotElem.setAttributes(slotAttrList);
				for (int expIndex = 0; expIndex < AutoExpManager.getInstance().getExpCount(slotIndex); expIndex++) {
					ExpData expData = AutoExpManager.getInstance().getExp(slotIndex, expIndex);
					Element expElem = new Element("exp");
					List<Attribute> expAttrList = new CopyOnWriteArrayList<Attribute>();
					expAttrList.add(new Attribute("code", String.valueOf(expData.getCode())));
					expAttrList.add(new Attribute("status", String.valueOf(expData.getStatus())));
					expAttrList.add(new Attribute("user", expData.getUser()));
					// The group is stored by name, not id; the reader maps the name back to an id.
					// An unknown group id is written as "".
					userGroup = UserUtils.getUserGroupByGroupId(expData.getUserGroupId());
					expAttrList.add(new Attribute("group", userGroup == null ? "" : userGroup.getGroupName()));
					expAttrList.add(new Attribute("createdate", expData.getCreateDateString()));
					expAttrList.add(new Attribute("directory", expData.getDir()));
					expAttrList.add(new Attribute("name", expData.getName()));
					expAttrList.add(new Attribute("file", expData.getExpno()));
					expAttrList.add(new Attribute("path", expData.getPath()));
					expAttrList.add(new Attribute("solvent", expData.getSolvent()));
					expAttrList.add(new Attribute("experiment", expData.getExperiment()));
					expAttrList.add(new Attribute("title", expData.getTitle()));
					expAttrList.add(new Attribute("instctrl", expData.isInstCtrl() ? "true" : "false"));
					expAttrList.add(new Attribute("tune", expData.isTune() ? "true" : "false"));
					expAttrList.add(new Attribute("shim", expData.isShim() ? "true" : "false"));
					expAttrList.add(new Attribute("lock", expData.isLock() ? "true" : "false"));
					expAttrList.add(new Attribute("gain", expData.isGain() ? "true" : "false"));
					expAttrList.add(new Attribute("shimflag", expData.getAfterGradShimFlags()));
					expAttrList.add(new Attribute("dataprocflag", expData.getDataProcFlags()));
					expAttrList.add(new Attribute("nusflag", expData.getNusFlags()));
					expAttrList.add(new Attribute("instctrlflag", expData.getInstCtrlFlags()));
					expAttrList.add(new Attribute("startdate", expData.getStartDateString()));
					expAttrList.add(new Attribute("enddate", expData.getEndDateString()));
					expAttrList.add(new Attribute("exptime", String.valueOf(expData.getExpTime())));

					// script and target
					expAttrList.add(new Attribute("script", expData.getScript()));
					expAttrList.add(new Attribute("target", expData.getTarget()));

					// save reference1 reference2
					expAttrList.add(new Attribute("reference1", expData.isReference1() ? "true" : "false"));
					expAttrList.add(new Attribute("reference2", expData.isReference2() ? "true" : "false"));
					expAttrList.add(new Attribute("exeScripAfter", expData.getExeScripAfter()));
					expAttrList.add(new Attribute("scriptName", expData.getScriptName()));
					expAttrList.add(new Attribute("ispriority", expData.isPriority() ? "true" : "false"));
					expAttrList.add(new Attribute("scheduledtime", expData.getScheduledTimeString()));
					expAttrList.add(new Attribute("isdaytimeexp", expData.isDayTimeExp() ? "true" : "false"));
					expAttrList.add(new Attribute("isdaynightmodeexp", expData.isDayNightModeExp() ? "true" : "false"));

					// Parameters are flattened into one attribute as key:value pairs separated by
					// "|", e.g. {a=1, b=2} gives "a:1|b:2".
					Map<String, String> expParams = expData.getParam();
					StringBuilder sb = new StringBuilder();

					if (expParams != null) {
						Set<Map.Entry<String, String>> entry = expParams.entrySet();
						int i = 1;
						for (Map.Entry<String, String> e : entry) {
							sb.append(e.getKey() + ":" + e.getValue());
							if (i != entry.size()) {
								sb.append("|");
							}
						}
					}
					expAttrList.add(new Attribute("expparams", sb.toString()));

					expElem.setAttributes(expAttrList);
					slotElem.addContent(expElem);

				}
				root.addContent(slotElem);
			}
			XMLOutputter XMLOut = new XMLOutputter();
			// Opening the stream truncates the file, so a failure during output can leave it
			// partly written.
			out = new FileOutputStream(file);
			Format f = Format.getPrettyFormat();
			f.setEncoding("UTF-8");
			XMLOut.setFormat(f);
			XMLOut.output(doc, out);
			out.close();

			return true;
		} catch (Exception e) {
			logger.error(e.getMessage());
			autoLog.error(e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			// Closes the stream on the exception path too; the second close after a normal write
			// has no effect.
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
	}

	/**
	 * Replaces all slots with the contents of the automation file. Returns false if the root is
	 * not <automation> or a slot number is missing, unparsable or below 1. The slots have already
	 * been cleared by then, and earlier slots stay loaded. Any uncaught exception also returns
	 * false and deletes the file. pendingSubmitExpList and pendingSyncFidExpList may be null and
	 * are only filled when isPluginStart is true.
	 */
	public static boolean readAutomationFile(File automationFile, List<ExpData> pendingSubmitExpList,
			List<ExpData> pendingSyncFidExpList, boolean isPluginStart) {
		InputStream in = null;
		UserGroup userGroup = null;
		try {
			in = new FileInputStream(automationFile);
			SAXBuilder sb = new SAXBuilder();
			// never resolve external entities
			sb.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = sb.build(in);
			Element root = doc.getRootElement();
			if (!root.getName().trim().equals("automation")) {
				logger.error(String.format("Automation xml file's root node's name is wrong(%s)", root.getName()));
				autoLog.error(String.format("Automation xml file's root node's name is wrong(%s)", root.getName()));
				return false;
			}

			// Cleared only after the root check, so a file with the wrong root leaves the current
			// slots unchanged.
			AutoExpManager.getInstance().clearAllSlot();
			List<?> slotList = root.getChildren("slot");
			Iterator<?> slotItor = slotList.iterator();
			while (slotItor.hasNext()) {
				Element slotItem = (Element) slotItor.next();
				String numberValue = slotItem.getAttributeValue("number");
				if (numberValue == null) {
					logger.error("Automation xml file's slot node has not attribute \"number\", jump to next item");
					autoLog.error(
							"Automation xml file's slot node has not attribute \"number\", jump to next item");
					return false;
				}

				int number = 0;
				try {
					number = Integer.valueOf(numberValue);
				} catch (Exception e) {
					logger.error(
							String.format("Automation xml file's slot number can not be parsed, %s", e.getMessage()));
					autoLog.error(
							String.format("Automation xml file's slot number can not be parsed, %s", e.getMessage()));
					return false;
				}

				if ((number < 1)) {
					logger.error(String.format(
							"Automation xml file's slot number is out of range(%d), jump to the next", number));
					autoLog.error(String.format(
							"Automation xml file's slot number is out of range(%d), jump to the next",
							number));
					return false;
				}

				int slotIndex = number;
				SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex - 1);
				// A slot number beyond what the manager holds is skipped and reading continues,
				// unlike the earlier checks, which abort.
				if (slotData == null) {
					logger.error("Automation xml file's slot node's number is out of range, jump to the next");
					autoLog.error("Automation xml file's slot node's number is out of range, jump to the next");
					continue;
				}

				List<?> expList = slotItem.getChildren("exp");
				Iterator<?> expItor = expList.iterator();
				while (expItor.hasNext()) {
					Element expItem = (Element) expItor.next();
					String dateString = expItem.getAttributeValue("createdate");
					Date date = null;
					// All dates use the pattern "yyyy-MM-dd HH:mm:ss", e.g. "2020-01-31 08:05:00".
					// An unparsable date skips just this experiment.
					if (dateString != null) {
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							date = formatter.parse(dateString);
						} catch (Exception e) {
							logger.error("parse expData date failed!" + e.getMessage());
							autoLog.error("parse expData date failed!" + e.getMessage());
							continue;
						}
					}

					String code = expItem.getAttributeValue("code");
					// An experiment without a code is dropped.
					if (code == null || code.isEmpty()) {
						continue;
					}

					int status = 0;
					String statusString = expItem.getAttributeValue("status");
					if (statusString == null) {
						statusString = "0";
					}
					boolean isAdd2PendingExpList = false;
					// An unparsable status only logs and keeps status 0.
					try {
						status = Integer.valueOf(statusString);

						// Status 2 at plugin start marks the experiment for resubmission; this
						// only happens when a submit list was given.
						if (isPluginStart
								&& status == 2) {
							if (pendingSubmitExpList != null) {
								isAdd2PendingExpList = true;
							}
						}
					} catch (Exception e) {
						logger.error("invalid status value " + statusString);
						autoLog.error("invalid status value " + statusString);
					}
					String directory = expItem.getAttributeValue("directory");
					if (directory == null) {
						directory = "";
					}
					String filename = expItem.getAttributeValue("name");
					if (filename == null) {
						filename = "";
					}
					String file = expItem.getAttributeValue("file");
					if (file == null) {
						file = "";
					}
					String experiment = expItem.getAttributeValue("experiment");
					if (experiment == null) {
						experiment = "";
					}
					String solvent = expItem.getAttributeValue("solvent");
					if (solvent == null) {
						solvent = "";
					}
					boolean instCtrl = false;
					String instCtrlValue = expItem.getAttributeValue("instctrl");
					if (instCtrlValue == null) {
						instCtrlValue = "false";
					}
					instCtrl = Boolean.valueOf(instCtrlValue);
					boolean tune = false;
					String tuneValue = expItem.getAttributeValue("tune");
					if (tuneValue == null) {
						tuneValue = "false";
					}
					tune = Boolean.valueOf(tuneValue);
					boolean lock = false;
					String lockValue = expItem.getAttributeValue("lock");
					if (lockValue == null) {
						lockValue = "false";
					}
					lock = Boolean.valueOf(lockValue);
					boolean shim = false;
					String shimValue = expItem.getAttributeValue("shim");
					if (shimValue == null) {
						shimValue = "false";
					}
					shim = Boolean.valueOf(shimValue);
					boolean gain = false;
					String gainValue = expItem.getAttributeValue("gain");
					if (gainValue == null) {
						gainValue = "false";
					}
					gain = Boolean.valueOf(gainValue);
					String title = expItem.getAttributeValue("title");
					if (title == null) {
						title = "";
					}
					String user = expItem.getAttributeValue("user");
					if (user == null) {
						user = "";
					}
					String groupName = expItem.getAttributeValue("group");
					if (groupName == null) {
						groupName = "";
					}
					// A missing shimflag defaults to the string "false", unlike the other flag
					// strings, which default to "".
					String shimFlags = expItem.getAttributeValue("shimflag");
					if (shimFlags == null) {
						shimFlags = "false";
					}
					String dataProcFlags = expItem.getAttributeValue("dataprocflag");
					if (dataProcFlags == null) {
						dataProcFlags = "";
					}
					String nusFlags = expItem.getAttributeValue("nusflag");
					if (nusFlags == null) {
						nusFlags = "";
					}
					String instctrlFlags = expItem.getAttributeValue("instctrlflag");
					if (instctrlFlags == null) {
						instctrlFlags = "";
					}
					// An empty start, end or scheduled date means "not set" (null), while a
					// malformed one skips the experiment.
					String startDataString = expItem.getAttributeValue("startdate");
					String endDataString = expItem.getAttributeValue("enddate");

					Date startdate = null;
					if (startDataString != null && !startDataString.isEmpty()) {
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							startdate = formatter.parse(startDataString);
						} catch (Exception e) {
							logger.error("parse expData start date failed!" + e.getMessage());
							autoLog.error("parse expData start date failed!" + e.getMessage());
							continue;
						}
					}

					Date enddate = null;
					if (endDataString != null && !endDataString.isEmpty()) {
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							enddate = formatter.parse(endDataString);
						} catch (Exception e) {
							logger.error("parse expData start date failed!" + e.getMessage());
							autoLog.error("parse expData start date failed!" + e.getMessage());
							continue;
						}
					}

					String expTimeString = expItem.getAttributeValue("exptime");
					int exptime = -1;
					if (expTimeString != null && !expTimeString.isEmpty()) {
						// A non-numeric exptime is not caught here; it reaches the outer handler,
						// which deletes the file. Missing or empty means -1.
						exptime = Integer.parseInt(expTimeString);
					}

					String paramSet = expItem.getAttributeValue("expparams");
					String[] params = paramSet.split("\\|");
					Map<String, String> expParams = new HashMap<String, String>();

					// Only pieces that split into exactly two parts are kept. In "a:1|b|c:x:y"
					// only a=1 survives, so values containing ':' are lost.
					for (String param2 : params) {
						String[] param = param2.split("\\:");
						if (param.length == 2) {
							expParams.put(param[0], param[1]);
						}
					}

					String script = expItem.getAttributeValue("script");
					if (script == null) {
						script = "";
					}
					String target = expItem.getAttributeValue("target");
					if (target == null) {
						target = "";
					}

					String exeScriptAfter = expItem.getAttributeValue("exeScripAfter");
					if (exeScriptAfter == null) {
						exeScriptAfter = "";
					}

					// reference1 reference2
					String reference1 = expItem.getAttributeValue("reference1");
					if (reference1 == null) {
						reference1 = "false";
					}

					String reference2 = expItem.getAttributeValue("reference2");
					if (reference2 == null) {
						reference2 = "false";
					}

					String scriptName = expItem.getAttributeValue("scriptName");
					if (scriptName == null) {
						scriptName = "";
					}

					// ispriority and scheduledtime
					String stringPriority = expItem.getAttributeValue("ispriority");
					if (stringPriority == null) {
						stringPriority = "false";
					}
					String scheduledTimeString = expItem.getAttributeValue("scheduledtime");
					Date scheduledTime = null;
					if (scheduledTimeString != null && !scheduledTimeString.isEmpty()) {
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							scheduledTime = formatter.parse(scheduledTimeString);
						} catch (Exception e) {
							logger.error("parse expData scheduled time failed!" + e.getMessage());
							autoLog.error("parse expData scheduled time failed!" + e.getMessage());
							continue;
						}
					}

					String stringIsDayTimeExp = expItem.getAttributeValue("isdaytimeexp");
					if (stringIsDayTimeExp == null) {
						// A missing isdaytimeexp defaults to true. The other booleans default to
						// false.
						stringIsDayTimeExp = "true";
					}
					String stringIsDayNightModeExp = expItem.getAttributeValue("isdaynightmodeexp");
					if (stringIsDayNightModeExp == null) {
						stringIsDayNightModeExp = "false";
					}

					// Built with the status as read. The reset below is applied afterwards through
					// setStatus, so both pending lists hold the same object and see the reset
					// value.
					ExpData expData = new ExpData(slotIndex, status, user, date, directory, filename, file, "/", solvent,
							experiment, instCtrl, tune, shim, lock, gain, title, shimFlags, dataProcFlags,
							instctrlFlags, startdate, enddate, code);

					if (isPluginStart) {
						// 处理状态不正确时，status重新置为默认值
						if (isAdd2PendingExpList && pendingSubmitExpList != null) {
							pendingSubmitExpList.add(expData);
						}
						// Statuses 3 to 10 at plugin start are reset to 0, and the experiment is
						// queued so its FID can be synced.
						if (status >= 3
								&& status <= 10) {
							status = 0;
							if (pendingSyncFidExpList != null) {
								pendingSyncFidExpList.add(expData);
							}
						}
					}

					// Resolves the stored group name back to an id; an unknown or empty name gives
					// "".
					userGroup = UserUtils.getUserGroupByGroupName(groupName);
					expData.setUserGroupId(userGroup == null ? "" : userGroup.getId());
					expData.setStatus(status);
					expData.setParam(expParams);

					expData.setScript(script);
					expData.setExeScripAfter(exeScriptAfter);
					expData.setTarget(target);

					expData.setReference1(Boolean.valueOf(reference1));
					expData.setReference2(Boolean.valueOf(reference2));

					expData.setScriptName(scriptName);
					expData.setExpTime(exptime);
					expData.setPriority(Boolean.valueOf(stringPriority));
					expData.setScheduledTime(scheduledTime);
					expData.setDayTimeExp(Boolean.valueOf(stringIsDayTimeExp));
					expData.setDayNightModeExp(Boolean.valueOf(stringIsDayNightModeExp));

					expData.setNusFlags(nusFlags);
					// slotIndex is the 1-based file number, so it is converted back to a 0-based
					// index here.
					AutoExpManager.getInstance().addExpToSlot(slotIndex - 1, expData, -1, -1);
				}
			}

			return true;
		} catch (Exception e) {
			logger.error("Failed to readAutomationFile.");
			autoLog.error("Failed to readAutomationFile.");
			logger.error(e.getMessage());
			if (automationFile.exists()) {
				logger.info("delete automation file(" + automationFile.getAbsolutePath() + ").");
				automationFile.delete();
				autoLog.info("delete automation file(" + automationFile.getAbsolutePath() + ").");
				automationFile.delete();
			}
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
		}
	}

	/**
	 * Appends ".nmr" unless the name already ends with it, in any case: "run1" gives "run1.nmr",
	 * and "run1.NMR" is returned unchanged.
	 */
	public static String getFileName(String fileNameString) {
		if (!fileNameString.toLowerCase().endsWith(".nmr")) {
			return fileNameString + ".nmr";
		} else {
			return fileNameString;
		}
	}

	public static boolean isExpExistsInAutomationList(String dir, String fileName, String expPath) {
		int slotNum = AutoExpManager.getInstance().getSlotCount();
		for (int slotIndex = 0; slotIndex < slotNum; slotIndex++) {
			int expNum = AutoExpManager.getInstance().getExpCount(slotIndex);
			for (int expIndex = 0; expIndex < expNum; expIndex++) {
				AutoExpManager.getInstance().getExp(slotIndex, expIndex);
			}
		}

		return false;
	}

	/**
	 * A file without a password attribute passes. Otherwise it passes only if NmrHistory has
	 * recorded it as verified under its absolute path with forward slashes. A read failure counts
	 * as not verified.
	 */
	public static boolean verify(File file) {
		try {
			// 读取 master file
			WorkSpace workspace = new WnmrIn().readNmrFile(file, NmrUser.nmrfilePasswd, false);
			String passWord = workspace.getAttribute("password");
			if (null == passWord || passWord.isEmpty()) {
				return true;
			}
			// Backslashes are replaced so Windows paths match the keys NmrHistory is queried with.
			if (!NmrHistory.getInstance().isNmrFileVerified(file.getAbsolutePath().replace("\\", "/"))) {
				return false;
			}
		} catch (HDFException e) {
			return false;
		}
		return true;
	}
	/**
	 * A file that does not exist yet passes, so a new file can be created under any password. An
	 * HDFException from the password check means it is rejected.
	 */
	public static boolean verifyPassword(String dir, String fileName, String password){
		File nmrFile = new File(dir + "/" + fileName);
		if (!nmrFile.exists()) {
			return true;
		}

		try {
			new WnmrIn().verifyNmrFilePassWord(nmrFile, password);
		} catch (HDFException e) {
			return false;
		}
		
		return true;
	}
	public static boolean isFileExist(String dir, String fileName){
		File nmrFile = new File(dir + "/" + fileName);
		if (nmrFile.exists()) {
			return true;
		}
		
		return false;
	}

	/**
	 * Returns the first index above startIndex whose path "expPath (index)" is not found by
	 * isExpExistsInAutomationList. For example, startIndex 0 and "exp" try "exp (1)" first.
	 */
	public static int getNextAvailableFileIndex(int startIndex, String dir, String fileName, String expPath) {
		int index = startIndex;
		String path = "";
		do {

			index++;
			path = expPath + " (" + index + ")";

		} while (AutomationFileUtil.isExpExistsInAutomationList(dir, fileName, path));
		return index;
	}

	/**
	 * Returns null if expPath is not in the file, the password is rejected or the read fails.
	 * Otherwise it returns the workspace with its nested workspaces removed.
	 */
	public static WorkSpace getWorkSpace(String dir, String fileName, String expPath, String password)
	{
		String filePath = dir + "/" + fileName;
		File srcFile = new File(filePath);
		WnmrIn wnmrIn = new WnmrIn();
		if (!wnmrIn.exists(srcFile, expPath)) {
			return null;
		}

		if (verifyPassword(dir, fileName, password)) {
			WorkSpace workSpace = null;
			try {
				workSpace = wnmrIn.readWorkSpaceInNmrFile(srcFile, expPath, password, false, false);
			} catch (HDFException e) {
				System.out.println("HDFException ....");
				return null;
			}

			// Names are collected first and removed afterwards, so getContents() is not modified
			// while it is being iterated.
			List<String> tempList = new ArrayList<String>();
			for (NmrData nmrData : workSpace.getContents()) {
				if (nmrData instanceof WorkSpace) {
					tempList.add(nmrData.getName());
				}
			}
			for (String name : tempList) {
				workSpace.removeNmrData(name);
			}
			return workSpace;
		} else {
			return null;
		}
	}

	public static boolean pasteWorkSpace(String dir, String fileName, String expPath, String password, WorkSpace workSpace)
	{
		return false;
	}
	
	public static boolean copyExperimentWorkSpace(ExpData srcData, ExpData dstData) {
		boolean flag = true;
		
		
		
		return flag;
	}
	
	
	/**
	 * Removes the object at the experiment's path inside its .nmr file. Any exception returns
	 * false.
	 */
	public static boolean deleteExperiment(ExpData data){
		String filePath = data.getNmrFilePath();
		File file = new File(filePath);
		
		WnmrOut wnmrOut = new WnmrOut();
		
		try {
			wnmrOut.deleteObjectInNmrFile(file, data.getPath());
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
}
