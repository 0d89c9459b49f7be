/*
 * Applies zeroth- and first-order phase correction to 2D time-domain data. It transforms one axis
 * to the frequency domain with FFT1D, hands the real and imaginary arrays to PhaseAdjust with ph0
 * and ph1, and transforms back, so the output keeps the layout fid[row][0 or 1][column]. Modes 1
 * and 2 leave the data untouched. Along columns, even and odd rows are paired into complex
 * sequences; for modes 5 and 6, each row pair is mixed before the pairing and unmixed afterwards.
 */
package com.solrotra.nmr.algorithm.transforms;

import com.solrotra.nmr.algorithm.spectrum.phase.PhaseAdjust;

public class FPIF2D {

    /**
     * FPIF在某一维上的变换（实部和虚部分开存储），mode为1或2时不做处理
     * @param fid 原始2D数据，维度为1的时候F2，维度为2的时候F1
     * @param mode 采样模式
     * @param dimension 处理维度，1维处理影响区域F2，2维处理影响区域F1
     * @param ph0 零阶相位调整值
     * @param ph1 一阶相位调整值
     */
    public static void transform(float[][][]fid,int mode,int dimension,float ph0,float ph1){
        transform2(fid,mode,dimension,ph0,ph1);

    }

    private static void transform2(float[][][]fid,int mode,int dimension,float ph0,float ph1){

        // trSNum2 is half the row count rounded down, which is the number of even/odd row pairs.
        int row=fid.length;

        int trSNum2=row/2;

        // For modes 1 and 2 the whole body is skipped, so their data comes back unchanged and
        // without a shape check.
        if(mode!=1&&mode!=2){
            //判断fid的数据格式是否正确
            if((fid[0].length!=2)||( fid[0][0].length!=fid[0][1].length)){
                throw new IllegalArgumentException("The length of  first row in data is invalid.");
            }

            // The check matches FFT2D: row 0 sets the column count, and both arrays of every row
            // must have that length.
            int number=fid[0][0].length;
            for(int i=1;i<row;i++){
                if(fid[i][0].length!=number){
                    throw new IllegalArgumentException("The data columns should have the same length.");
                }
                if(fid[i][1].length!=number){
                    throw new IllegalArgumentException("The data columns should have the same length.");
                }
            }


            if(dimension==1){//正常数据，1维处理影响区域F2
                // Each row goes through FFT, half swap, phasing, the same swap again (it is its
                // own inverse) and a scaled inverse FFT. Only the phase change remains, and the
                // row comes back in its original order in the time domain.
                for(int i=0;i<row;i++){
                    FFT1D.transform(fid[i],true);//1维复数正变换
                    FFT1D.fftshift(fid[i]);//频谱搬移


                    PhaseAdjust.process(fid[i][0],fid[i][1],ph0,ph1);

                    FFT1D.fftshift(fid[i]);
                    FFT1D.transform(fid[i],false);


                }


            }else if((dimension==2||dimension==3)&&mode!=1){//影响区域F1
                if(mode==2){

                    //取出同一tS点上的数据为一个trS点对应的数据集
                    float[][] dataDivide0=new float[2][row];
                    float[][] dataDivide1=new float[2][trSNum2];

                    float[][] dataDivide2=new float[2][row];
                    float[][] dataDivide3=new float[2][trSNum2];


                    int j;
                    for(j=0;j<number;j++){


                        //实数做为实部，虚数置0
                        for(int i=0;i<row;i++){
                            dataDivide0[0][i]=fid[i][0][j];//实部
                            dataDivide0[1][i]=0;
                            dataDivide2[0][i]=fid[i][1][j];//虚部
                            dataDivide2[1][i]=0;
                        }

                        //实部做正变换
                        FFT1D.transform(dataDivide0,true);

                        FFT1D.fftshift(dataDivide0);//频谱搬移

                        //相位调整
                        PhaseAdjust.process(dataDivide0[0],dataDivide0[1],ph0,ph1);
                        //取前半部分
                        System.arraycopy(dataDivide0[0],0,dataDivide1[0],0,row/2);
                        System.arraycopy(dataDivide0[1],0,dataDivide1[1],0,row/2);

                        FFT1D.transform(dataDivide1,false);//实部逆变换

                        //虚部做正变换
                        FFT1D.transform(dataDivide2,true);

                        FFT1D.fftshift(dataDivide2);//频谱搬移

                        //相位调整
                        PhaseAdjust.process(dataDivide2[0],dataDivide2[1],ph0,ph1);

                        //取前半部分
                        System.arraycopy(dataDivide2[0],0,dataDivide3[0],0,row/2);

                        System.arraycopy(dataDivide2[1],0,dataDivide3[1],0,row/2);

                        FFT1D.transform(dataDivide3,false);//虚部的逆变换


                        //交错排列奇偶的数据
                        for(int i=0;i<row/2;i++){

                            fid[2*i][0][j]=dataDivide1[0][i];

                            fid[2*i+1][0][j]=dataDivide1[1][i];

                            fid[2*i][1][j]=dataDivide3[0][i];

                            fid[2*i+1][1][j]=dataDivide3[1][i];
                        }
                    }

                }else{

                    float real0,image0,real1,image1;

                    // Each even/odd row pair (a0+i·b0, a1+i·b1) is mixed into R0=-b1-b0, I0=a1+a0,
                    // R1=a1-a0 and I1=b1-b0. For a0=1, b0=2, a1=3, b1=4 this gives -6, 4, 2, 2.
                    if(mode==5||mode==6){//实部和虚部调整

                        for(int i=0;i<trSNum2;i++){


                            for(int j=0;j<number;j++) {
                                real0=-fid[2*i+1][1][j]-fid[2*i][1][j];
                                image0=fid[2*i+1][0][j]+fid[2*i][0][j];
                                real1=fid[2*i+1][0][j]-fid[2*i][0][j];
                                image1=fid[2*i+1][1][j]-fid[2*i][1][j];

                                fid[2*i][0][j]=real0;
                                fid[2*i][1][j]=image0;
                                fid[2*i+1][0][j]=real1;
                                fid[2*i+1][1][j]=image1;

                            }
                        }
                    }

                    //偶数行做实部，奇数行做虚部，组成复数序列
                    float[][] realDivide0=new float[2][trSNum2];
                    float[][] imageDivide0=new float[2][trSNum2];

                    for(int j=0;j<number;j++){

                        // Rows 2i and 2i+1 of part 0 become the real and imaginary inputs of one
                        // trSNum2-point complex sequence, and part 1 forms a second one. With an
                        // odd row count the last row is left out.
                        for(int i=0;i<trSNum2;i++){
                            realDivide0[0][i]=fid[2*i][0][j];
                            realDivide0[1][i]=fid[2*i+1][0][j];
                            imageDivide0[0][i]=fid[2*i][1][j];
                            imageDivide0[1][i]=fid[2*i+1][1][j];
                        }

                        FFT1D.transform(realDivide0,true);//1维复数正变换
                        FFT1D.transform(imageDivide0,true);//1维复数正变换

                        // Modes 4 and 6 skip the half swap around phasing, so PhaseAdjust sees the
                        // FFT's natural bin order. The other modes shift before phasing and shift
                        // back after, so the inverse FFT gets its natural order again.
                        if(mode!=4&&mode!=6){
                            FFT1D.fftshift(realDivide0);//频谱搬移
                            FFT1D.fftshift(imageDivide0);
                        }

                        //相位调整
                        PhaseAdjust.process(realDivide0[0],realDivide0[1],ph0,ph1);
                        PhaseAdjust.process(imageDivide0[0],imageDivide0[1],ph0,ph1);

                        if(mode!=4&&mode!=6){
                            FFT1D.fftshift(realDivide0);
                            FFT1D.fftshift(imageDivide0);
                        }

                        FFT1D.transform(realDivide0,false);
                        FFT1D.transform(imageDivide0,false);

                        //交错排列奇偶的数据
                        for(int i=0;i<trSNum2;i++){
                            // Unlike FFT2D, results go back to the same even and odd rows they
                            // came from, not into front and back halves.
                            fid[2*i][0][j]=realDivide0[0][i];
                            fid[2*i+1][0][j]=realDivide0[1][i];
                            fid[2*i][1][j]=imageDivide0[0][i];
                            fid[2*i+1][1][j]=imageDivide0[1][i];
                        }
                    }

                    // Inverts the earlier mixing exactly. With the example values,
                    // real0=(4-2)/2=1, real1=(4+2)/2=3, image0=(-2+6)/2=2 and image1=(2+6)/2=4,
                    // which is the original pair.
                    if(mode==5||mode==6){//还原实部和虚部

                        for(int i=0;i<trSNum2;i++){


                            for(int j=0;j<number;j++) {
                                real0=(fid[2*i][1][j]-fid[2*i+1][0][j])/2;
                                real1=(fid[2*i][1][j]+fid[2*i+1][0][j])/2;

                                image0=(-fid[2*i+1][1][j]-fid[2*i][0][j])/2;
                                image1=(fid[2*i+1][1][j]-fid[2*i][0][j])/2;

                                fid[2*i][0][j]=real0;
                                fid[2*i][1][j]=image0;
                                fid[2*i+1][0][j]=real1;
                                fid[2*i+1][1][j]=image1;

                            }
                        }
                    }
                }
            }
        }


    }



}
