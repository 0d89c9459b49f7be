/*
 * Stand-in: the one member of the old org.eclipse.ui.internal.DragCursors that GEF 3.2's flyout
 * palette calls. Built as a fragment of org.eclipse.ui.workbench. The cursors are the display's
 * shared system cursors: callers must not dispose them.
 */
package org.eclipse.ui.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public final class DragCursors {

	private DragCursors() {
	}

	public static Cursor getCursor(int drag) {
		int style = drag == 1 ? SWT.CURSOR_SIZEW : drag == 2 ? SWT.CURSOR_SIZEE : SWT.CURSOR_SIZEALL;
		return Display.getDefault().getSystemCursor(style);
	}
}
