/*
 * Builds one tab of a parameter editor. The tab has a button row (status toggle, add parameter), a
 * filter box, a left-hand index of group labels and a three-column tree of parameters.
 * setViewerInput attaches the ParaListener to a ParameterSet and builds a UIParameterGroup model
 * for the current paraStatus and paraType. refreshUI then pushes that cached model into the
 * TreeViewer and rebuilds the group index. layout must run before refreshUI, setParaStatus or any
 * widget event, because those use the viewer, column, label provider and buttons it creates.
 * Context menu actions change workspace parameter sets or the UI layout set, may write parameters
 * to the active data file, and then rebuild the model.
 */
package com.solrotra.nmr.process.parameterpage.editor.helper;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.StringUtils;
import com.solrotra.nmr.process.parameterpage.editor.dialog.AddParaDialog;
import com.solrotra.nmr.process.parameterpage.editor.dialog.EditParaDialog;
import com.solrotra.nmr.process.parameterpage.editor.dialog.GroupSelectionDialog;
import com.solrotra.nmr.process.parameterpage.editor.logic.ParaListener;
import com.solrotra.nmr.process.parameterpage.editor.logic.UIParaJSFunction;
import com.solrotra.nmr.process.parameterpage.editor.model.UIParaStruct.UIParaAttributes;
import com.solrotra.nmr.process.parameterpage.editor.model.UIParameterAbstract;
import com.solrotra.nmr.process.parameterpage.editor.model.UIParameterElement;
import com.solrotra.nmr.process.parameterpage.editor.model.UIParameterGroup;
import com.solrotra.nmr.process.parameterpage.others.Messages;
import com.solrotra.nmr.process.parameterpage.others.ParameterPageUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Holds the widgets and model of one tab; the paraStatus and paraType pair selects which workspace
 * parameter set is shown and how values render.
 */
public class TabItemComposite {
	private TabItem tabItem;
	private TreeViewer tViewer;
	private ParamsTLProvider labelProvider;
	private Text filterText;
	private ParamsViewerFilter filter;
	private ParamsValueEditingSupport pes;
	private TreeViewerColumn valueTVC;
	/**
	 * Starts as ACTIVE in both constructors and is changed only through setParaStatus, which also
	 * switches the value column's editing support and the label provider.
	 */
	private ParaStatus paraStatus = null;
	private ParaType paraType = null;
	/**
	 * The set the ParaListener is currently registered on; replaced only through setViewerInput.
	 */
	private ParameterSet inputParaSet = null;
	/**
	 * Tree model built from inputParaSet; refreshUI does nothing while this is null.
	 */
	private UIParameterGroup inputParaGroup = null;
	private Composite groupIndexComp = null;
	/**
	 * System font enlarged by two points, used for the group index names.
	 */
	private Font font = null;

	/**
	 * Both buttons are created in createButtonArea and disabled together by enableParaEdit.
	 */
	Button btnChangeStatus = null;
	Button btnNewPara = null;
	ParaListener paraListener = null;

	/**
	 * Creates the tab at the end of the folder without building any widgets; Display.getCurrent()
	 * returns null off the UI thread, so this must run on it.
	 */
	public TabItemComposite(TabFolder parent, int style, ParaType paraType) {
		this.tabItem = new TabItem(parent, style);
		this.paraType = paraType;
		paraStatus = ParaStatus.ACTIVE;
		FontData fontData = Display.getCurrent().getSystemFont()
				.getFontData()[0];
		font = ResourcesBuffer.getFont(fontData.getName(),
				fontData.getHeight() + 2, SWT.NORMAL);
		// Created here so that setViewerInput can register it before any widget exists.
		paraListener = new ParaListener(this);
	}

	/**
	 * Same as the other constructor, but inserts the tab at the given position in the folder.
	 */
	public TabItemComposite(TabFolder parent, int style, int index,
			ParaType paraType) {
		this.tabItem = new TabItem(parent, style, index);
		this.paraType = paraType;
		paraStatus = ParaStatus.ACTIVE;
		FontData fontData = Display.getCurrent().getSystemFont()
				.getFontData()[0];
		font = ResourcesBuffer.getFont(fontData.getName(),
				fontData.getHeight() + 2, SWT.NORMAL);
		paraListener = new ParaListener(this);

	}

	/**
	 * Two stacked rows: buttons and filter on top, then the group index beside the tree, which
	 * takes all remaining space. Returns the same tabItem with the new container set as its
	 * control.
	 */
	public TabItem layout() {
		Composite container = new Composite(tabItem.getParent(), 65536);
		container.setLayout(new GridLayout(1, false));
		Composite firstRow = new Composite(container, 67584);
		firstRow.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		firstRow.setLayout(new GridLayout(2, false));

		// The filter box's listener uses filter and tViewer, which createTreeTable builds below;
		// both exist before the user can type.
		createButtonArea(firstRow);
		createFileterText(firstRow);

		Composite secondRow = new Composite(container, 65536);
		secondRow.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		secondRow.setLayout(new GridLayout(2, false));
		// Creation order sets the grid columns, so the index is on the left and the tree is on the
		// right.
		creatGroupIndex(secondRow);
		createTreeTable(secondRow);
		tabItem.setControl(container);
		return tabItem;
	}

	/**
	 * Creates an empty two-column container 180 pixels wide; refreshGroupIndex fills it with one
	 * bullet image and one name label per top-level group.
	 */
	private void creatGroupIndex(Composite parent) {
		this.groupIndexComp = new Composite(parent, 67584);
		GridData gridData = new GridData(SWT.LEFT, SWT.FILL, false, true);
		gridData.widthHint = 180;
		groupIndexComp.setLayoutData(gridData);
		groupIndexComp.setLayout(new GridLayout(2, false));
	}

	/**
	 * Rebuilds the index from scratch: it disposes every old label, then adds entries only for
	 * direct children of the root that are UIParameterGroups, so top-level single parameters get
	 * no entry.
	 */
	private void refreshGroupIndex() {
		if (this.groupIndexComp != null
				&& this.groupIndexComp.getChildren().length > 0) {
			Control[] controls = this.groupIndexComp.getChildren();
			for (Control control : controls) {
				control.dispose();
			}
		}
		Object input = this.tViewer.getInput();
		if (input != null && input instanceof UIParameterGroup) {
			UIParameterGroup rootGroup = (UIParameterGroup) input;
			List<UIParameterAbstract> childGroups = rootGroup.getChildren();
			// Counts groups only, so bullet colours alternate per group even when elements sit
			// between them: group 0 blue, group 1 orange, group 2 blue.
			int labelNum = -1;
			Image bulletBlue = ResourcesBuffer.getImage(
					"com.solrotra.nmr.process.parameterpage",
					"/resource/icons/bullet_blue.png");
			Image bulletOrange = ResourcesBuffer.getImage(
					"com.solrotra.nmr.process.parameterpage",
					"/resource/icons/bullet_orange.png");
			for (final UIParameterAbstract childGroup : childGroups) {
				if (childGroup instanceof UIParameterGroup) {
					Label imageLabel = new Label(this.groupIndexComp, SWT.NONE);
					imageLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
							false, false));
					labelNum++;
					if (labelNum % 2 == 0) {
						imageLabel.setImage(bulletBlue);
					} else {
						imageLabel.setImage(bulletOrange);
					}
					final Label textLabel = new Label(this.groupIndexComp, 16);
					textLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
							true, false));
					String txtGroupName = ((UIParameterGroup) childGroup)
							.getDisplayName();
					txtGroupName = StringUtils.firstCharUp(txtGroupName);
					textLabel.setText(txtGroupName);
					textLabel.setTouchEnabled(true);
					textLabel.setEnabled(true);
					textLabel.setFont(font);
					textLabel.addMouseListener(new MouseListener() {

						public void mouseUp(MouseEvent e) {

						}

						// Clears the background of every label (image labels too), highlights this
						// name, then selects, fully expands and scrolls its group to the top of
						// the tree.
						public void mouseDown(MouseEvent e) {
							Control children[] = TabItemComposite.this.groupIndexComp
									.getChildren();
							for (Control control : children) {
								if (control instanceof Label) {
									control.setBackground(null);
								}
							}
							textLabel.setBackground(ResourcesBuffer.getColor(
									196, 227, 253));
							TabItemComposite.this.tViewer
									.setSelection(new StructuredSelection(
											childGroup), true);
							TabItemComposite.this.tViewer.expandToLevel(
									childGroup, -1);
							TreeItem[] selectItems = TabItemComposite.this.tViewer
									.getTree().getSelection();
							// Scrolling needs the SWT item, which exists only if the viewer
							// actually selected the group.
							if (selectItems == null || selectItems.length == 0) {
								return;
							}
							TreeItem selectItem = selectItems[0];
							TabItemComposite.this.tViewer.getTree().setTopItem(
									selectItem);
						}

						public void mouseDoubleClick(MouseEvent e) {

						}
					});
				}
			}
			this.groupIndexComp.layout();
		}
	}

	/**
	 * Builds the status toggle, which starts with the active icon to match the initial ACTIVE
	 * status, and the add-parameter button.
	 */
	private void createButtonArea(final Composite firstRow) {
		Composite comp = new Composite(firstRow, 65536);
		comp.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		comp.setLayout(new GridLayout(2, false));

		btnChangeStatus = new Button(comp, 65536);
		btnChangeStatus.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL,
				false, false));

		Image activeImag = ResourcesBuffer.getImage(
				"com.solrotra.nmr.process.parameterpage",
				"/resource/icons/a25.png");
		btnChangeStatus.setImage(activeImag);
		btnChangeStatus.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// Flips between ACTIVE and STATUS, loads the matching set from the workspace that owns
			// the current input and rebuilds the tree. The current input's parent is cast to
			// WorkSpace, so an input must have been set before the first click.
			public void widgetSelected(SelectionEvent e) {
				ParameterSet newInput = null;
				if (paraStatus == ParaStatus.ACTIVE) {
					setParaStatus(ParaStatus.STATUS);
				} else {
					setParaStatus(ParaStatus.ACTIVE);
				}
				Tree tree = tViewer.getTree();
				TreeItem topItem = tree.getTopItem();
				// The top row's text is captured before the items are replaced, because the old
				// TreeItems are gone after refreshUI.
				String topItemText = topItem != null ? topItem.getText() : null;
				WorkSpace workSpace = (WorkSpace) inputParaSet.getParent();
				newInput = workSpace.getParameterSet(
						paraStatus, paraType);
				setViewerInput(newInput);
				refreshUI();
				// The old top row is matched by its first-column text, depth first. With a
				// duplicate text the first match wins; with no match the tree keeps its default
				// scroll.
				TreeItem newTopItem = geTreeItem(tree, topItemText);
				if (newTopItem != null) {
					tree.setTopItem(newTopItem);
				}
			}
		});

		Image addImage = ResourcesBuffer.getImage(
				"com.solrotra.nmr.process.parameterpage",
				"/resource/icons/add25.png");
		btnNewPara = new Button(comp, 65536);
		btnNewPara.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false,
				false));
		btnNewPara.setImage(addImage);
		btnNewPara.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// Opens the add dialog for this tab's type and current input set.
			public void widgetSelected(SelectionEvent e) {
				AddParaDialog addParaDialog = new AddParaDialog(Display
						.getCurrent().getActiveShell(), paraType,
						inputParaSet);
				addParaDialog.open();
			}
		});
	}

	/**
	 * Searches each root item in order, depth first, for the first item whose text equals text. It
	 * returns null for an empty tree or no match, and a null text never matches because
	 * String.equals(null) is false.
	 */
	private TreeItem geTreeItem(Tree tree, String text) {
		TreeItem[] treeItems = tree.getItems();
		TreeItem outItem = null;
		if (treeItems != null && treeItems.length > 0) {
			for (TreeItem item : treeItems) {
				outItem = getTreeItem(item, text);
				if (outItem != null) {
					return outItem;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Checks the item itself before its children, so a parent wins over a descendant with the same
	 * text.
	 */
	private TreeItem getTreeItem(TreeItem parent, String text) {
		if (parent.getText().equals(text)) {
			return parent;
		}
		TreeItem outTreeItem = null;
		TreeItem[] treeItems = parent.getItems();
		if (treeItems != null && treeItems.length > 0) {
			for (TreeItem treeItem : treeItems) {
				outTreeItem = getTreeItem(treeItem, text);
				if (outTreeItem != null) {
					return outTreeItem;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	public TabItem getTabItem() {
		return this.tabItem;
	}

	/**
	 * Moves the listener from the old set to the new one and builds the model for the current
	 * paraStatus, but leaves the viewer untouched; refreshUI must follow. Because the model
	 * depends on paraStatus, callers that change both call setParaStatus first, as the status
	 * button does.
	 */
	public void setViewerInput(ParameterSet input) {
		NmrDPLog.proLogger().debug("TabItemComposite.setViewerInput begin!");

		if (inputParaSet != null) {
			paraListener.removeListenerForModel(inputParaSet);
		}

		inputParaSet = input;
		paraListener.addListenerForModel(input);

		inputParaGroup = ParameterPageUtil.getTreeModel(paraStatus, paraType,
				input);

		NmrDPLog.proLogger().debug("TabItemComposite.setViewerInput end!");

	}

	/**
	 * Shows the cached model without rebuilding it, so callers that changed parameters first
	 * reassign inputParaGroup from ParameterPageUtil.getTreeModel.
	 */
	public void refreshUI() {
		NmrDPLog.proLogger().debug("TabItemComposite.refreshUI begin!");
		if (inputParaGroup == null) {
			return;
		}
		tViewer.setInput(inputParaGroup);
		tViewer.refresh();
		refreshGroupIndex();
		NmrDPLog.proLogger().debug("TabItemComposite.refreshUI end!");
	}

	/**
	 * Sets up the viewer with column layout, content and label providers, full auto-expansion, the
	 * filter object, row height and the context menu.
	 */
	private void createTreeTable(Composite parent) {
		Composite comp = new Composite(parent, 65536);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		TreeColumnLayout layout = new TreeColumnLayout();
		comp.setLayout(layout);

		tViewer = new TreeViewer(comp, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL
				| SWT.FULL_SELECTION);
		tViewer.getTree().setLinesVisible(true);
		tViewer.getTree().setHeaderVisible(true);
		createColumns(layout);
		tViewer.setContentProvider(new ParamsTCProvider());
		labelProvider = new ParamsTLProvider(paraStatus);
		tViewer.setLabelProvider(labelProvider);
		// -1 makes the viewer expand every level whenever a new input is set.
		tViewer.setAutoExpandLevel(-1);
		// The filter is only created here; handleFilter installs it on the first text change.
		filter = new ParamsViewerFilter();
		final Tree tree = tViewer.getTree();
		// row height is 1.2 times the font height
		tree.addListener(SWT.MeasureItem, new Listener() {
			public void handleEvent(Event event) {
				event.width = tree.getGridLineWidth();
				// Example: a 13-pixel font gives floor(15.6) = 15 pixels per row.
				event.height = (int) (Math.floor(event.gc.getFontMetrics()
						.getHeight() * 1.2));
			}
		});
		// Runs last because the menu is attached to the tree built above.
		creatTableMenu();
	}

	/**
	 * Asks WnmrIn whether the file of the active data set is locked; the active data set ID is
	 * dereferenced directly.
	 */
	private boolean isFileLocked() {
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		return new WnmrIn().isFileLocked(id.filePath);
	}

	/**
	 * A locked file gives the tree no context menu. The check runs once, when the tab is built.
	 * The menu is otherwise emptied and refilled each time it opens, so it always matches the
	 * current selection. Add nucleus and add parameter always appear; delete, edit, change group
	 * and reset group appear only when the first selected node is a UIParameterElement.
	 */
	private void creatTableMenu() {
		if (isFileLocked()) {
			return;
		}
		final MenuManager menuManager = new MenuManager();
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				MenuManager addNucMenu = new MenuManager(
						Messages.TabItemComposite_addNucActionName);
				addNucMenu.setRemoveAllWhenShown(true);
				addNucMenu.addMenuListener(new IMenuListener() {
					public void menuAboutToShow(IMenuManager manager) {
						// Offers four entries labelled 0 to 3, each passing its index to
						// AddNucAction.
						for (int i = 0; i < 4; ++i) {
							addNucMenu.add(new AddNucAction(i));
						}
					}
				});
				menuManager.add(addNucMenu);
				menuManager.add(new Action(
						Messages.TabItemComposite_addParamActionName) {
					public void run() {
						AddParaDialog addParaDialog = new AddParaDialog(Display
								.getCurrent().getActiveShell(), paraType,
								inputParaSet);
						addParaDialog.open();
					}
				});
				StructuredSelection selection = (StructuredSelection) tViewer
						.getSelection();
				if (!selection.isEmpty()) {
					Object node = selection.getFirstElement();
					if (node != null && node instanceof UIParameterElement) {
						menuManager
								.add(new Action(
										Messages.TabItemComposite_deleteParamActionName) {
									@Override
									public void run() {
										MessageDialog dialog = new MessageDialog(
												tViewer.getTree().getShell(),
												Messages.TabItemComposite_deleteParamActionNameconfirmDeleteParamDialog_title,
												null,
												Messages.TabItemComposite_deleteParamActionNameconfirmDeleteParamDialog_message,
												MessageDialog.QUESTION,
												new String[] {
														IDialogConstants.OK_LABEL,
														IDialogConstants.CANCEL_LABEL },
												0);
										// Deletes only after OK, and refuses names that
										// WorkspaceManager lists as necessary for the current
										// dimension, logging a message instead.
										if (dialog.open() == MessageDialog.OK) {
											UIParameterElement selectedElem = (UIParameterElement) node;
											Parameter selectedParam = selectedElem
													.getParameter();
											if (selectedParam == null) {
												return;
											}
											try {
												String name = selectedParam
														.getName();
												WorkSpace activeWks = NmrDataCenter
														.getInstance()
														.getActiveWorkSpace();
												// necessary parameter can't be
												// deleted.
												ParameterSet acquActiveParaSet = activeWks
														.getParameterSet(
																ParaStatus.ACTIVE,
																ParaType.ACQU);
												// The dimension is always read from the active ACQU
												// set, so the PROC tab checks against the same
												// dimension.
												String dimension = acquActiveParaSet
														.getParameter(
																"dimension")
														.getStringValue();
												List<String> necessaryParas = WorkspaceManager
														.getInstance()
														.getNecessaryParas(
																dimension);
												if (necessaryParas
														.contains(name)) {
													NmrDPLog.doubleProInfo(NLS.bind(
															Messages.TabItemComposite_necessaryPara,
															name));
													return;
												}
												// Removes the name from both the ACTIVE and STATUS
												// sets of this tab's type, then rebuilds the model
												// from inputParaSet so the deleted row disappears.
												activeWks
														.getParameterSet(
																ParaStatus.ACTIVE,
																paraType)
														.removeParameter(name);
												activeWks
														.getParameterSet(
																ParaStatus.STATUS,
																paraType)
														.removeParameter(name);
												inputParaGroup = ParameterPageUtil
														.getTreeModel(
																paraStatus,
																paraType,
																inputParaSet);
												refreshUI();
												selectedParam = null;
											} catch (Exception e) {
												NmrDPLog.doubleProError(Messages.TabItemComposite_DeleteFailed);
											}
										}
									}
								});
						menuManager.add(new Action(
								Messages.TabItemComposite_editParamActionName) {
							@Override
							public void run() {
								// Reads the selection again when run rather than using the node
								// captured when the menu was built.
								StructuredSelection selections = (StructuredSelection) tViewer
										.getSelection();
								Object object = selections.getFirstElement();
								if (object instanceof UIParameterElement) {
									UIParameterElement selectPara = (UIParameterElement) object;
									EditParaDialog editParaDialog = new EditParaDialog(
											tViewer.getTree().getShell(),
											selectPara.getParameter());
									// A cancelled dialog or a null result
									// changes nothing.
									if (editParaDialog.open() == Window.OK) {
										Parameter newPara = editParaDialog
												.getParameter();
										if (newPara == null) {
											return;
										}
										// The edited parameter is written first. The same-named
										// parameter in the paired set then receives its
										// attributes, rules and trigger. The paired set's name
										// differs by a trailing "s": "paras" pairs with "para",
										// and "para" with "paras".
										saveParameter(newPara);
										String currParaSetName = inputParaSet
												.getName();
										String anotherParaSetName = "";
										if (currParaSetName.endsWith("s")) {
											anotherParaSetName = currParaSetName
													.substring(
															0,
															currParaSetName
																	.length() - 1);
										} else {
											anotherParaSetName = currParaSetName
													+ "s";
										}
										WorkSpace currWs = NmrDataCenter
												.getInstance()
												.getActiveWorkSpace();
										if (currWs == null) {
											NmrDPLog.proLogger()
													.error(Messages.noActiveWks);
											return;
										}
										ParameterSet anotherParaSet = currWs
												.getParameterSet(anotherParaSetName);
										Parameter anotherPara = anotherParaSet
												.getParameter(newPara.getName());
										// Only the attributes, rules and trigger are mirrored; the
										// paired parameter's value is left as it was, and it is
										// written separately through saveParameter.
										if (anotherPara != null) {
											anotherPara
													.setAttributes(new LinkedHashMap<String, String>(
															newPara.getAttributes()));
											anotherPara
													.setRules(newPara.getRules());
											anotherPara
													.setTrigger(newPara
															.getTrigger());
											saveParameter(anotherPara);
										}
										refreshUI();
									}
								}
							}
						});
						menuManager
								.add(new Action(
										Messages.TabItemComposite_changeGroupActionName) {
									// Picks the UI layout set for this tab's type, asks for a
									// target group, and moves every selected node (groups as well
									// as elements) into it. It then saves the layout and rebuilds
									// the tree. A missing workspace only logs an error.
									public void run() {
										WorkSpace currWs = NmrDataCenter
												.getInstance()
												.getActiveWorkSpace();
										if (currWs == null) {
											NmrDPLog.doubleProError(Messages.TabItemComposite_changeGroupFailed);
											return;
										}
										String uiParaSetName = "acquparas_ui";
										if (paraType == ParaType.PROC) {
											uiParaSetName = "procparas_ui";
										}
										NmrDataSet uiParaSet = (NmrDataSet) currWs
												.getNmrData(uiParaSetName);
										GroupSelectionDialog dialog = new GroupSelectionDialog(
												Display.getCurrent()
														.getActiveShell(),
												uiParaSet);
										if (dialog.open() == Window.OK) {
											StructuredSelection selections = (StructuredSelection) tViewer
													.getSelection();
											Object[] selectObjects = selections
													.toArray();
											String distGroupName = dialog
													.getSelectResult();
											for (Object selectObj : selectObjects) {
												String selectObjName = ((UIParameterAbstract) selectObj)
														.getName();
												changeSelectObj(selectObjName,
														distGroupName,
														uiParaSet);
											}
											ParameterPageUtil.saveUIParams(
													currWs, uiParaSet);
											inputParaGroup = ParameterPageUtil
													.getTreeModel(paraStatus,
															paraType,
															inputParaSet);
											refreshUI();
										}
									}

									// The target is the first NmrDataSet named distGroupName at
									// any depth; without one, an error is logged and nothing
									// moves. The moved entry is the first Parameter found under
									// the selected name. If the layout has no such Parameter, a
									// new empty ParameterString with an empty description and a
									// "text" widget type is added to the target instead.
									private void changeSelectObj(
											String selectObjName,
											String distGroupName,
											NmrDataSet uiParaSet) {
										NmrDataSet distGroup = null;
										List<NmrData> distGroups = uiParaSet
												.getNmrDataAllLevel(distGroupName);
										for (NmrData nmrData : distGroups) {
											if (nmrData instanceof NmrDataSet) {
												distGroup = (NmrDataSet) nmrData;
												break;
											}
										}
										if (distGroup == null) {
											NmrDPLog.doubleProError(Messages.TabItemComposite_changeGroupFailed1);
											return;
										}
										List<NmrData> datas = uiParaSet
												.getNmrDataAllLevel(selectObjName);
										if (datas != null && datas.size() > 0) {
											NmrData selectNmrData = null;
											for (NmrData data : datas) {
												if (data instanceof Parameter) {
													selectNmrData = data;
													break;
												}
											}
											if (selectNmrData == null) {
												LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
												attributes
														.put(UIParaAttributes.DESCRIPTION
																.toString(), "");
												attributes
														.put(UIParaAttributes.WIDGETTYPE
																.toString(),
																"text");
												distGroup
														.addNmrData(new ParameterString(
																selectObjName,
																"", attributes,
																null, null));
												return;
											}
											NmrDataSet selectNmrDataParent = (NmrDataSet) selectNmrData
													.getParent();
											// Parents are compared by name only, so an entry
											// already under any group with the target's name is
											// left where it is.
											if (!selectNmrDataParent.getName()
													.equals(distGroupName)) {
												selectNmrDataParent
														.removeNmrData(selectNmrData);
												distGroup
														.addNmrData(selectNmrData);
											}
										} else {
											LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
											attributes
													.put(UIParaAttributes.DESCRIPTION
															.toString(), "");
											attributes
													.put(UIParaAttributes.WIDGETTYPE
															.toString(), "text");
											distGroup
													.addNmrData(new ParameterString(
															selectObjName, "",
															attributes, null,
															null));
										}

									}
								});
						menuManager
								.add(new Action(
										Messages.TabItemComposite_resetGroup) {
									// Drops the workspace's UI layout set for this tab's type and
									// adds the configured set from
									// ParameterPageUtil.getUIConfigParaSet, discarding earlier
									// group moves, then rebuilds the tree.
									public void run() {
										WorkSpace currWs = NmrDataCenter
												.getInstance()
												.getActiveWorkSpace();
										if (currWs == null) {
											NmrDPLog.doubleProError(Messages.TabItemComposite_changeGroupFailed);
											return;
										}
										String uiParaSetName = "acquparas_ui";
										if (paraType == ParaType.PROC) {
											uiParaSetName = "procparas_ui";
										}
										currWs.removeNmrData(uiParaSetName);

										NmrDataSet uiParaSet_config = ParameterPageUtil
												.getUIConfigParaSet(paraType);
										currWs.addNmrData(uiParaSet_config);
										inputParaGroup = ParameterPageUtil
												.getTreeModel(paraStatus,
														paraType, inputParaSet);
										refreshUI();
									}
								});
					}
				}
			}

		});
		Menu menu = menuManager.createContextMenu(tViewer.getTree().getShell());
		tViewer.getTree().setMenu(menu);

	}

	/**
	 * Column weights 2:3:4 split the width, so a 900-pixel tree gives widths of 200, 300 and 400.
	 * Only the value column gets a TreeViewerColumn with editing support; its text comes from
	 * column index 1 of the viewer's ParamsTLProvider.
	 */
	private void createColumns(TreeColumnLayout layout) {
		Tree tree = tViewer.getTree();
		TreeColumn keyColumn = new TreeColumn(tree, SWT.NONE);
		keyColumn.setText(Messages.TabItemComposite_groupnameCol);
		layout.setColumnData(keyColumn, new ColumnWeightData(2));

		TreeColumn valueColumn = new TreeColumn(tree, SWT.NONE);
		valueColumn.setText(Messages.TabItemComposite_valueCol);
		layout.setColumnData(valueColumn, new ColumnWeightData(3));
		valueTVC = new TreeViewerColumn(tViewer, valueColumn);
		valueTVC.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((ParamsTLProvider) tViewer.getLabelProvider())
						.getColumnText(element, 1);
			}
		});
		pes = new ParamsValueEditingSupport(tViewer);
		valueTVC.setEditingSupport(pes);

		TreeColumn descriptionColumn = new TreeColumn(tree, SWT.NONE);
		descriptionColumn.setText(Messages.TabItemComposite_descriptionCol);
		layout.setColumnData(descriptionColumn, new ColumnWeightData(4));

	}

	/**
	 * Builds the filter label and text box; each change to the text passes the trimmed string to
	 * handleFilter.
	 */
	private void createFileterText(Composite parent) {
		Composite comp = new Composite(parent, 65536);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		comp.setLayout(new GridLayout(2, false));

		Label filterlab = new Label(comp, SWT.NONE);
		filterlab.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		filterlab.setText(Messages.TabItemComposite_filterLabel);
		filterText = new Text(comp, SWT.BORDER);
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		filterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String filterStr = filterText.getText().trim();
				handleFilter(filterStr);
			}
		});
	}

	/**
	 * Each call reinstalls the single filter with the new text and expands all rows, so matches
	 * inside collapsed groups become visible.
	 */
	private void handleFilter(String filterStr) {
		filter.setFilterText(filterStr);
		ViewerFilter[] filters = new ViewerFilter[] { filter };
		tViewer.setFilters(filters);
		tViewer.expandAll();
	}

	public TreeViewer getViewer() {
		return tViewer;
	}

	/**
	 * Disposes the tab and filter box, then detaches the listener from the current input set and
	 * disposes the listener.
	 */
	public void dispose() {
		this.tabItem.dispose();
		this.filterText.dispose();
		paraListener.removeListenerForModel(inputParaSet);
		paraListener.dispose();
	}

	/**
	 * STATUS removes the editing support so values are read-only; any other value, null included,
	 * is treated as ACTIVE. Only UI state changes here, so callers reload through setViewerInput
	 * and refreshUI.
	 */
	public void setParaStatus(ParaStatus paraStatus) {
		Image activeImag = ResourcesBuffer.getImage(
				"com.solrotra.nmr.process.parameterpage",
				"/resource/icons/a25.png");
		Image statusImag = ResourcesBuffer.getImage(
				"com.solrotra.nmr.process.parameterpage",
				"/resource/icons/s25.png");
		if (paraStatus == ParaStatus.STATUS) {
			this.paraStatus = ParaStatus.STATUS;
			btnChangeStatus.setImage(statusImag);
			valueTVC.setEditingSupport(null);
			labelProvider.setParaStatus(ParaStatus.STATUS);
		} else {
			this.paraStatus = ParaStatus.ACTIVE;
			btnChangeStatus.setImage(activeImag);
			valueTVC.setEditingSupport(pes);
			labelProvider.setParaStatus(ParaStatus.ACTIVE);
		}
	}

	/**
	 * Forces the STATUS view and disables both buttons before the workspace check, so they stay
	 * disabled even when no workspace is found. It then loads and shows the STATUS set of this
	 * tab's type.
	 */
	public void enableParaEdit() {
		setParaStatus(ParaStatus.STATUS);
		btnChangeStatus.setEnabled(false);
		btnNewPara.setEnabled(false);

		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();

		if (ws == null) {
			NmrDPLog.proLogger().error("Cannot get workspace!");
			return;
		}

		// paraStatus is STATUS here, set by the call above.
		ParameterSet procActiveParaSet = ws.getParameterSet(paraStatus,
				paraType);
		setViewerInput(procActiveParaSet);

		refreshUI();
	}

	public ParaStatus getParaStatus() {
		return paraStatus;
	}

	public ParaType getParaType() {
		return paraType;
	}

	public ParameterSet getInputParamterSet() {
		return inputParaSet;
	}

	/**
	 * Writes the parameter into the active data file at the active tree path plus "/" plus its
	 * parent set's name. For example, tree path "/a" and parent "paras" give "/a/paras". An HDF
	 * failure is logged with the parameter name and not rethrown.
	 */
	private void saveParameter(Parameter para) {
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			NmrDPLog.proLogger().error("Get current NmrDataID failed!");
			return;
		}

		String filePath = id.filePath;
		String treePath = id.treePath + "/" + para.getParent().getName();
		WnmrOut writer = new WnmrOut();
		try {
			writer.writeParameterInNmrFile(new File(filePath), treePath, para,
					true);
		} catch (HDFException e) {
			NmrDPLog.doubleProError(NLS.bind(Messages.TabItemComposite_saveParamFailed, para.getName()));
		}
	}

	/**
	 * Menu entry labelled with its index; run passes that index to UIParaJSFunction.addNucleus.
	 */
	private class AddNucAction extends Action {
		private int id = 0;

		public AddNucAction(int id) {
			this.id = id;
			setText(Integer.toString(id));
		}

		public void run() {
			UIParaJSFunction.addNucleus(id);
		}
	}

}
