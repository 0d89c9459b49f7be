/*
 * Shows every instrument parameter from InstParamManager in a scrollable grid, one row per
 * parameter: the name, an editor, and its description. Booleans get a true/false combo, arrays get
 * one text box per element, and other types get one text box. Text boxes filter keystrokes by
 * type. On Enter or focus loss they check min/max, write accepted array elements back into the
 * parameter's list, and record changed values as strings in paramUpdateMap. Callers read that map
 * through getParamUpdateMap once the dialog closes.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.consolecfg.InstParamManager;
import com.solrotra.nmr.consolecomm.parameter.ParaValueType;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.parameters.util.SysParamUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class InstParamsDialog extends Dialog {
	private Logger logger = LoggerFactory.getLogger(InstParamsDialog.class);
	/**
	 * Replaced in the constructor by InstParamManager's map, so rows appear in that map's
	 * iteration order.
	 */
	private Map<String, Parameter> instParamMap = new LinkedHashMap<>();
	// user updated parameters
	private LinkedHashMap<String, String> paramUpdateMap = new LinkedHashMap<>();

	public InstParamsDialog(Shell parentShell) {
		super(parentShell);
		instParamMap = InstParamManager.getInstance().getInstParaMap();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent,
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite comp = new Composite(scrolledComposite, SWT.NONE);
		// A scalar row uses 8 columns: 1 for the name, 4 for the editor and 3 for the description.
		// Q2 consoles narrow the editor to 3 columns, giving 7.
		int numColumns = 8;
		if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			numColumns = 7;
		}
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		comp.setLayout(layout);
		comp.getShell().setText("Instrument parameters"); //$NON-NLS-1$
		for (String paramName : instParamMap.keySet()) {
			final Parameter param = instParamMap.get(paramName);
			SWTUtil.createLabel(comp, paramName, SWTUtil.getGridData(1));
			if (param.IsArray()) {
				@SuppressWarnings("unchecked")
				final CopyOnWriteArrayList<Object> arrayList = (CopyOnWriteArrayList<Object>) param.getValue();
				// An array of n elements takes 1 + n + 3 cells, so with 8 columns a 4-element
				// array fills exactly one row. An empty array yields only the name and description
				// cells.
				if (arrayList.size() > 0) {
					for (int j = 0; j < arrayList.size(); j++) {
						final Text valueText = SWTUtil.createText(comp, SWT.BORDER,
								arrayList.get(j).toString(), SWTUtil.getGridData(1));
						// The element index is stored on the widget so checkAndChangeValue knows
						// which list slot this box edits.
						valueText.setData(j);
						valueText.setToolTipText(SysParamUtil.getToolTipText(param));
						addTextListener(valueText, param, paramName);
					}
				}
			} else {
				int horizontalSpan = 4;
				// Q2
				if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
					horizontalSpan = 3;
				}
				// if data type is "bool" using combobox
				if (param.getType() == ParaValueType.BOOL) {
					String[] items = new String[] { "true", "false" }; //$NON-NLS-1$ //$NON-NLS-2$
					final Combo cb = SWTUtil.createCombo(comp, SWT.READ_ONLY,
							items, SWTUtil.getGridData(horizontalSpan));
					// This is set before the listener is attached, so showing the current value
					// records nothing.
					cb.setText(param.getStringValue());
					cb.addModifyListener(new ModifyListener() {
						@Override
						public void modifyText(ModifyEvent e) {
							// Every selection is recorded without a range check, including one
							// that returns to the original value.
							paramUpdateMap.put(paramName, cb.getText());
						}
					});
				} else {
					final Text valueText = SWTUtil.createText(comp, SWT.BORDER,
							param.getStringValue(), SWTUtil.getGridData(horizontalSpan));
					valueText.setToolTipText(SysParamUtil.getToolTipText(param));
					addTextListener(valueText, param, paramName);
				}
			}
			final Label descText = SWTUtil.createLabel(comp, null,
					SWTUtil.getGridData(3));
			// Without a "description" attribute the label stays empty but still fills its 3
			// columns.
			String value = instParamMap.get(paramName).getAttributes().get("description");//$NON-NLS-1$
			if(value != null) descText.setText(value);
		}
		scrolledComposite.setContent(comp);
		// The minimum size is the grid's preferred size, so scroll bars appear once the dialog is
		// smaller than the whole grid.
		scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return comp;
	}

	/**
	 * Null arguments are logged and leave the box without listeners. Focus loss and Enter both run
	 * checkAndChangeValue.
	 */
	private void addTextListener(final Text valueText, final Parameter param, final String paramName){
		if (valueText == null ) {
			logger.error("text is null"); //$NON-NLS-1$
			return;
		}
		if (param == null ) {
			logger.error("param is null"); //$NON-NLS-1$
			return;
		}
		// add listener for valueText
		valueText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// e.text holds only the inserted text, so deletions (empty text) always pass. Only
				// digits are allowed, plus '-' when "min" is negative: with min -10, "-5" can be
				// typed, and with min 0 the '-' is rejected. Types other than INTEGER, LONG and
				// REAL are not filtered.
				if (ParaValueType.INTEGER.equals(param.getType())
						|| ParaValueType.LONG.equals(param.getType())) {
					
					Pattern pattern = Pattern.compile("[\\d]*");//$NON-NLS-1$
					if (SysParamUtil.checkAttributes(param, "min")) { //$NON-NLS-1$
						double min = Double.parseDouble(param
								.getAttributes().get("min")); //$NON-NLS-1$
						if (min < 0) {
							pattern = Pattern.compile("[-\\d]*");//$NON-NLS-1$
						}
					}
					Matcher matcher = pattern.matcher(e.text);
					if (matcher.matches()) {
						e.doit = true;
					} else {
						e.doit = false;
					}
				} else if (ParaValueType.REAL.equals(param.getType())) {
					// REAL uses the same rule with '.' added to the allowed characters.
					Pattern pattern = Pattern.compile("[.\\d]*");//$NON-NLS-1$
					if (SysParamUtil.checkAttributes(param, "min")) { //$NON-NLS-1$
						double min = Double.parseDouble(param
								.getAttributes().get("min")); //$NON-NLS-1$
						if (min < 0) {
							pattern = Pattern.compile("[-.\\d]*");//$NON-NLS-1$
						}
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

		valueText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				checkAndChangeValue(valueText, param, paramName);
			}
		});

		valueText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					checkAndChangeValue(valueText, param, paramName);
				}
			}
		});
	}
	/**
	 * It runs on every focus loss and every Enter, so one edit can run it twice. The repeat writes
	 * the same element and map entry again.
	 */
	private void checkAndChangeValue(Text valueText, Parameter param, String paramName){
		if (valueText == null) {
			logger.error("text is null"); //$NON-NLS-1$
			return;
		}
		if (param == null) {
			logger.error("param is null"); //$NON-NLS-1$
			return;
		}
		// Captured before the list is written, so for arrays it holds the old contents and serves
		// as the baseline for the change test below.
		String value = param.getStringValue();
		// The range check runs only when both "min" and "max" exist. With either one missing, the
		// text is accepted as is.
		if (SysParamUtil.checkAttributes(param, "min")
				&& SysParamUtil.checkAttributes(param, "max")) {
			Double max = Double.parseDouble(param.getAttributes()
					.get("max"));
			Double min = Double.parseDouble(param.getAttributes()
					.get("min"));
			// A rejected value restores the stored text (the array element at this index, or the
			// parameter's string value), shows a warning and records nothing.
			if (!SysParamUtil.vertifyParam(valueText.getText(),
					param.getType(), max, min)) {
				if (param.IsArray()) {
					@SuppressWarnings("unchecked")
					final CopyOnWriteArrayList<Object> arrayList = (CopyOnWriteArrayList<Object>) param.getValue();
					int index = (int) valueText.getData();
					valueText.setText(arrayList.get(index).toString());
				} else {
					valueText.setText(value);
				}
				MessageDialog.openWarning(null, "Warning",
						"The input value of parameter '" + paramName + "' is invalid.");
				return;
			}
		}
		if (param.IsArray()) {
			@SuppressWarnings("unchecked")
			final CopyOnWriteArrayList<Object> arrayList = (CopyOnWriteArrayList<Object>) param.getValue();
			int index = (int) valueText.getData();
			// The text is converted with SysParamUtil.getParameterValue and written into the list
			// from param.getValue() at this box's index.
			arrayList.set(index,
					SysParamUtil.getParameterValue(valueText.getText(), param));
			// save into paramUpdateMap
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
			// An entry is recorded only when the joined text differs from the string value
			// captured above.
			if (!value.equals(sb.toString())) {
				paramUpdateMap.put(paramName, sb.toString());
			}
		} else {
			// save into paramUpdateMap
			if (!value.equals(valueText.getText())) {
				paramUpdateMap.put(paramName, valueText.getText());
			}
		}
	}
	
	/**
	 * Returns the live map, which is empty if nothing was changed.
	 */
	public LinkedHashMap<String, String> getParamUpdateMap(){
		return paramUpdateMap;
	}
}
