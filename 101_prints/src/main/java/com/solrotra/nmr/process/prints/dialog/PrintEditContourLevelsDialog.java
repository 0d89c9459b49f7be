/*
 * Lets the user inspect and edit the contour levels of a 2D print diagram. The constructor
 * captures the model and the starting base levels and increments. createDialogArea builds a table
 * of levels and a parameter group, then init fills both from the model. Pressing apply validates
 * the fields and stores them in the edit part's contour map. It then recomputes the levels with
 * PrintContourUtil, updates the model's sign, level count and displayed-level count, reloads the
 * table and fires a "refresh" property change. Clicking a table row changes how many levels are
 * displayed, and the label provider shades the displayed rows.
 */
package com.solrotra.nmr.process.prints.dialog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil.Sign;
import com.solrotra.nmr.process.diagram2d.others.Messages;
import com.solrotra.nmr.process.prints.editparts.PrintDiagEditPart2D;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;
import com.solrotra.nmr.process.prints.utils.PrintContourUtil;
import com.solrotra.nmr.process.prints.utils.PrintContourUtil.Method;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class PrintEditContourLevelsDialog extends Dialog {

	
	private TableViewer tableViewer = null;
	private Combo signCombo = null;
	/**
	 * Text fields keyed by creation order, so the keys match IContourConstants only while
	 * createRequiredParametersGroup creates its rows in the current order.
	 */
	private HashMap<Integer, Text> texts = new HashMap<Integer, Text>();
	
	private Slider levelsNumSlider = null;
	int defaultLevelCount = 5;
	private Label levelsNumLabel = null;

	private PrintDiagData2D model = null;
	private PrintDiagEditPart2D diagEditPart2D = null;
	/**
	 * Current form values, replaced only by checkInputValid after all four fields parse.
	 * Increments are kept as the percent typed in the form and are divided by 100 only when levels
	 * are computed.
	 */
	private Sign sign = Sign.POS_NEG;
	private float posBl = 0;
	private float posInc = 0;
	private float negBl = 0;
	private float negInc = 0;
	
	
	public PrintEditContourLevelsDialog(Shell parentShell, PrintDiagEditPart2D diagEditPart2D,float posBl,float posInc,float negBl,float negInc) {
		super(parentShell);
		this.setShellStyle(SWT.TITLE | SWT.RESIZE
				| SWT.BORDER | SWT.APPLICATION_MODAL
				| SWT.CLOSE | SWT.MAX
				| this.getDefaultOrientation());
		
		// The edit part's model must be a PrintDiagData2D; any other model type throws
		// ClassCastException here.
		model = (PrintDiagData2D) diagEditPart2D.getModel();
		
		this.diagEditPart2D = diagEditPart2D;
		// Initial sign, used by the label provider to decide which columns are shaded and by init
		// to preset the sign combo.
		sign = model.getSign();
		
		this.posBl = posBl;
		this.posInc = posInc;
		this.negBl = negBl;
		this.negInc = negInc;
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, true));
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		createTableViewer(composite);
		createRequiredParametersGroup(composite);
		// init reads the table viewer, the combo, the slider and the text map, so it has to run
		// after both builders.
		init();
		return composite;
	}

	protected void createTableViewer(Composite parent) {
		
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent
				, SWT.V_SCROLL | SWT.BORDER);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setAlwaysShowScrollBars(false);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 300;
		scrolledComposite.setLayoutData(gd);
		
		Composite composite = new Composite(scrolledComposite, SWT.FULL_SELECTION);
		composite.setLayout(new FillLayout());

		tableViewer = new TableViewer(composite, SWT.SINGLE | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		String[] tableColumnHeaders = { Messages.EditContourLevelsDialog_tableCol_index,
				Messages.contour_pos,
				Messages.contour_neg };
		for (int i = 0; i < tableColumnHeaders.length; i++) {
			TableColumn tc = new TableColumn(table, SWT.RESIZE, i);
			tc.setText(tableColumnHeaders[i]);
			tc.setMoveable(true);
			tc.pack();
			if (i == 0) {
				tc.setWidth(60);
			} else {
				tc.setWidth(150);
			}
		}
		
		// Clicking a row makes it the new display boundary: the listener turns the row index into
		// a displayed-level count and refreshes so the shading follows.
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			public void selectionChanged(SelectionChangedEvent event) {
				Item item = null;
				ISelection selection = event.getSelection();
				if (null != selection && selection instanceof StructuredSelection) {
					Object o = ((StructuredSelection) selection).getFirstElement();
					if (null != o && o instanceof Item) {
						item = (Item)o;
					}
				}
				
				if (null != item) { // 选中后重新绘制  
					try {
						// Example: with 10 levels, clicking row 3 sets the display count to 10 - 3
						// + 1 = 8.
						model.setLevelDisplay(model.getLevelCount() - item.index + 1);
						tableViewer.refresh();
					} catch (Exception e) {
						NmrDPLog.proLogger().error("Get current selection index error.");
					}
				}
			}
		});

		tableViewer.setContentProvider(new TableContentProvider());
		tableViewer.setLabelProvider(new TableLabelProvider());

		// The scroll minimum size is measured from the composite's preferred size at build time,
		// before init gives the table any rows.
		scrolledComposite.setContent(composite);
		Point point = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		composite.setSize(point);
		scrolledComposite.setMinSize(point);
	}
	
	private void createRequiredParametersGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(Messages.EditContourLevelsDialog_paramsGroup);
		GridLayout gl = new GridLayout(5, false);
		gl.marginWidth = 10;
		gl.verticalSpacing = 5;
		gl.horizontalSpacing = 5;
		group.setLayout(gl);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// line0 sign
		SWTUtils.addLabel(group, Messages.EditContourLevelsDialog_signLabel, null);
		// Created with no items; init fills them according to the sign the data allows.
		signCombo = SWTUtils.addCombo(group, new String[]{},
				new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		
		// line1 max or min
		SWTUtils.addLabel(group, "", null); //$NON-NLS-1$
		// Header row: empty cells above the label and suffix columns, with the positive and
		// negative captions above the two text columns.
		SWTUtil.createLabel(group, null, null);
		SWTUtil.createLabel(group, Messages.contour_pos, new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		SWTUtil.createLabel(group, null, null);
		SWTUtil.createLabel(group, Messages.contour_neg, new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		SWTUtil.createLabel(group, null, null);
		// Read-only row showing the data maximum and minimum; its two fields get ids 0 and 1.
		createRow(group, Messages.EditContourLevelsDialog_maxLabel, false, SWT.READ_ONLY | SWT.BORDER, false);
		
		// line2 base level
		createRow(group, Messages.EditContourLevelsDialog_baseLevelLabel, false, SWT.BORDER, true);
		
		// line3 increment
		createRow(group, Messages.EditContourLevelsDialog_incrementLabel, true, SWT.BORDER, false);
		
		//line 4 levels number
		SWTUtil.createLabel(group, Messages.EditContourLevelsDialog_levelNumLabel, null);
		levelsNumSlider = new Slider(group, SWT.BORDER);
		levelsNumSlider.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		// Only mirrors the slider position in the label; the level count is written to the model
		// in okPressed.
		levelsNumSlider.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				levelsNumLabel.setText(Integer.toString(levelsNumSlider.getSelection()));
			};
		});
		
		// Label sized for about three characters, enough for the largest slider value.
		int minWidthPixels = SWTUtil.convertWidthInCharsToPixels(group.getFont(), 3);
		int minHeightPixels = SWTUtil.convertHeightInCharsToPixels(group.getFont(), 1);
		levelsNumLabel = SWTUtil.createLabel(group, "",  //$NON-NLS-1$
				new GridData(minWidthPixels, minHeightPixels));
	}
	
	/**
	 * Adds exactly five cells (label, text, suffix, text, suffix) to match the group's five-column
	 * grid; the suffix is "% " when showPercent is set and empty otherwise.
	 */
	private void createRow(Composite parent, String label, boolean showPercent, int style, boolean add) {
		String label1 = showPercent ? "% " : "";
		
		SWTUtil.createLabel(parent, label, null);
		
		Text text1 = createText(parent, style, new GridData(GridData.FILL_HORIZONTAL), add);
		SWTUtil.createLabel(parent, label1, null);
		
		Text text2 = createText(parent, style, new GridData(GridData.FILL_HORIZONTAL), add);
		SWTUtil.createLabel(parent, label1, null);
		
		GridData gd = (GridData) text2.getLayoutData();
		// Gives the negative field the positive field's preferred width, so both text columns
		// start at the same size.
		gd.widthHint = text1.computeSize(SWT.DEFAULT,  SWT.DEFAULT).x;
	}
	
	private Text createText(Composite parent, int style, GridData gridData, boolean add) {
		Text text = SWTUtil.createText(parent, style, null, gridData);
		
		// Ids are assigned sequentially from 0, because both branches yield the current map size.
		int id = texts.isEmpty() ? 0 : texts.size();
		texts.put(id, text);
		
		return text;
	}
	
	/**
	 * Returns the {@link Text} by its id 
	 * @param id should be one of {@link IContourConstants}
	 */
	protected Text getText(int id) {
		return texts.get(id);
	}

	/**
	 * table inner class. 
	 */
	private class Item {
		public int index = 0;
		public float pos = 0;
		public float neg = 0;
		public Item(int index) {
			this(index, 0, 0);
		}
		public Item(int index, float pos, float neg) {
			this.index = index;
			this.pos = pos;
			this.neg = neg;
		}
	}

	/**
	 * This is a table content provider that provides the content of the table.
	 */
	protected class TableContentProvider implements IStructuredContentProvider {

		public void dispose() {
		}

		public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
		}

		/**
		 * The viewer input must be a List, as built by getInput for init and okPressed.
		 */
		public Object[] getElements(Object inputElement) {
			return ((List<?>) inputElement).toArray();
		}
	}

	/**
	 * This is a table label provider that provides the label of each cell.
	 */
	protected class TableLabelProvider implements ITableLabelProvider,
			ITableColorProvider {

		/**
		 * Shade for rows whose levels are displayed.
		 */
		private Color bgColor = ColorConstants.lightBlue;

		public void addListener(ILabelProviderListener arg0) {
		}

		public void dispose() {

		}

		public boolean isLabelProperty(Object arg0, String arg1) {
			return false;
		}

		public void removeListener(ILabelProviderListener arg0) {

		}

		public Image getColumnImage(Object arg0, int arg1) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (!(element instanceof Item)) {
				return null;
			}

			if (columnIndex == 0) {
				return Integer.toString(((Item) element).index);
			}

			if (columnIndex == 1) {
				return Float.toString(((Item) element).pos);
			}

			if (columnIndex == 2) {
				return Float.toString(((Item) element).neg);
			}

			return null;
		}

		public Color getForeground(Object element, int columnIndex) {
			return null;
		}

		// colour the displayed level rows.
		public Color getBackground(Object element, int columnIndex) {
			if (!(element instanceof Item)) {
				return null;
			}
			// Shading depends on the increment. Below 1, the first levelDisplayNum rows are
			// shaded; at 1 or above, the last levelDisplayNum rows are shaded. A column is shaded
			// only if the dialog's current sign includes it.
			int curRow = ((Item) element).index - 1;
			int levelNum = 0;
			int levelDisplayNum = 0;
			try {
				levelNum = model.getLevelCount();
				levelDisplayNum = model.getLevelDisplay();
				if (columnIndex == 1) {
					if (!(sign == Sign.POS_NEG || sign == Sign.POSITIVE)) {
						return null; // 没有正值
					}

					// Example: posInc 0.5 with 3 displayed levels shades rows 1 to 3 (curRow 0 to
					// 2).
					if (posInc > 0 && posInc < 1 && curRow < levelDisplayNum) {
						return bgColor;
					}

					// Example: 10 levels with 3 displayed gives curRow > 6, shading rows 8, 9 and
					// 10.
					if (posInc >= 1 && curRow > levelNum - levelDisplayNum - 1) {
						return bgColor;
					}
					
					return null;
				}

				if (columnIndex == 2) {
					if (!(sign == Sign.POS_NEG || sign == Sign.NEGATIVE)) {
						return null; // 没有负值
					}
					
					if (negInc > 0 && negInc < 1 && curRow < levelDisplayNum) {
						return bgColor;
					}

					if (negInc >= 1 && curRow > levelNum - levelDisplayNum - 1) {
						return bgColor;
					}
					
					return null;
				}
			} catch (Exception e) {
				NmrDPLog.proLogger().error(e.getMessage());
			}

			return null;
		}
	}
	
	/**
	 * Keys into texts. Each row contributes two consecutive ids, positive or max column first, so
	 * 0 and 1 are the max row, 2 and 3 the base levels, and 4 and 5 the increments.
	 */
	private interface IContourConstants{
		public final static int MAX_ID = 0;
		public final static int MIN_ID = 1;
		public final static int POS_BL_ID = 2;
		public final static int NEG_BL_ID = 3;
		public final static int POS_INC_ID = 4;
		public final static int NEG_INC_ID = 5;
	}
	
	private void init() {
		// Fills the table from the model's current levels.
		List<Item> list = getInput(model.getSign(), model.getLevels());
		tableViewer.setInput(list);
		
		// 用于显示设置正负等高线后得到的最大值和最小值
		float[] maxMin=model.getMaxMin();		
		// Combo choices follow the sign PrintContourUtil derives from the model. Data with both
		// signs offers all three choices; one-signed data offers only that sign and shows 0 for
		// the other extreme.
		Sign sign = PrintContourUtil.getSign(model);
		if (Sign.POS_NEG == sign) { // 正负等高线
			signCombo.setItems(new String[]{
					Sign.POS_NEG.toString(),
					Sign.POSITIVE.toString(),
					Sign.NEGATIVE.toString(),
					});
			// maxMin[0] is shown as the maximum and maxMin[1] as the minimum.
			texts.get(IContourConstants.MAX_ID).setText(Float.toString(maxMin[0]));
			texts.get(IContourConstants.MIN_ID).setText(Float.toString(maxMin[1]));
		} else if (Sign.POSITIVE == sign) { // 正等高线
			signCombo.setItems(new String[]{
					Sign.POSITIVE.toString(),
					});
			texts.get(IContourConstants.MAX_ID).setText(Float.toString(maxMin[0]));
			texts.get(IContourConstants.MIN_ID).setText("0");
		} else if (Sign.NEGATIVE == sign) { // 负等高线
			signCombo.setItems(new String[]{
					Sign.NEGATIVE.toString(),
					});
			texts.get(IContourConstants.MAX_ID).setText("0");
			texts.get(IContourConstants.MIN_ID).setText(Float.toString(maxMin[1]));
		}
		
		final Text posBLText = getText(IContourConstants.POS_BL_ID);
		posBLText.setText(Float.toString(posBl));
		// The negative base level gets the negative-float listener; both increments get the
		// positive one because they are percentages.
		posBLText.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		
		final Text negBLText = getText(IContourConstants.NEG_BL_ID);
		negBLText.setText(Float.toString(negBl));
		negBLText.addVerifyListener(VerifyListenerUtils.getNegtiveFloatVerifyListener());
		
		final Text posIncText = getText(IContourConstants.POS_INC_ID);
		posIncText.setText(Float.toString(posInc));
		posIncText.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		
		final Text negIncText = getText(IContourConstants.NEG_INC_ID);
		negIncText.setText(Float.toString(negInc));
		negIncText.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		
		// Registered before the combo text is set below, so the initial text already enables only
		// the fields of the chosen sign.
		signCombo.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				
				Sign sign = Sign.getEnumValue(signCombo.getText());
				
				if (sign == Sign.POS_NEG) {
					posBLText.setEnabled(true);
					negBLText.setEnabled(true);
					posIncText.setEnabled(true);
					negIncText.setEnabled(true);
				} else if (sign == Sign.POSITIVE) {
					posBLText.setEnabled(true);
					negBLText.setEnabled(false);
					posIncText.setEnabled(true);
					negIncText.setEnabled(false);
				} else if (sign == Sign.NEGATIVE) {
					posBLText.setEnabled(false);
					negBLText.setEnabled(true);
					posIncText.setEnabled(false);
					negIncText.setEnabled(true);
				}
			}
		});
		
		signCombo.setText(this.sign.toString());
		
		// If setting the text left the combo empty, the first offered sign is selected instead.
		if (signCombo.getText().trim().isEmpty()) {
			signCombo.select(0);
		}
		
		// Range 1 to 65 with thumb 1, so the largest selectable count is 64; the page increment is
		// 5.
		levelsNumSlider.setValues(model.getLevelCount(), 1, 65, 1, 1, 5);
		levelsNumLabel.setText(Integer.toString(model.getLevelCount()));
	}
	
	protected WorkSpace getWorkSpace(DPElement e) {
		NmrDataID nmrDataID = null;
		
		// Walks up the parent chain to the first WorkspaceContainer and resolves its data id
		// through NmrDataCenter. Returns null if there is no such container or the data set is not
		// a WorkSpace.
		while (null != e) {
			if (e instanceof WorkspaceContainer) {
				nmrDataID = ((WorkspaceContainer)e).getNmrDataID();
				break;
			}
			e = e.getParent();
		}
		
		if (null != nmrDataID) {
			NmrDataSet nmrDataSet = NmrDataCenter.getInstance().getNmrDataSet(nmrDataID);
			if (null != nmrDataSet && nmrDataSet instanceof WorkSpace) {
				return (WorkSpace)nmrDataSet;
			}
		}
		
		return null;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.EditContourLevelsDialog_title);		
	}

	/**
	 * Renames OK to apply and Cancel to exit. okPressed never calls super.okPressed, so applying
	 * keeps the dialog open.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		getButton(IDialogConstants.OK_ID).setText(Messages.EditContourLevelsDialog_applyButton);
		getButton(IDialogConstants.CANCEL_ID).setText(Messages.EditContourLevelsDialog_exitButton);
	}

	@Override
	protected void okPressed() {
		// On invalid input the error has already been shown, and nothing in the model is touched.
		if (!checkInputValid()) {
			return;
		}
		
		// Remembers the level at the old display boundary, counted from the top of the old level
		// array, so the boundary can stay near the same value after recomputing. Math.max keeps a
		// display count of 0 mapped to the last entry.
		int oldDisplay = model.getLevelDisplay();
		int oldCount = model.getLevels().length;
		float oldLevel = model.getLevels()[oldCount-Math.max(oldDisplay, 1)];
		try {
			// Model updates happen between setEnd(false, false) and setEnd(true, true); the
			// finally restores the latter even if computing the levels throws.
			model.setEnd(false, false);
			
			model.setSign(Sign.getEnumValue(signCombo.getText()));
			model.setLevelCount(levelsNumSlider.getSelection());
			
			// Increments are entered as percent and passed as fractions, e.g. 20 becomes 0.2.
			float[] levels = PrintContourUtil.getLevels(posBl, negBl, posInc/100, negInc/100, model.getLevelCount(), Method.MULTI, model.getSign());
			// Sorted ascending because findNearestValue counts smaller entries and getInput pairs
			// values outward from the middle.
			Arrays.sort(levels);
			
			int index_nearest = findNearestValue(levels,oldLevel);
			// Example: new levels [-4, -2, 2, 4, 8] with old boundary 2 give index 2, so levelDis
			// = 3 and the top three levels are displayed.
			int levelDis = levels.length-index_nearest;
			// Falls back to half the new count, rounded down, when the old display count exceeds
			// the new count or no new level reaches the old boundary.
			if (model.getLevelDisplay()>model.getLevelCount() || levelDis<=0) {
				model.setLevelDisplay(model.getLevelCount()/2);
			} else {
				model.setLevelDisplay(levelDis);
			}
			tableViewer.setInput(getInput(Sign.getEnumValue(signCombo.getText()), levels));
			
			// Hands the sorted new levels to property listeners under the name "refresh".
			model.firePropertyChange("refresh", null, levels);
		}finally {
			model.setEnd(true, true);
		}
		
	}
	
	/*
	 * 寻找最接近数值的index
	 */
	private int findNearestValue(float[] levels,float value){
		// Counts entries strictly smaller than value, which in a sorted array is the index of the
		// first entry not below it. It equals levels.length when every entry is smaller.
		int index = 0;	
		for(int i = 0;i<levels.length;i++){
			if(levels[i]<value){
				index++;
			}
		}		
		return index;
	}

	private boolean checkInputValid() {
		String tmp = null;
		
		try {
			// Any exception here, such as an empty or non-numeric field, goes to the catch and
			// rejects the whole input.
			Sign sign = Sign.getEnumValue(signCombo.getText());
			
			tmp = getText(IContourConstants.POS_BL_ID).getText();
			float posBl = Float.parseFloat(tmp);
			
			tmp = getText(IContourConstants.NEG_BL_ID).getText();
			float negBl = Float.parseFloat(tmp);
			
			tmp = getText(IContourConstants.POS_INC_ID).getText();
			float posInc = Float.parseFloat(tmp);
			
			tmp = getText(IContourConstants.NEG_INC_ID).getText();
			float negInc = Float.parseFloat(tmp);
			
			
			// Fields are assigned only after all four values parse, so a failed parse leaves the
			// previous values in place.
			this.sign = sign;
			this.posBl = posBl;
			this.negBl = negBl;
			this.posInc = posInc;
			this.negInc = negInc;
			
			setValues();
			
			return true;
		} catch (Exception e) {
			MessageDialog.openError(this.getShell(), this.getShell().getText(), "Invalid input");
			return false;
		}
	}
	
	private void setValues() {
		// Stores the values in the edit part's contour map, with the increments still in percent.
		Map<String, Object> contourMap = diagEditPart2D.getContourMap();
		contourMap.put("sign", sign);
		contourMap.put("pos_base_level", posBl);
		contourMap.put("neg_base_level", negBl);
		contourMap.put("pos_level_inc", posInc);
		contourMap.put("neg_level_inc", negInc);
	}
	
	private List<Item> getInput(Sign sign, float[] levels) {
		
		// A null level array yields a null input rather than an empty list.
		if (levels == null) {
			NmrDPLog.proLogger().error("Invalid argument: levels");
			return null;
		}
		
		List<Item> list = new ArrayList<Item>();
		
		for (int i = 0; i < levels.length; i++) {
			Item item = new Item(i+1);
			
			// With both signs, each row pairs one positive and one negative level, working outward
			// from the middle of the sorted array, so only levels.length / 2 rows are built.
			// Example: for six levels, row 1 shows levels[3] and levels[2], and row 3 shows
			// levels[5] and levels[0].
			if (Sign.POS_NEG == sign) {
				// 偶数个数层
				if (i > levels.length / 2 - 1) { 
					return list;
				}
				
				item.pos = levels[levels.length / 2 + i];

				item.neg = levels[levels.length / 2 - i - 1];
			} else if (sign == Sign.POSITIVE) {
				item.pos = levels[i];
			} else if (sign == Sign.NEGATIVE) {
				// Negative levels are read from the end of the array, so with sorted levels the
				// first row holds the largest.
				item.neg = levels[levels.length - i - 1];
			}

			list.add(item);
		}
		
		return list;
	}
	
}
