/*
 * Shows nucleus tuning entries parsed from an XML string in an editable table and writes them back
 * as XML on Save. createDialogArea parses xmlInput into configList through NoPLCInitParamManager
 * and binds that same list to the viewer, so cell edits and added rows change the model objects
 * that generateXmlString later serializes. Three EditingSupport inner classes filter keystrokes or
 * check committed text before writing into a NucleusParamModel and redrawing its row.
 * buttonPressed handles Add and Save itself, and Save hands the generated XML to STMManager. Add
 * relies on configList and viewer, which stay null if parsing throws before they are set.
 */
package com.solrotra.nmr.instrument.stm.dialog;

import com.solrotra.nmr.instrument.stm.exp.NoPLCInitParamManager;
import com.solrotra.nmr.instrument.stm.exp.STMManager;
import com.solrotra.nmr.instrument.stm.model.NucleusParamModel;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * FileName: NoPLCInitParamDialog.java
 * 无 PLC 场景核磁核素参数配置对话框。
 * 主要功能：
 * 1. 解析并展示核素配置 XML 文件，通过表格形式呈现参数信息；
 * 2. 支持双击编辑表格单元格，对核素名称、调谐步骤、匹配步骤等参数进行修改，且包含输入校验；
 * 3. 支持新增核素配置条目，默认初始化模板参数；
 * 4. 支持保存修改后的配置，输出为 XML 格式并写入文件。
 * Other Relevant Class Files:
 * - NucleusParamModel.java：核素参数模型
 * - NoPLCInitParamManager.java：核素配置管理类，负责 XML 解析与生成
 */
public class NoPLCInitParamDialog extends TitleAreaDialog {
	/**
	 * Raw XML handed in by the caller; it is read only once, when createDialogArea parses it.
	 */
	private String xmlInput;
	/**
	 * Holds the XML generated by the latest Save attempt; it is assigned before the save result is
	 * known.
	 */
	private String xmlOutput;
	/**
	 * Rows shown in the table; the viewer reads this same list, so edits and additions change
	 * these objects in place and Save serializes them. Null if parsing fails.
	 */
	private List<NucleusParamModel> configList;
	/**
	 * Built in createDialogArea; null until then, or if parsing throws first.
	 */
	private TableViewer viewer;

	// 新增按钮ID
	private static final int ADD_NUCLEUS_BTN_ID = 1001;

	/**
	 * xmlInput is only stored here; parsing waits until the dialog area is built.
	 */
	public NoPLCInitParamDialog(Shell parentShell, String xmlInput) {
		super(parentShell);
		this.xmlInput = xmlInput;
		// Adds resize and maximize to the default dialog style so the table can be enlarged.
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
	}

	@Override
	public void create() {
		// super.create() must run first, since it builds the title area that setTitle and
		// setMessage write to.
		super.create();
		setTitle("Nucleus Tuning Configuration");
		setMessage("Double-click to edit step sizes and initial positions. Format: Integer array (e.g., [3,15,100]).");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		container.setLayout(gridLayout);

		// Any exception from parsing or table setup is caught below, so the dialog still opens,
		// with the error in its title area instead of a filled table.
		try {
			configList = NoPLCInitParamManager.parseXmlString(xmlInput);

			viewer = new TableViewer(container, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
			
			// 激活策略，仅双击及事件类型 3、4、5 可激活编辑状态
			ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(viewer) {
				@Override
				protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
					if (event.eventType != ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
							&& event.eventType != 3
							&& event.eventType != 4
							&& event.eventType != 5) {
						return false;
					}
					return true;
				}
			};
			// Registers the activation strategy with the viewer, with no focus cell manager and
			// feature value 1.
			TableViewerEditor.create(viewer, null, actSupport, 1);

			// Columns and their label providers exist before setInput, so the first render of
			// configList fills every column.
			createColumns(container, viewer);
			Table table = viewer.getTable();
			table.setHeaderVisible(true);
			table.setLinesVisible(true);
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			// ArrayContentProvider takes the List as it is; later additions to configList need an
			// explicit refresh.
			viewer.setContentProvider(ArrayContentProvider.getInstance());
			viewer.setInput(configList);

		} catch (Exception e) {
			// The message appears in the title area; the stack trace goes to standard error.
			setErrorMessage("Parse XML failed：" + e.getMessage());
			e.printStackTrace();
		}
		return area;
	}

	private void createColumns(Composite parent, TableViewer viewer) {
		// titles and bounds are parallel arrays indexed 0 to 5; the widths add up to 860 pixels,
		// within the 920-pixel initial width from getInitialSize.
		String titles[] = { "Nucleus", "Tune Step", "Match Step", "Steps For Tune(MHz)", "Init Value", "Status" };
		int bounds[] = { 80, 150, 150, 200, 180, 100 };

		TableViewerColumn colName = createTableViewerColumn(viewer, titles[0], bounds[0]);
		colName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) { return ((NucleusParamModel) element).getName(); }
		});
		// Each editable column gets its own EditingSupport holding its own TextCellEditor.
		colName.setEditingSupport(new NameEditingSupport(viewer));

		TableViewerColumn colTune = createTableViewerColumn(viewer, titles[1], bounds[1]);
		colTune.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) { return ((NucleusParamModel) element).getTuneStep(); }
		});
		// The key passed here picks which model getter and setter IntegerArrayEditingSupport uses;
		// it must be "tuneStep", "matchStep" or "paramValue".
		colTune.setEditingSupport(new IntegerArrayEditingSupport(viewer, "tuneStep"));

		TableViewerColumn colMatch = createTableViewerColumn(viewer, titles[2], bounds[2]);
		colMatch.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) { 
				return ((NucleusParamModel) element).getMatchStep(); 
			}
		});
		colMatch.setEditingSupport(new IntegerArrayEditingSupport(viewer, "matchStep"));

		TableViewerColumn colSteps = createTableViewerColumn(viewer, titles[3], bounds[3]);
		colSteps.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) { return ((NucleusParamModel) element).getStepsForTuneMHz(); }
		});
		colSteps.setEditingSupport(new FloatArrayEditingSupport(viewer));

		TableViewerColumn colParam = createTableViewerColumn(viewer, titles[4], bounds[4]);
		colParam.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) { return ((NucleusParamModel) element).getInitValue(); }
		});
		// The "paramValue" key maps to the model's initValue, shown under Init Value.
		colParam.setEditingSupport(new IntegerArrayEditingSupport(viewer, "paramValue"));

		// Status gets a label provider but no editing support, so it is read-only here; added rows
		// start as unCalibrated.
		TableViewerColumn colStatus = createTableViewerColumn(viewer, titles[5], bounds[5]);
		colStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) { return ((NucleusParamModel) element).getStatus(); }
		});
	}

	private TableViewerColumn createTableViewerColumn(TableViewer viewer, String title, int bound) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		// Columns can be dragged into another order; editing support stays with its column, not
		// its position.
		column.setMoveable(true);
		return viewerColumn;
	}

	/**
	 * 名称编辑支持类，实现核素名称字符串的编辑
	 * - 支持字符串值展示与编辑
	 */
	class NameEditingSupport extends EditingSupport {
		private final TableViewer viewer;
		private final TextCellEditor editor;

		public NameEditingSupport(TableViewer viewer) {
			super(viewer);
			this.viewer = viewer;
			// One editor instance is created on the table and reused for every row of this column.
			this.editor = new TextCellEditor(viewer.getTable());
			Text textControl = (Text) editor.getControl();
			// The listener checks each inserted chunk, typed or pasted; a deletion sends empty
			// text, which matches the pattern, so Backspace still works.
			textControl.addVerifyListener(new VerifyListener() {
				@Override
				public void verifyText(VerifyEvent e) {
					// 只能输入字母和数字
					if (!e.text.matches("[a-zA-Z0-9]*")) {
						e.doit = false;
					}
				}
			});
		}

		@Override
		protected CellEditor getCellEditor(Object element) { return editor; }

		@Override
		protected boolean canEdit(Object element) { return true; }

		@Override
		protected Object getValue(Object element) {
			return ((NucleusParamModel) element).getName();
		}

		@Override
		protected void setValue(Object element, Object value) {
			// Trims the committed text, so " C13 " becomes "C13".
			String val = String.valueOf(value).trim();
			// A name that is empty after trimming is dropped and the old name stays, with no
			// message.
			if (val.isEmpty()) return;
			((NucleusParamModel) element).setName(val);
			// Passing null for the properties redraws every column label of just this row.
			viewer.update(element, null);
		}
	}

	/**
	 * 整数列编辑支持类，实现数组类型配置项的编辑
	 * - 支持 tuneStep、matchStep、paramValue 字段的编辑
	 * - 提交时校验是否为中括号包裹的整数数组，拒绝非法格式并弹出警告提示
	 */
	class IntegerArrayEditingSupport extends EditingSupport {
		private final TableViewer viewer;
		private final TextCellEditor editor;
		/**
		 * Key chosen at construction; a key outside the three cases makes getValue return "" and
		 * setValue change nothing after the format check.
		 */
		private final String property;

		public IntegerArrayEditingSupport(TableViewer viewer, String property) {
			super(viewer);
			this.viewer = viewer;
			this.property = property;
			this.editor = new TextCellEditor(viewer.getTable());
			Text textControl = (Text) editor.getControl();
			// Filters keystrokes to digits, commas, brackets, minus and whitespace; it does not
			// enforce structure, so text like "]-,[" can be typed and is rejected in setValue.
			textControl.addVerifyListener(new VerifyListener() {
				@Override
				public void verifyText(VerifyEvent e) {
					// 只能输入数字、逗号、中括号、减号和空白
					if (!e.text.matches("[0-9,\\[\\]\\-\\s]*")) { 
						e.doit = false;
					}
				}
			});
		}

		@Override
		protected CellEditor getCellEditor(Object element) { return editor; }

		@Override
		protected boolean canEdit(Object element) { return true; }

		@Override
		protected Object getValue(Object element) {
			NucleusParamModel config = (NucleusParamModel) element;
			switch (property) {
				case "tuneStep": return config.getTuneStep();
				case "matchStep": return config.getMatchStep();
				case "paramValue": return config.getInitValue();
			}
			return "";
		}

		@Override
		protected void setValue(Object element, Object userInputValue) {
			// After trimming, the text must be a bracketed, non-empty list of optionally negative
			// integers with optional spaces around each: "[3, -15 ,100]" passes, while "[]",
			// "[3.5]" and "3,15" fail and only show the warning.
			String val = String.valueOf(userInputValue).trim();

			// 必须是完整的中括号包裹，且内容必须是合法的整数及逗号
			if (!val.matches("^\\[\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*\\]$")) {
				// 不合法时弹出警告框，不保存
				org.eclipse.jface.dialogs.MessageDialog.openWarning(
					viewer.getControl().getShell(), 
					"Format error", 
					"This column accepts only integer arrays！\n\nThe correct format is as follows：[3,15,100]\nDo not allow protection of decimals or other letters！"
				);
				return; // 直接打断后续赋值
			}

			NucleusParamModel config = (NucleusParamModel) element;
			switch (property) {
				case "tuneStep": config.setTuneStep(val); break;
				case "matchStep": config.setMatchStep(val); break;
				case "paramValue": config.setInitValue(val); break;
			}
			viewer.update(element, null);
		}
	}

	/**
	 * 浮点数组编辑 Support 类（实现核素对应频率下的调谐步数列的编辑）
	 * - 支持 字符串 字段的编辑
	 */
	class FloatArrayEditingSupport extends EditingSupport {
		private final TableViewer viewer;
		private final TextCellEditor editor;

		public FloatArrayEditingSupport(TableViewer viewer) {
			super(viewer);
			this.viewer = viewer;
			// No verify listener is attached here, so any character can be typed in this column.
			this.editor = new TextCellEditor(viewer.getTable());
		}

		@Override
		protected CellEditor getCellEditor(Object element) { return editor; }

		@Override
		protected boolean canEdit(Object element) { return true; }

		@Override
		protected Object getValue(Object element) {
			return ((NucleusParamModel) element).getStepsForTuneMHz();
		}

		/**
		 * The committed text is stored as given, without trimming or a format check.
		 */
		@Override
		protected void setValue(Object element, Object value) {
			((NucleusParamModel) element).setStepsForTuneMHz(String.valueOf(value));
			viewer.update(element, null);
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Add builds a template row, and does nothing when parsing left configList or viewer null.
		if (buttonId == ADD_NUCLEUS_BTN_ID) {
			if (configList == null || viewer == null) {
				return;
			}
			// 创建默认配置项
			NucleusParamModel newConfig = new NucleusParamModel();
			// Template values are zeros: three-element tune and match steps, a four-element
			// steps-for-tune array and a two-element init value.
			newConfig.setName("NewNucleus");
			newConfig.setTuneStep("[0,0,0]");
			newConfig.setMatchStep("[0,0,0]");
			newConfig.setStepsForTuneMHz("[0,0,0,0]");
			newConfig.setInitValue("[0,0]");
			newConfig.setStatus("unCalibrated");

			// 添加到列表并刷新表格
			configList.add(newConfig);
			// refresh is needed because the content provider does not observe changes to
			// configList; reveal then scrolls to the new last row.
			viewer.refresh();
			viewer.reveal(newConfig); // 滚动到新增行
		} else if (buttonId == IDialogConstants.OK_ID) {
			// Save first generates XML from configList, then passes it to STMManager; a false
			// result shows a save error, while an exception from either call shows the generation
			// error and returns.
			try {
				xmlOutput = NoPLCInitParamManager.generateXmlString(configList);
				// save to file
				if (!STMManager.getInstance().saveNoPLCInitParamInfo(xmlOutput)) {
					MessageDialog.openError(viewer.getControl().getShell(),
							"Error", "failed to save noPLCInitFile!");
				}
			} catch (Exception e) {
				MessageDialog.openError(getShell(), "Error", "generating Xml failed: " + e.getMessage());
				return;
			}
		} else {
			// Every other button id, including Exit, goes to the dialog's default handling.
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// 新增自定义按钮
		createButton(parent, ADD_NUCLEUS_BTN_ID, "Add Nucleus", false);
		
		// 创建保存/退出按钮
		createButton(parent, IDialogConstants.OK_ID, "Save", true);
		// Buttons appear as Add Nucleus, Save and Exit; Save is the default button, so Enter
		// triggers it.
		createButton(parent, IDialogConstants.CANCEL_ID, "Exit", false);
	}

	@Override
	protected org.eclipse.swt.graphics.Point getInitialSize() {
		// Fixed starting size of 920 by 600 pixels; the RESIZE style lets the user change it
		// afterwards.
		return new org.eclipse.swt.graphics.Point(920, 600);
	}
}
