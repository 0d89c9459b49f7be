/*
 * Runs workbench commands by ID for the ribbon, either plain or with string parameters. Each
 * public execute validates the ID and then runs the work on the SWT UI thread. It runs directly if
 * the caller is already on a UI thread, and otherwise through a blocking syncExec. Failures are
 * logged rather than thrown. A parameterized call falls back to a plain call when parameter
 * generation throws NotDefinedException.
 */
package com.solrotra.nmr.app.ribbon.bridge;

import com.solrotra.nmr.logging.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.slf4j.Logger;

public class RibbonCommandBridge {

	private static final Logger logger = LoggerFactory.getLogger(RibbonCommandBridge.class);

	public void execute(String commandId) {
		if (commandId == null || commandId.isEmpty()) {
			logger.warn("Attempted to execute null or empty command ID");
			return;
		}

		final String cmd = commandId;
		Display display = Display.getDefault();

		// getCurrent is null off the UI thread, and syncExec blocks the caller until the command
		// has finished on the default display's thread.
		if (Display.getCurrent() == null) {
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					doExecute(cmd);
				}
			});
		} else {
			doExecute(cmd);
		}
	}

	private void doExecute(String commandId) {
		try {
			IWorkbench workbench = PlatformUI.getWorkbench();
			IHandlerService handlerService = workbench.getService(IHandlerService.class);

			if (handlerService != null) {
				logger.debug("Executing command: {}", commandId);
				// The handler service picks the active handler; a null event means no SWT trigger
				// event reaches it.
				handlerService.executeCommand(commandId, null);
			} else {
				logger.error("IHandlerService is not available");
			}
		} catch (Exception e) {
			logger.error("Failed to execute command: " + commandId, e);
		}
	}

	public void execute(String commandId, Map<String, String> parameters) {
		if (commandId == null || commandId.isEmpty()) {
			logger.warn("Attempted to execute null or empty command ID");
			return;
		}

		// A null or empty map is treated as the plain command, so no parameter resolution is
		// attempted.
		if (parameters == null || parameters.isEmpty()) {
			execute(commandId);
			return;
		}

		final String cmd = commandId;
		// Copied so the UI thread reads a map owned by this call, not the caller's.
		final Map<String, String> params = new HashMap<>(parameters);
		Display display = Display.getDefault();

		if (Display.getCurrent() == null) {
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					doExecuteWithParams(cmd, params);
				}
			});
		} else {
			doExecuteWithParams(cmd, params);
		}
	}

	private void doExecuteWithParams(String commandId, Map<String, String> parameters) {
		try {
			IWorkbench workbench = PlatformUI.getWorkbench();
			ICommandService commandService = workbench.getService(ICommandService.class);
			IHandlerService handlerService = workbench.getService(IHandlerService.class);

			if (commandService == null || handlerService == null) {
				logger.error("Command or Handler service not available");
				return;
			}

			Command command = commandService.getCommand(commandId);
			// An unknown or undefined ID stops here with only a warning; the parameterless
			// fallback below is not tried.
			if (command == null || !command.isDefined()) {
				logger.warn("Command not found or not defined: {}", commandId);
				return;
			}

			// Parameter IDs in the map are resolved against the command's definition; a
			// NotDefinedException here is caught below and retried without parameters.
			ParameterizedCommand pCmd = ParameterizedCommand.generateCommand(command, parameters);
			logger.debug("Executing parameterized command: {} with params: {}", commandId, parameters);
			handlerService.executeCommand(pCmd, null);
		} catch (NotDefinedException e) {
			logger.warn("Parameter generation failed for command: {}, falling back to parameterless execution", commandId, e);
			doExecute(commandId);
		} catch (Exception e) {
			logger.error("Failed to execute parameterized command: " + commandId, e);
		}
	}
}
