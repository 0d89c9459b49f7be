/*
 * Runs the 1D ArPLS correction over a range of spectra in a shared list, as a fork-join task that
 * halves its index range until a piece is small enough to process directly. Each piece replaces
 * only the list entries in its own index range, so the finished list holds the corrected spectra
 * in their original order.
 */
package com.solrotra.nmr.algorithm.spectrum.baseline_arpls.BaseLineCor2D;

import com.solrotra.nmr.algorithm.spectrum.baseline_arpls.BaseLineCor1D.BaseLineCor1D;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RecursiveAction;

/**
 * 2D ArPLS 基线校准
 * 使用  Fork-Join 框架的多线程程序
 */
public class ArPLS2D_MulThread extends RecursiveAction {

    private CopyOnWriteArrayList<float[]> orgSpec;
    private CopyOnWriteArrayList<float[]> result;
    private int mode;
    private float cwtfactor;
    private int start;
    private int end;
    private double lamda;
    private BaseLineCor1D baseLineCor1D;
    private double threshold;
    private int Maxiter;

    /**
     * ArPLS_fork Join 类的构造函数
     * @param orgSpec - orgSpec 行或列光谱，copyonwritearray方式存储
     * @param mode - mode 0为行计算，1为列计算
     * @param cwtfactor - 寻峰参数
     * @param lamda ArPLS中的正则化参数
     * @param threshold ArPLS中迭代停止残差阈值
     * @param Maxiter ArPLS中最大迭代次数
     */
    public ArPLS2D_MulThread(CopyOnWriteArrayList<float[]> orgSpec, int mode,
                             float cwtfactor, double lamda, double threshold, int Maxiter) {
        this.orgSpec = orgSpec;
        this.cwtfactor = cwtfactor;
        this.mode = mode;
        this.start = 0;
        // This constructor covers the whole list; subtasks receive explicit half-open start and
        // end bounds.
        this.end = orgSpec.size();
        this.lamda = lamda;
        this.baseLineCor1D = new BaseLineCor1D();
        this.result = new CopyOnWriteArrayList<float[]>();
        this.threshold = threshold;
        this.Maxiter = Maxiter;
    }

    public ArPLS2D_MulThread(CopyOnWriteArrayList<float[]> orgSpec, int mode,
                             float cwtfactor, double lamda, double threshold, int Maxiter,int start,int end) {
        this.orgSpec = orgSpec;
        this.mode = mode;
        this.cwtfactor = cwtfactor;
        this.lamda = lamda;
        this.start = start;
        this.end = end;
        this.baseLineCor1D = new BaseLineCor1D();
        this.result = new CopyOnWriteArrayList<float[]>();
        this.threshold = threshold;
        this.Maxiter = Maxiter;
    }

    /**
     * Returns orgSpec, the list the tasks update in place, not the separate result list.
     */
    public CopyOnWriteArrayList<float[]> getResult() {
        return orgSpec;
    }

    @Override
    protected void compute() {
        //最小条数
        int ThreadLimit = 8;

        // Ranges shorter than 8 run sequentially. For 20 spectra the range splits into 0–10 and
        // 10–20, each of those splits into two halves of 5, and the halves run directly.
        if(this.end - this.start <ThreadLimit){

            for(int i = start;i<end;i++){
                // CopyOnWriteArrayList.set takes a lock and copies the backing array, so
                // concurrent writes to different indices are not lost.
                this.orgSpec.set(i,BaseLineCor1D.ArPLS1D(orgSpec.get(i),mode,cwtfactor,lamda,threshold,Maxiter).clone());

            }
        }
        else{
            int middle = (this.start+this.end)/2;
            ArPLS2D_MulThread left = new ArPLS2D_MulThread(this.orgSpec,this.mode,
                    this.cwtfactor,this.lamda,this.threshold,this.Maxiter,this.start,middle);
            left.fork();
            ArPLS2D_MulThread right = new ArPLS2D_MulThread(this.orgSpec,this.mode,
                    this.cwtfactor,this.lamda,this.threshold,this.Maxiter,middle,this.end);
            right.fork();
            // Both halves are joined before compute returns, so the caller's invoke returns only
            // once every index has been processed.
            right.join();
            left.join();
        }
    }
}
