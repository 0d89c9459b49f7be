/*
 * Holds transmitter and receiver counts and a concurrent map from index to ModuleConf connection
 * settings.
 */
package com.solrotra.nmr.consolecomm.conf;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConsoleConf {

	public int xmtrNum = 2;
	public int recvNum = 1;
	private Map<Integer, ModuleConf> Emcs = new ConcurrentHashMap<Integer, ModuleConf>();
	
	public Set<Integer> getEmcIndexes(){
		return Emcs.keySet();
	}
	
	public void addEmcConf(int index,String name,String ip, int port, int timeout) {
		ModuleConf emcConf = new ModuleConf();
		emcConf.name = name;
		emcConf.ip = ip;
		emcConf.port = port;
		// Timeout is given in seconds and stored in milliseconds: 20 becomes 20000. Adding an
		// existing index replaces its entry.
		emcConf.timeout = timeout*1000;
		Emcs.put(new Integer(index), emcConf);
	}
	
	public ModuleConf getEmcConf(int index) {
		if(Emcs.containsKey(index)) {
			return Emcs.get(index);
		} else {
			return null;
		}
	}
	
	public boolean isEmcExist(int index) {
		return Emcs.containsKey(index);
	}
	
}
