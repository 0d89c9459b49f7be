/*
 * Averages a sample of values taken from both ends of a float array.
 */
package com.solrotra.nmr.process.diagram2d.figure.helper;

public class FigureCalcultor {
	
	public static float smooth(float[] data){
		
		int size = data.length;
		
		float xsum = 0.0f;
		
		for(int i = 0; i < 40 && i < size; ++i){
			xsum += data[i];
		}
		
		for(int i = size - 1; i > 0 && i >= size - 40; --i){
			xsum += data[i];
		}
		
		// Up to 40 leading and 40 trailing values are summed, but the divisor is always 80; for
		// example, size 100 sums indices 0–39 and 60–99.
		return xsum / 80; 
	}
}
