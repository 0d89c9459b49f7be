/*
 * Rotates a float array in place, saving the elements that wrap around in a temporary array.
 */
package com.solrotra.nmr.algorithm.fid;

public class LeftShift {
	
	/**
	 * 循环移位，移点数大于0表示数组元素前移，小于0表示后移
	 */
	public static void process(float[] data, int points) {
		process2(data, points);
	}
	
	private static void process2(float[] data, int points) {
		int l = data.length;
		if(l == 0)
			return;
		int p = Math.abs(points);
		// Shifts wrap modulo the length: with length 5, points -7 rotates right by 2, turning
		// {a,b,c,d,e} into {d,e,a,b,c}.
		if(p > l)
			p = p % l;		
		if(p == 0) return;
		float[] temp = new float[p];
		if(points > 0) {
			System.arraycopy(data, 0, temp, 0, p);
			System.arraycopy(data, p, data, 0, l-p);
			System.arraycopy(temp, 0, data, l-p, p);
		}else {
			System.arraycopy(data, l-p, temp, 0, p);
			System.arraycopy(data, 0, data, p, l-p);
			System.arraycopy(temp, 0, data, 0, p);
		}
	}
}
