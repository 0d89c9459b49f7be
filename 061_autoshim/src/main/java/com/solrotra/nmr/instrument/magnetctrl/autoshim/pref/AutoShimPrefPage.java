/*
 * Builds a workbench preference page for editing the auto-shim parameter lists: evaluate types,
 * tuning shim coils and simplex shim coils. On creation it loads the lists from the
 * AutoShimParamManager singleton and falls back to the AutoShimPrefManage defaults if that load
 * throws IllegalArgumentException. Tuning and simplex rows each have parallel string lists
 * (iterations, and steps for tuning) kept aligned with the widget by index. The add, edit, remove
 * and move handlers keep those lists aligned. performOk copies widget items and parallel lists
 * back to the manager and calls updateConfigFile. performDefaults resets everything and writes the
 * config file immediately.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.pref;

import com.solrotra.nmr.instrument.magnetctrl.autoshim.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.param.AutoShimParamManager;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.param.AutoShimParamUtil;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.pref.dialog.SimplexEditDialog;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.pref.dialog.TuningEditDialog;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.view.dialog.AutoShimSimplexCoilsDialog;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.view.dialog.AutoShimTuningCoilsDialog;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.window.Window;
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
import org.slf4j.Logger;

/**
 * Preference page with three list and button sections laid out in a two-column grid; all state
 * lives in the widgets and the three parallel string lists below.
 */
public class AutoShimPrefPage extends PreferencePage implements IWorkbenchPreferencePage {
	private static Logger log = LoggerFactory.getLogger(AutoShimPrefPage.class);

	/**
	 * Evaluate types support only reordering and Delete-key removal; no add or edit buttons exist
	 * and no parallel data is kept for them.
	 */
	private List evaluateList = null;
	private Button upEvaluateButton = null;
	private Button downEvaluateButton = null;

	/**
	 * Item i of this widget pairs with entry i of tuningIterations and tuningSteps, so every
	 * change to one of the three must be made to all of them at the same index.
	 */
	private List tuningList = null;
	// the iteration and steps of tuning shim coils
	private java.util.List<String> tuningIterations = new ArrayList<String>();
	/**
	 * Entries may hold several values joined by "_", which handleEditButtonPressed splits before
	 * opening the edit dialog.
	 */
	private java.util.List<String> tuningSteps = new ArrayList<String>();
	private Button addTuningButton = null;
	private Button editTuningButton = null;
	private Button removeTuningButton = null;
	private Button upTuningButton = null;
	private Button downTuningButton = null;

	/**
	 * Item i pairs with entry i of simplexIterations, the same index rule as for the tuning
	 * section.
	 */
	private List simplexList = null;
	// the iteration  of simplex shim coils
	private java.util.List<String> simplexIterations = new ArrayList<String>();
	private Button addSimplexButton = null;
	private Button editSimplexButton = null;
	private Button removeSimplexButton = null;
	private Button upSimplexButton = null;
	private Button downSimplexButton = null;

	public AutoShimPrefPage() {
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
	}

	/**
	 * Each section is a full-width label, then a list composite in column one and a button column
	 * in column two. The widgets must exist before the loading step, which fills them.
	 */
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		composite.setLayout(layout);
		composite.setFont(parent.getFont());

		Label tipsEvaluateLabel = new Label(composite, SWT.NONE);
		tipsEvaluateLabel.setText(Messages.AutoShimPrefPage_config_evaluate_params);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		tipsEvaluateLabel.setLayoutData(gd);

		createEvaluateList(composite);
		createEvaluateButtons(composite);
		
		Label tipsTuningLabel = new Label(composite, SWT.NONE);
		tipsTuningLabel.setText(Messages.AutoShimPrefPage_config_tuning_params);
		gd = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		tipsTuningLabel.setLayoutData(gd);

		createTuningList(composite);
		createTuningButtons(composite);
		
		Label tipsSimplexLabel = new Label(composite, SWT.NONE);
		tipsSimplexLabel.setText(Messages.AutoShimPrefPage_config_simplex_params);
		gd = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		tipsSimplexLabel.setLayoutData(gd);

		createSimplexList(composite);
		createSimplexButtons(composite);
		
		// Empties the current list objects before the fields are replaced by the loaded ones
		// below.
		tuningIterations.clear();	
		tuningSteps.clear();
		simplexIterations.clear();
		
		// If any manager getter throws IllegalArgumentException, the catch block overwrites all
		// three widgets and all three parallel lists with defaults, so a partial load never
		// survives.
		try {
			evaluateList.setItems(AutoShimParamUtil.changeListToArray(AutoShimParamManager.getInstance().getEvaluateTypes()));
			tuningList.setItems(AutoShimParamUtil.changeListToArray(AutoShimParamManager.getInstance().getTuningShimCoils()));
			simplexList.setItems(AutoShimParamUtil.changeListToArray(AutoShimParamManager.getInstance().getSimplexShimCoils()));
			
			tuningIterations = AutoShimParamManager.getInstance().getTuningIterations();
			tuningSteps = AutoShimParamManager.getInstance().getTuningSteps();
			simplexIterations = AutoShimParamManager.getInstance().getSimplexIterations();			
		} catch (IllegalArgumentException e) {
			// Defaults are stored as persisted strings: persist2ModelStr turns them into widget
			// items, and changeStringToList turns them into the parallel lists.
			evaluateList.setItems(AutoShimParamUtil.persist2ModelStr(AutoShimPrefManage.getInstance().getDefaultEvaluate()));
			tuningList.setItems(AutoShimParamUtil.persist2ModelStr(AutoShimPrefManage.getInstance().getDefaultTuningShimCoils()));
			simplexList.setItems(AutoShimParamUtil.persist2ModelStr(AutoShimPrefManage.getInstance().getDefaultSimplexShimCoils()));
			
			tuningIterations = AutoShimParamUtil.changeStringToList(AutoShimPrefManage.getInstance().getDefaultTuningIterations());
			tuningSteps = AutoShimParamUtil.changeStringToList(AutoShimPrefManage.getInstance().getDefaultTuningSteps());
			simplexIterations = AutoShimParamUtil.changeStringToList(AutoShimPrefManage.getInstance().getDefaultSimplexIterations());						
		}
		return composite;
	}

	private void createEvaluateList(Composite parent) {
		Font font = parent.getFont();

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 150;
		gd.widthHint = 300;
		composite.setLayout(layout);
		composite.setLayoutData(gd);
		composite.setFont(font);

		// SWT.MULTI allows several selected rows, but every handler acts only on the single index
		// from getSelectionIndex.
		evaluateList = new List(composite, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		gd = new GridData(GridData.FILL_BOTH);
		evaluateList.setLayoutData(gd);
		evaluateList.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// Only an unmodified Delete key removes a row; a nonzero stateMask, such as
				// Shift+Delete, is ignored.
				if (event.character == SWT.DEL && event.stateMask == 0) {
					handleRemoveButtonPressed(evaluateList, "evaluate");
				}

			}
		});
	}

	private void createEvaluateButtons(Composite parent) {
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		GridLayout glayout = new GridLayout();
		glayout.marginHeight = 0;
		glayout.marginWidth = 0;
		glayout.numColumns = 1;
		GridData gdata = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		buttonComposite.setLayout(glayout);
		buttonComposite.setLayoutData(gdata);
		buttonComposite.setFont(parent.getFont());

		upEvaluateButton = createPushButton(buttonComposite, Messages.Button_Up, null);
		upEvaluateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleMoveButtonPressed(evaluateList, -1, "evaluate");
			}
		});

		downEvaluateButton = createPushButton(buttonComposite, Messages.Button_Down, null);
		downEvaluateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleMoveButtonPressed(evaluateList, 1, "evaluate");
			}
		});
	}

	private void createTuningList(Composite parent) {
		Font font = parent.getFont();

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 150;
		gd.widthHint = 300;
		composite.setLayout(layout);
		composite.setLayoutData(gd);
		composite.setFont(font);

		tuningList = new List(composite, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		gd = new GridData(GridData.FILL_BOTH);
		tuningList.setLayoutData(gd);
		tuningList.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.character == SWT.DEL && event.stateMask == 0) {
					handleRemoveButtonPressed(tuningList, "tuning");
				}

			}
		});
		// The row tooltip is refreshed on mouse down, using whatever index getSelectionIndex
		// reports at that moment.
		tuningList.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				showToolTips(tuningList, "tuning");
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
	}

	/**
	 * Sets one tooltip for the whole list widget, not per row, built from the parallel entries at
	 * the selected index. Any type other than "tuning" reads simplexIterations. Nothing happens
	 * when no row is selected, so the previous tooltip text stays.
	 */
	protected void showToolTips(List list, String type) {
		int index = list.getSelectionIndex();
		if(index > -1){
			if(type.equals("tuning")){
				String iterations = tuningIterations.get(index);
				String steps = tuningSteps.get(index);
				tuningList.setToolTipText("iteration：" + iterations + " step：" + steps);
			}else{
				String iterations = simplexIterations.get(index);
				simplexList.setToolTipText("iteration：" + iterations);
			}
		}
		
	}

	private void createTuningButtons(Composite parent) {
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		GridLayout glayout = new GridLayout();
		glayout.marginHeight = 0;
		glayout.marginWidth = 0;
		glayout.numColumns = 1;
		GridData gdata = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		buttonComposite.setLayout(glayout);
		buttonComposite.setLayoutData(gdata);
		buttonComposite.setFont(parent.getFont());

		addTuningButton = createPushButton(buttonComposite, Messages.Button_Add, null);
		addTuningButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleAddTuningButtonPressed();
			}
		});

		editTuningButton = createPushButton(buttonComposite, Messages.Button_Edit, null);
		editTuningButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleEditButtonPressed(tuningList, "tuning");
			}
		});

		removeTuningButton = createPushButton(buttonComposite, Messages.Button_Remove, null);
		removeTuningButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleRemoveButtonPressed(tuningList, "tuning");
			}
		});

		upTuningButton = createPushButton(buttonComposite, Messages.Button_Up, null);
		upTuningButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleMoveButtonPressed(tuningList, -1, "tuning");
			}
		});

		downTuningButton = createPushButton(buttonComposite, Messages.Button_Down, null);
		downTuningButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleMoveButtonPressed(tuningList, 1, "tuning");
			}
		});
	}

	/**
	 * Appends to the widget and to both parallel lists only when the dialog returns OK, keeping
	 * all three the same length.
	 */
	private void handleAddTuningButtonPressed() {
		AutoShimTuningCoilsDialog dialog = new AutoShimTuningCoilsDialog(Display.getCurrent().getActiveShell());
		if (dialog.open() == Window.OK) {
			tuningList.add(dialog.getShimCoils());
			tuningIterations.add(dialog.getIterations());
			tuningSteps.add(dialog.getSteps());
		}
	}

	
	
	/**
	 * Same layout as the tuning list. It also has Delete-key removal and a mouse-down tooltip, but
	 * for the simplex type.
	 */
	private void createSimplexList(Composite parent) {
		Font font = parent.getFont();

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 150;
		gd.widthHint = 300;
		composite.setLayout(layout);
		composite.setLayoutData(gd);
		composite.setFont(font);

		simplexList = new List(composite, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		gd = new GridData(GridData.FILL_BOTH);
		simplexList.setLayoutData(gd);
		simplexList.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.character == SWT.DEL && event.stateMask == 0) {
					handleRemoveButtonPressed(simplexList, "simplex");
				}

			}
		});
		simplexList.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				showToolTips(simplexList, "simplex");
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
	}

	private void createSimplexButtons(Composite parent) {
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		GridLayout glayout = new GridLayout();
		glayout.marginHeight = 0;
		glayout.marginWidth = 0;
		glayout.numColumns = 1;
		GridData gdata = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		buttonComposite.setLayout(glayout);
		buttonComposite.setLayoutData(gdata);
		buttonComposite.setFont(parent.getFont());

		addSimplexButton = createPushButton(buttonComposite, Messages.Button_Add, null);
		addSimplexButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleAddSimplexButtonPressed();
			}
		});

		editSimplexButton = createPushButton(buttonComposite, Messages.Button_Edit, null);
		editSimplexButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleEditButtonPressed(simplexList, "simplex");
			}
		});

		removeSimplexButton = createPushButton(buttonComposite, Messages.Button_Remove, null);
		removeSimplexButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleRemoveButtonPressed(simplexList, "simplex");
			}
		});

		upSimplexButton = createPushButton(buttonComposite, Messages.Button_Up, null);
		upSimplexButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleMoveButtonPressed(simplexList, -1, "simplex");
			}
		});

		downSimplexButton = createPushButton(buttonComposite, Messages.Button_Down, null);
		downSimplexButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleMoveButtonPressed(simplexList, 1, "simplex");
			}
		});
	}

	/**
	 * Appends the coil string and its iteration string together, so simplexList and
	 * simplexIterations grow in step; Cancel changes nothing.
	 */
	private void handleAddSimplexButtonPressed() {
		AutoShimSimplexCoilsDialog dialog = new AutoShimSimplexCoilsDialog(Display.getCurrent().getActiveShell());
		if (dialog.open() == Window.OK) {
			log.debug("get Shim Coils " + dialog.getShimCoils() + " iterations " + dialog.getIterations());
			simplexList.add(dialog.getShimCoils());
			simplexIterations.add(dialog.getIterations());
		}
	}

	/**
	 * Edits only the parallel iteration and step values of the selected row; the coil text shown
	 * in the list is never changed. Dialog results are joined back into one string with
	 * changeStrArrayToString and stored at the same index.
	 */
	private void handleEditButtonPressed(List list, String type) {
		int index = list.getSelectionIndex();
		if (index > -1) {
			String items = list.getItem(index);
			// Splits the row into coil names on "_". For example, "A_B" gives ["A", "B"], and the
			// dialog receives that array alongside the split iteration and step arrays.
			String[] coils = items.split("_");
			if(type.equals("tuning")){
				String[] tuningIteration = tuningIterations.get(index).split("_");
				String[] tuningStep = tuningSteps.get(index).split("_");
				TuningEditDialog dialog = new TuningEditDialog(Display.getCurrent().getActiveShell(),coils,tuningIteration,tuningStep);
				if (dialog.open() == Window.OK) {
					tuningIterations.set(index, AutoShimParamUtil.changeStrArrayToString(dialog.getIterations()));
					tuningSteps.set(index, AutoShimParamUtil.changeStrArrayToString(dialog.getSteps()));
				}
			}else if(type.equals("simplex")){
				String[] simplexIteration = simplexIterations.get(index).split("_");
				// The simplex dialog opens only when the stored iteration splits into exactly one
				// value; an entry containing "_" is silently not editable.
				if(simplexIteration.length == 1){
					SimplexEditDialog dialog = new SimplexEditDialog(Display.getCurrent().getActiveShell(),coils,simplexIteration);
					if (dialog.open() == Window.OK) {
						simplexIterations.set(index, AutoShimParamUtil.changeStrArrayToString(dialog.getIterations()));
					}
				}
			}
		} else if (list.getSelectionIndex() < 0) {
			MessageDialog.openWarning(null, "Warning", "please select a item!");
			return;
		}
	}

	/**
	 * Removes exactly one row, the one at getSelectionIndex, even when several rows are selected.
	 * For "evaluate" only the widget item is removed, since that section has no parallel data.
	 */
	private void handleRemoveButtonPressed(List list, String type) {
		if (list.getSelectionIndex() < 0) {
			MessageDialog.openWarning(null, "Warning", "please select a item!");
			return;
		}
		
		if(type.equals("tuning")){
			// If the widget and the tuning lists are already out of step, the handler logs and
			// removes nothing. This avoids deleting the wrong entry or going out of range; the
			// simplex branch has no such check.
			if(list.getItemCount() != tuningIterations.size() || list.getItemCount() != tuningSteps.size()){
				log.error("list item count is not  equals iterations size or steps size ");
				return;
			}
			// The parallel entries are removed first because getSelectionIndex is read again on
			// each line. Removing the widget item first would shift or clear the selection, so the
			// wrong entry, or none, would be removed.
			tuningIterations.remove(list.getSelectionIndex());
			tuningSteps.remove(list.getSelectionIndex());
		}else if(type.equals("simplex")){
			simplexIterations.remove(list.getSelectionIndex());
		}
		
		// The widget row goes last, once its index has served for the parallel lists.
		list.remove(list.getSelectionIndex());
	}

	/**
	 * Swaps the selected row with its neighbour at index + offset (offset -1 moves up, 1 moves
	 * down). The selection follows the row, and the same swap is applied to the parallel lists.
	 * For example, index 2 with offset -1 swaps rows 2 and 1, selects row 1, and swaps
	 * iterations[2] with iterations[1] (and steps, for tuning).
	 */
	private void handleMoveButtonPressed(List list, int offset, String type) {
		int index = list.getSelectionIndex();
		if (index < 0) {
			if (list.getSelectionIndex() < 0) {
				MessageDialog.openWarning(null, "Warning", "please select a item!");
				return;
			}
			return;
		}

		// At the top row with offset -1, or the bottom row with offset 1, list.getItem(index +
		// offset) throws IllegalArgumentException before any setItem. The catch then logs it and
		// nothing moves.
		try {
			String exchange = list.getItem(index);
			list.setItem(index, list.getItem(index + offset));
			list.setItem(index + offset, exchange);
			list.update();
			// Moving the selection keeps the moved row selected, so repeated Up or Down presses
			// keep moving the same entry.
			list.setSelection(index + offset);
			
			// The parallel swap runs only after the widget swap succeeded, so index + offset is
			// already a valid widget position.
			if(type.equals("tuning")){
				String exchangeIteration = tuningIterations.get(index);
				tuningIterations.set(index, tuningIterations.get(index + offset));
				tuningIterations.set(index + offset, exchangeIteration);
	
				String exchangeSteps = tuningSteps.get(index);
				tuningSteps.set(index, tuningSteps.get(index + offset));
				tuningSteps.set(index + offset, exchangeSteps);				
			}else if(type.equals("simplex")){
				String exchangeIteration = simplexIterations.get(index);
				simplexIterations.set(index, simplexIterations.get(index + offset));
				simplexIterations.set(index + offset, exchangeIteration);
			}
	
		} catch (IllegalArgumentException e) {
			log.error(e.getMessage());
		}
	}

	public void init(IWorkbench workbench) {
	}

	/**
	 * Restores defaults in the widgets and parallel lists, and also pushes them to the manager and
	 * writes the config file right away, without waiting for OK or Apply.
	 */
	@Override
	protected void performDefaults() {
		// Empties whichever list objects the fields currently reference before the fields are
		// reassigned to fresh default lists further down.
		tuningIterations.clear();
		tuningSteps.clear();
		simplexIterations.clear();
		
		evaluateList.setItems(AutoShimParamUtil.persist2ModelStr(AutoShimPrefManage.getInstance().getDefaultEvaluate()));
		tuningList.setItems(AutoShimParamUtil.persist2ModelStr(AutoShimPrefManage.getInstance().getDefaultTuningShimCoils()));
		simplexList.setItems(AutoShimParamUtil.persist2ModelStr(AutoShimPrefManage.getInstance().getDefaultSimplexShimCoils()));
		
		// The manager receives lists built from the same default strings the widgets were filled
		// from, so the page and the manager match after the reset.
		AutoShimParamManager.getInstance().setEvaluateTypes(AutoShimParamUtil.changeStringToList(AutoShimPrefManage.getInstance().getDefaultEvaluate()));
		AutoShimParamManager.getInstance().setTuningShimCoils(AutoShimParamUtil.changeStringToList(AutoShimPrefManage.getInstance().getDefaultTuningShimCoils()));
		AutoShimParamManager.getInstance().setSimplexShimCoils(AutoShimParamUtil.changeStringToList(AutoShimPrefManage.getInstance().getDefaultSimplexShimCoils()));
		
		tuningIterations = AutoShimParamUtil.changeStringToList(AutoShimPrefManage.getInstance().getDefaultTuningIterations());
		tuningSteps = AutoShimParamUtil.changeStringToList(AutoShimPrefManage.getInstance().getDefaultTuningSteps());
		simplexIterations = AutoShimParamUtil.changeStringToList(AutoShimPrefManage.getInstance().getDefaultSimplexIterations());
		
		// These are the same list objects the page keeps editing afterwards, so later edits act on
		// the lists the manager was given.
		AutoShimParamManager.getInstance().setTuningIterations(tuningIterations);
		AutoShimParamManager.getInstance().setTuningSteps(tuningSteps);
		AutoShimParamManager.getInstance().setSimplexIterations(simplexIterations);
		
		// Persists the defaults now; a later performOk writes again from the current widget
		// contents.
		AutoShimParamManager.getInstance().updateConfigFile();
		
		super.performDefaults();
	}

	/**
	 * Copies the widget items and parallel lists into the manager, then calls updateConfigFile.
	 * The order matters: the file is written only after every setter has run.
	 */
	@Override
	public boolean performOk() {
		
		try {
			AutoShimParamManager.getInstance().setEvaluateTypes(AutoShimParamUtil.changeStringArrToList(evaluateList.getItems()));
			AutoShimParamManager.getInstance().setTuningShimCoils(AutoShimParamUtil.changeStringArrToList(tuningList.getItems()));
			AutoShimParamManager.getInstance().setSimplexShimCoils(AutoShimParamUtil.changeStringArrToList(simplexList.getItems()));
			
			AutoShimParamManager.getInstance().setTuningIterations(tuningIterations);
			AutoShimParamManager.getInstance().setTuningSteps(tuningSteps);
			AutoShimParamManager.getInstance().setSimplexIterations(simplexIterations);
			
			AutoShimParamManager.getInstance().updateConfigFile();
		} catch (NullPointerException e) {
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), Messages.AutoShimPrefPage_message_warn, Messages.AutoShimPrefPage_list_cannot_null);
			return false;
		}
		super.performOk();
		return true;
	}
	
	/**
	 * Creates a push button with an optional image and label, then applies the shared width hint
	 * so all buttons in a column line up.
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
	 * Width and alignment are set only when the layout data is a GridData, which createPushButton
	 * always installs.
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
	 * Returns the larger of 61 horizontal dialog units converted to pixels and the button's own
	 * preferred width. Short labels get a uniform minimum width, while long labels are never
	 * clipped.
	 */
	private int getButtonWidthHint(Button button) {
		PixelConverter converter = new PixelConverter(button);
		int widthHint = converter.convertHorizontalDLUsToPixels(61);
		return Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
	}

}
