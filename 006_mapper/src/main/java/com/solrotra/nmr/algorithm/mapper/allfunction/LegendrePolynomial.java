/*
 * Builds per-point Bz basis fields from associated Legendre functions. Each point (x, y, z)
 * becomes a radius r, a polar angle theta from +z and an azimuth phi, and legendre supplies the
 * degree-n values at cos(theta). The field is r^n times the order-|m| value, times cos(m*phi) for
 * m >= 0 or sin(|m|*phi) for m < 0, scaled by (n+|m|+1)/lambda. LegendreP_nm computes one (n, m)
 * pair, LegendreP_n_sum the 2n orders of one degree, and LegendreP_nm_sum degrees from 1 up with
 * |m| capped. The calcSVDLegendrePolynomial overloads assemble these lists, and every method is
 * static with no shared state.
 */
package com.solrotra.nmr.algorithm.mapper.allfunction;

import com.solrotra.nmr.algorithm.mapper.helper.ArraySort;
import com.solrotra.nmr.algorithm.mapper.util.LegendrePComponent;
import com.solrotra.nmr.algorithm.mapper.util.LegendrePUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用Legendre多项式，计算某阶下对应的各级Bz场分量
 * 
 * 
 */
public class LegendrePolynomial {

	/**
	 * 
	 * 根据输入的n，m计算对应的Bz_legendreP磁场分量。
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @param n
	 *            阶数
	 * @param m
	 *            级数
	 * @return 
	 *         Bs对应计算的磁场场；n,m对应阶数、级数；Name对应磁场名字（用于显示,比如Z(0,0)表示z,级数n=0，阶数m=0）
	 * 
	 */
	public static LegendrePComponent LegendreP_nm(double x[], double y[],
			double z[], int n, int m) {
		// Returns null when any coordinate array is empty; y and z are read at the same indexes as
		// x, so they need at least x.length entries.
		if (x.length <= 0 || y.length <= 0 || z.length <= 0)
			return null;

		int R0 = 1; // 成像区域半径--rof;
		int num = x.length;

		LegendrePComponent result = new LegendrePComponent();
		String name = LegendrePUtil.getPolynomialComponent(n, m);

		double[] Bz_legendreP = new double[num];

		for (int i = 0; i < num; i++) {
			double r = Math.sqrt(Math.pow(x[i], 2) + Math.pow(y[i], 2)
					+ Math.pow(z[i], 2)); // 计算各个点到球心的距离
			// Subtracting the elevation atan2(z, sqrt(x^2+y^2)) from pi/2 gives the polar angle
			// from +z, so cos(theta) equals z/r; at the origin atan2(0,0) is 0, so theta is pi/2.
			double theta = Math.toRadians(180) / 2
					- Math.atan2(z[i], Math.sqrt(Math.pow(x[i], 2)
							+ Math.pow(y[i], 2))); // 计算各个点和桌面的z轴夹角--Theta

			double phi = Math.atan2(y[i], x[i]); // 表示x与y的夹角--phi

			// lambda = (n+|m|+1)! / |m|! / (n-|m|)! / 2^|m|, where the factorials are computed as
			// doubles. For n=2, m=1 this is 24/1/1/2 = 12.
			double lambda = factorial(n + Math.abs(m) + 1)
					/ factorial(Math.abs(m))
					/ factorial(n - Math.abs(m))
					/ Math.pow(2, Math.abs(m)); // factorial-阶乘函数

			// |m| must not exceed n, because legendre returns rows 0..n and row |m| is read below;
			// Math.cos keeps its argument within [-1, 1], so a null here comes only from a
			// negative n.
			double[][] currLegendre = legendre(n, Math.cos(theta));
			if (currLegendre == null) {
				return null;
			}

			// For the point (0,0,1) with n = 1 and m = 0: r = 1, theta = 0, legendre(1, 1) gives 1
			// in row 0, and lambda = 2!/0!/1!/1 = 2, so Bz = 1*1*cos(0)*2/2 = 1.
			if (m >= 0)
				Bz_legendreP[i] = Math.pow(r / R0, n) * currLegendre[Math.abs(m)][0] // 防止m为负数
						* Math.cos(m * phi) * (n + Math.abs(m) + 1) / lambda;
			else
				Bz_legendreP[i] = Math.pow(r / R0, n) * currLegendre[Math.abs(m)][0] // 防止m为负数
						* Math.sin(-m * phi) * (n + Math.abs(m) + 1) / lambda;

		}
		result.setM(m);
		result.setN(n);
		result.setName(name);
		result.setBs(Bz_legendreP);
		return result;

	}

	/**
	 * 当n为某个数时，所有m下对应的各级Bz场;按m从大到小存放， 也可以这样理解为，
	 * 当n=某个数时，当m取什么值时，返回对应的那级磁场。
	 * 
	 * @return （1）LPComponent.M,N,NAME--按m从大到小存放，n为输入的n；
	 *         （2）LPComponent.Bs为计算的Bz_legendreP，点的个数和x,y,z个数相同； n,m对应阶数、级数；
	 *         Name对应磁场名字（用于显示,比如Z(0,0)表示z,级数n=0，阶数m=0）
	 */
	public static List<LegendrePComponent> LegendreP_n_sum(double x[],
			double y[], double z[], int n) {

		int R0 = 1; // 成像区域半径
		int num = x.length;

		// mm lists n, n-1, ..., -n (2n+1 values) and c their absolute values, which are used for
		// sorting; for n = 2, mm = [2, 1, 0, -1, -2] and c = [2, 1, 0, 1, 2].
		int[] mm = new int[2 * n + 1];
		int[] c = new int[2 * n + 1];
		int[] m1 = new int[2 * n + 1], m = new int[2 * n];

		List<LegendrePComponent> result = new ArrayList<LegendrePComponent>();

		for (int i = 0; i < 2 * n + 1; i++) {
			mm[i] = n - i * 1; // 获取n对应下的所有m
			c[i] = Math.abs(mm[i]);
		}

		m1 = ArraySort.arraySort(c, false); // 返回按绝对值从小到大的数组下标

		for (int i = 0; i < m.length; i++) {
			// Reading from m1[i + 1] drops the first sorted index, which with ascending |m| is the
			// single |m| = 0 entry; for n = 2 m then holds the two |m| = 1 orders followed by the
			// two |m| = 2 orders.
			m[i] = mm[m1[i + 1]]; // 按照绝对值从小到大存放m值
		}

		List<String> pcName_sum = LegendrePUtil
				.getPolynomialComponentSum(n);

		// The first name is dropped to match the dropped m = 0 entry; pcName[j] is paired with
		// m[j] only by position, so the name list must follow the same order as m.
		String[] pcName = new String[pcName_sum.size() - 1];
		for (int i = 0; i < pcName.length; i++) {
			pcName[i] = pcName_sum.get(i + 1);
		}

		for (int j = 0; j < m.length; j++) {
			double[] Bz_legendreP = new double[num];

			LegendrePComponent LPComponent = new LegendrePComponent();

			for (int k = 0; k < num; k++) {
				double r = Math.sqrt(Math.pow(x[k], 2) + Math.pow(y[k], 2)
						+ Math.pow(z[k], 2)); // 计算各个点到球心的距离
				double theta = Math.toRadians(180) / 2
						- Math.atan2(z[k], Math.sqrt(Math.pow(x[k], 2)
								+ Math.pow(y[k], 2))); // 计算各个点和桌面的z轴夹角--Theta

				double phi = Math.atan2(y[k], x[k]); // 表示x与y的夹角--phi

				double lambda = factorial(n + Math.abs(m[j]) + 1)
						/ factorial(Math.abs(m[j]))
						/ factorial(n - Math.abs(m[j]))
						/ Math.pow(2, Math.abs(m[j]));

				double[][] currLegendre = legendre(n, Math.cos(theta));

				if (m[j] >= 0)
					Bz_legendreP[k] = Math.pow(r / R0, n)
							* currLegendre[Math.abs(m[j])][0]
							* Math.cos(m[j] * phi) * (n + Math.abs(m[j]) + 1)
							/ lambda;
				else
					Bz_legendreP[k] = Math.pow(r / R0, n)
							* currLegendre[Math.abs(m[j])][0]
							* Math.sin(-m[j] * phi) * (n + Math.abs(m[j]) + 1)
							/ lambda;
			}

			LPComponent.setBs(Bz_legendreP);
			LPComponent.setM(m[j]);
			LPComponent.setN(n);
			LPComponent.setName(pcName[j]);

			result.add(LPComponent);

		}
		return result;
	}

	/**
	 * 
	 * 返回所有n，m下对应的各级Bz场。//按n从小到大存放，相同的n下，按m从大到小存放。可以归类到返回方法1；
	 * 
	 * 
	 * @return ---（1）LPComponent.M,N,NAME--按n,m由小到大存放(n相同时，按m从大到小存放)
	 *         （2）LPComponent.Bs为计算的Bz_legendreP，点的个数和x,y,z个数相同；
	 *         n,m对应阶数、级数； Name
	 *         对应磁场名字（用于显示,比如Z(0,0)表示z,级数n=0，阶数m=0）。并未添加对应位置，所以最终结果还是显示点的位置。
	 */
	public static List<LegendrePComponent> LegendreP_nm_sum(double x[],
			double y[], double z[], int rown, int rowm) {

		int R0 = 1; // 成像区域半径
		int num = x.length;

		List<LegendrePComponent> result = new ArrayList<LegendrePComponent>();
		// rown < rowm gives null rather than an empty list.
		if (rown < rowm) {
			return null;
		}

		// Degree 0 and every m = 0 term are absent from this list; calcSVDLegendrePolynomial adds
		// them separately.
		for (int n = 1; n <= rown; n++) {
			int[] mm = new int[2 * n + 1];
			int[] c = new int[2 * n + 1];
			int[] m1 = new int[2 * n + 1], m = new int[2 * n];

			for (int i = 0; i < 2 * n + 1; i++) {
				mm[i] = n - i * 1; // 获取n对应下的所有m
				c[i] = Math.abs(mm[i]);
			}

			m1 = ArraySort.arraySort(c, false); // 返回按绝对值从小到大的数组下标

			// 按照绝对值从小到大存放m值
			for (int i = 0; i < m.length; i++) {
				m[i] = mm[m1[i + 1]];
			}

			List<String> pcName_sum = LegendrePUtil
					.getPolynomialComponentSum(n);

			String[] pcName = new String[pcName_sum.size() - 1];
			for (int i = 0; i < pcName.length; i++) {
				pcName[i] = pcName_sum.get(i + 1);
			}

			for (int j = 0; j < m.length; j++) {

				double[] Bz_legendreP = new double[num];

				LegendrePComponent LPComponent = new LegendrePComponent();

				for (int k = 0; k < num; k++) {
					double r = Math.sqrt(Math.pow(x[k], 2) + Math.pow(y[k], 2)
							+ Math.pow(z[k], 2)); // 计算各个点到球心的距离
					// 由于角度的定义差别，有个Pi/2-Theta
					double theta = Math.toRadians(180) / 2
							- Math.atan2(z[k], Math.sqrt(Math.pow(x[k], 2)
									+ Math.pow(y[k], 2))); // 计算各个点和桌面的z轴夹角--Theta

					double phi = Math.atan2(y[k], x[k]); // 表示x与y的夹角--phi

					double lambda = factorial(n + Math.abs(m[j]) + 1)
							/ factorial(Math.abs(m[j]))
							/ factorial(n - Math.abs(m[j]))
							/ Math.pow(2, Math.abs(m[j]));

					double[][] currLegendre = legendre(n, Math.cos(theta));

					if (m[j] >= 0)
						Bz_legendreP[k] = Math.pow(r / R0, n)
								* currLegendre[Math.abs(m[j])][0]
								* Math.cos(m[j] * phi)
								* (n + Math.abs(m[j]) + 1) / lambda;
					else
						Bz_legendreP[k] = Math.pow(r / R0, n)
								* currLegendre[Math.abs(m[j])][0]
								* Math.sin(-m[j] * phi)
								* (n + Math.abs(m[j]) + 1) / lambda;
				}
				// Because m is ordered by ascending |m|, the first order with |m| > rowm ends this
				// degree, and the values just computed for it are discarded; for rown = 2 and rowm
				// = 1 this keeps (1, ±1) and (2, ±1) and drops (2, ±2).
				if (Math.abs(m[j]) > rowm) {
					break;
				}
				LPComponent.setBs(Bz_legendreP);
				LPComponent.setM(m[j]);
				LPComponent.setN(n);
				LPComponent.setName(pcName[j]);

				result.add(LPComponent);

			}

		}

		return result;
	}

	/**
	 * 算阶乘
	 * 
	 * @param n
	 * @return
	 */
	private static double factorial(int n) {
		// Any n below 1, negatives included, gives 1. The result is a double, so it does not wrap
		// past 12! as an int would.
		if (n < 1) { // 跳出递归
			n = 1; // n为0时返回1
			return 1;
		}
		// Recurses n levels deep; results up to 170! fit in a double, while 171! and above give
		// Infinity.
		return n * factorial(n - 1); // 递归调用
	}

	/**
	 * 计算n阶的各级Legendre函数值
	 * 
	 * @param n
	 * @param x
	 * @return 第0~n行对应0~n级的Legendre函数值，每列对应一个x
	 */
	public static double[][] legendre(int n, double... x) {
		double XMax = Double.MIN_VALUE;

		double rootn[] = new double[2 * n + 1]; // sqrt(0:2*n);
		double s[] = new double[x.length];
		// Each column belongs to one input x; rows above n are only working space for the
		// recursions, and only rows 0..n are returned.
		double[][] P = new double[n + 3][x.length];
		double[] twocot = new double[x.length];
		double[] sn = new double[x.length];

		// tol, the square root of the smallest normal double, decides whether a point starts its
		// recursion from (-s)^n directly or from an estimated lower row.
		double tol = Math.sqrt(Double.MIN_NORMAL);

		int[] ind = new int[0];
		int[] nind = new int[0];
		int[] s0 = new int[0];

		// A negative n, an empty x, or any |x| > 1 gives null.
		if (n < 0 || x.length <= 0)
			return null;

		for (int i = 0; i < x.length; i++) {
			if (XMax < Math.abs(x[i])) {
				XMax = Math.abs(x[i]);
			}
		}

		if (XMax > 1) // " X must be in the interval [-1 1]."
			return null;

		// For n = 0 every value is 1; this array has one row per x and one column, so for the
		// single x each caller here passes, the value is at [0][0].
		if (n == 0) {
			double[][] y = new double[x.length][1];
			for (int i = 0; i < x.length; i++) {
				y[i][0] = 1;
			}
			return y;
		}

		for (int i = 0; i < rootn.length; i++) {
			rootn[i] = Math.sqrt(i);
		}

		// s = sqrt(1 - x^2), twocot = -2x/s, sn = (-s)^n. At x = ±1, s is 0 and twocot is
		// infinite, but such points join neither index list and are set further down.
		for (int i = 0; i < x.length; i++) {
			s[i] = Math.sqrt((1 - Math.pow(x[i], 2)));
			twocot[i] = -2 * x[i] / s[i];
			sn[i] = Math.pow(-s[i], n);

			if ((s[i] > 0) && (Math.abs(sn[i]) <= tol)) {
				ind = Arrays.copyOf(ind, ind.length + 1);
				ind[ind.length - 1] = i; // 先记录下标，防止更改了值，找不到对应的位置再赋值
			}

			if ((x[i] != 1) && (Math.abs(sn[i]) >= tol)) {
				nind = Arrays.copyOf(nind, nind.length + 1);
				nind[nind.length - 1] = i;
			}
		}

		// For points whose (-s)^n is at most tol, the recursion runs down from an estimated start
		// row m1, capped at n, with a tiny seed, and is normalized afterwards.
		if (ind.length > 0) {
			// compute uniform asymptotic approximations
			double[] v = new double[ind.length];
			double[] w = new double[ind.length];
			int[] m1 = new int[ind.length];
			for (int i = 0; i < ind.length; i++) {
				v[i] = 9.2 - Math.log(tol) / (n * s[ind[i]]);
				w[i] = 1 / Math.log(v[i]);
				m1[i] = (int) Math.floor(1 + n * s[ind[i]] * v[i] * w[i]
						* (1.0058 + w[i] * (3.819 - w[i] * 12.173)));
				if (m1[i] > n)
					m1[i] = n;
			}

			for (int k = 0; k < m1.length; k++) {
				int mm1 = m1[k];
				int col = ind[k];
				// backward recursion from the seed values at index m1(:)+1
				double tstart = 1e-6;
				double sumsq = tol;
				// Zeroing rows mm1-1..n makes the first recursion step read the seed and a zero
				// above it.
				for (int i = mm1 - 1; i < n + 1; i++) {
					P[i][col] = 0;
				}

				// The seed's sign follows the parity of mm1, or of n+1 when x is negative.
				P[mm1 - 1][col] = Math.signum(mm1 % 2 - 0.5) * tstart;

				if (x[col] < 0) {
					P[mm1 - 1][col] = Math.signum((n + 1) % 2 - 0.5) * tstart;
				}

				for (int m = mm1 - 2; m >= 0; m--) {
					P[m][col] = (P[m + 1][col] * twocot[col] * (m + 1) - P[m + 2][col]
							* rootn[n + m + 2] * rootn[n - m - 1])
							/ (rootn[n + m + 1] * rootn[n - m]);
					sumsq = Math.pow(P[m][col], 2) + sumsq;
				}

				// Rows 0..mm1 are scaled by 1/sqrt(2*sumsq - P[0]^2); sumsq starts at tol and adds
				// each recursed row's square, so row 0 counts once and the others twice.
				double scale = 1 / Math.sqrt(2 * sumsq - Math.pow(P[0][col], 2));
				for (int i = 0; i < mm1 + 1; i++) {
					P[i][col] = scale * P[i][col];
				}

			}

		}

		// Points with (-s)^n of at least tol and x != 1 start from an exact top row and recurse
		// downward.
		if (nind.length > 0) {
			// c = prod(1 - 1 / (2k)), k = 1..n
			double c = 1;
			double d[] = new double[n];
			for (int i = 0; i < n; i++) {
				d[i] = 2 * (i + 1);
				c = c * (1 - 1 / d[i]);
			}

			// 起始值：P[n] = sqrt(c) * (-s)^n，再由此得到P[n-1]
			for (int i = 0; i < nind.length; i++) {
				P[n][nind[i]] = Math.sqrt(c) * sn[nind[i]];
				// P[n-1] = P[n]*twocot*n/sqrt(2n); for n = 1 and x = 0 this gives P[1] =
				// sqrt(1/2)*(-1) and P[0] = 0.
				P[n - 1][nind[i]] = P[n][nind[i]] * twocot[nind[i]] * n
						/ rootn[rootn.length - 1];
			}

			if (n >= 2) {
				int[] m = new int[n - 1]; // m = n - 2 : -1:0;
				// Each row m uses rows m+1 and m+2, so m has to run from n-2 down to 0, after the
				// rows above it are filled.
				for (int i = n - 2; i >= 0; i--) {
					m[i] = i;

					for (int j = 0; j < nind.length; j++) {

						P[m[i]][nind[j]] = (P[m[i] + 1][nind[j]]
								* twocot[nind[j]] * (m[i] + 1) - P[m[i] + 2][nind[j]]
								* rootn[n + m[i] + 2] * rootn[n - m[i] - 1])
								/ (rootn[n + m[i] + 1] * rootn[n - m[i]]);

					}

				}
			}

		}

		double[][] y = new double[n + 1][P[1].length];

		// 取matrix P的前n+1行
		for (int i = 0; i < n + 1; i++) {
			y[i] = Arrays.copyOf(P[i], P[i].length);
		}

		// Points with s = 0 (x = ±1) keep zeros from the recursions in every row except row 0,
		// which is set to x^n, that is 1 or (-1)^n.
		for (int i = 0; i < s.length; i++) {
			if (s[i] == 0) {
				s0 = Arrays.copyOf(s0, s0.length + 1);
				s0[s0.length - 1] = i;
			}
		}

		if (s0.length > 0) {
			for (int i = 0; i < s0.length; i++) {
				y[0][s0[i]] = Math.pow(x[s0[i]], n);
			}
		}

		// Rows 1..n-1 are multiplied by sqrt(n-m+1)*...*sqrt(n+m) = sqrt((n+m)!/(n-m)!); for n = 2
		// and m = 1 that is sqrt(2)*sqrt(3) = sqrt(6), and row 0 is left unchanged.
		if (n >= 2) {
			int[] m = new int[n - 2 + 1]; // m = 1 .. n-1
			for (int i = 0; i < n - 1; i++) {
				m[i] = i + 1;

				for (int j = 0; j < y[0].length; j++) {
					double curr = 1;
					for (int k = n - m[i] + 2; k <= n + m[i] + 1; k++) {
						curr = curr * rootn[k - 1];
					}

					y[m[i]][j] = curr * y[m[i]][j];
				}
			}
		}

		// Row n is multiplied by sqrt(1)*...*sqrt(2n) = sqrt((2n)!); continuing n = 1 and x = 0,
		// P[1] = -sqrt(1/2)*sqrt(2) = -1, so the result is [0, -1].
		for (int j = 0; j < y[0].length; j++) {

			double curr = 1;
			for (int k = 1; k < rootn.length; k++) {
				curr = curr * rootn[k];
			}
			y[n][j] = curr * y[n][j];
		}

		return y;
	}

	/**
	 * 计算阶数为n，到级数为m为止的，SVD的Legendre多项式正交基Bz场
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @param n
	 *            阶数
	 * @param m
	 *            级数
	 * @return Legendre多项式正交基Bz场，先是0~n阶的m=0分量，后面是各阶的其余级
	 */
	public static List<LegendrePComponent> calcSVDLegendrePolynomial(double x[],
			double y[], double z[], int n, int m) {

		// The m = 0 terms for degrees 0..n come first, then LegendreP_nm_sum's other orders; n
		// must be at least m, otherwise that call returns null and addAll throws
		// NullPointerException.
		List<LegendrePComponent> result = new ArrayList<LegendrePComponent>();
		for (int i = 0; i <= n; i++) {
			LegendrePComponent LPComponent = LegendreP_nm(x, y, z, i, 0);
			result.add(LPComponent);
		}
		result.addAll(LegendreP_nm_sum(x, y, z, n, m));
		return result;

	}

	/**
	 * 根据输入的名字计算选定级数
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @param selectCoils
	 *            级数字符串List eg: ["Z(0,0)","Z(1,0)","Z(3,2)"]
	 * @return Legendre多项式正交基Bz场
	 */
	public static List<LegendrePComponent> calcSVDLegendrePolynomial(double x[],
			double y[], double z[], List<String> selectCoils) {

		List<LegendrePComponent> result = new ArrayList<LegendrePComponent>();
		// A null or empty selection gives an empty list.
		if (selectCoils == null || selectCoils.isEmpty()) {
			return result;
		}

		String[] nm = null;
		int n = 0;
		int m = 0;
		for (String coilName : selectCoils) {
			nm = LegendrePUtil.get_mn_FromPolynomialComponentName(coilName);
			// Only a three-part parse is used, with its first two parts taken as n and m; any
			// other shape is skipped without a message.
			if (nm != null && nm.length == 3) {
				try {
					n = Integer.parseInt(nm[0]);
					m = Integer.parseInt(nm[1]);
					LegendrePComponent LPComponent = LegendreP_nm(x, y, z, n, m);
					result.add(LPComponent);
				} catch (Exception e) {
					System.err.println("failed to parse " + coilName);
				}

			}
		}
		return result;

	}

}
