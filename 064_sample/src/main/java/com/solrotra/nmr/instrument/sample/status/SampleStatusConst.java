/*
 * Holds the icon folder paths, icon file names and menu and status labels used by the sample
 * status bar and its dialogs. The text values are read from the Messages language class once, when
 * this class is initialised. Folder paths end with a slash so that a file name can be joined to
 * them directly.
 */
package com.solrotra.nmr.instrument.sample.status;

import com.solrotra.nmr.instrument.sample.language.Messages;

public class SampleStatusConst {
	
	/** 对话框图标路径 */
	public final static String STATUS_ICON_DIR = "resources/icons/";
	
	/** 样品状态栏状态图标路径 */
	public final static String STATUS_ICON_DIR_SAMPLEIN = "resources/icons/SampleStatusImages/SampleInImages/";
	
	/** 样品架状态图标路径 */
	public final static String STATUS_ICON_DIR_SAMPLEHOLDER = "resources/icons/SampleStatusImages/";
	
	/** 样品托盘图标路径 */
	public final static String STATUS_ICON_DIR_SLOTSTATUS = "resources/icons/SlotStatusImages/";

	/** 进样图标 */
	public final static String STATUS_ICON_INJECT = "inject.svg";
	
	/** 退样图标 */
	public final static String STATUS_ICON_EJECT = "eject.svg";
	
	/** 进样图标 */
	public final static String STATUS_ICON_INJECT_SAMPLE = "inject_sample.png";
	
	/** 退样图标 */
	public final static String STATUS_ICON_EJECT_SAMPLE = "eject_sample.png";
	
	/** 进样名称 */
	public final static String NAME_INJECT = Messages.SampleStatusConst_Inject;
	
	/** 退样名称 */
	public final static String NAME_EJECT = Messages.SampleStatusConst_Eject;

	/** 状态框样品 */
	public final static String STATUS_SAMPLE_IN = Messages.SampleStatusConst_sample_in;
	
	/**
	 * Text for the no-sample state; createControl shows it first, padded to 13 characters, before
	 * the real state is known.
	 */
	public final static String STATUS_SAMPLE_OUT = Messages.SampleStatusConst_sample_out;
	
	/** 状态框样品 */
	public final static String SAMPLE_STATUS = Messages.SampleStatusConst_sample_status;
	
}
