/*
 * Builds sampling schedules: lists or masks of the point indices to keep. poisson_1d and
 * PoissonSampling_2D draw Poisson-distributed gaps whose mean follows a sine profile, and they
 * retune a weight until the number of kept points reaches a target. random_1d and random_2d draw
 * distinct uniform points and return them sorted, and fixedPoissonSampling returns a fixed table.
 * The 2D path runs PoissonSampling_2D, then Poisson_Gap_12_2D, then Poisson_Gap_1D, then Poisson,
 * and the static fields count and K carry results back up that chain, so each must be read right
 * after the call that sets it.
 */
package com.solrotra.nmr.process.deplearning.util;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class ScheduleUtil {
	
	/**
	 * Written at the end of each Poisson_Gap_12_2D call as the number of ones in the mask, and
	 * read by PoissonSampling_2D's convergence loop; being static, it holds only the latest call's
	 * value.
	 */
	private static int count;// 实际采样点数量
	/**
	 * Set by each Poisson_Gap_1D call and read by its caller to know how many entries of the
	 * returned index array to mark.
	 */
	private static int K;// Poisson_Gap_1D 输出的保留索引个数
	
	/**
	 * 一维泊松间隔采样，调整权重直到采样点数等于 sampledNum
	 * 
	 * @param dim
	 * @param sampledNum 采样点数
	 * @param totalNum 总点数
	 * @return 采样点坐标
	 */
	public static int[] poisson_1d(int dim, int sampledNum, int totalNum) {
		int i = 1;
		int k = 0;
		double W = 2.;
		// Mean undersampling factor rounded to two decimals, e.g. 128 total over 32 sampled gives
		// 4.00.
		double f2 = new BigDecimal((double) totalNum / sampledNum).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		int[] poisson_1d = new int[totalNum];
		// Retries whole passes until the count is exactly sampledNum, so the loop only ends when
		// some weight produces that exact count.
		while (k != sampledNum) {
			i = 1;
			k = 0;
			while (i < totalNum) {
				poisson_1d[k] = i;
				i++;
				// Gap mean is zero at both ends and largest mid-range, so points cluster at the
				// ends; indices start at 1 because i does.
				double lambda = (f2 - 1.) * W * Math.sin(i / (totalNum + 1.) * Math.PI);
				double poi = ScheduleUtil.poisson(lambda);
				i = (int) (i + poi);
				k++;
			}
			// Too many points means gaps are too small, so the weight grows by 2%; too few shrinks
			// it.
			if (k > sampledNum) {
				W = W * 1.02;
			} else if (k < sampledNum) {
				W = W / 1.02;
			}
		}
		// Trims the buffer, which is sized totalNum because each pass advances i by at least one.
		poisson_1d = Arrays.copyOf(poisson_1d, sampledNum);
		return poisson_1d;
	}

	/**
	 * 获取一个服从泊松分布的随机值
	 * 
	 * @param md 泊松分布参数
	 * @return 符合泊松分布的随机数
	 */
	public static double poisson(double md) {
		// Knuth's method: multiply uniform draws until the product drops below exp(-md). With md =
		// 0, one draw already falls below 1, k is 1 and the result is 0.
		double l = Math.exp(-md);
		int k = 0;
		double p = 1;
		double u = 0;
		while (p >= l) {
			u = Math.random();
			p = p * u;
			k++;
		}
		return (k - 1);
	}
	
	public static List<Integer> random_1d(int sampledNum, int totalNum){
		int count = 0;
		int flag = 0;
		List<Integer> sampledPt = new LinkedList<Integer>();
		Random random = new Random();
		// Draws until sampledNum distinct values in [0, totalNum) are kept, so sampledNum must not
		// exceed totalNum.
		while (count < sampledNum) {
			int num = random.nextInt(totalNum);
			for (int i = 0; i < count; i++) {
				if (sampledPt.contains(num)) {
					flag = 1;
					break;
				} else {
					flag = 0;
				}
			}
			if (flag == 0) {
				sampledPt.add(num);
				count++;
			}
		}
		Collections.sort(sampledPt);
		return sampledPt;
	}
	
	public static List<PointBean> random_2d(int sampledNum, int totalNum1, int totalNum2){
		int count = 0;
		List<PointBean> sampledPt = new LinkedList<PointBean>();
		Random random = new Random();
		while (count < sampledNum) {
			int num1 = random.nextInt(totalNum1);
			int num2 = random.nextInt(totalNum2);
			PointBean point = new PointBean(num1, num2);
			// The duplicate test goes through List.contains and therefore PointBean's equals; the
			// loop needs sampledNum at most totalNum1 * totalNum2 to end.
			if (!sampledPt.contains(point)) {
				sampledPt.add(point);
				count++;
			}
		}
		// Sorted with PointBean's own comparator before returning.
		sampledPt.sort(new PointBean.PointBeanComparetor());
		return sampledPt;
	}
	
	
	public static int[][] fixedPoissonSampling(int row_p, int col_p, double sampling_rate){
		int[][] samplingPt = new int[1][102];
		int[] arrPt = { 0, 1, 2, 3, 4, 5, 8, 9, 12, 13, 14, 15, 18, 19, 20, 21, 22, 23, 
				28, 29, 32, 33, 38, 39, 40, 41, 44, 45, 48, 49, 50, 51, 56, 57, 62, 
				63, 66, 67, 72, 73, 78, 79, 86, 87, 88, 89, 92, 93, 100, 101, 110, 111, 
				122, 123, 126, 127, 136, 137, 144, 145, 156, 157, 164, 165, 174, 175, 182, 
				183, 196, 197, 208, 209, 224, 225, 244, 245, 250, 251, 268, 269, 284, 285, 
				298, 299, 310, 311, 342, 343, 368, 369, 382, 383, 404, 405, 424, 425, 440, 
				441, 460, 461, 488, 489 };
		
		// Shifts every table entry up by one, making the indices 1-based; the parameters do not
		// affect the result.
		for (int i = 0; i < arrPt.length; i++) {
			arrPt[i] ++;
		}
		samplingPt[0] = arrPt;
		return samplingPt;
		
	}

	public static int[][] PoissonSampling_2D(int row_p, int col_p, double sampling_rate){
		count = 0; // 实际采样点数量
		double error_percent = 0.001; // 允许误差占整个信号的比例
		
		double weight = 1.; // 泊松分布控制参数
		// Sampling rate 0.25 gives density 26, the scale applied to the Poisson gap mean in
		// Poisson_Gap_1D.
		double density = 1 + 100 * sampling_rate; // 采样密度
		int set_sampled_points = (int)Math.round(row_p * col_p * sampling_rate); // 预设采样点数
		// Tolerance is 0.1% of the target, e.g. a target of 1000 allows a miss of 1. With a target
		// of 0 the loop never runs and null is returned.
		double err_allow =  set_sampled_points * error_percent; // 允许误差绝对值
		
		int[][] mask = null;
		while (Math.abs(count - set_sampled_points) > err_allow) {
			mask = Poisson_Gap_12_2D(row_p, col_p, 0, density, weight); // 需要调用二维采样函数
			// Surplus points raise the weight, widening gaps: target 1000 with count 1200
			// multiplies the weight by 1.1.
			weight = weight * (1 + 0.5 * (count - set_sampled_points) / set_sampled_points);
		}
		
		return mask;
	}
	
	/**
	 * 2D 泊松采样函数，输入信号H、W，返回采样掩膜矩阵
	 * 
	 * @param row_p
	 *            h_p 构造矩阵的长度
	 * @param col_p
	 *            w_p 构造矩阵的宽度
	 * @param zol_p
	 *            z_p 构造矩阵的深度
	 * 
	 * @return mask HxW 掩膜采样矩阵
	 */
	
	private static int[][] Poisson_Gap_12_2D(int row_p, int col_p, int zol_p, double density, double weight) {
		int Len_1d = row_p; // 待采样元素在一维轴向的长度
		int Len_2d = col_p; // 另一采样轴向的线数量
		int d_1D = 0, d_2D = 0, d_3D = 0;
		int fss_1 = 1, fss_2 = 1;

		// Integer ratio of the two sides, e.g. 256 by 64 gives fss_1 = 4, so each outer pass fills
		// four times as many rows as columns.
		if (row_p == col_p) {
			fss_1 = 1;
			fss_2 = 1;
		} else if (row_p > col_p) {
			fss_1 = Math.round(row_p / col_p);
			fss_2 = 1;
		} else if (row_p < col_p) {
			fss_1 = 1;
			fss_2 = Math.round(col_p / row_p);
		}

		int[][] poisson_12_2D = new int[row_p][col_p];
		int tmp_1D = 0, tmp_2D = 0, tmp_3D = 0;

		// Each pass sweeps fss_2 columns, then two blocks of fss_1 rows, then fss_2 more columns,
		// so rows and columns interleave and each continues from marks the other already set.
		while (d_1D < Len_1d || d_2D < Len_2d) { // 循环两个轴的每一个横纵坐标
			for (int loop_i = 0; loop_i < fss_2; loop_i++) {
				if (d_2D < Len_2d) { // 在二轴采样--列采样

					tmp_1D = d_1D + 1; // h方向坐标++
					tmp_2D = d_2D + 1; // w方向坐标++
					tmp_3D = d_3D + 1; // z方向坐标++

					if (tmp_1D < Len_1d + 1) { // 泊松重采样多当前坐标点以下的点，不满一维长度

						// Walks back to the last row already marked in this column (or row 1), so
						// gaps are drawn onward from an existing point.
						while (tmp_1D > 1 && poisson_12_2D[tmp_1D - 1][tmp_2D - 1] == 0) {
							tmp_1D = tmp_1D - 1;
						}

						// K must be read now, since the next Poisson_Gap_1D call overwrites it.
						int[] index = Poisson_Gap_1D(row_p, col_p, zol_p, density, weight, 0, tmp_1D, tmp_2D, tmp_3D); // 所有的泊松核心计算都在这里，依次进行

						// 清空当前行当前列当前帧不感兴趣的区域（全部设为0）
						for (int i = tmp_1D; i < Len_1d + 1; i++) {
							// Clears everything from the start point onward before marking the new
							// indices, keeping marks set earlier above it.
							poisson_12_2D[i - 1][tmp_2D - 1] = 0;
						}

						for (int ii = 0; ii < K; ii++) { // 设为保留点
							poisson_12_2D[index[ii]][tmp_2D - 1] = 1;
						}
					}
				}

				d_2D = d_2D + 1;
			}

			for (int loop_i = 0; loop_i < fss_1; loop_i++) {
				if (d_1D < Len_1d) { // 在一轴采样--行采样

					tmp_1D = d_1D + 1; // h方向坐标++
					tmp_2D = d_2D + 1; // w方向坐标++
					tmp_3D = d_3D + 1; // z方向坐标++

					if (tmp_2D < Len_2d + 1) {
						while (tmp_2D > 1 && poisson_12_2D[tmp_1D - 1][tmp_2D - 1] == 0) {
							tmp_2D = tmp_2D - 1;
						}

						int[] index = Poisson_Gap_1D(row_p, col_p, zol_p, density, weight, 1, tmp_1D, tmp_2D, tmp_3D);

						// 清空当前行当前列当前帧不感兴趣的区域（全部设为0）
						for (int i = tmp_2D; i < Len_2d + 1; i++) {
							poisson_12_2D[tmp_1D - 1][i - 1] = 0;
						}

						for (int ii = 0; ii < K; ii++) { // 设为保留点
							poisson_12_2D[tmp_1D - 1][index[ii]] = 1;
						}
					}
				}

				d_1D = d_1D + 1;
			}

			for (int loop_i = 0; loop_i < fss_1; loop_i++) {
				if (d_1D < Len_1d) {

					tmp_1D = d_1D + 1; // h方向坐标++
					tmp_2D = d_2D + 1; // w方向坐标++
					tmp_3D = d_3D + 1; // z方向坐标++

					if (tmp_2D < Len_2d + 1) {
						while (tmp_2D > 1 && poisson_12_2D[tmp_1D - 1][tmp_2D - 1] == 0) {
							tmp_2D = tmp_2D - 1;
						}

						int[] index = Poisson_Gap_1D(row_p, col_p, zol_p, density, weight, 1, tmp_1D, tmp_2D, tmp_3D);

						// 清空当前行当前列当前帧不感兴趣的区域（全部设为0）
						for (int i = tmp_2D; i < Len_2d + 1; i++) {
							poisson_12_2D[tmp_1D - 1][i - 1] = 0;
						}

						for (int ii = 0; ii < K; ii++) { // 设为保留点
							poisson_12_2D[tmp_1D - 1][index[ii]] = 1;
						}
					}
				}

				d_1D = d_1D + 1;
			}

			for (int loop_i = 0; loop_i < fss_2; loop_i++) {
				if (d_2D < Len_2d) {

					tmp_1D = d_1D + 1; // h方向坐标++
					tmp_2D = d_2D + 1; // w方向坐标++
					tmp_3D = d_3D + 1; // z方向坐标++

					if (tmp_1D < Len_1d + 1) {
						while (tmp_1D > 1 && poisson_12_2D[tmp_1D - 1][tmp_2D - 1] == 0) {
							tmp_1D = tmp_1D - 1;
						}

						int[] index = Poisson_Gap_1D(row_p, col_p, zol_p, density, weight, 0, tmp_1D, tmp_2D, tmp_3D);

						// 清空当前行当前列当前帧不感兴趣的区域（全部设为0）
						for (int i = tmp_1D; i < Len_1d + 1; i++) {
							poisson_12_2D[i - 1][tmp_2D - 1] = 0;
						}

						for (int ii = 0; ii < K; ii++) {// 设为保留点
							poisson_12_2D[index[ii]][tmp_2D - 1] = 1;
						}
					}
				}

				d_2D = d_2D + 1;
			}
		}

		// Recounted from the finished mask, because the clearing steps can erase marks that were
		// set earlier.
		count = 0;

		for (int i = 0; i < row_p; i++) {
			for (int ii = 0; ii < col_p; ii++) {
				if (poisson_12_2D[i][ii] == 1) {
					count++;
				}
			}
		}
		return poisson_12_2D;
	}

	/**
	 * 核心的泊松采样内核，在此函数内泊松分布原型，基于给定的密度和序列长度，输出满足泊松分布的采样掩膜索引数组
	 * @param row_p h_p 掩膜采样矩阵的长度
	 * @param col_p w_p 掩膜采样矩阵的宽度
	 * @param zol_p z_p 掩膜采样矩阵的深度
	 * @param density D 泊松采样矩阵的密度p
	 * @param weight  W 泊松采样矩阵的权重w
	 * @param direction D 辅助参数，遍历方向
	 * @param L_1 L_1 当前遍历到的轴坐标序号
	 * @param L_2 L_2 二维轴向序号
	 * @param L_3 L_3 三维轴向序号
	 * @return 泊松分布输出的采样掩膜个体索引
	 */
	private static int[] Poisson_Gap_1D(int row_p, int col_p, int zol_p, double density, double weight, int direction,
			int L_1, int L_2, int L_3) {
		// direction 指示矩阵遍历的第二维度，即遍历的长度

		double W = weight; // 输入的权重大小
		K = 0; // 输出的保留索引个数,必须全局化
		int active = 0, passive_1 = 0, passive_2 = 0, stop_criteria = 0;
		// active is the 0-based position along the axis being filled, the passive values fix the
		// other coordinates, and stop_criteria is that axis's length.
		switch (direction) {
		case 0: // 第一维轴 length=h_p（L_2，L_3）
			active = L_1 - 1;
			passive_1 = L_2 - 1;
			passive_2 = L_3 - 1;
			stop_criteria = row_p;
			break;
		case 1: // 第二维轴 length=w_p （L_1，L_3）
			active = L_2 - 1;
			passive_1 = L_1 - 1;
			passive_2 = L_3 - 1;
			stop_criteria = col_p;
			break;
		case 2: // 第三维轴 length=z_p（L_1，L_2）
			active = L_3 - 1;
			passive_1 = L_1 - 1;
			passive_2 = L_2 - 1;
			stop_criteria = zol_p;
			break;
		default:
			break;
		}

		// Sized by the longest axis, which is enough because every kept index is below
		// stop_criteria.
		int[] V = new int[max(max(row_p, col_p), zol_p)];
		for (;;) {
			// The sine argument runs from 0 at the origin to pi/2 at the far corner, so gaps widen
			// away from the origin; with a 64 by 64 mask and zol_p 0 the divisor is 125.
			double lambda = (density - 1) * W
					* Math.sin((double) (active + passive_1 + passive_2) / (row_p + col_p + zol_p - 3) * Math.PI / 2); // 泊松分布参数，随轴向位置按正弦变化
			double p = Poisson(lambda);
			// Advancing by p + 1 keeps each step at least one; a zero draw from the start re-picks
			// the start point itself as index L_1 - 1.
			active = (int) (active + p + 1);
			if (active > stop_criteria) // 轴坐标序号active超过轴长度则结束
			{
				break;
			} else {
				// 当前泊松分布值p对应的点坐标（位置索引）
				V[K] = active - 1; // 点坐标序号
				K = K + 1; // 位置索引K
			}
		}

		// 把0~K-1的数值填入index并返回
		int[] Index = new int[K];
		// Copies only the K filled slots so the caller gets an exactly sized array.
		System.arraycopy(V, 0, Index, 0, K);
		return Index;
	}

	/**
	 * 获取一个服从泊松分布的随机值
	 * 
	 * @param lambda
	 *            泊松分布参数
	 * @return 符合泊松分布的随机数
	 */
	private static double Poisson(double lambda) {
		double L = Math.exp(-lambda); // 为了生成泊松分布的随机数，一个方法是使用著名的Knuth的方法，为了得到的随机数为λ，必须先确定值L（L等于exp(负λ)）,
										// 设k = 0，p = 1。
										// 之后生成0到1的均匀随机数u，把p值乘以u，首次当p值小于L则返回k-1作为泊松分布值。否则，继续生成0到1的随机值，重复上面步骤。
		double P = 1.0;
		double location = 0.0;
		double rand_x = 0; // 0到1的均匀随机数

		while (P >= L) {
			rand_x = Math.random();
			P = P * rand_x;
			location = location + 1;
		}
		// The loop counts one draw past the result, so one is taken back; a lambda of 0 yields 0.
		location = location - 1;

		return location;
	}
	
	/**
	 * Plain maximum of two ints, used to size the index buffer.
	 */
	private static int max(int i, int j) {
		int max;
		max = i;
		if (i < j) {
			max = j;
		}
		return max;
	}
}
