/*
 * Static numeric helpers: a dense Cholesky factor, a tridiagonal penalized least-squares solver
 * that turns data and integer weights into a smooth baseline, noise and summary statistics, and
 * small array utilities. Each public method with a private twin delegates to it, and no static
 * field holds state between calls, so the methods may be called in any order. getMeanAndStd and
 * noisedEstStd both rely on the population standard deviation helper, and main runs linspace and
 * getBaseLine on sample data.
 */
package com.solrotra.nmr.algorithm.spectrum.baseline_arpls.Commons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Desc 通用函数
 */
public class CommonFunction {

    /**
     * @param A 数据关系矩阵
     * @return 上三角矩阵
     * @Desc Cholesky_decomposition 乔列斯基分解(乔列斯基分解（Cholesky decomposition）是把一个对称正定的矩阵表示成一个下三角矩阵L和其转置的乘积的分解)：
     */
    public static double[][] CholeskyDecompose(double[][] A) {
        return _CholeskyDecompose(A);
    }

    /**
     * Builds the lower factor L row by row: each entry starts at A(m, n), loses the dot product of
     * the finished parts of rows m and n, then takes a square root on the diagonal or is divided
     * by L(n, n) below it. L is then mirrored into an upper factor U with A = UᵀU. Example: A =
     * [[4, 2], [2, 5]] gives L = [[2, 0], [1, 2]] and returns [[2, 1], [0, 2]].
     */
    private static double[][] _CholeskyDecompose(double[][] A) {
        double[][] L;
        try {
            // Only A.length and the lower triangle of A, diagonal included, are read, so A is
            // taken as square and symmetric.
            int N = A.length;
            L = new double[N][N];
            for (int m = 0; m < A.length; m++) {
                for (int n = 0; n <= m; n++) {
                    L[m][n] = A[m][n];
                    for (int k = 0; k < n; k++) L[m][n] -= L[m][k] * L[n][k];
                    // Math.sqrt of a negative value returns NaN rather than throwing, so a matrix
                    // that is not positive definite yields NaN entries; the catch below is reached
                    // by runtime errors such as indexing past a short row.
                    if (m == n) L[m][n] = Math.sqrt(L[m][n]);
                    else L[m][n] = L[m][n] / L[n][n];
                }
                for (int x = m + 1; x < A.length; x++) L[m][x] = 0.;
            }
        } catch (RuntimeException e) {
            throw new RuntimeException("CholeskyDecompose need positive definite matrix!");
        }

        // 转化为上三角矩阵L
        for (int i = 0; i < L.length; i++) {
            // For each pair i < j the lower entry moves to the upper slot and the lower slot is
            // zeroed, leaving the diagonal in place, so the result is the transpose of L.
            for (int j = i + 1; j < L[0].length; j++) {
                L[i][j] = L[j][i];
                L[j][i] = 0.;
            }
        }

        return L;
    }


    /**
     * @param data   数据
     * @param weight 权重
     * @param iCof   平滑参数
     * @return 基线
     * @Desc 求解数据集的基线
     */
    public static float[] getBaseLine(float[] data, int[] weight, int iCof) {
        return _getBaseLine(data, weight, iCof);
    }

    /**
     * Solves (W + iCof·DᵀD)z = W·data, where W is the diagonal of the weights and D the
     * first-difference operator, so z follows weighted points while iCof penalizes jumps between
     * neighbours. The system is tridiagonal, with sub-diagonal a, diagonal b and super-diagonal c,
     * and is solved in linear time. data and weight must have the same length, at least 1.
     */
    private static float[] _getBaseLine(float[] data, int[] weight, int iCof) {
        int length = data.length;
        double[] a, b, c, u, r;
        a = new double[length];
        b = new double[length];
        c = new double[length];
        u = new double[length];  //d
        r = new double[length];  //bm

        // End rows have a single neighbour, so iCof appears once on their diagonal and twice on
        // interior rows. Example: length 3, iCof 64 and all weights 1 give rows [65, -64, 0],
        // [-64, 129, -64], [0, -64, 65]. For length 1 the next three writes hit index 0 again and
        // u[0] becomes w0·data0 / (iCof + w0).
        a[0] = 0.;
        b[0] = iCof + weight[0];
        c[0] = -iCof;
        a[length - 1] = -iCof;
        b[length - 1] = iCof + weight[length - 1];
        c[length - 1] = 0.;

        for (int i = 1; i < length - 1; i++) {
            a[i] = -iCof;
            b[i] = 2 * iCof + weight[i];
            c[i] = -iCof;
        }

        // Right-hand side W·data; a weight of 0 drops that point from the fit, leaving its value
        // to the smoothness term alone.
        for (int i = 0; i < length; i++) {
            r[i] = weight[i] * data[i];
        }

        // 三对角矩阵求解计算开始
        // 因为是三对角矩阵,只有三个数据集，对于diagonal来说就减少了大量无用功，我们如果采用高消计算只需要计算三个就可以了
        double dBet = b[0];
        double[] dGam = new double[length];
        // Forward sweep: dBet is the current pivot and dGam[i] is row i−1's super-diagonal entry
        // divided by that row's pivot, while u[i] holds the eliminated right-hand side over the
        // pivot. A zero pivot gives Infinity or NaN instead of an exception, since everything here
        // is double arithmetic.
        u[0] = r[0] / dBet;
        for (int i = 1; i < length; i++) {
            dGam[i] = c[i - 1] / dBet;
            dBet = b[i] - a[i] * dGam[i];
            u[i] = (r[i] - a[i] * u[i - 1]) / dBet;
        }
        // Back substitution from the second-last row upward; each u[i] loses the scaled share of
        // u[i+1], after which u is the solution.
        for (int i = length - 2; i >= 0; i--) {
            u[i] -= dGam[i + 1] * u[i + 1];
        }
        // 三对角矩阵求解计算结束

        float[] baseLine = new float[length];
        for (int i = 0; i < length; i++) {
            baseLine[i] = (float) u[i];
        }
        return baseLine;
    }

    /**
     * @param dn 数据集
     * @return 平均值与标准差,1*2
     * @Desc 微分之后，获得一个空间内的平均值与标准差
     */
    public static float[] getMeanAndStd(List dn) {
        return _getMeanAndStd(dn);
    }

    private static float[] _getMeanAndStd(List dn) {
        // Each element is cast from Object to float, which unboxes only a Float; any other element
        // type throws ClassCastException.
        float[] dnArr = new float[dn.size()];
        for (int i = 0; i < dn.size(); i++) {
            dnArr[i] = (float) dn.get(i);
        }

        float[] result = new float[2];
        double sum = 0;
        for (int i = 0; i < dnArr.length; i++) {
            sum += dnArr[i];
        }
        // An empty list divides by zero, so both the mean and the standard deviation come out NaN.
        result[0] = (float) (sum / dnArr.length);
        result[1] = StandardDiviation(dnArr);
        return result;
    }

    /**
     * @param r 向量k维
     * @return 向量的2范数
     * @Desc 计算向量的范数
     */
    public static double norm(float[] r) {
        return _norm(r);
    }

    private static double _norm(float[] r) {
        // Squares are summed in float and only the final root is taken in double; an empty vector
        // gives 0. Example: {3, 4} gives 5.
        float sum = 0;
        for (int i = 0; i < r.length; i++) {
            sum += (float) Math.pow(r[i], 2);
        }
        return Math.sqrt(sum);
    }

    /**
     * @param x 当前的数据
     * @return 计算噪声标准差
     * @Desc 计算噪声标准差,该函数计算了数据标准差的最小值并将其估计为噪声标准差。
     */
    public static float noisedEstStd(float[] x) {
        return _noisedEstStd(x);
    }

    private static float _noisedEstStd(float[] x) {
        // x is cut into 32 consecutive segments of ut samples each; the population deviation of
        // every segment is taken and the smallest is returned. Samples past index 32·ut − 1 are
        // not used: with 100 samples ut is 3 and indices 96 to 99 are left out.
        final int segnum = 32;
        int siz = x.length;
        // With fewer than 32 samples ut is 0, every segment is empty, each deviation is NaN, and
        // NaN is returned because later comparisons with NaN are false.
        int ut = (int) Math.floor(siz / segnum);
        float[] tempNoise = new float[segnum];
        // One buffer serves every segment; it is fully overwritten on each pass because every
        // segment has exactly ut samples.
        float[] segment = new float[ut];
        float minlev = 0;
        for (int i = 0; i < segnum; i++) {
            for (int j = 0; j < ut; j++) {
                segment[j] = x[i * ut + j];
            }
            tempNoise[i] = StandardDiviation(segment);
            if (i == 0)
                minlev = tempNoise[i];
            else if (minlev > tempNoise[i])
                minlev = tempNoise[i];
        }
        return minlev;
    }

    /**
     * @param x 数组
     * @return 数组的标准差
     * @Desc 计算数组的标准差
     */
    private static float StandardDiviation(float[] x) {
        // Population form: divides by the count m, not m − 1. Example: {1, 3} has mean 2 and
        // returns 1; an empty array returns NaN.
        int m;
        m = x.length;
        double sum = 0;
        for (int i = 0; i < m; i++) {//求和
            sum += x[i];
        }
        double dAve = sum / m;//求平均值
        double dVar = 0;
        for (int i = 0; i < m; i++) {//求方差
            dVar += (x[i] - dAve) * (x[i] - dAve);
        }
        return (float) Math.sqrt(dVar / m);
    }

    /**
     * @param x     需要分割的float数组
     * @param start 开头位置
     * @param end   末尾位置
     * @return 指定区域位置上的数组
     */
    public static float[] ArrSplit(float[] x, int start, int end) {
        // Both ends are inclusive, so end − start + 1 values are copied; end = start − 1 gives an
        // empty array and a smaller end throws NegativeArraySizeException.
        float[] newArr = new float[end - start + 1];
        for (int i = start; i <= end; i++) {
            newArr[i - start] = x[i];
        }
        return newArr;
    }

    /**
     * @param start  起始点
     * @param end    结束点
     * @param length 长度
     * @return 指定区域位置上的数组
     * @Desc 均分从start到end区间(包括首尾)
     */
    public static float[] linspace(float start, float end, int length) {
        return _linspace(start, end, length);
    }

    private static float[] _linspace(float start, float end, int length) {
        //y=kx+b y为目标项目。 x为求解的位置
        float k = (end - start) / (length - 1);
        float b = start;
        float[] result = new float[length];
        for (int i = 0; i < result.length; i++) {
            // Each value is computed from i instead of by adding k repeatedly, so rounding does
            // not build up across the array.
            result[i] = b + i * k;
        }
        return result;
    }

    /**
     * @param arr   需要匹配的数组
     * @param start 开头位置
     * @param end   末尾位置
     * @return 获取指定位置的数组
     * @Desc 顺序选取指定范围的数值
     */
    public static float[] AssigIndex_Float(float[] arr, int start, int end) {
        // Same inclusive range as ArrSplit: end − start + 1 values copied from position start
        // onward.
        float[] copyIndexArr = new float[end - start + 1];
        for (int i = 0; i < copyIndexArr.length; i++) {
            copyIndexArr[i] = arr[start + i];
        }
        return copyIndexArr;
    }

    /**
     * @param arr 数组
     * @return 最大值
     */
    public static float ArrMax(float[] arr) {
        // An empty array returns -Float.MAX_VALUE; NaN elements never compare greater and are
        // passed over.
        float maxVal = -Float.MAX_VALUE;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] > maxVal)
                maxVal = arr[i];
        }
        return maxVal;
    }

    /**
     * @param arr 数组
     * @return 最小值
     */
    public static float ArrMin(float[] arr) {
        // An empty array returns Float.MAX_VALUE; NaN elements never compare smaller and are
        // passed over.
        float minVal = Float.MAX_VALUE;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] < minVal)
                minVal = arr[i];
        }
        return minVal;
    }

    /**
     * @param arr 数组
     * @return 平均值
     */
    public static float ArrMean(float[] arr) {
        // Summed in float; an empty array gives 0/0, which is NaN.
        float SumVal = 0;
        for (int i = 0; i < arr.length; i++) {
            SumVal += arr[i];
        }
        return SumVal / arr.length;
    }


    /**
     * @param arr 数组
     * @return 总和
     */
    public static int ArrSum(int[] arr) {
        // int addition, so a total beyond Integer.MAX_VALUE wraps around.
        int SumVal = 0;
        for (int i = 0; i < arr.length; i++) {
            SumVal += arr[i];
        }
        return SumVal;
    }

    /**
     * @param arr 数组
     * @return 差分后的结果
     * @Desc 相邻元素值减法后获得差分的集合
     */
    public static int[] ArrDiff(int[] arr) {
        // n elements give n − 1 differences, e.g. {1, 4, 9} gives {3, 5}; an empty array throws
        // NegativeArraySizeException.
        int[] diffArr = new int[arr.length - 1];
        for (int i = 0; i < arr.length - 1; i++) {
            diffArr[i] = arr[i + 1] - arr[i];
        }
        return diffArr;
    }

    /**
     * @param x     数组
     * @param value 目标值
     * @return 目标值集合
     * @Desc 找到等于目标值的集合
     */
    public static List<Integer> findIndex(int[] x, int value) {
        // Indices come out in ascending order; no match gives an empty list.
        List<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < x.length; i++) {
            if (x[i] == value) {
                indexList.add(i);
            }
        }
        return indexList;
    }

    /**
     * @param x 需要找到位置的数组
     * @return 绝对值最大的元素的标号(标号从0开始)
     * @Desc 找到x中绝对值最大的元素的标号(标号从0开始)
     */
    public static int findMaxIndex(float[] x) {
        return _findMaxIndex(x);
    }

    private static int _findMaxIndex(float[] x) {
        // Starts at 0 and needs a strictly larger absolute value, so ties keep the first index,
        // and an empty or all-zero array returns 0.
        float MaxAndAbsVal = 0;
        int index = 0;
        for (int i = 0; i < x.length; i++) {
            if (Math.abs(x[i]) > MaxAndAbsVal) {
                MaxAndAbsVal = Math.abs(x[i]);
                index = i;
            }
        }
        return index;
    }

    /**
     * @param x x是需要处理的数组
     * @return 1*2维的数组 0位置是索引 1位置是绝对值最大值
     * @Desc 找到x中绝对值最大的元素的标号(标号从0开始)
     */
    public static float[] findMaxIndexAndValue(float[] x) {
        return _findMaxIndexAndValue(x);
    }

    private static float[] _findMaxIndexAndValue(float[] x) {
        // Same search as findMaxIndex; the index is stored as a float, exact up to 2^24. Example:
        // {2, -5, 5} gives [1, 5].
        float[] res = new float[2];
        float MaxAndAbsVal = 0;
        int index = 0;
        for (int i = 0; i < x.length; i++) {
            if (Math.abs(x[i]) > MaxAndAbsVal) {
                MaxAndAbsVal = Math.abs(x[i]);
                index = i;
            }
        }
        res[0] = index;
        res[1] = MaxAndAbsVal;
        return res;
    }


    /**
     * 测试代码
     */
    public static void main(String[] args) {
        // Prints [1.0, 3.25, 5.5, 7.75, 10.0], then fits a baseline to the sample values with
        // every weight 1 and iCof 64.
        float[] linspace = linspace(1, 10, 5);
        System.out.println(Arrays.toString(linspace));

        double[] testNorm = {1, 3, 4, 3, 6, 8, 43, 534};
        float[] input = {-1489, -3086, -6582, -6037, -4653, -5207, -5568, -6154, -5552, -4282, -5477, -7061,
                -6043, -4654, -5953, -8122, -7275, -4285, -3742, -5357, -6210, -6670, -6808, -6343, -5601,
                -5294, -5196, -3764, -2717, -2840, -3335, -4334, -5136, -5476, -4016, -1893, -1243, -1294,
                -2314, -3525, -2734, -1039, -935, -3309, -6908, -6850, -4580, -3912, -1665, -1680, -5131,
                -4711, -2600, -3184, -3392, -1819, -1603, -2525, -3491, -5135, -6249, -5705, -2417, -424,
                -2631, -2933, -2945, -4467, -3060, -2456, -2898, -1762, -588, -1021, -3642, -4375, -3183,
                -3228, -1904, 570, -1832, -6592, -6876, -5232, -4465, -2864, -2386, -3839, -3246, -2562,
                -2931, -1474, -1174, -2953, -3615, -2068, -1717, -4141, -3244, -627};
        int[] weight = new int[input.length];
        for (int i = 0; i < input.length; i++) {
            weight[i] = 1;
        }
        getBaseLine(input, weight, 64);
    }
}
