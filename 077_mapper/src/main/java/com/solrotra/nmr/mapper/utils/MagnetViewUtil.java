/*
 * Helpers shared by the mapper views: label strings built from a coil name, a least-squares
 * polynomial fit, coil-name lookup from stored settings, point-by-point subtraction of two
 * measured curves, dialog and shell access, and a timed replay of stored points. The class keeps
 * no state of its own. getCoilNamesForCurrentMagnetType and mimicsTheDataCollection read from the
 * MagneticDataManager singleton, and the dialog and shell helpers depend on the SWT display.
 */
package com.solrotra.nmr.mapper.utils;

import com.solrotra.nmr.mapper.base.MagneticData;
import com.solrotra.nmr.mapper.base.MagneticPoint;
import com.solrotra.nmr.mapper.diaglog.ModelessPromptDialog;
import com.solrotra.nmr.mapper.language.Messages;
import com.solrotra.nmr.mapper.manager.MagneticDataManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MagnetViewUtil {

	/**
	 * 功能描述：根据调整的匀场线圈名称 获取对应的按钮标题
	 * 
	 * @param coilName
	 * @return
	 */
	public static String[] getTitleAndBtnNamesByCoilName(String coilName) {
		String[] names = new String[4];
		// With coil "ZX" the four entries are "∆ZX=", "ZX-∆ZX", "ZX+∆ZX" and "ZX " followed by the
		// localized field-map text; callers index them 0 to 3 for one label and three buttons.
		names[0] = "\u2206" + coilName + "=";
		names[1] = coilName + "-\u2206" + coilName;
		names[2] = coilName + "+\u2206" + coilName;
		names[3] = coilName + " " + Messages.Field_Map;
		return names;
	}

	/**
	 * 功能描述：根据调整的匀场线圈名称 获取对应的FID图标题
	 * 
	 * @param coilName
	 * @return
	 */
	public static String[] getFieldMapNamesByCoilName(String coilName) {
		String[] names = new String[4];
		names[0] = "\u2206" + coilName + "=";
		// This is the only difference from the button variant: entry 1 is the bare coil name
		// instead of "name-∆name".
		names[1] = coilName;
		names[2] = coilName + "+\u2206" + coilName;
		names[3] = coilName + " " + Messages.Field_Map;
		return names;
	}

	/**
	 * 功能：多项式拟合（最小二乘法）
	 * 
	 * @param axisX_in
	 *            X轴数据序列
	 * @param axisY_in
	 *            Y轴数据序列
	 * @param polyOrder
	 *            多项式阶
	 * @return 多项式各阶系数（从常数项开始）。
	 */
	public static double[] PolyFit(double[] axisX_in, double[] axisY_in,
			int polyOrder) {
		// Only X is tested for emptiness; once the lengths are required to match, Y cannot be
		// empty either.
		if (axisX_in.length == 0 || (axisX_in.length != axisY_in.length)) {
			throw new IllegalArgumentException("Input data is illegal!");
		}

		// The fit has polyOrder+1 unknowns, with coefficient j multiplying x^j, so order 1 returns
		// [intercept, slope].
		int polyFactorsNum = polyOrder + 1;
		/* 输入数据 */
		int dataLength_in = axisX_in.length;
		// 保存临时数据，使长度一致
		double[] axisX;
		double[] axisY;
		// 一维转为二维矩阵
		double[][] vandermondeMatrix;
		// 系数矩阵
		double[][] zdMatrix;
		// 迭代矩阵
		double[] yMatrix;
		// 结果数组
		double[] outFloatArray;

		int startIndex = 0;
		int dataLength = dataLength_in;
		/* 输入数据保存 */
		axisX = new double[dataLength];
		axisY = new double[dataLength];
		System.arraycopy(axisX_in, startIndex, axisX, 0, dataLength);
		System.arraycopy(axisY_in, startIndex, axisY, 0, dataLength);

		// 将一维数组转化为二维数组
		vandermondeMatrix = new double[dataLength][polyFactorsNum];

		// 指数矩阵
		for (int i = 0; i < dataLength; i++) {
			for (int j = 0; j < polyFactorsNum; j++) {
				// Row i of the Vandermonde matrix V is [1, x, x^2, ...] for sample i; Math.pow(0,
				// 0) is 1, so a sample at x = 0 still contributes to the constant term.
				vandermondeMatrix[i][j] = Math.pow(axisX[i], j);
			}
		}

		// 系数矩阵
		zdMatrix = new double[polyFactorsNum][polyFactorsNum];
		// Builds the normal-equation matrix V^T V. Example, order 1 with x = 0, 1, 2: the rows of
		// V are [1,0], [1,1] and [1,2], which give [[3,3],[3,5]].
		for (int i = 0; i < polyFactorsNum; i++) {
			for (int j = 0; j < polyFactorsNum; j++) {
				zdMatrix[i][j] = 0.0d;
				for (int k = 0; k < dataLength; k++) {
					zdMatrix[i][j] += vandermondeMatrix[k][i]
							* vandermondeMatrix[k][j];
				}
			}
		}

		// 迭代矩阵
		yMatrix = new double[polyFactorsNum];
		// Right-hand side V^T y; for y = 1, 3, 5 in the same example this is [9, 13].
		for (int i = 0; i < polyFactorsNum; i++) {
			yMatrix[i] = 0.0d;
			for (int j = 0; j < dataLength; j++) {
				yMatrix[i] += vandermondeMatrix[j][i] * axisY[j];
			}
		}

		RealMatrix zdMatrix2 = MatrixUtils.createRealMatrix(zdMatrix);
		RealVector yVector = MatrixUtils.createRealVector(yMatrix);
		// 通过LU分解求解线性方程组
		LUDecomposition decomposition = new LUDecomposition(zdMatrix2);
		DecompositionSolver solver = decomposition.getSolver();

		// 此处即为代入一元多次线性方程求值的结果
		RealVector outVector = solver.solve(yVector);
		double[] outDoubleArray = outVector.toArray();
		outFloatArray = new double[outDoubleArray.length];
		// Copies the solution element by element into the returned array, constant term first.
		for (int i = 0; i < outDoubleArray.length; i++) {
			outFloatArray[i] = outDoubleArray[i];
		}
		return outFloatArray;
	}

	/**
	 * 功能描述：打开一个非模式提示框
	 * 
	 * @param message
	 */
	public static boolean openModelessPromptDialog(String message) {
		// Display.getCurrent() is null off the SWT UI thread, so this must be called from that
		// thread.
		ModelessPromptDialog dialog = new ModelessPromptDialog(Display
				.getCurrent().getActiveShell(), message);
		// Returns true only when the dialog closes with OK; any other return code gives false.
		if (dialog.open() == Window.OK) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 获取当前磁体类型对应的线圈名称
	 * 
	 * @return
	 */
	public static String[] getCoilNamesForCurrentMagnetType() {
		String[] coilNames = null;

		// Looks up the "magnettype" setting, then the comma-separated coil list stored under that
		// type; for example "z1,x2" becomes ["Z1", "X2"]. The split pieces are not trimmed.
		if (MagneticDataManager.getInstance().getActivityMap()
				.containsKey("magnettype")) {
			String type = MagneticDataManager.getInstance().getActivityMap()
					.get("magnettype");
			if (MagneticDataManager.getInstance().getMagnetCoilNames()
					.containsKey(type)) {
				coilNames = MagneticDataManager.getInstance()
						.getMagnetCoilNames().get(type).split(",");
				for (int i = 0; i < coilNames.length; i++) {
					coilNames[i] = coilNames[i].toUpperCase();
				}
			}
		}

		// Falls back to the single coil "ZX" when no type is set or no list is stored for it.
		if (coilNames == null) {
			coilNames = new String[] { "ZX" };
		}

		return coilNames;
	}

	/**
	 * 功能描述：两条曲线的差值曲线
	 * 
	 * @param firstMagnetData
	 * @param secondMagnetData
	 */
	public static MagneticData differenceMagnetData(MagneticData firstMagnetData,
			MagneticData secondMagnetData) {
		if (firstMagnetData == null || secondMagnetData == null) {
			return null;
		}
		List<MagneticPoint> FirstMagnet = firstMagnetData.getMagneticlist();
		List<MagneticPoint> NextMagnet = secondMagnetData.getMagneticlist();

		// Points are paired by index, so only the shorter list's length is used and the extra
		// points of the longer curve are dropped.
		int num = FirstMagnet.size() < NextMagnet.size() ? FirstMagnet.size()
				: NextMagnet.size();// 取两个数据点数的最小值
		if (num == 0) {
			return null;
		}
		// Int extremes, converted to float, are the starting min and max, so the first point
		// always replaces them.
		float starty = 0x7fffffff;
		float endy = 0x80000000;
		float startx = 0x7fffffff;
		float endx = 0x80000000;

		List<MagneticPoint> MinusMagnet = new LinkedList<MagneticPoint>();
		// 计算中心频率偏差
		double medianValue = secondMagnetData.getFirstPointFreq()
				- firstMagnetData.getFirstPointFreq();
		// The gap between the two first-point frequencies is added back to each raw difference.
		// Example: first-point frequencies 100 and 103 and a point pair 100 and 104 give 104 − 100
		// + 3 = 7.
		for (int i = 0; i < num; i++) {
			MagneticPoint Params1 = FirstMagnet.get(i);
			MagneticPoint Params2 = NextMagnet.get(i);
			double frequency = Params2.getFrequency() - Params1.getFrequency()
					+ medianValue;
			// Height, angle, radius, time and weight come from the first curve; only the frequency
			// is a difference.
			float zheight = Params1.getZHeight();
			float phaseAngle =  Params1.getPhaseAngle();
			float radius = Params1.getRadius();
			float time = Params1.getTime();
			int weight = Params1.getWeight();

			MagneticPoint pointMagnetic = new MagneticPoint(zheight,
					phaseAngle, radius, time, frequency, weight);

			// The Y bounds track z height and the X bounds track the difference frequency.
			starty = (starty > zheight) ? zheight : starty;
			endy = (endy > zheight) ? endy : zheight;
			startx = (float) ((startx > frequency) ? frequency : startx);
			endx = (float) ((endx > frequency) ? endx : frequency);

			MinusMagnet.add(pointMagnetic); // 返回一条曲线
		}
		// The constructor takes the bounds in the order x start, x end, y end, y start.
		MagneticData diffMagnetData = new MagneticData(MinusMagnet, startx, endx, endy,
				starty);

		// Acquisition parameters are copied from the second curve, and the first difference
		// point's frequency becomes the new first-point frequency; MinusMagnet holds at least one
		// point here because num > 0.
		diffMagnetData.saveParams(secondMagnetData.getPointnum(),
				secondMagnetData.getMagneticCenter(), secondMagnetData.getPhaseAngle(),
				secondMagnetData.getOffset(), secondMagnetData.getDeltaz(),
				secondMagnetData.getDeltap(),
				secondMagnetData.getTrajectoryLength(), MinusMagnet.get(0)
						.getFrequency());

		return diffMagnetData;
	}

	/**
	 * @Description : 返回shell对象
	 * 
	 * @return shell
	 */
	public static Shell getShell() {
		// May return null when no shell of the default display is active.
		return Display.getDefault().getActiveShell();
	}
	
	
	/**
	 * 测试模拟数据用
	 */
	public static void  mimicsTheDataCollection(final int state) {
		// On a background thread, replays the first center curve one point per second, each time
		// passing the growing list, the given state and the curve's first-point frequency to
		// updateMapperData.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				MagneticData firstCenterData = MagneticDataManager.getInstance().getFirstCenterData();
				double firstPointFreq = firstCenterData.getFirstPointFreq();
				List<MagneticPoint> magneticlist = firstCenterData.getMagneticlist();
				
				List<MagneticPoint> newlist=new ArrayList<MagneticPoint>();
				
				for (MagneticPoint data : magneticlist) {
					// The same list instance is passed on every call, so the receiver sees it
					// grow; an interrupt only prints a stack trace and the loop goes on.
					newlist.add(data);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MagneticDataManager.getInstance().updateMapperData(newlist, state, firstPointFreq);
				}
			
				
			}
		}).start();
		
		
	}

}
