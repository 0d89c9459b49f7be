/*
 * Gives the column text for Multiplet rows: index, displacement, range, integration label, kind
 * and coupling constants, with numbers to two decimals. The range is stored as data-point indices
 * and shown as x values.
 */
package com.solrotra.nmr.analysis.multiplets.tableview;

import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class MultipletListLabelProvider implements ITableLabelProvider {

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
		if(element instanceof Multiplet ){
			Multiplet multiplet = (Multiplet)element;
			switch(columnIndex){
				case 0:
					return String.valueOf(multiplet.getIndex());
				case 1:
					return MathUtils.getStrForNDecimal(multiplet.getDisplacement(), 2);	
				case 2:
					int leftIndex = multiplet.getRangeLeftX();
					int rightIndex = multiplet.getRangeRightX();
					
					// The range columns hold data-point indices, so they are mapped back to x
					// values through the parent. The multiplet's parent must be a DiagData, or
					// this cast throws.
					DiagData dd = (DiagData)multiplet.getParent();
					float leftPpm = DiagDataUtils.getXValueByIndex(leftIndex, dd);
					float rightPpm = DiagDataUtils.getXValueByIndex(rightIndex, dd);
					
					String rangeString = MathUtils.getStrForNDecimal(leftPpm, 2) + "--";
					rangeString += MathUtils.getStrForNDecimal(rightPpm, 2);
					return rangeString;
				case 3:
					return MathUtils.getStrForNDecimal(multiplet.getIntegrationLabel(), 2);	
				case 4:
					return multiplet.getKind();
				case 5:
						// Joined with ", " and no trailing separator; for example, two constants
						// give "a, b", and an empty list gives an empty string.
						StringBuilder couplingConstantString = new StringBuilder();
						for(int i = 0; i < multiplet.getCouplingConstantList().size(); i++){
							couplingConstantString.append(MathUtils.getStrForNDecimal(multiplet.getCouplingConstantList().get(i), 2));
							if(i + 1 < multiplet.getCouplingConstantList().size()){
								couplingConstantString.append(", ");
							}
						}
						return couplingConstantString.toString();
			}
		}
		// Non-Multiplet elements and columns past 5 give null.
		return null;
	}

		
}
