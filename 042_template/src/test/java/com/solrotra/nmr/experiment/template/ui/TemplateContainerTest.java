/*
 * Checks the template container view and ShowTemplateContainerHandler against jars written into
 * the system folder that Env.clean(true) returns. The view test builds the part into a plain shell
 * and collects the button labels under each CTabFolder tab. The handler tests call execute with an
 * event whose workbench window is a reflection proxy, so the only effect they can record is the
 * view id passed to showView. A parse of plugin.xml ties that id and the view class to the single
 * registered view.
 */
package com.solrotra.nmr.experiment.template.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.experiment.template.Env;
import com.solrotra.nmr.experiment.template.language.Messages;
import com.solrotra.nmr.experiment.template.ui.handlers.ShowTemplateContainerHandler;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The template container view and the handler that opens it. */
class TemplateContainerTest {

	/**
	 * Walks the control tree depth first and appends the trimmed label of every Button. It
	 * descends into composites and ignores other leaves, and returns the list it was given so
	 * calls can be chained.
	 */
	private static List<String> buttons(Control c, List<String> into) {
		if (c instanceof Button) {
			into.add(((Button) c).getText().trim());
		} else if (c instanceof Composite) {
			for (Control ch : ((Composite) c).getChildren()) {
				buttons(ch, into);
			}
		}
		return into;
	}

	@Test
	void viewListsSystemTemplatesPerDimension() throws Exception {
		File dir = Env.clean(true);
		Env.jar(dir, "proton", 1, "Basic 1D Proton", true, true);
		Env.jar(dir, "carbon", 1, "Basic 1D X", false, true); // not recommended: hidden
		Env.jar(dir, "test", 1, "Instrument Test", false, true); // instrument tests: always shown
		Env.jar(dir, "cosy", 2, "Basic 2D H-H", true, true);
		Shell shell = new Shell(Display.getDefault());
		new TemplateContainer().createPartControl(shell);
		CTabFolder tabs = Env.find(shell, CTabFolder.class, null);

		// The first tab holds the 1D templates; carbon is absent because its recommended flag is
		// false. The labels are sorted because button order is not asserted.
		assertEquals(List.of("proton", "test"), buttons(tabs.getItem(0).getControl(), new ArrayList<>()).stream().sorted().toList());
		assertEquals("2D", tabs.getItem(1).getText().trim());
		// SWT's setSelection sends no Selection event, so the test fires one by hand with the tab
		// item. The 2D tab's buttons are read only after that event.
		tabs.setSelection(1);
		Event e = new Event();
		e.item = tabs.getItem(1);
		tabs.notifyListeners(SWT.Selection, e);
		assertEquals(List.of("cosy"), buttons(tabs.getItem(1).getControl(), new ArrayList<>()));
		shell.dispose();
	}

	/** A window whose page records the views it is asked to show. */
	private static ExecutionEvent event(List<String> shown) {
		// The page proxy records the first argument of every showView call and returns null for
		// every call. The window proxy returns that page for getActivePage and null for anything
		// else. The context holds only the window variable.
		ClassLoader cl = TemplateContainerTest.class.getClassLoader();
		IWorkbenchPage page = (IWorkbenchPage) Proxy.newProxyInstance(cl, new Class<?>[] { IWorkbenchPage.class },
				(p, m, a) -> {
					if (m.getName().equals("showView")) {
						shown.add((String) a[0]);
					}
					return null;
				});
		IWorkbenchWindow window = (IWorkbenchWindow) Proxy.newProxyInstance(cl, new Class<?>[] { IWorkbenchWindow.class },
				(p, m, a) -> m.getName().equals("getActivePage") ? page : null);
		EvaluationContext context = new EvaluationContext(null, new Object());
		context.addVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME, window);
		return new ExecutionEvent(null, Collections.emptyMap(), null, context);
	}

	@Test
	void handlerShowsTheViewThatPluginXmlRegisters() throws Exception {
		File dir = Env.clean(true);
		Env.jar(dir, "proton", 1, "Basic 1D Proton", true, true);
		List<String> shown = new ArrayList<>();
		new ShowTemplateContainerHandler().execute(event(shown));

		assertEquals(List.of(TemplateContainer.ID), shown);
		// plugin.xml is read from the classpath root, and exactly one view element is expected in
		// it.
		NodeList views = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(TemplateContainer.class.getResourceAsStream("/plugin.xml")).getElementsByTagName("view");
		assertEquals(1, views.getLength());
		assertEquals(TemplateContainer.ID, ((Element) views.item(0)).getAttribute("id"));
		assertEquals(TemplateContainer.class.getName(), ((Element) views.item(0)).getAttribute("class"));
	}

	@Test
	void handlerWithoutSystemTemplatesOnlyInforms() throws Exception {
		// With an empty system folder the handler should show the noRSTemplate information dialog
		// and never call showView.
		Env.clean(true);
		List<String> shown = new ArrayList<>();
		Label[] info = new Label[1];
		// The checked exception from execute is wrapped so the call fits Env.drive's action.
		Env.drive(() -> {
			try {
				new ShowTemplateContainerHandler().execute(event(shown));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, Messages.information, s -> {
			info[0] = Env.find(s, Label.class, Messages.noRSTemplate);
			s.close();
		});
		assertNotNull(info[0]);
		assertTrue(shown.isEmpty());
	}
}
