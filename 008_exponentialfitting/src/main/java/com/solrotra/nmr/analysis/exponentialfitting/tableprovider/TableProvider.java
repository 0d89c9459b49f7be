/*
 * Builds JFace providers for three kinds of tables; each factory returns a fresh anonymous
 * instance with no fields. The peak-picking pair shows either multiplets or peaks, chosen by the
 * first element of the input list. The fitting trio shows FitTableElement rows, with check marks
 * taken from their valid flag. The report pair shows rows of string arrays. Every label provider
 * gives text only and never reports label changes to listeners.
 */
package com.solrotra.nmr.analysis.exponentialfitting.tableprovider;

import com.solrotra.nmr.analysis.exponentialfitting.model.FitTableElement;
import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.process.common.utils.FormatUtil;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

/**
 * 
 * @Description: 此类说明：提供各表格 tableViewer 所用的 jface LabelProvider、ContentProvider 与 CheckStateProvider
 */
public class TableProvider {

	/**
	 * 用于处理TotalListTV和SubListTV的label处理
	 * 
	 * */
	public static IBaseLabelProvider getPeakPickingTableLabelProvider() {
		// Handles two row types in one provider, because the content provider below hands it
		// either multiplets or peaks.
		ITableLabelProvider peakTableLabelProvider = new ITableLabelProvider() {

			/**
			 * 返回列的showImage ，TV不显示，所以返回null
			 */
			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			/**
			 * Multiplet：0 列显示序号，1 列显示范围，2 列显示积分值，3 列显示最高峰强度；
			 * Peak：0 列显示峰值，1 列显示该位置的原始数据
			 */
			@Override
			public String getColumnText(Object element, int columnIndex) {
				// Stays null for any other element type and for columns beyond the ones listed.
				String re = null;
				if(element instanceof Multiplet){//元素为Multiplet
					Multiplet m = (Multiplet) element;
					switch (columnIndex) {
						case 0:
							re = String.valueOf(m.getIndex());//index
							break;
						case 1:
							// The range is stored as point indices and is turned into axis values
							// through the parent, which must be a DiagData for the cast to
							// succeed.
							int leftIndex  = m.getRangeLeftX();
							int rightIndex = m.getRangeRightX();
							DiagData dd = (DiagData)m.getParent();
							float leftXValue = DiagDataUtils.getXValueByIndex(leftIndex, dd);//获取父对象的TypedrowList的元素
							float rightXValue = DiagDataUtils.getXValueByIndex(rightIndex, dd);
							String first = MathUtils.getStrForNDecimal(leftXValue, 2);
							String second = MathUtils.getStrForNDecimal(rightXValue, 2);
							re = first + "--" + second;
							break;
						case 2:
							re = MathUtils.getStrForNDecimal(m.getIntegrationValue(), 2);//积分值
							break;
						case 3:
							// Collections.max needs a non-empty intensity list and throws on an
							// empty one.
							re = MathUtils.getStrForNDecimal(Collections.max(m.getPeakIntensityList()), 2);
							break;
						default:
							break;
					}
				} else if(element instanceof Peak) {// 元素为峰值点
					Peak peak = (Peak) element;
					DiagData dd = (DiagData) peak.getParent();
					// The peak index reads from the real or the imaginary trace, matching the
					// parent's isReal flag.
					float[] rawData = dd.isReal() ? dd.getTrace().getRealData() :
						 dd.getTrace().getImagData();
					switch (columnIndex) {
						case 0:
							re = MathUtils.getStrForNDecimal(peak.getValue(), 2);
							break;
						case 1:
							re = MathUtils.getStrForNDecimal(rawData[peak.getIndex()], 2);
							break;
						default:
							break;
					}
				}
				return re;
			}

			// The listener and disposal methods do nothing, and isLabelProperty returning false
			// means property changes never prompt a relabel.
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
		};
		return peakTableLabelProvider;
	}
	
	/**
	 * 用于处理总的TotalListTV和SubListTV的ContentProvider处理
	 * 
	 * */
	public static IContentProvider getPeakPickingTableContentProvider() {
		return new IStructuredContentProvider() {

			@Override
			public Object[] getElements(Object inputElement) {
				//判断传入元素是否合法
				if(inputElement instanceof List && !((List<?>)inputElement).isEmpty()) {
					// Only the first element decides the row type, so a list that mixes types is
					// cast as a whole.
					if(((List<?>)inputElement).get(0) instanceof Multiplet) {//多重峰
						List<Multiplet> multipletList = (List<Multiplet>) inputElement;
						Iterator<Multiplet> it = multipletList.iterator();
						while(it.hasNext()) {
							Multiplet multiplet = it.next();
							// Removal goes through the caller's own list, so index -2 multiplets
							// are dropped from the input itself, and the list must support
							// iterator removal.
							if(multiplet.getIndex() == -2) {//对于index为 -2的多重峰，直接移除
								it.remove();
							}
						}
						return multipletList.toArray();
					} else if (((List<?>)inputElement).get(0) instanceof Peak) {//峰组
						List<Peak> peakList = (List<Peak>) inputElement;
						return peakList.toArray();
					}
				}
				return new Object[0]; 
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			@Override
			public void dispose() {
			}
		};
	}
	
	
	/**
	 * 用于处理拟合时的TableLabelProvider处理
	 * 
	 * */
	public static IBaseLabelProvider getFittingTableLabelProvider() {
		// Columns are 0 for the spectrum number, 1 for x with 3 decimals, and 2 and 3 for the
		// measured and fitted y with 1 decimal.
		return new ITableLabelProvider() {

			@Override
			public void addListener(ILabelProviderListener listener) {}

			@Override
			public void dispose() {}

			@Override
			public boolean isLabelProperty(Object element, String property) {return false;}

			@Override
			public void removeListener(ILabelProviderListener listener) {}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {return null;}

			@Override
			public String getColumnText(Object element, int columnIndex){
				// Rows of another type, null fields and unknown columns all show as an empty
				// string rather than null.
				if(!(element instanceof FitTableElement)){
					return "";
				}
				FitTableElement tableElement = (FitTableElement) element;
				switch (columnIndex) {
				case 0:
					if(tableElement.getSpecNum() == null){
						return "";
					}
					return String.valueOf(tableElement.getSpecNum());
				case 1:
					if(tableElement.getX() == null){
						return "";
					}
					return FormatUtil.doubleToString(tableElement.getX(),3);
				case 2:
					if(tableElement.getyReal() == null){
						return "";
					}
					return FormatUtil.doubleToString(tableElement.getyReal(),1);
				case 3:
					if(tableElement.getyFit() == null){
						return "";
					}
					return FormatUtil.doubleToString(tableElement.getyFit(),1);
				default:
					return "";
				}
			}

		};
	}

	/**
	 * 用于设置TableProvider选中状态
	 * @return
	 */
	public static ICheckStateProvider getFittingTableCheckStateProvider() {
		// A row is checked exactly when its element is a FitTableElement marked valid; no row is
		// ever grayed.
		return new ICheckStateProvider(){
			@Override
			public boolean isChecked(Object element) {
				if(!(element instanceof FitTableElement)){
					return false;
				}else{
					return ((FitTableElement)element).isValid();
				}
			}

			@Override
			public boolean isGrayed(Object element) {
				return false;
			}
		};
	}
	
	/**
	 * 用于处理获取Fitting表数据
	 * @return
	 */
	public static IContentProvider getFittingTableContentProvider() {
		return new IStructuredContentProvider() {

			@Override
			public Object[] getElements(Object inputElement) {
				// Non-list input yields null here, whereas the peak-picking provider returns an
				// empty array.
				if(!(inputElement instanceof List<?>)){
					return null;
				}
				@SuppressWarnings("unchecked")
				List<FitTableElement> outList = (List<FitTableElement>)inputElement;
				// Element types are not checked here; the label provider blanks any row that is
				// not a FitTableElement.
				return outList.toArray();
			}

			@Override
			public void dispose() {}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput,Object newInput) {}
		};
	}
	

	/**
	 * 显示用的数据
	 * @return
	 */
	public static IBaseLabelProvider getReportTableLabelProvider() {
		// Each row is a String[] whose first three entries fill columns 0 to 2 unchanged.
		return new ITableLabelProvider() {

			@Override
			public void addListener(ILabelProviderListener listener) {}

			@Override
			public void dispose() {}

			@Override
			public boolean isLabelProperty(Object element, String property) {return false;}

			@Override
			public void removeListener(ILabelProviderListener listener) {}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {return null;}

			@Override
			public String getColumnText(Object element, int columnIndex){
				if(!(element instanceof String[])){
					return "";
				}
				String[] tableElement = (String[]) element;
				// An array shorter than 3 blanks the whole row, even the columns it could fill.
				if(tableElement.length < 3){
					return "";
				}
				switch (columnIndex) {
				case 0:
					return tableElement[0];
				case 1:
					return tableElement[1];
				case 2:
					return tableElement[2];
				default:
					return "";
				}
			}
		};
	}

	/**
	 * Mirrors the fitting content provider: a List is returned as an array, and any other input
	 * yields null.
	 */
	public static IContentProvider getReportTableContentProvider() {
		return new IStructuredContentProvider() {

			@Override
			public Object[] getElements(Object inputElement) {
				if(!(inputElement instanceof List<?>)){
					return null;
				}
				@SuppressWarnings("unchecked")
				List<String[]> outList = (List<String[]>)inputElement;
				return outList.toArray();
			}

			@Override
			public void dispose() {}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput,Object newInput) {}
		};
	}
}
