/*
 * Returns the acquisition parameter list as JSON at /parameters.json. When only experiment is
 * given, the list comes from that template. When expcode finds an existing experiment, the list
 * comes from that experiment; if experiment names a different template, the list comes from that
 * template with the experiment's solvent. defaultParam is used whenever nothing else yields a
 * non-empty string, and allparams and changeparam are passed through to whichever builder is used.
 */
package com.solrotra.nmr.automation.webserver.handler;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.webserver.util.JSONUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class ParamListHandler extends AbstractHandler
{

	/**
	 * Fallback JSON array of name/value parameter pairs, written as-is when no template or
	 * experiment supplies a list.
	 */
	private static final String defaultParam = "[" 
			+	"{\"name\":\"acqtime\",\"value\":\"1.000093227\" }, "
			+	"{\"name\":\"d1\",\"value\":\"1.0\"}, "
			+	"{\"name\":\"frqo\",\"value\":\"3.5000151\"}, "
			+	"{\"name\":\"ns\",\"value\":\"1\"}, "
			+	"{\"name\":\"p1\",\"value\":\"7.0\"}, "
			+	"{\"name\":\"plvl1\",\"value\":\"58.0\"}, "
			+	"{\"name\":\"sw\",\"value\":\"15.2094\"}"
			+	"]";

	
	
	
	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		
		if (!target.equals("/parameters.json"))
		{
			return;
		}
		
		try
		{
			long createSessionTime = System.currentTimeMillis() / 1000;
			request.getSession().setAttribute("createSessionTime", createSessionTime);

			response.setContentType("text/html;charset=utf-8");
			response.setStatus(HttpServletResponse.SC_OK);
			// Only experiment is trimmed and left null when absent, so 'no template' stays
			// distinct from an empty name; the other parameters default to empty strings.
			String expTemplate = baseRequest.getParameter("experiment") == null ? null : baseRequest.getParameter("experiment").trim();
			String expCode = baseRequest.getParameter("expcode") == null ? "" : baseRequest.getParameter("expcode");
			String allParams = baseRequest.getParameter("allparams") == null ? "" : baseRequest.getParameter("allparams");
			String changeParam = baseRequest.getParameter("changeparam") == null ? "" : baseRequest.getParameter("changeparam");
			// When changeparam occurs inside allparams, e.g. allparams 'd1,ns' with changeparam
			// 'ns', the method returns before writing a body or marking the request handled.
			if (!allParams.isEmpty() && !changeParam.isEmpty() && allParams.contains(changeParam)){
				return;
			}
			
			ExpData expData = null;
			String expParamJSON = defaultParam;
			
			if (expTemplate != null && expCode.isEmpty())
			{
				// New-experiment case: there is no code, so the template list is built with the
				// solvent fixed to 'D2O'.
				expParamJSON = AutomationConfig.GetInstance().getTemplateParamListJSON(expTemplate, allParams, changeParam, "D2O");
			}

			if (!expCode.isEmpty())
			{
				expData = AutoExpManager.getInstance().searchExpByCode(expCode);
			}

			// If searchExpByCode does not resolve the code, expData stays null and the list chosen
			// above stands.
			if (expData != null)
			{
				String oldExpTemplate = expData.getExperiment();
				if (expTemplate != null && !expTemplate.equals(oldExpTemplate))
				{
					// it means to modify an existing experiment
					// use parameter name from the selected template, other
					// parameters from existing experiment
					expParamJSON = AutomationConfig.GetInstance().getTemplateParamListJSON(expTemplate, allParams, changeParam, expData.getSolvent());
				}
				else
				{
					expParamJSON = JSONUtil.getExpParams(expData, allParams, changeParam, expData.getSolvent());
				}
			}

			if (expParamJSON == null || expParamJSON.isEmpty())
			{
				expParamJSON = defaultParam;
			}
			
			response.setContentType("text/text"); 
			response.setCharacterEncoding("UTF-8");
			final PrintWriter out = response.getWriter();
			out.write(expParamJSON);
			out.flush();
			baseRequest.setHandled(true);
			
		}
		catch (Exception e)
		{
			// Errors are printed to standard error and not reported to the client.
			e.printStackTrace();
		}
	}

}
