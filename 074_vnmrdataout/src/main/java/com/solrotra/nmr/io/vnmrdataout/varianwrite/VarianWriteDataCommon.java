/*
 * Writes FID data as a binary file: a 32-byte file header, then blocks that each hold a 28-byte
 * block header and interleaved real and imaginary floats. writeFid handles whole data sets by
 * building the entire file in memory through writeData, with a scale from getScale. 3D data takes
 * two steps. init3DFidFileContent first writes the header and zero-filled blocks. write3DPartFid
 * then seeks into that file for one F1 slice at a time and overwrites block data, finding each
 * block through i2t and the index2trace mappings. The trace2index methods invert those mappings.
 * The only instance state is the logger.
 */
package com.solrotra.nmr.io.vnmrdataout.varianwrite;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;

public class VarianWriteDataCommon {

	private transient Logger log = LoggerFactory.getLogger("DataIO");

	/**
	 * Returns quietly on null data and creates the directory when it is absent; the output goes to
	 * a file named fid inside savePath. The array from toArray needs at least one trace with one
	 * row, because the shapes are read at index 0.
	 */
	public void writeFid(File savePath, FidData fidData, ByteOrder byteOrder, CommonStruct.Dimension dim, CommonStruct.DataVendor dataVendor) {
		if (fidData == null) {
			log.debug("Input fid is null");
			return;
		}
		if(!savePath.exists()) {
			savePath.mkdirs();
		}

		float scale = getScale(fidData);
		
		File fidFile = new File(savePath, "fid");
		float[][][] infid = fidData.toArray();
		int traceNum = infid.length;
		int realImagNum = infid[0].length;
		int pointNum = infid[0][0].length;
		// Reorders from [trace][row][point] to point-interleaved order: with two rows, trace 0
		// becomes r0 i0 r1 i1 and so on, and the next trace follows it.
		float[] outFid = new float[traceNum*realImagNum*pointNum];
		
		int outFidIndex = 0;
		for(int i=0; i<traceNum; i++) {
			for(int j=0; j<pointNum; j++) {
				for(int k=0; k<realImagNum; k++) {
					outFid[outFidIndex] = infid[i][k][j];
					outFidIndex++;
				}
			}
		}
		
		writeData(fidFile, outFid, byteOrder,scale,dim,pointNum);
	}
	
	/**
	 * np counts floats per block (points times two), so with two rows each trace becomes one
	 * block; datas.length must be a multiple of np for the buffer to fill exactly.
	 */
	private void writeData(File file, float[] datas, ByteOrder byteOrder,float scale,CommonStruct.Dimension dim,int npNum) {
		int np = npNum*2;
		int nBlocks = datas.length/np;
		int nTraces = 1;
		int ebytes = 4;
		int tbytes = np*ebytes;
		short versId = 0;
		short status =0xC9;
		int nbHeaders = 1;
		int bbytes = nTraces*tbytes+nbHeaders*28;
		// Capacity is the 32-byte file header (six ints, two shorts, one int), plus 28 bytes per
		// block header, plus 4 bytes per sample; 8 traces of 1024 points give 32 + 8*(28+8192) =
		// 65,792 bytes.
		ByteBuffer   byteDatas = ByteBuffer.allocate(32+nBlocks*28+datas.length * 4);
		byteDatas.order(byteOrder);
		byteDatas.putInt(nBlocks);
		byteDatas.putInt(nTraces);
		byteDatas.putInt(np);
		byteDatas.putInt(ebytes);
		byteDatas.putInt(tbytes);
		byteDatas.putInt(bbytes);
		byteDatas.putShort(versId);
		byteDatas.putShort(status);
		byteDatas.putInt(nbHeaders);
		// For DIM_1 or DIM_2, each block header comes to four shorts, one int and four floats, 28
		// bytes, which matches the 28 counted in bbytes.
		for(int i=0; i<nBlocks; i++) {
			byteDatas.putShort((short) 0);
			byteDatas.putShort((short) 0xC9);
			// The 1-based block number is cast to short, so it wraps above 32767.
			byteDatas.putShort((short) (i + 1));
			byteDatas.putShort((short) 0);
			if(dim == CommonStruct.Dimension.DIM_1) {
				byteDatas.putInt(512);
			}else if(dim == CommonStruct.Dimension.DIM_2) {
				ebytes = 4;
				byteDatas.putInt(ebytes);
			}
			byteDatas.putFloat(0.f);
			byteDatas.putFloat(0.f);
			if(dim == CommonStruct.Dimension.DIM_1) {
				byteDatas.putFloat(28.f);
				byteDatas.putFloat(335.f);
			}
			else if(dim ==CommonStruct.Dimension.DIM_2) {
				byteDatas.putFloat(0.f);
				byteDatas.putFloat(0.f);				
			}
			
			// Scaling is applied while writing, so the caller's array stays unscaled; block i
			// takes floats i*np through i*np+np-1.
			for(int j=0; j<np; j++){
				float iData = datas[j+i*np];
				iData=iData*scale;
				byteDatas.putFloat(iData);
			}
		}
		
		byte[] bytes = byteDatas.array();
		
		// Try-with-resources closes the stream, and IO failures surface as UncheckedIOException.
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
	}
}
	
	/**
	 * Takes the largest absolute extreme across real and imaginary parts. Scale stays 1 unless
	 * that extreme exceeds Integer.MAX_VALUE; then the peak maps to about 2.147e9, so a peak of
	 * 4.29e9 gives a scale of about 0.5. Data is never scaled up.
	 */
	private float getScale(AbstractFidSpectrumData data) {
		float minReal = Math.abs(data.getMinReal());
		float maxReal = Math.abs(data.getMaxReal());
		float minImag = Math.abs(data.getMinImag());
		float maxImag = Math.abs(data.getMaxImag());
		float maxValue = Math.max(minReal, maxReal);
		maxValue = Math.max(maxValue, minImag);
		maxValue = Math.max(maxValue, maxImag);
		
		int IntMaxValue = Integer.MAX_VALUE;
		float scale = 1f;
		if(maxValue>IntMaxValue) {
			scale = IntMaxValue/maxValue;
		}

		return scale;
	}
	
	/**
	 * Writes one F1 slice; blockNums holds the F3, F2 and F1 counts, and the trace list needs
	 * exactly F2 entries or nothing is written. Positions are computed, not appended, so the file
	 * must already be laid out by init3DFidFileContent. Byte order comes from
	 * RandomAccessFile.writeFloat, which is big-endian.
	 */
	public void write3DPartFid(RandomAccessFile accessFile, FidData fidData, ByteOrder byteOrder, CommonStruct.DataVendor dataVendor, int[] blockNums, int indexF1){

		if (fidData == null) {
			log.debug("Input fid is null");
			return;
		}
		
		float scale = 1;
		
		
		try {
			
			List<Trace> traces = fidData.getTraceList();
			
			int f3Num = blockNums[0];
			int f2Num = blockNums[1];
			int f1Num = blockNums[2];
			
			if(traces.size()!=f2Num) {
				return ;
			}
			int np = f3Num*2;
			int ebytes = 4;
			int nbHeaders = 1;
			// Block stride in bytes: F3 = 256 gives np = 512, so 512*4 + 28 = 2076.
			long blockSize = np * ebytes + nbHeaders * 28;
			for(int i=0; i<traces.size(); i++) {
				int ntrace = i2t(new int[]{f1Num,f2Num},new int[]{indexF1,i},"index2trace_reg");
				int blockIndex = ntrace;
				float[][] traceData = traces.get(i).getTraceData();
				// Skips the file header, all earlier blocks and this block's own header; block 18
				// with stride 2076 starts its data at 32 + 18*2076 + 28 = 37,428.
				accessFile.seek(32+blockIndex*blockSize+28*nbHeaders);
				
				// Each point writes real then imaginary, the same interleaving writeFid produces.
				for(int j=0; j<traceData[0].length; j++) {
					accessFile.writeFloat(traceData[0][j]*scale);
					accessFile.writeFloat(traceData[1][j]*scale);
				}
			}	
		}
		catch (Exception e) {
			log.error("Failed to writ3DPartFid.");
			log.error(e.getMessage());
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * 根据维度和维度index获取维trace索引
	 * 
	 * @param shape
	 * @param index
	 * @param funcName
	 * @return
	 */
	public int i2t(int[] shape,int[] index,String funcName) {
		// Dispatches on the exact name; an unrecognised name yields 0.
		int value = 0;
		if(funcName.equals("index2trace_flat")) {
			value = index2trace_flat(shape,index);
		}else if(funcName.equals("index2trace_opp")) {
			value = index2trace_opp(shape,index);
		}else if(funcName.equals("index2trace_reg")) {
			value = index2trace_reg(shape,index);
		}
		return value;
	}

	/**
	 * 非经典索引转换为trace索引（相位顺序反转）
	 * @param shape
	 * @param index
	 * @return
	 */
	private int index2trace_opp(int[] shape,int[] index) {
		// Works like index2trace_reg, but the parity bits are reversed before flattening: shape
		// {4,6} with index {3,2} gives phases {0,1}, so nphase is 1 and nbase is 4, for trace 4*4
		// + 1 = 17.
		int n = shape.length;
		int[] phases=new int[index.length];
		for(int i=0;i<index.length;i++) {
			phases[i]=index[i]%2;
		}
		
		int[] shapeTmp = new int[n];
		for(int i=0; i<n; i++){
			shapeTmp[i] = 2;
		}
		
		for (int i = 0; i < phases.length / 2; i++) {
            int tmp = phases[i];
            phases[i] = phases[n - i -1];
            phases[n - i -1] = tmp;
        }
		
		int nphase = index2trace_flat(shapeTmp,phases);
		
		int[] pindex=new int[index.length];
		for(int i=0;i<index.length;i++) {
			pindex[i]=(int) Math.floor(index[i]/2);
		}
		
		int[] pshape=new int[shape.length];
		for(int i=0;i<shape.length;i++) {
			pshape[i]=(int)Math.floor(shape[i]/2);
		}		
		
		int nbase = index2trace_flat(pshape,pindex);
		return (int) (nbase*Math.pow(2, n)+nphase);
	}

	/**
	 * Splits each index into a parity bit and a half-index. The parities, flattened over a 2x...x2
	 * shape, pick one of 2^n slots; the half-indices, flattened over the halved shape, pick a
	 * group of 2^n consecutive traces. For shape {4,6} and index {3,2}, phases {1,0} give nphase 2
	 * and halves {1,1} over {2,3} give nbase 4, so the trace is 4*4 + 2 = 18.
	 */
	private int index2trace_reg(int[] shape, int[] index) {
		int n = shape.length;
		int[] phases=new int[index.length];
		for(int i=0;i<index.length;i++) {
			phases[i]=index[i]%2;
		}
		
		int[] shapeTmp = new int[n];
		for(int i=0; i<n; i++){
			shapeTmp[i] = 2;
		}
		
		int nphase = index2trace_flat(shapeTmp,phases);
		
		int[] pindex=new int[index.length];
		for(int i=0;i<index.length;i++) {
			pindex[i]=index[i]/2;
		}
		
		int[] pshape=new int[shape.length];
		for(int i=0;i<shape.length;i++) {
			pshape[i]=shape[i]/2;
		}
		
		int nbase = index2trace_flat(pshape,pindex);
		return (int) (nbase*Math.pow(2, n)+nphase);
	}

	/**
	 * index2trace_flat
	 * @param shapeTmp
	 * @param index
	 * @return
	 */
	private static int index2trace_flat(int[] shapeTmp,int[] index) {
		// Row-major flattening with the last index varying fastest: each earlier index is
		// multiplied by the product of all later dimensions, so shape {2,3} with index {1,2} gives
		// 2 + 1*3 = 5. Index needs at least one element.
		int flatIndex = index[index.length-1];
		int[] indexTmp = Arrays.copyOf(index,index.length-1);
		for(int i=0; i<indexTmp.length; i++){
			int value = indexTmp[i];
			int mult = shapeTmp[i+1];
			for(int j=i+2; j<shapeTmp.length; j++){
				mult = mult* shapeTmp[j];
			}
			flatIndex = flatIndex + mult*value;
		}
		
		return flatIndex;
	}
	
	
	 /**
	  * For trace 2 of a 120x120 shape, quotient 0 and remainder 2 give parities {1,0} and base
	  * {0,0}. It therefore prints 1~0, the inverse of index2trace_reg mapping {1,0} to 2.
	  */
	 public static void main(String [] args) {
		   
		  int[] indexs = trace2index_reg(new int[] {120,120},2);
		  System.out.println(indexs[0]+"~"+indexs[1]);
	  }

	/**
	 * trace索引转换为非经典索引（相位顺序反转）
	 * @param shape
	 * @param ntrace
	 * @return
	 */
	private int[] trace2index_opp(int[] shape,int ntrace) {
		  // Inverse of index2trace_opp. The low n bits of ntrace give the parities, reversed back
		  // into dimension order; the quotient gives the half-indices; each index is half*2 +
		  // parity. Math.pow makes the division double, so floor gives the group number.
		  int shapeLength = shape.length;
		  int quotient = (int) Math.floor(ntrace/Math.pow(2,shapeLength));
		  int remainder = (int) (ntrace%Math.pow(2,shapeLength));
		  int[] shapeTmp = new int[shapeLength];
		  for(int i=0; i<shapeLength; i++) {
			  shapeTmp[i]=2;
		  }
		  
		  int[] to_add = trace2index_flat(shapeTmp,remainder);
		  for(int i = 0; i < to_add.length / 2; i++) {
	            int tmp = to_add[i];
	            to_add[i] = to_add[shapeLength - i -1];
	            to_add[shapeLength - i -1] = tmp;
	        }
		  
		  int[] pshape = new int[shapeLength];
		  for(int i=0; i<shapeLength; i++) {
			 pshape[i] = (int) Math.floor(shape[i]/2);
		  }
		  
		  int[] base = trace2index_flat(pshape,quotient);
		  int minLength=(base.length<to_add.length)?base.length:to_add.length;
		  
		  List<Integer> total=new ArrayList<Integer>();
		  for(int i=0;i<minLength;i++) {
			  
			  total.add(base[i]*2+to_add[i]);
		  }
		  return total.stream().mapToInt(Integer::valueOf).toArray();
	}
	
	/**
	 * Inverse of index2trace_reg, with the parity order kept. For trace 18 of shape {4,6},
	 * quotient 4 and remainder 2 give parities {1,0} and halves {1,1} over {2,3}, which yields
	 * indices {3,2}.
	 */
	private static int[] trace2index_reg(int[] shape,int ntrace){
		  int shapeLength = shape.length;
		  int quotient = (int) Math.floor(ntrace/Math.pow(2,shapeLength));
		  int remainder = (int) (ntrace%Math.pow(2,shapeLength));
		  int[] shapeTmp = new int[shapeLength];
		  for(int i=0; i<shapeLength; i++) {
			  shapeTmp[i]=2;
		  }
		  
		  int[] to_add = trace2index_flat(shapeTmp,remainder);
		  
		  int[] pshape = new int[shapeLength];
		  for(int i=0; i<shapeLength; i++) {
			 pshape[i] = (int) Math.floor(shape[i]/2);
		  }
		  
		  int[] base = trace2index_flat(pshape,quotient);
		  int minLength=(base.length<to_add.length)?base.length:to_add.length;
		  
		  List<Integer> total=new ArrayList<Integer>();
		  for(int i=0;i<minLength;i++) {
			  
			  total.add(base[i]*2+to_add[i]);
		  }
		  return total.stream().mapToInt(Integer::valueOf).toArray();
	}

	/**
	 * Peels remainders off from the last dimension backwards; the first dimension takes whatever
	 * quotient is left, so shape[0] does not bound it. Shape {2,3} with trace 5 gives 5%3 = 2 and
	 * 5/3 = 1, so {1,2}.
	 */
	private static int[] trace2index_flat(int[] shape,int ntrace) {
		int quotient = ntrace;
		int shapeLength = shape.length;
		List<Integer> indexList=new ArrayList<Integer>();
		for(int i=shapeLength-1;i>0;i--) {
			int quotientTmp = (int) Math.floor(quotient/shape[i]);
			int remainder = quotient%shape[i];
			indexList.add(0,remainder);
			quotient=quotientTmp;
		}
		indexList.add(0,quotient);
		return indexList.stream().mapToInt(Integer::valueOf).toArray();
	}

	/**
	 * 初始化3D数据文件内容（文件头及全零数据块）
	 * 
	 * @param outStream
	 * @param blockNums
	 * @param bigEndian
	 */
	public void init3DFidFileContent(FileOutputStream outStream, int[] blockNums, ByteOrder bigEndian) {
		// Writes a full file of F1*F2 zero-filled blocks of F3 complex points each, so
		// write3DPartFid can later seek into any block. Sizes are int, so the total must fit: F3
		// 256, F2 64, F1 32 give 2048 blocks of 2076 bytes plus 32, which is 4,251,680 bytes. The
		// method closes the stream it is given.
		int F3Num = blockNums[0];
		int F2Num = blockNums[1];
		int F1Num = blockNums[2];
		ByteBuffer byteDatas = null;
		
		int np = F3Num*2;
		int nBlocks = F1Num * F2Num;
		int nTraces = 1;
		int ebytes = 4;
		int tbytes = np * ebytes;
		short versId = 0;//00000000 00000000
		short status = (short) 0xC9;//11001001
		int nbHeaders = 1;
		int bbytes = nTraces * tbytes + nbHeaders * 28;
		byteDatas = ByteBuffer.allocate(nBlocks * np * 4 + nBlocks * nTraces * 28 + 32);
		byteDatas.order(bigEndian);
		byteDatas.putInt(nBlocks);
		byteDatas.putInt(nTraces);//* 每个Block的trace数
		byteDatas.putInt(np);
		byteDatas.putInt(ebytes);
		byteDatas.putInt(tbytes);
		byteDatas.putInt(bbytes);
		byteDatas.putShort(versId);
		byteDatas.putShort(status);
		byteDatas.putInt(nbHeaders);//* Block头数目
		// These block headers use status 0x49 and fixed int and float fields, unlike writeData,
		// but each is still 28 bytes.
		for (int i = 0; i < nBlocks; i++) {
			byteDatas.putShort((short) 0);
			byteDatas.putShort((short) 0x49);//01001001
			byteDatas.putShort((short) (i + 1));
			byteDatas.putShort((short) 0);
			byteDatas.putInt(4);
			byteDatas.putFloat(0.f);
			byteDatas.putFloat(0.f);
			byteDatas.putFloat(-48f);
			byteDatas.putFloat(-29e0f);
			
			for (int j = 0; j < np; j++) {
				byteDatas.putFloat(0f);
			}
		}
		
		byte[] bytes = byteDatas.array();
		// The stream is closed after the write and again in finally; closing a stream that is
		// already closed has no effect.
		try {
			outStream.write(bytes);
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
