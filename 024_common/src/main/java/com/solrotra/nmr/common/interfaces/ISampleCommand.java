package com.solrotra.nmr.common.interfaces;

/**
 * 跟样品相关的命令
 */
public interface ISampleCommand {
	
	static String SOLVENT = "solvent";// 上方溶剂文本框变化时，传送消息的标签标识
	/**
	 * NEWEXP_MODE and BUTTON_YES are both 0, so a bare int does not reveal whether it is a mode or
	 * a button.
	 */
	static int NEWEXP_MODE = 0; //指定实验模式，此模式下会询问是否直接修改新建实验中的溶剂参数，默认值是NEWEXP_MODE
	static int WORKSPACE_MODE = 1;// 指定实验模式，此模式下会询问是否更新当前实验log文件中记录的溶剂信息
	static int BUTTON_YES = 0;//更新log文件 dialog的确定按钮
	static int BUTTON_NO = 1;//更新log文件 dialog的不更新按钮
	static int BUTTON_CANCEL = 2;//更新log文件 dialog的取消按钮
	/**
	 * BUTTON_CLOSE is -1, outside the 0 to 2 range of the other buttons.
	 */
	static int BUTTON_CLOSE = -1;//更新log文件 dialog的关闭按钮

	/**
	 * 注射
	 */
	public void inject();
	
	/**
	 * 弹出
	 */
	public void eject();
	
	/** 
	 * 注射至指定位置
	 * @param position 指定位置
	 */
	public void aij(int position);
	
	/** 
	 * 弹出
	 */
	public void aej();
	
	/**
	 * 初始化自动进样器
	 */
	public void initasc();
	
	public void selsolvent();
	
	public boolean setsolvent(String databasePath) throws Exception;
	
	public int promptUpdateSystemSolvent(String fixSolvent, int promptType);
	
	public boolean aij4python(int position) throws Exception;//python中执行的aij
	
	public boolean aij4python(int position, int promptType) throws Exception;//python中执行的aij
	
	public boolean aej4python(int position) throws Exception;//python中执行的aej

	public boolean aej4python() throws Exception;//python中执行的aej
}
