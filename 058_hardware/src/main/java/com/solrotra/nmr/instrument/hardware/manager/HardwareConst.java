/*
 * Maps hardware display names to firmware identifiers in two tables: integer numbers for the
 * standard console and string codes for the Q2 console. The name arrays supply display lists whose
 * first entry is a placeholder with no table entry. getHardwareNameByInfo goes the other way and
 * picks its table by asking NMRGlobal which console version is active. The integer constants are
 * upgrade status codes.
 */
package com.solrotra.nmr.instrument.hardware.manager;

import com.solrotra.nmr.consolecomm.system.NMRGlobal;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class HardwareConst 
{

	public final static String[] HARDWARENAMES = new String[] {"--Firmware--",
														 "Pneumatic",
														 "Temperature",
														 "Auto sample changer",
														 "Level meter",
														 "Shim",
														 "Preamplifier",
														 "PTS_ACtrl",
														 "PTS_CCtrl",
														 "Probe"
														};
	
	/**
	 * Keys must match the HARDWARENAMES entries exactly, since lookups use the displayed string;
	 * the placeholder is absent, so getHardwareNo returns null for it.
	 */
	private static Map<String, Integer > FIRMWARENO = new HashMap<String, Integer>();
	static
	{
		FIRMWARENO.put("Preamplifier", 0);
		FIRMWARENO.put("Pneumatic", 1);
		FIRMWARENO.put("Temperature", 2);
		FIRMWARENO.put("Shim", 3);
		FIRMWARENO.put("Auto sample changer", 4);
		FIRMWARENO.put("PTS_ACtrl", 10);
		FIRMWARENO.put("PTS_CCtrl", 12);
		FIRMWARENO.put("Level meter", 15);
		FIRMWARENO.put("Probe", 17);
	}
	
	public final static String[] HARDWARENAMES_Q2 = new String[] {"--Firmware--",
		 "Pneumatic",
		 "Temperature",
		 "Auto sample changer",
		 "Level meter",
		 "Shim_AX",
		 "Shim_TX",
		 "Preamplifier",
		 "Power amplifier",
		 "Probe",
		 "Transceiver_0",
		 "Transceiver_1",
		 "Transceiver_2",
		 "Transceiver_3",
		 "Transceiver_4",
		 "Transceiver_5",
		};
	private static Map<String, String > FIRMWAREINFO_Q2 = new HashMap<String,String>();
	static 
	{
		FIRMWAREINFO_Q2.put("Preamplifier", "1_16_0");
		FIRMWAREINFO_Q2.put("Pneumatic", "1_1_0");
		FIRMWAREINFO_Q2.put("Temperature", "1_2_0");
		FIRMWAREINFO_Q2.put("Shim_AX", "1_3_0");
		FIRMWAREINFO_Q2.put("Shim_TX", "1_3_1");
		FIRMWAREINFO_Q2.put("Auto sample changer", "1_4_0");
		FIRMWAREINFO_Q2.put("Power amplifier", "1_5_0");
		FIRMWAREINFO_Q2.put("Level meter", "1_15_0");
		FIRMWAREINFO_Q2.put("Probe", "1_17_0");
		FIRMWAREINFO_Q2.put("Transceiver_0", "2_0_0");
		FIRMWAREINFO_Q2.put("Transceiver_1", "2_1_0");
		FIRMWAREINFO_Q2.put("Transceiver_2", "2_2_0");
		FIRMWAREINFO_Q2.put("Transceiver_3", "2_3_0");
		FIRMWAREINFO_Q2.put("Transceiver_4", "2_4_0");
		FIRMWAREINFO_Q2.put("Transceiver_5", "2_5_0");
	}
	
	/**
	 * Returns null for any name not in FIRMWARENO, such as "--Firmware--" or a Q2-only name like
	 * "Shim_AX".
	 */
	public static Integer getHardwareNo(String hardName)
	{
		return FIRMWARENO.get(hardName);
	}
	public static String getHardwareInfo4Q2(String hardwareName)
	{
		return FIRMWAREINFO_Q2.get(hardwareName);
	}
	
	public static String getHardwareNameByInfo(String hardwareInfo)
	{
		if (NMRGlobal.getInstance().isQ2ConsoleVersion())
		{
			for(Map.Entry<String, String> entry:FIRMWAREINFO_Q2.entrySet())
			{
				// Suffix match, tried in HashMap iteration order, which is unspecified. "15_0"
				// matches only "1_15_0" and returns "Level meter", but a shorter suffix can match
				// several codes, and any one of them may be returned.
				if (entry.getValue().endsWith(hardwareInfo))
				{
					return entry.getKey();
				}
			}
		}
		else
		{
			// The input must be a decimal integer, or Integer.parseInt throws
			// NumberFormatException; for example "17" gives 17 and returns "Probe".
			int hardWareNo=Integer.parseInt(hardwareInfo);
			for(Map.Entry<String, Integer> entry:FIRMWARENO.entrySet())
			{
				if (entry.getValue().intValue()==hardWareNo)
				{
					return entry.getKey();
				}
			}
		}
		// Empty string, not null, when nothing matches.
		return "";
	}
	
	public static final int UPGRADE_FAILED 					= 0;
	public static final int UPGRADE_SUCCESSFUL 				= 1;
	public static final int UPGRADE_TIMEOUT 				= 2;
	public static final int UPGRADE_PENDING 				= 3;
	public static final int UPGRADE_STATUS_OK				= 4;
	
	/**
	 * Returns the map's own values view in HashMap order rather than array order; removing through
	 * it would change FIRMWARENO.
	 */
	public static Collection<Integer> getAllHardwareNos()
	{
		return FIRMWARENO.values();
	}
	
	public static Collection<String> getAllHardwareInfo4Q2()
	{
		return FIRMWAREINFO_Q2.values();
	}
}
