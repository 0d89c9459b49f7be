/*
 * Holds one calibration point, a target temperature and a chemical shift difference, and turns the
 * difference into a sample temperature in degrees Celsius. -999 and 0 are the unset defaults of
 * the two values.
 */
package com.solrotra.nmr.instrument.temperature.dialog;

public class CalibrateParamsData {

    private double targetTemp = -999.0;
    private double chemicalShiftDifference = 0.0;

    public CalibrateParamsData() {
        super();
    }

    public CalibrateParamsData(double targetTemp, double chemicalShiftDifference) {
        super();
        this.targetTemp = targetTemp;
        this.chemicalShiftDifference = chemicalShiftDifference;
    }

    /**
     * Picks a line k·Δ+b and subtracts 273.15. A difference of 0 returns -999. In high-temperature
     * mode one line applies to any other value. Low-temperature mode splits (1.4965, 2.43] into
     * three lines and returns -888 outside that range. Example: in low mode Δ=2.0 falls in (1.76,
     * 2.08], so -125·2.0+490-273.15 = -33.15; in high mode Δ=1.0 gives -108.33+460.41-273.15 =
     * 78.93.
     */
    public double calculateSampleTemp(boolean isHighTempCalibrate) {
        double theTemp = 0.0;
        double k = 1,b = 273.15;
        if(this.chemicalShiftDifference == 0.0) {
            return -999;
        }
        if(isHighTempCalibrate) {
            k = -108.33;
            b = 460.41;
        }else {
            if(this.chemicalShiftDifference > 2.43) {
                return -888;
            }else if(this.chemicalShiftDifference > 2.08) {
                k = -140.0;
                b = 521.33;
            }else if(this.chemicalShiftDifference > 1.76) {
                k = -125.0;
                b = 490;
            }else if(this.chemicalShiftDifference > 1.4965) {
                k = -114.83;
                b = 471.85;
            }else {
                return -888;
            }
        }
        theTemp = k * this.chemicalShiftDifference + b - 273.15;
        return theTemp;
    }

    /**
     * @return the targetTemp
     */
    public double getTargetTemp() {
        return targetTemp;
    }

    /**
     * @param targetTemp the targetTemp to set
     */
    public void setTargetTemp(double targetTemp) {
        this.targetTemp = targetTemp;
    }

    /**
     * @return the chemicalShiftDifference
     */
    public double getChemicalShiftDifference() {
        return chemicalShiftDifference;
    }

    /**
     * @param chemicalShiftDifference the chemicalShiftDifference to set
     */
    public void setChemicalShiftDifference(double chemicalShiftDifference) {
        this.chemicalShiftDifference = chemicalShiftDifference;
    }

    @Override
    public String toString() {
        return "CalibrateParamsData [targetTemp=" + targetTemp + ", chemicalShiftDifference=" + chemicalShiftDifference + "]";
    }

}
