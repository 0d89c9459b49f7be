package com.solrotra.nmr.automation.util;

import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.ExpRecord;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.utils.UserUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;

public class AutomationFileUtil {
	
	private static Logger logger = LoggerFactory.getLogger(AutomationFileUtil.class);
	private static Logger autoLog = LoggerFactory.getLogger("automation");

	private static SAXBuilder createSAXBuilder() {
		SAXBuilder sb = new SAXBuilder();
		// External general and parameter entities and external DTD loading are off, so parsing
		// reads only the given stream and never fetches content named in DOCTYPE or entity
		// declarations.
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return sb;
	}

	/**
	 * Rewrites "yyyy-MM-dd HH:mm:ss" text as "dd/MM/yyyy HH:mm:ss" with the time unchanged.
	 * Returns null on any parse failure, including null input.
	 */
	private static String changeDateFormat(String dateString) {
		try{
			SimpleDateFormat inSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat outSDF = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Date date = inSDF.parse(dateString);
			String dateStr = outSDF.format(date);
			return dateStr;
		}catch(Exception e){
			logger.error(e.getMessage());
			return null;
		}
	}

	// 读取某目录下的全部实验计划文件
	public static List<ExpRecord> readExpHistoryRecordsFromFolder(String absolutePath) {
		
		List<ExpRecord> records = new LinkedList<ExpRecord>();
		
		try {
			// An empty path gives an empty list. A null path throws, and the catch also gives an
			// empty list.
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
					
					SAXBuilder sb = createSAXBuilder();
					// Every entry in the folder is parsed as XML. An entry that fails to parse
					// throws to the outer catch and stops the read with the records collected so
					// far.
					Document doc = sb.build(new FileInputStream(filePath));
					Element root = doc.getRootElement();
					
					// A file whose root is not <history> is skipped, and the read goes on with the
					// next file.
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
						// Records without a code attribute are skipped without logging.
						if(code == null || code.isEmpty()){
							continue;
						}

							String numberValue = expItem.getAttributeValue("number");
							// A record without a usable number (missing, not an integer, or below
							// 1) ends the whole read here. It returns every record gathered so
							// far, from this file and earlier ones, and reads no later records or
							// files.
							if(numberValue==null){
								logger.error("Automation history xml file's slot node has not attribute \"number\", jump to next item");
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
						// An unparseable date skips only this record. The same holds for
						// startdate, enddate and scheduledtime below.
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
							// An invalid status is logged, and the record is kept with status 0.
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
						// Boolean.valueOf gives true only for "true" in any case; any other text
						// gives false.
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
							// Unlike the other flags, a missing isdaytimeexp defaults to true.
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
						
						UserGroup userGroup = UserUtils.getUserGroupByGroupName(userGroupName);
						// An unknown or empty group name gives an empty group id instead of
						// dropping the record.
						expData.setUserGroupId(userGroup==null?"":userGroup.getId());
						expData.setNusFlags(nusFlags);
						
						expData.setScheduledTime(scheduledTime);
						expData.setDayTimeExp(Boolean.valueOf(isDayTimeExp));
						expData.setDayNightModeExp(Boolean.valueOf(isDayNightModeExp));
	
						ExpRecord record = new ExpRecord();
						record.setExpData(expData);
						record.setRemark(remark);
						// expType defaults to "0". A value that is not an integer throws, and the
						// outer catch then returns only the records read so far.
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
		
		Workbook book = null;
		OutputStream os = null;
		try {
			if (pathname != null) {
				String fileType = pathname.substring(pathname.lastIndexOf("."), pathname.length());
				
				// A negative ratio turns off POI's check on zip entry compression ratio when
				// opening an existing file. The setting is static and stays in effect for every
				// workbook opened later in the process.
				ZipSecureFile.setMinInflateRatio(-1.0d); // 无阀值
				File pathFile = new File(pathname);
				if(pathFile.exists())
					book = WorkbookFactory.create(pathFile);
				else{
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

					Cell cell = row.createCell(cellnum);
					cell.setCellStyle(style);
					cell.setCellValue(headList.get(cellnum));

					// 设置列宽
					if(cellnum == 0 || cellnum == 1 || cellnum == 5 || cellnum == 6 || cellnum == 7 || cellnum == 9) 
	        {
	            // Width is in 1/256 of a character, so 5 * 1024 = 5120 makes every column 20
	            // characters wide.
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

				
				// generate the row data
				for (int i = 0; i < dataList.size(); i++) {
					// Row 0 holds the headers, so record i goes to row i + 1.
					Row rowdata = sheet.createRow(i + 1);

					ExpRecord record = dataList.get(i);
					// One cell is written per export value, and that count is not tied to the five
					// headers.
					List<String> values = record.getExportColumnValues();
					
					for (int j = 0; j < values.size(); j++) {
						Cell celldata = rowdata.createCell(j);
						celldata.setCellType(Cell.CELL_TYPE_STRING);

						celldata.setCellValue(values.get(j));

						CellStyle cs = book.createCellStyle();
						cs.setWrapText(true);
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
		}

	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	//              				读取用户名Xml                                   //
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static List<String> readUserInfoFromBrukerXml(File userFile){
		try{
			// Every failure path returns null, never an empty list.
			if(userFile== null || !userFile.exists()){
				logger.error("The file of user information is not existed!");
				autoLog.error("The file of user information is not existed!");
				UILogs.error("The file of user information is not existed!");
				return null;
			}
			SAXBuilder sb = createSAXBuilder();
			Document doc = sb.build(new FileInputStream(userFile.getAbsolutePath()));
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
				
				// A user without EmailAddress ends the read with null, discarding the users
				// already collected.
				if (emailItem == null){
					logger.error("emailItem == null");
					return null;
				}
				
				// getChildTextTrim yields null when there is no Item child. The check below then
				// throws, and the catch returns null for the whole list.
				email = emailItem.getChildTextTrim("Item");
				
				// 只允许设置 .cn和.com两种后缀, 且必须包含@
				if(!((email.endsWith(".cn")||email.endsWith(".com"))&&email.contains("@")))
					email = "";
				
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
						if (!cell.getStringCellValue().isEmpty()) {
							headList.add(cell.getStringCellValue());
						}
						continue;
					}

					// Cells at or past the header count are dropped, so a data row never yields
					// more fields than there are header names.
					if (cell.getColumnIndex() >= headList.size()) {
						break;
					}

					// Blank cells become the text "null", which getValiedData treats as empty for
					// required columns.
					String cellValue = "null";
					switch (cell.getCellType()) {
					case Cell.CELL_TYPE_NUMERIC:
						cellValue = String.valueOf(cell.getNumericCellValue());
						break;
					case Cell.CELL_TYPE_STRING:
						cellValue = cell.getStringCellValue();
						break;
					case Cell.CELL_TYPE_FORMULA:
						cellValue = cell.getCellFormula();
						break;
					case Cell.CELL_TYPE_BLANK:
						cellValue = "null";
						break;
					case Cell.CELL_TYPE_BOOLEAN:
						cellValue = String.valueOf(cell.getBooleanCellValue());
						break;
					default:
						break;
					}

					if (!(sBuffer.toString().isEmpty())) {
						sBuffer.append("*");
					}
					sBuffer.append(cellValue);
				}

				if (!sBuffer.toString().isEmpty()) {
					rowList.add(sBuffer.toString());
				}
			}
			workbook.close();

			// Return contract: with no header or no data, rowList comes back unfiltered. If any of
			// Holder, Name, Experiment or Solvent is missing (exact case), the result is null. On
			// an exception, rowList comes back as filled so far. Callers must handle null as well
			// as unfiltered lists.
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

	private static List<String> getValiedData(List<String> headList,List<String> rowList) {
		if (headList.isEmpty() || rowList.isEmpty()) {
			logger.error("headList.isEmpty() || rowList.isEmpty()");
			return rowList;
		}
		
		List<String> newRowList = new LinkedList<String>();
		try{
			for (String cellRow : rowList) {
				// String.split drops trailing empty strings, so a row ending in empty-string cells
				// comes out shorter than the header and is skipped by the length check. A cell
				// value containing "*" adds fields, and that row is skipped the same way.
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
						buffer.append(cellStr);
						continue;
					}
					
					// "null" is the text the Excel reader writes for blank cells, so a blank
					// required cell drops the whole row.
					if(cellStr==null||cellStr.isEmpty()||cellStr.equals("null")){
						isBreak = true; //设置是否中断标志
						break;
					}
					
					if (headStr.equalsIgnoreCase("Holder")||headStr.equalsIgnoreCase("No.")) {
						// Numeric cells arrive as double text such as "3.0"; the cast gives "3"
						// and truncates "3.7" to "3". A non-numeric value throws, and the catch
						// returns only the rows accepted before it.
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

	        // Files.walk descends into subfolders, so files with the same base name in different
	        // folders share a group. An IOException from the walk is printed, and the map holds
	        // whatever was grouped before it.
	        try (Stream<Path> paths = Files.walk(Paths.get(directoryPath))) {
	            paths.filter(Files::isRegularFile)
	                 .forEach(path -> {
	                     File file = path.toFile();
	                     String fileName = file.getName();
	                     int dotIndex = fileName.lastIndexOf('.');
	                     // The base name is the text before the last dot: "a.tar.gz" groups under
	                     // "a.tar", and ".profile" under "".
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

}
