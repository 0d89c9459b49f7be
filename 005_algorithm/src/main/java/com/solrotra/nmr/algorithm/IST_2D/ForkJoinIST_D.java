/*
 * Runs the IST calculation over a range of rows of two shared lists, splitting the range in half
 * recursively under fork/join. Each leaf task walks its rows in order and feeds row i of inputList
 * and indexs_float_list to its IST_Org. It then writes the result back into inputList at the same
 * index, so the input list ends up holding the output. Leaf ranges never overlap, so no two tasks
 * write the same index.
 */
package com.solrotra.nmr.algorithm.IST_2D;

import com.solrotra.nmr.algorithm.IST.common.complexArray;
import com.solrotra.nmr.algorithm.IST.common.options;
import com.solrotra.nmr.algorithm.IST_1D.IST_Org;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RecursiveAction;

public class ForkJoinIST_D extends RecursiveAction {

    //ForkJoin拆分任务的最小单元
    private int temp = 8;
    //任务分发起点
    private int start;
    //任务分发终点
    private int end;
    private int size;

    //必要参数
    private volatile CopyOnWriteArrayList<float[]> indexs_float_list;
    private volatile CopyOnWriteArrayList<complexArray> inputList;
    private options options;
    /**
     * Created per task in the constructor, so forked tasks never share an instance; within one
     * leaf it is reinitialised for every row.
     */
    private IST_Org ist_d2;

    //构造函数：初始化必要参数
    public ForkJoinIST_D(int start, int end, CopyOnWriteArrayList<float[]> indexs_float_list, CopyOnWriteArrayList<complexArray> inputList,
                              com.solrotra.nmr.algorithm.IST.common.options options,int size) {
        this.start = start;
        this.end = end;
        this.indexs_float_list = indexs_float_list;
        this.inputList = inputList;
        this.options = options;
        this.size = size;
        ist_d2 = new IST_Org();
    }

    public CopyOnWriteArrayList<complexArray> getOutputList() {
        return inputList;
    }

    @Override
    protected void compute() {
        //如果任务拆分至end-start<temp时，则进行核心计算。
        if (end - start < temp) {

            //按照批量start->end，进行处理
            for (int i = start; i < end; i++) {
                ist_d2.init(inputList.get(i), indexs_float_list.get(i), size, options);
                ist_d2.IST_calculate();
                inputList.set(i,ist_d2.getResult());
            }

        } else {
            // Example: start 0 and end 20 split into 0–10 and 10–20, and each splits again into
            // halves of 5, which fall below temp and are computed directly.
            int middle = (start + end) / 2;
            ForkJoinIST_D task1 = new ForkJoinIST_D(start, middle, indexs_float_list, inputList, options, size);
            task1.fork();
            ForkJoinIST_D task2 = new ForkJoinIST_D(middle, end, indexs_float_list, inputList, options, size);
            task2.fork();

            // Both halves must finish before compute returns, so when the root completes, every
            // row in its range has been replaced.
            task2.join();
            task1.join();
        }

    }
}
