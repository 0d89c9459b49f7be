/*
 * Static helpers convert between primitive arrays and ArrayLists of boxed numbers in one, two and
 * three dimensions, and one more packs a 3D float array into little-endian bytes. Null input gives
 * an empty array or list everywhere except float3DToBytes, which returns null. Null rows or planes
 * are carried across as null in both directions rather than skipped. When reading lists, the Float
 * methods cast each element to Number, so any numeric box is accepted but a null element throws
 * NullPointerException, while the Integer and Double methods turn a null element into zero.
 */
package com.solrotra.nmr.core.python.py4j.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * ArrayList 与数组互相转换的工具类
 */
public class ListToArrayConverter {
    /**
     * The array must be rectangular with at least one row and one column, because every size is
     * taken from data[0] and data[0][0]; an empty outer or middle array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] float3DToBytes(float[][][] data) {
        if (data == null) return null;

        int n = data.length;
        int k = data[0].length;
        int m = data[0][0].length;

        // 4 bytes per float
        byte[] bytes = new byte[n * k * m * 4];

        // The byte count above is computed in int arithmetic, so n*k*m*4 must stay below 2^31; a
        // 2x3x4 array needs 96 bytes. wrap writes straight into that array, so it is returned
        // filled without a copy.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Little-endian order writes the lowest byte first, so 1.0f, whose bits are 0x3F800000,
        // becomes the bytes 00 00 80 3F.
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Row-major order: element (i,j,l) lands at byte offset ((i*k+j)*m+l)*4, so in a 2x3x4
        // array element (1,2,3) starts at byte 92, the last four bytes.
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < k; j++) {
                for (int l = 0; l < m; l++) {
                    buffer.putFloat(data[i][j][l]);
                }
            }
        }
        return bytes;
    }


    /**
     * 将ArrayList<Float>转换为float[]数组
     *
     * @param list 要转换的ArrayList<Float>
     * @return 转换后的float[]数组
     */
    public static float[] convertListToArray(ArrayList<Float> list) {
        // Null gives an empty array, so callers cannot tell a null list from an empty one.
        if (list == null) {
            return new float[0]; // 返回空数组
        }

        float[] array = new float[list.size()];

        for (int i = 0; i < list.size(); i++) {
            // 元素实际可能是任意Number类型
            Object value = list.get(i);
            // A Double such as 0.1 becomes the nearest float, so precision beyond about seven
            // significant digits is lost; Integer or Long values are converted the same way.
            array[i] = ((Number) value).floatValue();
        }

        return array;
    }

    /**
     * 将ArrayList<Integer>转换为int[]数组
     *
     * @param list 要转换的ArrayList<Integer>
     * @return 转换后的int[]数组
     */
    public static int[] convertListToIntegerArray(ArrayList<Integer> list) {
        if (list == null) {
            return new int[0]; // 返回空数组
        }

        int[] array = new int[list.size()];

        for (int i = 0; i < list.size(); i++) {
            Integer value = list.get(i);
            // A null element becomes 0, so [3, null, 5] gives {3, 0, 5}.
            array[i] = value != null ? value.intValue() : 0;
        }

        return array;
    }
    /**
     * 将float[]转换为ArrayList<Float>
     *
     * @param array 要转换的float[]数组
     * @return 转换后的ArrayList<Float>
     */
    public static ArrayList<Float> convertArrayToList(float[] array) {
        if (array == null) {
            return new ArrayList<>();
        }

        // Capacity is preset to the array length so adding the elements never resizes the list.
        ArrayList<Float> list = new ArrayList<>(array.length);
        for (float value : array) {
            // Each float is autoboxed into a Float in array order.
            list.add(value);
        }
        return list;
    }

    /**
     * Integer counterpart of convertArrayToList: null gives an empty list, otherwise each int is
     * boxed in order.
     */
    public static ArrayList<Integer> convertArrayToIntegerList(int[] array) {
        if (array == null) {
            return new ArrayList<>();
        }

        ArrayList<Integer> list = new ArrayList<>(array.length);
        for (int value : array) {
            list.add(value);
        }
        return list;
    }


    /**
     * 将ArrayList<ArrayList<Float>>转换为二维float数组
     *
     * @param list 要转换的二维ArrayList
     * @return 转换后的二维float数组
     */
    public static float[][] convertTo2DArray(ArrayList<ArrayList<Float>> list) {
        if (list == null) {
            return new float[0][];
        }

        // Only the outer dimension is allocated here; each row gets its own length below, so a
        // ragged list such as [[1],[2,3]] gives rows of lengths 1 and 2.
        float[][] array = new float[list.size()][];

        for (int i = 0; i < list.size(); i++) {
            ArrayList<Float> innerList = list.get(i);
            if (innerList != null) {
                array[i] = new float[innerList.size()];

                for (int j = 0; j < innerList.size(); j++) {
                    Object value = innerList.get(j);
                    array[i][j] = ((Number) value).floatValue();
                }
            } else {
                // A null inner list stays a null row, so callers iterating the result must check
                // each row before use.
                array[i] = null;
            }
        }

        return array;
    }

    /**
     * 将ArrayList<ArrayList<Double>>转换为二维double数组
     *
     * @param list 要转换的二维ArrayList
     * @return 转换后的二维double数组
     */
    public static double[][] convertTo2DDoubleArray(ArrayList<ArrayList<Double>> list) {
        if (list == null) {
            return new double[0][];
        }

        double[][] array = new double[list.size()][];

        for (int i = 0; i < list.size(); i++) {
            ArrayList<Double> innerList = list.get(i);
            if (innerList != null) {
                array[i] = new double[innerList.size()];

                for (int j = 0; j < innerList.size(); j++) {
                    Double value = innerList.get(j);
                    // A null element becomes 0.0, where convertTo2DArray would throw instead.
                    array[i][j] = value != null ? value.doubleValue() : 0.0;
                }
            } else {
                array[i] = null;
            }
        }

        return array;
    }

    /**
     * 将ArrayList<ArrayList<Integer>>转换为二维int数组
     *
     * @param list 要转换的二维ArrayList
     * @return 转换后的二维int数组
     */
    public static int[][] convertTo2DIntegerArray(ArrayList<ArrayList<Integer>> list) {
        if (list == null) {
            return new int[0][];
        }

        int[][] array = new int[list.size()][];

        for (int i = 0; i < list.size(); i++) {
            ArrayList<Integer> innerList = list.get(i);
            if (innerList != null) {
                array[i] = new int[innerList.size()];

                for (int j = 0; j < innerList.size(); j++) {
                    Integer value = innerList.get(j);
                    // A null element becomes 0.
                    array[i][j] = value != null ? value.intValue() : 0;
                }
            } else {
                array[i] = null;
            }
        }

        return array;
    }

    /**
     * 将二维float数组转换为ArrayList<ArrayList<Float>>
     *
     * @param array 要转换的二维float数组
     * @return 转换后的二维ArrayList<Float>
     */
    public static ArrayList<ArrayList<Float>> convertTo2DList(float[][] array) {
        if (array == null) {
            return new ArrayList<>();
        }

        // Rows keep their index: a null row is added as a null element, so the list size always
        // equals array.length.
        ArrayList<ArrayList<Float>> list = new ArrayList<>(array.length);
        for (float[] rowArray : array) {
            if (rowArray != null) {
                ArrayList<Float> innerList = new ArrayList<>(rowArray.length);
                for (float value : rowArray) {
                    innerList.add(value);
                }
                list.add(innerList);
            } else {
                list.add(null);
            }
        }
        return list;
    }
    /**
     * 将二维double数组转换为ArrayList<ArrayList<Double>>
     *
     * @param array 要转换的二维double数组
     * @return 转换后的二维ArrayList<Double>
     */
    public static ArrayList<ArrayList<Double>> convertToDouble2DList(double[][] array) {
        if (array == null) {
            return new ArrayList<>();
        }

        ArrayList<ArrayList<Double>> list = new ArrayList<>(array.length);
        for (double[] rowArray : array) {
            if (rowArray != null) {
                ArrayList<Double> innerList = new ArrayList<>(rowArray.length);
                for (double value : rowArray) {
                    innerList.add(value);
                }
                list.add(innerList);
            } else {
                list.add(null);
            }
        }
        return list;
    }

    /**
     * Each level is copied separately; a null plane or row becomes a null entry at the same
     * position, so every list has the size of the array it came from.
     */
    public static ArrayList<ArrayList<ArrayList<Float>>> convertTo3DList(float[][][] array) {
        if (array == null) {
            return new ArrayList<>();
        }

        ArrayList<ArrayList<ArrayList<Float>>> resultList = new ArrayList<>(array.length);
        for (float[][] middleArray : array) {
            if (middleArray != null) {
                ArrayList<ArrayList<Float>> middleList = new ArrayList<>(middleArray.length);
                for (float[] rowArray : middleArray) {
                    if (rowArray != null) {
                        ArrayList<Float> innerList = new ArrayList<>(rowArray.length);
                        for (float value : rowArray) {
                            innerList.add(value);
                        }
                        middleList.add(innerList);
                    } else {
                        middleList.add(null);
                    }
                }
                resultList.add(middleList);
            } else {
                resultList.add(null);
            }
        }
        return resultList;
    }

    /**
     * Reverses the convertTo3DList layout: each plane and row is allocated at its own size, so
     * ragged input stays ragged and null planes or rows stay null.
     */
    public static float[][][] convertTo3DArray(ArrayList<ArrayList<ArrayList<Float>>> list) {
        if (list == null) {
            return new float[0][][];
        }

        float[][][] array = new float[list.size()][][];

        for (int i = 0; i < list.size(); i++) {
            ArrayList<ArrayList<Float>> innerList2D = list.get(i);
            if (innerList2D != null) {
                array[i] = new float[innerList2D.size()][];
                for (int j = 0; j < innerList2D.size(); j++) {
                    ArrayList<Float> innerList1D = innerList2D.get(j);
                    if (innerList1D != null) {
                        array[i][j] = new float[innerList1D.size()];
                        for (int k = 0; k < innerList1D.size(); k++) {
                            Object value = innerList1D.get(k);
                            // Same Number cast as the 1D and 2D float readers, so Double values
                            // are narrowed to float here too.
                            array[i][j][k] = ((Number) value).floatValue();
                        }
                    } else {
                        array[i][j] = null;
                    }
                }
            } else {
                array[i] = null;
            }
        }

        return array;
    }

}
