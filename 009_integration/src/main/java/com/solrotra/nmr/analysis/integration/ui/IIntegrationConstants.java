/*
 * Fixed integer IDs, 0 through 8 with no gaps, that name the integration menu commands. Each value
 * must stay distinct so that no two commands share an ID.
 */
package com.solrotra.nmr.analysis.integration.ui;

/** 积分相关菜单命令
 */
public interface IIntegrationConstants {
	public static final int INTEGRATION_ID = 0; // 开始积分
	public static final int ADD_ID = 1; // 新增积分
	public static final int DELETE_ID = 2; // 删除积分
	public static final int DELETEALL_ID = 3; // 删除所有积分
	public static final int EXPANDX_ID = 4; // 展开x轴
	public static final int EXPAND_ID = 5; // 展开所有
	public static final int MoveV_ID = 6; // 上下移动积分阶梯线
	public static final int SHOWFULL_ID = 7; // 全谱显示
	public static final int APPLYTOALL_ID = 8; // 应用到所有谱图
}
