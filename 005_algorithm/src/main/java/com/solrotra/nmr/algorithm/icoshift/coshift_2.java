/*
 * Aligns each column of a segment to a reference by cross-correlation. The column's FFT is
 * conjugated and multiplied with the reference's FFT, then inverted and centered with fftshift,
 * and the lag of the largest correlation becomes that column's integer shift. Shifted columns,
 * padded with zeros or the edge value according to option[2], go to cseg, and the shifts go to
 * ind1. Both fields are replaced on every call, so getCseg and getInd must be read before the next
 * coshift2.
 */
package com.solrotra.nmr.algorithm.icoshift;

import org.jtransforms.fft.DoubleFFT_1D;

public class coshift_2 {
    //返回变量
    private double[][] cseg;
    /**
     * Per-column shifts from the last call; a positive shift moves data toward higher row indices.
     */
    private int[] ind1;

    /**
     * seg: a submatrix of size i x s extracted from the original data matrix X.
     *   ref: an 1 x s reference spectrum, selected by defref
     *   option: option[2] is the pad mode (0: zeros, 1: edge value)
     */
    public void coshift2(double[][] seg, double[] ref, int[] option){
        coshift2Keep(seg, ref, option);
    }

    public double[] fftshift(double[] data){
        return fftshiftKeep(data);
    }

    public double[][] getCseg() {
        return cseg;
    }

    public int[] getInd() {
        return ind1;
    }

    /**
     * Rotates right by length/2. For length 8, index 0 moves to 4 and index 4 moves to 0, which
     * puts zero lag at the center.
     */
    private double[] fftshiftKeep(double[] data){
        double[] temp = new double[data.length];
        int shiftPointNum = data.length / 2;
        for(int i = 0; i < data.length; i++){
            temp[(shiftPointNum + i) % data.length] = data[i];
        }
        return temp;
    }

    private void coshift2Keep(double[][] seg, double[] ref, int[] option){
        cseg = new double[seg.length][seg[0].length];
        for(int i = 0; i < seg.length; i++){
            cseg[i] = seg[i].clone();
        }

        int ns = seg[0].length;
        //偏移量信息
        ind1 = new int[ns];
        //行数
        int siz = seg.length;
        // Integer division floors first, so 7 rows give 3. This is the index where zero lag lands
        // after fftshift, for odd and even lengths alike.
        int ctp = Math.round(siz/2);

        //对参考谱进行傅里叶变换,调用Jtransforms
        DoubleFFT_1D fftRef = new DoubleFFT_1D(ref.length);
        // realForwardFull needs a 2n array and fills it with n interleaved real and imaginary
        // pairs. The reference length must equal the segment's row count, because the product loop
        // walks both spectra with the same index.
        double[] doubleRef = new double[ref.length*2];
        for(int j = 0; j < ref.length; j++){    //把数组扩大为实数虚数各占一半
            doubleRef[j] = ref[j];
        }
        fftRef.realForwardFull(doubleRef);  //对参考谱进行傅里叶变化，ref是一维的

        for(int i = 0; i < ns; i++){
            //对待对齐谱进行傅里叶变化
            DoubleFFT_1D fftSeg = new DoubleFFT_1D(seg.length);
            //getColumn是获得二维数组的一列的函数
            double[] getSeg = Functions.getColumn(seg, i);//对应matlab中segt = trasl_original(p,shiftind) ;
            double[] doubleSeg = new double[seg.length*2];
            for(int j = 0; j < seg.length; j++){    //把数组扩大为实数虚数各占一半
                doubleSeg[j] = getSeg[j];
            }
            fftSeg.realForwardFull(doubleSeg);  //对待对齐谱进行傅里叶变化

            /**
             * segt1 = squeeze(fft1(segt,spec1,npts,1)) ;
             fft1 = @(x,y,npts,dim) fft(x,npts,dim).*repmat(conj(fft(y,npts,dim)),1,size(x,2),1) ;
             y对应segt，x对应ref，y只取了第i个，翻倍repmat(conj(fft(y,npts,dim)),1,size(x,2),1) 代表x y做傅里叶变换后分别为参考谱的频谱向量，待对齐谱的频谱向量，从两向量
             对segt向量取了共轭复数
             */
            //segt向量取了共轭复数
            for(int k = 1; k < doubleSeg.length; k+=2){
                doubleSeg[k] = -doubleSeg[k];
            }

            //matlab中fft1完成的存数据过程
            double[] refMulSeg = new double[doubleRef.length];
            for (int j = 0; j < doubleRef.length; j+=2) {
                refMulSeg[j] = doubleRef[j] * doubleSeg[j] - doubleRef[j+1] * doubleSeg[j+1];  //实数
                refMulSeg[j+1] = doubleRef[j] * doubleSeg[j+1] + doubleRef[j+1] * doubleSeg[j];  //虚数
            }
            //计算相关系数，也等于做逆变换
            fftSeg.complexInverse(refMulSeg, true);//对应matlab中xcorr = real(ifft(segt1)) ;

            //求xcorr数组中的极大值对应的下标
            double[] realRefMulSeg = new double[refMulSeg.length/2];
            int count = 0;
            for(int k = 0; k < refMulSeg.length; k+=2){ //取实数
                realRefMulSeg[count] = refMulSeg[k];
                count++;
            }
            double[] shifted = fftshift(realRefMulSeg); //列偏移显示频域中心
            int[] peakIdx = Functions.matlabFindFunction(Functions.numberCompareArray(shifted, Functions.getColumnMax(shifted)));
            // The peak index lies in 0..siz-1, so the shift lies between -ctp and siz-1-ctp and
            // the copy loops below stay inside the column. For example, with 8 rows a peak at
            // index 6 gives 6-4 = 2.
            ind1[i] = peakIdx[0] - ctp;

            //整段数据向左移动
            if(ind1[i] > 0){
                if(option[2] == 0){
                    for(int j = 0; j < ind1[i]; j++){
                        cseg[j][i] = 0;
                    }
                }else if(option[2] == 1){
                    for(int j = 0; j < ind1[i]; j++){
                        cseg[j][i] = seg[0][i];
                    }
                }
                // With 5 rows and shift 2, rows 2..4 receive seg rows 0..2.
                for(int k = 0; k < siz - ind1[i]; k++){
                    cseg[k+ind1[i]][i] = seg[k][i];
                }

            //整段数据向右移动
            }else if(ind1[i] < 0){
                if(option[2] == 0){
                    for(int j = siz + ind1[i]; j < siz; j++){
                        cseg[j][i] = 0;
                    }
                }else if(option[2] == 1){
                    for(int j = siz + ind1[i]; j < siz; j++){
                        cseg[j][i] = seg[siz - 1][i];
                    }
                }
                //segt_aligned = [segt(-ftshf+1:end); pad*ones(-ftshf,1)] ;
                count = -ind1[i];
                for(int j = 0; j < siz + ind1[i]; j++){
                    cseg[j][i] = seg[count][i];
                    count++;
                    if(count > siz){
                        break;
                    }
                }
            }
        }
    }
}
