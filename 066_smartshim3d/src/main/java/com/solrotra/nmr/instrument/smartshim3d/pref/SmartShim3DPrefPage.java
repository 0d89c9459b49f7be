/*
 * Shows and edits the stored shim settings as two blocks, "before" and "after". Each block is a
 * widget list of coil strings plus two LinkedLists of iteration and step strings kept
 * index-aligned with it, so row i of the widget belongs with entry i of both lists. The add, edit,
 * remove and move handlers take the widget and a "before" or "after" tag, and they update all
 * three together. createContents builds the widgets and then loads them from SmartShim3DPrefManage
 * through SmartShim3DPrefUtil. performOk writes them back as space-separated strings, and
 * performDefaults reloads and stores the defaults.
 */
package com.solrotra.nmr.instrument.smartshim3d.pref;

import com.solrotra.nmr.instrument.smartshim3d.language.Messages;
import com.solrotra.nmr.instrument.smartshim3d.pref.dialog.PrefListEditDialog;
import com.solrotra.nmr.instrument.smartshim3d.pref.dialog.ShimCoilsDialog;

import java.util.LinkedList;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * @ClassName: SmartShim3DPrefPage
 * @Description: SmartShim3D preferpage:easily to config the shim before and after params,such as coils, iterations, steps, 
 *  			 add coils,remove coils, edit(iterations and steps and so on).	
 */
public class SmartShim3DPrefPage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Nothing is taken from the workbench; all state is loaded in createContents.
	 */
	public void init(IWorkbench workbench) {

	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// The list goes in the left column and its button stack in the right; each tips label
		// spans both columns so each block starts on a new row.
		layout.numColumns = 2;
		composite.setLayout(layout);
		composite.setFont(parent.getFont());

		// Before List
		Label tipsBeforeLabel = new Label(composite, SWT.NONE);
		tipsBeforeLabel.setText(Messages.SmartShim3DPrefPage_Config_Brfore_Params);
		tipsBeforeLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));

		// The lists must exist before the code below fills them.
		createBeforeList(composite);
		createBeforeButtons(composite);

		// After List
		Label tipsAfterLabel = new Label(composite, SWT.NONE);
		tipsAfterLabel.setText(Messages.SmartShim3DPrefPage_Config_After_Params);
		tipsAfterLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));

		createAfterList(composite);
		createAfterButtons(composite);
		// persist2ModelStr returns null for a missing or empty stored value; that block is then
		// shown empty and its parallel lists stay empty, leaving the other block as stored. Coils
		// are set before the iteration and step strings are parsed.
			String[] beforeItems = SmartShim3DPrefUtil.persist2ModelStr(SmartShim3DPrefManage.getInstance()
					.getBeforeShimCoils());
			String[] afterItems = SmartShim3DPrefUtil.persist2ModelStr(SmartShim3DPrefManage.getInstance()
					.getAfterShimCoils());
			beforeList.setItems(beforeItems == null ? new String[0] : beforeItems);
			afterList.setItems(afterItems == null ? new String[0] : afterItems);

			if (beforeItems != null) {
				beforeIterationList = SmartShim3DPrefUtil.changeStringToList(SmartShim3DPrefManage.getInstance()
						.getBeforeIterations());
				beforeStepList = SmartShim3DPrefUtil.changeStringToList(SmartShim3DPrefManage.getInstance().getBeforeSteps());
			}
			if (afterItems != null) {
				afterIterationList = SmartShim3DPrefUtil.changeStringToList(SmartShim3DPrefManage.getInstance()
						.getAfterIterations());
				afterStepList = SmartShim3DPrefUtil.changeStringToList(SmartShim3DPrefManage.getInstance().getAfterSteps());
			}
		return composite;
	}

	/**
	 * Builds the top-aligned, single-column button stack for the after block; each button forwards
	 * afterList and the "after" tag to a handler shared with the before block.
	 */
	private void createAfterButtons(Composite parent) {
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		GridLayout glayout = new GridLayout();
		glayout.marginHeight = 0;
		glayout.marginWidth = 0;
		glayout.numColumns = 1;
		GridData gdata = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		buttonComposite.setLayout(glayout);
		buttonComposite.setLayoutData(gdata);
		buttonComposite.setFont(parent.getFont());

		addAfterButton = createPushButton(buttonComposite, Messages.Button_Add, null);
		addAfterButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleAddAfterButtonPressed();
			}
		});

		addAfterButton = createPushButton(buttonComposite, Messages.Button_Edit, null);
		addAfterButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleEditButtonPressed(afterList, "after");
			}
		});

		removeAfterButton = createPushButton(buttonComposite, Messages.Button_Remove, null);
		removeAfterButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleRemoveButtonPressed(afterList, "after");
			}
		});

		upAfterButton = createPushButton(buttonComposite, Messages.Button_Up, null);
		upAfterButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// An offset of -1 swaps the selected row with the one above it, and +1 (below)
				// swaps it with the one underneath.
				handleMoveButtonPressed(afterList, -1, "after");
			}
		});

		downAfterButton = createPushButton(buttonComposite, Messages.Button_Down, null);
		downAfterButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleMoveButtonPressed(afterList, 1, "after");
			}
		});

	}

	/**
	 * Opens the edit dialog on the selected row only, splitting the coil item and that row's
	 * iteration and step entries on "_". For example, item "Z1_Z2" with iterations "3_5" and steps
	 * "10_20" gives the dialog {Z1,Z2}, {3,5} and {10,20}. Nothing happens when no row is
	 * selected.
	 */
	protected void handleEditButtonPressed(List list, String type) {
		int index = list.getSelectionIndex();
		if (index > -1) {
			String[] coils = list.getItem(index).split("_");
			if (type.equals("before")) {
				String[] beforeIteration = beforeIterationList.get(index).split("_");
				String[] beforeStep = beforeStepList.get(index).split("_");
				PrefListEditDialog dialog = new PrefListEditDialog(Display.getCurrent().getActiveShell(), coils, beforeIteration,
						beforeStep);
				if (dialog.open() == Dialog.OK) {
					// Only the iteration and step entries are replaced, each rejoined with "_";
					// the coil text in the widget is left as it was, and Cancel changes nothing.
					beforeIterationList.set(index, SmartShim3DPrefUtil.changeStrArrayToString(dialog.getIterations()));
					beforeStepList.set(index, SmartShim3DPrefUtil.changeStrArrayToString(dialog.getSteps()));
				}
			} else if (type.equals("after")) {
				String[] afterIteration = afterIterationList.get(index).split("_");
				String[] afterStep = afterStepList.get(index).split("_");
				PrefListEditDialog dialog = new PrefListEditDialog(Display.getCurrent().getActiveShell(), coils, afterIteration,
						afterStep);
				if (dialog.open() == Dialog.OK) {
					afterIterationList.set(index, SmartShim3DPrefUtil.changeStrArrayToString(dialog.getIterations()));
					afterStepList.set(index, SmartShim3DPrefUtil.changeStrArrayToString(dialog.getSteps()));
				}
			}
		}
	}

	/**
	 * Puts afterList in its own composite with a 300 by 150 pixel size hint that grows to fill.
	 * The Delete key removes the selected row, and a mouse press refreshes the tooltip for the
	 * current selection.
	 */
	private void createAfterList(Composite parent) {
		Font font = parent.getFont();

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 150;
		gridData.widthHint = 300;
		composite.setLayout(layout);
		composite.setLayoutData(gridData);
		composite.setFont(font);

		afterList = new List(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		gridData = new GridData(GridData.FILL_BOTH);
		afterList.setLayoutData(gridData);
		afterList.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// stateMask 0 means Delete only acts with no modifier key held.
				if (event.character == SWT.DEL && event.stateMask == 0)
					handleRemoveButtonPressed(afterList, "after");
			}
		});
		afterList.addMouseListener(new MouseListener() {

			public void mouseUp(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				showToolTips(afterList, "after");
			}

			public void mouseDoubleClick(MouseEvent e) {
			}

		});
	}

	/**
	 * Replaces the tooltip of the whole list widget with the iteration and step entries of the
	 * selected row, so the tooltip always describes the last row looked up. For example, entries
	 * "3_5" and "10_20" give "iteration：3_5 step：10_20".
	 */
	protected void showToolTips(List list, String type) {
		int index = list.getSelectionIndex();
		if (index > -1) {
			if (type.equals("after")) {
				String iterations = afterIterationList.get(index);
				String steps = afterStepList.get(index);
				afterList.setToolTipText("iteration：" + iterations + " " + "step：" + steps);
			} else {
				String iterations = beforeIterationList.get(index);
				String steps = beforeStepList.get(index);
				beforeList.setToolTipText("iteration：" + iterations + " " + "step：" + steps);
			}
		}
	}

	/**
	 * Same construction as createAfterList, wired to beforeList and the "before" tag.
	 */
	private void createBeforeList(Composite parent) {
		Font font = parent.getFont();

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 150;
		gridData.widthHint = 300;
		composite.setLayout(layout);
		composite.setLayoutData(gridData);
		composite.setFont(font);

		beforeList = new List(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		gridData = new GridData(GridData.FILL_BOTH);
		beforeList.setLayoutData(gridData);
		beforeList.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.character == SWT.DEL && event.stateMask == 0)
					handleRemoveButtonPressed(beforeList, "before");
			}
		});
		beforeList.addMouseListener(new MouseListener() {

			public void mouseUp(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				showToolTips(beforeList, "before");
			}

			public void mouseDoubleClick(MouseEvent e) {
			}
		});
	}

	/**
	 * Removes the selected row from the parallel lists before removing it from the widget. Each
	 * removal rereads getSelectionIndex(), so the widget row must still be present for all the
	 * indexes to match.
	 */
	private void handleRemoveButtonPressed(List list, String type) {
		if (list.getSelectionIndex() < 0)
			return;
		if (type.equals("before")) {
			beforeIterationList.remove(list.getSelectionIndex());
			beforeStepList.remove(list.getSelectionIndex());
		} else if (type.equals("after")) {
			afterIterationList.remove(list.getSelectionIndex());
			afterStepList.remove(list.getSelectionIndex());
		}
		list.remove(list.getSelectionIndex());
	}

	/**
	 * Same button stack as createAfterButtons, wired to beforeList and the "before" tag.
	 */
	private void createBeforeButtons(Composite parent) {
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		GridLayout glayout = new GridLayout();
		glayout.marginHeight = 0;
		glayout.marginWidth = 0;
		glayout.numColumns = 1;
		GridData gdata = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		buttonComposite.setLayout(glayout);
		buttonComposite.setLayoutData(gdata);
		buttonComposite.setFont(parent.getFont());

		addBeforeButton = createPushButton(buttonComposite, Messages.Button_Add, null);
		addBeforeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleAddBeforeButtonPressed();
			}
		});

		addBeforeButton = createPushButton(buttonComposite, Messages.Button_Edit, null);
		addBeforeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleEditButtonPressed(beforeList, "before");
			}
		});

		removeBeforeButton = createPushButton(buttonComposite, Messages.Button_Remove, null);
		removeBeforeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleRemoveButtonPressed(beforeList, "before");
			}
		});

		upBeforeButton = createPushButton(buttonComposite, Messages.Button_Up, null);
		upBeforeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleMoveButtonPressed(beforeList, -1, "before");
			}
		});

		downBeforeButton = createPushButton(buttonComposite, Messages.Button_Down, null);
		downBeforeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleMoveButtonPressed(beforeList, 1, "before");
			}
		});
	}

	/**
	 * Creates a push button with an optional image and text, and gives it GridData so the size
	 * hint below can be applied.
	 */
	private Button createPushButton(Composite parent, String label, Image image) {
		Button button = new Button(parent, SWT.PUSH);
		button.setFont(parent.getFont());
		if (image != null) {
			button.setImage(image);
		}
		if (label != null) {
			button.setText(label);
		}
		GridData gd = new GridData();
		button.setLayoutData(gd);

		setButtonDimensionHint(button);

		return button;
	}

	/**
	 * Widens the button to at least the standard dialog button width and makes it fill its column,
	 * so the stacked buttons line up.
	 */
	private void setButtonDimensionHint(Button button) {
		Assert.isNotNull(button);
		Object gd = button.getLayoutData();
		if (gd instanceof GridData) {
			((GridData) gd).widthHint = getButtonWidthHint(button);
			((GridData) gd).horizontalAlignment = GridData.FILL;
		}
	}

	/**
	 * Returns the larger of the standard button width converted from dialog units and the button's
	 * own preferred width. For example, if the standard width converts to 75 px and the label
	 * needs 90 px, the result is 90.
	 */
	private int getButtonWidthHint(Button button) {
		PixelConverter converter = new PixelConverter(button);
		int widthHint = converter.convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		return Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
	}

	/**
	 * On OK, appends the dialog's coil, iteration and step strings at the end of the three before
	 * lists, which keeps them aligned; Cancel leaves all three unchanged.
	 */
	private void handleAddBeforeButtonPressed() {
		ShimCoilsDialog dialog = new ShimCoilsDialog(Display.getCurrent().getActiveShell());
		if (dialog.open() == Dialog.OK) {
			beforeList.add(dialog.getShimCoils());
			beforeIterationList.add(dialog.getIterations());
			beforeStepList.add(dialog.getSteps());
		}
	}

	/**
	 * Swaps the selected row with its neighbour at index + offset, first in the widget and then in
	 * both parallel lists, and moves the selection with it so repeated presses keep moving the
	 * same row. For example, index 2 with offset -1 exchanges rows 2 and 1 and leaves row 1
	 * selected.
	 */
	private void handleMoveButtonPressed(List list, int offset, String type) {
		int index = list.getSelectionIndex();
		if (index < 0)
			return;
		try {
			String exchange = list.getItem(index);
			// At the top with -1, or the bottom with +1, getItem throws IllegalArgumentException
			// before any item has been changed, so neither the widget nor the lists are altered.
			list.setItem(index, list.getItem(index + offset));
			list.setItem(index + offset, exchange);
			list.update();
			list.setSelection(index + offset);

			if (type.equals("before")) {
				String exchangeIteration = beforeIterationList.get(index);
				beforeIterationList.set(index, beforeIterationList.get(index + offset));
				beforeIterationList.set(index + offset, exchangeIteration);

				String exchangeSteps = beforeStepList.get(index);
				beforeStepList.set(index, beforeStepList.get(index + offset));
				beforeStepList.set(index + offset, exchangeSteps);
			} else if (type.equals("after")) {
				String exchangeIteration = afterIterationList.get(index);
				afterIterationList.set(index, afterIterationList.get(index + offset));
				afterIterationList.set(index + offset, exchangeIteration);

				String exchangeSteps = afterStepList.get(index);
				afterStepList.set(index, afterStepList.get(index + offset));
				afterStepList.set(index + offset, exchangeSteps);
			}
		} catch (IllegalArgumentException e) {
			// moving past either end of the list is ignored
		}
	}

	/**
	 * Same as handleAddBeforeButtonPressed, for the after block.
	 */
	private void handleAddAfterButtonPressed() {
		ShimCoilsDialog dialog = new ShimCoilsDialog(Display.getCurrent().getActiveShell());
		if (dialog.open() == Dialog.OK) {
			afterList.add(dialog.getShimCoils());
			afterIterationList.add(dialog.getIterations());
			afterStepList.add(dialog.getSteps());
		}
	}

	/**
	 * Reloads both widgets and all four parallel lists from the default values. It also writes
	 * those defaults to SmartShim3DPrefManage at once, rather than waiting for performOk.
	 */
	@Override
	protected void performDefaults() {
		beforeList.setItems(SmartShim3DPrefUtil.persist2ModelStr(SmartShim3DPrefManage.getInstance()
				.getDefaultBeforeShimCoils()));
		afterList.setItems(SmartShim3DPrefUtil.persist2ModelStr(SmartShim3DPrefManage.getInstance().getDefaultAfterShimCoils()));

		SmartShim3DPrefManage.getInstance().setBeforeShimCoils(
				SmartShim3DPrefManage.getInstance().getDefaultBeforeShimCoils());
		SmartShim3DPrefManage.getInstance().setAfterShimCoils(
				SmartShim3DPrefManage.getInstance().getDefaultAfterShimCoils());

		beforeIterationList = SmartShim3DPrefUtil.changeStringToList(SmartShim3DPrefManage.getInstance()
				.getDefaultBeforeIterations());
		beforeStepList = SmartShim3DPrefUtil
				.changeStringToList(SmartShim3DPrefManage.getInstance().getDefaultBeforeSteps());
		afterIterationList = SmartShim3DPrefUtil.changeStringToList(SmartShim3DPrefManage.getInstance()
				.getDefaultAfterIterations());
		afterStepList = SmartShim3DPrefUtil.changeStringToList(SmartShim3DPrefManage.getInstance().getDefaultAfterSteps());

		SmartShim3DPrefManage.getInstance().setBeforeIterations(
				SmartShim3DPrefManage.getInstance().getDefaultBeforeIterations());
		SmartShim3DPrefManage.getInstance().setBeforeSteps(SmartShim3DPrefManage.getInstance().getDefaultBeforeSteps());
		SmartShim3DPrefManage.getInstance().setAfterIterations(
				SmartShim3DPrefManage.getInstance().getDefaultAfterIterations());
		SmartShim3DPrefManage.getInstance().setAfterSteps(SmartShim3DPrefManage.getInstance().getDefaultAfterSteps());
		super.performDefaults();
	}

	/**
	 * Saves each widget's items joined with single spaces, and each parallel list joined the same
	 * way, so the "_" inside an entry keeps one row's per-coil values together. A block with no
	 * rows is stored as the null that the util methods return for empty input.
	 */
	@Override
	public boolean performOk() {
		SmartShim3DPrefManage.getInstance().setBeforeShimCoils(
				SmartShim3DPrefUtil.model2PersistStr(beforeList.getItems()));
		SmartShim3DPrefManage.getInstance()
				.setAfterShimCoils(SmartShim3DPrefUtil.model2PersistStr(afterList.getItems()));

		SmartShim3DPrefManage.getInstance().setBeforeIterations(SmartShim3DPrefUtil.changeListToString(beforeIterationList));
		SmartShim3DPrefManage.getInstance().setBeforeSteps(SmartShim3DPrefUtil.changeListToString(beforeStepList));
		SmartShim3DPrefManage.getInstance().setAfterIterations(SmartShim3DPrefUtil.changeListToString(afterIterationList));
		SmartShim3DPrefManage.getInstance().setAfterSteps(SmartShim3DPrefUtil.changeListToString(afterStepList));
		return super.performOk();
	}

	/**
	 * Holds the before-block coil strings; row i pairs with entry i of the two lists below.
	 */
	private List beforeList = null;
	/**
	 * Iteration entries for beforeList rows; the edit handler splits and rejoins them on "_".
	 */
	private LinkedList<String> beforeIterationList = new LinkedList<String>();
	private LinkedList<String> beforeStepList = new LinkedList<String>();
	private Button addBeforeButton = null;
	private Button removeBeforeButton = null;
	private Button upBeforeButton = null;
	private Button downBeforeButton = null;

	/**
	 * Holds the after-block coil strings, aligned with afterIterationList and afterStepList.
	 */
	private List afterList = null;
	private LinkedList<String> afterIterationList = new LinkedList<String>();
	private LinkedList<String> afterStepList = new LinkedList<String>();
	private Button addAfterButton = null;
	private Button removeAfterButton = null;
	private Button upAfterButton = null;
	private Button downAfterButton = null;
}
