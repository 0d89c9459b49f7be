/*
 * Aligns spectra stored as columns of a points-by-samples matrix, over one interval, over equal
 * segments, over listed intervals or over intervals derived from detected peaks. Each mode copies
 * an interval's rows into tdata, picks a reference with Defref and shifts each column with
 * coshift_2. When target is 4, it repeats the alignment against the mean of the aligned rows, then
 * writes the result into cdata. cdata starts as a row copy of data, so rows outside every interval
 * keep their input values. Invalid input prints a message and returns null, and each mode records
 * its shifts in its own indicator field.
 */
package com.solrotra.nmr.algorithm.icoshift;

public class icoshift_2 {
    /**
     * Result of the last call; icoshift2 and getCdata return this same array.
     */
    double[][] cdata;
    int[] indicators;
    /**
     * One row of column shifts per equal segment in mode 2.
     */
    int[][] indicators_2;
    /**
     * One row of column shifts per interval in mode 3.
     */
    int[][] indicators_3;
    /**
     * One row of column shifts per peak-derived interval in mode 4; it has zero rows when no
     * interval is found.
     */
    int[][] indicators_4;

    public double[][] icoshift2(int[] option, double[][] data, int target, int[] inter){
        return icoshiftKeep(option, data, target, inter);
    }
    /**
     * Overload for a list of {start, end} row pairs; it accepts only mode 3.
     */
    public double[][] icoshift2(int[] option, double[][] data, int target, int[][] inter){
        return icoshiftKeep(option, data, target, inter);
    }

    public double[][] getCdata() {
        return cdata;
    }

    public int[] getIndicators() {
        return indicators;
    }

    public int[][] getIndicators_2() {
        return indicators_2;
    }

    public int[][] getIndicators_3() {
        return indicators_3;
    }

    public int[][] getIndicators_4() {
        return indicators_4;
    }

    public void saveCdata(String pathName){
        Functions.saveArray(cdata,pathName);
    }
    /**
     * 变量名inter
     * r 0：全部对齐，1：间隔比例对齐，2：间隔对齐，3：局部对齐，4：自动对齐    1*1 Rounding method
     * Booleans [align, scale, pad] %三个都必须传
     * inter的有改动，原函数可以设置不定数目的起始区间，该方法目前从系统角度简化成可以设置4种形式 double[] double[][]
     */
    private double[][] icoshiftKeep(int[] option, double[][] data, int target, int[] inter){
        // option[0] selects the mode, option[1] chooses between raw rows and row differences in
        // mode 1, and option[2] is the pad mode passed on to coshift_2.
        if(option[0] != 1 && option[0] != 2 &&option[0] != 3 && option[0] != 4){
            System.out.println("illegal input : the value of option(1) must be  1 2 3 or 4");
            return null;
        }
        if(option[1] != 0 && option[1] != 1){
            System.out.println("illegal input : the value of option(3) must be 0 or 1");
            return null;
        }
        if(option[2] != 0 && option[2] != 1){
            System.out.println("illegal input : the value of option(3) must be 0 or 1");
            return null;
        }
        // Rows are points and columns are samples, so the matrix must have at least as many rows
        // as columns.
        if(data.length < data[0].length){
            System.out.println("illegal input : the row of data must be greater than the column");
            return null;
        }
        if(inter.length == 1){
            if(Math.abs(inter[0]-Math.round(inter[0])) > 0){
                System.out.println("not an integer");
                return null;
            }
            // Integer division caps the segment count; for example, 1000 rows allow at most 40
            // segments.
            if(inter[0] > data.length/25){
                System.out.println("the number of intervals is too large !");
                return null;
            }
        }else if(inter.length == 2){
        }else{
            System.out.println("illegal input: the data format much be {st, ed} or {n, nlv} or {n} ]");
            return null;
        }

        //初始化cdata全部元素
        cdata = new double[data.length][data[0].length];
        for(int i = 0; i < data.length; i++){
            cdata[i] = data[i].clone();
        }

        //行列数
        int nv = data.length;
        int ns = data[0].length;

        Defref def = new Defref();
        coshift_2 co2 = new coshift_2();
        PeakPick pick = new PeakPick();


        if (option[0] == 0){  //朝着全局状态对齐.
            double[] ref = def.defref(target, data);   //选择参考谱
            //对整体进行similarity maximization alignment
            co2.coshift2(data, ref, option);
            cdata = co2.getCseg();
            indicators = co2.getInd();
            if(target == 4){//如果是MEDIAN all
                //根据对齐后结果再次计算
                ref = Functions.getRowMean(cdata);
                co2.coshift2(cdata, ref, option);
                cdata = co2.getCseg();
                indicators = co2.getInd();
            }
        }else if(option[0] == 1){   //按inter间隔对齐
            if(inter.length == 1){
                System.out.println("the data format much be {st, ed} in this case");
                return null;
            }
            // {st, ed} are 1-based and inclusive, so st 3 and ed 5 give 3 rows.
            double[][] tdata = new double[inter[1] - inter[0] + 1][data[0].length];
            if(option[1] == 0) {
                int count = 0;
                for(int i = inter[0] - 1; i < inter[1]; i++){
                    tdata[count] = data[i].clone();
                    count++;
                }
            }else{
                // Row differences: for st 3 and ed 5 the rows are data[3]-data[2], data[4]-data[3]
                // and data[5]-data[4], so ed must be below the row count.
                for(int i = 0; i < inter[1] - inter[0] + 1; i++)
                    for(int j = 0; j < data[0].length; j++){
                        tdata[i][j] = data[i + inter[0]][j] - data[i + inter[0] - 1][j];
                    }
            }

            /**********开始匹配*********/
            double[] ref = def.defref(target, tdata);
            co2.coshift2(tdata, ref, option);

            double[][] cseg = co2.getCseg();
            int[] ind = co2.getInd();

            if(target == 4){ //如果target==4，即 MEDIANall
                //根据对齐后结果再次计算
                ref = Functions.getRowMean(cseg);
                co2.coshift2(cseg, ref, option);
                // With target 4, only the second pass's shifts are kept, measured against the
                // once-aligned segment.
                ind = co2.getInd();
            }

            //按照ind的数值对cdata相应的列区间进行移位
            for(int col = 0; col < ns; col++){
                if(ind[col] > 0){
                    for(int i = 0; i < nv - ind[col]; i++){
                        cdata[ind[col]+i][col] = data[i][col];
                    }
                }else if(ind[col] < 0){
                    for(int i = 0; i < nv + ind[col]; i++){
                        cdata[i][col] = data[i-ind[col]][col];
                    }
                }
            }
        }else if(option[0] == 2){   //按inter平均切割区间对齐
            if(inter.length != 1){
                System.out.println("the data format much be {n} in this case");
                return null;
            }
            indicators_2 = new int[inter[0]][ns];
            // With 1003 rows and 10 segments, each segment has 100 rows and rows 1000..1002 stay
            // unaligned.
            int segsize = (int)Math.floor((double)data.length/inter[0]);   //每个区间的大小
            // tdata is reused for every segment, and its rows are replaced by fresh clones each
            // time.
            double [][] tdata = new double[segsize][data[0].length];    //矩阵大小
            for(int ii = 0; ii < inter[0]; ii++){
                int count = 0;
                for(int i = ii * segsize + 1 - 1; i < (ii + 1) * segsize; i++){
                    tdata[count] = data[i].clone();
                    count++;
                }
                //对数据块分别对齐
                double[] ref = def.defref(target, tdata);   //选择参考谱
                //对整体进行similarity maximization alignment
                co2.coshift2(tdata, ref, option);
                double[][] cseg = co2.getCseg();
                int[] ind1 = co2.getInd();

                if(target == 4){
                    //根据对齐后结果再次计算
                    ref = Functions.getRowMean(cseg);
                    co2.coshift2(cseg, ref, option);
                    cseg = co2.getCseg();
                    ind1 = co2.getInd();
                }
                count = 0;
                //把对齐后的数据拷贝到cdata中
                for(int i = ii * segsize + 1 - 1; i < (ii + 1) * segsize; i++){
                    // Each coshift2 call builds a new cseg, so its rows can be stored directly
                    // without the next segment overwriting them.
                    cdata[i] = cseg[count];
                    count++;
                }
                indicators_2[ii] = ind1;
            }
        }else if(option[0] == 3) {   //按inter间隔对齐
            if(inter.length == 1){
                System.out.println("the data format much be {st, ed} in this case");
                return null;
            }
            int count = 0;
            indicators_3 = new int [1][ns];
            // Runs once, because the int[] form carries only one interval.
            for(int ii = 0; ii < 1; ii++){
                double[][] tdata = new double[inter[1] - inter[0] + 1][data[0].length];
                for(int j = inter[0] - 1; j < inter[1]; j++){
                    tdata[count] = data[j].clone();
                    count++;
                }

                //对该区间内数据做alignment
                double[] ref = def.defref(target, tdata);   //选择参考谱
                //对整体进行similarity maximization alignment
                co2.coshift2(tdata, ref, option);
                double[][] cseg = co2.getCseg();
                int[] ind1 = co2.getInd();

                if(target == 4){
                    //根据对齐后结果再次计算
                    ref = Functions.getRowMean(cseg);
                    co2.coshift2(cseg, ref, option);
                    cseg = co2.getCseg();
                    ind1 = co2.getInd();
                }

                //把对齐后的区间进行数据填充
                count = 0;
                //把对齐后的数据拷贝到cdata中
                for(int j = inter[0] - 1; j < inter[1]; j++){
                    cdata[j] = cseg[count];
                    count++;
                }
                indicators_3[ii] = ind1;
            }
        }else if (option[0] == 4){  //自动分区，自动对齐
            // In this mode, inter[0] is the smallest distance between maxima that closes an
            // interval, and inter[1] multiplies the noise level into the peak threshold.
            if(inter.length != 2 || Math.abs(inter[0]-Math.round(inter[0])) > 0 ||  inter[0] < 20 || inter[1] < 3){
                System.out.println("inter(1), inter (2) must be a integer no less than 20 and 3, respectively");
                return null;
            }

            // Noise is taken from column 0 over two blocks of about one sixteenth of the rows
            // each. Math.round rounds half up, so 1000 rows give blocks of 63: rows 0..62 and
            // 63..125. The smaller standard deviation is used.
            int nvl = (int)Math.round(nv/16.0);
            double[] dataNvlOne = new double[nvl];
            int count = 0;
            for(int i = 0; i < nvl; i++){
                dataNvlOne[i] = data[i][0];
            }
            double[] dataNvlTwo = new double[nvl];
            for(int i = nvl; i < 2*nvl; i++){
                dataNvlTwo[count] = data[i][0];
                count++;
            }

            //噪声水平
            double nol = Math.min(Functions.getVectorStd(dataNvlOne), Functions.getVectorStd(dataNvlTwo));

            //执行pickpeaks
            double[][] pl = pick.peakPick(Functions.getRowMean(data), inter[1]*nol);
            // With no peak there is no interval, so cdata is returned unaligned.
            if(pl.length == 0){
                indicators_4 = new int[0][ns];
                return cdata;
            }

            //首尾峰位置向外扩展10个点
            if((pl[0][0]-10) > 0){
                // The first position moves 10 points earlier only when it stays above 10.
                pl[0][0] -= 10;
            }
            // The last position likewise moves 10 points later only while it stays below the row
            // count.
            if((pl[pl.length-1][0]+10) < nv){
                pl[pl.length-1][0] += 10;
            }

            // At most one interval per peak fits in this array.
            double[][] inter2 = new double[pl.length][2];
            // acm counts the intervals closed so far, and wz holds the position of the previous
            // maximum, 0 before the first.
            int acm = 0;
            int wz = 0;
            for(int j = 0; j < pl.length; j++){
                if(pl[j][2] == 2){
                    // A maximum at least inter[0] points after the previous one closes an interval
                    // at their rounded midpoint. The first interval starts at the first peak and
                    // each later one starts at the previous end. For example, with inter[0] 20 and
                    // maxima at 100, 130 and 140, 130 closes an interval ending at 115, while 140
                    // is only 10 away and closes none.
                    if((wz > 0) && (pl[j][0]-wz) >= inter[0]){
                        acm++;
                        if(acm-1 == 0){
                            inter2[acm-1][0] = pl[0][0];
                        }else{
                            inter2[acm-1][0] = inter2[acm-2][1];
                        }
                        inter2[acm-1][1] = Math.round((pl[j][0] + wz)*0.5);
                    }
                    // wz moves to every maximum, even one that closed no interval.
                    wz = (int)pl[j][0];
                }else{
                    // A final peak of type 1 closes the last interval at its position. It starts
                    // where the previous interval ended, or at the first peak if none was closed.
                    if(j == pl.length-1){
                        acm++;
                        inter2[acm-1][0] = acm > 1 ? inter2[acm-2][1] : pl[0][0];
                        inter2[acm-1][1] = pl[pl.length-1][0];
                    }
                }
            }

            // When no interval was closed, acm is 0 and the loop below aligns nothing, so cdata is
            // returned unchanged.
            double[][] inter2New = new double[acm][inter2[0].length];
            //空间为acm构建新数组
            System.arraycopy(inter2, 0, inter2New, 0, acm);

            indicators_4 = new int[inter2New.length][ns];
            for(int ii = 0; ii < inter2New.length; ii++){
                // Bounds are 1-based and inclusive; neighboring intervals share their boundary
                // row, and the later interval writes it last.
                double[][] tdata = new double[(int)(inter2New[ii][1]-inter2New[ii][0])+1][data[0].length];
                count = 0;
                for(int j = (int)inter2New[ii][0]-1; j < inter2New[ii][1]; j++){
                    tdata[count] = data[j];
                    count++;
                }

                //对该区间内数据做alignment
                double[] ref = def.defref(target, tdata);   //选择参考谱
                //对整体进行similarity maximization alignment
                co2.coshift2(tdata, ref, option);
                double[][] cseg = co2.getCseg();
                int[] ind1 = co2.getInd();

                if (target == 4){
                    //根据对齐后结果再次计算
                    ref = Functions.getRowMean(cseg);
                    co2.coshift2(cseg, ref, option);
                    cseg = co2.getCseg();
                    ind1 = co2.getInd();
                }

                //把对齐后的区间进行数据填充
                count = 0;
                for(int j = (int)inter2[ii][0] - 1; j < inter2[ii][1]; j++){
                    cdata[j] = cseg[count];
                    count++;
                }
                indicators_4[ii] = ind1;
            }
        }
        return cdata;
    }

    /**
     * 变量名inter
     * r 0：全部对齐，1：间隔比例对齐，2：间隔对齐，3：局部对齐，4：自动对齐    1*1 Rounding method
     * Booleans [align, scale, pad] %三个都必须传
     * inter的有改动，原函数可以设置不定数目的起始区间，该方法目前从系统角度简化成可以设置4种形式 double[] double[][]
     */
    private double[][] icoshiftKeep(int[] option, double[][] data, int target, int[][] inter){
        // option[0] is not checked here; any mode other than 3 reaches the final else and returns
        // null.
        if(option[1] != 0 && option[1] != 1){
            System.out.println("illegal input : the value of option(3) must be 0 or 1");
            return null;
        }
        if(option[2] != 0 && option[2] != 1){
            System.out.println("illegal input : the value of option(3) must be 0 or 1");
            return null;
        }
        if(data.length < data[0].length){
            System.out.println("illegal input : the row of data must be greater than the column");
            return null;
        }
        // Requires at least two intervals, but only the first is checked for having two entries.
        if(inter.length >= 2 && inter[0].length == 2){
        }else{
            System.out.println("illegal input: the data format much be [1start 1end; 2start 2end;……]");
            return null;
        }

        //初始化cdata全部元素
        cdata = new double[data.length][data[0].length];
        for(int i = 0; i < data.length; i++){
            cdata[i] = data[i].clone();
        }

        int ns = data[0].length;

        Defref def = new Defref();
        coshift_2 co2 = new coshift_2();

        if(option[0] == 3) {   //按inter间隔对齐
            indicators_3 = new int[inter.length][ns];
            for (int ii = 0; ii < inter.length; ii++) {
                int count = 0;
                // Each interval is aligned on its own from the original data, so overlapping
                // intervals do not see each other's shifts, and in cdata the later interval wins.
                double[][] tdata = new double[inter[ii][1] - inter[ii][0] + 1][data[0].length];
                for(int j = inter[ii][0] - 1; j < inter[ii][1]; j++){
                    tdata[count] = data[j].clone();
                    count++;
                }
                //对该区间内数据做alignment
                double[] ref = def.defref(target, tdata);   //选择参考谱
                //对整体进行similarity maximization alignment
                co2.coshift2(tdata, ref, option);
                double[][] cseg = co2.getCseg();
                int[] ind1 = co2.getInd();

                if (target == 4) {
                    //根据对齐后结果再次计算
                    ref = Functions.getRowMean(cseg);
                    co2.coshift2(cseg, ref, option);
                    cseg = co2.getCseg();
                    ind1 = co2.getInd();
                }

                //把对齐后的区间进行数据填充
                count = 0;
                //把对齐后的数据拷贝到cdata中
                for (int j = inter[ii][0] - 1; j < inter[ii][1]; j++) {
                    // Clones keep cdata rows separate from the coshift_2 output.
                    cdata[j] = cseg[count].clone();
                    count++;
                }
                indicators_3[ii] = ind1;
            }
        }else{
            System.out.println("when option(1)=3,align the whole spectra according to the manually defined intervals");
            return null;
        }
        return cdata;
    }
}
