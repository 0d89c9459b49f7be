/*
 * Tests the automation queue held by the AutoExpManager singleton: saving to and loading from
 * exp_list.xml, finding active experiments by path, copying, JSON listing and path conflicts, plus
 * mail delivery through SendEmailUtil to a one-connection fake SMTP server on a free local port.
 * Because the manager is shared, every test using it clears all slots first and most clear them
 * again afterwards.
 */
package com.solrotra.nmr.automation;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.util.AutoExpDequeUtil;
import com.solrotra.nmr.automation.util.AutomationFileUtil;
import com.solrotra.nmr.common.util.SendEmailUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The automation queue: saved to exp_list.xml and loaded back at the next start; the e-mail notice. */
class QueueTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.init();
	}

	@Test
	void queueSurvivesSaveAndLoad() throws Exception {
		AutoExpManager manager = AutoExpManager.getInstance();
		manager.clearAllSlot();
		ExpData exp = new ExpData(1);
		exp.setUser("admin");
		exp.setSolvent("CDCl3");
		exp.setExperiment("PROTON1");
		Map<String, String> params = new LinkedHashMap<>();
		params.put("ns", "8");
		params.put("d1", "2");
		exp.setParam(params);
		manager.getSlot(0).addExp(exp, -1);
		File file = new File(TestEnv.base, "exp_list.xml");
		assertTrue(AutomationFileUtil.writeAutomationFile(file));
		// Parameters are written as one attribute, name:value pairs joined by '|' in the
		// LinkedHashMap's insertion order.
		assertTrue(Files.readString(file.toPath()).contains("expparams=\"ns:8|d1:2\""));

		// Clearing first proves the experiment comes back from the file, not from memory.
		manager.clearAllSlot();
		assertTrue(AutomationFileUtil.readAutomationFile(file, null, null, false));
		ExpData loaded = manager.getSlot(0).getExp(0);
		assertEquals("PROTON1", loaded.getExperiment());
		assertEquals("CDCl3", loaded.getSolvent());
		// Map equality ignores order, so this checks the values, while the attribute check above
		// checked the order.
		assertEquals(params, loaded.getParam());
	}

	@Test
	void onlyAStartedExperimentIsActive() {
		AutoExpManager manager = AutoExpManager.getInstance();
		manager.clearAllSlot();
		ExpData exp = new ExpData(1);
		exp.setDir("/data/admin");
		exp.setName("s1", false);
		exp.setExpno("1");
		manager.getSlot(0).addExp(exp, -1);
		// A queued experiment that has not started is not found as active at its data path.
		assertNull(manager.searchActiveExpByPath(exp.getNmrFilePath(), "/"));
		exp.setStatus(10);
		// After status 10 is set, the same path finds this very object.
		assertSame(exp, manager.searchActiveExpByPath(exp.getNmrFilePath(), "/"));
		manager.clearAllSlot();
	}

	@Test
	void copyTakesTheNusFlagsEvenWithoutParameters() {
		ExpData source = new ExpData(1);
		source.setNusFlags("ist");
		ExpData copy = new ExpData(2);
		// Copy must take the NUS flags although the source has no parameters, and an emptied flag
		// must overwrite the earlier value.
		copy.Copy(source);
		assertEquals("ist", copy.getNusFlags());
		source.setNusFlags("");
		copy.Copy(source);
		assertEquals("", copy.getNusFlags());
	}

	@Test
	void queueListingKeepsATitleWithQuotes() {
		AutoExpManager manager = AutoExpManager.getInstance();
		manager.clearAllSlot();
		ExpData exp = new ExpData(1);
		exp.setTitle("5 mg in \"CDCl3\"\nsecond line");
		manager.getSlot(0).addExp(exp, -1);
		assertEquals("5 mg in \"CDCl3\"\nsecond line",
				JSON.parseArray(manager.getDequeByJSON()).getJSONObject(1).getString("title"));
		manager.clearAllSlot();
	}

	@Test
	void finishedExperimentNoticeIsMailedWithItsFile() throws Exception {
		File data = new File(TestEnv.base, "1.zip");
		Files.writeString(data.toPath(), "spectrum");
		StringBuilder received = new StringBuilder();
		// Port 0 picks a free port; the server thread accepts a single connection.
		try (ServerSocket server = new ServerSocket(0)) {
			Thread smtp = new Thread(() -> {
				try (Socket s = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
					// Greets first, since an SMTP client waits for the 220 line before sending
					// anything.
					out.print("220 test\r\n");
					out.flush();
					for (String line; (line = in.readLine()) != null;) {
						received.append(line).append('\n');
						// Replies only to commands the client waits on; message lines after DATA
						// get no reply until the lone "." that ends the message.
						String reply = line.startsWith("DATA") ? "354 go" : line.startsWith("QUIT") ? "221 bye" : line.equals(".") ? "250 queued" : line.matches("(?i)(EHLO|HELO|MAIL|RCPT|RSET|NOOP).*") ? "250 ok" : null;
						if (reply != null) {
							out.print(reply + "\r\n");
							out.flush();
						}
					}
				} catch (Exception e) {
					// the client closed the connection
				}
			});
			smtp.start();
			// SendEmailUtil's properties fall back to system properties, so this routes the client
			// to the fake server's port.
			System.setProperty("mail.smtp.port", String.valueOf(server.getLocalPort()));
			SendEmailUtil mail = new SendEmailUtil("nmr@localhost", "pw", "chem@localhost",
					"The experiment finished.", "The experiment finished.", data.getPath(), "127.0.0.1", "smtp");
			assertTrue(mail.send());
			// Waits up to five seconds for the server thread to finish reading before checking
			// what it received.
			smtp.join(5000);
		}
		assertTrue(received.toString().contains("RCPT TO:<chem@localhost>"));
		// The attachment's file name must appear in the transmitted MIME headers.
		assertTrue(received.toString().contains("filename=1.zip"));
	}

	@Test
	void pathOfARunningExperimentOfAnotherUserLaterInTheQueueIsAConflict() {
		AutoExpManager manager = AutoExpManager.getInstance();
		manager.clearAllSlot();
		ExpData mine = new ExpData(1);
		mine.setUser("chem");
		ExpData theirs = new ExpData(1);
		theirs.setUser("admin");
		// Only the later experiment, owned by another user, gets status 2; both share dir, name
		// and expno, so their full paths coincide.
		theirs.setStatus(2);
		for (ExpData exp : new ExpData[] { mine, theirs }) {
			exp.setDir("/data");
			exp.setName("sample", false);
			exp.setExpno("1");
		}
		manager.getSlot(0).addExp(mine, -1);
		manager.getSlot(0).addExp(theirs, -1);
		// A false result signals the conflict for user chem.
		assertFalse(AutoExpDequeUtil.checkAllExpFullPathConflict("chem"));
		manager.clearAllSlot();
	}
}
