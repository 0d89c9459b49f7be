/*
 * Builds and runs the shim calibration monitor panel: a group selector, an advanced menu and a
 * four-column table of channel, expected, measured and difference values. getSubMagnetCtrlView
 * must run first, because it creates the widgets that initView, addComponentListen and
 * addPropertyChangeListeners then read and wire. Rows come from ShimCalConfig in two ways: they
 * are pulled when the combo selection changes, or pushed through an IShimCalListener. Each new
 * input passes through the content provider, which filters the list in place to the selected group
 * unless "All" is chosen. The label provider colors a difference red when its magnitude exceeds
 * that channel's diffThr from the calibration parameters, and the listener is removed when the
 * group's parent composite is disposed.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.view;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.ShimMatrixParamManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.instrument.magnetctrl.extension.SubMagnetCtrlViewHandler;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.exp.ShimCalConfig;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.param.ManualShimParamConst;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.param.ShimValueModel;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.view.listener.IShimCalListener;
import com.solrotra.nmr.instrument.magnetctrl.param.MagnetCtrlParamUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;

/**
 * Shim data, sort mode and calibration parameters are read from the ShimCalConfig singleton each
 * time they are needed; this class keeps only widget references and its one registered listener.
 */
public class ShimCalView extends SubMagnetCtrlViewHandler {

	private static Logger log = LoggerFactory.getLogger(ShimCalView.class);

	/**
	 * Parent of shimCalGroup; its disposal is the signal to unregister shimCalListener.
	 */
	private Composite composite = null;

	private Group shimCalGroup = null;

	/**
	 * Its current text selects the group that inputChanged filters rows to; the entry "All" turns
	 * filtering off.
	 */
	private Combo boardGroupCombo = null;

	/**
	 * Created only when ShimCalConfig reports matrix mode and stays null otherwise, so any use
	 * must check the mode or null first.
	 */
	private Label boardChannelNamesLabel = null;

	private TableViewer shimValueTableViewer = null;

	/**
	 * Non-null once registered with ShimCalConfig under the key "ShimCalView"; the null check in
	 * addPropertyChangeListeners keeps it from being registered twice.
	 */
	private IShimCalListener shimCalListener = null;

	/**
	 * Carries the settings, calibration and history menu; initView hides it when
	 * isQ2ConsoleVersion is false.
	 */
	Button advancedBtn = null;

	/**
	 * Casts parent to Group without a check, builds the widgets, then calls initView,
	 * addComponentListen and addPropertyChangeListeners in that order, since each reads widgets
	 * created above; returns the same parent it was given.
	 */
	public Composite getSubMagnetCtrlView(Composite parent, int style, ScrolledComposite scrolledComposite) {
		// 构建界面
		shimCalGroup = (Group) parent;
		// The dispose listener added in addComponentListen is attached to this outer composite,
		// not to the group.
		composite = shimCalGroup.getParent();
		shimCalGroup.setText(Messages.Monitor);

		// drop-down to select board or boardGroup
		boardGroupCombo = new Combo(shimCalGroup, SWT.READ_ONLY);
		boardGroupCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		// Matrix mode adds a label spanning two grid columns that lists the channels of the
		// selected board group.
		if(ShimCalConfig.getInstance().isMatrix()) {
			// display channel names
			boardChannelNamesLabel = SWTUtil.createLabel(shimCalGroup, "",
					new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		}

		advancedBtn = new Button(shimCalGroup, SWT.READ_ONLY);
		advancedBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		advancedBtn.setText(Messages.Cal_Advanced);

		// The menu is set as the button's pop-up menu, so it opens on the platform's context-menu
		// gesture rather than on a plain click.
		Menu advancedMenu = new Menu(advancedBtn);
		advancedBtn.setMenu(advancedMenu);
		MenuItem settingItem = new MenuItem(advancedMenu, SWT.NONE);
		settingItem.setText(Messages.Cal_Setting);
		settingItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A system status of 0x00 refuses the settings dialog with a UI error; any other
				// value lets it open.
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				if (currstatus == 0x00) {
					UILogs.error("This operation cannot be performed in the current state.");
					return;
				}
				// When calibration parameters are not loaded yet, they are requested before the
				// dialog is built, so it has settings to show.
				if (ShimCalConfig.getInstance().getCalParams() == null) {
					UILogs.info("Loading data...\u200b");
					ShimCalConfig.getInstance().getShimCalParams();
				}
				CalSettingDialog dialog = new CalSettingDialog(Display.getDefault().getActiveShell());
				// Dialog failures are caught and reported to both the UI log and the file log, so
				// the menu handler itself does not throw.
				try {
					dialog.open();
				} catch (Exception e1) {
					UILogs.error("Failed to parse setting param");
					log.error("fail to open CalSettingDialog" + e1.getMessage());
				}
			}
		});

		MenuItem calItem = new MenuItem(advancedMenu, SWT.NONE);
		calItem.setText(Messages.Cal_Calibrate);
		calItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same status gate as the settings item: with status 0x00 calibration is never
				// started.
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				if (currstatus == 0x00) {
					UILogs.error("This operation cannot be performed in the current state.");
					return;
				}
				ShimCalConfig.getInstance().startCalibration();
			}
		});

		MenuItem historyItem = new MenuItem(advancedMenu, SWT.NONE);
		historyItem.setText(Messages.Cal_History);
		historyItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// History opens without the system status check that the other two items perform.
				ShimValueDialog dialog = new ShimValueDialog(Display.getDefault().getActiveShell());
				try {
					dialog.open();
				} catch (Exception e2) {
					log.error("fail to open ShimValueDialog" + e2.getMessage());
				}
			}
		});

		// MULTI allows several selected rows; the monitor update keeps those rows pinned to the
		// top and reselects them.
		shimValueTableViewer = new TableViewer(shimCalGroup,
				SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
		Table shimValueTable = shimValueTableViewer.getTable();

		// Spans four grid columns and grows vertically; the hints give a 200 by 200 starting size
		// and a 100-pixel minimum width.
		GridData shimValueTableGrid = new GridData(SWT.FILL, SWT.TOP, false, true, 4, 1);
		shimValueTableGrid.heightHint = 200;
		shimValueTableGrid.widthHint = 200;
		shimValueTableGrid.minimumWidth = 100;

		shimValueTable.setLayoutData(shimValueTableGrid);
		shimValueTable.setHeaderVisible(true);
		shimValueTable.setLinesVisible(true);

		TableLayout tableLayout = new TableLayout();
		shimValueTable.setLayout(tableLayout);
		// Every column gets weight 4, so the four columns share the table width equally.
		tableLayout.addColumnData(new ColumnWeightData(4));
		// This header text is replaced in initView according to the stored sort mode.
		new TableColumn(shimValueTable, SWT.NONE).setText(Messages.Channel + "*");

		tableLayout.addColumnData(new ColumnWeightData(4));
		new TableColumn(shimValueTable, SWT.NONE).setText(Messages.Expect);

		tableLayout.addColumnData(new ColumnWeightData(4));
		new TableColumn(shimValueTable, SWT.NONE).setText(Messages.Measure);

		tableLayout.addColumnData(new ColumnWeightData(4));
		new TableColumn(shimValueTable, SWT.NONE).setText(Messages.Diff);

		shimValueTableViewer.setContentProvider(getTableContentProvider());
		shimValueTableViewer.setLabelProvider(getTableLabelProvider());

		// initView runs before the handlers are wired because it fills the combo and header text
		// that those handlers read.
		initView();
		addComponentListen();
		addPropertyChangeListeners();
		ShimCalConfig.getInstance().getShimCalParams();

		return parent;
	}

	/**
	 * Fills the combo with the configured coil group names plus a trailing "All", selects the
	 * first entry, shows that group's channels in matrix mode, marks the sort column with an
	 * asterisk, and initializes channel names in ShimCalConfig.
	 */
	private void initView() {
		// boardGroupCombo init
		List<String> coilsGroupName = ShimCalConfig.getInstance().getCoilsGroupName();
		// "All" is appended last, so index 0 below is the first real group; only when the
		// configured list is empty does "All" end up selected.
		coilsGroupName.add("All");
		String[] comboItemText = coilsGroupName.stream().toArray(String[]::new);
		boardGroupCombo.setItems(comboItemText);
		boardGroupCombo.select(0);
		if(ShimCalConfig.getInstance().isMatrix()) {
			// boardChannelNamesLabel init
			List<String> channelName = ShimCalConfig.getInstance().getBoardGroupCoilName(boardGroupCombo.getText());
			// A null or empty channel list leaves the label blank.
			if (channelName != null && !channelName.isEmpty()) {
				boardChannelNamesLabel.setText(String.join(", ", channelName)); // 使用逗號分隔多個組件名稱
			}
		}
		// shimValueTableViewer init
		Table table = shimValueTableViewer.getTable();
		// SORT_BY_SHIM marks Channel as the sort column. Any other mode marks Diff.
		if (ShimCalConfig.getInstance().getShimSort() == ManualShimParamConst.SORT_BY_SHIM) {
			table.getColumn(0).setText(Messages.Channel + " *");
			table.getColumn(3).setText(Messages.Diff);
		}else {
			table.getColumn(0).setText(Messages.Channel);
			table.getColumn(3).setText(Messages.Diff + " *");
		}

		ShimCalConfig.getInstance().initChannelName();
		// 非 Q2 控制台隐藏高级按钮
		if (!NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			advancedBtn.setVisible(false);
		}
	}

	/**
	 * Wires the combo, table double-click, column headers and dispose handling; it uses composite
	 * and the table, so getSubMagnetCtrlView must have built them.
	 */
	private void addComponentListen() {
		boardGroupCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checks the label as well as the mode, since the label exists only if matrix mode
				// held when the view was built.
				if(ShimCalConfig.getInstance().isMatrix() && boardChannelNamesLabel != null) {
					List<String> channelName = ShimCalConfig.getInstance().getBoardGroupCoilName(boardGroupCombo.getText());
					if (channelName != null && !channelName.isEmpty()) {
						boardChannelNamesLabel.setText(String.join(", ", channelName)); // 使用逗號分隔多個組件名稱
					} else {
						boardChannelNamesLabel.setText("");
					}
				}

				// Missing or empty data leaves the current table rows unchanged.
				List<ShimValueModel> inputs = ShimCalConfig.getInstance().getShimList();
				if (inputs == null || inputs.size() == 0) {
					return;
				}
				// Works on a copy because both the sort below and the content provider's
				// inputChanged reorder or filter the input list in place.
				inputs = inputs.stream().collect(Collectors.toList());
				if (ShimCalConfig.getInstance().getShimSort() == ManualShimParamConst.SORT_BY_DIFF) {
					// With SORT_BY_DIFF, rows are ordered by absolute difference, largest first:
					// -5, 3, 0 stays -5, 3, 0, and 3, -7 becomes -7, 3.
					inputs.sort((s1, s2) -> Math.abs(s2.getDiff()) - Math.abs(s1.getDiff()));
				}
				// setInput runs inputChanged, which trims this copy to the group now shown in the
				// combo.
				shimValueTableViewer.setInput(inputs);
				shimValueTableViewer.refresh();

			}
		});

		Table shimvalueTable = shimValueTableViewer.getTable();

		// A double-click deselects the first selected row and leaves any other selected rows
		// selected; with nothing selected the index is -1, which deselect ignores.
		Listener noselectListense = new Listener() {
			public void handleEvent(Event event) {
				if (event.type == SWT.MouseDoubleClick) {
					int sellnices = shimvalueTable.getSelectionIndex();
					shimvalueTable.deselect(sellnices);
				}
			}
		};

		shimvalueTable.addListener(SWT.MouseDoubleClick, noselectListense);

		TableColumn channelColumn = shimvalueTable.getColumn(0);
		TableColumn diffColumn = shimvalueTable.getColumn(3);

		// Clicking either header switches between SORT_BY_SHIM (Channel) and SORT_BY_DIFF (Diff) and
		// moves the asterisk. refresh only updates labels, so rows are reordered when the next input
		// arrives from the combo or a monitor update.
		channelColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (ShimCalConfig.getInstance().getShimSort() == ManualShimParamConst.SORT_BY_DIFF) {
					ShimCalConfig.getInstance().setShimSort(ManualShimParamConst.SORT_BY_SHIM);
					channelColumn.setText(Messages.Channel + " *");
					diffColumn.setText(Messages.Diff);
					shimValueTableViewer.refresh();
				}else {
					ShimCalConfig.getInstance().setShimSort(ManualShimParamConst.SORT_BY_DIFF);
					channelColumn.setText(Messages.Channel);
					diffColumn.setText(Messages.Diff + " *");
					shimValueTableViewer.refresh();
				}
			}
		});

		// Same toggle as the Channel header, so either header flips the mode whichever one
		// currently carries the asterisk.
		diffColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (ShimCalConfig.getInstance().getShimSort() == ManualShimParamConst.SORT_BY_DIFF) {
					ShimCalConfig.getInstance().setShimSort(ManualShimParamConst.SORT_BY_SHIM);
					channelColumn.setText(Messages.Channel + " *");
					diffColumn.setText(Messages.Diff);
					shimValueTableViewer.refresh();
				}else {
					ShimCalConfig.getInstance().setShimSort(ManualShimParamConst.SORT_BY_DIFF);
					channelColumn.setText(Messages.Channel);
					diffColumn.setText(Messages.Diff + " *");
					shimValueTableViewer.refresh();
				}
			}
		});

		// Unregisters the calibration listener when the outer composite goes away, so
		// ShimCalConfig stops calling into disposed widgets.
		composite.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				removePropertyChangeListeners();
			}
		});
	}

	/**
	 * Registers a listener with ShimCalConfig only when a shim coil exists and reports the V2
	 * power type; otherwise the table gets rows only from combo changes.
	 */
	private void addPropertyChangeListeners() {
		ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
		if (shimCalListener == null && shimCoil!=null && shimCoil.isPowerTypeV2()) {
			shimCalListener = new IShimCalListener() {

				@Override
				public void monitorValueChanged(List<ShimValueModel> monitorValueList) {
					// Sorting happens on the caller's thread and changes the list it was handed,
					// before the UI update is queued.
					if (ShimCalConfig.getInstance().getShimSort() == ManualShimParamConst.SORT_BY_DIFF) {
						monitorValueList.sort((s1, s2) -> Math.abs(s2.getDiff()) - Math.abs(s1.getDiff()));
					}
					// Widget access must happen on the display thread, so the table update is
					// queued with asyncExec.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// The view may be disposed before the queued update runs.
							if (shimValueTableViewer.getTable().isDisposed()) {
								return;
							}
							// Selected names are collected in reverse and each match is moved to
							// index 0, so selected rows end up on top in their old order: with A
							// and B selected, B moves first, then A, giving A, B, and the rest.
							TableItem[] items = shimValueTableViewer.getTable().getSelection();
							List<String> channels =  new ArrayList<>();
							if (items != null && items.length > 0) {
								for (int i = items.length-1; i >= 0; i--) {
									channels.add(items[i].getText(0));
								}
								for (int i = 0; i < channels.size(); i++) {
									for (int j=0; j < monitorValueList.size(); j++) {
										if (monitorValueList.get(j).getName().equals(channels.get(i))) {
											monitorValueList.add(0,monitorValueList.remove(j));
										}
									}
								}
							}
							// setInput runs inputChanged, which filters this list in place to the
							// combo's group before the rows are drawn.
							shimValueTableViewer.setInput(monitorValueList);
							shimValueTableViewer.refresh();
							// Selection is restored by finding each remembered name in the
							// filtered list; a channel filtered out of the group is not
							// reselected.
							List<Integer> index = new ArrayList<>();
							if (channels.size() > 0) {
								for (int i = 0; i < channels.size(); i++) {
									for (int j = 0; j < monitorValueList.size(); j++) {
										if (monitorValueList.get(j).getName().equals(channels.get(i))) {
											index.add(j);
										}
									}
								}
							}
							// setSelection replaces the previous selection, so an empty index
							// array leaves no row selected.
							shimValueTableViewer.getTable().setSelection(index.stream().mapToInt(i -> i).toArray());
						}
					});
				}

				@Override
				public void calParamChanged() {
					// A refresh reruns the label provider, so Diff colors are recomputed from the
					// current calibration parameters.
					Display.getDefault().asyncExec(() -> {
						if (!shimValueTableViewer.getTable().isDisposed()) {
							shimValueTableViewer.refresh();
						}
					});
				}

			};
			ShimCalConfig.getInstance().addCalListense("ShimCalView", shimCalListener);
		}
	}

	/**
	 * Unregisters under the same "ShimCalView" key, and under the same shim coil and power type
	 * conditions, as addPropertyChangeListeners.
	 */
	private void removePropertyChangeListeners() {
		ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
		if (shimCalListener != null  && shimCoil!=null && shimCoil.isPowerTypeV2()) {
			ShimCalConfig.getInstance().remoceShimCalListener("ShimCalView");
		}
	}

	/**
	 * 获取表格内容
	 */
	private IStructuredContentProvider getTableContentProvider() {
		// inputChanged narrows the new input list in place to the selected group, and getElements
		// then returns that list's contents as the table rows.
		return new IStructuredContentProvider() {
            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                if (newInput instanceof List) {
                    List<ShimValueModel> shimList = (List<ShimValueModel>) newInput;
                    String channelGroup = boardGroupCombo.getText();
                    // "All" keeps every row; any other group name filters.
                    if (!channelGroup.equals("All")) {
                        if (ShimCalConfig.getInstance().isMatrix()) {
                            // In matrix mode the group name maps to a comma-separated string of
                            // hardware channel numbers, and a row stays when its trimmed name
                            // equals one of them: with "1,2,5", rows named 1, 2 and 5 remain.
                            Map<String, String> boardNameAndChannosMap = ShimMatrixParamManager.getInstance().getDesAndHardchannel();
                            String channos = boardNameAndChannosMap.get(channelGroup);
                            String[] channoArr =  channos.split(",");
                            List<String> channoList = Arrays.stream(channoArr).collect(Collectors.toList());
                            List<ShimValueModel> filtShimList = shimList.stream()
                                    .filter(shim -> channoList.contains(shim.getName().trim()))
                                    .collect(Collectors.toList());
                            // Clearing and refilling the same list object keeps the filtered rows
                            // in the very list the viewer holds as its input.
                            shimList.clear();
                            shimList.addAll(filtShimList);
                        }else {
                            // 解析参数并过滤出需要的通道名称
                            Map<String, List<Parameter>> params = MagnetCtrlParamUtil.getShimCoil();

                            // 为了方便匹配，直接提取出需要的通道名称
                            List<String> filtChannelNames = params.get(channelGroup).stream()
                                    .map(NmrData::getName)
                                    .collect(Collectors.toList());

                            // 过滤出目标 ShimValueModel 数据
                            List<ShimValueModel> filtShimList = shimList.stream()
                                    .filter(shim -> filtChannelNames.contains(shim.getName().trim()))
                                    .collect(Collectors.toList());
                            shimList.clear();
                            shimList.addAll(filtShimList);
                        }
                    }
                }
            }


            @Override
			public void dispose() {
            }

            @Override
			public Object[] getElements(Object inputElement) {
                // Anything other than a List yields null rather than an empty array.
                if (!(inputElement instanceof List)) {
                    return null;
                }
                // The cast element type plays no part; toArray returns the ShimValueModel rows as
                // they are.
                List<String> outList = (List<String>) inputElement;
                return outList.toArray();
            }
        };
	}


	/**
	 * 构建表格labelprovider
	 */
	private StyledCellLabelProvider getTableLabelProvider() {
		// Fills cells by column index: name, input value, actual value, then the difference, which
		// is the only column that gets a color.
		return new StyledCellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				Object element = cell.getElement();
				if (!(element instanceof ShimValueModel)) {
					return;
				}
				ShimValueModel model = (ShimValueModel) element;
				int columnIndex = cell.getColumnIndex();
				switch (columnIndex) {
				case 0:
					cell.setText(model.getName());
					break;
				case 1:
					cell.setText(model.getInputValue() + "");
					break;
				case 2:
					cell.setText(model.getActualValue() + "");
					break;
				case 3:
					cell.setText(model.getDiff() + "");
					// Matrix channels are named by number, so the name is parsed as an integer for
					// the number-keyed threshold map; a non-numeric name throws
					// NumberFormatException here.
					if (ShimCalConfig.getInstance().isMatrix()) {
						Integer channelNo = Integer.valueOf(model.getName());
						// The threshold map is rebuilt for every Diff cell drawn, so it follows
						// the calibration parameters as they are at that moment.
						Map<Integer, Integer> channelNameToThrMap = buildChannelNoAndDiffThrMap();

						Integer threshold = channelNameToThrMap.get(channelNo);
						if (threshold != null) {
							int diff = model.getDiff();
							// The comparison is strict: with threshold 10, a diff of -12 turns red
							// while 10 or -10 does not; a null foreground restores the default
							// color, and a channel with no threshold is not recolored.
							boolean isExceeded = Math.abs(diff) > threshold;
							cell.setForeground(isExceeded ? Display.getDefault().getSystemColor(SWT.COLOR_RED) : null);
						}
					}else {
						// Outside matrix mode the threshold map is keyed by channel name instead
						// of number.
						String channelNo = model.getName();
						Map<String, Integer> channelNameToThrMap = buildChannelNameAndDiffThrMap();
						if (channelNameToThrMap == null) {
							log.error("failed to get channelNameToThrMap");
							return;
						}

						Integer threshold = channelNameToThrMap.get(channelNo);
						if (threshold != null) {
							int diff = model.getDiff();
							boolean isExceeded = Math.abs(diff) > threshold;
							cell.setForeground(isExceeded ? Display.getDefault().getSystemColor(SWT.COLOR_RED) : null);
						}
					}
					break;
				default:
					cell.setText("");
				}
				// super.update applies the text and color set above to the table item.
				super.update(cell);
			}
		};
	}

	/**
	 * Maps channel number to diffThr from the "Channel" section of the calibration parameters, or
	 * returns an empty map when none are loaded, so no Diff cell is colored.
	 */
	private Map<Integer, Integer> buildChannelNoAndDiffThrMap() {
		// 从 ShimCalConfig 获取通道信息和校准参数
		if (ShimCalConfig.getInstance().getCalParams() == null) {
			return new LinkedHashMap<>();
		}
		LinkedHashMap<String, com.solrotra.nmr.consolecomm.parameter.Parameter> channelParams = ShimCalConfig.getInstance().getCalParams().get("Channel");
        Map<Integer, String> coilChannelNameAndNo = ShimCalConfig.getInstance().getChannelNoAndName();

        Map<Integer, Integer> channelNameToThrMap = new LinkedHashMap<>();

        for (Integer channelNo : coilChannelNameAndNo.keySet()) {
            String channelName = coilChannelNameAndNo.get(channelNo);

            // Z0 跳过处理
            if ("z0".equals(channelName)) {
                continue;
            }

            // 拼接参数名，如 "channel1", "channel3", 支持间断的通道号
            String paramKey = "channel" + channelNo;

            // A channel number without a matching parameter is reported to the UI log and left out
            // of the map, so its Diff cell is never colored.
            if (channelParams.containsKey(paramKey)) {
                // 获取差值阈值
                Integer threshold = Integer.parseInt(channelParams.get(paramKey).getAttributes().get("diffThr"));
                // diffThr must be an integer string; parseInt throws NumberFormatException on
                // anything else, including a missing attribute.
                channelNameToThrMap.put(channelNo, threshold);
            } else {
            	// 缺少通道时的错误处理
            	UILogs.error("Failed to get shim calibration diffThr for channel: " + channelName);
            }
        }
        return channelNameToThrMap;
	}

	/**
	 * Same lookup as buildChannelNoAndDiffThrMap but keyed by channel name, and it returns null
	 * rather than an empty map when calibration parameters are not loaded, which the label
	 * provider logs.
	 */
	private Map<String, Integer> buildChannelNameAndDiffThrMap() {
		//获取通道信息，从配置对象的参数中获取
		LinkedHashMap<String, LinkedHashMap<String, com.solrotra.nmr.consolecomm.parameter.Parameter>> channelMap = ShimCalConfig.getInstance().getCalParams();

		//在使用之前检查channelMap是否为 null
		if (channelMap == null) {
			log.error("failed to buildChannelNameAndDiffThrMap");
			return null;
		}

		LinkedHashMap<String, com.solrotra.nmr.consolecomm.parameter.Parameter> channelParams = ShimCalConfig.getInstance().getCalParams().get("Channel");
        Map<Integer, String> coilChannelNameAndNo = ShimCalConfig.getInstance().getChannelNoAndName();
        Map<String, Integer> channelNameToThrMap = new LinkedHashMap<>();

        for (Integer channelNo : coilChannelNameAndNo.keySet()) {
            String channelName = coilChannelNameAndNo.get(channelNo);

            // Z0 跳过处理
            if ("z0".equals(channelName)) {
                continue;
            }

            // 拼接参数名，如 "channel1", "channel3", 支持间断的通道号
            String paramKey = "channel" + channelNo;

            if (channelParams.containsKey(paramKey)) {
                // 获取差值阈值
                Integer threshold = Integer.parseInt(channelParams.get(paramKey).getAttributes().get("diffThr"));
                // Keyed by name so that non-matrix rows, whose names are not numbers, match
                // directly.
                channelNameToThrMap.put(channelName, threshold);
            } else {
                // 缺少通道时的错误处理
            	UILogs.error("Failed to get shim calibration diffThr for channel: " + channelName);
            }
        }
        return channelNameToThrMap;
	}
}
