package com.solrotra.nmr.consolecomm.util;

import com.solrotra.nmr.logging.LoggerFactory;

import java.io.IOException;
import java.net.InetAddress;

import org.slf4j.Logger;

/**
 * Network reachability checks for peers given by address.
 */
public class SockUtil {

	private static Logger log = LoggerFactory.getLogger(SockUtil.class);

	/** Milliseconds to wait for the peer to answer. */
	private static final int TIMEOUT = 3000;

	/**
	 * True when the host (name or IP) answers within the timeout. An empty or unknown address
	 * gives false.
	 */
	public static boolean isConnect(String ipAddr) {
		if (ipAddr == null || ipAddr.trim().isEmpty()) {
			return false;
		}
		try {
			return InetAddress.getByName(ipAddr.trim()).isReachable(TIMEOUT);
		} catch (IOException e) {
			log.error("address not reachable: " + ipAddr);
			return false;
		}
	}
}
