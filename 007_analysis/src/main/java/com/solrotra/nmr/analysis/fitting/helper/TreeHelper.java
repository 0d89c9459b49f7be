/*
 * Gives JFace the three providers a checkable table of DataTreeElement rows needs: content from
 * the shared ArrayContentProvider, so the input can be an array or a collection; cell text
 * formatted per column; and check marks read from each element. Each element must be a
 * DataTreeElement, since both the label and the check-state providers cast to it.
 */
package com.solrotra.nmr.analysis.fitting.helper;

import com.solrotra.nmr.analysis.fitting.model.DataTreeElement;
import com.solrotra.nmr.process.common.utils.FormatUtil;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Providers of the fit data tables in FitView: the input is a List of DataTreeElement, the columns
 * are Index, X, Y and Y'.
 */
public class TreeHelper {

	public static IStructuredContentProvider getDataTableContentProvider() {
		// The shared ArrayContentProvider instance keeps no state, so every viewer can use it.
		return ArrayContentProvider.getInstance();
	}

	public static ITableLabelProvider getDataTableLabelProvider() {
		return new DataTableLabelProvider();
	}

	public static ICheckStateProvider getCheckStateProvider() {
		// A new anonymous provider on each call; it never shows an element as grayed.
		return new ICheckStateProvider() {

			@Override
			public boolean isChecked(Object element) {
				return ((DataTreeElement) element).getChecked();
			}

			@Override
			public boolean isGrayed(Object element) {
				return false;
			}
		};
	}

	private static class DataTableLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			DataTreeElement e = (DataTreeElement) element;
			switch (columnIndex) {
			case 0:
				// Shown 1-based: index 0 appears as "1". A null field gives an empty cell, here
				// and in the other columns.
				return e.getIndex() == null ? "" : String.valueOf(e.getIndex() + 1);
			case 1:
				// Passes 3 to FormatUtil.doubleToString for X, against 1 for the two Y columns.
				return e.getX() == null ? "" : FormatUtil.doubleToString(e.getX(), 3);
			case 2:
				return e.getYReal() == null ? "" : FormatUtil.doubleToString(e.getYReal(), 1);
			case 3:
				return e.getYFit() == null ? "" : FormatUtil.doubleToString(e.getYFit(), 1);
			default:
				// Any column past the fourth is left empty.
				return "";
			}
		}
	}
}
