/*
 * Serves /editableexp.do. For a logged-in session it passes the expcode parameter to the service's
 * editableExp and answers with an empty body, whatever the call does. It then refreshes the user's
 * timeout.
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

public class EditableExpHandler extends AbstractHandler {
	
	@Override
	public void handle(String target, Request baseRequest,
			HttpServletRequest servletRequest,
			HttpServletResponse servletResponse) throws IOException,
			ServletException {
		if (!target.equals("/editableexp.do")) {
			return;
		}
		
		String sessionId = baseRequest.getSession().getId();

		WebserverUser webUser = AutoUserManagerImpl.getInstance().getUserInfo(sessionId);


		if (webUser == null) {
			servletResponse.sendRedirect("/loginTimout.html");
			return;
		}

		long createSessionTime = System.currentTimeMillis() / 1000;
		// Stores the current time in whole seconds since the epoch as a session attribute.
		servletRequest.getSession().setAttribute("createSessionTime", createSessionTime);

		String code = baseRequest.getParameter("expcode");
		
		// The code may be null when the parameter is absent, and any return value of the call is
		// not used.
		AutoExpManagerImpl.getInstance().editableExp(code);
		// The empty body only tells the client that the call returned without throwing.
		servletResponse.getWriter().write("");
		servletResponse.getWriter().flush();
		
		webUser.resetTimeout();
	}

}
