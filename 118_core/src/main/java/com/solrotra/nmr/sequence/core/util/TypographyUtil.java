package com.solrotra.nmr.sequence.core.util;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;

/**
 * <pre>
 * UI排版字体
 * 
 * 主要用于：
 * 收录SWT系统控件排版的字体。
 * </pre>
 */
public class TypographyUtil {

	/**
	 * 构建一个新的实例TypographyUtil类的实例
	 */
	private TypographyUtil() {
		// Do nothing
	}
	
	/**
	 * 序列名字Label的字体
	 */
	private static Font sequenceNameLabelFont = ResourcesBuffer.getFont("宋体", 25, SWT.NORMAL);
	
	/**
	 * 获取序列名字Label的字体
	 * @return 序列名字Label字体
	 */
	public static Font getSPNameLabelFont() {
		// The fonts are fetched once, when the class loads, and every call returns that same
		// instance.
		return sequenceNameLabelFont;
	}
	
	/**
	 * 频道的名字的显示字体
	 */
	private static Font channelNameLabelFont = ResourcesBuffer.getFont("宋体", 25, SWT.NORMAL);
	
	/**
	 * 获取频道名字显示的字体
	 * @return 频道名字的显示字体
	 */
	public static Font getChannelNameLabelFont() {
		// This uses the same face and size as the sequence name font, but is held separately so
		// either can change alone.
		return channelNameLabelFont;
	}
}
