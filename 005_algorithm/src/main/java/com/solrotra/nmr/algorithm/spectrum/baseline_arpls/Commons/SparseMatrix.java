/*
 * Sparse matrix that keeps entries in a map from row index to a map from column index to value,
 * with n rows and m columns recorded apart; a missing entry counts as zero. append and transpose
 * act on one instance, while static methods build new matrices for products, scaling, integer
 * powers, addition of Long matrices, a Cholesky factor and row differences. multiply transposes
 * its right operand to pair rows with columns, fastPower is built on multiply, and DiffN repeats
 * Diff, so a difference matrix of any order can be formed without dense storage. The static
 * methods do not change their arguments.
 */
package com.solrotra.nmr.algorithm.spectrum.baseline_arpls.Commons;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * @desc 稀疏矩阵
 */
public class SparseMatrix<T> {

    /**
     * Row index to (column index to value). Rows without entries have no key; a stored value can
     * still be zero when appended directly or produced by add.
     */
    private Map<Long, Map<Long, T>> matrix;

    /**
     * n is the row count and m the column count; stored indices are not checked against them.
     */
    private long n, m;

    public SparseMatrix(long n, long m) {
        this.n = n;
        this.m = m;
        matrix = new HashMap<>();
    }

    /**
     * Appending to an occupied position replaces its value.
     */
    public void append(long i, long j, T value) {
        makeMap(i, j, value, matrix);
    }

    /**
     * The row map is created on the first entry of row i, so this path never leaves an empty row
     * map behind.
     */
    private static <T> void makeMap(long i, long j, T v, Map<Long, Map<Long, T>> ref) {
        Map<Long, T> map;
        if ((map = ref.get(i)) != null) {
            map.put(j, v);
        } else {
            map = new HashMap<>();
            map.put(j, v);
            ref.put(i, map);
        }
    }

    /**
     * @param A 矩阵 A
     * @param B 矩阵 B
     * @Desc 稀疏矩阵乘法
     */
    public static SparseMatrix<Double> multiply(SparseMatrix<Double> A, SparseMatrix<Double> B) {
        return _multiply(A, B);
    }

    /**
     * The result is A.n × B.m. Transposing B turns each of its columns into a map keyed by row, so
     * entry (i, j) sums products over indices present in both row i of A and column j of B; an
     * index missing on either side would add zero anyway. Every stored row of A meets every stored
     * column of B, and zero sums are not stored.
     */
    private static SparseMatrix<Double> _multiply(SparseMatrix<Double> A, SparseMatrix<Double> B) {
        SparseMatrix<Double> result = new SparseMatrix<>(A.n, B.m);
        Map<Long, Map<Long, Double>> bMatrix = B.transpose().matrix;
        Map<Long, Map<Long, Double>> aMatrix = A.matrix;
        aMatrix.forEach((i, mapJ) -> {
            bMatrix.forEach((j, mapI) -> {
                double sum = 0.0;
                Set<Long> set = intersection(mapI.keySet(), mapJ.keySet());
                for (Long index : set) {
                    sum += aMatrix.get(i).get(index) * bMatrix.get(j).get(index);
                }
                if (sum != 0.0) {
                    makeMap(i, j, sum, result.matrix);
                }
            });
        });
        return result;
    }

    /**
     * @param input  待乘矩阵
     * @param MulVal 待乘的值
     * @Desc 稀疏矩阵乘以一个值
     */
    public static SparseMatrix<Double> multiplyValue(SparseMatrix<Double> input, double MulVal) {
        return _multiplyValue(input, MulVal);
    }

    private static SparseMatrix<Double> _multiplyValue(SparseMatrix<Double> input, double MulVal) {
        // Every stored entry is scaled and kept, including those that become 0 when MulVal is 0;
        // dimensions are unchanged.
        SparseMatrix<Double> result = new SparseMatrix<>(input.n, input.m);
        input.matrix.forEach((i, mapJ) -> {
            mapJ.forEach((j, value) -> {
                result.append(i, j, value * MulVal);
            });
        });
        return result;
    }


    /**
     * @param matrix 矩阵A
     * @param n      次幂
     * @Desc 获取当前稀疏矩阵的次幂
     */
    public static SparseMatrix<Double> fastPower(SparseMatrix<Double> matrix, Long n) {
        return _fastPower(matrix, n);
    }

    /**
     * Binary exponentiation: while n is nonzero, an odd n multiplies result by the current power,
     * then the power is squared and n halved. Example n = 5 (binary 101): result M, power M², n 2;
     * power M⁴, n 1; result M·M⁴ = M⁵.
     */
    private static SparseMatrix<Double> _fastPower(SparseMatrix<Double> matrix, Long n) {
        // Only negative exponents are rejected; n = 0 passes and yields the identity.
        if (n < 0) {
            throw new IndexOutOfBoundsException("n must > 0");
        }
        if (matrix.n != matrix.m) {
            throw new IndexOutOfBoundsException("n != m");
        }
        SparseMatrix<Double> result = new SparseMatrix<>(matrix.n, matrix.m);
        // For n = 0 the full identity is returned. Otherwise the identity is seeded only on rows
        // stored in the matrix; a missing row is zero in every positive power, so leaving it out
        // of the seed does not change the result.
        if (n == 0) {
            for (int i = 0; i < matrix.n; i++) {
                result.append(i, i, 1.);
            }
        } else {
            for (Long i : matrix.matrix.keySet()) {
                result.append(i, i, 1.);
            }
        }
        while (n != 0) {
            if (n % 2 == 1) result = multiply(result, matrix);
            matrix = multiply(matrix, matrix);
            n /= 2;
        }
        return result;
    }

    /**
     * @param matrixA 第一个需要加法的矩阵
     * @param matrixB 第二个需要加法的矩阵
     * @return 返回相加后的矩阵
     */
    public static SparseMatrix<Long> add(SparseMatrix<Long> matrixA, SparseMatrix<Long> matrixB) {
        return _add(matrixA, matrixB);
    }

    private static SparseMatrix<Long> _add(SparseMatrix<Long> matrixA, SparseMatrix<Long> matrixB) {
        // Both operands must have equal dimensions.
        if(matrixA.n!=matrixB.n || matrixA.m!=matrixB.m){
            throw new IndexOutOfBoundsException("error");
        }
        SparseMatrix<Long> result = new SparseMatrix<>(matrixA.n, matrixA.m);
        // First pass: every entry of A, plus the B entry at the same position when one is stored;
        // the sum is kept even when it is 0.
        matrixA.matrix.forEach((i, mapJ) -> {
            mapJ.forEach((j, value) -> {
                Map<Long, Long> map;
                if ((map = matrixB.matrix.get(i)) != null) {
                    Long valueB;
                    if ((valueB = map.get(j)) != null) {
                        makeMap(i, j, value + valueB, result.matrix);
                    } else {
                        makeMap(i, j, value, result.matrix);
                    }
                } else {
                    makeMap(i, j, value, result.matrix);
                }
            });
        });
        // Second pass adds B entries at positions A lacks; positions already written are skipped,
        // so no value is counted twice.
        matrixB.matrix.forEach((i, mapJ) -> {
            mapJ.forEach((j, value) -> {
                if (result.matrix.get(i) == null) {
                    makeMap(i, j, value, result.matrix);
                } else {
                    if (result.matrix.get(i).get(j) == null) {
                        makeMap(i, j, value, result.matrix);
                    }
                }
            });
        });
        // Prints the sum to standard output on every call.
        System.out.println(result);
        return result;
    }

    public SparseMatrix<T> transpose() {
        // Dimensions swap to m × n and each stored (i, j) is put at (j, i), turning row-keyed maps
        // into column-keyed ones; the value objects are reused as they are.
        SparseMatrix<T> result = new SparseMatrix<>(m, n);
        matrix.forEach((i, mapJ) -> {
            mapJ.forEach((j, value) -> {
                makeMap(j, i, value, result.matrix);
            });
        });
        return result;
    }

    /**
     * @param A 数据矩阵
     * @Desc _CholeskyDecompose 乔列斯基分解(乔列斯基分解（Cholesky decomposition）是把一个对称正定的矩阵表示成一个下三角矩阵L和其转置的乘积的分解)：
     */
    public static SparseMatrix<Double> CholeskyDecompose(SparseMatrix<Double> A) {
        return _CholeskyDecompose(A);
    }

    /**
     * Row-by-row Cholesky over stored entries: each L(i, j) with j ≤ i starts at A(i, j), loses
     * the sum of L(i, k)·L(j, k) for k < j, then takes a square root on the diagonal or is divided
     * by L(j, j); zero results are not stored. The lower factor is transposed, so the result U is
     * upper triangular with A = UᵀU. Example from main: the block [[4, 1], [1, 2]] gives U(0,0) =
     * 2, U(0,1) = 0.5, U(1,1) = √1.75 ≈ 1.32.
     */
    private static SparseMatrix<Double> _CholeskyDecompose(SparseMatrix<Double> A) {
        SparseMatrix<Double> L = new SparseMatrix<>(A.n, A.m);
        for (long i = 0; i < A.n; i++) {
            for (long j = 0; j <= i; j++) {
                // Rows absent from A are skipped and leave L without that row.
                if (A.matrix.containsKey(i)) {
                    double LVal = A.matrix.get(i).getOrDefault(j, Double.valueOf(0));
                    for (long k = 0; k < j; k++) {
                        // When either row is absent from L every product in the sum is zero, so
                        // the subtraction is skipped.
                        if (L.matrix.containsKey(i) && L.matrix.containsKey(j)) {
                            LVal -= L.matrix.get(i).getOrDefault(k, Double.valueOf(0)) * L.matrix.get(j).getOrDefault(k, Double.valueOf(0));
                        }
                    }
                    if (i == j)
                        LVal = Math.sqrt(LVal);
                    else LVal = LVal / L.matrix.get(j).get(j);
                    if (LVal != 0) {
                        L.append(i, j, LVal);
                    }
                }
            }
            // TODO 优化下面的做法
            for (long x = i + 1; x < A.n; x++) {
                if (L.matrix.get(i).containsKey(x))
                    L.matrix.get(i).remove(x);
            }
        }
        return L.transpose();
    }

    public static SparseMatrix<Double> Diff(SparseMatrix<Double> A) {
        return _Diff(A);
    }

    /**
     * The result has one fewer row. Each stored (i, j) with i > 0 puts A(i, j) − A(i − 1, j) into
     * row i − 1, a missing entry counting as 0; zero differences are not stored.
     */
    private static SparseMatrix<Double> _Diff(SparseMatrix<Double> A) {
        // Example: the 3 × 3 identity gives [[-1, 1, 0], [0, -1, 1]], and a second pass gives [[1,
        // -2, 1]].
        SparseMatrix<Double> D = new SparseMatrix<>(A.n - 1, A.m);
        A.matrix.forEach((i, mapJ) -> {
            mapJ.forEach((j, Val) -> {
                // Cell (i − 1, j) is written here only when A(i, j) is stored, and the branch
                // below writes a cell only when the next row lacks that entry, so no cell of D is
                // written twice.
                if (i > 0) {
                    double DVal = Val - A.matrix.getOrDefault(i - 1, Map.of()).getOrDefault(j, Double.valueOf(0));
                    if (DVal != 0) {
                        D.append(i - 1, j, DVal);
                    }
                }
                // When row i + 1 lacks column j, row i also gets 0 − A(i, j).
                if (i + 1 < A.n && (!A.matrix.containsKey(i + 1) || !A.matrix.get(i + 1).containsKey(j))) {
                    D.append(i, j, -Val);
                }
            });
        });
        return D;
    }

    /**
     * @Desc _Diff 连续多少轮的差分结果
     */
    public static SparseMatrix<Double> DiffN(SparseMatrix<Double> A, int N) {
        return _DiffN(A, N);
    }

    private static SparseMatrix<Double> _DiffN(SparseMatrix<Double> A, int N) {
        // N passes give N-th order differences with n − N rows, e.g. the n × n identity with N = 2
        // gives rows holding 1, −2, 1; N = 0 returns A itself.
        for (int i = 0; i < N; i++) {
            A = Diff(A);
        }
        return A;
    }

    /**
     * @param A 集合A
     * @param B 集合B
     * @Desc _intersection 集合交集
     */
    public static <T> Set<T> intersection(Set<T> A, Set<T> B) {
        return _intersection(A, B);
    }

    private static <T> Set<T> _intersection(Set<T> A, Set<T> B) {
        // Walks A and keeps elements that B also contains, returning a new HashSet; the cost
        // follows the size of A.
        Set<T> C = new HashSet<>();
        A.forEach(v -> {
            if (B.contains(v)) {
                C.add(v);
            }
        });
        return C;
    }

    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();
        // Entries appear in hash-map order; the closing note is added whenever the stored count
        // differs from n·m, meaning some positions are implicit zeros.
        string.append("MATRIX[").append(n).append(", ").append(m).append("]: ");
        long size = 0;
        for (Map.Entry<Long, Map<Long, T>> entry : matrix.entrySet()) {
            Long i = entry.getKey();
            Map<Long, T> map = entry.getValue();
            for (Map.Entry<Long, T> e : map.entrySet()) {
                Long j = e.getKey();
                T value = e.getValue();
                String str = "matrix(" + i + ", " + j + ") = " + value + " ";
                string.append(str);
                size++;
            }
        }
        if (size != n * m) string.append("other matrix(i, j) = 0");
        return string.toString();
    }

    public static void main(String[] args) {
        // Builds a 5 × 5 symmetric positive definite matrix from its nonzero entries, prints its
        // upper Cholesky factor, then prints first differences and second differences, the latter
        // once by chaining Diff and once by DiffN.
        SparseMatrix<Double> A = new SparseMatrix<>(5, 5);
        double[][] AOrg = {{4, 1, 0, 0, 0},
                {1, 2, 0, 0, 0},
                {0, 0, 6, 0, 0},
                {0, 0, 0, 6, 0},
                {0, 0, 0, 0, 3}};
        for (int i = 0; i < 5; i++) {
            for (int i1 = 0; i1 < 5; i1++) {
                if (AOrg[i][i1] != 0)
                    A.append(i, i1, AOrg[i][i1]);
            }
        }
        SparseMatrix<Double> longSparseMatrix = CholeskyDecompose(A);
        System.out.println(longSparseMatrix);


        SparseMatrix<Double> diff = Diff(A);
        SparseMatrix<Double> diff2 = Diff(diff);
        System.out.println(diff);
        System.out.println(diff2);

        System.out.println(DiffN(A, 2));
    }
}
