package com.solrotra.nmr.algorithm.IST_1D;

import com.solrotra.nmr.algorithm.IST.common.FFT;
import com.solrotra.nmr.algorithm.IST.common.IFFT;
import com.solrotra.nmr.algorithm.IST.common.complexArray;
import com.solrotra.nmr.algorithm.IST.common.options;

/**
* @ program: NMR
*@ description: IST算法，当结果X的二范数达到初始谱的二范数时停止迭代
**/
public class IST_v2 {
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
    private final complexArray r=new com.solrotra.nmr.algorithm.IST.common.complexArray();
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

    private int MaxIndexNum;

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
        this.y = y;
        this.U = U;
        //定义目标长度
        this.N = N;
        this.options = options;
        // N fixes the FFT size and the buffer lengths. init must run before IST_calculate.
        fft = new FFT(N);
        ifft = new IFFT(N);
        X=new complexArray();
        FXRe = new float[N];
        FXIm = new float[N];
    }


    public void IST_calculate() {
        IST_calculate2();
    }

    private void IST_calculate2() {
        //判定循环次数是否为0，若为0重置为500次
        if (options.getMax_iter()==0){
            // As in IST_Org, the defaults are written into the caller's options object.
            options.setMax_iter(500);
        }
        //判定门限值是否为0，若为0重置为0.99
        if (options.getThreshold()==0.0){
            options.setThreshold(0.99);
        }
        float[] res = new float [N];
        for (int i = 0; i < N; i++) {
            res[i]=0.0f;
        }
        float[] FVRe = res.clone();
        float[] FVIm = res.clone();
        for (int i = 0; i < U.length; i++) {
            // Each position is truncated to int and must lie in 0..N-1. A repeated position keeps
            // the later sample.
            FVRe[(int)U[i]]=y.getReArray()[i];
            FVIm[(int)U[i]]=y.getImArray()[i];
        }
        fft.fft(FVRe, FVIm);
        sp_art.setReArray(fft.getResult().getReArray());
        sp_art.setImArray(fft.getResult().getImArray());
        //NoiseNorm 初始谱的二范数，用作停止条件
        float NoiseNorm=norm(sp_art);
        //t是阈值，为阈值系数乘以谱的最大模
        t=(float)(options.getThreshold()* sp_art.absAndMaxValue());
        //定义t_init变量，初始化后不再使用
        float t_init = t;
        // X starts with one zero array for both parts, and the first X.add(V) replaces it.
        X.setReArray(res);
        X.setImArray(res);
        r.setReArray(y.getReArray());
        r.setImArray(y.getImArray());
        // This runs up to max_iter passes, and the norm check can end it earlier.
        for (int i = 1; i <options.getMax_iter()+1 ; i++) {
            //X的二范数达到初始谱的二范数时停止
            if (norm(X)>=NoiseNorm){
                // The check runs before each pass. X is all zero on the first pass, so at least
                // one step runs unless the initial spectrum norm is itself 0; in that case X stays
                // zero.
                break;
            }
            //刷新V，用作阈值处理后的X的偏置
            delta();
            //返回X
            X=X.add(V);
            //返回结果的频域逆变换将r_omega回代为真实的x_omega
            ifft.Ifft(X.getReArray(),X.getImArray());
            for (int i1 = 0; i1 < N; i1++) {
                //清零，用来存残差
                FXRe[i1]=0.0f;
                // r shares these arrays, so clearing them also clears r.
                FXIm[i1]=0.0f;
            }
            //在采样位置上计算残差
            float[] OutPutRe = ifft.getOutPutRe();
            float[] OutPutIm = ifft.getOutPutIm();
            for (int j = 0; j < U.length; j++) {
                // The residual is taken at sampled positions only, e.g. sample 1.0 and
                // reconstruction 0.7 give 0.3; other points stay 0.
                float v1 = y.getReArray()[j]-OutPutRe[(int)U[j]];
                float v2 = y.getImArray()[j]-OutPutIm[(int)U[j]];
                FXRe[(int)U[j]]=v1;
                FXIm[(int)U[j]]=v2;
            }
            r.setReArray(FXRe);
            r.setImArray(FXIm);
            //对残差进行傅里叶变换，得到新的sp_art
            fft.fft(FXRe, FXIm);
            // These replace the arrays delta overwrote in place, so sp_art must not be read
            // between delta and this point.
            sp_art.setReArray(fft.getResult().getReArray());
            sp_art.setImArray(fft.getResult().getImArray());
            //t是阈值，为阈值系数乘以谱的最大模
            t=(float)(options.getThreshold()* sp_art.absAndMaxValue());
        }
    }

    /**
     * @description : 计算该数组的二范数
     * @param :
     * @param r
     * @return : float
     * @exception :
     */
    private float norm(complexArray r){
        // This is the Euclidean norm of the moduli, e.g. a single 3+4i gives 5.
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
        数组是引用，这里直接改变了sp_art里面float数组的值，V与sp_art共用同一数组。
         */
        //术语缩写说明：artificial(人工) Spectrum(光谱) re(实部) im(虚部)

        //获取人工光谱实部
        float[] ReArtificialSpectrum = sp_art.getReArray();
        //获取人工光谱虚部
        float[] ImArtificialSpectrum = sp_art.getImArray();
        //获取人工光谱模
        float[] AbsArtificialSpectrum = sp_art.abs();
        // The moduli were taken before this loop, so each point is scaled by its unthresholded
        // modulus even though the arrays are overwritten as it goes. Example: 3+4i with t 3
        // becomes 1.2+1.6i. A point whose modulus is exactly 0 is kept at 0, since its phase is
        // undefined.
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
        V.setImArray(ImArtificialSpectrum);
        V.setReArray(ReArtificialSpectrum);
    }

    /**
     * This returns the live X, not a copy.
     */
    public complexArray getResult() {
        return this.X;
    }
}
