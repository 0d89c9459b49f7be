/*
 * Checks the JSON the main page reads for the live queue and for history. The first test puts one
 * admin experiment into slot 0 and writes a one-record history XML file. Then, logged in as admin,
 * it finds the operation rows in explist.json and the record's fields in historyData.json. The
 * second checks that quotes in a title are escaped inside the queue JSON.
 */
package com.solrotra.nmr.automation.webserver;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.common.system.SystemPathManager;

import java.io.File;
import java.net.http.HttpClient;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The queue and history JSON the main page reads (/explist.json, /historyData.json). */
class QueueJsonTest {

	@BeforeAll
	static void setUp() throws Exception {
		WebEnv.init();
	}

	@Test
	void queueAndHistoryComeAsJson() throws Exception {
		AutoExpManager.getInstance().clearAllSlot();
		ExpData exp = new ExpData(1);
		exp.setUser("admin");
		exp.setName("sample", false);
		exp.setExperiment("PROTON1");
		AutoExpManager.getInstance().getSlot(0).addExp(exp, -1);
		// The history file goes under the automation path, in a folder named for the current year,
		// where historyData.json is expected to read it.
		File history = new File(SystemPathManager.getAutomationPath(),
				"history/spinstudioJ/" + Calendar.getInstance().get(Calendar.YEAR));
		history.mkdirs();
		// The record's number attribute, 3, comes back as the slot field of the first JSON entry.
		Files.writeString(new File(history, "1.xml").toPath(), "<records><record number=\"3\" status=\"11\" user=\"admin\""
				+ " createdate=\"c\" directory=\"d\" name=\"old\" file=\"1.nmr\" path=\"/\" solvent=\"CDCl3\" experiment=\"PROTON1\""
				+ " title=\"t\" tune=\"false\" shim=\"true\" lock=\"false\" gain=\"false\" shimflag=\"true\" dataprocflag=\"\""
				+ " startdate=\"s\" enddate=\"e\" remark=\"\" exptype=\"6\"/></records>");

		HttpClient browser = WebEnv.loggedIn();
		String list = WebEnv.get(browser, "/explist.json").body();
		assertTrue(list.contains("\"operation\" : \"admin|0|copy|add\""), list);
		assertTrue(list.contains("\"operation\" : \"admin|" + exp.getExpCode() + "|start|delete|edit|singlecopy\""), list);
		String records = WebEnv.get(browser, "/historyData.json").body();
		assertTrue(records.startsWith("[{ \"slot\": \"3\","), records);
		assertTrue(records.contains("\"name\": \"old\", \"file\": \"1.nmr\"") && records.contains("\"stm\": \"2\""), records);
	}

	@Test
	void quotesInATitleStayInsideTheQueueJson() throws Exception {
		AutoExpManager.getInstance().clearAllSlot();
		ExpData exp = new ExpData(1);
		exp.setUser("admin");
		exp.setName("sample", false);
		exp.setTitle("say \"hi\"");
		AutoExpManager.getInstance().getSlot(0).addExp(exp, -1);

		String list = WebEnv.get(WebEnv.loggedIn(), "/explist.json").body();
		// In Java source the expected text reads \"hi\" in the JSON: each inner quote is escaped
		// with a backslash, so the title string does not end early.
		assertTrue(list.contains("\"title\" : \"say \\\"hi\\\"\", "), list);
	}
}
