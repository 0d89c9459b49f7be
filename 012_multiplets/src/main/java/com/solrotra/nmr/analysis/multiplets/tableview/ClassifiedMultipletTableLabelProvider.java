/*
 * Supplies the text for a classified multiplet table with eight columns, read from MultipletData.
 * Numbers are formatted to two decimals, the range shows as left and right joined by "--", and the
 * category column turns "0" into "other". No images are provided and listeners are not kept.
 */
package com.solrotra.nmr.analysis.multiplets.tableview;

import com.solrotra.nmr.core.datacenter.MultipletData;
import com.solrotra.nmr.process.common.utils.MathUtils;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class ClassifiedMultipletTableLabelProvider implements
		ITableLabelProvider {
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
			case 3:// 峰形	
				return multipletData.getKind();
			case 4:// 积分值
				// This column shows the integration label, not the integration value.
				return MathUtils.getStrForNDecimal(multipletData.getIntegrationLabel(), 2);
			case 5:// 耦合常数
				// Constants are joined with ", " and no trailing separator; for example, three
				// constants give "a, b, c", and an empty list gives an empty string.
				StringBuilder couplingConstantString = new StringBuilder();
				for(int i = 0; i < multipletData.getCouplingConstantList().size(); i++){
					couplingConstantString.append(MathUtils.getStrForNDecimal(multipletData.getCouplingConstantList().get(i), 2));
					if(i + 1 < multipletData.getCouplingConstantList().size()){
						couplingConstantString.append(", ");
					}
				}
				return couplingConstantString.toString();
			case 6:// 核素
				return String.valueOf(multipletData.getNuclide());
			case 7:// 所属分子
				String category = multipletData.getCategory();
				// Any category other than "0" is shown as "molecule " followed by its raw string.
				if(category.equals("0")){
					return "other";
				}else{
					return "molecule "+multipletData.getCategory();
				}				
			}//end of switch
		}
		// Elements that are not MultipletData, and column indices outside 0..7, give null.
		return null;
	}
}
