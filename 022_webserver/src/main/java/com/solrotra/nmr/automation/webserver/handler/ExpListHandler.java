/*
 * Returns the experiment list for the logged-in user at /explist.json. The session id selects the
 * WebserverUser from the AutoUserManagerImpl registry, and a missing user sends the client to the
 * login-timeout page. Otherwise the user's name is passed to JSONUtil.getExpList and the JSON
 * string is written back as UTF-8 text.
 */
package com.solrotra.nmr.automation.webserver.handler;

import com.solrotra.nmr.automation.webserver.pojo.WebserverUser;
import com.solrotra.nmr.automation.webserver.service.AutoUserManagerImpl;
import com.solrotra.nmr.automation.webserver.util.JSONUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class ExpListHandler extends AbstractHandler
{

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		if (!target.equals("/explist.json"))
		{
			return;
		}
		
		final String sessionId = baseRequest.getSession().getId();
		WebserverUser webUser = AutoUserManagerImpl.getInstance().getUserInfo(sessionId);

		if (webUser == null) { 
			response.sendRedirect("/loginTimout.html");
			return; 
		}
		
		// The list is selected by the recorded user's name, not by any request parameter.
		String expListJson = JSONUtil.getExpList(webUser.getUser().getName());
		response.setContentType("text/text");
		response.setCharacterEncoding("UTF-8");
		final PrintWriter out = response.getWriter();
		out.write(expListJson);
		out.flush();
		baseRequest.setHandled(true);
		
	}

}
