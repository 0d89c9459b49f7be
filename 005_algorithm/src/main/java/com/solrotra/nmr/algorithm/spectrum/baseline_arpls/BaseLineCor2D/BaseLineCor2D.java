/*
 * Corrects the baseline of a 2D spectrum in three passes. Each row first goes through the parallel
 * ArPLS task, and then the first and last sixteenth of each row get an extra baseline subtraction.
 * Finally the columns go through the same task after a transpose, and a second transpose restores
 * the layout. Rows are assumed to have the length of row 0. A CSV writer and a command-line driver
 * that times a run on a tab-separated matrix sit alongside.
 */
package com.solrotra.nmr.algorithm.spectrum.baseline_arpls.BaseLineCor2D;

import com.solrotra.nmr.algorithm.spectrum.baseline_arpls.Commons.CommonFunction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public class BaseLineCor2D {

    /***
     *
     * @param spec 需要进行基线校正的谱图
     * @param cwtfactor 寻峰参数
     */
    public static float[][] Arpls2D(float[][] spec,float cwtfactor,double lamda, double threshold,int Maxiter) throws InterruptedException {

       return _Arpls2D(spec,cwtfactor,lamda,threshold,Maxiter);
    }

    /**
     * 先对每行做 ArPLS 校正，再对每行两端区域做基线校正，最后按列做 ArPLS 校正
     * @param spec
     * @return
     * @throws InterruptedException
     */
    private static float[][] _Arpls2D(float[][] spec, float cwtfactor, double lamda, double threshold, int Maxiter) throws InterruptedException {

        int si1 = spec.length;
        int si = spec[0].length;
        // Width of each end window, so 1024 columns give 64; the two windows never overlap because
        // together they cover at most 2/16 of a row.
        final int inplaceVal = si/16;
        final float[][] SpecAfterBC = new float[si1][si];



        //行基线校正
        //装入多线程Join 类中的线程安全的CopyOnWriteArrayList 存储空间
        CopyOnWriteArrayList<float[]> SpecAfterBC_List = new CopyOnWriteArrayList<float[]>();
        for(int i=0;i<si1;i++){
            // The list holds the caller's row arrays; the row tasks replace each entry with a new
            // array.
            SpecAfterBC_List.add(spec[i]);
        }


        ForkJoinPool forkJoinPool_Row = new ForkJoinPool(10);
        ArPLS2D_MulThread arPLS2D_Row = new ArPLS2D_MulThread(SpecAfterBC_List,0,cwtfactor,lamda,threshold,Maxiter);
        // invoke blocks until every subtask has joined, so the rows are finished before the pool
        // shuts down; the following wait is bounded at 10 microseconds.
        forkJoinPool_Row.invoke(arPLS2D_Row);
        forkJoinPool_Row.shutdown();
        forkJoinPool_Row.awaitTermination(10,TimeUnit.MICROSECONDS);
        SpecAfterBC_List = arPLS2D_Row.getResult();

        for(int i=0; i<si1; i++)
            SpecAfterBC[i] = SpecAfterBC_List.get(i);


        // Window buffers reused for every row; each copy loop fully overwrites them before use.
        float TempRegionSpecBef[] = new float[inplaceVal];
        float TempRegionSpecAft[] = new float[inplaceVal];
        float TempRegionBaseLine[] = new float[inplaceVal];
        float TempRegionBaseLine2[] = new float[inplaceVal];

        // All-ones weights of window length, passed to getBaseLine for both windows of every row.
        int weight[] = new int[inplaceVal];
        for(int i = 0;i<weight.length;i++){
            weight[i] = 1;
        }

        for(int i=0; i<si1; i++){

            //两端区域用曲线基线方式进行处理

            for(int j = 0;j<inplaceVal;j++){
                TempRegionSpecBef[j] = SpecAfterBC[i][j];
                // The tail window starts at si-inplaceVal. With si=1024 it covers 960..1023, so
                // the last sample is included.
                TempRegionSpecAft[j] = SpecAfterBC[i][si - inplaceVal + j];//从尾部开始取
            }

            TempRegionBaseLine = CommonFunction.getBaseLine(TempRegionSpecBef,weight,64);
            TempRegionBaseLine2 = CommonFunction.getBaseLine(TempRegionSpecAft,weight,64);


            for(int j = 0;j<inplaceVal;j++){
                // The fitted baseline is subtracted from each window and written back over both
                // ends of the row, leaving the middle as the row pass produced it.
                SpecAfterBC[i][j]=TempRegionSpecBef[j]- TempRegionBaseLine[j];
                SpecAfterBC[i][si - inplaceVal +j] = TempRegionSpecAft[j]-TempRegionBaseLine2[j];
            }

        }



        //列二次基线校正
        //装入多线程Join 类中的线程安全的CopyOnWriteArrayList 存储空间

        float[][] SpecAfterBC_col = new float[SpecAfterBC[0].length][SpecAfterBC.length];

        for(int i =0;i<SpecAfterBC.length;i++){
            for(int j =0;j<SpecAfterBC[0].length;j++){
                // Transposes into si columns of si1 values each, so the column pass can reuse the
                // row task.
                SpecAfterBC_col[j][i] = SpecAfterBC[i][j];
            }
        }

        CopyOnWriteArrayList<float[]> SpecAfterBC_Col_List = new CopyOnWriteArrayList<float[]>();

        for(int i = 0;i<si;i++){
            SpecAfterBC_Col_List.add(SpecAfterBC_col[i].clone());
        }
        ForkJoinPool forkJoinPool_Col = new ForkJoinPool(10);
        // Mode 1 is passed through to ArPLS1D for the column pass.
        ArPLS2D_MulThread arPLS2D_Col = new ArPLS2D_MulThread(SpecAfterBC_Col_List,1,cwtfactor,lamda,threshold,Maxiter);
        forkJoinPool_Col.invoke(arPLS2D_Col);
        forkJoinPool_Col.shutdown();
        forkJoinPool_Col.awaitTermination(10,TimeUnit.MICROSECONDS);
        SpecAfterBC_Col_List = arPLS2D_Col.getResult();

        for(int i =0;i<SpecAfterBC_col.length;i++){
            SpecAfterBC_col[i] = SpecAfterBC_Col_List.get(i).clone();
        }

        for(int i =0;i<SpecAfterBC.length;i++){
            for(int j =0;j<SpecAfterBC[0].length;j++){
                // Transposes back, so the returned array keeps the input's row and column counts.
                SpecAfterBC[i][j] = SpecAfterBC_col[j][i];
            }
        }

        return SpecAfterBC;
    }

    /**
     * Writes the matrix to Array.csv in the working directory, replacing any earlier content, as
     * comma-separated values with one line per row and no trailing comma. Errors are printed and
     * not rethrown, and the writer is closed in finally.
     */
    public static void saveArray(float[][] array){

        FileWriter writeFile = null;
        try {
            File file =new File("Array.csv");
            if(!file.exists()) {
                file.createNewFile();
            }
            //FileWriter构造函数(目标文件，  true表追加  ； false表不追加)；
            writeFile =new FileWriter(file);

            for(int i =0;i<array.length;i++){
                for(int j = 0;j<array[0].length-1;j++){
                    writeFile.write(array[i][j]+",");
                }
                writeFile.write(array[i][array[0].length-1]+"");
                writeFile.write("\n");
            }


            writeFile.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(writeFile != null)
                    writeFile.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads a tab-separated matrix, counts its NaN cells, runs the 2D correction, prints the
     * elapsed milliseconds and saves the result. Each row is read up to the width of the first
     * line, and a token that Float.valueOf can't parse throws NumberFormatException.
     */
    public static void main(String[] args) throws IOException, InterruptedException {

        String Path = "E:\\研究生工作\\项目\\BaseLine2D_Arpls\\src\\resources\\realspec.txt";
        BufferedReader reader = new BufferedReader(new FileReader(Path));
        String line = null;
        ArrayList<String[]> list = new ArrayList<String[]>();
        while ((line = reader.readLine()) != null) {
            String[] items = line.split("\t");
            list.add(items);
        }
        float[][] output = new float[list.size()][list.get(0).length];
        int count=0;
        for (int i = 0; i < output.length; i++) {
            String[] temp = list.get(i);
            for (int j = 0; j < output[0].length; j++) {
                output[i][j] = Float.valueOf(temp[j]);
                if(Float.isNaN(output[i][j]))
                    count++;

            }
        }
        System.out.println(count);
        reader.close();

        long l = System.currentTimeMillis();
        // Runs with cwtfactor 0.008, lamda 10^6, stop threshold 0.1 and at most 100 iterations per
        // spectrum.
        float[][] floats = BaseLineCor2D.Arpls2D(output,0.008f, Math.pow(10,6), 0.1,100);

        System.out.println(System.currentTimeMillis()-l);
        saveArray(floats);


    }
}
