package com.solrotra.nmr.app.ribbon.model;

/**
 * Ribbon 菜单/状态栏配置管理器
 * 
 * <p>持有菜单区域和状态栏区域的配置
 */
public class RibbonConManager {

	/** 菜单区域配置 */
	private final RibbonRegionConf menuConfig;

	/** 状态栏区域配置 */
	private final RibbonRegionConf statusConfig;

	/**
	 * 构造函数
	 * @param menuConfig  菜单区域配置
	 * @param statusConfig 状态栏区域配置
	 */
	public RibbonConManager(RibbonRegionConf menuConfig, RibbonRegionConf statusConfig) {
		// Neither config is checked for null; the getters return exactly what was passed in.
		this.menuConfig = menuConfig;
		this.statusConfig = statusConfig;
	}

	/**
	 * 获取菜单区域配置
	 * @return 菜单区域配置模型
	 */
	public RibbonRegionConf getMenuConfig() {
		return menuConfig;
	}

	/**
	 * 获取状态栏区域配置
	 * @return 状态栏区域配置模型
	 */
	public RibbonRegionConf getStatusConfig() {
		return statusConfig;
	}
}
