/*
 * Static accessors that read and write the editor settings in the plug-in's preference store. Each
 * read returns the user's saved value or, failing that, the default the initializer registered.
 */
package com.solrotra.nmr.process.workspace.pref.helper;

import com.solrotra.nmr.process.workspace.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class NmrEditorPrefUtil
{
  /**
   * Fetched once when the class loads, so the plug-in Activator must already be available before
   * any method here is first called.
   */
  private static IPreferenceStore store = Activator.getDefault()
      .getPreferenceStore();

  /**
   * 最多打开的NMR文件的数量
   */
  public static int getMaxOpenedNum()
  {
    return store.getInt( NmrEditorPrefConstants.MAX_OPENED_NUM );
  }

  /**
   * 最近打开多少次文件
   */
  public static int getRecentOpenedNum()
  {
    return store.getInt( NmrEditorPrefConstants.RECENT_OPENED_NUM );
  }

  /**
   * 一维图最大显示多少个点
   */
  public static int getArrayMaxDisplayNum()
  {
    return store.getInt( NmrEditorPrefConstants.ARRAY_MAX_DISPLAY_NUM );
  }

  public static int getMaxMultiDisplayNum()
  {
    return store.getInt( NmrEditorPrefConstants.MAX_MULTIDISPLAY_NUM );
  }

  /**
   * 设置多谱图时最大显示数
   */
  public static void setMaxMultiDisplayNum( int value )
  {
    // Stores a user value; the registered default stays in place underneath it.
    store.setValue( NmrEditorPrefConstants.MAX_MULTIDISPLAY_NUM, value );
  }
}
