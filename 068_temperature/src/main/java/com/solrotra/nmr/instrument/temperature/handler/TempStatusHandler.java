/*
 * Command handler whose execute does nothing; the framework calls updateElement to refresh each
 * bound menu or toolbar element, which loses its icon and gets a fixed label.
 */
package com.solrotra.nmr.instrument.temperature.handler;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

/**
 * 温度控制中控制面板按钮的状态变化
 *
 */
public class TempStatusHandler extends AbstractHandler implements IElementUpdater {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
        // Returns null, so running the command has no effect.
        return null;
    }

	@Override
	public void updateElement(UIElement element, Map parameters) {
// 修改温度命令按钮的状态和图片	
		element.setIcon(null);
		element.setText("&");
	}
}
