/*
 * Registers default values for the four editor settings in the plug-in's preference store.
 * setDefault leaves saved user values alone, so these numbers apply only when no user value
 * exists, and the page's restore-defaults action returns to them.
 */
package com.solrotra.nmr.process.workspace.pref.helper;

import com.solrotra.nmr.process.workspace.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class NmrEditorPrefInitializer
    extends AbstractPreferenceInitializer
{
  @Override
  public void initializeDefaultPreferences()
  {
    IPreferenceStore store = Activator.getDefault().getPreferenceStore();

    //最大可打开多少个NMR文件
    store.setDefault( NmrEditorPrefConstants.MAX_OPENED_NUM, 15 );

    //最近打开多少次
    store.setDefault( NmrEditorPrefConstants.RECENT_OPENED_NUM, 20 );

    //一维图最大显示点数
    store.setDefault( NmrEditorPrefConstants.ARRAY_MAX_DISPLAY_NUM, 150 );
    
    //多谱图时最大显示数
    store.setDefault( NmrEditorPrefConstants.MAX_MULTIDISPLAY_NUM, 15 );
  }

}
