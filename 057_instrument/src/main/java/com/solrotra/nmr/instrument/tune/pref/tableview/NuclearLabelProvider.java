/*
 * Supplies the text for the four nuclear table columns from a NuclearWrapper, with no images and
 * default colors.
 */
package com.solrotra.nmr.instrument.tune.pref.tableview;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * nulclear label provider
 * 
 */
public class NuclearLabelProvider extends LabelProvider implements ITableLabelProvider, IColorProvider {
	/**
	 * get column image
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * get column text
	 */
	public String getColumnText(Object element, int columnIndex) {
		// Columns 0 to 3 map to nucleus, uscale, ratio and spin; other indices and non-wrapper
		// elements yield null.
		if (element instanceof NuclearWrapper) {
			NuclearWrapper elem = (NuclearWrapper) element;

			switch (columnIndex) {
			case 0:// nuclear
				String nuclear = elem.getNuclear();
				// A null name is shown as an empty cell instead of failing or printing null.
				if (nuclear == null) {
					nuclear = "";
				}
				return nuclear;
			case 1:// USCALE
				// The double is shown in Java's default form, so 100.0 becomes "100.0".
				String uscale = String.valueOf(elem.getUscale());
				if (uscale == null) {
					uscale = "";
				}
				return uscale;
			case 2:
				String ratio = String.valueOf(elem.getRatio());
				if (ratio == null) {
					ratio = "";
				}
				return ratio;
			case 3:// spin
				String spin = elem.getSpin();
				if (spin == null) {
					spin = "";
				}
				return spin;
			}
		}

		return null;
	}

	/**
	 * get foreground
	 * 
	 * @see org.eclipse.jface.viewers.IColorProvider#getForeground(java.lang.Object)
	 */
	public Color getForeground(Object element) {
		// Null means the table's default foreground; getBackground does the same for the
		// background.
		return null;
	}

	/**
	 * get background
	 * 
	 * @see org.eclipse.jface.viewers.IColorProvider#getBackground(java.lang.Object)
	 */
	public Color getBackground(Object element) {
		return null;
	}
}
