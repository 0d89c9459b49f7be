package com.solrotra.nmr.automation.util;

import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.ExpRecord;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

// Routines that write and read experiment history records as XML and Bruker-style text,
// create new history files, and locate the automation directory and experiment data.
public class AutomationFileUtil {

	private static Logger logger = LoggerFactory.getLogger(AutomationFileUtil.class);

	/**
	 * Appends one record to the XML history at filePath. With isNewFile true, any existing content
	 * is replaced by a new history root holding only this record.
	 */
	public static boolean writeRecord2File(String filePath, ExpRecord record, boolean isNewFile) {
		if (isNewFile) {
			Element root = new Element("history");
			Document doc = new Document(root);
			boolean success = saveOrUpdateHistory2File(record, doc, filePath);
			return success;
		} else {
			InputStream in = null;
			try {
				SAXBuilder sb = new SAXBuilder();
				// External entities are switched off, so parsing reads only the history file
				// itself.
				sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				in = new FileInputStream(filePath);
				Document doc = sb.build(in);
				boolean success = saveOrUpdateHistory2File(record, doc, filePath);
				return success;
			} catch (Exception e) {
				logger.error("failed to update history record");
				File targetFile = new File(filePath);
				boolean isSaveSucess = false;
				// Only reached when the existing file cannot be opened or parsed, because
				// saveOrUpdateHistory2File catches its own write errors. If the file is present,
				// the record goes into a new history file beside it. That file is written with
				// isNewFile true, so this fallback never runs a second time.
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

	private static boolean saveOrUpdateHistory2File(ExpRecord record, Document doc, String filePath) {
		OutputStream out = null;
		try {
			ExpData expData = record.getExpData();
			Element expElem = new Element("record");
			List<Attribute> recAttrList = new CopyOnWriteArrayList<Attribute>();
			recAttrList.add(new Attribute("code", String.valueOf(expData.getCode())));
			recAttrList.add(new Attribute("number", String.valueOf(expData.getSlot())));
			recAttrList.add(new Attribute("status", String.valueOf(expData.getStatus())));
			recAttrList.add(new Attribute("user", expData.getUser()));
			UserGroup userGroup = UserUtils.getUserGroupByGroupId(expData.getUserGroupId());
			// The group is stored by name, and an id with no matching group is written as an empty
			// name.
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
			// The attribute names here must match those readHistoryFileRecords looks up.
			doc.getRootElement().addContent(expElem);
			XMLOutputter XMLOut = new XMLOutputter();

			// The file is opened only after the record element is built, so an error while
			// building leaves it unchanged. The whole document, older records included, is then
			// rewritten.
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
	 * Returns the most recently modified regular file directly inside fl, or null.
	 */
	public static File getLastModifyFile(File fl) {
		try {
			File[] files = fl.listFiles(new FileFilter() {
				public boolean accept(File file) {
					return file.isFile();
				}
			});
			// listFiles returns null when fl is not a readable directory. A directory with no
			// regular files also yields null below.
			if (files == null) return null;
			// Starting below any timestamp lets a file that reports 0 still be chosen. On equal
			// times the first file listed is kept.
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
	public static boolean getIsMoreThanDays(String filename, int maxDays) {
		// The creation date is the text after the last underscore, as in history_4_yyyy-MM-dd.
		// With no underscore the whole name is used.
		String fileCreateDate = filename.substring(filename.lastIndexOf("_") + 1);
		// Milliseconds, despite the name: maxDays 7 gives 7 * 24 * 60 * 60 * 1000 = 604,800,000.
		long beforeSeconds = maxDays * 24L * 60 * 60 * 1000;
		return isNewzt(fileCreateDate, beforeSeconds);
	}
	private static boolean isNewzt(String theStrTime, long beforeDays) {
		boolean flag = false;
		// A date text of "0" is never reported as older.
		if ("0".equals(theStrTime))
			return flag;
		try {
			Date tDat = StrToDate(theStrTime, "");
			// StrToDate returns null for text it cannot parse, so getTime throws and the catch
			// leaves the result false.
			long thm = tDat.getTime();
			long chm = System.currentTimeMillis();
			// True once the parsed date plus the period is at or before now.
			if (thm + beforeDays <= chm) {
				flag = true;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return flag;

	}
	private static Date StrToDate(String str, String formatStr) {
		// A null or empty format defaults to yyyy-MM-dd, and a parse failure returns null.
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
	public static boolean createNewFileAndSaveRecord(File historyFile, ExpRecord record) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(new Date());
		int size = 1;
		if (historyFile.listFiles().length != 0) {
			size = historyFile.listFiles().length + 1;
		}
		// Numbered by the count of entries already in the directory, subdirectories included:
		// three entries give history_4_ followed by today's yyyy-MM-dd.
		String filename = "history_" + size + "_" + dateString;
		File targetPath = new File(historyFile, filename);
		try {
			// An existing file of that name is kept. The write below uses isNewFile true, so it
			// replaces the content with a document holding only this record.
			if (!targetPath.exists()) {
				targetPath.createNewFile();
			}
			return writeRecord2File(targetPath.getAbsolutePath(), record, true);
		} catch (IOException e) {
			logger.error("Failed to create file and save history.");
			return false;
		}
	}
	@SuppressWarnings("unchecked")
	public static List<ExpRecord> readHistoryFileRecords(
			String absolutePath) {
		List<ExpRecord> records = new LinkedList<ExpRecord>();
		try {
			SAXBuilder sb = new SAXBuilder();
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = sb.build(new FileInputStream(absolutePath));

			Element rootElement = doc.getRootElement();
			// A root other than history yields an empty list.
			if (!rootElement.getName().trim().equals("history")) {
				logger.error(String.format("Automation history xml file's root node's name is wrong(%s)", rootElement.getName()));
				return records;
			}
			// 2. get all record
			List<Element> recordList = rootElement.getChildren("record");
			Iterator<Element> recordItor = recordList.iterator();
			while (recordItor.hasNext()) {
				Element expItem = (Element) recordItor.next();

				//1. code
				String code = expItem.getAttributeValue("code");
				if (code == null || code.isEmpty()) {
					continue;// jump to next exp
				}

				// 2. number
				String numberValue = expItem
						.getAttributeValue("number");
				// A missing, unparseable or non-positive number ends the whole read here and
				// returns only the records collected so far. A record with no code or a bad date
				// is skipped instead.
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
				if(dateString != null && !dateString.isEmpty()){
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						date = formatter.parse(dateString);
					} catch (Exception e) {
						logger.error("parse expData date failed!" + e.getMessage());
						// An unparseable date skips only this record.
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
					// An unparseable status leaves it at 0.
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
				// Boolean.valueOf gives true only for "true" in any letter case; any other text
				// gives false.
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
				// A missing shimflag defaults to the text "false", not to an empty string.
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
				// Unlike the other flags, a missing isdaytimeexp defaults to true.
				if(isDayTimeExp == null) isDayTimeExp = "true";
				
				String isDayNightModeExp = expItem.getAttributeValue("isdaynightmodeexp");
				if(isDayNightModeExp == null) isDayNightModeExp = "false";
				
				ExpData expData = new ExpData(number, status, user, date, directory,
												filename, file, "/", solvent, experiment,
												insCtrl, tune, shim, lock, gain, title,
												shimFlags, dataProcFlags, 
												instctrlFlags, startdate, enddate, code);
				
				// The group is looked up by its stored name, and no match gives an empty id.
				UserGroup userGroup = UserUtils.getUserGroupByGroupName(userGroupName);
				expData.setUserGroupId(userGroup == null ? "" : userGroup.getId());
				expData.setNusFlags(nusFlags);
				expData.setScheduledTime(scheduledTime);
				expData.setDayTimeExp(Boolean.valueOf(isDayTimeExp));
				expData.setDayNightModeExp(Boolean.valueOf(isDayNightModeExp));
				ExpRecord record = new ExpRecord();
				record.setExpData(expData);
				record.setRemark(remark);
				// A non-numeric exptype throws here, and the outer catch then returns the records
				// collected so far.
				record.setExpType(Integer.parseInt(expType));
				records.add(record);
			}
			return records;
		} catch (Exception e) {
			logger.error("Failed to read history record of automatic expriment.");
			return records;
		}
	}
	public static File getAutomationExpListDirectory() {
		File installDir = SystemPathManager.getBasePath();
		// Null when the base path is unknown or the automation directory does not exist.
		if (installDir == null) return null;
		File templateDir = new File(installDir + "/system/data/automation");
		if (!templateDir.exists()) {
			return null;
		}
		return templateDir;
	}

	public static Set<String> isExpsDataExist (String nmrFilePath, String fileName,
												List<String> pathList) {
		File nmrFile = new File(nmrFilePath + "/" + fileName);
		Set<String> existExpList = new HashSet<String>();
		if (!nmrFile.exists()) {
            return existExpList;
        }
		WnmrIn wnmrIn = new WnmrIn();
		// Returns only those paths from pathList that WnmrIn finds inside the data file.
		for (String inFilePath : pathList) {
			if (wnmrIn.exists(nmrFile, inFilePath)) {
				existExpList.add(inFilePath);
			}
		}
		return existExpList;
	}
	public static boolean isExpDataExist (String nmrFilePath, String fileName,
												String inFilePath) {
		File nmrFile = new File(nmrFilePath + "/" + fileName);
		if (!nmrFile.exists()) {
            // A missing data file reports true here, whereas isExpsDataExist returns an empty set
            // for it.
            return true;
        }
		WnmrIn wnmrIn = new WnmrIn();
		return wnmrIn.exists(nmrFile, inFilePath);
	}
	public static boolean writeRecord2BrukerFile(File brukerHistoryFile, ExpRecord record, boolean isNewFile) {
		OutputStreamWriter writer = null;
		try {
			ExpData expData = record.getExpData();
			StringBuilder sb = new StringBuilder();
			
			if (isNewFile) {
				sb.append("--------------------------------------------\n")
				  .append("----  IconNmr Accounting File\n")
				  .append("----\n")
				  .append(String.format("----  Created %tc\n", new Date()))
				  .append("--------------------------------------------\n\n");
			}
			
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
			
			// Opened in append mode, so each call adds one entry after the existing ones. The
			// banner above is written only for a new file.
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
			// isNewFile is true so the new file starts with the accounting banner.
			return writeRecord2BrukerFile(targetPath, record, true);
		} catch (IOException e) {
			logger.error("Failed to get brukerfile of experiment history");
			return false;
		}
	}
	public static List<ExpData> readTxtFile(String txtFilepath) {
		File txtFile = new File(txtFilepath);
		if (!txtFile.exists()) {
			// A missing file gives null, while a failed read gives a possibly partial list.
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
				// Keys are matched with contains, in this order, so a line holding several keys
				// takes the first matching branch. The value is the second space-separated token:
				// "HOLDER 12" gives slot "12", while two spaces would give an empty token.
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
					// Each EXPNO line closes the previous experiment and starts a new one from the
					// latest USER, HOLDER and NAME values. If no HOLDER came first, parseInt
					// fails.
					if (expData != null) {
						result.add(expData);
					}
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
					// Solvent is applied only here, so a SOLVENT line must come before EXPERIMENT.
					// EXPERIMENT or TITLE before any EXPNO throws and ends the read.
					expData.setExperiment(experiment);
					expData.setSolvent(solvent);
				} else if (line.contains("TITLE") && line.contains(" ")) {
					// Keeps everything from the first space, leading space included: "TITLE my
					// sample" gives " my sample".
					String title = line.substring(line.indexOf(" "));
					expData.setTitle(title);
				}
				line = bufferedReader.readLine();
			}
			if (expData != null) {
				result.add(expData);
			}	
		} catch (Exception e) {
			// Any error returns what was collected so far, and the experiment being built is
			// dropped.
			logger.error(e.getMessage());
		}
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
}
