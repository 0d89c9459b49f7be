package com.solrotra.nmr.app.ribbon.lifecycle;

import com.solrotra.nmr.app.ribbon.model.RibbonConstants;
import com.solrotra.nmr.app.ribbon.model.RibbonRegionConf;

import java.lang.reflect.Field;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * Status Bar Lifecycle Manager (Ribbon Module - Status Part).
 * - Builds the ribbon status bar via StatusRibbonBuilder.
 * - Reparents the SWT Controls (fMessageLabel + fProgressBarComposite) of the StatusLine to the fixed area (right side),
 *   reading these internal fields via reflection.
 */
public class StatusBarLifecycle {

	/**
	 * When false, installStatusLineProxy does nothing and the StatusLine stays where the workbench
	 * placed it.
	 */
	public static final boolean ENABLE_STATUSLINE_REPARENT = true;

	private Composite statusComposite;
	private StatusRibbonBuilder builder;
	private boolean initialized;

	// right area: use RowLayout instead of GridLayout
	private Composite rightComposite;
	private Control reparentedMessageLabel;
	private Control reparentedProgressComposite;

	public StatusBarLifecycle() {}

	/**
	 * Embed: create StatusBar area at the bottom of the window (fixed height 40).
	 * Left: ribbon status bar built from the status config.
	 * Right: area for the reparented MessageLabel and ProgressBarComposite.
	 */
	public void embed(Shell shell, RibbonRegionConf statusConfig) {
		// A second embed is a no-op until dispose resets the flag.
		if (initialized) return;
		if (shell == null || shell.isDisposed()) return;

		try {
			// Root: two columns (left ribbon status bar, right StatusLine area)
			statusComposite = new Composite(shell, SWT.NONE);
			// Two columns: the ribbon status bar on the left and the StatusLine host on the right.
			GridLayout gl = new GridLayout(2, false);
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			gl.horizontalSpacing = 0;
			statusComposite.setLayout(gl);

			// Left column: use StatusRibbonBuilder to build
			builder = new StatusRibbonBuilder();
			Composite bar = builder.buildStatusBar(statusComposite, statusConfig);
			bar.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true));

			// Right column: flexible area for StatusLine fields reparent
			rightComposite = new Composite(statusComposite, SWT.NONE);
			// The right column takes the spare width and aligns to the end, keeping the message
			// area flush right; it is never narrower than 200.
			GridData rd = new GridData(SWT.END, SWT.CENTER, true, true);
			rd.minimumWidth = 200;
			// Message label (500), row spacing (5) and progress bar (150) on one row, inside the
			// RowLayout's default left and right margins (3 each).
			rd.widthHint = 3 + 500 + 5 + 150 + 3;
			rd.heightHint = 40;
			rd.minimumHeight = 40;
			rightComposite.setLayoutData(rd);

			// RowLayout for horizontal alignment, message and progress bar appear next to each other
			RowLayout rightLayout = new RowLayout(SWT.HORIZONTAL);
			rightLayout.marginHeight = 0;
			rightLayout.marginWidth = 0;
			rightLayout.spacing = 5;
			rightComposite.setLayout(rightLayout);

			updateBounds(shell);

			// Set only after every step succeeds. On an exception it stays false and dispose
			// returns immediately.
			initialized = true;
		} catch (Exception e) {
			// silently ignore
		}
	}

	/**
	 * Update Status bar position and size according to Shell client area.
	 */
	public void updateBounds(Shell shell) {
		if (statusComposite == null || statusComposite.isDisposed()) return;
		if (shell == null || shell.isDisposed()) return;
		Rectangle ca = shell.getClientArea();
		// Pinned to the bottom 40 pixels of the client area. For example, client y 0 and height
		// 800 give y 760.
		statusComposite.setBounds(ca.x, ca.y + ca.height - 40, ca.width, 40);
	}

	/**
	 * Proxy original IStatusLineManager: Once StatusLine control is ready, relocate its internal MessageLabel
	 * and ProgressBarComposite SWT children to the right side of the bottom status bar.
	 * Uses Display.timerExec retries to wait for the StatusLine Control.
	 */
	public void installStatusLineProxy(IActionBarConfigurer configurer) {
		if (!ENABLE_STATUSLINE_REPARENT || configurer == null) return;
		// Up to four attempts: the first after 100 ms, then three more 500 ms apart, the last
		// about 1600 ms after the call.
		scheduleReparentWithRetry(configurer, 0, RibbonConstants.RETRY_MAX_ATTEMPTS);
	}

	private void scheduleReparentWithRetry(IActionBarConfigurer configurer, int attempt, int maxRetries) {
		// timerExec runs the task on the display thread, so the widget calls below are made there.
		Display.getDefault().timerExec(attempt == 0 ? RibbonConstants.RETRY_DELAY_INITIAL : RibbonConstants.RETRY_DELAY_RETRY, () -> {
			try {
				boolean success = doReparent(configurer);
				if (!success && attempt < maxRetries) {
					scheduleReparentWithRetry(configurer, attempt + 1, maxRetries);
				}
			} catch (Exception e) {
				// silently ignore
			}
		});
	}

	private boolean doReparent(IActionBarConfigurer configurer) {
		try {
			// The cast assumes a StatusLineManager. A ClassCastException is caught below and
			// counts as a failed attempt, which ends the retries.
			StatusLineManager slm = (StatusLineManager) configurer.getStatusLineManager();
			if (slm == null) return false;

			// Get StatusLine control
			Control statusLineControl = slm.getControl();
			if (statusLineControl == null || statusLineControl.isDisposed()) return false;

			// Get internal fields (MessageLabel and ProgressBarComposite)
			Control fMessageLabel = getFieldValue(statusLineControl, "fMessageLabel", Control.class);
			Control fProgressBarComposite = getFieldValue(statusLineControl, "fProgressBarComposite", Control.class);

			// Target container must exist; original StatusLine is hidden only after reparenting
			Composite targetContainer = rightComposite;
			if (targetContainer == null || targetContainer.isDisposed()) return false;

			// at least one reparent succeeded
			boolean reparented = false;

			// relocate MessageLabel to status bar
			if (fMessageLabel != null && !fMessageLabel.isDisposed()) {
				// The live control is moved. The StatusLine still holds the same object, so its
				// messages now appear in the right area.
				fMessageLabel.setParent(targetContainer);
				// MessageLabel layout: fixed width 500, height 40
				RowData msgData = new RowData(SWT.DEFAULT, 40);
				msgData.width = 500;
				fMessageLabel.setLayoutData(msgData);
				reparentedMessageLabel = fMessageLabel;
				reparented = true;
			}

			// relocate ProgressBarComposite to status bar
			if (fProgressBarComposite != null && !fProgressBarComposite.isDisposed()) {
				fProgressBarComposite.setParent(targetContainer);
				// ProgressBar layout: fixed width
				RowData progressData = new RowData(150, 40);
				fProgressBarComposite.setLayoutData(progressData);
				reparentedProgressComposite = fProgressBarComposite;
				reparented = true;
			}

			// An attempt counts as failed, and is retried, only when neither control could be
			// moved.
			if (!reparented) return false;

			// Reparent successful, now hide original StatusLine
			statusLineControl.setVisible(false);
			// The parent is hidden as well, so the slot of the emptied StatusLine does not stay
			// visible.
			Composite statusLineParent = statusLineControl.getParent();
			if (statusLineParent != null && !statusLineParent.isDisposed()) {
				statusLineParent.setVisible(false);
			}

			// Trigger layout
			targetContainer.layout(true, true);
			targetContainer.redraw();
			statusComposite.layout(true, true);
			statusComposite.redraw();

			return true;
		} catch (Exception e) {
			// silently ignore
			return false;
		}
	}

	/**
	 * The StatusLine and its parent are left hidden. Only this object's widgets and references are
	 * cleared.
	 */
	public void dispose() {
		if (!initialized) return;
		try {
			// Note: Reparented controls (MessageLabel and ProgressBarComposite) will be disposed
			// as part of statusComposite disposal since they are children of rightComposite.
			// No need to restore parent/visibility since the entire composite chain is being destroyed.

			if (statusComposite != null && !statusComposite.isDisposed()) {
				statusComposite.dispose();
				statusComposite = null;
			}

			// Clear references (no restoration needed as parent chain is being destroyed)
			reparentedMessageLabel = null;
			reparentedProgressComposite = null;
			rightComposite = null;

			builder = null;
			initialized = false;
		} catch (Exception e) {
			// silently ignore
		}
	}

	// Getters
	public Composite getStatusComposite() { return statusComposite; }
	public StatusRibbonBuilder getBuilder() { return builder; }
	public boolean isInitialized() { return initialized; }

	/**
	 * Get reparented MessageLabel Control (for dynamic font updates)
	 */
	public Control getReparentedMessageLabel() { return reparentedMessageLabel; }

	/**
	 * Get right status composite (that contains MessageLabel and ProgressBarComposite)
	 */
	public Composite getRightComposite() { return rightComposite; }

	/**
	 * Reflection access: retrieve private field from other class (e.g. StatusLineManager/StatusLine).
	 */
	private <T> T getFieldValue(Object obj, String fieldName, Class<T> type) {
		// Walks up the class hierarchy until the field is found. A null, mistyped or unreadable
		// value gives null instead of an exception.
		if (obj == null) return null;
		Class<?> clazz = obj.getClass();
		while (clazz != null && clazz != Object.class) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				field.setAccessible(true);
				Object value = field.get(obj);
				if (value == null) return null;
				if (type.isInstance(value)) return type.cast(value);
				return null;
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
}
