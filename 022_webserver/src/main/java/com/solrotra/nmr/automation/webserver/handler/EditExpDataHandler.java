/*
 * Serves /experiment/expedit.do, which updates an experiment through the service's editAutoExp,
 * identified by slot and code. It builds the same merged parameters and delimited shim, processing
 * and instrument-control strings as the add handler. Some checkboxes come from different field
 * names, such as tune, gain, shimcoil, evaltype and instctrl, and path and solvent are taken as
 * sent. Failures are reported through HTTP status rather than JSON: 400 for an unconfigured
 * experiment, an unknown shim coil or a non-numeric slot, and 500 for other exceptions from the
 * service.
 */
package com.solrotra.nmr.automation.webserver.handler;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.pref.AutomationPrefManager;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.webserver.pojo.WebserverUser;
import com.solrotra.nmr.automation.webserver.service.AutoExpManagerImpl;
import com.solrotra.nmr.automation.webserver.service.AutoUserManagerImpl;
import com.solrotra.nmr.automation.webserver.util.ParamUtil;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class EditExpDataHandler extends AbstractHandler {

	@Override
	public void handle(String target, Request baseRequest,
			HttpServletRequest servletRequest,
			HttpServletResponse servletResponse) throws IOException,
			ServletException {
		if (!target.equals("/experiment/expedit.do")) {
			return;
		}
		String userInfo = "";
		String sessionId = baseRequest.getSession().getId();
		WebserverUser webUser = AutoUserManagerImpl.getInstance().getUserInfo(sessionId);
		// Both a missing session user and a user without a name lead to the login page, not the
		// timeout page that the other handlers use.
		userInfo = webUser == null ? null : webUser.getUser().getName();
		
		if (userInfo == null) {
			servletResponse.sendRedirect("/login.html");
			return;
		}

		long createSessionTime = System.currentTimeMillis() / 1000;
		servletRequest.getSession().setAttribute("createSessionTime", createSessionTime);

		servletResponse.setContentType("text/html;charset=utf-8");
		servletResponse.setStatus(HttpServletResponse.SC_OK);
		// Marks the request handled before any parameter is read, so the later error paths still
		// count as handled.
		baseRequest.setHandled(true);
		
		// Every parameter read here must be present; trim on a missing one throws a
		// NullPointerException out of handle.
		String slotString = baseRequest.getParameter("slot").trim();
		String directory = baseRequest.getParameter("directory").trim();
		String name = baseRequest.getParameter("name").trim();
		String file = baseRequest.getParameter("file").trim();
		String path = baseRequest.getParameter("path").trim();
		// Unlike in the add handler, the solvent is not URL-encoded before the configuration
		// lookup.
		String solvent = baseRequest.getParameter("solvent").trim();
		String experiment = baseRequest.getParameter("experiment").trim();
		String title = baseRequest.getParameter("title").trim();
		
		String code = baseRequest.getParameter("code").trim();

		boolean tune = ParamUtil.isChecked(baseRequest.getParameter("tune"));
		boolean lock = ParamUtil.isChecked(baseRequest.getParameter("lock"));
		boolean shim = ParamUtil.isChecked(baseRequest.getParameter("shim"));
		boolean gain = ParamUtil.isChecked(baseRequest.getParameter("gain"));

		Map<String, String> paramSet = AutomationConfig.GetInstance().getAcqActiveParams(experiment, solvent);
		if (paramSet == null) {
			System.err.println("paramset is null.");
			servletResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		// Only names already in the configured set are overridden from the request, and absent
		// ones keep their configured values.
		for (String paraName: paramSet.keySet()) {
			String paramValue = baseRequest.getParameter(paraName);
			
			if (paramValue != null) {
				paramSet.put(paraName, paramValue);
			}
		}

		// Same "|"-separated layout as the add handler: makeMap, an optional tuning segment,
		// shimAgain, useShimValue, optz1, mapPath and optConvcompensate.
		StringBuilder shimParam = new StringBuilder("");
		boolean makeMap = ParamUtil.isChecked(baseRequest.getParameter("makemap"));
		boolean tuneAfterGShim = ParamUtil.isChecked(baseRequest.getParameter("tuneaftergshim"));
		boolean shimAgain = ParamUtil.isChecked(baseRequest.getParameter("shimagain"), "shimagain");
		boolean useShimValueBeforeGShim = ParamUtil.isChecked(baseRequest.getParameter("useshimvalue"), "useshimvalue");		
		boolean optz1forMetabonomics = ParamUtil.isChecked(baseRequest.getParameter("optz1forMetabonomics"), "optz1forMetabonomics");
		boolean isOptConvcompensate = ParamUtil.isChecked(baseRequest.getParameter("optConvcompensate"), "optConvcompensate");
		
		String shimCoil = baseRequest.getParameter("shimcoil");
		String evalType = baseRequest.getParameter("evaltype");

		String defaultmappath = baseRequest.getParameter("defaultmappath").trim();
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
			if (coils != null && iterations != null && steps != null &&
					coils.size() == iterations.size() && coils.size() == steps.size()) {
				String iteration = "";
				String step = "";
				int index = coils.indexOf(shimCoil);
				if (index > -1) {
					iteration = iterations.get(index);
					step = steps.get(index);
				} else {
					// Unlike the add handler, a coil missing from the preference list rejects the
					// whole edit with 400 instead of dropping the tuning segment.
					servletResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
				// For example, evaltype "e", coil "z1", step "10" and iteration "3" give
				// "|tuning-e-z1-10-3".
				shimParam.append("|tuning-").append(evalType)
				.append("-").append(shimCoil).append("-")
				.append(step)
				.append("-").append(iteration);
			}
		}

		shimParam.append("|");
		shimParam.append(shimAgain);

		shimParam.append("|" + useShimValueBeforeGShim);
		shimParam.append("|"+ optz1forMetabonomics);
		shimParam.append("|"+ mapPath);
		shimParam.append("|" + isOptConvcompensate);
		
		StringBuilder dataProc = new StringBuilder("");
		// Checking ft always adds the wdw step as well.
		if (ParamUtil.isChecked(baseRequest.getParameter("ft"))) {
			dataProc.append("ft;");
			dataProc.append("wdw;");
		}
		if (ParamUtil.isChecked(baseRequest.getParameter("aph"))) {
			dataProc.append("aph;");
		}
		if (ParamUtil.isChecked(baseRequest.getParameter("abs"))) {
			dataProc.append("abs;");
		}

		
		StringBuilder instCtrlFlags = new StringBuilder("");
		// Here instrument control comes from its own checkbox rather than being derived from the
		// temp, spin and stop flags.
		boolean instCtrl = ParamUtil.isChecked(baseRequest.getParameter("instctrl"), "instctrl");
		boolean isTemp = ParamUtil.isChecked(baseRequest.getParameter("temp"), "temp");
		boolean isSpin = ParamUtil.isChecked(baseRequest.getParameter("spin"), "spin");
		// Layout: temp|spin|target|maxwaittime|stabletime|stoptemp|stopspin, with a missing text
		// field concatenated as "null".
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
		String result ="";
		try {
			// The slot is passed on as parsed, without the minus-one conversion the add handler
			// applies.
			int slot = Integer.parseInt(slotString);
			result = AutoExpManagerImpl.getInstance().editAutoExp(slot, 
					directory, name, file, path, 
					experiment, solvent, title, 
					instCtrl, tune, lock, shim, gain, paramSet, 
					dataProc.toString(), instCtrlFlags.toString(), 
					shimParam.toString(), 
					userInfo, code);

		} catch (NumberFormatException e) {
			result = "";
			// setStatus, unlike sendError, leaves the body writable, so the empty result below is
			// still printed.
			servletResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		} catch (Exception e) {
			result = "";
			servletResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

		// The body is the service's result string, or an empty line after an error.
		servletResponse.getWriter().println(result);
		
		
	}
}
