/*
 * Static helpers that build SWT widgets and position shells. Each add method creates one child of
 * the given Composite, applies its text and layout data, and returns it. The shorter overloads
 * fill in a horizontally filling GridData or a default style and pass the call on to the fullest
 * overload. setCenter reads the shell's current size, so it must be called after the shell has
 * been sized.
 */
package com.solrotra.nmr.process.common.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SWTUtils {

	public static void setCenter(Shell shell) {
		Rectangle rtg = shell.getMonitor().getClientArea();
		int width = rtg.width;
		int height = rtg.height;
		int x = shell.getSize().x;
		int y = shell.getSize().y;
		// Offsets are taken from the client area's own origin, so the shell lands on its monitor.
		// For example, a 1920x1080 area at (0,0) and a 400x300 shell gives (760, 390). A shell
		// larger than the area gets a negative offset.
		Point p = new Point(rtg.x + (width - x) / 2, rtg.y + (height - y) / 2);// 将中间点平移一个dialog的"半宽"与"半高".
		shell.setLocation(p);
	}

	public static Label addLabel(Composite parent, String text) {
		// The default GridData fills its cell and takes extra horizontal space but not vertical
		// space.
		return addLabel(parent, text,new GridData(SWT.FILL,SWT.FILL,true,false));
	}
	
	public static Label addLabel(Composite parent, String text, Object layoutData) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setLayoutData(layoutData);
		return label;
	}

	public static Text addText(Composite parent, String txt) {
		return addText(parent, txt, new GridData(SWT.FILL,SWT.FILL,true,false));
	}
	
	public static Text addText(Composite parent, String txt, Object layoutData) {
		return addText(parent, txt, layoutData,SWT.BORDER);
	}
	
	public static Text addMultiText(Composite parent, String txt, Object layoutData) {
		return addText(parent, txt, layoutData,SWT.MULTI|SWT.BORDER);
	}
	
	/**
	 * The style decides whether the field is single or multi line and whether it has a border.
	 */
	public static Text addText(Composite parent, String txt, Object layoutData,int style) {
		Text text = new Text(parent, style);
		text.setLayoutData(layoutData);
		text.setText(txt);
		return text;
	}

	public static Button addButton(Composite parent, String text,Object layoutData) {
		return addButton(parent, text, layoutData,SWT.PUSH);
	}
	
	public static Button addButton(Composite parent, String text,Object layoutData,int style) {
		Button btn = new Button(parent, style);
		btn.setText(text);
		btn.setLayoutData(layoutData);
		return btn;
	}
	
	public static Button addButton(Composite parent,String text,Object layoutData,Image image) {
		// A null image leaves the button text-only.
		Button btn = addButton(parent, text, layoutData, SWT.PUSH);
		if (image!=null) btn.setImage(image);
		return btn;
	}

	public static Combo addCombo(Composite parent, String[] items, Object layoutData) {
		Combo combo = new Combo(parent, SWT.READ_ONLY);
		combo.setItems(items);
		combo.setLayoutData(layoutData);
		// With at least one item, the first is preselected so the read-only combo does not start
		// blank; an empty array leaves nothing selected.
		if (items.length > 0) combo.select(0);
		return combo;
	}

	public static void addLine(Composite bar,int columns) {
		// The separator spans columns grid cells, so it crosses the whole row when columns equals
		// the parent GridLayout's column count.
		new Label(bar, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(
				SWT.FILL, SWT.FILL, true, false, columns, 1));
	}
}
