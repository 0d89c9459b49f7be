package com.solrotra.nmr.rfcorrection.model;

import java.util.List;

/**
 * One transmitter channel (RF amplifier) of rfcheck.xml: its number, its name (e.g. rfamp_BB) and
 * its frequency bands in file order.
 */
public class Channel {
    private int id;
    private String name;
    private List<Freqband> freqbands;
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the freqbands
	 */
	public List<Freqband> getFreqbands() {
		return freqbands;
	}
	/**
	 * @param freqbands the freqbands to set
	 */
	public void setFreqbands(List<Freqband> freqbands) {
		this.freqbands = freqbands;
	}

}
