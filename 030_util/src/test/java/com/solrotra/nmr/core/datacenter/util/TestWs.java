/*
 * Builds the fixtures the util tests share: home() moves user.dir to a folder under target once,
 * and the factory methods build parameters and a workspace whose active acquisition set holds
 * them, with the other three sets empty. Tests call home() before anything that reads the system
 * folder, and every later call returns the same folder.
 */
package com.solrotra.nmr.core.datacenter.util;

import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;

import java.io.File;
import java.util.LinkedHashMap;

/** Test setup: a system folder under target/ and workspaces built from parameters. */
public final class TestWs {

	/**
	 * Null until the first home() call, so later calls neither build the path again nor reset
	 * user.dir.
	 */
	private static File home;

	/** Points the program's base path (user.dir) at target/test-home, once per JVM. */
	public static synchronized File home() {
		if (home == null) {
			home = new File("target/test-home").getAbsoluteFile();
			home.mkdirs();
			// Set after mkdirs, so the folder already exists whenever user.dir points at it.
			System.setProperty("user.dir", home.getPath());
		}
		return home;
	}

	/** A workspace whose active acquisition set holds the given parameters. */
	public static WorkSpace workspace(Parameter... acqu) throws Exception {
		ParameterSet active = new ParameterSet(WorkSpace.getParaSetName(ParaStatus.ACTIVE, ParaType.ACQU));
		for (Parameter p : acqu)
			active.addParameter(p);
		return new WorkSpace("ws", active,
				new ParameterSet(WorkSpace.getParaSetName(ParaStatus.STATUS, ParaType.ACQU)),
				new ParameterSet(WorkSpace.getParaSetName(ParaStatus.ACTIVE, ParaType.PROC)),
				new ParameterSet(WorkSpace.getParaSetName(ParaStatus.STATUS, ParaType.PROC)));
	}

	public static ParameterDouble dbl(String name, double value, String... minMax) {
		return new ParameterDouble(name, value, attributes(minMax), null, null);
	}

	public static ParameterInt integer(String name, int value, String... minMax) {
		return new ParameterInt(name, value, attributes(minMax), null, null);
	}

	public static ParameterString string(String name, String value) {
		return new ParameterString(name, value, null, null, null);
	}

	private static LinkedHashMap<String, String> attributes(String... minMax) {
		LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
		// Any count other than two, none included, leaves min and max unset: dbl("fidres", 0.0,
		// "0", "0.5") gets min 0 and max 0.5, while dbl("sw", 10.0) gets an empty map.
		if (minMax.length == 2) {
			attributes.put("min", minMax[0]);
			attributes.put("max", minMax[1]);
		}
		return attributes;
	}
}
