/*
 * Holds the extension point ID, attribute names and category values that PopupActionProvider uses
 * to read and filter right-click action contributions.
 */
package com.solrotra.nmr.process.custom.extensions.constants;

public class PopupActionConstants {

    /**
     * Category values are matched against the trimmed category attribute; CATEGORY_MAIN is the
     * default used by the no-argument loadExtensions.
     */
    public static final String CATEGORY_MAIN		= "category.main";
    public static final String CATEGORY_PRINT		= "category.print";
	
	/**
	 * 右键Action扩展点ID
	 */
	public static final String EXTENSION_ID			= "com.solrotra.nmr.process.custom.extensions.popupaction";
	/**
	 * 右键Action扩展点属性ID
	 */
	public static final String ATTR_ID				= "id";
	/**
	 * 右键Action扩展点属性类名(实现类)
	 */
	public static final String ATTR_CLASS			= "class";
	/**
	 * 右键Action扩展点属性名
	 */
	public static final String ATTR_NAME			= "name";
	/**
	 * 右键Action扩展点属性菜单
	 */
	public static final String ATTR_MENU			= "menu";
	/**
	 * 右键Action扩展点属性分类
	 */
	public static final String ATTR_CATEGORY		= "category";
	/**
	 * 右键Action扩展点属性组
	 */
	public static final String ATTR_GROUP			= "group";
	
}
