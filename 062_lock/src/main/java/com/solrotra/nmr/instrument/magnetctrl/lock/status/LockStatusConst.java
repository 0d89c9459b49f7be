/*
 * Holds the status bar's icon folder, its locked and unlocked texts, taken from the localized
 * messages, and the two icon file names used by the lock status item.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.status;

import com.solrotra.nmr.instrument.magnetctrl.lock.language.Messages;

/**
 * ClassName：LockStatusConst<br>
 * Const: LockStatusConst存储状态栏相关信息的常量
 * 
 */
public class LockStatusConst {
	/**
	 * 状态栏图标目录
	 */
	public static final String STATUS_ICON_DIR = "resources/icons";

	/**
	 * 状态栏提示
	 */
	public static final String STATUS_INFO_LOCKED = Messages.LockStatusConst_locked;
	public static final String STATUS_INFO_UNLOCKED = Messages.LockStatusConst_unLocked;

	/**
	 * 状态栏图标
	 */
	public static final String STATUS_ICON_LOCKED = "status_lock.png";
	public static final String STATUS_ICON_UNLOCKED = "status_unlock.png";
}
