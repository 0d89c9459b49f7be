package com.solrotra.nmr.automation.util;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.ExportParamInfo;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.database.H2.bean.account.AccountingRecord;
import com.solrotra.nmr.logging.LoggerFactory;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Workbook;
import org.eclipse.jface.dialogs.MessageDialog;
import org.slf4j.Logger;

public class AutomationFileUtil {
	private static Logger logger = LoggerFactory.getLogger(AutomationFileUtil.class);
	private static Logger autoLog = LoggerFactory.getLogger("automation");

	/**
	 * Appends one protocol line for expData to setuppath, preceded by the header lines when
	 * isCreateNewFile is set. The layout depends on the setup protocol: "Protocol 1" uses the
	 * first layout, and any other value uses the second. The header and the data line must keep
	 * the same column order.
	 */
	private static void saveSetupHistoryFile(ExpData expData, String remark, boolean isCreateNewFile, String setuppath) {
		FileWriter fwriter = null;
		try {
			StringBuilder setupText = new StringBuilder();
			// Append mode keeps earlier history lines, so the header is written only when the
			// caller says the file is new.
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

			// For "Protocol 1" both date strings must be empty or contain a space, and expno must
			// contain ".nmr". Otherwise substring throws, the catch only logs, and nothing is
			// written for this call, not even the header.
			String startData = expData.getStartDateString();
			String endData = expData.getEndDateString();

			// The start string is split at its first space into the Date and Start_Time columns,
			// so "<date> <time>" becomes "<date>,<time>". An empty start still emits the two
			// fields as ",," so later columns keep their positions.
			if (AutomationConfig.GetInstance().getSetUpProtocol().equals("Protocol 1")) { // 数据格式按照P1设置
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
				// Only the part after the first space becomes Completion_Time. An empty end writes
				// a bare field so the column count stays the same.
				if (endData.isEmpty())
					setupText.append(",");
				else {
					setupText.append(endData.substring(endData.indexOf(" ") + 1) + ",");
				}

				//Originator_Title,Remarks,SampleLoad,TubeID,AnalysisResult,AnalysisMethod,AnalysisOutput,SBase,SetupRow
				setupText.append(expData.getTitle() + "," + remark + ",Y,,S,,,,\r\n");
			} else {
				// This layout writes both date strings whole and keeps the expno extension. Tune,
				// shim, lock and gain use Y/N, with shim before lock, whereas "Protocol 1" uses
				// Y/S with lock before shim.
				setupText.append(startData
						+ "," + endData + "," + expData.getUser() + "," + expData.getSlot() + ","
						+ expData.getDir() + "," + expData.getExpno() + "," + expData.getExperiment()
						+ "," + (expData.isTune() ? "Y" : "N") + "," + (expData.isShim() ? "Y" : "N")
						+ "," + (expData.isLock() ? "Y" : "N") + "," + (expData.isGain() ? "Y" : "N") + ",Y,Y," + expData.getTitle() + "," + remark + "\r\n");
			}

			// The whole line is built before this single write, so a failure while building leaves
			// the file untouched.
			fwriter.write(setupText.toString());
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to save setup history file");
			autoLog.error("Failed to save setup history file");
		} finally {
			// Flush and close run on success and on failure, so the file handle is always
			// released.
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
     * Writes a header row made of the selectColumns names, then one comma-joined row per record.
     * Values are chosen by exact column name, and the column order follows selectColumns.
     */
    public static void exportExp2CSV(String pathname, List<ExportParamInfo> records, List<String> selectColumns) {

        BufferedWriter writer = null;
        try {
            // Opening without append truncates any existing file. If records is null, the file is
            // left empty.
            writer = new BufferedWriter(new FileWriter(pathname));

            if (records == null || pathname == null)
                return;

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
                        // Name is the second-to-last "/"-separated segment of the NMR path, so
                        // "data/sample/1.nmr" gives "sample". A path with fewer than two segments
                        // gives an empty name.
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
                        String startTime = changeDateFormat(record.getStartTime());
                        dataRows[j] = startTime;
                    } else if (selectColumns.get(j).equals("Finish Time")) {
                        String endTime = changeDateFormat(record.getEndTime());
                        dataRows[j] = endTime;
                    } else if (selectColumns.get(j).equals("Total Time(s)")) {
                        // The "hh:mm:ss" duration is written as a whole number of seconds.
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
                        // Only "1" counts as paid. Null or any other value is exported as "No".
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
     * Each call adds a new style and a new font to wb. The result is a bold 12-point font with a
     * solid fill of palette index 50, left-aligned.
     */
    public static CellStyle getCellStyle(Workbook wb) {
        CellStyle style = wb.createCellStyle();
        Font font = wb.createFont();
        //设置字体
        font.setFontName("宋体");
        //设置字体大小
        font.setFontHeightInPoints((short)12);
        //设置粗体显示
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);
        //设置填充颜色
        style.setFillForegroundColor((short) 50);
        //设置表格的显示样式为实显示
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        //设置左对齐
        style.setAlignment(CellStyle.ALIGN_LEFT);

        style.setFont(font);
        return style;
    }

	/**
	 * Builds the automation list as XML, with slots in index order and each slot's experiments in
	 * queue order. Any exception is logged and an empty string is returned.
	 */
	public static String getAutomationListXmlStr() {
		try {
			// Elements are separated by the platform line separator.
			String line = System.getProperty("line.separator");
			StringBuffer sBuffer = new StringBuffer(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + line);
			sBuffer.append("<automation>" + line);

			for (int slotIndex = 0; slotIndex < AutoExpManager.getInstance()
					.getSlotCount(); slotIndex++) {
				// Slot numbers in the XML are 1-based, while slotIndex is 0-based.
				sBuffer.append("<slot number=\"" + (slotIndex + 1) + "\">"
						+ line);

				for (int expIndex = 0; expIndex < AutoExpManager.getInstance()
						.getExpCount(slotIndex); expIndex++) {
					ExpData expData = AutoExpManager.getInstance().getExp(
							slotIndex, expIndex);

					sBuffer.append("<exp");
					sBuffer.append(" code=\"" + expData.getCode() + "\"");
					sBuffer.append(" status=\"" + expData.getStatus() + "\"");
					sBuffer.append(" user=\"" + expData.getUser() + "\"");
					sBuffer.append(" createdate=\"" + expData.getCreateDateString() + "\"");
					sBuffer.append(" directory=\"" + expData.getDir() + "\"");
					sBuffer.append(" name=\"" + expData.getName() + "\"");
					sBuffer.append(" file=\"" + expData.getExpno() + "\"");
					sBuffer.append(" path=\"" + expData.getPath() + "\"");
					sBuffer.append(" solvent=\"" + expData.getSolvent()
							+ "\"");
					sBuffer.append(" experiment=\""
							+ expData.getExperiment() + "\"");
					sBuffer.append(" title=\"" + expData.getTitle() + "\"");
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
							+ expData.getScript() + "\"");
					sBuffer.append(" target=\""
							+ expData.getTarget() + "\"");
					String reference1 = expData.isReference1() ? "true" : "false";
					sBuffer.append(" reference1=\""
							+ reference1 + "\"");
					String reference2 = expData.isReference2() ? "true" : "false";
					sBuffer.append(" reference2=\""
							+ reference2 + "\"");
					sBuffer.append(" exeScripAfter=\""
							+ expData.getExeScripAfter() + "\"");
					sBuffer.append(" scriptName=\""
							+ expData.getScriptName() + "\"");

					String isPriority = expData.isPriority() ? "true" : "false";
					sBuffer.append(" ispriority=\"" + isPriority + "\"");

					// Parameters are written as "key:value" pairs joined by "|" with no trailing
					// separator, so {a=1, b=2} gives "a:1|b:2". Pair order follows the map's
					// iteration order. A null map gives an empty attribute.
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
					sBuffer.append(" expparams=\"" + sb.toString());

					// This closes the expparams value as well as the element.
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
	 * Shows a warning dialog and returns null when path is null or the read yields null. Because
	 * it opens a dialog, it must run on the SWT display thread.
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
     * Appends one tab-separated line per record: user, name, start, end, seconds and experiment.
     * The file is opened only for a non-empty list, so a null or empty list just logs and leaves
     * the file untouched.
     */
    public static void exportExpTimeFile(String targetPath, List<AccountingRecord> dataList) {
        FileWriter fwriter = null;
        try {
            if (dataList != null && !dataList.isEmpty()) {
                fwriter = new FileWriter(targetPath, true);
                StringBuffer sBuffer = new StringBuffer();
                for (AccountingRecord record : dataList) {
                    sBuffer.append(record.getUserName()).append("\t");
                    String nmrFilePath = record.getNmrpath();
                    // As in the CSV export, the name is the second-to-last "/" segment of the NMR
                    // path.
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
     * Unlike the other overload, this one truncates the target and writes only the selected
     * columns, in selectColumns order, each followed by a tab. Here the duration column is named
     * "Total Time", not "Total Time(s)". A null payment gives an empty field instead of "No".
     */
    public static void exportExpTimeFile(String targetPath, List<ExportParamInfo> dataList, List<String> selectColumns) {
        FileWriter fwriter = null;
        try {
            if (dataList != null && !dataList.isEmpty()) {
                // A null or empty list leaves any existing file as it was, because the file is
                // opened only after the list check.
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
                    // Lines always end with "\n" whatever the platform.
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
     * Converts "hh:mm:ss" to seconds, so "01:02:03" gives 3723. Hours are not limited to 24. An
     * empty string or one without exactly three parts gives 0. A null input or a non-numeric part
     * is caught, logged and also gives 0, so callers cannot tell a failure from a zero duration.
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
}
