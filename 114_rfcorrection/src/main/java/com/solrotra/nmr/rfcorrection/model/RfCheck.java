package com.solrotra.nmr.rfcorrection.model;

import java.util.List;

/**
 * The content of rfcheck.xml: the power ranges and the channels. Both lists stay null until a
 * parse succeeds.
 */
public class RfCheck {
    private List<Power> powers;
    private List<Channel> channels;
	/**
	 * @return the powers
	 */
	public List<Power> getPowers() {
		return powers;
	}
	/**
	 * @param powers the powers to set
	 */
	public void setPowers(List<Power> powers) {
		this.powers = powers;
	}
	/**
	 * @return the channels
	 */
	public List<Channel> getChannels() {
		return channels;
	}
	/**
	 * @param channels the channels to set
	 */
	public void setChannels(List<Channel> channels) {
		this.channels = channels;
	}

}
