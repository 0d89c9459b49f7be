/*
 * Lets the user choose which nuclei appear as children of a given tree node, from a checkbox list
 * of every nucleus the system reports, with F19 split into three variants. A set of checked names
 * starts as the node's current children and holds the check state. The check-state provider reads
 * this set, while the check listener and the select and deselect buttons write to it. A text
 * filter narrows the visible list by case-insensitive substring, and H1 cannot be unchecked. On OK
 * the node's children are rebuilt from the checked names, reusing existing child nodes and cloning
 * the first child for new ones.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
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
import org.slf4j.Logger;

public class AddNucDialog extends Dialog {
	private Logger			log				= LoggerFactory.getLogger(AddNucDialog.class);
	private CheckboxTreeViewer systemTreeViewer;
	private List<String> oldNucList = null;
	private List<String> allNucList = null;
	private TreeNode nucTreeNode = null;
	/**
	 * Kept apart from the viewer so check state persists for names the filter hides and is read
	 * back by the check-state provider and okPressed.
	 */
	private Set<String> checkedNucSet = new HashSet<String>();
	
	public AddNucDialog(Shell parentShell, TreeNode nucTreeNode) {
		super(parentShell);
		this.setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.MAX | SWT.CLOSE | SWT.TITLE | SWT.RESIZE
				| getDefaultOrientation());
		
		this.nucTreeNode = nucTreeNode;
		// The node's children are read here in the constructor, so the node must be complete
		// before the dialog is created.
		this.oldNucList = nucTreeNode.getChildrenName();
		this.checkedNucSet.addAll(oldNucList);
		this.allNucList = getAllNucList();
	}
	
	private List<String> getAllNucList() {
		// Keeps the system order and replaces F19 in place: e.g. H1, F19, C13 becomes H1, F19_HB,
		// F19_BB, F19_BB2, C13.
		List<String> outList = new CopyOnWriteArrayList<String>();
		String[] allNucArray = NMRUtil.getNucFromSystem();
		
		for (String name : allNucArray) {
			if(name.equals("F19")) {
				outList.add("F19_HB");
				outList.add("F19_BB");
				outList.add("F19_BB2");
			} else {
				outList.add(name);
			}
		}
		
		return outList;
	}

	

	@Override
	protected Control createDialogArea(Composite parent) {
		log.debug("Create dialog area");
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));

		createSystemArea(composite);

		return composite;
	}
	
	private void createSystemArea(Composite sysComp){
		
		Composite childComp = new Composite(sysComp, SWT.APPLICATION_MODAL);
		childComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		childComp.setLayout(new GridLayout(2, false));
		
		Label filterlab = new Label(childComp,SWT.NONE);
		filterlab.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));
		filterlab.setText("Filter:");
		
		final Text filterText = new Text(childComp,SWT.BORDER);
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final ViewerFilter filter=new ViewerFilter(){
			@Override
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				
				 // Reads the text each time the viewer filters, so the current box contents apply;
				 // e.g. "f19" keeps F19_HB, F19_BB and F19_BB2, and blank text shows everything.
				 String filterStr=filterText.getText().trim();
				 if(filterStr.isEmpty()){
					 return true;
				 }
				 if(element.toString().toLowerCase().contains(filterStr.toLowerCase())){
					 return true;
				 }
				return false;
			}
			
		};
		filterText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				 // Adding the filter makes the viewer refilter using the text as it now stands.
				 systemTreeViewer.addFilter(filter);
			}
		});
		
		Composite btnComp = new Composite(sysComp, SWT.NONE);
		btnComp.setLayout(new GridLayout(2, false));
		btnComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Button selectAllButton = new Button(btnComp,SWT.NONE);
		selectAllButton.setText("Select All");
		selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		selectAllButton.addSelectionListener(new SelectionListener(){
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checks the items, then copies every checked element into the set so the provider
				// and okPressed see them.
				systemTreeViewer.setAllChecked(true);
				for (Object element : systemTreeViewer.getCheckedElements()) {
					checkedNucSet.add(element.toString());
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
			
		});
		
		Button delSelectAllButton = new Button(btnComp,SWT.NONE);
		delSelectAllButton.setText("Deselect All");
		delSelectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		delSelectAllButton.addSelectionListener(new SelectionListener(){
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes every checked name except H1 from the set before unchecking; the refresh
				// then asks the check-state provider again, which rechecks H1 because it is still
				// in the set.
				for (Object element : systemTreeViewer.getCheckedElements()) {
					if(!element.toString().equals("H1")) {
						checkedNucSet.remove(element.toString());
					}
				}
				systemTreeViewer.setAllChecked(false);
				systemTreeViewer.refresh();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		systemTreeViewer = createNucTree(sysComp,new Point(400,500));
		
		systemTreeViewer.setInput(allNucList);
		systemTreeViewer.refresh();
		
	}
	
	private CheckboxTreeViewer createNucTree(Composite parent, Point point) {
		log.debug("Create tree viewer");
		Composite composite = new Composite(parent, SWT.NONE);
		// Width and height hints come from the point, 400 by 500 as passed by createSystemArea.
		GridData gridData = new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1);
		gridData.heightHint = point.y;
		gridData.widthHint = point.x;
		TreeColumnLayout layout = new TreeColumnLayout();
		composite.setLayout(layout);
		
		composite.setLayoutData(gridData);
		
		final CheckboxTreeViewer treeViewer = new CheckboxTreeViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		
		TreeColumn nameColumn = new TreeColumn(treeViewer.getTree(), SWT.NONE);
		nameColumn.setText("name");
		// The single column fills the tree width through TreeColumnLayout.
		layout.setColumnData(nameColumn, new ColumnWeightData(2));
		treeViewer.setContentProvider(getTreeContentProvider());
		treeViewer.setLabelProvider(getTreeLabelProvider());
		
		treeViewer.setCheckStateProvider(getCheckStateProvider());
		treeViewer.addCheckStateListener(new ICheckStateListener() {
			
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object element = event.getElement();
				// H1 always stays checked
				if(element.toString().equals("H1")){
					treeViewer.setChecked(element, true);
				}
				// Reads the viewer state after the H1 correction, so H1 is added back while other
				// names follow the user's click.
				if(treeViewer.getChecked(element)) {
					checkedNucSet.add(element.toString());
				} else {
					checkedNucSet.remove(element.toString());
				}
				
			}
		});
		
		treeViewer.getTree().setLinesVisible(true);
		treeViewer.getTree().setHeaderVisible(true);
		return treeViewer;
	}
	
	@Override
	protected void okPressed() {
		List<Object> checkedList = new ArrayList<Object>();
		// Walks allNucList rather than the set, so the new children follow the system order
		// instead of HashSet order.
		for (String nucName : allNucList) {
			if(checkedNucSet.contains(nucName)) {
				checkedList.add(nucName);
			}
		}
		Object[] checkedElements = checkedList.toArray();
		// With nothing checked, a warning is shown and the dialog stays open, leaving the node
		// unchanged.
		if(checkedElements.length == 0) {
			MessageDialog.openWarning(null, "Warning", "None of the elements are checked!");
			return;
		}
		
		List<TreeNode> newTreeNodeList = new CopyOnWriteArrayList<TreeNode>();
		for (Object name : checkedElements) {
			String nucName = name.toString();
			TreeNode newNucNode = null;
			
			// Existing nuclei keep their original node, including everything beneath it.
			if(oldNucList.contains(nucName)) {
				newNucNode = nucTreeNode.getChildren(nucName);
			} else {
				// A new nucleus copies the first existing child as a template and takes the new
				// name, so the node must already have at least one child.
				newNucNode = nucTreeNode.getChildren().get(0).deepClone();
				newNucNode.setName(nucName);
			}
			
			newTreeNodeList.add(newNucNode);
		}
		
		// Replaces all children. Unchecked existing nuclei are dropped, and the order follows
		// the tree.
		nucTreeNode.setChildren(newTreeNodeList);
		
		super.okPressed();
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Titles the dialog with the edited node's name.
		newShell.setText(nucTreeNode.getName());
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
				// Light grey marks nuclei that were children when the dialog opened; newly
				// available ones use the default background.
				Color unEditedColor = ResourcesBuffer.getColor(243, 241, 241);
				if(oldNucList.contains(element.toString())) {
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
				// Only the input list has children, so every nucleus name is a leaf and the tree
				// shows a flat list.
				if(element instanceof List<?>) {
					return true;
				}
				
				return false;
			}
			
			@Override
			public Object getParent(Object element) {
				return null;
			}
			
			@Override
			public Object[] getElements(Object inputElement) {
				// The input list itself supplies the top-level elements.
				return getChildren(inputElement);
			}
			
			@Override
			public Object[] getChildren(Object parentElement) {
				if(parentElement instanceof List<?>) {
					return ((List<?>) parentElement).toArray();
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
				// Check state: starts as the existing nuclei and follows the user's changes.
				return checkedNucSet.contains(element.toString());
			}
		};
	}
}
