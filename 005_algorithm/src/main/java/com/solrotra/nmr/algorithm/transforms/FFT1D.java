/*
 * Runs in-place complex FFTs on split real/imaginary rows by packing them into the interleaved
 * layout that JTransforms FloatFFT_1D works on. It also offers helpers that reorder a spectrum: a
 * pairwise half swap, a full reversal, and a half-length shift done through LeftShift. Two-row
 * methods check for exactly two equal-length rows before changing anything. The real-input
 * transform builds its own array with a zero imaginary row and returns it, so its argument is not
 * changed.
 */
package com.solrotra.nmr.algorithm.transforms;

import com.solrotra.nmr.algorithm.fid.LeftShift;

import org.jtransforms.fft.FloatFFT_1D;

public class FFT1D {

    /**
     * 在数[0]中存储实部，在数[1]中存储虚部的情况
     * @param X 输入的复数信号
     * @param isForward true为正变换，false为逆变换
     * @exception IllegalArgumentException X不是复数的情况
     */
    public static void transform(float[][] X, boolean isForward) throws IllegalArgumentException{
        if((X.length!=2)||(X[0].length!=X[1].length))
            throw new IllegalArgumentException("The input data is invalid.");

        int n = X[0].length;
        // JTransforms complex methods take one array of 2n floats that alternates real and
        // imaginary values, so n=3 becomes {re0,im0,re1,im1,re2,im2}.
        float[] data = new float[2*n];

        for(int index =0; index<n; index++){
            data[index*2]=X[0][index];
            data[index*2+1]=X[1][index];
        }

        int size=n;//变换点数
        FloatFFT_1D floatFFT_1D=new FloatFFT_1D(size);
        if(isForward){//正变换
            floatFFT_1D.complexForward(data);
        }else{//逆变换,scale参数设置为true，表示对逆变换结果进行了除以点数这一计算，否则没有除以点数
            floatFFT_1D.complexInverse(data,true);
        }

        // The method returns nothing, so the result only reaches the caller by being unpacked back
        // into X.
        for(int index =0; index<n; index++){
            X[0][index]=data[index*2];
            X[1][index]=data[index*2+1];
        }


    }

    /**
     * 在数[0]中存储实部，在数[1]中存储虚部的情况
     * @param X 要转换的数据
     * @exception IllegalArgumentException 若数据行数或长度不一致，抛出IllegalArgumentException。
     */
    public static void fftshift(float[][] X){
        if((X.length!=2)||(X[0].length!=X[1].length))
            throw new IllegalArgumentException("The input data is invalid.");

        int n = X[0].length;
        float temp=0;
        int index =0;
        // Swaps element i with element i+n-n/2 for every i<n/2. For n=4 this swaps 0↔2 and 1↔3;
        // for n=5 it swaps 0↔3 and 1↔4 and leaves index 2 in place. The swaps are disjoint, so
        // calling this twice restores the input, which FPIF2D relies on to undo the shift after
        // phasing.
        for(index =0; index<n/2; index++){
            temp=X[0][index];
            X[0][index]=X[0][index+n-n/2];
            X[0][index+n-n/2]=temp;

            temp=X[1][index];
            X[1][index]=X[1][index+n-n/2];
            X[1][index+n-n/2]=temp;
        }
    }

    /**
     * 在数[0]中存储实部，在数[1]中存储虚部的情况，实部和虚部分别做fftshift
     * @param X 要转换的数据
     * @param flag 如果为true，做正变换fftshift；反之逆变换fftshift
     * @exception IllegalArgumentException 若数据行数或长度不一致，抛出IllegalArgumentException。
     */
    public static void fftshift(float[][] X, boolean flag){
        if((X.length!=2)||(X[0].length!=X[1].length))
            throw new IllegalArgumentException("The input data is invalid.");

        // Each row is shifted on its own by the single-array overload, with the same flag.
        fftshift(X[0],flag);
        fftshift(X[1],flag);
    }

    /**
     * 在数[0]中存储实部，在数[1]中存储虚部的情况
     * @param X 要转换的数据
     * @exception IllegalArgumentException 若数据行数或长度不一致，抛出IllegalArgumentException。
     */
    public static void reverse(float[][] X){
        if((X.length!=2)||(X[0].length!=X[1].length))
            throw new IllegalArgumentException("The input data is invalid.");

        int n = X[0].length;
        float temp=0;
        // Mirrors both rows about their centre; for odd n the middle element stays where it is.
        for(int index =0; index<n/2; index++){
            temp=X[0][index];
            X[0][index]=X[0][n-1-index];
            X[0][n-1-index]=temp;

            temp=X[1][index];
            X[1][index]=X[1][n-1-index];
            X[1][n-1-index]=temp;
        }

    }
    /**
     * 在数[0]中存储实部，数[1]存储虚部置零的形式
     * @param X 输入的实数信号
     * @param isForward true为正变换，false为逆变换
     * @exception IllegalArgumentException X为空数组时抛出IllegalArgumentException。
     */
    public static float[][] transform(float[]X, boolean isForward) throws IllegalArgumentException{
        if(X==null||X.length==0) {
            throw new IllegalArgumentException("The input data is invalid.");
        }
        int n=X.length;
        // Java fills the new imaginary row with zeros, which makes the call a transform of a
        // purely real signal.
        float[][] XX=new float[2][n];
        System.arraycopy(X,0,XX[0],0,n);

        transform(XX,isForward);

        return XX;

    }

    /**
     * 在数[0]中存储实部，数[1]存储虚部置零的形式
     * @param X 要转换的数据
     * @param flag 如果为true，表示正变换后得到的数组的对称性，做正变换fftshift；反之逆变换fftshift
     * @exception IllegalArgumentException 若数据为空，抛出IllegalArgumentException。
     */
    public static void fftshift(float[] X, boolean flag) {
        if(X == null || X.length==0)
            throw new IllegalArgumentException("The input data is invalid.");
        int n = X.length;
        // The shift amount is n/2 rounded down, for example 2 for n=5, and flag picks its sign;
        // LeftShift does the actual moving.
        int m = n/2;
        if(flag)
            LeftShift.process(X,-m);
        else
            LeftShift.process(X,m);
    }
    
}
