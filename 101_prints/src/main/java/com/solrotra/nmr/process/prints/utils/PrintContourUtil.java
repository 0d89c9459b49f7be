/*
 * Computes contour levels for printed two-dimensional spectra and stores contour parameters back
 * to the data file. getBaseLevel picks a starting level from the spectrum's real values with a
 * partial heap sort. getLevelIncrement derives a step that reaches the data extreme within a given
 * number of levels. getLevels expands base, step and count into a sorted level array, either from
 * explicit arguments or from a ParameterSet whose entries are named by contourParamNames. getSign
 * decides which polarities to draw, and the save methods write parameters asynchronously in
 * Eclipse jobs.
 */
package com.solrotra.nmr.process.prints.utils;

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
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil.Sign;
import com.solrotra.nmr.process.diagram2d.others.Messages;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class PrintContourUtil {

	// ----------------------------------------------------------------------
	// 等高线绘制方式：
	// ----------------------------------------------------------------------
	public static enum Method {
		/**
		 * Each constant's display text comes from Messages, and getEnumValue matches against that
		 * text.
		 */
		MULTI(Messages.ContourUtil_method_multi), ADD(Messages.ContourUtil_method_add);

		private String name = "";

		Method(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}

		/**
		 * 
		 * Get enum value according name.
		 * 
		 * @param name
		 *            name
		 * @return display method
		 */
		public static Method getEnumValue(String name) {
			// Compares with the display name exactly and returns null when no constant matches.
			for (Method method : values()) {
				if (method.toString().equals(name)) {
					return method;
				}
			}

			return null;
		}
	};
	
	// ----------------------------------------------------------------------
	// 等高线参数ParameterSet的名称：
	// ----------------------------------------------------------------------
	public static final String[] contourParamNames = { "method", // 绘制等高线的方式: multi：倍乘， add：分量相加
			"sign", // 等高线显示极性方向
			// 正负等高线的基准等高线值
			"pos_base_level", "neg_base_level",
			// 正负等高线步进值（百分数）
			"pos_level_inc", "neg_level_inc",
			// 等高线条数、显示条数
			"level_num", "level_display_num" };

	//等高线步进值
	public final static float levelIncrement = 1.2f;

	//默认基线
	public static final float defaultBaseLine = 0.01f;

	/** 最大等高线条数、默认条数及显示条数 */
	public final static int maxLevelNum = 64;
	/**
	 * Evaluates to 24 default levels; levelDisplayNum below evaluates to 16.
	 */
	public final static int levelNum = (int) (64 * 0.375f);
	public final static int levelDisplayNum = (int) (64 * 0.25f);
	
	/** 通过原始数据得到等高线基线 */
    public static float getBaseLevel(SpectrumData data, int mode) {
        NmrDPLog.proLogger().debug("find baselevel start.");
        float radio = 0;
        float max = 0;
        // radio fixes the fraction at which heapSort selects the base level within each polarity.
        radio = 0.3f;
        max = data.getMaxReal();
        max = max> Math.abs(data.getMinReal()) ? max : Math.abs(data.getMinReal());
        List<Float> posi = new ArrayList<Float>();
        List<Float> nega = new ArrayList<Float>();
        float posiBaseLevel = 0.0f;
        float negaBaseLevel = 0.0f;
        // With no traces the base level is 0.
        if (data.getTraceNum() > 0) {
            for (int i = 0; i < data.getTraceNum(); i++) {
                for (int j = 0; j < data.getPointNum(); j++) {
                    // Zero counts as positive. Every point of every trace is copied into one of
                    // the two lists, so memory use grows with the whole spectrum.
                    if (data.getTrace(i).getRealData()[j] >= 0) {
                        posi.add(data.getTrace(i).getRealData()[j]);
                    } else {
                        nega.add(data.getTrace(i).getRealData()[j]);
                    }
                }
            }
            if (posi.size() > 0) {
                Float[] array = posi.toArray(new Float[0]);
                buildMaxHeapify(array);//建立最大堆
                posiBaseLevel = heapSort(array, radio);//根据阈值筛选baselevel
            }
            // Negative values go through the same max-heap selection, so here the largest values
            // are those closest to zero.
            if (nega.size() > 0) {
                Float[] array = nega.toArray(new Float[0]);
                buildMaxHeapify(array);
                negaBaseLevel = heapSort(array, radio);
            }
            // The larger magnitude of the two thresholds is returned, so the result is never
            // negative.
            if (Math.abs(posiBaseLevel) > Math.abs(negaBaseLevel)) {
                return Math.abs(posiBaseLevel);
            } else {
                return Math.abs(negaBaseLevel);
            }
        } else {
            return 0.0f;
        }
    }
	    
    /** 根据基线及等高线条数得到步进值 */
	public static float getLevelIncrement(float[] maxMin, float pBaseLevel,
			float nBaseLevel, int levelNum, Method method, Sign sign) {
		float pLevelIncrement = 0.0f;
		float nLevelIncrement = 0.0f;
		float levelIncrement = 0.0f;
		float result = 0.0f;
		// MULTI yields a ratio r with base * r^levelNum equal to the extreme; for example, max
		// 1000, base 10 and levelNum 2 give sqrt(100) = 10.
		if (Method.MULTI.equals(method)) {
			switch (sign) {
			case POS_NEG:
				// A base within 1E-6 of zero is skipped, leaving that increment at 0.
				if (Math.abs(pBaseLevel) > 1E-6) {
					pLevelIncrement = (float) Math.pow(
							Math.abs(maxMin[0] / pBaseLevel), (1.0 / levelNum));
				}
				if (Math.abs(nBaseLevel) > 1E-6) {
					nLevelIncrement = (float) Math.pow(
							Math.abs(maxMin[1] / nBaseLevel), (1.0 / levelNum));
				}
				// 取正负步进值较大的
				levelIncrement = pLevelIncrement > nLevelIncrement ? pLevelIncrement
						: nLevelIncrement;
				break;
			case POSITIVE:
				if (Math.abs(pBaseLevel) > 1E-6) {
					levelIncrement = (float) Math.pow(
							Math.abs(maxMin[0] / pBaseLevel), (1.0 / levelNum));
				}
				break;
			case NEGATIVE:
				if (Math.abs(nBaseLevel) > 1E-6) {
					levelIncrement = (float) Math.pow(
							Math.abs(maxMin[1] / nBaseLevel), (1.0 / levelNum));
				}
				break;
			default:
				break;
			}
			// A ratio of 1 or less would not grow the levels, including the 0 left by a skipped
			// base, so 1.2 is used instead.
			result = levelIncrement > 1 ? levelIncrement : 1.2f;
		} else {// Add方法的步进值是一个线性等差数列，直接用“（最大值－基准值）／等高线条数”得到
			switch (sign) {
			case POS_NEG:
				// ADD steps linearly; for example, max 100, base 20 and 8 levels give (100 - 20) /
				// 8 = 10. For POS_NEG the larger of the two steps is used.
				pLevelIncrement = Math.abs(maxMin[0] - pBaseLevel) / levelNum;
				nLevelIncrement = Math.abs(maxMin[1] - nBaseLevel) / levelNum;
				result = pLevelIncrement > nLevelIncrement ? pLevelIncrement
						: nLevelIncrement;
				break;
			case POSITIVE:
				result = Math.abs(maxMin[0] - pBaseLevel) / levelNum;
				break;
			case NEGATIVE:
				result = Math.abs(maxMin[1] - nBaseLevel) / levelNum;
				break;
			default:
				result = 1.2f;
				break;
			}
		}
		return result;
	}
	
    /** 获取等高线极性 */
    public static Sign getSign(WorkSpace workSpace) {
        String specStyle = null;
        try {
            // Any failure reading the parameter is swallowed and treated like a missing value.
            specStyle = workSpace.getParameter(CommonStruct.ParaStatus.STATUS,
                    CommonStruct.ParaType.PROC, "specstyle").getStringValue();
        } catch (Exception e) {
            // 取不到参数时使用默认显示方式
        }
        if (specStyle == null || specStyle.isEmpty()) {
            specStyle = ShowStyleParamsUtil.PHASED;
        }
        // Absolute and power styles select positive-only contours; every other style, including
        // the PHASED default, draws both polarities.
        if (specStyle.equals(ShowStyleParamsUtil.ABSOLUTE)
                || specStyle.equals(ShowStyleParamsUtil.POWER)) {
            return Sign.POSITIVE;
        } else {
            return Sign.POS_NEG;
        }
    }
    
    
	/** 获取等高线极性 */
	public static Sign getSign(PrintDiagData2D data2d) {
		// maxMin holds the maximum at index 0 and the minimum at index 1.
		float[] maxMin = data2d.getMaxMin();
		Sign sign = Sign.POS_NEG;
		// A minimum no lower than -1e-6 gives POSITIVE. Otherwise a maximum no higher than 1e-6
		// gives NEGATIVE, and mixed data keeps POS_NEG.
		if (maxMin[1] >= -1e-6) {
			sign = Sign.POSITIVE;
		} else if (maxMin[0] <= 1e-6) {
			sign = Sign.NEGATIVE;
		}
		return sign;
	}


	/**
	 * 根据参数返回等高线数值，这里返回代表正负的数值，如果sign是POS_NEG，则返回的数组的长度是条数的2倍，如果当正负值有一个为0时，
	 * 返回值为一长度为0的数组，如果不能计算等高线，则返回一个长度为0的数组。
	 * 
	 * @param pBaseLevel
	 *            正基线
	 * @param nBaseLevel
	 *            负基线
	 * @param pLevelIncrement
	 *            正步进
	 * @param nLevelIncrement
	 *            负步进
	 * @param levelNum
	 *            等高线条数
	 * @param method
	 *            算法
	 * @param sign
	 *            极性
	 * @return 等高线
	 */
	public static float[] getLevels(float pBaseLevel, float nBaseLevel,
			float pLevelIncrement, float nLevelIncrement, int levelNum,
			Method method, Sign sign) {
		// Returning early also stops the single-polarity getLevels, which writes levels[0], from
		// failing on an empty array.
		if (levelNum == 0) {
			return new float[0];
		}
		float[] levels = null;
		if (Sign.POS_NEG.equals(sign)) {
			float[] posLevels = getLevels(pBaseLevel, pLevelIncrement,
					levelNum, method);
			float[] negLevels = getLevels(nBaseLevel, nLevelIncrement,
					levelNum, method);
			// A zero base on either side makes that polarity unusable, so the whole result is
			// empty rather than half-filled.
			if (posLevels.length == 0 || negLevels.length == 0
					|| pBaseLevel == 0 || nBaseLevel == 0) {
				NmrDPLog.proLogger().error(
						"All positive levels or all negative levels.");
				return new float[0];
			}
			// Negative levels fill the first half and positive levels the second, and the sort
			// below orders them ascending. For example, bases ±0.01, step 1.2 and 3 levels give
			// -0.0144, -0.012, -0.01, 0.01, 0.012, 0.0144.
			levels = new float[levelNum * 2];
			System.arraycopy(negLevels, 0, levels, 0, levelNum);
			System.arraycopy(posLevels, 0, levels, levelNum, levelNum);
		} else if (Sign.POSITIVE.equals(sign)) {
			levels = getLevels(pBaseLevel, pLevelIncrement, levelNum, method);
		} else if (Sign.NEGATIVE.equals(sign)) {
			levels = getLevels(nBaseLevel, nLevelIncrement, levelNum, method);
		}
		// sign must be one of the three handled values; otherwise levels is still null here and
		// Arrays.sort throws a NullPointerException.
		Arrays.sort(levels);
		return levels;
	}
	
	/**
	 * 等高线计算方法，根据基线、步进和条数得到单一极性的等高线数值。
	 * 
	 * @param baseLevel
	 *            基线
	 * @param levelIncrement
	 *            步进
	 * @param levelNum
	 *            等高线条数
	 * @param method
	 *            算法
	 * @return 等高线
	 */
	public static float[] getLevels(float baseLevel,
            float levelIncrement, int levelNum, Method method){
	    // levelNum must be at least 1, since levels[0] is written unconditionally.
	    float[] levels = new float[levelNum];
	    levels[0] = baseLevel;
        // MULTI multiplies by the step; for example, base 0.01, step 1.2 and 3 levels give 0.01,
        // 0.012, 0.0144. A negative base grows more negative the same way.
        if (Method.MULTI.equals(method)) {
            for (int i = 1; i < levelNum; i++) {
                levels[i] = levels[i-1] * levelIncrement;
            }
            return levels;
        } else {
            // ADD moves away from zero by the step: it is added for a positive base and subtracted
            // for a negative one.
            if (baseLevel > 0) {
                for (int i = 1; i < levelNum; i++) {
                    levels[i] = levels[i-1] + levelIncrement;
                }
                return levels;
            } else if (baseLevel < 0) {
                for (int i = 1; i < levelNum; i++) {
                    levels[i] = levels[i-1] - levelIncrement;
                }
                return levels;
            } else {
                // A zero base leaves every entry at 0.
                return levels;
            }
        }
	}
	
	/**
	 * 根据等高线参数集返回等高线数值，如果不能计算等高线，则返回一个长度为0的数组。
	 * 
	 * @param maxMin
	 *            数据最大最小值
	 * @param contourParams
	 *            等高线参数集
	 * @return 等高线
	 */
	public static float[] getLevels(float[] maxMin, ParameterSet contourParams){
        try {
            // Entries are read by position in contourParamNames: 2 and 3 are the bases, 4 and 5
            // the increments, 6 the count and 1 the sign.
            float pBaseLevel = (float) ((ParameterDouble) (Object) contourParams.getParameter(contourParamNames[2]))
                    .getDoubleValue();
            float nBaseLevel = (float) ((ParameterDouble) (Object) contourParams.getParameter(contourParamNames[3]))
                    .getDoubleValue();
            float pLevelIncrement = (float) ((ParameterDouble) (Object) contourParams.getParameter(contourParamNames[4]))
                    .getDoubleValue() / 100.0f;
            float nLevelIncrement = (float) ((ParameterDouble) (Object) contourParams.getParameter(contourParamNames[5]))
                    .getDoubleValue() / 100.0f;
            int levelNum = ((ParameterInt) contourParams.getParameter(contourParamNames[6])).getIntValue();
            String sign = ((ParameterString) contourParams.getParameter(contourParamNames[1]))
                    .getStringValue();
            // MULTI is always used here; the stored method entry is not read.
            return PrintContourUtil.getLevels(pBaseLevel, nBaseLevel, pLevelIncrement, 
                    nLevelIncrement, levelNum, PrintContourUtil.Method.MULTI, Sign.getEnumValue(sign));
        } catch (Exception e) {
            // A missing entry, a parameter of another type or any failure in the calculation is
            // caught and turned into an empty array.
            e.printStackTrace();
            return new float[0];
        }
	}
	
	/** 保存参数集 */
    public static void saveParameters(final ParameterSet params, final NmrDataID id) {
        // The write runs in a background job. This method returns once the job is scheduled, so
        // the file may not be updated yet.
        Job job = new Job(Messages.ContourUtil_saveParams) {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    WnmrOut out = new WnmrOut();
                    // The set is stored under the data's tree path plus its own name.
                    out.writeParameterSetInNmrFile(new File(
                            id.filePath), id.treePath + "/"
                            + params.getName(), params, false);
                } catch (HDFException e) {
                    NmrDPLog.proLogger().debug(
                            "Save parameterset: " + params.getName()
                                    + " failure.");
                    // Failure is only logged at debug level and reported as a cancelled job rather
                    // than an error.
                    return Status.CANCEL_STATUS;
                }
                NmrDPLog.proLogger().debug(
                        "Save parameters: " + params.getName()
                                + "successfully.");
                return Status.OK_STATUS;
            }
        };
        // setUser marks the job as user-initiated, so the workbench shows its progress to the
        // user.
        job.setUser(true);
        job.schedule();
    }

	/** 保存参数 */
	public static void saveParameter(final Parameter param, final NmrDataID id){
	    Job job = new Job("Save Contour Params: " + param.getName()) {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    WnmrOut out = new WnmrOut();
                    // The parameter is written into its parent set's node, so param.getParent()
                    // must not be null.
                    out.writeParameterInNmrFile(new File(
                            id.filePath), id.treePath + "/"
                            + param.getParent().getName(), param, false);
                } catch (HDFException e) {
                    NmrDPLog.proLogger().debug(
                            "Save contour parameter: " + param.getName()
                                    + " failure.");
                    return Status.CANCEL_STATUS;
                }
                NmrDPLog.proLogger().debug(
                        "Save contour parameter: " + param.getName()
                                + " successfully.");
                return Status.OK_STATUS;
            }
        };
        job.setUser(true);
        job.schedule();		
	}
	
	/** 堆排序*/
    private static float heapSort(Float[] data, float radio) {// 返回指定百分比的值
        // Each pass swaps the current maximum to position i and sifts the rest. The loop stops
        // once every position above (n - 1) * radio holds one of the largest values, in ascending
        // order; for five values and radio 0.3 it runs for i = 4, 3, 2.
        for (int i = data.length - 1; i > (data.length - 1) * radio; i--) {
            Float temp = data[0];
            data[0] = data[i];
            data[i] = temp;
            maxHeapify(data, i, 0);// 每次排序都要重新建堆
        }
        // Index (int)((n - 1) * radio + 1), clamped to the last element, is the smallest of the
        // sorted tail. With five values it is 2, the third largest, and a single value returns
        // itself.
        return data[Math.min((int) ((data.length - 1) * radio + 1), data.length - 1)];
    }
    
    /** 使原始数据变成最大堆*/
    private static void buildMaxHeapify(Float[] data) {
        // Starts at the last parent; for fewer than two elements this is -1, so no sifting
        // happens.
        int startIndex = getParentIndex(data.length - 1);
        for (int i = startIndex; i >= 0; i--) {
            maxHeapify(data, data.length, i);
        }
    }
    
    /** 最大堆调整*/
    private static void maxHeapify(Float[] data, int heapSize, int index) {
        int left = getChildLeftIndex(index);
        int right = getChildRightIndex(index);

        int largest = index;
        // Only indexes below heapSize belong to the heap, so heapSort's sorted tail past it is
        // left alone.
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
            // Recurses into the child that received the smaller value until that subtree is a heap
            // again.
            maxHeapify(data, heapSize, largest);
        }

    }
    
    /**
     * Array heap layout: the parent of i is (i - 1) / 2, and its children are 2i + 1 and 2i + 2.
     */
    private static int getParentIndex(int current) {
        return (current - 1) >> 1;
    }

    private static int getChildLeftIndex(int current) {
        return (current << 1) + 1;
    }

    private static int getChildRightIndex(int current) {
        return (current << 1) + 2;
    }
	
	
}
