/*
 * Detects peaks in a one-dimensional signal and describes each one as a Lorentzian component.
 * GSDAlg estimates the noise level and line widths, builds a two-column series with SgaAlg, and
 * picks peaks using thresholds scaled by that series' own noise. It can optionally repeat the
 * search on negated data and merge both peak lists by position. Each peak is then turned into an
 * [amplitude, width, centre] row, either directly or through segment fitting followed by a noise
 * cut. getFitData rebuilds a curve by summing those components, and main runs both on file data
 * and prints the curve and the elapsed time.
 */
package GSD;

import Common.CommonFunc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.util.FastMath;

public class GSD_2 {


    /**
     * 方法描述 :   GSD算法实现
     *
     * @methodName GSDAlg
     * @param: input 原始数据
     * @param: option 算法参数选择
     * @param: thresold 特征阈值门限
     * @return: java.util.List<[hight,lw,location,-1(LowIntensity)]>
     * @return: 返回GSD算法识别到的特征列表
     */
    public static List<float[][]> GSDAlg(float[] input, int[] option, float thresold) {

        // option is read at indexes 0 to 4, so it needs at least five entries. Index 0 picks the
        // fitting mode, index 1 equal to 1 selects sga5, and index 2 equal to 1 adds the
        // negative-peak search. Index 3 is passed to peakpick012 and is also the multiple of nol
        // used in the amplitude cut. Index 4 scales the peak thresholds.
        double[] x = new double[input.length];
        for (int i = 0; i < input.length; i++) {
            x[i] = input[i];
        }

        int siz = x.length;

        //算法初始化
        //噪声估计
        double nol = CommonFunc.noisedEst(x.clone());
        // Index 0 is used as hw and index 1 as mihw. Both are later truncated toward zero by int
        // casts, so 3.8 becomes 3.
        double[] LineWidVal = CommonFunc.EstLineWidth(x.clone(), nol, siz);
        //Line width Value
        double hw = LineWidVal[0];
        //Min line wid Value
        double mihw = LineWidVal[1];

        //参数函数
        double[][] ds;
        //转换输入
        double[][] x_col = new double[x.length][1];
        for (int i = 0; i < x.length; i++) {
            x_col[i][0] = x[i];
        }

        // Only this branch passes the extra threshold of 0.1, to sga5.
        if (option[1] == 1) {
            double thd = 0.1;
            ds = SgaAlg.sga5(x_col, (int) mihw, nol, thd);
        } else {
            ds = SgaAlg.sga(x_col, (int) mihw, nol);
        }

        //计算一阶和二阶噪声阈值
        double[] ds1st = new double[ds.length];
        double[] ds2nd = new double[ds.length];

        for (int i = 0; i < ds.length; i++) {
            ds1st[i] = ds[i][0];
            ds2nd[i] = ds[i][1];
        }
        double nol1st = CommonFunc.noisedEst(ds1st.clone());
        double nol2nd = CommonFunc.noisedEst(ds2nd.clone());
        //一阶和二阶的噪声
        double std1 = nol1st;
        double std2 = nol2nd;

        // The thresholds are option[4]·std/3, so option[4] = 5 and std1 = 0.6 give a first-order
        // threshold of 1.0.
        double[][] peak1 = peakAndOptimFunc.peakpick012(ds, x, nol, (int) hw,
                (int) mihw, siz,
                option[4] * std1 / 3, option[4] * std2 / 3, option[3]);

        //定义稀疏特征列表
        double[][] pkList;
        //是否进行负特征寻峰
        if (option[2] == 1) {
            //寻峰高能阶维度取反以进行峰特征提取
            double[][] dsNeg = ds.clone();
            // clone() copies only the outer array, so this loop also negates the rows of ds
            // itself. ds is not read again below.
            for (int i = 0; i < dsNeg.length; i++) {
                for (int j = 0; j < dsNeg[0].length; j++) {
                    dsNeg[i][j] = -dsNeg[i][j];
                }
            }

            //基准轴取反以进行峰特征提取
            double[] xNeg = Arrays.stream(x.clone()).map(v -> -v).toArray();

            //寻峰函数起作用
            double[][] peak2 = peakAndOptimFunc.peakpick012(dsNeg, xNeg, nol, (int) LineWidVal[0],
                    (int) LineWidVal[1], siz, option[4] * std1 / 3,
                    option[4] * std2 / 3, option[3]);

            //peak2列表与peak1列表整合
            if (peak2.length == 0) {
                // With no negative peaks, every row is marked +1 in column 4.
                pkList = new double[peak1.length][5];
                for (int i = 0; i < peak1.length; i++) {
                    for (int k = 0; k < 5; k++) {
                        if (k != 4) {
                            pkList[i][k] = peak1[i][k];
                        } else {
                            pkList[i][k] = 1;
                        }
                    }
                }
            } else {
                //由于peak1,peak2内的位置参数是从小到大排列的，
                //因此这里采用类归并排序方法合成pkList列表
                int acm = 0;
                int acm2 = 0;
                // Worked merge: peak1 positions [3, 10] and peak2 [5]. At i = 0, 3 ≤ 5 takes
                // peak1. At i = 1, 10 > 5 takes peak2, which is then exhausted, so peak1's
                // remaining row is copied and the loop ends. The result is 3(+1), 5(−1), 10(+1).
                int zs = peak1.length + peak2.length;
                pkList = new double[zs][5];

                for (int i = 0; i < pkList.length; i++) {
                    for (int j = 0; j < pkList[0].length; j++) {
                        pkList[i][j] = 0;
                    }
                }

                for (int i = 0; i < zs; i++) {
                    // Equal positions go to peak1 first. When peak1 is empty the test fails at
                    // once and only peak2 rows are taken.
                    if (acm < peak1.length && peak1[acm][0] <= peak2[acm2][0]) {
                        //对应k列
                        for (int k = 0; k < 5; k++) {
                            if (k != 4) {
                                pkList[i][k] = peak1[acm][k];
                            } else {
                                pkList[i][k] = 1;
                            }
                        }
                        acm++;

                        // Once peak1 runs out, the remaining zs−i−1 rows all come from peak2,
                        // marked −1. The break stops the outer loop from indexing past either
                        // list.
                        if (acm >= peak1.length) {
                            //peak1先合成完成
                            for (int k = 0; k < zs - i - 1; k++) {
                                for (int z = 0; z < 5; z++) {
                                    if (z != 4) {
                                        pkList[i + 1 + k][z] = peak2[acm2 + k][z];
                                    } else {
                                        pkList[i + 1 + k][z] = -1;
                                    }
                                }
                            }
                            break;
                        }
                    } else {
                        for (int k = 0; k < 5; k++) {
                            if (k != 4) {
                                pkList[i][k] = peak2[acm2][k];
                            } else {
                                pkList[i][k] = -1;
                            }
                        }
                        acm2++;

                        // The mirror case: the remaining rows come from peak1 starting at acm,
                        // marked +1.
                        if (acm2 >= peak2.length) {
                            //peak2先合成完成
                            for (int k = 0; k < zs - 1 - i; k++) {
                                for (int z = 0; z < 5; z++) {
                                    if (z != 4) {
                                        pkList[i + 1 + k][z] = peak1[acm + k][z];
                                    } else {
                                        pkList[i + 1 + k][z] = 1;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }

        } else {
            // Without the negative search, the rows are peak1 alone, marked +1.
            pkList = new double[peak1.length][5];
            for (int i = 0; i < peak1.length; i++) {
                for (int k = 0; k < 5; k++) {
                    if (k != 4) {
                        pkList[i][k] = peak1[i][k];
                    } else {
                        pkList[i][k] = 1;
                    }
                }
            }
        }

        // For any option[0] other than 0, 1 or 2, fitpk keeps the pkList rows with their five
        // columns.
        double[][] fitpk = pkList.clone();

        if (option[0] == 2) {
            double[][] aa1 = SegFitFunc.segfit(pkList, x, nol, (int) mihw);
            double[][] aa = aa1.clone();
            fitpk = aa.clone();
        } else if (option[0] == 0 || option[0] == 1) {
            // Each row becomes [column 2 × sign, column 1, column 0], which getFitData reads as
            // amplitude, width and centre. Negative peaks therefore get a negative amplitude.
            fitpk = new double[pkList.length][3];
            for (int i = 0; i < pkList.length; i++) {
                //对应位置2
                fitpk[i][0] = pkList[i][2] * pkList[i][4];
                //对应线宽1
                fitpk[i][1] = pkList[i][1];
                //对应中心位置0
                fitpk[i][2] = pkList[i][0];
            }
        }

        // Rows are compacted in place. acm counts the dropped rows, so the write index i−acm never
        // passes the read index. For example, amplitudes [8, 2, 9] with option[3]·nol = 5 keep
        // rows 8 and 9.
        if (option[0] == 2) {
            double[][] fitpk2 = fitpk.clone();
            double[][] pkList2 = pkList.clone();
            int acm = 0;
            for (int i = 0; i < fitpk.length; i++) {
                // The comparison is strict, so an amplitude exactly equal to option[3]·nol is
                // dropped.
                if (FastMath.abs(fitpk[i][0]) > option[3] * nol) {
                    for (int j = 0; j < fitpk[0].length; j++) {
                        fitpk2[i - acm][j] = fitpk[i][j];
                    }
                    for (int j = 0; j < pkList[0].length; j++) {
                        pkList2[i - acm][j] = pkList[i][j];
                    }
                } else {
                    acm = acm + 1;
                }
            }
            fitpk = new double[fitpk2.length - acm][3];
            // The column count is guarded because pkList may be empty, and pkList[0] would then
            // throw.
            pkList = new double[pkList2.length - acm][pkList.length == 0 ? 0 : pkList[0].length];
            for (int i = 0; i < fitpk.length; i++) {
                for (int j = 0; j < fitpk[0].length; j++) {
                    fitpk[i][j] = fitpk2[i][j];
                }
                for (int j = 0; j < pkList[0].length; j++) {
                    pkList[i][j] = pkList2[i][j];
                }

            }
        }

        // Empty lists produce zero-column arrays instead of indexing row 0.
        float[][] peakResult = new float[pkList.length][pkList.length == 0 ? 0 : pkList[0].length];
        float[][] fittingResult = new float[fitpk.length][fitpk.length == 0 ? 0 : fitpk[0].length];

        for (int i = 0; i < peakResult.length; i++) {
            for (int j = 0; j < peakResult[0].length; j++) {
                peakResult[i][j] = (float) pkList[i][j];
            }
        }
        for (int i = 0; i < fittingResult.length; i++) {
            for (int j = 0; j < fittingResult[0].length; j++) {
                fittingResult[i][j] = (float) fitpk[i][j];
            }
        }

        // Index 0 holds the peak rows and index 1 the fitted rows that getFitData expects.
        List<float[][]> Result = new ArrayList<>();
        Result.add(0, peakResult);
        Result.add(1, fittingResult);
        return Result;
    }


    /**
     * Evaluates the sum of all components at integer positions 0 to N−1. Each fitpk row needs at
     * least three entries, and an empty fitpk gives all zeros.
     */
    public static float[] getFitData(int N, float[][] fitpk) {
        float[] yy = new float[N];
        float[] xx = new float[N];
        for (int i = 0; i < N; i++) {
            xx[i] = i;
            yy[i] = 0;
        }
        for (int i = 0; i < fitpk.length; i++) {
            for (int j = 0; j < yy.length; j++) {
                // This adds fitpk[i][0]·w²/(4(x−centre)²+w²). For example, amplitude 10, width 2
                // and centre 5 contribute 10 at x = 5 and 5 at x = 4 or x = 6.
                yy[j] = (float) (yy[j] + (fitpk[i][0] * (Math.pow(fitpk[i][1], 2))
                        / (4 * Math.pow((xx[j] - fitpk[i][2]), 2) + Math.pow(fitpk[i][1], 2))));
            }
        }
        return yy;
    }


    /**
     * Behaves the same as the reader in multilorzdFit. It returns null for a missing file or a
     * read error, and joins lines without separators.
     */
    public static String readTxt(String txtPath) {
        File file = new File(txtPath);
        if (file.isFile() && file.exists()) {
            try (FileInputStream fileInputStream = new FileInputStream(file);
                 InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                 BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                StringBuffer sb = new StringBuffer();
                String text = null;
                while ((text = bufferedReader.readLine()) != null) {
                    sb.append(text);
                }
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public static void main(String[] args) {
        String s0 = readTxt("E:\\java\\GSD\\src\\main\\resources\\data163.txt");
        // Splits on two spaces and skips index 0, as in multilorzdFit.main.
        String[] split0 = s0.split("  ");
        float[] x0 = new float[split0.length - 1];
        for (int i = 0; i < x0.length; i++) {
            x0[i] = Float.valueOf(split0[i + 1]);
        }

        // These settings use direct conversion, sga, no negative search, 5 for option[3], and
        // thresholds of 5·std/3.
        int[] option0 = {0, 0, 0, 5, 5};

        // The measured time covers GSDAlg, getFitData and printing the curve.
        long start = System.currentTimeMillis();

        List list = GSDAlg(x0,option0,1000000);
        // Index 1 of the returned list holds the fitted [amplitude, width, centre] rows.
        float[] fitData = getFitData(x0.length,(float[][])list.get(1));
        System.out.println(Arrays.toString(fitData));
        long end = System.currentTimeMillis();
        System.out.println(end - start);

    }

}
