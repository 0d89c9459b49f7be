package com.solrotra.nmr.consolecomm.conf;

import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Reads and writes INI files: "[section]" lines open a section, "key=value" lines fill it, and
 * lines starting with ';' or '#' are comments for the key that follows. Keys and values are
 * trimmed and split at the first '='. Files are UTF-8. The sections of the last read stay in
 * this object for getValue.
 */
public class IniConfigIO {

	private static Logger log = LoggerFactory.getLogger(IniConfigIO.class);

	private LinkedHashMap<String, NMRProperties> sections = new LinkedHashMap<String, NMRProperties>();

	/**
	 * Returns the sections in file order. Keys before the first section header go to a section
	 * named "". A missing or unreadable file throws, and the sections of an earlier read stay.
	 */
	public LinkedHashMap<String, NMRProperties> read(String filePath) throws IOException {
		LinkedHashMap<String, NMRProperties> result = new LinkedHashMap<String, NMRProperties>();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(filePath), StandardCharsets.UTF_8))) {
			NMRProperties current = null;
			String comment = null;
			String line;
			boolean first = true;
			while ((line = reader.readLine()) != null) {
				if (first) {
					// A byte order mark written by Windows editors is not part of the first line.
					if (line.startsWith("\uFEFF")) {
						line = line.substring(1);
					}
					first = false;
				}
				line = line.trim();
				if (line.isEmpty()) {
					continue;
				}
				if (line.startsWith(";") || line.startsWith("#")) {
					String text = line.substring(1).trim();
					comment = (comment == null) ? text : comment + "\n" + text;
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					String name = line.substring(1, line.length() - 1).trim();
					current = result.get(name);
					if (current == null) {
						current = new NMRProperties();
						result.put(name, current);
					}
					comment = null;
					continue;
				}
				int index = line.indexOf('=');
				if (index < 0) {
					continue;
				}
				if (current == null) {
					current = new NMRProperties();
					result.put("", current);
				}
				current.setProperty(line.substring(0, index).trim(), line.substring(index + 1).trim(), comment);
				comment = null;
			}
		}
		sections = result;
		return result;
	}

	/**
	 * Returns the value of key in section from the last read, or null when either is absent.
	 */
	public String getValue(String section, String key) {
		NMRProperties properties = sections.get(section);
		if (properties == null) {
			return null;
		}
		return properties.get(key);
	}

	/**
	 * Returns every key of every section in one map; a key in several sections keeps the last
	 * value. Returns null when the file cannot be read.
	 */
	public Map<String, String> readIniConfig(String filePath) {
		try {
			Map<String, String> values = new LinkedHashMap<String, String>();
			for (NMRProperties properties : read(filePath).values()) {
				values.putAll(properties);
			}
			return values;
		} catch (IOException e) {
			log.error("failed to read ini file " + filePath);
			return null;
		}
	}

	/**
	 * Replaces the file with the given sections in map order; a null value is written empty.
	 * Returns false when the file cannot be written.
	 */
	public boolean write(String filePath, LinkedHashMap<String, NMRProperties> sections) {
		String newLine = System.lineSeparator();
		// callers name files in folders they have not made yet (e.g. a solvent's shimvalue folder)
		new java.io.File(filePath).getAbsoluteFile().getParentFile().mkdirs();
		try (BufferedWriter writer = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(filePath), StandardCharsets.UTF_8))) {
			for (Map.Entry<String, NMRProperties> section : sections.entrySet()) {
				if (!section.getKey().isEmpty()) {
					writer.write("[" + section.getKey() + "]" + newLine);
				}
				NMRProperties properties = section.getValue();
				for (Map.Entry<String, String> entry : properties.entrySet()) {
					String comment = properties.getComment(entry.getKey());
					if (comment != null) {
						for (String text : comment.split("\n")) {
							writer.write("; " + text + newLine);
						}
					}
					String value = entry.getValue() == null ? "" : entry.getValue();
					writer.write(entry.getKey() + "=" + value + newLine);
				}
				writer.write(newLine);
			}
			return true;
		} catch (IOException e) {
			log.error("failed to write ini file " + filePath);
			return false;
		}
	}
}
