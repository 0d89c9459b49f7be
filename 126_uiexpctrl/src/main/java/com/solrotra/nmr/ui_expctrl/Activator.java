/*
 * Brings up the experiment-control bridge when the OSGi bundle starts, and tears it down when it
 * stops. start first makes sure an http.ini exists in the console config directory, with
 * initConfig supplying a bundled default. Unless the process runs in process-only mode, start then
 * reads server and client settings from that file. It registers a UiExpCtrl as the IExpCtrlInterf
 * service and starts its package-parse thread, HTTP server and HTTP client in that order. stop
 * undoes this and checks each field, since start may have returned before creating anything.
 */
package com.solrotra.nmr.ui_expctrl;

import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.GlobalConf;
import com.solrotra.nmr.consolecomm.conf.IniConfigIO;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.logging.ErrorLogForwarder;

import java.io.File;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {
	/**
	 * These stay null when start returns early in process-only mode or finds no http.ini, which is
	 * why stop checks both before using them.
	 */
	UiExpCtrl uiExpCtrl = null;
	ServiceRegistration regService = null;
	private String httpFileName = "http.ini";

	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start ui_expctrl!");

		// Must run before the file lookup below, because it provides a default http.ini when none
		// exists yet.
		initConfig();
		if (GlobalConf.getInstance().isProcessOnly()) {
			return;
		}

		File httpFile = ConfigFileManager.getConsoleConfigFilePath(
				NMRGlobal.getInstance().getConsoleVersion(), httpFileName);
		if (httpFile != null) {
			IniConfigIO iniCfg = new IniConfigIO();
			iniCfg.read(httpFile.getAbsolutePath());
			String serverStrPort = iniCfg.getValue("server", "port");
			String serverStrTimeout = iniCfg.getValue("server", "timeout");
			String clientIP = iniCfg.getValue("client", "ip");
			String clientStrPort = iniCfg.getValue("client", "port");
			String clientStrTimeout = iniCfg.getValue("client", "timeout");

			boolean isUI = GlobalConf.getInstance().isUI();
			System.out.println("server port " + serverStrPort
					+ " client port " + clientStrPort + " isUI " + isUI);

			// The service is registered before the HTTP server is started, so it stays registered
			// even if the server fails to come up; stop unregisters it.
			uiExpCtrl = new UiExpCtrl(context);
			regService = context.registerService(IExpCtrlInterf.class.getName(),
					uiExpCtrl, null);
			uiExpCtrl.startPkgParseThread(isUI);
			try {
				// A missing or non-numeric port or timeout makes Integer.parseInt throw
				// NumberFormatException, which the catch below only prints. The client is
				// attempted only after the server has started.
				if (uiExpCtrl.startHttpServer(
						Integer.parseInt(serverStrPort), Integer.parseInt(serverStrTimeout))) {
					if (!uiExpCtrl.startHttpClient(clientIP, Integer.parseInt(clientStrPort), Integer.parseInt(clientStrTimeout))) {
						System.out.println(String.format(
								"failed to start http client port %s",
								clientStrPort));
					}
					// On the Q2 acquisition side, the client port and timeout are also stored in
					// the shared ExpCtrlConnInfo4Q2 singleton, which holds the UI host's port and
					// timeout.
					if(NMRGlobal.getInstance().isQ2ConsoleVersion() && !isUI){
						ExpCtrlConnInfo4Q2.getInstance().setUiHostPort(Integer.parseInt(clientStrPort));
						ExpCtrlConnInfo4Q2.getInstance().setTimeOut(Integer.parseInt(clientStrTimeout));
					}
					// Error logs are forwarded to the client host's /errorlog endpoint only on the
					// acquisition side, and only when both the client ip and the client port are
					// present.
					if(!isUI && clientIP != null && !clientIP.isEmpty() && clientStrPort != null && !clientStrPort.isEmpty()){
						//init server remote log handler
						String errorLogUrl = String.format("http://%s:%s/errorlog", clientIP, clientStrPort);
						ErrorLogForwarder.initialize(errorLogUrl);
					}
				} else {
					System.out.println(String.format(
							"failed to start http server port %s",
							serverStrPort));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop ui_expctrl!");
		if(uiExpCtrl != null){
			uiExpCtrl.stopHttpServer();
			uiExpCtrl.stopHttpClient();
			uiExpCtrl.stopPkgParseThread();
		}
		//shutdown remote log handler 
		ErrorLogForwarder.shutdown();

		if(regService != null) {
			regService.unregister();
		}		
	}

	/**
	 * Builds the bundled resource path from the process role and console version. For example, a
	 * UI process on Q2 copies /config/ui/Q2/http.ini, and an acquisition process on any other
	 * version copies /config/acqu/Q1/http.ini. The copy happens only when the lookup finds no
	 * file.
	 */
	private void initConfig() {
		String consoleVersion = NMRGlobal.getInstance().getConsoleVersion();
		boolean isUI = GlobalConf.getInstance().isUI();
		File confFile = ConfigFileManager.getConsoleConfigFilePath(consoleVersion, httpFileName);
		if(confFile == null){
			String path = "/config/";
			if (isUI) {
				path += "ui/";
			} else {
				path += "acqu/";
			}
			if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
				path += "Q2/";
			} else {
				path += "Q1/";
			}
			ConfigFileManager.copyFileToSystemPath(Activator.class,  path + httpFileName,
					SystemPathManager.getConsoleConfigPath(consoleVersion).getAbsolutePath());
		}
	}

}
