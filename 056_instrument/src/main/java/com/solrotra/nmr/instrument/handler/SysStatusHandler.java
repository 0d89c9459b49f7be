/*
 * Eclipse command handler that is also an element updater: the workbench calls updateElement to
 * refresh each menu or toolbar item bound to the command, which clears its icon and sets a fixed
 * label, while execute returns null.
 */
package com.solrotra.nmr.instrument.handler;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

public class SysStatusHandler extends AbstractHandler implements IElementUpdater {
	@Override
	public void updateElement(UIElement element, Map parameters) {
		element.setIcon(null);
		element.setText("&");		
	}
	
	public SysStatusHandler() {
	}
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		return null;
	}

}
