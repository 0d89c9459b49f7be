/*
 * Stand-in for za.co.quirk.layout.LatticeLayout: an SWT layout on a grid whose column widths and
 * row heights are given as {columns, rows}. A positive size is in pixels; -2 is the preferred
 * size of the controls that sit in that one column or row alone.
 */
package za.co.quirk.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class LatticeLayout extends Layout {

	private static final double PREFERRED = -2;

	private final double[][] spec;

	public LatticeLayout(double[][] spec) {
		this.spec = spec;
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		int[] widths = sizes(composite, 0, flushCache);
		int[] heights = sizes(composite, 1, flushCache);
		return new Point(wHint != SWT.DEFAULT ? wHint : sum(widths, 0, widths.length - 1),
				hHint != SWT.DEFAULT ? hHint : sum(heights, 0, heights.length - 1));
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		Rectangle area = composite.getClientArea();
		int[] widths = sizes(composite, 0, flushCache);
		int[] heights = sizes(composite, 1, flushCache);
		for (Control child : composite.getChildren()) {
			if (!(child.getLayoutData() instanceof LatticeData)) {
				continue;
			}
			LatticeData d = (LatticeData) child.getLayoutData();
			child.setBounds(area.x + sum(widths, 0, d.column1 - 1), area.y + sum(heights, 0, d.row1 - 1),
					sum(widths, d.column1, d.column2), sum(heights, d.row1, d.row2));
		}
	}

	/** Pixel sizes of the columns (axis 0) or rows (axis 1). */
	private int[] sizes(Composite composite, int axis, boolean flushCache) {
		double[] given = spec[axis];
		int[] sizes = new int[given.length];
		for (int i = 0; i < given.length; i++) {
			sizes[i] = given[i] == PREFERRED ? 0 : (int) Math.round(given[i]);
		}
		for (Control child : composite.getChildren()) {
			if (!(child.getLayoutData() instanceof LatticeData)) {
				continue;
			}
			LatticeData d = (LatticeData) child.getLayoutData();
			int first = axis == 0 ? d.column1 : d.row1;
			int last = axis == 0 ? d.column2 : d.row2;
			if (first == last && first < given.length && given[first] == PREFERRED) {
				Point size = child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
				sizes[first] = Math.max(sizes[first], axis == 0 ? size.x : size.y);
			}
		}
		return sizes;
	}

	private static int sum(int[] sizes, int from, int to) {
		int total = 0;
		for (int i = Math.max(0, from); i <= to && i < sizes.length; i++) {
			total += sizes[i];
		}
		return total;
	}
}
