package com.solrotra.nmr.consolecomm.conf;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The keys and values of one INI section, in file order, with an optional comment per key.
 * IniConfigIO fills it on read and writes each comment as "; " lines above its key.
 */
public class NMRProperties extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> comments = new LinkedHashMap<String, String>();

	/**
	 * Sets the value of key. A null or empty comment keeps the comment the key already has, so a
	 * file read and written back keeps its comments.
	 */
	public void setProperty(String key, String value, String comment) {
		put(key, value);
		if (comment != null && !comment.isEmpty()) {
			comments.put(key, comment);
		}
	}

	/**
	 * Returns the comment of key, or null when it has none.
	 */
	public String getComment(String key) {
		return comments.get(key);
	}
}
