/*
 * Saves the automation queue held by the AutoExpManager singleton to an XML file and loads it
 * back. It also keeps experiment history as XML records and plain accounting text, and writes the
 * queue as an HTML setup page. It moves experiment lists, accounting rows, user configuration and
 * spectrum data in and out of CSV, tab-separated, Excel and XML files. The queue writers walk
 * AutoExpManager by 0-based slot and experiment index and write 1-based slot numbers;
 * readAutomationFile clears the manager and refills it from such a file. The XML readers replace
 * each missing attribute with a fixed default before they build an ExpData. User import looks at
 * the root Version attribute to pick one of two parsers, and each parser adds only roles and users
 * the database does not already hold.
 */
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
import com.solrotra.nmr.automation.expmanager.ExpRecord;
import com.solrotra.nmr.common.system.SystemPathManager;
import java.io.BufferedReader;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.LinkedList;
import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.pref.AutomationPrefManager;
import com.solrotra.nmr.automation.setup.Holder;
import com.solrotra.nmr.automation.setup.SetupExpData;
import com.solrotra.nmr.consolecomm.log.UILogs;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Locale;
import org.eclipse.core.runtime.IStatus;
import com.solrotra.nmr.automation.expmanager.ExportParamInfo;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.database.H2.bean.account.AccountingRecord;
import java.io.BufferedWriter;
import java.io.FileWriter;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Workbook;
import org.eclipse.jface.dialogs.MessageDialog;
import com.solrotra.nmr.core.syslog.NMRLog;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import com.solrotra.nmr.automation.dialog.ImportExtUserInfoDialog;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.database.H2.bean.login.Role;
import com.solrotra.nmr.database.H2.bean.login.User;
import java.util.Arrays;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;

// Automation file helpers: write and read the automation XML, plus small checks on
// experiment files and passwords.
public class AutomationFileUtil {
	/**
	 * Class logger; most failures are written here and also to autoLog, so they show up in both
	 * logs.
	 */
	private static Logger logger = LoggerFactory.getLogger(AutomationFileUtil.class);
	/**
	 * Logger for the named "automation" channel, shared with other automation classes that ask for
	 * the same name.
	 */
	private static Logger autoLog = LoggerFactory.getLogger("automation");

	/**
	 * Builds an <automation> root with one <slot number=…> child per slot and one <exp> child per
	 * queued experiment, then writes it as pretty-printed UTF-8. readAutomationFile expects this
	 * exact layout and these attribute names, so a renamed attribute here must be renamed there as
	 * well. Any exception is logged and gives false; the stream is closed again in finally
	 * whichever path is taken.
	 */
	public static boolean writeAutomationFile(File file) {
		OutputStream out = null;
		try {
			// XML root node
			logger.info("Start to write automation file");
			// Reused for each experiment's group lookup; it only holds the last lookup result.
			UserGroup userGroup = null;
			Element root = new Element("automation");

			Document doc = new Document(root);
			// The manager counts slots from 0 but the file numbers them from 1: index 0 is written
			// as number="1", and readAutomationFile subtracts one again.
			for (int slotIndex = 0; slotIndex < AutoExpManager.getInstance().getSlotCount(); slotIndex++) {
				Element slotElem = new Element("slot");
				List<Attribute> slotAttrList = new CopyOnWriteArrayList<Attribute>();
				slotAttrList.add(new Attribute("number", String.valueOf(slotIndex + 1)));
				slotElem.setAttributes(slotAttrList);
				for (int expIndex = 0; expIndex < AutoExpManager.getInstance().getExpCount(slotIndex); expIndex++) {
					ExpData expData = AutoExpManager.getInstance().getExp(slotIndex, expIndex);
					Element expElem = new Element("exp");
					List<Attribute> expAttrList = new CopyOnWriteArrayList<Attribute>();
					expAttrList.add(new Attribute("code", String.valueOf(expData.getCode())));
					expAttrList.add(new Attribute("status", String.valueOf(expData.getStatus())));
					expAttrList.add(new Attribute("user", expData.getUser()));
					// The group goes into the file by name, not by id. The reader maps the name
					// back with getUserGroupByGroupName, and an id that matches no group gives an
					// empty name.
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

					// Parameters become one string of key:value pairs joined by '|' with no
					// trailing separator, e.g. {a=1, b=2} becomes "a:1|b:2" in the map's iteration
					// order. The reader splits on '|' and then on ':', so a pair comes back intact
					// only when neither its key nor its value contains those characters.
					Map<String, String> expParams = expData.getParam();
					StringBuilder sb = new StringBuilder();

					if (expParams != null) {
						Set<Map.Entry<String, String>> entry = expParams.entrySet();
						int i = 1;
						for (Map.Entry<String, String> e : entry) {
							sb.append(e.getKey() + ":" + e.getValue());
							// i counts the entries written so far; the separator is left out after
							// the last entry, when i equals the entry count.
							if (i++ != entry.size()) {
								sb.append("|");
							}
						}
					}
					// A null parameter map gives an empty expparams attribute, which the reader
					// turns into an empty map.
					expAttrList.add(new Attribute("expparams", sb.toString()));

					expElem.setAttributes(expAttrList);
					slotElem.addContent(expElem);

				}
				root.addContent(slotElem);
			}
			XMLOutputter XMLOut = new XMLOutputter();
			out = new FileOutputStream(file);
			// The pretty format indents the output, and setEncoding sets both the declared
			// encoding and the bytes written.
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
	 * Replaces the whole queue in AutoExpManager with the contents of a file from
	 * writeAutomationFile. The slots are cleared only after the root name passes its check, so a
	 * file with the wrong root leaves the queue as it was. On plugin start, submitted experiments
	 * go to pendingSubmitExpList, and interrupted ones are reset to status 0 and go to
	 * pendingSyncFidExpList. Any exception that reaches the outer catch deletes the file and
	 * returns false.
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

			// From here on the queue is empty, so a later return false leaves it holding only the
			// slots read before the failure.
			AutoExpManager.getInstance().clearAllSlot();
			List<?> slotList = root.getChildren("slot");
			Iterator<?> slotItor = slotList.iterator();
			while (slotItor.hasNext()) {
				Element slotItem = (Element) slotItor.next();
				String numberValue = slotItem.getAttributeValue("number");
				// A slot without a number ends the whole load with false, even though the log text
				// says the reader goes on; slots read before it stay in the manager.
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

				// Numbers below 1 end the load. Numbers above the slot count are handled below,
				// where getSlot gives null and only that slot is skipped.
				if ((number < 1)) {
					logger.error(String.format(
							"Automation xml file's slot number is out of range(%d), jump to the next", number));
					autoLog.error(String.format(
							"Automation xml file's slot number is out of range(%d), jump to the next",
							number));
					return false;
				}

				// number counts from 1 and getSlot takes a 0-based index, so slot 3 reads index 2.
				// slotIndex keeps the 1-based value and is passed to the ExpData constructor as it
				// is.
				int slotIndex = number;
				SlotData slotData = AutoExpManager.getInstance().getSlot(slotIndex - 1);
				if (slotData == null) {
					logger.error("Automation xml file's slot node's number is out of range, jump to the next");
					autoLog.error("Automation xml file's slot node's number is out of range, jump to the next");
					continue;
				}

				List<?> expList = slotItem.getChildren("exp");
				Iterator<?> expItor = expList.iterator();
				while (expItor.hasNext()) {
					Element expItem = (Element) expItor.next();
					// A missing creation date leaves date null. A date that is present but does
					// not parse skips this experiment only.
					String dateString = expItem.getAttributeValue("createdate");
					Date date = null;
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
					// An experiment without a code is dropped without a log entry.
					if (code == null || code.isEmpty()) {
						continue;
					}

					int status = 0;
					String statusString = expItem.getAttributeValue("status");
					// A missing status counts as 0.
					if (statusString == null) {
						statusString = "0";
					}
					boolean isAdd2PendingExpList = false;
					try {
						status = Integer.valueOf(statusString);

						// Only on plugin start, and only when the caller passed a list to receive
						// it, does a submitted experiment get marked for resubmission.
						if (isPluginStart
								&& status == IAutomationConstants.EXP_STATUS_SUBMITTED) {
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
					// A missing shimflag gives the string "false", while the other flag strings
					// default to empty.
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
					String startDataString = expItem.getAttributeValue("startdate");
					String endDataString = expItem.getAttributeValue("enddate");

					Date startdate = null;
					// Empty or missing start and end dates stay null; a value that does not parse
					// skips the experiment, as with createdate.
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
					// A missing or empty exptime gives -1. A value that is not a number throws
					// NumberFormatException, which reaches the outer catch and deletes the file.
					if (expTimeString != null && !expTimeString.isEmpty()) {
						exptime = Integer.parseInt(expTimeString);
					}

					// A missing expparams attribute leaves paramSet null, and split then throws
					// into the outer catch. An empty value splits into a single empty string,
					// which gives no pair.
					String paramSet = expItem.getAttributeValue("expparams");
					String[] params = paramSet.split("\\|");
					Map<String, String> expParams = new HashMap<String, String>();

					// Only pieces that split into exactly two parts are kept: "a:1|b|c:2:3" gives
					// {a=1}, because "b" has one part and "c:2:3" has three.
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

					// isdaytimeexp defaults to true, unlike the other boolean attributes, which
					// default to false.
					String stringIsDayTimeExp = expItem.getAttributeValue("isdaytimeexp");
					if (stringIsDayTimeExp == null) {
						stringIsDayTimeExp = "true";
					}
					String stringIsDayNightModeExp = expItem.getAttributeValue("isdaynightmodeexp");
					if (stringIsDayNightModeExp == null) {
						stringIsDayNightModeExp = "false";
					}

					// The path argument is always "/", so the written path attribute is not
					// restored. The status passed here may still be changed below, before
					// setStatus.
					ExpData expData = new ExpData(slotIndex, status, user, date, directory, filename, file, "/", solvent,
							experiment, instCtrl, tune, shim, lock, gain, title, shimFlags, dataProcFlags,
							instctrlFlags, startdate, enddate, code);

					if (isPluginStart) {
						// 处理状态不正确时，status重新置为默认值
						if (isAdd2PendingExpList && pendingSubmitExpList != null) {
							pendingSubmitExpList.add(expData);
						}
						// On plugin start, a status from EXP_STATUS_QUEUED to EXP_STATUS_ACQUIRING
						// inclusive belongs to an experiment that was stopped part way. It is
						// reset to 0 and queued for FID sync. The reset takes effect through
						// setStatus below, because the constructor already received the old value.
						if (status >= IAutomationConstants.EXP_STATUS_QUEUED
								&& status <= IAutomationConstants.EXP_STATUS_ACQUIRING) {
							status = 0;
							if (pendingSyncFidExpList != null) {
								pendingSyncFidExpList.add(expData);
							}
						}
					}

					// The group name is turned back into an id; an unknown or empty name gives an
					// empty id.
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
					// The 1-based slot number goes back to a 0-based index; the two -1 arguments
					// are passed unchanged.
					AutoExpManager.getInstance().addExpToSlot(slotIndex - 1, expData, -1, -1);
				}
			}

			return true;
		} catch (Exception e) {
			logger.error("Failed to readAutomationFile.");
			autoLog.error("Failed to readAutomationFile.");
			logger.error(e.getMessage());
			// Deleting the file means the next load does not read the same content again; the
			// second delete call finds nothing left to remove.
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
	 * Adds ".nmr" unless the name already ends with it, ignoring case: "sample" gives "sample.nmr"
	 * and "x.NMR" is returned unchanged. A null argument throws NullPointerException.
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
	 * Opens the file with the global nmrfilePasswd and reads its password attribute. A file with
	 * no password, or an empty one, passes. A file with a password passes only if NmrHistory has
	 * recorded it as verified. An HDFException while reading counts as not verified.
	 */
	public static boolean verify(File file) {
		try {
			// 读取 master file
			WorkSpace workspace = new WnmrIn().readNmrFile(file, NmrUser.nmrfilePasswd, false);
			String passWord = workspace.getAttribute("password");
			if (null == passWord || passWord.isEmpty()) {
				return true;
			}
			// The lookup key uses forward slashes, so a path such as C:\data\a.nmr is looked up as
			// C:/data/a.nmr.
			if (!NmrHistory.getInstance().isNmrFileVerified(file.getAbsolutePath().replace("\\", "/"))) {
				return false;
			}
		} catch (HDFException e) {
			return false;
		}
		return true;
	}
	/**
	 * A missing file counts as verified. An existing file passes when verifyNmrFilePassWord
	 * returns without throwing HDFException.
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
	/**
	 * True only when dir/fileName exists, using the same path joining as verifyPassword.
	 */
	public static boolean isFileExist(String dir, String fileName){
		File nmrFile = new File(dir + "/" + fileName);
		if (nmrFile.exists()) {
			return true;
		}
		
		return false;
	}

	/**
	 * Raises the index by one at a time and builds the candidate "expPath (n)", e.g. startIndex 2
	 * and expPath "1" first try "1 (3)". The loop goes on while isExpExistsInAutomationList
	 * reports that candidate as taken.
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
	 * Returns the workspace at expPath inside dir/fileName with its nested child workspaces
	 * removed. It returns null when the path is absent, the password check fails, or reading
	 * throws HDFException.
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

			// Child names are gathered first and removed in a second loop, so the contents
			// collection is not changed while it is being iterated.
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
	 * Removes the object at the experiment's internal path from its .nmr file; any exception from
	 * the writer gives false.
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

	// Routines that write and read experiment history records as XML and Bruker-style text,
	// create new history files, and locate the automation directory and experiment data.
	public static boolean writeRecord2File(String filePath, ExpRecord record, boolean isNewFile) {
		// A new file gets a fresh <history> root; otherwise the existing document is parsed and
		// the record appended to it. If parsing the existing file throws,
		// createNewFileAndSaveRecord starts a new history file in the same folder, and that method
		// calls back here with isNewFile true. Write errors inside saveOrUpdateHistory2File are
		// caught there and come back as false, not through this catch.
		if (isNewFile) {
			Element root = new Element("history");
			Document doc = new Document(root);
			return saveOrUpdateHistory2File(record, doc, filePath);
		} else {
			InputStream in = null;
			try {
				SAXBuilder sb = new SAXBuilder();
				// External general and parameter entities are turned off before parsing the
				// history file.
				sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				in = new FileInputStream(filePath);
				Document doc = sb.build(in);
				return saveOrUpdateHistory2File(record, doc, filePath);
			} catch (Exception e) {
				logger.error("failed to update history record");
				File targetFile = new File(filePath);
				boolean isSaveSucess = false;
				// A replacement file is created next to the file only when that file exists; a
				// missing path returns false.
				if (targetFile.exists()) {
					isSaveSucess = AutomationFileUtil.createNewFileAndSaveRecord(
														targetFile.getParentFile(), record);
					return isSaveSucess;
				} else {
					logger.error("target file is not exist.");
					return isSaveSucess;
				}
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						logger.error("failed to close fileinputstream");
					}
					
				}
			}
		}
	}

	/**
	 * Adds one <record> to the root of doc and rewrites the whole file. Unlike the queue XML, it
	 * stores the slot as number and adds remark and exptype. It leaves out script, parameters,
	 * nusflag and the scheduled time. Returns false on any exception.
	 */
	private static boolean saveOrUpdateHistory2File(ExpRecord record, Document doc, String filePath) {
		OutputStream out = null;
		try {
			ExpData expData = record.getExpData();
			Element expElem = new Element("record");
			List<Attribute> recAttrList = new CopyOnWriteArrayList<Attribute>();
			recAttrList.add(new Attribute("code", String.valueOf(expData.getCode())));
			// number holds the ExpData slot value, and the history readers stop at any record
			// whose number is below 1.
			recAttrList.add(new Attribute("number", String.valueOf(expData.getSlot())));
			recAttrList.add(new Attribute("status", String.valueOf(expData.getStatus())));
			recAttrList.add(new Attribute("user", expData.getUser()));
			UserGroup userGroup = UserUtils.getUserGroupByGroupId(expData.getUserGroupId());
			recAttrList.add(new Attribute("group", userGroup == null ? "" : userGroup.getGroupName()));
			recAttrList.add(new Attribute("createdate", expData.getCreateDateString()));
			recAttrList.add(new Attribute("directory", expData.getDir()));
			recAttrList.add(new Attribute("name", expData.getName()));
			recAttrList.add(new Attribute("file", expData.getExpno()));
			recAttrList.add(new Attribute("path", expData.getPath()));
			recAttrList.add(new Attribute("solvent", expData.getSolvent()));
			recAttrList.add(new Attribute("experiment", expData.getExperiment()));
			recAttrList.add(new Attribute("title", expData.getTitle()));
			recAttrList.add(new Attribute("instctrl", expData.isInstCtrl() ? "true"
					: "false"));
			recAttrList
					.add(new Attribute("tune", expData.isTune() ? "true" : "false"));
			recAttrList
					.add(new Attribute("shim", expData.isShim() ? "true" : "false"));
			recAttrList
					.add(new Attribute("lock", expData.isLock() ? "true" : "false"));
			recAttrList
					.add(new Attribute("gain", expData.isGain() ? "true" : "false"));
			recAttrList.add(new Attribute("shimflag", expData.getAfterGradShimFlags()));
			recAttrList.add(new Attribute("dataprocflag", expData.getDataProcFlags()));
			recAttrList.add(new Attribute("instctrlflag", expData.getInstCtrlFlags()));
			recAttrList.add(new Attribute("startdate", expData.getStartDateString()));
			recAttrList.add(new Attribute("enddate", expData.getEndDateString()));
			recAttrList.add(new Attribute("remark", record.getRemark()));
			recAttrList.add(new Attribute("exptype", "" + record.getExpType()));
			recAttrList.add(new Attribute("isdaytimeexp", expData.isDayTimeExp() ? "true" : "false"));
			recAttrList.add(new Attribute("isdaynightmodeexp", expData.isDayNightModeExp() ? "true" : "false"));
			expElem.setAttributes(recAttrList);
			doc.getRootElement().addContent(expElem);
			XMLOutputter XMLOut = new XMLOutputter();

			// FileOutputStream empties the file before the full document, including earlier
			// records, is written again.
			out = new FileOutputStream(filePath);
			Format f = Format.getPrettyFormat();
			f.setEncoding("UTF-8");
			XMLOut.setFormat(f);
			XMLOut.output(doc, out);
		} catch (Exception e) {
			logger.error("save history record failed");
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					logger.error("close outputstream failed");
				}
			}
		}
		return true;
	}
	/**
	 * Returns the regular file in fl with the latest lastModified time. It returns null when fl
	 * cannot be listed, for example when it is not a directory, or when fl holds no files. On a
	 * tie the first file in listing order is kept, because only a strictly newer time replaces the
	 * choice.
	 */
	public static File getLastModifyFile(File fl) {
		try {
			File[] files = fl.listFiles(new FileFilter() {
				public boolean accept(File file) {
					return file.isFile();
				}
			});
			if (files == null) return null;
			// Starting at Long.MIN_VALUE lets even a file with timestamp 0 win the first
			// comparison.
			long lastMod = Long.MIN_VALUE;
			File choise = null;
			for (File file : files) {
				if (file.lastModified() > lastMod) {
					choise = file;
					lastMod = file.lastModified();
				}
			}
			return choise;
		} catch(Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to get last modify file");
			return null;
		}
	}
	/**
	 * Takes the date from the text after the last '_' of the name, e.g. history_3_<date> uses
	 * <date>, and reports whether that date plus maxDays has passed. The long factor keeps the sum
	 * from overflowing: 30 days is 2,592,000,000 ms, more than an int can hold.
	 */
	public static boolean getIsMoreThanDays(String filename, int maxDays) {
		String fileCreateDate = filename.substring(filename.lastIndexOf("_") + 1);
		long beforeSeconds = maxDays * 24L * 60 * 60 * 1000;
		return isNewzt(fileCreateDate, beforeSeconds);
	}
	/**
	 * True when the parsed time plus beforeDays milliseconds is at or before the current time. "0"
	 * gives false at once. A string that does not parse makes StrToDate return null, and the
	 * NullPointerException from getTime is caught, so the result is also false.
	 */
	private static boolean isNewzt(String theStrTime, long beforeDays) {
		boolean flag = false;
		if ("0".equals(theStrTime))
			return flag;
		try {
			Date tDat = StrToDate(theStrTime, "");
			long thm = tDat.getTime();
			long chm = System.currentTimeMillis();
			if (thm + beforeDays <= chm) {
				flag = true;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return flag;

	}
	/**
	 * A null or empty pattern falls back to yyyy-MM-dd; parse errors are logged and give null.
	 */
	private static Date StrToDate(String str, String formatStr) {
		if ((null == formatStr) || ("".equals(formatStr)))
			formatStr = "yyyy-MM-dd";
		SimpleDateFormat format = new SimpleDateFormat(formatStr);
		Date date = null;
		try {
			date = format.parse(str);
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to change str to Date");
		}
		return date;
	}
	/**
	 * Names the new file history_<n>_<yyyy-MM-dd>, where n is the number of entries already in the
	 * folder plus one: four existing entries give history_5_. The empty case also gives 1, the
	 * same as length + 1. historyFile must be a directory, since listFiles returns null for
	 * anything else.
	 */
	public static boolean createNewFileAndSaveRecord(File historyFile, ExpRecord record) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(new Date());
		int size = 1;
		if (historyFile.listFiles().length != 0) {
			size = historyFile.listFiles().length + 1;
		}
		String filename = "history_" + size + "_" + dateString;
		File targetPath = new File(historyFile, filename);
		try {
			if (!targetPath.exists()) {
				targetPath.createNewFile();
			}
			// isNewFile true makes writeRecord2File build a fresh <history> root instead of
			// parsing the empty file just created.
			return writeRecord2File(targetPath.getAbsolutePath(), record, true);
		} catch (IOException e) {
			logger.error("Failed to create file and save history.");
			return false;
		}
	}
	/**
	 * Parses one history XML into ExpRecords with the same attribute defaults as
	 * readAutomationFile. A wrong root, or a record whose number is missing, does not parse or is
	 * below 1, ends the read and returns the records gathered so far. Records without a code, or
	 * with a date that does not parse, are skipped. Other exceptions also return the partial list;
	 * the result is never null.
	 */
	@SuppressWarnings("unchecked")
	public static List<ExpRecord> readHistoryFileRecords(
			String absolutePath) {
		List<ExpRecord> records = new LinkedList<ExpRecord>();
		try {
			SAXBuilder sb = new SAXBuilder();
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = sb.build(new File(absolutePath));

			Element rootElement = doc.getRootElement();
			// A foreign root returns an empty list rather than null.
			if (!rootElement.getName().trim().equals("history")) {
				logger.error(String.format("Automation history xml file's root node's name is wrong(%s)", rootElement.getName()));
				return records;
			}
			// 2. get all record
			List<Element> recordList = rootElement.getChildren("record");
			Iterator<Element> recordItor = recordList.iterator();
			while (recordItor.hasNext()) {
				Element expItem = recordItor.next();

				//1. code
				String code = expItem.getAttributeValue("code");
				if (code == null || code.isEmpty()) {
					continue;// jump to next exp
				}

				// 2. number
				String numberValue = expItem
						.getAttributeValue("number");
				// return, not continue: one bad number drops every record after it.
				if (numberValue == null) {
					logger.error("Automation history xml file's slot node has not attribute \"number\", jump to next item");
					return records;
				}
				int number = 0;
				try {
					number = Integer.valueOf(numberValue);

				} catch (Exception e) {
					logger.error(String.format("Automation history xml file's slot number can not be parsed, %s", e.getMessage()));
					return records;
				}
				if (number < 1) {
					logger.error(String.format("Automation history xml file's slot number is out of range(%d), jump to the next", number));
					return records;
				}

				// 3. createdate
				String dateString = expItem.getAttributeValue("createdate");
				Date date = null;
				// Empty date strings count as missing and stay null; the queue reader instead
				// tries to parse an empty createdate and skips that experiment.
				if(dateString != null && !dateString.isEmpty()){
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						date = formatter.parse(dateString);
					} catch (Exception e) {
						logger.error("parse expData date failed!" + e.getMessage());
						continue;
					}
				}
			
				String startTimeString = expItem.getAttributeValue("startdate");
				Date startdate = null;
				if(startTimeString != null && !startTimeString.isEmpty()){
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						startdate = formatter.parse(startTimeString);
					} catch (Exception e) {
						logger.error("parse expData start date failed!" + e.getMessage());
						continue;
					}
				}
		
				String endTimeString = expItem.getAttributeValue("enddate");
				Date enddate = null;
				if(endTimeString != null && !endTimeString.isEmpty()){
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						enddate = formatter.parse(endTimeString);
					} catch (Exception e) {
						logger.error("parse expData start date failed!" + e.getMessage());
						continue;
					}
				}

				// 4. status
				int status = 0;
				String statusString = expItem.getAttributeValue("status");
				if (statusString == null)
					statusString = "0";
				try {
					status = Integer.valueOf(statusString);
				} catch (Exception e) {
					logger.error("invalid status value " + statusString);
				}
				// 5. directory
				String directory = expItem.getAttributeValue("directory");
				if(directory == null) directory = "";

				// 6. name
				String filename = expItem.getAttributeValue("name");
				if(filename == null) filename = "";

				// 7. file
				String file = expItem.getAttributeValue("file");
				if(file == null) file = "";

				// 8. experiment
				String experiment = expItem.getAttributeValue("experiment");
				if(experiment == null) experiment = "";

				// 9. solvent
				String solvent = expItem.getAttributeValue("solvent");
				if(solvent == null) solvent = "";

				// 10. instrument control, tune, lock, shim and gain
				boolean insCtrl = false;
				String insCtrlValue = expItem.getAttributeValue("instctrl");
				if (insCtrlValue == null)
					insCtrlValue = "false";
				insCtrl = Boolean.valueOf(insCtrlValue);
				
				boolean tune = false;
				String tuneValue = expItem.getAttributeValue("tune");
				if (tuneValue == null)
					tuneValue = "false";
				tune = Boolean.valueOf(tuneValue);
				
				boolean lock = false;
				String lockValue = expItem.getAttributeValue("lock");
				if (lockValue == null)
					lockValue = "false";
				lock = Boolean.valueOf(lockValue);
				
				boolean shim = false;
				String shimValue = expItem.getAttributeValue("shim");
				if (shimValue == null)
					shimValue = "false";
				shim = Boolean.valueOf(shimValue);
				
				boolean gain = false;
				String gainValue = expItem.getAttributeValue("gain");
				if (gainValue == null)
					gainValue = "false";
				gain = Boolean.valueOf(gainValue);

				//11. title
				String title = expItem.getAttributeValue("title");
				if(title == null) title = "";

				//12. user
				String user = expItem.getAttributeValue("user");
				if(user == null) user = "";

				// 13. user group name
				String userGroupName = expItem.getAttributeValue("group");
				if (userGroupName == null) {
					userGroupName = "";
				}

				//14. shim_flags
				String shimFlags = expItem.getAttributeValue("shimflag");
				// A missing shimflag again gives the string "false", matching the queue reader.
				if(shimFlags == null) shimFlags = "false";

				//14. dataProcFlags_flags
				String dataProcFlags = expItem.getAttributeValue("dataprocflag");
				if(dataProcFlags == null) dataProcFlags = "";

				//15. nus flags
				String nusFlags = expItem.getAttributeValue("nusflag");
				if(nusFlags == null) nusFlags = "";

				//16. instctrl flags
				String instctrlFlags = expItem.getAttributeValue("instctrlflag");
				if(instctrlFlags == null) instctrlFlags = "";

				//17.  exp remark
				String remark = expItem.getAttributeValue("remark");
				if(remark == null) remark = "";
				
				//18. exptype
				String expType = expItem.getAttributeValue("exptype");
				// A missing exptype counts as 0; a value that is not an integer throws at parseInt
				// below and ends the read with the partial list.
				if (null == expType) {
					expType = "0";
				}
				
				//19. isscheduled exp
				String isScheduledexp = expItem.getAttributeValue("isScheduledexp");
				if(isScheduledexp == null) isScheduledexp = "false";
				
				String scheduledTimeString = expItem.getAttributeValue("scheduledtime");
				Date scheduledTime = null;
				if(scheduledTimeString != null && !scheduledTimeString.isEmpty()){
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						scheduledTime = formatter.parse(scheduledTimeString);
					} catch (Exception e) {
						logger.error("parse expData scheduled time failed!" + e.getMessage());
						continue;
					}
				}
				
				String isShowScheduledTime = expItem.getAttributeValue("isshowscheduledtime");
				if(isShowScheduledTime == null) isShowScheduledTime = "false";
				
				String isDayTimeExp = expItem.getAttributeValue("isdaytimeexp");
				if(isDayTimeExp == null) isDayTimeExp = "true";
				
				String isDayNightModeExp = expItem.getAttributeValue("isdaynightmodeexp");
				if(isDayNightModeExp == null) isDayNightModeExp = "false";
				
				// The slot comes from the record's number attribute, and the path argument is
				// again always "/".
				ExpData expData = new ExpData(number, status, user, date, directory,
												filename, file, "/", solvent, experiment,
												insCtrl, tune, shim, lock, gain, title,
												shimFlags, dataProcFlags, 
												instctrlFlags, startdate, enddate, code);
				
				// The group name maps back to an id; an unknown name gives an empty id.
				UserGroup userGroup = UserUtils.getUserGroupByGroupName(userGroupName);
				expData.setUserGroupId(userGroup == null ? "" : userGroup.getId());
				expData.setNusFlags(nusFlags);
				expData.setScheduledTime(scheduledTime);
				expData.setDayTimeExp(Boolean.valueOf(isDayTimeExp));
				expData.setDayNightModeExp(Boolean.valueOf(isDayNightModeExp));
				ExpRecord record = new ExpRecord();
				record.setExpData(expData);
				record.setRemark(remark);
				record.setExpType(Integer.parseInt(expType));
				records.add(record);
			}
			return records;
		} catch (Exception e) {
			logger.error("Failed to read history record of automatic expriment.");
			return records;
		}
	}
	/**
	 * Returns <base>/system/data/automation only when that directory already exists. It returns
	 * null when the directory is missing or the base path is unknown; the directory is not created
	 * here.
	 */
	public static File getAutomationExpListDirectory() {
		File installDir = SystemPathManager.getBasePath();
		if (installDir == null) return null;
		File templateDir = new File(installDir + "/system/data/automation");
		if (!templateDir.exists()) {
			return null;
		}
		return templateDir;
	}

	/**
	 * Returns the entries of pathList found inside dir/fileName; a missing .nmr file gives an
	 * empty set.
	 */
	public static Set<String> isExpsDataExist (String nmrFilePath, String fileName,
												List<String> pathList) {
		File nmrFile = new File(nmrFilePath + "/" + fileName);
		Set<String> existExpList = new HashSet<String>();
		if (!nmrFile.exists()) {
            return existExpList;
        }
		WnmrIn wnmrIn = new WnmrIn();
		for (String inFilePath : pathList) {
			if (wnmrIn.exists(nmrFile, inFilePath)) {
				existExpList.add(inFilePath);
			}
		}
		return existExpList;
	}
	/**
	 * Returns true when the .nmr file itself does not exist; otherwise reports whether inFilePath
	 * is inside it.
	 */
	public static boolean isExpDataExist (String nmrFilePath, String fileName,
												String inFilePath) {
		File nmrFile = new File(nmrFilePath + "/" + fileName);
		if (!nmrFile.exists()) {
            return true;
        }
		WnmrIn wnmrIn = new WnmrIn();
		return wnmrIn.exists(nmrFile, inFilePath);
	}
	/**
	 * Appends one accounting entry as dashed blocks headed #Login, #Spectrometer, #Experiment,
	 * #User Specific Info and #Logout, written as UTF-8. A new file first gets a header block
	 * stamped with the current time. The host, group, file size, nucleus and instrument lines are
	 * fixed text, not experiment values.
	 */
	public static boolean writeRecord2BrukerFile(File brukerHistoryFile, ExpRecord record, boolean isNewFile) {
		OutputStreamWriter writer = null;
		try {
			ExpData expData = record.getExpData();
			StringBuilder sb = new StringBuilder();
			
			if (isNewFile) {
				// %tc prints the full date and time of the Date argument in the default locale's
				// form.
				sb.append("--------------------------------------------\n")
				  .append("----  IconNmr Accounting File\n")
				  .append("----\n")
				  .append(String.format("----  Created %tc\n", new Date()))
				  .append("--------------------------------------------\n\n");
			}
			
			// Each date line holds the formatted time and then the epoch milliseconds of the
			// matching Date, or a single space when that Date is null.
			sb.append("--------------------------------------------\n")
			  .append("#Login\n")
			  .append(String.format("  name: %s\n", expData.getUser()))
			  .append("  host: host\n")
			  .append("  group: 0\n")
			  .append(String.format("  date: %s %s\n", expData.getTimeOfStart(), expData.getCreateDate() == null ? " " : ("" + expData.getCreateDate().getTime())))
			  .append("--------------------------------------------\n")
			  .append("#Spectrometer: instr\n\n")
			  .append("--------------------------------------------\n")
			  .append("#Experiment\n")
			  .append(String.format("  nameOfExperiment: %s\n", expData.getExperiment()))
			  .append(String.format("  solvent: %s\n", expData.getSolvent()))
			  .append(String.format("  fileName: %s %s\n", expData.getDir(), expData.getUser()))
			  .append("  fileSizeAcq: 6000\n")
			  .append("  fileSizeProc: 32768\n")
			  .append("  NUCLEUS: H1\n")
			  .append("  INTRUM: WNMR-I-500MHz\n")
			  .append("#User Specific Info\n")
			  .append(String.format("  timeOfStart: %s %s\n", expData.getTimeOfStart(), expData.getStartTime() == null ? " " : ("" + expData.getStartTime().getTime())))
			  .append(String.format("  timeOfTermination: %s %s\n", expData.getTimeOfTermination(), expData.getEndTime() == null ? " " : ("" + expData.getEndTime().getTime())))
			  .append("--------------------------------------------\n")
			  .append("#Logout\n")
			  .append(String.format("  date: %s %s\n", expData.getTimeOfTermination(), expData.getEndTime() == null ? " " : ("" + expData.getEndTime().getTime())))
			  .append("--------------------------------------------\n\n");
			
			// Append mode adds each entry to the end of the file and creates the file if it does
			// not exist.
			writer = new OutputStreamWriter(new FileOutputStream(brukerHistoryFile, true), "utf-8");
			writer.write(sb.toString());
			writer.flush();
			return true;
		} catch (IOException e) {
			logger.error(e.getMessage());
			logger.error("failed to update bruker record");
			return false;
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
	}
	/**
	 * Uses the same naming rule as createNewFileAndSaveRecord, history_<count+1>_<yyyy-MM-dd>, and
	 * writes the first entry with its header block.
	 */
	public static boolean createBrukerFileAndSaveRecord(File newHistoryFile, ExpRecord record) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = formatter.format(new Date());
			int size = 1;
			if (newHistoryFile.listFiles().length != 0) {
				size = newHistoryFile.listFiles().length + 1;
			}
			String filename = "history_" + size + "_" + dateString;
			File targetPath = new File(newHistoryFile, filename);
			if (!targetPath.exists()) {
				targetPath.createNewFile();
			}
			return writeRecord2BrukerFile(targetPath, record, true);
		} catch (IOException e) {
			logger.error("Failed to get brukerfile of experiment history");
			return false;
		}
	}
	/**
	 * Reads a keyword text file line by line. USER, HOLDER and NAME set values that carry forward.
	 * Each EXPNO line starts a new ExpData with the current slot, user and name, and EXPERIMENT
	 * and TITLE fill in the current one. A missing file gives null; an error ends the read and
	 * returns the experiments already finished.
	 */
	public static List<ExpData> readTxtFile(String txtFilepath) {
		File txtFile = new File(txtFilepath);
		if (!txtFile.exists()) {
			return null;
		}

		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		List<ExpData> result = new LinkedList<ExpData>();
		try {
			fileReader = new FileReader(txtFile);
			bufferedReader = new BufferedReader(fileReader);
			String line = bufferedReader.readLine();
			String username = "";
			String folderame = "";
			String solvent = "";
			String slot= "";
			ExpData expData = null;
			while (line != null) {
				// Keywords are found with contains, so a line goes to the first branch whose
				// keyword appears anywhere in it. The value is the second space-separated token:
				// "USER u1" gives u1.
				if (line.contains("USER") && line.contains(" ")) {
					String[] lineItems = line.split(" ");
					username = lineItems[1].trim();
				} else if(line.contains("HOLDER") && line.contains(" ")) {
					String[] lineItems = line.split(" ");
					slot = lineItems[1].trim();
				} else if (line.contains("NAME") && line.contains(" ")) {
					String[] lineItems = line.split(" ");
					folderame = lineItems[1].trim();
				} else if (line.contains("EXPNO") && line.contains(" ")) {
					// An experiment is added to the result when the next EXPNO line starts; the
					// last one is added after the loop.
					if (expData != null) {
						result.add(expData);
					}
					// slot must already hold a number from a HOLDER line; an empty or non-numeric
					// slot throws and ends the read.
					expData = new ExpData(Integer.parseInt(slot));
					expData.setUser(username);
					expData.setName(folderame, false);
					String[] lineItems = line.split(" ");
					String expNo = lineItems[1].trim();
					expData.setExpno(expNo);
				} else if (line.contains("SOLVENT") && line.contains(" ")) {
					String[] lineItems = line.split(" ");
					solvent = lineItems[1].trim();
				} else if (line.contains("EXPERIMENT") && line.contains(" ")) {
					String[] lineItems = line.split(" ");
					String experiment = lineItems[1].trim();
					// The solvent is applied when the EXPERIMENT line is read, so a SOLVENT line
					// takes effect only if it comes before EXPERIMENT.
					expData.setExperiment(experiment);
					expData.setSolvent(solvent);
				} else if (line.contains("TITLE") && line.contains(" ")) {
					// The title keeps everything from the first space on, including that leading
					// space.
					String title = line.substring(line.indexOf(" "));
					expData.setTitle(title);
				}
				line = bufferedReader.readLine();
			}
			if (expData != null) {
				result.add(expData);
			}	
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		// The readers are closed outside a finally block, after the catch above has handled any
		// read error.
		try {
			if(fileReader != null){
				fileReader.close();
			}
			if (bufferedReader != null) {
				bufferedReader.close();
			}
		} catch (Exception e) {}
		return result;
	}

	/**
	 * File helpers for automation: reading setup files into holders, writing the
	 * HTML setup page and the history files.
	 */
  /**
   * parse the setup.txt to get experiments information
   * 
   * @param txtFilepath the setup.txt path
   * @return experiments informations, or null if the setup file holds an illegal entry
   */
  public static List<Holder> getHolderListFromFile(String txtFilepath) {
    // Holders are built in file order. Each SLOT line starts a Holder, and each EXPERIMENT or
    // TEMPLATE line turns the values set before it into one experiment of the current Holder. A
    // missing file gives an empty list and an invalid entry gives null. An exception stops reading
    // and returns the holders built so far.
    List<Holder> result = new LinkedList<Holder>();
    File txtFile = new File(txtFilepath);
    if (!txtFile.exists()) {
      logger.error("the setup file is not existed!");
      return result;
    }

    FileReader fileReader = null;
    BufferedReader bufferedReader = null;
    try {
      fileReader = new FileReader(txtFile);
      bufferedReader = new BufferedReader(fileReader);

      String line = bufferedReader.readLine();
      String username = "";
      String foldername = "";
      String solvent = "";
      String slot = "";
      String expNo = "";
      String params = "";
      boolean isSubmit = true;

      Holder holder = null;
      SetupExpData setUpExpData = null;
      ExpData expData = null;
      while (line != null) {
        // Only lines whose first character is '#' are comments; an indented '#' line is parsed
        // like any other.
        if (line.startsWith("#")) { // comment line
          line = bufferedReader.readLine();
          continue;
        }

        // Runs of whitespace collapse to single spaces, so the two-token checks below accept tabs
        // or repeated spaces: "SLOT\t  3 " becomes "SLOT 3".
        String lineStr = line.trim(); // remove space at beginning of line and ending of line
        String[] lineStrArr = lineStr.split("\\s+");// remove the redundant spaces
        String newLineStr = String.join(" ", lineStrArr);

        /************** New Setup File *******************/
        if (newLineStr.equals("End")) {
          // End stops reading, and any lines after it are ignored.
          break;
        } else if ((newLineStr.contains("USER") || newLineStr.contains("USERNAME"))
            && newLineStr.contains(" ")) {
          // The first branch whose test matches wins, and matching uses contains. "USERNAME u1" is
          // caught by the USER test; a value that contains an earlier keyword is sent to that
          // keyword's branch.
          String[] lineItems = newLineStr.split(" ");
          // Exactly two tokens are required, so a user name with spaces makes the whole file give
          // null.
          if (lineItems.length != 2) {
            logger.error("'USERNAME' in setup file '" + txtFile.getName() + "' is illegal!");
            UILogs.error("'USERNAME' in setup file '" + txtFile.getName() + "' is illegal!");
            return null;
          }
          username = lineItems[1].trim();
          // The user must already exist in the automation database.
          boolean userexisted = AutomationDBUtil.checkUserExist(username);
          if (!userexisted) {
            logger.error("User '" + username + "' in setup file '" + txtFile.getName()
                + "' does not exist.");
            UILogs.error("User '" + username + "' in setup file '" + txtFile.getName()
                + "' does not exist.");
            return null;
          }
        }
        /************** New Holder *******************/
        else if ((newLineStr.contains("HOLDER") || newLineStr.contains("SLOT"))
            && newLineStr.contains(" ")) {
          // A new SLOT resets every per-holder value, so a NO_SUBMIT, FILE or PARAMETERS from the
          // previous holder does not carry over.
          foldername = "";
          solvent = "";
          slot = "";
          expNo = "";
          params = "";
          isSubmit = true;

          String[] lineItems = newLineStr.split(" ");
          if (lineItems.length != 2) {
            logger.error("'SLOT' in setup file '" + txtFile.getName() + "' is illegal!");
            UILogs.error("'SLOT' in setup file '" + txtFile.getName() + "' is illegal!");
            return null;
          }
          slot = lineItems[1].trim();
          // A non-numeric slot throws NumberFormatException. The catch below then returns the
          // holders read so far instead of null.
          int slotNo = Integer.parseInt(slot);
          int currSlotNo = AutomationConfig.GetInstance().GetSlotQuantity();
          // A slot outside the configured range rejects the whole file: with 24 slots, 25 gives
          // null.
          if (slotNo < 1 || slotNo > currSlotNo) { // slot number range 1~currslotno
            logger.error("Slot number is out of range[1~" + currSlotNo + "] in setup file '"
                + txtFile.getName() + "'.");
            UILogs.error("Slot number is out of range[1~" + currSlotNo + "] in setup file '"
                + txtFile.getName() + "'.");
            return null;
          }

          holder = new Holder(slot);
          result.add(holder);

          // A USER line affects only holders started after it; an EXPERIMENT line sets the
          // holder's user again anyway.
          if (!username.isEmpty()) {
            holder.setUser(username);
          }
        }
        /************** Experiment Name *******************/
        else if ((newLineStr.contains("NAME") || newLineStr.contains("EXPNAME"))
            && newLineStr.contains(" ")) {
          String[] lineItems = newLineStr.split(" ");
          if (lineItems.length != 2) {
            logger.error("'EXPNAME' in setup file '" + txtFile.getName() + "' is illegal!");
            UILogs.error("'EXPNAME' in setup file '" + txtFile.getName() + "' is illegal!");
            return null;
          }
          foldername = lineItems[1].trim();
          // The name must pass AutomationUtil.validateName; a failing name rejects the whole file.
          IStatus status = AutomationUtil.validateName(foldername);
          if (!status.isOK()) {
            logger.warn("'EXPNAME' error in setup file '" + txtFile.getName() + "':"+ status.getMessage());
            UILogs.warn("'EXPNAME' error in setup file '" + txtFile.getName() + "':"+ status.getMessage());
            return null;
          }

        }
        /************** ExpNo *******************/
        else if ((newLineStr.contains("EXPNO") || newLineStr.contains("FILE"))
            && newLineStr.contains(" ")) {
          String[] lineItems = newLineStr.split(" ");
          if (lineItems.length != 2) {
            logger.error("'FILE' in setup file '" + txtFile.getName() + "' is illegal!");
            UILogs.error("'FILE' in setup file '" + txtFile.getName() + "' is illegal!");
            return null;
          }

          expNo = lineItems[1].trim();
          IStatus status = AutomationUtil.validateName(expNo);
          if (!status.isOK()) {
            logger.warn("'FILE' error in setup file '" + txtFile.getName() + "':" + status.getMessage());
            UILogs.warn("'FILE' error in setup file '" + txtFile.getName() + "':" + status.getMessage());
            return null;
          }
        }
        /************** Solvent *******************/
        else if (newLineStr.contains("SOLVENT") && newLineStr.contains(" ")) {
          String[] lineItems = newLineStr.split(" ");
          if (lineItems.length != 2) {
            logger.error("'SOLVENT' in setup file '" + txtFile.getName() + "' is illegal!");
            UILogs.error("'SOLVENT' in setup file '" + txtFile.getName() + "' is illegal!");
            return null;
          }

          solvent = lineItems[1].trim();

          // check solvent is valid
          List<String> solventList = AutomationConfig.GetInstance().loadSolventList();
          // The solvent must appear in the configured solvent list.
          if (!solventList.contains(solvent)) {
            logger.error(
                "Solvent '" + solvent + "' is not existed in setup file '" + txtFile.getName() + "'!");
            UILogs.error(
                "Solvent '" + solvent + "' is not existed in setup file '" + txtFile.getName() + "'!");
            return null;
          }

          // holder is null when a SOLVENT line comes before any SLOT line. The
          // NullPointerException is caught and the partial list returned; the same holds for the
          // other holder and experiment branches below.
          holder.setSolvent(solvent);
        }
        /************** Experiment *******************/
        else if ((newLineStr.contains("EXPERIMENT") || newLineStr.contains("TEMPLATE"))
            && newLineStr.contains(" ")) {
          String[] lineItems = newLineStr.split(" ");
          if (lineItems.length != 2) {
            logger.error("'TEMPLATE' in setup file '" + txtFile.getName() + "' is illegal!");
            UILogs.error("'TEMPLATE' in setup file '" + txtFile.getName() + "' is illegal!");
            return null;
          }

          String experiment = lineItems[1].trim();
          // Templates are reloaded before each check; a null experiment list lets any name
          // through.
          AutomationConfig.GetInstance().loadTemplates();
          List<String> tempList = AutomationConfig.GetInstance().getExperimentList();
          if (tempList != null && !tempList.contains(experiment)) {
            logger.error("Template '" + experiment + "' in setup file '" + txtFile.getName()
                + "' does not exist.");
            UILogs.error("Template '" + experiment + "' in setup file '" + txtFile.getName()
                + "' does not exist.");
            return null;
          }

          setUpExpData = new SetupExpData();

          // one startline includes only one setupExpData
          expData = new ExpData(Integer.parseInt(slot));
          // One EXPERIMENT line makes one SetupExpData around a new ExpData with the slot, user,
          // name and solvent read so far.
          expData.setUser(username);
          expData.setName(foldername, false);
          expData.setExperiment(experiment);
          expData.setSolvent(solvent);
          // FILE and PARAMETERS values are used by one experiment and then cleared. Name, solvent
          // and NO_SUBMIT stay in force for later experiments of the same holder.
          if (!expNo.isEmpty()) {
            expData.setExpno(expNo);
            expNo = "";
          }

          // 参数
          if (!params.isEmpty()) {
            // The parameter text is passed on as read after the PARAMETERS keyword.
            setUpExpData.setParams(params);
            params = "";
          }

          setUpExpData.setSubmit(isSubmit);
          setUpExpData.setExpData(expData);
          holder.setUser(username);
          holder.getSetupExpDatas().add(setUpExpData);
        }
        /************** Experiment Title *******************/
        else if (newLineStr.contains("TITLE") && newLineStr.contains(" ")) {
          // Several TITLE lines are joined with a space, and each part keeps the leading space
          // from substring: "TITLE a" and then "TITLE b" give " a  b". expData must already exist
          // from an EXPERIMENT line.
          String title = newLineStr.substring(newLineStr.indexOf(" "));
          if (expData.getTitle().isEmpty()) {
            expData.setTitle(title);
          } else {
            expData.setTitle(expData.getTitle() + " " + title);
          }
        }
        /************** DELETE *******************/
        else if (newLineStr.contains("DELETE")) {
          // DELETE, IMPORTED, METHOD and PRIORITY apply to the current holder; NIGHT and
          // START_TIME apply to its last experiment.
          holder.setDelete(true);
        }
        /************** IMPORTED *******************/
        else if (newLineStr.contains("IMPORTED")) {
          holder.setImported(true);
        }
        /************** METHOD *******************/
        else if (newLineStr.contains("METHOD") && newLineStr.contains(" ")) {
          // The method keeps the rest of the line, including the leading space.
          holder.setMethod(newLineStr.substring(newLineStr.indexOf(" ")));

        }
        /************** NIGHT *******************/
        else if (newLineStr.contains("NIGHT")) {
          setUpExpData.setNight(true);
        }
        /************** NO_SUBMIT *******************/
        else if (newLineStr.contains("NO_SUBMIT")) {
          // NO_SUBMIT affects only experiments defined after it within the same holder.
          isSubmit = false;
        }
        /************** PARAMETERS *******************/
        else if (newLineStr.contains("PARAMETERS")) {
          // PARAMETERS keeps the trimmed rest of the line and attaches it to the next EXPERIMENT
          // line.
          params = newLineStr.substring(newLineStr.indexOf(" ")).trim();
        }
        /************** PRIORITY *******************/
        else if (newLineStr.contains("PRIORITY")) {
          holder.setPriority(true);
        }
        /************** START_TIME *******************/
        else if (newLineStr.contains("START_TIME")) {
          // The start time keeps the rest of the line with its leading space and goes to the last
          // experiment built.
          String start_time = newLineStr.substring(newLineStr.indexOf(" "));
          setUpExpData.setStart_time(start_time);
        }

        line = bufferedReader.readLine();
      }
    } catch (Exception e) {
      logger.error(e.getMessage());
    } finally {
      try {
        if (fileReader != null)
          fileReader.close();
        if (bufferedReader != null)
          bufferedReader.close();
      } catch (Exception e) {
        logger.error(e.getMessage());
      }
    }
    return result;
  }

  /**
   * Writes the current experiment list as setup.html into the configured setup
   * directory, in the layout of the configured setup protocol.
   * 
   * @return false if the setup path is empty or the page could not be written, true otherwise
   */
  public static boolean saveSetupFile() {

    // The page is rebuilt on each call: the old file is deleted, then the header, one row per
    // experiment in slot order and the footer are written. "Protocol 1" gives a table with CSS
    // classes and a fixed run-status block. Any other protocol gives an HTML5 table with inline
    // styles. Text fields pass through escapeHtml.
    String setuppath = AutomationConfig.GetInstance().getHtmlSetupFile() + "/setup.html";
    if (AutomationConfig.GetInstance().getHtmlSetupFile().isEmpty()) {
      logger.error("setup path is empty!");
      return false;
    }

    File file = new File(setuppath);
    // Missing parent folders are created before writing.
    if (!file.getParentFile().exists()) {
      file.getParentFile().mkdirs();
    }

    // The old page is deleted before the new one is built, so a failed write leaves no page at
    // all.
    if (file.exists()) {
      file.delete();
    }

    FileOutputStream fileOutputStream = null;
    PrintStream printStream = null;
    try {
      StringBuilder s = new StringBuilder();
      if (AutomationConfig.GetInstance().getSetUpProtocol().equals("Protocol 1")) {
        // The run-status figures in this header are fixed text and are not computed from the
        // queue.
        s.append("<HTML>\n\t\t\t\t<HEAD>\n\t\t\t\t<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=iso-8859-1\">\n"
            + "\t\t\t\t<meta http-equiv=\"refresh\" content=\"300; URL=setup.html\">" + "\n\t\t\t\t<TITLE>IconNMR History List</TITLE>"
            + "\n\t\t\t\t<link href=\"iconnmr.css\" rel=\"stylesheet\" type=\"text/css\">\n\t\t\t\t</HEAD>"
            + "\n\t\t\t\t<BODY class=\"body\">\n"
            + "\t\t\t\t<h3><img src=\"icon.gif\" alt=\"Icon NMR logo\" width=340 height=73></h3>\n"
            + "\t\t\t\t<table>\n\t\t\t\t<tr>\n" + "\t\t\t\t<td colspan=2>IconNMR Automation Run Status:</td>\n"
            + "\t\t\t\t</tr>\n\t\t\t\t<tr>\n" + "\t\t\t\t<td>Day Experiments:</td>\n"
            + "\t\t\t\t<td>00:19</td>\n\t\t\t\t</tr>\n" + "\t\t\t\t<tr>\n" + "\t\t\t\t<td>Busy Until:</td>\n"
            + "\t\t\t\t<td>Thu 18:22</td>\n\t\t\t\t</tr>\n" + "\t\t\t\t<tr><td>Night Experiments:</td>\n"
            + "\t\t\t\t<td>00:00</td></tr>\n\t\t\t\t</table>\n\t\t\t\t");
        s.append("<BR>\n\t\t\t\t<TABLE border=\"0\" cellpadding=\"0\" cellspacing=\"0\" class=\"tblHistory\">"
            + "\n\t\t\t\t<CAPTION class=\"tblCaption\">Setup List </CAPTION>\n\t\t\t\t");
        s.append("<TR class=\"tblHtr\">\n"
            + "\t\t\t\t<TD class=\"tblH\">Holder</TD>\n"
            + "\t\t\t\t<TD class=\"tblH\">Status</TD>\n"
            + "\t\t\t\t<TD class=\"tblH\">Name</TD>\n"
            + "\t\t\t\t<TD class=\"tblH\">ExpNo</TD>\n"
            + "\t\t\t\t<TD class=\"tblH\">Experiment</TD>\n"
            + "\t\t\t\t<TD class=\"tblH\">User</TD>\n"
            + "\t\t\t\t<TD class=\"tblH\">Time</TD>\n"
            + "\t\t\t\t<TD class=\"tblH\">Title</TD>\n"
            + "\t\t\t\t</TR>\n");
      } else {
        s.append("<!DOCTYPE html>\n" + "<html lang=\"zh-CN\">\n" + "<head>\n" + "\t<meta HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n"
            + "\t<meta http-equiv=\"refresh\" content=\"300; URL=setup.html\">\n\t");
        s.append("<title>Automation Experiment List</title>\n\t");
        s.append("<style>\n"
            + "\t\tbody {\n"
            + "\t\t\tfont-family: 'Microsoft YaHei', sans-serif;\n"
            + "\t\t\tmargin: 20px;\n"
            + "\t\t}\n\t\t");
        s.append("table {\n"
            + "\t\t\tborder-collapse: collapse;\n"
            + "\t\t\twidth: 100%;\n"
            + "\t\t\tmargin-top: 20px;\n"
            + "\t\t}\n\t\t");
        s.append("th, td {\n"
            + "\t\t\tborder: 1px solid #ddd;\n"
            + "\t\t\tpadding: 8px;\n"
            + "\t\t\ttext-align: center;\n"
            + "\t\t}\n\t\t");
        s.append("th {\n"
            + "\t\t\tbackground-color: #4CAF50;\n"
            + "\t\t\tcolor: white;\n"
            + "\t\t\tcursor: pointer;\n"
            + "\t\t}\n\t\t");
        s.append("tr:nth-child(even) {\n"
            + "\t\t\tbackground-color: #f2f2f2;\n"
            + "\t\t}\n\t\t");
        s.append("caption {\n"
            + "\t\t\ttext-align: center;\n"
            + "\t\tcaption-side: top;\n"
            + "\t\t\tfont-weight: bold;\n"
            + "\t\t\tpadding: 10px;\n"
            + "\t\t}\n"
            + "\t</style>\n");
        s.append("</head>\n" + "<body>\n\t");
        s.append("<h3><img src=\"nmr.jpg\" alt=\"SpinStudioJ logo\" width=340 height=73></h3>\n\t");
        s.append("<table>\n"
            + "\t<CAPTION>Setup List </CAPTION>\n"
            + "\t\t<thead>\n"
            + "\t\t\t<tr>\n\t\t\t\t");

        s.append("<th>Slot</th>\n\t\t\t\t");
        s.append("<th>Status</th>\n\t\t\t\t");
        s.append("<th>Name</th>\n\t\t\t\t");
        s.append("<th>ExpNo</th>\n\t\t\t\t");
        s.append("<th>Experiment</th>\n\t\t\t\t");
        s.append("<th>User</th>\n\t\t\t\t");
        s.append("<th>Time</th>\n\t\t\t\t");
        s.append("<th>Title</th>\n\t\t\t");
        s.append("</tr>\n\t\t</thead>\n\t\t<tbody>\n");
      }

      // Rows follow the manager's slot and experiment order, the same order as the XML writers.
      for (int slotIndex = 0; slotIndex < AutoExpManager.getInstance().getSlotCount(); slotIndex++) {
        for (int expIndex = 0; expIndex < AutoExpManager.getInstance().getExpCount(slotIndex); expIndex++) {
          ExpData expData = AutoExpManager.getInstance().getExp(slotIndex, expIndex);

          if (AutomationConfig.GetInstance().getSetUpProtocol().equals("Protocol 1")) {
            s.append("<TR class=\"tblHtr\">\n" + "\t\t\t<TD class=\"holder\">" + expData.getSlot()
                + "</TD>\n");

            // status 0-1: available, 2-3: submitted, 4-10: running, 11: completed, 12: error
            if (expData.getStatus() == IAutomationConstants.EXP_STATUS_EDITABLE || expData.getStatus() == IAutomationConstants.EXP_STATUS_CANCELLED) {
              s.append("\t\t\t<TD class=\"tblAvailable\">Available</TD>\n");
            } else if (expData.getStatus() == IAutomationConstants.EXP_STATUS_SUBMITTED || expData.getStatus() == IAutomationConstants.EXP_STATUS_QUEUED) {
              s.append("\t\t\t<TD class=\"tblSubmitted\">Submitted</TD>\n");
            } else if (expData.getStatus() > IAutomationConstants.EXP_STATUS_QUEUED && expData.getStatus() < IAutomationConstants.EXP_STATUS_DONE) {
              s.append("\t\t\t<TD class=\"tblRunning\">Running</TD>\n");
            } else if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE) {
              s.append("\t\t\t<TD class=\"tblCompleted\">Completed</TD>\n");
            } else if (expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR) {
              s.append("\t\t\t<TD class=\"tblError\">Error</TD>\n");
            }

            // The ExpNo cell drops the .nmr suffix: "12.nmr" shows as 12. An expno without ".nmr"
            // makes indexOf give -1; substring then throws and the method returns false.
            s.append("\t\t\t<TD class=\"name\">" + escapeHtml(expData.getName()) + "</TD>\n"
                + "\t\t\t<TD class=\"expno\">" + escapeHtml(expData.getExpno().substring(0, expData.getExpno().indexOf(".nmr"))) + "</TD>\n"
                + "\t\t\t<TD class=\"exp\">" + escapeHtml(expData.getExperiment()) + "</TD>\n"
                + "\t\t\t<TD class=\"user\">" + escapeHtml(expData.getUser()) + "</TD>\n");
            // The time is shown only when both start and end dates are set; getExpTime turns the
            // stored seconds into HH:mm:ss.
            if (!expData.getStartDateString().isEmpty() && !expData.getEndDateString().isEmpty()) {
              s.append("\t\t\t<TD class=\"time\">" + getExpTime(expData.getExpTime()) + "</TD>\n");
            } else {
              s.append("\t\t\t<TD class=\"time\">" + "" + "</TD>\n");
            }
            s.append("\t\t\t<TD class=\"title\">" + escapeHtml(expData.getTitle()) + "</TD>\n"
                + "\t\t</TR>\n");
          } else {
            // This layout takes the status text from getStatusString and always fills the time
            // cell, even for experiments not yet run.
            s.append("\t\t\t<tr>\n"
                + "\t\t\t\t<td>" + expData.getSlot() + "</td>\n"
                + "\t\t\t\t");

            s.append("<td>" + expData.getStatusString() + "</td>\n"
                + "\t\t\t\t");
            s.append("<td>" + escapeHtml(expData.getName()) + "</td>\n"
                + "\t\t\t\t");
            s.append("<td>"
                + escapeHtml(expData.getExpno().substring(0, expData.getExpno().indexOf(".nmr")))
                + "</td>\n"
                + "\t\t\t\t");
            s.append("<td>" + escapeHtml(expData.getExperiment()) + "</td>\n"
                + "\t\t\t\t");
            s.append("<td>" + escapeHtml(expData.getUser()) + "</td>\n"
                + "\t\t\t\t");
            s.append("<td>" + getExpTime(expData.getExpTime()) + "</td>\n"
                + "\t\t\t\t");
            s.append("<td>" + escapeHtml(expData.getTitle()) + "</td>\n"
                + "\t\t\t</tr>\n");
          }
        }
      }

      // Only the HTML5 layout opened a tbody, so only that layout closes it.
      if (!AutomationConfig.GetInstance().getSetUpProtocol().equals("Protocol 1")) {
        s.append("</tbody>\n");
      }

      s.append("\t</TABLE>\n" + "</BODY>\n" + "</HTML>");

      // The file is opened at this point, so a failure while the string was being built leaves no
      // file at all.
      fileOutputStream = new FileOutputStream(setuppath);
      printStream = new PrintStream(fileOutputStream);

      // PrintStream built on a bare stream encodes with the platform default charset.
      printStream.println(s);

      fileOutputStream.flush();
      printStream.flush();
      return true;
    } catch (Exception e) {
      logger.error(e.getMessage());
    } finally {
      try {
        if (fileOutputStream != null) {
          fileOutputStream.close();
        }

        if (printStream != null) {
          printStream.close();
        }
      } catch (IOException e) {
        logger.error(e.getMessage());
      }
    }
    return false;
  }

  /**
   * Replaces the five characters that are special in HTML and XML with entities: a<b & "c" becomes
   * a&lt;b &amp; &quot;c&quot;. Characters are handled one at a time, so an existing entity is
   * escaped again rather than kept. Null returns null, which string concatenation prints as
   * "null". Also used for the attribute values in getAutomationListXmlStr.
   */
  private static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Turns seconds into HH:mm:ss, dropping whole days from the hour field: 3725 gives 01:02:05 and
   * 90000, one day and one hour, gives 01:00:00. times * 1000 is computed in int before widening,
   * so the input must stay below 2,147,484 seconds.
   */
  private static String getExpTime(int times) {
    long between = times * 1000;
    long day = between / (24 * 60 * 60 * 1000);
    long hour = (between / (60 * 60 * 1000) - day * 24);
    long min = ((between / (60 * 1000)) - day * 24 * 60 - hour * 60);
    long ss = (between / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

    // Negative seconds are clamped to 0: -5 gives 00:00:00.
    if (ss < 0) {
      ss = 0;
    }

    String expTime = (hour < 10 ? "0" + hour : hour)
        + ":" + (min < 10 ? "0" + min : min)
        + ":" + (ss < 10 ? "0" + ss : ss);
    return expTime;
  }

  /**
   * 保存history文件，当最后修改的history文件大小达到设置的最大值(MB)时新建history文件保存
   * 
   * @param expData
   * @param remark
   */
  public static boolean saveSetupHistoryFile(ExpData expData, String remark) {
    // Appends the entry to the newest file in the configured history folder. It starts a new file
    // named <MMMdd-yyyy>-<HHmm>-nmr.hist, built from the experiment's start time, when the folder
    // is empty or the newest file has reached getMaxFileSize megabytes. It returns true once a
    // path has been chosen, because write errors are only logged by the overload.
    String setuppath = AutomationConfig.GetInstance().getHtmlHistoryFile();
    if (setuppath.isEmpty()) {
      logger.error("History setup html path is empty!");
      return false;
    }
    File historyFile = new File(setuppath);
    // The history folder is created on first use.
    if (!historyFile.exists()) {
      historyFile.mkdirs();
    }

    File file = getLastModifyFile(historyFile);// 获取最后修改的文件
    if (file == null) {
      Date startData = expData.getStartTime();
      // The English locale keeps the month abbreviation independent of the system language.
      // getStartTime must not be null here, since format throws on null and nothing catches it.
      DateFormat df = new SimpleDateFormat("MMMdd-yyyy", Locale.ENGLISH);
      String datamoth = df.format(startData);
      DateFormat df2 = new SimpleDateFormat("HHmm");
      String time = df2.format(startData);
      String fileName = datamoth + "-" + time + "-nmr.hist";
      String setupPath = historyFile.getAbsolutePath() + "/" + fileName;
      saveSetupHistoryFile(expData, remark, true, setupPath);
    } else {
      if (file.exists() && file.isFile()) {
        long size = file.length();
        // The setting is in megabytes: 5 gives 5 * 1024 * 1024 = 5,242,880 bytes.
        long maxM = AutomationPrefManager.getInstance().getMaxFileSize() * 1024 * 1024;
        boolean isCreateNewFile = false;
        String histPath = file.getAbsolutePath();
        // A file at or above the limit is left as it is, and the entry goes to a new file named
        // after this experiment's start time.
        if (size >= maxM) {
          isCreateNewFile = true;
          Date nowData = expData.getStartTime();
          DateFormat df = new SimpleDateFormat("MMMdd-yyyy", Locale.ENGLISH);
          String datamoth = df.format(nowData);
          DateFormat df2 = new SimpleDateFormat("HHmm");
          String time = df2.format(nowData);
          String fileName = datamoth + "-" + time + "-nmr.hist";
          histPath = historyFile.getAbsolutePath() + "/" + fileName;
        }
        saveSetupHistoryFile(expData, remark, isCreateNewFile, histPath);
      }
    }

    return true;
  }

	/**
	 * Appends one comma-separated line, preceded by the protocol's comment header when
	 * isCreateNewFile is true. "Protocol 1" splits the start into date and time fields, writes
	 * tune, lock and shim as Y or S, and keeps only the time of the end. Other protocols write the
	 * full start and end strings and Y/N flags. Errors are logged and not reported to the caller.
	 */
	private static void saveSetupHistoryFile(ExpData expData, String remark, boolean isCreateNewFile, String setuppath) {
		FileWriter fwriter = null;
		try {
			StringBuilder setupText = new StringBuilder();
			// Append mode also creates the file when it is new, so the header lands at its top.
			fwriter = new FileWriter(setuppath, true);

			if (isCreateNewFile) {
				if (AutomationConfig.GetInstance().getSetUpProtocol().equals("Protocol 1")) {
					setupText.append(
							"#ICON-NMR 5.0.7 Protocol file from Automation\r\n"
									+ "#Format: All data in text format with individual items separated by ,\r\n"
									+ "#Data Order: Date Start_Time User Holder_Identifier Disk_Unit Data_Set_Name Experiment_No Experiment_Name\r\n"
									+ "#Status_Information for ATM Rotation Lock Shim Acquisition Processing Completion_Time Originator_Title Remarks SampleLoad TubeID AnalysisResult AnalysisMethod AnalysisOutput SBase SetupRow\r\n");
				} else {
					setupText.append(
							"#SpinStudioJ 3.1.3 Protocol file from Automation\r\n"
									+ "#Format: All data in text format with individual items separated by ,\r\n"
									+ "##Start_Time   End_Time  User  Slot  Data_Dir  Name    Experiment_No   Experiment  STM Shim Lock Gain Acquisition Processing Title Remark\r\n");
				}

			}

			String startData = expData.getStartDateString();
			String endData = expData.getEndDateString();

			if (AutomationConfig.GetInstance().getSetUpProtocol().equals("Protocol 1")) { // 数据格式按照P1设置
				// An empty start writes two empty fields so the columns still line up; otherwise
				// "D T" is split at its first space into D,T. The expno below drops its .nmr
				// suffix, as on the HTML page.
				if (startData.isEmpty())
					setupText.append(",,");
				else {
					setupText.append(startData.substring(0, startData.indexOf(" "))
							+ "," + startData.substring(startData.indexOf(" ") + 1));
				}

				//User,Holder_Identifier,Disk_Unit,Data_Set_Name,Experiment_No,Experiment_Name,ATM,Rotation,Lock,Shim,Acquisition,Processing
				setupText.append("," + expData.getUser() + "," + expData.getSlot() + ","
						+ expData.getDir() + "," + expData.getName() + ","
						+ expData.getExpno().substring(0, expData.getExpno().indexOf(".nmr"))
						+ "," + expData.getExperiment()
						+ "," + (expData.isTune() ? "Y" : "S") + ",S"
						+ "," + (expData.isLock() ? "Y" : "S")
						+ "," + (expData.isShim() ? "Y" : "S") + ",Y,Y,");
				// An empty end leaves one empty field; otherwise only the part after the first
				// space, the time, is kept.
				if (endData.isEmpty())
					setupText.append(",");
				else {
					setupText.append(endData.substring(endData.indexOf(" ") + 1) + ",");
				}

				//Originator_Title,Remarks,SampleLoad,TubeID,AnalysisResult,AnalysisMethod,AnalysisOutput,SBase,SetupRow
				setupText.append(expData.getTitle() + "," + remark + ",Y,,S,,,,\r\n");
			} else {
				setupText.append(startData
						+ "," + endData + "," + expData.getUser() + "," + expData.getSlot() + ","
						+ expData.getDir() + "," + expData.getName() + "," + expData.getExpno() + "," + expData.getExperiment()
						+ "," + (expData.isTune() ? "Y" : "N") + "," + (expData.isShim() ? "Y" : "N")
						+ "," + (expData.isLock() ? "Y" : "N") + "," + (expData.isGain() ? "Y" : "N") + ",Y,Y," + expData.getTitle() + "," + remark + "\r\n");
			}

			fwriter.write(setupText.toString());
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to save setup history file");
			autoLog.error("Failed to save setup history file");
		} finally {
			try {
				if (fwriter != null) {
					fwriter.flush();
					fwriter.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
	}

    /**
     * Writes a CSV whose header row is selectColumns joined by commas, then one row per record
     * with cells in the same order. The file is opened before the null checks, so a null record
     * list leaves an empty file. Errors are logged only.
     */
    public static void exportExp2CSV(String pathname, List<ExportParamInfo> records, List<String> selectColumns) {

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(pathname));

            if (records == null || pathname == null)
                return;

            // Header and data cells are joined with plain commas and are not quoted.
            String[] columnArr = selectColumns.toArray(new String[selectColumns.size()]);
            writer.write(String.join(",", columnArr));
            writer.newLine();

            String[] dataRows = new String[selectColumns.size()];
            for (ExportParamInfo record : records) {
                for (int j = 0; j < selectColumns.size(); j++) {
                    if (selectColumns.get(j).equals("User"))
                        dataRows[j] = record.getUserName();
                    else if (selectColumns.get(j).equals("Group"))
                        dataRows[j] = record.getGroupName();
                    else if (selectColumns.get(j).equals("Name")) {
                        // Name is the second-to-last path segment: /data/u1/sample1/1.nmr splits
                        // into "", data, u1, sample1, 1.nmr and gives sample1. A path with fewer
                        // than two segments gives an empty name.
                        String nmrFilePath = record.getNmrPath();
                        String[] pathArr = nmrFilePath.split("\\/");
                        String name = "";
                        if (pathArr.length >= 2) {
                            name = pathArr[pathArr.length - 2];
                        }
                        dataRows[j] = name;
                    } else if (selectColumns.get(j).equals("NMR Path"))
                        dataRows[j] = record.getNmrPath();
                    else if (selectColumns.get(j).equals("Solvent"))
                        dataRows[j] = record.getSolvent();
                    else if (selectColumns.get(j).equals("Start Time")) {
                        // Dates change from yyyy-MM-dd HH:mm:ss to dd/MM/yyyy HH:mm:ss. A date
                        // that does not parse becomes null, which String.join writes as "null".
                        String startTime = changeDateFormat(record.getStartTime());
                        dataRows[j] = startTime;
                    } else if (selectColumns.get(j).equals("Finish Time")) {
                        String endTime = changeDateFormat(record.getEndTime());
                        dataRows[j] = endTime;
                    } else if (selectColumns.get(j).equals("Total Time(s)")) {
                        // The H:M:S duration becomes seconds: 01:02:05 gives 3725.
                        int times = changeTimes2Second(record.getExpTimes());
                        dataRows[j] = String.valueOf(times);
                    } else if (selectColumns.get(j).equals("Experiment"))
                        dataRows[j] = record.getExperiment();
                    else if (selectColumns.get(j).equals("Price(Day)")) {
                        if (record.getDayPrice() == null)
                            dataRows[j] = "";
                        else
                            dataRows[j] = record.getDayPrice();
                    } else if (selectColumns.get(j).equals("Price(Night)")) {
                        if (record.getNightPrice() == null)
                            dataRows[j] = "";
                        else
                            dataRows[j] = record.getNightPrice();
                    }  else if (selectColumns.get(j).equals("Payment")) {
                        // Payment is Yes only for the value "1"; any other value, and null, gives
                        // No.
                        if (record.getIsPayment() == null)
                            dataRows[j] = "No";
                        else
                            dataRows[j] = record.getIsPayment().equals("1") ? "Yes" : "No";
                    } else if (selectColumns.get(j).equals("Payment Time")) {
                        if (record.getPayTime() == null)
                            dataRows[j] = "";
                        else
                            dataRows[j] = record.getPayTime();
                    } else if (selectColumns.get(j).equals("Charges")) {
                        if (record.getCharge() == null)
                            dataRows[j] = "";
                        else
                            dataRows[j] = record.getCharge();
                    }
                }
                writer.write(String.join(",", dataRows));
                writer.newLine();
            }
        } catch(Exception e) {
            logger.error("Failed to export accounting records.");
            logger.error(e.getMessage());
            autoLog.error(e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a header style with a bold 12-point font in the named face, solid fill in indexed
     * colour 50, and left alignment. Each call adds a new style and a new font to the workbook.
     */
    public static CellStyle getCellStyle(Workbook wb) {
        CellStyle style = wb.createCellStyle();
        Font font = wb.createFont();
        //设置字体
        font.setFontName("宋体");
        //设置字体大小
        font.setFontHeightInPoints((short)12);
        //设置粗体显示
        font.setBold(true);
        //设置填充颜色
        style.setFillForegroundColor((short) 50);
        //设置表格的显示样式为实显示
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        //设置左对齐
        style.setAlignment(HorizontalAlignment.LEFT);

        style.setFont(font);
        return style;
    }

	/**
	 * Builds the same <automation>, <slot> and <exp> layout as writeAutomationFile, but as a
	 * string with platform line separators and text attributes escaped by escapeHtml. It leaves
	 * out the group, nusflag, scheduled time and day/night attributes that the file writer stores.
	 * Returns an empty string if anything throws.
	 */
	public static String getAutomationListXmlStr() {
		try {
			String line = System.getProperty("line.separator");
			StringBuffer sBuffer = new StringBuffer(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + line);
			sBuffer.append("<automation>" + line);

			for (int slotIndex = 0; slotIndex < AutoExpManager.getInstance()
					.getSlotCount(); slotIndex++) {
				sBuffer.append("<slot number=\"" + (slotIndex + 1) + "\">"
						+ line);

				for (int expIndex = 0; expIndex < AutoExpManager.getInstance()
						.getExpCount(slotIndex); expIndex++) {
					ExpData expData = AutoExpManager.getInstance().getExp(
							slotIndex, expIndex);

					sBuffer.append("<exp");
					// code, status, dates, flags and exptime are written without escaping; the
					// user, path, title, script and parameter values are escaped.
					sBuffer.append(" code=\"" + expData.getCode() + "\"");
					sBuffer.append(" status=\"" + expData.getStatus() + "\"");
					sBuffer.append(" user=\"" + escapeHtml(expData.getUser()) + "\"");
					sBuffer.append(" createdate=\"" + expData.getCreateDateString() + "\"");
					sBuffer.append(" directory=\"" + escapeHtml(expData.getDir()) + "\"");
					sBuffer.append(" name=\"" + escapeHtml(expData.getName()) + "\"");
					sBuffer.append(" file=\"" + escapeHtml(expData.getExpno()) + "\"");
					sBuffer.append(" path=\"" + escapeHtml(expData.getPath()) + "\"");
					sBuffer.append(" solvent=\"" + escapeHtml(expData.getSolvent())
							+ "\"");
					sBuffer.append(" experiment=\""
							+ escapeHtml(expData.getExperiment()) + "\"");
					sBuffer.append(" title=\"" + escapeHtml(expData.getTitle()) + "\"");
					String instCtrl = (expData.getInstCtrl() ? "true" : "false");
					sBuffer.append(" instctrl=\"" + instCtrl + "\"");
					String isTune = expData.isTune() ? "true" : "false";
					sBuffer.append(" tune=\"" + isTune + "\"");
					String isShim = expData.isShim() ? "true" : "false";
					sBuffer.append(" shim=\"" + isShim + "\"");
					String isLock = expData.isLock() ? "true" : "false";
					sBuffer.append(" lock=\"" + isLock + "\"");
					String isGain = expData.isGain() ? "true" : "false";
					sBuffer.append(" gain=\"" + isGain + "\"");
					sBuffer.append(" shimflag=\""
							+ expData.getAfterGradShimFlags() + "\"");
					sBuffer.append(" dataprocflag=\""
							+ expData.getDataProcFlags() + "\"");
					sBuffer.append(" instctrlflag=\""
							+ expData.getInstCtrlFlags() + "\"");
					sBuffer.append(" startdate=\""
							+ expData.getStartDateString() + "\"");
					sBuffer.append(" enddate=\""
							+ expData.getEndDateString() + "\"");
					sBuffer.append(" exptime=\"" + expData.getExpTime() + "\"");
					sBuffer.append(" script=\""
							+ escapeHtml(expData.getScript()) + "\"");
					sBuffer.append(" target=\""
							+ escapeHtml(expData.getTarget()) + "\"");
					String reference1 = expData.isReference1() ? "true" : "false";
					sBuffer.append(" reference1=\""
							+ reference1 + "\"");
					String reference2 = expData.isReference2() ? "true" : "false";
					sBuffer.append(" reference2=\""
							+ reference2 + "\"");
					sBuffer.append(" exeScripAfter=\""
							+ escapeHtml(expData.getExeScripAfter()) + "\"");
					sBuffer.append(" scriptName=\""
							+ escapeHtml(expData.getScriptName()) + "\"");

					String isPriority = expData.isPriority() ? "true" : "false";
					sBuffer.append(" ispriority=\"" + isPriority + "\"");

					Map<String, String> expParams = expData.getParam();
					StringBuilder sb = new StringBuilder();
					if (expParams != null) {
						Set<Map.Entry<String, String>> entry = expParams.entrySet();
						int i = 1;
						for (Map.Entry<String, String> e : entry) {
							sb.append(e.getKey() + ":" + e.getValue());
							if( i++ != entry.size() )
								sb.append("|");
						}
					}
					// The parameter string is escaped as a whole after joining, and the closing
					// quote is added together with the tag end on the next step.
					sBuffer.append(" expparams=\"" + escapeHtml(sb.toString()));

					sBuffer.append("\" />" + line);
				}

				sBuffer.append("</slot>" + line);
			}

			sBuffer.append("</automation>");

			return sBuffer.toString();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		return "";
	}

	/**
	 * Returns the script text read by Py4jUtil, or null. A null path, or content that comes back
	 * null, also opens a warning dialog, which needs the SWT display thread.
	 */
	public static String readScriptContents(String path) {
		String scriptContent = null;
		if (path == null) {
			MessageDialog.openWarning(null, "Warning", "The file does not exist in the current directory!");
		} else {
			scriptContent = Py4jUtil.readScriptContents(path);
			if (scriptContent == null) {
				MessageDialog.openWarning(null, "Warning", path+"\r\n" +"The contents of the file are empty!");
			}
		}
		return scriptContent;
	}

    /**
     * Appends one tab-separated line per record, in the order user, name, start, end, seconds and
     * experiment, and creates the file if needed. A null or empty list only logs an error. Name
     * and time conversions follow exportExp2CSV.
     */
    public static void exportExpTimeFile(String targetPath, List<AccountingRecord> dataList) {
        FileWriter fwriter = null;
        try {
            if (dataList != null && !dataList.isEmpty()) {
                fwriter = new FileWriter(targetPath, true);
                StringBuffer sBuffer = new StringBuffer();
                for (AccountingRecord record : dataList) {
                    sBuffer.append(record.getUserName()).append("\t");
                    // Name is the second-to-last '/' segment of the nmr path, as in exportExp2CSV.
                    String nmrFilePath = record.getNmrpath();
                    String[] pathArr = nmrFilePath.split("\\/");
                    String name = "";
                    if (pathArr.length >= 2) {
                        name = pathArr[pathArr.length - 2];
                    }
                    sBuffer.append(name).append("\t");
                    String startTime = changeDateFormat(record.getStartTime());
                    sBuffer.append(startTime).append("\t");
                    String endTime = changeDateFormat(record.getEndTime());
                    sBuffer.append(endTime).append("\t");
                    int times = changeTimes2Second(record.getExpTimes());
                    sBuffer.append(times).append("\t");
                    sBuffer.append(record.getExperiment()).append("\n");
                }

                fwriter.write(sBuffer.toString());
            } else {
                String str = "dataList == null || dataList.isEmpty()";
                logger.error(str);
                autoLog.error(str);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            autoLog.error(e.getMessage());

            String str = "Failed to export experiment times!";
            logger.error(str);
            autoLog.error(str);
        } finally {
            try {
                if (fwriter != null) {
                    fwriter.flush();
                    fwriter.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
                autoLog.error(e.getMessage());
            }
        }
    }

    /**
     * Overwrites targetPath with one tab-separated line per record in selectColumns order, with no
     * header. The duration key here is "Total Time", and a null Payment gives an empty cell
     * instead of No. Every cell ends with a tab except Charges, so a row ending in Charges has no
     * trailing tab.
     */
    public static void exportExpTimeFile(String targetPath, List<ExportParamInfo> dataList, List<String> selectColumns) {
        FileWriter fwriter = null;
        try {
            if (dataList != null && !dataList.isEmpty()) {
                fwriter = new FileWriter(targetPath);
                StringBuffer sBuffer = new StringBuffer();
                for (ExportParamInfo record : dataList) {
                    for (String column : selectColumns) {
                        if (column.equals("User")) {
                            sBuffer.append(record.getUserName()).append("\t");
                        } else if (column.equals("Group")) {
                            sBuffer.append(record.getGroupName()).append("\t");
                        } else if (column.equals("Name")) {
                            String nmrFilePath = record.getNmrPath();
                            String[] pathArr = nmrFilePath.split("\\/");
                            String name = "";
                            if (pathArr.length >= 2) {
                                name = pathArr[pathArr.length - 2];
                            }
                            sBuffer.append(name).append("\t");
                        } else if (column.equals("NMR Path")) {
                            sBuffer.append(record.getNmrPath()).append("\t");
                        } else if (column.equals("Solvent")) {
                            sBuffer.append(record.getSolvent()).append("\t");
                        } else if (column.equals("Start Time")) {
                            String startTime = changeDateFormat(record.getStartTime());
                            sBuffer.append(startTime).append("\t");
                        } else if (column.equals("Finish Time")) {
                            String endTime = changeDateFormat(record.getEndTime());
                            sBuffer.append(endTime).append("\t");
                        } else if (column.equals("Total Time")) {
                            // The duration is written as whole seconds, e.g. 00:10:00 gives 600.
                            int times = changeTimes2Second(record.getExpTimes());
                            sBuffer.append(times).append("\t");
                        } else if (column.equals("Experiment")) {
                            sBuffer.append(record.getExperiment()).append("\t");
                        } else if (column.equals("Price(Day)")) {
                            if (record.getDayPrice() == null)
                                sBuffer.append("").append("\t");
                            else
                                sBuffer.append(record.getDayPrice()).append("\t");
                        } else if (column.equals("Price(Night)")) {
                            if (record.getNightPrice() == null)
                                sBuffer.append("").append("\t");
                            else
                                sBuffer.append(record.getNightPrice()).append("\t");
                        } else if (column.equals("Payment")) {
                            // Only the value "1" gives Yes.
                            if (record.getIsPayment() == null)
                                sBuffer.append("").append("\t");
                            else
                                sBuffer.append(record.getIsPayment().equals("1") ? "Yes" : "No").append("\t");
                        } else if (column.equals("Payment Time")) {
                            if (record.getPayTime() == null)
                                sBuffer.append("").append("\t");
                            else
                                sBuffer.append(record.getPayTime()).append("\t");
                        } else if (column.equals("Charges")) {
                            if (record.getCharge() == null)
                                sBuffer.append("").append("\t");
                            else
                                sBuffer.append(record.getCharge());
                        }
                    }
                    sBuffer.append("\n");
                }

                fwriter.write(sBuffer.toString());
            } else {
                String str = "dataList == null || dataList.isEmpty()";
                logger.error(str);
                autoLog.error(str);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            autoLog.error(e.getMessage());

            String str = "Failed to export experiment times!";
            logger.error(str);
            autoLog.error(str);
        } finally {
            try {
                if (fwriter != null) {
                    fwriter.flush();
                    fwriter.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
                autoLog.error(e.getMessage());
            }
        }
    }

    /**
     * Parses H:M:S into seconds: "01:02:05" gives 3725. An empty string, a value not in three
     * parts, or a part that does not parse gives 0. A null string throws inside the try and also
     * gives 0.
     */
    private static int changeTimes2Second(String expTimes) {
	    try {
            int times = 0;
            if (expTimes.isEmpty())
                return times;

            String[] timeArr = expTimes.split(":");
            if (timeArr.length != 3)
                return times;

            times = Integer.parseInt(timeArr[0])*60*60 + Integer.parseInt(timeArr[1])*60 + Integer.parseInt(timeArr[2]);
            return times;
        } catch (Exception e) {
	        logger.error(e.getMessage());

            String str = "Failed to change times!";
            logger.error(str);
            return 0;
        }
    }

	/**
	 * Creates a SAXBuilder with external general entities, external parameter entities and
	 * external DTD loading turned off. The folder history reader and the user-list reader use it.
	 */
	private static SAXBuilder createSAXBuilder() {
		SAXBuilder sb = new SAXBuilder();
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return sb;
	}

	/**
	 * Changes yyyy-MM-dd HH:mm:ss into dd/MM/yyyy HH:mm:ss; null or text that does not parse is
	 * logged and gives null.
	 */
	private static String changeDateFormat(String dateString) {
		try{
			SimpleDateFormat inSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat outSDF = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Date date = inSDF.parse(dateString);
			return outSDF.format(date);
		}catch(Exception e){
			logger.error(e.getMessage());
			return null;
		}
	}

	// 读取某目录下的全部实验计划文件
	public static List<ExpRecord> readExpHistoryRecordsFromFolder(String absolutePath) {
		
		// Reads every entry directly in the folder as a history XML and joins their records, with
		// the same defaults as readHistoryFileRecords. Files with another root or no records are
		// skipped. A record with a bad number, or a file that fails to parse, ends the whole read
		// and returns the records collected so far. An empty path, a missing folder or a path that
		// is not a folder gives an empty list.
		List<ExpRecord> records = new LinkedList<ExpRecord>();
		
		try {
			// A null path throws here and is caught below, which also gives an empty list.
			if(absolutePath.isEmpty()){
				return records;
			}
			File targetPath = new File(absolutePath);
			
			String dateString; 
			Date date, startdate, enddate;
			int status;
			String directory, filename, file, user, experiment, 
						  solvent, startTimeString, endTimeString,
						  userGroupName, shimFlags, dataProcFlags, 
						  nusFlags, instctrlFlags, remark, expType, isScheduledexp, 
						  scheduledTimeString, isShowScheduledTime, isDayTimeExp, isDayNightModeExp;
			boolean insCtrl, tune, lock, shim, gain;
			String title, code;
			Date scheduledTime;

			if (targetPath.exists() && targetPath.isDirectory()) {
				// 获取目录下的所有文件
				for (File filePath : targetPath.listFiles()) {
					
					// listFiles order depends on the file system, so records from different files
					// are not sorted.
					SAXBuilder sb = createSAXBuilder();
					Document doc = sb.build(filePath);
					Element root = doc.getRootElement();
					
					// A file with another root is skipped and the next file is read.
					if(!root.getName().trim().equals("history")) {
						logger.error(String.format("Automation history xml file's root node's name is wrong(%s)", root.getName()));
						continue;
					}
	
					List recordList = root.getChildren("record"); 
					// record节点
					if (recordList == null || recordList.isEmpty()) {
						continue;
					}
					// 遍历record节点
					Iterator recordItor = recordList.iterator();
					while (recordItor.hasNext()) {
						Element expItem = (Element) recordItor.next();
						code = expItem.getAttributeValue("code");
						if(code == null || code.isEmpty()){
							continue;
						}

							String numberValue = expItem.getAttributeValue("number");
							if(numberValue==null){
								logger.error("Automation history xml file's slot node has not attribute \"number\", jump to next item");
								// return, not continue: a bad number stops both the remaining
								// records and the remaining files.
								return records;
							}
							int number = 0;
							try{
								number = Integer.valueOf(numberValue);
							}catch(Exception e){
								logger.error(String.format("Automation history xml file's slot number can not be parsed, %s", e.getMessage()));
								return records;
							}
							if(number<1){
								logger.error(String.format("Automation history xml file's slot number is out of range(%d), jump to the next", number));
								return records;
							}
							
						// 创建时间
						dateString = expItem.getAttributeValue("createdate");

						date = null;
						if (dateString != null && !dateString.isEmpty()) {
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								date = formatter.parse(dateString);
							} catch (Exception e) {
								logger.error("parse expData date failed!" + e.getMessage());
								continue;
							}
						}

						// 实验开始时间
						startTimeString = expItem.getAttributeValue("startdate");
						startdate = null;
						if (startTimeString != null && !startTimeString.isEmpty()) {
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								startdate = formatter.parse(startTimeString);
							} catch (Exception e) {
								logger.error("parse expData start date failed!" + e.getMessage());
								continue;
							}
						}
						
						// 实验结束时间
						endTimeString = expItem.getAttributeValue("enddate");
						enddate = null;
						if (endTimeString != null && !endTimeString.isEmpty()) {
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								enddate = formatter.parse(endTimeString);
							} catch (Exception e) {
								logger.error("parse expData start date failed!" + e.getMessage());
								continue;
							}
						}
						
						// 样品状态(实验计划的状态)
						status = 0;
						String statusString = expItem.getAttributeValue("status");
						if(statusString == null){
							statusString = "0";
						}
						try{
							status = Integer.valueOf(statusString);
						}catch(Exception e){
							logger.error("invalid status value " + statusString);
						}
						
						// Bruker/Exp/Data/shimagent
						directory = expItem.getAttributeValue("directory");
						if (directory == null) {
							directory = "";
						}

						// 样品名称
						filename = expItem.getAttributeValue("name");
						if (filename == null) {
							filename = "";
						}

						// 数据文件名称
						file = expItem.getAttributeValue("file");
						if(file==null){
							file = "";
						}
						
						// 实验名称 10 trig2d.zg
						experiment = expItem.getAttributeValue("experiment");
						if(experiment==null){
							experiment = "";
						}

						// 溶剂 <CHCl3> CHCl3
						solvent = expItem.getAttributeValue("solvent");
						if(solvent==null){
							solvent = "";
						}
						
						// instctrl 是否测试环境温度
						insCtrl = false;
						String insCtrlValue = expItem.getAttributeValue("instctrl");
						if(insCtrlValue==null){
							insCtrlValue = "false";
						}
						insCtrl = Boolean.valueOf(insCtrlValue);
						
						// tune 是否调谐
						tune = false;
						String tuneValue = expItem.getAttributeValue("tune");
						if(tuneValue==null){
							tuneValue = "false";
						}
						tune = Boolean.valueOf(tuneValue);
						
						// lock 是否锁场
						lock = false;
						String lockValue = expItem.getAttributeValue("lock");
						if(lockValue==null){
							lockValue = "false";
						}
						lock = Boolean.valueOf(lockValue);
						
						// shim 是否匀场
						shim = false;
						String shimValue = expItem.getAttributeValue("shim");
						if(shimValue==null){
							shimValue = "false";
						}
						shim = Boolean.valueOf(shimValue);
						
						// gain 是否调整gain
						gain = false;
						String gainValue = expItem.getAttributeValue("gain");
						if(gainValue==null){
							gainValue = "false";
						}
						gain = Boolean.valueOf(gainValue);
						
						title = expItem.getAttributeValue("title");
						if(title==null){
							title = "";
						}
						
						user = expItem.getAttributeValue("user");
						if(user==null){
							user = "";
						}
						
						userGroupName = expItem.getAttributeValue("group");
						if(userGroupName==null){
							userGroupName = "";
						}
						
						shimFlags = expItem.getAttributeValue("shimflag");
						if(shimFlags==null){
							shimFlags = "false";
						}
						
						dataProcFlags = expItem.getAttributeValue("dataprocflag");
						if(dataProcFlags==null){
							dataProcFlags = "";
						}
						
						nusFlags = expItem.getAttributeValue("nusflag");
						if(nusFlags==null){
							nusFlags = "";
						}
						
						instctrlFlags = expItem.getAttributeValue("instctrlflag");
						if(instctrlFlags==null){
							instctrlFlags = "";
						}
						
						remark = expItem.getAttributeValue("remark");
						if(remark==null){
							remark = "";
						}
						
						expType = expItem.getAttributeValue("exptype");
						if(expType==null){
							expType = "0";
						}
						
						isScheduledexp = expItem.getAttributeValue("isScheduledexp");
						if(isScheduledexp==null){
							isScheduledexp = "false";
						}
						
						scheduledTimeString = expItem.getAttributeValue("scheduledtime");
						scheduledTime = null;
						if (scheduledTimeString != null && !scheduledTimeString.isEmpty()) {
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								scheduledTime = formatter.parse(scheduledTimeString);
							} catch (Exception e) {
								logger.error("parse expData scheduled time failed!" + e.getMessage());
								continue;
							}
						}
						
						isShowScheduledTime = expItem.getAttributeValue("isshowscheduledtime");
						if(isShowScheduledTime==null){
							isShowScheduledTime = "false";
						}
						
						isDayTimeExp = expItem.getAttributeValue("isdaytimeexp");
						if(isDayTimeExp==null){
							isDayTimeExp = "true";
						}
						
						isDayNightModeExp = expItem.getAttributeValue("isdaynightmodeexp");
						if(isDayNightModeExp==null){
							isDayNightModeExp = "false";
						}

						// 封装成ExpData对象
						ExpData expData = new ExpData(	number, 			   status, 			    user, 
																		date, 				    directory, 	    filename, 
																		file,  				"/", 	 solvent, 
																		experiment,	insCtrl, 		   tune,
																		shim, 			   lock, 	 gain, 
																		title, 				shimFlags,	 dataProcFlags, 
																		instctrlFlags, startdate, enddate, 
 																	  code);
						
						// The group name maps back to an id; an unknown name gives an empty id.
						UserGroup userGroup = UserUtils.getUserGroupByGroupName(userGroupName);
						expData.setUserGroupId(userGroup==null?"":userGroup.getId());
						expData.setNusFlags(nusFlags);
						
						expData.setScheduledTime(scheduledTime);
						expData.setDayTimeExp(Boolean.valueOf(isDayTimeExp));
						expData.setDayNightModeExp(Boolean.valueOf(isDayNightModeExp));
	
						ExpRecord record = new ExpRecord();
						record.setExpData(expData);
						record.setRemark(remark);
						// An exptype that is not an integer throws and ends the read through the
						// outer catch.
						record.setExpType(Integer.parseInt(expType));
						
						records.add(record);
					}
				}
				return records;
			}
			return records;
		} catch (Exception e) {
			logger.error("Failed to read history record of automatic expriment.");
			return records;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	//							导出全部实验计划记录到Excel																	//
	//					大文件处理：1)xlsx格式   2)SXSSFWorkbook														//
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void exportExpList2Excel(String pathname, List<ExpRecord> records) {
		
		// Writes the records into a sheet named Experiment Records. When pathname already holds a
		// workbook, that sheet is replaced and the other sheets are kept. A new .xls file uses an
		// HSSF workbook; a new .xlsx uses an in-memory XSSF workbook below 1000 records and a
		// streaming SXSSF one from 1000 records on. Any other extension leaves book null and the
		// export ends in the catch.
		Workbook book = null;
		OutputStream os = null;
		try {
			if (pathname != null) {
				// fileType is the text from the last dot on, e.g. ".xlsx"; a path without a dot
				// throws StringIndexOutOfBoundsException, which is caught below.
				String fileType = pathname.substring(pathname.lastIndexOf("."), pathname.length());
				
				// The setting is static, so the inflate-ratio check stays off for every later POI
				// zip read in this JVM, not only this file.
				ZipSecureFile.setMinInflateRatio(-1.0d); // 无阀值
				File pathFile = new File(pathname);
				if(pathFile.exists()) {
					// The input stream is closed once the existing workbook has been loaded.
					try (InputStream in = new FileInputStream(pathFile)) {
						book = WorkbookFactory.create(in);
					}
				} else{
					// The extension is matched ignoring case and surrounding spaces.
					// records.size() is read for a new .xlsx file, so records must not be null
					// there.
					if(".xls".equals(fileType.trim().toLowerCase())) {
						book = new HSSFWorkbook();
					} else if (".xlsx".equals(fileType.trim().toLowerCase())) {
						// 大文件改用SXSSFWorkbook
						if(records.size()<1000)
							book = new XSSFWorkbook();
						else
							book = new SXSSFWorkbook(); // XSSFWorkbook() is for .xlsx  
					}
				}

			}
			if (records != null && pathname != null) {
				List<ExpRecord> dataList = records;
				CellStyle style = getCellStyle(book);
				int sheetIndex = book.getSheetIndex("Experiment Records");
				if (sheetIndex >= 0) {
					book.removeSheetAt(sheetIndex);
				}
				Sheet sheet = book.createSheet("Experiment Records");

				//第一行，列头
				Row row = sheet.createRow(0);
				
				List<String> headList = new LinkedList<String>();
				headList.add("User");
				headList.add("Experiment");
				headList.add("Start Time");
				headList.add("Finish Time");
				headList.add("Time");

				// generate the first line, means colomn header
				for (int cellnum = 0; cellnum < headList.size(); cellnum++) {

					// Every width branch sets 5 * 1024 = 5120 units of 1/256 character, which is
					// 20 characters. Only the five header columns get a width.
					Cell cell = row.createCell(cellnum);
					cell.setCellStyle(style);
					cell.setCellValue(headList.get(cellnum));

					// 设置列宽
					if(cellnum == 0 || cellnum == 1 || cellnum == 5 || cellnum == 6 || cellnum == 7 || cellnum == 9) 
	        {
	            sheet.setColumnWidth(cellnum, 5 * 1024);// 定义列宽
	        }
	        else if(cellnum == 2)
	        {
	            sheet.setColumnWidth(cellnum, 5 * 1024);
	        }
	        else
	        {
	        		sheet.setColumnWidth(cellnum, 5 * 1024);
	        }
	    }

				
				// A single wrap-text style object is shared by every data cell.
				CellStyle cs = book.createCellStyle();
				cs.setWrapText(true);
				// generate the row data
				for (int i = 0; i < dataList.size(); i++) {
					// Data starts at row 1, under the header row.
					Row rowdata = sheet.createRow(i + 1);

					ExpRecord record = dataList.get(i);
					List<String> values = record.getExportColumnValues();
					
					for (int j = 0; j < values.size(); j++) {
						Cell celldata = rowdata.createCell(j);
						// Every value is stored as a string cell.
						celldata.setCellType(CellType.STRING);

						celldata.setCellValue(values.get(j));

						celldata.setCellStyle(cs);

					}
				}

				// generate the output file
				File file = new File(pathname);
				os = new FileOutputStream(file);
				os.flush();
				book.write(os);
				os.close();
				
				logger.info("Successed to export experiment records!");
				autoLog.info("Successed to export experiment records!");
				NMRLog.info("Successed to export experiment records!");
			}
		} catch (Exception e) {
			logger.error("Failed to export accounting records.");
			NMRLog.error("Failed to export experiment records.");
			logger.error(e.getMessage());
			autoLog.error(e.getMessage());
			e.printStackTrace();
		} finally {
			if(os!=null){
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// dispose removes the temporary files in which an SXSSF workbook keeps flushed rows.
			if(book!=null){
				try {
					if(book instanceof SXSSFWorkbook) {
						((SXSSFWorkbook) book).dispose();
					}
					book.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	//              				读取用户名Xml                                   //
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static List<String> readUserInfoFromBrukerXml(File userFile){
		// Reads a <Configuration><Users> XML and returns one "Username|email" string per child.
		// The email is the trimmed text of EmailAddress/Item and is blanked unless it contains '@'
		// and ends in .cn or .com. A missing file, a wrong root, a missing or empty Users element,
		// or a user without EmailAddress gives null. An EmailAddress without Item throws and also
		// gives null.
		try{
			if(userFile== null || !userFile.exists()){
				logger.error("The file of user information is not existed!");
				autoLog.error("The file of user information is not existed!");
				UILogs.error("The file of user information is not existed!");
				return null;
			}
			SAXBuilder sb = createSAXBuilder();
			Document doc = sb.build(userFile);
			Element root = doc.getRootElement();
			
			if (!root.getName().trim().equals("Configuration")) {
				logger.error("Incorrect file content!");
				autoLog.error("Incorrect file content!");
				UILogs.error("Incorrect file content!");
				return null;
			}
			
			Element usersItem = root.getChild("Users");
			if (usersItem == null) {
				logger.error("Incorrect file content!");
				autoLog.error("Incorrect file content!");
				UILogs.error("Incorrect file content!");
				return null;
			}
			
			List<?> userItemList = usersItem.getChildren();
			if (userItemList == null || userItemList.isEmpty()){
				logger.error("userItemList == null || userItemList.isEmpty()");
				autoLog.error("userItemList == null || userItemList.isEmpty()");
				return null;
			}
			
			List<String> userList = new ArrayList<String>();
			Iterator<?> userItor = userItemList.iterator();
			while(userItor.hasNext()){
				StringBuffer sBuffer = new StringBuffer();
				Element userItem = (Element) userItor.next();
				if (userItem == null){
					logger.error("userItem == null");
					return null;
				}
				
				//获取Username
				String userName = userItem.getAttributeValue("Username");
				
				//获取邮箱
				String email;
				Element emailItem = userItem.getChild("EmailAddress");
				
				if (emailItem == null){
					logger.error("emailItem == null");
					return null;
				}
				
				// getChildTextTrim returns null when Item is absent; the endsWith call then throws
				// into the catch.
				email = emailItem.getChildTextTrim("Item");
				
				// 只允许设置 .cn和.com两种后缀, 且必须包含@
				if(!((email.endsWith(".cn")||email.endsWith(".com"))&&email.contains("@")))
					email = "";
				
				// A blanked email still leaves the separator, as in "u1|". String.split drops the
				// trailing empty part, so the importer sees one element for that user.
				sBuffer.append(userName+"|"+email);
				userList.add(sBuffer.toString());
			}
			return userList;
		}catch(Exception e){
			logger.error(e.getMessage());
			logger.error("Failed to read user information!");
			return null;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	//              				读取实验信息Excel                                  //
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static List<String> readExpInfoFromExcel(String filePath, List<String> headList, List<String> rowList) {
		// Reads the first sheet. Row 0 fills headList with its non-empty string cells, and each
		// later row becomes one '*'-joined string of its cells up to the header count;
		// getValiedData then keeps only well-formed rows. headList and rowList belong to the
		// caller and are filled in place. A missing Holder, Name, Experiment or Solvent header
		// gives null; an empty result or an exception returns the raw rowList.
		try {

			Workbook workbook = WorkbookFactory.create(new File(filePath));
			Sheet sheet = workbook.getSheetAt(0);

			// 代表一行的字符串
			for (Row row : sheet) {
				StringBuffer sBuffer = new StringBuffer("");
				// 遍历所有单元格，读取单元格
				for (Cell cell : row) {
					// 第一行为列头
					if (row.getRowNum() == 0) {
						// Header cells are read as strings; a numeric header cell throws, and the
						// rows read so far are returned.
						if (!cell.getStringCellValue().isEmpty()) {
							headList.add(cell.getStringCellValue());
						}
						continue;
					}

					// Cells to the right of the last header end the row.
					if (cell.getColumnIndex() >= headList.size()) {
						break;
					}

					// Blank cells and unhandled types become the literal "null", which
					// getValiedData treats as empty. Cells that were never created are skipped by
					// the iterator, so such a row has fewer parts and fails the length check
					// later.
					String cellValue = "null";
					switch (cell.getCellType()) {
					case NUMERIC:
						// Numbers arrive as doubles, so 3 becomes "3.0"; Holder and No. are turned
						// back into integers in getValiedData.
						cellValue = String.valueOf(cell.getNumericCellValue());
						break;
					case STRING:
						cellValue = cell.getStringCellValue();
						break;
					case FORMULA:
						cellValue = cell.getCellFormula();
						break;
					case BLANK:
						cellValue = "null";
						break;
					case BOOLEAN:
						cellValue = String.valueOf(cell.getBooleanCellValue());
						break;
					default:
						break;
					}

					// '*' separates the cells, so a cell that contains '*' adds a part and its row
					// fails the length check later.
					if (!(sBuffer.toString().isEmpty())) {
						sBuffer.append("*");
					}
					sBuffer.append(cellValue);
				}

				if (!sBuffer.toString().isEmpty()) {
					rowList.add(sBuffer.toString());
				}
			}
			// The workbook is closed only on this path; the catch below returns without closing
			// it.
			workbook.close();

			if (headList.isEmpty() || rowList.isEmpty()) {
				logger.error("headList.isEmpty() || cellList.isEmpty()");
				return rowList;
			}

			if(!headList.contains("Holder") || !headList.contains("Name") || !headList.contains("Experiment") || !headList.contains("Solvent")){
				logger.warn("The imported file format is incorrect.");
				return null;
			}
			
			return getValiedData(headList, rowList);

		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			return rowList;
		}
	}

	/**
	 * Keeps rows whose '*' part count equals the header count and whose Holder, Name, No., Solvent
	 * and Experiment cells are present and not "null". Holder and No. become integers, e.g. "3.0"
	 * becomes "3"; other columns pass through unchanged. A parse failure ends the loop and returns
	 * the rows kept so far.
	 */
	private static List<String> getValiedData(List<String> headList,List<String> rowList) {
		if (headList.isEmpty() || rowList.isEmpty()) {
			logger.error("headList.isEmpty() || rowList.isEmpty()");
			return rowList;
		}
		
		List<String> newRowList = new LinkedList<String>();
		try{
			for (String cellRow : rowList) {
				// split drops trailing empty parts, so a row whose last cell is an empty string
				// has one part too few and is skipped.
				String[] cellArr = cellRow.split("\\*");
				
				//格式校验
				//核对表头与每行数据的信息对应
				if(cellArr.length != headList.size()){ 
					continue;
				}
				// 是否中断循环（判断是否为空行）
				boolean isBreak = false;
				
				StringBuffer buffer = new StringBuffer("");
				for(int i=0; i<headList.size(); i++){
					String headStr = headList.get(i);
					String cellStr = cellArr[i];
					
					if(i!=0)
						buffer.append("*");
					
					//设定不能为空项，若为空，则认定该行数据为无效数据，中断循环
					if( !(headStr.equalsIgnoreCase("Holder")  ||  
								 headStr.equalsIgnoreCase("Name")  ||
								 headStr.equalsIgnoreCase("No.")   ||
								 headStr.equalsIgnoreCase("Solvent") || 
								 headStr.equalsIgnoreCase("Experiment"))){
						// Columns that are not required are copied as they are, including "null".
						buffer.append(cellStr);
						continue;
					}
					
					// One empty required cell drops the whole row.
					if(cellStr==null||cellStr.isEmpty()||cellStr.equals("null")){
						isBreak = true; //设置是否中断标志
						break;
					}
					
					if (headStr.equalsIgnoreCase("Holder")||headStr.equalsIgnoreCase("No.")) {
						// The cast truncates toward zero, so "3.7" becomes 3; text that is not a
						// number throws and ends the loop.
						int value = (int)Double.parseDouble(cellStr);
						cellStr = String.valueOf(value);
					}
					buffer.append(cellStr);
				}
						
				if(isBreak)
					continue;
				
				if(!buffer.toString().isEmpty())
					newRowList.add(buffer.toString());
			}
			
			return newRowList;
			
	  }catch(Exception e){
		  logger.error(e.getMessage());
		  logger.error("Failed to get valid experiment data!");
		  autoLog.error("Failed to get valid experiment data!");
		  return newRowList;
		}
	}

	  /////////////////////////////////////////////////////////////////////////////////
	  //  查询指定目录下具有相同base name的文件                                                                               //
	  //  输入：目录绝对路径                                          //
	  //                   String                                                     //
	  //  输出：Map<String, List<File>>                                  //
	  /////////////////////////////////////////////////////////////////////////////////
	  public static Map<String, List<File>> findSameBaseFiles(String directoryPath) {
	        // 使用 HashMap 来存储文件及其基本名称
	        Map<String, List<File>> fileGroups = new HashMap<>();

	        // Walks the directory tree recursively and groups regular files by name without the
	        // last extension: a.txt and sub/a.csv share base a, and a.tar.gz has base a.tar. Only
	        // groups of two or more files are returned. A name like .cfg has an empty base. An
	        // IOException from the walk is printed, and the groups found so far are still filtered
	        // and returned.
	        try (Stream<Path> paths = Files.walk(Paths.get(directoryPath))) {
	            paths.filter(Files::isRegularFile)
	                 .forEach(path -> {
	                     File file = path.toFile();
	                     String fileName = file.getName();
	                     int dotIndex = fileName.lastIndexOf('.');
	                     String baseName = (dotIndex == -1) ? fileName : fileName.substring(0, dotIndex);
	                     fileGroups.computeIfAbsent(baseName, k -> new ArrayList<>()).add(file);
	                 });
	        } catch (IOException e) {
	            e.printStackTrace();
	        }

	        // 过滤出有多个文件的 base name
	        return fileGroups.entrySet().stream()
	                         .filter(entry -> entry.getValue().size() > 1)
	                         .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	    }

	
	/**
	 * export the user information to file
	 * and can also export the empty file.
	 * @param filePath
	 * @return
	 */
	public static boolean exportUsers2File(String filePath) {
		// Builds the configuration XML by string concatenation: a Configuration root with version
		// and date, then General_Roles, General_Users, Automation_Roles and Automation_Users read
		// from the database. It writes the result with FileWriter. importSSJFile reads the same
		// element and attribute names back, so a name changed here must change there too.
		if(null == filePath || filePath.isEmpty()) {
			logger.error("null == filePath || filePath.isEmpty()");
			return false;
		}
		FileWriter fileWriter = null;
		try {
			String line = System.getProperty("line.separator");
			StringBuffer sBuffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+line);
			sBuffer.append("<Configuration Version=\""+NmrGlobal.getInstance().getVersion()+"\" Date=\""+AutomationUtil.changeDate2String(new Date())+"\" >"+line);
			
			//--------------------------------------------------
			//General Roles
			//--------------------------------------------------
			sBuffer.append("\t<General_Roles>"+line);
			// All database lookups happen before any writing; a failure anywhere returns false
			// without creating the file.
			List<Role> generalRoles = AutomationDBUtil.getGeneralRoles();
			Map<String,String> generalRolesMap = AutomationDBUtil.getGeneralRolesMap();
			List<User> generalUsers = AutomationDBUtil.getGeneralUsers();
			Map<String,String> groups = AutomationDBUtil.getUserGroupMap();
			
			if(null != generalRoles && !generalRoles.isEmpty()) {
				Map<String, String> generalPermis =  AutomationDBUtil.getGeneralPermis();
				for (Role generalRole : generalRoles) {
					sBuffer.append("\t\t<Role name=\""+generalRole.getRoleName()+"\" description=\""+generalRole.getRoleDesc()+"\">"+line);
					sBuffer.append("\t\t\t<Permissions>"+line);
					
					// A role stores its permissions as a comma-separated id list. Every known
					// permission is listed, with Enable true when its id is in that list.
					List<String> permisIdList =  Stream.of(generalRole.getPermissions().split(",")).collect(Collectors.toList());
					for (String permisName : generalPermis.keySet()) {
						String permisId = generalPermis.get(permisName);
						boolean enable = permisIdList.contains(permisId);
						sBuffer.append("\t\t\t\t<Item Comment=\""+permisName+"\" Enable=\""+enable+"\"/>"+line);
					}
					
					sBuffer.append("\t\t\t</Permissions>"+line);
					sBuffer.append("\t\t</Role>"+line);
				}
			}
			
			sBuffer.append("\t</General_Roles>"+line);
			
			//--------------------------------------------------
			//General Users
			//--------------------------------------------------
			sBuffer.append("\t<General_Users>"+line);
			
			if(null != generalUsers && !generalUsers.isEmpty()) {
				for (User generalUser : generalUsers) {
					sBuffer.append("\t\t<User RealName=\""+generalUser.getRealName()+"\" loginName=\""+generalUser.getLoginName()+"\" ");
					sBuffer.append("UserGroup=\""+groups.get(generalUser.getGroupId())+"\" ");
					sBuffer.append("Password=\""+generalUser.getPassword()+"\" ");
					
					String roleName = "";
					String roleId = generalUser.getRoleid();
					// roleid is split on commas and each id is turned into its role name; ids with
					// no known role are dropped.
					String[] roleIdArr = roleId.split(",");
					for (int i = 0; i < roleIdArr.length; i++) {
						if(generalRolesMap.containsKey(roleIdArr[i])) {
							if(i == roleIdArr.length - 1) {
								roleName += generalRolesMap.get(roleIdArr[i]);
							}else {
								roleName += generalRolesMap.get(roleIdArr[i]) + ",";
							}
						}
					}
					sBuffer.append("Role=\""+roleName+"\" ");
					
					sBuffer.append("OSAccount=\""+generalUser.getOsAccount()+"\" ");
					sBuffer.append("DataDirectory=\""+generalUser.getDataDir()+"\" ");
					
					// Flags stored as "1" are written as true and any other value as false; a null
					// flag throws and aborts the export.
					boolean dataEncryption = generalUser.getDataEncryption().equals("1");
					sBuffer.append("DataEncryption=\""+dataEncryption+"\" ");
					
					sBuffer.append("EncryptionKey=\""+generalUser.getNmrfilePasswd()+"\" ");
					sBuffer.append("EsignMeanings=\" \" ");
					sBuffer.append("DataPrivacy=\""+generalUser.isDateDirExclusive()+"\" ");
					sBuffer.append("AllowedRoles=\""+generalUser.getDirAccessRoles()+"\" ");
					
					boolean isLocked = generalUser.getIsLocked().equals("1");
					sBuffer.append("isLocked=\""+isLocked+"\" ");
					
					sBuffer.append(" />"+line);
				}
			}
			
			sBuffer.append("\t</General_Users>"+line);
			
			//--------------------------------------------------
			//Automation Roles
			//--------------------------------------------------
			List<com.solrotra.nmr.database.H2.bean.automation.Role> autoRoles = AutomationDBUtil.getRoleList();
			List<com.solrotra.nmr.database.H2.bean.automation.User> autoUsers = AutomationDBUtil.getUserList();

			List<String> allExpList = AutomationConfig.GetInstance().getExperimentList();
			Map<String,String> autoRoleMap = AutomationDBUtil.getRoleMap();
			sBuffer.append("\t<Automation_Roles>"+line);
			if(null != autoRoles && !autoRoles.isEmpty()) {
				for (com.solrotra.nmr.database.H2.bean.automation.Role autoRole : autoRoles) {
					sBuffer.append("\t\t<Role name=\""+autoRole.getRoleName()+"\" description=\""+autoRole.getRoleDesc()+"\">"+line);
					sBuffer.append("\t\t\t<Permissions>"+line);
					
					sBuffer.append("\t\t\t\t<Item Comment=\"Perference\" Enable=\""+autoRole.isEnablePerference()+"\" />"+line);
					sBuffer.append("\t\t\t\t<Item Comment=\"Take Priority\" Enable=\""+autoRole.isEnablePriority()+"\" />"+line);
					sBuffer.append("\t\t\t\t<Item Comment=\"Delete experiments\" Enable=\""+autoRole.isEnableDelExps()+"\" />"+line);
					sBuffer.append("\t\t\t\t<Item Comment=\"Clear Done\" Enable=\""+autoRole.isEnableClearDone()+"\" />"+line);
					sBuffer.append("\t\t\t\t<Item Comment=\"Start All Experiments\" Enable=\""+autoRole.isStartAllExps()+"\" />"+line);
					sBuffer.append("\t\t\t\t<Item Comment=\"Stop All Experiments\" Enable=\""+autoRole.isStopAllExps()+"\" />"+line);
					sBuffer.append("\t\t\t\t<Item Comment=\"Pause\" Enable=\""+autoRole.isEnablePause()+"\" />"+line);
					sBuffer.append("\t\t\t\t<Item Comment=\"Accounting Record\" Enable=\""+autoRole.isEnableAccountRecord()+"\" />"+line);
					
					sBuffer.append("\t\t\t\t<Item Comment=\"Default Experiment\" value=\""+autoRole.getDefaultExp()+"\" />"+line);
					sBuffer.append("\t\t\t\t<Item Comment=\"Default Solvent\" value=\""+autoRole.getDefaultSolvent()+"\" />"+line);
					
					String allowEditParams = autoRole.getAllowEditParams() == null ? "" : autoRole.getAllowEditParams();
					sBuffer.append("\t\t\t\t<Item Comment=\"Edit Parameters\" value=\""+autoRole.getEditParamsType()+"\" "
							+ "allowEditParams=\""+allowEditParams+"\" />"+line);
					
					sBuffer.append("\t\t\t</Permissions>"+line);
					sBuffer.append("\t\t\t<Experiments>"+line);
					
					if(null != allExpList && !allExpList.isEmpty()) {
						// Every configured experiment is listed, with Enable true when its name is
						// in the role's comma-separated allow list.
						List<String> expList = Arrays.asList(autoRole.getAllowExps().split(","));
						for (String expName : allExpList) {
							boolean enable = false;
							if(expList.contains(expName)) {
								enable = true;
							}
							sBuffer.append("\t\t\t\t<Item Name=\""+expName+"\" Enable=\""+enable+"\" />"+line);
						}
					}
					
					sBuffer.append("\t\t\t</Experiments>"+line);
					sBuffer.append("\t\t</Role>"+line);
				}
			}
			sBuffer.append("\t</Automation_Roles>"+line);
			
			//--------------------------------------------------
			//Automation Users
			//--------------------------------------------------
			sBuffer.append("\t<Automation_Users>"+line);
			if(null != autoUsers && !autoUsers.isEmpty()) {
				for (com.solrotra.nmr.database.H2.bean.automation.User autoUser : autoUsers) {
					sBuffer.append("\t\t<User RealName=\""+autoUser.getRealName()+"\" LoginName=\""+autoUser.getName()+"\" ");
					sBuffer.append("Password=\""+autoUser.getPassword()+"\" ");
					sBuffer.append("Group=\""+autoUser.getGroupName()+"\" ");
					
					String roleName = "";
					// An unknown role id, or a null map, gives an empty Role attribute.
					if(null != autoRoleMap && autoRoleMap.containsKey(autoUser.getRoleid())) {
						roleName = autoRoleMap.get(autoUser.getRoleid());
					}
					sBuffer.append("Role=\""+roleName+"\" ");
					sBuffer.append("PhoneNumber=\""+autoUser.getPhoneNum()+"\" ");
					
					sBuffer.append("DataDirectory=\""+autoUser.getDataDir()+"\" ");
					boolean dataEncryption = autoUser.getDataEncryption().equals("1");
					sBuffer.append("DataEncryption=\""+dataEncryption+"\" ");
					
					sBuffer.append("EncryptionKey=\""+autoUser.getDatapwd()+"\" ");
					sBuffer.append("Email=\""+autoUser.getEmail()+"\" ");
					sBuffer.append("PublicUserInfo=\""+autoUser.isPublicInformation()+"\" ");
					
					boolean isLocked = autoUser.getIsLocked().equals("1");
					sBuffer.append("isLocked=\""+isLocked+"\" ");
					
					sBuffer.append(" />"+line);
				}
			}
			sBuffer.append("\t</Automation_Users>"+line);
			
			//--------------------------------------------------
			//finished, write file
			//--------------------------------------------------
			sBuffer.append("</Configuration>"+line);
			
			fileWriter = new FileWriter(filePath);
			fileWriter.write(sBuffer.toString());
			fileWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			logger.error("Failed to export user info!");
			return false;
		} finally {
			if(null != fileWriter) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/**
	 * import a user configuration file, either in SpinStudioJ or in Bruker (Iconnmr) format.
	 * @param filePath
	 * @return
	 */
	public static boolean importUserFile(String filePath) {
		// Checks that the root is Configuration, then picks an importer by the prefix of the
		// Version attribute; any other version fails. A missing Version attribute throws and
		// returns false. The chosen importer parses the file again.
		try {
			SAXBuilder sb = new SAXBuilder();
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = sb.build(new File(filePath));
			Element root = doc.getRootElement();
			if(!root.getName().trim().equals("Configuration")) {    
            	logger.error("The imported file is invalid or corrupted.");
            	UILogs.error("The imported file is invalid or corrupted.");
				return false;
			}
			
			String version = root.getAttributeValue("Version");
			if(version.startsWith("SpinStudioJ")) {
				if(!importSSJFile(filePath)) {
					return false;
				}
			}else if(version.startsWith("Iconnmr")) {
				if(!importBrukerFile(filePath)) {
					return false;
				}
			}else {
				logger.error("The imported file is invalid or corrupted.");
            	UILogs.error("The imported file is invalid or corrupted.");
            	return false;
			}

		} catch (Exception e) {
			logger.error("Failed to import User!");
			logger.error(e.getMessage());
			return false;
		}
		return true;
	}
	

	
	/**
	 * Imports users from the simple user XML after asking for group, role and password rules in
	 * ImportExtUserInfoDialog. A name longer than 50 characters aborts the import. A bad email, or
	 * a name that fails validateName, drops only that user. Existing users are left unchanged and
	 * new names are added. When the dialog asks for it, database users not in the file, apart from
	 * admin, are deleted.
	 */
	private static boolean importBrukerFile(String filePath) {
		if(null == filePath || filePath.isEmpty()) {
			return false;
		}
		
		File userFile = new File(filePath);
		List<String> userList = readUserInfoFromBrukerXml(userFile);
		if(null == userList || userList.isEmpty()) {
			logger.error("Failed to read user information!");
			autoLog.error("Failed to read user information!");
			UILogs.error("Failed to read user information!");
			return false;
		}
		
		List<String> removeList = new ArrayList<>();
		for (String userInfo : userList) {
			String[] userInfoArr = userInfo.split("\\|");
			// One or two parts are accepted, a name alone or a name with an email; any other count
			// aborts the import.
			if(userInfoArr.length != 1 && userInfoArr.length != 2) {
				logger.info("The file is invalid!");
				autoLog.info("The file is invalid!");
				UILogs.info("The file is invalid!");
				return false;
			}
			
			String userName = userInfoArr[0].trim();
			if(userName.length() > 50 ) {
				logger.warn("Failed to import users, the user name "+userName+" is too long!");
				autoLog.warn("Failed to import users, the user name "+userName+" is too long!");
				UILogs.warn("Failed to import users, the user name "+userName+" is too long!");
				return false;
			}
			
			if(userInfoArr.length == 2) {
				String sendEmail =  userInfoArr[1].trim();
				// Read as (no .cn and no .com) or no '@': a valid address contains '@' and at
				// least one of .cn or .com.
				if(!sendEmail.contains(".cn") && !sendEmail.contains(".com") || !sendEmail.contains("@")){
					logger.warn("Failed to import user("+userName+"), the email format is incorrect!");
					autoLog.warn("Failed to import user("+userName+"), the email format is incorrect!");
					UILogs.warn("Failed to import user("+userName+"), the email format is incorrect!");
					removeList.add(userInfo);
					continue;
				}
			}
			
			IStatus status = AutomationUtil.validateName(userName);
			if(!status.isOK()) {
				logger.warn(status.getMessage());
				autoLog.warn(status.getMessage());
				UILogs.warn(status.getMessage());
				removeList.add(userInfo);
			}
		}
		
		// Removal waits until after the loop, because removing from userList while iterating it
		// would throw ConcurrentModificationException.
		for (String removeInfo : removeList) {
			if(userList.contains(removeInfo)) {
				userList.remove(removeInfo);
			}
		}
		
		ImportExtUserInfoDialog dialog = new ImportExtUserInfoDialog(null);
		// Cancelling the dialog ends the import before any database change.
		if(dialog.open() != Window.OK) {
			return false;
		}
		String pwdType = dialog.getPwdType();
		
		// One User object is reused for every addition: id, name, email, password and data
		// directory are overwritten before each addUser call, and the group, role and encryption
		// fields stay shared.
		com.solrotra.nmr.database.H2.bean.automation.User user = new com.solrotra.nmr.database.H2.bean.automation.User();
		user.setDataEncryption("0");
		user.setDatapwd("");
		user.setGroupName(dialog.getGroupName());
		user.setRoleid(dialog.getRoleId());
		user.setGroupId(dialog.getGroupId());
		
		//Get the users that need to delete
		List<com.solrotra.nmr.database.H2.bean.automation.User> allUsers = AutomationDBUtil.getAllUsers(false, "");
		List<com.solrotra.nmr.database.H2.bean.automation.User> delUsers = new LinkedList<>();
		// A database user found in the file is removed from userList, so only new names remain to
		// be added. The inner loop breaks right after remove, so the iterator is not advanced
		// after the list changed.
		for (com.solrotra.nmr.database.H2.bean.automation.User aUser : allUsers) {
			boolean isExisted = false;
			for (String userInfo : userList) {
				String[] userInfoArr = userInfo.split("\\|");
				String userName = userInfoArr[0].trim();
				if(aUser.getName().equals(userName)) {
					isExisted = true;
					userList.remove(userInfo);
					break;
				}
			}
			// admin is never put on the delete list, whether or not it appears in the file.
			if(!isExisted && !aUser.getName().equals("admin")) {
				delUsers.add(aUser);
			}
		}
		
		//add users
		for (String userInfo : userList) {
			String emailInfo = "";
			String[] userInfoArr = userInfo.split("\\|");
			String userName = userInfoArr[0].trim();
			// Data directory is <default data path>/<group>/Automation/<user name>.
			user.setDataDir(Utils.getDefaultDataPath()+"/"+dialog.getGroupName()+"/Automation/"+userName);

			if(userInfoArr.length == 1) {
				user.setEmail(emailInfo);
				user.setId(AutomationDBUtil.getUUID());
				user.setName(userName);
				user.setPassword("123456");
			}else if(userInfoArr.length == 2) {
				user.setId(AutomationDBUtil.getUUID());
				user.setName(userName);
				
				emailInfo = userInfoArr[1].trim();
				user.setEmail(emailInfo);
				
				if(pwdType.equals("Use email account as user password")) {
					String pwd = emailInfo.substring(0,emailInfo.indexOf("@"));
					user.setPassword(pwd);
				}else {
					user.setPassword("123456");
				}
			}else {
				continue;
			}
			
			boolean result =  AutomationDBUtil.addUser(user);
			if(!result) {
				logger.info("Failed to add user '"+user.getName()+"'!");
				autoLog.info("Failed to add user '"+user.getName()+"'!");
				NMRLog.info("Failed to add user '"+user.getName()+"'!");
			}else {
				logger.info("Succeeded  to add user '"+user.getName()+"'!");
				autoLog.info("Succeeded  to add user '"+user.getName()+"'!");
				NMRLog.info("Succeeded  to add user '"+user.getName()+"'!");
			}
		}
		
		//delete users
		boolean isDel = dialog.isDelUser();
		// Deletion runs only after every addition, and only when the dialog option is set.
		if(isDel && !delUsers.isEmpty()) {
			for (com.solrotra.nmr.database.H2.bean.automation.User delUser : delUsers) {
				boolean isDelSuccess = AutomationDBUtil.deleteUser(delUser, false, "");
				if(isDelSuccess) {
					logger.info("Successed to delete user '"+delUser.getName()+"'!");
					autoLog.info("Successed to delete user '"+delUser.getName()+"'!");
					NMRLog.info("Successed to delete user '"+delUser.getName()+"'!");
				}else {
					logger.info("Failed to delete user '"+delUser.getName()+"'!");
					autoLog.info("Failed to delete user '"+delUser.getName()+"'!");
					NMRLog.info("Failed to delete user '"+delUser.getName()+"'!");
				}
			}
		}
		
		return true;
	}
	

	
	/**
	 * Parses the exported configuration XML and imports each section in document order; existing
	 * role names and login names are skipped. Group names the database does not know are created
	 * as needed and stored in groupMap for later users. Roles added here are put into
	 * autoRolesMap, so Automation_Users can resolve role names only if it comes after
	 * Automation_Roles. Any exception returns false, after earlier sections may already have been
	 * saved.
	 */
	private static boolean importSSJFile(String filePath) {
		try {

			SAXBuilder sb = new SAXBuilder();
			// do not resolve external entities or DTDs of the imported file
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc;
			// The stream is closed once the document has been built.
			try (FileInputStream input = new FileInputStream(filePath)) {
				doc = sb.build(input);
			}
			Element root = doc.getRootElement();
			
			
			// Name-to-id maps loaded once; groupMap and autoRolesMap grow as new groups and roles
			// are added.
			Map<String,String> generalRoleMap = AutomationDBUtil.getGeneralRolesMap2();
			Map<String,String> groupMap = AutomationDBUtil.getGroupMap();
			Map<String,String> autoRolesMap = AutomationDBUtil.getRoleMap2();
			
			List<?> userInfo = root.getChildren();
			Iterator<?> userInfoItor = userInfo.iterator();
			while (userInfoItor.hasNext()) {
				
				Element item = (Element) userInfoItor.next();
				if(item.getName().equals("General_Roles")) {
					Map<String, List<String>> roleMap=new HashMap<>();
					List<?> roleList = item.getChildren();
					Iterator<?> roleItor = roleList.iterator();
					while(roleItor.hasNext()) {
						Element generalRoleItem = (Element) roleItor.next();
						String roleName = generalRoleItem.getAttributeValue("name");
						if(roleName==null || AutomationDBUtil.checkGeneralRoleExist(roleName)) {
							continue;
						}
						List<String> permisList = new LinkedList<String>();
						Element permisItem = generalRoleItem.getChild("Permissions");
						List<?> itemList = permisItem.getChildren();
						Iterator<?> itemItor = itemList.iterator();
						while(itemItor.hasNext()) {
							Element childItem = (Element)itemItor.next();
							String comment = childItem.getAttributeValue("Comment");
							String enable = childItem.getAttributeValue("Enable");
							// Enable must be present on every permission item; a missing attribute
							// throws and aborts the import.
							if(enable.equals("true")) {
								permisList.add(comment);
							}
						}
						roleMap.put(roleName, permisList);
					}
					if(!roleMap.isEmpty()) {
						//Only new roles will be imported
						AutomationDBUtil.addGeneralRoles(roleMap,generalRoleMap);	
					}
				}else if(item.getName().equals("General_Users")) {
					List<?> userItemList = item.getChildren();
					Iterator<?> userItor = userItemList.iterator();
					List<User> userList = new ArrayList<User>();
					while(userItor.hasNext()) {
						Element userItem = (Element) userItor.next();
						String loginName = userItem.getAttributeValue("loginName");
						// A missing loginName throws; an empty name or an existing login skips the
						// user.
						if(loginName.isEmpty() || AutomationDBUtil.checkGeneralUserExist(loginName)) {
							continue;
						}
						User generalUser=new User();
						String realName = userItem.getAttributeValue("RealName");
						String userGroup = userItem.getAttributeValue("UserGroup");	
						if(groupMap!=null && groupMap.containsKey(userGroup)) {
							generalUser.setGroupId(groupMap.get(userGroup));
							
						}else {
							UserGroup group = new UserGroup();
							group.setGroupName(userGroup);
							// When the group cannot be created, the user is skipped.
							if(!AutomationDBUtil.addGroup(group)) {
								continue;
							}
							generalUser.setGroupId(group.getId());
							groupMap.put(userGroup, group.getId());
						}
						String password = userItem.getAttributeValue("Password");
						String role = userItem.getAttributeValue("Role");
						
						String roleId = "";
						// Role names are split on commas and turned into ids through
						// generalRoleMap; unknown names are dropped.
						String[] roleNameArr = role.split(",");
						for(int i = 0; i<roleNameArr.length;i++) {
							if(generalRoleMap!=null && generalRoleMap.containsKey(roleNameArr[i])) {
								roleId+=(i==roleNameArr.length-1?generalRoleMap.get(roleNameArr[i]):generalRoleMap.get(roleNameArr[i])+",");
							}
						}
						
						String OSAccount = userItem.getAttributeValue("OSAccount");
						String dataDirectory = userItem.getAttributeValue("DataDirectory");
						String dataEncryption = userItem.getAttributeValue("DataEncryption");
						String encryptionKey = userItem.getAttributeValue("EncryptionKey");
						userItem.getAttributeValue("EsignMeanings");
						String dataPrivacy = userItem.getAttributeValue("DataPrivacy");
						String allowedRoles = userItem.getAttributeValue("AllowedRoles");
						String isLocked = userItem.getAttributeValue("isLocked");
						
						generalUser.setId(AutomationDBUtil.getUUID());
						generalUser.setRealName(realName);
						generalUser.setLoginName(loginName);
						generalUser.setPassword(password);
						generalUser.setRoleid(roleId);
						generalUser.setOsAccount(OSAccount);
						generalUser.setDataDir(dataDirectory);
						// Only the exact text "true" gives "1"; a missing attribute throws.
						String encryption=dataEncryption.equals("true")?"1":"0";
						generalUser.setDataEncryption(encryption);
						generalUser.setNmrfilePasswd(encryptionKey);
						generalUser.setDateDirExclusive(Boolean.valueOf(dataPrivacy));
						generalUser.setDirAccessRoles(allowedRoles);
						String locked=isLocked.equals("true")?"1":"0";
						generalUser.setIsLocked(locked);
						generalUser.setInitialUser(false);
						//生成随机id
						generalUser.setId(AutomationDBUtil.getUUID());
						userList.add(generalUser);
					}
					AutomationDBUtil.addGeneralUsers(userList);
				}else if(item.getName().equals("Automation_Roles")) {
					
					List<com.solrotra.nmr.database.H2.bean.automation.Role> autoRoles = new ArrayList<com.solrotra.nmr.database.H2.bean.automation.Role>();
					List<?> roleList = item.getChildren();
					Iterator<?> roleItor = roleList.iterator();
					while(roleItor.hasNext()) {
						Element generalRoleItem = (Element) roleItor.next();
						String roleName = generalRoleItem.getAttributeValue("name");
						if(roleName==null || AutomationDBUtil.checkRoleExist(roleName)) {
							continue;
						}
						com.solrotra.nmr.database.H2.bean.automation.Role role = new com.solrotra.nmr.database.H2.bean.automation.Role();
						role.setRoleName(roleName);
						role.setId(AutomationDBUtil.getUUID());
						String roledesc = generalRoleItem.getAttributeValue("description");
						if(roledesc==null) {
							roledesc="";
						}
						role.setRoleDesc(roledesc);
						
						// A role without a Permissions or Experiments child throws and aborts the
						// import.
						Element permisItem = generalRoleItem.getChild("Permissions");
						List<?> itemList = permisItem.getChildren();
						Iterator<?> itemItor = itemList.iterator();
						while(itemItor.hasNext()) {
							Element childItem = (Element)itemItor.next();
							String comment = childItem.getAttributeValue("Comment");
							
							if(comment.equals("Perference")) {
								String enable = childItem.getAttributeValue("Enable");
								role.setEnablePerference(Boolean.valueOf(enable));
							}else if(comment.equals("Take Priority")) {
								String enable = childItem.getAttributeValue("Enable");
								role.setEnablePriority(Boolean.valueOf(enable));
							}else if(comment.equals("Delete experiments")) {
								String enable = childItem.getAttributeValue("Enable");
								role.setEnableDelExps(Boolean.valueOf(enable));
							}else if(comment.equals("Clear Done")) {
								String enable = childItem.getAttributeValue("Enable");
								role.setEnableClearDone(Boolean.valueOf(enable));
							}else if(comment.equals("Start All Experiments")) {
								String enable = childItem.getAttributeValue("Enable");
								role.setStartAllExps(Boolean.valueOf(enable));
							}else if(comment.equals("Stop All Experiments")) {
								String enable = childItem.getAttributeValue("Enable");
								role.setStopAllExps(Boolean.valueOf(enable));
							}else if(comment.equals("Pause")) {
								String enable = childItem.getAttributeValue("Enable");
								role.setEnablePause(Boolean.valueOf(enable));
							}else if(comment.equals("Accounting Record")) {
								String enable = childItem.getAttributeValue("Enable");
								role.setEnableAccountRecord(Boolean.valueOf(enable));
							}else if(comment.equals("Default Experiment")) {
								String defaultExp = childItem.getAttributeValue("value");
								role.setDefaultExp(defaultExp);
							}else if(comment.equals("Default Solvent")) {
								String defaultSolvent = childItem.getAttributeValue("value");
								role.setDefaultSolvent(defaultSolvent);
							}else if(comment.equals("Edit Parameters")) {
								String editParamsType = childItem.getAttributeValue("value");
								String allowEditParams = childItem.getAttributeValue("allowEditParams");
								role.setEditParamsType(editParamsType);
								role.setAllowEditParams(allowEditParams);
							}
						}
						Element expsItem = generalRoleItem.getChild("Experiments");
						List<String> allowExpList = new ArrayList<String>();
						List<?> expList = expsItem.getChildren();
						Iterator<?> expItor = expList.iterator();
						while(expItor.hasNext()) {
							Element childItem = (Element)expItor.next();
							String expName = childItem.getAttributeValue("Name");
							String allowed = childItem.getAttributeValue("Enable");
							if(allowed.equals("true")) {
								allowExpList.add(expName);
							}
						}
						// The allowed experiments are stored as a comma-joined list of the names
						// whose Enable is "true".
						String allowExps = allowExpList.stream().collect(Collectors.joining(","));
						role.setAllowExps(allowExps);
						autoRoles.add(role);
					}
					
					// Only when the batch insert succeeds are the new role names mapped to ids for
					// the users section.
					if(AutomationDBUtil.addAutomationRoles(autoRoles)) {
						for(com.solrotra.nmr.database.H2.bean.automation.Role role:autoRoles) {
							autoRolesMap.put(role.getRoleName(), role.getId());
						}
					}
				}else if(item.getName().equals("Automation_Users")) {
					List<?> userItemList = item.getChildren();
					Iterator<?> userItor = userItemList.iterator();
					List<com.solrotra.nmr.database.H2.bean.automation.User> userList = new ArrayList<com.solrotra.nmr.database.H2.bean.automation.User>();
					while(userItor.hasNext()) {
						Element userItem = (Element) userItor.next();
						String loginName = userItem.getAttributeValue("LoginName");
						// A missing LoginName throws; an empty name or an existing user skips it.
						if(loginName.isEmpty() || AutomationDBUtil.checkUserExist(loginName)) {
							continue;
						}
						
						com.solrotra.nmr.database.H2.bean.automation.User autoUser=new com.solrotra.nmr.database.H2.bean.automation.User();
						autoUser.setId(AutomationDBUtil.getUUID());
						autoUser.setName(loginName);
						
						String realName = userItem.getAttributeValue("RealName");
						String password = userItem.getAttributeValue("Password");
						String group = userItem.getAttributeValue("Group");
						if(groupMap!=null && groupMap.containsKey(group)) {
							autoUser.setGroupId(groupMap.get(group));
							autoUser.setGroupName(group);
						}else {
							UserGroup useGroup = new UserGroup();
							useGroup.setGroupName(group);
							if(!AutomationDBUtil.addGroup(useGroup)) {
								continue;
							}
							autoUser.setGroupId(useGroup.getId());
							autoUser.setGroupName(group);
							groupMap.put(group, useGroup.getId());
						}
						
						String roleName = userItem.getAttributeValue("Role");
						
						// When the map is not empty, an unknown role name gives a null id; an
						// empty map leaves the role id unset.
						String roleId = "";
						//角色根据角色名获取
						if(autoRolesMap!=null && !autoRolesMap.isEmpty() ) {
							roleId = autoRolesMap.get(roleName);
							autoUser.setRoleid(roleId);
						}
						
						String phoneNumber = userItem.getAttributeValue("PhoneNumber");
						String dataDirectory = userItem.getAttributeValue("DataDirectory");
						String dataEncryption = userItem.getAttributeValue("DataEncryption");
						String encryptionKey = userItem.getAttributeValue("EncryptionKey");
						String email = userItem.getAttributeValue("Email");
						String publicUserInfo = userItem.getAttributeValue("PublicUserInfo");
						String isLocked = userItem.getAttributeValue("isLocked");
						
						autoUser.setRealName(realName);
						autoUser.setPassword(password);
						autoUser.setPhoneNum(phoneNumber);
						autoUser.setDataDir(dataDirectory);
						String encryption=dataEncryption.equals("true")?"1":"0";
						autoUser.setDataEncryption(encryption);
						autoUser.setDatapwd(encryptionKey);
						autoUser.setEmail(email);
						autoUser.setPublicInformation(Boolean.valueOf(publicUserInfo));
						String locked=isLocked.equals("true")?"1":"0";
						autoUser.setIsLocked(locked);

						userList.add(autoUser);
					}
					AutomationDBUtil.addAutoUsers(userList);
				}
				
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	/**
	 * export nmr data to csv file 
	 */
	public static boolean exportNMRData2CSV(String nmrFilePath,String userName) {
		// Checks the .nmr file synchronously (it exists, is 1D or 2D, has spectrum data), then
		// schedules a platform Job that reads the workspace again and writes <name>.csv into the
		// export directory for that file and user. true means the job was scheduled, not that the
		// CSV was written; errors inside the job are only logged.
		try {
			if(null == nmrFilePath || nmrFilePath.isEmpty()) {
				logger.error("null == nmrFilePath || nmrFilePath.isEmpty()");
				return false;
			}
			
			File nmrFile = new File(nmrFilePath);
			if(!nmrFile.exists()) {
				logger.error("The nmr file does not exist!");
				return false;
			}
			//check nmr data
			boolean checkOk = checkNMRDataValid(nmrFile);
			if(!checkOk) {
				logger.error("NMR data is invalid.");
				return false;
			}
			
			// replace changes every ".nmr" in the name: "a.nmr" becomes "a.csv".
			final String fileName = nmrFile.getName().replace(".nmr", ".csv");
			
			//export csv
			Job job = new Job("ExportData") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					monitor.beginTask("", IProgressMonitor.UNKNOWN);
					logger.warn("original path: " + nmrFile.getAbsolutePath());
					//read workspace in nmr
					WnmrIn in = new WnmrIn();
					WorkSpace workspace = null;
					try {
						// A read failure leaves workspace null, which exportNmr2CSVFile rejects;
						// the job status is OK either way.
						workspace = in.readWorkSpaceInNmrFile(nmrFile, "", "", false, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					String saveDir = AutomationConfig.GetInstance().getExportCSVDir(nmrFilePath,userName);
					exportNmr2CSVFile(saveDir, fileName, workspace);
					
					return Status.OK_STATUS;
				}
			};
			job.schedule();
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}

		return false;
		
	}
	
	
	/**
	 * check nmr data
	 */
	private static boolean checkNMRDataValid(File nmrFile) {
		// read nmr file, this may cost some time
		try {
			//read workspace in nmr
			WnmrIn in = new WnmrIn();
			// Reads the whole workspace with empty path and password only to check it. A null
			// workspace, 3D data or missing spectrum data gives false, as does any exception.
			WorkSpace workspace = in.readWorkSpaceInNmrFile(nmrFile, "", "", false, false);
			if(workspace==null) {
				logger.error("the workspace is null");
				return false;
			}
			
			if(CommonStruct.Dimension.DIM_3==workspace.getDimension()) {
				logger.error("Only 1&2 dimension is supported currently!");
				NMRLog.error("Only 1&2 dimension is supported currently!");
				return false;
			}
			
			SpectrumData spectrumData = workspace.getSpectrumData();
			if(spectrumData == null) {
				logger.error("No spectrum data!");
				NMRLog.error("No spectrum data!");
				return false;
			}
			
			return true;
		}catch(Exception e) {
			logger.error("Failed to read nmr data!");
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Creates saveDir if needed and will not overwrite an existing file. 1D and 2D workspaces go
	 * to their writers with real data, and any other dimension fails.
	 */
	public static boolean exportNmr2CSVFile(String saveDir, String fileName,WorkSpace activeWorkSpace) {
		if(saveDir == null || activeWorkSpace == null) {
			logger.error("Input param cannot be null!");
			return false;
		}
		
		File parentFile = new File(saveDir);
		if(!parentFile.exists()) {
			parentFile.mkdirs();
		}
		
		// An existing target file makes this call return false and leaves that file unchanged.
		File destFile = new File(saveDir, fileName);	
		if(destFile.exists()) {
			logger.error("the destFile is exists");
			return false;
		}	
		
		//export 1D
		if(CommonStruct.Dimension.DIM_1 == activeWorkSpace.getDimension()) {
			return export1DNmrData2CSVFile(destFile, activeWorkSpace,true);
		}else if(CommonStruct.Dimension.DIM_2 == activeWorkSpace.getDimension()) {
		//export 2D
			return export2DNmrData2CSVFile(destFile, activeWorkSpace,true);
		}else {
			logger.error("the Dimension3 is not support");
			return false;
		}
	}
	
	
	/**
	 * Writes one line per point: the ppm value, then that point from each trace, real or
	 * imaginary. ppm falls from reffrq in steps of sw / (n - 1), so point 0 is reffrq and point n
	 * - 1 is reffrq - sw. With n = 5, sw = 10 and reffrq = 12 the axis is 12, 9.5, 7, 4.5, 2.
	 */
	private static boolean export1DNmrData2CSVFile(File destFile, WorkSpace activeWorkSpace,boolean isReal) {
		if(destFile == null || activeWorkSpace == null) {
			logger.error("Input param cannot be null!");
			return false;
		}
		SpectrumData spectrumData = activeWorkSpace.getSpectrumData();
		if(spectrumData == null || spectrumData.getTraceNum() == 0 ) {
			logger.error("the workspace wasn't spectrum Data ");
			return false;
		}
		ParameterSet statusProc = activeWorkSpace.getParameterSet("procparas");
		ParameterSet statusAcqu = activeWorkSpace.getParameterSet("acquparas");
		double sw = 0.0;
		double reffrq = 0.0;
		double index2PPMFactor = 0.0;
		try {
			sw = statusAcqu.getParameter("sw").getDoubleValue();
			// reffrq takes element 0 of its parameter and sw its single value; a missing parameter
			// throws and the method returns false.
			reffrq = statusProc.getParameter("reffrq").getDoubleValue(0);
		} catch (Exception e) {
			logger.error("failed to read sw or reffrq param!");
			return false;
		}
		Trace trace = spectrumData.getTrace(0);
		float[] realData = trace.getRealData();
		// Every trace is read at the indexes of trace 0; a shorter trace throws out of bounds and
		// the export returns false.
		index2PPMFactor = sw / (realData.length-1);
		
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(destFile));
			
			// One array is reused for every line: index 0 holds the ppm and index j + 1 holds
			// trace j.
			String[] data = new String[spectrumData.getTraceNum()+1];
            for (int i = 0; i < realData.length; i++) {
            	data[0] = String.valueOf(reffrq - index2PPMFactor * i);
    		    for (int j = 0; j < spectrumData.getTraceNum(); j++) {
                    trace = spectrumData.getTrace(j);

    		    	realData = isReal?trace.getRealData():trace.getImagData();

                    data[j+1] = String.valueOf(realData[i]);
                }
    		    writer.write(String.join(",", data));
                writer.newLine();
            }
		} catch (Exception e) {
			logger.error("faile to write to cvs file, " + e.getMessage());
			return false;
		}finally {
			if(writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}
		return true;
	}
	
	/**
	 * Writes a matrix. The first row is a blank corner cell followed by the F2 ppm axis, and each
	 * later row is one trace with its F1 ppm in front. F2 steps by sw / (points - 1) from reffrq
	 * and F1 by sw1 / (traces - 1) from reffrq1: 3 traces with sw1 = 4 and reffrq1 = 5 give F1
	 * values 5, 3, 1.
	 */
	private static boolean export2DNmrData2CSVFile(File destFile, WorkSpace activeWorkSpace,boolean isReal) {
		if(destFile == null || activeWorkSpace == null) {
			logger.error("Input param cannot be null!");
			return false;
		}
		SpectrumData spectrumData = activeWorkSpace.getSpectrumData();
		if(spectrumData == null || spectrumData.getTraceNum() == 0 ) {
			logger.error("the workspace wasn't spectrum Data ");
			return false;
		}
		ParameterSet statusProc = activeWorkSpace.getParameterSet("procparas");
		ParameterSet statusAcqu = activeWorkSpace.getParameterSet("acquparas");
		double sw = 0.0;
		double reffrq = 0.0;
		double sw1 = 0.0;
		double reffrq1 = 0.0;
		double index2PPMFactorF2 = 0.0;
		double index2PPMFactorF1 = 0.0;
		try {
			sw = statusAcqu.getParameter("sw").getDoubleValue();
			reffrq = statusProc.getParameter("reffrq").getDoubleValue();
			sw1 = statusAcqu.getParameter("sw1").getDoubleValue();
			reffrq1 = statusProc.getParameter("reffrq1").getDoubleValue();
		} catch (Exception e) {
			logger.error("failed to read sw or reffrq param");
			return false;
		}
		Trace trace = spectrumData.getTrace(0);
		float[] realData = trace.getRealData();
		index2PPMFactorF2 = sw / (realData.length-1);
		index2PPMFactorF1 = sw1 / (spectrumData.getTraceNum()-1);
		double indexPPMF1 = 0.0;
		
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(destFile));
			
			String[] ppmF2 = new String[realData.length+1];
			// The blank corner cell keeps the F2 axis in line with the data columns under it,
			// since each data row starts with its F1 value.
			ppmF2[0] = " ";
			for (int i = 0; i < realData.length; i++) {
				ppmF2[i+1] = String.valueOf(reffrq - index2PPMFactorF2 * i);
			}
			writer.write(String.join(",", ppmF2));
            writer.newLine();
            
            String[] data = new String[realData.length+1];
		    for (int i = 0; i < spectrumData.getTraceNum(); i++) {
            	// Each trace is one row, so the F1 value counts down by one step per trace.
            	indexPPMF1 = reffrq1 - index2PPMFactorF1 * i;
            	trace = spectrumData.getTrace(i);
            	realData = isReal?trace.getRealData():trace.getImagData();

            	data[0] = String.valueOf(indexPPMF1);
                for (int j = 0; j < realData.length; j++) {
                    data[j+1] = String.valueOf(realData[j]);
                }
    		    writer.write(String.join(",", data));
                writer.newLine();
            }
		} catch (Exception e) {
			logger.error("faile to write to cvs file, " + e.getMessage());
			return false;
		}finally {
			if(writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}
		return true;
	}
	
	private static String getImagFileName(String fileName) {
		if(fileName == null || fileName.isEmpty()) {
			return "";
		}
		int index = fileName.lastIndexOf(".");
		if(index > 0) {
			return fileName.substring(0, index) + "_i" + fileName.substring(index);
		}else {
			return fileName + "_i";
		}
	}
}
