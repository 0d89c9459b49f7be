/*
 * Fits a single Lorentzian peak, a·b²/(4(x−c)²+b²), to sampled x/y data using Levenberg–Marquardt
 * least squares from Commons Math. fit passes the model and its analytic Jacobian from the nested
 * problem class to a LeastSquaresBuilder, with unit weights and a validator that sends any
 * parameter leaving its open bound interval back to its initial guess. It returns the optimum as
 * [a, b, c]. main reads x and y from two text files, parses them, and prints the data and the
 * fitted parameters.
 */
package Common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.analysis.MultivariateMatrixFunction;
import org.apache.commons.math3.analysis.MultivariateVectorFunction;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;
import org.apache.commons.math3.fitting.leastsquares.ParameterValidator;
import org.apache.commons.math3.linear.DiagonalMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.util.FastMath;

public class multilorzdFit {

    /**
     * 方法功能描述:读取txt文件的内容
     *
     * @param txtPath: txt文件的路径
     * @return java.lang.String
     */
    public static String readTxt(String txtPath) {
        // Returns null when the path is not an existing regular file, and also when a read error
        // occurs, after printing the stack trace. The reader uses the platform default charset.
        File file = new File(txtPath);
        if (file.isFile() && file.exists()) {
            try (FileInputStream fileInputStream = new FileInputStream(file);
                 InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                 BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                StringBuffer sb = new StringBuffer();
                String text = null;
                // Lines are appended with no separator, so values must be separated within each
                // line and not only by line breaks.
                while ((text = bufferedReader.readLine()) != null) {
                    sb.append(text);
                }
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void main(String[] args) {
        double[] initialGuess = {1.82303924E8, 3.46020761245675, 6783};
        List<double[]> data = new ArrayList<>();


        //读取数据
        String s = readTxt("E:\\java\\GSD\\src\\main\\resources\\x.txt");
        // The text is split on exactly two spaces and index 0 is skipped. For text that begins
        // with the two-space separator, that skipped token is the empty string split produces.
        String[] split = s.split("  ");
        double[] x = new double[split.length - 1];
        for (int i = 0; i < x.length; i++) {
            // An empty token, such as one produced by four spaces in a row, makes Double.valueOf
            // throw NumberFormatException.
            x[i] = Double.valueOf(split[i + 1]);
        }
        System.out.println(Arrays.toString(x));

        String s2 = readTxt("E:\\java\\GSD\\src\\main\\resources\\y.txt");
        String[] split2 = s2.split("  ");
        double[] y = new double[split2.length - 1];
        for (int i = 0; i < y.length; i++) {
            y[i] = Double.valueOf(split2[i + 1]);
        }
        // Bounds follow the parameter order a, b, c, and the validator treats each one as
        // exclusive.
        double[] lb = {-5.1247768E6, 1.5, 6780};
        double[] ub = {1.914191202E8, 30, 6786};
        double[] fit = fit(x, y, initialGuess, lb, ub);
        System.out.println(Arrays.toString(fit));


    }

    /**
     * 方法功能描述: 构造洛伦兹函数拟合问题
     * 洛伦兹函数: L0*(mihw^2 / (4*(x-tao)^2 + mihw^2))
     * 参数顺序: L0, mihw, tao
     */
    private static class multilorzdProblem {
        /**
         * Both the model and the Jacobian produce one entry or row per element of x, so y passed
         * to fit must have the same length.
         */
        private double[] x;

        //洛伦兹函数问题构造函数
        public multilorzdProblem(double[] x) {
            this.x = x;
        }

        public MultivariateVectorFunction getModelFunction() {
            return new MultivariateVectorFunction() {
                @Override
                public double[] value(final double[] parameters) {
                    final double[] values = new double[x.length];
                    for (int i = 0; i < values.length; ++i) {
                        // Worked example with a = 10, b = 2, c = 5: at x = 5 the value is
                        // 10·4/(0+4) = 10. At x = 6 it is 40/(4+4) = 5. So a is the peak height, c
                        // is the centre, and b is the full width at half maximum.
                        values[i] = parameters[0] * FastMath.pow(parameters[1], 2) / (4 * FastMath.pow(x[i] - parameters[2], 2) + FastMath.pow(parameters[1], 2));
                    }
                    return values;
                }
            };
        }

        public MultivariateMatrixFunction getModelFunctionJacobian()

        {
            return new MultivariateMatrixFunction() {
                @Override
                public double[][] value(final double[] parameters) {
                    // There is one row per sample, and the columns hold ∂/∂a, ∂/∂b and ∂/∂c in the
                    // same order as the parameters the value function reads.
                    final double[][] jacobian = new double[x.length][3];
                    for (int i = 0; i < jacobian.length; ++i) {
                        final double a = parameters[0];
                        final double b = parameters[1];
                        final double c = parameters[2];

                        // With D = 4(x−c)²+b², the model is linear in a, so this column is just
                        // b²/D.
                        jacobian[i][0] = Math.pow(b, 2) / (4 * Math.pow(x[i] - c, 2) + Math.pow(b, 2));
                        // This is ∂/∂b of a·b²/D, that is (2ab·D − a·b²·2b)/D², which reduces to
                        // 8ab(x−c)²/D².
                        jacobian[i][1] =
                                (2 * a * b * (4 * Math.pow(x[i] - c, 2) + Math.pow(b, 2)) - 2 * a * Math.pow(b, 3)) / (Math.pow(4 * Math.pow(x[i] - c, 2) + Math.pow(b, 2), 2));
                        // ∂/∂c = 8ab²(x−c)/D². It is positive where x > c, because moving the
                        // centre right raises the curve there.
                        jacobian[i][2] = 8 * a * FastMath.pow(b, 2) * (x[i] - c) / FastMath.pow(4 * FastMath.pow(x[i] - c, 2) + FastMath.pow(b, 2), 2);
                    }
                    return jacobian;
                }

            };
        }
    }

    /**
     * x and y must be the same length, and initialGuess, lb and ub need at least three entries.
     * The validator reads lb, ub and initialGuess directly.
     */
    public static double[] fit(double[] x, double[] y, double[] initialGuess, double[] lb, double[] ub) {
        final int size = x.length;

        //优化求解分析
        //确定问题：向问题传递初始参数
        final double[] start = {initialGuess[0], initialGuess[1], initialGuess[2]};
        final double factor = 1E-6;
        double[] xTol = {start[0] * factor, start[1] * factor, start[2] * factor};
        //定义y的容差，赋值为y离差平方和的平方根 * 1E-6
        double all = 0;
        for (int i = 0; i < y.length; i++) {
            all += y[i];
        }
        final double yAvarage = all / y.length;

        double sumReal = 0;
        for (int i = 0; i < y.length; i++) {
            sumReal += (y[i] - yAvarage) * (y[i] - yAvarage);
        }
        final double yTol = Math.sqrt(sumReal) * factor;

        final multilorzdProblem problem = new multilorzdProblem(x);

        final double[] weights = new double[y.length];
        // Unit weights make this plain unweighted least squares.
        Arrays.fill(weights, 1.0);

        LeastSquaresBuilder builder = new LeastSquaresBuilder();

        // Both limits are effectively unbounded, so stopping depends on the optimizer's default
        // convergence tolerances.
        builder.maxEvaluations(Integer.MAX_VALUE).maxIterations(Integer.MAX_VALUE);
        builder.target(y).weight(new DiagonalMatrix(weights)).start(initialGuess);

        builder.model(problem.getModelFunction(), problem.getModelFunctionJacobian());

        // The validator is applied to each trial point the optimizer proposes. It edits the given
        // vector in place and returns it.
        builder.parameterValidator(new ParameterValidator() {
            @Override
            public RealVector validate(RealVector params) {
                //a 约束
                double a = params.getEntry(0);
                // Reaching a bound also counts as outside. For example, if a step proposes b = 31
                // with ub[1] = 30, b is reset to initialGuess[1] rather than clamped to 30.
                if (a <= lb[0] || a >= ub[0]) {
                    a = initialGuess[0];
                }
                params.setEntry(0, a);
                //b 约束
                double b = params.getEntry(1);
                if (b <= lb[1] || b >= ub[1]) {
                    b = initialGuess[1];
                }
                params.setEntry(1, b);
                //c 约束
                double c = params.getEntry(2);
                if (c <= lb[2] || c >= ub[2]) {
                    c = initialGuess[2];
                }
                params.setEntry(2, c);
                return params;
            }

        });

        LevenbergMarquardtOptimizer optimizer = new LevenbergMarquardtOptimizer();
        LeastSquaresOptimizer.Optimum optimum = optimizer.optimize(builder.build());

        RealVector solution = optimum.getPoint();

        double p0 = solution.getEntry(0);
        double p1 = solution.getEntry(1);
        double p2 = solution.getEntry(2);

        // The result order is height, width and centre, the same order the model function reads.
        double[] result = {p0, p1, p2};
        return result;

    }
}
