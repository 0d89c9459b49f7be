/*
 * Runs linear prediction on trace data through the native LPInterface, doing right prediction by
 * mirroring the data so the native left mode can be reused.
 */
package com.solrotra.nmr.algorithm.fid.linearprediction;

import com.solrotra.nmr.algorithm.common.AlgorithmUtils;

public class LPAlgorithm {
	
	/**
	 * lpmode can be one of the following values:
	 * (0): no linear prediction while ignoring the other parameters.
	 * (1): left linear prediction.
	 * (2): right linear prediction.
	 */
	public static float[][][] lpProcess(float[][][] inData,int lpmode,int dim,int cofficientnum,int effstart,int effend,int lpstart,int lpend,int sfidp) throws Exception {
		// A new instance each call; the native libraries load only once, when LPInterface is first
		// initialized.
		LPInterface lpInterface = new LPInterface();
		float[][][] outData = null;
		switch (lpmode) {
			case 0:
				// Mode 0 returns the input array itself; any mode other than 0, 1 or 2 returns
				// null.
				outData = inData;
				break;
			case 1:
				outData = lpInterface.lpProcess(inData, lpmode, dim, cofficientnum, effstart, effend, lpstart, lpend);
				break;
			case 2:
				// reverse the data, run mode 1 on mirrored ranges, then reverse back
				if(dim == 1) {
					int traceNum = inData.length;
					int pointNum = inData[0][0].length;
					for(int i=0;i<traceNum;i++) {
						AlgorithmUtils.reverse(inData[i][0]);
						AlgorithmUtils.reverse(inData[i][1]);
 					}
					// Indices mirror as pointNum-1-i and start and end swap: with 1024 points,
					// lpstart 1000 and lpend 1023 become 0 and 23.
					int effstart2 = pointNum-1-effend;
					int effend2 = pointNum-1-effstart;
					int lpstart2 = pointNum-1-lpend;
					int lpend2 = pointNum-1-lpstart;
					outData = lpInterface.lpProcess(inData, 1, dim, cofficientnum, effstart2, effend2, lpstart2, lpend2);
					// The output traces are reversed back so points return to their original
					// order.
					for(int i=0;i<traceNum;i++) {
						AlgorithmUtils.reverse(outData[i][0]);
						AlgorithmUtils.reverse(outData[i][1]);
					}
				}else {
					// Here the first dimension of inData is the point count, and the whole array
					// is reversed.
					int pointNum = inData.length;
					AlgorithmUtils.reverse(inData);
					int effstart2 = pointNum-1-effend;
					int effend2 = pointNum-1-effstart;
					int lpstart2 = pointNum-1-lpend;
					int lpend2 = pointNum-1-lpstart;
					outData = lpInterface.lpProcess(inData, 1, dim, cofficientnum, effstart2, effend2, lpstart2, lpend2);
					AlgorithmUtils.reverse(outData);
				}
				break;
		}
		return outData;
	}
}
