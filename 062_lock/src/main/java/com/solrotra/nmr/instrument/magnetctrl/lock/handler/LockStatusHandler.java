/*
 * Contributes a lock status element whose menu or toolbar entry is redrawn with no icon and the
 * text "&"; running the command does nothing and returns null.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.handler;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

public class LockStatusHandler extends AbstractHandler implements IElementUpdater {

	@SuppressWarnings("rawtypes")
	@Override
	public void updateElement(UIElement element, Map parameters) {
		element.setIcon(null);
		element.setText("&");
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		return null;
	}
}
