package com.solrotra.nmr.algorithm.IST.common;

import java.util.concurrent.CopyOnWriteArrayList;

/**
* @ program: NMR
*@ description: 通用方法
**/
public class ComFunctions {
    /**
     * @description : 功能参考np.roll
     * 用于频谱等位移计算
     * @param :
     * @param ist_res
     * @param np
     * @return : CopyOnWriteArrayList<complexArray>
     * @exception :
     */
    public static CopyOnWriteArrayList<complexArray> shiftn(CopyOnWriteArrayList<complexArray> ist_res, int np) {
        return shiftn2(ist_res, np);
    }
/**
* @description : 功能参考np.roll
 * 用于频谱等位移计算
* @param :
    * @param ist_res
     * @param np
* @return : CopyOnWriteArrayList<complexArray>
* @exception :
*/
    private static CopyOnWriteArrayList<complexArray> shiftn2(CopyOnWriteArrayList<complexArray> ist_res, int np) {
        //获取行数量
        int m = ist_res.size();
        //获取每行长度，行数量乘以长度等于元素数
        int l = ist_res.get(0).getLength();
        CopyOnWriteArrayList<complexArray> outputArrayList=
                new CopyOnWriteArrayList<complexArray>();
        // An empty list already fails at get(0) above, even when np is 0. With np 0 the same list
        // instance is returned; otherwise a new list holds the same row objects.
        if (np==0){
            return ist_res;
        }else {
            for (int i = 0; i < m; i++) {
                // This rotates rows forward by np, e.g. m 4 and np 1 give rows 3,0,1,2. Only 0 <=
                // np <= m stays in range.
                if (i<np){
                    //把后面的值放入前面
                    outputArrayList.add(i,ist_res.get(m-np+i));
                }else {
                    //把前面的值放入后面
                    outputArrayList.add(i,ist_res.get(i-np));
                }
            }
        }
        return outputArrayList;
    }
}
