package com.solrotra.nmr.process.workspace.multipageeditor;

/**
 * 用于改变后，对编辑器的刷新
 * 该接口是被诸如实分配窗口，整体缩放等操作所实现
 *
 */
public interface IRefreshEditor {
	
	/**
	 * 当实分配窗口，整体缩放同时改变图形和参数时，
	 * DiagEditor就直接在DiagEditorContributor中调用此方法
	 * 
	 * @param oldCommandId 执行command前的CommandId
	 */
	public void refreshByChange(String oldCommandId,Object oldView,Object newView);
}
