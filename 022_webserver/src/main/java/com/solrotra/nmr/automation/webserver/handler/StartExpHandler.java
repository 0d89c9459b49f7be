/*
 * Starts one experiment at /startexp.do for a logged-in user. The license is checked through
 * AutoExpManagerImpl.checkLicense before any parameter is read, and a failed check answers with a
 * JSON failure message. Otherwise expcode and the user's name go to startOneExp, and its result
 * string is written back.
 */
package com.solrotra.nmr.automation.webserver.handler;

import com.solrotra.nmr.automation.webserver.pojo.WebserverUser;
import com.solrotra.nmr.automation.webserver.service.AutoExpManagerImpl;
import com.solrotra.nmr.automation.webserver.service.AutoUserManagerImpl;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class StartExpHandler extends AbstractHandler
{

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		
		if (!target.equals("/startexp.do"))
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

		// The license is checked after the session refresh, so an unlicensed attempt still updates
		// createSessionTime but does not reset the user's timeout.
		if (!AutoExpManagerImpl.getInstance().checkLicense())
		{
			response.setContentType("text/text");
			response.setCharacterEncoding("UTF-8");
			response.getWriter().println("{\"result\":\"failed\", \"msg\":\"There is no valid license!\"}");
			response.getWriter().flush();
			baseRequest.setHandled(true);
			return;
		}
		
		String code = baseRequest.getParameter("expcode");
		String result = "";
		
		result = AutoExpManagerImpl.getInstance().startOneExp(code, webUser.getUser().getName());
		
		response.getWriter().write(result);
		response.getWriter().flush();
		
		// This runs after the reply is flushed, so only requests that reach startOneExp reset the
		// timeout.
		webUser.resetTimeout();
	}

}
