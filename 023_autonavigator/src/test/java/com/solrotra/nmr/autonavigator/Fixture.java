/*
 * Sets up the plug-in's runtime for tests without an OSGi framework. start() runs the bundle's
 * Activator once, on a proxy BundleContext whose lookups go to the services map, after putting
 * in-memory preference stores on the plug-ins. The resource helpers build IFile, IFolder and
 * IProject proxies that pair a workspace path with a real file on disk. event() builds the
 * ExecutionEvent that the handlers read their selection and shell from. drive(), click() and all()
 * answer the modal dialogs that a handler opens while it runs on the UI thread.
 */
package com.solrotra.nmr.autonavigator;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Test fixture: the bundle started on a stand-in BundleContext (a service map in place of the OSGi
 * registry, also handed to 024's Activator), in-memory preference stores in place of the OSGi
 * preference service, workspace resources standing for real files, and helpers that answer the
 * modal dialogs the handlers open.
 */
public final class Fixture {
	/**
	 * Keyed by the service's interface name, which is the name getServiceReference receives as a
	 * Class or a String.
	 */
	public static final Map<String, Object> services = new HashMap<>();
	private static boolean started;

	/**
	 * The started flag makes later calls return at once, so test classes in one run share one
	 * started Activator.
	 */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		BundleContext ctx = context();
		// The common Activator's static context is set before start, so anything start reaches
		// through it already finds ctx.
		setField(com.solrotra.nmr.common.Activator.class, null, "context", ctx);
		Activator a = new Activator();
		// When preferenceStore is already set, AbstractUIPlugin.getPreferenceStore returns it
		// instead of creating a store backed by instance scope.
		setField(AbstractUIPlugin.class, a, "preferenceStore", new MemoryStore());
		a.start(ctx);
		started = true;
	}

	/** The IDE plug-in whose store holds the system explorer command. */
	public static MemoryStore ideStore() throws Exception {
		// The returned store lets a test put the system explorer command in place before a handler
		// reads it.
		MemoryStore store = new MemoryStore();
		setField(AbstractUIPlugin.class, new org.eclipse.ui.internal.ide.IDEWorkbenchPlugin(), "preferenceStore", store);
		return store;
	}

	/**
	 * target is null for static fields.
	 */
	public static void setField(Class<?> cls, Object target, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	/** Calls a private method of the part's own code. */
	public static Object call(Object target, String name, Class<?> type, Object arg) throws Exception {
		// getDeclaredMethod looks only at the target's own class and one parameter type, so
		// inherited private methods are not found.
		java.lang.reflect.Method m = target.getClass().getDeclaredMethod(name, type);
		m.setAccessible(true);
		return m.invoke(target, arg);
	}

	private static BundleContext context() {
		ClassLoader cl = Fixture.class.getClassLoader();
		return (BundleContext) Proxy.newProxyInstance(cl, new Class<?>[] { BundleContext.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getServiceReference": {
				// getServiceReference can be called with a Class or with its name; both lead to
				// the same map key.
				String name = a[0] instanceof Class ? ((Class<?>) a[0]).getName() : (String) a[0];
				if (!services.containsKey(name)) {
					return null;
				}
				// The reference answers every getProperty with the service name, so getService's
				// lookup of objectClass yields the map key.
				return Proxy.newProxyInstance(cl, new Class<?>[] { ServiceReference.class },
						(p2, m2, a2) -> {
							switch (m2.getName()) {
							case "getProperty":
								return name;
							case "hashCode":
								return name.hashCode();
							case "equals":
								// References compare by identity, and each lookup makes a new one.
								return p2 == a2[0];
							default:
								return null;
							}
						});
			}
			case "getService":
				return services.get((String) ((ServiceReference<?>) a[0]).getProperty("objectClass"));
			case "ungetService":
				// ungetService always reports success, and nothing is counted or released.
				return Boolean.TRUE;
			case "hashCode":
				// A constant hash goes with the identity equals below, so the context can be kept
				// in hash-based collections.
				return 7;
			case "equals":
				return p == a[0];
			default:
				return null;
			}
		});
	}

	/** A ScopedPreferenceStore whose values live in a plain jface PreferenceStore. */
	public static class MemoryStore extends ScopedPreferenceStore {
		/**
		 * Every value and default that the overrides below read or write lives here, not in the
		 * scoped node.
		 */
		final PreferenceStore values = new PreferenceStore();

		MemoryStore() {
			// The superclass needs a scope context; its node is a proxy whose parent is itself and
			// which answers every other call with null.
			super(new IScopeContext() {
				public String getName() {
					return "memory";
				}

				public IEclipsePreferences getNode(String qualifier) {
					return (IEclipsePreferences) Proxy.newProxyInstance(Fixture.class.getClassLoader(),
							new Class<?>[] { IEclipsePreferences.class }, (p, m, a) -> m.getName().equals("parent") ? p : null);
				}

				public org.eclipse.core.runtime.IPath getLocation() {
					return null;
				}
			}, "memory");
		}

		public boolean getBoolean(String name) { return values.getBoolean(name); }
		public boolean getDefaultBoolean(String name) { return values.getDefaultBoolean(name); }
		public String getString(String name) { return values.getString(name); }
		public void setValue(String name, boolean value) { values.setValue(name, value); }
		public void setValue(String name, String value) { values.setValue(name, value); }
		public void setDefault(String name, boolean value) { values.setDefault(name, value); }
		public void setToDefault(String name) { values.setToDefault(name); }
		public boolean contains(String name) { return values.contains(name); }
		public boolean isDefault(String name) { return values.isDefault(name); }
		/**
		 * Reporting nothing to save keeps callers from trying to write the store out.
		 */
		public boolean needsSaving() { return false; }
	}

	// ------------------------------------------------------------------ resources

	public static IFile file(File f, String fullPath) {
		return (IFile) resource(IFile.class, f, fullPath, IResource.FILE, null);
	}

	public static IFolder folder(File f, String fullPath, IResource... members) {
		return (IFolder) resource(IFolder.class, f, fullPath, IResource.FOLDER, members);
	}

	public static IProject project(File f, String name) {
		return (IProject) resource(IProject.class, f, "/" + name, IResource.PROJECT, null);
	}

	/**
	 * The workspace path and the disk file are given separately, so one file can appear under
	 * different projects: for example a.nmr as /Automation-bob/exp/a.nmr or as /NMRData/exp/a.nmr.
	 */
	private static IResource resource(Class<? extends IResource> type, File f, String fullPath, int kind, IResource[] members) {
		ClassLoader cl = Fixture.class.getClassLoader();
		return (IResource) Proxy.newProxyInstance(cl, new Class<?>[] { type }, (p, m, a) -> {
			switch (m.getName()) {
			case "getLocation":
				return Path.fromOSString(f.getAbsolutePath());
			case "getFullPath":
				return new Path(fullPath);
			case "getName":
				return f.getName();
			case "getFileExtension":
				// The extension is the text after the last dot: a.nmr gives nmr, and a name with
				// no dot gives null.
				return f.getName().contains(".") ? f.getName().substring(f.getName().lastIndexOf('.') + 1) : null;
			case "getType":
				return kind;
			case "members":
				return members == null ? new IResource[0] : members;
			case "exists":
				// exists follows the disk, so a resource whose file is deleted reports false.
				return f.exists();
			case "isSynchronized":
				return true;
			case "getWorkspace":
				// The workspace root is the file's parent folder, built anew on each call.
				return workspace(f.getParentFile());
			case "toString":
				// The prefix marks the kind: L for a file, F for a folder, P for a project, so a
				// file shows as L/Automation-bob/exp/a.nmr.
				return (kind == IResource.FILE ? "L" : kind == IResource.FOLDER ? "F" : "P") + fullPath;
			case "hashCode":
				return System.identityHashCode(p);
			case "equals":
				return p == a[0];
			default:
				Class<?> r = m.getReturnType();
				// Unhandled methods get false, 0 or 0L for primitive results, because a proxy
				// returning null for a primitive result throws NullPointerException.
				return r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : r == long.class ? 0L : null;
			}
		});
	}

	private static IWorkspace workspace(File rootDir) {
		ClassLoader cl = Fixture.class.getClassLoader();
		IWorkspaceRoot root = (IWorkspaceRoot) Proxy.newProxyInstance(cl, new Class<?>[] { IWorkspaceRoot.class },
				(p, m, a) -> m.getName().equals("getLocation") ? Path.fromOSString(rootDir.getAbsolutePath()) : null);
		return (IWorkspace) Proxy.newProxyInstance(cl, new Class<?>[] { IWorkspace.class },
				(p, m, a) -> m.getName().equals("getRoot") ? root : null);
	}

	// ------------------------------------------------------------------ commands and dialogs

	/** An execution event as the workbench hands it over for a selection in the Auto Explorer. */
	public static ExecutionEvent event(Shell shell, Object... selected) {
		// Each selected element becomes a one-segment path, so the selection is flat, as for
		// sibling nodes picked in the tree.
		TreePath[] paths = new TreePath[selected.length];
		for (int i = 0; i < selected.length; i++) {
			paths[i] = new TreePath(new Object[] { selected[i] });
		}
		// There is no parent context; the default variable is a plain object, and only the
		// selection and activeShell variables carry data.
		EvaluationContext ctx = new EvaluationContext(null, new Object());
		ctx.addVariable("selection", new TreeSelection(paths));
		ctx.addVariable("activeShell", shell);
		// Command and trigger are null, so handlers can only use the application context's
		// variables.
		return new ExecutionEvent(null, new HashMap<>(), null, ctx);
	}

	/** Runs action on the UI thread and, once a shell titled title shows, the inspector on it. */
	public static void drive(Runnable action, String title, Consumer<Shell> inspector) {
		Display display = Display.getDefault();
		// Polling for the dialog gives up 20 seconds after drive starts.
		long end = System.currentTimeMillis() + 20000;
		// One-element arrays let the lambdas record what they saw, for the checks after
		// action.run.
		boolean[] seen = new boolean[1];
		Throwable[] failure = new Throwable[1];
		// The poll keeps a reference to itself so it can schedule its next run every 100 ms.
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell s : display.getShells()) {
				if (s.isVisible() && title.equals(s.getText())) {
					seen[0] = true;
					// The inspector runs in a later UI callback, and polling stops once the
					// matching shell has been found.
					display.asyncExec(() -> {
						try {
							inspector.accept(s);
						} catch (Throwable t) {
							failure[0] = t;
							// Closing the shell ends the dialog's event loop, so action.run
							// returns and the stored failure can be reported.
							s.close();
						}
					});
					return;
				}
			}
			if (System.currentTimeMillis() < end) {
				display.timerExec(100, poll[0]);
			}
		};
		display.timerExec(100, poll[0]);
		// Timer callbacks run only while the display loop runs, here inside the modal dialog that
		// the action opens, so drive has to be called on the UI thread.
		action.run();
		// An assertion error is rethrown unchanged, so its own message shows; any other throwable
		// fails assertNull.
		if (failure[0] instanceof AssertionError) {
			throw (AssertionError) failure[0];
		}
		assertNull(failure[0]);
		// Fails when no visible shell with exactly this title appeared within the deadline.
		assertTrue(seen[0], "the dialog '" + title + "' opened");
	}

	public static void click(Composite c, String label) {
		for (Button b : all(c, Button.class)) {
			// Mnemonic ampersands and outer spaces are dropped before comparing, so "&OK " matches
			// OK; only the first matching button gets the selection event.
			if (label.equals(b.getText().replace("&", "").trim())) {
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		fail("no button " + label);
	}

	/**
	 * Searches depth-first in child order; a Composite that is itself of the type is listed and
	 * then searched as well.
	 */
	public static <T extends Control> List<T> all(Composite c, Class<T> type) {
		List<T> list = new ArrayList<>();
		for (Control ch : c.getChildren()) {
			if (type.isInstance(ch)) {
				list.add(type.cast(ch));
			}
			if (ch instanceof Composite) {
				list.addAll(all((Composite) ch, type));
			}
		}
		return list;
	}

	private Fixture() {
	}
}
