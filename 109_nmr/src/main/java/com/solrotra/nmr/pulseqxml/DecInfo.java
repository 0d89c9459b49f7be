/*
 * Decoupling settings for a channel, with defaults channel 1, 'w', 6.
 */
package com.solrotra.nmr.pulseqxml;

public class DecInfo {
	public int channelNo;
	public char decCharMode;
	public double decPw90;
	public DecInfo()
	{
		channelNo = 1;
		decCharMode = 'w';
		decPw90 = 6;
	}
}
