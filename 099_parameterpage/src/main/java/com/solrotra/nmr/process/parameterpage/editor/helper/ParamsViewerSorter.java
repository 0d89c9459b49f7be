/*
 * Sorts viewer rows by name in ascending or descending order using two shared instances; the
 * private constructor allows only these two. Every compared element is cast to NmrData, so the
 * viewer must hold only NmrData elements.
 */
package com.solrotra.nmr.process.parameterpage.editor.helper;

import com.solrotra.nmr.core.datacenter.NmrData;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * 参数排序工具
 */
public class ParamsViewerSorter extends ViewerSorter {

	// 升序
	private static final int ASC = 1;
	// 降序
	private static final int DESC = -1;

	/**
	 * 表格升序排序器
	 */
	public static final ParamsViewerSorter SORTER_ASC = new ParamsViewerSorter(
			ASC);

	/**
	 * 表格降序排序器
	 */
	public static final ParamsViewerSorter SORTER_DESC = new ParamsViewerSorter(
			DESC);

	/**
	 * 排序类型（升序 or 降序）
	 */
	private int sortType;

	/**
	 * 构造函数
	 * 
	 * @param sortType 排序类型
	 */
	private ParamsViewerSorter(int sortType) {
		this.sortType = sortType;
	}
	
	@Override
	public int category(Object element)
	{
		// The base class puts every element in the same category, so the order comes only from
		// compare.
		return super.category(element);
	}
	
	/**
	 * 比较
	 */
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		NmrData param1 = (NmrData) e1;
		NmrData param2 = (NmrData) e2;
		// DESC swaps the operands: for "a" and "b", ASC gives a negative result and DESC a
		// positive one, using case-sensitive String order.
		switch (sortType) {
		case ASC:
			return param1.getName().compareTo(param2.getName());
		case DESC:
			return param2.getName().compareTo(param1.getName());
		// Any other sort type would rank the elements equal, but the constructor only ever
		// receives ASC or DESC.
		default:
			break;
		}
		return 0;
	}
}
