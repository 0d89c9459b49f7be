/*
 * Holds the status bar's localized unconnected caption, the icon file names for the unconnected
 * and idle states, and the bundle-relative folder those icons are loaded from.
 */
package com.solrotra.nmr.instrument.status;

import com.solrotra.nmr.instrument.language.Messages;

public class SysStatusLineConstants {

	public static final String STATUS_UNCONNECTED = Messages.SysStatusLineConstants_unconnected;
	
	/** 未连接 */
	public static final String STATUS_ICON_UNCONNECTED = "status_unconnected.png";

	/** 空闲 */
	public static final String STATUS_ICON_IDLE = "status_idle.png";

	/** 状态栏图标资源路径 */
	public static final String STATUS_ICON_DIR = "resources/icons/icons_16";

	}
