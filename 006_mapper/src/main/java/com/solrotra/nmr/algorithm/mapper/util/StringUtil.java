package com.solrotra.nmr.algorithm.mapper.util;

import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern NUMBER = Pattern.compile("\\s*[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?\\s*");

    /**
     * True for a decimal number, optionally signed and with an exponent (e.g. "-1.5e-3"); false for
     * null, an empty line or any other text.
     */
    public static boolean isNumeric(String str) {
        return str != null && NUMBER.matcher(str).matches();
    }
}
