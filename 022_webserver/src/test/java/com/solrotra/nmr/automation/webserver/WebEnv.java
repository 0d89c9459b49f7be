package com.solrotra.nmr.automation.webserver;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.webserver.server.HttpServer;
import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.database.H2.H2ConnManager;
import com.solrotra.nmr.database.H2.H2Jdbc;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Test fixture: a temporary program folder (user.dir) with the H2 databases 039 creates, a service
 * registry standing in for the OSGi framework, the default automation user admin/admin that the
 * automation database's seed holds, and the web server of this part started on a free port set in
 * the automation settings (static pages: the working directory's WEB-INF, i.e. this module's).
 */
final class WebEnv {
	static final Map<String, Object> services = new HashMap<>();
	static int port;
	private static boolean ready;

	static synchronized void init() throws Exception {
		if (ready) {
			return;
		}
		System.setProperty("user.dir", Files.createTempDirectory("web022").toString());
		services.put(INMRDataBase.class.getName(), new H2Jdbc());
		H2ConnManager.getInstance();
		BundleContext ctx = context();
		for (Class<?> c : new Class<?>[] { com.solrotra.nmr.automation.Activator.class,
				com.solrotra.nmr.usermanage.Activator.class }) {
			set(c, "osgiContext", ctx);
		}
		set(com.solrotra.nmr.common.Activator.class, "context", ctx);
		// 021's settings, in memory
		set(com.solrotra.nmr.automation.Activator.class, "plugin", new com.solrotra.nmr.automation.Activator() {
			final org.eclipse.jface.preference.IPreferenceStore store = new org.eclipse.jface.preference.PreferenceStore();

			@Override
			public org.eclipse.jface.preference.IPreferenceStore getPreferenceStore() {
				return store;
			}
		});
		new com.solrotra.nmr.automation.pref.AutomationPrefInitializer().initializeDefaultPreferences();
		set(com.solrotra.nmr.consolecomm.Activator.class, "context", ctx);
		// the template 021 copies into the console data folder at its start
		java.io.File dir = new java.io.File(com.solrotra.nmr.common.system.SystemPathManager.getConsoleDataPath(
				com.solrotra.nmr.consolecomm.system.NMRGlobal.getInstance().getConsoleVersion()), "automation/template");
		dir.mkdirs();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(
				new java.io.FileOutputStream(new java.io.File(dir, "PROTON1.jar")))) {
			for (String f : new String[] { "s2pul.ps", "comment.xml", "autopara.xml", "procpara.xml", "acqupara.xml" }) {
				zip.putNextEntry(new java.util.zip.ZipEntry("PROTON1/" + f));
				zip.write(WebEnv.class.getResourceAsStream("/resources/templates/Q1/PROTON1/" + f).readAllBytes());
			}
		}
		AutomationConfig.GetInstance().loadTemplates();
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		AutomationDBUtil.updateAutomationGlobalConfig("server_ip", "127.0.0.1");
		AutomationDBUtil.updateAutomationGlobalConfig("server_port", String.valueOf(port));
		AutomationConfig.GetInstance().initGlobalConfig();
		if (!new HttpServer().startServer(5000)) {
			throw new IllegalStateException("web server did not start");
		}
		ready = true;
	}

	/** A browser: its own session cookie, redirects not followed. */
	static HttpClient browser() {
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	static HttpResponse<String> get(HttpClient browser, String pathAndQuery) throws Exception {
		return browser.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + pathAndQuery)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	static HttpResponse<String> post(HttpClient browser, String path, String form) throws Exception {
		return browser.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
	}

	static HttpClient loggedIn() throws Exception {
		HttpClient browser = browser();
		post(browser, "/experiment/login.do", "username=admin&password=admin");
		return browser;
	}

	/** A browser logged in as another automation user, made on first use with its name as password. */
	static HttpClient loggedInAs(String name) throws Exception {
		AutomationDBUtil.addDefaultUser(name);
		HttpClient browser = browser();
		post(browser, "/experiment/login.do", "username=" + name + "&password=" + name);
		return browser;
	}

	/** Runs body with n slots, then goes back to the one slot of this fixture. */
	static void withSlots(int n, org.junit.jupiter.api.function.Executable body) throws Throwable {
		Field f = AutomationConfig.class.getDeclaredField("slotQuantity");
		f.setAccessible(true);
		f.setInt(AutomationConfig.GetInstance(), n);
		com.solrotra.nmr.automation.expmanager.AutoExpManager.getInstance().initial();
		try {
			body.execute();
		} finally {
			f.setInt(AutomationConfig.GetInstance(), 1);
			com.solrotra.nmr.automation.expmanager.AutoExpManager.getInstance().initial();
		}
	}

	private static void set(Class<?> c, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** A BundleContext whose service registry is the services map. */
	private static BundleContext context() {
		ClassLoader cl = WebEnv.class.getClassLoader();
		return (BundleContext) Proxy.newProxyInstance(cl, new Class<?>[] { BundleContext.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getServiceReference": {
				String name = a[0] instanceof Class ? ((Class<?>) a[0]).getName() : (String) a[0];
				return !services.containsKey(name) ? null
						: Proxy.newProxyInstance(cl, new Class<?>[] { ServiceReference.class },
								(p2, m2, a2) -> m2.getName().equals("getProperty") ? name
										: m2.getName().equals("hashCode") ? name.hashCode() : null);
			}
			case "getService":
				return services.get(((ServiceReference<?>) a[0]).getProperty("objectClass"));
			case "ungetService":
				return Boolean.TRUE;
			case "hashCode":
				return 7;
			case "equals":
				return p == a[0];
			default:
				return null;
			}
		});
	}

	private WebEnv() {
	}
}
