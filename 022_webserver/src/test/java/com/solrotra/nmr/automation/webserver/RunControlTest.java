/*
 * Drives the run-control web endpoints (startexp, startall, stopexp, stopall, resetslot) over HTTP
 * against the fixture's server, with one experiment placed in slot 0. Each test first clears every
 * slot, because AutoExpManager is a singleton whose slots outlive a single test. The first test
 * checks the refusal messages given in the default licence and system state, then shows that the
 * reset is accepted only once the experiment's status is 11. The second checks that a reset
 * without a session is redirected, and that stopall raises SubmitExpThread's private stop-all flag
 * only for the user the query names. It restores the global state in a finally block.
 */
package com.solrotra.nmr.automation.webserver;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.SubmitExpThread;
import com.solrotra.nmr.common.system.NmrGlobal;

import java.lang.reflect.Field;
import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Start/stop one or all experiments and reset a slot from the web page. Starting stays behind the
 * licence check; without a connected console nothing is submitted or stopped.
 */
class RunControlTest {

	/**
	 * Runs once per class; WebEnv.init returns at once when an earlier class has already started
	 * the server.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		WebEnv.init();
	}

	@Test
	void runControlAnswersFromLicenceAndSystemState() throws Exception {
		// The reset requests below name slot 0 as expcode=0, so the slot must hold only this
		// experiment.
		AutoExpManager.getInstance().clearAllSlot();
		ExpData exp = new ExpData(1);
		exp.setUser("admin");
		exp.setName("sample", false);
		exp.setExpno("1.nmr", false);
		AutoExpManager.getInstance().getSlot(0).addExp(exp, -1);
		HttpClient browser = WebEnv.loggedIn();

		assertTrue(WebEnv.get(browser, "/startexp.do?expcode=" + exp.getExpCode()).body().contains("There is no valid license!"));
		assertTrue(WebEnv.get(browser, "/startall.do?username=admin").body().contains("Current system status is not suitable to submit!"));
		assertTrue(WebEnv.get(browser, "/stopexp.do?expcode=" + exp.getExpCode()).body().contains("It's not suitable for stop experiments."));
		assertTrue(WebEnv.get(browser, "/stopall.do?username=admin").body().contains("Failed to stop experiments."));
		// Status 0 after all four requests shows that none of the refusals changed the experiment.
		assertEquals(0, exp.getStatus());

		assertTrue(WebEnv.get(browser, "/resetslot.do?expcode=0").body().contains("Can not reset slot!"));
		// With status 11, the same reset request that was refused above is accepted, and it
		// empties the slot.
		exp.setStatus(11);
		assertTrue(WebEnv.get(browser, "/resetslot.do?expcode=0").body().contains("\"ok\""));
		assertEquals(0, AutoExpManager.getInstance().getSlot(0).getExpCount());
	}

	@Test
	void runAllActsForTheLoggedInUserAndResetNeedsALogin() throws Exception {
		AutoExpManager.getInstance().clearAllSlot();
		ExpData exp = new ExpData(1);
		exp.setUser("admin");
		exp.setName("sample", false);
		exp.setExpno("1.nmr", false);
		exp.setStatus(11);
		AutoExpManager.getInstance().getSlot(0).addExp(exp, -1);
		// Without a login the server answers with a redirect, which this client does not follow,
		// so the Location header is read directly and the experiment stays in the slot.
		assertTrue(WebEnv.get(WebEnv.browser(), "/resetslot.do?expcode=0").headers().firstValue("Location").orElse("")
				.endsWith("/loginTimout.html"));
		assertEquals(1, AutoExpManager.getInstance().getSlot(0).getExpCount());

		// The status goes back to 0 so that the experiment belongs to admin, while the requests
		// below come from bob's session.
		exp.setStatus(0);
		HttpClient bob = WebEnv.loggedInAs("bob");
		// The stop-all flag is private, so it is read by reflection to see whether stopall reached
		// SubmitExpThread.
		Field stopAll = SubmitExpThread.class.getDeclaredField("isStopAllFlag");
		stopAll.setAccessible(true);
		int sysStatus = NmrGlobal.getInstance().getSysStatus();
		// System status 1 gets startall past the system check that refused it in the first test,
		// so the answer below comes from the experiment check instead.
		NmrGlobal.getInstance().setSysStatus(1);
		try {
			// The query says username=admin, but bob's session has no experiments, so the request
			// acts for the logged-in user.
			assertTrue(WebEnv.get(bob, "/startall.do?username=admin").body().contains("There are no experiments suitable for submission!"));
			WebEnv.get(bob, "/stopall.do?username=admin");
			// Bob's stopall leaves the flag down; admin's session on the next request raises it.
			assertFalse(stopAll.getBoolean(SubmitExpThread.GetInst()));
			WebEnv.get(WebEnv.loggedIn(), "/stopall.do?username=admin");
			assertTrue(stopAll.getBoolean(SubmitExpThread.GetInst()));
		} finally {
			// The system status and the stop flag are global, so both are reset even when an
			// assertion fails.
			NmrGlobal.getInstance().setSysStatus(sysStatus);
			SubmitExpThread.GetInst().setStopAllExpFlag(false);
		}
	}
}
