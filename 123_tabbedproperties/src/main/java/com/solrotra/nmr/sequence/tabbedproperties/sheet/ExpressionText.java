/*
 * Text field that registers itself for KeyDown and FocusOut and passes those events to one confirm
 * listener on Enter or focus loss, unless the text's expression type is 0.
 */
package com.solrotra.nmr.sequence.tabbedproperties.sheet;

import com.solrotra.nmr.sequence.core.util.SequenceCoreUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ExpressionText extends Text implements Listener {
	
	/**
	 * Only one listener is held: setting another replaces it, and while it is null the events are
	 * dropped.
	 */
	private Listener confirmListener;

	public ExpressionText(Composite parent, int style) {
		super(parent, style);
		this.addListener(SWT.KeyDown, this);
		this.addListener(SWT.FocusOut, this);
	}

	@Override
	public void handleEvent(Event event) {
		// The event is forwarded on Enter or when the field loses focus.
		// 回车或失去焦点时
		if (event.character == '\r' || event.type == SWT.FocusOut) {
			// 表达式类型为 0 时不处理
			if (this.getExpreType() == 0) {
				return;
			}
			if(confirmListener != null){
				confirmListener.handleEvent(event);
			}
		}	
	}
	
	public void setConfirmListener(Listener listener){
		this.confirmListener = listener;
	}
	
	public void removeConfirmListener(){
		this.confirmListener = null;
	}
	
	/**
	 * An empty override lets this class extend Text, since SWT's default check throws for
	 * subclasses outside its own package.
	 */
	@Override
	protected void checkSubclass() {
	}
	
	public int getExpreType(){
		String text = this.getText();
		return SequenceCoreUtil.getExpreType(text);
	}
}
