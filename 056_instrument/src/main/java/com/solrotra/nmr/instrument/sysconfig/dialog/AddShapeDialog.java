/*
 * Lets the user pick which shapes become children of a pulse tree node. The constructor builds
 * allShapeList from the node's current child names followed by new library file names for the
 * pulse type; a checkbox tree shows that list, with current children pre-checked and shaded. A
 * filter box hides rows that don't match, and checkedShapes keeps check marks across filter
 * changes because only visible rows can be read back from the tree. On OK the checked names, in
 * list order, replace the node's children: existing child nodes are reused, and new ones get three
 * default parameters and are refreshed from pw90 and plvl90.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.core.probehead.ProbeConstants;
import com.solrotra.nmr.core.probeparams.util.CompositePulseUtil;
import com.solrotra.nmr.core.probeparams.util.PulseUtil;
import com.solrotra.nmr.core.probeparams.util.ShapePulseUtil;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;

public class AddShapeDialog extends Dialog {
	private Logger log = LoggerFactory.getLogger(AddShapeDialog.class);
	private CheckboxTreeViewer systemTreeViewer;
	/**
	 * Child names of pulseTreeNode taken at construction; used to skip library files already
	 * present, to pre-check and shade rows, and to reuse the existing nodes on OK.
	 */
	private List<String> oldShapeList = null;
	/**
	 * Tree input: existing child names first, then new library names without their extension, with
	 * no repeated name.
	 */
	private List<String> allShapeList = null;
	private TreeNode pulseTreeNode = null;
	/**
	 * Used, together with plvl90, only when refreshing newly created shape nodes in okPressed;
	 * reused child nodes are not touched.
	 */
	private double pw90;
	private double plvl90;
	/**
	 * Elements checked as of the last syncCheckedShapes call; it keeps the state of rows that the
	 * filter currently hides.
	 */
	private Set<Object> checkedShapes = new HashSet<>();

	public AddShapeDialog(Shell parentShell, TreeNode pulseTreeNode, double pw90, double plvl90) {
		super(parentShell);
		setShellStyle(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | getDefaultOrientation());
		this.pw90 = pw90;
		this.plvl90 = plvl90;
		this.pulseTreeNode = pulseTreeNode;
		this.oldShapeList = pulseTreeNode.getChildrenName();

		// The list must exist before the dialog opens, because createSystemArea sets it as the
		// tree input.
		getAllShapeList(this.pulseTreeNode.getName());

	}

	// Collects the existing shapes plus the matching library files for the pulse type
	private void getAllShapeList(String pulseName) {
		allShapeList = new CopyOnWriteArrayList<>();
		if (oldShapeList != null && !oldShapeList.isEmpty()) {
			allShapeList.addAll(oldShapeList);
		}
		File shapeLibPath = SystemPathManager.getShapelibPath();
		File psLibPath = SystemPathManager.getPslibPath();
		// The suffix of the node name picks the extension and directory; for example "decoupling"
		// reads .dec files from the shape library with no group check and .pso files from the ps
		// library of group GROUP_DECOUPLING. A name with none of the four suffixes lists only the
		// existing children.
		if (pulseName.endsWith("decoupling")) {
			String fileExtension = ".dec";
			String[] fileArray = shapeLibPath.list(new ShapeFilenameFilter(fileExtension, ""));
			fileExtension = ".pso";
			String[] fileArray2 = psLibPath.list(new ShapeFilenameFilter(fileExtension, ProbeConstants.GROUP_DECOUPLING));
			// The shape library is added first, so a .pso whose base name equals a .dec name is
			// logged and dropped.
			addArrayToList(fileArray);
			addArrayToList(fileArray2);
		} else if (pulseName.endsWith("spinlock")) {
			String fileExtension = ".pso";
			String[] fileArray = psLibPath.list(new ShapeFilenameFilter(fileExtension, ProbeConstants.GROUP_SPINLOCK));
			addArrayToList(fileArray);
		} else if (pulseName.endsWith("shaped")) {
			String fileExtension = ".rf";
			String[] fileArray = shapeLibPath.list(new ShapeFilenameFilter(fileExtension, ""));
			addArrayToList(fileArray);
		} else if (pulseName.endsWith("other")) {
			String fileExtension = ".pso";
			String[] fileArray = psLibPath.list(new ShapeFilenameFilter(fileExtension, ProbeConstants.GROUP_OTHER));
			addArrayToList(fileArray);
		}
	}

	private void addArrayToList(String[] fileArray) {
		// File.list returns null when the path is not a readable directory; that case and an empty
		// array add nothing.
		if (fileArray == null || fileArray.length == 0) {
			return;
		}
		for (String fileName : fileArray) {
			// Only the last extension is cut: "a.b.pso" becomes "a.b"; a name without a dot is
			// kept whole.
			if (fileName.contains(".")) {
				fileName = fileName.substring(0, fileName.lastIndexOf("."));
			}
			// The filter already excluded existing child names, so a repeat here means two library
			// files share a base name; only the first is kept.
			if (allShapeList.contains(fileName)) {
				NMRLog.warn("There are two files with the same name: " + fileName);

			} else {
				allShapeList.add(fileName);
			}

		}

	}

	// Accepts files with the given extension that are not yet listed and whose group type matches
	private class ShapeFilenameFilter implements FilenameFilter {
		String fileExtension;
		String groupType;

		public ShapeFilenameFilter(String fileExtension, String groupType) {
			this.fileExtension = fileExtension;
			this.groupType = groupType;
		}

		@Override
		public boolean accept(File dir, String name) {
			// The extension guarantees a dot, so lastIndexOf below never returns -1.
			if (name.endsWith(fileExtension)) {
				if (oldShapeList != null && !oldShapeList.isEmpty()) {
					// Compares the base name with the current child names, so a shape already on
					// the node is not listed a second time.
					if (oldShapeList.contains(name.subSequence(0, name.lastIndexOf(".")))) {
						return false;
					}
				}
				File shapeFile = new File(dir, name);

				// A file whose parsed parameter map is null or empty is rejected, whatever its
				// group.
				Map<String, String> shapeParams = PulseUtil.getParamInfoFromXml(shapeFile.getAbsolutePath());
				if (shapeParams == null || shapeParams.isEmpty()) {
					return false;
				} else {
					// An empty groupType, as used for .dec and .rf files, skips the type check, so
					// any file with parameters passes.
					if (groupType != null && !groupType.isEmpty()) {
						// A missing or empty "type" counts as GROUP_OTHER, so untyped .pso files
						// appear only under "other" nodes.
						String typeInFile = shapeParams.get("type");
						if (typeInFile == null || typeInFile.isEmpty()) {
							typeInFile = ProbeConstants.GROUP_OTHER;
						}
						if (!groupType.equals(typeInFile)) {
							return false;
						}
					}
				}
				return true;
			}
			return false;
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		log.debug("Create dialog area");
		initializeDialogUnits(parent);
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// With vertical expansion off, the content keeps its computed height and scrolls
		// vertically, while it still stretches horizontally.
		scrolledComposite.setExpandVertical(false);
		scrolledComposite.setExpandHorizontal(true);

		Composite composite = new Composite(scrolledComposite, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));

		createSystemArea(composite);

		scrolledComposite.setContent(composite);
		// The size is computed after createSystemArea has filled the composite; setMinSize makes
		// scroll bars appear when the shell is smaller than this.
		Point point = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		composite.setSize(point);
		scrolledComposite.setMinSize(point);

		return composite;
	}

	private void createSystemArea(Composite sysComp) {
		Composite childComp = new Composite(sysComp, SWT.FULL_SELECTION);
		childComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		childComp.setLayout(new GridLayout(2, false));

		Label filterlab = new Label(childComp, SWT.NONE);
		filterlab.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));
		filterlab.setText("Filter:");

		final Text filterText = new Text(childComp, SWT.BORDER);
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Case-insensitive substring match on the shape name; a blank filter shows every row. For
		// example "WUR" keeps "wurst40".
		final ViewerFilter filter = new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				String filterStr = filterText.getText().trim();
				if (filterStr.isEmpty()) {
					return true;
				}
				if (element.toString().toLowerCase().contains(filterStr.toLowerCase())) {
					return true;
				}
				return false;
			}
		};

		filterText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// The current marks must be saved first: addFilter refreshes the viewer, and the
				// check state provider then reapplies its own marks, so the saved set is pushed
				// back afterwards.
				syncCheckedShapes();
				systemTreeViewer.addFilter(filter);
				systemTreeViewer.setCheckedElements(checkedShapes.toArray());
			}
		});

		// ====== Select all /Deselect all ===================
		Composite btnComp = new Composite(sysComp, SWT.NONE);
		btnComp.setLayout(new GridLayout(2, false));
		btnComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Button selectAllButton = new Button(btnComp, SWT.NONE);
		selectAllButton.setText("Select All");
		selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		selectAllButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only items present in the tree change, so rows hidden by the filter keep their
				// state in checkedShapes.
				systemTreeViewer.setAllChecked(true);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		Button delSelectAllButton = new Button(btnComp, SWT.NONE);
		delSelectAllButton.setText("Deselect All");
		delSelectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		delSelectAllButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				systemTreeViewer.setAllChecked(false);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		systemTreeViewer = createParaTree(sysComp);
		// The list itself is the input; the content provider turns each name into a top-level row.
		systemTreeViewer.setInput(allShapeList);

	}

	private CheckboxTreeViewer createParaTree(Composite parent) {
		log.debug("Create tree viewer");
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		TreeColumnLayout layout = new TreeColumnLayout();
		composite.setLayout(layout);
		composite.setLayoutData(gridData);

		CheckboxTreeViewer treeViewer = new CheckboxTreeViewer(composite, SWT.FULL_SELECTION | SWT.BORDER);
		TreeColumn nameColumn = new TreeColumn(treeViewer.getTree(), SWT.NONE);
		nameColumn.setText("name");
		// The single column takes all the width through its weight.
		layout.setColumnData(nameColumn, new ColumnWeightData(2));

		treeViewer.setContentProvider(getTreeContentProvider());
		treeViewer.setLabelProvider(getTreeLabelProvider());
		treeViewer.setCheckStateProvider(getCheckStateProvider());
		treeViewer.getTree().setLinesVisible(true);
		treeViewer.getTree().setHeaderVisible(true);

		return treeViewer;
	}

	private void syncCheckedShapes() {
		// Only top-level items that are currently visible are read; hidden elements keep their
		// earlier entry in the set.
		for (TreeItem item : systemTreeViewer.getTree().getItems()) {
			if (item.getChecked()) {
				checkedShapes.add(item.getData());
			} else {
				checkedShapes.remove(item.getData());
			}
		}
	}

	@Override
	protected void okPressed() {
		syncCheckedShapes();
		// Walking allShapeList keeps the list order: list [a, b, c] with checked {c, a} gives [a,
		// c].
		Object[] checkedElements = allShapeList.stream().filter(checkedShapes::contains).toArray();
		if (checkedElements.length == 0) {
			// With nothing checked, every child of the node is removed.
			pulseTreeNode.removeAllChild();
		} else {
			List<TreeNode> newTreeNodeList = new CopyOnWriteArrayList<>();
			for (Object element : checkedElements) {
				String shapeName = element.toString();
				TreeNode newShapeNode = null;
				// An existing shape keeps its current node and parameter values; only new shapes
				// are built and refreshed.
				if (oldShapeList != null && oldShapeList.contains(shapeName)) {
					newShapeNode = pulseTreeNode.getChildren(shapeName);
				} else {
					newShapeNode = createItemTreeNode(shapeName, pulseTreeNode);
					// This switch needs an exact name; for any other name the new node keeps only
					// what createItemTreeNode set.
					switch (pulseTreeNode.getName()) {
					case "decoupling":
						CompositePulseUtil.refreshOneShapeNode(pw90, plvl90, newShapeNode);
						break;
					case "other":
						CompositePulseUtil.refreshOneShapeNode(pw90, plvl90, newShapeNode);
						break;
					case "shaped":
						ShapePulseUtil.refreshOneShapeNode2(pw90, plvl90, newShapeNode);
						break;
					case "spinlock":
						CompositePulseUtil.refreshOneShapeNode(pw90, plvl90, newShapeNode);
						break;
					default:
						break;
					}
				}
				newTreeNodeList.add(newShapeNode);
			}
			// The whole child list is replaced, so existing children that were unchecked are
			// dropped.
			pulseTreeNode.setChildren(newTreeNodeList);
		}

		// Closes the dialog with the OK return code after the node has been updated.
		super.okPressed();
	}

	private TreeNode createItemTreeNode(String shapeName, TreeNode parent) {
		// Builds a shape node with three "param" children: the first in microseconds (value 80,
		// range 0.01 to 2500000), the second in dB (33, -63 to 63) and "excitwidth" in Hz (1000,
		// 0.01 to 2500000), the first two named by pulse type. For other names the params get no
		// attributes.
		TreeNode newShapeNode = new TreeNode(shapeName, pulseTreeNode);
		TreeNode paramNode1 = new TreeNode("param", newShapeNode);
		TreeNode paramNode2 = new TreeNode("param", newShapeNode);
		TreeNode paramNode3 = new TreeNode("param", newShapeNode);
		switch (pulseTreeNode.getName()) {
		case "decoupling":
			paramNode1.setAttribute("name", "decpw");
			paramNode1.setAttribute("type", "real");
			paramNode1.setAttribute("value", "80");
			paramNode1.setAttribute("min", "0.01");
			paramNode1.setAttribute("max", "2500000");
			paramNode1.setAttribute("description", "[us]");
			paramNode2.setAttribute("name", "decplvl");
			paramNode2.setAttribute("type", "real");
			paramNode2.setAttribute("value", "33");
			paramNode2.setAttribute("min", "-63");
			paramNode2.setAttribute("max", "63");
			paramNode2.setAttribute("description", "[dB]");
			paramNode3.setAttribute("name", "excitwidth");
			paramNode3.setAttribute("type", "real");
			paramNode3.setAttribute("value", "1000");
			paramNode3.setAttribute("min", "0.01");
			paramNode3.setAttribute("max", "2500000");
			paramNode3.setAttribute("description", "[Hz]");
			break;
		case "other":
			paramNode1.setAttribute("name", "pw");
			paramNode1.setAttribute("type", "real");
			paramNode1.setAttribute("value", "80");
			paramNode1.setAttribute("min", "0.01");
			paramNode1.setAttribute("max", "2500000");
			paramNode1.setAttribute("description", "[us]");
			paramNode2.setAttribute("name", "plvl");
			paramNode2.setAttribute("type", "real");
			paramNode2.setAttribute("value", "33");
			paramNode2.setAttribute("min", "-63");
			paramNode2.setAttribute("max", "63");
			paramNode2.setAttribute("description", "[dB]");
			paramNode3.setAttribute("name", "excitwidth");
			paramNode3.setAttribute("type", "real");
			paramNode3.setAttribute("value", "1000");
			paramNode3.setAttribute("min", "0.01");
			paramNode3.setAttribute("max", "2500000");
			paramNode3.setAttribute("description", "[Hz]");
			break;
		case "shaped":
			paramNode1.setAttribute("name", "shapedpw");
			paramNode1.setAttribute("type", "real");
			paramNode1.setAttribute("value", "80");
			paramNode1.setAttribute("min", "0.01");
			paramNode1.setAttribute("max", "2500000");
			paramNode1.setAttribute("description", "[us]");
			paramNode2.setAttribute("name", "shapedplvl");
			paramNode2.setAttribute("type", "real");
			paramNode2.setAttribute("value", "33");
			paramNode2.setAttribute("min", "-63");
			paramNode2.setAttribute("max", "63");
			paramNode2.setAttribute("description", "[dB]");
			paramNode3.setAttribute("name", "excitwidth");
			paramNode3.setAttribute("type", "real");
			paramNode3.setAttribute("value", "1000");
			paramNode3.setAttribute("min", "0.01");
			paramNode3.setAttribute("max", "2500000");
			paramNode3.setAttribute("description", "[Hz]");
			break;
		case "spinlock":
			paramNode1.setAttribute("name", "spinlockpw");
			paramNode1.setAttribute("type", "real");
			paramNode1.setAttribute("value", "80");
			paramNode1.setAttribute("min", "0.01");
			paramNode1.setAttribute("max", "2500000");
			paramNode1.setAttribute("description", "[us]");
			paramNode2.setAttribute("name", "spinlockplvl");
			paramNode2.setAttribute("type", "real");
			paramNode2.setAttribute("value", "33");
			paramNode2.setAttribute("min", "-63");
			paramNode2.setAttribute("max", "63");
			paramNode2.setAttribute("description", "[dB]");
			paramNode3.setAttribute("name", "excitwidth");
			paramNode3.setAttribute("type", "real");
			paramNode3.setAttribute("value", "1000");
			paramNode3.setAttribute("min", "0.01");
			paramNode3.setAttribute("max", "2500000");
			paramNode3.setAttribute("description", "[Hz]");
			break;
		default:
			break;
		}

		return newShapeNode;
	}

	/**
	 * Configures given shell.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(pulseTreeNode.getName());
	}

	private ITableLabelProvider getTreeLabelProvider() {
		class ParamsTLProvider implements ITableLabelProvider, ITableColorProvider {
			@Override
			public void removeListener(ILabelProviderListener listener) {
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void dispose() {
			}

			@Override
			public void addListener(ILabelProviderListener listener) {
			}

			@Override
			public String getColumnText(Object element, int columnIndex) {
				return element.toString();
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			@Override
			public Color getBackground(Object element, int columnIndex) {
				// Rows of shapes already on the node get a light gray background; new library
				// shapes use the default.
				Color unEditedColor = ResourcesBuffer.getColor(243, 241, 241);
				if (oldShapeList != null && oldShapeList.contains(element.toString())) {
					return unEditedColor;
				}

				return null;
			}

			@Override
			public Color getForeground(Object element, int columnIndex) {
				return null;
			}
		}

		return new ParamsTLProvider();
	}

	private ITreeContentProvider getTreeContentProvider() {
		return new ITreeContentProvider() {

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public boolean hasChildren(Object element) {
				// Only the input list has children; the name strings are leaves, so the tree is
				// flat.
				if (element instanceof List) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public Object[] getElements(Object inputElement) {
				return getChildren(inputElement);
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				if (parentElement instanceof List<?>) {
					return ((List) parentElement).toArray();
				}
				return null;
			}
		};
	}

	private ICheckStateProvider getCheckStateProvider() {
		return new ICheckStateProvider() {

			@Override
			public boolean isGrayed(Object element) {
				return false;
			}

			@Override
			public boolean isChecked(Object element) {
				// Used on every refresh: a row is checked exactly when its name is an existing
				// child.
				if (oldShapeList != null && !oldShapeList.isEmpty()) {
					if (oldShapeList.contains(element.toString())) {
						return true;
					} else {
						return false;
					}

				} else {
					return false;
				}
			}
		};
	}

}
