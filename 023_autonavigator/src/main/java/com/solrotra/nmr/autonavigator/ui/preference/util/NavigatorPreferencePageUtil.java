/*
 * Static accessors for the AutoNavigator preferences. They read and write the plugin's preference
 * store, which is captured once in a static initializer when the class is first loaded. Only the
 * exp-node decorator style has a setter.
 */
package com.solrotra.nmr.autonavigator.ui.preference.util;

import com.solrotra.nmr.autonavigator.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class NavigatorPreferencePageUtil {
	private static IPreferenceStore store;
	static{
		store = Activator.getDefault().getPreferenceStore();
	}
	
	public static boolean getValueOfDecoratorsStyle(){
		return store.getBoolean(INavigatorPreferenceConstants.DECORATORS_STYLE_AUTO);
	}
	
	public static boolean getValueOfRootDecoratorsStyle(){
		return store.getBoolean(INavigatorPreferenceConstants.ROOT_STYLE_AUTO);
	}
	
	
	public static void setValueOfDecoratorsStyle(boolean aVal){
		store.setValue(INavigatorPreferenceConstants.DECORATORS_STYLE_AUTO, aVal);
	}
}
