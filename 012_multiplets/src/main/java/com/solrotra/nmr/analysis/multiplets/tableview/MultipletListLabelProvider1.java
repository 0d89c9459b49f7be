/*
 * Gives the six column texts for MultipletData rows. The range comes from the stored left and
 * right values with no index conversion, and numbers are formatted to two decimals. No images are
 * provided and listeners are not kept.
 */
package com.solrotra.nmr.analysis.multiplets.tableview;

import com.solrotra.nmr.core.datacenter.MultipletData;
import com.solrotra.nmr.process.common.utils.MathUtils;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class MultipletListLabelProvider1 implements ITableLabelProvider {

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
		if(element instanceof MultipletData){
			MultipletData multipletData = (MultipletData)element;
			switch(columnIndex){
			case 0:// 峰组编号
				return String.valueOf(multipletData.getMultipletNo());
			case 1:// 化学位移
				return MathUtils.getStrForNDecimal(multipletData.getDisplacement(), 2);
			case 2:// 范围				
				return MathUtils.getStrForNDecimal(multipletData.getRangeLeft(), 2)+"--"+MathUtils.getStrForNDecimal(multipletData.getRangeRight(), 2);
			// Column 3 shows the integration label and column 4 the kind, the reverse of the
			// classified table's order.
			case 3:// 积分值
				return MathUtils.getStrForNDecimal(multipletData.getIntegrationLabel(), 2);
			case 4:// 峰形	
				return multipletData.getKind();
			case 5:// 耦合常数
				// Joined with ", " and no trailing separator; an empty list gives an empty string.
				StringBuilder couplingConstantString = new StringBuilder();
				for(int i = 0; i < multipletData.getCouplingConstantList().size(); i++){
					couplingConstantString.append(MathUtils.getStrForNDecimal(multipletData.getCouplingConstantList().get(i), 2));
					if(i + 1 < multipletData.getCouplingConstantList().size()){
						couplingConstantString.append(", ");
					}
				}
				return couplingConstantString.toString();
			}//end of switch
		}
		// Non-MultipletData elements and columns past 5 give null.
		return null;
	}

		
}
