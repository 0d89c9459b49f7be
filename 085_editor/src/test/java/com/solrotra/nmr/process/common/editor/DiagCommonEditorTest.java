/*
 * Opens a diagram editor page in an SWT shell and checks three things: its workspace model takes
 * the canvas viewport's bounds, the containers added to that model are split into spectra and an
 * illustration and stacked vertically, and its context menu is built from popup actions found in
 * the extension registry. A second test works on a WorkspaceContainer alone and checks that a
 * user-moved spectrum is scaled once when the workspace grows. Both tests skip without an X
 * display and first call TestPlatform.start, which builds the registry and preference store that
 * the page reads. The first test checks the bare menu before it adds the popup contributions, so
 * its steps must stay in that order.
 */
package com.solrotra.nmr.process.common.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.process.common.editor.actions.helper.DPContexMenuProvider;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.editparts.WSContainerEditPart;
import com.solrotra.nmr.process.common.editor.layout.DPUI;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.custom.extensions.beans.PopupActionBean;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.custom.extensions.provider.PopupActionProvider;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.junit.jupiter.api.Test;

/**
 * A spectrum page built on DiagCommonEditor the way 089's DiagEditorPage is (edit domain, edit part
 * factory, popup actions from 087's popupaction contributions), opened in a window.
 */
class DiagCommonEditorTest {

	/** A popup action as another part contributes it; its id is the contribution id. */
	public static class Act extends DPAbstractAction implements IExecutableExtension {
		/**
		 * Starts true, so an action that never receives initialization data is enabled.
		 */
		private boolean on = true;

		/**
		 * The registry calls this when it creates the action from a contribution. Only the data
		 * string "off" disables the action; any other value, null included, leaves it enabled.
		 */
		public void setInitializationData(IConfigurationElement config, String property, Object data) {
			setId(config.getAttribute("id"));
			on = !"off".equals(data);
		}

		/**
		 * Enablement depends only on the contribution's data and not on any selection.
		 */
		protected boolean calculateEnabled() {
			return on;
		}
	}

	/**
	 * A minimal concrete page that supplies the edit domain, the edit part factory and the action
	 * creation the base editor leaves to subclasses.
	 */
	static class Page extends DiagCommonEditor {
		Page() {
			// The domain is set in the constructor, so it exists before init and createPartControl
			// run.
			setEditDomain(new DefaultEditDomain(this));
		}

		protected void configureGraphicalViewer() {
			// Only WorkspaceContainer gets its real edit part. Every other model gets a part with
			// a blank Figure, no edit policies and no property handling, so the layout can be
			// checked without real drawing.
			getGraphicalViewer().setEditPartFactory((context, model) -> {
				EditPart part = model instanceof WorkspaceContainer ? new WSContainerEditPart()
						: new DPAbstractEditPart() {
							protected IFigure createFigure() {
								return new Figure();
							}

							protected void createEditPolicies() {
							}

							public void propertyChange(PropertyChangeEvent evt) {
							}
						};
				// The factory must attach the model itself, because the viewer only receives the
				// returned part.
				part.setModel(model);
				return part;
			});
			// The factory is installed before the base configuration runs, so the viewer already
			// has it when the base code uses it.
			super.configureGraphicalViewer();
		}

		protected void createActions() {
			// A null result from loadExtensions is treated as no contributions.
			List<PopupActionBean> beans = PopupActionProvider.getInstance().loadExtensions();
			for (PopupActionBean bean : beans == null ? List.<PopupActionBean>of() : beans) {
				// Each contributed action is bound to this page before it is registered through
				// createAction.
				bean.getAction().setWorkbenchPart(this);
				createAction(bean.getAction());
			}
		}

		public void updateParams() {
		}
	}

	/** Every interface-typed answer is another such object; everything else is zero or null. */
	private static Object inert(Class<?> type) {
		// Each call to an interface-typed method returns a new proxy, so a call chain such as
		// site.getPage() followed by a call on the page never meets null. Identity is not kept:
		// two calls return two different proxies.
		return Proxy.newProxyInstance(DiagCommonEditorTest.class.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> {
					Class<?> r = m.getReturnType();
					if (r.isInterface()) {
						return inert(r);
					}
					// boolean and int answers get false and 0, so they unbox at the call site;
					// every other class gets null.
					return r == boolean.class ? false : r == int.class ? (Object) 0 : null;
				});
	}

	/** Action ids of the menu; a submenu as "text[ids]". */
	private static List<String> items(MenuManager menu) {
		// Action items add their id, and each submenu adds its text followed by its own list, for
		// example "Display[t.real, t.imag]". Separators and group markers are skipped, so a menu
		// that holds only standard groups gives an empty list.
		List<String> out = new ArrayList<>();
		for (IContributionItem item : menu.getItems()) {
			if (item instanceof ActionContributionItem) {
				out.add(((ActionContributionItem) item).getAction().getId());
			} else if (item instanceof MenuManager) {
				out.add(((MenuManager) item).getMenuText() + items((MenuManager) item));
			}
		}
		return out;
	}

	@Test
	void pageFillsTheWindowLaysOutItsSpectraAndBuildsTheContributedPopupMenu() throws Exception {
		// Skips the test, rather than failing it, when no X display is set.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		TestPlatform.start();
		Display display = Display.getDefault();

		// nothing contributed yet: the menu holds only the standard groups
		DPContexMenuProvider bare = new DPContexMenuProvider(null, new ActionRegistry());
		bare.buildContextMenu(bare);
		assertEquals(List.of(), items(bare));

		// The contributions are added before the page is constructed, so the actions it loads
		// include them.
		TestPlatform.contribute("/test-popupactions.xml");
		Shell shell = new Shell(display);
		try {
			Page page = new Page();
			// Every service the site hands out is another proxy answering false, 0 or null.
			page.init((IEditorSite) inert(IEditorSite.class), new DiagEditorInput(new NmrDataID("/data/page.nmr", "/exp1")));
			page.createPartControl(shell);
			shell.setSize(900, 700);
			shell.layout(true, true);
			// Pumps events until the queue is empty, so the resize and layout are done before any
			// bounds are read.
			while (display.readAndDispatch()) {
			}

			WorkspaceContainer ws = page.getWorkspaceContainer();
			FigureCanvas canvas = (FigureCanvas) page.getGraphicalViewer().getControl();
			assertEquals(canvas.getViewport().getBounds(), ws.getLayout());
			assertTrue(ws.getLayout().width > 0);

			// The third child is added with true and given an id; the assertions below expect it
			// to count as the illustration, not as a spectrum.
			DiagContainer first = new DiagContainer(0);
			DiagContainer second = new DiagContainer(1);
			DiagContainer note = new DiagContainer(2);
			note.setID("note");
			ws.addChild(first, false);
			ws.addChild(second, false);
			ws.addChild(note, true);
			ws.setLayoutStyle(DPUI.VERTICAL);

			assertEquals(List.of(first, second), page.getDiagContainers());
			assertEquals(List.of(note), page.filterIllustration(ws.getChildren()));
			assertTrue(page.isAvailable());
			Rectangle top = first.getLayout();
			Rectangle below = second.getLayout();
			assertEquals(top.width, below.width);
			// In the vertical layout the second spectrum keeps the first one's width and starts at
			// or below the first one's bottom edge.
			assertTrue(below.y >= top.bottom(), top + " above " + below);

			DPContexMenuProvider menu = page.getMenuProvider();
			menu.buildContextMenu(menu);
			// Expects t.real and t.imag inside the "Display" submenu, followed by t.odd and t.zoom
			// at the top level, all taken from the contributed test XML.
			assertEquals(List.of("Display[t.real, t.imag]", "t.odd", "t.zoom"), items(menu));
		} finally {
			// Disposed in finally, so a failed assertion does not leave the shell open.
			shell.dispose();
		}
	}

	@Test
	void aMovedSingleSpectrumIsScaledOnceWhenTheWindowGrows() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		TestPlatform.start();
		// Model only: no shell and no edit parts are involved.
		WorkspaceContainer ws = new WorkspaceContainer(new NmrDataID("/data/scale.nmr", "/exp1"));
		ws.setLayout(new Rectangle(0, 0, 402, 302));
		DiagContainer only = new DiagContainer(0);
		ws.addChild(only, false);
		ws.updateLayout();
		// A 402x302 workspace gives its single child a 1 px inset on every side: x = 1, y = 1,
		// width 402 - 2 = 400, height 302 - 2 = 300.
		assertEquals(new Rectangle(1, 1, 400, 300), only.getLayout());

		// moved and shrunk by the user, then the window doubles
		only.setLayout(new Rectangle(10, 10, 200, 100));
		ws.setLayout(new Rectangle(0, 0, 804, 604));
		// Both sides of the workspace double (402 to 804, 302 to 604), so the moved child (10, 10,
		// 200, 100) becomes (20, 20, 400, 200).
		assertEquals(new Rectangle(20, 20, 400, 200), only.getLayout());

		// later refreshes scale it no further
		ws.updateLayout();
		// A copy is kept, so later changes to the layout rectangle cannot change the saved value.
		Rectangle refreshed = only.getLayout().getCopy();
		ws.updateLayout();
		assertEquals(refreshed, only.getLayout());
		// The scaled child must still lie inside the workspace bounds.
		assertTrue(ws.getLayout().contains(only.getLayout()), only.getLayout().toString());
	}
}
