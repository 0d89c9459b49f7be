/*
 * Render settings for the left axis. Defaults are black on white and visible, and the LeftAxis
 * preference keys then drive it, with RGB values converted to Colors through ResourcesBuffer.
 */
package com.solrotra.nmr.process.common.editor.models.helper;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import java.beans.PropertyChangeSupport;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.RGB;

/**
 * <p>
 * Title:坐标轴显示渲染类
 * </p>
 * <p>
 * Description: Figure render refer to axis；附加在诊断逻辑容器中
 */
public class LeftAxisRender extends FigureRender {

	public static final String FORE_COLOR = "LeftAxisForecolor";
	public static final String BACK_COLOR = "LeftAxisBackcolor";
	public static final String VISIBLE = "LeftAxisVisible";

	public LeftAxisRender(PropertyChangeSupport listeners) {
		super(listeners);
	}

	public void propertyChange(PropertyChangeEvent event) {
		// Unmatched preference keys are ignored; the new value is cast to RGB for the colour keys
		// and to Boolean for visibility, so each key must carry that type.
		switch (event.getProperty()) {
			case FORE_COLOR:
				setForegroundColor(ResourcesBuffer.getColor((RGB) event.getNewValue()));
				break;
			case BACK_COLOR:
				setBackgroundColor(ResourcesBuffer.getColor((RGB) event.getNewValue()));
				break;
			case VISIBLE:
				setVisible((Boolean) event.getNewValue());
				break;
		}
	}

	@Override
	protected void initRenderConfig() {
		setForegroundColor(ColorConstants.black);
		setBackgroundColor(ColorConstants.white);
		setVisible(true);
	}
}
