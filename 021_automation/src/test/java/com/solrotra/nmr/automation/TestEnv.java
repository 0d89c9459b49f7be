/*
 * Builds, once per JVM, the environment the automation tests share. It makes a temporary folder
 * the user.dir, registers an H2Jdbc database in a services map, and creates a BundleContext proxy
 * that answers service lookups from that map. init writes that context into the static fields of
 * four Activator classes by reflection, and it adds the admin role and default user only when no
 * admin exists yet. find and click locate SWT controls by a depth-first walk of a Composite, so
 * tests address widgets by type and position.
 */
package com.solrotra.nmr.automation;

import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.database.H2.H2ConnManager;
import com.solrotra.nmr.database.H2.H2Jdbc;
import com.solrotra.nmr.database.H2.bean.automation.Role;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Test fixture: a temporary program folder (user.dir) whose H2 databases 039 creates, a service
 * registry standing in for the OSGi framework (021's Activator context), and the automation
 * administrator: an "admin" role and the default user the AutomationHandler creates.
 */
public final class TestEnv {
	/**
	 * Keyed by class name; the proxy context's getServiceReference and getService read it, and
	 * registerService writes to it.
	 */
	public static final Map<String, Object> services = new HashMap<>();
	public static INMRDataBase db;
	public static File base;
	/**
	 * Set only at the very end of init, so a call that throws partway leaves it false and the next
	 * call runs the whole setup again.
	 */
	private static boolean ready;

	public static synchronized void init() throws Exception {
		if (ready) {
			return;
		}
		base = Files.createTempDirectory("auto021").toFile();
		// Changed before H2Jdbc and H2ConnManager are created, so anything they resolve against
		// user.dir points into the temporary folder.
		System.setProperty("user.dir", base.getAbsolutePath());
		db = new H2Jdbc();
		H2ConnManager.getInstance();
		services.put(INMRDataBase.class.getName(), db);
		BundleContext ctx = context();
		for (Class<?> c : new Class<?>[] { Activator.class, com.solrotra.nmr.usermanage.Activator.class,
				com.solrotra.nmr.common.Activator.class, com.solrotra.nmr.consolecomm.Activator.class }) {
			// The automation and user-management Activators keep the context in osgiContext, the
			// other two in context; renaming a field makes getDeclaredField throw
			// NoSuchFieldException here.
			Field f = c == Activator.class || c == com.solrotra.nmr.usermanage.Activator.class
					? c.getDeclaredField("osgiContext") : c.getDeclaredField("context");
			f.setAccessible(true);
			f.set(null, ctx);
		}
		if (!AutomationDBUtil.checkAutomationUserForUserGroup("admin")) {
			Role admin = new Role();
			admin.setRoleName("admin");
			admin.setRoleDesc("Administrator");
			admin.setEditParamsType("All");
			admin.setEnablePriority(true);
			admin.setAllowExps("");
			admin.setAllowEditParams("");
			AutomationDBUtil.addRole(admin);
			AutomationDBUtil.addDefaultUser("admin");
		}
		ready = true;
	}

	public static boolean hasDisplay() {
		return System.getenv("DISPLAY") != null;
	}

	/** The index-th control of this type inside c, depth first. */
	public static <T extends Control> T find(Composite c, Class<T> type, int index) {
		List<T> all = new ArrayList<>();
		collect(c, type, all);
		// An index past the last match gives null rather than an exception.
		return index < all.size() ? all.get(index) : null;
	}

	private static <T extends Control> void collect(Composite c, Class<T> type, List<T> all) {
		for (Control ch : c.getChildren()) {
			if (type.isInstance(ch)) {
				all.add(type.cast(ch));
			}
			if (ch instanceof Composite) {
				collect((Composite) ch, type, all);
			}
		}
	}

	/** Presses the button with this label, as a click would. */
	public static void click(Composite c, String text) {
		for (int i = 0;; i++) {
			Button b = find(c, Button.class, i);
			// Mnemonic ampersands are removed before comparing, so a button labelled "&OK" matches
			// "OK".
			if (b.getText().replace("&", "").equals(text)) {
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
	}

	/** A BundleContext whose service registry is the services map. */
	private static BundleContext context() {
		ClassLoader cl = TestEnv.class.getClassLoader();
		return (BundleContext) Proxy.newProxyInstance(cl, new Class<?>[] { BundleContext.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getServiceReference": {
				// Callers ask either by Class or by class name; both become the name string used
				// as the map key.
				String name = a[0] instanceof Class ? ((Class<?>) a[0]).getName() : (String) a[0];
				// The reference proxy answers getProperty with the service name whatever key is
				// asked, which is how getService gets the name back through "objectClass".
				return !services.containsKey(name) ? null
						: Proxy.newProxyInstance(cl, new Class<?>[] { ServiceReference.class },
								(p2, m2, a2) -> m2.getName().equals("getProperty") ? name
										: m2.getName().equals("hashCode") ? name.hashCode() : null);
			}
			case "getService":
				return services.get(((ServiceReference<?>) a[0]).getProperty("objectClass"));
			case "registerService":
				services.put((String) a[0], a[1]);
				return null;
			case "ungetService":
				return Boolean.TRUE;
			// A fixed hashCode and identity equals let the proxy be compared and kept in
			// hash-based collections.
			case "hashCode":
				return 7;
			case "equals":
				return p == a[0];
			default:
				return null;
			}
		});
	}

	private TestEnv() {
	}
}
