/*
 * Runs the web server client against a JDK HttpServer on a free loopback port. The server stores
 * each request body by path and answers the check-user path with a one-user list, and every other
 * path with code 200. Setup writes webserver.txt naming that port under a temporary user.dir,
 * loads it and starts the send thread; tearDown stops both and restores user.dir.
 */
package com.solrotra.nmr.ui_webserver.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.solrotra.nmr.common.constants.WebServerConstants;
import com.solrotra.nmr.common.model.ResponseResult;
import com.solrotra.nmr.ui_webserver.constant.Constant;
import com.solrotra.nmr.ui_webserver.exp.WebServerManagement;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The web server client against an HTTP server on 127.0.0.1 that webserver.txt names.
 */
class WebServerPostTest {

	@TempDir
	static Path base;
	static HttpServer server;
	static String userDir;
	/**
	 * Concurrent because the server's handler threads write while the test thread reads; a later
	 * post to the same path replaces the earlier body.
	 */
	static final Map<String, String> bodies = new ConcurrentHashMap<>();

	@BeforeAll
	static void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and backlog 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			bodies.put(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String answer = path.equals(Constant.CHECK_USER)
					? "{\"code\":\"200\",\"msg\":\"ok\",\"data\":[{\"username\":\"u1\",\"password\":\"p1\"}]}"
					: "{\"code\":\"200\"}";
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();

		userDir = System.getProperty("user.dir");
		// Set before initWebServerConfig so that the webserver.txt written below is the one it
		// loads.
		System.setProperty("user.dir", base.toString());
		File global = base.resolve("system/global").toFile();
		global.mkdirs();
		Files.writeString(new File(global, "webserver.txt").toPath(), "[remotemonitor]\nenable=0\nip=127.0.0.1\nport="
				+ server.getAddress().getPort() + "\nintervalTime=10\n", StandardCharsets.UTF_8);
		WebServerManagement.getInstance().initWebServerConfig();
		// Posts are queued for this thread, so without it no request would reach the server.
		WebServerManagement.getInstance().startSendRequestThread();
	}

	@AfterAll
	static void tearDown() {
		WebServerManagement.getInstance().stopSendRequestThread();
		server.stop(0);
		System.setProperty("user.dir", userDir);
	}

	@Test
	void bindCheckPostsHostIdAndReturnsCheckedUsersAsJson() {
		// The bodies are read right after this call, so the test relies on both posts being
		// finished when it returns.
		UploadUtil.checkAndReturnUserInfo(WebServerConstants.SERVER_NAME_REMOTEMONITOR, Constant.CHECK_USER, "H1");

		// queued multipart post through the send thread
		String first = bodies.get(Constant.CHECK_USER);
		assertTrue(first.contains("name=\"hostId\"") && first.contains("H1"), first);

		// the answer's data was read as AppUserBindDto list; with no user service the check fails (status 2)
		String second = bodies.get(Constant.CHECK_USER_RESULT);
		assertTrue(second.contains("application/json"), second);
		// Starts at the first '[' after the bindChecks part name and ends at the first ']', which
		// works while the array holds only flat objects such as
		// [{"username":"u1",...,"status":2}].
		String json = second.substring(second.indexOf('[', second.indexOf("name=\"bindChecks\"")));
		JSONArray checks = JSON.parseArray(json.substring(0, json.indexOf(']') + 1));
		assertEquals("u1", checks.getJSONObject(0).getString("username"));
		assertEquals(2, checks.getJSONObject(0).getIntValue("status"));
		// (?s) lets '.' cross line breaks; a multipart value follows a blank CRLF line and ends
		// with CRLF, so this part must hold exactly false.
		assertTrue(second.matches("(?s).*name=\"enablePriority\".*\\r\\n\\r\\nfalse\\r\\n.*"), second);
	}

	@Test
	void unparsableAnswerBecomesCode400AndEmptyAnswerNull() {
		// A non-JSON answer such as an HTML error page becomes code "400" with the raw text as
		// data, and an empty answer gives null.
		ResponseResult result = UploadUtil.parseResult("<html>502</html>");
		assertEquals("400", result.getCode());
		assertEquals("<html>502</html>", result.getData());
		assertNull(UploadUtil.parseResult(""));
	}
}
