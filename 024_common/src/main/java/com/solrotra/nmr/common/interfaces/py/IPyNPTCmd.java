/*
 * Declares per-nucleus setup commands: solvent and new-experiment selection, setting P1 and plvl1,
 * and estimating pw90 and plvl90. Each estimate comes in a plain and a Precisely form with
 * matching array setters, plus a validity check and a probe writer.
 */
package com.solrotra.nmr.common.interfaces.py;

public interface IPyNPTCmd {

	public void setsolventByNucleus(String nucleus) throws Exception;

	public String newExpByNucleus(String nucleus, int scans, String selvent, boolean useSample) throws Exception;

	/**
	 * The no-argument form leaves the values to the implementation; the overload below supplies p1
	 * and plvl1 directly.
	 */
	public void setP1AndPlvl1() throws Exception;

	public void setP1AndPlvl1(double p1, double plvl1) throws Exception;

	public double calculatePW90(String nucleus, boolean opt) throws Exception;

	public boolean isPW90Valid(double pw90, String nucleus, boolean opt) throws Exception;

	public double calculateAndSetValidPower(double bestPw, double rcvGn, String nucleus) throws Exception;

	public void setPrecisePWArray(double pw_est, String nucleus) throws Exception;

	public double calculatePW90Precisely(String nucleus, boolean opt) throws Exception;

	public void writePlvlAndPWToProbe(double plvl, double pw, String exp_path, boolean opt) throws Exception;

	public double calculatePlvl90(String nucleus, boolean opt) throws Exception;

	public void setPrecisePlvlArray(double plvl, String nucleus) throws Exception;

	public double calculatePlvl90Precisely(String nucleus) throws Exception;
}
