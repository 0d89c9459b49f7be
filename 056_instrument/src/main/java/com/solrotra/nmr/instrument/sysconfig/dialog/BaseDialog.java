/*
 * Dialog for editing system configuration in two tabs. The Global tab edits the lock nucleus and
 * the lock frequency. okPressed validates both and writes them to NmrGlobal and global.xml. The
 * InsParams tab builds one row per entry of the given parameter map: one text field per array
 * element, or one wide field for a scalar, followed by the parameter's description. Each field
 * filters keystrokes by parameter type and commits on focus loss or Enter through
 * checkAndChangeValue, which range-checks the text and records the result in values. After the
 * dialog closes, the caller reads values and the two update flags.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.GlobalConfigIO;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;
import com.solrotra.nmr.sysparameter.util.SysParamUtil;

import java.io.File;
import java.util.LinkedHashMap;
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
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("unchecked")
public class BaseDialog extends Dialog {
	
	/**
	 * Parameters shown on the InsParams tab, in this map's iteration order. Array edits are stored
	 * with set on the list that each parameter's getValue returns, while scalar edits reach only
	 * the values map.
	 */
	private LinkedHashMap<String,Parameter> params = null;

	//dFreqText
	private Text dFreqText = null;
	
	//是否修改Global系统参数
	private boolean isUpdateGlobal = false;
	
	//是否修改InsParams中的参数
	private boolean isUpdateIns = false;

	private Combo lockNucComb;//加一个component
	/**
	 * Maps each parameter name to its edited string value, filled in createDialogArea in the order
	 * of params. checkAndChangeValue only replaces existing keys, so a name that was never added
	 * here is never recorded.
	 */
	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
	/**
	 * The constructor only stores the map; every widget is built later, when the dialog framework
	 * calls createDialogArea.
	 */
	protected BaseDialog(Shell parentShell, LinkedHashMap<String, Parameter> paramMap) {
		super(parentShell);
		params = paramMap;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// The tab folder sits inside a scrolled composite, so a long parameter list scrolls
		// instead of stretching the dialog.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite comp = new Composite(scrolledComposite, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);layout.marginTop=5;layout.marginLeft=5;layout.marginRight=5;
		layout.horizontalSpacing=5;layout.verticalSpacing=5;
		comp.setLayout(layout);
		comp.getShell().setText(Messages.BaseDialog_base_title0);
		
		TabFolder folder = new TabFolder(comp, SWT.NONE);
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		TabItem tabItem = new TabItem(folder, SWT.NONE);
		tabItem.setText("Global");
		Group group = SysConfigUtil.creatGroup(folder,SWT.NONE,"Global",SysConfigUtil.getGridData(true,1),SysConfigUtil.getLayout(2,false));
		tabItem.setControl(group);
		SysConfigUtil.createLabel(group,"locknucleus",SysConfigUtil.getGridData(false,1),SWT.RIGHT);
		lockNucComb = new Combo(group,SWT.READ_ONLY|SWT.BORDER);
		lockNucComb.setLayoutData(SysConfigUtil.getGridData(true,1));
		// The combo is read-only, so the user can only pick one of these two nuclei.
		lockNucComb.setItems(new String[] { "D", "F19" });
		lockNucComb.setText(NmrGlobal.getInstance().getLockNucleus());
		//bFreq
		SysConfigUtil.createLabel(group,"Lockfrqb",SysConfigUtil.getGridData(false,1),SWT.RIGHT);
		dFreqText = SysConfigUtil.createText(group,SWT.BORDER,String.valueOf(NmrGlobal.getInstance().getLockFreq()),SysConfigUtil.getGridData(true,1));
		dFreqText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// e.text holds only the inserted characters (it is empty on delete), so the check
				// runs per keystroke or paste. Typing 'a' is rejected, while '5' or '.' is
				// accepted; the full text is parsed in okPressed.
				Pattern pattern = Pattern.compile("[.\\d]*");
				Matcher matcher = pattern.matcher(e.text);
				if(matcher.matches()){
					e.doit = true;
				}else{
					e.doit = false;
				}
			}
		});
		
		TabItem tabItemIns = new TabItem(folder, SWT.NONE);
		tabItemIns.setText("InsParams");
		// Each row has eight columns: label (1) plus scalar text (span 4) plus description (span
		// 3). An array with four elements fills the same eight columns with one text per element.
		Group groupIns = SysConfigUtil.creatGroup(folder,SWT.NONE,"InsParams",SysConfigUtil.getGridData(true, 1),SysConfigUtil.getLayout(8,false));
		tabItemIns.setControl(groupIns);
		for (String paramName : params.keySet()) {
			final Parameter param = params.get(paramName);
			SysConfigUtil.createLabel(groupIns,paramName,SysConfigUtil.getGridData(false,1),SWT.RIGHT);
			// Arrays get one text per element, and each text stores its element index with setData
			// so checkAndChangeValue knows which list slot to restore or set.
			if (param.IsArray()) {
				CopyOnWriteArrayList<Object> arrayList = (CopyOnWriteArrayList<Object>) param.getValue();
				if (arrayList.size() > 0)
					for (int j = 0; j < arrayList.size(); j++) {
						Text valueText = SysConfigUtil.createText(groupIns, SWT.BORDER, arrayList.get(j).toString(),
								SysConfigUtil.getGridData(true, 1));
						valueText.setToolTipText(SysParamUtil.getToolTipText(param));
						valueText.setData(j);
						addTextListener(valueText, param, paramName);
					}
			} else {
				final Text valueText = SysConfigUtil.createText(groupIns, SWT.BORDER, param.getStringValue(),
						SysConfigUtil.getGridData(true, 4));
				valueText.setToolTipText(SysParamUtil.getToolTipText(param));
				addTextListener(valueText, param, paramName);
			}
			// Seeds values with the starting string, so a later replace has a key to update.
			values.put(paramName, param.getStringValue());
			Label descText = SysConfigUtil.createLabel(groupIns,null,SysConfigUtil.getGridData(true,3),SWT.LEFT);
			String value = params.get(paramName).getAttribute("description");
			descText.setText("("+value+")");
			// A missing or empty description leaves the label blank instead of showing '()' or
			// '(null)'.
			if(null==value || value.isEmpty())
				descText.setText("");
		}
		scrolledComposite.setContent(comp);
		// The minimum size is the content's natural size, so scrollbars appear once the dialog is
		// smaller than its content.
		scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return comp;
	}

	/**
	 * Wires three listeners to one parameter text: keystroke filtering by type, and commit on
	 * focus loss or Enter through checkAndChangeValue.
	 */
	private void addTextListener(final Text valueText, final Parameter param,final String paramName) {
		valueText.addVerifyListener(new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				// Integer and long fields accept digits only; a minus sign is allowed only when
				// "min" parses as a negative number. A "min" that does not parse leaves the
				// pattern without a minus sign.
				if(param.getType().equals(ParaValueType.INTEGER)||param.getType().equals(ParaValueType.LONG)){
					Pattern pattern = Pattern.compile("[\\d]*");
					
					if (SysConfigUtil.checkAttribute(param,"min"))
						try {
							double min = Double.parseDouble(param.getAttribute("min"));
							if(min<0)
							pattern = Pattern.compile("[-\\d]*");
						} catch (Exception e1) {
						}
					Matcher matcher = pattern.matcher(e.text);

					if (matcher.matches()) {
						e.doit = true;
					} else {
						e.doit = false;
					}
				}else if(param.getType().equals(ParaValueType.REAL)){
					Pattern pattern = Pattern.compile("[.\\d]*");
					
					if (SysConfigUtil.checkAttribute(param,"min"))
					try {
						double min = Double.parseDouble(param.getAttribute("min"));
						if(min<0)
						pattern = Pattern.compile("[-.\\d]*");
					} catch (Exception e1) {
						
					}
					Matcher matcher = pattern.matcher(e.text);	
					if(matcher.matches()){
						e.doit = true;
					}else{
						e.doit = false;
					}
				}
			}
		});
		
		// Leaving the field and pressing Enter both commit, so one edit may be checked twice; a
		// second check with unchanged text gives the same result.
		valueText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				checkAndChangeValue(valueText,param, paramName);
			}
		});

		valueText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					checkAndChangeValue(valueText,param, paramName);
				}
			}
		});
		
	}

	/**
	 * The range check applies only when the parameter has both max and min attributes. Without
	 * them the text is taken as entered and isUpdateIns stays unchanged.
	 */
	protected void checkAndChangeValue(final Text valueText,Parameter param,String paramName) {
			
		if (SysConfigUtil.checkAttribute(param, "max") && SysConfigUtil.checkAttribute(param, "min")) {
			Double max = Double.parseDouble(param.getAttribute("max"));
			Double min = Double.parseDouble(param.getAttribute("min"));
			if (!SysConfigUtil.vertifyParam(valueText.getText(), param.getType(), max, min)) {
				// On a failed range check, the text is reset to the parameter's current value (for
				// arrays, the element at the stored index). A warning is shown and values is left
				// untouched.
				String value = param.getStringValue();
				if (param.IsArray()) {
					CopyOnWriteArrayList<Object> arrayList = (CopyOnWriteArrayList<Object>) param.getValue();
					int index = (Integer) valueText.getData();
					valueText.setText(arrayList.get(index).toString());
				} else
					valueText.setText(value);
				MessageDialog.openWarning(null, "Warning", "The input value of parameter '" + paramName + "' is invalid.");
				return;
			}
			isUpdateIns = true;// 值被修改
		}
		// Array edits convert the text with getParameterValue, store it into the list, and record
		// the whole list as a bracketed string. For example, list 1,2,3 with index 1 changed to 5
		// records '[1,5,3]'.
		if (param.IsArray()) {
			CopyOnWriteArrayList<Object> arrayList = (CopyOnWriteArrayList<Object>) param.getValue();
			int index = (Integer) valueText.getData();
			arrayList.set(index, SysConfigUtil.getParameterValue(valueText.getText(), param));
			StringBuffer sb = new StringBuffer("[");
			for (int i = 0; i < arrayList.size(); i++) {
				if (i == arrayList.size() - 1)
					sb.append(arrayList.get(i));
				else
					sb.append(arrayList.get(i) + ",");
			}
			sb.append("]");
			values.replace(paramName, sb.toString());
		} else {
			// Scalar edits are recorded as the raw text; the Parameter itself is not changed here.
			values.replace(paramName, valueText.getText());
		}
	}

	@Override
	protected int getShellStyle() {
		// Adds the standard trim (title bar, close, resize) and makes the dialog block input to
		// the application's other windows while it is open.
		return super.getShellStyle()|SWT.SHELL_TRIM|SWT.APPLICATION_MODAL;
	}
	
	@Override
	protected void okPressed() {
		// Validation runs before any write. A text such as '1.2.3', which passes the keystroke
		// filter, aborts OK without touching the global settings.
		if(dFreqText.getText()!=null&&!dFreqText.getText().isEmpty()){
			try {
				Double.parseDouble(dFreqText.getText());
			} catch (NumberFormatException e) {
				MessageDialog.openWarning(null, "Warning", "The input value of parameter 'Lockfrqb' is invalid.");
				return;
			}
		}
		//修改lockNucleus
		if(!NmrGlobal.getInstance().getLockNucleus().equals(lockNucComb.getText())){
			File uiGlobalFile = ConfigFileManager.GetSystemGlobalFilePath("global.xml");
			NmrGlobal.getInstance().setLockNucleus(lockNucComb.getText());
			new GlobalConfigIO().modifyXmlFile(uiGlobalFile, "locknucleus", lockNucComb.getText());
			isUpdateGlobal = true;
		}
		
		// A non-empty lock frequency is always written and announced to listeners, even when
		// unchanged; an empty field skips this step.
		if(dFreqText.getText()!=null&&!dFreqText.getText().isEmpty()){
			File uiGlobalFile = ConfigFileManager.GetSystemGlobalFilePath("global.xml");
			NmrGlobal.getInstance().setLockFreq(Double.parseDouble(dFreqText.getText()));
			new GlobalConfigIO().modifyXmlFile(uiGlobalFile, "lockfrqb", dFreqText.getText());
			isUpdateGlobal = true;
			NmrListeners.getInstance().fireUpdateLockFrq();
		}
		// The dialog closes with OK only after both global updates; callers then read getValues,
		// isUpdateGlobal and isUpdateIns.
		super.okPressed();
	}

	public LinkedHashMap<String, String> getValues() {
		return values;
	}

	public boolean isUpdateGlobal() {
		return isUpdateGlobal;
	}

	public boolean isUpdateIns() {
		return isUpdateIns;
	}
	
}
