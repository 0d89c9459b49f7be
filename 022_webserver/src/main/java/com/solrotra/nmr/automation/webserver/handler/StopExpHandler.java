/*
 * Stops one experiment at /stopexp.do for a logged-in user. The expcode parameter goes straight to
 * AutoExpManagerImpl.stopOneExp with no user name attached. The returned string is written back
 * before the user's timeout is reset.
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

public class StopExpHandler extends AbstractHandler
{
	
	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		
		if (!target.equals("/stopexp.do"))
		{
			return;
		}
		
		final String sessionId = baseRequest.getSession().getId();
		WebserverUser webUser = AutoUserManagerImpl.getInstance().getUserInfo(sessionId);

		if (webUser == null) { 
			response.sendRedirect("/loginTimout.html");
			return; 
		}
		
		// Records the current time in seconds as createSessionTime before the stop is attempted.
		long createSessionTime = System.currentTimeMillis() / 1000;
		request.getSession().setAttribute("createSessionTime", createSessionTime);
		
		// expcode is passed on unchecked, so a missing parameter reaches stopOneExp as null.
		String code = baseRequest.getParameter("expcode");
		String result = "";
		result = AutoExpManagerImpl.getInstance().stopOneExp(code);

		response.getWriter().write(result);
		response.getWriter().flush();
		
		webUser.resetTimeout();
	}

}
