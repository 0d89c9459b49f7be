/*
 * Sets up each workbench window over its lifecycle, with WorkbenchController.flag choosing the
 * behaviour per mode. preWindowOpen sizes the window, picks which bars show, hides the status line
 * on Linux, schedules the status bar reorder and rewrites WorkbenchMessages text. postWindowCreate
 * starts a background thread that each second hooks a mouse-move listener onto new controls and
 * fires a UI lock after the configured idle time. postWindowOpen maximizes the shell, applies the
 * status line font, embeds the ribbon in mode 3 and warns on activation when the active data set's
 * file is gone. preWindowShellClose confirms the close and may refuse it, and dispose stops the
 * thread flag and unhooks the font listener.
 */
package com.solrotra.nmr.app;

import com.solrotra.nmr.app.language.Messages;
import com.solrotra.nmr.app.print.RibbonBridge;
import com.solrotra.nmr.app.print.WorkbenchActionBuilder;
import com.solrotra.nmr.app.print.WorkbenchController;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.RepackagingState;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.login.UserSecurity;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.themes.ITheme;
import org.eclipse.ui.themes.IThemeManager;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	private static Logger logger = LoggerFactory.getLogger(ApplicationWorkbenchWindowAdvisor.class);

	/**
	 * Set together with expCtrlService by checkExpCtrlService: after a lookup both hold values or
	 * both are null, while a null bundle context leaves both as they were.
	 */
	private ServiceReference<?> serviceRef = null;

	private IExpCtrlInterf expCtrlService = null;

	/**
	 * Controls that already carry mouseMoveListener, so none gets it twice; it is read and changed
	 * only inside the UI-thread scan posted by the listener thread.
	 */
	List<Control> mouseListenerControls = new ArrayList<Control>();

	MouseMoveListener mouseMoveListener = null;

	Thread listenThread = null;
	/**
	 * Volatile so the listener thread sees the write from dispose; the loop tests it at its top
	 * and again after posting each scan.
	 */
	volatile boolean stopThread = false;

	/**
	 * Only the status line font key triggers a reapply; other font changes in the theme registry
	 * are ignored.
	 */
	private IPropertyChangeListener fontListener = new IPropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals("com.solrotra.nmr.statuslinefont")) {
				updateFont();
			}
		}
	};

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		// The builder is made once and reused if the workbench asks for an action bar advisor
		// again.
		if (fActionBuilder==null)
			fActionBuilder = new WorkbenchActionBuilder(configurer);

		return fActionBuilder.makeWinAction();
	}

	private WorkbenchActionBuilder fActionBuilder;

	public void postWindowOpen() {
		super.postWindowOpen();

		IWorkbenchWindow window = getWindowConfigurer().getWindow();
		Shell shell = window.getShell();

		shell.setMaximized(true);
		// Mode 2 cannot shrink below 1048x700; the shell exists only from this point.
		if (WorkbenchController.flag == 2) {
			shell.setMinimumSize(1048, 700);
		}


		// Applies the current font before listening, so the status line is right even if the font
		// never changes; dispose removes this listener.
		updateFont();
		getFontRegistry().addListener(fontListener);

		if (WorkbenchController.flag == 3) {
			logger.info("postWindowOpen RIBBON: delegating to RibbonBridge");
			RibbonBridge.embed(shell, getWindowConfigurer().getActionBarConfigurer());
		} else {
			logger.debug("postWindowOpen: mode is MAIN ({}), skipping ribbon embed",
				WorkbenchController.flag);
		}

		// On every activation, checks that the active data set's file still exists and logs an
		// error if not; a null ID skips the check.
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellActivated(ShellEvent e) {
				NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
				if(id != null){
					File filePath = new File(id.filePath);
					if(!filePath.exists()){
						NmrLog4j.log().error("Current workspace " + filePath.getName()
								+ " can't be found in local directory.");
						NMRLog.error(NLS.bind(Messages.ApplicationWorkbenchWindowAdvisor_NotFindDir, filePath.getName()));
					}
				}
			}
		});
	}

	public void preWindowOpen() {
		logger.debug("preWindowOpen");
		logger.info("UI mode from Application.start(): {}", WorkbenchController.flag);

		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();

		// The initial size equals the display's client area, e.g. a 1920x1040 client area gives a
		// 1920x1040 window.
		Rectangle screenSize = Display.getDefault().getClientArea();
		configurer.setInitialSize(new Point(screenSize.width, screenSize.height));

		configurer.setShowPerspectiveBar(false);
		configurer.setShowProgressIndicator(false);

		if (WorkbenchController.flag == 3) {
			configurer.setShowMenuBar(false);
			configurer.setShowCoolBar(false);
			logger.info("preWindowOpen RIBBON: setShowMenuBar(false), setShowCoolBar(false)");
		} else {
			configurer.setShowMenuBar(true);
			configurer.setShowCoolBar(true);
			logger.debug("preWindowOpen MAIN: setShowMenuBar(true), setShowCoolBar(true)");
		}

		String linux = "linux";
		String OSNanme = System.getProperty("os.name");
		// os.name is lower-cased first, so "Linux" matches; the status line is then hidden there
		// in every mode.
		if (OSNanme.toLowerCase().contains(linux)) {
			configurer.setShowStatusLine(false);
			configurer.setShowProgressIndicator(false);
		}

		// Mode 2 has a fixed title; its minimum size is set in postWindowOpen.
		if (WorkbenchController.flag == 2) {
			configurer.setTitle(WorkbenchController.workbenchTitle);
		}
		// Deferred with asyncExec so it runs after the current UI work, once the E4 model holds
		// the trim bar and StatusLine elements.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				reorderStatusBarItems();
			}
		});
		// Changes static message strings, so it affects every window; later calls find nothing
		// left to replace and write nothing.
		replcePerspectiveWithLayoutInMessages();
	}

	/**
	 * Ensure that the instrument status items always appear before the system StatusLine.
	 * Runs after the E4 workbench is ready (via asyncExec in preWindowOpen).
	 */
	private void reorderStatusBarItems() {
		try {
			org.eclipse.e4.ui.workbench.modeling.EModelService modelService = PlatformUI
					.getWorkbench()
					.getService(org.eclipse.e4.ui.workbench.modeling.EModelService.class);
			org.eclipse.e4.ui.model.application.MApplication app = PlatformUI
					.getWorkbench()
					.getService(org.eclipse.e4.ui.model.application.MApplication.class);

			// Any missing service, trim bar or status line makes this a silent no-op.
			if (modelService == null || app == null) return;

			// Find bottom trim bar
			org.eclipse.e4.ui.model.application.ui.basic.MTrimBar statusBar = (org.eclipse.e4.ui.model.application.ui.basic.MTrimBar) modelService.find("org.eclipse.ui.trim.status", app);
			// Find System StatusLine
			org.eclipse.e4.ui.model.application.ui.MUIElement systemStatusLine = modelService.find("org.eclipse.ui.StatusLine", app);
			
			if (statusBar == null || systemStatusLine == null) return;

			// Capture all elements in the trim bar
			java.util.List<org.eclipse.e4.ui.model.application.ui.basic.MTrimElement> children = statusBar.getChildren();
			
			// Find all instrument status items (IDs starting with toolbar.instrument)
			java.util.List<org.eclipse.e4.ui.model.application.ui.basic.MTrimElement> myInstrumentItems = new java.util.ArrayList<>();
			for (org.eclipse.e4.ui.model.application.ui.basic.MTrimElement child : children) {
				String id = child.getElementId();
				if (id != null && id.startsWith("toolbar.instrument")) {
					myInstrumentItems.add(child);
				}
			}

			if (myInstrumentItems.isEmpty()) return;

			// Reorders only if some instrument item sits after the system StatusLine. E.g.
			// [StatusLine, instA, instB]: systemIndex 0, instA at 1 > 0, so the items are removed,
			// giving [StatusLine], then inserted at index 0 to give [instA, instB, StatusLine],
			// keeping their own order.
			int systemIndex = children.indexOf(systemStatusLine);
			boolean needsReorder = false;
			for (org.eclipse.e4.ui.model.application.ui.basic.MTrimElement item : myInstrumentItems) {
				if (children.indexOf(item) > systemIndex) {
					needsReorder = true;
					break;
				}
			}

			if (needsReorder) {
				// Remove them and insert at correct position
				children.removeAll(myInstrumentItems);
				int targetIndex = children.indexOf(systemStatusLine);
				if (targetIndex == -1) targetIndex = 0; // Fallback to start if not found
				children.addAll(targetIndex, myInstrumentItems);				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void postWindowCreate() {
		logger.debug("postWindowCreate");

		super.postWindowCreate();
		// Takes the shell of the active workbench window, not the one from this advisor's
		// configurer.
		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		if (shell != null) {
			mouseMoveListener = new MouseMoveListener() {
				@Override
				public void mouseMove(MouseEvent e) {
					// This timestamp is what the inactivity check in the thread below compares
					// against.
					NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
				}
			};
			listenThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Each pass posts a scan to the UI thread without waiting, sleeps one second,
					// then checks idle time; controls created later are thus hooked within about a
					// second.
					while (!stopThread) {
						try {
							if (shell != null) {
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										addMouseListenerToAllChildren(shell);
									}
								});
							}

							if (stopThread) {
								break;
							}

							Thread.sleep(1000);
							// While the UI is locked the idle check is skipped.
							if (NmrGlobal.getInstance().isUILocked) {
								continue;
							}
							UserSecurity userSecurity = UserUtils.getUserSecurities();
							if (userSecurity != null) {
								if (userSecurity.isEnableLockUI()) {
									long diffTime = System.currentTimeMillis()
											- NmrGlobal.getInstance().getLastSoftwareOperatorTime();
									// Inactivity time is a string of minutes; e.g. "5" gives
									// 300000 ms, so 301 s without mouse movement fires fireLockUI.
									int inactivityTime = Integer.parseInt(userSecurity.getInactivityTime());
									if (diffTime > inactivityTime * 60 * 1000) {
										NmrListeners.getInstance().fireLockUI();
									}
								}
							}

						} catch (InterruptedException e1) {
							logger.error(e1.getMessage());
							logger.error("Failed to listener ");
							e1.printStackTrace();
						}
					}
				}

				// Disposed controls are pruned first so the list does not keep dead widgets; then
				// every live child is hooked once and composites are walked recursively.
				private void addMouseListenerToAllChildren(Composite comp) {
					if (mouseListenerControls != null && !mouseListenerControls.isEmpty()) {
						for (Iterator<?> iterator = mouseListenerControls.iterator(); iterator.hasNext();) {
							Control control = (Control) iterator.next();
							if (control.isDisposed()) {
								iterator.remove();
							}
						}
					}

					if (comp.isDisposed()) {
						return;
					}

					for (Control child : comp.getChildren()) {
						if (child.isDisposed()) {
							continue;
						} else {
							if (!mouseListenerControls.contains(child)) {
								child.addMouseMoveListener(mouseMoveListener);
								mouseListenerControls.add(child);
							}
							if (child instanceof Composite) {
								addMouseListenerToAllChildren((Composite) child);
							}
						}
					}
				}
			});
			listenThread.start();
		} else {
			logger.error("Add listener to shell failed!");
		}
		// Fired even when the shell was null and no thread started.
		NmrListeners.getInstance().fireUiStarted();
	}


	@Override
	public void dispose() {
		if (listenThread != null) {
			// Only sets the flag; the thread leaves its loop at its next check, up to about a
			// second later, and is not joined.
			stopThread = true;
		}
		if (WorkbenchController.flag == 3) {
			Shell shell = getWindowConfigurer().getWindow().getShell();
			RibbonBridge.dispose(shell);
		}

		// Modes 1 and 3 flush the log to file and report the window disposed with -1 as the second
		// argument.
		if (WorkbenchController.flag == 1 || WorkbenchController.flag == 3) {
			logger.info("Close application window!");
			NMRLog.logToFile();
			NmrListeners.getInstance().fireWindowDisposed(WorkbenchController.flag, -1);
		}

		if (WorkbenchController.flag == 2) {
			WorkbenchController.restoreFromPrint();
			WorkbenchController.PrintUI = null;
		}

		getFontRegistry().removeListener(fontListener);

		super.dispose();
	}

	private void updateFont() {
		Font font = getFontRegistry().get("com.solrotra.nmr.statuslinefont");

		if (WorkbenchController.flag == 3) {
			RibbonBridge.updateStatusBarFont(font);
			return;
		}

		// Starts from the status line's parent so sibling controls in that area get the font too;
		// if the control is not created yet, nothing changes.
		StatusLineManager statusLineManager = (StatusLineManager) getWindowConfigurer().getActionBarConfigurer()
				.getStatusLineManager();
		Control statusLine = statusLineManager.getControl();
		if (statusLine != null) {
			Control parent = statusLine.getParent();
			if (parent != null) {
				updateFont(parent, font);
			}
		}
	}

	private void updateFont(Control control, Font font) {
		// A null font, e.g. when the registry has no entry for the key, leaves the controls
		// untouched.
		if (control == null || font == null) {
			return;
		}

		control.setFont(font);
		if (!(control instanceof Composite)) {
			return;
		}
		for (Control element : ((Composite) control).getChildren()) {
			updateFont(element, font);
		}

	}

	private FontRegistry getFontRegistry() {
		IThemeManager themeManager = PlatformUI.getWorkbench().getThemeManager();
		ITheme currentTheme = themeManager.getCurrentTheme();
		return currentTheme.getFontRegistry();
	}

	private void checkExpCtrlService() {
		if (Activator.getContext() == null) {
			return;
		}
		// The service is looked up by the interface's class name through the bundle context.
		ServiceReference<?> ref = Activator.getContext()
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			serviceRef = null;
			expCtrlService = null;
			return;
		}

		IExpCtrlInterf expService = (IExpCtrlInterf) Activator.getContext().getService(ref);
		if (expService == null) {
			serviceRef = null;
			expCtrlService = null;
			return;
		}
		serviceRef = ref;
		expCtrlService = expService;
	}

	@Override
	public boolean preWindowShellClose() {

		// Editors are closed with a save prompt before any question, so they stay closed even if
		// the user then cancels the shutdown.
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		activePage.closeEditors(activePage.getEditorReferences(), true);
		// Only modes 1 and 3 ask for confirmation and do the logout steps; other modes go straight
		// to the default handling.
		if (WorkbenchController.flag == 1 || WorkbenchController.flag == 3) {			
			boolean isClose = MessageDialog.openQuestion(null, "Warning",
					Messages.ApplicationWorkbenchWindowAdvisor_Close_software);
			if (!isClose) {
				return false;
			}

			// A non-empty repackaging flag blocks closing, and returning false keeps the window
			// open.
			if(!RepackagingState.repackingFlagIsEmpty()){
				MessageDialog.openWarning(null, "", Messages.CannotCloseWhileRepackaging);
				return false;
			}
			
			AuditsysLog.audit("Close the software!");
			logger.info("Close the software!");
			
			AuditsysLog.audit("User logout:"+NmrUser.username);
			logger.info("User logout:"+NmrUser.username);
			
			// Skipped in process-only mode; otherwise, if the user agrees, the experiment control
			// service is restarted and the reference taken by getService is released.
			if (!NmrGlobal.getInstance().isProcessOnly()) {
				isClose = MessageDialog.openQuestion(null, "Warning",
						Messages.ApplicationWorkbenchWindowAdvisor_Close_expctrl_interface);
				if (isClose) {
					AuditsysLog.audit("Close experimental control program!");
					logger.info("Close experimental control program!");
					checkExpCtrlService();
					if (serviceRef != null) {
						if (expCtrlService != null) {
							expCtrlService.restartExpCtrl();
						}
						Activator.getContext().ungetService(serviceRef);
					}
				}
			}
			
			// Set just before returning, once the close has been confirmed for modes 1 and 3.
			RepackagingState.setClosedProduction(true);
		}
		return super.preWindowShellClose();
	}

	private void replcePerspectiveWithLayoutInMessages() {
		// Every String field of WorkbenchMessages is read and written statically through
		// reflection, e.g. "Open Perspective" becomes "Open Layout"; a field is written only when
		// its text changed.
		for (Field field : WorkbenchMessages.class.getDeclaredFields()) {
			if (field.getType().equals(String.class)) {
				try {
					field.setAccessible(true);
					String value = (String) field.get(null);
					if (value != null) {
						String newValue = value.replace("Perspective", "Layout")
								.replace("perspective", "layout");
						if (!newValue.equals(value)) field.set(null, newValue);
					}
				} catch (IllegalAccessException e) {
					logger.error("Failed to replace Perspective with Layout in WorkbenchMessages: "
							+ e.getMessage());
				}
			}
		}
	}
}
