/*
 * Scans smoothed derivatives for peaks and returns one row per accepted peak: position, width,
 * height and a shape code from 1 to 4. Column 0 of ds is read as the first derivative and column 1
 * as the second, the layout SgaAlg returns. A candidate is bracketed by a first-derivative maximum
 * jd and the following minimum jx. The deepest second-derivative point zx between them, and how
 * deep that dip is, decide whether the bracket is one symmetric peak, one or two skewed peaks, or
 * a shallow peak. jd persists across iterations and is cleared only when certain peaks are
 * recorded. Rows fill a fixed-capacity buffer that is trimmed on return.
 */
package GSD;

import org.apache.commons.math3.util.FastMath;

public class peakAndOptimFunc {
    /**
     * 窗口实时判断峰形
     * @param ds：平滑微分结果矩阵
     * @param x：X
     * @param nol：噪声趋势
     * @param hw：窗口长度
     * @param mhw：总半峰宽长度
     * @param size：数据长度
     * @param std1：量化指标
     * @param std2：量化指标
     * @param option2：噪声倍数
     * @return double[][]：峰检测与校正结果例如（峰位 峰宽 峰高 峰类型）
     */
    public static double[][] peakpick012(double[][] ds, double[] x, double nol, int hw, int mhw, int size, double std1, double std2, int option2) {
        // Capacity is half the number of hw-length windows; size=1000 and hw=10 give 50 rows.
        int sizp = (int) Math.round(0.5*size/hw);
        double[][] peak1 = new double[sizp][4];
        for(int i=0; i<peak1.length; i++){
            for(int i1=0; i1<peak1[0].length; i1++){
                peak1[i][i1] = 0;
            }
        }
        int acm1 = -1;     //指示峰数
        int jd = 0,jx=0;    //左右半峰 或左右中峰点数
        int zx=0,zx2=0;    // 中峰点
        int zou=0,you=0;   // 仅用于判断结束条件与开始条件
        double zzx=0, yzx=0;  //左右中峰的最大二阶导
        //最小阈值且左右各3 hw 的距离不存在峰
        for(int i=3*hw-1; i<size-hw; i++){
            if(ds[i][0]<std1) { zou = i; break; }
        }
        for(int i=size-3*hw-1; i>zou-1; i--){
            if(ds[i][0]<std1) { you = i; break;}
        }
        for (int i=zou; i<=you; i++) {
            //中峰逻辑检测
            if(x[i]>option2*nol || jd>0 && ds[jd][0]-ds[i][0]>3*std1) {
                // A slope maximum is either a strict peak or a two-point plateau that then falls;
                // the minimum test below mirrors it.
                if(ds[i-1][0] < ds[i][0] && ds[i][0] > ds[i+1][0] || ds[i-1][0] < ds[i][0] && ds[i][0] >= ds[i+1][0] && ds[i+1][0] > ds[i+2][0]){
                    jd = i;	//正峰左半峰
                }else if(ds[i-1][0] > ds[i][0] && ds[i][0] < ds[i+1][0] || ds[i-1][0] > ds[i][0] && ds[i][0] <= ds[i+1][0] && ds[i+1][0] < ds[i+2][0]){
                    jx = i; //正峰右半峰
                    if( jd !=0 && ds[jd][0]-ds[jx][0]>3*std1 && jd>0 ) {
                        double minVal = ds[jd][1]; //中峰最小点儿值
                        zx = jd;	   //领时中峰最小点儿点
                        // zx ends at the first index of the smallest curvature in jd..jx.
                        for(int k=jd; k<=jx; k++) {
                            if(ds[k][1]<minVal) {
                                minVal = ds[k][1];
                                zx = k;  // move the med
                            }
                        }
                        // zzx and yzx take the nearest local maximum of the second derivative
                        // within 3*hw on each side. If none is found, they stay 0, as for the
                        // first peak.
                        zzx = 0;
                        yzx = 0;
                        for(int k=zx; k>=zx-3*hw; k--) {  //3hw
                            if(ds[k][1]>ds[k-1][1] && ds[k+1][1]<ds[k][1] || ds[k][1]>ds[k-1][1] && ds[k+1][1] == ds[k][1] && ds[k+2][1]<ds[k][1]) {
                                zzx = ds[k][1];break;
                            }
                        }
                        for(int k=zx; k<=zx+3*hw; k++) {  //3hw
                            if(ds[k][1]>ds[k-1][1] && ds[k+1][1]<ds[k][1] || ds[k][1]>ds[k-1][1] && ds[k+1][1] == ds[k][1] && ds[k+2][1]<ds[k][1]) {
                                yzx = ds[k][1];break;
                            }
                        }
                        // Taking the larger side maximum makes the depth zzx-ds[zx][1] measure the
                        // dip against its higher shoulder.
                        zzx = FastMath.max(zzx, yzx);
                        // This breaks out of the whole scan, not just this bracket, once all
                        // buffer rows are taken.
                        if(acm1+1>=peak1.length) break;
                        if(zzx-ds[zx][1]>=3*std2) { //if the cup is deep  如果有个很明显的峰谷方法
                            // The dip counts as symmetric when zx lies within 5% of the span from
                            // the midpoint, or within 1.5 points of it. With jd=100 and jx=110,
                            // zx=106 fails the first test (0.2) but passes the second, while
                            // zx=107 fails both.
                            if((double) Math.abs(2*(zx-jd)-(jx-jd))/(jx-jd)<=0.1 || Math.abs(zx-0.5*(jd+jx))<=1.5) { //or if the cup is symmetry and narrow
                                if((jx-jd)/0.578 <= 0.5*mhw) continue; //the peak are too narrow
                                acm1 += 1;
                                peak1[acm1][0] = zx; //keep the med
                                // Width is the span divided by 0.578, which is twice 0.289. A span
                                // of 10 gives 17.30, and a slope drop of 2 then gives a height of
                                // 0.5*2*17.30/1.291 ≈ 13.40. Height is capped by the signal, width
                                // by 4*mhw, and a peak below option2*nol is withdrawn by stepping
                                // acm1 back.
                                peak1[acm1][1] = (jx-jd)/0.578;
                                peak1[acm1][2] = 0.5*(ds[jd][0]-ds[jx][0])*peak1[acm1][1]/1.291;
                                peak1[acm1][3] = 1;  //symmetry and narrow,relatively strong
                                jd = 0;
                                if(peak1[acm1][2]>x[zx]) { peak1[acm1][2] = x[zx]; }
                                if(peak1[acm1][1]>4*mhw){ peak1[acm1][1]=4*mhw;}
                                if(peak1[acm1][2]<option2*nol) {
                                    acm1 -=1;
                                    continue;
                                }
                            }else {
                                // Dip left of centre: jd..zx becomes a type-2 peak. The next
                                // curvature minimum after zx, if any, gives a second type-2 peak
                                // over zx2..jx, and only that second peak clears jd.
                                if(zx<0.5*(jd+jx)) {
                                    if( (zx-jd)/0.289 > 0.5*mhw) {
                                        acm1 += 1;
                                        peak1[acm1][0] = zx;
                                        peak1[acm1][1] = (zx-jd)/0.289;
                                        peak1[acm1][2] = (ds[jd][0]-ds[zx][0])*peak1[acm1][1]/1.291;
                                        peak1[acm1][3] = 2;
                                        if(peak1[acm1][2]>x[zx]) { peak1[acm1][2] = x[zx]; }
                                        if(peak1[acm1][1]>4*mhw){ peak1[acm1][1]=4*mhw;}
                                        if(peak1[acm1][2]<option2*nol) acm1 -=1;
                                    }
                                    // zx2 is the next local minimum of the second derivative after
                                    // zx, or 0 when none is found.
                                    zx2 = 0;
                                    for(int k=zx+1; k<=jx; k++) {  //to find backforward position
                                        if(ds[k][1]<ds[k-1][1] && ds[k+1][1]>ds[k][1] || ds[k][1]<ds[k-1][1] && ds[k+1][1] == ds[k][1] && ds[k+2][1]>ds[k+1][1]) {
                                            zx2 =k;
                                            break;}
                                    }
                                    // The second peak checks capacity itself, because the first
                                    // may have taken the last free row.
                                    if( zx2>0 && (jx-zx2)/0.289>0.5*mhw && acm1+1<peak1.length) {
                                        acm1 += 1;
                                        peak1[acm1][0] = zx2;
                                        peak1[acm1][1] = (jx-zx2)/0.289;
                                        peak1[acm1][2] = (ds[zx2][0]-ds[jx][0])*peak1[acm1][1]/1.291;
                                        peak1[acm1][3] = 2;
                                        jd = 0;
                                        if(peak1[acm1][2]>x[zx2]) { peak1[acm1][2] = x[zx2]; }
                                        if(peak1[acm1][1]>4*mhw){ peak1[acm1][1]=4*mhw;}
                                        if(peak1[acm1][2]<option2*nol) acm1 -=1;
                                    }
                                }else {
                                    // Mirror case for zx at or right of centre: a type-3 peak over
                                    // zx..jx. Only when this peak is withdrawn for low height does
                                    // continue skip the search for a second peak.
                                    if((jx-zx)/0.289>0.5*mhw) {
                                        acm1 += 1;
                                        peak1[acm1][0] = zx; //keep the med
                                        peak1[acm1][1] = (jx-zx)/0.289;
                                        peak1[acm1][2] = (ds[zx][0]-ds[jx][0])*peak1[acm1][1]/1.291;
                                        peak1[acm1][3] =3;
                                        if(peak1[acm1][2]>x[zx]) { peak1[acm1][2] = x[zx]; }
                                        if(peak1[acm1][1]>4*mhw){ peak1[acm1][1]=4*mhw;}
                                        if(peak1[acm1][2]<option2*nol) {
                                            acm1 -=1;
                                            continue; //记住此处使用了continue落下面的每个循环
                                        }
                                    }
                                    zx2 = 0;
                                    // Here zx2 is the first curvature minimum from jd up to zx-1,
                                    // which gives a second type-3 peak over jd..zx2.
                                    for(int k=jd; k<=zx-1; k++) {  //to find backforward position
                                        if(ds[k][1]<ds[k-1][1] && ds[k+1][1]>ds[k][1] || ds[k][1]<ds[k-1][1] && ds[k+1][1] == ds[k][1] && ds[k+2][1]>ds[k+1][1]) {
                                            zx2 =k;
                                            break;	}
                                    }
                                    if( zx2>0 && (zx2-jd)/0.289>0.5*mhw && acm1+1<peak1.length) {
                                        acm1 += 1;
                                        peak1[acm1][0] = zx2;
                                        peak1[acm1][1] = (zx2-jd)/0.289;
                                        peak1[acm1][2] = (ds[jd][0]-ds[zx2][0])*peak1[acm1][1]/1.291;
                                        peak1[acm1][3] = 3;
                                        jd = 0;
                                        if(peak1[acm1][2]>x[zx2]) { peak1[acm1][2] = x[zx2]; }
                                        if(peak1[acm1][1]>4*mhw){ peak1[acm1][1]=4*mhw;}
                                        if(peak1[acm1][2]<option2*nol) acm1 -=1;
                                    }
                                }
                            }
                        }else {	//if the cup is shallow
                            // Shallow dip: the peak is placed at the rounded bracket midpoint with
                            // the type-1 width and height formulas. A width exactly equal to
                            // 0.5*mhw is kept here.
                            if((jx-jd)/0.578 < 0.5*mhw) continue;
                            acm1 += 1;
                            peak1[acm1][0] = FastMath.round(0.5*(jd+jx)); //keep the med
                            peak1[acm1][1] = (jx-jd)/0.578;
                            peak1[acm1][2] = 0.5*(ds[jd][0]-ds[jx][0])*peak1[acm1][1]/1.291;
                            peak1[acm1][3] = 4; //shallow peaks but 注意！peak1[acm1][1]与实际半峰宽无关
                            jd = 0;
                            if(peak1[acm1][2]>x[zx]) { peak1[acm1][2] = x[zx]; }
                            if(peak1[acm1][1]>4*mhw){ peak1[acm1][1]=4*mhw;}
                            if(peak1[acm1][2]<option2*nol) {
                                acm1 -=1;
                                continue;
                            }
                        }
                    }
                }
            }
        }
        // Copies the acm1+1 accepted rows; when no peak is accepted, the result has zero rows.
        double[][] result = new double[acm1+1][peak1[0].length];
        for(int i=0; i<result.length; i++){
            for(int j=0; j<result[0].length; j++){
                result[i][j] = peak1[i][j];
            }
        }
        return result;
    }


}
