/*
 * Connection settings for one module; timeout is in milliseconds.
 */
package com.solrotra.nmr.consolecomm.conf;

public class ModuleConf {
	public String name="master";
	public String ip="192.168.1.21";
	public int port=10240;
	public int timeout=20000;
}
