/*
 * An IntegralData that also records a proton count, numberOfH, and extends the array form to 9
 * slots, with numberOfH in the last. Converting to the array rounds the ppm bounds to four
 * decimals and the other values to two. Converting back casts each slot to its field's type.
 */
package com.solrotra.nmr.core.datacenter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

//for QNMR

public class QnmrIntegralData extends IntegralData {
    private static final long serialVersionUID = 1L;

    private int numberOfH = 0;

    public QnmrIntegralData() {
    }

    public QnmrIntegralData(int intNo, float fromF1, float toF1, double absValue, float refValue, int numberOfH) {
        this.setIntNo(intNo);
        this.setFromF1(fromF1);
        this.setToF1(toF1);
        this.setAbsValue(absValue);
        this.setRefValue(refValue);
        this.setNumberOfH(numberOfH);
    }

    @Override
    public double[] integralDataToDoubleArray() {
        // Locale.ROOT fixes '.' as the decimal separator, so the formatted text parses back with
        // Double.parseDouble whatever the default locale is.
        DecimalFormat format2 = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        DecimalFormat format4 = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.ROOT));
        double[] integral = new double[9];

        integral[0] = this.getSpecNo();
        integral[1] = this.getIntNo();
        // Formatting and then parsing rounds the value: fromF1 1.23456 becomes "1.2346" and then
        // 1.2346, using DecimalFormat's default half-even rounding.
        integral[2] = Double.parseDouble(format4.format(this.getFromF1()));
        integral[3] = Double.parseDouble(format4.format(this.getToF1()));
        integral[4] = Double.parseDouble(format4.format(this.getFromF2()));
        integral[5] = Double.parseDouble(format4.format(this.getToF2()));
        integral[6] = Double.parseDouble(format2.format(this.getAbsValue()));
        integral[7] = Double.parseDouble(format2.format(this.getRefValue()));
        // numberOfH is an int, so this only turns a value such as 3 into 3.0.
        integral[8] = Double.parseDouble(format2.format(this.getNumberOfH()));//N 保留两位小数位

        return integral;
    }

    @Override
    public IntegralData doubleArrayToIntegralData(double[] doubleArray) {
        // Builds a new object and ignores this one. It needs at least 9 elements, and a null array
        // gives an object with defaults.
        QnmrIntegralData integral = new QnmrIntegralData();
        if (doubleArray != null) {
            integral.setSpecNo((int) doubleArray[0]);
            integral.setIntNo((int) doubleArray[1]);
            integral.setFromF1((float) doubleArray[2]);
            integral.setToF1((float) doubleArray[3]);
            integral.setFromF2((float) doubleArray[4]);
            integral.setToF2((float) doubleArray[5]);
            integral.setAbsValue(doubleArray[6]);
            integral.setRefValue((float) doubleArray[7]);
            // Truncates toward zero, so 2.99 becomes 2.
            integral.setNumberOfH((int) doubleArray[8]);
        }
        return integral;
    }

    public int getNumberOfH() {
        return numberOfH;
    }

    public void setNumberOfH(int numberOfH) {
        this.numberOfH = numberOfH;
    }

}
