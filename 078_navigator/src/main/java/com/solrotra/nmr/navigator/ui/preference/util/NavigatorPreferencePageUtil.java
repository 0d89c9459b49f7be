/*
 * Reads and writes the navigator decoration preferences through one store taken from the plug-in
 * activator.
 */
package com.solrotra.nmr.navigator.ui.preference.util;

import com.solrotra.nmr.navigator.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * 提供一些方法工具，方便获取各项设置的值
 *
 */
public class NavigatorPreferencePageUtil {
	
	/**
	 * Fetched once when the class is loaded, so the activator must exist before any method here is
	 * first used.
	 */
	private static IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	
	/**
	 * 获取装饰风格的值
	 */
	public static boolean getValueOfDecoratorsStyle(){
		return store.getBoolean(INavigatorPreferenceConstants.DECORATORS_STYLE);
	}
	
	
	public static boolean getValueOfRootDecoratorsStyle(){
		return store.getBoolean(INavigatorPreferenceConstants.ROOT_STYLE);
	}
	
	/**
	 * 设置装饰风格的值
	 * @param value
	 */
	public static void setValueOfDecoratorsStyle(boolean value){
		store.setValue(INavigatorPreferenceConstants.DECORATORS_STYLE, value);
	}
}
