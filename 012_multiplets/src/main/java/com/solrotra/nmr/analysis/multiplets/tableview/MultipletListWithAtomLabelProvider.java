/*
 * Supplies the text for each column of a JFace table of multiplets: the index, the shift to two
 * decimals, the integration range, the integral, the kind, the coupling constants and the element
 * index list. The integration range is converted from data indices to x values through the parent
 * DiagData. The provider keeps no state, registers no listeners and shows no images, so its
 * lifecycle methods are empty.
 */
package com.solrotra.nmr.analysis.multiplets.tableview;

import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class MultipletListWithAtomLabelProvider implements ITableLabelProvider {

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
	
	@Override
	public String getColumnText(Object element, int columnIndex) {
		if ( element instanceof Multiplet) {
			Multiplet multiplet = (Multiplet)element;
			// The parent is cast to DiagData before the switch, for every column, although only
			// column 2 uses it to map range indices to x values.
			DiagData dd = (DiagData) multiplet.getParent();
			
			switch ( columnIndex ) {
			case 0:
				return String.valueOf(multiplet.getIndex());
			case 1:
				return MathUtils.getStrForNDecimal(multiplet.getDisplacement(), 2);
			case 2:
				// The stored range ends are data indices, so they are turned into axis values and
				// shown as "left--right".
				float rangeLeft = DiagDataUtils.getXValueByIndex( multiplet.getRangeLeftX(), dd );
				float rangeRight = DiagDataUtils.getXValueByIndex( multiplet.getRangeRightX(), dd );
				return MathUtils.getStrForNDecimal(rangeLeft, 2 ) + "--" + MathUtils.getStrForNDecimal(rangeRight, 2);	
			case 3:
				return MathUtils.getStrForNDecimal(multiplet.getIntegrationLabel(), 2);
			case 4:
				return multiplet.getKind();
			case 5:
                StringBuilder couplingConstantString =new StringBuilder();
                // Values are joined with a comma and a space, with no trailing separator, so two
                // constants a and b give "a, b" and an empty list gives an empty cell.
                for(int i=0;i<multiplet.getCouplingConstantList().size();i++) {
                	couplingConstantString.append(MathUtils.getStrForNDecimal(multiplet.getCouplingConstantList().get(i), 2));
                	if(i+1 < multiplet.getCouplingConstantList().size()) {
                		couplingConstantString.append(", ");
                	}
                }
				return couplingConstantString.toString();
			  case 6:
	              	// The square brackets of the toString form are removed, so a list that prints
	              	// as [3, 5] shows as 3, 5.
	              	String  indexListString= multiplet.getElementIndexList().toString();
	              	indexListString= indexListString.replace("[","");
	              	indexListString= indexListString.replace("]","");
				return indexListString;
			}
		}
		// Reached for elements that are not Multiplets and for column indices outside 0 to 6.
		return null;
	};

}
