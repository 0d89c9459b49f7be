/*
 * Runs 2D spectral transforms in place on data laid out as fid[row][0 or 1][column], with real and
 * imaginary parts in separate arrays, by calling FFT1D along one axis at a time. Dimension 1
 * transforms each row. Dimensions 2 and 3 work down the columns, and the mode chooses between a
 * plain complex column FFT, separate transforms of the real and imaginary columns, or pairing even
 * and odd rows into complex sequences. The inverse acts only on dimension 1; for other dimensions
 * it only validates the shape.
 */
package com.solrotra.nmr.algorithm.transforms;

public class FFT2D {

    /**
     * FFT_2D在某一维上的正变换（实部和虚部分开存储）
     * @param fid 原始2D数据，维度为1的时候F2，维度为2的时候F1
     * @param mode 采样模式
     * 2D数据在存储形式为，第一个方括号[]里的Row用于存储不同的trS点，相同的F2，所以Row也代表的是FID的个数，
     * 第二个方括号[]中0存储实部，1存储虚部，第三个方括号[]里的Number用于存储一个trS点采样时的F2数据
     * @param dimension 正变换维度，1维处理影响区域F2，2维处理影响区域F1
     */
    public static void transform(float[][][]fid,int mode,int dimension){
        transform2(fid,mode,dimension);

    }

    private static void transform2(float[][][]fid,int mode,int dimension){

        int row=fid.length;

        int trSNum2=row/2;


        /*判断fid的数据格式是否正确*/
        if((fid[0].length!=2)||( fid[0][0].length!=fid[0][1].length)){
            throw new IllegalArgumentException("The length of  first row in data is invalid.");
        }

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

            // Each row is a complex sequence along the column axis. After the forward FFT the half
            // swap moves bin 0 from index 0 to index n-n/2.
            for(int i=0;i<row;i++){
                FFT1D.transform(fid[i],true);//1维复数正变换

                FFT1D.fftshift(fid[i]);//频谱搬移
            }

        }else if(dimension==2||dimension==3){//影响区域F1
            if(mode==1){

                // Mode 1 treats each column as one complex sequence, then reverses its order after
                // the shift.
                fftInColumn(fid,true,true);
            }else if(mode==2){

            /*
            实部先做一维复数FFT，然后频谱搬移
             * 实数做为实部，虚数置0

            虚部先做一维复数FFT，然后频谱搬移
            */
                float[][] realDivide0=new float[2][row];
                float[][] imageDivide0=new float[2][row];


                // Each column j is handled on its own. The real column and the imaginary column
                // are each transformed as a real signal with a zero imaginary part.
                for(int j=0;j<number;j++){


                    for(int i=0;i<row;i++){
                        realDivide0[0][i]=fid[i][0][j];//实部留下来
                        imageDivide0[0][i]=fid[i][1][j];//虚部

                        realDivide0[1][i]=0;
                        imageDivide0[1][i]=0;

                    }


                    //实部先做复数FFT，然后频谱搬移
                    FFT1D.transform(realDivide0,true);//1维复数正变换

                    FFT1D.fftshift(realDivide0);//频谱搬移

                    //虚部先做复数FFT，然后频谱搬移
                    FFT1D.transform(imageDivide0,true);//1维复数正变换

                    FFT1D.fftshift(imageDivide0);//频谱搬移

                    //前半行存放变换结果的实部，后半行存放变换结果的虚部
                    for(int i=0;i<row/2;i++){


                        // Only spectrum points 0..row/2-1 are kept. For row=8, bins 0..3 go to
                        // rows 0..3 with their imaginary parts in rows 4..7, and bins 4..7 are
                        // discarded.
                        fid[i][0][j]=realDivide0[0][i];
                        fid[i+row/2][0][j]=realDivide0[1][i];

                        fid[i][1][j]=imageDivide0[0][i];
                        fid[i+row/2][1][j]=imageDivide0[1][i];

                    }
                }

            }else{

                //偶数行做实部，奇数行做虚部，组成复数序列
                float[][] realDivide0=new float[2][trSNum2];
                float[][] imageDivide0=new float[2][trSNum2];


                for(int j=0;j<number;j++){

                    // With row=8 and trSNum2=4, rows 0,2,4,6 give the real inputs and rows 1,3,5,7
                    // the imaginary inputs of a 4-point sequence. One such sequence is built from
                    // part 0 and another from part 1; for an odd row count the last row is not
                    // read.
                    for(int i=0;i<trSNum2;i++){
                        realDivide0[0][i]=fid[2*i][0][j];
                        realDivide0[1][i]=fid[2*i+1][0][j];

                        imageDivide0[0][i]=fid[2*i][1][j];
                        imageDivide0[1][i]=fid[2*i+1][1][j];
                    }


                    FFT1D.transform(realDivide0,true);//1维复数正变换

                    FFT1D.transform(imageDivide0,true);//1维复数正变换

                    // Modes 4 and 6 keep the FFT's natural bin order instead of swapping halves.
                    if(mode!=4&&mode!=6){
                        FFT1D.fftshift(realDivide0);//频谱搬移
                        FFT1D.fftshift(imageDivide0);//频谱搬移
                    }

                    //前半行存放变换结果的实部，后半行存放变换结果的虚部
                    for(int i=0;i<trSNum2;i++){
                        fid[i][0][j]=realDivide0[0][i];
                        fid[i][1][j]=imageDivide0[0][i];

                        fid[i+trSNum2][0][j]=realDivide0[1][i];
                        fid[i+trSNum2][1][j]=imageDivide0[1][i];
                    }

                }

            }
        }
    }

    /**
     * FFT_2D逆变换（实部和虚部分开存储），除了需要逆变换的数据，其他参数和FFT_2D正变换transform一样
     */
    public static void itransform(float[][][]fid,int mode,int dimension){
        itransform2(fid,mode,dimension);

    }

    private static void itransform2(float[][][]fid,int mode,int dimension){
        int row=fid.length;

        int trSNum2=row/2;


        /*判断fid的数据格式是否正确*/
        if((fid[0].length!=2)||( fid[0][0].length!=fid[0][1].length)){
            throw new IllegalArgumentException("The length of  first row in data is invalid.");
        }

        int number=fid[0][0].length;
        for(int i=1;i<row;i++){
            if(fid[i][0].length!=number){
                throw new IllegalArgumentException("The data columns should have the same length.");
            }
            if(fid[i][1].length!=number){
                throw new IllegalArgumentException("The data columns should have the same length.");
            }
        }


        if(dimension==1) {

            // Reverses the forward dimension 1 path step by step. The half swap is its own inverse
            // and the inverse FFT divides by the row length, so transform followed by itransform
            // on dimension 1 returns the original rows up to rounding.
            for(int i=0;i<row;i++){
                FFT1D.fftshift(fid[i]);//频谱搬移
                FFT1D.transform(fid[i],false);

            }

            // Uses the same formulas that FPIF2D applies at its end to undo the row-pair mixing it
            // applies for modes 5 and 6. Only trSNum2 pairs are visited, so with an odd row count
            // the last row is left as it is.
            if(mode==5||mode==6){//对实部和虚部进行调整

                float real0,image0,real1,image1;


                for(int i=0;i<trSNum2;i++){


                    for(int j=0;j<number;j++) {
                        //对实部和虚部进行调整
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


    /**
     * Swaps the top-left quadrant of rows and columns with the bottom-right quadrant, in both
     * parts. The top-right and bottom-left quadrants are not moved.
     */
    private static void fftshift(float[][][]dataFft)
    {
        int row=dataFft.length;
        int number=dataFft[0][0].length;
        float temp=0;
        int t2;
        int f2;

        for(t2=0;t2<row/2;t2++){//实部虚部都进行频谱搬移
            for(f2=0;f2<number/2;f2++){
                temp=dataFft[t2][0][f2];
                dataFft[t2][0][f2]=dataFft[t2+row/2][0][f2+number/2];
                dataFft[t2+row/2][0][f2+number/2]=temp;

                temp=dataFft[t2][1][f2];
                dataFft[t2][1][f2]=dataFft[t2+row/2][1][f2+number/2];
                dataFft[t2+row/2][1][f2+number/2]=temp;
            }
        }
    }


    /**
     * 按列做Jtransform FFT-1D正变换，并可选做fftshift和频谱翻转
     * @param dataFft 要变换的数据，变换后维度依然为F1,F2
     * @param shift true做fftshift；false做什么也不做
     * @param reverse true做频谱翻转；false做什么也不做
     */
    private static void fftInColumn(float[][][] dataFft,boolean shift,boolean reverse){
        int row=dataFft.length;
        if((dataFft[0].length!=2)||(dataFft[0][0].length!=dataFft[0][1].length)){
            throw new IllegalArgumentException("The length of  first row in data is invalid.");
        }

        int number=dataFft[0][0].length;
        // cache1 is reused for every column and fully overwritten before each transform, so no
        // values carry over from one column to the next.
        float[][] cache1=new float[2][row];

        int j;
        for(int i=0;i<number;i++){
            for(j=0;j<row;j++){
                cache1[0][j]=dataFft[j][0][i];
                cache1[1][j]=dataFft[j][1][i];
            }

            FFT1D.transform(cache1,true);

            if(shift) {
                FFT1D.fftshift(cache1);
            }

            if(reverse) {
                FFT1D.reverse(cache1);
            }


            for(j=0;j<row;j++){
                dataFft[j][0][i]=cache1[0][j];
                dataFft[j][1][i]=cache1[1][j];
            }

        }
    }

}
