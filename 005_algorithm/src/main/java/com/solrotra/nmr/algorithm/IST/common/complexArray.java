/*
 * Stores a complex vector as two parallel float arrays, real and imaginary. Sums and differences
 * come back as new objects, pointwise products are summed into a single float, and moduli can be
 * taken per element or as a maximum. The constructor and setters keep the given array references
 * without copying, so the caller and this object share the data. The no-argument constructor
 * leaves both arrays null until the setters run, which is how IST_Org fills its working vectors.
 */
package com.solrotra.nmr.algorithm.IST.common;

/**
* @ program: NMR_DEMO
*@ description: 复数数组，编写复数的计算规则
**/
public class complexArray {
/*
* complexArray用来表示复数集合，将实部和虚部分开进行计算需要用到两个数组
* */
    //定义实部数组
    private float ReArray[];
    //定义虚部数组
    private float ImArray[];
    /** complexArray 复数实例化方法
     * @param:
     *  reArray 实部数组
     *  ImArray 虚部数组
     *
     */
    public complexArray(float[] reArray, float[] imArray) {
        this.ReArray = reArray;
        this.ImArray = imArray;
    }
/**@description :本对象复数与另一个复数b逐元素相乘，返回乘积实部之和
 * @param b:另一个复数
 * @return: 乘积实部之和
 */
    public float mulRe(complexArray b) {
        //乘法运算需要保证复数长度一样，否则抛出运行时异常
        if (this.ReArray.length != b.ReArray.length) {
            // Only the real-array lengths are compared; a mismatch ends the call with this
            // unchecked exception.
            throw new RuntimeException("MulError,inputShape is not equal to Object");
        }else {
            float outputRe =0;
            //复数实部相乘公式：（actualReArray*BReArray（b复数的实部）- ActualImArray*BImArray（b复数的虚部）】
            for( int i = 0; i < this.ReArray.length; i++) {
                // Adds the real part of each pointwise product; for (1+2i) times (3+4i) that is
                // 3-8 = -5.
                outputRe = outputRe+this.ReArray[i]*b.getReArray()[i]-this.ImArray[i]* b.getImArray()[i];
            }
            return outputRe;
        }
    }
    /** @description :本对象复数与另一个复数b逐元素相乘，返回乘积虚部之和
     * @param b:另一个复数
     * @return: 乘积虚部之和
     */
    public float mulIm(complexArray b) {
        //乘法运算需要保证复数长度一样，否则抛出运行时异常
        if (this.ReArray.length != b.ReArray.length) {
            throw new RuntimeException("MulError,inputShape is not equal to Object");
        }
        float outputIm = 0;
        for (int i = 0; i < this.ReArray.length; i++) {
            // Adds the imaginary part of each pointwise product; for (1+2i) times (3+4i) that is
            // 4+6 = 10.
            outputIm = outputIm+this.ImArray[i]* b.getReArray()[i] + this.ReArray[i]*b.getImArray()[i];
        }
        return outputIm;
    }
    /**@description: 取一个复数(本对象)的最大模
     *
     * @param :无
     * @return:输入复数 绝对值中最大的值
     */
    public float absAndMaxValue() {
        // Starting from 0 means an empty vector returns 0; for the entries 3+4i and 1+0i the
        // result is 5.
        float maxValue=0;
        for (int i = 0; i < this.ReArray.length; i++) {
            float temp = (float) Math.sqrt(this.ReArray[i] * this.ReArray[i] + this.ImArray[i] * this.ImArray[i]);
            if (temp >= maxValue){
                maxValue = temp;
            }
        }
        return maxValue;
    }
    /** 本对象(复数)的模
     *
     * @param: 无
     * @return:本对象复数的模
     */
    public float[] abs() {
        float[] res= new float[this.ReArray.length];
        for (int i = 0; i < this.ReArray.length; i++) {
            res[i]= (float) Math.sqrt(this.ReArray[i] * this.ReArray[i] + this.ImArray[i] * this.ImArray[i]);
        }
        return res;
    }
/**
* @description :两个复数的实部和虚部分别相加
* @param b:另一个复数
* @return: 相加以后的复数
* @exception :none
*/
    public complexArray add(complexArray b) {
        //实部与实部相加，虚部与虚部相加
        float im[] = new float[b.getImArray().length];
        // Both result arrays are sized from b while the loop runs over this object's length, so
        // the two vectors are expected to have the same length.
        float re[] = new float[b.getImArray().length];
        for (int i = 0; i < this.getReArray().length; i++) {
            re[i] = this.getReArray()[i] + b.getReArray()[i];
            im[i] = this.getImArray()[i] + b.getImArray()[i];
        }
        return new complexArray(re, im);
    }
    /**
    *【本对象复数与另一个复数b相减】
    * @param b:另一个复数
    * @return: 相减以后的复数
    */
    public complexArray sub(complexArray b) {
        //相减，实部和虚部的都需要实现
            float[] Re = new float[b.getImArray().length];
            float[] Im = new float[b.getImArray().length];
            for (int i = 0; i < this.ReArray.length; i++) {
                Re[i]= this.ReArray[i]-b.getReArray()[i];
                Im[i]= this.ImArray[i]-b.getImArray()[i];
            }
        return new complexArray(Re, Im);
    }
    /** 本复数对象的长度
    * @param: 无
    * @return: int 长度
    */
    public int getLength() {
        return this.ReArray.length;
    }

    /**
     * Leaves both arrays null; getLength, abs and the arithmetic methods need setReArray and
     * setImArray called first.
     */
    public complexArray() {
    }

    public float[] getReArray() {
        return ReArray;
    }

    public void setReArray(float[] reArray) {
        ReArray = reArray;
    }

    public float[] getImArray() {
        return ImArray;
    }

    public void setImArray(float[] imArray) {
        ImArray = imArray;
    }
}
