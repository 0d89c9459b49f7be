/*
 * Shows every decomposition component from MagneticDataManager's DecomposeConfig in a table, with
 * a checkbox per row marking whether that component is in the analysis. Selections are keyed by
 * the coil name chosen in a combo, or by the fixed key "Analysis" when type is 7 and no combo is
 * built. Each checkbox toggle rebuilds the whole list of checked components and saves it through
 * DecomposeUtils under the current key. Changing the combo reloads the checkbox states for the new
 * coil. The default buttons are suppressed and replaced by Save and Apply, which are created in
 * initializeBounds. Save also writes the decomposition file.
 */
package com.solrotra.nmr.mapper.diaglog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.mapper.base.DecomposeConfig;
import com.solrotra.nmr.mapper.language.Messages;
import com.solrotra.nmr.mapper.manager.MagneticDataManager;
import com.solrotra.nmr.mapper.utils.DecomposeUtils;
import com.solrotra.nmr.mapper.utils.MagnetViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SelectGradientCoilDialog extends Dialog {
	/**
	 * A custom button id, passed to createButton and matched in buttonPressed.
	 */
	private static final int SAVE_ID = 16;

	private Combo coilNameComb = null;
	private Table table = null;
	/**
	 * Holds one checkbox per component, in the same index order as the component array. The combo
	 * and checkbox listeners rely on that order.
	 */
	private List<Button> selectBtList = new ArrayList<Button>();
	/**
	 * Only compared with 7, where it decides whether a coil combo exists.
	 */
	private int type = 0;

	public SelectGradientCoilDialog(Shell parentShell, int type) {
		super(parentShell);
		this.type = type;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setText(Messages.Gradients);
		Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();
		Rectangle rect = newShell.getBounds();
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		newShell.setLocation(x, y);

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		ScrolledComposite scroComp = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.SMOOTH);
		scroComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scroComp.setAlwaysShowScrollBars(false);
		scroComp.setExpandHorizontal(true);
		scroComp.setExpandVertical(true);

		Composite baseComposite = new Composite(scroComp, SWT.SMOOTH | SWT.BORDER);
		baseComposite.setLayoutData(GridData.FILL_BOTH);
		GridLayout layout = new GridLayout();
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		baseComposite.setLayout(layout);
		scroComp.setContent(baseComposite);
		scroComp.setMinSize(baseComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// type 7 has no coil choice and uses the "Analysis" selection list
		if (type != 7) {
			Composite topComposite = new Composite(baseComposite, SWT.None);
			topComposite.setLayout(new GridLayout(3, false));
			SWTUtil.createLabel(topComposite, Messages.Coil_Name, SWTUtil.getGridData(1));

			// coilNameComb is non-null exactly when this branch runs. init and the listeners use
			// that to pick the save key.
			coilNameComb = SWTUtil.createCombo(topComposite, SWT.READ_ONLY, null, SWTUtil.getGridData(1));
		}

		table = new Table(baseComposite, SWT.BORDER | SWT.MULTI);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn column1 = new TableColumn(table, SWT.NONE);
		column1.setWidth(100);
		column1.setText(Messages.Table_Component);

		TableColumn column2 = new TableColumn(table, SWT.NONE);
		column2.setWidth(100);
		column2.setText(Messages.Table_InAnalysis);

		init();
		return scroComp;
	}

	/**
	 * Must run after the combo and the table are created. It fills the table and loads the initial
	 * checkbox states from the saved list for the current key. Names are compared in lowercase, so
	 * component "Z2" is shown as "z2" and is checked only if the saved list contains "z2".
	 */
	private void init() {
		String[] currentMesurCoilNames = MagnetViewUtil.getCoilNamesForCurrentMagnetType();
		final DecomposeConfig deConfig = MagneticDataManager.getInstance().getDecomConfig();
		final String[] allComponent = deConfig.getDeccomponent();
		List<String> selections = null;
		if (coilNameComb != null) {
			coilNameComb.setItems(currentMesurCoilNames);
			coilNameComb.setText(MagneticDataManager.getInstance().getCurrMeasurCoil());
			selections = DecomposeUtils.getSelectCoilsList(coilNameComb.getText());
			coilNameComb.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					List<String> selections = DecomposeUtils.getSelectCoilsList(coilNameComb.getText());
					for (int i = 0; i < allComponent.length; i++) {
						// This index loop assumes selectBtList already holds one button per
						// component. The loop below fills it before any user event can fire.
						selectBtList.get(i).setSelection(selections.contains(allComponent[i].toLowerCase()));
					}
				}
			});
		} else {
			selections = DecomposeUtils.getSelectCoilsList("Analysis");
		}
		// The table is empty at this point, so getItems() returns exactly one item per component.
		for (int i = 0; i < allComponent.length; i++) {
			new TableItem(table, SWT.NONE);
		}
		final TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].setText(0, allComponent[i].toLowerCase());
			TableEditor editor = new TableEditor(table);
			Button button = new Button(table, SWT.CHECK);
			button.setSelection(selections.contains(allComponent[i].toLowerCase()));
			button.pack();
			editor.minimumWidth = button.getSize().x;
			editor.horizontalAlignment = SWT.CENTER;
			// Each checkbox is placed in column 1 of its row through its own TableEditor,
			// centered, with the minimum width set to the packed button width.
			editor.setEditor(button, items[i], 1);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Every toggle saves the complete current checked set, not only the button
					// that changed.
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < allComponent.length; i++) {
						if (selectBtList.get(i).getSelection()) {
							list.add(allComponent[i].toLowerCase());
						}
					}
					if (coilNameComb == null) {
						DecomposeUtils.saveSelectCoilsList("Analysis", list);
					} else {
						DecomposeUtils.saveSelectCoilsList(coilNameComb.getText(), list);
					}

				}
			});
			selectBtList.add(button);
		}
	}

	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Every call from the base dialog's button bar returns null, so no default OK/Cancel
		// buttons appear. The real buttons are added through super.createButton in
		// initializeBounds.
		return null;
	}

	@Override
	protected void initializeBounds() {
		// JFace calls initializeBounds after the contents exist. The buttons are added before
		// super.initializeBounds so the computed bounds include them.
		Composite compo = (Composite) getButtonBar();
		super.createButton(compo, SAVE_ID, Messages.Dialog_Save, false);
		super.createButton(compo, IDialogConstants.OK_ID, Messages.Dialog_Apply, true);
		super.initializeBounds();
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size of 250 wide by 550 high.
		return new Point(250, 550);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Save writes the decomposition file first. The base buttonPressed acts only on OK and
		// Cancel, so the dialog stays open after Save, while Apply (OK_ID) closes it.
		if (SAVE_ID == buttonId) {
			MagneticDataManager.getInstance().saveDecompositionFile();
		}
		super.buttonPressed(buttonId);
	}
}
