/*
 * A virtual keyboard contract over SWT controls. Controls are registered, and one is tracked as
 * active. Text edits (insert, backspace, clear) are routed to it, and hasActiveControl reports
 * whether one is set.
 */
package com.solrotra.nmr.common.interfaces;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;

/**
 * 虚拟键盘的接口类
 */
public interface ICharacterInputService {

	void register(Control control);

	void setActiveControl(Control control);

	Control getActiveControl();

	boolean hasActiveControl();

	void clear();

	void insertText(String text);

	Font createFont(Control parent);

	void backspace();

	void openCharacterEditor();
}
