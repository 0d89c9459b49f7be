/*
 * Builds a scrollable form of editable property values, with one group per section and one row per
 * property. Every value is first copied into a map under the key "section_param", so "Net" and
 * "port" give "Net_port". A field writes its text back into that map when it loses focus or Enter
 * is pressed, and getValues exposes the map after the dialog closes.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.consolecomm.conf.NMRProperties;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CommunicationDialog extends Dialog {
	/**
	 * Insertion-ordered, so the groups appear in the order the caller supplied.
	 */
	private LinkedHashMap<String, NMRProperties> sections = null;
	/**
	 * Holds every property keyed by section and parameter; edits replace entries in place, and no
	 * keys are added after the form is built.
	 */
	private HashMap<String, String> values = new HashMap<String, String>();

	public CommunicationDialog(Shell parentShell, LinkedHashMap<String, NMRProperties> section) {
		super(parentShell);
		this.sections = section;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent,
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite comp = new Composite(scrolledComposite, 4);
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		comp.setLayout(layout);

		for (final String groupName : sections.keySet()) {
			Group rtgroup = new Group(comp, SWT.NONE);
			rtgroup.setText(groupName);
			rtgroup.setLayoutData(new GridData(GridData.FILL_BOTH));
			// Four equal columns per row: a one-column name label, a two-column field and a
			// one-column empty label.
			GridLayout gropLayout = new GridLayout(4, true);
			gropLayout.marginHeight = 5;
			gropLayout.marginWidth = 5;
			gropLayout.horizontalSpacing = 10;
			gropLayout.verticalSpacing = 10;

			rtgroup.setLayout(gropLayout);

			NMRProperties properties = sections.get(groupName);
			for (final String param : properties.keySet()) {
				Label label = new Label(rtgroup, SWT.NONE);
				label.setText(param);
				label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));

				final Text text = new Text(rtgroup, SWT.BORDER);
				text.setText(properties.get(param));
				text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
				// Seeding the key here lets the later replace calls succeed, because replace
				// changes only keys already present.
				values.put(groupName + "_" + param, properties.get(param));

				// 获取变化的值
				text.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent e) {
						// Edits reach the map only when focus leaves or Enter is pressed, and not
						// on each keystroke.
						values.replace(groupName + "_" + param, text.getText());
					}
				});

				text.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						// 回车时获取最新数据
						if(e.keyCode == SWT.CR){
							values.replace(groupName + "_" + param, text.getText());
						}
					}
				});

				Label desLabel = new Label(rtgroup, SWT.NONE);
				desLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
				desLabel.setText("");

			}
		}

		// The minimum size is computed after all groups are added, so the scroll bars appear once
		// the shell is smaller than the full form.
		scrolledComposite.setContent(comp);
		scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		return comp;
	}

	@Override
	protected void okPressed() {
		// Passes the map that is already held, so the stored map keeps all values recorded from
		// the fields.
		setValues(values);
		super.okPressed();
	}


	public HashMap<String, String> getValues() {
		return values;
	}

	public void setValues(HashMap<String, String> values) {
		this.values = values;
	}

	@Override
	protected int getShellStyle() {
		// Adds a resizable title bar and blocks input to the rest of the application while the
		// dialog is open.
		return super.getShellStyle() | SWT.SHELL_TRIM | SWT.APPLICATION_MODAL;
	}
}
