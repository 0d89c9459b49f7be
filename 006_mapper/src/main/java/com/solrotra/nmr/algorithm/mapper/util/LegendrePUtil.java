/*
 * Looks up rows of a CSV table whose first three columns are n, m and a component name: by n and
 * m, by n alone, or by name.
 */
package com.solrotra.nmr.algorithm.mapper.util;

import com.solrotra.nmr.algorithm.mapper.io.ReadCsv;

import java.util.ArrayList;
import java.util.List;

public class LegendrePUtil {

    /**
     * Shared by every lookup and empty by default, so callers must set it before any call.
     */
    public static String csvPath = "";

    public static String getPolynomialComponent(int n, int m) {
        // The file is read again on every call, and the first matching row wins.
        List<String[]> pc = ReadCsv.readCsv(csvPath);
        for (String[] str : pc) {
            if (Integer.parseInt(str[0]) == n && Integer.parseInt(str[1]) == m) {
                return str[2];
            }
        }
        return null;
    }

    public static List<String> getPolynomialComponentSum(int n) {
        List<String[]> pc = ReadCsv.readCsv(csvPath);
        List<String> result = new ArrayList<>();
        for (String[] str : pc) {
            if (Integer.parseInt(str[0]) == n) {
                result.add(str[2]);
            }
        }
        return result;
    }

    public static String[] get_mn_FromPolynomialComponentName(String name) {
        if (name == null) {
            return null;
        }
        List<String[]> pc = ReadCsv.readCsv(csvPath);
        for (String[] str : pc) {
            if (name.equals(str[2])) {
                return str;
            }
        }
        return null;
    }

}
