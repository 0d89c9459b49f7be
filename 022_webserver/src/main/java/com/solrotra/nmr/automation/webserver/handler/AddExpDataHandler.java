/*
 * Serves /experiment/expadd.do, which either adds a new experiment to a slot or updates an
 * existing one found by its code. After checking the session user, it parses the 1-based slot and
 * refuses the request when this user may not add to the slot or the experiment limit is exceeded.
 * Otherwise it merges request values into the configured acquisition parameters and packs the
 * shimming, processing, non-uniform and instrument-control options into delimited strings. It then
 * creates or updates the experiment, aligns the solvent of the slot's unfinished experiments and
 * saves the records. The answer is a small JSON string with a result and a message.
 */
package com.solrotra.nmr.automation.webserver.handler;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.SlotData;
import com.solrotra.nmr.automation.pref.AutomationPrefManager;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.automation.webserver.pojo.WebserverUser;
import com.solrotra.nmr.automation.webserver.service.AutoExpManagerImpl;
import com.solrotra.nmr.automation.webserver.service.AutoUserManagerImpl;
import com.solrotra.nmr.automation.webserver.util.HtmlUtil;
import com.solrotra.nmr.automation.webserver.util.ParamUtil;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class AddExpDataHandler extends AbstractHandler {

	static int i = 0;


	@Override
	public void handle(String target, Request baseRequest,
			HttpServletRequest servletRequest,
			HttpServletResponse servletResponse) throws IOException,
			ServletException {
		// Only this path is served; for any other target the method returns without writing
		// anything.
		if (!target.equals("/experiment/expadd.do")) {
			return;
		}
		// getSession creates a session when none exists, and the logged-in user is looked up by
		// that session's id.
		String sessionId = baseRequest.getSession().getId();

		WebserverUser webUser = AutoUserManagerImpl.getInstance().getUserInfo(sessionId);

		// No user registered for this session means the login has expired or never happened.
		if (webUser == null ) {
			servletResponse.sendRedirect("/loginTimout.html");
			return;
		}

		// Stores the current time in whole seconds since the epoch as a session attribute.
		long createSessionTime = System.currentTimeMillis() / 1000;
		servletRequest.getSession().setAttribute("createSessionTime", createSessionTime);

		String result = "";
		String userInfo = "";
		servletResponse.setContentType("text/html;charset=utf-8");
		servletResponse.setStatus(HttpServletResponse.SC_OK);

		
		userInfo = webUser.getUser().getName();
		if (userInfo == null) {
			servletResponse.sendRedirect("/loginTimout.html");
			return;
		}
		// expcode, directory, name, file, solvent, experiment, title and defaultmappath must be
		// sent, because calling trim on a missing value throws a NullPointerException out of
		// handle.
		String code = baseRequest.getParameter("expcode").trim();
		String slotString = baseRequest.getParameter("slot");
		String directory = baseRequest.getParameter("directory").trim();
		String name = baseRequest.getParameter("name").trim();
		String file = baseRequest.getParameter("file").trim();

		// Appends the extension only when it is absent: "12" becomes "12.nmr", "12.nmr" is kept,
		// and an empty name stays empty.
		if(!file.isEmpty() && !file.endsWith(".nmr")) {
			file += ".nmr";
		}
		String path = "/";
		// The solvent is URL-encoded before use, for example a space becomes "+". This encoded
		// form is what the parameter lookup, the non-uniform check and the slot's solvent
		// comparison all see.
		String solvent = URLEncoder.encode(baseRequest.getParameter("solvent")).trim();
		String experiment = baseRequest.getParameter("experiment").trim();
		String title = baseRequest.getParameter("title").trim();

		boolean tune = ParamUtil.isChecked(baseRequest.getParameter("stm"), "stm");
		boolean lock = ParamUtil.isChecked(baseRequest.getParameter("lock"), "lock");
		boolean shim = ParamUtil.isChecked(baseRequest.getParameter("shim"), "shim");
		boolean gain = ParamUtil.isChecked(baseRequest.getParameter("isGain"), "isGain");

		int slot = -1;

		try {
			// The form counts slots from 1 and the manager from 0, so "3" becomes index 2. A
			// missing or non-numeric slot lands in the catch and gets a failed result.
			slot = Integer.parseInt(slotString.trim()) - 1;
		} catch(Exception e) {
			System.out.println(e.getMessage());
			servletResponse.setContentType("text/text");
			servletResponse.setCharacterEncoding("UTF-8");
			servletResponse.getWriter().println("{\"result\":\"failed\", \"msg\":\"Invalid slot.\"}");
			servletResponse.getWriter().flush();
			return;
		}

		ExpData expData = AutoExpManager.getInstance().searchExpByCode(code);
		if (expData != null) { // an edited experiment stays in its own slot, which must hold only this user's experiments
			// ExpData stores its slot 1-based, hence the minus one. This overrides whatever slot
			// the form sent.
			slot = expData.getSlot() - 1;
		}
		SlotData slotData = AutoExpManager.getInstance().getSlot(slot);
		
		if (!slotData.isAddable(userInfo)) {
			result = "{\"result\":\"failed\", \"msg\":\"Only when other users' experiments are completed, " +
					"you can add experiments after resetting the slot.\"}";
		} else {
			// The limit is checked against the current experiment count even when an existing
			// experiment is only being updated.
			boolean isExceed = AutomationUtil.isExceededMaxShowExpNum(AutoExpManager.getInstance().getCurrExpSize());
			if (!isExceed) {
				Map<String, String> paramSet = AutomationConfig.GetInstance().getAcqActiveParams(experiment, solvent);
				if (paramSet == null) {
					System.err.println("paramset is null.");
					servletResponse.setContentType("text/text");
					servletResponse.setCharacterEncoding("UTF-8");
					servletResponse.getWriter().println("{\"result\":\"failed\", \"msg\":\"No parameters configured for this experiment and solvent.\"}");
					servletResponse.getWriter().flush();
					return;
				}

				// Only names already in the configured set are taken from the request; request
				// parameters with other names are ignored, and keys the request lacks keep their
				// configured values.
				for (String paraName: paramSet.keySet()) {
					String paramValue = baseRequest.getParameter(paraName);

					if (paramValue != null) {
						paramSet.put(paraName, paramValue);
					}
				}

				// Resulting layout: makeMap, an optional tuning segment, then shimAgain,
				// useShimValue, optz1, mapPath and optConvcompensate, separated by "|". For
				// example, with nothing checked and the default map path the string is
				// "false|false|false|false|1|false".
				StringBuilder shimParam = new StringBuilder("");
				boolean makeMap = ParamUtil.isChecked(baseRequest.getParameter("makemap"), "makemap");
				boolean tuneAfterGShim = 
					ParamUtil.isChecked(baseRequest.getParameter("tuneaftergshim"), "tuneaftergshim");
				boolean shimAgain = ParamUtil.isChecked(baseRequest.getParameter("shimagain"), "shimagain");
				boolean useShimValueBeforeGShim = 
					ParamUtil.isChecked(baseRequest.getParameter("useshimvalue"), "useshimvalue");
				boolean isOptz1ForMetabonomics = 
					ParamUtil.isChecked(baseRequest.getParameter("optz1forMetabonomics"), "optz1forMetabonomics");
				boolean isOptConvcompensate = 
					ParamUtil.isChecked(baseRequest.getParameter("optConvcompensate"), "optConvcompensate");
				String shimCoil = baseRequest.getParameter("channels");
				String evalType = baseRequest.getParameter("evaluate");

				String defaultmappath = baseRequest.getParameter("defaultmappath").trim();
				// "1" selects the default map path; any other defaultmappath value gives "2".
				String mapPath = "1";
				if (!defaultmappath.equals("default")) {
					mapPath = "2";
				}

				shimParam.append(makeMap);
				if (tuneAfterGShim) {
					LinkedList<String> coils = 
						AutomationUtil.changeStringToList(AutomationPrefManager.getInstance().getAfterShimCoils());
					LinkedList<String> iterations = 
						AutomationUtil.changeStringToList(AutomationPrefManager.getInstance().getAfterIterations());
					LinkedList<String> steps = 
						AutomationUtil.changeStringToList(AutomationPrefManager.getInstance().getAfterSteps());
					// The three preference lists must have equal lengths, because the coil's index
					// in one picks its step and iteration in the others. An unknown coil silently
					// leaves out the tuning segment.
					if (coils != null && iterations != null && steps != null &&
							coils.size() == iterations.size() && coils.size() == steps.size()) {
						String iteration = "";
						String step = "";
						int index = coils.indexOf(shimCoil);
						if (index > -1) {
							iteration = iterations.get(index);
							step = steps.get(index);
							shimParam.append("|tuning-").append(evalType)
							.append("-").append(shimCoil).append("-")
							.append(step)
							.append("-").append(iteration);
						}
					}
				}

				shimParam.append("|");
				shimParam.append(shimAgain);

				shimParam.append("|" + useShimValueBeforeGShim);

				shimParam.append("|"+ isOptz1ForMetabonomics);

				shimParam.append("|"+ mapPath);
				shimParam.append("|" + isOptConvcompensate);
				
				// Checking ft always adds the wdw step too, so ft plus abs gives "ft;wdw;abs;".
				StringBuilder dataProc = new StringBuilder("");
				if (ParamUtil.isChecked(baseRequest.getParameter("ft"), "ft")) {
					dataProc.append("ft;");
					dataProc.append("wdw;");
				}

				if (ParamUtil.isChecked(baseRequest.getParameter("aph"), "aph")) {
					dataProc.append("aph;");
				}

				if (ParamUtil.isChecked(baseRequest.getParameter("abs"), "abs")) {
					dataProc.append("abs;");
				}

				StringBuilder nusStr = new StringBuilder("");
				// Gives "autoreconstruct|ist" when ist is checked, "autoreconstruct|deeplearning"
				// otherwise, and an empty string when the experiment and solvent are not
				// non-uniform.
				if (HtmlUtil.isNonUniform(experiment, solvent)) {
					nusStr.append("autoreconstruct|");
					if (ParamUtil.isChecked(baseRequest.getParameter("ist"), "ist")) {
						nusStr.append("ist");
					} else {
						nusStr.append("deeplearning");
					}
				}

				// Layout: temp|spin|target|maxwaittime|stabletime|stoptemp|stopspin. A text field
				// missing from the request is concatenated as "null", for example
				// "true|false|25|null|60|false|false".
				StringBuilder instCtrlFlags = new StringBuilder("");
				boolean instCtrl = false;

				boolean isTemp = ParamUtil.isChecked(baseRequest.getParameter("temp"), "temp");
				boolean isSpin = ParamUtil.isChecked(baseRequest.getParameter("spin"), "spin");
				instCtrlFlags.append(isTemp + "|");
				instCtrlFlags.append(isSpin + "|");

				String targetValue = baseRequest.getParameter("target");
				instCtrlFlags.append(targetValue + "|");

				String maxWaitTime = baseRequest.getParameter("maxwaittime");
				instCtrlFlags.append(maxWaitTime + "|");

				String stabletime = baseRequest.getParameter("stabletime");
				instCtrlFlags.append(stabletime + "|");

				boolean isStopTemp = ParamUtil.isChecked(baseRequest.getParameter("stoptemp"), "stoptemp");
				instCtrlFlags.append(isStopTemp + "|");
				
				boolean isStopSpin = ParamUtil.isChecked(baseRequest.getParameter("stopspin"), "stopspin");
				instCtrlFlags.append(isStopSpin);
				
				// Instrument control is switched on when any of the four checkboxes is set.
				if (isTemp || isSpin || isStopTemp || isStopSpin)
					instCtrl = true;

				UserGroup group = AutomationDBUtil.getUserGroupByUser(userInfo);
				// A user without a group gets an empty group id.
				String groupId = "";
				if (group != null) {
					groupId = group.getId();
				}
				
				if (expData == null) { // no experiment with this code yet: add a new one to the slot
					if (slot >= 0) {
						result = AutoExpManagerImpl.getInstance().addAutoExp(
								slot, directory, name, file, path, experiment, solvent, title, 
								instCtrl, tune, lock, shim, gain, paramSet, dataProc.toString(), instCtrlFlags.toString(), shimParam.toString(), userInfo,groupId, nusStr.toString()
								);
					}
				} else {
					// An existing experiment is updated in place, field by field, with the same
					// values a new one would receive.
					expData.setDir(directory);
					expData.setName(name, true);
					expData.setExpno(file);
					expData.setPath(path);
					
					expData.setExperiment(experiment);
					expData.setSolvent(solvent);
					
					expData.setTitle(title);
					
				    expData.setInstCtrl(instCtrl, true);
					expData.setTune(tune);
					expData.setLock(lock);
					expData.setShim(shim);
					expData.setGain(gain);
					
					expData.setParam(paramSet);
					expData.setDataProcFlags(dataProc.toString());
					expData.setAfterGradShimFlags(shimParam.toString());
					expData.setInstCtrlFlags(instCtrlFlags.toString());
					
					expData.setUserGroupId(groupId);
					expData.setNusFlags(nusStr.toString());					
				}
				
				// keep the slot's not yet finished experiments (status 0 or 1) on the same solvent
				for (int i=0; i<slotData.getExpCount(); i++) {
					ExpData exp = slotData.getExp(i);
					if (exp.getStatus() == IAutomationConstants.EXP_STATUS_EDITABLE || exp.getStatus() == IAutomationConstants.EXP_STATUS_CANCELLED) {
						if (!exp.getSolvent().equals(solvent)) {
							exp.setSolvent(solvent, true);
						}
					}
				}
				
				result = "{\"result\":\"ok\", \"msg\":\"\"}";

				// Records are saved only on this success path; refusals and early failures do not
				// write them.
				AutoExpManager.getInstance().saveAutomationRecords();
			} else {

				// The message includes the configured maximum number of experiments.
				result = "{\"result\":\"failed\", \"msg\":\"  Exceeds the maximum number(" + AutomationConfig.GetInstance().getMaxExpSize() + ") of experiments!.\"}";

			}
		}
		servletResponse.setContentType("text/text");
		servletResponse.setCharacterEncoding("UTF-8");
		PrintWriter out = servletResponse.getWriter();
		out.println(result);
		out.flush();
		// The user's timeout is refreshed only after a full response; the early returns above skip
		// this step.
		webUser.resetTimeout();
	}

}
