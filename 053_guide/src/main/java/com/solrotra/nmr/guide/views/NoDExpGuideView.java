/*
 * Builds a workbench view that shows guide steps as image buttons in two columns of five, with a
 * large arrow image in a middle column between them. The view has two modes, tracked by
 * isInternal, and each mode has its own parallel arrays of step names, icons and captions.
 * createPartControl reads the saved mode from the plugin preference store and then calls
 * createProcessButton. createProcessButton clears both columns and rebuilds them through
 * createBlock, which wires each button by step name to a popup menu, the new-experiment wizard
 * service, a script, or a process from the guide maps. A shared radio context menu switches the
 * mode, saves it, publishes it to NmrGlobal as 1 or 2, and rebuilds the buttons; dispose resets
 * that global to 0.
 */
package com.solrotra.nmr.guide.views;

import com.solrotra.nmr.common.interfaces.IExpCreate;
import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.guide.Activator;
import com.solrotra.nmr.guide.language.Messages;
import com.solrotra.nmr.guide.util.ExtensionConstances;
import com.solrotra.nmr.guide.util.GuideProcessManager;

import java.io.IOException;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.ServiceReference;

public class NoDExpGuideView extends ViewPart {
	public static final String ID = "com.solrotra.nmr.guide.views.NoDExpGuideView"; //$NON-NLS-1$
	/**
	 * Preference key under which the chosen mode is stored, with the value "1" or "2" from the two
	 * constants below.
	 */
	private final String NO_D_EXP_TYPE = "NODEXPTYPE"; //$NON-NLS-1$
	private final String EXP_TYPE_INETERNAL = "1"; //$NON-NLS-1$
	private final String EXP_TYPE_EXTERNAL = "2"; //$NON-NLS-1$

	/**
	 * Picks which set of ExtensionConstances arrays createBlock reads; set from the preference at
	 * startup and flipped by the context menu.
	 */
	private boolean isInternal = true;
	private Composite compsiteLeft;
	private Composite compsiteRight = null;

	/**
	 * Length of the caption array for the current mode, recomputed on every rebuild; a slot whose
	 * index is at or past it becomes a blank placeholder.
	 */
	private int size = 0;
	/**
	 * Blocks per column, so only indices 0 to 9 are ever shown; indices 0 and lineNum head the
	 * left and right columns.
	 */
	private int lineNum = 5;

	/**
	 * Both maps are fetched once, when the view is constructed; lookups try expGuideMap first and
	 * then dataProcessGuideMap.
	 */
	private Map<String, INMRGuideProcess> expGuideMap = GuideProcessManager
			.getInstance().getExpGuideMap();
	private Map<String, INMRGuideProcess> dataProcessGuideMap = GuideProcessManager
			.getInstance().getDPGuideMap();

	public void createPartControl(Composite parent) {

		ScrolledComposite scroComp = new ScrolledComposite(parent,
				SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		scroComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scroComp.setAlwaysShowScrollBars(false);
		scroComp.setExpandHorizontal(true);
		scroComp.setExpandVertical(true);

		Composite composite = new Composite(scroComp, SWT.NONE);
		composite
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Three columns: left steps, the arrow image in the middle, right steps.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 5;
		gridLayout.horizontalSpacing = 5;
		composite.setLayout(gridLayout);
		composite.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));

		compsiteLeft = new Composite(composite, SWT.NONE);
		compsiteLeft.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		compsiteLeft.setLayout(new GridLayout(1, false));
		compsiteLeft.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));

		Composite compsiteMiddle = new Composite(composite, SWT.NONE);
		compsiteMiddle.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, false));
		compsiteMiddle.setLayout(new GridLayout(1, false));
		compsiteMiddle.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));

		compsiteRight = new Composite(composite, SWT.NONE);
		compsiteRight.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		compsiteRight.setLayout(new GridLayout(1, false));
		compsiteRight.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));

		// An unset key reads as the empty string and selects the first mode; "1" also does, "2"
		// selects the second, and any other value leaves isInternal unchanged.
		String selectedOption = getPreference(NO_D_EXP_TYPE);
		if (selectedOption.isEmpty() ||  EXP_TYPE_INETERNAL.equals(selectedOption)) {
			isInternal = true;
		} else if (EXP_TYPE_EXTERNAL.equals(selectedOption)) {
			isInternal = false;
		}

		// Must run after both columns exist, because createProcessButton calls layout() on them
		// without a null check, and before createContextMenu, which reads isInternal to preselect
		// a radio item.
		createProcessButton();

		// One menu instance is shared by every column and by the arrow label, so right-clicking
		// anywhere in the view offers the mode switch.
		Menu menu = createContextMenu(composite);
		compsiteLeft.setMenu(menu);
		compsiteMiddle.setMenu(menu);
		compsiteRight.setMenu(menu);

		Label arrowsLabel = new Label(compsiteMiddle, SWT.NONE);
		arrowsLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		arrowsLabel.setBackground(ResourcesBuffer
				.getSystemColor(SWT.COLOR_WHITE));
		arrowsLabel.setMenu(menu);
		Image arrowsImag = ResourcesBuffer.getImage("com.solrotra.nmr.guide", //$NON-NLS-1$
				"resource/icons/arrowsbig.png"); //$NON-NLS-1$
		arrowsLabel.setImage(arrowsImag);

		scroComp.setContent(composite);
		// The minimum size is taken from the filled content, so scroll bars appear once the view
		// is smaller than the whole grid.
		scroComp.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	private void createProcessButton() {
		if (compsiteLeft != null) {
			// Disposing the old blocks also disposes their buttons, and each button's dispose
			// listener frees its popup menu, so a mode switch does not leave menus behind.
			for (Control c : compsiteLeft.getChildren()) {
				c.dispose();
 			}
		}
		if (compsiteRight != null) {
			for (Control c : compsiteRight.getChildren()) {
				c.dispose();
 			}
		}

		if (isInternal) {
			size = ExtensionConstances.NO_D_INTERNAL_LABEL.length;
		} else {
			size = ExtensionConstances.NO_D_EXTERNAL_LABEL.length;
		}
		
		// Fills the columns side by side; with lineNum 5, i = 2 builds left index 2 and right
		// index 7.
		for (int i = 0; i < lineNum; i++) {
			int leftIndex = i;
			int rightIndex = lineNum + i;
			createBlock(leftIndex, compsiteLeft);
			createBlock(rightIndex, compsiteRight);
		}

		compsiteLeft.layout();
		compsiteRight.layout();
	}

	private void createBlock(final int index, Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 5;
		gridLayout.horizontalSpacing = 5;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		composite.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));

		// For example, with size 7 the slots at indices 7, 8 and 9 get only an empty label, which
		// keeps the grid shape of the other mode.
		if (index > size - 1) {
			Label label = SWTUtil.createLabel(composite, "", //$NON-NLS-1$ 
					new GridData(SWT.CENTER, SWT.BOTTOM, true, false));
			label.setBackground(ResourcesBuffer
					.getSystemColor(SWT.COLOR_WHITE));
			return;
		}

		String arrowsName = "arrows32.png"; //$NON-NLS-1$

		// The name, icon and caption arrays are read in parallel with the same index, so entry i
		// in each describes one step.
		String[] NO_D_EXP_NAME = ExtensionConstances.NO_D_INTERNAL_NAME;
		String[] NO_D_EXP_IMAG = ExtensionConstances.NO_D_INTERNAL_IMAG;
		String[] NO_D_EXP_LABEL = ExtensionConstances.NO_D_INTERNAL_LABEL;

		if (!isInternal) {
			NO_D_EXP_NAME = ExtensionConstances.NO_D_EXTERNAL_NAME;
			NO_D_EXP_IMAG = ExtensionConstances.NO_D_EXTERNAL_IMAG;
			NO_D_EXP_LABEL = ExtensionConstances.NO_D_EXTERNAL_LABEL;
		}

		final String name = NO_D_EXP_NAME[index];
		Label arrowsLabel = SWTUtil.createLabel(composite, "", //$NON-NLS-1$
				new GridData(SWT.CENTER, SWT.CENTER, true, true));
		// Every block except the top of each column gets a small arrow above its button; at index
		// 0 or 5 the label stays empty but still takes up space, so the buttons line up.
		if (index != 0 && index != lineNum) {
			Image arrowsImag = ResourcesBuffer.getImage("com.solrotra.nmr.guide", //$NON-NLS-1$
					"resource/icons/" + arrowsName); //$NON-NLS-1$
			arrowsLabel.setImage(arrowsImag);
			arrowsLabel.setBackground(ResourcesBuffer
					.getSystemColor(SWT.COLOR_WHITE));
		}

		Button button = SWTUtil.creatButton(composite, "", //$NON-NLS-1$
				new GridData(SWT.CENTER, SWT.TOP, true, false));

		String imagName = NO_D_EXP_IMAG[index];
		Image imag = ResourcesBuffer.getImage(
				"com.solrotra.nmr.guide","resource/icons/experiment/" + imagName); //$NON-NLS-1$ //$NON-NLS-2$
		button.setImage(imag);

		// The step name decides how the button behaves; names with no special case fall through to
		// a lookup in the guide maps.
		if ("Preparation".equals(name)) { //$NON-NLS-1$
			// The popup is parented to the shell and not to the button, so it would outlive the
			// button without the dispose link made on the next line.
			final Menu menu = new Menu(button.getShell(), SWT.NONE);
			disposeMenuWithButton(button, menu);
			for (int i = 0; i < ExtensionConstances.PREPARATION_NAME.length; i++) {
				MenuItem fMenu = new MenuItem(menu, SWT.PUSH);
				fMenu.setText(ExtensionConstances.PREPARATION_LABEL[i]);
				String funcName = ExtensionConstances.PREPARATION_NAME[i];
				INMRGuideProcess process = expGuideMap.get(funcName);
				// A preparation entry with no matching process still shows as a menu item, but
				// selecting it does nothing.
				if (process == null) {
					process = dataProcessGuideMap.get(funcName);
				}
				if (process != null) {
					final INMRGuideProcess finalProcess = process;
					fMenu.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(
								org.eclipse.swt.events.SelectionEvent e) {
							finalProcess.execute();
						}
					});
				}
			}
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(
						org.eclipse.swt.events.SelectionEvent e) {
					menu.setVisible(true);
				}
			});
		} else if ("Sample".equals(name)) { //$NON-NLS-1$
			final Menu menu = new Menu(button.getShell(), SWT.NONE);
			disposeMenuWithButton(button, menu);
			MenuItem ejectMenu = new MenuItem(menu, SWT.PUSH);
			String ejectName = "Eject"; //$NON-NLS-1$
			String ejectText = Messages.ExpGuideView_Eject;
			ejectMenu.setText(ejectText); 
			ejectMenu.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(
						org.eclipse.swt.events.SelectionEvent e) {
					// The process is looked up each time the item is clicked, not when the menu is
					// built.
					INMRGuideProcess process = expGuideMap.get(ejectName);
					process.execute();
				}
			});

			MenuItem injectMenu = new MenuItem(menu, SWT.PUSH);
			String injectName = "Inject"; //$NON-NLS-1$
			String injectText = Messages.ExpGuideView_Inject;
			injectMenu.setText(injectText);
			injectMenu.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(
						org.eclipse.swt.events.SelectionEvent e) {
					INMRGuideProcess process = expGuideMap.get(injectName);
					process.execute();
				}
			});
			
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(
						org.eclipse.swt.events.SelectionEvent e) {
					menu.setVisible(true);
				}
			});
		} else if ("NewExp2".equals(name)) { //$NON-NLS-1$
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(
						org.eclipse.swt.events.SelectionEvent e) {
					// Opens the wizard with command id 2 and no template; the single-solvent item
					// below passes the template "PRESAT".
					openNewExpWizard(2, null);
				}
			});
		} else if ("Supperssion".equals(name)) { //$NON-NLS-1$
			final Menu menu = new Menu(button.getShell(), SWT.NONE);
			disposeMenuWithButton(button, menu);
			MenuItem peakMenu = new MenuItem(menu, SWT.PUSH);
			peakMenu.setText(Messages.NoDView_Single_Solvent_Suppre);
			peakMenu.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(
						org.eclipse.swt.events.SelectionEvent e) {
					openNewExpWizard(2, "PRESAT"); //$NON-NLS-1$
				}
			});

			MenuItem setUpMenu = new MenuItem(menu, SWT.PUSH);
			setUpMenu.setText(Messages.NoDView_Multi_Solvent_Suppre);
			setUpMenu.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(
						org.eclipse.swt.events.SelectionEvent e) {
					// Passing false makes setupSolventSuppressExp run the selective-experiment
					// setup command instead of the manual peak command.
					setupSolventSuppressExp(false);
				}
			});
			
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(
						org.eclipse.swt.events.SelectionEvent e) {
					menu.setVisible(true);
				}
			});
		} 
		else if ("gk".equals(name)) {
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(
						org.eclipse.swt.events.SelectionEvent e) {
					//防止阻塞UI线程
					ScriptEngineUtil.executeAsync("gk();"); //$NON-NLS-1$
				}
			});
		} else {

			// Default case: the button runs a process found by name in either map, and stays inert
			// if neither map has one.
			INMRGuideProcess process = expGuideMap.get(name);
			if (process == null) {
				process = dataProcessGuideMap.get(name);
			}
			if (process != null) {
				final INMRGuideProcess finalProcess = process;
				button.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(
							org.eclipse.swt.events.SelectionEvent e) {
						finalProcess.execute();
					}
				});
			}
		}

		// Caption under the button, taken from the current mode's label array at the same index.
		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		label.setText(NO_D_EXP_LABEL[index]);
		label.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));
	}

	/**
	 * Ties the popup's lifetime to its button, so disposing the button disposes the menu too.
	 */
	private void disposeMenuWithButton(Button button, final Menu menu) {
		button.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				menu.dispose();
			}
		});
	}

	/**
	 * Looks up one of two command ids in the workbench command service and runs it through
	 * executeWithChecks, so a command that is undefined, disabled or unhandled throws and is only
	 * printed.
	 */
	private void setupSolventSuppressExp(boolean isSingleSolvent) {

		ICommandService commandService = PlatformUI
				.getWorkbench().getService(ICommandService.class);
		Command command = commandService
				.getCommand("com.solrotra.nmr.process.peak.commands.manual"); //$NON-NLS-1$
		if (!isSingleSolvent) {
			command = commandService
					.getCommand("com.solrotra.nmr.sequence.shapekit.SetupSelectiveExp"); //$NON-NLS-1$
		}
		try {
			command.executeWithChecks(new ExecutionEvent());
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (NotDefinedException e) {
			e.printStackTrace();
		} catch (NotEnabledException e) {
			e.printStackTrace();
		} catch (NotHandledException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the IExpCreate service through the bundle context each time it is called, returning
	 * silently if none is registered. After the wizard call it ungets the reference to release the
	 * hold taken by getService.
	 */
	private void openNewExpWizard(Integer commandID, String template) {

		ServiceReference serviceRef = Activator.getContext()
				.getServiceReference(IExpCreate.class);
		
		if (serviceRef == null) {
			return;
		}

		IExpCreate service = (IExpCreate) Activator.getContext().getService(
				serviceRef);
		if (service == null) {
			Activator.getContext().ungetService(serviceRef);
			return;
		}
		service.openNewExpWizard(commandID, template);
		Activator.getContext().ungetService(serviceRef);
	}

	/**
	 * Builds the two radio items for the mode switch and, while doing so, also publishes the
	 * current mode to NmrGlobal, so the global is set as soon as the view opens.
	 */
	private Menu createContextMenu(Composite composite) {
		Menu menu = new Menu(composite);
		MenuItem item1 = new MenuItem(menu, SWT.RADIO);
		item1.setText(Messages.NoDView_MODE1); 
		MenuItem item2 = new MenuItem(menu, SWT.RADIO);
		item2.setText(Messages.NoDView_MODE2); 

		if (isInternal) {
			NmrGlobal.getInstance().setSolventSuppressionType(1);
			item1.setSelection(true);
		} else {
			NmrGlobal.getInstance().setSolventSuppressionType(2);
			item2.setSelection(true);
		}
		
		item1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(
					org.eclipse.swt.events.SelectionEvent e) {
				// The guard makes selecting the mode that is already active do nothing, with no
				// save and no rebuild.
				if (!isInternal) {
					isInternal = true;
					NmrGlobal.getInstance().setSolventSuppressionType(1);
					savePreference(NO_D_EXP_TYPE, EXP_TYPE_INETERNAL);
					createProcessButton();
				}
			}
		});

		item2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(
					org.eclipse.swt.events.SelectionEvent e) {
				if (isInternal) {
					isInternal = false;
					NmrGlobal.getInstance().setSolventSuppressionType(2);
					savePreference(NO_D_EXP_TYPE, EXP_TYPE_EXTERNAL);
					createProcessButton();
				}
			}
		});
		composite.setMenu(menu);

		return menu;
	}

	/**
	 * Saves at once through the persistent store so the chosen mode is still there when the view
	 * next opens; an IOException is only printed and the value stays set in memory.
	 */
	private void savePreference(String key, String value) {
		IPreferenceStore preferenceStore = getPreferenceStore();
		preferenceStore.setValue(key, value);
		try {
			((IPersistentPreferenceStore) preferenceStore).save();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getPreference(String key) {
		IPreferenceStore preferenceStore = getPreferenceStore();
		return preferenceStore.getString(key);
	}

	private IPreferenceStore getPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}

	public void setFocus() {

	}
	
	/**
	 * Resets the solvent suppression type in NmrGlobal to 0 when the view closes, undoing the 1 or
	 * 2 it set while open.
	 */
	@Override
	public void dispose(){
		super.dispose();
		NmrGlobal.getInstance().setSolventSuppressionType(0);
	}
}
