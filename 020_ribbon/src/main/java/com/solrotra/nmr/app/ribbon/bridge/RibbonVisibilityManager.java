/*
 * Records which SWT control shows each command ID and sets that control's visibility when it is
 * bound. evaluateVisibility returns true on every path, so a bound control is always made visible.
 * Bindings are kept in a plain map keyed by command ID. Unbind and dispose only remove entries
 * from that map and never change the controls.
 */
package com.solrotra.nmr.app.ribbon.bridge;

import com.solrotra.nmr.logging.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IEvaluationService;
import org.slf4j.Logger;

public class RibbonVisibilityManager {

	private static final Logger logger = LoggerFactory.getLogger(RibbonVisibilityManager.class);

	public boolean evaluateVisibility(String commandId) {
		if (commandId == null || commandId.isEmpty()) {
			return true;
		}

		try {
			IWorkbench workbench = PlatformUI.getWorkbench();
			IEvaluationService evalService = workbench.getService(IEvaluationService.class);
			if (evalService != null) {
				return true;
			}
		} catch (Exception e) {
			logger.debug("Failed to evaluate visibility for command: {}", commandId);
		}

		return true;
	}

	public void bindSWTVisibility(Control control, String commandId) {
		// A null control or ID returns at once without touching the control or the map.
		if (control == null || commandId == null) {
			return;
		}

		try {
			boolean visible = evaluateVisibility(commandId);
			control.setVisible(visible);
			// A second bind with the same command ID replaces the earlier binding.
			swtBindings.put(commandId, new SWTVisibilityBinding(control, commandId));
		} catch (Exception e) {
			logger.debug("Failed to bind SWT visibility for: {}", commandId);
		}
	}

	public void unbindVisibility(String commandId) {
		swtBindings.remove(commandId);
	}

	public void dispose() {
		swtBindings.clear();
	}

	private final Map<String, SWTVisibilityBinding> swtBindings = new HashMap<>();

	private static class SWTVisibilityBinding {
		final Control control;
		final String commandId;

		SWTVisibilityBinding(Control control, String commandId) {
			this.control = control;
			this.commandId = commandId;
		}
	}
}
