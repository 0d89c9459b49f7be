/*
 * Handler whose handle method is empty: for any target it writes no response and does not mark the
 * request handled.
 */
package com.solrotra.nmr.automation.webserver.handler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class AddExpPageHandler extends AbstractHandler {
	@Override
	public void handle(String target, Request baseRequest,
			HttpServletRequest servletRequest,
			HttpServletResponse servletResponse) throws IOException,
			ServletException {

	}

}
