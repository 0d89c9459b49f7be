/*
 * Processes one fixed batch of rows of two shared lists on a plain thread. Rows Index*Batch up to
 * (Index+1)*Batch each go through an IST_Org created once per run, and each result is written back
 * into inputList at the same index. The latch passed in is counted down once per run, so a thread
 * waiting on it is released when every batch sharing it has finished.
 */
package com.solrotra.nmr.algorithm.IST_2D;

import com.solrotra.nmr.algorithm.IST.common.complexArray;
import com.solrotra.nmr.algorithm.IST.common.options;
import com.solrotra.nmr.algorithm.IST_1D.IST_Org;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class MulThred_IST_D implements Runnable {
    private final int Index;
    private final int Batch;

    //使用CopyOnWriteArrayList在线程间共享数据
    private volatile CopyOnWriteArrayList<float[]> indexs_float_list;
    private volatile CopyOnWriteArrayList<complexArray> inputList;

    private options options;
    private int size;
    private CountDownLatch Latch;

    public MulThred_IST_D(int Index, int Batch,
                              CopyOnWriteArrayList<float[]> indexs_float_list,
                              CopyOnWriteArrayList<complexArray> inputList,
                               options options,
                               int size, CountDownLatch Latch) {
        this.Index = Index;
        this.Batch = Batch;
        this.indexs_float_list = indexs_float_list;
        this.inputList = inputList;
        this.options = options;
        this.size = size;
        this.Latch = Latch;

    }

    @Override
    public void run() {
        IST_Org ist_org = new IST_Org();

        try {
        //处理本线程的批次：[Index * Batch, (Index + 1) * Batch)
        for (int i = Index * Batch; i < (Index + 1) * Batch; i++) {
            ist_org.init(inputList.get(i), indexs_float_list.get(i), size, options);
            ist_org.IST_calculate();
            // Overwrites the input row, so after the run this batch's slots in inputList hold
            // results, and getInputList returns that same list.
            inputList.set(i,ist_org.getResult());

        }

        //输出当前线程名
        System.out.println(Thread.currentThread().getName());
        } finally {
            // Runs even if a row above throws, so the count-down always happens.
            Latch.countDown();
        }

    }

    public CopyOnWriteArrayList<complexArray> getInputList() {
        return inputList;
    }

}
