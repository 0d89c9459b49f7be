/*
 * Finds peaks in a 2-D grid of values by a local-maximum search. initPeakPick scans each interior
 * cell whose full (2·locMaxWin+1)-square window fits inside the grid and keeps the cells that no
 * neighbour exceeds. For each one it records the differences to the cells above and to the left
 * plus a window sum, and returns the round(thres·N) entries with the largest sums. SecPeakPick
 * takes that result, derives new xWin and yWin from the mean differences, overwrites the fields,
 * rescans the grid with the same test and returns the {row, column} of every local maximum.
 * subMatrix supplies the clipped windows for both scans.
 */
package FenleVel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FenleVel_2 {
    /**
     * Grid scanned by both passes; it is only read, never written.
     */
    private double[][] vData;
    /**
     * Half-width of the square window for the local-maximum test; with 2 a cell is compared
     * against the 5×5 block around it.
     */
    private int locMaxWin;
    /**
     * xWin is the row half-width and yWin the column half-width of the block summed as a peak's
     * volume; SecPeakPick replaces both.
     */
    private int xWin;
    private int yWin;
    /**
     * thres*N, rounded, gives how many peaks initPeakPick returns.
     */
    private double thres;
    private int N;

    public FenleVel_2() {};
    public FenleVel_2(double[][] data, int locMaxWin, int xWin, int yWin, double thres, int N) {
        vData = data;
        this.locMaxWin = locMaxWin;
        this.xWin = xWin;
        this.yWin = yWin;
        this.thres = thres;
        this.N = N;
    }


    /***
     * 初步的局部最大值寻峰，找到thres * N个局部最大值点，后续在此基础上进一步找峰
     * @return
     */
    public double[][] initPeakPick() {
        int countPeak = 0;
        List<double[]> firstMat = new ArrayList<>();

        for(int i = 0; i < vData.length; i++) {
            for(int j = 0; j < vData[0].length; j++) {
                // The bounds reduce to i-locMaxWin..i+locMaxWin and j-locMaxWin..j+locMaxWin,
                // clipped to the grid; subMatrix copies, so the 0/1 overwrite below leaves vData
                // unchanged.
                double[][] regionMax = subMatrix(vData, Math.max(1,i-locMaxWin+1) - 1, Math.min(i+locMaxWin+1,vData.length) - 1, Math.max(1,j-locMaxWin+1) - 1, Math.min(j+locMaxWin+1,vData[0].length) - 1);
                double[][] regionVol = subMatrix(vData, Math.max(1,i-xWin+1) - 1, Math.min(i+xWin+1,vData.length) - 1, Math.max(1,j-yWin+1) - 1, Math.min(j+yWin+1,vData[0].length) - 1);
                double sum = 0;
                for(int k = 0; k < regionMax.length; k++) {
                    for(int z = 0; z < regionMax[0].length; z++) {
                        // Marks only cells strictly greater than the centre, so sum stays 0 when
                        // the centre ties or beats its whole window.
                        if(regionMax[k][z] > vData[i][j]) regionMax[k][z] = 1;
                        else regionMax[k][z] = 0;
                        sum += regionMax[k][z];
                    }
                }
                double[] DiffAndVol = new double[3];
                // The two range checks hold only when the full window fits, i.e. locMaxWin <= i <=
                // rows-locMaxWin-1 (2..7 for 10 rows and locMaxWin 2), and likewise for j; with
                // locMaxWin >= 1 this keeps i-1 and j-1 valid below.
                if(sum == 0 && (Math.min(i+locMaxWin+1,vData.length) - Math.max(1,i-locMaxWin+1) - 2*locMaxWin == 0) && (Math.min(j+locMaxWin+1,vData[0].length) - Math.max(1,j-locMaxWin+1) == 2*locMaxWin)) {

                    // Each entry is [difference to the cell above, difference to the cell on the
                    // left, volume].
                    DiffAndVol[0] = vData[i][j] - vData[i-1][j];
                    DiffAndVol[1] = vData[i][j] - vData[i][j-1];
                    double sumVol = 0.0;
                    for(int r = 0; r < regionVol.length; r++) {
                        for(int c = 0; c < regionVol[0].length; c++) {
                            sumVol += regionVol[r][c];
                        }
                    }
                    DiffAndVol[2] = sumVol;
                    firstMat.add(DiffAndVol);
                    countPeak++;
                }
            }
        }

        // Ascending by volume, so the largest volumes end up last.
        Collections.sort(firstMat, new Comparator<double[]>() {
            @Override
            public int compare(double[] o1, double[] o2) {
                return Double.compare(o1[2], o2[2]);
            }
        });

        // With thres 1.2 and N 72 this is round(86.4)=86 rows; the loop copies the last 86 sorted
        // entries (indices 14..99 when 100 peaks were found), so at least that many peaks are
        // needed.
        double[][] temp = new double[(int) Math.round(thres * N)][3];
        for(int i = 0; i < temp.length; i++) {
            temp[i] = firstMat.get(i+countPeak-(int) Math.round(thres * N));
        }

        return temp;
    }

    /***
     * 在初步的局部最大值的结果上进一步找峰
     * @param firstInitRes
     * @return
     */
    public List<int[]> SecPeakPick(double[][] firstInitRes) {
        // 定义xWin和yWin的步骤
        double xMean = ColMean(firstInitRes, 0);
        double yMean = ColMean(firstInitRes, 1);
        double MaxMean = Math.max(xMean, yMean);
        // Each half-width is the larger mean divided by that axis's mean, rounded; e.g. xMean 4
        // and yMean 2 give xWin 1 and yWin 2. These overwrite the fields for every later scan.
        xWin = (int) Math.round(MaxMean / xMean);
        yWin = (int) Math.round(MaxMean / yMean);

        int countPeak = 0;
        List<double[]> temp = new ArrayList<>();
        List<Double> volume = new ArrayList<>();
        List<int[]> peakInd = new ArrayList<>();
        for(int i = 0; i < vData.length; i++) {
            for(int j = 0; j < vData[0].length; j++) {
                double[][] regionMax = subMatrix(vData, Math.max(1,i-locMaxWin+1) - 1, Math.min(i+locMaxWin+1,vData.length) - 1, Math.max(1,j-locMaxWin+1) - 1, Math.min(j+locMaxWin+1,vData[0].length) - 1);
                double[][] regionVol = subMatrix(vData, Math.max(1,i-xWin+1) - 1, Math.min(i+xWin+1,vData.length) - 1, Math.max(1,j-yWin+1) - 1, Math.min(j+yWin+1,vData[0].length) - 1);
                double sum = 0;
                for(int k = 0; k < regionMax.length; k++) {
                    for(int z = 0; z < regionMax[0].length; z++) {
                        if(regionMax[k][z] > vData[i][j]) regionMax[k][z] = 1;
                        else regionMax[k][z] = 0;
                        sum += regionMax[k][z];
                    }
                }
                // Same full-window local-maximum test as initPeakPick; matching cells are appended
                // to peakInd in row-major scan order.
                if(sum == 0 && (Math.min(i+locMaxWin+1,vData.length) - Math.max(1,i-locMaxWin+1) - 2*locMaxWin == 0) && (Math.min(j+locMaxWin+1,vData[0].length) - Math.max(1,j-locMaxWin+1) == 2*locMaxWin)) {
                    int[] index = {i, j};
                    peakInd.add(index);
                    double[] diff = {vData[i][j] - vData[i-1][j], vData[i][j] - vData[i][j-1]};
                    double sumVol = 0.0;
                    for(int r = 0; r < regionVol.length; r++) {
                        for(int c = 0; c < regionVol[0].length; c++) {
                            sumVol += regionVol[r][c];
                        }
                    }
                    volume.add(sumVol);
                    countPeak++;
                }
            }
        }
        return peakInd;
    }

    /***
     * 计算二维矩阵某一列的均值
     * @param input 输入二维矩阵
     * @param index 要计算的矩阵的列
     * @return
     */
    public static double ColMean(double[][] input,int index) {
        double sum = 0.0;
        for(int i = 0; i < input.length; i++) {
            sum += input[i][index];
        }
        // An empty input gives 0.0/0, i.e. NaN.
        return sum / input.length;
    }

    /***
     * 矩阵截取
     * @param Data 输入矩阵
     * @param rowStart 起始行，下标从0开始
     * @param rowEnd 终止行，下标从0开始
     * @param colStart 起始列，下标从0开始
     * @param colEnd 终止列，下标从0开始
     * @return
     */
    public static double[][] subMatrix(double[][] Data, int rowStart, int rowEnd, int colStart, int colEnd) {
        // Both bounds are inclusive, so rows 3..7 give 5 rows; every bound must lie inside Data.
        double[][] output = new double[rowEnd - rowStart + 1][colEnd - colStart + 1];
        for(int i = 0; i < output.length; i++) {
            for(int j = 0; j < output[0].length; j++) {
                output[i][j] = Data[rowStart+i][colStart+j];
            }
        }
        return output;
    }


    public static void main(String[] args) throws Exception {
    }
}
