/*
 * Reconstructs a spectrum from non-uniformly sampled complex data by iterative soft thresholding.
 * init must run first: it stores the samples y, their positions U and the options, and builds an
 * FFT and IFFT of size N. IST_calculate zero-fills a length-N vector with the samples at their
 * positions and transforms it into the spectrum sp_art. Each of max_iter passes then
 * soft-thresholds sp_art into V, adds V to the estimate X, inverse-transforms X, keeps the misfit
 * only at sampled positions and transforms that residual into the next sp_art. getResult returns X
 * afterwards.
 */
package com.solrotra.nmr.algorithm.IST_1D;

import com.solrotra.nmr.algorithm.IST.common.FFT;
import com.solrotra.nmr.algorithm.IST.common.IFFT;
import com.solrotra.nmr.algorithm.IST.common.complexArray;
import com.solrotra.nmr.algorithm.IST.common.options;

/**
 * @program: NMR_DEMO
 * @description: IST算法主文件
 */


public class IST_Org {
    //非均匀采样数据复数数组
    private complexArray y;
    //非均匀采样数据位置索引
    private float[] U;
    //算法输出[频率]点数
    private int N;
    //算法计算的配置选项
    private options options;
    //返回结果复数数组
    private complexArray X;
    //记录误差
    private final complexArray r=new complexArray();
    //对r进行阈值限制去掉小于t的点，用作回代到X中进行X的修改
    private final complexArray V =new complexArray();
    //Spectrum_artificent简称是重构后的谱的进行阈值对比，相关系数系数计算的变量
    private final complexArray sp_art=new complexArray();
    //阈值变量
    private float t;
    //快速傅里叶变化
    private FFT fft;
    //快速傅里叶逆变换
    private IFFT ifft;
    //频域变换需要临时存储的变量，频域变换首次变换时
    private float[] FXRe;
    private float[] FXIm;
    //噪声区域，仅初始化，未使用
    private complexArray noisy_region;

    //初始谱的最大模
    private float k;
    /**
     * @description : IST算法初始化方法，装载算法所需资源
     * @param :
     * @param y  非均匀采样数据复数数组
     * @param U  索引
     * @param N  输出[频率]点数
     * @param options  配置
     * @return :void
     * @exception :
     */
    public void init(complexArray y, float[] U, int N, options options ) {
        // y and U are stored as references; y needs at least as many entries as U, and each U
        // value, truncated to int, must lie in 0..N-1.
        this.y = y;
        this.U = U;
        //定义目标长度
        this.N = N;
        this.options = options;
        fft = new FFT(N);
        ifft = new IFFT(N);
        X = new complexArray();
        FXRe = new float[N];
        FXIm = new float[N];
        noisy_region =new complexArray();
    }

    public void IST_calculate() {
        IST_calculate2();
    }

    private void IST_calculate2() {
        //判定循环次数是否为0，若为0重置为500次
        if (options.getMax_iter()==0){
            options.setMax_iter(500);
        }
        //判定门限值是否为0，若为0重置为0.99
        if (options.getThreshold()==0.0){
            options.setThreshold(0.99);
        }
        //FVRE，FVIM为FFT转换变量
        float[] res = new float [N];
        for (int i = 0; i < N; i++) {
            res[i]=0.0f;
        }
        // FVRe and FVIm are clones, so writing samples into them leaves res all zeros for X's
        // starting value.
        float[] FVRe = res.clone();
        float[] FVIm = res.clone();
        for (int i = 0; i < U.length; i++) {
            // With N 8 and U {0, 3}, y[0] goes to slot 0 and y[1] to slot 3 while the rest stay 0;
            // a repeated index keeps the later sample.
            FVRe[(int)U[i]]=y.getReArray()[i];
            FVIm[(int)U[i]]=y.getImArray()[i];
        }

        fft.fft(FVRe, FVIm);
        sp_art.setReArray(fft.getResult().getReArray());
        sp_art.setImArray(fft.getResult().getImArray());
        // getRes reads sp_art, so it must follow the two setters above.
        options.setRes(getRes());

        //t是阈值，为阈值系数乘以谱的最大模
        t=(float)(options.getThreshold()* sp_art.absAndMaxValue());
        // Both parts of X start as the same zero array; X.add returns new arrays, so that array is
        // not written later.
        X.setReArray(res);
        X.setImArray(res);
        r.setReArray(y.getReArray());
        r.setImArray(y.getImArray());
        k= sp_art.absAndMaxValue();
        // Runs exactly max_iter passes with no early stop; t always comes from the sp_art that
        // delta will read next.
        for (int i = 1; i <options.getMax_iter()+1 ; i++) {
            //刷新V，用作阈值处理后的X的偏置
            delta();
            //返回X
            X=X.add(V);
            //返回结果的频域逆变换将r_omega回代为真实的x_omega
            ifft.Ifft(X.getReArray(),X.getImArray());
            // Only sampled positions are written below, so clearing stops the previous pass's
            // residual from staying at unsampled positions.
            for (int i1 = 0; i1 < N; i1++) {
                //清零，用来存残差
                FXRe[i1]=0.0f;
                FXIm[i1]=0.0f;
            }
            //在采样位置上计算残差
            for (int j = 0; j < U.length; j++) {
                FXRe[(int)U[j]]=y.getReArray()[j]-ifft.getOutPutRe()[(int) U[j]];
                FXIm[(int)U[j]]=y.getImArray()[j]-ifft.getOutPutIm()[(int) U[j]];
            }
            // r shares the FXRe and FXIm arrays, so it changes whenever they are cleared or
            // rewritten.
            r.setReArray(FXRe);
            r.setImArray(FXIm);
            //对残差进行傅里叶变换，得到新的sp_art
            fft.fft(FXRe, FXIm);
            sp_art.setReArray(fft.getResult().getReArray());
            sp_art.setImArray(fft.getResult().getImArray());
            //t是阈值，为阈值系数乘以谱的最大模
            t=(float)(options.getThreshold()* sp_art.absAndMaxValue());
        }
    }

    /**
     * @description : 算法中的arg min-Ax-y二范数，由于没有使用，这里只计算该数组的二范数
     * @param :
     * @param r
     * @return : float
     * @exception :
     */
    private float norm(complexArray r){
        // Euclidean norm of the moduli: for the entries 3+4i and 0 it returns 5.
        float sum=0;
        float[] absVal = r.abs();
        for (int i = 0; i < r.getReArray().length; i++) {
            //sum表示平方和，其中p为2表示2范数
            sum+=Math.pow(absVal[i],2);
        }
        //返回组的p范数，p=2表示2范数
        return (float) Math.sqrt(sum);
    }

    /**
    * @description : 软阈值处理x_artificent,避免小于t部分，对x_artificent进行筛选后只筛选大于t的点
    * 这里没有对误差矩阵r的小于t的值进行处理，在循环中用非均匀采样数据进行直接覆盖，最后得到结果
    * @param :
    * @return :
    * @exception :
    */
    private void delta() {
        /*
        这里对sp_art的数组进行了拷贝，不会改变sp_art里面float数组的值。
         */
        //术语缩写说明：artificial(人工) Spectrum(光谱) re(实部) im(虚部)

        //获取人工光谱实部
        float[] ReArtificialSpectrum = sp_art.getReArray().clone();
        //获取人工光谱虚部
        float[] ImArtificialSpectrum = sp_art.getImArray().clone();
        //获取人工光谱模
        float[] AbsArtificialSpectrum = sp_art.abs();
        // This is a soft threshold: each point keeps its phase and its modulus becomes max(|z|-t,
        // 0). Example: 3+4i with t 3 becomes 1.2+1.6i. A point whose modulus is exactly 0 is
        // kept at 0, since its phase is undefined.
        for (int i = 0; i <ReArtificialSpectrum.length;i++){
            if (AbsArtificialSpectrum[i]==0){
                ReArtificialSpectrum[i]=0.0f;
                ImArtificialSpectrum[i]=0.0f;
                continue;
            }
            //求出z_omega复数的实部，模为: (abs(z_w)-t+abs(abs(z_w)-t))/2
            ReArtificialSpectrum[i]=
                    (ReArtificialSpectrum[i]/AbsArtificialSpectrum[i])*((AbsArtificialSpectrum[i]-t+
                            Math.abs(AbsArtificialSpectrum[i]-t))/2);
            //求出z_omega复数的虚部，模为: (abs(z_w)-t+abs(abs(z_w)-t))/2
            ImArtificialSpectrum[i]=(ImArtificialSpectrum[i]/AbsArtificialSpectrum[i])*((AbsArtificialSpectrum[i]-t+Math.abs(AbsArtificialSpectrum[i]-t))/2);
        }
        // V takes the thresholded copies, so sp_art is unchanged. When t is 0.99 of a largest
        // modulus of 10, only points above 9.9 survive, each adding at most 0.1.
        V.setImArray(ImArtificialSpectrum);
        V.setReArray(ReArtificialSpectrum);
    }

    /**
     * 标准差除以数组长度
     */
    private static float StandardDiviation(float[] x) {
        float result = 0.0f;
        float sum = 0.0f;
        float average = 0.0f;
        float std = 0.0f;
        for (int i = 0; i < x.length; i++) {
            sum += x[i];
        }
        average = sum / x.length;
        for (int j = 0; j < x.length; j++) {
            std = std + (x[j] - average) * (x[j] - average);
        }
        // Population standard deviation divided by the length again: for {1, 3} it is 1/2 = 0.5.
        result = (float) (Math.sqrt(std / x.length) / x.length);
        return result;
    }

    /**
     * @description : 计算sp_art模的3倍标准差与最大模之比
     * @param :
     * @return : float
     * @exception :
     */
    public float  getRes(){
        float[] x = sp_art.abs();
        float sum = 0;
        float max=0;
        for (int i = 0; i < x.length; i++) {
            sum  = sum + x[i];
            if (max<x[i]){
                max=x[i];
            }

        }
        float std=0;
        for (int i=0;i<x.length;i++){
            std=std+(x[i]-sum/x.length)*(x[i]-sum/x.length);
        }
        float res=(float)(Math.sqrt(std/x.length)/x.length);
        // Three population standard deviations of the moduli over the largest modulus. For moduli
        // {1, 3} the mean is 2, the deviation 1 and the result 3*1/3 = 1; an all-zero spectrum
        // gives NaN.
        return (float) (3*Math.sqrt(std/x.length)/max);
    }


    /**
     * Returns the live X, not a copy; before IST_calculate its arrays are null.
     */
    public complexArray getResult() {
        return this.X;
    }
}
