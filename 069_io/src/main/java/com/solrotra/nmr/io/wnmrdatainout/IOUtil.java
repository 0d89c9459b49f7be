/*
 * Converts NMR trace data between raw bytes and Trace objects, and wraps any failure in an
 * HDFException. fidSpecDecrypt splits one flat buffer into 4-byte floats per point: the buffer
 * holds the real parts of all traces, followed by their imaginary parts. fidSpecEncrypt goes the
 * other way and gives each trace one real byte array and one imaginary byte array.
 */
package com.solrotra.nmr.io.wnmrdatainout;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.consolecomm.data.DataAdapter;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供IO类所需的公共方法
 * 
 */
public class IOUtil {

	public IOUtil() {
		super();
	}

	/**
	 * 数据解密
	 * 
	 * @throws HDFException
	 */
	public static List<Trace> fidSpecDecrypt(int tn, int pn, byte[] mdArray)
			throws HDFException {

		// 每个浮点数占 4 字节
		int length = pn * 4;

		List<Trace> traceList = new ArrayList<Trace>();

		float[][][] tempDatas = null;
		byte[] tempbytes = null;
		byte[] bs = null;

		try {
			tempDatas = new float[tn][2][pn];
			tempbytes = new byte[length];
			bs = new byte[4];

			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < tn; j++) {

					// The real block (i=0) comes before the imaginary block. For example, tn=2 and
					// pn=3 give length 12, so the imaginary data of trace 1 starts at
					// 1*2*12+1*12=36.
					System.arraycopy(mdArray, i * tn * length + j * length,
							tempbytes, 0, length);

					for (int j2 = 0; j2 < pn; j2++) {

						DataAdapter.copyBytes(bs, 0, tempbytes, j2 * 4 + 0, 4);

						tempDatas[j][i][j2] = DataAdapter
								.bytesToFloat(bs, true);

					}

				}
			}

			for (int j = 0; j < tn; j++) {
				Trace trace = new Trace();

				trace.setTraceData(tempDatas[j][0], tempDatas[j][1]);

				traceList.add(trace);
			}

		} catch (Exception e) {
			// A buffer shorter than 2*tn*pn*4 bytes or a negative count lands here and surfaces as
			// error code 24.
			throw new HDFException(24, "Data Decryption failed!");
		}

		bs = null;
		tempbytes = null;

		tempDatas = null;
		mdArray = null;
		return traceList;
	}

	/**
	 * 数据加密
	 * 
	 * @param fidSpect
	 *            AbstractFidSpectrumData
	 * @return byte[][][]
	 * @throws HDFException
	 */
	public static byte[][][] fidSpecEncrypt(final AbstractFidSpectrumData fidSpect)
			throws HDFException {

		int tn = fidSpect.getTraceNum();
		int pn = fidSpect.getPointNum();

		// 维度: 谱线 x 实/虚部(2) x 点
		byte[][][] datas = new byte[tn][2][pn];

		byte[] imageDataByte, realDataByte;

		try {
			for (int i = 0; i < tn; i++) {

				float[] imagData = fidSpect.getTrace(i).getImagData();

				float[] realData = fidSpect.getTrace(i).getRealData();

				imageDataByte = DataAdapter.floatArrayToBytes(imagData, 0,
						imagData.length, true);

				realDataByte = DataAdapter.floatArrayToBytes(realData, 0,
						imagData.length, true);

				// Slot 0 holds the real part and slot 1 the imaginary part, the same order in
				// which fidSpecDecrypt reads its two blocks.
				datas[i][0] = realDataByte;
				datas[i][1] = imageDataByte;

			}

		} catch (Exception e) {
			throw new HDFException(23, "Data Encryption failed!");
		}

		return datas;
	}

}
