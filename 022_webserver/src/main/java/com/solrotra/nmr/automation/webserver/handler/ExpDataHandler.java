/*
 * Builds the HTML form page for adding an experiment to a slot (target "/add.jsp") or editing an
 * existing experiment found by its code (target "/edit.do"), for the user tied to the current
 * session. The handler first picks the mode and slot, then gathers default flags and strings from
 * AutomationConfig in add mode or looks up ExpData in edit mode. It then writes the page in order,
 * asking HtmlUtil for each field's markup and passing it expData, which is null in add mode,
 * together with the matching default. The embedded script loads parameter rows from
 * "parameters.json", refreshes the experiment number from "updateExpNo.do" and posts the form to
 * "/experiment/expadd.do". Experiments whose status is done or error get a disabled submit button
 * and read-only parameter inputs.
 */
package com.solrotra.nmr.automation.webserver.handler;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.SlotData;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.automation.webserver.pojo.WebserverUser;
import com.solrotra.nmr.automation.webserver.service.AutoUserManagerImpl;
import com.solrotra.nmr.automation.webserver.util.HtmlUtil;
import com.solrotra.nmr.database.H2.bean.automation.User;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

/**
 * Jetty handler with no fields of its own; all per-request state lives in locals of handle, and
 * everything it shares with other code goes through the AutoUserManagerImpl, AutomationConfig and
 * AutoExpManager singletons, the HTTP session and the static HtmlUtil helpers.
 */
public class ExpDataHandler extends AbstractHandler {
	
	/**
	 * Writes the whole page straight to the response writer as a sequence of string fragments, so
	 * the order of the write calls is the order of the markup. Any fragment moved out of place
	 * produces broken HTML or script, because several writes open a tag or a JavaScript function
	 * that a later write closes.
	 */
	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		
		// Only these two targets are served; any other target returns at once without touching the
		// response.
		if(!target.equals("/add.jsp") && !target.equals("/edit.do")) {
			return;
		}

		// The "0" stays in place for "/edit.do" only until the edit branch replaces it with the
		// experiment's own slot.
		String slotNum="0";
		if(target.equals("/add.jsp")) {
			// This takes the value of the slotNum parameter. For example, "/add.jsp?slotNum=4" gives
			// "4", and "slotNum=" gives "", which the next check turns into "0".
			slotNum = baseRequest.getParameter("slotNum");
			// getParameter gives null when slotNum is missing from the request, so both the
			// missing and the empty case fall back to slot "0".
			if(slotNum==null || slotNum.isEmpty()){
				slotNum="0";
			}
		}

		// The session id is the key the user manager uses to find the logged-in user. getSession()
		// with no argument creates a new session when none exists, and a fresh session has no
		// user, so it leads to the redirect below.
		String sessionId = baseRequest.getSession().getId();
		WebserverUser webUser = AutoUserManagerImpl.getInstance().getUserInfo(sessionId);
		// Without a user nothing is written except the redirect, and the method returns before any
		// defaults are read or any HTML is produced.
		if (webUser == null) {
			response.sendRedirect("/loginTimout.html");
			return;
		} else {
			// Stores the current time in whole seconds since the epoch, for example 1700000000123
			// ms becomes 1700000000, under the session attribute "createSessionTime".
			long createSessionTime = System.currentTimeMillis() / 1000;
			request.getSession().setAttribute("createSessionTime", createSessionTime);
		}
		
		// These headers are set again before the writer is obtained, where the character encoding
		// is set on its own as UTF-8.
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		
		User user = webUser.getUser();

		// The writer is fetched only after all headers are settled; it is assigned after the
		// add/edit branch below.
		PrintWriter out = null;
		
		// The mode hangs on this parameter: when expcode is absent the page is an add form filled
		// from configuration defaults, and when it is present the page edits the experiment with
		// that code.
		String expCode = baseRequest.getParameter("expcode");
		ExpData expData = null;
		// These flags are the default checked states handed to HtmlUtil's checkbox builders. In
		// edit mode they keep these false values, and each HtmlUtil call receives expData as well.
		boolean isSTM = false;
		boolean isLock = false;
		boolean isShim = false;
		boolean isGain = false;

		boolean isMakeMap = false;
		boolean isTuneAfterGShim = false;

		boolean isSmartShim = false;
		boolean useDefaultShimValue = false;

		boolean isFt = false;
		boolean isAph = false;
		boolean isAbs = false;

		// No branch changes this flag, so getOptZ1 receives false in both modes.
		boolean isOptz1ForMetabonomics = false;

		String username = user.getName();
		String userId = user.getId();

		// These defaults are read before the branch so that edit mode also has an experiment,
		// channel, evaluate and solvent default to pass on. The add branch reads them again and
		// then replaces the solvent with the slot's one.
		String defaultExperiment = AutomationConfig.GetInstance().getDefaultExp(userId);
		String defaultChannel = AutomationConfig.GetInstance().getDefaultChannel();
		String defaultEvaluate = AutomationConfig.GetInstance().getDefaultEvaluate();
		String defaultSolvent = AutomationConfig.GetInstance().getDefaultSolvent(userId);
		//Add
		if(expCode == null) {
			expCode = "";

			// The tune, lock and shim defaults are strings in configuration, and each flag becomes
			// true only when its value is exactly "1". For example "0" or "-1" both leave the flag
			// false.
			String stmType = AutomationConfig.GetInstance().getDefaultTune();
			if(stmType.equals("1") && !stmType.equals("-1")) {
				isSTM = true;
			}

			String lockType = AutomationConfig.GetInstance().getDefaultLock();
			if(lockType.equals("1") && !lockType.equals("-1")) {
				isLock = true;
			}

			String shimType = AutomationConfig.GetInstance().getDefaultShim();
			if(shimType.equals("1") && !shimType.equals("-1")) {
				isShim = true;
			}
			// Gain and the remaining defaults come from configuration as booleans and are used as
			// they are.
			isGain = AutomationConfig.GetInstance().getDefaultGain();

			isFt = AutomationConfig.GetInstance().isDefaultFt();
			isAph = AutomationConfig.GetInstance().isDefaultAph();
			isAbs = AutomationConfig.GetInstance().isDefaultAbs();
			isMakeMap = AutomationConfig.GetInstance().isDefaultMakeMap();
			isTuneAfterGShim = AutomationConfig.GetInstance().isDefaultTuneAfterGShim();
			isSmartShim = AutomationConfig.GetInstance().isDefaultGradShimAgainWhenShimBad();
			useDefaultShimValue = AutomationConfig.GetInstance().isDefaultUseShimValueBeforeGradShim();
			defaultExperiment = AutomationConfig.GetInstance().getDefaultExp(userId);//从配置文件读取
			defaultChannel = AutomationConfig.GetInstance().getDefaultChannel();
			defaultEvaluate = AutomationConfig.GetInstance().getDefaultEvaluate();
			defaultSolvent = AutomationConfig.GetInstance().getDefaultSolvent(userId);
			//Get solvent from slot
			SlotData slotData = AutoExpManager.getInstance().getSlot(Integer.parseInt(slotNum));
			String solvent = slotData.getRunSolvent();
			// The solvent falls back in three steps: the slot's run solvent, then the user's
			// configured default solvent, then "CDCl3". Example: the slot has no solvent and the
			// user's default is "D2O", so the form preselects "D2O".
			if(solvent.isEmpty()) {
				solvent = AutomationConfig.GetInstance().getDefaultSolvent(userId);
				if(solvent.isEmpty()) {
					solvent = "CDCl3";
				}
			}
			defaultSolvent = solvent;

		} else {
			// In edit mode slotNum is rebuilt as the experiment's slot minus one. For example an
			// experiment with getSlot() of 5 gives slotNum "4", which is then passed to
			// getSlotInfo, getDirectory, getName and getFile.
			expData = AutoExpManager.getInstance().searchExpByCode(expCode);
			slotNum = "" +  (expData.getSlot() - 1);
		}
		
		response.setContentType("text/html");
		response.setCharacterEncoding("UTF-8");
		// The writer is obtained after the content type and encoding are final.
		out = response.getWriter();
		// Page head and opening body. The onunload script sets the opener window's newWindow to
		// null when this window closes, and the body's onblur keeps focus on this window.
		out.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\r\n" + 
				"<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>\r\n" + 
				"<title>SpinStudioJ</title>\r\n" + 
				"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\r\n" +
				"<script src=\"js/jquery.min.js\"></script>\r\n" + 
				"<script src=\"./js/bootstrap.min.js\"></script>\r\n" + 
				"<script src=\"./js/bootstrap-table.js\"></script>\r\n" + 
				"<link href=\"./css/bootstrap-table.css\" rel=\"stylesheet\"/>\r\n" + 
				"<link href=\"./css/page.css\" rel=\"stylesheet\"/>" +
				"<script language=\"javascript\">" +
						"window.onunload = function unload(){\r\n" +
						"\t\t window.opener.newWindow = null; }" +
						"</script>" +
				"</head>\r\n" +
				"<body onblur=\"self.focus();\">\r\n" + 
				"<div id=\"divMainText\">\r\n" + 
				"\r\n" );
		out.write("\r\n" + 
				"\r\n" + 
				"\r\n" + 
				"<div id=\"divLemma\">");
        // Everything from here on passes expData as it is, so each HtmlUtil builder sees null in
        // add mode and the stored experiment in edit mode.
        String pageTitle = HtmlUtil.getPageTitle(expData);
        out.write(pageTitle);
        out.write("</div>\r\n" + 
				"\r\n" + 
				"<form method=\"post\" id=\"addExp\" name=\"addExpForm\" action=\"/experiment/expadd.do\">\r\n");
		// These fragments are written inside the form, ahead of the Information table. The form's
		// inputs are later read by addExp through document.addExpForm.
		String userInfo = HtmlUtil.getUserInfo(expData, user);
		out.write(userInfo);

		String code = HtmlUtil.getExpCode(expData);
		out.write(code);

		// getSlotNum takes no arguments, so this fragment does not depend on the current slot or
		// mode.
		String slotNumb = HtmlUtil.getSlotNum();
		out.write(slotNumb);

		out.write("<div class=\"cParagraphDIV\">\r\n" + 
				"	<div class=\"cCaptionDIV\">Infomation</div>\r\n" + 
				"	<div class=\"cContentDIV\">\r\n" + 
				"		<table > \r\n" + 
				"			<tbody>\r\n" + 
				"			<tr>\r\n" + 
				"				<td>&nbsp;Slot:</td>\r\n" + 
				"				<td colspan=\"3\">");
		String slotInfo = HtmlUtil.getSlotInfo(expData, slotNum);
		out.write(slotInfo);
		out.write("</td>\r\n" + 
				"				</tr>");

		out.write("<tr>\r\n" + 
				"				\r\n" + 
				"			<td>&nbsp;Directory:</td>\r\n" + 
				"				<td colspan=\"3\">");

		// Single-element arrays serve as holders that getDirectory and getName can write a second
		// value into. The same holders are then passed to getFile, so getDirectory and getName
		// must be called before getFile.
		String[] defaultDir = new String[1];
		String directory = HtmlUtil.getDirectory(expData, username, slotNum, defaultDir);

		out.write(directory);
		out.write("</td>\r\n" + 
				"				</tr>");
		
		out.write("<tr>\r\n" + 
				"				\r\n" + 
				"			<td>&nbsp;Name:</td>\r\n" + 
				"				<td colspan=\"3\">");

		String[] defaultName = new String[1];
		String name = HtmlUtil.getName(expData, slotNum, defaultName);
		out.write(name);
		out.write("</td></tr>\r\n"); 
		
		out.write("				<tr>\r\n" + 
				"				<td>&nbsp;No.:</td>\r\n" + 
				"				<td>");
		// getFile gets both holders plus the solvent, experiment and user id. The page script
		// later replaces this field's value, the element with id "file", with the number returned
		// by updateExpNo.do.
		String file = HtmlUtil.getFile(expData, slotNum, defaultDir, defaultName, defaultSolvent, defaultExperiment, userId);
		out.write(file);
		out.write("</td>\r\n");

		out.write("				<td>&nbsp;Title:</td>\r\n" + 
				"				<td>");
		String title = HtmlUtil.getTitle(expData);
		out.write(title);

		out.write("</td>\r\n" + 
				"			</tr>\r\n" + 
				"			<tr>\r\n" + 
				"				<td>&nbsp;Experiment: </td>\r\n" + 
				"				<td>");
		// The experiment selector is given the default experiment and the user name. The page
		// script reads the selected value from the element with id "exptemplate" whenever it
		// requests parameters.
		String experiment = HtmlUtil.getExperimentSelections(expData, defaultExperiment, username);
		out.write(experiment);
		out.write("</td>\r\n");

		out.write("				<td>&nbsp;Solvent: </td>\r\n" + 
				"				<td>");
		
		// In add mode defaultSolvent here is the slot-derived solvent chosen above, not the raw
		// configuration value.
		String solvent = HtmlUtil.getSolventSelections(expData, defaultSolvent);
		out.write(solvent);
		out.write("</td>\r\n" + 
				"			</tr>\r\n" + 
				"			<tr>\r\n" + 
				"				<td>");
		// Each checkbox builder writes only the control; the label text such as "STM", "Shim",
		// "Lock" or "Gain" follows in the next write.
		String stm = HtmlUtil.getStm(expData, isSTM);
		out.write(stm);
		out.write("STM</td>\r\n" + 
				"				<td>");
		String shim = HtmlUtil.getShim(expData, isShim);
		out.write(shim);
		out.write("Shim</td>\r\n");

		out.write("			<td>");
		String lock = HtmlUtil.getLock(expData, isLock);
		out.write(lock);

		out.write("Lock</td>\r\n" + 
				"				<td>");
		String gain = HtmlUtil.getGain(expData, isGain);
		out.write(gain);
		// The Parameters section starts with static d1 and ns inputs inside divParameters;
		// loadParameters replaces that whole div's contents once parameters.json answers. The Shim
		// Procedure section starts hidden and is toggled by showOrHideDiv, whose argument must
		// match the div id exactly, spaces included.
		out.write("Gain</td>\r\n" + 
				"			</tr>\r\n" + 
				"			</tbody>\r\n" + 
				"		</table>\r\n" + 
				"\r\n" + 
				"	</div>\r\n" + 
				"</div>\r\n" + 
				"\r\n" + 
				"<div class=\"cParagraphDIV\">\r\n" + 
				"	<div class=\"cCaptionDIV\" >Parameters</div>\r\n" + 
				"	<div id=\"divParameters\" class=\"cContentDIV\">\r\n" + 
				"		<table > \r\n" + 
				"			<tbody>\r\n" + 
				"			<tr>\r\n" + 
				"				<td >d1:</td>\r\n" + 
				"				<td><input name=\"d1\" type=\"text\" value=\"1.0\" /></td>\r\n" + 
				"				<td>ns:</td>\r\n" + 
				"				<td ><input name=\"ns\" type=\"text\" value=\"16\" /></td>\r\n" + 
				"			</tr>\r\n" + 
				"			</tbody>\r\n" + 
				"		</table>\r\n" + 
				"	</div>\r\n" + 
				"</div>\r\n" + 
				"\r\n" + 
				"<div class=\"cParagraphDIV\">\r\n" + 
				"	<div class=\"cCaptionDIV\" onclick=\"showOrHideDiv('Shim Procedure')\">  Shim Procedure</div>\r\n" + 
				"	<div id=\"Shim Procedure\" class=\"cContentDIV\" style=\"display: none;\">\r\n" + 
				"		<table > \r\n" + 
				"			<tbody>\r\n" + 
				"			<tr>\r\n" + 
				"				<td colspan=\"4\">");
		// The same isMakeMap flag is passed again to getDefaultMap further down, so both controls
		// start from one configuration value.
		String makemap = HtmlUtil.getMakeMap(expData, isMakeMap);
		out.write(makemap);

		out.write("Make 1D gradShim map</td>\r\n" + 
				"				</tr>\r\n" + 
				"				<tr>\r\n" + 
				"				<td colspan=\"4\">");
		// The tuning-after-gradient-shim and shim-again defaults come from AutomationConfig in add
		// mode and stay false in edit mode.
		String tuneaftergshim = HtmlUtil.getTuneAfterGShim(expData, isTuneAfterGShim);
		out.write(tuneaftergshim);
		out.write("Tuning after gradient shimming</td>\r\n" + 
				"				</tr>\r\n" + 
				"				<tr>\r\n" + 
				"				<td colspan=\"4\">");
		String shimAgain = HtmlUtil.getShimAgain(expData, isSmartShim);
		out.write(shimAgain);

		out.write("Gradient shimming again when shimming bad</td>\r\n" + 
				"			</tr>\r\n" + 
				"			<tr>\r\n" + 
				"				<td colspan=\"4\">");
		String useShimValueBeforeGShim = HtmlUtil.getUseShimValue(expData, useDefaultShimValue);
		out.write(useShimValueBeforeGShim);
		out.write("Use default shimming value before gradient shimming</td>\r\n" +
				"			</tr>\r\n" +
				"			<tr>\r\n" +
				"				<td>&nbsp;Channels:</td>\r\n" +
				"				<td>");
		// Channels and Evaluate receive the configuration defaults in both modes, since those
		// defaults are read before the add/edit branch.
		String channels = HtmlUtil.getChannels(expData, defaultChannel);
		out.write(channels);
		out.write("</td>\r\n");

		out.write("				<td>&nbsp;Evaluate:</td>\r\n" +
				"				<td>");
		String evaluate = HtmlUtil.getEvaluate(expData, defaultEvaluate);
		out.write(evaluate);

		out.write("</td>\r\n" +
				"				</tr>\r\n" +
				"				<tr>\r\n" +
				"				<td colspan=\"4\">");
		String optZ1 = HtmlUtil.getOptZ1(expData, isOptz1ForMetabonomics);
		out.write(optZ1);
		out.write("Optimize z1 for Metabonomics");

       out.write("</td>\r\n" + 
				"				</tr>\r\n" + 
				"				<tr>\r\n" + 
				"				<td>&nbsp;Default Field Map:</td>\r\n" +
				"			<td colspan=\"3\">");
		// getDefaultMap gets the make-map flag, not a flag of its own.
		String defaultMap = HtmlUtil.getDefaultMap(expData, isMakeMap);
		out.write(defaultMap);
		out.write("</td>\r\n"+
				"			</tr>\r\n" +
				"			</tbody>\r\n" +
				"		</table>\r\n" + 
				"	</div>\r\n" + 
				"</div>\r\n" + 
				"\r\n" + 
				"<div class=\"cParagraphDIV\">\r\n" + 
				"	<div class=\"cCaptionDIV\" onclick=\"showOrHideDiv('Data Process')\">  Data Process</div>\r\n" + 
				"	<div id=\"Data Process\" class=\"cContentDIV\" style=\"display: none;\">\r\n" + 
				"		<table > \r\n" + 
				"			<tbody>\r\n" + 
				"			<tr>\r\n" + 
				"				<td>");
		// The Data Process section, also hidden until its caption is clicked, holds the fourier
		// transform, phase and baseline checkboxes.
		String ft = HtmlUtil.getFt(expData, isFt);
		out.write(ft);
		out.write("Window function and fourier transform</td>\r\n" + 
				"				</tr>\r\n" + 
				"				<tr>\r\n" + 
				"				<td>");
		String aph = HtmlUtil.getAph(expData, isAph);
		out.write(aph);

		out.write("Auto phase correction</td>\r\n" + 
				"			</tr>\r\n" + 
				"			<tr>\r\n" + 
				"				<td>");
		String abs = HtmlUtil.getAbs(expData, isAbs);
		out.write(abs);
		out.write("Auto baseline correction</td>\r\n" + 
				"			</tr>");
		// Reconstruction choices are shown only for non-uniform experiments. Add mode decides this
		// from the default experiment and solvent, edit mode from the experiment's stored
		// experiment and solvent.
		boolean isNonUniform = false;
		if(expData == null) {
			isNonUniform = HtmlUtil.isNonUniform(defaultExperiment, defaultSolvent);
		} else {
			isNonUniform = HtmlUtil.isNonUniform(expData.getExperiment(), expData.getSolvent());
		}

		if(isNonUniform) {
			out.write("\r\n" + 
					"			\r\n" + 
					"			<tr>\r\n" + 
					"				<td>Type of reconstruction:</td>\r\n" + 
					"			</tr>\r\n" + 
					"			<tr>\r\n" + 
					"				<td>");
			// The IST and Deeplearning controls are written only inside this branch; for a uniform
			// experiment neither control appears in the page.
			String ist = HtmlUtil.getIstReconstruct(expData);
			out.write(ist);

			out.write( "IST</td>\r\n" +
					"			</tr>\r\n" +
					"			<tr>\r\n" +
					"				<td>" );

			String deeplearning = HtmlUtil.getDeeplearningReconstruct(expData);
			out.write(deeplearning);
			out.write("Deeplearning</td>\r\n" +
					"			</tr>");
		
    	}

		// Closes the Data Process table and opens the hidden Instrument Control section.
		out.write("\r\n" + 
				"			</tbody>\r\n" + 
				"		</table>\r\n" + 
				"	</div>\r\n" + 
				"</div>\r\n" + 
				"\r\n" + 
				"<div class=\"cParagraphDIV\">\r\n" + 
				"	<div class=\"cCaptionDIV\" onclick=\"showOrHideDiv('Instrument Control')\">  Instrument Control</div>\r\n" + 
				"	<div id=\"Instrument Control\" class=\"cContentDIV\" style=\"display: none;\">\r\n" + 
				"		<table > \r\n" + 
				"			<tbody>\r\n" + 
				"			<tr>\r\n" + 
				"				<td>");
		// updateCheck in the page script looks up elements with ids "temp", "spin", "stoptemp" and
		// "stopspin" and clears the opposite box when one is checked.
		String tempRow = HtmlUtil.getTempRow(expData);
		out.write(tempRow);
		out.write("Temperature Control</td>\r\n");

		out.write( "			<td>");
		String spinRow = HtmlUtil.getSpinRow(expData);
		out.write(spinRow);
		out.write("Spin Control</td>\r\n" +
				"				</tr>\r\n" +
				"				<tr>\r\n" +
				"				<td>Target </td>\r\n" +
				"	<td>");
		// Target, maximum waiting time and stable time are built from expData alone, with no
		// default passed in.
		String targetRow = HtmlUtil.getTargetRow(expData);
		out.write(targetRow);
		out.write("</td>\r\n" +
				"				</tr>\r\n" +
				"				<tr>\r\n" +
				"				<td>Max waiting time </td>\r\n" +
				"	<td>");
		String maxTime = HtmlUtil.getMaxWaitTime(expData);
		out.write(maxTime);
		out.write("</td>\r\n" +
				"				</tr>\r\n" +
				"				<tr>\r\n" +
				"				<td>Stable time </td>\r\n" +
				"	<td>");
		String stableTime = HtmlUtil.getStableTime(expData);
		out.write(stableTime);
		out.write("</td>\r\n" +
				"				</tr>\r\n" +
				"				<tr>\r\n" +
				"				<td colspan=\"2\">");
		String stopTempRow = HtmlUtil.getStopTemptRow(expData);
		out.write(stopTempRow);
		out.write( "Stop temperature after experiment</td>\r\n" +
				"			</tr>\r\n" +
				"			\r\n" +
				"				<tr>\r\n" +
				"				<td colspan=\"2\">");
		String stopSpinRow = HtmlUtil.getStopSpintRow(expData);
		out.write(stopSpinRow);
		out.write( "Stop spin after experiment</td>\r\n" +
				"			</tr></tbody>\r\n" +
				"		</table>\r\n" +
				"	</div>\r\n" +
				"</div>\r\n" +
				"\r\n");
		
		// The button bar follows the closed sections and sits inside the form.
		out.write("<div class=\"cBgImgDIV\"></div>\r\n" + 
				"<div id=\"divManageLine\">\r\n");
		HtmlUtil.blankReplacement();
		// A finished or failed experiment gets a disabled button. Inside this branch expData is
		// never null, so the label is "Submit"; the other branch shows "Add" in add mode and
		// "Submit" for an editable experiment.
		if(expData != null && (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)) { 
			out.write(String.format("\r\n" + 
					"<input name=\"SubPhone1\" value=\"%s\" class=\"cButtonLeftOfTwo\" onclick=\"addExp()\" type=\"button\" disabled />\r\n" , 
					(expData == null ? "Add" : "Submit")));
		} else {
			out.write(String.format("\r\n" + 
					"<input name=\"SubPhone1\" value=\"%s\" class=\"cButtonLeftOfTwo\" onclick=\"addExp()\" type=\"button\" />\r\n" , 
					(expData == null ? "Add" : "Submit")));
		}

		HtmlUtil.blankReplacement();
		// Script part one. On load the page asks for the selected experiment's parameters with
		// empty allparams and changeparam, which leaves firstEdit true. updateExpNo sends
		// directory, name, slot, solvent and experiment to updateExpNo.do and writes expNo into
		// the "file" field only when the JSON result is "ok". getParameters sets firstEdit to
		// false only when both allparams and changeparam are non-empty, as when updateParams calls
		// it. This write ends inside the onreadystatechange function, which one of the two
		// branches below completes.
		out.write("\r\n" + 
				"<input name=\"Cancel\" value=\"Cancel\" onclick=\"returnToMain();\" class=\"cButtonRightOfTwo\" type=\"button\" />\r\n" + 
				"</div>\r\n" + 
				"\r\n" + 
				"<script>\r\n" + 
				"	window.onload = function() {\r\n" + 
				"		var exptemp = document.getElementById(\"exptemplate\").value;\r\n" + 
				"		var expcode= document.getElementById(\"expcode\").value;  \r\n" + 
				"		 getParameters(exptemp,expcode,'','');\r\n" + 
				"	}\r\n" + 
				"	\r\n" + 
				"	function returnToMain() {if (window.opener != null && !window.opener.closed) {\r\n" + 
				"					 window.opener.webrefresh();\r\n" + 
				"					 window.opener.newWindow=null;\r\n" + 
				"					};\r\n" + 
				"		window.close();\r\n" + 
				"	}\r\n" + 
				"	\r\n" + 
				"	function getXMLHttpRequest() {\r\n" + 
				"		try {\r\n" + 
				"			try {\r\n" + 
				"				return new ActiveXObject(\"Microsoft.XMLHTTP\");\r\n" + 
				"			} catch(e) {\r\n" + 
				"				return new ActiveXObject(\"Msxml2.XMLHTTP\");\r\n" + 
				"			}\r\n" + 
				"		} catch(e) {\r\n" + 
				"			return new XMLHttpRequest();\r\n" + 
				"		}\r\n" + 
				"	}\r\n" + 
				"	\r\n" + 
				"	function experimentChanged() {\r\n" + 
				"		var exptemp = document.getElementById(\"exptemplate\").value;\r\n" + 
				"		  if(exptemp.indexOf('%')!=-1){\r\n" + 
				"		 exptemp = exptemp.replace('%','%25') }   \r\n" + 
				"		var expcode= document.getElementById(\"expcode\").value;\r\n" + 
				"		 updateExpNo(); \r\n" + 
				"		 getParameters(exptemp,expcode,'','');\r\n" + 
				"	}\r\n" + 
				"	\r\n" + 
				"	\r\n" + 
				"	 function updateExpNo(){\r\n" + 
				"	 var myRequest = getXMLHttpRequest();\r\n" + 
				"	 var directory = document.getElementById(\"directory\").value;\r\n" + 
				"	 var name = document.getElementById(\"name\").value;\r\n" + 
				"	 var slotStr = document.getElementById(\"slot\").value;\r\n" + 
				"	 var solventStr = document.getElementById(\"solvent\").value;\r\n" + 
				"	 var exptemp = document.getElementById(\"exptemplate\").value; \r\n" + 
				"	 var url = \"updateExpNo.do?directory=\"+directory+\"&name=\"+name+\"&slot=\"+slotStr+\"&solvent=\"+solventStr+\"&experiment=\"+exptemp;\r\n" + 
				"	 myRequest.open(\"GET\", url, true);\r\n" + 
				"	 myRequest.onreadystatechange = function() {\r\n" + 
				"	 if (myRequest.readyState == 4) {\r\n" + 
				"	\r\n" + 
				"	\r\n" + 
				"	 if(myRequest.status == 200){\r\n" + 
				"	\r\n" + 
				"	\r\n" + 
				"	 var s = myRequest.responseText; \r\n" + 
				"	 var rcjson = JSON.parse(s); \r\n" + 
				"	 var rc = rcjson.result;\r\n" + 
				"	 if(rc == \"ok\") {\r\n" + 
				"	\r\n" + 
				"	\r\n" + 
				"	 document.getElementById(\"file\").value = rcjson.expNo; \r\n" + 
				"	}\r\n" + 
				"	}\r\n" + 
				"	}\r\n" + 
				"	}; myRequest.send(null); \r\n" + 
				"	  \r\n" + 
				"	} \r\n" + 
				"	\r\n" + 
				"	\r\n" + 
				"	 function getParameters(experiment,expcode,allparams,changeparam) {\r\n" + 
				"		var myRequest = getXMLHttpRequest();\r\n" + 
				"		\r\n" + 
				"		var firstEdit = true;\r\n" + 
				"		\r\n" + 
				"	if(allparams.length!=0&&changeparam.length!=0){\r\n" + 
				"		\r\n" + 
				"		 firstEdit = false; \r\n" + 
				"		\r\n" + 
				"		};\r\n" + 
				"		\r\n" + 
				"		 var url = \"parameters.json\";\r\n" + 
				"		if(experiment !=null) {\r\n" + 
				"			url=\"parameters.json?experiment=\"+experiment+\"&expcode=\"+expcode+\"&allparams=\"+allparams+\"&changeparam=\"+changeparam;\r\n" + 
				"		}\r\n" + 
				"		//alert(url);\r\n" + 
				"	\r\n" + 
				"		myRequest.open(\"GET\", url, true);\r\n" + 
				"		\r\n" + 
				"		myRequest.onreadystatechange = function() {    \r\n");
		// Read-only variant for done or error experiments. Each parameter value has the form
		// value*type, for example "16*general" gives value "16" and type "general". General rows
		// come first, then the Advanced button, then advanced and hide rows in the advanceDiv
		// tbody. Here every visible input is disabled and has no onblur handler, so no change can
		// trigger a new request.
		if(expData != null &&(expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE || expData.getStatus() == IAutomationConstants.EXP_STATUS_ERROR)) {
			out.write("			if (myRequest.readyState == 4) {    \r\n" + 
					"				if(myRequest.status == 200){  \r\n" + 
					"					var s = myRequest.responseText;   \r\n" + 
					"					loadParameters(s, firstEdit);					\r\n" + 
					"					myRequest = null;   \r\n" + 
					"				}                     \r\n" + 
					"			}    \r\n" + 
					"		}; \r\n" + 
					"		\r\n" + 
					"		myRequest.send(null);\r\n" + 
					"	}\r\n" + 
					"	\r\n" + 
					"	 function updateParams(paramName,paramValue) {\r\n" +
					"		var exptemp = document.getElementById(\"exptemplate\").value;\r\n" + 
					"		if(exptemp.indexOf('%')!=-1){\r\n" + 
					"		 exptemp = exptemp.replace('%','%25') \r\n" + 
					"		} \r\n" +
					"		 var expcode= document.getElementById(\"expcode\").value;\r\n" + 
					"		var changeParam = paramName.name+\"=\"+paramValue;\r\n" + 
					"		var inputs = $('#divParameters input[type=text]');\r\n" + 
					"		var allparams='';\r\n" + 
					"		inputs.each(function(){ \r\n" + 
					"		 allparams += this.name+\"=\"+this.value+\"|\";});\r\n" + 
					"				 getParameters(exptemp,expcode,allparams,changeParam); \r\n" + 
					"		}    \r\n" + 
					"	\r\n" + 
					"	function loadParameters(param, firstEdit) {\r\n" + 
					"		//alert(param);\r\n" + 
					"		var parameters = JSON.parse(param);\r\n" + 
					"		\r\n" + 
					"		var advanceTB = document.getElementById(\"advanceDiv\");\r\n" +
					"		\r\n" + 
					"		 var content = \"<table>\\n<tbody>\";\r\n" + 
					"		for(var i=0; i< parameters.length; i++) {\r\n" + 
					"			var parameter = parameters[i];\r\n" + 
					"			var paramName = parameter.name;\r\n" + 
					"			var paramValue = parameter.value;\r\n" +
					"			var value=paramValue.split('*')[0];\r\n" +
					"			var type=paramValue.split('*')[1];\r\n" +
					"			 if(type=='general') {\r\n" + 
					"				content += \"<tr><td class=\\\"cFourColFirTD\\\">\" + escapeHtml(parameter.name) + \":</td> \\n\";\r\n" +
					"				content += \"<td class=\\\"cFourColsFouTD\\\"><input type=\\\"text\\\" name=\\\"\" + escapeHtml(parameter.name) + \"\\\" value=\\\"\" + escapeHtml(value) + \"\\\" disabled /></td></tr>\\n\";\r\n" + 
					"			} \r\n" + 
					"		}\r\n" + 
					"		if(firstEdit){\r\n" +
					"		content += \"<tr><td><input type=\\\"button\\\" id=\\\"advanceBtn\\\" value=\\\"Advanced\\\" onclick=\\\"hideOrShowAdvance();\\\" /></td></tr></tbody>\\n<tbody id=\\\"advanceDiv\\\" style=\\\"display:none;\\\" >\";\r\n" +
					"		}else{\r\n" +
					"		 if(advanceTB.style.display=='none'){\r\n" +
					"		  content += \"<tr><td><input type=\\\"button\\\" id=\\\"advanceBtn\\\" value=\\\"Advanced\\\" onclick=\\\"hideOrShowAdvance();\\\" /></td></tr></tbody>\\n<tbody id=\\\"advanceDiv\\\" style=\\\"display:none;\\\" >\";\r\n" +
					"		}else{content += \"<tr><td><input type=\\\"button\\\" id=\\\"advanceBtn\\\" value=\\\"Advanced\\\" onclick=\\\"hideOrShowAdvance();\\\" /></td></tr></tbody>\\n<tbody id=\\\"advanceDiv\\\" >\";\r\n" +
					"		} \r\n" +
					"		}\r\n" +
					"		for(var i=0; i< parameters.length; i++) {\r\n" + 
					"			var parameter = parameters[i];\r\n" + 
					"			var paramName = parameter.name;\r\n" + 
					"			var paramValue = parameter.value;\r\n" +
					"			var value=paramValue.split('*')[0];\r\n" +
					"			var type=paramValue.split('*')[1];\r\n" +
					"			 if(type=='advanced') {\r\n" + 
					"				content += \"<tr><td class=\\\"cFourColFirTD\\\">\" + escapeHtml(parameter.name) + \":</td> \\n\";\r\n" +
					"				content += \"<td class=\\\"cFourColsFouTD\\\"><input type=\\\"text\\\" name=\\\"\" + escapeHtml(parameter.name) + \"\\\" value=\\\"\" + escapeHtml(value) + \"\\\" disabled /></td>\\n</tr>\\n\";\r\n" +
					"			}else if(type=='hide'){\r\n" +
					"				content += \"<tr style=\\\"display:none;\\\"><td class=\\\"cFourColFirTD\\\">\" + escapeHtml(parameter.name) + \":</td> \\n\";\r\n" +
					"				content += \"<td class=\\\"cFourColsFouTD\\\"><input type=\\\"text\\\" name=\\\"\" + escapeHtml(parameter.name) + \"\\\" value=\\\"\" + escapeHtml(value) + \"\\\"  /></td>\\n</tr>\\n\";\r\n" +
					"			} \r\n" + 
					"		}\r\n" + 
					"		content += \"\\n</tbody>\\n</table>\";\r\n" +
				"");
		} else {
			// Editable variant. Each visible input calls updateParams on blur with its value as
			// rendered. Example: d1 rendered as "1.0" and changed to "2.0" sends allparams
			// "d1=2.0|ns=16|" and changeparam "d1=1.0". When firstEdit is false, the current
			// display of advanceDiv is read before innerHTML is replaced, so the advanced rows
			// keep their open or closed state across reloads.
			out.write("			if (myRequest.readyState == 4) {    \r\n" +
					"				if(myRequest.status == 200){  \r\n" +
					"					var s = myRequest.responseText;   \r\n" +
					"					loadParameters(s, firstEdit);					\r\n" +
					"					myRequest = null;   \r\n" +
					"				}                     \r\n" +
					"			}    \r\n" +
					"		}; \r\n" +
					"		\r\n" +
					"		myRequest.send(null);\r\n" +
					"	}\r\n" +
					"	\r\n" +
					"	 function updateParams(paramName,paramValue) {\r\n" +
					"		var exptemp = document.getElementById(\"exptemplate\").value;\r\n" +
					"		if(exptemp.indexOf('%')!=-1){\r\n" +
					"		 exptemp = exptemp.replace('%','%25') \r\n" +
					"		}\r\n" +
					"		var expcode= document.getElementById(\"expcode\").value;\r\n" +
					"		var changeParam = paramName.name+\"=\"+paramValue;\r\n" +
					"		var inputs = $('#divParameters input[type=text]');\r\n" +
					"		var allparams='';\r\n" +
					"		inputs.each(function(){ \r\n" +
					"		 allparams += this.name+\"=\"+this.value+\"|\";});\r\n" +
					"				 getParameters(exptemp,expcode,allparams,changeParam); \r\n" +
					"		}  \r\n" +
					"	\r\n" +
					"	function loadParameters(param, firstEdit) {\r\n" +
					"		//alert(param);\r\n" +
					"		var parameters = JSON.parse(param);\r\n" +
					"		\r\n" +
					"		var advanceTB = document.getElementById(\"advanceDiv\");\r\n" +
					"		\r\n" +
					"		var content = \"<table>\\n<tbody>\";\r\n" +
					"		for(var i=0; i< parameters.length; i++) {\r\n" +
					"			var parameter = parameters[i];\r\n" +
					"			var paramName = parameter.name;\r\n" +
					"			var paramValue = parameter.value;\r\n" +
					"			var value=paramValue.split('*')[0];\r\n" +
					"			var type=paramValue.split('*')[1];\r\n" +
					"			 if(type=='general') {\r\n" +
					"				content += \"<tr><td class=\\\"cFourColFirTD\\\">\" + escapeHtml(parameter.name) + \":</td> \\n\";\r\n" +
					"				content += \"<td class=\\\"cFourColsFouTD\\\"><input type=\\\"text\\\" name=\\\"\" + escapeHtml(parameter.name) + \"\\\" value=\\\"\" + escapeHtml(value) + \"\\\" onblur=\\\"updateParams(this,\" + escapeHtml(JSON.stringify(value)) + \");\\\" /></td></tr>\\n\";\r\n" +
					"			} \r\n" +
					"		}\r\n" +
					"	 if(firstEdit){\r\n" +
					"		content += \"<tr><td><input type=\\\"button\\\" id=\\\"advanceBtn\\\" value=\\\"Advanced\\\" onclick=\\\"hideOrShowAdvance();\\\" /></td></tr></tbody>\\n<tbody id=\\\"advanceDiv\\\" style=\\\"display:none;\\\" >\";}else{\r\n" +
					"	if(advanceTB.style.display=='none'){\r\n" +
					"		content += \"<tr><td><input type=\\\"button\\\" id=\\\"advanceBtn\\\" value=\\\"Advanced\\\" onclick=\\\"hideOrShowAdvance();\\\" /></td></tr></tbody>\\n<tbody id=\\\"advanceDiv\\\" style=\\\"display:none;\\\" >\";}else{\r\n" +
					"	content += \"<tr><td><input type=\\\"button\\\" id=\\\"advanceBtn\\\" value=\\\"Advanced\\\" onclick=\\\"hideOrShowAdvance();\\\" /></td></tr></tbody>\\n<tbody id=\\\"advanceDiv\\\" >\";}\r\n" +
					"				 }\r\n" +
					"		for(var i=0; i< parameters.length; i++) {\r\n" +
					"			var parameter = parameters[i];\r\n" +
					"			var paramName = parameter.name;\r\n" +
					"			var paramValue = parameter.value;\r\n" +
					"			var value=paramValue.split('*')[0];\r\n" +
					"			var type=paramValue.split('*')[1];\r\n" +
					"			 if(type=='advanced') {\r\n" +
					"				content += \"<tr><td class=\\\"cFourColFirTD\\\">\" + escapeHtml(parameter.name) + \":</td> \\n\";\r\n" +
					"				content += \"<td class=\\\"cFourColsFouTD\\\"><input type=\\\"text\\\" name=\\\"\" + escapeHtml(parameter.name) + \"\\\" value=\\\"\" + escapeHtml(value) + \"\\\" onblur=\\\"updateParams(this,\" + escapeHtml(JSON.stringify(value)) + \");\\\" /></td>\\n</tr>\\n\";\r\n" +
					"			}else if(type=='hide'){\r\n" +
					"				content += \"<tr style=\\\"display:none;\\\"><td class=\\\"cFourColFirTD\\\">\" + escapeHtml(parameter.name) + \":</td> \\n\";\r\n" +
					"				content += \"<td class=\\\"cFourColsFouTD\\\"><input type=\\\"text\\\" name=\\\"\" + escapeHtml(parameter.name) + \"\\\" value=\\\"\" + escapeHtml(value) + \"\\\" /></td>\\n</tr>\\n\";\r\n" +
					"			} \r\n" +
					"		}\r\n" +
					"		content += \"\\n</tbody>\\n</table>\";\r\n" +
					"");
		}

		// This closes loadParameters, which was opened by whichever branch ran above. escapeHtml
		// replaces '&' first so that entities added by the later replacements are not escaped
		// twice. Example: "<" becomes "&lt;", not "&amp;lt;". addExp skips buttons and sends
		// checkboxes only when checked.
		out.write("		//alert(content);\r\n" + 
				"		document.getElementById(\"divParameters\").innerHTML = content;\r\n" + 
				"		}\r\n" + 
				"	\r\n" + 
				"	function escapeHtml(text) {\r\n" + 
				"		return String(text).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/\"/g, '&quot;').replace(/'/g, '&#39;');\r\n" + 
				"	}\r\n" + 
				"	\r\n" + 
				"	function addExp() {\r\n" + 
				"		var elemlength = document.addExpForm.length;\r\n" + 
				"		var dataString = \"\";\r\n" + 
				"		for(var i=0; i<elemlength; i++) {\r\n" + 
				"			var type = document.addExpForm.elements[i].type;\r\n" + 
				"			if(type != \"button\" ) { \r\n" + 
				"				if(i!=0)\r\n" + 
				"				{\r\n" + 
				"					dataString += \"&\";\r\n" + 
				"				}\r\n" + 
				"				var paramName=document.addExpForm.elements[i].name;\r\n" + 
				"				var paramValue=document.addExpForm.elements[i].value;\r\n" + 
				"				paramValue = encodeURIComponent(paramValue);\r\n" + 
				"	\r\n" + 
				"	\r\n" +
				"	   if(document.addExpForm.elements[i].type.toLowerCase() == \"checkbox\") {\r\n" + 
				"					if(document.addExpForm.elements[i].checked == true) {\r\n" + 
				"						  dataString += paramName + \"=\" + paramValue;\r\n" + 
				"					}\r\n" + 
				"				} else { \r\n" + 
				"					dataString += paramName + \"=\" + paramValue;\r\n" + 
				"				}\r\n" + 
				"			}\r\n" + 
				"		}\r\n" + 
				"		ajaxSubmit(dataString);\r\n" + 
				"	}\r\n" + 
				"	\r\n" + 
				"	//function ajaxSubmit(dataString) {\r\n" + 
				"    //$.ajax({\r\n" + 
				"    //    url: \"/experiment/expadd.do\",\r\n" + 
				"    //    type: \"POST\",\r\n" + 
				"    //    data: dataString,\r\n" + 
				"    //    success: success()\r\n" + 
				"    //});\r\n" + 
				"	\r\n" + 
				"	//function success() {\r\n" + 
				"	//	alert(\"success\");\r\n" + 
				"	//}\r\n" +
				"	function hideOrShowAdvance() {\r\n" +
				"		 var usergroup = document.getElementById(\"usergroup\").value;\r\n" +
				"		if(usergroup=='General'){\r\n" +
				"		 alert('Only Advanced users can operate.'); return;\r\n" +
				"		}  \r\n" +
				"		var advanceTB = document.getElementById(\"advanceDiv\");\r\n" +
				"		 if(advanceTB.style.display=='none'){\r\n" +
				"		advanceTB.style.display=\"\";\r\n" +
				"		}\r\n" +
				"		else{\r\n" +
				"		advanceTB.style.display=\"none\";\r\n" +
				"		}\r\n" +
				"		}\r\n" +
				"");
		// Keeps each pair of checkboxes exclusive: checking temp clears spin and the reverse, and
		// likewise for stoptemp and stopspin. Unchecking a box changes nothing else.
		out.write("			 function updateCheck(checkType) {\r\n" + 
				"		 if(checkType=='temp'){\r\n" + 
				"		  if(document.getElementById('temp').checked==true){\r\n" + 
				"		 document.getElementById('spin').checked=false; \r\n" + 
				"		 }  \r\n" + 
				"		}else if(checkType=='spin'){\r\n" + 
				"		 if(document.getElementById('spin').checked==true){\r\n" + 
				"		 document.getElementById('temp').checked=false; \r\n" + 
				"		 } \r\n" + 
				"		}else if(checkType=='stoptemp'){\r\n" + 
				"		 if(document.getElementById('stoptemp').checked==true){\r\n" + 
				"		 document.getElementById('stopspin').checked=false; \r\n" + 
				"		 } \r\n" + 
				"		}else if(checkType=='stopspin'){\r\n" + 
				"		 if(document.getElementById('stopspin').checked==true){\r\n" + 
				"		 document.getElementById('stoptemp').checked=false; \r\n" + 
				"		 } \r\n" + 
				"		}  \r\n" + 
				"		}");
		// ajaxSubmit posts with the form data in the URL query and a null body. On result "ok" it
		// refreshes the opener and closes the window, any other result shows msg, and a non-JSON
		// reply replaces the page with the response text. changed and changedExpNo clear the field
		// when it is over 200 characters or contains a backslash or any of the listed characters.
		// changedtitle applies the same character check but has no length limit. An empty field
		// returns at once.
		out.write("	function ajaxSubmit(dataString) {\r\n" + 
				"		var myRequest = getXMLHttpRequest();\r\n" + 
				"		\r\n" + 
				"		url=\"/experiment/expadd.do?\";\r\n" + 
				"	\r\n" + 
				"		myRequest.open(\"POST\", url+dataString, true);\r\n" + 
				"		\r\n" + 
				"		myRequest.onreadystatechange = function() {    \r\n" + 
				"			if (myRequest.readyState == 4) {    \r\n" + 
				"				if(myRequest.status == 200){  \r\n" + 
				"					var s = myRequest.responseText; \r\n" + 
				"					try{ \r\n" + 
				"					var rcjson = JSON.parse(s);\r\n" + 
				"					 var rc = rcjson.result;\r\n" + 
				"					 if(rc == \"ok\") {\r\n" + 
				"					 if (window.opener != null && !window.opener.closed) {\r\n" + 
				"					 window.opener.webrefresh();\r\n" + 
				"					 window.opener.newWindow=null;\r\n" + 
				"					};\r\n" + 
				"					 window.close();\r\n" + 
				"				}\r\n" + 
				"			else{\r\n" + 
				"			 alert(rcjson.msg); }\r\n" + 
				"			                     \r\n" + 
				"			}catch(error){\r\n" + 
				"		document.write(s);\r\n" + 
				"		document.close();\r\n" + 
				"	\r\n" + 
				"	}\r\n" + 
				"	\r\n" + 
				"	}\r\n" + 
				"	\r\n" + 
				"	}     \r\n" + 
				"		}; \r\n" + 
				"		\r\n" + 
				"		myRequest.send(null);\r\n" + 
				"	}\r\n" + 
				"	\r\n" + 
				"	function addResult(resultString) {\r\n" + 
				"		var rcjson = JSON.parse(resultString);\r\n" + 
				"		var rc = rcjson.result;\r\n" + 
				"		if(rc == \"ok\") {\r\n" + 
				"		var userid = document.getElementById('username').value;\r\n" + 
				"		var slotnum= document.getElementById('slotNum').value;\r\n" +
				"			window.location = \"/main.html?param=\"+userid+\"&slotnum=\"+slotnum;\r\n" + 
				"		} else {\r\n" + 
				"			alert(rcjson.msg);\r\n" + 
				"		}\r\n" + 
				"	} \r\n" + 
				"\r\n" + 
				"function changed(){\r\n" + 
				"		var name = $(\"input[name='name']\").val();\r\n" + 
				"		if(name == \"\"){\r\n" + 
				"		 return \r\n" + 
				"	 \r\n" +
				"		}\r\n" +
				"	\r\n" +
				"		if(name.length > 200){\r\n" +
				"				alert(\"'Name' must be less than 200 characters.\");document.getElementById(\"name\").value='';\r\n" +
				"		} \r\n" +
				"		if(name.indexOf('\\\\')!=-1){\r\n" +
				"		alert(\"The input can't contain any of the following characters: \\\\ / ? : \\\" * < > | & % # + = \");\r\n" + 
				"		  $(\"input[name='name']\").val(\"\");\r\n" + 
				"		 return;\r\n" + 
				"		 }if(name.match(\"[/?:\\\"*<>|&%#+=]\")){\r\n" + 
				"		 alert(\"The input can't contain any of the following characters: \\\\ / ? : \\\" * < > | & % # + = \");\r\n" + 
				"	 $(\"input[name='name']\").val(\"\"); \r\n" + 
				"		}\r\n" + 
				"	return; \r\n" + 
				"		}  \r\n" + 
				"\r\n" + 
				"function changedExpNo(){\r\n" + 
				"		var name = $(\"input[name='file']\").val();\r\n" +
				"			if(name.length>200){\r\n" +
				"					alert(\"'No.' must be less than 200 characters.\");document.getElementById(\"file\").value='';\r\n" +
				"		};\r\n" +
				"		if(name == \"\"){\r\n" +
				"		 return \r\n" +
				"	 \r\n" +
				"		}\r\n" +
				"	\r\n" +
				"		if(name.indexOf('\\\\')!=-1){\r\n" +
				"		alert(\"The input can't contain any of the following characters: \\\\ / ? : \\\" * < > | & % # + = \");\r\n" + 
				"		  $(\"input[name='file']\").val(\"\");\r\n" + 
				"		 return;\r\n" + 
				"		 } if(name.match(\"[/?:\\\"*<>|&%#+=]\")){\r\n" + 
				"		 alert(\"The input can't contain any of the following characters: \\\\ / ? : \\\" * < > | & % # + = \");\r\n" + 
				"	 $(\"input[name='file']\").val(\"\"); \r\n" + 
				"		}\r\n" + 
				"	return; \r\n" + 
				"		} \r\n" + 
				"\r\n" + 
				"function changedtitle(){\r\n" + 
				"		var title = $(\"input[name='title']\").val();\r\n" + 
				"		if(title == \"\"){\r\n" + 
				"		 return \r\n" + 
				"	 \r\n" + 
				"		}\r\n" + 
				"	\r\n" + 
				"		if(title.indexOf('\\\\')!=-1){\r\n" + 
				"		alert(\"The input can't contain any of the following characters: \\\\ / ? : \\\" * < > | & % # + = \");\r\n" + 
				"		  $(\"input[name='title']\").val(\"\");\r\n" + 
				"		 return;\r\n" + 
				"		 } \r\n" + 
				"\r\n" + 
				"var regExpress =/[/?:\"*<>|&%#+=]/; \r\n" + 
				"\r\n" + 
				"if(regExpress.test(title)){\r\n" + 
				"		 alert(\"The input can't contain any of the following characters: \\\\ / ? : \\\" * < > | & % # + = \");\r\n" + 
				"	 $(\"input[name='title']\").val(\"\"); \r\n" + 
				"		}\r\n" + 
				"	return; \r\n" + 
				"		} \r\n" + 
				"		 function showOrHideDiv(divId){\r\n" + 
				"		 var div = document.getElementById(divId); \r\n" + 
				"		 if (div.style.display == \"none\") { \r\n" + 
				"		 div.style.display = \"block\"; \r\n" + 
				"		 } else { \r\n" + 
				"		 div.style.display = \"none\"; \r\n" + 
				"		 } \r\n" + 
				"		 }\r\n" + 
				"</script>\r\n" + 
				"</body>\r\n" + 
				"</html>");
		// The user's timeout is reset only after the full page has been flushed. The early return
		// and the login redirect leave it unchanged.
		out.flush();
		webUser.resetTimeout();
	}
	
}
