/*
 * Serves /copyslot.do. For a logged-in session it reads a slot number from the expcode parameter
 * and asks the experiment service to copy that slot's experiments. It writes back the service's
 * result string, or a failed JSON message when anything throws, including a missing or non-numeric
 * value.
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

public class CopyExpHandler extends AbstractHandler {
	
	@Override
	public void handle(String target, Request baseRequest,
			HttpServletRequest servletRequest,
			HttpServletResponse servletResponse) throws IOException,
			ServletException {
		if (!target.equals("/copyslot.do")) {
			return;
		}
		String sessionId = baseRequest.getSession().getId();

		WebserverUser webUser = AutoUserManagerImpl.getInstance().getUserInfo(sessionId);

		if (webUser == null) {
			servletResponse.sendRedirect("/loginTimout.html");
			return;
		}

		// Stores the current time in whole seconds since the epoch as a session attribute.
		long createSessionTime = System.currentTimeMillis() / 1000;
		servletRequest.getSession().setAttribute("createSessionTime", createSessionTime);

		String slotString = baseRequest.getParameter("expcode");
		String result = "";
		
		try {
			// The number is passed on as sent, without trimming or the minus-one conversion the
			// add handler applies, so " 3" fails to parse.
			int slot = Integer.parseInt(slotString);
			result = AutoExpManagerImpl.getInstance().copySlotExp(slot);
		} catch (Exception e) {
			result = "{\"result\":\"failed\", \"msg\":\"Failed to copy experiments.\"}";
		}
		
		servletResponse.getWriter().write(result);
		servletResponse.getWriter().flush();
	}	
}
