package com.solrotra.nmr.automation;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.method.AutomationCommand;
import com.solrotra.nmr.automation.method.AutomationServiceImpl;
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
		assertEquals("All?", service.getParametersByUsername("admin"));
		assertTrue(service.enablePriority("admin"));
		assertTrue(service.getRunningAutomationExps().isEmpty());
	}

	@Test
	void anUnknownUserHasNoParametersAndNoPriority() {
		IAutomationInterface service = new AutomationServiceImpl();
		assertNull(service.getParametersByUsername("nobody"));
		assertFalse(service.enablePriority("nobody"));
	}

	@Test
	void loadingSampleModeStartsTheExternalLoaderSocketOnThisMachine() {
		List<Object> calls = new ArrayList<>();
		TestEnv.services.put(IExtCtrl.class.getName(), Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IExtCtrl.class }, (p, m, a) -> {
					calls.addAll(Arrays.asList(a));
					return Boolean.TRUE;
				}));
		SysStatus.getInstance().setSysStatus(SysStatus.idle);
		new AutomationCommand().setLoadingSampleMode(true);
		assertEquals(List.of(true, "127.0.0.1", 8502, "127.0.0.1", 8501), calls);
		AutomationConfig.GetInstance().initGlobalConfig();
		assertTrue(AutomationConfig.GetInstance().isExtLoadingSampleMode());
	}

	@Test
	void autoPrintFailureReachesThePythonScript() {
		PythonDataCenter.getInstance().setCurrWorkSpace(new NmrDataID("/nowhere/1.nmr", "/"), null);
		Exception e = assertThrows(Exception.class, () -> new PyAutoPrintCmd().autoPrint("/tmp/out"));
		assertTrue(e.getMessage().contains("/nowhere/1.nmr"), e.getMessage());
	}
}
