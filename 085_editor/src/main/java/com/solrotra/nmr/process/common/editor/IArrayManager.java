package com.solrotra.nmr.process.common.editor;

import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;

import java.util.List;

/**
 * 业务请实现此类
 *
 */
public interface IArrayManager 
{
	/**
	 * 返回图形化编辑区域的所有DataEleDiagrameElement，上面不应该包含图例
	 * @return
	 */
	public List getDataSetNodes();


	/**
	 * 返回图形化编辑区域的所有非图例的DiagContainer
	 * @return
	 */
	public List<DiagContainer> getDiagContainers();


	/**
	 * 清除所有被选中的
	 */
	public void deselectAll();

	/**
	 * 更新布局
	 */
	public void updateWsLayout();
	
	/**
	 * 把某个图形选中
	 * @param couNo
	 */
	public void setEditPartSelected(int couNo);
	
	/**
	 * 返回工作空间图形化模型
	 */
	public WorkspaceContainer getWorkspaceContainer();
}
