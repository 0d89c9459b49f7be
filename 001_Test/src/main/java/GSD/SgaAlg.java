/*
 * Fits a cubic polynomial by least squares to sliding windows of a one-column signal and returns,
 * for each point, the first derivative, second derivative and smoothed value at the window centre.
 * Both methods build a matrix of centred offsets and take its pseudo-inverse through CommonFunc
 * once. Multiplying that pseudo-inverse by a window of data gives the fit, so each result is a
 * fixed linear mix of neighbouring samples. sga uses one window width. sga5 fits four nested
 * widths, scores each fit by the lag-one correlation of its residuals, and uses that score to
 * choose which width supplies each point. Points below a noise threshold or too near either end
 * keep zeros.
 */
package GSD;

import Common.CommonFunc;

import Jama.Matrix;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.util.FastMath;

public class SgaAlg {
    /**
     * 3次 sga
     * @param x 待平滑的总列矩阵
     * @param hw 半峰宽
     * @param nol 噪声标准差
     * @return double[][]  sga平滑后的 一阶导;二阶导;平滑值
     */
    public static double[][] sga(double[][] x, int hw, double nol) {
        int size = x.length;
        double[][] res = new double[size][3]; // 创建一个 res 数组
        /*中心奇数项点数*/
        int m = (int)Math.round(0.5*hw);
        int n = 3;
        double[] x0 = new double[2*m+1];

        for(int i = 0; i<x0.length; i++){
            x0[i] = i - m ;
        }
        // The columns hold offset^3, offset^2, offset and 1, so the pseudo-inverse maps a window
        // to coefficients ordered cubic, quadratic, linear, constant.
        double[][] xx = new double[x0.length][4];
        for(int i = 0; i<4; i++){
            for(int j = 0; j<xx.length; j++){
                xx[j][i] = Math.pow(x0[j],3-i);
            }
        }
        /*计算广义逆 */
        double[][] pn = CommonFunc.pinv(xx);
        Matrix pnMatrix = new Matrix(pn);
        /*待平滑曲线,分成2"mihw+1"段 */
        Matrix p = new Matrix(4, 1);
        Matrix X = new Matrix(x);
        /*utilize sgolay filter  method for task of differentiation*/
        for (int i=Math.max(hw-1, m); i < size-hw; i++) {
            if(!(Math.abs(X.get(i,0))>0.5*nol)) continue;
            p =  pnMatrix.times(X.getMatrix(i-m,i+m,0,0));
            // At offset 0 the cubic's slope is the linear term, its curvature is twice the
            // quadratic term and its value is the constant term, which indices n-1, n-2 and n
            // read.
            res[i][0] = p.get(n-1,0);
            res[i][1] = p.get(n-2,0)*2;
            res[i][2] = p.get(n,0);
        }
        return res;
    }

    /**
     * 5项点 3次 sg_sga
     * @param x 待sgo的总列矩阵
     * @param mihw 半峰宽
     * @param nol 噪声趋势
     * @param thd 阈值
     * @return double[][]  sga平滑后的 一阶导;二阶导;平滑值
     */
    public static double[][] sga5(double[][] x, int mihw, double nol, double thd){
        RealMatrix XMatrix = MatrixUtils.createRealMatrix(x);
        int size = x.length;
        double[][] res = new double[size][3]; // 创建一个 res 数组
        for(int i=0; i<res.length; i++){
            for(int j=0; j<res[0].length; j++){
                res[i][j] = 0;
            }
        }
        double[][][] ds4 = new double[size][4][4];
        /*中心奇数项点数*/
        int m = (int)Math.round(0.5*mihw);
        int n = 3;
        // Every window is a symmetric row range of this one grid, -(m+6)..m+6, so offset 0 is
        // always the centre and the coefficients read the same way in each.
        double[] x0 = new double[2*(m+6)+1];  // common length of all windows
        for(int i = 0; i<x0.length; i++){
            x0[i] = i - (m+6);
        }
        double[][] xx = new double[x0.length][4];
        for(int i = 0; i<4; i++){
            for(int j = 0; j<xx.length; j++){
                xx[j][i] = Math.pow(x0[j],3-i);
            }
        }
        /*计算广义逆 */
        RealMatrix XXatrix = MatrixUtils.createRealMatrix(xx);
        // pn6 fits all 2m+13 rows. pn3 uses rows 3..2m+9 (offsets ±(m+3)), pn1 rows 5..2m+7
        // (±(m+1)) and pn rows 6..2m+6 (±m). The same row ranges are reused below to evaluate each
        // fit.
        RealMatrix pn6 = CommonFunc.pinvMatrix(XXatrix);
        RealMatrix pn3 = CommonFunc.pinvMatrix(XXatrix.getSubMatrix(3,2*m+9,0,XXatrix.getColumnDimension()-1));
        RealMatrix pn1 = CommonFunc.pinvMatrix(XXatrix.getSubMatrix(5,2*m+7,0,XXatrix.getColumnDimension()-1));
        RealMatrix pn = CommonFunc.pinvMatrix(XXatrix.getSubMatrix(6,2*m+6,0,XXatrix.getColumnDimension()-1));

        /*------------------------------------------------*/
        /*待平滑曲线,分成5段 */
        double[][] p = new double[5][1];
        for(int i=0; i<p.length; i++){
            for(int j=0; j<p[0].length; j++){
                p[i][j] = 0;
            }
        }
        RealMatrix pMatrix = MatrixUtils.createRealMatrix(p);
        double fi = 0;
        double r0Mean = 0;
        double r1Mean = 0;
        /*utilize sgolay filter  method for task of differentiation*/
        for (int i=m+19; i < size-m-6; i++) {
            if(!(XMatrix.getEntry(i,0)>3.0*nol)) continue;
            pMatrix =  pn.multiply(XMatrix.getSubMatrix(i-m,i+m,0,0));
            // r0 holds the fit residuals at the first 2m window points and r1 those at the last
            // 2m, so each residual is paired with its right-hand neighbour.
            RealMatrix r0 = XXatrix.getSubMatrix(6,2*m+5,0,XXatrix.getColumnDimension()-1).multiply(pMatrix).subtract(XMatrix.getSubMatrix(i-m,i+m-1,0,0)); //-1
            RealMatrix r1 = XXatrix.getSubMatrix(7,2*m+6,0,XXatrix.getColumnDimension()-1).multiply(pMatrix).subtract(XMatrix.getSubMatrix(i-m+1,i+m,0,0)); //-1+1
            r0Mean = 0;
            r1Mean = 0;
            for(int i1=0; i1<r0.getRowDimension(); i1++){
                r0Mean += r0.getEntry(i1,0);
                r1Mean += r1.getEntry(i1,0);
            }
            r0Mean  /= r0.getRowDimension();
            r1Mean  /= r1.getRowDimension();
            // fi is the Pearson correlation of r0 and r1 after centring: the cross sum divided by
            // the square root of the product of both sums of squares, each 1x1 product read at
            // (0,0). It lies in [-1,1] and is NaN when either residual set is constant.
            fi =  r0.scalarAdd(-1.0*r0Mean).transpose().multiply(r1.scalarAdd(-1.0*r1Mean)).getEntry(0,0) ;
            fi /= FastMath.sqrt(r0.scalarAdd(-1.0*r0Mean).transpose().multiply(r0.scalarAdd(-1.0*r0Mean)).multiply(r1.scalarAdd(-1.0*r1Mean).transpose()).multiply(r1.scalarAdd(-1.0*r1Mean)).getEntry(0,0));
            // ds4[i][row][w]: rows 0..2 are slope, curvature and smoothed value, and row 3 is fi.
            // w indexes the window, from 0 (narrowest) to 3 (widest).
            ds4[i][0][0] = pMatrix.getEntry(2,0);
            ds4[i][1][0] = 2*pMatrix.getEntry(1,0);
            ds4[i][2][0] = pMatrix.getEntry(3,0);
            ds4[i][3][0] =fi;
        }

        //II
        for (int i=m+19; i < size-m-6; i++) {
            if(!(XMatrix.getEntry(i,0)>3.0*nol)) continue;
            pMatrix =  pn1.multiply(XMatrix.getSubMatrix(i-m-1,i+m+1,0,0));
            RealMatrix r0 = XXatrix.getSubMatrix(5,2*m+6,0,XXatrix.getColumnDimension()-1).multiply(pMatrix).subtract(XMatrix.getSubMatrix(i-m-1,i+m,0,0)); //-1
            RealMatrix r1 = XXatrix.getSubMatrix(6,2*m+7,0,XXatrix.getColumnDimension()-1).multiply(pMatrix).subtract(XMatrix.getSubMatrix(i-m,i+m+1,0,0)); //-1+1
            r0Mean = 0;
            r1Mean = 0;
            for(int i1=0; i1<r0.getRowDimension(); i1++){
                r0Mean += r0.getEntry(i1,0);
                r1Mean += r1.getEntry(i1,0);
            }
            r0Mean  /= r0.getRowDimension();
            r1Mean  /= r1.getRowDimension();
            fi =  r0.scalarAdd(-1.0*r0Mean).transpose().multiply(r1.scalarAdd(-1.0*r1Mean)).getEntry(0,0) ;
            fi /= FastMath.sqrt(r0.scalarAdd(-1.0*r0Mean).transpose().multiply(r0.scalarAdd(-1.0*r0Mean)).multiply(r1.scalarAdd(-1.0*r1Mean).transpose()).multiply(r1.scalarAdd(-1.0*r1Mean)).getEntry(0,0));
            ds4[i][0][1] = pMatrix.getEntry(2,0);
            ds4[i][1][1] = 2*pMatrix.getEntry(1,0);
            ds4[i][2][1] = pMatrix.getEntry(3,0);
            ds4[i][3][1] = fi;
        }
        //III
        for (int i=m+19; i < size-m-6; i++) {
            if(!(XMatrix.getEntry(i,0)>3.0*nol)) continue;
            pMatrix =  pn3.multiply(XMatrix.getSubMatrix(i-m-3,i+m+3,0,0));
            RealMatrix r0 = XXatrix.getSubMatrix(3,2*m+8,0,XXatrix.getColumnDimension()-1).multiply(pMatrix).subtract(XMatrix.getSubMatrix(i-m-3,i+m+2,0,0)); //-1
            RealMatrix r1 = XXatrix.getSubMatrix(4,2*m+9,0,XXatrix.getColumnDimension()-1).multiply(pMatrix).subtract(XMatrix.getSubMatrix(i-m-2,i+m+3,0,0)); //-1+1
            r0Mean = 0;
            r1Mean = 0;
            for(int i1=0; i1<r0.getRowDimension(); i1++){
                r0Mean += r0.getEntry(i1,0);
                r1Mean += r1.getEntry(i1,0);
            }
            r0Mean  /= r0.getRowDimension();
            r1Mean  /= r1.getRowDimension();
            fi =  r0.scalarAdd(-1.0*r0Mean).transpose().multiply(r1.scalarAdd(-1.0*r1Mean)).getEntry(0,0) ;
            fi /= FastMath.sqrt(r0.scalarAdd(-1.0*r0Mean).transpose().multiply(r0.scalarAdd(-1.0*r0Mean)).multiply(r1.scalarAdd(-1.0*r1Mean).transpose()).multiply(r1.scalarAdd(-1.0*r1Mean)).getEntry(0,0));
            ds4[i][0][2] = pMatrix.getEntry(2,0);
            ds4[i][1][2] = 2*pMatrix.getEntry(1,0);
            ds4[i][2][2] = pMatrix.getEntry(3,0);
            ds4[i][3][2] = fi;
        }
        //IV
        for (int i=m+19; i < size-m-6; i++) {
            if(!(XMatrix.getEntry(i,0)>3.0*nol)) continue;
            pMatrix =  pn6.multiply(XMatrix.getSubMatrix(i-m-6,i+m+6,0,0));
            RealMatrix r0 = XXatrix.getSubMatrix(0,2*m+11,0,XXatrix.getColumnDimension()-1).multiply(pMatrix).subtract(XMatrix.getSubMatrix(i-m-6,i+m+5,0,0)); //-1
            RealMatrix r1 = XXatrix.getSubMatrix(1,2*m+12,0,XXatrix.getColumnDimension()-1).multiply(pMatrix).subtract(XMatrix.getSubMatrix(i-m-5,i+m+6,0,0)); //-1+1
            r0Mean = 0;
            r1Mean = 0;
            for(int i1=0; i1<r0.getRowDimension(); i1++){
                r0Mean += r0.getEntry(i1,0);
                r1Mean += r1.getEntry(i1,0);
            }
            r0Mean  /= r0.getRowDimension();
            r1Mean  /= r1.getRowDimension();
            fi =  r0.scalarAdd(-1.0*r0Mean).transpose().multiply(r1.scalarAdd(-1.0*r1Mean)).getEntry(0,0) ;
            fi /= FastMath.sqrt(r0.scalarAdd(-1.0*r0Mean).transpose().multiply(r0.scalarAdd(-1.0*r0Mean)).multiply(r1.scalarAdd(-1.0*r1Mean).transpose()).multiply(r1.scalarAdd(-1.0*r1Mean)).getEntry(0,0));
            ds4[i][0][3] = pMatrix.getEntry(2,0);
            ds4[i][1][3] = 2*pMatrix.getEntry(1,0);
            ds4[i][2][3] = pMatrix.getEntry(3,0);
            ds4[i][3][3] = fi;
        }
        // The narrowest fit is the default for every row, and rows outside the loop range stay
        // zero.
        for(int i=0; i<ds4.length; i++){  //for same feature ,ds4[][3][0]
            for (int j=0; j<3; j++){
                res[i][j] = ds4[i][j][0];
            }
        }

        // Widths are tested from narrow to wide. The first w in 1..3 whose fi exceeds thd hands
        // the result to window w-1. For example, if w=1 and w=2 are below thd and w=3 is above,
        // window 2 is used. NaN never passes, and if no w passes, the default stays.
        for(int i=m+19; i<size-m-6; i++){
            if(!(XMatrix.getEntry(i,0)>3.0*nol)) continue;
            for(int j=1; j<=3; j++){
                if(ds4[i][3][j]>thd){  //矫正
                    res[i][0] = ds4[i][0][j-1];
                    res[i][1] = ds4[i][1][j-1];
                    res[i][2] = ds4[i][2][j-1];
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Prints a 2x4 matrix with 1 subtracted from each entry, the scalarAdd centring used above.
     */
    public static void main(String[] args){
        double[][] a = {{1,2,3,4},{5,6,7,8}};
        RealMatrix a1 = MatrixUtils.createRealMatrix(a);
        RealMatrix a2 = a1.scalarAdd(-1);
        System.out.println(a2);
    }

}
