/*
 * Exercises the MQTT service singleton in two ordered tests that share its client field. The first
 * swaps in a Paho client subclass that claims to be connected and records each publish, then
 * expects only the verify request to be answered. The second points webserver.txt at a port with
 * no listener, starts the service, and expects a disconnected client and a live connect thread
 * that ends after stop.
 */
package com.solrotra.nmr.ui_webserver.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrotra.nmr.ui_webserver.exp.WebServerManagement;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MqttServiceTest {

	@TempDir
	Path base;

	@Test
	@Order(1)
	void verifyRequestIsAnsweredOnMonitorResponseTopic() throws Exception {
		// Each publish adds two entries, topic then payload, so one answer gives size 2.
		List<String> sent = new ArrayList<>();
		MqttService service = MqttService.getInstance();
		// Overriding isConnected and publish lets the service publish through this stub without a
		// broker.
		service.client = new MqttClient("tcp://127.0.0.1:1", "t", new MemoryPersistence()) {
			@Override
			public boolean isConnected() {
				return true;
			}

			@Override
			public void publish(String topic, MqttMessage message) {
				sent.add(topic);
				sent.add(new String(message.getPayload(), StandardCharsets.UTF_8));
			}
		};
		// no user service in this test: the check fails, status 2; the host id is "" without OSGi
		service.handleMqttMsg("devices/H1/user/verify/request", "{\"requestId\":\"r1\",\"username\":\"u\",\"password\":\"p\"}");
		// An unknown topic is expected to publish nothing, which the size check below proves.
		service.handleMqttMsg("devices/H1/unknown/request", "{\"requestId\":\"r2\"}");

		assertEquals(2, sent.size());
		// The response topic carries the empty host id between the two slashes.
		assertEquals("monitor//user/verify/response", sent.get(0));
		JSONObject answer = JSON.parseObject(sent.get(1));
		assertEquals("r1", answer.getString("requestId"));
		assertEquals(2, answer.getIntValue("status"));
	}

	@Test
	@Order(2)
	void unreachableBrokerFromWebserverTxtLeavesClientDisconnectedAndStops() throws Exception {
		int closedPort;
		// Binding port 0 takes a free port, and closing the socket leaves it with no listener, so
		// connecting is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		String userDir = System.getProperty("user.dir");
		// Switched so that the system/global/webserver.txt written below is the config that gets
		// loaded; it is restored in finally for the other tests.
		System.setProperty("user.dir", base.toString());
		try {
			File global = base.resolve("system/global").toFile();
			global.mkdirs();
			Files.writeString(new File(global, "webserver.txt").toPath(),
					"[remotemonitor]\nenable=0\nmqttBroker=tcp://127.0.0.1:" + closedPort + "\n", StandardCharsets.UTF_8);
			WebServerManagement.getInstance().initWebServerConfig();

			MqttService service = MqttService.getInstance();
			// Clears the stub that order 1 left in place, so the loop below waits for the client
			// that start creates.
			service.client = null;
			// The preemptive timeout fails the test after ten seconds if start, the wait loop or
			// the join hangs.
			assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
				service.start();
				while (service.client == null) {
					Thread.sleep(20);
				}
				assertEquals("tcp://127.0.0.1:" + closedPort, service.client.getServerURI());
				Thread.sleep(500); // first connect attempt is refused, the thread waits to retry
				assertFalse(service.client.isConnected());
				// Found by name among all live threads; it is still alive because the refused
				// attempt is retried.
				Thread connect = Thread.getAllStackTraces().keySet().stream()
						.filter(t -> t.getName().equals("mqtt-connect-thread")).findFirst().orElse(null);
				assertNotNull(connect);
				service.stop();
				connect.join();
			});
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
