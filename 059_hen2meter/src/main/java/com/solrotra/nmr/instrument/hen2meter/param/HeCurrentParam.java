/*
 * Groups three timing values, a default level id and a map of HeCurrentLevel bands keyed by id.
 * toXML writes them as one Hecurrent element, with one child element from each band.
 */
package com.solrotra.nmr.instrument.hen2meter.param;

import java.util.Map;

@Deprecated
public class HeCurrentParam {
	
	private int firsttime = -1;
	private int waittime = 10;
	private int secondtime = -1;
	private int defaultHelevel = 3;
	/**
	 * Starts null, and toXML iterates over it, so setCurrmap has to be called before toXML or it
	 * throws NullPointerException.
	 */
	private Map<Integer, HeCurrentLevel> currmap = null;
	
	public int getFirsttime() {
		return firsttime;
	}
	public void setFirsttime(int firsttime) {
		this.firsttime = firsttime;
	}
	public int getWaittime() {
		return waittime;
	}
	public void setWaittime(int waittime) {
		this.waittime = waittime;
	}
	public int getSecondtime() {
		return secondtime;
	}
	public void setSecondtime(int secondtime) {
		this.secondtime = secondtime;
	}
	public int getDefaultHelevel() {
		return defaultHelevel;
	}
	public void setDefaultHelevel(int defaultHelevel) {
		this.defaultHelevel = defaultHelevel;
	}
	public Map<Integer, HeCurrentLevel> getCurrmap() {
		return currmap;
	}
	public void setCurrmap(Map<Integer, HeCurrentLevel> currmap) {
		this.currmap = currmap;
	}

	public String toXML(StringBuilder sb) {
		sb.append("<Hecurrent firsttime=\"" + firsttime + "\" waittime=\"" + waittime + "\" ")
		.append("secondtime=\"" + secondtime + "\" defaultHelevelId=\"" + defaultHelevel + "\" >");
		// Child order follows the map's keySet iteration order; each band appends into the same
		// shared builder.
		for (Integer id:currmap.keySet()) {
			currmap.get(id).toXML(sb);
		}
		sb.append("</Hecurrent>");
		return sb.toString();
	}

	
}
