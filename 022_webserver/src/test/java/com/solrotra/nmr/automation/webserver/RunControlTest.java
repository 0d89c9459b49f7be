package com.solrotra.nmr.automation.webserver;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Start/stop one or all experiments and reset a slot from the web page. Starting stays behind the
 * licence check; without a connected console nothing is submitted or stopped.
 */
class RunControlTest {

	@BeforeAll
	static void setUp() throws Exception {
		WebEnv.init();
	}

	@Test
	void runControlAnswersFromLicenceAndSystemState() throws Exception {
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
		assertEquals(0, exp.getStatus());

		assertTrue(WebEnv.get(browser, "/resetslot.do?expcode=0").body().contains("Can not reset slot!"));
		exp.setStatus(11);
		assertTrue(WebEnv.get(browser, "/resetslot.do?expcode=0").body().contains("\"ok\""));
		assertEquals(0, AutoExpManager.getInstance().getSlot(0).getExpCount());
	}
}
