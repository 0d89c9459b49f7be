/*
 * Declares transform commands in two matching sets, one taking no arguments and one taking a
 * workspace Object, so every name from ftf1 to wftf3 appears once in each set.
 */
package com.solrotra.nmr.common.interfaces.py;

public interface IFtCommand {

	// will call noready
	public void ftf1() throws Exception;

	public void ftf2() throws Exception;

	public void ftf3() throws Exception;

	public void ft() throws Exception;

	public void ftabs() throws Exception;

	public void ftpwr() throws Exception;

	/**
	 * Each w-prefixed command pairs by name with ft, ftabs, ftpwr, ftf1, ftf2 or ftf3, giving
	 * exactly one w variant for each.
	 */
	public void wft() throws Exception;

	public void wftabs() throws Exception;

	public void wftpwr() throws Exception;

	public void wftf1() throws Exception;

	public void wftf2() throws Exception;

	public void wftf3() throws Exception;

	// with @ws
	// will call noready
	public void ftf1(Object ws) throws Exception;

	public void ftf2(Object ws) throws Exception;

	public void ftf3(Object ws) throws Exception;

	public void ft(Object ws) throws Exception;

	public void ftabs(Object ws) throws Exception;

	public void ftpwr(Object ws) throws Exception;

	public void wft(Object ws) throws Exception;

	public void wftabs(Object ws) throws Exception;

	public void wftpwr(Object ws) throws Exception;

	public void wftf1(Object ws) throws Exception;

	public void wftf2(Object ws) throws Exception;

	public void wftf3(Object ws) throws Exception;
}
