/*
 * Regex patterns and a list of forbidden characters for checking numbers, file names and paths;
 * the path pattern allows forward slashes.
 */
package com.solrotra.nmr.common.util;

public class RegExp {
	public static String nonnegative_integer = "[\\d]+";
	public static String windows_filename = "[^\\\\/:*?\"<>|&']*";
	public static String[] windows_filenames = new String[] {"\\", "/", ":", "*", "?", "\"", "<", ">", "|", "&", "'"};
	public static String input_path = "[^\\\\:*?\"<>|&']*";
}
