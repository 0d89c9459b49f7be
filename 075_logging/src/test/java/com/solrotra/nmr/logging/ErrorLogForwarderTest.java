/*
 * Starts a local HTTP server that records each request's method and body, points ErrorLogForwarder
 * at it, logs through the program's LoggerFactory and checks what arrives. The tests expect one
 * POST for an ERROR event, nothing for lower levels, and one repeat when the reply is not 200.
 * tearDown detaches the appender and stops the server after each test, so one test's appender
 * never posts to the next test's server.
 */
package com.solrotra.nmr.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;

class ErrorLogForwarderTest {

	/**
	 * The server's handler thread adds to this queue, and the test thread polls it with timeouts.
	 */
	private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
	private HttpServer server;

	private String startServer(int status) throws Exception {
		// Port 0 takes any free port on the loopback address; the returned URL carries the actual
		// port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/errorlog", exchange -> {
			bodies.add(exchange.getRequestMethod() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The response length 2 matches the two bytes of "ok".
			exchange.sendResponseHeaders(status, 2);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write("ok".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/errorlog";
	}

	@AfterEach
	void tearDown() {
		ErrorLogForwarder.shutdown();
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	void postsErrorEventsAndIgnoresLowerLevels() throws Exception {
		ErrorLogForwarder.initialize(startServer(200));
		Logger log = LoggerFactory.getLogger(ErrorLogForwarderTest.class);
		log.info("info line");
		log.warn("warn line");
		log.error("pulse program failed");

		// Waits up to 10 seconds for the first request.
		String body = bodies.poll(10, TimeUnit.SECONDS);
		assertNotNull(body);
		assertTrue(body.startsWith("POST "), body);
		// The body carries the level, the logger name and the message after "- ".
		assertTrue(body.contains(" ERROR "), body);
		assertTrue(body.contains(ErrorLogForwarderTest.class.getName()), body);
		assertTrue(body.contains("- pulse program failed"), body);
		// No second request comes within one second, so the info and warn lines were not sent.
		assertNull(bodies.poll(1, TimeUnit.SECONDS));
	}

	@Test
	void retriesOnceWhenServerDoesNotAnswer200() throws Exception {
		ErrorLogForwarder.initialize(startServer(500));
		LoggerFactory.getLogger(ErrorLogForwarderTest.class).error("lock lost");

		// One error under status 500 brings exactly two requests, and none more within 1.5
		// seconds.
		assertNotNull(bodies.poll(10, TimeUnit.SECONDS));
		assertNotNull(bodies.poll(10, TimeUnit.SECONDS));
		assertNull(bodies.poll(1500, TimeUnit.MILLISECONDS));
		assertEquals(0, bodies.size());
	}
}
