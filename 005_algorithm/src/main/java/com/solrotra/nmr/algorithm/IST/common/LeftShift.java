package com.solrotra.nmr.algorithm.IST.common;

/**
* @ program: NMR
*@ ClassName LeftShift
*@ description: 功能参考np.roll
**/
public class LeftShift {
    /**
     * @description : 功能参考np.roll
     * @param :
     * @param data 位移数据
     * @param points 位移点数
     * @exception :
     */
    public static void process(float[] data, int points) {
       process2(data, points);
    }

    /**
     * @description : 功能参考np.roll，points为正时左移，为负时右移
     * @param :
     * @param data 位移数据
     * @param points 位移点数
     * @exception :
     */
    private static void process2(float[] data, int points) {
        int l = data.length;
        // Returning on empty data also keeps the modulo below from dividing by zero.
        if (l == 0)
            return;
        int p = Math.abs(points);
        // Example: length 5 and points 7 give p 2. A p equal to the length is kept and leaves the
        // array unchanged.
        if (p > l)
            p %= l;
        if (p == 0)
            return;
        float[] temp = new float[p];
        // A positive count moves elements left, e.g. 1,2,3,4,5 shifted by 2 gives 3,4,5,1,2. This
        // sign is opposite to numpy's roll.
        if (points > 0) {
            System.arraycopy(data, 0, temp, 0, p);
            System.arraycopy(data, p, data, 0, l - p);
            System.arraycopy(temp, 0, data, l - p, p);
        } else {
            System.arraycopy(data, l - p, temp, 0, p);
            System.arraycopy(data, 0, data, p, l - p);
            System.arraycopy(temp, 0, data, 0, p);
        }
    }
}
