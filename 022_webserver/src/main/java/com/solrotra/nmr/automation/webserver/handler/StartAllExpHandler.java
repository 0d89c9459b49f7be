/*
 * Starts all experiments for the logged-in user at /startall.do. After the session check and the
 * createSessionTime refresh, the user's name is passed to AutoExpManagerImpl.startAllExp. The
 * result is printed back as one line of UTF-8 text, and the user's timeout is reset last, after
 * the reply is flushed.
 */
package com.solrotra.nmr.automation.webserver.handler;

import com.solrotra.nmr.automation.webserver.pojo.WebserverUser;
import com.solrotra.nmr.automation.webserver.service.AutoExpManagerImpl;
import com.solrotra.nmr.automation.webserver.service.AutoUserManagerImpl;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class StartAllExpHandler extends AbstractHandler
{
	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		if (!target.equals("/startall.do"))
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
		
		String result = "";
		String userInfo = webUser.getUser().getName();
		// A user record without a name ends the request as handled with an empty body, without
		// starting anything or resetting the timeout.
		if (userInfo == null)
		{
			baseRequest.setHandled(true);
			return;
		}
		
		result = AutoExpManagerImpl.getInstance().startAllExp(userInfo);

		response.setContentType("text/text");
		response.setCharacterEncoding("UTF-8");
		final PrintWriter out = response.getWriter();
		out.println(result);
		out.flush();
		baseRequest.setHandled(true);
		webUser.resetTimeout();
	}

}
