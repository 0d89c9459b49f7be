/*
 * Ends a web login at /experiment/logout.do. It clears the user recorded for the current session
 * id in AutoUserManagerImpl, if there is one, and redirects to the login page.
 */
package com.solrotra.nmr.automation.webserver.handler;

import com.solrotra.nmr.automation.webserver.service.AutoUserManagerImpl;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class LogoutHandler extends AbstractHandler
{

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		
		if (!target.equals("/experiment/logout.do"))
		{
			return;
		}
		
		final String sessionId = baseRequest.getSession().getId();
		// This lookup only decides whether there is a registry entry to clear; the HTTP session
		// itself is not invalidated here.
		String userInfo = AutoUserManagerImpl.getInstance().getUserId(sessionId);
		if( userInfo != null)
			AutoUserManagerImpl.getInstance().clearUserInfo(sessionId);
			
		response.sendRedirect("/login.html");
	}

}
