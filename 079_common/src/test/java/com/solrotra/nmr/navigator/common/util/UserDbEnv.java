/*
 * init runs once per JVM, guarded by ready. It points user.dir at a temporary folder and opens the
 * H2 manager and database there. It then puts the database in the services map and fills two
 * Activators' static context fields with a hand-built BundleContext. Finally it starts the
 * usermanage Activator with that context. The context is made of dynamic proxies that answer the
 * calls this setup makes, using the services map as the registry. loginAs needs init first, and it
 * sets the current user both in UserUtils and in NmrUser's static fields.
 */
package com.solrotra.nmr.navigator.common.util;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.database.H2.H2ConnManager;
import com.solrotra.nmr.database.H2.H2Jdbc;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Test fixture: 039's H2 databases in a temporary program folder (user.dir), a service map standing
 * in for the OSGi registry, and 128's Activator started on it (it registers the permission service
 * that UserPermissionsUtil asks).
 */
final class UserDbEnv {
	/**
	 * The map is keyed by interface name. registerService writes to it and getService reads from
	 * it, so services that the started Activator registers can be found by later lookups.
	 */
	static final Map<String, Object> services = new HashMap<>();
	static INMRDataBase db;
	private static boolean ready;

	static synchronized void init() throws Exception {
		if (ready) {
			return;
		}
		File base = Files.createTempDirectory("nc079").toFile();
		// At JVM exit the hook closes the H2 connection first and then deletes the folder
		// recursively.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			H2ConnManager.getInstance().closeConn();
			delete(base);
		}));
		// This must come before the first H2ConnManager.getInstance so that the databases are
		// created in the temporary folder.
		System.setProperty("user.dir", base.getAbsolutePath());
		H2ConnManager.getInstance();
		db = new H2Jdbc();
		services.put(INMRDataBase.class.getName(), db);
		// The context fields are set by reflection because no OSGi framework starts these
		// Activators here.
		BundleContext ctx = context();
		setStatic(com.solrotra.nmr.common.Activator.class, "context", ctx);
		setStatic(com.solrotra.nmr.consolecomm.Activator.class, "context", ctx);
		new com.solrotra.nmr.usermanage.Activator().start(ctx);
		ready = true;
	}

	/** Sets the current user as a successful login does. */
	static void loginAs(String loginName, String pwd) {
		User u = new User();
		u.setLoginName(loginName);
		u.setPassword(pwd);
		// A wrong password throws instead of silently leaving the previous user current.
		if (!UserUtils.checkUserLogin(u)) {
			throw new IllegalStateException("login failed: " + loginName);
		}
		User cur = UserUtils.getUser();
		// NmrUser's fields are static, so each login replaces the current user for the whole JVM.
		NmrUser.userId = cur.getId();
		NmrUser.username = cur.getLoginName();
		NmrUser.role = cur.getRoleid();
		NmrUser.rolePermissions = UserUtils.getRolePermissionsByRoleId(cur.getRoleid());
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		// A folder is deleted after its children, and a failed delete is ignored.
		f.delete();
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static BundleContext context() {
		ClassLoader cl = UserDbEnv.class.getClassLoader();
		// Any method not listed returns null. equals is identity and hashCode is a constant.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(cl, new Class<?>[] { Bundle.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getSymbolicName":
				return "com.solrotra.nmr.usermanage";
			case "getState":
				return Bundle.ACTIVE;
			case "getBundleId":
				return 1L;
			case "hashCode":
				return 1;
			case "equals":
				return p == a[0];
			default:
				return null;
			}
		});
		return (BundleContext) Proxy.newProxyInstance(cl, new Class<?>[] { BundleContext.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getBundle":
				return bundle;
			case "getServiceReference": {
				// A lookup may pass either a Class or its name, and both resolve to the same key.
				String name = a[0] instanceof Class ? ((Class<?>) a[0]).getName() : (String) a[0];
				if (!services.containsKey(name)) {
					return null;
				}
				// The reference carries only objectClass, an array holding the key, and getService
				// reads that key back to find the service.
				return Proxy.newProxyInstance(cl, new Class<?>[] { ServiceReference.class }, (p2, m2, a2) -> {
					switch (m2.getName()) {
					case "getProperty":
						return "objectClass".equals(a2[0]) ? new String[] { name } : null;
					case "hashCode":
						return name.hashCode();
					case "equals":
						return p2 == a2[0];
					default:
						return null;
					}
				});
			}
			case "getService":
				return services.get(((String[]) ((ServiceReference<?>) a[0]).getProperty("objectClass"))[0]);
			case "registerService": {
				// A service may be named by a String, a Class or a String[], and only the first
				// name of an array is kept.
				String name = a[0] instanceof String ? (String) a[0]
						: a[0] instanceof Class ? ((Class<?>) a[0]).getName() : ((String[]) a[0])[0];
				services.put(name, a[1]);
				return null;
			}
			case "ungetService":
				return Boolean.TRUE;
			case "getProperty":
				// Framework properties are answered from the system properties.
				return System.getProperty((String) a[0]);
			case "hashCode":
				return 7;
			case "equals":
				return p == a[0];
			default:
				return null;
			}
		});
	}

	private UserDbEnv() {
	}
}
