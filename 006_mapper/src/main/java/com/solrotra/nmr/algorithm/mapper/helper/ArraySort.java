package com.solrotra.nmr.algorithm.mapper.helper;

import java.util.Arrays;
import java.util.Comparator;

public class ArraySort {

    /**
     * Returns the indices of the array ordered by value, ascending unless desc is true. Equal values
     * keep their original order.
     */
    public static int[] arraySort(int[] array, boolean desc) {
        Integer[] index = new Integer[array.length];
        for (int i = 0; i < array.length; i++) {
            index[i] = i;
        }
        Comparator<Integer> byValue = Comparator.comparingInt(i -> array[i]);
        Arrays.sort(index, desc ? byValue.reversed() : byValue);
        return Arrays.stream(index).mapToInt(Integer::intValue).toArray();
    }
}
