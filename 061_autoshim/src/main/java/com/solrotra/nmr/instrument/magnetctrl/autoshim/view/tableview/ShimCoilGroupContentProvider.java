/*
 * Builds and holds the rows of a JFace table of shim coil groups. setWorkingSetElems turns each
 * SearchShimInfoParam into a ShimCoilGroupWrapper and replaces the working set with the new rows,
 * while addElem and removeElem edit that set in place. getElements never reads the working set: it
 * returns only the List the viewer was given as input. Rows therefore appear only when that input
 * is a list such as the one from getWorkingSetElems.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.view.tableview;

import com.solrotra.nmr.consolecomm.params.SearchShimInfoParam;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ShimCoilGroupContentProvider implements IStructuredContentProvider {
	
	private List<ShimCoilGroupWrapper> fWorkingSet= new ArrayList<ShimCoilGroupWrapper>();
	
	public ShimCoilGroupContentProvider() {
	}

	/*
	 * @see IStructuredContentProvider#getElements(Object)
	 */
	public Object[] getElements(Object inputElement) {
		// Any input that is not a List, null included, yields an empty table.
		if (inputElement instanceof List) {
			return ((List) inputElement).toArray();
		}
		return new Object[0];
	}
	public void addElem(ShimCoilGroupWrapper elem) {
		fWorkingSet.add(elem);
	}
	
	/**
	 * 删除一个节点
	 * @param elem
	 */
	public void removeElem(ShimCoilGroupWrapper elem) {
		fWorkingSet.remove(elem);
	}

	/*
	 * @see IContentProvider#dispose()
	 */
	public void dispose() {
		// nothing to do
	}

	/*
	 * @see IContentProvider#inputChanged(Viewer, Object, Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if(newInput!=null && newInput instanceof ShimCoilGroupWrapper) {
			return;
		}
	}
	/**
	 * 初始化
	 */
	public void init() {
		fWorkingSet.clear();
	}
	public List<ShimCoilGroupWrapper> getWorkingSetElems() {
		// This is the live list, not a copy, so changes made by the caller change the working set.
		return this.fWorkingSet; 
	}
	/**
	 * 设置表格的内容
	 * @param newInput
	 */
	public void setWorkingSetElems(List<SearchShimInfoParam> newInput) {
		List<ShimCoilGroupWrapper> list = new ArrayList<ShimCoilGroupWrapper>();
		// init clears the current list before the reference is replaced, so a caller still holding
		// the old list from getWorkingSetElems sees it emptied.
		init();
		if(newInput != null){
			for(int i=0; i< newInput.size();i++){
				ShimCoilGroupWrapper shimwrapper = new ShimCoilGroupWrapper();
				SearchShimInfoParam searchShimParam = newInput.get(i);
				shimwrapper.setExpno(searchShimParam.expNo);
				shimwrapper.setEvaluateType(searchShimParam.getEvalModeString());
				shimwrapper.setShimType(searchShimParam.getShimTypeString());
				String coils = getShimCoils(searchShimParam.channels);//拼接线圈信息
				shimwrapper.setShimCoils(coils);
				list.add(shimwrapper);
			}
		}
		// A null newInput leaves an empty working set rather than null.
		this.fWorkingSet = list;
	}
	
	/**
	 * 获取线圈信息，以"_"连接
	 * @param channels
	 */
	private String getShimCoils(List<String> channels) {
		// Null channels give null, which setShimCoils stores in place of the wrapper's empty
		// default.
		if(channels == null){
			return null;
		}
		StringBuffer stringBuffer = new StringBuffer();
		for(int i=0; i<channels.size(); i++){
			stringBuffer.append(channels.get(i));
			// The separator is skipped after the last item, so ["Z1","Z2","X"] gives "Z1_Z2_X" and
			// an empty list gives "".
			if(i != channels.size()-1){
				stringBuffer.append("_");
			}
		}
		return stringBuffer.toString();
	}
}
