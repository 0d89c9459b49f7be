/*
 * Converts scaled raw temperature readings into rounded degrees, decides whether PLC tuning
 * control is active, fits polynomials by least squares, scores a straight-line fit, and loads or
 * saves PID parameter groups as XML. The rounding helpers and isUsePLC read the temperature
 * control unit from CompManager, so their precision and result follow the current console
 * configuration. Loading and saving both locate the probe directory from the console version and
 * the probe hardware model, so while those stay the same, what savePIDParams2XML writes is what
 * parasePIDParams reads back.
 */
package com.solrotra.nmr.instrument.temperature.status;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.TempCtrlUnit;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.instrument.temperature.Activator;
import com.solrotra.nmr.instrument.temperature.exp.TempPIDParam;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class TempUtil {
	
	/**
	 * 处理温度字符串，传进来温度是实际的温度值的10倍
	 * @param dateValue
	 * @return
	 */
	public static double getTempValue(Object dateValue){
		// The input may be any object whose string form parses as a double; otherwise a
		// NumberFormatException is thrown. The value is divided by 10 and rounded half up to one
		// decimal, so a raw 253 becomes 25.3.
		BigDecimal decimal = new BigDecimal(Double.parseDouble(String.valueOf(dateValue))/10);
		return decimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * 处理温度字符串，传进来温度是实际的温度值的10000倍
	 * @param dateValue
	 * @return
	 */
	public static double getHighTempValue(Object dateValue){
		// Precision defaults to one decimal and is replaced by the control unit's precision when a
		// unit is configured. The raw value is divided by 10000, so 253456 with precision 2 gives
		// 25.35.
		int precision = 1;
		TempCtrlUnit tempCtrlUnit = CompManager.getInstance().getTempCtrlUnit();
		if (tempCtrlUnit != null) {
			precision = tempCtrlUnit.precision;
		}
		BigDecimal decimal = new BigDecimal(Double.parseDouble(String.valueOf(dateValue))/10000);
		return decimal.setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * Rounds half up to the requested decimals without any scaling; calculateErrorValue uses it
	 * for four decimals and the chart uses it for one-decimal axis bounds.
	 */
	public static double getKeepSpecifiedDecimalsValue(Object dateValue,int precision){
		BigDecimal decimal = new BigDecimal(Double.parseDouble(String.valueOf(dateValue)));
		return decimal.setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * Applies the same precision rule as the Object overload, but the input is already in degrees,
	 * so nothing is divided.
	 */
	public static double getHighTempValue(double tempData){
		int precision = 1;
		TempCtrlUnit tempCtrlUnit = CompManager.getInstance().getTempCtrlUnit();
		if (tempCtrlUnit != null) {
			precision = tempCtrlUnit.precision;
		}
		BigDecimal decimal = new BigDecimal(tempData);
		return decimal.setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	public static boolean isUsePLC() {
		TempCtrlUnit tempCtrlUnit = CompManager.getInstance().getTempCtrlUnit();
		// The result is true only when a control unit exists, its useOpcUa flag is set and the
		// current user has the "Tuning Control" permission.
		if (tempCtrlUnit != null && tempCtrlUnit.useOpcUa && UserPermissionsUtil.hasPermissions("Tuning Control")) {
			return true;
		}
		return false;
	}
	
	/** 
	 * 提供一个数据集，输入幂的最高次数，输出多项式的系数
	 * 
	 * @param axisX_in
	 *            :x轴数组
	 * @param axisY_in
	 *            ：y轴数组
	 * @param polyOrder
	 *            ：最高次幂
	 * @return
	 *         输出拟合曲线系数项数，polyFactorsNum，为最高次幂polyOrder加一
	 */
	public static double[] PolyFit(double[] axisX_in, double[] axisY_in, int polyOrder) {

		if ((axisX_in.length == 0) || (axisX_in.length != axisY_in.length)) {
			throw new IllegalArgumentException("Input data is illegal!");
		}

		// Solves the normal equations (VᵀV)a = Vᵀy, where V is the Vandermonde matrix.
		// Coefficients come back lowest power first, so order 1 returns [offset, slope].
		final int polyFactorsNum = polyOrder + 1; // 多项式的系数数目，也就是跟最高次幂相差一
		final int dataLength_in = axisX_in.length; // 输入数据的长度
		int startIndex = 0; // 输入数据的起始位置
		int dataLength = dataLength_in;
		double[] axisX = new double[dataLength];
		double[] axisY = new double[dataLength];
		System.arraycopy(axisX_in, startIndex, axisX, 0, dataLength); // 确定所需要拷贝的数据
		System.arraycopy(axisY_in, startIndex, axisY, 0, dataLength);

		// 定义Vandermonde矩阵
		double[][] vandermondeMatrix = new double[dataLength][(polyFactorsNum)];
		// Row i holds 1, x, x², … up to x^polyOrder for sample i; for example, x = 2 with order 2
		// gives 1, 2, 4.
		for (int i = 0; i < dataLength; i++) {
			for (int j = 0; j < polyFactorsNum; j++)
				vandermondeMatrix[i][j] = Math.pow(axisX[i], j);
		}

		// Z'Z 矩阵点乘
		double[][] zdMatrix = new double[polyFactorsNum][(polyFactorsNum)];
		// Entry (i, j) sums x^(i+j) over all samples.
		for (int i = 0; i < polyFactorsNum; i++) {
			for (int j = 0; j < polyFactorsNum; j++) {
				zdMatrix[i][j] = 0;
				for (int k = 0; k < dataLength; k++) {
					zdMatrix[i][j] += vandermondeMatrix[k][i] * vandermondeMatrix[k][j];
				}
			}
		}
		// Z'Y 矩阵点乘
		double[] yMatrix = new double[polyFactorsNum];
		// Entry i sums x^i·y over all samples.
		for (int i = 0; i < polyFactorsNum; i++) {
			yMatrix[i] = 0;
			for (int j = 0; j < dataLength; j++) {
				yMatrix[i] += vandermondeMatrix[j][i] * axisY[j];
			}
		}
		// Solve the linear equation
		RealMatrix zdMatrix2 = MatrixUtils.createRealMatrix(zdMatrix);
		RealVector yVector = MatrixUtils.createRealVector(yMatrix);
		// The LU solver throws when the matrix is singular, which happens when there are fewer
		// distinct x values than coefficients.
		RealVector outVector = new LUDecomposition(zdMatrix2).getSolver().solve(yVector);
		double[] outDoubleArray = outVector.toArray();
		final double[] outFloatArray = new double[outDoubleArray.length];
		for (int i = 0; i < outDoubleArray.length; i++) {
			outFloatArray[i] = outDoubleArray[i];
		}
		// The result always has polyOrder + 1 entries.
		return outFloatArray;
	}
	
	/**
	 * 计算残差平方和与总平方和之比
	 * @param tempParams
	 * @param slope
	 * @param offset
	 * @return
	 */
	public static double calculateErrorValue(Map<Double, List<Double>> tempParams, double slope, double offset) {
		if (tempParams.size() == 0) {
			return 0;
		}
		// Each key is an x value, and only the first element of its list is read as the measured
		// y.
		double all = 0;
		for (Map.Entry<Double, List<Double>> entry : tempParams.entrySet()) {
			double y = entry.getValue().get(0);
			all += y;
		}
		double yAvarage = all / tempParams.size();
		double sumFit = 0;
		double sumReal = 0;
		for (Map.Entry<Double, List<Double>> entry : tempParams.entrySet()) {
			double x = entry.getKey();
			double y = entry.getValue().get(0);
			// The ratio is the residual sum of squares over the total sum of squares, which equals
			// 1 − R². For example, with points (0,0) and (1,2), slope 1 and offset 0.5, the fitted
			// values are 0.5 and 1.5, the residual sum is 0.5, the total sum about the mean of 1
			// is 2, and the result is 0.25.
			double yFit = x * slope + offset;
			sumFit += (yFit - y) * (yFit - y);
			sumReal += (y - yAvarage) * (y - yAvarage);
		}
		return getKeepSpecifiedDecimalsValue(sumFit / sumReal, 4);
	}
	
	public static List<TempPIDParam> parasePIDParams() throws Exception{
		String consoleVersion = CompManager.getInstance().getConsoleVersion();
		String probeVersion = CompManager.getInstance().getHardwareModel("probe");
		// The file is looked up in the system probe directory. If it is absent, the default
		// bundled with the plugin resources is copied there and the lookup is repeated.
		File pidFile = ConfigFileManager.getSystemProbeFilePath(consoleVersion, probeVersion, "3508pid.xml");;
		if(pidFile == null){
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/params/3508pid.xml", SystemPathManager.getProbePath(consoleVersion, probeVersion).getAbsolutePath());
			pidFile = ConfigFileManager.getSystemProbeFilePath(consoleVersion, probeVersion, "3508pid.xml");
		}
		List<TempPIDParam> pidParams = new ArrayList<>();
		SAXReader reader = new SAXReader();   
		// 禁止解析外部实体
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document document = reader.read(pidFile); 
		// Only direct children of the root named param are read. A missing or non-numeric
		// attribute makes parsing throw, and no list is returned.
		List<Element> nodes = document.getRootElement().elements("param");
		
		for(Element el : nodes){
			TempPIDParam pidParam = new TempPIDParam();
			pidParam.setGroup(Integer.parseInt(el.attributeValue("group")));
			pidParam.setGroupMin(Double.parseDouble(el.attributeValue("min")));
			pidParam.setGroupMax(Double.parseDouble(el.attributeValue("max")));
			pidParam.setP(Double.parseDouble(el.attributeValue("p")));
			pidParam.setI(Double.parseDouble(el.attributeValue("i")));
			pidParam.setD(Double.parseDouble(el.attributeValue("d")));
			pidParam.setTuneTemp(Double.parseDouble(el.attributeValue("tuneTemp")));
			pidParams.add(pidParam);
		}
		return pidParams;
	}
	
	
	public static void savePIDParams2XML(List<TempPIDParam> pidParams) throws Exception{
		String consoleVersion = CompManager.getInstance().getConsoleVersion();
		String probeVersion = CompManager.getInstance().getHardwareModel("probe");
		// The target path is built directly and the whole file is overwritten. Attribute names
		// match the ones parasePIDParams reads; the root name is not checked when reading.
		File probeFile = SystemPathManager.getProbePath(consoleVersion, probeVersion);
		File pidFile = new File(probeFile, "3508pid.xml");
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("parameters");
		for(TempPIDParam param : pidParams){
			Element el = root.addElement("param");
			el.addAttribute("group", String.valueOf(param.getGroup()));
			el.addAttribute("min", String.valueOf(param.getGroupMin()));
			el.addAttribute("max", String.valueOf(param.getGroupMax()));
			el.addAttribute("tuneTemp", String.valueOf(param.getTuneTemp()));
			el.addAttribute("p", String.valueOf(param.getP()));
			el.addAttribute("i", String.valueOf(param.getI()));
			el.addAttribute("d", String.valueOf(param.getD()));
		}
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");// 指定XML编码
		FileWriter writer = new FileWriter(pidFile);
		try {
			XMLWriter xmlWriter = new XMLWriter(writer, format);
			xmlWriter.write(document);
			xmlWriter.close();
		} finally {
			writer.close();
		}
	}
	
}
