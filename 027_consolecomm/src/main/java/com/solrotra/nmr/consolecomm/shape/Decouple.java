/*
 * Looks up a decoupling mode string by a one-character code, reading decouple.ini from the global
 * config directory on every call and searching its "mode" section.
 */
package com.solrotra.nmr.consolecomm.shape;

import com.solrotra.nmr.consolecomm.conf.IniConfigIO;
import com.solrotra.nmr.consolecomm.conf.NMRProperties;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Set;

public class Decouple {
	public String getDecMode(char decChar) {
		
		String decFilePath = SystemPathManager.getGlobalConfigPath().getAbsolutePath() + "/" + "decouple.ini";
		IniConfigIO iniCfg = new IniConfigIO();
		
		try {
			LinkedHashMap<String, NMRProperties> decMode = iniCfg.read(decFilePath);
			if (decMode.containsKey("mode")) {
				NMRProperties property = decMode.get("mode");
				Set<String> keys = property.keySet();
				// A missing section, a missing key or an IOException (stack trace printed) all
				// lead to the empty string.
				for (String key : keys) {
					if (key.equals(String.valueOf(decChar))) {
						return property.get(key);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return "";
	}
}
