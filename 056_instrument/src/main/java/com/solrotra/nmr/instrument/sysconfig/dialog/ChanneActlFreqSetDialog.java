/*
 * Builds a dialog that edits a channel node's receive frequency ranges and its actuator
 * parameters, and reads or sets each actuator's frequency on the probe. createDialogArea builds
 * two groups. The first parses the node's "value" attribute into an editable table of "[a,b]"
 * ranges. The second adds one row of fields and buttons for each "param" child. The constructor
 * registers the dialog for HTTP data code 289 and close removes it. A Sync click stores the row's
 * frequency field in freqTextMap, so the asynchronous reply in handleHttpData can fill that field.
 * okPressed joins the ranges into getText's result and copies edited actuator fields into the
 * stored attribute maps.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class ChanneActlFreqSetDialog extends Dialog implements IHttpDataListener {

	private Logger log = LoggerFactory.getLogger(ChanneActlFreqSetDialog.class);
	private TreeNode channelNode = null;
	private double minValue = 0;
	private double maxValue = 0;
	private Table table = null;
	private TableViewer tableViewer = null;

	/**
	 * Comma-joined ranges built by okPressed; stays null until OK succeeds.
	 */
	private String text = null;

	/**
	 * Range strings shown in the table, one "[a,b]" entry per row; the add, delete and cell-edit
	 * handlers change it and then reset the viewer input.
	 */
	private List<String> inputList = new ArrayList<String>();

	/**
	 * Frequency fields waiting for a read reply, keyed by actuator number times ten plus db:
	 * actuator 3 with db 2 gives key 32.
	 */
	private Map<Integer, Text> freqTextMap = new HashMap<Integer, Text>();

	/**
	 * Attribute maps of the "param" children keyed by their "name" attribute; okPressed writes
	 * accepted edits into these maps.
	 */
	private Map<String, Map<String, String>> nodeMap = new HashMap<String, Map<String, String>>();

	/**
	 * Edited values for each "param" name, filled by addTextListener; a map stays empty while its
	 * fields are untouched.
	 */
	private Map<String, Map<String, String>> newNodeMap = new HashMap<String, Map<String, String>>();

	public ChanneActlFreqSetDialog(Shell parentShell, TreeNode channelNode) {
		super(parentShell);
		this.channelNode = channelNode;

		// Registration failure is only logged, so the dialog still opens but will not receive read
		// results.
		if (!addHttpListener()) {
			log.error("failed to add http listener");
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		parent.getShell().setText(Messages.SYSWIZARD_Edit);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.marginTop = 10;

		composite.setLayout(layout);

		createChannelFreqGroup(composite);

		createActFreqGroup(composite);

		return composite;
	}

	/**
	 * 创建通道接收频率
	 * 
	 * @param composite
	 */
	private void createChannelFreqGroup(Composite composite) {

		Group group = SWTUtil.createGroup(composite, SWT.NONE, Messages.ChannelDialog_ChannelFreq,
				SWTUtil.getGridData(1), new GridLayout(3, false));

		// The group has already been created, so a missing node leaves an empty group and no
		// table.
		if (null == channelNode) {
			log.error("failed to find 'channel-actuators' node in probeinfo file");
			return;
		}

		String defaultValue = channelNode.getAttribute("value");
		minValue = Double.parseDouble(channelNode.getAttribute("min"));
		maxValue = Double.parseDouble(channelNode.getAttribute("max"));
		// Strips brackets and rebuilds pairs, e.g. "[1,2],[3,4]" becomes "1,2,3,4", then "[1,2]"
		// and "[3,4]". A last value without a partner is left out.
		String[] inputs = defaultValue.replace("[", "").replace("]", "").split(",");
		for (int i = 0; i + 1 < inputs.length; i = i + 2) {
			inputList.add("[" + inputs[i] + "," + inputs[i + 1] + "]");
		}
		tableViewer = new TableViewer(group, SWT.BORDER);
		table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData tableGr = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		tableGr.heightHint = 100;
		table.setLayoutData(tableGr);
		table.addListener(SWT.MouseDoubleClick, new Listener() {
			@Override
			public void handleEvent(Event e) {
				Point point = new Point(e.x, e.y);
				final TableItem tableItem = table.getItem(point);
				if (tableItem == null) {
					return;
				}
				// Each double-click builds a fresh editor over column 0; the focus-lost handler
				// disposes it again.
				final TableEditor editor = new TableEditor(table);
				final Text text = new Text(table, SWT.BORDER);
				editor.grabHorizontal = true;
				editor.minimumHeight = text.getSize().y;
				editor.minimumWidth = text.getSize().x;
				editor.setEditor(text, tableItem, 0);
				text.forceFocus();
				text.setText(tableItem.getText(0));
				// Captured after the cell text is loaded, so this is the value restored when an
				// edit fails the check.
				final String value = text.getText().trim();
				text.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						// A value that passes the check against the node's min and max goes into
						// both the cell and inputList. Any other change puts the captured text
						// back, and the equals test stops setText from looping through this
						// listener again.
						if (SysConfigUtil.vertifyParam(text.getText(), ParaValueType.REAL, maxValue, minValue, true)) {
							tableItem.setText(text.getText());
							inputList.set(table.getSelectionIndex(), text.getText());
						} else if (!text.getText().equals(value)) {
							text.setText(value);
						}
					}
				});
				text.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent e) {
						text.dispose();
						editor.dispose();
					}
				});
			};
		});
		TableColumn groupColumn = new TableColumn(table, SWT.NONE);
		groupColumn.setText(Messages.ChannelDialog_FreqRange);
		groupColumn.setWidth(140);
		final TableColumn Column2 = new TableColumn(table, SWT.NONE);
		Column2.setText("");
		Column2.setWidth(1);// 设置Column2的宽度
		tableViewer.setLabelProvider(new proboHeadTableViewerLabelProvider());
		tableViewer.setContentProvider(new configTableViewerProvider());
		tableViewer.setInput(inputList);
		// add、delete按钮
		Button addButton = SysConfigUtil.creatButton(group, "", new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		addButton
				.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument", "resources/icons/add16.png"));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// New ranges start as the whole node range with the bounds cut to int, so min 10.5
				// and max 200.9 give "[10,200]".
				inputList.add("[" + (int) minValue + "," + (int) maxValue + "]");
				updataTable();
				table.layout();
			}
		});

		Button deleteButton = SysConfigUtil.creatButton(group, "",
				new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		deleteButton
				.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument", "resources/icons/delete16.png"));
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selIndex = table.getSelectionIndex();
				// -1 means no row is selected.
				if (selIndex == -1) {
					MessageDialog.openWarning(null, "Warning", "Please select a range");
				} else {
					inputList.remove(selIndex);
					updataTable();
					table.layout();
				}
			}
		});

	}

	/**
	 * 创建通道动作频率
	 * 
	 * @param composite
	 */
	private void createActFreqGroup(Composite composite) {
		Group group = SWTUtil.createGroup(composite, SWT.NONE, Messages.ChannelDialog_ChannelActs,
				new GridData(SWT.FILL, SWT.FILL, true, true), new GridLayout(6, false));

		// With no node, the group is left empty.
		if (null != channelNode) {

			SWTUtil.createLabel(group, Messages.ChannelDialog_Type, SWTUtil.getGridData(1));
			SWTUtil.createLabel(group, Messages.ChannelDialog_No, SWTUtil.getGridData(1));
			SWTUtil.createLabel(group, Messages.ChannelDialog_DB, SWTUtil.getGridData(1));
			SWTUtil.createLabel(group, Messages.ChannelDialog_Freq, SWTUtil.getGridData(1));
			SWTUtil.createLabel(group, Messages.ChannelDialog_Actions, SWTUtil.getGridData(2));

			List<TreeNode> children = channelNode.getChildren();
			for (final TreeNode node : children) {
				// Only "param" children get a row; other children are skipped.
				if ("param".equals(node.getName())) {
					final Map<String, String> attributes = node.getAttributes();
					SWTUtil.createLabel(group, attributes.get("name"), SWTUtil.getGridData(1));
					final Text numberText = SWTUtil.createText(group, SWT.BORDER, attributes.get("value"),
							SWTUtil.getGridData(1));
					final Text dbText = SWTUtil.createText(group, SWT.BORDER, attributes.get("db"),
							SWTUtil.getGridData(1));
					final Text freqText = SWTUtil.createText(group, SWT.BORDER, attributes.get("freq"),
							SWTUtil.getGridData(1));
					nodeMap.put(attributes.get("name"), attributes);

					// 新值，点击确定时写回节点属性
					Map<String, String> newValueMap = new HashMap<>();
					newNodeMap.put(attributes.get("name"), newValueMap);

					// 添加监听
					addTextListener(numberText, newValueMap, "value");
					addTextListener(dbText, newValueMap, "db");
					addTextListener(freqText, newValueMap, "freq");

					final Button button = SWTUtil.creatButton(group, Messages.ChannelDialog_Set,
							SWTUtil.getGridData(1));
					button.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							// The set action reads the row's current field contents, not the
							// stored attributes.
							int actNo, db, freq;
							try {
								actNo = Integer.parseInt(numberText.getText());
								db = Integer.parseInt(dbText.getText());
								freq = Integer.parseInt(freqText.getText());
							} catch (NumberFormatException ex) {
								log.error("invalid actuator number, db or frequency", ex);
								return;
							}

							// The user-facing actuator number is one-based, so 1 is subtracted
							// before sending. The confirmation appears only when the send reports
							// true.
							if (ProbeHeadManager.getInstance().sendSetQOTActFreq(actNo - 1, db, freq)) {
								MessageDialog.openInformation(getShell(), Messages.ChannelDialog_Set,
										Messages.ChannelDialog_SetProbeMotorFreqSuccessful);
							}
						}
					});

					Button readBtn = SWTUtil.creatButton(group, Messages.ChannelDialog_Sync, SWTUtil.getGridData(1));
					readBtn.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							// The read action uses the node's stored "value" and "db" attributes
							// rather than the fields, so unsaved edits to those two fields do not
							// change the request.
							int actNo = Integer.parseInt(attributes.get("value"));
							int db = Integer.parseInt(attributes.get("db"));
							// Registered before the request, so the reply can find the field to
							// update. A second read for the same key replaces the entry.
							freqTextMap.put(actNo * 10 + db, freqText);
							ProbeHeadManager.getInstance().sendReadQOTActFreq(actNo - 1, db);
						}
					});
				} else {
					continue;
				}
			}

		}
	}

	/**
	 * Wires a field to record its trimmed text in paramMap under the given attribute name. The
	 * verify listener from VerifyListenerUtils checks each edit. Empty text is not stored, so
	 * clearing a field keeps the last non-empty value in the map.
	 */
	private void addTextListener(final Text text, final Map<String, String> paramMap, final String param) {
		text.addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				if (!text.getText().trim().isEmpty()) {
					paramMap.put(param, text.getText().trim());
				}
			}
		});
	}

	/**
	 * add listener for http
	 * 
	 * @return
	 */
	private boolean addHttpListener() {
		// Every lookup step must succeed, and any missing context, reference or service returns
		// false. The reference is released after the add attempt in both branches.
		if (null == Activator.getOsgiContext()) {
			log.error("osgi context is null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (null == ref) {
			log.error("experiment control service reference is not found");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (null == expCtrlService) {
			log.error("experiment control service is not found");
			return false;
		}
		// 289: 探头动作频率读取结果
		if (!expCtrlService.addHttpDataListener(289, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		} else {
			Activator.getOsgiContext().ungetService(ref);
			return true;
		}

	}

	/**
	 * remove listener for http
	 * 
	 * @return
	 */
	public boolean removeHttpListener() {
		// Same lookup chain as addHttpListener, ending in removal of this dialog from the service.
		if (null == Activator.getOsgiContext()) {
			log.error("osgi context is null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (null == ref) {
			log.error("experiment control service reference is not found");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (null == expCtrlService) {
			log.error("experiment control service is not found");
			return false;
		}

		if (!expCtrlService.removeHttpDataListener(this)) {
			log.error("failed to remove http listener from Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		} else {
			Activator.getOsgiContext().ungetService(ref);
			return true;
		}

	}

	/**
	 * Resetting the input makes the viewer reread inputList after an add or delete.
	 */
	protected void updataTable() {
		tableViewer.setInput(inputList);
	}

	public String getText() {
		return text;
	}

	@Override
	protected void okPressed() {

		// Builds the result from the table rows, not from inputList. With no rows it warns and
		// keeps the dialog open.
		TableItem[] items = table.getItems();
		if (items.length == 0) {
			MessageDialog.openWarning(getShell(), "Warning", "Please add a range");
			return;
		}
		StringBuffer bf = new StringBuffer();
		for (TableItem tableItem : items) {
			bf.append(tableItem.getText()).append(",");
		}
		// Removes the trailing comma, so rows "[1,2]" and "[3,4]" give "[1,2],[3,4]", the same
		// format createChannelFreqGroup parses.
		text = bf.toString().substring(0, bf.toString().length() - 1);

		// Only names with at least one edited field are copied, and each edited key overwrites the
		// matching entry in that name's attribute map.
		for (String key : newNodeMap.keySet()) {
			Map<String, String> newValue = newNodeMap.get(key);
			if (newValue.size() > 0) {
				Map<String, String> oldValue = nodeMap.get(key);
				for (String paramKey : newValue.keySet()) {
					oldValue.put(paramKey, newValue.get(paramKey));
				}
			}

		}

		super.okPressed();
	}

	@Override
	public boolean close() {
		if (!removeHttpListener()) {
			log.error("failed to remove http listener");
		}
		// After clearing, handleHttpData finds no key, so replies that come late are ignored.
		freqTextMap.clear();
		return super.close();
	}

	@Override
	public void handleHttpData(int info, final Object data, Object minor) {

		// Only code 289, the code registered in addHttpListener, is handled.
		if (info == 289) {
			log.debug("handle motor freq result " + info);
			// The update runs on the display thread because SWT widgets may only be touched there.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					if (null == data) {
						return;
					}
					// The data holds the zero-based actuator number, db and frequency as strings.
					// Adding 1 rebuilds the key used by the Sync button, so index 2 with db 1
					// gives actuator 3 and key 31.
					String[] actParam = (String[]) data;
					int actNo = Integer.parseInt(String.valueOf(actParam[0])) + 1;
					int db = Integer.parseInt(String.valueOf(actParam[1]));
					int freq = Integer.parseInt(String.valueOf(actParam[2]));

					if (freqTextMap.containsKey(actNo * 10 + db)) {
						Text text = freqTextMap.get(actNo * 10 + db);
						text.setText(String.valueOf(freq));
					}
				}

			});

		}
	}
}
