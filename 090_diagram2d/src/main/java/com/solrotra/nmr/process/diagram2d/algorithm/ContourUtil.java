/*
 * Computes contour levels for 2D spectra and persists contour parameters. getBaseLevel estimates a
 * base level from the real data by partial heap selection, getLevelIncrement derives a geometric
 * (MULTI) or arithmetic (ADD) step from the data extremes, and the getLevels overloads build
 * sorted level arrays for positive, negative or both signs. The sign comes from either the
 * workspace spec style or the data's max/min. Saving runs in background Eclipse jobs, so it
 * finishes after the save methods return.
 */
package com.solrotra.nmr.process.diagram2d.algorithm;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.others.ShowStyleParamsUtil;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.others.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * 2D等高线辅助算法类
 * 
 * 
 * 
 */
public class ContourUtil {
	/**
	 * Index order matters: getLevels(maxMin, params) reads index 1 as the sign, 2 and 3 as base
	 * levels, 4 and 5 as increments in percent, and 6 as the level count.
	 */
	public static final String contourParamNames[] = new String[]{"method", "sign", "pos_base_level", "neg_base_level",//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"pos_level_inc", "neg_level_inc", "level_num","level_display_num"};//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * This fallback multiplier is used when getLevelIncrement computes a MULTI step of 1 or less.
	 */
	public static final float levelIncrement = 1.2f;
	public static final float defaultBaseLine = 0.01f;
	public static final int maxLevelNum = 64;
	public static final int levelNum = 24;
	public static final int levelDisplayNum = 16;

	public enum Method {
		/**
		 * toString returns the localized message text, and getEnumValue matches against that text,
		 * returning null when nothing matches.
		 */
		MULTI(Messages.ContourUtil_method_multi),ADD(Messages.ContourUtil_method_add);
		private String name = "";
		Method(String name) {
			this.name = name;
		}
		
		
		@Override
		public String toString() {
			return name;
		}

		/**
		 * get enum value
		 * 
		 * @param name
		 * @return
		 */
		public static Method getEnumValue(String name) {
			for(Method m:Method.values()){
				if(m.toString().equals(name)) return m;
			}
			return null;
		}
	}
	
	public enum Sign {
		/**
		 * getEnumValue compares against these exact display strings and returns null for any other
		 * text.
		 */
		POS_NEG("Positive & Negative"),//$NON-NLS-1$
		POSITIVE("Positive"),NEGATIVE("Negative");//$NON-NLS-1$ //$NON-NLS-2$
		private String name = "";//$NON-NLS-1$

		Sign(String name) {
			this.name = name;
		}
		
		@Override
		public String toString() {
			return name;
		}

		/**
		 * get enum value
		 * 
		 * @param name
		 * @return
		 */
		public static Sign getEnumValue(String name) {
			for(Sign m:Sign.values()){
				if(m.toString().equals(name)) return m;
			}
			return null;
		}
	}


	/**
	 * 获取指定图像的base_level
	 * 
	 * @param data
	 *            图像数据
	 * @param mode
	 * @return
	 */
	@SuppressWarnings("unused")
	public static float getBaseLevel(SpectrumData data, int mode) {
		NmrDPLog.proLogger().debug("find baselevel start.");//$NON-NLS-1$
		float max = 0.0f;
		max = data.getMaxReal();
		max = max > Math.abs(data.getMinReal()) ? max : Math.abs(data.getMinReal());
		
		List<Float> posi = new ArrayList<Float>();
		List<Float> nega = new ArrayList<Float>();
		float posiBaseLevel = 0.0f;
		float negaBaseLevel = 0.0f;
		float radio = 0.3f;//用于定位实数数组中做为baseline值的位置
		// Every real point of every trace is split into a positive list, where zero counts as
		// positive, and a list of absolute negative values.
		if (data.getTraceNum() > 0) {
			for (int i = 0; i < data.getTraceNum(); i++) {
				for (int j = 0; j < data.getPointNum(); j++) {
					if (data.getTrace(i).getRealData()[j] >= 0) {
						posi.add(data.getTrace(i).getRealData()[j]);
					} else {
						nega.add(Math.abs(data.getTrace(i).getRealData()[j]));
					}
					
				}
			}
			
			// The selection returns the value at roughly 30% rank from the smallest. For example,
			// with 11 values, (11-1)*0.3 = 3, so the 7 largest are moved to indices 4..10 in
			// ascending order and data[4], the 5th smallest, is returned.
			if (posi.size() > 0) {
				Float array[] = posi.toArray(new Float[0]);
				buildMaxHeapify(array);
				posiBaseLevel = heapSort(array, radio);
			}
			
			if (nega.size() > 0) {
				Float array[] = nega.toArray(new Float[0]);
				buildMaxHeapify(array);
				negaBaseLevel = heapSort(array, radio);
			}
			// The larger of the positive and negative estimates becomes the single base level.
			return Math.max(posiBaseLevel, negaBaseLevel);
		}else {
			// Data with no traces yields a base level of 0.
			return 0.0f;
		}
	}
	
	
	/**
	 * 求级数增量
	 * 
	 * @param maxMin
	 * @param pBaseLevel
	 * @param nBaseLevel
	 * @param levelNum
	 * @param method
	 * @param sign
	 * @return
	 */
	public static float getLevelIncrement(float[] maxMin, float pBaseLevel, float nBaseLevel,int levelNum, Method method,
			Sign sign) {

		float pLevelIncrement = 0.0f;
		float nLevelIncrement = 0.0f;
		float levelIncrement = 0.0f;

		// For MULTI, the step is (|extreme / base|)^(1/levelNum), so base*step^levelNum reaches
		// the extreme. For example, max 100, base 1 and 24 levels give about 1.21.
		if (Method.MULTI.equals(method)) {
			// dnmr multi method
			switch (sign) {
			case POS_NEG:
				// A base within 1e-6 of zero is skipped to avoid division by zero, which leaves
				// that side's increment at 0.
				if (Math.abs(pBaseLevel) > 1e-6){
					pLevelIncrement = (float) Math.pow(
							Math.abs(maxMin[0] / pBaseLevel), 1.0 / levelNum);
				}
					
				if (Math.abs(nBaseLevel) > 1e-6){
					nLevelIncrement = (float) Math.pow(
							Math.abs(maxMin[1] / nBaseLevel), 1.0 / levelNum);
				}
				
				// With both signs, the larger factor is used so that both extremes are covered.
				levelIncrement = pLevelIncrement > nLevelIncrement ? pLevelIncrement
						: nLevelIncrement;
				break;
			case POSITIVE:
				if (Math.abs(pBaseLevel) > 1e-6){
					levelIncrement = (float) Math.pow(
							Math.abs(maxMin[0] / pBaseLevel), 1.0 / levelNum);
				}
					
				break;
			case NEGATIVE:
				if (Math.abs(nBaseLevel) > 1e-6){
					levelIncrement = (float) Math.pow(
							Math.abs(maxMin[1] / nBaseLevel), 1.0 / levelNum);
				}
					
				break;
			default:
				break;
			}

			// Any result of 1 or less, including the 0 left by skipped bases, falls back to 1.2.
			return levelIncrement > 1.0f ? levelIncrement : ContourUtil.levelIncrement;
		}else {
			// dnmr add method
			switch (sign) {
			// For ADD, the step is |extreme - base| / levelNum. For example, max 100, base 4 and
			// 24 levels give 4. maxMin[0] is the maximum and maxMin[1] is the minimum.
			case POS_NEG:
				pLevelIncrement = Math.abs(maxMin[0] - pBaseLevel) / levelNum;
				nLevelIncrement = Math.abs(maxMin[1] - nBaseLevel) / levelNum;
				return pLevelIncrement > nLevelIncrement ? pLevelIncrement : nLevelIncrement;
			case POSITIVE:
				return Math.abs(maxMin[0] - pBaseLevel) / levelNum;
			case NEGATIVE:
				return Math.abs(maxMin[1] - nBaseLevel) / levelNum;
			default:
				return ContourUtil.levelIncrement;
			}
		}
		
	}
	
	
	
	
	/**
	 * 返回该workspace对应的图形的显示style
	 * @return
	 */
	public static Sign getSign(WorkSpace workSpace) {
		String specStyle = null;
		try {
			// Any failure while reading the parameter is swallowed and treated the same as a
			// missing value.
			specStyle = workSpace.getParameter(CommonStruct.ParaStatus.STATUS,
					CommonStruct.ParaType.PROC, "specstyle").getStringValue();//$NON-NLS-1$
		} catch (Exception e) {
		}

		// A missing or empty spec style defaults to PHASED, which results in POS_NEG.
		if (specStyle == null || specStyle.isEmpty()){
			specStyle = ShowStyleParamsUtil.PHASED;
		}

		
		// specStyle not null
		if (specStyle.equals(ShowStyleParamsUtil.ABSOLUTE)
				|| specStyle.equals(ShowStyleParamsUtil.POWER)) {
			return Sign.POSITIVE;
		} else {
			return Sign.POS_NEG;
		}
	}
	
	
	/**
	 * 返回该2D data的图呈现形式
	 * @param data2d
	 * @return
	 */
	public static Sign getSign(DiagData2D data2d) {
		float[] maxMin = data2d.getMaxMin();
		Sign sign = Sign.POS_NEG;
			// A minimum of at least -1e-6 counts as all-positive, and otherwise a maximum of at
			// most 1e-6 counts as all-negative. For example, maxMin {5, -0.0000005} gives
			// POSITIVE.
			if(maxMin[1] >= -1e-6){
				sign = Sign.POSITIVE;
			}else if(maxMin[0] <= 1e-6){
				sign = Sign.NEGATIVE;
			}
		return sign;
	}
	
	
	
	/**
	 * 获取数组中各个元素的值
	 * 
	 * @param baseLevel
	 *            如果是正数图形，返回正值最小值;如果是负数图形，返回负值最小值；如果是正负数图形，返回正负值最小绝对值。
	 * @param levelIncrement
	 * @param levelNum
	 * @param method
	 * @return
	 */
	public static float[] getLevels(float baseLevel,
			float levelIncrement,int levelNum, Method method) {
		// levelNum must be at least 1 because levels[0] is always written. The overload below
		// returns early when it is 0.
		float[] levels = new float[levelNum];
		levels[0] = baseLevel;
		if (Method.MULTI.equals(method)) {
			for (int i = 1; i < levelNum; i++) {
				// For example, base 2, increment 1.5 and 4 levels give 2, 3, 4.5, 6.75. A negative
				// base with a positive factor grows in magnitude while staying negative.
				levels[i] = levels[i - 1] * levelIncrement;
			}
		} else {
			// For ADD, the magnitude grows away from zero in either sign. A base of exactly 0
			// leaves every level at 0.
			if (baseLevel > 0) {
				for (int i = 1; i < levelNum; i++) {
					levels[i] = levels[i - 1] + levelIncrement;
				}
			} else if (baseLevel < 0) {
				for (int i = 1; i < levelNum; i++) {
					levels[i] = levels[i - 1] - levelIncrement;
				}
			}
		}

		return levels;
	}
	
	
	
	
	/**
	 * 获取数组中各个元素的值
	 * 
	 * @param pBaseLevel
	 *            正值最小值
	 * @param nBaseLevel
	 *            负值最小值
	 * @param pLevelIncrement
	 *            正向级数增量
	 * @param nLevelIncrement
	 *            负向级数增量
	 * @param levelNum
	 *            级数个数
	 * @param method
	 *            增量计算方法
	 * @param sign
	 *            图像正负
	 * @return
	 */
	public static float[] getLevels(float pBaseLevel, float nBaseLevel,
			float pLevelIncrement, float nLevelIncrement, int levelNum,
			Method method, Sign sign) {
		if (levelNum == 0) {
			return new float[0];
		}

		float[] levels = null;
		if (Sign.POS_NEG.equals(sign)) {
			// 正数数组
			float[] posLevels = getLevels(pBaseLevel, pLevelIncrement,levelNum, method);
			// 负数数组
			float[] negLevels = getLevels(nBaseLevel, nLevelIncrement,levelNum, method);
			if (posLevels.length == 0 || negLevels.length == 0) {
				NmrDPLog.proLogger().error("All positive levels or all negative levels.");//$NON-NLS-1$
				return new float[0];
			}
			// Negative levels fill the first half and positive levels the second half, giving
			// 2*levelNum entries in total.
			levels = new float[levelNum * 2];
			System.arraycopy(negLevels, 0, levels, 0, levelNum);
			System.arraycopy(posLevels, 0, levels, levelNum, levelNum);
		} else if (Sign.POSITIVE.equals(sign)) {
			levels = getLevels(pBaseLevel, pLevelIncrement,levelNum, method);
		} else if (Sign.NEGATIVE.equals(sign)) {
			levels = getLevels(nBaseLevel, nLevelIncrement,levelNum, method);
		}
		
		// Sorting puts the most negative level first. For example, negatives -1, -2, -4 and
		// positives 1, 2, 4 become -4, -2, -1, 1, 2, 4.
		Arrays.sort(levels);
		return levels;
	}
	
	
	
	
	/**
	 * 根据parameterset内容获取等级数组
	 * 
	 * @param maxMin
	 * @param contourParams
	 * @return
	 */
	public static float[] getLevels(float[] maxMin, ParameterSet contourParams) {
		// get parameters from parameterset for contour
		// pos_base_level、neg_base_level、pos_level_inc、neg_level_inc、level_num、sign
		float levels[] = null;
		try {
			float pBaseLevel = (float) ((ParameterDouble) contourParams
					.getParameter(contourParamNames[2])).getDoubleValue();
			float nBaseLevel = (float) ((ParameterDouble) contourParams
					.getParameter(contourParamNames[3])).getDoubleValue();
			// Increments are stored in percent, so a stored 120 becomes a factor of 1.2. Levels
			// are always built with Method.MULTI.
			float pLevelIncrement = (float) ((ParameterDouble) contourParams
					.getParameter(contourParamNames[4])).getDoubleValue()/100;
			float nLevelIncrement = (float) ((ParameterDouble) contourParams
					.getParameter(contourParamNames[5])).getDoubleValue()/100;
			int levelNum = ((ParameterInt) contourParams
					.getParameter(contourParamNames[6])).getIntValue();
			String sign = ((ParameterString) contourParams
					.getParameter(contourParamNames[1])).getStringValue();
			
			levels = getLevels(pBaseLevel, nBaseLevel, pLevelIncrement,
					nLevelIncrement, levelNum, Method.MULTI,
					Sign.getEnumValue(sign));
		} catch (Exception e) {
			// A missing parameter, a wrong parameter type or an unknown sign all end here and
			// yield an empty array.
			e.printStackTrace();
			return new float[0];
		}
		
		return levels;
		
	}
	
	
	public static void saveParameters(final ParameterSet params,final NmrDataID id){
		// The write runs later in a user-visible job, so callers cannot assume the set is on disk
		// when this method returns. An HDFException is logged at debug level and ends the job with
		// CANCEL_STATUS.
		Job job = new Job(Messages.ContourUtil_saveParams) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				try {
					WnmrOut wnmrOut = new WnmrOut();
					wnmrOut.writeParameterSetInNmrFile(new File(id.filePath),id.treePath+"/"+params.getName(), params, false);//$NON-NLS-1$
				} catch (HDFException e) {
					NmrDPLog.proLogger().debug("Save parameterset: " + params.getName()  + " failure.");//$NON-NLS-1$//$NON-NLS-2$
					return Status.CANCEL_STATUS;
				}
				NmrDPLog.proLogger().debug("Save parameters: " + params.getName() + "successfully.");//$NON-NLS-1$//$NON-NLS-2$
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
	}
	
	public static void saveParameter(final Parameter param, final NmrDataID id){
			Job job = new Job("Save Contour Params: "+param.getName()) {//$NON-NLS-1$
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						WnmrOut wnmrOut = new WnmrOut();
						// A single parameter is written under its parent set's name inside the
						// data's tree path.
						wnmrOut.writeParameterInNmrFile(new File(id.filePath), id.treePath+"/"+param.getParent().getName(), param, false);//$NON-NLS-1$
					} catch (HDFException e) {
						NmrDPLog.proLogger().debug("Save contour parameter: " + param.getName()  + " failure.");//$NON-NLS-1$//$NON-NLS-2$
						return Status.CANCEL_STATUS;
					}
					NmrDPLog.proLogger().debug("Save contour parameter: " + param.getName() + " successfully.");//$NON-NLS-1$//$NON-NLS-2$
					return Status.OK_STATUS;
				}
			};
			job.setUser(true);
			job.schedule();
	}
	
	
	

	/**
	 * Partial heapsort: each pass swaps the current maximum to the tail and re-heapifies the
	 * shrinking front. The loop stops once the tail reaches index (n-1)*radio, and the index of
	 * the returned element is capped at n-1.
	 */
	private static float heapSort(Float[] data, float radio) {
		for (int i = data.length - 1; i > (data.length - 1) * radio; i--) {
			Float temp = data[0];
			data[0] = data[i];
			data[i] = temp;
			maxHeapify(data, i, 0);
		}
		return data[Math.min((int) ((data.length - 1) * radio + 1), data.length - 1)];
	}

	private static void buildMaxHeapify(Float[] data) {
		// Heapify starts at the last parent and moves toward the root. For a single element, the
		// parent index is -1 and the loop does nothing.
		int startIndex = getParentIndex(data.length - 1);
		for (int i = startIndex; i >= 0; i--) {
			maxHeapify(data, data.length, i);
		}
	}

	/**
	 * Sifts the value at index down within the first heapSize entries until neither child is
	 * larger.
	 */
	private static void maxHeapify(Float[] data, int heapSize, int index) {
		int left = getChildLeftIndex(index);
		int right = getChildRightIndex(index);
		int largest = index;

		if (left < heapSize && data[index] < data[left]) {
			largest = left;
		}

		if (right < heapSize && data[largest] < data[right]) {
			largest = right;
		}

		if (largest != index) {
			Float temp = data[index];
			data[index] = data[largest];
			data[largest] = temp;
			maxHeapify(data, heapSize, largest);
		}

	}

	private static int getParentIndex(int current) {
		// The arithmetic shift gives -1 for index 0, which callers treat as "no parent".
		return (current - 1) >> 1;
	}

	private static int getChildLeftIndex(int current) {
		return (current << 1) + 1;
	}

	private static int getChildRightIndex(int current) {
		return (current << 1) + 2;
	}
}
