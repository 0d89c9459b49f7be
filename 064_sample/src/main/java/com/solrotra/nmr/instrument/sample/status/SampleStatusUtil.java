package com.solrotra.nmr.instrument.sample.status;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * 说明:样品状态栏工具类
 * 
 * 摘要:SampleStatusUtil
 */
public class SampleStatusUtil {

	/**
	 * 相加状态信息
	 * 
	 * @param mainInfo
	 *            主状态信息（如进样、退样等等）
	 * @param additionInfo
	 *            辅助状态信息（如进样成功、进样失败等等）
	 * @return String 状态信息
	 */
	public static String getStatusInfo(String mainInfo, String additionInfo) {
		// Joins the two parts with " : ", so ("A", "B") gives "A : B".
		StringBuffer statusInfo = new StringBuffer();
		statusInfo.append(mainInfo);
		statusInfo.append(" : ");
		statusInfo.append(additionInfo);
		return statusInfo.toString();
	}
	
	/**
	 * 获取图片信息
	 * 
	 * @param imageName
	 * @return Image
	 */
	public static Image getImageInfo(String imageName) {
		// Loads the icon from STATUS_ICON_DIR. Each call creates a new Image, which the caller
		// owns and must dispose.
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.solrotra.nmr.instrument.sample", SampleStatusConst.STATUS_ICON_DIR + imageName).createImage();
	}

}
