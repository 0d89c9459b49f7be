/*
 * Drives the experiment form handlers over HTTP through WebEnv clients and checks what changes in
 * the AutoExpManager slots. expadd.do with an empty expcode adds an experiment, and with a code it
 * edits that one; expedit.do edits, and the copy, renumber and delete requests follow. Another
 * test checks that a second user cannot change the admin's experiment and that a copy without a
 * session is redirected. The last two cover an empty slot value and the temperature fields the
 * edit page shows again.
 */
package com.solrotra.nmr.automation.webserver;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.SlotData;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Add, edit, copy, renumber and delete experiments through the web form handlers. */
class ExperimentEditTest {
	/**
	 * Ends with "title=" so that FORM + "first" sets the title to first; slot=1 is the web's
	 * 1-based number for getSlot(0).
	 */
	private static final String FORM = "slot=1&directory=/tmp/d&name=sample&file=1&solvent=CDCl3&experiment=PROTON1"
			+ "&stm=stm&defaultmappath=default&title=";

	@BeforeAll
	static void setUp() throws Exception {
		WebEnv.init();
	}

	@Test
	void addedExperimentBelongsToTheWebUser() throws Exception {
		AutoExpManager.getInstance().clearAllSlot();
		HttpClient browser = WebEnv.loggedIn();
		String page = WebEnv.get(browser, "/add.jsp?slotNum=0").body();
		assertTrue(page.contains("New Experiment") && page.contains("<option  value=\"PROTON1\" selected >"), page);
		// An empty expcode makes expadd.do add a new experiment; the later post with a code
		// changes the existing one instead.
		String added = WebEnv.post(browser, "/experiment/expadd.do", "expcode=&" + FORM + "first").body();
		assertEquals("{\"result\":\"ok\", \"msg\":\"\"}", added.trim());
		SlotData slot = AutoExpManager.getInstance().getSlot(0);
		ExpData exp = slot.getExp(0);
		assertEquals("admin", exp.getUser());
		assertTrue(exp.isTune() && !exp.isLock());
		String list = WebEnv.get(browser, "/explist.json").body();
		// The operation field joins the owner, the experiment code and the actions offered; a
		// separate row with code 0 offers copy and add.
		assertTrue(list.contains("admin|" + exp.getExpCode() + "|start|delete|edit|singlecopy"), list);
		assertTrue(list.contains("\"operation\" : \"admin|0|copy|add\""), list);

		assertTrue(WebEnv.get(browser, "/edit.do?expcode=" + exp.getExpCode()).body().contains("Edit Experiment"));
		WebEnv.post(browser, "/experiment/expadd.do", "expcode=" + exp.getExpCode() + "&" + FORM + "second");
		assertEquals("second", exp.getTitle());
		// expedit.do takes the code under the name code, not expcode, and also needs a path.
		WebEnv.post(browser, "/experiment/expedit.do", FORM + "third&path=/&code=" + exp.getExpCode());
		assertEquals("third", exp.getTitle());
		assertEquals("admin", exp.getUser());
		assertTrue(WebEnv.get(browser, "/updateExpNo.do?slot=1&directory=/tmp/d&name=sample&solvent=CDCl3&experiment=PROTON1")
				.body().startsWith("{\"result\":\"ok\", \"expNo\":\""));

		// With copyNum=0 the slot still grows from one experiment to two.
		WebEnv.get(browser, "/newcopyslot.do?expcode=" + exp.getExpCode() + "&copyNum=0");
		assertEquals(2, slot.getExpCount());
		assertTrue(WebEnv.get(browser, "/delete.do?expcode=" + exp.getExpCode()).body().contains("\"ok\""));
		assertEquals(1, slot.getExpCount());
		// The one left after deleting the original is the copy, which has its own code.
		assertNotEquals(exp.getExpCode(), slot.getExp(0).getExpCode());
	}

	@Test
	void onlyTheOwnerChangesAnExperimentAndCopyNeedsALogin() throws Throwable {
		WebEnv.withSlots(2, () -> {
			ExpData exp = new ExpData(1);
			exp.setUser("admin");
			exp.setTitle("mine");
			AutoExpManager.getInstance().getSlot(0).addExp(exp, -1);
			HttpClient bob = WebEnv.loggedInAs("bob");
			// The second user posts the admin's code with slot=2; the handler must answer failed
			// and leave title and owner as they were.
			String refused = WebEnv.post(bob, "/experiment/expadd.do", "expcode=" + exp.getExpCode() + "&"
					+ FORM.replace("slot=1", "slot=2") + "bob").body();
			assertTrue(refused.contains("\"failed\""), refused);
			WebEnv.post(bob, "/experiment/expedit.do", FORM + "bob&path=/&code=" + exp.getExpCode());
			assertEquals("mine", exp.getTitle());
			assertEquals("admin", exp.getUser());

			// A fresh browser has no session, so copyslot.do redirects to the timeout page and
			// getSlot(1), web slot 2, stays empty.
			assertTrue(WebEnv.get(WebEnv.browser(), "/copyslot.do?expcode=0").headers().firstValue("Location").orElse("")
					.endsWith("/loginTimout.html"));
			assertEquals(0, AutoExpManager.getInstance().getSlot(1).getExpCount());
		});
	}

	@Test
	void anUnreadableSlotIsAnsweredWithAnError() throws Exception {
		// The slot field is sent empty, and the handler must answer with the failed JSON naming
		// the slot.
		String added = WebEnv.post(WebEnv.loggedIn(), "/experiment/expadd.do", "expcode=&" + FORM.replace("slot=1", "slot=") + "x").body();
		assertEquals("{\"result\":\"failed\", \"msg\":\"Invalid slot.\"}", added.trim());
	}

	@Test
	void theEditPageShowsTheMaxWaitTimeThatWasAdded() throws Exception {
		AutoExpManager.getInstance().clearAllSlot();
		HttpClient browser = WebEnv.loggedIn();
		// The temperature fields come before FORM, so the title still comes last and gets "t".
		WebEnv.post(browser, "/experiment/expadd.do", "expcode=&temp=temp&target=300&maxwaittime=300&stabletime=40&" + FORM + "t");
		String page = WebEnv.get(browser, "/edit.do?expcode=" + AutoExpManager.getInstance().getSlot(0).getExp(0).getExpCode()).body();
		assertTrue(page.contains("name=\"maxwaittime\" value=\"300\"") && page.contains("name=\"stabletime\" value=\"40\""), page);
	}
}
