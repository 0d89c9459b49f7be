/*
 * Recursive binary search over an ascending array between the inclusive indexes from and to,
 * returning the matching index or -1.
 */
package com.solrotra.nmr.process.common.utils;

public class FindUtils {
	public static <E extends Comparable<E>> int binarySearch(E[] array,
			int from, int to, E key) throws Exception {
		if (from < 0 || to < 0)
			throw new IllegalArgumentException(
					"params from & length must larger than 0 .");
		// Each call makes one comparison step: for {1,3,5,7}, key 5 and range 0..3, it checks
		// index 1, moves from to 2, then finds index 2.
		if (from <= to) {
			int middle = (from + to) >>> 1;
			E temp = array[middle];
			if (temp.compareTo(key) > 0)
				to = middle - 1;
			else if (temp.compareTo(key) < 0)
				from = middle + 1;
			else
				return middle;
		}
		if (from > to)
			return -1;
		return binarySearch(array, from, to, key);
	}

}
