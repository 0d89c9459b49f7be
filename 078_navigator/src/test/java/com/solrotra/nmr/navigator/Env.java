/*
 * Gives the navigator handlers the runtime they expect without starting OSGi or a real workbench.
 * Resources are dynamic proxies over files in a temporary directory, framework singletons are
 * filled in by writing their private fields reflectively, and objects whose constructors need a
 * running platform are allocated without running them. The static fields are shared between the
 * proxies and the tests, so a test sets them before calling the code under test and reads them
 * afterwards. Dialogs are handled by polling the display for new shells, so answer must be
 * registered before the code that opens the dialog runs, and workbench must run before service.
 */
package com.solrotra.nmr.navigator;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.navigator.ui.views.NMRExplorer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.Path;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.IPresentationEngine;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.services.ServiceLocator;
import org.eclipse.ui.menus.UIElement;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.ui.services.IServiceLocator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Test scaffolding: what the program's OSGi framework and workbench give this part's code.
 * Resources are stand-ins over real files; the workbench stand-in answers the active page, the
 * open explorer (its viewer holds the selection and counts refreshes) and the workbench services;
 * the bundle contexts of 024 and 025 offer the permission and database services.
 */
public final class Env {

	/**
	 * Used both as the first segment of every workspace path built here and as the owner written
	 * into new .nmr files, so paths and file contents name the same user.
	 */
	public static final String USER = "admin";

	/** Views open on the page stand-in, by id. */
	public static final Map<String, Object> views = new HashMap<>();
	/** Permission names asked for, and whether the user holds them. */
	public static final List<String> permissionsAsked = new ArrayList<>();
	/**
	 * The permission proxy reads this at each call, so a test can change it between two calls of
	 * the code under test.
	 */
	public static boolean permitted = true;
	/** Rows the database stand-in answers, by the start of the SQL. */
	public static final Map<String, List<?>> rows = new HashMap<>();

	/**
	 * Set by the latest workbench call; Explorer.getCommonViewer answers with this static field
	 * because the explorer is allocated without constructors.
	 */
	private static Viewer viewer;

	private Env() {
	}

	/**
	 * A JUnit assumption makes tests skip rather than fail when the DISPLAY environment variable
	 * is unset.
	 */
	public static void needDisplay() {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
	}

	// ---------------------------------------------------------------- files and resources

	public static File nmr(File file) throws Exception {
		// Creates missing parents so a nested path such as exp/a.nmr can be written into an empty
		// temporary directory; an existing directory is fine.
		file.getParentFile().mkdirs();
		new WnmrOut().createHDF5File(file, USER);
		return file;
	}

	/** A resource over a file below root; its workspace path is /admin/ plus the relative path. */
	@SuppressWarnings("unchecked")
	public static <T extends IResource> T resource(File root, File file) {
		// Gives "" for root itself, and a path such as exp/a.nmr for a file below it.
		String relative = root.toPath().relativize(file.toPath()).toString();
		// For example, root itself gives /admin and root/exp/a.nmr gives /admin/exp/a.nmr.
		String full = "/" + USER + (relative.isEmpty() ? "" : "/" + relative);
		boolean top = relative.isEmpty();
		// The kind is read from the disk when the proxy is made, so the file or directory must
		// exist first, or it counts as a plain file.
		Class<?> type = top ? IProject.class : file.isDirectory() ? IFolder.class : IFile.class;
		String prefix = top ? "P" : file.isDirectory() ? "F" : "L";
		Object[] self = new Object[1];
		// Every method not named in the switch answers null, so a method with a primitive return
		// type that is not listed fails with a NullPointerException on unboxing.
		self[0] = Proxy.newProxyInstance(Env.class.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			switch (m.getName()) {
			case "getLocation":
				return new Path(file.getAbsolutePath());
			case "getFullPath":
				return new Path(full);
			case "getName":
				return file.getName();
			case "getFileExtension":
				return new Path(file.getName()).getFileExtension();
			case "getWorkspace":
				// Fresh proxies on each call: the root answers only getLocation (the temporary
				// directory), and the workspace answers only getRoot.
				IWorkspaceRoot wsRoot = proxy(IWorkspaceRoot.class,
						(p2, m2, a2) -> m2.getName().equals("getLocation") ? new Path(root.getAbsolutePath()) : null);
				return proxy(IWorkspace.class, (p2, m2, a2) -> m2.getName().equals("getRoot") ? wsRoot : null);
			case "getParent":
				// The parent is a new proxy on each call; it matches earlier ones only through the
				// path-based equals below.
				return top ? null : resource(root, file.getParentFile());
			case "getType":
				return top ? IResource.PROJECT : file.isDirectory() ? IResource.FOLDER : IResource.FILE;
			case "members":
				// Only the project or a folder may be asked for members, since listFiles gives
				// null for a plain file.
				File[] files = file.listFiles();
				// The sort fixes the member order, which listFiles leaves unspecified.
				Arrays.sort(files);
				IResource[] members = new IResource[files.length];
				for (int i = 0; i < files.length; i++) {
					members[i] = resource(root, files[i]);
				}
				return members;
			case "exists":
			case "isSynchronized":
			case "isAccessible":
				return true;
			case "equals":
				// Two proxies built separately for the same file are equal, and hashCode uses the
				// same path string so hashed collections agree.
				return a[0] instanceof IResource && full.equals(((IResource) a[0]).getFullPath().toString());
			case "hashCode":
				return full.hashCode();
			case "toString":
				// For example, the root gives P/admin and exp/a.nmr gives L/admin/exp/a.nmr.
				return prefix + full;
			default:
				return null;
			}
		});
		return (T) self[0];
	}

	public static TreeSelection selection(Object... elements) {
		// Each element becomes its own one-segment path, so the selected elements have no tree
		// parents; no arguments give an empty selection.
		TreePath[] paths = new TreePath[elements.length];
		for (int i = 0; i < elements.length; i++) {
			paths[i] = new TreePath(new Object[] { elements[i] });
		}
		return new TreeSelection(paths);
	}

	/** The event a menu entry of the explorer gives its handler. */
	public static ExecutionEvent event(String commandId, ISelection selection) {
		// Handlers run on the UI thread.
		needDisplay();
		// Creates the display on this thread if none exists yet, which makes this thread the UI
		// thread.
		Display.getDefault();
		EvaluationContext context = new EvaluationContext(null, new Object());
		if (selection != null) {
			// With a null selection the variable stays unset, so the handler finds no current
			// selection.
			context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, selection);
		}
		// The active window is available only after workbench has installed an instance.
		if (Workbench.getInstance() != null) {
			context.addVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME,
					Workbench.getInstance().getActiveWorkbenchWindow());
		}
		// A new command manager yields an undefined command carrying just the id; there are no
		// parameters and no trigger.
		return new ExecutionEvent(new CommandManager().getCommand(commandId), new HashMap<>(), null, context);
	}

	// ---------------------------------------------------------------- OSGi services

	/** Bundle contexts of 024 (permissions) and 025 (experiment catalog database). */
	public static void services() throws Exception {
		// Records each asked permission name in order and answers with permitted; directory access
		// is always granted.
		InvocationHandler permissions = (p, m, a) -> switch (m.getName()) {
		case "hasPermissions" -> {
			permissionsAsked.add((String) a[0]);
			yield permitted;
		}
		case "currUserHaveAccess2Dir" -> true;
		default -> null;
		};
		// The first SQL argument is matched against the keys of rows by prefix, and the first
		// match wins; HashMap order is unspecified, so two keys where one is a prefix of the other
		// give no fixed match. For example, with rows mapping "SELECT * FROM exp" to [x],
		// selectOne("SELECT * FROM exp WHERE id=1") returns x, and any other method returns a copy
		// of [x].
		InvocationHandler database = (p, m, a) -> {
			for (Map.Entry<String, List<?>> e : rows.entrySet()) {
				if (((String) a[0]).startsWith(e.getKey())) {
					return m.getName().equals("selectOne") ? (e.getValue().isEmpty() ? null : e.getValue().get(0))
							: new ArrayList<>(e.getValue());
				}
			}
			// With no match, selectOne gives null and every other method gives an empty list.
			return m.getName().equals("selectOne") ? null : new ArrayList<>();
		};
		Map<String, Object> services = Map.of(IUserPermissions.class.getName(), proxy(IUserPermissions.class, permissions),
				INMRDataBase.class.getName(), proxy(INMRDataBase.class, database));
		BundleContext context = proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
		case "getServiceReference" -> {
			// Accepts a Class or a class name, and stores the name in the reference's toString;
			// getService then uses that string as the key into services.
			String name = a[0] instanceof Class ? ((Class<?>) a[0]).getName() : (String) a[0];
			yield proxy(ServiceReference.class, (p2, m2, a2) -> m2.getName().equals("toString") ? name : null);
		}
		// An unknown name yields null.
		case "getService" -> services.get(a[0].toString());
		case "ungetService" -> true;
		default -> null;
		});
		set(com.solrotra.nmr.common.Activator.class, null, "context", context);
		set(com.solrotra.nmr.common.ui.Activator.class, null, "context", context);
	}

	// ---------------------------------------------------------------- plug-in preferences

	/** A preference store kept in memory (the program's is the instance scope of the bundle). */
	public static class MemoryStore extends ScopedPreferenceStore {
		/**
		 * Public so tests can read what the code under test stored; both maps are installed by
		 * plugin.
		 */
		public Map<String, Object> values;
		Map<String, Object> defaults;

		/**
		 * Instances come only from allocate, which skips this constructor, so both maps stay null
		 * until plugin sets them.
		 */
		private MemoryStore() {
			super(null, null);
		}

		@Override
		public void setDefault(String name, boolean value) {
			// Only boolean defaults are kept here; the other setDefault overloads are not
			// overridden.
			defaults.put(name, value);
		}

		@Override
		public void setValue(String name, boolean value) {
			values.put(name, value);
		}

		@Override
		public void setValue(String name, String value) {
			values.put(name, value);
		}

		@Override
		public boolean getBoolean(String name) {
			// Lookup order is the stored value, then the default, then false; a String stored
			// under the same name makes the cast fail.
			return (Boolean) values.getOrDefault(name, defaults.getOrDefault(name, false));
		}

		@Override
		public String getString(String name) {
			// Strings have no default lookup: an unset name gives "".
			return (String) values.getOrDefault(name, "");
		}
	}

	/** Starts a plug-in class as the framework would, with its preferences in memory. */
	public static MemoryStore plugin(org.eclipse.ui.plugin.AbstractUIPlugin plugin) throws Exception {
		// After allocation the two maps are set, and then the store is written into the plug-in's
		// preferenceStore field, so getPreferenceStore returns it.
		MemoryStore store = allocate(MemoryStore.class);
		set(MemoryStore.class, store, "values", new HashMap<>());
		set(MemoryStore.class, store, "defaults", new HashMap<>());
		set(org.eclipse.ui.plugin.AbstractUIPlugin.class, plugin, "preferenceStore", store);
		return store;
	}

	public static MemoryStore navigatorPlugin() throws Exception {
		// Only the first call creates the activator and runs the preference initializer to fill
		// the defaults, so values stored by one test remain for the next one in the same JVM.
		if (navigator == null) {
			navigator = new Activator();
			plugin(navigator);
			set(Activator.class, null, "plugin", navigator);
			new com.solrotra.nmr.navigator.ui.preference.util.NavigatorPreferencePageInitializer()
					.initializeDefaultPreferences();
		}
		set(Activator.class, null, "plugin", navigator);
		// The static plugin field is written again on every call, so it points at this activator
		// even if something else set it since.
		return (MemoryStore) navigator.getPreferenceStore();
	}

	/**
	 * Kept across tests so all of them share one activator and one store.
	 */
	private static Activator navigator;

	// ---------------------------------------------------------------- workbench

	/** The explorer's viewer: holds the selection and counts refreshes. */
	public static class Viewer extends CommonViewer {
		public ISelection selection;
		/**
		 * Counts calls to all three refresh overloads, with no regard to the element.
		 */
		public int refreshes;

		private Viewer() {
			super(null, null, 0);
		}

		@Override
		public ISelection getSelection() {
			return selection;
		}

		@Override
		public void refresh() {
			refreshes++;
		}

		@Override
		public void refresh(Object element) {
			refreshes++;
		}

		@Override
		public void refresh(Object element, boolean updateLabels) {
			refreshes++;
		}
	}

	/** The open explorer; records the commands it is asked to run. */
	public static class Explorer extends NMRExplorer {
		/**
		 * The explorer is allocated without constructors, so workbench creates this list, which
		 * records commands in call order.
		 */
		public List<String> commands;

		@Override
		public CommonViewer getCommonViewer() {
			return viewer;
		}

		@Override
		public void executeCommand(String command) {
			commands.add(command);
		}

		@Override
		public IViewSite getViewSite() {
			// The site answers only getId, with VIEW_ID, and is a new proxy on each call.
			return proxy(IViewSite.class, (p, m, a) -> m.getName().equals("getId") ? VIEW_ID : null);
		}
	}

	/** Installs the workbench stand-in with the explorer open; returns the explorer's viewer. */
	public static Viewer workbench(ISelection selection) throws Exception {
		needDisplay();
		Display.getDefault();
		// Allocating without constructors creates no SWT widgets, so the fields are set directly.
		viewer = allocate(Viewer.class);
		viewer.selection = selection;
		Explorer explorer = allocate(Explorer.class);
		explorer.commands = new ArrayList<>();
		// Each call starts from a page where only the new explorer is open.
		views.clear();
		views.put(NMRExplorer.VIEW_ID, explorer);
		// The workbench is installed once per JVM. Later calls keep the first page, which still
		// sees the new explorer because it reads the static views map.
		if (Workbench.getInstance() == null) {
			IWorkbenchPage page = proxy(IWorkbenchPage.class, (p, m, a) -> switch (m.getName()) {
			case "findView" -> views.get(a[0]);
			case "showView" -> {
				// Each shown view is a proxy equal only to itself; it replaces any earlier view
				// with the same id.
				Object view = proxy(IViewPart.class, (p2, m2, a2) -> m2.getName().equals("equals") ? p2 == a2[0] : null);
				views.put((String) a[0], view);
				yield view;
			}
			// Removes the entry whose value is the given view.
			case "hideView" -> views.values().remove(a[0]);
			default -> null;
			});
			IWorkbenchWindow window = proxy(IWorkbenchWindow.class, (p, m, a) -> switch (m.getName()) {
			case "getActivePage" -> page;
			// Delegates to the workbench's locator, so services registered through service are
			// also found through the window.
			case "getService" -> Workbench.getInstance().getService((Class<?>) a[0]);
			default -> null;
			});
			// Only the fields set below are filled: an e4 context holding a presentation engine
			// that answers null, the initialization flag, the window, the service locator, and the
			// static instance that Workbench.getInstance returns.
			Workbench workbench = allocate(Workbench.class);
			IEclipseContext context = EclipseContextFactory.create();
			context.set(IPresentationEngine.class, proxy(IPresentationEngine.class, (p, m, a) -> null));
			set(Workbench.class, workbench, "e4Context", context);
			set(Workbench.class, workbench, "initializationDone", true);
			set(Workbench.class, workbench, "windowWhileInit", window);
			ServiceLocator services = new ServiceLocator();
			// The locator uses the same e4 context as the workbench.
			services.setContext(context);
			set(Workbench.class, workbench, "serviceLocator", services);
			set(Workbench.class, null, "instance", workbench);
			// Shared images (folder and file icons) come from the workbench plug-in.
			new WorkbenchPlugin();
		}
		return viewer;
	}

	public static <T> void service(Class<T> api, T service) {
		// Requires workbench to have run; otherwise getInstance gives null and get fails on it.
		ServiceLocator locator = get(Workbench.getInstance(), "serviceLocator");
		locator.registerService(api, service);
	}

	/** A menu entry as the workbench updates it. */
	public static class Element extends UIElement {
		public String text;
		public ImageDescriptor icon;
		public boolean checked;

		public Element() {
			// The service locator proxy answers null to every call; the tests read text, icon and
			// checked straight from the fields.
			super(proxy(IServiceLocator.class, (p, m, a) -> null));
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setTooltip(String text) {
		}

		public void setIcon(ImageDescriptor desc) {
			icon = desc;
		}

		public void setDisabledIcon(ImageDescriptor desc) {
		}

		public void setHoverIcon(ImageDescriptor desc) {
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}

	// ---------------------------------------------------------------- dialogs

	/** Runs the action on the next JFace window that opens (a dialog's open() blocks the test). */
	public static void answer(Consumer<Window> action) {
		answer(null, action);
	}

	/** As answer, for a window that opens while the given dialog is open (none may come). */
	public static void answer(Window within, Consumer<Window> action) {
		Display display = Display.getDefault();
		// Shells open before this call never count; only a new, visible, undisposed shell whose
		// data is a Window is answered.
		Set<Shell> before = new HashSet<>(Arrays.asList(display.getShells()));
		Runnable[] poll = new Runnable[1];
		// Runs on the UI thread through the event loop of whatever dialog is blocking, retrying
		// every 50 ms; the action runs at most once, after which polling stops.
		poll[0] = () -> {
			// Once the given dialog is closed, or its shell is missing, polling ends silently, so
			// a nested answer for a window that never opens does nothing.
			if (within != null && (within.getShell() == null || within.getShell().isDisposed())) {
				return;
			}
			for (Shell shell : display.getShells()) {
				if (!before.contains(shell) && !shell.isDisposed() && shell.isVisible()
						&& shell.getData() instanceof Window window) {
					try {
						action.accept(window);
					} catch (RuntimeException | AssertionError e) {
						// Closing the window lets the blocking open return, so the failure reaches
						// the test instead of leaving it waiting.
						window.close();
						throw e;
					}
					return;
				}
			}
			display.timerExec(50, poll[0]);
		};
		display.timerExec(50, poll[0]);
	}

	/** Presses a button of a dialog (IDialogConstants id). */
	public static void press(Window dialog, int buttonId) {
		// buttonPressed is protected, so it is called reflectively; the effect is that of a click.
		call(dialog, "buttonPressed", new Class<?>[] { int.class }, buttonId);
	}

	// ---------------------------------------------------------------- reflection

	public static Object call(Object target, String name, Class<?>[] types, Object... args) {
		// Searches from the runtime class up through the superclasses and invokes the first
		// declared match; a failure thrown inside the method is unwrapped from the reflection
		// exception before being rethrown as a RuntimeException.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(name, types);
				method.setAccessible(true);
				return method.invoke(target, args);
			} catch (NoSuchMethodException e) {
				continue;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
			}
		}
		// Neither the class nor any superclass declares the method.
		throw new IllegalArgumentException(name);
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Object target, String name) {
		// The same upward search for fields, so a field in a subclass hides one of the same name
		// higher up.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(target);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	public static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
		// Looks only in owner itself, without searching superclasses; a null target sets a static
		// field.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	@SuppressWarnings("unchecked")
	public static <T> T proxy(Class<T> type, InvocationHandler handler) {
		// Proxies implement a single interface and are loaded through Env's class loader.
		return (T) Proxy.newProxyInstance(Env.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/** An instance made without running constructors (stand-ins of framework-made objects). */
	@SuppressWarnings("unchecked")
	static <T> T allocate(Class<T> type) throws Exception {
		Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		field.setAccessible(true);
		// No constructor or field initializer runs, so every field holds its default value until
		// it is set, which is why the lists and maps above are assigned by hand.
		return (T) ((sun.misc.Unsafe) field.get(null)).allocateInstance(type);
	}
}
