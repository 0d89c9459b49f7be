/*
 * Builds and starts an embedded Jetty server bound to the configured IP and port. It serves static
 * files from the WEB-INF folder and routes requests to a fixed list of experiment handlers. A
 * session handler sits beside those handlers in a collection. startServer first stops any running
 * instance and then replaces it with a new one; stopServer stops whichever instance the field
 * holds. serverSessionId is only stored and returned in this class.
 */
package com.solrotra.nmr.automation.webserver.server;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.webserver.handler.AddExpDataHandler;
import com.solrotra.nmr.automation.webserver.handler.CopyExpHandler;
import com.solrotra.nmr.automation.webserver.handler.DeleteExpDataHandler;
import com.solrotra.nmr.automation.webserver.handler.EditExpDataHandler;
import com.solrotra.nmr.automation.webserver.handler.EditableExpHandler;
import com.solrotra.nmr.automation.webserver.handler.ExpDataHandler;
import com.solrotra.nmr.automation.webserver.handler.ExpHistoryDataHandler;
import com.solrotra.nmr.automation.webserver.handler.ExpListHandler;
import com.solrotra.nmr.automation.webserver.handler.LoginHandler;
import com.solrotra.nmr.automation.webserver.handler.LogoutHandler;
import com.solrotra.nmr.automation.webserver.handler.NewCopyExpHandler;
import com.solrotra.nmr.automation.webserver.handler.ParamListHandler;
import com.solrotra.nmr.automation.webserver.handler.ResetSampleStatusHandler;
import com.solrotra.nmr.automation.webserver.handler.StartAllExpHandler;
import com.solrotra.nmr.automation.webserver.handler.StartExpHandler;
import com.solrotra.nmr.automation.webserver.handler.StopAllExpHandler;
import com.solrotra.nmr.automation.webserver.handler.StopExpHandler;
import com.solrotra.nmr.automation.webserver.handler.UpdateExpNoHandler;
import com.solrotra.nmr.automation.webserver.handler.WebRefreshHandler;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.server.session.SessionHandler;

public class HttpServer {
	Server server = null;
	String serverSessionId = "";

	public String getServerSessionId() {
		return serverSessionId;
	}

	public void setServerSessionId(String serverSessionId) {
		this.serverSessionId = serverSessionId;
	}

	/**
	 * start the local http server
	 * 
	 * @return true if the server was started
	 */
	public boolean startServer(int timeout) {
		// A running server is stopped before a new one is built; if that stop throws, startServer
		// returns false and the field keeps the old server.
		if (server != null && server.isRunning()) {
			try {
				server.stop();
			} catch (Exception e) {
				System.out.println("failed to stop jetty server before start server");
				return false;
			}
		}

		// The configured IP is resolved by name; an unresolvable host returns false before any
		// handler is set up.
		try {
			// 监听某个IP的端口
			InetSocketAddress addr = new InetSocketAddress(
					InetAddress.getByName(AutomationConfig.GetInstance().getServerIp()),
					AutomationConfig.GetInstance().getPort());
			server = new Server(addr);
		} catch (UnknownHostException e1) {
			System.out.println(e1.getMessage());
			return false;
		}

		ResourceHandler resourceHandlers = new ResourceHandler();
		// A request for the root of the resource base is answered with login.html.
		resourceHandlers.setWelcomeFiles(new String[] { "login.html" });
		// This relative path resolves against the process working directory, so the server must be
		// launched from the folder that contains WEB-INF.
		File directory = new File("WEB-INF");
		resourceHandlers.setResourceBase(directory.getAbsolutePath());
		// A HandlerList calls its handlers in order until one marks the request handled, so the
		// resource handler gets first try and an existing static file is served before the
		// handlers see the request.
		HandlerList submitDataHandler = new HandlerList();
		submitDataHandler.setHandlers(
				new Handler[] { resourceHandlers, new ExpListHandler(), new AddExpDataHandler(),
						new DeleteExpDataHandler(), new EditExpDataHandler(), new LoginHandler(), new LogoutHandler(),
						new StartAllExpHandler(), new StartExpHandler(), new StopExpHandler(), new StopAllExpHandler(),
						new CopyExpHandler(), new ParamListHandler(), new ExpDataHandler(), new ResetSampleStatusHandler(),
						new ExpHistoryDataHandler(), new EditableExpHandler(), new NewCopyExpHandler(),
						new WebRefreshHandler(), new UpdateExpNoHandler() });

		// session控制
		HandlerCollection transactionHandlers = new HandlerCollection();
		// A HandlerCollection calls every child for each request, whether or not an earlier one
		// handled it.
		transactionHandlers.setHandlers(new Handler[] { new SessionHandler() });

		// 在这里整合controller
		HandlerCollection hc = new HandlerCollection();
		// For each request, transactionHandlers runs before submitDataHandler, in the order of
		// this array.
		hc.setHandlers(new Handler[] { transactionHandlers, submitDataHandler });
		server.setHandler(hc);

		try {
			// If start throws, for example because the port is already bound, false is returned
			// and the field still holds the unstarted server.
			server.start();
			return true;
		} catch (Exception e) {
			System.out.println("failed to start jetty server");
		}

		return false;
	}

	/**
	 * stop local http server
	 * 
	 * @return true if the server was stopped or never created
	 */
	public boolean stopServer() {
		try {
			// With no server ever created this returns true without doing anything.
			if (server != null) {
				server.stop();
			}
			return true;
		} catch (Exception e) {
			System.out.println("failed to stop server");
		}
		return false;
	}

}
