/*
 * Lets a user edit one solvent in a resizable JFace dialog: its description, the chemical shifts
 * of each nucleus, and one raw XML text tab per entry of the given info list. The constructor
 * sorts the nuclei and captures baseline XML, createContents builds the widgets, and shift edits
 * go straight into the shared NucleusModel maps when a field loses focus. On OK every XML tab must
 * parse, or the error lines are selected and the dialog stays open; changes found by a
 * whitespace-blind comparison are audited and saved through SolventManager, ChemicalShiftUtil and
 * DatabaseUtil. Lock parameters are requested from the experiment control OSGi service and come
 * back through handleHttpData, which builds their editors on the UI thread, though a Lock tab
 * exists only when lockType is 1. Closing the dialog unregisters it from the controller.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.ui.util.ResourceManager;
import com.solrotra.nmr.common.util.ChemicalShiftUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.login.Solvent;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.manager.SolventManager;
import com.solrotra.nmr.instrument.models.LockParamModel;
import com.solrotra.nmr.instrument.models.NucleusModel;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;
import com.solrotra.nmr.instrument.util.AuditLogUtil;
import com.solrotra.nmr.instrument.util.DatabaseUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Implements IHttpDataListener so that controller messages reach handleHttpData, which reacts only
 * to message 307.
 */
public class SolventInfosDialog extends Dialog implements IHttpDataListener{

	/**
	 * Set by checkExpCtrlService and read by getLockData and saveDigitalLockParam, which release
	 * the reference before returning once the service was obtained.
	 */
	private ServiceReference serviceRef = null;
	private IExpCtrlInterf expCtrlService = null;
	public static final int APPLY_ID = 101;
	/**
	 * Each entry ends with ":<flag>:<tab name>", and everything before those last two fields is
	 * the tab's XML; a flag of "false" marks a tab without data.
	 */
	private List<String> infoXMLList = null;
	private Solvent solvent;
	private int lockType;//数字锁=1 简单锁=0 
	private List<NucleusModel> nucs = null;
	/**
	 * Maps each tab name to the XML shown when the dialog opened; okPressed compares edits against
	 * it and passes it to the audit log as the old value.
	 */
	private Map<String, String> infos = new HashMap<>();
	/**
	 * Maps each nucleus name to its model, holding the same objects as nucs, so okPressed rebuilds
	 * the shift XML from the edited models.
	 */
	private Map<String,NucleusModel> resNucleus = new HashMap<>();
	/**
	 * Concatenated XML of all nuclei in sorted order, captured before any edit, as the baseline
	 * for detecting changed shifts.
	 */
	private String nucleusXMLStr=null;
	/**
	 * The selection range of a parse error and the tab it belongs to; they are set in isXML and
	 * okPressed and consumed once by that tab's paint listener.
	 */
	private Point errorIndex = null;
	private String errorItem = null;
	/**
	 * The lock XML as received for this solvent; it stays null until handleHttpData finds the
	 * solvent, and a null baseline makes compareXML report a change.
	 */
	private String lockParamsXML = null;	
	private List<LockParamModel> lockParamModels;
	private TabFolder solventInfoTabFolder = null;
	private Composite shiftCom;
	private Text desText;
	private Composite lockParamCom;
	private static Logger log = LoggerFactory.getLogger(SolventInfosDialog.class);
	private final String LOCK = "Lock";
	/**
	 * init runs here, before createContents, so the sorted list, the baselines and the tab map
	 * exist when the widgets are built.
	 */
	public SolventInfosDialog(Shell activeShell,List<String> infoXMLList,Solvent selectSolvent,List<NucleusModel> nucs) {
		super(activeShell);
		this.infoXMLList = infoXMLList;
		this.solvent = selectSolvent;
		this.nucs = nucs;
		init();
	}

	/**
	 * Registers this dialog with the experiment controller for message 307; if the context,
	 * reference or service is missing, this is logged and nothing is registered.
	 */
	private void addListener() {
		if (Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return;
		}
		ServiceReference ref = Activator.getOsgiContext()
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return;
		}
		if (!expCtrlService.addHttpDataListener(307, this)) {
			log.error("failed to add status listener to Experiment Controller");
		}
		Activator.getOsgiContext().ungetService(ref);
	}

	private void init() {
		// Sorted by name in descending order; the combo, the default nucs.get(0) and the baseline
		// XML all use this order, and okPressed sorts the same way so unchanged shifts compare
		// equal.
		nucs = nucs.stream().sorted(Comparator.comparing(NucleusModel::getName).reversed())
				.collect(Collectors.toList());
		StringBuilder sb = new StringBuilder();
		for (NucleusModel model : nucs) {
			resNucleus.put(model.getName(), model);
			sb.append(model.getXML());
		}
		nucleusXMLStr = sb.toString();
		for (String info : infoXMLList) {
			String[] infoArr = info.split(":");
			// len spans the tab name, the flag and the colon between them. For "<a/>:true:T1" (12
			// chars), len is 2+1+4 = 7 and substring(0, 4) keeps "<a/>". Only the last two fields
			// are used, so colons inside the XML survive, but each entry needs at least two
			// colons.
			int len = infoArr[infoArr.length-1].length()+1+infoArr[infoArr.length-2].length();
			infos.put(infoArr[infoArr.length-1],info.substring(0, info.length()-len-1));
		}
		lockParamModels = new ArrayList<>();
		// the lock parameter tab is disabled for both lock types
		if(CompManager.getInstance().getLock().type.equals("Digital")) {
			// With -1, createContents adds no Lock tab, so lockParamCom stays null and okPressed
			// never meets a tab titled Lock.
			lockType = -1;
		}else {
			lockType = -1;
		}
	}
	@Override
	protected Control createContents(Composite parent) {
		parent.getShell().setText(Messages.Solvent_Edit+solvent.getName());
		Composite composite = new Composite(parent, SWT.NONE);
		// Four equal columns; each row below fills all four cells, using empty labels as padding,
		// so the grid stays aligned.
		composite.setLayout(new GridLayout(4, true));
		composite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true, 1, 1));
		Label solventLabel = new Label(composite,SWT.NONE);
		solventLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		solventLabel.setText(Messages.Solvent);
		Label solventNameLabel = new Label(composite,SWT.NONE);
		solventNameLabel.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));
		solventNameLabel.setText(solvent.getName());
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		Label desLabel = new Label(composite, SWT.NONE);
		desLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		desLabel.setText(Messages.Solvent_dec);
		desText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		desText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));
		desText.setText(solvent.getDescription());
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		Label lblNucleus = new Label(composite,SWT.NONE);
		// Height of one shift row: the label's preferred height, measured before its text is set,
		// plus 6 pixels; setMinimumHeight multiplies it by the row count.
		int y = lblNucleus.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 6;
		lblNucleus.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblNucleus.setText(Messages.Solvent_nuc);
		Combo combo = new Combo(composite, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));
		combo.setItems(nucs.stream().map(NucleusModel::getName).toArray(String[]::new));
		// Index 0 matches nucs.get(0), the model whose rows are drawn first below.
		combo.select(0);
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String nucleus = combo.getText();
				NucleusModel model = null;
				for (NucleusModel nModel : nucs) {
					// Matches by name suffix; when several names end with the selected text, the
					// last one in nucs is used.
					if (nModel.getName().endsWith(nucleus)) {
						model = nModel;
					}
				}
				// Old rows are disposed before createLabels adds the new nucleus's rows, and both
				// layouts are redone so the new minimum height applies.
				for (Control control : shiftCom.getChildren()) {
					control.dispose();
				}
				createLabels(model, y);
				shiftCom.layout();
				composite.layout();
			}
		});
		Button addButton = new Button(composite, SWT.NONE);
		addButton.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.instrument", "resources/icons/add16.png"));
		addButton.setEnabled(false);
		addButton.setVisible(false);
		new Label(composite,SWT.NONE);
		// nucs must not be empty, because get(0) fails on an empty list.
		NucleusModel model = nucs.get(0);
		shiftCom = new Composite(composite, SWT.NONE);
		GridLayout shiftLayout = new GridLayout(4, true);
		shiftCom.setLayout(shiftLayout);
		GridData shiftGridData = new GridData(GridData.FILL, GridData.FILL,true,true);
		shiftGridData.horizontalSpan = 4;
		shiftCom.setLayoutData(shiftGridData);
		createLabels(model, y);
		Composite tabGroup = new Composite(composite, SWT.NONE);
		GridLayout tabLayout = new GridLayout(4, false);
		tabLayout.marginWidth = 5;
		tabLayout.marginHeight = 5;
		tabLayout.verticalSpacing = 5;
		tabLayout.horizontalSpacing = 5;
		tabGroup.setLayout(tabLayout);
		GridData tabGroupData = new GridData(GridData.FILL, GridData.FILL, true, true, 4, 1);
		tabGroupData.heightHint = 600;
		tabGroup.setLayoutData(tabGroupData);
		solventInfoTabFolder = new TabFolder(tabGroup, SWT.NONE);
		solventInfoTabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 4, 1));
		// Reached only when lockType is 1. getLockData only sends the request, so the Lock tab
		// starts empty and initLockParamCom fills lockParamCom when the reply arrives.
		if(lockType == 1) {
			if(!getLockData()) {
				System.out.println("Failed to save solvent infomation");
				log.error("Failed to save solvent infomation");
			}

			TabItem tabItem = new TabItem(solventInfoTabFolder, SWT.NONE);
			tabItem.setText(LOCK);
			lockParamCom = new Composite(solventInfoTabFolder,SWT.NONE);
			tabItem.setControl(lockParamCom);
		}
		// Tabs follow infoXMLList order and are titled by each entry's last field, which is also
		// the key into infos.
		for (int i = 0; i < infoXMLList.size(); i++) {
			TabItem item = new TabItem(solventInfoTabFolder, SWT.NONE);
			String[] solventinfoArr = infoXMLList.get(i).split(":");	
			item.setText(solventinfoArr[solventinfoArr.length-1]);
			Text text = new Text(solventInfoTabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
			// A "false" flag shows a read-only placeholder; okPressed recognises the placeholder
			// text and skips that tab.
			if ("false".equals(solventinfoArr[solventinfoArr.length-2])) {
				text.setText(Messages.Solvent_error_noSolventinfoData);
				text.setEditable(false);
			}else {
				text.setText(infos.get(solventinfoArr[solventinfoArr.length-1]));
				// Runs on every repaint but selects the error range only when it belongs to this
				// tab, then clears errorIndex so later repaints leave the selection alone.
				text.addPaintListener(new PaintListener() {
					public void paintControl(PaintEvent e) {
						if(errorIndex !=null&&errorItem.equals(item.getText())) {
							text.setSelection(errorIndex);
							errorIndex= null;
						}
					}
				});
			}
			item.setControl(text);
		}
		// super.createContents adds the standard dialog area and the OK/Cancel button bar below
		// the composite built here.
		return super.createContents(parent);
		}

	/**
	 * Builds one row per lock parameter in three columns: name label, value field and an empty
	 * filler. It runs on the UI thread after handleHttpData has filled lockParamModels.
	 */
	private void initLockParamCom() {
		GridLayout layout = new GridLayout(3,true);
		lockParamCom.setLayout(layout);
		if(lockParamModels.size() == 0) {
			return;
		}
		for (int i = 0; i < lockParamModels.size(); i++) {
			LockParamModel model = lockParamModels.get(i);
			SysConfigUtil.createLabel(lockParamCom, model.getName() + " : ",new GridData(SWT.FILL, SWT.TOP, true, false),SWT.END);
			Text lockParamText = new Text(lockParamCom,SWT.BORDER);
			lockParamText.setText(model.getValue());
			lockParamText.setToolTipText("["+model.getMin()+", "+model.getMax()+"]");
			lockParamText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
			lockParamText.addVerifyListener(new VerifyListener() {
				
				@Override
				public void verifyText(VerifyEvent e) {
					// Accepts an insertion only when it is a run of "0123456789": a deletion
					// (empty text) passes, typing "7" passes and pasting "345" passes, but pasting
					// "13" or "-1" is refused.
					String allStr = "0123456789";
					boolean b = allStr.indexOf(e.text) >= 0;
					e.doit = b;
				}
			});
			lockParamText.addFocusListener(new FocusListener() {
				String oldValue = null;
					@Override
					public void focusLost(FocusEvent e) {
						// The new value is kept only when both bounds exist and min <= value <=
						// max; otherwise the field goes back to the text it had on focus gain.
						// With min 0 and max 100, 150 is refused and the old value returns.
						if(model.getMax()!=null &&model.getMin()!=null 
								&& Integer.parseInt(model.getMax())>=Integer.parseInt(lockParamText.getText())
								&&Integer.parseInt(model.getMin())<=Integer.parseInt(lockParamText.getText())) {
								if (!model.getValue().equals(lockParamText.getText())) {
									model.setValue(lockParamText.getText());
								}}else {
									MessageDialog.openWarning(SolventInfosDialog.this.getShell(), "Warning",NLS.bind(Messages.Solvent_error_valueOutOfRange,model.getName()));
									lockParamText.setText(oldValue);
								}
					}
					
					@Override
					public void focusGained(FocusEvent e) {
						this.oldValue = lockParamText.getText();
					}
				});
			new Label(lockParamCom,SWT.NONE);
		}
		lockParamCom.layout();
	}

	/**
	 * Adds one row to shiftCom per entry of the model's map: key label, editable value, a ppm
	 * label and a filler, matching shiftCom's four columns.
	 */
	public void createLabels(NucleusModel model, int y) {
		setMinimumHeight(model.getMap().size(), y);
		List<String> keys = new ArrayList<>(model.getMap().keySet());
		for (int i = 0; i < model.getMap().size(); i++) {
			Label keyLabel = new Label(shiftCom, SWT.NONE);
			keyLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
			final String key = keys.get(i);
			keyLabel.setText(key + " : ");
			Text valueText = new Text(shiftCom, SWT.BORDER);
			valueText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));
			String value = model.getMap().get(keys.get(i));
			valueText.setText(value);
	
			valueText.addVerifyListener(new VerifyListener() {
				@Override
				public void verifyText(VerifyEvent e) {
					// An insertion passes if it is empty or a run of "0.123456789", and a second
					// decimal point is refused. Typing "5" passes, but pasting "1.5" or "-0.2" is
					// refused because neither is such a run, so no minus sign can be entered.
					String allStr = "0.123456789";
					boolean b = allStr.indexOf(e.text) >= 0 || "" 
							.indexOf(e.text) >= 0;
					if (b && ".".equals(e.text) && valueText.getText().contains(".")) {
						b = false;
					}
					e.doit = b;
				}
			});

			valueText.addFocusListener(new FocusListener() {
				@Override
				public void focusLost(FocusEvent e) {
					// The comparison is against the model's current value. The edit goes straight
					// into the NucleusModel map before OK. These are the same objects as in the
					// caller's list.
					if (!valueText.getText().equals(model.getMap().get(key))) {
						model.getMap().put(key, valueText.getText());
						resNucleus.put(model.getName(), model);
					}
				}

				@Override
				public void focusGained(FocusEvent e) {
				}
			});
			Label lblppm = new Label(shiftCom,SWT.NONE);
			lblppm.setText(" (ppm)");
			new Label(shiftCom, SWT.NONE);
		}
	}
	/**
	 * Sets only shiftCom's minimum height: with a row height y of 21 and 3 entries it is 21*3 +
	 * 10*2 = 83. A model with no entries keeps the previous minimum.
	 */
	private void setMinimumHeight(int size,int y) {
		if(size<1 ) {
			log.error("get model size failed");
			return;
		}
		int ySpan = 10;
		GridData gridData =  (GridData)shiftCom.getLayoutData();
		int minimumHeight= y * size + ySpan * (size - 1);
		gridData.minimumHeight =minimumHeight;
	}
	/**
	 * Saves only what changed, in this order: check every XML tab, audit lock and tab changes,
	 * write any changed shift XML to the shift file, send tab and shift changes as one string to
	 * SolventManager, then update the description.
	 */
	@Override
	protected void okPressed() {
		TabItem[] items = solventInfoTabFolder.getItems();
		List<String> infoList = new ArrayList<>();
		String lockXML = null;
		for (TabItem tabItem : items) {
			// A tab titled Test is skipped and never saved.
			if("Test".equals(tabItem.getText())) 
				continue;
			// Rebuilds the lock XML from the edited models inside a solvent element; because a
			// null baseline compares as different, it counts as changed whenever no lock data was
			// received.
			if(LOCK.equals(tabItem.getText())) {
				StringBuilder sBuilder = new StringBuilder();
				sBuilder.append("<solvent name=\""+solvent.getName()+"\">");
				lockParamModels.forEach(model->sBuilder.append(model.getXML()));
				sBuilder.append("</solvent>");
				if(!compareXML(lockParamsXML,sBuilder.toString())) {
					lockXML = sBuilder.toString();
				}
			}else {
				Text text = (Text)tabItem.getControl();
				if(!Messages.Solvent_error_noSolventinfoData.equals(text.getText())) {
					// On invalid XML the dialog stays open and nothing is saved, including
					// chemical shifts. isXML has already stored the error range, and the redraw
					// lets this tab's paint listener select it. Audit entries for changed tabs
					// are written only after every tab has parsed.
					if(!isXML(text.getText())) {
						errorItem = tabItem.getText();
						MessageDialog.openWarning(getShell(), "Warning", Messages.Solvent_error_parseXML);
						solventInfoTabFolder.setSelection(tabItem);
						text.redraw();
						return;
					}
					// Each changed tab adds three entries in a row: its text, its tab name and its
					// length as a string.
					if(!compareXML(text.getText(),infos.get(tabItem.getText()))) {
						infoList.add(text.getText());
						infoList.add(tabItem.getText());
						infoList.add(""+text.getText().length());
					}
				}
			}
		}
		if (lockXML != null) {
			AuditLogUtil.printSolventXMLUpdated(solvent.getName(), LOCK, lockXML, lockParamsXML);
		}
		// Audits each triple with the new text at i, the tab name at i+1, and the original from
		// infos as the old value.
		for (int i = 0; i + 2 < infoList.size(); i += 3) {
			AuditLogUtil.printSolventXMLUpdated(solvent.getName(), infoList.get(i + 1), infoList.get(i), infos.get(infoList.get(i + 1)));
		}
		StringBuilder sb = new StringBuilder();
		// Flattens the triples into "xml0xml1?name0:name1:len0:len1". w counts triples: the first
		// w steps append XMLs, step w inserts '?', the next w append names with ':', and the last
		// w append lengths with no ':' after the final one. Each length is its XML's character
		// count, so the joined XML can be split again by these counts. With no changed tab, w is 0
		// and nothing is appended.
		int w = infoList.size()/3; 
		for(int i = 0;i < infoList.size(); i++) {
			if(i == w ) {
				sb.append("?");
			}
			if(i<w) {
				sb.append(infoList.get(i*3));
			}else if(i<w*2 && i>w-1){
				sb.append(infoList.get((i-w)*3+1)).append(":");
			}else if(i == w*3 -1) {
				sb.append(infoList.get((i-w*2)*3+2));
			}else {
				sb.append(infoList.get((i-2*w)*3+2)).append(":");
			}
		}
		// Same descending name order as init, so an unedited set of nuclei yields the same XML as
		// nucleusXMLStr.
		List<NucleusModel> resModel = resNucleus.values().stream().collect(Collectors.toList());
		resModel = resModel.stream().sorted(Comparator.comparing(NucleusModel::getName).reversed())
				.collect(Collectors.toList());
		// This '?' always separates the tab part from the shift part, and the shift part is
		// appended only when the shifts changed.
		sb.append("?");
		if(resModel.size() > 0) {
			StringBuilder resBuilder = new StringBuilder();
			for (NucleusModel nucleusModel : resModel) {
				resBuilder.append(nucleusModel.getXML());
			}
			if(!compareXML(resBuilder.toString(),nucleusXMLStr)) {
				sb.append(resBuilder.toString());
				AuditLogUtil.printChemicalShiftXMLUpdated(solvent.getName(),resBuilder.toString(),nucleusXMLStr);
				// The shift file is written here, before the solvent update below and regardless
				// of its result.
				boolean ret = ChemicalShiftUtil.getInstance().editChemicalShiftFile(6,solvent.getName(),resBuilder.toString());
				if(!ret) {
					NMRLog.error("Saving "+solvent.getName()+" to chemicalshift.xml failed.");
				}
			}
		}
		// "?".endsWith(s) holds only when s is "" or "?". Since sb holds at least the '?' above,
		// the update is skipped only when neither tabs nor shifts changed. One changed tab gives
		// "<x/>?T1:4?", which is sent.
		if(!"?".endsWith(sb.toString())
				&& !SolventManager.getInstance().updateSolvents(6, solvent.getName(), sb.toString())) {
			System.out.println("Failed to save solvent infomation");
			log.error("Failed to save solvent infomation");
		}
		if (!desText.getText().equals(solvent.getDescription())) {
			String dec = String.format("Solvent(%s)->%s", solvent.getName(), "Description");
			AuditLogUtil.printParamUpdated(dec, solvent.getDescription(), desText.getText());
			// If the update reports failure and the solvent is not in the database, it is added
			// with the new description instead.
			if (!DatabaseUtil.updateSolvent(new Solvent(solvent.getName(), desText.getText())) && !DatabaseUtil.isContainSolvent(solvent.getName())) {
				DatabaseUtil.addSolvent(new Solvent(solvent.getName(), desText.getText()));
			}
		}
		// Closes the dialog; the early return on invalid XML is the only path that keeps it open.
		super.okPressed();
	}

	public boolean isXML(String xmlStr) {
		try {
			parseXMLText(xmlStr);
			return true;
		}catch (DocumentException e) {
			SAXParseException saxEsception=(SAXParseException)e.getNestedException();
			errorIndex = getIndex(xmlStr,saxEsception.getLineNumber()-2);
			return false;
		}
	}

	// parses XML text without resolving external entities or DTDs
	private static Document parseXMLText(String xmlStr) throws DocumentException {
		// Used both to check tab text and to parse lock data in handleHttpData. The first rejected
		// feature ends the setup with a warning, later features stay unset, and parsing still goes
		// ahead.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/nonvalidating/features/load-external-dtd", false);
		} catch (SAXException e) {
			log.warn("XML parser does not support entity restriction: " + e.getMessage());
		}
		return reader.read(new StringReader(xmlStr));
	}

	/**
	 * Returns a range from the start of line lineNumber to just before the line break ending line
	 * lineNumber+1, so it covers two lines. Offsets count 2 characters per break when the text
	 * uses "\r\n", else 1. With lines of length 5 and 7 and "\r\n", lens is [0, 7, 16] and
	 * lineNumber 0 gives (0, 15). Line numbers outside the text are clamped to it.
	 */
	private Point getIndex(String xmlStr,int lineNumber) {
		String[] lines = xmlStr.split("\r?\n");
		int brk = xmlStr.contains("\r\n") ? 2 : 1;
		List<Integer> lens = new ArrayList<>();
		int count = 0;
		lens.add(0);
		for (int i = 0; i <lines.length; i++) {
			int len = lines[i].length();
			count+=(len+brk);
			lens.add(count);
		}
		int start = Math.max(0, Math.min(lineNumber, lens.size()-1));
		int end = Math.max(start, Math.min(lineNumber+2, lens.size()-1));
		// x is the start offset and y the offset just before the end line's break, the form
		// Text.setSelection(Point) takes.
		return new Point(lens.get(start),lens.get(end)-1);
	}
	public boolean compareXML(String s1,String s2) {
		// A null on either side counts as different, never as equal.
		if(s1==null ||s2 ==null)
			return false;
		// \s* removes every whitespace run anywhere, inside attribute values too, so "<a>
		// <b/></a>" equals "<a><b/></a>" and <a v="1 2"/> equals <a v="12"/>.
		Pattern p = Pattern.compile("\\s*|\t|\r|\n"); 
		s1 = p.matcher(s1).replaceAll("");
		s2 = p.matcher(s2).replaceAll("");
		return s1.equals(s2);
	}
		
	/**
	 * Sends the solvent info and the name, joined by '?', as the saveLockParam command; the
	 * reference is released on every path after it was obtained.
	 */
	public boolean saveDigitalLockParam(String solventinfo,String solventName) {
		checkExpCtrlService();
		if(serviceRef == null) {
			log.error("Failed to get ServiceReference.");
			return false;
		}
		if(expCtrlService == null) {
			Activator.getOsgiContext().ungetService(serviceRef);
			log.error("Failed to get experiment control service.");
			return false;
		}
		if(!expCtrlService.controlDigitalParam("saveLockParam", solventinfo+"?"+solventName)) {
			Activator.getOsgiContext().ungetService(serviceRef);
			log.error("Failed to save solvent info");
			return false;
		}
		Activator.getOsgiContext().ungetService(serviceRef);
		return true;
	}
	/**
	 * Only sends the getLockParam request, and true means the controller accepted it; the
	 * parameters themselves arrive later through handleHttpData.
	 */
	public boolean getLockData() {
		checkExpCtrlService();
		if(serviceRef == null) {
			log.error("Failed to get ServiceReference.");
			return false;
		}
		if(expCtrlService == null) {
			Activator.getOsgiContext().ungetService(serviceRef);
			log.error("Failed to get experiment control service.");
			return false;
		}
		if(!expCtrlService.controlDigitalParam("getLockParam", null)) {
			Activator.getOsgiContext().ungetService(serviceRef);
			log.error("Failed to save solvent info");
			return false;
		}
		Activator.getOsgiContext().ungetService(serviceRef);
		return true;
	}
	/**
	 * Refreshes serviceRef and expCtrlService, setting both to null when either lookup fails; with
	 * no OSGi context, both keep their earlier values.
	 */
	private void checkExpCtrlService() {
		if(Activator.getOsgiContext() == null) {
			return;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if(ref == null) {
			this.serviceRef = null;
			expCtrlService = null;
			return;
		}
		IExpCtrlInterf expServiceFromDlh = (IExpCtrlInterf) 
                Activator.getOsgiContext().getService(ref);
		if(expServiceFromDlh == null) {
			this.serviceRef = null;
			expCtrlService = null;
			return;
		}
		expCtrlService = expServiceFromDlh;
		serviceRef = ref;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 500 by 900 pixels; getShellStyle adds SWT.RESIZE so the user can
		// change it.
		return new Point(500, 900);
	}

	@Override
    protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
    }

	@Override
	public void handleHttpData(int info, Object data, Object minor) {
		try {
			 if (info == 307) {
				 String cmd = String.valueOf(data);
				 String  xmlText  = String.valueOf(minor);
				 if (cmd.equals("getLockParam")) {
					 Document document = parseXMLText(xmlText);
					 // Matches a solvent element at any depth whose name attribute equals this
					 // solvent's name.
					 Node node = document.selectSingleNode("//solvent[@name='"+solvent.getName()+"']");
					 if (node != null) {
						 lockParamsXML = node.asXML();
						 List<Element> elements = ((Element) node).elements();
						 for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
							 Element element = (Element) iterator.next();
							 String name = element.attributeValue("name");
							 String value = element.attributeValue("value");
							 String type = element.attributeValue("type");
							 String max = element.attributeValue("max");
							 String min = element.attributeValue("min");
							 LockParamModel model = new LockParamModel(name, value, type, max, min);
							 lockParamModels.add(model);

						 }
					 }else {
						 setDefaultLockParam();
					 }
					 // The widgets are built through asyncExec so that they are created on the
					 // display's UI thread, as SWT requires, whichever thread delivered the
					 // message.
					 Display.getDefault().asyncExec(new Runnable() {
						 @Override
						 public void run() {
							 initLockParamCom();
						 }
					 });
				 }
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
			 log.error(e.getMessage());
			 log.error("Failed to handle http data.");
		 }

	}

	private void setDefaultLockParam() {
		
	}

	@Override
	public boolean close() {
		// Unregisters from the experiment controller before closing, on OK and on Cancel alike.
		removeListener();
		return super.close();
	}

	/**
	 * Mirrors addListener; the service is released only after it was obtained.
	 */
	private void removeListener() {
		if (Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return;
		}
		ServiceReference ref = Activator.getOsgiContext()
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return;
		}
		if (!expCtrlService.removeHttpDataListener(this)) {
			log.error("failed to add status listener to Experiment Controller");
		}
		Activator.getOsgiContext().ungetService(ref);
	
	}
}
