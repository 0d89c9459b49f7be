/*
 * While the pointer is over a step button, the button gets focus and the surrounding
 * ScrolledComposite's scroll bars are disabled; on exit, focus goes back to the button's parent
 * and the bars are re-enabled. The vertical bar is toggled only when the given OS name starts with
 * "Windows", while the horizontal bar is toggled on every platform.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.view.listener;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.widgets.Button;

public class ButtonMouseTrackListener implements MouseTrackListener {

	private Button button = null;
	private ScrolledComposite scrolledComposite = null;
	/**
	 * The default is replaced by the constructor argument, so the value passed in decides the
	 * Windows-only branch.
	 */
	private String osname = "Windows";

	public ButtonMouseTrackListener(Button button, ScrolledComposite scrolledComposite, String osName) {
		this.button = button;
		this.scrolledComposite = scrolledComposite;
		osname = osName;
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		button.setFocus();
		// Enter and exit must toggle the same bars so that each exit undoes what its enter did.
		if (osname.startsWith("Windows")) {
			scrolledComposite.getVerticalBar().setEnabled(false);
		}
		scrolledComposite.getHorizontalBar().setEnabled(false);
	}

	@Override
	public void mouseExit(MouseEvent e) {
		button.getParent().setFocus();
		if (osname.startsWith("Windows")) {
			scrolledComposite.getVerticalBar().setEnabled(true);
		}
		scrolledComposite.getHorizontalBar().setEnabled(true);
	}

	@Override
	public void mouseHover(MouseEvent e) {

	}

}
