/*
 * Answers the "/updateExpNo.do" request by working out a new experiment number for one slot and
 * returning it as JSON. It stamps the session with a creation time, reads the slot, directory,
 * name, solvent and experiment parameters, and finds the logged-in web user by session id. It then
 * hands the slot's data and the user id to the utility that derives the number. An unknown
 * session, slot 0 or any thrown exception gives an empty body instead of JSON.
 */
package com.solrotra.nmr.automation.webserver.handler;

import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.SlotData;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.webserver.pojo.WebserverUser;
import com.solrotra.nmr.automation.webserver.service.AutoUserManagerImpl;
import com.solrotra.nmr.database.H2.bean.automation.User;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class UpdateExpNoHandler extends AbstractHandler {

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// Other targets return at once so the next handler in the server's list can answer them.
		if (!target.equals("/updateExpNo.do")) {
			return;
		}

		// 用于web终端界面session超时时间
		String result = "";
		try {
			// Stored in seconds, not milliseconds, so any reader of this attribute must compare
			// against seconds.
			long createSessionTime = System.currentTimeMillis() / 1000;
			request.getSession().setAttribute("createSessionTime", createSessionTime);

			// A missing or non-numeric slot throws here and lands in the outer catch, giving an
			// empty reply.
			int slot = Integer.parseInt(baseRequest.getParameter("slot"));
			String directory = baseRequest.getParameter("directory").trim();
			String name = baseRequest.getParameter("name").trim();
			// The single-argument encode uses the platform default charset, so the solvent is
			// passed on URL-encoded.
			String solvent = URLEncoder.encode(baseRequest.getParameter("solvent")).trim();
			String experiment = baseRequest.getParameter("experiment").trim();
			int dstIndex = -1;
			try {
				// Slots arrive 1-based: slot 3 becomes index 2, and slot 0 becomes -1, which the
				// check below turns into an empty reply.
				dstIndex = slot - 1;
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}

			if (dstIndex == -1) {
				result = "";
			} else {
				String sessionId = baseRequest.getSession().getId();
				WebserverUser webUser = AutoUserManagerImpl.getInstance().getUserInfo(sessionId);
				if (webUser == null) {
					result = "";
				} else {
					User user = webUser.getUser();
					SlotData slotData = AutoExpManager.getInstance().getSlot(dstIndex);
					// The name becomes a subdirectory, e.g. directory "data" and name "s1" give
					// "data/s1".
					directory = directory + "/" + name;
					String expNo = AutomationUtil.getNewExpNo4Web(slotData, directory, user.getId(), slot, solvent, experiment);
					result = "{\"result\":\"ok\", \"expNo\":\"" + expNo + "\"}";
				}
			}
		} catch (Exception e) {
			result = "";
		}

		response.getWriter().write(result);
		response.getWriter().flush();
	}

}
