/*
 * Builds a lookup from numeric status codes to English messages describing system states and
 * failures, filled once in the constructor and exposed through a public map field. Callers look up
 * a code to turn it into readable text, and a code with no entry yields null from Map.get, so
 * display code must handle that case. Keys run contiguously from 0 to 70, one message each.
 */
package com.solrotra.nmr.protocol.constants;

import java.util.Hashtable;
import java.util.Map;

public class StateInfoTable {
	
	/**
	 * Hashtable synchronizes each access and rejects null keys or values; the field is public and
	 * not final, so any holder can replace or change the map after construction.
	 */
	public Map<Integer,String> table = new Hashtable<Integer,String>();
	public StateInfoTable()
	{
		// Codes 0 to 5 report runtime conditions, not only failures: 0 is the normal state, while
		// 4 reports an ADC overflow.
		table.put(0, "system is normal");
		table.put(1, "fifo is ready");
		table.put(2, "psb data is written done");
		table.put(3, "there is no element in pulse sequence");
		table.put(4, "ADC is overflow");
		table.put(5, "experiment thread is not running");
		
		// Codes 6 to 25 cover a wrong command order or type and failures to parse each kind of
		// incoming package or parameter block.
		table.put(6, "order of scan commands is wrong");
		table.put(7, "command type of command package is wrong, please upgrade master and try again");
		table.put(8, "failed to parse instrument parameter");
		table.put(9, "failed to parse experiment parameter");
		table.put(10, "failed to parse pulse sequence");
		table.put(11, "failed to parse ram table");
		table.put(12, "failed to parse reset EMC package");		
		table.put(13, "failed to parse lock control package");
		table.put(14, "failed to parse experiment control package");
		table.put(15, "failed to parse probe tune package");
		table.put(16, "failed to parse sample control package");		
		table.put(17, "failed to parse spin rate control package");
		table.put(18, "failed to parse temperature control package");
		table.put(19, "failed to parse pulse sequence package");
		table.put(20, "failed to parse element of pulse sequence package");		
		table.put(21, "failed to parse read status package");
		table.put(22, "failed to parse read parameter package");
		table.put(23, "failed to parse EMC control package");
		table.put(24, "failed to parse EMC read parameter package");		
		table.put(25, "failed to reset EMC of master module");
		
		// Codes 26 to 40 report hardware actions that failed on named modules and bad input
		// reaching the PS interface.
		table.put(26, "failed to write fifo on master module");
		table.put(27, "failed to start PSG on master module");
		table.put(28, "failed to configure lock on master module");
		table.put(29, "failed to read lock data on master module");
		table.put(30, "failed to write fifo on xmtr module");
		table.put(31, "failed to set PLL on xmtr module");
		table.put(32, "failed to set NCO on xmtr module");
		table.put(33, "failed to reset EMC on recv");
		table.put(34, "PS interface channel number is wrong");
		table.put(35, "parameter in PS interface is null");
		table.put(36, "data is null in PS interface");
		table.put(37, "element is null in PS interface");
		table.put(38, "sub element index is out of range in PS interface");
		table.put(39, "time slice splitting is wrong in PS interface");
		table.put(40, "index of PSB data is wrong");
		
		// Codes 41 to 50 describe timing minimums broken during PSB conversion and failures to
		// create PSB objects.
		table.put(41, "PSB event time is shorter than minimum PSB event time");
		table.put(42, "deadtime is shorter than minimum deadtime");
		table.put(43, "gradient event time is shorter than minimum gradient event time");
		table.put(44, "predelay is shorter than minimum predelay time");
		table.put(45, "no PSB data after PSB convert");
		table.put(46, "PSB channel index is wrong");
		table.put(47, "real gradient time is wrong");
		table.put(48, "failed to new PSB element");
		table.put(49, "PSB element class is wrong");
		table.put(50, "failed to new data package");
		
		
		// Codes 51 to 60 continue the creation failures, then report experiment and acquisition
		// parameters outside their limits, such as a zero sw.
		table.put(51, "failed to new PSB converting parameter");
		table.put(52, "failed to new PSB2PSB");
		table.put(53, "failed to new lock control thread");
		table.put(54, "failed to new instrument parameter");
		table.put(55, "failed to new experiment parameter");
		table.put(56, "failed to new shape ram table");
		table.put(57, "failed to new shape point table");
		table.put(58, "experiement from host is wrong");
		table.put(59, "acquisition parameter is out of the limit");
		table.put(60, "sw of acquisition is 0");
		
		
		table.put(61, "acquisition time is too short");
		table.put(62, "xmtr power is out of range");
		table.put(63, "current scan is failed");
		table.put(64, "failed to initial EMC");
		table.put(65, "master encontered a fatal error");
		table.put(66, "lock encontered a fatal error");
		table.put(67, "xmtr encontered a fatal error");
		table.put(68, "recv encontered a fatal error");
		// Code 69 is a second normal-state message besides 0, so a nonzero code does not by itself
		// mean an error; put would silently replace a message if a key were reused.
		table.put(69, "device status is normal");
		table.put(70, "AD9957 CCI filter overflow");

	}
}
