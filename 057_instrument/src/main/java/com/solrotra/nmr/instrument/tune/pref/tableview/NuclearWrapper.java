package com.solrotra.nmr.instrument.tune.pref.tableview;

/**
 * nuclear wrapper
 * 
 */
public class NuclearWrapper {
	/**
	 * nuclear
	 */
	private String nuclear = "";

	/**
	 * uscale
	 */
	private double uscale = 0.0;

	/**
	 * ratio
	 */
	private double ratio = 0.0;

	/**
	 * spin
	 */
	private String spin = "";

	/**
	 * if this wrapper removed, not show in list
	 */
	private boolean removed = false;

	/**
	 * if this nuclear is just added, is true
	 */
	private boolean added = false;

	/**
	 * constructor
	 * 
	 * @param nuclear
	 * @param uscale
	 * @param ratio
	 * @param spin
	 */
	public NuclearWrapper(String nuclear, double uscale, double ratio, String spin) {
		// Null nucleus or spin values are accepted; the label provider shows them as empty text.
		this.nuclear = nuclear;
		this.uscale = uscale;
		this.ratio = ratio;
		this.spin = spin;
		// The only constructor sets this flag and nothing clears it, so isAdded() is true for
		// every instance, including loaded ones.
		added = true;
	}

	/**
	 * @return the nuclear
	 */
	public String getNuclear() {
		return nuclear;
	}

	/**
	 * @param nuclear
	 *            the nuclear to set
	 */
	public void setNuclear(String nuclear) {
		this.nuclear = nuclear;
	}

	/**
	 * @return the uscale
	 */
	public double getUscale() {
		return uscale;
	}

	/**
	 * @param uscale
	 *            the uscale to set
	 */
	public void setUscale(double uscale) {
		this.uscale = uscale;
	}

	/**
	 * @return the ratio
	 */
	public double getRatio() {
		return ratio;
	}

	/**
	 * @param ratio
	 *            the ratio to set
	 */
	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	/**
	 * @return the spin
	 */
	public String getSpin() {
		return spin;
	}

	/**
	 * @param spin
	 *            the spin to set
	 */
	public void setSpin(String spin) {
		this.spin = spin;
	}

	/**
	 * if this nuclear is just added
	 * 
	 * @return
	 */
	public boolean isAdded() {
		return added;
	}

	/**
	 * @return the removed
	 */
	public boolean isRemoved() {
		return removed;
	}

	/**
	 * @param removed
	 *            the removed to set
	 */
	public void setRemoved(boolean removed) {
		// Soft delete: the entry stays in the list and NuclearFilter hides it from the viewer.
		this.removed = removed;
	}
}
