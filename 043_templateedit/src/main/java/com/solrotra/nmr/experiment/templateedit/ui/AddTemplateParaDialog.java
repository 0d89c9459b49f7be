/*
 * Builds a form for a new template parameter from tempeditverify.xml in the global config
 * directory. For each attribute name passed in, it adds a label and a text box or combo, chosen by
 * that attribute's element in the file. Modify listeners copy each widget's value into the
 * ParamInfoBean held by TemplateDataCenter, so the caller reads the result from that shared bean.
 * Changing the type combo presets min and max, and okPressed checks required fields and the
 * numeric range before closing.
 */
package com.solrotra.nmr.experiment.templateedit.ui;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.experiment.templateedit.helper.AttrName;
import com.solrotra.nmr.experiment.templateedit.helper.ParamInfoBean;
import com.solrotra.nmr.experiment.templateedit.helper.TemplateDataCenter;
import com.solrotra.nmr.experiment.templateedit.language.Messages;
import com.solrotra.nmr.experiment.templateedit.util.ModifyTemplateUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class AddTemplateParaDialog extends Dialog {
	private List<String> paraAttrs;
	private ParamInfoBean addPara = null;
	private Combo typeCombo = null;
	
	private Text minText = null;
	private Text maxText = null;
	private Text valueText = null;
	
	/**
	 * The bean belongs to TemplateDataCenter, so clearing its map here also clears what any other
	 * holder of that bean sees; each dialog starts from an empty parameter.
	 */
	protected AddTemplateParaDialog(Shell parentShell, List<String> paraAttrs) {
		super(parentShell);
		this.paraAttrs = paraAttrs;
		addPara = TemplateDataCenter.getInstance().getAddParaBean();
		HashMap<String, String> map = addPara.getAttributesMap();
		map.clear();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite com1 = new Composite(parent, SWT.NONE);
		GridData data = new GridData(SWT.FILL,
				SWT.NONE, true, false);
		com1.setLayoutData(data);
		com1.setLayout(new GridLayout(2, false));
		
		// The file is parsed on every call to createDialogArea.
		String configPath = SystemPathManager.getGlobalConfigPath() + File.separator + "tempeditverify.xml";
		SAXBuilder sbBuilder = new SAXBuilder();
		// do not resolve external entities from the config file
		sbBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sbBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		try {
			doc = sbBuilder.build("file:///" + configPath);
			Element root = doc.getRootElement();
			
			// Each attribute adds two cells, a label and a widget, so rows follow the order of
			// paraAttrs.
			for(final String attr : paraAttrs) {
				// Name, type and value are marked with " *"; okPressed rejects only a missing name
				// or value.
				if(attr.equals(AttrName.name) || attr.equals(AttrName.type)
						|| attr.equals(AttrName.value)) {
					createLabel(com1, SWT.NONE, 100, attr + " *");
				} else {
					createLabel(com1, SWT.NONE, 100, attr);
				}
				
				Element aeElement = root.getChild(attr);
				// Attributes with no element in the config get a plain text box with the same
				// character filter as AddAttrDialog.
				if(aeElement == null) {
					Text txt = createText(com1, SWT.BORDER, 100, "");
					txt.setData(attr);
					txt.addVerifyListener(new VerifyListener() {
						@Override
						public void verifyText(VerifyEvent e) {
							String regexp = "[^\\\\:*?'\"<>|&]*";
							ModifyTemplateUtil.verifyText(e, regexp);
						}
					});
					continue;
				}
				
				// If an element has no widgetype or verify attribute, equals throws a
				// NullPointerException. The catch below handles it, rows after that one are not
				// built, and init still runs.
				String widgettype = aeElement.getAttributeValue("widgetype");
				if(widgettype.equals("text")) {
					String str = "";
					
					Text txt = createText(com1, SWT.BORDER, 100, str);
					// The listeners added by createText and createCombo read this key to know
					// which map entry to write.
					txt.setData(attr);
					
					if(attr.equals(AttrName.min)) {
						minText = txt;
					} else if (attr.equals(AttrName.max)) {
						maxText = txt;
					} else if (attr.equals(AttrName.value)) {
						valueText = txt;
					}
					
					String verify = aeElement.getAttributeValue("verify");
					// Any verify value except "string" limits typing to what
					// ModifyTemplateUtil.verifyFloat accepts.
					if(!verify.equals("string")) {
						txt.addVerifyListener(new VerifyListener() {
							@Override
							public void verifyText(VerifyEvent e) {
								ModifyTemplateUtil.verifyFloat(e);
							}
						});
					}

					if(attr.equals(AttrName.value)) {
						// The type is checked when the event fires, not when the field is built,
						// so this works whatever the row order, as long as a type combo exists.
						txt.addVerifyListener(new VerifyListener() {
							@Override
							public void verifyText(VerifyEvent e) {
								if(typeCombo != null) {
									if(!typeCombo.getText().equals("string"))
										ModifyTemplateUtil.verifyFloat(e);
								}
							}
						});
					}
				} else if (widgettype.equals("combo")) {
					Combo combo = createCombo(com1, SWT.READ_ONLY, 80, "");
					combo.setData(attr);
					if(attr.equals(AttrName.type)) {
						typeCombo = combo;
					}
					String verify = aeElement.getAttributeValue("verify");
					// "boolean" gives true/false, and "enum" splits on commas and trims, so "a, b
					// ,c" becomes a, b, c. Any other value leaves the combo empty.
					if(verify.equals("boolean")) {
						combo.setItems(new String[] {"true", "false"});
					} else if(verify.equals("enum")) {
						String enu = aeElement.getAttributeValue("enum");
						String[] items = enu.split(",");
						for(int k = 0; k < items.length; k++) {
							items[k] = items[k].trim();
						}
						combo.setItems(items);
					}
				}
			}
			
		} catch (Exception e1) {
			// A missing or unparsable file is only printed, and the dialog opens with whatever
			// rows were built.
			e1.printStackTrace();
		}
		// Runs after the loop because it needs typeCombo, minText and maxText to be set.
		init();
		return com1;
	}
	
	private void init() {
		if(typeCombo != null) {
			typeCombo.select(0);
			// Added after select(0), so the first selection does not trigger the min/max presets.
			typeCombo.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					
					if(minText == null || maxText == null)
						return;
					
					// Presets: "real" and "long" give 0 to 10000, "integer" gives 0 to 2147483647,
					// and anything else clears both. setText fires the boxes' own modify
					// listeners, so the bean map changes too, and clearing removes the keys.
					if(typeCombo.getText().equals("real")) {
						minText.setText("0");
						maxText.setText("10000");
					} else if (typeCombo.getText().equals("integer")) {
						minText.setText("0");
						maxText.setText(String.valueOf(Integer.MAX_VALUE));
					} else if (typeCombo.getText().equals("long")) {
						minText.setText("0");
						maxText.setText("10000");
					} else {
						minText.setText("");
						maxText.setText("");
					}
				}
			});
		}
	}
	
	private Label createLabel(Composite parent, int type, int width, String text) {
		final Label label = new Label(parent, type);
		GridData data = new GridData();
		data.widthHint = width;
		data.horizontalIndent = 20;
		label.setLayoutData(data);
		label.setText(text);
		return label;
	}

	private Text createText(Composite parent, int type, int width, String text) {
		final Text txt = new Text(parent, type);
		GridData data = new GridData();
		data.widthHint = width;
		data.horizontalIndent = 20;
		txt.setLayoutData(data);
		txt.setText(text);
		
		txt.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String attr = (String) txt.getData();
				// Empty text removes the key instead of storing "", so an absent entry means the
				// field is blank.
				if(txt.getText() != null && !txt.getText().isEmpty())
					addPara.getAttributesMap().put(attr, txt.getText());
				else
					addPara.removeAttribute(attr);
			}
		});
		return txt;
	}
	
	private Combo createCombo(Composite parent, int type, int width, String text) {
		final Combo combo = new Combo(parent, type);
		GridData data = new GridData();
		data.widthHint = width;
		data.horizontalIndent = 20;
		combo.setLayoutData(data);
		
		combo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String attr = (String) combo.getData();
				if(combo.getText() != null && !combo.getText().isEmpty())
					addPara.getAttributesMap().put(attr, combo.getText());
				else
					addPara.removeAttribute(attr);
			}
		});
		return combo;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.AddTemplateParaDialog_title);
	}

	@Override
	protected void okPressed() {
		// Returning without calling super.okPressed keeps the dialog open so the user can fix the
		// input.
		if(addPara.getName().isEmpty() || addPara.getAttributeValue(AttrName.value).isEmpty()) {
			MessageBox box = new MessageBox(Display.getDefault().getActiveShell(), SWT.OK);
			box.setText(Messages.warningTitle);
			box.setMessage(Messages.AddTemplateParaDialog_completeInfo);
			box.open();
			return;
		}
		
		// The range is checked only when both bounds are filled in; the numbers are read from the
		// widgets rather than from the bean.
		if(!addPara.getAttributeValue(AttrName.min).isEmpty() && !addPara.getAttributeValue(AttrName.max).isEmpty()) { //判断max和min的值和value的值
			double max, min, vv;
			try {
				max = Double.valueOf(maxText.getText());
				min = Double.valueOf(minText.getText());
				vv = Double.valueOf(valueText.getText());
			} catch (NumberFormatException nfe) {
				MessageBox box = new MessageBox(Display.getDefault().getActiveShell(), SWT.OK);
				box.setText(Messages.warningTitle);
				box.setMessage(Messages.AddTemplateParaDialog_valueOutRange);
				box.open();
				return;
			}
			
			// For example, min 5 with max 1 is rejected, and min 0, max 10000 with value 20000
			// fails the range check below. The bounds are inclusive.
			if(max < min) {
				MessageBox box = new MessageBox(Display.getDefault().getActiveShell(), SWT.OK);
				box.setText(Messages.warningTitle);
				box.setMessage(Messages.AddTemplateParaDialog_maxminError);
				box.open();
				return;
				
			} else if (vv < min || vv > max){
				
				MessageBox box = new MessageBox(Display.getDefault().getActiveShell(), SWT.OK);
				box.setText(Messages.warningTitle);
				box.setMessage(Messages.AddTemplateParaDialog_valueOutRange);
				box.open();
				return;
			}
		}
		
		// JFace sets the OK return code and closes; the entered attributes stay in the shared
		// bean.
		super.okPressed();
	}
}
