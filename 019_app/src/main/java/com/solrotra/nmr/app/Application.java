package com.solrotra.nmr.app;

import com.solrotra.nmr.app.print.ConsoleRedirector;
import com.solrotra.nmr.app.print.WorkbenchController;
import com.solrotra.nmr.app.ribbon.model.UIModeConfig;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.utils.UserUtils;
import com.solrotra.nmr.usermanage.view.LoginDialog;
import com.solrotra.nmr.usermanage.view.PickWorkspaceDialog;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.startlevel.FrameworkStartLevel;
import org.slf4j.Logger;

/**
 * Starts the program: sets the UI mode, logs the user in, opens the Workspace Launcher when the user
 * is to be asked, fires the pre-startup event and runs the workbench.
 */
public class Application implements IApplication {

	private static Logger logger = LoggerFactory.getLogger(Application.class);

	static final int CONSOLE_START_LEVEL = 6;

	static final int ENGINE_START_LEVEL = 7;

	public Object start(IApplicationContext context) throws Exception {
		ConsoleRedirector.redirect();

		// The mode saved by the ribbon's UI mode switch (system/global/ribbon.xml) picks the menu
		// window or the ribbon window. PRINT belongs to the print window only.
		int mode = UIModeConfig.loadMode();
		WorkbenchController.flag = mode == WorkbenchController.RIBBON ? WorkbenchController.RIBBON
				: WorkbenchController.MAIN;

		Display display = PlatformUI.createDisplay();
		// The console's HTTP server and the bundles that listen to it wait at start level
		// CONSOLE_START_LEVEL (config.ini) for this display: a reading posts to Display.getDefault().
		Activator.getContext().getBundle(0).adapt(FrameworkStartLevel.class).setStartLevel(CONSOLE_START_LEVEL);
		try {
			// The Workspace Launcher follows the login; cancelling either one ends the program.
			if (!login() || !PickWorkspaceDialog.launch()) {
				logger.info("Login cancelled, exit the software");
				return IApplication.EXIT_OK;
			}

			// Listeners such as the script engine bundle create their services on this event.
			NmrListeners.getInstance().firePreStartup();
			// Bundles that load their script modules when they start wait at start level
			// ENGINE_START_LEVEL (config.ini) for the engine that pre-startup creates.
			Activator.getContext().getBundle(0).adapt(FrameworkStartLevel.class).setStartLevel(ENGINE_START_LEVEL);

			// Nothing of the last session comes back (the advisor leaves save-and-restore off, the
			// window closes all editors on exit, the Automation view opens only after its own login):
			// each start drops the saved workbench model and lays out the default perspective.
			System.setProperty(org.eclipse.e4.ui.workbench.IWorkbench.CLEAR_PERSISTED_STATE, "true");

			int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			if (returnCode == PlatformUI.RETURN_RESTART) {
				return IApplication.EXIT_RESTART;
			}
			return IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	/**
	 * Logs in with the system account when the user security settings ask for it, otherwise
	 * through the login dialog. Cancelling the dialog returns false.
	 */
	private boolean login() {
		if (UserUtils.isLoginWithSysAccount() && UserUtils.loginWithSysAccount()) {
			return true;
		}
		LoginDialog loginDialog = new LoginDialog(null, NmrGlobal.getInstance().isGxPMode());
		return loginDialog.open() == Window.OK;
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed()) {
					workbench.close();
				}
			}
		});
	}
}
