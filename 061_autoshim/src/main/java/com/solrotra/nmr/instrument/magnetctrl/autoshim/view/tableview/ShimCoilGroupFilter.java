/*
 * Hides each table row whose wrapper is marked removed, so a row can be hidden by setRemoved(true)
 * and a viewer refresh while staying in the list.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.view.tableview;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * 正常状态的节点，则将相应的行显示，否则，隐藏行<p>
 * 正常状态：{@link ShimCoilGroupWrapper#isRemoved}=false;<br> 
 *
 */
public class ShimCoilGroupFilter extends ViewerFilter {

    public boolean select(Viewer viewer, Object parentElement, Object element) {
    	// Any element that is not a ShimCoilGroupWrapper makes this cast throw ClassCastException.
    	return !( (ShimCoilGroupWrapper)element ).isRemoved();
    }    

}
