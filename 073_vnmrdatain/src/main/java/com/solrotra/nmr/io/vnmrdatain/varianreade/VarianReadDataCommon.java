package com.solrotra.nmr.io.vnmrdatain.varianreade;

import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.io.datainout.common.IoLog;
import com.solrotra.nmr.io.vnmrdatain.common.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;

/**
 * Reads a binary fid file: a 32-byte big-endian file header, then nBlocks blocks, each holding
 * nbHeaders 28-byte block headers followed by nTraces traces of np points.
 */
public class VarianReadDataCommon {

	private Logger log = LoggerFactory.getLogger("DataIO");
	
	public List<Trace> readFidFile(String filePathName){
		//这里仅仅读fid.file文件
		
		//nBlock: the number of blocks in the file read from the beginning of the file
		//nTrace: traces in current block
		//np: number of data pointers in one trace read from beginning of trace
		//ebytes: 单个数据点的大小，Byte为单位，对于float型数据为4个字节，对于int16数据为2字节
		//tbytes: (np*ebyte) the total bytes of data in the trace (Note that this number does not include the block header.)
		//bbytes: the size (bytes) of the block including header
		//nbHeaders: the number of headers in the block
		ByteBuffer data = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(filePathName);
			// Reads the whole file into memory at once, sized by available().
			byte b[] = new byte[in.available()];
			in.read(b);
			data = ByteBuffer.wrap(b);
			data.order(ByteOrder.BIG_ENDIAN);
		} catch (IOException e) {
			String message = NLS.bind(Messages.In_readFileFailed, filePathName);
			log.error(message);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// File header order: six ints, two shorts, one int, 32 bytes in all.
		int nBlocks = data.getInt();
		int nTraces = data.getInt();
		int np = data.getInt();
		int ebytes = data.getInt();
		int tbytes = data.getInt();
		int bbytes = data.getInt();
		short vers_id = data.getShort();
		short status = data.getShort();
        int nbHeaders = data.getInt();
        // Long casts keep the products from overflowing int. Example: np=2048, ebytes=4 gives
        // tbytes=8192; with nTraces=1 and nbHeaders=1, bbytes must be 8220.
        if(nBlocks < 0 || nTraces < 0 || np < 0 || ebytes < 0 || nbHeaders < 0
                || (long) tbytes != (long) np * ebytes
                || (long) bbytes != (long) tbytes * nTraces + 28L * nbHeaders){
            return null;
        }
        // 每个数据点至少占2字节，块头和数据点总量不能超过文件剩余内容
        if (nBlocks > 0 && 28L * nbHeaders + 2L * nTraces * np > data.remaining()) {
            String message = NLS.bind(Messages.In_inconsistentWithParams, filePathName);
            log.error(message);
            IoLog.getInstance().append(message);
            return null;
        }
        List<Trace> traces = getValidFid(data, nBlocks, nTraces, np, status, nbHeaders, filePathName);
        // 数据读完后仍有剩余，说明文件与参数不一致
        if (data.hasRemaining()) {
            String message = NLS.bind(Messages.In_inconsistentWithParams, filePathName);
            log.error(message);
            IoLog.getInstance().append(message);
            return null;
        }
        return traces;
	}
	
	private List<Trace> getValidFid(ByteBuffer data, int nBlocks, int nTraces, int np, short status, int nbHeaders, String filePathName){
		//这里得到有效的fid
		List<Trace> traces = new ArrayList<Trace>();
				
		// Index 0 holds bit 15, so t[13] is bit 2 and t[12] is bit 3.
		byte[] t = shortToByte16(status);
		byte int32Flag = t[13];//Status parameter S_32 =1, if-32 bint word data                                                     
		byte floatFlag = t[12];//Status parameter S_FLOAT = 1, if float data
		for (int n = 0; n < nBlocks; n++) {
			//skip the block headers
			try {
				data.get(new byte[28 * nbHeaders]);
			} catch (BufferUnderflowException err) {
				String  message = NLS.bind(Messages.In_inconsistentWithParams, filePathName);
				log.error(message);
				IoLog.getInstance().append(message);
				return null;
			}
			float[][] outData=new float[nTraces][np];//行是traces列是np
			for (int i = 0; i < nTraces; i++) {
				for (int j = 0; j < np; j++) {
					try {
						// The float flag wins; otherwise the 32-bit flag chooses a 4-byte int over
						// a 2-byte short.
						if (floatFlag == 1) {
							outData[i][j] = data.getFloat();
						} else {
							if (int32Flag == 0) {
								outData[i][j] = data.getShort();
							} else {
								outData[i][j] = data.getInt();
							}
						}
					} catch (BufferUnderflowException err) {
						String  message = NLS.bind(Messages.In_inconsistentWithParams, filePathName);
						log.error(message);
						IoLog.getInstance().append(message);
						return null;
					}
				}
			}
			if(outData==null || outData.length == 0) return null;

			// Each block yields one Trace.
			traces.add(getValidFid(outData, np));
		}
		
		return traces;
	}

	/**
	 * Points alternate real and imaginary; only the first trace of the block is used. Example:
	 * np=8 gives 4 real values from even indices and 4 imaginary values from odd ones.
	 */
	private Trace getValidFid(float[][] outData, int np) {
		//根据有效数据点从源数据中取出有效数据点，变成fid谱
        Trace trace = null;

		int traceNumInFile=outData.length;//源数据中的trace数
		int pointNumInFile=outData[0].length/2;//源数据中的点数
		for(int i=0;i<traceNumInFile;i++){//因为本系统中只允许有一个trace在实部通道中，所以这里
										  //只解释一个trace就行了
			float realFid[]=new float[np/2];
			float imagFid[]=new float[np/2];
			for(int j=0;j<pointNumInFile;j++){
				if(j<np/2){
					realFid[j]=outData[i][j*2];
					imagFid[j]=outData[i][j*2+1];
				}
			}
			// When np is below 2 this never holds and null is returned.
			if(i<np/2){
				trace = new Trace(realFid, imagFid);
				break;
			}
		}

		return trace;
	}
	
	private static byte[] shortToByte16(short s) {
		//transform 2 bytes to 16 bits
		byte[] arr = new byte[16];
		for (int i = 15; i >= 0; i--) {
			arr[i] = (byte) (s & 1);
			s >>= 1;
		}
		return arr;
	}
}
