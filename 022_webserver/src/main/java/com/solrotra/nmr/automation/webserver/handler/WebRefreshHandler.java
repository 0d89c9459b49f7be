/*
 * Answers only /webrefresh.do. It looks up the web user by the request's session id and sends a
 * redirect to the timeout page when there is none. Otherwise it stores the current time in seconds
 * as the session's createSessionTime, writes the OK JSON, marks the request handled and resets the
 * user's timeout.
 */
package com.solrotra.nmr.automation.webserver.handler;

import com.solrotra.nmr.automation.webserver.pojo.WebserverUser;
import com.solrotra.nmr.automation.webserver.service.AutoUserManagerImpl;
import com.solrotra.nmr.automation.webserver.util.JSONUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

/**
 * The main page's webrefresh(): keeps the web user's login alive while the page refreshes its
 * list (the list requests alone do not reset the timeout).
 */
public class WebRefreshHandler extends AbstractHandler
{

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		if (!target.equals("/webrefresh.do"))
		{
			// Other targets return without setHandled, so later Jetty handlers can take them.
			return;
		}

		final String sessionId = baseRequest.getSession().getId();
		WebserverUser webUser = AutoUserManagerImpl.getInstance().getUserInfo(sessionId);

		if (webUser == null) {
			// No setHandled on this path; the redirect is the only answer the browser gets.
			response.sendRedirect("/loginTimout.html");
			return;
		}

		// Seconds since the epoch: milliseconds divided by 1000, truncated.
		long createSessionTime = System.currentTimeMillis() / 1000;
		request.getSession().setAttribute("createSessionTime", createSessionTime);

		response.setContentType("text/text");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(JSONUtil.getOkMsg());
		response.getWriter().flush();
		baseRequest.setHandled(true);
		webUser.resetTimeout();
	}

}
