/*
 * Holds one helium-level band: an id, a current, a minimum and maximum current, and a
 * levelmin–levelmax level range. isContains checks a level reading against that range after
 * rejecting readings outside 0–100. toXML writes all six fields as attributes of a single Helevel
 * element.
 */
package com.solrotra.nmr.instrument.hen2meter.param;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.MathUtil;

@Deprecated
public class HeCurrentLevel {
	
	private int id = 0;
	private int current = 0;
	private float levelmin = 0.0f;
	private float levelmax = 0.0f;
	private int mincurrent = 80;
	private int maxcurrent = 120;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCurrent() {
		return current;
	}
	public void setCurrent(int current) {
		this.current = current;
	}
	public float getLevelmin() {
		return levelmin;
	}
	public void setLevelmin(float levelmin) {
		this.levelmin = levelmin;
	}
	public float getLevelmax() {
		return levelmax;
	}
	public void setLevelmax(float levelmax) {
		this.levelmax = levelmax;
	}
	public int getMincurrent() {		return mincurrent;}
	public void setMincurrent(int mincurrent) {this.mincurrent = mincurrent;}
	public int getMaxcurrent() {return maxcurrent;}
	public void setMaxcurrent(int maxcurrent) {this.maxcurrent = maxcurrent;}
	
	public boolean isContains(float helevel) {
		boolean res = false;
		// Readings below 0 or above 100 are logged as errors and return false before any range
		// check, so 100.5 never matches, even when levelmax is larger.
		if ((helevel<0)||(helevel>100)) {
			NmrLog4j.log().error("HeCurrentLevel: helevel is out of range, helevel = "+helevel);
			res = false;
		} else {
			// An exact float 100 has zero difference and passes precision 4 to MathUtil.contains;
			// any other value in range, such as 99.99, passes precision 2.
			if (Math.abs(helevel - 100) < 1e-10){ // 液面为100时按4位精度比较
				res = MathUtil.contains(helevel, levelmin, levelmax, 4);
				NmrLog4j.log().debug("HeCurrentLevel: helevel = "+helevel+", res = "+res+", levelmin = "+levelmin+", levelmax = "+levelmax);
			} else {
				res = MathUtil.contains(helevel, levelmin, levelmax, 2);
				NmrLog4j.log().debug("HeCurrentLevel: helevel = "+helevel+", res = "+res+", levelmin = "+levelmin+", levelmax = "+levelmax);
			}
		}
		return res;
	}	

	/**
	 * Appends to the caller's builder and returns the builder's whole accumulated text, not only
	 * this element.
	 */
	public String toXML(StringBuilder sb) {
		sb.append("<Helevel id=\"" + id + "\" current=\"" + current + "\" ")
		.append("mincurrent=\"" + mincurrent + "\" maxcurrent=\"" + maxcurrent + "\" ")
		.append("levelmin=\"" + levelmin + "\" levelmax=\"" + levelmax + "\"/>");
		return sb.toString();
	}
	
}
