package com.solrotra.nmr.expmanage.handler;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

/**
 * @title ExpDequeHandler.java
 * @package com.solrotra.nmr.expmanage.handler
 * @description class for handler of experiment queue
 *
 */
@SuppressWarnings("restriction")
public class ExpDequeHandler extends AbstractHandler implements IElementUpdater {

    /**
     * @description Does nothing
     * @param event
     *            - event for operation
     * @return Object
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The command itself has no effect. Only the label set in updateElement is visible.
        return null;
    }

    /**
     * @description update text
     * @param element
     *            - ui element
     * @param parameters
     *            - parameters for update
     * @return void
     */
    public void updateElement(UIElement element, Map parameters) {
        // Whenever the framework refreshes the element, its icon is cleared and its text is set to
        // "&".
        element.setIcon(null);
        element.setText("&");
    }

}
