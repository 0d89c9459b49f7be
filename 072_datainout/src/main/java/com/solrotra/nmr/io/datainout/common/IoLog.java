/*
 * Keeps a process-wide text buffer of I/O messages, reached through a lazily created single
 * instance. Messages are kept only while recording is switched on, each followed by the platform
 * line separator. Switching on or off also empties the buffer.
 */
package com.solrotra.nmr.io.datainout.common;

/**
 * Io记录
 */
public class IoLog {
	private static IoLog ioLog = null;
	StringBuffer stringBuffer;
	boolean flagOnOff;
	private String lineSeparator;

	private IoLog() {
		stringBuffer = new StringBuffer();
		flagOnOff = false;// 默认不开启记录
		this.lineSeparator = System.getProperty("line.separator", "\n");
	}

	public static IoLog getInstance() {
		if (ioLog == null) {
			ioLog = new IoLog();
		}
		return ioLog;
	}

	public IoLog append(String message) {
		if (flagOnOff) {
			stringBuffer.append(message + lineSeparator);
		}
		// Returns the shared instance so calls can be chained.
		return ioLog;
	}

	public IoLog clear() {
		if (stringBuffer.length() > 0) {
			stringBuffer.delete(0, stringBuffer.length());
		}
		return ioLog;
	}

	public String getAllLog() {
		return stringBuffer.toString();
	}

	public void turnOn() {
		flagOnOff = true;
		clear();
	}

	public void turnOff() {
		flagOnOff = false;
		clear();
	}
}
