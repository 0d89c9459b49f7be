/*
 * Copies experiments into other sample slots at /newcopyslot.do for a logged-in user. The expcode
 * parameter names the source, either a slot number or an experiment code, and copyNum holds
 * comma-separated target slot numbers. Every target slot is first checked with SlotData.isAddable
 * for the current user. Only if all of them pass is the copy delegated to AutoExpManagerImpl, and
 * its result string is written back as the JSON reply.
 */
package com.solrotra.nmr.automation.webserver.handler;

import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.SlotData;
import com.solrotra.nmr.automation.webserver.pojo.WebserverUser;
import com.solrotra.nmr.automation.webserver.service.AutoExpManagerImpl;
import com.solrotra.nmr.automation.webserver.service.AutoUserManagerImpl;
import com.solrotra.nmr.automation.webserver.util.ParamUtil;
import com.solrotra.nmr.database.H2.bean.automation.User;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class NewCopyExpHandler extends AbstractHandler
{

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		
		if (!target.equals("/newcopyslot.do"))
		{
			return;
		}
		
		final String sessionId = baseRequest.getSession().getId();
		WebserverUser webUser = AutoUserManagerImpl.getInstance().getUserInfo(sessionId);

		if (webUser == null) { 
			response.sendRedirect("/loginTimout.html");
			return; 
		}
		
		// Stores the current time in seconds on the session as createSessionTime, as the other
		// action handlers do.
		long createSessionTime = System.currentTimeMillis() / 1000;
		request.getSession().setAttribute("createSessionTime", createSessionTime);
		
		User user = webUser.getUser();
		
		String slotString = baseRequest.getParameter("expcode");
		String copyNum = baseRequest.getParameter("copyNum");
		String result = "";
		boolean isSlotItem = true;
		
		// An integer expcode such as '3' is taken as a whole slot to copy; any other value is
		// treated as a single experiment code.
		isSlotItem = ParamUtil.isInteger(slotString);
		
		try
		{
			// For copyNum '2,5' the targets are 2 and 5. An empty copyNum splits to one empty
			// element, which selects the 'select a slot' reply; a null copyNum throws and falls
			// into the generic error reply.
			String[] copyNumber = copyNum.split("\\,");
			if (!"".equals(copyNumber[0]))
			{
				//check addable or not: do not allow adding/modifying if create others' experiment
				boolean isAddable = true;
				SlotData slotData = null;
				for (String element: copyNumber)
				{
					slotData = AutoExpManager.getInstance().getSlot(Integer.parseInt(element));
					// The first target that refuses the user ends the loop, so no copy is made if
					// any slot fails the check.
					if (slotData.isAddable(user.getName()) == false)
					{
						isAddable = false;
						break;
					}
				}
				
				if (!isAddable){
					result = "{\"result\":\"failed\", \"msg\":\"There are other people's experiments under the current sample slot, please empty it before copy experiments!\"}";
				} else {
					if (isSlotItem)
					{
						int slot = Integer.parseInt(slotString);
						result = AutoExpManagerImpl.getInstance().newCopySlotExp(slot, copyNumber, user);
					}
					else
					{
						result = AutoExpManagerImpl.getInstance().copySingleExp(slotString, copyNumber, user);
					}
				}
			}
			else
			{
				result = "{\"result\":\"failed\", \"msg\":\"Please select an slot number!\"}";
			}
		}
		catch (Exception e)
		{
			result = "{\"result\":\"failed\", \"msg\":\"error!\"}";
		}
		
		response.setContentType("text/text");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(result);
		response.getWriter().flush();
		
	}
}
