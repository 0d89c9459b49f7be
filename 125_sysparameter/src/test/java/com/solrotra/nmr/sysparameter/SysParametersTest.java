/*
 * Drives the SysParameters singleton with user.dir pointed at a temp folder. It covers loading the
 * global group from its bundled copy, setting values under range and type checks, saving to
 * global.xml, reading groups from other files, INI updates, shim matrix bounds and trigger round
 * trips through SysParamXMLIO. The singleton keeps groups between tests, so each test's groups are
 * removed afterwards; otherwise the next addGlobalParameters would return false.
 */
package com.solrotra.nmr.sysparameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.sysparameter.io.SysParamXMLIO;
import com.solrotra.nmr.sysparameter.manage.SysParameters;
import com.solrotra.nmr.sysparameter.util.SysParamUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The global group lives in system/global/global.xml under user.dir; the bundled
 * /resource/config/global.xml is copied there when absent, and every accepted change is saved back.
 */
class SysParametersTest {

	@TempDir
	Path home;
	private String savedUserDir;
	private final SysParameters sys = SysParameters.getInstance();

	@BeforeEach
	void pointUserDirAtTemp() {
		savedUserDir = System.getProperty("user.dir");
		System.setProperty("user.dir", home.toString());
	}

	@AfterEach
	void restore() {
		// Removes both groups any test may add, so the next test starts with neither.
		sys.removeGroup("global");
		sys.removeGroup("shim");
		System.setProperty("user.dir", savedUserDir);
	}

	private Path globalFile() {
		return home.resolve("system/global/global.xml");
	}

	@Test
	void loadsGlobalParametersSetsOneAndSavesItToTheFile() throws Exception {
		List<String> events = new ArrayList<String>();
		// Records each property name fired; exactly one "add group" event is expected from the
		// load.
		sys.addPropertyChangeListener(e -> events.add(e.getPropertyName()));

		assertTrue(sys.addGlobalParameters());
		assertTrue(Files.isRegularFile(globalFile()));
		assertEquals(List.of("add group"), events);
		assertEquals(76.1234567, sys.getParameter("global", "lockfrqb").getDoubleValue());
		// The one-argument getParameter finds solvent without a group name.
		assertEquals("CDCL3", sys.getParameter("solvent").getStringValue());

		assertTrue(sys.setParameter("global", "lockfrqb", "80.5"));

		ParameterSet saved = new SysParamXMLIO().read("global", globalFile().toString());
		assertEquals(80.5, saved.getParameter("lockfrqb").getDoubleValue());
		// Saving keeps the max attribute along with the new value.
		assertEquals("1000000", saved.getParameter("lockfrqb").getAttribute("max"));
		assertEquals(3, saved.getParameters().size());
		// A second load is refused because the group is already registered.
		assertFalse(sys.addGlobalParameters()); // the group is already there
	}

	@Test
	void aGlobalFileAlreadyInPlaceIsKept() throws Exception {
		Files.createDirectories(globalFile().getParent());
		Files.writeString(globalFile(), "<parameters><param name=\"lockfrqb\" type=\"real\" value=\"50\" /></parameters>");

		assertTrue(sys.addGlobalParameters());

		assertEquals(50.0, sys.getParameter("global", "lockfrqb").getDoubleValue());
		// The file in place is used as is, and parameters present only in the bundled copy, such
		// as solvent, are absent.
		assertNull(sys.getParameter("global", "solvent"));
	}

	@Test
	void outOfBoundsUnknownNamesAndNullAreRefusedAndNothingIsSaved() throws Exception {
		assertTrue(sys.addGlobalParameters());
		String before = Files.readString(globalFile());

		// setParameter reports only a missing group or name; a refused value keeps the old one.
		sys.setParameter("global", "lockfrqb", "1000000.5");
		sys.setParameter("global", "lockfrqb", "-1");
		sys.setParameter("global", "lockfrqb", "abc");
		assertFalse(sys.setParameter("global", "nosuch", "1"));
		assertFalse(sys.setParameter("nosuch", "lockfrqb", "1"));
		assertFalse(sys.setParameter("global", "lockfrqb", null));
		assertNull(sys.getParameter("global", "nosuch"));
		assertNull(sys.getGroup("nosuch"));
		assertFalse(sys.saveGroup("nosuch", globalFile().toString(), ""));

		assertEquals(76.1234567, sys.getParameter("global", "lockfrqb").getDoubleValue());
		// A byte-for-byte equal file shows no refused call saved anything.
		assertEquals(before, Files.readString(globalFile()));
	}

	@Test
	void parametersOfARemovedGroupDoNotSaveTheNewGroupIntoTheOldFile() throws Exception {
		assertTrue(sys.addGlobalParameters());
		ParameterSet old = sys.getGroup("global");
		sys.removeGroup("global");
		Path other = home.resolve("other.xml");
		Files.writeString(other, "<parameters><param name=\"lockfrqb\" type=\"real\" value=\"50\" /></parameters>");
		// The new global group is read from other.xml and registered with that file.
		assertTrue(sys.addGroup(sys.readParaSetFromFile("global", other.toString(), ""), other.toString(), false, true, ""));
		String before = Files.readString(globalFile());

		// old still holds the set removed above; changing it must leave global.xml untouched even
		// though a group named global exists again.
		old.getParameter("lockfrqb").setValue("80.5");

		assertEquals(before, Files.readString(globalFile()));
	}

	@Test
	void missingFilesGiveNull() {
		String missing = home.resolve("none.xml").toString();
		assertNull(sys.readParaSetFromFile("x", missing, ""));
		assertNull(sys.readShimMatrixParaSetFromFile("x", missing, ""));
	}

	@Test
	void iniValuesPassTheSameChecksAsSetParameter() throws Exception {
		assertTrue(sys.addGlobalParameters());
		Path ini = home.resolve("global.ini");
		// Only the first line takes effect (spaces around "=" included): lockfrqb becomes 90,
		// while solvent stays CDCL3.
		Files.writeString(ini, "lockfrqb = 90\nsolvent=D2O=x\nsample=\nnosuch=1\n");

		SysParamUtil.updateParamSetByINI(sys.getGroup("global"), ini.toString());

		assertEquals(90.0, sys.getParameter("global", "lockfrqb").getDoubleValue());
		assertEquals("CDCL3", sys.getParameter("global", "solvent").getStringValue());
		// 2000000 is above the max, so lockfrqb stays 90.
		Files.writeString(ini, "lockfrqb=2000000\n");
		SysParamUtil.updateParamSetByINI(sys.getGroup("global"), ini.toString());
		assertEquals(90.0, sys.getParameter("global", "lockfrqb").getDoubleValue());
	}

	@Test
	void shimMatrixTakesZ0BoundsFromTheBoardByPosition() throws Exception {
		Path matrix = home.resolve("shim.xml");
		// z0 is the board's second param and takes the second entries of the max and min lists,
		// 200 and -200.
		Files.writeString(matrix, "<root><boards><board max=\"100,200\" min=\"-100,-200\">"
				+ "<param name=\"z1\" type=\"integer\" value=\"5\" max=\"10\" />"
				+ "<param name=\"z0\" type=\"integer\" value=\"150\" />"
				+ "</board></boards></root>");

		ParameterSet shim = sys.readShimMatrixParaSetFromFile("shim", matrix.toString(), "shim");
		assertTrue(sys.addGroup(shim, matrix.toString(), false, false, "shim"));

		assertEquals("200", shim.getParameter("z0").getAttribute("max"));
		sys.setParameter("shim", "z0", "201");
		sys.setParameter("shim", "z1", "1000");
		// 201 is above 200, so z0 stays 150, while z1 accepts 1000 despite its own max attribute.
		assertEquals(150, shim.getParameter("z0").getIntValue());
		assertEquals(1000, shim.getParameter("z1").getIntValue());
		// Arguments are value, type, max and min; -200 passes at the minimum, and 1.5 fails for an
		// integer parameter.
		assertTrue(SysParamUtil.vertifyParam("-200", shim.getParameter("z0").getType(), 200, -200));
		assertFalse(SysParamUtil.vertifyParam("1.5", shim.getParameter("z0").getType(), 200, -200));
	}

	@Test
	void triggersAreWrittenBack() throws Exception {
		Path file = home.resolve("acqu.xml");
		Files.writeString(file, "<parameters><param name=\"si\" type=\"integer\" value=\"5\"><trig>_si()</trig></param></parameters>");
		SysParamXMLIO io = new SysParamXMLIO();
		// The trig element must survive a write and a re-read.
		assertTrue(io.writeTo(file.toString(), io.read("acqu", file.toString())));
		assertEquals("_si()", io.read("acqu", file.toString()).getParameter("si").getTrigger());
	}

	@Test
	void longValuesInRangePass() {
		// With range 0 to 10, 5 passes and 11 is refused.
		assertTrue(SysParamUtil.vertifyParam("5", ParaValueType.LONG, 10, 0));
		assertFalse(SysParamUtil.vertifyParam("11", ParaValueType.LONG, 10, 0));
	}
}
