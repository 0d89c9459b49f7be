/*
 * Computes a CCF value from a concentration, the summed integral handed in by the caller and a
 * count of H, and edits a library of CCF parameter sets. createDialogArea builds the parameter
 * group, the CCF row and the library table, then init() fills defaults from the active workspace
 * and attaches listeners. ccfList is a working copy whose order matches the table rows, so add and
 * delete rebuild the table from it. Edits reach QuantifyParamsManager and are saved only when OK
 * is pressed; cancelling discards them. "+" needs a computed CCF, so Calculate must run first.
 */
package com.solrotra.nmr.qnmr.quantify.dialog;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.qnmr.quantify.entity.CCFParam;
import com.solrotra.nmr.qnmr.quantify.language.Messages;
import com.solrotra.nmr.qnmr.quantify.manager.QuantifyParamsManager;
import com.solrotra.nmr.qnmr.quantify.utils.IOUtil;
import com.solrotra.nmr.qnmr.quantify.utils.RcpUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ExternalSettingDialog extends Dialog {
	private Text nameText = null;
	private Text ccfText = null;
	private Spinner hsSpinner = null;
	private Text moleText = null;
	/**
	 * The integral A passed to the constructor. It is shown read-only and used as the numerator's
	 * divisor in calculateCCf.
	 */
	private double sumIntegralvalue = 0;

	private Text nsText = null;
	private Text gainText = null;
	private Text pulseseqText = null;
	private Text pulseAngleText = null;
	private Button calculateBtn = null;
	private Button addBtn = null;
	private Button deleteBtn = null;
	private Table ccfLibraryTable = null;
	/**
	 * Working list of library entries. Entry i is shown in table row i, and the delete and
	 * double-click handlers rely on that index match.
	 */
	private List<CCFParam> ccfList = new ArrayList<CCFParam>();

	public ExternalSettingDialog(Shell parentShell, double integralvalue) {
		super(parentShell);
		this.sumIntegralvalue = integralvalue;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.Dialog_Edit_CCF);
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 20;
		gridLayout.verticalSpacing = 10;
		composite.setLayout(gridLayout);

		// The three areas must exist before init(), because init skips wiring for any widget field
		// that is still null.
		createParamtersArea(composite);
		createCCFControlArea(composite);
		createCCFLibTable(composite);
		init();
		return composite;
	}

	/**
	 * 展示参数设置检区域
	 * 
	 * @param composite
	 */
	private void createParamtersArea(final Composite composite) {
		final Group group = SWTUtil.createGroup(composite, SWT.NONE, Messages.Dialog_Parameters, SWTUtil.getGridData(1),
				new GridLayout(4, true));
		SWTUtil.createLabel(group, Messages.Dialog_NS, SWTUtil.getGridData(1));
		nsText = SWTUtil.createText(group, SWT.BORDER, null, SWTUtil.getGridData(1));
		SWTUtil.createLabel(group, Messages.Dialog_Integral, SWTUtil.getGridData(1));
		// The integral field is not kept in a field because it is display only, for example
		// "1250.0".
		SWTUtil.createText(group, SWT.BORDER | SWT.READ_ONLY, sumIntegralvalue + "", SWTUtil.getGridData(1));
		SWTUtil.createLabel(group, Messages.Dialog_Gain, SWTUtil.getGridData(1));
		gainText = SWTUtil.createText(group, SWT.BORDER, null, SWTUtil.getGridData(1));
		SWTUtil.createLabel(group, Messages.Dialog_H_Number, SWTUtil.getGridData(1));
		hsSpinner = SWTUtil.createSpinner(group, SWT.BORDER, 1, SWTUtil.getGridData(1));
		SWTUtil.createLabel(group, Messages.Dialog_Pulse, SWTUtil.getGridData(1));
		pulseseqText = SWTUtil.createText(group, SWT.BORDER, null, SWTUtil.getGridData(1));
		SWTUtil.createLabel(group, Messages.Dialog_Concentration, SWTUtil.getGridData(1));
		moleText = SWTUtil.createText(group, SWT.BORDER, null, SWTUtil.getGridData(1));
		SWTUtil.createLabel(group, Messages.Dialog_PulseAngle, SWTUtil.getGridData(1));
		// Angle starts at 30 here, and initParametersControl sets the same default again through
		// SWTUtil.
		pulseAngleText = SWTUtil.createText(group, SWT.BORDER, "30", SWTUtil.getGridData(1));
		SWTUtil.createLabel(group, Messages.Dialog_Name, SWTUtil.getGridData(1));
		nameText = SWTUtil.createText(group, SWT.BORDER, null, SWTUtil.getGridData(1));
	}

	/**
	 * 展示CCF计算检区域
	 * 
	 * @param parent
	 */
	private void createCCFControlArea(final Composite parent) {
		final Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(SWTUtil.getGridData(1));
		// The row has ten equal columns: the label takes 3, the CCF text takes 4, and each of the
		// three buttons takes 1.
		comp.setLayout(new GridLayout(10, true));
		SWTUtil.createLabel(comp, Messages.Dialog_CCF, SWTUtil.getGridData(3));
		ccfText = SWTUtil.createText(comp, SWT.BORDER | SWT.READ_ONLY, null, SWTUtil.getGridData(4));
		calculateBtn = SWTUtil.creatButton(comp, Messages.Dialog_Calculate, SWTUtil.getGridData(1));
		addBtn = SWTUtil.creatButton(comp, "+", SWTUtil.getGridData(1));
		deleteBtn = SWTUtil.creatButton(comp, "-", SWTUtil.getGridData(1));
	}

	/**
	 * 展示CCF库列表
	 */
	private void createCCFLibTable(final Composite parent) {
		// FULL_SELECTION selects whole rows, so getSelectionIndex in the delete handler yields the
		// ccfList index.
		ccfLibraryTable = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
		ccfLibraryTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		ccfLibraryTable.setLinesVisible(true);
		ccfLibraryTable.setHeaderVisible(true);
		// Six columns are defined: name, CCF, NS, gain, pulse and angle. The double-click editor
		// scans all six and identifies the clicked column by this header text.
		TableColumn name = new TableColumn(ccfLibraryTable, SWT.CENTER);
		name.setText(Messages.Dialog_Name);
		name.setWidth(80);
		TableColumn ccf = new TableColumn(ccfLibraryTable, SWT.CENTER);
		ccf.setText(Messages.Dialog_CCF);
		ccf.setWidth(170);
		TableColumn ns = new TableColumn(ccfLibraryTable, SWT.CENTER);
		ns.setText(Messages.Dialog_NS);
		ns.setWidth(60);
		TableColumn gain = new TableColumn(ccfLibraryTable, SWT.CENTER);
		gain.setText(Messages.Dialog_Gain);
		gain.setWidth(60);
		TableColumn pulse = new TableColumn(ccfLibraryTable, SWT.CENTER);
		pulse.setText(Messages.Dialog_Pulse);
		pulse.setWidth(100);
		TableColumn angle = new TableColumn(ccfLibraryTable, SWT.CENTER);
		angle.setText(Messages.Dialog_PulseAngle);
		angle.setWidth(90);
	}

	/**
	 * refresh CCF table
	 */
	protected void refreshCCFTable() {
		// Disposes every row and re-creates one per ccfList entry, in order, so row indexes keep
		// matching list indexes after an add or remove.
		if (ccfLibraryTable != null) {
			for (TableItem item : ccfLibraryTable.getItems()) {
				item.dispose();
			}
			for (CCFParam param : ccfList) {
				TableItem dataItem = new TableItem(ccfLibraryTable, SWT.NONE);
				dataItem.setText(param.getTableItemFormat());
			}
		}
	}

	private void init() {
		initParametersControl();
		initCCFControl();
		initCCFLibTable();
	}

	private void initParametersControl() {
		// Reads ns, gain and pulseseq from the workspace's acquisition STATUS parameters. They
		// share one try block, so a failure on one lookup leaves it and every later value at 0,
		// 0.0 or "".
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		int ns = 0;
		double gain = 0;
		String pulseseq = "";
		try {
			ns = workSpace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "ns").getIntValue();
			gain = workSpace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "gain")
					.getDoubleValue();
			pulseseq = workSpace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "pulseseq")
					.getStringValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (nsText != null) {
			nsText.addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());
			// The workspace value becomes the field's default text, for example ns 16 shows as
			// "16".
			SWTUtil.addTextModifyDefaultValue(nsText, String.valueOf(ns));
		}
		if (gainText != null) {
			gainText.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
			SWTUtil.addTextModifyDefaultValue(gainText, String.valueOf(gain));
		}
		if (pulseseqText != null) {
			pulseseqText.addVerifyListener(VerifyListenerUtils.getNameVerifyListener());
			SWTUtil.addTextModifyDefaultValue(pulseseqText, pulseseq);
		}
		if (hsSpinner != null) {
			// The spinner limits are set here, and calculateCCf divides by its selection.
			SWTUtil.settingSpinnerAttr(hsSpinner, 1, 999, 1);
		}
		// Concentration gets no default value; calculateCCf reports an error while it is empty.
		if (moleText != null) {
			moleText.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		}
		if (pulseAngleText != null) {
			pulseAngleText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
			SWTUtil.addTextModifyDefaultValue(pulseAngleText, String.valueOf(30));
		}
		// Characters refused in a library name. The listener cancels any insertion whose text
		// contains one of them, so a pasted string with one such character is rejected whole.
		final String[] charsArr = { "\\", "/", "?", ":", "\"", "*", "<", ">", "|", "&" };
		if (nameText != null) {
			nameText.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					String value = e.text;
					for (String chars : charsArr) {
						if (value.contains(chars)) {
							e.doit = false;
						}
					}
				}
			});
		}
	}

	private void initCCFControl() {
		if (calculateBtn != null) {
			calculateBtn.setToolTipText(Messages.Dialog_Calculate);
			calculateBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					calculateCCf();
				}
			});
		}
		if (addBtn != null) {
			addBtn.setToolTipText(Messages.Dialog_AddCCF);
			addBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					// Checks run in a fixed order: the name must be non-empty after trimming, then
					// it must not exactly equal an existing entry's name, then a CCF must already
					// be computed.
					String name = nameText.getText().trim();
					if (name.isEmpty()) {
						MessageDialog.openError(RcpUtils.getShell(), Messages.Dialog_Error,
								NLS.bind(Messages.Dialog_Error_NotEmpty, Messages.Dialog_Name));
						return;
					}
					if (!ccfList.isEmpty()) {
						for (CCFParam param : ccfList) {
							if (name.equals(param.getName())) {
								MessageDialog.openError(RcpUtils.getShell(), Messages.Dialog_Error,
										Messages.Dialog_Error_NameNotBeDuplicate);
								return;
							}
						}
					}
					if (ccfText.getText().trim().isEmpty()) {
						MessageDialog.openError(RcpUtils.getShell(), Messages.Dialog_Error,
								NLS.bind(Messages.Dialog_Error_NotEmpty, Messages.Dialog_CCF));
						return;
					}
					// The CCF is whatever the last Calculate left in ccfText, while NS, gain,
					// pulse and angle are read from their fields at the moment of the click.
					double ccf = Double.valueOf(ccfText.getText());
					int ns = Integer.valueOf(nsText.getText());
					double gain = Double.valueOf(gainText.getText());
					String pulseseq = pulseseqText.getText();
					float phaseAngle = Float.valueOf(pulseAngleText.getText());
					CCFParam param = new CCFParam(name, ccf, ns, gain, pulseseq, phaseAngle);
					ccfList.add(param);
					refreshCCFTable();
				}
			});
		}
		if (deleteBtn != null) {
			deleteBtn.setToolTipText(Messages.Dialog_DeleteCCF);
			deleteBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent e) {
					// The index is -1 when no row is selected. Otherwise it indexes ccfList
					// directly, because the rows are built from it in order.
					int index = ccfLibraryTable.getSelectionIndex();
					if (index != -1) {
						ccfList.remove(index);
						refreshCCFTable();
					} else {
						MessageDialog.openError(RcpUtils.getShell(), Messages.Dialog_Error,
								Messages.Dialog_Error_NOSeleted);
					}
				}
			});
		}
	}

	/**
	 * init CCF lib table data
	 */
	private void initCCFLibTable() {
		// Each manager entry is copied into a new CCFParam, so the setters called by the cell
		// editor change only the dialog's copies until okPressed hands the list over.
		List<CCFParam> ccfparamList = QuantifyParamsManager.getInstance().getCcfparamList();
		for (CCFParam source : ccfparamList) {
			ccfList.add(new CCFParam(source.getName(), source.getCcf(), source.getNs(), source.getGain(),
					source.getPulseseq(), source.getPulseAngle()));
		}
		// Rows are added here without clearing first, because init runs once on a freshly built,
		// empty table.
		if (ccfLibraryTable != null) {
			for (CCFParam param : ccfList) {
				TableItem dataItem = new TableItem(ccfLibraryTable, SWT.NONE);
				dataItem.setText(param.getTableItemFormat());
			}
			// Number of columns scanned for a hit, which is all six columns.
			final int EDITABLECOLUMN = 6;
			ccfLibraryTable.addListener(SWT.MouseDoubleClick, new Listener() {
				// Held across events and set to the hit column before each editor is created. The
				// modify listener reads it when writing the cell text.
				int editColumnIndex = -1;

				public void handleEvent(Event e) {
					Point point = new Point(e.x, e.y);
					// getItem returns null when the click falls below the last row or outside any
					// item.
					TableItem tableItem = ccfLibraryTable.getItem(point);
					if (tableItem == null) {
						return;
					}
					int index = ccfLibraryTable.indexOf(tableItem);
					if (ccfList.size() <= index) {
						return;
					}
					final CCFParam ccfParam = ccfList.get(index);
					if (ccfParam == null) {
						return;
					}

					// Finds the cell whose bounds contain the double-click point, then opens a
					// text editor over that cell only.
					for (int i = 0; i < EDITABLECOLUMN; i++) {
						Rectangle r = tableItem.getBounds(i);
						if (r.contains(point)) {
							editColumnIndex = i;
							// The header text selects the parser and verifier below. Any header
							// not matched by the first five branches falls to the last branch,
							// which treats the column as CCF.
							final String attr = ccfLibraryTable.getColumn(editColumnIndex).getText();

							final TableEditor editor = new TableEditor(ccfLibraryTable);

							Control oldEditor = editor.getEditor();

							if (oldEditor != null) {
								oldEditor.dispose();
							}

							final Text paramText = new Text(ccfLibraryTable, SWT.BORDER);
							if (Messages.Dialog_Name.equals(attr)) {
								paramText.addVerifyListener(VerifyListenerUtils.getNameVerifyListener());
								SWTUtil.addTextModifyDefaultValue(paramText, ccfParam.getName());
							} else if (Messages.Dialog_NS.equals(attr)) {
								paramText.addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());
								SWTUtil.addTextModifyDefaultValue(paramText, "" + ccfParam.getNs());
							} else if (Messages.Dialog_Gain.equals(attr)) {
								paramText.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
								SWTUtil.addTextModifyDefaultValue(paramText, "" + ccfParam.getGain());
							} else if (Messages.Dialog_Pulse.equals(attr)) {
								paramText.addVerifyListener(VerifyListenerUtils.getNameVerifyListener());
								SWTUtil.addTextModifyDefaultValue(paramText, ccfParam.getPulseseq());
							} else if (Messages.Dialog_PulseAngle.equals(attr)) {
								paramText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
								SWTUtil.addTextModifyDefaultValue(paramText, "" + ccfParam.getPulseAngle());
							} else {
								paramText.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
								SWTUtil.addTextModifyDefaultValue(paramText, "" + ccfParam.getCcf());
							}
							paramText.computeSize(SWT.DEFAULT, ccfLibraryTable.getItemHeight());
							paramText.forceFocus();
							paramText.setToolTipText(paramText.getText());

							editor.grabHorizontal = true;
							editor.minimumHeight = paramText.getSize().y;
							editor.minimumWidth = paramText.getSize().x;
							editor.setEditor(paramText, tableItem, editColumnIndex);
							// Typing updates the visible cell immediately, but ccfParam itself
							// changes only when focus is lost.
							paramText.addModifyListener(new ModifyListener() {
								public void modifyText(ModifyEvent e) {
									editor.getItem().setText(editColumnIndex, paramText.getText());
								}
							});
							paramText.addFocusListener(new FocusAdapter() {
								// On focus loss the text is parsed into the matching ccfParam
								// field, then the text and editor are disposed so that a later
								// double-click builds a fresh one.
								public void focusLost(FocusEvent e) {
									if (Messages.Dialog_Name.equals(attr)) {
										ccfParam.setName(paramText.getText());
									} else if (Messages.Dialog_NS.equals(attr)) {
										ccfParam.setNs(Integer.valueOf(paramText.getText()));
									} else if (Messages.Dialog_Gain.equals(attr)) {
										ccfParam.setGain(Double.valueOf(paramText.getText()));
									} else if (Messages.Dialog_Pulse.equals(attr)) {
										ccfParam.setPulseseq(paramText.getText());
									} else if (Messages.Dialog_PulseAngle.equals(attr)) {
										ccfParam.setPulseAngle(Float.valueOf(paramText.getText()));
									} else {
										ccfParam.setCcf(Double.valueOf(paramText.getText()));
									}
									paramText.dispose();
									editor.dispose();
								}
							});
							break;
						}
					}
				}
			});
		}
	}

	/** CCF计算 */
	protected void calculateCCf() {
		// Clears the previous result first, so a failed validation leaves no stale CCF for "+" to
		// store.
		if (ccfText != null) {
			ccfText.setText("");
			// permit concentration not null
			if (moleText.getText().trim().isEmpty()) {
				MessageDialog.openError(RcpUtils.getShell(), Messages.Dialog_Error,
						NLS.bind(Messages.Dialog_Error_NotEmpty, Messages.Dialog_Mole));
				return;
			}
			// hs Number not null
			if (hsSpinner.getText().isEmpty()) {
				MessageDialog.openError(RcpUtils.getShell(), Messages.Dialog_Error,
						NLS.bind(Messages.Dialog_Error_NotEmpty, Messages.Dialog_H_Number));
				return;
			}
			int hs = hsSpinner.getSelection();
			double mM = Double.valueOf(moleText.getText().trim());
			// CCF=C/（ A/H）【浓度/每个峰对应的H数目的积分】
			double ccf = mM / (sumIntegralvalue / hs);
			ccfText.setText(String.valueOf(ccf));
		}
	}

	@Override
	protected void okPressed() {
		// Publishes the working list to the manager and writes it out before super.okPressed
		// closes the dialog with the OK code. Cancel skips both steps.
		QuantifyParamsManager.getInstance().setCcfparamList(ccfList);
		IOUtil.saveCCFParamList(ccfList);
		super.okPressed();
	}
}
