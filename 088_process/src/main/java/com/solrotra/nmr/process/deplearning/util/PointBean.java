package com.solrotra.nmr.process.deplearning.util;

import java.util.Comparator;

/**
 * One sampled point of a 2D NUS schedule: x is the f1 (plane) index, y the f2 (row) index.
 */
public class PointBean {
	public int x;
	public int y;

	public PointBean(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PointBean)) {
			return false;
		}
		PointBean other = (PointBean) obj;
		return x == other.x && y == other.y;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}

	/**
	 * Orders points by x, then by y.
	 */
	public static class PointBeanComparetor implements Comparator<PointBean> {
		@Override
		public int compare(PointBean p1, PointBean p2) {
			if (p1.x != p2.x) {
				return Integer.compare(p1.x, p2.x);
			}
			return Integer.compare(p1.y, p2.y);
		}
	}
}
