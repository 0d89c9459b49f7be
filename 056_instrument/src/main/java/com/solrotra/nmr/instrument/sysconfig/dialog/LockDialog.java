/*
 * Edits the "autoLock" group from a map of group name to parameter map, shown as one tab with a
 * row per parameter: name, editor and description. Text boxes filter typed characters by type,
 * then on Enter or focus loss range-check the text. Accepted text is written to values, and array
 * elements also go into the parameter's list. Fields that fail the check are tracked in
 * invalidTexts, which blocks OK. Callers read the resulting name-to-text map with getValues.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;
import com.solrotra.nmr.sysparameter.util.SysParamUtil;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class LockDialog extends Dialog{

	/**
	 * Keyed by group name, and only the "autoLock" entry is used. Without that entry the dialog
	 * shows an empty tab folder.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, Parameter>> params = null; 
	/**
	 * Text fields whose latest range check failed.
	 */
	private Set<Text> invalidTexts = new HashSet<>();
	/**
	 * Holds the current text of every shown parameter, seeded with its string value when the row
	 * is built. Edits only replace existing keys.
	 */
	private LinkedHashMap<String, String> values = new LinkedHashMap<>();
	
	/**
	 * The constructor is protected, so only subclasses or classes in this package can create the
	 * dialog.
	 */
	protected LockDialog(Shell parentShell,
			LinkedHashMap<String, LinkedHashMap<String, Parameter>> params) {
		super(parentShell);
		this.params = params;
	}
	
	protected Control createDialogArea(Composite parent) {
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent,
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite comp = new Composite(scrolledComposite, SWT.FILL);
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		comp.setLayout(layout);
		comp.getShell().setText("Lock"); //$NON-NLS-1$
		
		TabFolder folder = new TabFolder(comp, SWT.NONE);
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,1,1));
		
		final String name = "autoLock"; //$NON-NLS-1$
		if (params.containsKey(name)) {
			TabItem tabItem = new TabItem (folder, SWT.NONE);
			tabItem.setText(name);
			
			Group autoGroup = SysConfigUtil.creatGroup(folder, SWT.NONE, 
					name, SysConfigUtil.getGridData(true, 1), SysConfigUtil.getLayout(8, false));
			tabItem.setControl(autoGroup);
			
			Map<String, Parameter> paramMap = params.get(name);
			for (String paramName:paramMap.keySet()) {
				final Parameter param = paramMap.get(paramName);
				SysConfigUtil.createLabel(
						autoGroup, paramName, SysConfigUtil.getGridData(false, 1), SWT.CENTER);
				
				if (param.IsArray()) {
					CopyOnWriteArrayList<?> arrayList = (CopyOnWriteArrayList<?>) param.getValue();
					if (arrayList.size() > 0) {
						for (int j = 0; j < arrayList.size(); j++) {
							final Text valueText = SysConfigUtil.createText(
									autoGroup, SWT.BORDER, arrayList.get(j)
									.toString(), SysConfigUtil.getGridData(true, 1));
							valueText.setToolTipText(SysParamUtil.getToolTipText(param));
							valueText.setData(j); // for array parameter, record the current array index
							addTextListener(valueText, param, paramName);
						}
					}
				} else {
					final Text valueText = SysConfigUtil.createText(
							autoGroup, SWT.BORDER, param.getStringValue(),
							SysConfigUtil.getGridData(true, 4));
					valueText.setToolTipText(SysParamUtil.getToolTipText(param));
					addTextListener(valueText, param, paramName);
					valueText.setToolTipText(SysParamUtil.getToolTipText(param));
				}
				// Seeding here lets values.replace in checkAndChangeValue find the key; a name
				// never put here would never be recorded.
				values.put(paramName, param.getStringValue());
				
				final Label descText = SysConfigUtil.createLabel(autoGroup, null,SysConfigUtil.getGridData(true, 3),SWT.LEFT);
				String value = param.getAttribute("description");//$NON-NLS-1$
				// A description such as "ppm" shows as "(ppm)", and a missing or empty one leaves
				// the label blank.
				descText.setText("(" + value + ")");
				if(value == null || value.isEmpty()) descText.setText("");
			}
		}
		
		scrolledComposite.setContent(comp);
		scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return comp;
	}
	
	private void addTextListener(final Text valueText, final Parameter param,
			final String paramName) {
		// keyboard typing
		valueText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// Only INTEGER and REAL are filtered here. A min attribute that does not parse as
				// a number (an int for INTEGER) is ignored, which keeps the minus sign blocked.
				if (param.getType().equals(ParaValueType.INTEGER)) {
					// Matched against e.text, the inserted text only, so deletions pass. With min
					// -5 the pattern also allows '-', and with min 0 it does not. LONG values are
					// not filtered here.
					Pattern pattern = Pattern.compile("[\\d]*");
					if (SysConfigUtil.checkAttribute(param, "min")) {
						try{
						int min = Integer.parseInt(param.getAttribute("min"));
						if (min < 0) {
							pattern = Pattern.compile("[-\\d]*");
						}
						}catch(Exception e1){}
					}
					Matcher matcher = pattern.matcher(e.text);
					if (matcher.matches()) {
						e.doit = true;
					} else {
						e.doit = false;
					}
				} else if (param.getType().equals(ParaValueType.REAL)) {
					// REAL adds '.' and parses min as a double, so a min of -0.5 enables '-'.
					Pattern pattern = Pattern.compile("[.\\d]*");
					if (SysConfigUtil.checkAttribute(param, "min")) {
						try{
						double min = Double.parseDouble(param.getAttribute("min"));
						if (min < 0) {
							pattern = Pattern.compile("[-.\\d]*");
						}
						}catch(Exception e1){}
					}
					Matcher matcher = pattern.matcher(e.text);
					if (matcher.matches()) {
						e.doit = true;
					} else {
						e.doit = false;
					}
				}
			}
		});
		// focusLost
		valueText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				checkAndChangeValue(valueText, param, paramName);
			}
		});
		// add KeyListener for text
		valueText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					checkAndChangeValue(valueText, param, paramName);
				}
			}
		});
	}
	
	/**
	 * Out-of-range text is logged, left in the field, kept out of values, and adds the field to
	 * invalidTexts until an in-range commit removes it. Without both min and max, no check is made
	 * and the set is left as it was.
	 */
	protected void checkAndChangeValue(final Text valueText,
			final Parameter param, final String paramName) {
		// check boundary
		if (SysConfigUtil.checkAttribute(param, "max")
				&& SysConfigUtil.checkAttribute(param, "min")) {
			Double max = Double.parseDouble(param.getAttribute("max"));
			Double min = Double.parseDouble(param.getAttribute("min"));
			// With min 0 and max 100, typing 150 logs the error and marks the field. Correcting it
			// to 50 and pressing Enter clears the mark and records "50".
			if (!SysConfigUtil.vertifyParam(valueText.getText(),
					param.getType(), max, min)) {
				NMRLog.error(NLS.bind(Messages.AutomationDialog_log_invalid_check_maxormin, paramName));
				invalidTexts.add(valueText);
				return;
			}
			valueText.setText(valueText.getText());
			invalidTexts.remove(valueText);
		}
		if (param.IsArray()) {
			CopyOnWriteArrayList<Object> arrayList = (CopyOnWriteArrayList<Object>) param.getValue();
			// The index stored when the box was built selects the list slot. The text is converted
			// by SysConfigUtil.getParameterValue before it is stored.
			int index = (int) valueText.getData();
			arrayList.set(index,SysConfigUtil.getParameterValue(valueText.getText(), param));
			//update values
			StringBuffer sb = new StringBuffer("[");
			// Elements are joined without spaces: 1, 2 and 3 give "[1,2,3]".
			for (int i = 0; i < arrayList.size(); i++) {
				if (i == arrayList.size() - 1) {
					sb.append(arrayList.get(i));
				} else {
					sb.append(arrayList.get(i) + ",");
				}
			}
			sb.append("]");
			
			// The whole array text replaces the entry, so values never holds a single element.
			values.replace(paramName, sb.toString());
		} else {
			// update values
			values.replace(paramName, valueText.getText());
		}
	}
	
	@Override
	protected int getShellStyle() {
		// Adds resize, maximize, minimize and close to the base style, and makes the dialog
		// application-modal with a title bar.
		int style = super.getShellStyle();
		style = style | SWT.RESIZE | SWT.MAX | SWT.MIN | SWT.CLOSE;
		
		return style | SWT.TITLE | SWT.APPLICATION_MODAL;
	}

	protected void okPressed() {
		// OK does nothing while a field's latest range check failed. The failure is only logged,
		// so the dialog stays open with no message.
		if (!invalidTexts.isEmpty())
			return;
		setValues(values);
		super.okPressed();
	}
	/**
	 * Returns the live map: every shown parameter with its last accepted text, changed or not.
	 */
	public LinkedHashMap<String, String> getValues() {
		return values;
	}

	/**
	 * Replaces the map that getValues returns and that later edits update.
	 */
	public void setValues(LinkedHashMap<String, String> values) {
		this.values = values;
	}
}
