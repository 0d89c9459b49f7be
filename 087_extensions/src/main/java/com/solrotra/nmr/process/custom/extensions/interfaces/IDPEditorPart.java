package com.solrotra.nmr.process.custom.extensions.interfaces;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * The page constants below are the values getEditorType returns. They run from 0 to 6, one per
 * page kind, and must stay distinct.
 */
public interface IDPEditorPart extends IEditorPart {
	
	/**
	 * Data页面标志
	 */
	public static final int datapage = 0;
	/**
	 * Parameter页面标志
	 */
	public static final int parapage = 1;
	/**
	 * Processing Status页面标志(处理状态PS)
	 */
	public static final int pspage = 2;
	/**
	 * Acquire Status页面标志(AcquStatus)
	 */
	public static final int acqupage = 3;
	/**
	 * PeakList页面标志
	 */
	public static final int peaklistpage = 4;
	/**
	 * 积分页面标志
	 */
	public static final int integrationpage = 5;
	/**
	 * 分子结构页面标志
	 */  
	public static final int moleculestructurepage = 6;
    /**
     * 判断模型是否存在
     * 
     * @param modelObject
     * @return
     */
    @Deprecated
    public boolean isContain(Object modelObject);

    /**
     * Sets the parent of the multi-page editor.
     * 
     * @param parent
     */
    public void setParent(MultiPageEditorPart parent);

    /**
     * Returns the parent of the multi-page editor.
     */
    public MultiPageEditorPart getParent();

    /**
     * refresh the root model content
     */
    public void refresh();

    /**
	 * 获取编辑器页面类型
	 * @return	编辑器页面类型
	 */
	public int getEditorType();
    
}
