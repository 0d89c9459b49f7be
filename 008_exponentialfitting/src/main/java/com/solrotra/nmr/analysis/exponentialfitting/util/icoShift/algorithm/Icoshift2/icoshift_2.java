/*
 * Aligns spectra stored as matrix columns, with rows as the signal axis, one row window at a time.
 * Each mode chooses windows, builds a reference with Defref and shifts every column of the window
 * with coshift_2. When target is 4, it shifts again against the mean of the once-aligned window.
 * Results go to cdata, a row copy of the input, and to the indicator array for the mode.
 * Validation failures print a message and return before cdata is rebuilt, so the getters keep an
 * earlier call's results or null.
 */
package com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.algorithm.Icoshift2;

import com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.algorithm.Coshift2.coshift_2;
import com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.algorithm.Others.Defref;
import com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.algorithm.Others.Functions;
import com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.algorithm.Others.PeakPick;

public class icoshift_2 {

    // data，output
    double[][] cdata;
    /**
     * ind：矩阵，索引
     * ind_2,ind_3,ind_4：矩阵，索引
     */
    int[] indicators;
    /**
     * One row of column shifts per equal-sized block in mode 2.
     */
    int[][] indicators_2;
    /**
     * One row per interval in mode 3; the int[] overload fills a single row.
     */
    int[][] indicators_3;
    /**
     * One row per peak-derived interval in mode 4, with zero rows when no peaks are picked.
     */
    int[][] indicators_4;


    //model2
    public void icoshift2(int[] option, double[][] data, int target, int[] inter) {
        icoshiftKeep(option, data, target, inter);
    }


    //model3
    public void icoshift2(int[] option, double[][] data, int target, int[][] inter) {
        icoshiftKeep(option, data, target, inter);
    }



    public double[][] getCdata() {
        return this.cdata;
    }

    public int[] getIndicators() {
        return this.indicators;
    }

    public int[][] getIndicators_2() {
        return this.indicators_2;
    }

    public int[][] getIndicators_3() {
        return this.indicators_3;
    }

    public int[][] getIndicators_4() {
        return this.indicators_4;
    }

    //将数据保存成指定路径文件
    public void saveCdata(String pathName) {
        Functions.saveArray(cdata, pathName);
    }


    //model2  get indicators and cdata
    private void icoshiftKeep(int[] option, double[][] data, int target, int[] inter) {
        if ((option[0] != 1) && (option[0] != 2) && (option[0] != 3) && (option[0] != 4)) {
            System.out.println("illegal input : the value of option(1) must be  1 2 3 or 4");
            return;
        }
        if ((option[1] != 0) && (option[1] != 1)) {
            System.out.println("illegal input : the value of option(3) must be 0 or 1");
            return;
        }
        if ((option[2] != 0) && (option[2] != 1)) {
            System.out.println("illegal input : the value of option(3) must be 0 or 1");
            return;
        }
        // Columns are the spectra and rows the points, so there must be at least as many rows as
        // columns.
        if (data.length < data[0].length) {
            System.out.println("illegal input : the row of data must be greater than the column");
            return;
        }
        if (inter.length == 1) {
            if (Math.abs(inter[0] - Math.round(inter[0])) > 0) {
                System.out.println("not an integer");
                return;
            } else if (inter[0] > data.length / 25) {
                System.out.println("the number of intervals is too large !");
                return;
            }
        } else {
            if (inter.length != 2) {
                System.out.println("illegal input: the data format much be {st, ed} or {n, nlv} or {n} ]");
                return;
            }
        }


        //对应于matlab里面代码：复制数组--Simulation data instead of raw data
        cdata = new double[data.length][data[0].length];

        for (int i = 0; i < data.length; i++) {
            cdata[i] = (data[i]).clone();
        }

        // 核心代码
        // 数组长、宽
        int nv = data.length;
        int ns = data[0].length;

        // 对象
        Defref def = new Defref();
        // One coshift_2 serves every window. Its cseg and ind are read right after each coshift2
        // call because the next call replaces them.
        coshift_2 co2 = new coshift_2();
        PeakPick pick = new PeakPick();


        if (option[0] == 0) {

            // real defref
            //Defref: Real reference for ROIs integration and partial aligning
            double[] ref = def.defref(target, data);

            // shifting
            co2.coshift2(data, ref, option);

            // getCseg，getInd
            cdata = co2.getCseg();
            indicators = co2.getInd();

            // Fully aligning spectra by 3th criterion
            if (target == 4) {
                //Defref: real reference for full alignment
                ref = Functions.getRowMean(cdata);

                //shifting
                co2.coshift2(cdata, ref, option);

                // getCseg，getInd
                cdata = co2.getCseg();
                indicators = co2.getInd();
            }

        }

        else if (option[0] == 1)//Use segments for allignment ['1-2','3-4']
        {
            if (inter.length == 1) {
                System.out.println("the data format much be {st, ed} in this case");
                return;
            }
            //声明一个tdata，并赋值
            double[][] tdata = new double[inter[1] - inter[0] + 1][data[0].length];

            //根据是否表示相邻条的差值

            // do not against the original spectra
            if (option[1] == 0) {
                // inter holds 1-based inclusive bounds, so rows inter[0]-1 to inter[1]-1 are
                // taken: {3, 10} gives 8 rows.
                int count = 0;
                //JAVA 中表示范围，左闭右开JAVA，matlab中左闭右闭
                for (int i = inter[0] - 1; i < inter[1]; i++) {
                    tdata[count] = data[i].clone();
                    count++;
                }
            } else // against the original spectra
            {
                // With option[1] 1, each window row is a row minus the one above it, starting one
                // row lower: 0-based row inter[0] minus row inter[0]-1.
                for (int i = 0; i < inter[1] - inter[0] + 1 ;i++) {
                    for (int j = 0; j < data[0].length; j++) {
                        tdata[i][j] = data[i + inter[0]][j] - data[i + inter[0] -1][j];
                    }
                }

            }
            //对应matlab defref
            // Real reference
            double[] ref = def.defref(target, tdata);

            //对应matlab coshift2
            //shifting.
            co2.coshift2(tdata, ref, option);

            //getcseg  getInd
            //matlab  == tseg t=temporary
            double[][] cseg = co2.getCseg();
            int[] ind = co2.getInd();

            // Fully aligning spectra by 3th criterion

            if (target == 4)
            {
                //defref
                ref = Functions.getRowMean(cseg);

                //shifting
                co2.coshift2(cseg, ref, option);

                //getInd
                ind = co2.getInd();
            }
            // The shifts found on the window are then applied to the full length of each column of
            // data, not only to the window.
            indicators = ind;

            for (int col = 0; col < ns; col++) {
                // Vacated rows keep the initial copy: with 100 rows and a shift of 3, rows 3..99
                // take data rows 0..96 and rows 0..2 stay unchanged.
                if (ind[col] > 0) {
                    for (int i = 0; i < nv - ind[col]; i++) {
                        cdata[ind[col] + i][col] = data[i][col];
                    }
                } else if (ind[col] < 0) {
                    for (int i = 0; i < nv + ind[col]; i++) {
                        cdata[i][col] = data[i - ind[col]][col];
                    }
                }

            }
            return;
        }

        else if (option[0] == 2)
        {

            if (inter.length != 1) {
                System.out.println("the data format much be {n} in this case");
                return;
            }

            indicators_2 = new int[inter[0]][ns];
            // Rows past inter[0]*segsize are never aligned: 103 rows in 4 blocks gives segsize 25,
            // and rows 100..102 keep their copies.
            int segsize = (int) Math.floor(data.length / (double) inter[0]);
            // Allocated once; every block replaces all its rows with fresh clones before aligning.
            double[][] tdata = new double[segsize][data[0].length];


            for (int block = 0; block < inter[0]; block++) {
                int count = 0;

                for (int i = block * segsize + 1 - 1; i < (block + 1) * segsize; i++) {
                    tdata[count] = data[i].clone();
                    count++;
                }

                // Real reference
                double[] ref = def.defref(target, tdata);

                //shifting
                co2.coshift2(tdata, ref, option);

                double[][] cseg = co2.getCseg();
                int[] ind1 = co2.getInd();

                // Fully aligning spectra by 3th criterion
                if (target == 4) {
                    //Real reference
                    ref = Functions.getRowMean(cseg);
                    co2.coshift2(cseg, ref, option);
                    cseg = co2.getCseg();
                    ind1 = co2.getInd();
                }

                count = 0;
                for (int i = block * segsize + 1 - 1; i < (block + 1) * segsize; i++) {
                    // cdata rows now point to cseg's row arrays. coshift2 builds a new cseg on
                    // each call, so later blocks leave them intact.
                    cdata[i] = cseg[count];
                    count++;
                }

                indicators_2[block] = ind1;
            }

            return;


        } else if (option[0] == 3) {

            if (inter.length == 1) {
                System.out.println("the data format much be {st, ed} in this case");
                return;
            }
            int count = 0;

            // Unlike mode 1, only the window's rows are replaced by their aligned versions; rows
            // outside it keep the copy of data.
            indicators_3 = new int[1][ns];
            for (int block = 0; block < 1; block++) {

                double[][] tdata = new double[inter[1] - inter[0] + 1][data[0].length];
                for (int j = inter[0] - 1; j < inter[1]; j++) {
                    tdata[count] = data[j].clone();
                    count++;
                }

                // real reference
                double[] ref = def.defref(target, tdata);

                //shifting
                co2.coshift2(tdata, ref, option);

                // 获取cseg，tind
                double[][] cseg = co2.getCseg();
                int[] ind1 = co2.getInd();

                // Fully aligning spectra by 3th criterion
                if (target == 4) {
                    // real reference
                    ref = Functions.getRowMean(cseg);

                    // shifting
                    co2.coshift2(cseg, ref, option);

                    //获取cseg，tind
                    cseg = co2.getCseg();
                    ind1 = co2.getInd();
                }

                // final matrix
                count = 0;

                for (int j = inter[0] - 1; j < inter[1]; j++) {
                    cdata[j] = cseg[count];
                    count++;
                }

                indicators_3[block] = ind1;
            }
            return;

        } else if (option[0] == 4) {

            // inter[0] is the minimum row gap between flagged picks that closes an interval;
            // inter[1] scales the noise level into the peak threshold.
            if (inter.length != 2 || !((Math.abs(inter[0] - Math.round(inter[0])) <= 0) && inter[0] >= 20 && inter[1] >= 3)) {
                System.out.println("inter(1), inter (2) must be a integer no less than 20 and 3, respectively");
                return;
            }

            // Noise comes from column 0 only, over two consecutive windows of round(nv/16) rows.
            // With 160 rows, nvl is 10, using rows 0..9 and 10..19, and the smaller standard
            // deviation is kept.
            int nvl = (int) Math.round(nv / 16.0);

            double[] datanvlone = new double[nvl];
            int count = 0;

            for (int i = 0; i < nvl; i++) {
                datanvlone[i] = data[i][0];
            }

            double[] datanvltwo = new double[nvl];
            for (int i = nvl; i < 2 * nvl; i++) {
                datanvltwo[count] = data[i][0];
                count++;
            }

            // 噪声水平：前两段数据标准差的较小值
            double nol = Math.min(Functions.getVectorStd(datanvlone), Functions.getVectorStd(datanvltwo));
            // The threshold is inter[1] times the noise. Column 0 of each pick is used as a row
            // position and column 2 as a flag.
            double[][] pl = pick.peakPick(Functions.getRowMean(data), inter[1] * nol);
            if (pl.length == 0) {
                indicators_4 = new int[0][ns];
                return;
            }


            // The first position moves 10 rows earlier and the last 10 rows later, but only when
            // the result stays inside the data.
            if (pl[0][0] - 10 > 0) {
                pl[0][0] = pl[0][0] - 10;
            }
            if (pl[pl.length - 1][0] + 10 < nv) {
                pl[pl.length - 1][0] = pl[pl.length - 1][0] + 10;
            }

            //先实例化，再更改
            double[][] inter2 = new double[pl.length][2];
            int acm = 0;
            int wz = 0;
            for (int j = 0; j < pl.length; j++) {
                if (pl[j][2] == 2) {
                    // An interval closes when a flagged pick is at least inter[0] rows past the
                    // previous flagged one. It starts at the previous interval's end, or at the
                    // first pick, and ends at the rounded midpoint of the two picks. Example:
                    // first pick 50, flagged picks at 100 and 140, inter[0] 20 give [50, 120]. A
                    // further flagged pick at 150 is only 10 rows on, so it only becomes the new
                    // wz.
                    if (wz > 0 && pl[j][0] - wz >= inter[0]) {
                        acm++;
                        if (acm - 1 == 0) {
                            inter2[acm - 1][0] = pl[0][0];
                        } else {
                            inter2[acm - 1][0] = inter2[acm - 2][1];
                        }
                        inter2[acm - 1][1] = Math.round((pl[j][0] + wz) * 0.5);
                    }
                    wz = (int) pl[j][0];
                } else if (j == pl.length - 1) {
                    // When the last pick is not flagged, a final interval runs from the previous
                    // end, or from the first pick if none was made before it, to its position.
                    acm++;
                    inter2[acm - 1][0] = acm > 1 ? inter2[acm - 2][1] : pl[0][0];
                    inter2[acm - 1][1] = pl[pl.length - 1][0];
                }
            }

            //切割一次-double数组
            double[][] inter2New = new double[acm][inter2[0].length];

            // Keeps the acm filled intervals out of one slot per pick. With none, the block loop
            // is skipped and indicators_4 has zero rows.
            System.arraycopy(inter2, 0, inter2New, 0, acm);


            indicators_4 = new int[inter2New.length][ns];
            for (int block = 0; block < inter2New.length; block++) {

                //this is matlab  size()
                double[][] tdata = new double[(int) (inter2New[block][1] - inter2New[block][0]) + 1][data[0].length];

                count = 0;
                //对应matlab
                for (int j = (int) inter2New[block][0] - 1; j < inter2New[block][1]; j++) {
                    tdata[count] = data[j];
                    count++;
                }

                //Real reference
                double[] ref = def.defref(target, tdata);
                // shifting
                co2.coshift2(tdata, ref, option);

                //获取cseg，tind
                double[][] cseg = co2.getCseg();
                int[] ind1 = co2.getInd();


                // Fully aligning spectra by 3th criterion
                if (target == 4) {
                    //real reference
                    ref = Functions.getRowMean(cseg);
                    //shifting
                    co2.coshift2(cseg, ref, option);

                    //获取cseg，tind
                    cseg = co2.getCseg();
                    ind1 = co2.getInd();
                }


                //final matrix

                count = 0;
                // inter2 holds the same bounds as inter2New for these blocks. Consecutive
                // intervals share their boundary row, and the later block writes it last.
                for (int j = (int) inter2[block][0] - 1; j < inter2[block][1]; j++) {
                    cdata[j] = cseg[count];
                    count++;
                }

                indicators_4[block] = ind1;

            }
            return;

        }

    }

    //model 3
    private void icoshiftKeep(int[] option, double[][] data, int target, int[][] inter) {
        if ((option[1] != 0) && (option[1] != 1)) {
            System.out.println("illegal input : the value of option(3) must be 0 or 1");
            return;
        }
        if ((option[2] != 0) && (option[2] != 1)) {
            System.out.println("illegal input : the value of option(3) must be 0 or 1");
            return;
        }
        if (data.length < data[0].length) {
            System.out.println("illegal input : the row of data must be greater than the column");
            return;
        }
        // At least two intervals are required, and only the first pair's length is checked.
        if (!((inter.length >= 2) && (inter[0].length == 2))) {
            System.out.println("illegal input: the data format much be [1start 1end; 2start 2end;……]");
            return;
        }

        //复制数组
        cdata = new double[data.length][data[0].length];
        for (int i = 0; i < data.length; i++) {
            cdata[i] = data[i].clone();
        }

        int ns = data[0].length;

        //Iterative shift correction of the data by a partial alignment procedure

        Defref def = new Defref();
        coshift_2 co2 = new coshift_2();

        // Only mode 3 is handled here. Each 1-based inclusive [start, end] pair is aligned on its
        // own from the original data, and where intervals overlap, the later one's aligned rows
        // end up in cdata.
        if (option[0] == 3) {
            indicators_3 = new int[inter.length][ns];
            for (int block = 0; block < inter.length; block++) {
                int count = 0;
                double[][] tdata = new double[inter[block][1] - inter[block][0] + 1][data[0].length];

                for (int j = inter[block][0] - 1; j < inter[block][1]; j++) {
                    tdata[count] = data[j].clone();
                    count++;
                }

                // Real reference
                double[] ref = def.defref(target, tdata);

                //shifting
                co2.coshift2(tdata, ref, option);

                //获取cseg tind
                double[][] cseg = co2.getCseg();
                int[] ind1 = co2.getInd();


                // Fully aligning spectra by 3th criterion
                if (target == 4) {
                    // real reference
                    ref = Functions.getRowMean(cseg);

                    // shifting
                    co2.coshift2(cseg, ref, option);

                    //获取cseg tind
                    cseg = co2.getCseg();
                    ind1 = co2.getInd();
                }


                // final matrix
                count = 0;
                for (int j = inter[block][0] - 1; j < inter[block][1]; j++) {
                    // Rows are cloned, so cdata shares no arrays with coshift_2's output.
                    cdata[j] = cseg[count].clone();
                    count++;
                }

                indicators_3[block] = ind1;

            }
            return;

        } else {
            System.out.println("when option(1)=3,align the whole spectra according to the manually defined intervals");
            return;
        }


    }

}
