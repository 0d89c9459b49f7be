/*
 * Calls the automation interface, the command class and the auto-print command directly, as their
 * callers would, in the environment TestEnv prepares once per class. External stop and update
 * requests are JSON strings answered with a JSON code, 400 without credentials and 200 with the
 * user's name and stored password. Other tests check answers derived from a user's role, the calls
 * made to an IExtCtrl service registered through TestEnv, and the error raised when printing from
 * a missing workspace.
 */
package com.solrotra.nmr.automation;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.constants.PendingExpTypeConstants;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.method.AutomationCommand;
import com.solrotra.nmr.automation.method.AutomationServiceImpl;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.automation.util.PyAutoPrintCmd;
import com.solrotra.nmr.common.interfaces.IAutomationInterface;
import com.solrotra.nmr.consolecomm.interfaces.IExtCtrl;
import com.solrotra.nmr.consolecomm.status.SysStatus;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The three services the Activator registers, called as their users call them. */
class ServicesTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.init();
	}

	@Test
	void automationInterfaceAnswersFromTheUsersRole() {
		IAutomationInterface service = new AutomationServiceImpl();
		// admin's role yields exactly this parameter string and allows priority; with nothing
		// running the list of running experiments is empty.
		assertEquals("All?", service.getParametersByUsername("admin"));
		assertTrue(service.enablePriority("admin"));
		assertTrue(service.getRunningAutomationExps().isEmpty());
	}

	@Test
	void anUnknownUserHasNoParametersAndNoPriority() {
		IAutomationInterface service = new AutomationServiceImpl();
		// A name with no user gives null parameters and no priority rather than an exception.
		assertNull(service.getParametersByUsername("nobody"));
		assertFalse(service.enablePriority("nobody"));
	}

	@Test
	void externalStopNeedsTheUsersPasswordAsDeleteDoes() {
		AutoExpManager manager = AutoExpManager.getInstance();
		manager.clearAllSlot();
		ExpData exp = new ExpData(1);
		exp.setCode("stop1");
		exp.setStatus(IAutomationConstants.EXP_STATUS_SUBMITTED);
		manager.getSlot(0).addExp(exp, -1);
		IAutomationInterface service = new AutomationServiceImpl();
		// The JSON is left unclosed so each request can append fields before closing it.
		String stop = "{\"type\":" + PendingExpTypeConstants.STOPEXP + ",\"expcode\":\"stop1\"";
		// Without expUser and expPwd the request is refused with code 400.
		assertEquals(400, JSON.parseObject(service.handleExternalRequest(stop + "}", 0)).getIntValue("code"));
		String pwd = AutomationDBUtil.getUserByName("admin").getPassword();
		// The password is the value stored in the database, sent as is.
		assertEquals(200, JSON.parseObject(service.handleExternalRequest(
				stop + ",\"expUser\":\"admin\",\"expPwd\":\"" + pwd + "\"}", 0)).getIntValue("code"));
		manager.clearAllSlot();
	}

	@Test
	void externalUpdateWithTheUsersPasswordChangesAnEditableExperiment() {
		AutoExpManager manager = AutoExpManager.getInstance();
		manager.clearAllSlot();
		ExpData exp = new ExpData(1);
		exp.setCode("upd1");
		exp.setSolvent("CDCl3");
		exp.setExperiment("PROTON1");
		exp.setName("old", false);
		manager.getSlot(0).addExp(exp, -1);
		IAutomationInterface service = new AutomationServiceImpl();
		String update = "{\"type\":" + PendingExpTypeConstants.UPDATEEXP + ",\"expcode\":\"upd1\","
				+ "\"solvent\":\"D2O\",\"experiment\":\"CARBON\",\"expName\":\"new\"";
		// as stop and delete, the user's password is needed
		assertEquals(400, JSON.parseObject(service.handleExternalRequest(update + "}", 0)).getIntValue("code"));
		// The refused request must leave the experiment unchanged.
		assertEquals("CDCl3", exp.getSolvent());
		String pwd = AutomationDBUtil.getUserByName("admin").getPassword();
		assertEquals(200, JSON.parseObject(service.handleExternalRequest(
				update + ",\"expUser\":\"admin\",\"expPwd\":\"" + pwd + "\"}", 0)).getIntValue("code"));
		// Each JSON field lands on the matching ExpData property of the same object in the queue.
		assertEquals("D2O", exp.getSolvent());
		assertEquals("CARBON", exp.getExperiment());
		assertEquals("new", exp.getName());
		manager.clearAllSlot();
	}

	@Test
	void loadingSampleModeStartsTheExternalLoaderSocketOnThisMachine() {
		List<Object> calls = new ArrayList<>();
		// A dynamic proxy registered under IExtCtrl's name records every argument of each call and
		// returns TRUE, so the test sees exactly what the command passes.
		TestEnv.services.put(IExtCtrl.class.getName(), Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IExtCtrl.class }, (p, m, a) -> {
					calls.addAll(Arrays.asList(a));
					return Boolean.TRUE;
				}));
		SysStatus.getInstance().setSysStatus(SysStatus.idle);
		new AutomationCommand().setLoadingSampleMode(true);
		// The recorded arguments, in order, are the enable flag and two host and port pairs on
		// this machine.
		assertEquals(List.of(true, "127.0.0.1", 8502, "127.0.0.1", 8501), calls);
		// Reloading the global config shows the mode was saved, not only held in memory.
		AutomationConfig.GetInstance().initGlobalConfig();
		assertTrue(AutomationConfig.GetInstance().isExtLoadingSampleMode());
	}

	@Test
	void autoPrintFailureReachesThePythonScript() {
		// Points the current workspace at a data file that does not exist.
		PythonDataCenter.getInstance().setCurrWorkSpace(new NmrDataID("/nowhere/1.nmr", "/"), null);
		Exception e = assertThrows(Exception.class, () -> new PyAutoPrintCmd().autoPrint("/tmp/out"));
		// The exception message must name the missing data path, so the calling script learns why
		// printing failed.
		assertTrue(e.getMessage().contains("/nowhere/1.nmr"), e.getMessage());
	}
}
