/*
 * Mutable holder for the spin settings that SpinFileUtil saves and loads, with plain getters and
 * setters that do no validation. Its field initializers are the values a loaded instance keeps for
 * any attribute the file omits. The field types also decide parsing: double fields are read with
 * Double.parseDouble and int fields with Integer.parseInt, so changing a type here needs the
 * matching parse changed there too.
 */
package com.solrotra.nmr.instrument.spin.exp;

public class SpinParams {

	/**
	 * Saving a new instance unchanged writes these defaults, e.g. spinRate as "0.0" and injectGas
	 * as "55000".
	 */
	private double spinRate = 0;

	private double RFShimGasFlow = 8;

	private double sampleGasFlow = 10;

	private int injectGas = 55000;

	private int ejectGas = 58500;

	private int suspendedGas = 42000;

	private double minGasPressure = 0.34;

	private int maxGasHumidity = 30;

	private int injectClosedCounts = 80;

	private int bearingDecreaseSteps = 4000;

	public double getSpinRate() {
		return spinRate;
	}

	public void setSpinRate(double spinRate) {
		this.spinRate = spinRate;
	}

	public double getRFShimGasFlow() {
		return RFShimGasFlow;
	}

	public void setRFShimGasFlow(double RFShimGasFlow) {
		this.RFShimGasFlow = RFShimGasFlow;
	}

	public double getSampleGasFlow() {
		return sampleGasFlow;
	}

	public void setSampleGasFlow(double sampleGasFlow) {
		this.sampleGasFlow = sampleGasFlow;
	}

	public int getInjectGas() {
		return injectGas;
	}

	public void setInjectGas(int injectGas) {
		this.injectGas = injectGas;
	}

	public int getEjectGas() {
		return ejectGas;
	}

	public void setEjectGas(int ejectGas) {
		this.ejectGas = ejectGas;
	}

	public int getSuspendedGas() {
		return suspendedGas;
	}

	public void setSuspendedGas(int suspendedGas) {
		this.suspendedGas = suspendedGas;
	}

	public double getMinGasPressure() {
		return minGasPressure;
	}

	public void setMinGasPressure(double minGasPressure) {
		this.minGasPressure = minGasPressure;
	}

	public int getMaxGasHumidity() {
		return maxGasHumidity;
	}

	public void setMaxGasHumidity(int maxGasHumidity) {
		this.maxGasHumidity = maxGasHumidity;
	}

	public int getInjectClosedCounts() {
		return injectClosedCounts;
	}

	public void setInjectClosedCounts(int injectClosedCounts) {
		this.injectClosedCounts = injectClosedCounts;
	}

	public int getBearingDecreaseSteps() {
		return bearingDecreaseSteps;
	}

	public void setBearingDecreaseSteps(int bearingDecreaseSteps) {
		this.bearingDecreaseSteps = bearingDecreaseSteps;
	}

}
