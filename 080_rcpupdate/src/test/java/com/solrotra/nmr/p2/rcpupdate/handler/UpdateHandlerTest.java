/*
 * Before each test, a logback ListAppender is attached to P2Util's logger at DEBUG, and it is
 * removed after the test. The log then shows whether the update check was entered and with which
 * repositories. Each test sets the handler's repos field directly and calls doExecute with no load
 * job.
 */
package com.solrotra.nmr.p2.rcpupdate.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.net.URI;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * The p2 calls themselves (OperationFactory, ProvisioningUI) find their agent
 * through OSGi and cannot run here; these tests cover the handler's own rule:
 * which known repositories go on to the update check of P2Util.
 */
class UpdateHandlerTest {

	/**
	 * The cast to logback's Logger is what allows setting the level and adding an appender, and it
	 * holds only while logback backs SLF4J.
	 */
	private final Logger p2UtilLog = (Logger) LoggerFactory.getLogger("com.solrotra.nmr.p2.rcpupdate.util.P2Util");
	private final ListAppender<ILoggingEvent> events = new ListAppender<>();

	@BeforeEach
	void listen() {
		p2UtilLog.setLevel(Level.DEBUG);
		events.start();
		p2UtilLog.addAppender(events);
	}

	@AfterEach
	void stopListening() {
		p2UtilLog.detachAppender(events);
	}

	@Test
	void noKnownRepositoryStartsNoUpdateCheck() {
		UpdateHandler handler = new UpdateHandler();
		// An empty array of known repositories, as opposed to a null one.
		handler.repos = new URI[0];

		handler.doExecute(null);

		assertTrue(events.list.isEmpty(), () -> "P2Util was called: " + events.list);
	}

	@Test
	void knownRepositoryGoesToTheUpdateCheck(@TempDir Path emptyRepository) {
		assumeTrue(System.getenv("DISPLAY") != null, "the update check opens a progress dialog");
		URI repo = emptyRepository.toUri();
		UpdateHandler handler = new UpdateHandler();
		handler.repos = new URI[] { repo };

		handler.doExecute(null);

		// The first message logged must list exactly this one repository in brackets.
		assertEquals("Repos: [" + repo + "]", events.list.get(0).getFormattedMessage());
	}
}
