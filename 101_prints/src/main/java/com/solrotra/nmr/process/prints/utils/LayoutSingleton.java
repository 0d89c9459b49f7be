/*
 * Keeps one shared instance holding two lists of PrintLayoutModel, default and init, that callers
 * store and read by reference; nothing here copies or fills them.
 */
package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;

import java.util.List;

/**
 * 布局信息单件模式
 */
public class LayoutSingleton {
	private final static LayoutSingleton INSTANCE = new LayoutSingleton();
	private List<PrintLayoutModel> defaultLayoutModels = null;
	private List<PrintLayoutModel> initLayoutModels = null;
	
	
	private LayoutSingleton(){}
	
	public static LayoutSingleton getInstance(){
		return INSTANCE;
	}
	
	public List<PrintLayoutModel> getDefaultLayoutModels() {
		return defaultLayoutModels;
	}
	
	public PrintLayoutModel getDefaultLayoutModelByName(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		// setDefaultLayoutModels must have been called with a non-null list first, or this loop
		// throws NullPointerException; with duplicate names the first match in list order wins.
		for (PrintLayoutModel layoutModel : defaultLayoutModels) {
			if (name.equals(layoutModel.getName())) {
				return layoutModel;
			}
		}
		return null;
	}
	
	public void setDefaultLayoutModels(List<PrintLayoutModel> defaultLayoutModels) {
		this.defaultLayoutModels = defaultLayoutModels;
	}

	public List<PrintLayoutModel> getInitLayoutModels() {
		return initLayoutModels;
	}

	public void setInitLayoutModels(List<PrintLayoutModel> layoutModels) {
		this.initLayoutModels = layoutModels;
	}

}
