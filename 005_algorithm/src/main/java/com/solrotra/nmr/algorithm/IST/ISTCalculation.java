package com.solrotra.nmr.algorithm.IST;

import com.solrotra.nmr.algorithm.IST.common.IFFT;
import com.solrotra.nmr.algorithm.IST.common.complexArray;
import com.solrotra.nmr.algorithm.IST.common.options;
import com.solrotra.nmr.algorithm.IST_1D.IST_Org;
import com.solrotra.nmr.algorithm.IST_2D.ForkJoinIST_D;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

/**
* @ program: NMR
*@ ClassName ISTCalculation
*@ description: IST重构算法入口
**/
public class ISTCalculation {
    /**
    * @description : 1维IST算法
    * @param :
     * @param ReInput 入参数据矩阵实部
     * @param ImInput  入参数据矩阵虚部
     * @param Indexs 非均匀采样数据位置索引
     * @param N  输出矩阵大小
     * @param threshold IST算法阈值
     * @param max_iter  最大迭代次数
    * @return :
    * @exception :
    */
    public float[] IST_1D(float[] ReInput, float[]ImInput,
                          float[] Indexs, int N, float threshold, int max_iter) {
        // Public entry. It returns the modulus of each of the N reconstructed spectrum points
        // rather than separate real and imaginary parts.
        return IST_1D2(ReInput, ImInput, Indexs, N, threshold, max_iter);
    }
/**
* @description : 1维IST算法
* @param :
 * @param ReInput 入参数据矩阵实部
 * @param ImInput  入参数据矩阵虚部
 * @param Indexs 非均匀采样数据位置索引
 * @param N  输出矩阵大小
 * @param threshold IST算法阈值
 * @param max_iter  最大迭代次数
* @return :
* @exception :
*/
    private float[] IST_1D2(float[] ReInput, float[]ImInput,
                            float[] Indexs, int N, float threshold, int max_iter) {
        //定义复数矩阵矩阵
        complexArray input = new complexArray(ReInput, ImInput);
        //定义算法配置选项
        options options1 = new options(threshold, max_iter);
        //定义IST重构算法
        IST_Org ist_d = new IST_Org();
        //装载IST算法所需要的资源
        ist_d.init(input,Indexs, N,options1);
        //执行IST算法并返回复数矩阵矩阵
        ist_d.IST_calculate();
        // The result is the spectrum X after the iterations. It is not transformed back to the
        // time domain here, unlike IST_2D.
        complexArray result = ist_d.getResult();
        //定义返回数组矩阵
        float[] resultRe=result.getReArray();
        float[] resultIm=result.getImArray();
        // The loop is bounded by the result length, so that length must not exceed N or the write
        // goes out of bounds.
        float[] resultAbs =new float[N];

        //计算绝对值
        for (int i = 0; i < resultIm.length; i++) {
            // This is the modulus per point, e.g. re 3 and im 4 give 5.
            resultAbs[i]= (float) Math.sqrt(resultRe[i]*resultRe[i]+resultIm[i]*resultIm[i]);
        }
        return resultAbs;
    }
    /**
    * @description : 2维IST算法
    * @param :
     * @param threshold
     * @param N
     * @param index
     * @param ReInput
     * @param ImInput
    * @return :
    * @exception :
    */
    public List<float[][]> IST_2D(float[][] ReInput, float[][] ImInput,float[] index,
                                  int N,double threshold,int max_iter) throws InterruptedException {
        return IST_2D2(ReInput, ImInput, index, N, threshold, max_iter);
    }

    /**
     * @description : 2维IST算法
     * @param :
     * @param threshold:IST算法阈值
     * @param N:输出频率点数
     * @param index:非均匀采样数据位置索引
     * @param ReInput:入参数据矩阵实部
     * @param ImInput:入参数据矩阵虚部
     * @return :矩阵实部和虚部列表
     * @exception :可能出现异常，注意进行异常处理
     */
    private List<float[][]> IST_2D2(float[][] ReInput, float[][] ImInput, float[] index,
                                    int N, double threshold, int max_iter) throws InterruptedException {
        //定义复数矩阵列表，并为复数列表进行赋值
        CopyOnWriteArrayList<complexArray> inputList=new CopyOnWriteArrayList<complexArray>();
        // Every row gets the same index array reference, so all rows are reconstructed with
        // identical sampling positions.
        CopyOnWriteArrayList<float[]> index_List=new CopyOnWriteArrayList<float[]>();
        for (int i = 0; i < ReInput.length; i++) {
            // ImInput must have at least as many rows as ReInput. Each row pair is wrapped by
            // reference, not copied.
            inputList.add(new complexArray(ReInput[i],ImInput[i]));
            index_List.add(index);
        }
        //IST算法配置选项，包括迭代次数和阈值
        options options1 = new options(threshold, max_iter);
        //多线程执行
        ForkJoinPool forkJoinPool=new ForkJoinPool(10);
        //ForkJoin装载算法所需要的资源
        ForkJoinIST_D forkJoinIST_d = new ForkJoinIST_D(0, ReInput.length,
                index_List,inputList,options1,N);
        //ForkJoin执行多线程IST算法
        forkJoinPool.invoke(forkJoinIST_d);
        forkJoinPool.shutdown();
        //等待ForkJoin线程池
        forkJoinPool.awaitTermination(10, TimeUnit.MICROSECONDS);
        //定义返回结果数组
        CopyOnWriteArrayList<complexArray> outputList = forkJoinIST_d.getOutputList();
        // invoke blocks until the whole task tree finishes, so outputList is filled here. It must
        // hold one entry per input row, in row order, because it is read by get(i).
        float[][] outputRe=new float[ReInput.length][N];
        float[][] outputIm=new float[ReInput.length][N];
        IFFT ifft = new IFFT(N);
        //循环调用IFFT算法，进行频域转换变成时域的实数矩阵用作返回和绘图等
        for (int i = 0; i < ReInput.length; i++) {
            //调用IFFT快速傅里叶反变换
            ifft.Ifft(outputList.get(i).getReArray(),outputList.get(i).getImArray());
            //返回实部
            outputRe[i] = ifft.getOutPutRe();
            //返回虚部
            outputIm[i] = ifft.getOutPutIm();
        }
        // Callers read element 0 as the real part and element 1 as the imaginary part, so keep
        // this order.
        CopyOnWriteArrayList<float[][]> result = new CopyOnWriteArrayList<float[][]>();
        //现将实部放入返回结果中
        result.add(0,outputRe);
        //再将虚部放入返回结果中
        result.add(1,outputIm);
        //返回IST算法复数矩阵实部和虚部列表
        return result;
    }
}
