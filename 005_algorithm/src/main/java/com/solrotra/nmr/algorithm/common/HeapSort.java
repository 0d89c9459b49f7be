package com.solrotra.nmr.algorithm.common;

/**
 * Partial heap sort that ranks the largest values of an array.
 */
public class HeapSort {

    /**
     * Original positions of the values after the last heapSortWithNum call: dataIndex[k] is the
     * index in the input of the value now at position k. Shared by all callers, so it must be read
     * right after the sort.
     */
    public static int[] dataIndex;

    /**
     * Sorts data in place by building a max-heap and moving its top to the end num times, so the
     * num largest values end up in the last num positions in ascending order (the largest last).
     * The front of the array is left in heap order. num is limited to the array length.
     */
    public static void heapSortWithNum(double[] data, int num) {
        int n = data.length;
        dataIndex = new int[n];
        for (int i = 0; i < n; i++) {
            dataIndex[i] = i;
        }
        for (int i = n / 2 - 1; i >= 0; i--) {
            siftDown(data, i, n);
        }
        int count = Math.min(num, n);
        for (int k = 0; k < count; k++) {
            int last = n - 1 - k;
            swap(data, 0, last);
            siftDown(data, 0, last);
        }
    }

    private static void siftDown(double[] data, int root, int size) {
        while (true) {
            int child = 2 * root + 1;
            if (child >= size) {
                return;
            }
            if (child + 1 < size && data[child + 1] > data[child]) {
                child++;
            }
            if (data[root] >= data[child]) {
                return;
            }
            swap(data, root, child);
            root = child;
        }
    }

    private static void swap(double[] data, int i, int j) {
        double t = data[i];
        data[i] = data[j];
        data[j] = t;
        int ti = dataIndex[i];
        dataIndex[i] = dataIndex[j];
        dataIndex[j] = ti;
    }
}
