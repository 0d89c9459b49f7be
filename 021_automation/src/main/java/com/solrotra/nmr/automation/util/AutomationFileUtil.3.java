package com.solrotra.nmr.automation.util;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.pref.AutomationPrefManager;
import com.solrotra.nmr.automation.setup.Holder;
import com.solrotra.nmr.automation.setup.SetupExpData;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import org.eclipse.core.runtime.IStatus;
import org.slf4j.Logger;

/**
 * File helpers for automation: reading setup files into holders, writing the
 * HTML setup page and the history files.
 */
public class AutomationFileUtil {

  private static Logger logger = LoggerFactory.getLogger(AutomationFileUtil.class);

  /**
   * parse the setup.txt to get experiments information
   * 
   * @param txtFilepath the setup.txt path
   * @return experiments informations, or null if the setup file holds an illegal entry
   */
  public static List<Holder> getHolderListFromFile(String txtFilepath) {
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
      // Each line is matched by substring, not by its first word, and the first matching branch
      // wins. Branch order is therefore part of the format. USER is tested before NAME because
      // "USERNAME" also contains "NAME". Any line whose text contains an earlier keyword is read
      // by that earlier branch.
      while (line != null) {
        // This is tested before trimming, so only a "#" in the first column marks a comment.
        if (line.startsWith("#")) { // comment line
          line = bufferedReader.readLine();
          continue;
        }

        String lineStr = line.trim(); // remove space at beginning of line and ending of line
        // Runs of whitespace are collapsed, so "  SLOT    3 " becomes "SLOT 3" and the two-item
        // split in each branch works.
        String[] lineStrArr = lineStr.split("\\s+");// remove the redundant spaces
        String newLineStr = String.join(" ", lineStrArr);

        /************** New Setup File *******************/
        if (newLineStr.equals("End")) {
          // Everything after the End line is ignored.
          break;
        } else if ((newLineStr.contains("USER") || newLineStr.contains("USERNAME"))
            && newLineStr.contains(" ")) {
          String[] lineItems = newLineStr.split(" ");
          if (lineItems.length != 2) {
            logger.error("'USERNAME' in setup file '" + txtFile.getName() + "' is illegal!");
            UILogs.error("'USERNAME' in setup file '" + txtFile.getName() + "' is illegal!");
            return null;
          }
          username = lineItems[1].trim();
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
          // A SLOT line starts a new holder and resets every per-holder value, including
          // NO_SUBMIT. The user is kept, so one USER line covers every later holder.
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
          int slotNo = Integer.parseInt(slot);
          int currSlotNo = AutomationConfig.GetInstance().GetSlotQuantity();
          // Valid slots run from 1 to the configured slot quantity inclusive. With 60 slots, 0 and
          // 61 are rejected.
          if (slotNo < 1 || slotNo > currSlotNo) { // slot number range 1~currslotno
            logger.error("Slot number is out of range[1~" + currSlotNo + "] in setup file '"
                + txtFile.getName() + "'.");
            UILogs.error("Slot number is out of range[1~" + currSlotNo + "] in setup file '"
                + txtFile.getName() + "'.");
            return null;
          }

          holder = new Holder(slot);
          result.add(holder);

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
          IStatus status = AutomationUtil.validateName(foldername);
          if (!status.isOK()) {
            // A failed name check is logged as a warning, but it still rejects the whole file.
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
          if (!solventList.contains(solvent)) {
            logger.error(
                "Solvent '" + solvent + "' is not existed in setup file '" + txtFile.getName() + "'!");
            UILogs.error(
                "Solvent '" + solvent + "' is not existed in setup file '" + txtFile.getName() + "'!");
            return null;
          }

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
          AutomationConfig.GetInstance().loadTemplates();
          List<String> tempList = AutomationConfig.GetInstance().getExperimentList();
          // When the template list is null, no check is made and any template name is accepted.
          if (tempList != null && !tempList.contains(experiment)) {
            logger.error("Template '" + experiment + "' in setup file '" + txtFile.getName()
                + "' does not exist.");
            UILogs.error("Template '" + experiment + "' in setup file '" + txtFile.getName()
                + "' does not exist.");
            return null;
          }

          // The TEMPLATE line is what creates an experiment. It takes the user, name, solvent,
          // FILE, PARAMETERS and NO_SUBMIT values seen so far, so those lines must come before it.
          // FILE and PARAMETERS are cleared after use and apply to one experiment only. Name and
          // solvent stay for every later template in the same holder.
          setUpExpData = new SetupExpData();

          // one startline includes only one setupExpData
          expData = new ExpData(Integer.parseInt(slot));
          expData.setUser(username);
          expData.setName(foldername, false);
          expData.setExperiment(experiment);
          expData.setSolvent(solvent);
          if (!expNo.isEmpty()) {
            expData.setExpno(expNo);
            expNo = "";
          }

          // 参数
          if (!params.isEmpty()) {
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
          // The space before the value is kept: "TITLE abc" gives " abc". A second TITLE line is
          // joined with another space, so " abc" and " def" become " abc  def".
          String title = newLineStr.substring(newLineStr.indexOf(" "));
          // TITLE, NIGHT and START_TIME change the experiment made by the most recent TEMPLATE
          // line, so they must follow one. SOLVENT, DELETE, IMPORTED, METHOD and PRIORITY need a
          // SLOT line before them.
          if (expData.getTitle().isEmpty()) {
            expData.setTitle(title);
          } else {
            expData.setTitle(expData.getTitle() + " " + title);
          }
        }
        /************** DELETE *******************/
        else if (newLineStr.contains("DELETE")) {
          holder.setDelete(true);
        }
        /************** IMPORTED *******************/
        else if (newLineStr.contains("IMPORTED")) {
          holder.setImported(true);
        }
        /************** METHOD *******************/
        else if (newLineStr.contains("METHOD") && newLineStr.contains(" ")) {
          holder.setMethod(newLineStr.substring(newLineStr.indexOf(" ")));

        }
        /************** NIGHT *******************/
        else if (newLineStr.contains("NIGHT")) {
          setUpExpData.setNight(true);
        }
        /************** NO_SUBMIT *******************/
        else if (newLineStr.contains("NO_SUBMIT")) {
          // This stays false for the rest of the holder, so every later template in the holder is
          // marked not to submit.
          isSubmit = false;
        }
        /************** PARAMETERS *******************/
        else if (newLineStr.contains("PARAMETERS")) {
          // Unlike TITLE, METHOD and START_TIME, the parameter text is trimmed.
          params = newLineStr.substring(newLineStr.indexOf(" ")).trim();
        }
        /************** PRIORITY *******************/
        else if (newLineStr.contains("PRIORITY")) {
          holder.setPriority(true);
        }
        /************** START_TIME *******************/
        else if (newLineStr.contains("START_TIME")) {
          String start_time = newLineStr.substring(newLineStr.indexOf(" "));
          setUpExpData.setStart_time(start_time);
        }

        line = bufferedReader.readLine();
      }
    } catch (Exception e) {
      // Any exception, such as a non-numeric SLOT value, ends parsing here and returns the holders
      // read so far rather than null. A caller can get an empty list for a missing file, null for
      // a rejected entry, or a list that may be partial.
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
   * @return false if the setup path is empty, true otherwise
   */
  public static boolean saveSetupFile() {

    String setuppath = AutomationConfig.GetInstance().getHtmlSetupFile() + "/setup.html";
    if (setuppath.isEmpty()) {
      logger.error("setup path is empty!");
      return false;
    }

    File file = new File(setuppath);
    if (!file.getParentFile().exists()) {
      file.getParentFile().mkdirs();
    }

    // The old page is removed before writing, so the new content replaces it entirely.
    if (file.exists()) {
      file.delete();
    }

    FileOutputStream fileOutputStream = null;
    PrintStream printStream = null;
    try {
      StringBuilder s = new StringBuilder();
      if (AutomationConfig.GetInstance().getSetUpProtocol().equals("Protocol 1")) {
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

      for (int slotIndex = 0; slotIndex < AutoExpManager.getInstance().getSlotCount(); slotIndex++) {
        for (int expIndex = 0; expIndex < AutoExpManager.getInstance().getExpCount(slotIndex); expIndex++) {
          ExpData expData = AutoExpManager.getInstance().getExp(slotIndex, expIndex);

          if (AutomationConfig.GetInstance().getSetUpProtocol().equals("Protocol 1")) {
            s.append("<TR class=\"tblHtr\">\n" + "\t\t\t<TD class=\"holder\">" + expData.getSlot()
                + "</TD>\n");

            // status 0-1: available, 2-3: submitted, 4-10: running, 11: completed, 12: error
            if (expData.getStatus() == 0 || expData.getStatus() == 1) {
              s.append("\t\t\t<TD class=\"tblAvailable\">Available</TD>\n");
            } else if (expData.getStatus() == 2 || expData.getStatus() == 3) {
              s.append("\t\t\t<TD class=\"tblSubmitted\">Submitted</TD>\n");
            } else if (expData.getStatus() > 3 && expData.getStatus() < 11) {
              s.append("\t\t\t<TD class=\"tblRunning\">Running</TD>\n");
            } else if (expData.getStatus() == 11) {
              s.append("\t\t\t<TD class=\"tblCompleted\">Completed</TD>\n");
            } else if (expData.getStatus() == 12) {
              s.append("\t\t\t<TD class=\"tblError\">Error</TD>\n");
            }

            // The ExpNo column shows only the text before ".nmr", so "10.nmr" gives "10". Every
            // expno written here is expected to contain ".nmr".
            s.append("\t\t\t<TD class=\"name\">" + escapeHtml(expData.getName()) + "</TD>\n"
                + "\t\t\t<TD class=\"expno\">" + escapeHtml(expData.getExpno().substring(0, expData.getExpno().indexOf(".nmr"))) + "</TD>\n"
                + "\t\t\t<TD class=\"exp\">" + escapeHtml(expData.getExperiment()) + "</TD>\n"
                + "\t\t\t<TD class=\"user\">" + escapeHtml(expData.getUser()) + "</TD>\n");
            // In this layout the time cell stays empty until both the start and end dates are set.
            // The other layout always prints the time.
            if (!expData.getStartDateString().isEmpty() && !expData.getEndDateString().isEmpty()) {
              s.append("\t\t\t<TD class=\"time\">" + getExpTime(expData.getExpTime()) + "</TD>\n");
            } else {
              s.append("\t\t\t<TD class=\"time\">" + "" + "</TD>\n");
            }
            s.append("\t\t\t<TD class=\"title\">" + escapeHtml(expData.getTitle()) + "</TD>\n"
                + "\t\t</TR>\n");
          } else {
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

      // Only the second layout opened a tbody, so only it closes one. Both layouts share the
      // closing table, body and html tags.
      if (!AutomationConfig.GetInstance().getSetUpProtocol().equals("Protocol 1")) {
        s.append("</tbody>\n");
      }

      s.append("\t</TABLE>\n" + "</BODY>\n" + "</HTML>");

      fileOutputStream = new FileOutputStream(setuppath);
      printStream = new PrintStream(fileOutputStream);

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
    return true;
  }

  /**
   * The five characters with special meaning in HTML are replaced, so names and titles cannot
   * break the table markup in element text or quoted attributes. Null comes back as null.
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
   * This formats a duration in seconds as HH:MM:SS, so 3725 gives "01:02:05". Whole days are split
   * off and not shown: 90000 seconds (25 hours) gives "01:00:00".
   */
  private static String getExpTime(int times) {
    long between = times * 1000;
    long day = between / (24 * 60 * 60 * 1000);
    long hour = (between / (60 * 60 * 1000) - day * 24);
    long min = ((between / (60 * 1000)) - day * 24 * 60 - hour * 60);
    long ss = (between / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

    // This keeps the seconds field from going below zero for a negative duration.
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
    String setuppath = AutomationConfig.GetInstance().getHtmlHistoryFile();
    if (setuppath.isEmpty()) {
      logger.error("History setup html path is empty!");
      return false;
    }
    // The configured history path is a directory holding the rolling .hist files, and it is
    // created if missing.
    File historyFile = new File(setuppath);
    if (!historyFile.exists()) {
      historyFile.mkdirs();
    }

    File file = getLastModifyFile(historyFile);// 获取最后修改的文件
    // When no history file exists yet, the first one is named from the experiment's start time.
    // The name follows the pattern "MMMdd-yyyy-HHmm-nmr.hist", with English month abbreviations.
    if (file == null) {
      Date startData = expData.getStartTime();
      DateFormat df = new SimpleDateFormat("MMMdd-yyyy", Locale.ENGLISH);
      String datamoth = df.format(startData);
      DateFormat df2 = new SimpleDateFormat("HHmm");
      String time = df2.format(startData);
      String fileName = datamoth + "-" + time + "-nmr.hist";
      String setupPath = historyFile.getAbsolutePath() + "/" + fileName;
      saveSetupHistoryFile(expData, remark, true, setupPath);
    } else {
      // Only a regular file is written to or rolled over. If the newest entry is anything else,
      // nothing is written.
      if (file.exists() && file.isFile()) {
        long size = file.length();
        // The preference is in megabytes, so a setting of 2 gives 2 * 1024 * 1024 = 2097152 bytes.
        long maxM = AutomationPrefManager.getInstance().getMaxFileSize() * 1024 * 1024;
        boolean isCreateNewFile = false;
        String histPath = file.getAbsolutePath();
        // Once the newest file reaches the limit, a new file named from this experiment's start
        // time is used. Otherwise the record goes into the newest file.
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

}
