/*
 * Runs the whole 2-D peak pick on a float grid. The grid is converted to double and its negative
 * values are raised to zero. It then passes through WaveletFunctionSet's two-level decomposition,
 * wnoisest, wbmpen and wdencmp. The resulting grid goes to FenleVel_2 for its two peak-picking
 * passes, and the {row, column} list is returned.
 */
package FenleVel;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import mikera.matrixx.Matrix;
import mikera.vectorz.AVector;

public class FenleVel_2D {
    public static List<int[]> calculate(float[][] inputFloat, int N) throws IOException {
        double[][] input = new double[inputFloat.length][inputFloat[0].length];

        for(int i = 0; i < inputFloat.length; i++) {
            for(int j = 0; j < inputFloat[0].length; j++) {
                input[i][j] = (double) inputFloat[i][j];
            }
        }

        // 对原始数据进行处理，使得原始数据中所有数据都不小于零
        for(int i = 0; i < input.length; i++) {
            for(int j = 0; j < input[0].length; j++) {
                if(input[i][j] < 0) input[i][j] = 0;
            }
        }

        int n = 2; // 默认进行2层
        // S has n+2 rows of 2 values; it and C are read after the decomposition as its output.
        double[][] S = new double[n+2][2];
        LinkedList<double[][]> C = new LinkedList<>();

        // 进行二维离散小波分解
        WaveletFunctionSet.MultiWwaveletDecomposition_2D(input, n, C, S);
        AVector C_res = null;
        // Joins every column of every matrix in C, in list order, into one vector, so C_arr is
        // their column-major concatenation.
        for(int i = 0; i < C.size(); i++) {
            for(int j = 0; j < C.get(i)[0].length; j++) {
                if (C_res == null) C_res = Matrix.create(C.get(i)).getColumn(j);
                else C_res = C_res.join(Matrix.create(C.get(i)).getColumn(j));
            }
        }

        double[] C_arr = new double[C_res.length()];
        C_res.getElements(C_arr);

        // 二维信号滤噪
        double sigma = WaveletFunctionSet.wnoisest(C_arr, S, 2);
        double thr = WaveletFunctionSet.wbmpen(C_arr, S, sigma, 2);
        double[][] wdencmp = WaveletFunctionSet.wdencmp(C_arr, S, 2, thr);

        /**
         *   定义参数
         *   locMaxWin : 局部最大值窗口
         *   xWin, yWin : 伪峰窗口
         *   thres : 阈值
         */
        int locMaxWin = 2;
        int xWin = 1;
        int yWin = 1;
        // With thres 1.2 the first pass keeps round(1.2·N) peaks, e.g. 86 for N 72.
        double thres = 1.2;
        FenleVel_2 fenleVel = new FenleVel_2(wdencmp, locMaxWin, xWin, yWin, thres, N);
        double[][] initRes = fenleVel.initPeakPick();
        return fenleVel.SecPeakPick(initRes);
    }

    public static void main(String[] args) throws IOException {
        String path = "E:\\研究生工作\\WavPeak\\src\\main\\resources\\VRAR_NHSQC.csv";
        float[][]  input = ReadData.readCsv(path);
        List<int[]> res = calculate(input, 72);
        // Prints each peak as [row, column].
        for(int i = 0; i < res.size(); i++) {
            System.out.println(Arrays.toString(res.get(i)));
        }
    }
}
