/*
 * Resets a sample slot's status at /resetslot.do for a logged-in user. The slot number from
 * expcode is passed to AutoExpManagerImpl.resetSampleStatus. The automation records are then saved
 * through AutoExpManager, and the returned string is written back as the response body.
 */
package com.solrotra.nmr.automation.webserver.handler;

import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.webserver.pojo.WebserverUser;
import com.solrotra.nmr.automation.webserver.service.AutoExpManagerImpl;
import com.solrotra.nmr.automation.webserver.service.AutoUserManagerImpl;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class ResetSampleStatusHandler extends AbstractHandler
{

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		
		if (!target.equals("/resetslot.do"))
		{
			return;
		}
		
		final String sessionId = baseRequest.getSession().getId();
		WebserverUser webUser = AutoUserManagerImpl.getInstance().getUserInfo(sessionId);

		if (webUser == null) { 
			response.sendRedirect("/loginTimout.html");
			return; 
		}
		
		long createSessionTime = System.currentTimeMillis() / 1000;
		request.getSession().setAttribute("createSessionTime", createSessionTime);
		
		String slotString = baseRequest.getParameter("expcode");
		String result = "";
		
		try
		{

			// A missing or non-numeric expcode makes parseInt throw, and so does any failure in
			// the reset or the save; the catch turns each of these into an empty body.
			int slot = Integer.parseInt(slotString);
			result = AutoExpManagerImpl.getInstance().resetSampleStatus(slot);
			AutoExpManager.getInstance().saveAutomationRecords();
			
		}
		catch (Exception e)
		{
			result = "";
		}
		response.getWriter().write(result);
		response.getWriter().flush();
	}

}
