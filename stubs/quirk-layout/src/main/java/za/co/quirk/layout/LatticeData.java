/*
 * Stand-in for za.co.quirk.layout.LatticeData: where a control sits in a LatticeLayout, given as
 * "column, row" or "column1, row1, column2, row2". A control spans column1..column2 and
 * row1..row2; an end before its start means the control takes the one cell of the start.
 */
package za.co.quirk.layout;

public class LatticeData {

	final int column1;
	final int row1;
	final int column2;
	final int row2;

	public LatticeData(String cells) {
		String[] parts = cells.split(",");
		column1 = Integer.parseInt(parts[0].trim());
		row1 = Integer.parseInt(parts[1].trim());
		column2 = parts.length > 3 ? Math.max(column1, Integer.parseInt(parts[2].trim())) : column1;
		row2 = parts.length > 3 ? Math.max(row1, Integer.parseInt(parts[3].trim())) : row1;
	}
}
