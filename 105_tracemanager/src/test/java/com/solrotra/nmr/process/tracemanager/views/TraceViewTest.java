/*
 * Runs the trace view against a stub arrayed page and checks its table and its range selection.
 * The test starts the editor and workspace plug-ins on plain preference stores and caps the
 * visible traces at 3. It registers a 1D workspace with d1 arrayed over six values as the active
 * data set of the NmrDataCenter singleton, and builds one container and one data node per trace.
 * An IArrayManager proxy hands those lists to the view and logs every other call, and a chain of
 * site, window and selection service proxies satisfies init. The view is initialised before its
 * controls are built, and the data set is removed at the end so later tests do not find it.
 */
package com.solrotra.nmr.process.tracemanager.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.process.common.editor.IArrayManager;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.workspace.pref.helper.NmrEditorPrefConstants;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The view as the handler opens it over an arrayed 1D spectrum page (d1 = 0.1 .. 0.6, six traces,
 * at most 3 shown): the table lists the traces and their d1 values, and "Select Range" 4 to 1 shows
 * traces 1 to 3.
 */
class TraceViewTest {

	/**
	 * Every interface method goes to the handler. A handler that returns null only suits methods
	 * with object return types, because Proxy throws NullPointerException when null comes back for
	 * a primitive.
	 */
	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h) {
		return type.cast(Proxy.newProxyInstance(TraceViewTest.class.getClassLoader(), new Class<?>[] { type }, h));
	}

	/** Starts a plug-in whose instance-scope store (it needs the OSGi instance location) is a plain store. */
	private static void start(AbstractUIPlugin plugin, String id) throws Exception {
		// The bundle answers only getSymbolicName, with the given plug-in id, and the context
		// answers only getBundle; every other call gets null.
		Bundle bundle = proxy(Bundle.class, (p, m, a) -> m.getName().equals("getSymbolicName") ? id : null);
		plugin.start(proxy(BundleContext.class, (p, m, a) -> m.getName().equals("getBundle") ? bundle : null));
	}

	/**
	 * Walks the control tree depth first in child order and also descends into matches that are
	 * composites, so get(0) and get(1) on the result pick controls by their place in the layout.
	 */
	private static void find(Composite parent, Class<?> type, List<Control> found) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(c);
			}
			if (c instanceof Composite) {
				find((Composite) c, type, found);
			}
		}
	}

	@Test
	void selectRangeShowsTheTracesInRangeUpToTheLimit() throws Exception {
		// Without an X display SWT cannot open a Display, so the test is skipped rather than
		// failed.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		PreferenceStore editorStore = new PreferenceStore(), workspaceStore = new PreferenceStore();
		start(new com.solrotra.nmr.process.common.editor.Activator() {
			public IPreferenceStore getPreferenceStore() {
				return editorStore;
			}
		}, com.solrotra.nmr.process.common.editor.Activator.PLUGIN_ID);
		start(new com.solrotra.nmr.process.workspace.Activator() {
			public IPreferenceStore getPreferenceStore() {
				return workspaceStore;
			}
		}, com.solrotra.nmr.process.workspace.Activator.PLUGIN_ID);
		// This limit of 3 is what trims the four-trace range chosen below down to three visible
		// traces.
		workspaceStore.setValue(NmrEditorPrefConstants.ARRAY_MAX_DISPLAY_NUM, 3);

		// the active data set: d1 arrayed over six traces
		List<Double> d1 = List.of(0.1, 0.2, 0.3, 0.4, 0.5, 0.6);
		// Both acquisition sets carry the same three parameters: dimension 1, the name of the
		// arrayed parameter, and its six values.
		ParameterSet[] acqu = { new ParameterSet("acqupara"), new ParameterSet("acquparas") };
		for (ParameterSet s : acqu) {
			s.addParameter(new ParameterInt("dimension", 1, null, null, null));
			s.addParameter(new ParameterString("array", "d1", null, null, null));
			s.addParameter(new ParameterDouble("d1", new ArrayList<>(d1), null, null, null));
		}
		WorkSpace ws = new WorkSpace("exp", acqu[0], acqu[1], new ParameterSet("procpara"), new ParameterSet("procparas"));
		NmrDataID id = new NmrDataID("/tmp/t1.nmr", "exp");
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);

		// the spectrum page: one container with one data node per trace
		List<DiagContainer> containers = new ArrayList<>();
		List<DiagData> nodes = new ArrayList<>();
		for (int i = 0; i < d1.size(); i++) {
			// Container i stands for trace i; its visibility is what the range selection changes
			// and what the end of the test reads.
			DiagContainer dc = new DiagContainer(i, true);
			DiagData data = new DiagData();
			dc.addChild(data);
			containers.add(dc);
			nodes.add(data);
		}
		WorkspaceContainer wsContainer = new WorkspaceContainer(id);
		wsContainer.setLayoutStyleOnly(1);
		List<String> calls = new ArrayList<>();
		// Only the three getters return data; any other method name is logged and gets null, and
		// the test expects exactly one such call.
		IArrayManager page = proxy(IArrayManager.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getDiagContainers": return containers;
			case "getDataSetNodes": return nodes;
			case "getWorkspaceContainer": return wsContainer;
			default: calls.add(m.getName()); return null;
			}
		});

		// init reaches the selection service through site, then window, then service; the service
		// proxy ignores every call made on it.
		ISelectionService selections = proxy(ISelectionService.class, (p, m, a) -> null);
		IWorkbenchWindow window = proxy(IWorkbenchWindow.class,
				(p, m, a) -> m.getName().equals("getSelectionService") ? selections : null);
		IViewSite site = proxy(IViewSite.class, (p, m, a) -> m.getName().equals("getWorkbenchWindow") ? window : null);

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			// The override hands the view the proxy page as its workbench part.
			TraceView view = new TraceView() {
				@Override
				public IArrayManager getWorkbenchPart() {
					return page;
				}
			};
			view.init(site);
			view.createPartControl(shell);

			List<Control> tables = new ArrayList<>();
			find(shell, Table.class, tables);
			Table table = (Table) tables.get(0);
			// Column 2 is headed by the arrayed parameter, and column 1 numbers traces from 0: row
			// 3 is the fourth trace, number 3, with d1 0.4.
			assertEquals("d1", table.getColumn(2).getText());
			assertEquals(6, table.getItemCount());
			assertEquals("3", table.getItem(3).getText(1));
			assertEquals("0.4", table.getItem(3).getText(2));

			List<Control> buttons = new ArrayList<>();
			find(shell, Button.class, buttons);
			Button selectRange = (Button) buttons.stream().filter(b -> "Select Range".equals(b.getToolTipText())).findFirst().get();
			// the dialog opens on the click; fill it in, ends swapped, and press OK
			display.timerExec(200, () -> {
				// The click below does not return while the dialog is open, so this timer, queued
				// before the click, fills the dialog from the dialog's own event loop. The dialog
				// is the visible shell other than the main one, and its first two text fields take
				// the ends 4 and 1.
				Shell dialog = List.of(display.getShells()).stream().filter(s -> s != shell && s.isVisible()).findFirst().get();
				List<Control> texts = new ArrayList<>(), oks = new ArrayList<>();
				find(dialog, Text.class, texts);
				((Text) texts.get(0)).setText("4");
				((Text) texts.get(1)).setText("1");
				find(dialog, Button.class, oks);
				// Sending Selection to OK runs its listeners as a press would, which closes the
				// dialog.
				oks.stream().filter(b -> "OK".equals(((Button) b).getText())).findFirst().get().notifyListeners(SWT.Selection, null);
			});
			selectRange.notifyListeners(SWT.Selection, null);

			// The swapped ends 4 and 1 give traces 1 to 4, which is four traces; with the limit of
			// 3 only containers 1, 2 and 3 stay visible, d1 0.2 to 0.4.
			assertEquals(List.of(false, true, true, true, false, false), containers.stream().map(DiagContainer::isVisible).toList());
			// Besides the three getters, the page is asked for nothing but one layout update.
			assertEquals(List.of("updateWsLayout"), calls);
		} finally {
			shell.dispose();
			// Clearing the active set and removing it undoes the registration, so other tests in
			// the same JVM do not find this data set.
			NmrDataCenter.getInstance().setActiveNmrDataSet(null);
			NmrDataCenter.getInstance().removeNmrDataSet(id);
		}
	}
}
