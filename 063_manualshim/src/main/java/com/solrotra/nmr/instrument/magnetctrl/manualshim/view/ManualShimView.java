/*
 * Builds the manual shim panel: one tab per coil group, each row holding a coil's name, an
 * editable value and four step buttons, plus a step size selector below. Each value field is
 * stored in `texts` by parameter name, and each button in `buttons` by name plus step. These maps
 * let three sources change the fields: parameter value changes, the manager's bulk updates and
 * system status changes, which enable or disable editing. Typed values are committed only on focus
 * loss or Enter. Tabs must be built before `initView` runs, because the status check reads the
 * filled `buttons` map.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.view;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.ShimMatrixParamManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.instrument.magnetctrl.extension.SubMagnetCtrlViewHandler;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.exp.ManualShimManager;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.param.ManualShimParamUtil;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.view.listener.ButtonMouseListener;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.view.listener.ButtonMouseTrackListener;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.view.listener.ButtonMouseWheelListener;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.view.listener.IShimViewParamChangeListener;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;
import com.solrotra.nmr.sysparameter.util.SysParamUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class ManualShimView extends SubMagnetCtrlViewHandler implements PropertyChangeListener {

	private static Logger log = LoggerFactory.getLogger(ManualShimView.class);

	private Composite comp = null;
	
	/**
	 * Keyed by coil name followed by the step, so coil "z1" with step 1 is stored as "z11".
	 */
	private HashMap<String, Button> buttons = new HashMap<>();
	/**
	 * One field per coil name; a later coil with the same name replaces the earlier entry.
	 */
	private HashMap<String, Text> texts = new HashMap<>();

	/**
	 * Read once when the view is created: group name to indices into the "shim" parameter list,
	 * and the key order sets the tab order.
	 */
	private Map<String, List<Integer>> groupMap = ManualShimParamUtil.getShimCoilsGroup();
	
	Properties properties=System.getProperties();
	/**
	 * Passed to every step button's mouse-track listener.
	 */
	String osName = properties.getProperty("os.name");

	@Override
	public Composite getSubMagnetCtrlView(Composite parent, int style, ScrolledComposite scrolledComposite) {
		comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		// Both the tab folder and the step size row span all four columns.
		layout.numColumns = 4;//根据画面实际需要进行一些调整
		layout.makeColumnsEqualWidth = true;
		comp.setLayout(layout);

		TabFolder shimTabFolder = new TabFolder(comp, SWT.NONE);
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);// 跨4列
		shimTabFolder.setLayoutData(gridData);
		// Fills `buttons` and `texts`, which `initView` needs through `applyStatus`.
		createTabItem(shimTabFolder, scrolledComposite);
		
		// ===============================根据画面实际需要进行一些调整==================================		
		
		Composite stepSizeComp = new Composite(comp , SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
		stepSizeComp.setLayoutData(gridData);
		// Six equal columns; the four empty labels below push the label and combo into the last
		// two.
		GridLayout gridLayout = new GridLayout(6, true);
		gridLayout.marginLeft = 10;
		stepSizeComp.setLayout(gridLayout);
		
		new Label(stepSizeComp, SWT.NONE);
		new Label(stepSizeComp, SWT.NONE);
		new Label(stepSizeComp, SWT.NONE);
		new Label(stepSizeComp, SWT.NONE);
		
		Label stepSizeL = new Label(stepSizeComp, SWT.RIGHT);
		stepSizeL.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true, 1, 1));
		stepSizeL.setText(Messages.ManualShimView_ShimValueStepSize);
		
		final Combo stepSizeCom = new Combo(stepSizeComp, SWT.LEFT | SWT.BORDER | SWT.READ_ONLY);
		stepSizeCom.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, true, true, 1, 1));
		stepSizeCom.setItems(new String[] { "x1", "x4", "x8", "x16", "x32",  "x64" });
		ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
		// Shows the coil's current step with the same "x" prefix as the items.
		stepSizeCom.setText("x" + String.valueOf(shimCoil.stepSize));
		// Only a high-resolution coil lets the step size be changed.
		if(!shimCoil.isHighResolution()) {
			stepSizeCom.setEnabled(false);
		}
		stepSizeCom.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				String stepSizeStr = stepSizeCom.getText();
				ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
				// Strips the leading "x" and writes the number straight into the shared coil
				// object; for example, "x16" gives 16.
				shimCoil.stepSize = Integer.valueOf(stepSizeStr.substring(1, stepSizeStr.length()));
			
				shimCoil = CompManager.getInstance().getShimCoil();
			}
		});

		// Runs after the tabs exist so the first status check finds the "z11" button.
		initView(scrolledComposite);
		
		
		return comp;
	}
	
	/**
	 * Each tab's natural content height is recorded when the tab is built. The folder's height
	 * hint is then set to that value on each tab switch, so a short tab does not keep a tall tab's
	 * height.
	 */
	private void createTabItem(TabFolder tabFolder , ScrolledComposite scrolledComposite) {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 6;// 根据画面实际需要设置
		layout.makeColumnsEqualWidth = true;
		// 用于存储每个TabItem的高度,以TabItem为键
		Map<TabItem, Integer> tabHeights = new HashMap<>();
		// With no groups, no tab or selection listener is made, and `buttons` stays empty.
		if (groupMap == null || groupMap.isEmpty()) {
			return;
		}
		for (String groupName : groupMap.keySet()) {
			TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
			tabItem.setText(groupName);
			// 创建TabItem的内容Composite
			Composite comp = new Composite(tabFolder, SWT.NONE);
			// The same layout object is shared by every tab's content.
			comp.setLayout(layout);
			tabItem.setControl(comp);
			setParamsItem(comp, groupMap.get(groupName), scrolledComposite);
			// Laying out before measuring gives the filled height of the rows just added.
			comp.layout(true, true);
			Point size = comp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			tabHeights.put(tabItem, size.y);
		}
		// 设置选项卡切换事件监听器
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TabItem selectedItem = (TabItem) e.item;
				if (selectedItem != null) {
					Integer height = tabHeights.get(selectedItem);
					if (height != null) {
						// 根据TabItem内容Composite的高度设置TabFolder的高度
						GridData gridData = (GridData) tabFolder.getLayoutData();
						gridData.heightHint = height;
						tabFolder.setLayoutData(gridData);
						// The parent is laid out again so the new height hint takes effect. The
						// scrolled area's minimum size is then updated so its scroll bars match
						// the new content height.
						tabFolder.getParent().layout(true, true);
						scrolledComposite.setMinSize(scrolledComposite.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT));
						scrolledComposite.layout(true, true);
					}
				}
			}
		});
		// 设置默认显示第一个选项卡并调整TabFolder的高度
		if (tabFolder.getItemCount() > 0) {
			TabItem firstItem = tabFolder.getItem(0);
			tabFolder.setSelection(firstItem);
			Integer height = tabHeights.get(firstItem);
			if (height != null) {
				// 设置TabFolder初始高度
				GridData gridData = (GridData) tabFolder.getLayoutData();
				gridData.heightHint = height;
				tabFolder.setLayoutData(gridData);
			}
		}
	}

	private void setParamsItem(Composite composite, List<Integer> list, ScrolledComposite scrolledComposite) {
		// The group's indices point into this set's parameter list.
		ParameterSet paramSet = SysParameters.getInstance().getGroup("shim");
		// Without the set the tab is left empty and no fields are registered.
		if (null == paramSet) {
			log.error("parameterset is null");
			return;
		}

		// Disposing old value fields fires their dispose listeners, which also drop the manager
		// and status listeners.
		Control[] controls = composite.getChildren();
		for (int i = 0; i < controls.length; i++) {
			controls[i].dispose();
		}
		
		// ===============================根据画面实际需要进行一些调整==================================
		int butvalue = 1;
		String buttext = "- 1 +";
		for (int i = 0; i < list.size(); i++) {
			// `list` holds positions in the parameter list, not names.
			final Parameter param = paramSet.getParameters().get(list.get(i));
			
			// Coils whose names end in "z0" get no row.
			if (param.getName().endsWith("z0")) {
				continue;
			}
			
			// create ShimParam name label
			Label shimCoilLabel = new Label(composite, SWT.NONE);
			shimCoilLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			shimCoilLabel.setText(param.getName());

			// create ShimParam value text
			final Text shimCoilText = new Text(composite, SWT.BORDER);
			shimCoilText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			shimCoilText.setText(String.valueOf(param.getValue()));
			shimCoilText.setToolTipText(SysParamUtil.getToolTipText(param));
			shimCoilText.setData(param.getName());
			shimCoilText.addVerifyListener(new VerifyListener() {

				@Override
				public void verifyText(VerifyEvent e) {
					// Checks only the inserted text, so digits and "-" may appear anywhere and
					// deletions (empty text) pass; the full value is checked on commit.
					Pattern pattern = Pattern.compile("[-\\d]*");
					Matcher matcher = pattern.matcher(e.text);
					if (matcher.matches()) {
						e.doit = true;
					} else {
						e.doit = false;
					}
				}
			});
			// Typed values are committed only on focus loss or Enter.
			shimCoilText.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					updateShimCoilText(param, shimCoilText);
				}
			});
			shimCoilText.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.character == SWT.CR) {
						updateShimCoilText(param, shimCoilText);
					}
				}
			});
			texts.put(param.getName(), shimCoilText);
			
			// Steps 1, 4, 16 and 64, each with a label showing the step between "-" and "+".
			for (int j = 0; j < 4; j++) {
				if (j == 0) {
					butvalue = 1;
					buttext = "- 1 +";
				} else if (j == 1) {
					butvalue = 4;
					buttext = "- 4 +";
				} else if (j == 2) {
					butvalue = 16;
					buttext = "- 16 +";
				} else if (j == 3) {
					butvalue = 64;
					buttext = "- 64 +";
				}

				Button paramsValueButton = new Button(composite, SWT.PUSH);
				paramsValueButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
				paramsValueButton.setText(buttext);
				paramsValueButton.addMouseListener(new ButtonMouseListener(butvalue, shimCoilText, param));
				paramsValueButton
						.addMouseWheelListener(new ButtonMouseWheelListener(butvalue, shimCoilText, param));
				paramsValueButton.addMouseTrackListener(
						new ButtonMouseTrackListener(paramsValueButton, scrolledComposite, osName));
				// For example, coil "z1" with step 16 is stored as "z116".
				buttons.put(param.getName() + butvalue, paramsValueButton);
			}
			// A "value" change is shown in the field later on the UI thread, so the event can come
			// from any thread. In Matrix mode, a value that fails the matrix check is not shown.
			PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if (evt.getPropertyName().equals("value")) {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								String name = param.getName();
								int newValue = Integer.valueOf(String.valueOf(evt.getNewValue()));
								ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
								if (shimCoil.shim_Type.equals("Matrix")) {
									boolean result = ShimMatrixParamManager.getInstance().verifyParam(name, newValue);
									if(!result) {
										return;
									}
								}
								shimCoilText.setText(String.valueOf(evt.getNewValue()));
							}
						});
					}
				}
			};
			param.addPropertyChangeListener(propertyChangeListener);
			// Each field's disposal removes its own parameter listener. It also clears the
			// manager's view listener and this view's status subscription, so these run once per
			// disposed field.
			shimCoilText.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					param.removePropertyChangeListener(propertyChangeListener);
					removeShimViewChangeListener();
					removeStatusChangeListener();
				}
			});
		}
		
		// Lays out the outer panel: the tab folder's parent.
		composite.getParent().getParent().layout();
	}
	
	protected void removeStatusChangeListener() {
		// Stops status events from reaching `propertyChange`.
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.statusListener, this);
	}

	/**
	 * Registers the bulk-update listener and applies the current status before subscribing, so the
	 * buttons start in the right state.
	 */
	private void initView(ScrolledComposite scrolledComposite) {
		addShimViewChangeListener();
		applyStatus(NmrGlobal.getInstance().getSysStatus());
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.statusListener, this);
	}
	
	/**
	 * "Normal" mode checks the text against the parameter's type and its "max" and "min"
	 * attributes, which must hold integers. "Matrix" mode first parses the text and then asks the
	 * matrix manager. A rejected value puts back the parameter's current value; any other shim
	 * type leaves the text as typed.
	 */
	private void updateShimCoilText(Parameter param, Text text){
		ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
		if (shimCoil.shim_Type.equals("Normal")) {
			if (SysParamUtil.vertifyParam(text.getText(), param.getType(), Integer.valueOf(param.getAttributes().get("max")), Integer.valueOf(param.getAttributes().get("min")))) {
				// Parsing is done only after the check has passed.
				param.setValue(Integer.parseInt(text.getText()), true, true);
			} else {
				text.setText(String.valueOf(param.getValue()));
			}
		} else if(shimCoil.shim_Type.equals("Matrix")) {
			int newValue;
			try {
				newValue = Integer.valueOf(text.getText());
			} catch (NumberFormatException e) {
				// 输入不是有效整数时恢复原值
				text.setText(String.valueOf(param.getValue()));
				return;
			}
			if (ShimMatrixParamManager.getInstance().verifyParam(param.getName(), newValue)) {
				param.setValue(Integer.parseInt(text.getText()), true, true);
			} else {
				text.setText(String.valueOf(param.getValue()));
			}
		}	
	}

	private void addShimViewChangeListener() {
		// The manager holds one listener, so this replaces any earlier one. Names with no field in
		// this view are ignored, and a null map is only logged.
		ManualShimManager.getInstance().setShimViewParamListener(new IShimViewParamChangeListener() {
			@Override
			public void updateShimViewParam(Map<String, String> shimMap) {
				// 更新画面参数
				if (null != shimMap) {
					for (String name : shimMap.keySet()) {
						if (texts.containsKey(name)) {
							Text text = texts.get(name);
							text.setText(shimMap.get(name));
						}
					}
				} else {
					log.info("failed to update shim parameters.");
				}
			}
		});
	}
	
	private void removeShimViewChangeListener() {
		// Clears the manager's one listener, whichever view set it.
		ManualShimManager.getInstance().setShimViewParamListener(null);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The event's new value is unboxed as the integer status code.
		applyStatus((Integer) evt.getNewValue());
	}

	/**
	 * Statuses 0, 1 and 16 enable manual editing; any other status disables it. If there are no
	 * groups, or no coil named "z1" was shown, no toggle is applied. The "z11" button's state
	 * stands for all buttons, so the toggle runs only on a change.
	 */
	private void applyStatus(int status) {
		Button z11 = buttons.get("z11");
		boolean enable = status == 1 || status == 0 || status == 16;
		// For example, status 16 with "z11" disabled gives enable=true, which differs from the
		// button's state, so all buttons and fields are switched on.
		if (z11 != null && z11.isEnabled() != enable) {
			ManualShimUtil.enableButtenAndText(enable, buttons, texts);
		}
	}
}
