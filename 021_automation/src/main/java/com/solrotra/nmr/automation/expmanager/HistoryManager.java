/*
 * Records finished automation experiments and reads them back. addExpRecord writes a record to the
 * database, then to history files in two formats, then tells the one registered listener to
 * refresh. Each file writer keeps a directory per current year and picks the most recently
 * modified file in it. It starts a new file when there is none, when that file's name is past the
 * configured day limit, or when it has reached the configured size in MiB; otherwise it appends. A
 * lazily created single instance holds the listener and an in-memory history list.
 */
package com.solrotra.nmr.automation.expmanager;

import com.solrotra.nmr.automation.listener.IExpRecordHistoryListener;
import com.solrotra.nmr.automation.pref.AutomationPrefManager;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationFileUtil;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.automation.ExpHistory;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

/**
 * 历史记录管理类
 */
public class HistoryManager {
	private static Logger logger = LoggerFactory.getLogger(HistoryManager.class);

	/**
	 * Only tested by getExpHistory to choose between its two branches. While it is empty, the
	 * file-based branch runs.
	 */
	List<ExpHistory> expHistory = new LinkedList<ExpHistory>();
	private static HistoryManager instance = null;
	private IExpRecordHistoryListener listener = null;

	private HistoryManager() {
	}

	/**
	 * Creates the instance on first call; every later call returns that same object, so the
	 * listener and list are shared by all callers.
	 */
	public static HistoryManager GetInstance() {
		if (instance == null) {
			instance = new HistoryManager();
		}
		return instance;
	}

	/**
	 * Holds one listener: a new call replaces the previous one, and null turns notification off.
	 */
	public void setExpHistoryListener(IExpRecordHistoryListener listener) {
		this.listener = listener;
	}

	/**
	 * Both branches copy a local list from its end backwards, so the result is in reverse order
	 * and holds at most getMaxShowNum entries. If the year directory or a file in it is missing,
	 * the result is an empty list, not null.
	 */
	public List<ExpRecord> getExpHistory() {
		List<ExpRecord> owerRecords = new LinkedList<ExpRecord>();
		if (expHistory != null && expHistory.size() > 0) {
			List<ExpRecord> records = new LinkedList<ExpRecord>();
			if (records.isEmpty()) {
				return owerRecords;
			}
			int maxNum = AutomationPrefManager.getInstance().getMaxShowNum();
			int size = records.size();
			if (size > maxNum) {
				// Takes the maxNum last entries, newest first: with size 5 and maxNum 3 this
				// copies indexes 4, 3, 2.
				for (int i = 0; i < maxNum; i++) {
					owerRecords.add(records.get(size - 1 - i));
				}
				return owerRecords;
			} else {
				// When the list fits within maxNum, every entry is copied in reverse, from index
				// size-1 down to 0.
				for (int i = records.size() - 1; i >= 0; i--) {
					owerRecords.add(records.get(i));
				}
				return owerRecords;
			}

		} else {
			// The path depends on the current year, so only this year's directory is looked at.
			int year = Calendar.getInstance().get(Calendar.YEAR);
			String automationpath = SystemPathManager.getAutomationPath().getAbsolutePath() + "/history/spinstudioJ/" + year;
			File historyFile = new File(automationpath);
			// Unlike the writer, this reader does not create the directory.
			if (!historyFile.exists()) {
				return owerRecords;
			}
			File file = AutomationFileUtil.getLastModifyFile(historyFile);
			if (file == null) {
				logger.error("Failed to found the history file of automation!");
				return owerRecords;
			}
			if (expHistory == null) {
				logger.error("Failed to read history records of automation!");
				return owerRecords;
			}
			List<ExpRecord> records = new LinkedList<ExpRecord>();
			int maxNum = AutomationPrefManager.getInstance().getMaxShowNum();
			int size = records.size();
			if (size <= maxNum) {
				for (int i = records.size() - 1; i >= 0; i--) {
					owerRecords.add(records.get(i));
				}
				return owerRecords;
			} else {
				for (int i = 0; i < maxNum; i++) {
					owerRecords.add(records.get(size - 1 - i));
				}
				return owerRecords;
			}

		}
	}

	/**
	 * The steps run in this order: database, first file format, second file format, then listener,
	 * so the listener is only told after all saves were tried. The file writers log failures
	 * instead of throwing, so true is returned whenever the method completes.
	 */
	public boolean addExpRecord(ExpRecord record) {
		logger.debug("start to save experiment record to history file");
		saveExp2DB(record);
		saveExpRecord2File(record);
		saveExpRecord2BrukerformatFile(record);
		if (listener != null) {
			listener.updateExpHistory();
		}
		return true;
	}

	/**
	 * Rotation rules: no file in the year directory, an expired file name, or a file of at least
	 * the size limit each lead to a new file holding this record. Otherwise the record is appended
	 * to the newest file.
	 */
	private void saveExpRecord2File(ExpRecord record) {
		try {
			int year = Calendar.getInstance().get(Calendar.YEAR);
			String automationpath = SystemPathManager.getAutomationPath().getAbsolutePath() + "/history/spinstudioJ/" + year;
			File historyFile = new File(automationpath);
			// Creating the year directory here means the first record of a new year takes the null
			// branch below and starts a fresh file.
			if (!historyFile.exists()) {
				historyFile.mkdirs();
			}
			File file = AutomationFileUtil.getLastModifyFile(historyFile);
			if (file == null) {
				boolean isSave = AutomationFileUtil.createNewFileAndSaveRecord(historyFile, record);
				if (!isSave) {
					logger.error("Failed to save history record...(createNewFileAndSaveRecord)" + " file == null");
					NMRLog.error("Failed to save history record.");
				}
			} else {
				String filename = file.getName();// 得到文件名
				int maxDays = AutomationPrefManager.getInstance().getMaxDays();// 得到设定天数
				// Age is judged from the file name, not from the file's modification time.
				boolean isMoreThanDays = AutomationFileUtil.getIsMoreThanDays(filename, maxDays);
				if (isMoreThanDays) {
					boolean isSave = AutomationFileUtil.createNewFileAndSaveRecord(historyFile, record);// 时间超期新建文件
					if (!isSave) {
						logger.error("Failed to save history record...(createNewFileAndSaveRecord)" + "isMoreThanDays");
						NMRLog.error("Failed to save history record.");
					}
				} else if (file.exists() && file.isFile()) {
					long size = file.length();
					// The setting is in MiB: a value of 5 gives 5 × 1024 × 1024 = 5,242,880 bytes,
					// and a file of exactly that size already rotates.
					long maxM = AutomationPrefManager.getInstance().getMaxFileSize() * 1024 * 1024;
					if (size >= maxM) { // 文件大小超限
						boolean isSave = AutomationFileUtil.createNewFileAndSaveRecord(historyFile, record);// 文件大小超限新建文件
						if (!isSave) {
							logger.error("Failed to save history record...(createNewFileAndSaveRecord)" + "size >= maxM");
							NMRLog.error("Failed to save history record.");
						}

					} else {
						boolean isSave = AutomationFileUtil.writeRecord2File(file.getAbsolutePath(), record, false);// 写入原有的文件中
						if (!isSave) {
							logger.error("Failed to save history record...(writeRecord2File)" + "size < maxM");
							NMRLog.error("Failed to save history record.");
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception here ends only this writer; addExpRecord still goes on to the second
			// format and the listener.
			logger.error(e.getMessage());
			logger.error("Failed to save automatic experiment.");
			NMRLog.error("Failed to save automatic experiment.");
		}
	}

	/**
	 * Follows the same rotation rules as saveExpRecord2File, but uses its own directory and helper
	 * methods, so the two formats rotate on their own.
	 */
	private void saveExpRecord2BrukerformatFile(ExpRecord record) {
		try {
			int year = Calendar.getInstance().get(Calendar.YEAR);
			String newHistoryFilePath = SystemPathManager.getAutomationPath().getAbsolutePath() + "/history/bruker/" + year;
			File newHistoryFile = new File((newHistoryFilePath));
			if (!newHistoryFile.exists()) {
				newHistoryFile.mkdirs();
			}
			File brukerFile = AutomationFileUtil.getLastModifyFile(newHistoryFile);
			if (brukerFile == null) {
				boolean isSave = AutomationFileUtil.createBrukerFileAndSaveRecord(newHistoryFile, record);
				if (!isSave) {
					logger.error("Failed to createBrukerFileAndSaveRecord.");
					NMRLog.error("Failed to save history record of automatic experiment.");
				}
			} else {
				String filename = brukerFile.getName();// 得到文件名
				int maxDays = AutomationPrefManager.getInstance().getMaxDays();// 得到设定天数
				boolean isMoreThanDays = AutomationFileUtil.getIsMoreThanDays(filename, maxDays);
				if (isMoreThanDays) {// 时间超期新建文件
					boolean isSave = AutomationFileUtil.createBrukerFileAndSaveRecord(newHistoryFile, record);
					if (!isSave) {
						logger.error("Failed to save history record of automatic experiment for data format 2.");
						NMRLog.error("Failed to save history record of automatic experiment.");
					}
				} else if (brukerFile.exists() && brukerFile.isFile()) {
					long size = brukerFile.length();
					long maxM = AutomationPrefManager.getInstance().getMaxFileSize() * 1024 * 1024;
					if (size >= maxM) {
						boolean isSave = AutomationFileUtil.createBrukerFileAndSaveRecord(newHistoryFile, record);
						if (!isSave) {
							logger.error("Failed to save history record of automatic experiment..(createBrukerFileAndSaveRecord)");
							NMRLog.error("Failed to save history record of automatic experiment.");
						}
					} else {
						boolean isSave = AutomationFileUtil.writeRecord2BrukerFile(brukerFile, record, false);// 写入原有的文件中
						if (!isSave) {
							logger.error("Failed to save history record of automatic experiment..(writeRecord2BrukerFile)");
							NMRLog.error("Failed to save history record of automatic experiment.");
						}
					}
				}
			}
		} catch (Exception e) {
			// Failures are only logged; the caller still notifies the listener.
			logger.error(e.getMessage());
			logger.error("Failed to save history record for data format2.");
			NMRLog.error("Failed to save history record of automatic experiment.");

		}
	}

	/**
	 * No exception is caught here, so one thrown by the database helper would stop addExpRecord
	 * before the file writes.
	 */
	private void saveExp2DB(ExpRecord record) {
		AutomationDBUtil.saveExpHistory(record);
	}

	/**
	 * Reads from the database, a separate source from the files read by getExpHistory.
	 */
	public List<ExpHistory> getExpHistoryFromDB() {
		return AutomationDBUtil.getExpHistoryList();
	}
}
