/*
 * Preference keys shared by the page, the initializer and the accessor class; changing a string
 * orphans values already stored under the old key.
 */
package com.solrotra.nmr.process.workspace.pref.helper;

public class NmrEditorPrefConstants
{
  //最大打开多少个文件
  public static final String MAX_OPENED_NUM = "maxOpenedNum";

  /**
   * 最近打开文件的记录数
   */
  public static final String RECENT_OPENED_NUM = "recentOpenedNum";

  //一维图最大显示多少个点
  public static final String ARRAY_MAX_DISPLAY_NUM = "arrayMaxDisplayNum";
  
  // 多谱图时最大显示数
  public static final String MAX_MULTIDISPLAY_NUM = "maxMultiDisplayNum";
}
