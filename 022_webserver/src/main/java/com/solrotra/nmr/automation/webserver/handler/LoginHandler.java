/*
 * Handles form login at /experiment/login.do. It discards any existing session and starts a new
 * one with the configured inactivity timeout, then checks the credentials through
 * AutoUserManagerImpl. On success it loads the user's configuration, records the user under the
 * new session id and redirects to the main page with the name and slot count. A failed login
 * returns to the login page with the name prefilled, and missing parameters return to a bare login
 * page.
 */
package com.solrotra.nmr.automation.webserver.handler;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.webserver.service.AutoUserManagerImpl;
import com.solrotra.nmr.database.H2.bean.automation.User;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class LoginHandler extends AbstractHandler
{

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		if (!target.equals("/experiment/login.do"))
		{
			return;
		}
		
		String username = baseRequest.getParameter("username");
		String password = baseRequest.getParameter("password");

		if (username != null && password != null)
		{
			// getSession(false) avoids creating a session only to invalidate it; invalidating
			// means the login gets a fresh session id.
			HttpSession oldSession = request.getSession(false);
			if (oldSession != null)
				oldSession.invalidate();
			final HttpSession httpSession = request.getSession();
			int timeOut = AutomationConfig.GetInstance().getTimeout();
			httpSession.setMaxInactiveInterval(timeOut);
			
			String sessionId = httpSession.getId();
			request.setCharacterEncoding("UTF-8");
			response.setContentType("text/html;charset=utf-8");
			response.setCharacterEncoding("UTF-8");

			boolean login = AutoUserManagerImpl.getInstance().userLogin(username, password);
			if (login)
			{
				User user = AutomationUtil.getUserByName(username);
				AutomationConfig.GetInstance().addUserConfigs2Map(user);

				// Later handlers find the user by calling getUserInfo with this same session id.
				AutoUserManagerImpl.getInstance().recordUser(user, sessionId);
				int slotnum = AutomationConfig.GetInstance().GetSlotQuantity();
				
				request.getSession().setAttribute("user", username);
				long createSessionTime = System.currentTimeMillis() / 1000;
				// The session attribute keeps the raw name because encoding happens afterwards;
				// only the redirect query gets the encoded form, e.g. 'a b' becomes 'a+b'.
				username = URLEncoder.encode(username, "UTF-8");
				request.getSession().setAttribute("createSessionTime", createSessionTime);

				String es = "/main.html?param=" + username + "&slotnum=" + slotnum;
				response.sendRedirect(es);
			}
			else
				response.sendRedirect("/login.html?username=" + URLEncoder.encode(username, "UTF-8"));
		}
		else
		{
			response.sendRedirect("/login.html");
		}
	}

}
