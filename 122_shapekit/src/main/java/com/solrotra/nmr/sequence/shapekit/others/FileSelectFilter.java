/*
 * Decides for each element whether a JFace viewer shows it. With no filter text every element
 * passes; otherwise only ShapeElement objects whose name contains the text, ignoring case, pass,
 * so "sinc" keeps "SINC3". A changed text takes effect on the viewer's next refresh.
 */
package com.solrotra.nmr.sequence.shapekit.others;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class FileSelectFilter extends ViewerFilter {
	private String filterText;
	
	public String getFilterText() {
		return filterText;
	}

	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return canSelected(element);
	}

	private boolean canSelected(Object element) {
		if (this.filterText == null || this.filterText.isEmpty()){
			return true;
		}
		if (element instanceof ShapeElement){
			ShapeElement shape = (ShapeElement)element;
			if (shape.getName().toUpperCase().contains(this.filterText.toUpperCase())){
				return true;
			}
		}
		return false;
	}

}
