/*
 * An Eclipse view for editing an NMR experiment template stored as a jar. It shows the acqu, proc
 * and auto parameters, the comments, the pulse sequence and the shapes in tabs, and lets the user
 * add, edit and delete rows and attribute columns. showTemplateContent rebuilds every tab from the
 * template held by TemplateDataCenter. For each parameter list it keeps a second, separately built
 * copy as the original, and the cell editors compare edits against that copy to colour cells red
 * and to update the modified, added and deleted lists taken from TemplateDataCenter. Column
 * selection lives in selectColumnIndex and selectedTableViewer, and recoverTable clears it
 * whenever the row selection or the tab changes.
 */
package com.solrotra.nmr.experiment.templateedit.ui;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.experiment.template.ui.TemplateSelectionContainer;
import com.solrotra.nmr.experiment.template.util.TemplateInfoBean;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.experiment.templateedit.action.AddAttrAction;
import com.solrotra.nmr.experiment.templateedit.action.ModifyAttrNameAction;
import com.solrotra.nmr.experiment.templateedit.helper.AttrName;
import com.solrotra.nmr.experiment.templateedit.helper.ParamInfoBean;
import com.solrotra.nmr.experiment.templateedit.helper.TemplateDataCenter;
import com.solrotra.nmr.experiment.templateedit.language.Messages;
import com.solrotra.nmr.experiment.templateedit.util.ModifyTemplateUtil;
import com.solrotra.nmr.experiment.templateedit.util.ViewsUtil;
import com.solrotra.nmr.process.parameterpage.editor.psselect.PsSelectionDialog;
import com.solrotra.nmr.process.parameterpage.editor.psselect.ShapeSelectDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class TemplateEditView extends ViewPart {

	/**
	 * Identifier under which the workbench registers and opens this view part.
	 */
	public final static String ID = "com.solrotra.nmr.experiment.templateedit.view"; //$NON-NLS-1$

	/**
	 * One viewer per parameter tab. Each is created anew by showTemplateContent when a template is
	 * opened, so handlers read these fields at event time instead of keeping their own references.
	 */
	private TableViewer tableViewer_acqu = null;
	private TableViewer tableViewer_proc = null;
	private TableViewer tableViewer_auto = null;
	private TableViewer tableViewer_comment = null;
	@SuppressWarnings("unused")
	private TableViewer tableViewer_ps = null;

	/**
	 * Shows the jar name of the template being edited. It is set from TemplateDataCenter's bean in
	 * createToolbar and updated when another template is opened.
	 */
	private Label tempInfoLabel = null;
	private Composite topCompo = null;
	private TabFolder tabFolder = null;
	/**
	 * Inner folder on the shapes page, with one tab per shape. It stays null until a template with
	 * shapes is shown, and it is disposed with tabFolder on the next reload, so readers check
	 * isDisposed as getAllShapesOnView does.
	 */
	private TabFolder tabFolder_shape = null;

	private Text psText = null;
	/**
	 * Pulse sequence text as loaded from the template. modifiedPs compares the editor text against
	 * it, and setPsInFile moves this baseline.
	 */
	private String psInFile = "";//$NON-NLS-1$
	/**
	 * One Text per shape page, each tagged through setData with its shape name. A disposed entry
	 * means the shape was deleted on screen, and it stays in the list until removeDisposedShapes
	 * runs.
	 */
	private List<Text> shapeTexts = new ArrayList<Text>();

	/**
	 * Column titles of each parameter tab, in first-seen order. getAllParamAttributes replaces
	 * these list objects, addAttribute appends to them and modifyAttributeName renames entries,
	 * and the new-parameter dialog is built from them.
	 */
	private List<String> acquParaAttrs = new ArrayList<String>();
	private List<String> procParaAttrs = new ArrayList<String>();
	private List<String> autoParaAttrs = new ArrayList<String>();
	private List<String> commentParaAttrs = new ArrayList<String>();

	/**
	 * Change-tracking lists and maps fetched once from TemplateDataCenter, so the edit handlers
	 * append to the collections that data center hands out. Modified entries hold the parameter
	 * name plus only the changed attributes. Added and deleted entries are clones of table rows.
	 */
	private List<ParamInfoBean> modifiedAcquParamsList = null;
	private List<ParamInfoBean> modifiedProcParamsList = null;
	private List<ParamInfoBean> modifiedAutoParamsList = null;

	private List<ParamInfoBean> addedAcquParamsList = null;
	private List<ParamInfoBean> addedProcParamsList = null;
	private List<ParamInfoBean> addedAutoParamsList = null;

	private List<ParamInfoBean> deletedAcquParamsList = null;
	private List<ParamInfoBean> deletedProcParamsList = null;
	private List<ParamInfoBean> deletedAutoParamsList = null;

	/**
	 * Old column title mapped to new title, filled by modifyAttributeName.
	 */
	private Map<String, String> modifiedAcquAttrs = null;
	private Map<String, String> modifiedProcAttrs = null;
	private Map<String, String> modifiedAutoAttrs = null;

	/**
	 * Titles of attribute columns marked for deletion. Such columns stay light grey and cannot be
	 * selected again.
	 */
	private List<String> deletedAcquAttributes = null;
	private List<String> deletedProcAttributes = null;
	private List<String> deletedAutoAttributes = null;

	/**
	 * Index of the highlighted attribute column, or -1 when none is selected. It is never 0,
	 * because the column listener starts at index 1. The delete and rename actions branch on this
	 * value.
	 */
	private int selectColumnIndex = -1;
	/**
	 * Viewer owning selectColumnIndex. The delete button acts on a column only when this matches
	 * the current tab's viewer.
	 */
	private TableViewer selectedTableViewer = null;
	/**
	 * Background used to clear a column highlight. It is set to white during showTemplateContent.
	 */
	private Color defaultBackColor;

	/**
	 * Registers this view with the TemplateDataCenter singleton and caches the change-tracking
	 * collections it returns. Widgets are not built here; createPartControl does that.
	 */
	public TemplateEditView() {
		super();
		TemplateDataCenter.getInstance().setTemplateEditView(this);
		modifiedAcquParamsList = TemplateDataCenter.getInstance()
				.getModifiedAcquParamsList();
		modifiedProcParamsList = TemplateDataCenter.getInstance()
				.getModifiedProcParamsList();
		modifiedAutoParamsList = TemplateDataCenter.getInstance()
				.getModifiedAutoParamsList();

		addedAcquParamsList = TemplateDataCenter.getInstance()
				.getAddedAcquParamsList();
		addedProcParamsList = TemplateDataCenter.getInstance()
				.getAddedProcParamsList();
		addedAutoParamsList = TemplateDataCenter.getInstance()
				.getAddedAutoParamsList();

		deletedAcquParamsList = TemplateDataCenter.getInstance()
				.getDeletedAcquParamsList();
		deletedProcParamsList = TemplateDataCenter.getInstance()
				.getDeletedProcParamsList();
		deletedAutoParamsList = TemplateDataCenter.getInstance()
				.getDeletedAutoParamsList();
		modifiedAcquAttrs = TemplateDataCenter.getInstance()
				.getModifiedAcquAttrNames();
		modifiedProcAttrs = TemplateDataCenter.getInstance()
				.getModifiedProcAttrNames();
		modifiedAutoAttrs = TemplateDataCenter.getInstance()
				.getModifiedAutoAttrNames();
		deletedAcquAttributes = TemplateDataCenter.getInstance()
				.getDeletedAcquAttributes();
		deletedProcAttributes = TemplateDataCenter.getInstance()
				.getDeletedProcAttributes();
		deletedAutoAttributes = TemplateDataCenter.getInstance()
				.getDeletedAutoAttributes();
	}

	/**
	 * 显示模板内容
	 */
	private void showTemplateContent() {
		// Drops all tracked changes and the shape widgets before rebuilding. Opening a template
		// therefore discards unsaved edits, which is why the open button asks first.
		TemplateDataCenter.getInstance().clear();
		shapeTexts.clear();

		if (tabFolder != null && !tabFolder.isDisposed()) {
			tabFolder.dispose();
		}
		tabFolder = new TabFolder(topCompo, SWT.FILL);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Switching tabs clears any column highlight, so a column selected in one table cannot be
		// deleted or renamed from another tab.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (selectColumnIndex != -1 && selectedTableViewer != null) {
					recoverTable(selectedTableViewer);
				}
			}
		});
		TemplateInfoBean bean = TemplateDataCenter.getInstance().getBean();
		//获取模板jar包文件名
		String tempname = bean.getName() + ".jar";//$NON-NLS-1$

		// User templates sit in a per-user subfolder. The leading slash still resolves under the
		// template directory, because File(parent, child) joins the two paths.
		if (!bean.isSystem()) {
			tempname = "/user/" + NmrUser.username + "/" + bean.getName() + ".jar";//$NON-NLS-1$//$NON-NLS-2$
		}
		//acqu参数信息
		getAllParamAttributes(tempname, "acqu");//$NON-NLS-1$
		TabItem tabItem_acqu = new TabItem(tabFolder, SWT.FILL);
		tabItem_acqu.setText("acqu");//$NON-NLS-1$
		Composite composite_acqu = new Composite(tabFolder, SWT.NONE);
		composite_acqu.setLayoutData(new FillLayout());
		tabItem_acqu.setControl(composite_acqu);
		// Must follow getAllParamAttributes, because that call replaces acquParaAttrs, and the
		// columns and attribute copying read the new list.
		tableViewer_acqu = creatTableViewer_Params(composite_acqu, "acqu");//$NON-NLS-1$
		// The template is parsed twice on purpose. The table edits one list in place, while the
		// second, independent list stays untouched as the original for comparisons in
		// checkWhetherModified and disposeText.
		tableViewer_acqu.setInput(getParamersFromTemplate(tempname, "acqu"));//$NON-NLS-1$
		TemplateDataCenter.getInstance().setOriginalAcquParamsList(
				getParamersFromTemplate(tempname, "acqu"));//$NON-NLS-1$

		// Background that recoverTable and the column listener restore when a highlight is
		// removed.
		defaultBackColor = ColorConstants.white;
		//proc参数信息
		getAllParamAttributes(tempname, "proc");//$NON-NLS-1$
		TabItem tabItem_proc = new TabItem(tabFolder, SWT.FILL);
		tabItem_proc.setText("proc");//$NON-NLS-1$
		Composite composite_proc = new Composite(tabFolder, SWT.NONE);
		composite_proc.setLayoutData(new FillLayout());
		tabItem_proc.setControl(composite_proc);
		tableViewer_proc = creatTableViewer_Params(composite_proc, "proc");//$NON-NLS-1$
		tableViewer_proc.setInput(getParamersFromTemplate(tempname, "proc"));//$NON-NLS-1$
		TemplateDataCenter.getInstance().setOriginalProcParamsList(
				getParamersFromTemplate(tempname, "proc"));//$NON-NLS-1$
		//auto参数信息
		getAllParamAttributes(tempname, "auto");//$NON-NLS-1$
		TabItem tabItem_auto = new TabItem(tabFolder, SWT.FILL);
		tabItem_auto.setText("auto");//$NON-NLS-1$
		Composite composite_auto = new Composite(tabFolder, SWT.NONE);
		composite_auto.setLayout(new FillLayout());
		tabItem_auto.setControl(composite_auto);
		tableViewer_auto = creatTableViewer_Params(composite_auto, "auto");//$NON-NLS-1$
		tableViewer_auto.setInput(getParamersFromTemplate(tempname, "auto"));//$NON-NLS-1$
		TemplateDataCenter.getInstance().setOriginalAutoParamsList(
				getParamersFromTemplate(tempname, "auto"));//$NON-NLS-1$
		//comment信息
		getAllParamAttributes(tempname, "comment");//$NON-NLS-1$
		TabItem tabItem_comment = new TabItem(tabFolder, SWT.FILL);
		tabItem_comment.setText("comment");//$NON-NLS-1$
		Composite composite_comment = new Composite(tabFolder, SWT.NONE);
		composite_comment.setLayoutData(new FillLayout());
		tabItem_comment.setControl(composite_comment);
		// Comments, pulse sequence and shapes are read straight from the jar file, not through
		// getParamersFromTemplate.
		File templatePath = TemplateProvider.getInstance()
				.getTemplateDirectory(true);
		File file = new File(templatePath, tempname);
		tableViewer_comment = creatTableViewer_Comment(composite_comment);
		// As with the parameters, two separate bean lists are built, one to edit and one to keep
		// as the original comment list.
		List<ParamInfoBean> input = getCommentBeans(TemplateProvider
				.getInstance().getComments(file));
		tableViewer_comment.setInput(input);
		TemplateDataCenter.getInstance().setOriginalCommentList(
				getCommentBeans(TemplateProvider.getInstance().getComments(
						file)));
		//ps信息
		TabItem tabItem_ps = new TabItem(tabFolder, SWT.FILL);
		tabItem_ps.setText("ps");//$NON-NLS-1$
		Composite composite_ps = new Composite(tabFolder, SWT.NONE);
		composite_ps.setLayout(new GridLayout(1, true));
		composite_ps.setLayoutData(new GridData(GridData.FILL_BOTH));
		tabItem_ps.setControl(composite_ps);
		GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// The text box starts empty and is filled from the jar. Its content right after loading
		// becomes psInFile, the baseline for modifiedPs.
		psText = createText(composite_ps, SWT.WRAP | SWT.V_SCROLL, "", gridData2);//$NON-NLS-1$
		psText.setText(TemplateProvider.getInstance().getPulseSequence(file));
		psInFile = psText.getText();
		//shape信息
		Map<String, String> shapemap = TemplateProvider.getInstance()
				.getShapes(file);
		// The shape map is handed to the data center before createShapePage rewrites its values
		// with the widget text.
		TemplateDataCenter.getInstance().setShapesInFile(shapemap);
		// The shapes tab exists only when the template has shapes. Delete on the shapes tab goes
		// through deleteShapeOnView, which may remove this tab again.
		if (!shapemap.isEmpty()) {
			TabItem tabItem_shape = new TabItem(tabFolder, SWT.FILL);
			tabItem_shape.setText("shapes");//$NON-NLS-1$
			Composite composite_shape = new Composite(tabFolder, SWT.FILL);
			composite_shape.setLayout(new GridLayout(1, true));
			composite_shape.setLayoutData(new GridData(GridData.FILL_BOTH));
			tabItem_shape.setControl(composite_shape);

			createShapePage(composite_shape, shapemap);
		}
		// Both the view composite and its parent are laid out again so the newly created tab
		// folder gets its size.
		topCompo.layout();
		topCompo.getParent().layout();
	}

	/**
	 * 获取存储comment的ParamInfo
	 * @param comments
	 * @return
	 */
	private List<ParamInfoBean> getCommentBeans(
			Map<String, String> comments) {
		// Turns each comment key/value pair into a bean with name and value attributes, in the
		// map's iteration order. A null map gives an empty list, so the viewer never receives null
		// here.
		List<ParamInfoBean> list = new ArrayList<ParamInfoBean>();
		if (comments != null) {
			for (String key : comments.keySet()) {
				String value = comments.get(key);
				ParamInfoBean bean = new ParamInfoBean();
				bean.putAttribute(AttrName.name, key);
				bean.putAttribute(AttrName.value, value);
				list.add(bean);
			}
			return list;
		} else {
			return list;
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		// The toolbar is created before the content because createToolbar reads the current
		// template's name from TemplateDataCenter. A template bean must therefore be set before
		// this view opens.
		topCompo = new Composite(parent, SWT.BORDER);
		topCompo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		topCompo.setLayout(new GridLayout(1, false));
		createToolbar(topCompo);
		showTemplateContent();
	}

	/**
	 * 创建toolbar
	 * 
	 * @param parent
	 */
	private void createToolbar(Composite parent) {
		// Ten-column grid with no margins or spacing. Six buttons, a three-column spacer and the
		// name label make ten cells in one row.
		Composite compTop = new Composite(parent, SWT.FILL);
		GridLayout layout = new GridLayout(10, false);
		compTop.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		compTop.setLayout(layout);

		Button openfile = new Button(compTop, SWT.PUSH | SWT.CENTER);
		openfile.setImage(ViewsUtil.getIconInfo("open.png"));//$NON-NLS-1$
		openfile.setToolTipText(Messages.TemplateEditView_open);
		openfile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The unsaved-change prompt appears only when the data center reports
				// modifications. Otherwise the selection dialog opens at once.
				if (TemplateDataCenter.getInstance().isModified()) {
					MessageDialog dialog = new MessageDialog(null,
							Messages.warningTitle, null,
							Messages.warningModified,
							MessageDialog.QUESTION, new String[] {
									IDialogConstants.YES_LABEL,
									IDialogConstants.NO_LABEL }, 0);
					int i = dialog.open();
					// Only YES, at button index 0, goes on. NO (1) or closing the dialog (-1)
					// keeps the current template and its edits.
					if (i == -1 || i == 3 || i == 1) {
						return;
					}
				}
				TemplateInfoBean currBean = TemplateDataCenter.getInstance()
						.getBean();
				String name = null;
				if (currBean != null) {
					name = currBean.getName();
				}
				// The dialog opens with the current template's name and blocks, so the selected
				// bean can be read right after it returns.
				TemplateSelectionContainer container = new TemplateSelectionContainer(
						Display.getDefault().getActiveShell(), name, true);
				container.setBlockOnOpen(true);
				if (container.open() == Dialog.OK) {
					TemplateInfoBean bean = container.getSelectedTemplate();
					if (bean != null) {
						TemplateDataCenter.getInstance().setBean(bean);
						tempInfoLabel.setText(bean.getName() + ".jar");//$NON-NLS-1$
						showTemplateContent();
					}
				}
			}
		});

		Button newpara = new Button(compTop, SWT.PUSH | SWT.CENTER);
		newpara.setImage(ViewsUtil.getIconInfo("new.png"));//$NON-NLS-1$
		newpara.setToolTipText(Messages.TemplateEditView_new);
		newpara.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The tab title decides which table, attribute list and added-list the new row
				// belongs to. The ps and shapes tabs return without action.
				TabItem tabitem = tabFolder.getSelection()[0];
				List<String> paraAttrs = null;
				TableViewer tbviewer = null;
				List<ParamInfoBean> addedParamsList = null;
				if (tabitem.getText().equals("acqu")) {//$NON-NLS-1$
					paraAttrs = acquParaAttrs;
					tbviewer = tableViewer_acqu;
					addedParamsList = addedAcquParamsList;
				} else if (tabitem.getText().equals("proc")) {//$NON-NLS-1$
					paraAttrs = procParaAttrs;
					tbviewer = tableViewer_proc;
					addedParamsList = addedProcParamsList;
				} else if (tabitem.getText().equals("auto")) {//$NON-NLS-1$
					paraAttrs = autoParaAttrs;
					tbviewer = tableViewer_auto;
					addedParamsList = addedAutoParamsList;
				} else if (tabitem.getText().equals("comment")) {//$NON-NLS-1$
					paraAttrs = commentParaAttrs;
					tbviewer = tableViewer_comment;
					addedParamsList = TemplateDataCenter.getInstance()
							.getAddedCommentList();
				} else {
					return;
				}
				// The viewer input is the same list object that getParamersFromTemplate or
				// getCommentBeans built, so inserting into it changes the table's model directly.
				@SuppressWarnings("unchecked")
				List<ParamInfoBean> parambeans = (List<ParamInfoBean>) tbviewer
						.getInput();
				AddTemplateParaDialog dialog = new AddTemplateParaDialog(
						Display.getDefault().getActiveShell(), paraAttrs);
				if (dialog.open() == Dialog.OK) {
					ParamInfoBean bean = new ParamInfoBean();
					ParamInfoBean addParaBean = TemplateDataCenter
							.getInstance().getAddParaBean();
					// The dialog leaves its result in TemplateDataCenter's addParaBean. Every
					// attribute is copied, and null or empty values become "" so that each column
					// of the new row has a value.
					HashMap<String, String> map = addParaBean
							.getAttributesMap();
					for (String key : map.keySet()) {
						String value = map.get(key);
						if (value != null && !value.isEmpty()) {
							bean.putAttribute(key, value);
						} else {
							bean.putAttribute(key, "");//$NON-NLS-1$
						}
					}
					// Names must be unique within a table. A duplicate shows a warning and leaves
					// the list unchanged.
					if (ModifyTemplateUtil.getParaNames(parambeans).contains(
							bean.getName())) {
						MessageBox box = new MessageBox(Display.getDefault()
								.getActiveShell(), SWT.OK);
						box.setText(Messages.warningTitle);
						box.setMessage(Messages.paraExsit);
						box.open();
						return;
					}
					ParamInfoBean selection = (ParamInfoBean) tbviewer
							.getStructuredSelection().getFirstElement();
					// The new row goes just after the selected row. For rows [A, B, C] with B
					// selected, index counts 1, 2 and stops at B, so the insert at 2 gives [A, B,
					// new, C]. With no selection it goes first.
					int index = 0;
					if (selection != null) {
						for (ParamInfoBean temp : parambeans) {
							index++;
							if (temp.equals(selection)) {
								break;
							}
						}
					}
					parambeans.add(index, bean);
					// A clone is recorded as added, and the table row is coloured red to mark it
					// new until sortModifyMarks repaints the rows.
					addedParamsList.add(bean.clone());
					tbviewer.setInput(parambeans);
					Widget foundWidget = tbviewer.testFindItem(bean);
					((TableItem) foundWidget).setForeground(Display.getDefault()
							.getSystemColor(SWT.COLOR_RED));
				}

			}
		});

		Button deletpara = new Button(compTop, SWT.PUSH | SWT.CENTER);
		deletpara.setImage(ViewsUtil.getIconInfo("delete.png"));//$NON-NLS-1$
		deletpara.setToolTipText(Messages.TemplateEditView_delete);
		deletpara.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Selects the table and change lists for the current tab. The comment tab has no
				// deleted-attribute list, and its columns can never be selected because the column
				// listener finds no list for that viewer.
				TabItem tabitem = tabFolder.getSelection()[0];
				TableViewer tbviewer = null;
				List<ParamInfoBean> deletedParamsList = null;
				List<ParamInfoBean> modifiedParamsList = null;
				List<String> deletedAttributeList = null;
				if (tabitem.getText().equals("acqu")) {//$NON-NLS-1$
					tbviewer = tableViewer_acqu;
					deletedParamsList = deletedAcquParamsList;
					modifiedParamsList = modifiedAcquParamsList;
					deletedAttributeList = deletedAcquAttributes;
				} else if (tabitem.getText().equals("proc")) {//$NON-NLS-1$
					tbviewer = tableViewer_proc;
					deletedParamsList = deletedProcParamsList;
					modifiedParamsList = modifiedProcParamsList;
					deletedAttributeList = deletedProcAttributes;
				} else if (tabitem.getText().equals("auto")) {//$NON-NLS-1$
					tbviewer = tableViewer_auto;
					deletedParamsList = deletedAutoParamsList;
					modifiedParamsList = modifiedAutoParamsList;
					deletedAttributeList = deletedAutoAttributes;
				} else if (tabitem.getText().equals("comment")) {//$NON-NLS-1$
					tbviewer = tableViewer_comment;
					deletedParamsList = TemplateDataCenter.getInstance()
							.getDeletedCommentList();
					modifiedParamsList = TemplateDataCenter.getInstance()
							.getModifiedCommentList();
				} else if (tabitem.getText().equals("shapes")) {//$NON-NLS-1$
					tbviewer = null;
					deletedParamsList = null;
					modifiedParamsList = null;
					deletedAttributeList = null;
					// On the shapes tab, delete removes the selected shape page, not a table row.
					deleteShapeOnView();
					return;
				} else {
					tbviewer = null;
					deletedParamsList = null;
					modifiedParamsList = null;
					deletedAttributeList = null;
					return;
				}

				// selectColumnIndex is -1 when no column is selected, and then the selected row is
				// marked for deletion. It stays visible in grey until sortModifyMarks removes it
				// from the input.
				if (selectColumnIndex == -1) {
					ParamInfoBean selection = (ParamInfoBean) tbviewer
							.getStructuredSelection().getFirstElement();
					if (selection != null) {
						// The list holds clones, so this check and the later removal in
						// sortModifyMarks depend on ParamInfoBean equality, not identity. Pressing
						// delete twice on a row adds it once.
						if (!deletedParamsList.contains(selection)) {
							deletedParamsList.add(selection.clone());
							Widget foundWidget = tbviewer.testFindItem(selection);
							((TableItem) foundWidget).setForeground(Display
									.getDefault().getSystemColor(
											SWT.COLOR_DARK_GRAY));
							((TableItem) foundWidget).setBackground(Display
									.getDefault().getSystemColor(
											SWT.COLOR_WIDGET_LIGHT_SHADOW));
	
						}
					}
				} else if (selectColumnIndex >= 0
						&& selectedTableViewer == tbviewer) {
					// Column deletion records the column title and greys every cell of that
					// column. The column stays visible until the change is applied.
					String attr = tbviewer.getTable()
							.getColumn(selectColumnIndex).getText();
					deletedAttributeList.add(attr);
					TableItem[] items = tbviewer.getTable().getItems();
					for (int rowid = 0; rowid < items.length; rowid++) {
						items[rowid].setBackground(selectColumnIndex,	ColorConstants.lightGray);
					}

				}
			}
		});

		Button apply = new Button(compTop, SWT.PUSH | SWT.CENTER);
		apply.setImage(ViewsUtil.getIconInfo("apply.png"));//$NON-NLS-1$
		apply.setToolTipText(Messages.TemplateEditView_apply);
		apply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ModifyTemplateUtil.applyToSimpleFile();
			}
		});

		Button applytoall = new Button(compTop, SWT.PUSH | SWT.CENTER);
		applytoall.setImage(ViewsUtil.getIconInfo("applytoall.png"));//$NON-NLS-1$
		applytoall.setToolTipText(Messages.TemplateEditView_applytoall);
		applytoall.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// When any attribute deletions are pending, the user is only warned. applyToAll
				// still runs after the warning is closed.
				if (!(deletedAcquAttributes.isEmpty()
						&& deletedProcAttributes.isEmpty() && deletedAutoAttributes
							.isEmpty())) {
					MessageDialog
							.openWarning(
									null,
									Messages.warningTitle,
									"This operation will deleted one or more attrbutes in all templates you selected!");//$NON-NLS-1$
				}
				ModifyTemplateUtil.applyToAll();
			}
		});

		Button exit = new Button(compTop, SWT.PUSH | SWT.CENTER);
		exit.setImage(ViewsUtil.getIconInfo("exit25.png"));//$NON-NLS-1$
		exit.setToolTipText(Messages.TemplateEditView_exit);
		exit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The part is disposed first, and the view is then closed through ViewsUtil.
				dispose();
				ViewsUtil.closeTemplateEditView();
			}
		});

		// Empty label spanning three grid cells with a 300-pixel width hint. It pushes the
		// template name label to the right of the buttons.
		Label emptylb = new Label(compTop, SWT.CENTER);
		GridData data_emptylb = new GridData(SWT.FILL, SWT.FILL, false, false,
				3, 1);
		emptylb.setLayoutData(data_emptylb);
		data_emptylb.widthHint = 300;

		// Reads the bean without a null check, so a template must already be chosen when the
		// toolbar is built.
		String tempname = TemplateDataCenter.getInstance().getBean().getName()
				+ ".jar";//$NON-NLS-1$
		tempInfoLabel = new Label(compTop, SWT.CENTER);
		GridData data = new GridData();
		data.widthHint = 300;
		tempInfoLabel.setLayoutData(data);
		tempInfoLabel.setText(tempname);
	}

	/**
	 * 修改选中列的属性名称
	 */
	@SuppressWarnings("unchecked")
	public void modifyAttributeName() {

		// Picks the table, rename map and attribute list of the current tab. Renaming needs a
		// column highlighted through the column header listener first.
		TabItem tabitem = tabFolder.getSelection()[0];
		TableViewer tbviewer = null;
		List<String> paraAttrs = null;
		Map<String, String> modifiedAttrNames = null;
		if (tabitem.getText().equals("acqu")) {//$NON-NLS-1$
			tbviewer = tableViewer_acqu;
			modifiedAttrNames = modifiedAcquAttrs;
			paraAttrs = acquParaAttrs;
		} else if (tabitem.getText().equals("proc")) {//$NON-NLS-1$
			tbviewer = tableViewer_proc;
			modifiedAttrNames = modifiedProcAttrs;
			paraAttrs = procParaAttrs;
		} else if (tabitem.getText().equals("auto")) {//$NON-NLS-1$
			tbviewer = tableViewer_auto;
			modifiedAttrNames = modifiedAutoAttrs;
			paraAttrs = autoParaAttrs;
		} else if (tabitem.getText().equals("comment")) {//$NON-NLS-1$
			tbviewer = tableViewer_comment;
			modifiedAttrNames = TemplateDataCenter.getInstance()
					.getModifiedCommentAttrNames();
			paraAttrs = commentParaAttrs;
		} else {
			tbviewer = null;
			modifiedAttrNames = null;
			paraAttrs = null;
		}

		Table table = tbviewer.getTable();
		// With no highlighted column, an error dialog asks the user to select one.
		if (selectColumnIndex != -1) {
			TableColumn column = table.getColumn(selectColumnIndex);
			if (column != null) {
				String oldname = column.getText();
				ModifyAttrNameDialog dialog = new ModifyAttrNameDialog(Display
						.getDefault().getActiveShell(), oldname);
				int ret = dialog.open();
				if (ret == Dialog.OK) {
					String newname = dialog.getNewName();
					// The new title must not already be an attribute of this tab. The old to new
					// pair is recorded, the header is renamed in place, and the name moves to the
					// end of paraAttrs, while the column keeps its position.
					if (!paraAttrs.contains(newname)) {
						modifiedAttrNames.put(oldname, newname);
						column.setText(newname);
						paraAttrs.remove(oldname);
						paraAttrs.add(newname);
					} else {
						MessageDialog.openError(null, Messages.errorTitle,
								Messages.ModifyAttr_AttrExist);
					}
				}
			}
		} else {
			MessageDialog.openError(null, Messages.warningTitle,
					Messages.TemplateEditView_selectColunm);
		}
	}

	/**
	 * 添加自定义属性
	 */
	public void addAttribute() {
		// Adds a user-defined attribute column to the acqu, proc or auto table. Nothing on the row
		// beans changes, so the new column shows empty cells until they are edited.
		TabItem tabitem = tabFolder.getSelection()[0];
		List<String> paraAttrs = null;
		TableViewer tbviewer = null;
		if (tabitem.getText().equals("acqu")) {//$NON-NLS-1$
			paraAttrs = acquParaAttrs;
			tbviewer = tableViewer_acqu;
		} else if (tabitem.getText().equals("proc")) {//$NON-NLS-1$
			paraAttrs = procParaAttrs;
			tbviewer = tableViewer_proc;
		} else if (tabitem.getText().equals("auto")) {//$NON-NLS-1$
			paraAttrs = autoParaAttrs;
			tbviewer = tableViewer_auto;
		}

		AddAttrDialog dialog = new AddAttrDialog(Display.getDefault()
				.getActiveShell());
		String attrname = "";//$NON-NLS-1$
		if (dialog.open() == Dialog.OK) {
			attrname = dialog.getAttributeName();
			// The composite stored under "parent" by creatTableViewer_Params carries the
			// TableColumnLayout that new columns must be registered with.
			Composite com1 = (Composite) tbviewer.getData("parent");//$NON-NLS-1$
			if (!attrname.isEmpty()) {
				if (!paraAttrs.contains(attrname)) {
					paraAttrs.add(attrname);
					Table table = tbviewer.getTable();
					// Walks all attributes but creates columns only for titles not yet present,
					// which here is just the new one. rule and trig get weight 4, the rest weight
					// 2.
					for (String title : paraAttrs) {
						int weight = 2;
						if (title.equals(AttrName.rule) || title.equals(AttrName.trig)) {
							weight = 4;
						}
						if (!containsColumn(table, title)) {
							creatTableColumn(tbviewer, table, (TableColumnLayout) com1
									.getLayout(), title, weight);
						}
					}
					com1.layout();
				} else {
					MessageDialog.openError(null, Messages.errorTitle,
							Messages.ModifyAttr_AttrExist);
					return;
				}
			}
		} else {
			return;
		}
	}

	/**
	 * 打开新模板
	 */
	public void openNewTemplate() {
		// Reloads the view for whatever bean TemplateDataCenter now holds. With no bean it does
		// nothing.
		TemplateInfoBean bean = TemplateDataCenter.getInstance().getBean();
		if (bean != null) {
			tempInfoLabel.setText(bean.getName() + ".jar");//$NON-NLS-1$
			showTemplateContent();
		}
	}

	/**
	 * 移除已删除的参数并清除修改标记
	 */
	@SuppressWarnings("unchecked")
	public void sortModifyMarks() {
		// Applies to the three parameter tables only. In each, rows whose clones sit in the
		// deleted list are removed from the input, every row's text is set back to black, and the
		// viewer is refreshed.
		TableViewer[] tbviewers = new TableViewer[] { tableViewer_acqu,
				tableViewer_proc, tableViewer_auto };
		Object[] deletelists = new Object[] { deletedAcquParamsList,
				deletedProcParamsList, deletedAutoParamsList };
		int index = 0;
		for (TableViewer tbviewer : tbviewers) {

			List<ParamInfoBean> parambeans = (List<ParamInfoBean>) tbviewer
					.getInput();
			List<ParamInfoBean> deletelist = (List<ParamInfoBean>) deletelists[index];
			// A row is removed when an equal bean is in the deleted list. The deleted list itself
			// is not cleared here.
			for (ParamInfoBean para : deletelist) {
				if (parambeans.contains(para)) {
					parambeans.remove(para);
				}
			}

			// Resets the red and grey text marks left by edits, additions and deletions.
			for (TableItem item : tbviewer.getTable().getItems()) {
				item.setForeground(Display.getDefault().getSystemColor(
						SWT.COLOR_BLACK));
			}

			tbviewer.setInput(parambeans);
			index++;
			tbviewer.refresh();
		}

	}

	/**
	 * 将tabFolder_shape中选中的tabitem删除
	 */
	protected void deleteShapeOnView() {
		// Does nothing before any shapes page exists. Otherwise it removes the selected shape tab
		// and disposes the Text tagged with the same shape name.
		if (tabFolder_shape == null) {
			return;
		}
		TabItem tabitem = tabFolder_shape.getSelection()[0];
		String shape = tabitem.getText();
		tabitem.dispose();

		for (Text text : shapeTexts) {
			// The Text stays in shapeTexts once disposed. modifiedShape then reports a change
			// until removeDisposedShapes removes it.
			if (!text.isDisposed() && text.getData().equals(shape)) {
				text.dispose();
			}
		}

		// When the last shape is removed, the outer shapes tab is disposed as well.
		if (tabFolder_shape.getItems().length == 0) {
			TabItem[] items = tabFolder.getItems();
			for (TabItem item : items) {
				if (item.getText().equals("shapes")) {//$NON-NLS-1$
					item.dispose();
				}
			}
		}
	}

	/**
	 * 创建table_tableviewer
	 * 
	 * @param composite
	 * @return
	 */
	private TableViewer creatTableViewer_Params(Composite composite,
			String paratype) {
		// Builds one parameter table: one column per attribute, a content and label provider, a
		// double-click cell editor, the selection listener and the context menu. For an unknown
		// type it returns a bare viewer with none of these.
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		composite.setLayout(tableColumnLayout);
		final TableViewer tableViewer = new TableViewer(composite, SWT.FULL_SELECTION
				| SWT.V_SCROLL | SWT.H_SCROLL);
		// Stored so addAttribute can reach the composite and its TableColumnLayout later.
		tableViewer.setData("parent", composite);//$NON-NLS-1$
		final Table table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		List<String> paraAttrs;
		List<ParamInfoBean> modifiedParamsList;
		if (paratype.equals("acqu")) {//$NON-NLS-1$
			paraAttrs = acquParaAttrs;
			modifiedParamsList = modifiedAcquParamsList;
		} else if (paratype.equals("proc")) {//$NON-NLS-1$
			paraAttrs = procParaAttrs;
			modifiedParamsList = modifiedProcParamsList;
		} else if (paratype.equals("auto")) {//$NON-NLS-1$
			paraAttrs = autoParaAttrs;
			modifiedParamsList = modifiedAutoParamsList;
		} else {
			return tableViewer;
		}
		// Column order follows the attribute list, and duplicate titles are skipped by
		// containsColumn.
		for (String title : paraAttrs) {
			int weight = 2;
			if (title.equals(AttrName.rule) || title.equals(AttrName.trig)) {
				weight = 4;
			}
			if (!containsColumn(table, title)) {
				creatTableColumn(tableViewer, table, tableColumnLayout, title, weight);
			}
		}

		tableViewer.setContentProvider(getTableContentProvider_Params());
		tableViewer.setLabelProvider(getTableLabelProvider(table));
		// 添加table的监听事件
		table.addListener(SWT.MouseDoubleClick, new Listener() {
			// One TableEditor per table, so only one cell editor is open at a time.
			// editColumnIndex is a listener field that the editor widgets' listeners read, and
			// each double-click overwrites it.
			int editColumnIndex = -1;
			final TableEditor editor = new TableEditor(table);

			public void handleEvent(Event e) {

				Point point = new Point(e.x, e.y);
				final TableItem tableItem = table.getItem(point);
				if (tableItem == null)
					return;
				// 只能编辑除第一列外的name
				for (int i = 1; i < table.getColumns().length; i++) {
					// Starts at column 1, so the first column, the parameter name, cannot be
					// edited. The cell under the double-click point picks the column.
					Rectangle r = tableItem.getBounds(i);
					if (r.contains(point)) {
						editColumnIndex = i;
						final String attr = table.getColumn(editColumnIndex).getText();
						String name = tableItem.getText();

						// Closes the previous cell editor before opening another in the same
						// table.
						Control oldEditor = editor.getEditor();
						if (oldEditor != null)
							oldEditor.dispose();
						// The value of a row whose name starts with pulseshape is picked from a
						// shape dialog instead of typed. A non-blank choice is written to the cell
						// in red, then checkWhetherModified updates the tracking.
						if (name.startsWith("pulseshape")//$NON-NLS-1$
								&& attr.equals(AttrName.value)) {
							ShapeSelectDialog shapeSelectionDialog = new ShapeSelectDialog(
									Display.getDefault().getActiveShell());
							if (shapeSelectionDialog.open() == Dialog.OK) {
								String selectShape = shapeSelectionDialog
										.getSelectShapeName();
								if (!selectShape.trim().isEmpty()) {
									tableItem.setText(editColumnIndex, selectShape
											.trim());
									tableItem.setForeground(editColumnIndex,
											Display.getDefault().getSystemColor(
													SWT.COLOR_RED));
								}
							}
							checkWhetherModified(paratype, attr, editColumnIndex,
									tableItem, modifiedParamsList);
							return;
						} else if (name.startsWith("pulseseq")//$NON-NLS-1$
								&& attr.equals(AttrName.value)) {
							PsSelectionDialog psSelectionDialog = new PsSelectionDialog(
									Display.getDefault().getActiveShell());
							if (psSelectionDialog.open() == Dialog.OK) {
								String selectPs = psSelectionDialog.getSelectPsName();
								if (!selectPs.trim().isEmpty()) {
									tableItem.setText(editColumnIndex, selectPs.trim());
									tableItem.setForeground(editColumnIndex,
											Display.getDefault().getSystemColor(
													SWT.COLOR_RED));
								}
							}
							checkWhetherModified(paratype, attr, editColumnIndex,
									tableItem, modifiedParamsList);
							return;
						}
						// The editor type for each column comes from tempeditverify.xml in the
						// global config folder. The file is parsed again on every double-click.
						String configPath = SystemPathManager.getGlobalConfigPath()
								+ File.separator + "tempeditverify.xml";//$NON-NLS-1$
						SAXBuilder sbBuilder = new SAXBuilder();
						// External general and parameter entities are turned off, so the parser
						// does not load outside resources named in the file.
						sbBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);//$NON-NLS-1$
						sbBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);//$NON-NLS-1$
						Document doc = null;
						String widgettype = "";//$NON-NLS-1$

						try {
							doc = sbBuilder.build("file:///" + configPath);//$NON-NLS-1$
							Element root = doc.getRootElement();
							List<Element> attrList = root.getChildren();
							// A config child whose element name equals the column title decides
							// the editor. Its widgetype attribute selects "text" or "combo", and
							// its verify attribute sets the input rules.
							for (Element att : attrList) {
								if (att.getName().equals(attr)) {
									widgettype = att.getAttributeValue("widgetype");//$NON-NLS-1$
									if (widgettype.equals("text")) {//$NON-NLS-1$
										final Text widget = new Text(table, SWT.NONE);
										widget.computeSize(-1, table.getItemHeight());
										editor.grabHorizontal = true;
										editor.minimumHeight = widget.getSize().y;
										editor.minimumWidth = widget.getSize().x;
										editor.setEditor(widget, tableItem,
												editColumnIndex);
										widget.forceFocus();
										widget.setText(tableItem
												.getText(editColumnIndex));
										
										String verify = att
												.getAttributeValue("verify");//$NON-NLS-1$
										// 检验输入的为Float型
										if (!verify.equals("string")) { //$NON-NLS-1$
											// For any verify value other than "string", keystrokes
											// are passed through ModifyTemplateUtil.verifyFloat
											// before they reach the text box.
											widget.addVerifyListener(new VerifyListener() {

												public void verifyText(VerifyEvent e) {
													ModifyTemplateUtil
															.verifyFloat(e);
												}
											});
										}
										// Each keystroke copies the text into the cell in red and
										// into the row's bean, matched by name, and then updates
										// the modified list and colour through
										// checkWhetherModified.
										widget.addModifyListener(new ModifyListener() {

											public void modifyText(ModifyEvent e) {
												editor.getItem().setText(
														editColumnIndex,
														widget.getText());
												editor
														.getItem()
														.setForeground(
																editColumnIndex,
																Display
																		.getDefault()
																		.getSystemColor(
																				SWT.COLOR_RED));
												@SuppressWarnings("unchecked")
												List<ParamInfoBean> input = (List<ParamInfoBean>) tableViewer
														.getInput();
												for (int i = 0; i < input.size(); i++) {
													ParamInfoBean bean = input.get(i);
													if (bean
															.getAttributeValue(AttrName.name)
															.equals(name)) {
														bean.putAttribute(attr, widget
																.getText());
														checkWhetherModified(paratype,
																attr, editColumnIndex,
																tableItem,
																modifiedParamsList);
													}
												}
											}

										});

										// Enter and focus loss both commit through disposeText,
										// which checks the value against min and max before the
										// box closes.
										widget.addKeyListener(new KeyAdapter() {
											public void keyPressed(KeyEvent e) {
												if (e.keyCode == SWT.CR
														|| e.keyCode == SWT.KEYPAD_CR) {
													e.doit = false;
													disposeText(tableItem, paratype, widget, attr);
												}
											}
										});
										widget.addFocusListener(new FocusAdapter() {
											public void focusLost(FocusEvent e) {
												disposeText(tableItem, paratype, widget, attr);
											}
										});

									} else if (widgettype.equals("combo")) {//$NON-NLS-1$
										// Read-only combo for attributes with fixed choices.
										final Combo widget = new Combo(table,
												SWT.READ_ONLY);
										String verify = att
												.getAttributeValue("verify");//$NON-NLS-1$
										// verify "boolean" offers true and false. verify "enum"
										// splits the enum attribute on commas and trims each part,
										// so "a, b ,c" gives a, b and c.
										if (verify.equals("boolean")) {//$NON-NLS-1$
											widget.setItems(new String[] { "true", //$NON-NLS-1$
													"false" });//$NON-NLS-1$
										} else if (verify.equals("enum")) {//$NON-NLS-1$
											String enu = att
													.getAttributeValue("enum");//$NON-NLS-1$
											String[] items = enu.split(",");//$NON-NLS-1$
											for (int k = 0; k < items.length; k++) {
												items[k] = items[k].trim();
											}
											widget.setItems(items);
										}

										widget.computeSize(-1, table.getItemHeight());
										editor.grabHorizontal = true;
										editor.minimumHeight = widget.getSize().y;
										editor.minimumWidth = widget.getSize().x;
										editor.setEditor(widget, tableItem,
												editColumnIndex);
										widget.forceFocus();
										widget.setText(tableItem
												.getText(editColumnIndex));

										widget.addModifyListener(new ModifyListener() {

											public void modifyText(ModifyEvent e) {
												editor.getItem().setText(
														editColumnIndex,
														widget.getText());
												editor
														.getItem()
														.setForeground(
																editColumnIndex,
																Display
																		.getDefault()
																		.getSystemColor(
																				SWT.COLOR_RED));
												@SuppressWarnings("unchecked")
												List<ParamInfoBean> input = (List<ParamInfoBean>) tableViewer
														.getInput();
												for (int i = 0; i < input.size(); i++) {
													ParamInfoBean bean = input.get(i);
													if (bean
															.getAttributeValue(AttrName.name)
															.equals(name)) {
														bean.putAttribute(attr, widget
																.getText());
														// This combo path compares with the original value
														// itself, turning the cell black when the value
														// matches. Unlike checkWhetherModified, it still
														// records the attribute in modifiedParamsList.
														List<ParamInfoBean> originalParamsList = getOrignalList(paratype);
														// 若修改的值与原来相同，将字体设置为黑色
														ParamInfoBean origInfo = ModifyTemplateUtil
																.getParamInfo(
																		originalParamsList,
																		name);
														if (origInfo != null
																&& origInfo
																		.getAttributeValue(
																				attr)
																		.equals(
																				widget
																						.getText()
																						.trim())) {
															editor
																	.getItem()
																	.setForeground(
																			editColumnIndex,
																			Display
																					.getDefault()
																					.getSystemColor(
																							SWT.COLOR_BLACK));
														}
														// 将修改的paraInfo加入到modifyParamsList
														ParamInfoBean modifiedPara = null;
														// Finds the name's entry in the modified list or
														// adds a new one, then stores the changed attribute
														// on it.
														for (ParamInfoBean pb : modifiedParamsList) {
															if (pb
																	.getAttributeValue(AttrName.name)
																	.equals(name)) {
																modifiedPara = pb;
															}
														}
														if (modifiedPara == null) {
															modifiedPara = new ParamInfoBean();
															modifiedParamsList
																	.add(modifiedPara);
														}
														modifiedPara.putAttribute(
																AttrName.name, name);
														modifiedPara.putAttribute(attr,
																widget.getText());
													}
												}
											}
										});
										// Enter or focus loss simply closes the combo, because a
										// choice from the list needs no range check.
										widget.addKeyListener(new KeyAdapter() {
											public void keyPressed(KeyEvent e) {
												if (e.keyCode == SWT.CR
														|| e.keyCode == SWT.KEYPAD_CR) {
													e.doit = false;
													widget.dispose();
												}
											}
										});

										widget.addFocusListener(new FocusAdapter() {
											public void focusLost(FocusEvent e) {
												widget.dispose();
											}
										});
									}
								}
							}

							// Fallback editor: when no config child has a name attribute equal to
							// the column title, editText opens a plain text box without the float
							// filter.
							boolean flag = true;
							for (Element ele : attrList) {
								String strname = ele.getAttributeValue(AttrName.name);
								if (ele.getAttributeValue(AttrName.name).equals(attr)) {
									flag = false;
								}
							}
							if (flag) {
								editText(table, tableItem, editColumnIndex, editor,
										tableViewer, attr, paratype, modifiedParamsList);
							}

						} catch (Exception e1) {
							// Any failure while reading the config or building the editor is
							// printed and shown in an error dialog. No editor is left open.
							e1.printStackTrace();
							MessageDialog.openError(null, Messages.errorTitle,
									e1.toString());
						}
					}
				}
			}
		});
		// Selecting a row clears any column highlight, so the delete button then acts on the row.
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				recoverTable(tableViewer);
			}
		});
		
		//创建表格的相关按钮事件
		createContextMenu(tableViewer);
		composite.layout();
		return tableViewer;
	}

	/**
	 * 给tableitem添加content
	 * 
	 * @param table
	 * @param tableItem
	 * @param editColumnIndex
	 * @param editor
	 * @param tableViewer
	 * @param attr
	 * @param paratype
	 * @param modifiedParamsList
	 */
	@SuppressWarnings("unchecked")
	private void editText(final Table table, final TableItem tableItem,
			final int editColumnIndex, final TableEditor editor,
			final TableViewer tableViewer, final String attr,
			final String paratype, final List<ParamInfoBean> modifiedParamsList) {
		// Opens a plain text editor over one cell. Keystrokes go to the cell, the row's bean and
		// the modified list the same way as the configured text editor, and commit runs
		// disposeText. The row is matched by the name in the first column at open time.
		final String name = tableItem.getText();

		final Text widget = new Text(table, SWT.NONE);
		widget.computeSize(-1, table.getItemHeight());
		editor.grabHorizontal = true;
		editor.minimumHeight = widget.getSize().y;
		editor.minimumWidth = widget.getSize().x;
		editor.setEditor(widget, tableItem, editColumnIndex);
		widget.forceFocus();
		widget.setText(tableItem.getText(editColumnIndex));

		widget.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				editor.getItem().setText(editColumnIndex, widget.getText());
				editor.getItem().setForeground(editColumnIndex,
						Display.getDefault().getSystemColor(SWT.COLOR_RED));
				List<ParamInfoBean> input = (List<ParamInfoBean>) tableViewer
						.getInput();
				for (int i = 0; i < input.size(); i++) {
					ParamInfoBean bean = input.get(i);
					if (bean.getAttributeValue(AttrName.name).equals(name)) {
						bean.putAttribute(attr, widget.getText());
						checkWhetherModified(paratype, attr, editColumnIndex,
								tableItem, modifiedParamsList);
					}
				}
			}
		});

		widget.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					e.doit = false;
					disposeText(tableItem, paratype, widget, attr);
				}
			}
		});
		widget.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				disposeText(tableItem, paratype, widget, attr);
			}
		});
	}

	/**
	 * 恢复表格
	 * 
	 * @param tableViewer
	 */
	private void recoverTable(TableViewer tableViewer) {
		// Does nothing when no column is highlighted. Otherwise it repaints the highlighted column
		// white, but a column marked for deletion keeps its grey.
		if (selectColumnIndex == -1) {
			return;
		}
		Table table = tableViewer.getTable();
		if (table != null && !table.isDisposed()) {
			TableItem[] items = tableViewer.getTable().getItems();
			for (int rowid = 0; rowid < items.length; rowid++) {
				List<String> deletedAttrs = null;
				if (tableViewer.equals(tableViewer_acqu)) {
					deletedAttrs = deletedAcquAttributes;
				} else if (tableViewer.equals(tableViewer_proc)) {
					deletedAttrs = deletedProcAttributes;
				} else if (tableViewer.equals(tableViewer_auto)) {
					deletedAttrs = deletedAutoAttributes;
				} else {
					deletedAttrs = null;
				}
				// A column marked for deletion is left grey so the pending deletion stays visible.
				// The comment table has no deleted list, so nothing is repainted there.
				if (deletedAttrs != null
						&& !deletedAttrs.contains(tableViewer.getTable()
								.getColumn(selectColumnIndex).getText())) {
					items[rowid].setBackground(selectColumnIndex,
							defaultBackColor);
				}
			}
		}
		selectColumnIndex = -1;
		selectedTableViewer = null;
	}

	/**
	 * 创建表格的右键菜单Action
	 * @param tableViewer
	 */
	private void createContextMenu(TableViewer tableViewer) {
		// The right-click menu offers adding an attribute and renaming one. Both actions work on
		// the table of the currently selected tab.
		MenuManager menuManager = new MenuManager();
		menuManager.add(new AddAttrAction());
		menuManager.add(new ModifyAttrNameAction());

		Table table = tableViewer.getTable();
		Menu contextMenu = menuManager.createContextMenu(table);
		table.setMenu(contextMenu);
	}

	/**
	 * table是否包含colTitle这个一级属性项
	 * @param table
	 * @param colTitle
	 * @return
	 */
	private boolean containsColumn(Table table, String colTitle) {
		// Matches the column title exactly and is case-sensitive.
		for (TableColumn col : table.getColumns()) {
			if (col.getText().equals(colTitle)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检查是否被修改
	 * 
	 * @param paratype
	 * @param attr
	 * @param editColumnIndex
	 * @param tableItem
	 * @param modifiedParamsList
	 */
	private void checkWhetherModified(String paratype, String attr,
			int editColumnIndex, TableItem tableItem,
			List<ParamInfoBean> modifiedParamsList) {
		// Makes sure the modified list has an entry for this row's name holding the cell's current
		// text. If the text equals the original value, the cell turns black and the attribute is
		// removed from the entry again.
		String name = tableItem.getText();
		// 将修改的paraInfo加入到modifyParamsList
		ParamInfoBean modifiedPara = null;
		for (ParamInfoBean pb : modifiedParamsList) {
			if (pb.getAttributeValue(AttrName.name).equals(name)) {
				modifiedPara = pb;
			}
		}
		if (modifiedPara == null) {
			modifiedPara = new ParamInfoBean();
			modifiedParamsList.add(modifiedPara);
		}
		modifiedPara.putAttribute(AttrName.name, name);
		modifiedPara.putAttribute(attr, tableItem.getText(editColumnIndex));

		List<ParamInfoBean> originalParamsList = getOrignalList(paratype);
		// 若修改的值与原来相同，将字体设置为黑色
		ParamInfoBean origInfo = ModifyTemplateUtil.getParamInfo(
				originalParamsList, name);
		if (origInfo != null
				&& origInfo.getAttributeValue(attr).equals(
						tableItem.getText(editColumnIndex))) {
			tableItem.setForeground(editColumnIndex, Display.getDefault()
					.getSystemColor(SWT.COLOR_BLACK));
			modifiedPara.removeAttribute(attr);
			// An entry holding only its name has no real change left, so it is dropped. For
			// example, if max is edited and changed back, the entry {name, max} shrinks to {name}
			// and is removed.
			if (modifiedPara.getAttributesMap().size() == 1) {
				modifiedParamsList.remove(modifiedPara);
			}

		}

	}

	/**
	 * 获取表格的某个指定格子的字符串值
	 * @param tableItem
	 * @param attrname
	 * @return
	 */
	private String getTableItemText(TableItem tableItem, String attrname) {
		// Looks up a cell by column title. It returns null when the item is null or no column has
		// that title.
		if (tableItem == null) {
			return null;
		}
		Table table = tableItem.getParent();
		int colnum = table.getColumns().length;

		for (int i = 0; i < colnum; i++) {
			if (attrname.equals(table.getColumn(i).getText())) {
				return tableItem.getText(i);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void disposeText(TableItem tableItem, String paratype, Text widget,
			String attr) {
		// Runs when a text editor commits. It checks the typed value against the row's type, min
		// and max, puts back the original value when the check fails, and then disposes the box.
		String name = tableItem.getText();
		List<ParamInfoBean> originalParamsList = null;
		if (paratype.equals("acqu")) {//$NON-NLS-1$
			originalParamsList = TemplateDataCenter.getInstance()
					.getOriginalAcquParamsList();
		} else if (paratype.equals("proc")) {//$NON-NLS-1$
			originalParamsList = TemplateDataCenter.getInstance()
					.getOriginalProcParamsList();
		} else if (paratype.equals("auto")) {//$NON-NLS-1$
			originalParamsList = TemplateDataCenter.getInstance()
					.getOriginalAutoParamsList();
		}

		// Values of rows with a non-string type must be numeric and lie within min and max.
		if (attr.equals(AttrName.value)) {
			String type = getTableItemText(tableItem, AttrName.type);
			if(type.equals("string")){//$NON-NLS-1$
				//do nothing
			}else{
				String min = getTableItemText(tableItem, AttrName.min);
				String max = getTableItemText(tableItem, AttrName.max);
				// If min or max is missing or empty there is nothing to check against, so the text
				// is kept as typed.
				if (min == null || max == null || min.isEmpty() || max.isEmpty()) {
					widget.dispose();
					return;
				}
				try {
					double min_d = Double.valueOf(min);
					double max_d = Double.valueOf(max);
					double vv = Double.valueOf(widget.getText());
					// Out-of-range values return to the original. With min 0, max 10 and 12 typed,
					// the value reverts. Text that does not parse, handled below, reverts the same
					// way, or becomes "" if the row is new.
					if (vv < min_d || vv > max_d) {
						ParamInfoBean origInfo = ModifyTemplateUtil.getParamInfo(
								originalParamsList, name);
						String origvstr = origInfo == null ? "" : origInfo.getAttributeValue(AttrName.value);//$NON-NLS-1$
						// setText fires the box's modify listener, so the cell, the bean and the
						// modified list follow the restored value before the box is disposed.
						widget.setText(origvstr);
					}
				} catch (NumberFormatException e) {
					ParamInfoBean origInfo = ModifyTemplateUtil.getParamInfo(
							originalParamsList, name);
					String origvstr = origInfo == null ? "" : origInfo.getAttributeValue(AttrName.value);//$NON-NLS-1$
					widget.setText(origvstr);
				}
			}
		} else if (attr.equals(AttrName.min)) {
			// A min above the row's max reverts to the original min. Values that fail to parse are
			// ignored, and the text is kept.
			String max = getTableItemText(tableItem, AttrName.max);
			try {
				double max_d = Double.valueOf(max);
				double min = Double.valueOf(widget.getText());
				if (min > max_d) {
					ParamInfoBean origInfo = ModifyTemplateUtil.getParamInfo(
							originalParamsList, name);
					String origvstr = origInfo == null ? "" : origInfo.getAttributeValue(AttrName.min);//$NON-NLS-1$
					widget.setText(origvstr);
				}
			} catch (Exception e) {
			}
		} else if (attr.equals(AttrName.max)) {
			// A max below the row's min reverts to the original max. As for min, a parse failure
			// keeps the text.
			String min = getTableItemText(tableItem, AttrName.min);
			try {
				if (min != null) {
					double min_d = Double.valueOf(min);
					double max = Double.valueOf(widget.getText());
					if (max < min_d) {
						ParamInfoBean origInfo = ModifyTemplateUtil.getParamInfo(
								originalParamsList, name);
						String origvstr = origInfo == null ? "" : origInfo.getAttributeValue(AttrName.max);//$NON-NLS-1$
						widget.setText(origvstr);
					}
				}
			} catch (Exception e) {
			}
		}
		widget.dispose();
	}

	@SuppressWarnings("unchecked")
	private List<ParamInfoBean> getOrignalList(String paratype) {
		// Maps a tab type to its original list in the data center. Unknown types give null.
		List<ParamInfoBean> originalParamsList = null;
		if (paratype.equals("acqu")) {//$NON-NLS-1$
			originalParamsList = TemplateDataCenter.getInstance()
					.getOriginalAcquParamsList();
		} else if (paratype.equals("proc")) {//$NON-NLS-1$
			originalParamsList = TemplateDataCenter.getInstance()
					.getOriginalProcParamsList();
		} else if (paratype.equals("auto")) {//$NON-NLS-1$
			originalParamsList = TemplateDataCenter.getInstance()
					.getOriginalAutoParamsList();
		} else if (paratype.equals("comment")) {//$NON-NLS-1$
			originalParamsList = TemplateDataCenter.getInstance()
					.getOriginalCommentList();
		}
		return originalParamsList;
	}

	/**
	 * 创建shape标页面
	 * 
	 * @param composite_shape
	 * @param map
	 */
	private void createShapePage(Composite composite_shape,
			Map<String, String> map) {

		// Builds one tab per shape with a wrapping text box holding its content. The Text is
		// tagged with the shape name so it can be found again by name.
		tabFolder_shape = new TabFolder(composite_shape, SWT.FILL);
		tabFolder_shape.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		// 初始化shapeContents
		shapeTexts.clear();
		for (String shape : map.keySet()) {
			String content = map.get(shape);

			TabItem tabItem = new TabItem(tabFolder_shape, SWT.FILL);
			tabItem.setText(shape);

			Composite composite = new Composite(tabFolder_shape, SWT.NONE);
			composite.setLayout(new GridLayout(1, true));
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));
			tabItem.setControl(composite);

			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1,
					1);
			Text text = createText(composite, SWT.WRAP | SWT.V_SCROLL, "", gridData);//$NON-NLS-1$
			text.setText(content);
			text.setData(shape);
			shapeTexts.add(text);
			// The map entry is overwritten with what the Text widget returns, so the stored
			// content matches the widget's own form of the text.
			map.replace(shape, text.getText());

		}
	}

	/**
	 * 获取显示窗口中的shape
	 * 
	 * @return
	 */
	public List<String> getAllShapesOnView() {
		// Names of the shape tabs still shown, in tab order. The list is empty when no shapes page
		// exists or it has been disposed.
		List<String> list = new ArrayList<String>();
		if (tabFolder_shape == null || tabFolder_shape.isDisposed()) {
			return list;
		}
		for (TabItem item : tabFolder_shape.getItems()) {
			list.add(item.getText());
		}
		return list;
	}

	/**
	 * 创建table_comment_tableviewer
	 * 
	 * @param composite
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private TableViewer creatTableViewer_Comment(Composite composite) {
		// Builds the comment table. It has exactly two columns, name and value, with weights 2 and
		// 8.
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		composite.setLayout(tableColumnLayout);
		final TableViewer tableViewer = new TableViewer(composite, SWT.FULL_SELECTION
				| SWT.V_SCROLL | SWT.H_SCROLL);
		final Table table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		int weight = 2;
		creatTableColumn(tableViewer, table, tableColumnLayout, AttrName.name, weight);
		creatTableColumn(tableViewer, table, tableColumnLayout, AttrName.value, 8);
		tableViewer.setContentProvider(getTableContentProvider_Params());
		tableViewer.setLabelProvider(getTableLabelProvider(table));
		// 添加table的监听事件
		table.addListener(SWT.MouseDoubleClick, new Listener() {
			int editColumnIndex = -1;
			final TableEditor editor = new TableEditor(table);

			public void handleEvent(Event e) {

				Point point = new Point(e.x, e.y);
				final TableItem tableItem = table.getItem(point);
				if (tableItem == null)
					return;
				// Edits in this table are tracked in the data center's comment list, not in the
				// acqu, proc or auto lists.
				List<ParamInfoBean> modifiedParamsList = TemplateDataCenter.getInstance()
						.getModifiedCommentList();
				// 可编辑name和value两列
				for (int i = 0; i < 2; i++) {
					// Both columns are editable here, unlike the parameter tables, where the name
					// column is fixed.
					Rectangle r = tableItem.getBounds(i);
					if (r.contains(point)) {
						editColumnIndex = i;

						final String name = tableItem.getText();
						final String attr = table.getColumn(editColumnIndex).getText();
						Control oldEditor = editor.getEditor();
						if (oldEditor != null)
							oldEditor.dispose();

						// The recommend and dimension entries get read-only combos with fixed
						// choices: true/false and 1/2/3. Every other entry gets a free text box.
						if (!name.equals("recommend") && !name.equals("dimension")) {//$NON-NLS-1$ //$NON-NLS-2$
							final Text text = new Text(table, SWT.NONE);
							text.computeSize(-1, table.getItemHeight());
							editor.grabHorizontal = true;
							editor.minimumHeight = text.getSize().y;
							editor.minimumWidth = text.getSize().x;
							editor.setEditor(text, tableItem, editColumnIndex);
							text.setText(tableItem.getText(editColumnIndex));
							text.forceFocus();
							text.addModifyListener(new ModifyListener() {
								public void modifyText(ModifyEvent e) {
									editor.getItem().setText(editColumnIndex,
											text.getText());
									editor
											.getItem()
											.setForeground(editColumnIndex, Display
													.getDefault().getSystemColor(
															SWT.COLOR_RED));
									List<ParamInfoBean> input = (List<ParamInfoBean>) tableViewer
											.getInput();
									for (int i = 0; i < input.size(); i++) {
										ParamInfoBean bean = input.get(i);
										if (bean.getAttributeValue(AttrName.name).equals(
												name)) {
											bean.putAttribute(attr, text.getText());
											checkWhetherModified("comment", attr,
													editColumnIndex, tableItem,
													modifiedParamsList);
										}
									}
								}
							});
							// Focus loss or Enter just closes the box. Comment values get no range
							// check.
							text.addFocusListener(new FocusAdapter() {
								public void focusLost(FocusEvent e) {
									text.dispose();
								}
							});
							text.addKeyListener(new KeyAdapter() {
								public void keyPressed(KeyEvent e) {
									if (e.keyCode == SWT.CR
											|| e.keyCode == SWT.KEYPAD_CR) {
										e.doit = false;
										text.dispose();
									}
								}
							});
						} else {
							final Combo combo = new Combo(table, SWT.BORDER
									| SWT.READ_ONLY);
							combo.computeSize(-1, table.getItemHeight());
							editor.grabHorizontal = true;
							editor.minimumHeight = combo.getSize().y;
							editor.minimumWidth = combo.getSize().x;
							if (name.equals("recommend")) {//$NON-NLS-1$
								combo.setItems(new String[] { "true", "false" });//$NON-NLS-1$ //$NON-NLS-2$
							} else if (name.equals("dimension")) {//$NON-NLS-1$
								combo.setItems(new String[] { "1", "2", "3" });//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
							}
							editor.setEditor(combo, tableItem, editColumnIndex);
							combo.setText(tableItem.getText(editColumnIndex));
							combo.forceFocus();
							combo.addModifyListener(new ModifyListener() {

								public void modifyText(ModifyEvent e) {
									editor.getItem().setText(editColumnIndex,
											combo.getText());
									editor
											.getItem()
											.setForeground(editColumnIndex, Display
													.getDefault().getSystemColor(
															SWT.COLOR_RED));
									List<ParamInfoBean> input = (List<ParamInfoBean>) tableViewer
											.getInput();
									for (int i = 0; i < input.size(); i++) {
										ParamInfoBean bean = input.get(i);
										if (bean.getAttributeValue(AttrName.name).equals(
												name)) {
											bean.putAttribute(attr, combo.getText());
											checkWhetherModified("comment", attr,
													editColumnIndex, tableItem,
													modifiedParamsList);
										}
									}
								}
							});

							combo.addFocusListener(new FocusAdapter() {
								public void focusLost(FocusEvent e) {
									combo.dispose();
								}
							});

						}
					}
				}
			}

		});
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				recoverTable(tableViewer);
			}
		});
		return tableViewer;
	}

	/**
	 * 在表格中创建一列
	 * 
	 * @param tableViewer
	 * @param table
	 * @param tableColumnLayout
	 * @param title
	 */
	private TableColumn creatTableColumn(final TableViewer tableViewer,
			final Table table, final TableColumnLayout tableColumnLayout, final String title,
			int weight) {
		// Creates a column with the given layout weight. Clicking its header highlights the column
		// for deletion or renaming, and the previously highlighted column is restored to white.
		final TableColumn column = new TableColumn(table, SWT.FILL);
		column.setText(title);
		tableColumnLayout.setColumnData(column, new ColumnWeightData(weight));
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				List<String> deletedAttrs = null;
				if (tableViewer.equals(tableViewer_acqu)) {
					deletedAttrs = deletedAcquAttributes;
				} else if (tableViewer.equals(tableViewer_proc)) {
					deletedAttrs = deletedProcAttributes;
				} else if (tableViewer.equals(tableViewer_auto)) {
					deletedAttrs = deletedAutoAttributes;
				} else {
					deletedAttrs = null;
				}
				TableColumn[] cols = table.getColumns();
				// Starts at index 1, so the name column can never be selected.
				for (int i = 1; i < cols.length; i++) {
					if (cols[i].equals(column)) {
						// Only parameter tables have deleted lists, and a column already marked
						// deleted cannot be selected again.
						if (deletedAttrs != null
								&& !deletedAttrs.contains(tableViewer.getTable()
										.getColumn(i).getText())) {
							TableItem[] items = tableViewer.getTable().getItems();
							for (int rowid = 0; rowid < items.length; rowid++) {
								if (-1 != selectColumnIndex) {
									items[rowid].setBackground(selectColumnIndex,defaultBackColor);
								}
								items[rowid].setBackground(i, ColorConstants.titleGradient);
							}
							// Row selection is cleared before the new index is stored. The delete
							// button, which checks selectColumnIndex, then works on this column
							// instead of a row.
							tableViewer.setSelection(null);
							selectColumnIndex = i;
							selectedTableViewer = tableViewer;
						}
					}
				}
			}
		});
		return column;
	}

	/**
	 * 获取table的label provider
	 * 
	 * @return
	 */
	private IBaseLabelProvider getTableLabelProvider(final Table table) {
		// Fills each cell from the bean attribute named after its column. Cells without a value
		// show "".
		return new ITableLabelProvider() {

			public void removeListener(ILabelProviderListener listener) {
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void dispose() {
			}

			public void addListener(ILabelProviderListener listener) {
			}

			public String getColumnText(Object element, int columnIndex) {
				if (!(element instanceof ParamInfoBean)) {
					return "";//$NON-NLS-1$
				}
				ParamInfoBean bean = (ParamInfoBean) element;
				// The column title is lower-cased before the lookup, so only attributes stored
				// under lower-case keys appear. A column titled "Min" reads the attribute "min".
				String attrName = table.getColumn(columnIndex).getText().toLowerCase();
				String value = bean.getAttributeValue(attrName);
				if (value != null && !value.isEmpty()) {
					return value;
				} else {
					return "";//$NON-NLS-1$
				}
			}

			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}
		};
	}

	/**
	 * The input must be a List of ParamInfoBean. It is copied to an array on each refresh, so
	 * changes made to the list show after setInput or refresh.
	 */
	private IContentProvider getTableContentProvider_Params() {
		return new IStructuredContentProvider() {
			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			public Object[] getElements(Object inputElement) {
				@SuppressWarnings("unchecked")
				ParamInfoBean[] beans = ((List<ParamInfoBean>) inputElement)
						.toArray(new ParamInfoBean[0]);
				return beans;
			}

		};
	}

	/**
	 * Builds the attribute list of one tab from the template jar and stores it in the matching
	 * field. The result is the union, in first-seen order, of the attribute names and child
	 * element names of every param element.
	 */
	private List<String> getAllParamAttributes(String templatename,
			String paratype) {
		List<String> paraAttrs = new ArrayList<String>();
		File templatePath = TemplateProvider.getInstance()
				.getTemplateDirectory(true);
		File templateFile = new File(templatePath, templatename);
		Document doc = null;
		JarFile jarfile = null;
		InputStream is = null;
		String xmlname = "";//$NON-NLS-1$

		if (paratype.equals("acqu")) {//$NON-NLS-1$
			xmlname = "acqupara.xml";//$NON-NLS-1$
			// A new list replaces the old one, so columns from a previously opened template do not
			// carry over.
			acquParaAttrs = new ArrayList<String>();
			paraAttrs = acquParaAttrs;
		} else if (paratype.equals("proc")) {//$NON-NLS-1$
			xmlname = "procpara.xml";//$NON-NLS-1$
			procParaAttrs = new ArrayList<String>();
			paraAttrs = procParaAttrs;
		} else if (paratype.equals("auto")) {//$NON-NLS-1$
			xmlname = "autopara.xml";//$NON-NLS-1$
			autoParaAttrs = new ArrayList<String>();
			paraAttrs = autoParaAttrs;
		} else if (paratype.equals("comment")) {//$NON-NLS-1$
			// The comment tab has no XML of its own. Its attributes are fixed to name and value.
			commentParaAttrs = new ArrayList<String>();
			paraAttrs = commentParaAttrs;
			paraAttrs.add(AttrName.name);
			paraAttrs.add(AttrName.value);
			return paraAttrs;
		} else {
			return null;
		}

		try {
			jarfile = new JarFile(templateFile);
			// The XML is looked up first at the jar root, then under the directory name
			// ModifyTemplateUtil finds in the jar.
			ZipEntry zipEntry = jarfile.getEntry(xmlname);
			if (zipEntry == null) {
				String dirName = ModifyTemplateUtil.getDirName(jarfile);
				if (dirName != null && !dirName.isEmpty()) {
					zipEntry = jarfile.getEntry(dirName + xmlname);
				}
			}
			if (zipEntry != null) {
				is = jarfile.getInputStream(zipEntry);
				SAXBuilder builder = new SAXBuilder();
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);//$NON-NLS-1$
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);//$NON-NLS-1$
				doc = builder.build(is);
			}

			Element root = doc.getRootElement();
			List<Element> paramList = root.getChildren("param");//$NON-NLS-1$
			for (Element param : paramList) {
				List<Attribute> l = param.getAttributes();
				for (Attribute attr : l) {
					if (!paraAttrs.contains(attr.getName())) {
						paraAttrs.add(attr.getName());
					}
				}

				List<Element> childs = param.getChildren();
				for (Element child : childs) {
					if (!paraAttrs.contains(child.getName())) {
						paraAttrs.add(child.getName());
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged and null is returned. showTemplateContent ignores the return
			// value, so the field then keeps the empty list set above.
			NmrLog4j.log().error(e.getMessage());
			e.printStackTrace();
			return null;
		} finally {
			// The stream and the jar are closed whether or not parsing worked. Close errors are
			// only logged.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					NmrLog4j.log().error(e.getMessage());
				}
			}
			if (jarfile != null) {
				try {
					jarfile.close();
				} catch (IOException e) {
					NmrLog4j.log().error(e.getMessage());
				}
			}
		}

		return paraAttrs;
	}

	/**
	 * 获取模板中的参数信息
	 * 
	 * @param templatename
	 * @param paratype
	 * @return
	 */
	private List<ParamInfoBean> getParamersFromTemplate(String templatename,
			String paratype) {
		// Converts one parameter set of the template into beans, one per parameter. It returns
		// null when the set is missing or cannot be cloned.
		File templatePath = TemplateProvider.getInstance()
				.getTemplateDirectory(true);
		File templateFile = new File(templatePath, templatename);
		Map<String, NmrData> map = TemplateProvider.getInstance().getParameters(
				templateFile);
		List<Parameter> paralist = new ArrayList<Parameter>();
		String key = "acqupara";//$NON-NLS-1$
		List<String> paraAttrs = acquParaAttrs;
		if (paratype.equals("proc")) {//$NON-NLS-1$
			key = "procpara";//$NON-NLS-1$
			paraAttrs = procParaAttrs;
		} else if (paratype.equals("auto")) {//$NON-NLS-1$
			key = "autopara";//$NON-NLS-1$
			paraAttrs = autoParaAttrs;
		}
		try {
			// The set is cloned before it is read. A missing key leaves the cast value null, and
			// the NullPointerException this causes is turned into a null result.
			ParameterSet paraSet = ((ParameterSet) map.get(key)).clone();
			paralist = paraSet.getParameters();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		} catch (NullPointerException e) {
			return null;
		}

		List<ParamInfoBean> beanlist = new ArrayList<ParamInfoBean>();
		for (Parameter para : paralist) {
			ParamInfoBean bean = new ParamInfoBean();
			// Copies only the attributes listed for this tab that have non-empty values, so
			// attribute lists must be loaded before this call.
			for (String attr : paraAttrs) {
				if (para.getAttribute(attr) != null
						&& !para.getAttribute(attr).isEmpty()) {
					bean.putAttribute(attr, para.getAttribute(attr));
				}
			}
			bean.putAttribute(AttrName.name, para.getName());
			if (!para.getType().toString().isEmpty()) {
				bean.putAttribute(AttrName.type, para.getType().toString());
			}
			if (!para.getStringValue().isEmpty()) {
				bean.putAttribute(AttrName.value, para.getStringValue());
			}
			// Non-blank rules are trimmed and joined with a trailing semicolon: rules "a ", " "
			// and "b" become "a;b;". An empty result stores no rule attribute.
			List<String> rules = para.getRules();
			StringBuffer sb = new StringBuffer("");//$NON-NLS-1$
			for (String rule : rules) {
				if (rule != null && rule.trim().length() > 0) {
					sb.append(rule.trim()).append(";");//$NON-NLS-1$
				}
			}
			if (!sb.toString().isEmpty()) {
				bean.putAttribute(AttrName.rule, sb.toString());
			}
			if (!para.getTrigger().isEmpty()) {
				bean.putAttribute(AttrName.trig, para.getTrigger());
			}
			beanlist.add(bean);
		}
		return beanlist;
	}

	/**
	 * 创建文本框
	 * 
	 * @param parent
	 * @param style
	 * @param text
	 * @param gridData
	 * @return
	 */
	private Text createText(Composite parent, int style, String text,
			GridData gridData) {
		// A null gridData falls back to horizontal fill. A null text leaves the box empty.
		Text text1 = new Text(parent, style);
		if (text != null) {
			text1.setText(text);
		}
		if (gridData == null) {
			gridData = new GridData(GridData.FILL_HORIZONTAL);
		}
		text1.setLayoutData(gridData);
		return text1;
	}

	/**
	 * 设置模板文件中的ps内容
	 * 
	 * @param ps
	 */
	public void setPsInFile(String ps) {
		// Sets the baseline that modifiedPs compares the editor text against.
		this.psInFile = ps;
	}

	/**
	 * 获取PS文本 框中的ps
	 * 
	 * @return
	 */
	public String getPS() {
		// Returns "" before the widgets exist. Afterwards it returns the text currently in the ps
		// tab.
		if (psText != null) {
			return psText.getText();
		} else {
			return "";//$NON-NLS-1$
		}
	}

	/**
	 * True when the ps text differs from the baseline in any character, whitespace included.
	 * psText must exist, so this is only valid once the content is shown.
	 */
	public boolean modifiedPs() {
		return !(psInFile.equals(psText.getText()));
	}

	@Override
	public void setFocus() {
		// When this view gains focus while no editor is active and a workspace is open, the active
		// NMR data set is cleared.
		IEditorPart activeEditor = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (activeEditor == null
				&& NmrDataCenter.getInstance().getActiveWorkSpace() != null) {
			NmrDataCenter.getInstance().setActiveNmrDataSet(null);
		}
	}

	/**
	 * 获取当前显示界面中的shape
	 * 
	 * @param shapename
	 * @return
	 */
	public String getShapeContent(String shapename) {
		// Returns the on-screen text of the named shape, skipping deleted shapes. An unknown or
		// deleted shape gives "".
		for (int i = 0; i < shapeTexts.size(); i++) {
			Text shapetext = shapeTexts.get(i);
			if (!shapetext.isDisposed() && shapetext.getData().equals(shapename)) {
				return shapetext.getText();
			}
		}
		return "";//$NON-NLS-1$
	}

	/**
	 * 比较显示界面的shape和文件中的shape是否相同
	 * 
	 * @return
	 */
	public boolean modifiedShape() {
		// Returns true as soon as any shape was deleted on screen, or any shape's trimmed text
		// differs from the trimmed stored content. It returns false when every shape matches.
		Map<String, String> shapesInFile = TemplateDataCenter.getInstance()
				.getShapesInFile();
		for (int i = 0; i < shapeTexts.size(); i++) {
			Text shapetext = shapeTexts.get(i);
			if (shapetext.isDisposed()) {
				return true;
			} else {
				String shape = (String) shapetext.getData();
				String contentInFile = shapesInFile.get(shape).trim();
				if (!shapetext.getText().trim().equals(contentInFile)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 将已销毁的shape文本框从shapeTexts中移除，先收集再删除，避免遍历时修改列表
	 */
	public void removeDisposedShapes() {
		// After this runs, deleted shapes no longer make modifiedShape return true.
		List<Text> deletlist = new ArrayList<Text>();
		for (int i = 0; i < shapeTexts.size(); i++) {
			Text shapetext = shapeTexts.get(i);
			if (shapetext.isDisposed()) {
				deletlist.add(shapetext);
			}
		}
		for (Text t : deletlist) {
			shapeTexts.remove(t);
		}
	}

	@Override
	public void dispose() {
		// Disposing needs no extra cleanup here. The widgets are children of the part's composite
		// and are disposed with it.
		super.dispose();
	}

}
