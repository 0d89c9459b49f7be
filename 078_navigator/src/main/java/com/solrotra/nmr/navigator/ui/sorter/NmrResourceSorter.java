/*
 * Orders navigator resources in one of two ways: by natural name order, where digit runs compare
 * by value, or by last-modified time, newest first, with natural name order breaking ties. The
 * mode lives in one static field shared by every sorter instance, so toggleMode or setMode changes
 * the order used by each viewer on its next compare. NMRExplorer.dispose sets it back to NUMERIC.
 * Elements that are not resources have no name, so NUMERIC mode passes them to the ViewerSorter
 * default comparison.
 */
package com.solrotra.nmr.navigator.ui.sorter;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * NMR 资源排序器，支持自然排序和按照时间排序之间的切换。
 *
 * 使用方式：
 *
 * 切换排序方式
 * NmrResourceSorter.toggleMode();
 *
 */
public class NmrResourceSorter extends ViewerSorter {

    public enum SortMode {
        NUMERIC,        // 自然数字排序
        TIME_DESC       // 按时间降序（最新优先）
    }

    /**
     * Volatile, so a mode written on any thread is seen by later compare calls.
     */
    private static volatile SortMode currentMode = SortMode.NUMERIC;

    public static SortMode getMode() {
        return currentMode;
    }

    public static void setMode(SortMode mode) {
        currentMode = mode;
    }

    public static SortMode toggleMode() {
        currentMode = (currentMode == SortMode.NUMERIC) ? SortMode.TIME_DESC : SortMode.NUMERIC;
        return currentMode;
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        if (currentMode == SortMode.TIME_DESC) {
            return compareByTimeDesc(e1, e2);
        }

        // 默认自然排序（按名称数字）
        String name1 = getName(e1);
        String name2 = getName(e2);

        // If either element is not an IResource, the base sorter's label comparison decides.
        if (name1 == null || name2 == null) {
            return super.compare(viewer, e1, e2);
        }

        return naturalCompare(name1, name2);
    }

    // ==================== 按时间降序比较 ====================

    private int compareByTimeDesc(Object e1, Object e2) {
        long time1 = getLastModified(e1);
        long time2 = getLastModified(e2);

        // 降序：时间越新越优先
        if (time2 > time1) return 1;
        if (time2 < time1) return -1;

        // 时间相同时，按名称自然序
        String name1 = getName(e1);
        String name2 = getName(e2);
        if (name1 == null || name2 == null) {
            return 0;
        }

        return naturalCompare(name1, name2);
    }

    /**
     * 获取 IResource 的最后修改时间（毫秒）。
     */
    private long getLastModified(Object element) {
        if (element instanceof IResource) {
            IResource resource = (IResource) element;
            if (resource.getLocation() != null) {
                File file = resource.getLocation().toFile();
                if (file != null && file.exists()) {
                    return file.lastModified();
                }
            }
        }
        // Non-resources, resources without a local location and missing files all count as time 0,
        // so they sort after every file with a positive timestamp.
        return 0;
    }

    private String getName(Object element) {
        if (element instanceof IResource) {
            return ((IResource) element).getName();
        }
        return null;
    }

    // ==================== 自然排序算法（公有静态方法） ====================

    /**
     * 比较两个字符串的自然顺序（数字按数值比较，非数字按字典序/忽略大小写）。
     *
     * 例如：
     *   "r1.source.nmr"    <  "r2.source.nmr"
     *   "r9.source.nmr"    <  "r10.source.nmr"   （自然数字序，非字典序）
     *   "r10.source.nmr"   <  "r20.source.nmr"
     *   "dataset(1).nmr"   <  "dataset(2).nmr"
     *   "dataset(2).nmr"   <  "dataset(10).nmr"  （自然数字序，非字典序）
     *
     * @param s1 第一个字符串
     * @param s2 第二个字符串
     * @return 负数（s1 < s2）、0（s1 == s2）、正数（s1 > s2）
     */
    public static int naturalCompare(String s1, String s2) {
        int i1 = 0, i2 = 0;
        int len1 = s1.length(), len2 = s2.length();

        while (i1 < len1 && i2 < len2) {
            char c1 = s1.charAt(i1);
            char c2 = s2.charAt(i2);

            // Both positions must be digits. A digit facing a letter is compared as a character,
            // so "r1" sorts before "ra" because '1' is below 'a'.
            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                // 两个都是数字：提取完整数字做数值比较
                int numStart1 = i1;
                int numStart2 = i2;
                while (i1 < len1 && Character.isDigit(s1.charAt(i1))) i1++;
                while (i2 < len2 && Character.isDigit(s2.charAt(i2))) i2++;

                String num1 = s1.substring(numStart1, i1);
                String num2 = s2.substring(numStart2, i2);
                int cmp = compareNumerically(num1, num2);
                if (cmp != 0) return cmp;
            } else {
                // 非数字字符：逐字符比较（忽略大小写）
                int cmp = Character.toLowerCase(c1) - Character.toLowerCase(c2);
                if (cmp != 0) return cmp;
                i1++;
                i2++;
            }
        }

        // All compared parts were equal, so the string with characters left over sorts last; if
        // neither has any, the shorter string sorts first. "r1" vs "r01" ends
        // here with 2 - 3 = -1, putting "r1" first even though both numbers equal 1.
        int rest = (len1 - i1) - (len2 - i2);
        if (rest != 0) return rest;
        return len1 - len2;
    }

    /**
     * 数字字符串的数值比较。处理前导零（"01" == "1" == "001"），按有效位数及字符序比较。
     */
    private static int compareNumerically(String n1, String n2) {
        // The loop stops one short of the end, so an all-zero run keeps its last zero and "000"
        // trims to "0".
        int start1 = 0, start2 = 0;
        while (start1 < n1.length() - 1 && n1.charAt(start1) == '0') start1++;
        while (start2 < n2.length() - 1 && n2.charAt(start2) == '0') start2++;

        String trimmed1 = n1.substring(start1);
        String trimmed2 = n2.substring(start2);

        // After trimming, more digits means a larger value: "10" against "9" gives 2 - 1 = 1. The
        // digits are compared as strings, so runs of any length never overflow.
        if (trimmed1.length() != trimmed2.length()) {
            return trimmed1.length() - trimmed2.length();
        }

        // Equal lengths compare character by character, which matches numeric order: "12" against
        // "19" gives '2' - '9' = -7.
        return trimmed1.compareTo(trimmed2);
    }
}
