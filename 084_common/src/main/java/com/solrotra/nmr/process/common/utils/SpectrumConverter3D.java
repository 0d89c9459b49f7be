/*
 * Converts a stored 3D NMR spectrum in place to magnitude (modulus) or power values, one plane at
 * a time. Each public method reads the block counts, reads a 2D plane from the file into one
 * reused SpectrumData, passes it to the matching private converter, and writes it back to the same
 * index. The F1 and F2 acquisition modes given at construction decide which plane orientation is
 * visited, which dimension type the converter applies, and which indirect dimensions are extended
 * afterwards. The private converters change the trace data in place and tag the spectrum with a
 * specType attribute.
 */
package com.solrotra.nmr.process.common.utils;

import com.solrotra.nmr.common.struct.CommonStruct.AcquMode;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.io.File;

/**
 * 3D谱图频率域模|幅或功率转换工具类,先F3，F2，后F1
 *
 */
public class SpectrumConverter3D {

	/** NMR数据ID */
	private NmrDataID id;
	/** F1维采集模式 */
	private AcquMode acquMode1 = AcquMode.UNDEFINED;
	/** F2维采集模式 */
	private AcquMode acquMode2 = AcquMode.UNDEFINED;

	/**
	 * 构造函数
	 * 
	 * @param id   NMR数据ID
	 * @param acquMode1 F1维采集模式
	 * @param acquMode2 F2维采集模式
	 */
	public SpectrumConverter3D(NmrDataID id, AcquMode acquMode1, AcquMode acquMode2) {
		// id must be non-null before either public conversion runs, because both read its filePath
		// and treePath.
		this.id = id;
		// Modes are stored exactly as given, so a null argument replaces the UNDEFINED default; a
		// null mode that reaches convertToAbsolute with D2, D3 or ALL throws when compared, and
		// the public method catches this and returns false.
		this.acquMode1 = acquMode1;
		this.acquMode2 = acquMode2;
	}

	/**
	 * 执行NMR谱图频率域实部和虚部正负频率同时变换为模值，先F3，再F2，后F1进行变换
	 * <li>1、实部和虚部频率同时变换为模值</li>
	 * 
	 * @return 操作是否成功
	 */
	public boolean convertToAbsolute() {

		File nmrFile = new File(this.id.filePath);
		// Every plane read, write and extension below addresses the spec subtree of this data
		// node.
		String specTreePath = this.id.treePath + "/spec";

		WnmrIn wnmrIn = new WnmrIn();
		WnmrOut wnmrOut = new WnmrOut();

		// 区块个数
		int[] specNums = null;
		try {
			// Counts come back ordered F3, F2, F1; an array shorter than three throws and ends in
			// the catch, returning false.
			specNums = wnmrIn.read3DBlockNums(nmrFile, specTreePath);
			int specF3Num = specNums[0];
			int specF2Num = specNums[1];
			int specF1Num = specNums[2];

			// 两个间接维均为QF模式时，只对F3维进行变换
			if(this.acquMode1 == AcquMode.QF && this.acquMode2 == AcquMode.QF) {
				// 创建一个SpectrumData对象用于存放每个Trace
				SpectrumData spec = new SpectrumData("spec", Dimension.DIM_2, specF3Num, specF2Num);
				String indexInfo = "";
				// With both indirect modes QF, each of the specF1Num F3-F2 planes only gets the
				// per-trace D1 conversion; no halves are merged and nothing is extended.
				for(int i = 0; i < specF1Num; i++) {

					indexInfo = "F3-F2-" + i;
					// The same spec object is refilled on every pass, so its shape must match the
					// planes, set above from the F3 and F2 counts.
					wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
					// 变换为模值
					spec = this.convertToAbsolute(spec, acquMode1, DimensionType.D1);

					// Writing back to the same index makes the change in place, so later reads of
					// this plane see converted data.
					wnmrOut.write3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
				}
				
			} else if (this.acquMode1 == AcquMode.QF) {
				// Step 1，先处理F3-F1平面
				// 创建一个SpectrumData对象用于存放每个Trace
				SpectrumData spec = new SpectrumData("spec", Dimension.DIM_2, specF3Num, specF1Num);
				String indexInfo = "";
				// Only F1 is QF here, so the F3-F1 planes are visited, one per F2 index, and
				// converted with ALL; the half-merging step is gated by acquMode2.
				for(int i = 0; i < specF2Num; i++) {

					indexInfo = "F3-F1-" + i;
					wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
					// 变换为模值
					spec = this.convertToAbsolute(spec, acquMode2, DimensionType.ALL);

					wnmrOut.write3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
				}
				
				// Step 2,再处理F1维,用指定的步长进行扩充
				wnmrOut.extend3DFidSpec_F1(nmrFile, specTreePath, specF1Num/2, true, "", false);

			} else if (this.acquMode2 == AcquMode.QF) {
				// Step 1，先处理F3-F2平面
				
				// 创建一个SpectrumData对象用于存放每个Trace
				SpectrumData spec = new SpectrumData("spec", Dimension.DIM_2, specF3Num, specF2Num);
				String indexInfo = "";
				// Mirror case: only F2 is QF, so the F3-F2 planes are converted with ALL and the
				// half-merging step is gated by acquMode1.
				for(int i = 0; i < specF1Num; i++) {

					indexInfo = "F3-F2-" + i;
					wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
					// 变换为模值
					spec = this.convertToAbsolute(spec, acquMode1, DimensionType.ALL);

					wnmrOut.write3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
				}
				
				// Step 2,再处理F2维,用指定的步长进行扩充
				wnmrOut.extend3DFidSpec_F2(nmrFile, specTreePath, specF2Num/2, true, "", false);
				
			} else {
				// Step 1，先处理F3-F2平面
			
				// 创建一个SpectrumData对象用于存放每个Trace
				SpectrumData spec = new SpectrumData("spec", Dimension.DIM_2, specF3Num, specF2Num);
				String indexInfo = "";
				// Neither mode is QF, so pass one converts every F3-F2 plane with ALL using
				// acquMode1.
				for(int i = 0; i < specF1Num; i++) {

					indexInfo = "F3-F2-" + i;
					wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
					// 变换为模值
					spec = this.convertToAbsolute(spec, acquMode1, DimensionType.ALL);

					wnmrOut.write3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
				}
			
				// Step 2,再处理F1维
				spec = new SpectrumData("spec", Dimension.DIM_2, specF3Num, specF1Num);
				// Pass two reads F3-F1 planes that already hold pass-one output and applies only
				// D3 merging with acquMode2; the per-trace modulus is not repeated because D3
				// skips that step, and swapping the passes would change which data each step sees.
				for(int i = 0; i < specF2Num; i++) {

					indexInfo = "F3-F1-" + i;
					wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
					// 变换为模值
					spec = this.convertToAbsolute(spec, acquMode2, DimensionType.D3);

					wnmrOut.write3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
				}
				// 对F1维和F2维谱图进行扩充处理
				wnmrOut.extend3DFidSpec_F1(nmrFile, specTreePath, specF1Num/2, true, "", false);
				
				// Both extensions run after both passes; the step is half the block count by
				// integer division, so 128 blocks give 64 and 129 also give 64.
				wnmrOut.extend3DFidSpec_F2(nmrFile, specTreePath, specF2Num/2, true, "", false);	
			}
			
			
			// Reached only when every read, conversion, write and extension returned without
			// throwing.
			return true;

		} catch (Exception e) {
			// Any exception, including a failed read or write, is logged by its message only and
			// turned into false; planes already written are not restored here.
			NmrDPLog.proLogger().error(e.getMessage());
			return false;
		}
	}

	/**
	 * 执行NMR谱图频率域实部和虚部正负频率功率方式谱图变换，先F3，再F2，后F1进行变换
	 * 
	 * @return 操作是否成功
	 */
	public boolean convertToPower() {
		
		// Same traversal as convertToAbsolute, with each plane passed to the power converter
		// instead; the branches, dimension types and extension steps match case for case.
		File nmrFile = new File(this.id.filePath);
		String specTreePath = this.id.treePath + "/spec";

		WnmrIn wnmrIn = new WnmrIn();
		WnmrOut wnmrOut = new WnmrOut();

		// 区块个数
		int[] specNums = null;
		try {
			specNums = wnmrIn.read3DBlockNums(nmrFile, specTreePath);
			int specF3Num = specNums[0];
			int specF2Num = specNums[1];
			int specF1Num = specNums[2];

			// 两个间接维均为QF模式时，只对F3维进行变换
			if(this.acquMode1 == AcquMode.QF && this.acquMode2 == AcquMode.QF) {
				// 创建一个SpectrumData对象用于存放每个Trace
				SpectrumData spec = new SpectrumData("spec", Dimension.DIM_2, specF3Num, specF2Num);
				String indexInfo = "";
				for(int i = 0; i < specF1Num; i++) {

					indexInfo = "F3-F2-" + i;
					wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
					// 变换为功率值
					spec = this.convertToPower(spec, acquMode1, DimensionType.D1);

					wnmrOut.write3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
				}
				
			} else if (this.acquMode1 == AcquMode.QF) {
				// Step 1，先处理F3-F1平面
				// 创建一个SpectrumData对象用于存放每个Trace
				SpectrumData spec = new SpectrumData("spec", Dimension.DIM_2, specF3Num, specF1Num);
				String indexInfo = "";
				for(int i = 0; i < specF2Num; i++) {

					indexInfo = "F3-F1-" + i;
					wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
					// 变换为功率值
					spec = this.convertToPower(spec, acquMode2, DimensionType.ALL);

					wnmrOut.write3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
				}
				
				// Step 2,再处理F1维,用指定的步长进行扩充
				wnmrOut.extend3DFidSpec_F1(nmrFile, specTreePath, specF1Num/2, true, "", false);

			} else if (this.acquMode2 == AcquMode.QF) {
				// Step 1，先处理F3-F2平面
				
				// 创建一个SpectrumData对象用于存放每个Trace
				SpectrumData spec = new SpectrumData("spec", Dimension.DIM_2, specF3Num, specF2Num);
				String indexInfo = "";
				for(int i = 0; i < specF1Num; i++) {

					indexInfo = "F3-F2-" + i;
					wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
					// 变换为功率值
					spec = this.convertToPower(spec, acquMode1, DimensionType.ALL);

					wnmrOut.write3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
				}
				
				// Step 2,再处理F2维,用指定的步长进行扩充
				wnmrOut.extend3DFidSpec_F2(nmrFile, specTreePath, specF2Num/2, true, "", false);
				
			} else {
				
				// Step 1，先处理F3-F2平面
				// 创建一个SpectrumData对象用于存放每个Trace
				SpectrumData spec = new SpectrumData("spec", Dimension.DIM_2, specF3Num, specF2Num);
				String indexInfo = "";
				for(int i = 0; i < specF1Num; i++) {

					indexInfo = "F3-F2-" + i;
					wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
					// 变换为功率值
					spec = this.convertToPower(spec, acquMode1, DimensionType.ALL);

					wnmrOut.write3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
				}
			
				// Step 2,再处理F1维
				spec = new SpectrumData("spec", Dimension.DIM_2, specF3Num, specF1Num);
				for(int i = 0; i < specF2Num; i++) {

					indexInfo = "F3-F1-" + i;
					wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
					// 变换为功率值
					spec = this.convertToPower(spec, acquMode2, DimensionType.D3);

					wnmrOut.write3DPartFidSpetrumInNmrFile(nmrFile, specTreePath, indexInfo, spec, true, "", false);
				}
				// 对F1维和F2维谱图进行扩充处理
				wnmrOut.extend3DFidSpec_F1(nmrFile, specTreePath, specF1Num/2, true, "", false);
				
				wnmrOut.extend3DFidSpec_F2(nmrFile, specTreePath, specF2Num/2, true, "", false);	
			}			
			
			return true;

		} catch (Exception e) {
			NmrDPLog.proLogger().error(e.getMessage());
			return false;
		}

	}

	/**
	 * 变换NMR光谱数据实部和虚部频率数据为模值(包括F1,F2或者F3维区块内部Trace或者二维色谱图)
	 * 
	 * @param spectrum NMR光谱
	 * @param acquMode NMR光谱维度采集模式：QF、SIM 、TPPI、STATES或者EAE
	 * @param dimensionType 维度类型
	 * @return 变换后NMR光谱
	 */
	private SpectrumData convertToAbsolute(SpectrumData spectrum, AcquMode acquMode, DimensionType dimensionType) {

		// A null spectrum is logged and passed back as null, without setting specType.
		if (spectrum == null) {
			NmrDPLog.proLogger().error("Spectrum is null.");
			return null;
		}

		int traceNum = spectrum.getTraceNum();
		int pointNum = spectrum.getPointNum();

		// 一维时，实虚部相应位置的频率数据变为模值，虚部数据置为0
		if( (dimensionType == DimensionType.D1) || (dimensionType == DimensionType.ALL) ) {
			// Per-trace step (D1 or ALL): each point becomes sqrt(re²+im²), so 3 and 4 give 5, and
			// the imaginary part is zeroed. The loop bound is the spectrum's pointNum, so every
			// trace must hold at least that many points.
			for (Trace trace : spectrum.getTraces()) {
				float[] real = trace.getRealData();
				float[] imag = trace.getImagData();
				for (int i = 0; i < pointNum; i++) {
					real[i] = (float) (Math.sqrt(Math.pow(real[i], 2) + Math.pow(imag[i], 2)));
					imag[i] = 0;
				}
				// 更新谱线正向与逆向最大值和最小值
				trace.computeMinMax();
			}
		}

		// 二维或三维且非QF模式，前半与后半Trace对应位置的数据合并计算模值
		if( ((dimensionType == DimensionType.D2) || (dimensionType == DimensionType.D3) || (dimensionType == DimensionType.ALL)) && !acquMode.equals(AcquMode.QF)) {
			// Half-merge step: with traceNum 8, halfTrace is 4 and trace j pairs with trace j+4.
			// The two real rows combine into trace j's real part and the two imaginary rows into
			// its imaginary part, each as a modulus, and trace j+4 is zeroed. An odd count such as
			// 9 leaves the last trace untouched.
			final int halfTrace = traceNum / 2;
			final float[][][] data = spectrum.toArray();
			for (int i = 0; i < pointNum; i++) {
				for (int j = 0; j < halfTrace; j++) {
					float rr = data[j][0][i];
					float ir = data[j][1][i];
					float ri = data[j + halfTrace][0][i];
					float ii = data[j + halfTrace][1][i];
					// After an ALL pass the imaginary parts are already zero, so this line yields
					// sqrt(rr²+ri²) and the next one yields 0.
					data[j][0][i] = (float) Math.sqrt(Math.pow(rr, 2) + Math.pow(ri, 2));
					data[j][1][i] = (float) Math.sqrt(Math.pow(ir, 2) + Math.pow(ii, 2));
					data[j + halfTrace][0][i] = 0;
					data[j + halfTrace][1][i] = 0;
				}
			}
			// 更新谱线正向与逆向最大值和最小值
			for (Trace trace : spectrum.getTraces()) {
				// Extremes are recomputed only after all pairs are merged, since both traces of
				// each pair changed.
				trace.computeMinMax();
			}
		}

		// 移除旧的谱图类型属性
		spectrum.removeAttribute("specType");
		// 谱图类型：5 幅度谱
		spectrum.addAttribute("specType", String.valueOf(5));
		// The input object itself is returned; specType was removed before being added so it is
		// replaced, not duplicated.
		return spectrum;
	}
	
	/**
	 * 变换NMR光谱数据实部和虚部频率数据为功率方式
	 * 
	 * @param spectrum NMR光谱
	 * @param acquMode NMR光谱维度采集模式：QF、SIM 、TPPI、STATES或者EAE
	 * @param dimensionType 维度类型
	 * @return NMR光谱
	 */
	private SpectrumData convertToPower(SpectrumData spectrum, AcquMode acquMode, DimensionType dimensionType) {
		
		if (spectrum == null) {
			NmrDPLog.proLogger().error("Spectrum is null.");
			return null;
		}

		int traceNum = spectrum.getTraceNum();
		int pointNum = spectrum.getPointNum();
		
		float realValue = 0, imagValue = 0;
		// Power values are divided by 10^6 to scale them: re 3 and im 4 give (9+16)/1000000 =
		// 0.000025.
		float maxPhasedValue = (float) Math.pow(10D, 6.0D);

		//一维，实虚部相应位置频率取功率值，虚部置零
		if( (dimensionType == DimensionType.D1) || (dimensionType == DimensionType.ALL) ) {
			// The per-trace step writes into the arrays from toArray and recomputes each trace's
			// extremes as soon as that trace's points are done.
			float[][][] data = spectrum.toArray();

			for (int i = 0; i < traceNum; i++) {
				for (int j = 0; j < pointNum; j++) {
					realValue = data[i][0][j];
					imagValue = data[i][1][j];
					data[i][0][j] = (float) ((Math.pow(realValue, 2) + Math.pow(imagValue, 2)) / maxPhasedValue);
					data[i][1][j] = 0.0F;
				}
				spectrum.getTrace(i).computeMinMax();
			}
		}
		
		//二维或三维且非QF模式，前半与后半Trace对应位置的数据合并转换为功率值
		if( ((dimensionType == DimensionType.D2) || (dimensionType == DimensionType.D3) || (dimensionType == DimensionType.ALL)) && (acquMode != AcquMode.QF) ) {
			
			// Here the pair is summed, not combined as a modulus: after an ALL pass, trace j's
			// real part becomes the sum of the two powers, so 0.000025 and 0.000011 give 0.000036,
			// and trace j+halfTrace is zeroed.
			final int halfTrace = traceNum / 2;
			final float[][][] dataF1 = spectrum.toArray();
			
			for (int i = 0; i < pointNum; i++) {
				for (int j = 0; j < halfTrace; j++) {
					float rr = dataF1[j][0][i];
					float ir = dataF1[j][1][i];
					float ri = dataF1[j + halfTrace][0][i];
					float ii = dataF1[j + halfTrace][1][i];
					dataF1[j][0][i] = rr + ri;
					dataF1[j][1][i] = ir + ii;
					dataF1[j + halfTrace][0][i] = 0;
					dataF1[j + halfTrace][1][i] = 0;
				}
			}
			// 更新谱线正向与逆向最大值和最小值
			for (Trace trace : spectrum.getTraces()) {
				trace.computeMinMax();
			}
		}

		// 移除旧的谱图类型属性
		spectrum.removeAttribute("specType");
		// 谱图类型：6 功率谱
		spectrum.addAttribute("specType", String.valueOf(6));
		
		// Returns the input object itself, now tagged with specType 6.
		return spectrum;
	}
}
