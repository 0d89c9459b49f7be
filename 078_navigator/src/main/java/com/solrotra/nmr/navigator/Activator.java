/*
 * Runs the navigator plug-in's life cycle and keeps its workbench view in step with NMR data
 * events. start records the shared instance and, unless NmrGlobal reports GxP mode, registers one
 * property-change listener with both NMRDataChangeListener and NmrListeners (under key 38); stop
 * removes it under the same condition before clearing the instance. The listener dispatches on the
 * event name. A new experiment is revealed and selected in the explorer, added data refreshes its
 * nearest tree node or workspace file, and "refreshnavigator" runs the explorer's Refresh command.
 * Each handler queues its work with Display asyncExec, so it runs on the UI thread whichever
 * thread fires the event.
 */
package com.solrotra.nmr.navigator;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrFile;
import com.solrotra.nmr.navigator.common.util.NMRDataChangeListener;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;
import com.solrotra.nmr.navigator.ui.views.NMRExplorer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID.
	public static final String PLUGIN_ID = "com.solrotra.nmr.navigator";

	// The shared instance.
	private static Activator plugin = null;

	/**
	 * Kept so that stop removes the very instance that start registered; it stays null in GxP
	 * mode, where neither method touches the listeners.
	 */
	private PropertyChangeListener listener = null;

	/**
	 * The constructor.
	 */
	public Activator() {
		super();
	}

	/**
	 * Actions to do on starting the OSGi.
	 * 
	 * @param context
	 * 
	 * @throws Exception
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("start navigator bundle");
		super.start(context);
		// Set only after super.start succeeds, so getDefault returns null until the bundle is
		// started and again after stop.
		plugin = this;

		// stop repeats this exact check, so removal mirrors registration.
		if (!NmrGlobal.getInstance().isGxPMode()) {
			listener = createPropertyChangeListener();
			NMRDataChangeListener.getInstance().addPropertyChangeListener(
					listener);

			NmrListeners.getInstance().addPropertyChangeListener(
					38, listener);
		}
	}

	/**
	 * Hides the NMRExplorer view in the active page if it is open. Any failure, for example when
	 * no workbench window is active, is printed rather than passed to the caller.
	 */
	public static void closeNmrDataNavigator() {
		try {
			IWorkbenchPage workbenchPage = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			IViewPart part = workbenchPage
					.findView("com.solrotra.nmr.navigator.ui.views.NMRExplorer");
			if (part != null) {
				workbenchPage.hideView(part);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Actions to do on stopping the OSGi
	 * 
	 * @param context
	 * 
	 * @throws Exception
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		System.out.println("stop navigator bundle");

		if (!NmrGlobal.getInstance().isGxPMode()) {
			NMRDataChangeListener.getInstance().removePropertyChangeListener(
					listener);

			NmrListeners.getInstance().removePropertyChangeListener(
					38, listener);
		}

		// Cleared before super.stop, so callers of getDefault see null while the bundle shuts
		// down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static Activator getDefault() {
		return plugin;
	}

	private PropertyChangeListener createPropertyChangeListener() {

		PropertyChangeListener listener = new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {

				final String propertyName = evt.getPropertyName();
				final Object newValue = evt.getNewValue();
				// A NEW_EXPERIMENT event whose value is null or not an NmrDataID falls through and
				// does nothing.
				if (propertyName.equals(NMRDataChangeListener.NEW_EXPERIMENT)) {
					if (newValue != null && (newValue instanceof NmrDataID)) {
						handleNewExpPropertyChange((NmrDataID) newValue);
						return;
					}
				} else if (propertyName.equals(NMRDataChangeListener.ADDED)) {
					handleAddPropertyChange(newValue);
					return;
				} else if (propertyName.equals("refreshnavigator")) {
					refreshNavigator();
				}
			}
		};
		return listener;
	}

	/**
	 * Reveals the data node first and then selects the workspace file. getFileForLocation gives
	 * null for a path outside the workspace, and in that case only the reveal happens.
	 */
	private void handleNewExpPropertyChange(final NmrDataID id) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				NavigatorUtil.reveal(id.filePath, id.treePath, false);
				IFile ifile = ResourcesPlugin.getWorkspace().getRoot()
						.getFileForLocation(new Path(id.filePath));
				CommonNavigator explorer = NavigatorUtil.getExplorer();
				if (ifile != null && explorer != null) {
					explorer.selectReveal(new StructuredSelection(ifile));
				}

			}
		});
	}

	private void handleAddPropertyChange(final Object value) {
		// Null values are dropped before anything is queued on the UI thread.
		if (value == null) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// For an NmrDataID, the refresh target becomes whatever getRefreshObject derives
				// from the revealed node's parent. If reveal finds nothing, the raw event value is
				// refreshed instead.
				Object refreshObject = value;
				if (value instanceof NmrDataID) {
					NmrDataID id = (NmrDataID) value;
					NmrData nmrData = NavigatorUtil.reveal(id.filePath,
							id.treePath, false);
					if (nmrData != null) {
						refreshObject = getRefreshObject(id.filePath,
								(NmrData) nmrData.getParent());
					}
				}
				NavigatorUtil.getRefreshRunnable(refreshObject, false).run();
			}
		});
	}

	/**
	 * When the parent is an NmrFile, the file level of the tree is the workspace IFile, so that is
	 * returned, or null if the file is absent or outside the workspace. Any other parent is
	 * returned unchanged.
	 */
	protected Object getRefreshObject(String filePath, NmrData nmrData) {
		if (nmrData instanceof NmrFile) {
			IFile ifile = ResourcesPlugin.getWorkspace().getRoot()
					.getFileForLocation(new Path(filePath));
			if ((ifile != null) && ifile.exists()) {
				return ifile;
			}
			return null;
		}
		return nmrData;
	}

	protected void refreshNavigator() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Casts the explorer to NMRExplorer, because only that class offers
				// executeCommand.
				NMRExplorer nmrExplorer = (NMRExplorer) NavigatorUtil
						.getExplorer();
				if (nmrExplorer != null) {
					nmrExplorer
							.executeCommand("com.solrotra.nmr.navigator.commands.Refresh");
				}
			}
		});
	}
}
