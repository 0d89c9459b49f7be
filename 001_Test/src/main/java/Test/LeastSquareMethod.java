/*
 * Fits a model through lqsFitting to x and y samples read from two text files. main reads each
 * file as one string, splits it on double spaces, drops the first token and parses the rest as
 * doubles. fitting pairs x[i] with y[i] at weight 1 and hands the list, with the initial parameter
 * guess, to lqsFitting, returning its coefficients. y must be at least as long as x, since fitting
 * indexes y with x's indices.
 */
package Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.math3.fitting.WeightedObservedPoints;

/**
 * 最小二乘拟合方法
 */
public class LeastSquareMethod { // 最小二乘法拟合过程
    public double[] fitting(double[] BehaviorModelParameter, double[] x, double[] y) {
        lqsFitting BiExponent_ = new lqsFitting(BehaviorModelParameter);

        WeightedObservedPoints obs = new WeightedObservedPoints();
        for (int i = 0; i < x.length; i++) {
            // Weight 1 for every sample, so all residuals count equally.
            obs.add(1, x[i], y[i]);
        }
        return BiExponent_.fit(obs.toList());
    }

    /**
     * 读取txt文件
     */
    public static String readTxt(String txtPath) {
        File file = new File(txtPath);
        if (file.isFile() && file.exists()) {
            try (FileInputStream fileInputStream = new FileInputStream(file);
                 InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                 BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                StringBuffer sb = new StringBuffer();
                String text = null;
                while ((text = bufferedReader.readLine()) != null) {
                    // Line breaks are dropped, so the last token of one line and the first of the
                    // next run together unless spaces separate them.
                    sb.append(text);
                }
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null is returned when the path is not a regular file or reading fails.
        return null;
    }

    /**
     * 用于测试最小二乘拟合
     */
    public static void main(String[] args) {
        // 定义初值
        double[] BehaviorModelParameter = {1.82303924e+08, 3.46020761245675, 6783.0};
        new lqsFitting(BehaviorModelParameter);
        new ArrayList<>();
        String s = readTxt("E:\\java\\GSD\\src\\main\\resources\\x.txt");
        String[] sample1 = s.split("  ");
        double[] x = new double[sample1.length - 1];
        for (int i = 0; i < x.length; i++) {
            // Index i + 1 skips the first token: the text "  1.0  2.0" splits into "", "1.0",
            // "2.0" and yields x = [1.0, 2.0].
            x[i] = Double.valueOf(sample1[i + 1]);
        }
        System.out.println(Arrays.toString(x));

        s = readTxt("E:\\java\\GSD\\src\\main\\resources\\y.txt");
        sample1 = s.split("  ");
        double[] y = new double[sample1.length - 1];
        for (int i = 0; i < y.length; i++) {
            y[i] = Double.valueOf(sample1[i + 1]);
        }
        System.out.println(Arrays.toString(y));


        LeastSquareMethod leastSquareMethod = new LeastSquareMethod();
        double[] fitting = leastSquareMethod.fitting(BehaviorModelParameter, x, y);
        System.out.println(Arrays.toString(fitting));
    }
}
