package com.solrotra.nmr.http;

import com.solrotra.nmr.consolecomm.interfaces.INMRHttp;
import com.solrotra.nmr.http.client.HttpJettyClient;
import com.solrotra.nmr.http.server.HttpJettyServer;
import com.solrotra.nmr.logging.LoggerFactory;

import org.slf4j.Logger;

public class NMRHttpImp implements INMRHttp {
	final Logger logger = LoggerFactory.getLogger(NMRHttpImp.class);

	HttpJettyServer jettyServer = new HttpJettyServer();
	HttpJettyClient jettyClient = new HttpJettyClient();

	public NMRHttpImp() {
	}

	/**
	 * Returns whatever the server reports.
	 */
	public boolean startHttpServer(int port, int timeout) {
		return jettyServer.startHttpServer(port, timeout);

	}

	@Override
	public boolean stopHttpServer() {
		return jettyServer.stopHttpServer();
	}

	public boolean startHttpClient(String ip, int port, int timeout) {
		try {
			// A Thread can run only once, so a new client thread is built each time. The old one
			// is only told to stop, and its queued packages move to the new one.
			if (jettyClient.isAlive()) {
				jettyClient.close();
			}
			HttpJettyClient oldClient = jettyClient;
			jettyClient = new HttpJettyClient();
			for (Object pkg = oldClient.getPkg(); pkg != null; pkg = oldClient.getPkg()) {
				jettyClient.appendPkg(pkg, false);
			}
			jettyClient.setHttpAdrr(ip, port, timeout);
			jettyClient.start();
			return true;
		} catch (Exception e) {
			logger.error("failed to start http client");
			return false;
		}

	}

	@Override
	public boolean stopHttpClient() {
		// This only sets the stop flag. The thread leaves its loop after the send and sleep it is
		// in.
		jettyClient.close();
		return true;
	}

	/**
	 * Always returns true, even when the deque drops the package because it is full.
	 */
	public boolean sendData(Object data, boolean priority) {
		jettyClient.appendPkg(data, priority);
		return true;
	}

	public Object getData() {
		return jettyServer.getPkg();
	}
}
