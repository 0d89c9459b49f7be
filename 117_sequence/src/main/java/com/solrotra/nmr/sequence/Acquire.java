/*
 * Element with phase, points, filterholdon, filterreset and duration attributes. Each is held as a
 * String, with no parsing done here.
 */
package com.solrotra.nmr.sequence;

public interface Acquire extends Element {
	String getPhase();

	void setPhase(String phase);

	String getPoints();

	void setPoints(String points);

	String getFilterholdon();

	void setFilterholdon(String fileterholdon);

	String getFilterreset();

	void setFilterreset(String filterreset);

	String getDuration();

	void setDuration(String duration);
}
