/*
 * Smooths a float series in place by solving the pentadiagonal system (c·I + DᵀD)·z = c·data,
 * where D takes second differences. It uses one forward-elimination sweep and one
 * back-substitution sweep instead of a general solver, then copies z over the input.
 */
package com.solrotra.nmr.algorithm.spectrum.baseline;

public class WhittakerSmooth {

	/**
	 * 数据光滑，默认使用的是smooth2
	 * @param data
	 * @param smooth_factor
	 * @throws IllegalArgumentException
	 */
	public static void smooth( float[] data, float smooth_factor ) throws IllegalArgumentException {
		smooth2( data, smooth_factor );
	}

    /**
     * 利用五对角系数矩阵的已知结构，直接递推求解平滑结果，结果写回 data。
     * smooth_factor 需在 (1e-6, 1) 之间，否则抛出异常。
     * @param data
     * @param smooth_factor
     * @throws IllegalArgumentException
     */
    private static void smooth2( float[] data, float smooth_factor ) throws IllegalArgumentException {
    	
    	if ( smooth_factor >= 1 || smooth_factor <= 0.000001 ) {
            throw new IllegalArgumentException( "Invalid smoothFactor!" );
        }

        int m = data.length;
        float[] e = new float[m-1];
        float[] f = new float[m];
        float[] z = new float[m];
        
        // c grows with smooth_factor, so a smaller factor means heavier smoothing; for 0.5, c =
        // 4·0.0625/0.75 ≈ 0.333, a roughness weight of 1/c = 3.
        float c = smooth_factor*smooth_factor*smooth_factor*smooth_factor*4 / ( 1 - smooth_factor*smooth_factor );
        // b, a and d are the matrix diagonal at the ends, next to the ends and inside: the DᵀD
        // values 1, 5 and 6, each plus c.
        float b = 1+c;
        float a = 5+c;
        float d = 6+c;
        // mu is the first off-diagonal magnitude (2 near the ends, 4 inside) less the previous
        // multiplier. f keeps reciprocal pivots and e keeps multipliers, and back substitution
        // reuses both.
        float mu = 2;
        
        // 前向消元
        f[0] = 1/b;
        z[0] = f[0]*c*data[0];
        e[0] = mu*f[0];
        
        f[1] = 1/(a-mu*e[0]);
        z[1] = f[1]*(c*data[1]+mu*z[0]);
        mu = 4-e[0];
        e[1] = mu*f[1];

        for ( int i=2; i<m-2; i++ ){
        	f[i] = 1/(d-mu*e[i-1]-f[i-2]);
        	z[i] = f[i]*(c*data[i]+mu*z[i-1]-z[i-2]);
        	mu = 4-e[i-1];
        	e[i] = mu*f[i];
        }

        // The last two rows are unrolled because their diagonal and off-diagonal entries differ;
        // reading f[m-4] means data needs at least four samples.
        f[m-2] = 1/(a-mu*e[m-3]-f[m-4]);
        z[m-2] = f[m-2]*(c*data[m-2]+mu*z[m-3]-z[m-4]);
        mu = 2-e[m-3];
        e[m-2] = mu*f[m-2];
        
        f[m-1] = 1/(b-mu*e[m-2]-f[m-3]);
        z[m-1] = f[m-1]*(c*data[m-1]+mu*z[m-2]-z[m-3]);
        
        // 回代
        z[m-2] = z[m-2] + e[m-2]*z[m-1];
        
        for( int i = m-3; i>=0; i--)
        	z[i] = z[i]+e[i]*z[i+1]-f[i]*z[i+2];

        // 逆矩阵对角元的递推，结果未被使用
        double deterLast=f[m-1];
        double deterCross=e[m-2]*deterLast;
        double deterLasttwo=f[m-2]+e[m-2]*deterCross;
        
        int xIndLim = 0;
        if(m%2 == 0)
            xIndLim=m/2;
        else xIndLim=m/2+1;
        for( int i = m-3; i>m-xIndLim-1; i--){
            double deter=e[i]*deterCross-f[i]*deterLast;
            deterCross=e[i]*deterLasttwo-f[i]*deterCross;
            
            deterLast = deterLasttwo;
            deterLasttwo=f[i]+e[i]*deterCross-f[i]*deter;
        }

        System.arraycopy(z, 0, data, 0, m);
    }
}
