/*
 * Shows a checkable tree of permission groups and permissions so the caller can choose which
 * permission ids a role is granted. The constructor splits the comma-separated id string into
 * allowPermisIdList, initTree builds the Item model from UserUtils and pre-checks allowed entries,
 * and checkObject keeps each parent checked, grayed or clear according to its children. The
 * check-state listener keeps allowPermisIdList in step with clicks, and okPressed validates it and
 * joins it back into allowPermis, which getAllowPermis returns after the dialog closes.
 */
package com.solrotra.nmr.usermanage.permission;

import com.solrotra.nmr.database.H2.bean.login.PermissionGroup;
import com.solrotra.nmr.database.H2.bean.login.Permissions;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class SelectRolePermisDialog extends Dialog {
	private CheckboxTreeViewer treeViewer;
	private Tree tree;
	/**
	 * Maps a permission name, which is also its tree label, to its id, so labels found in the tree
	 * can be turned back into ids.
	 */
	private Map<String, String> permisMap = new LinkedHashMap<>();
	/**
	 * Parallel lists of every permission name and id, in the map's iteration order, filled by
	 * getPermis.
	 */
	private List<String> allPermisNameList = new LinkedList<>();
	private List<String> allPermisIdList = new LinkedList<>();
	private String allowPermis = "";
	/**
	 * Working selection of permission ids, edited by the listeners and joined into allowPermis on
	 * OK.
	 */
	private List<String> allowPermisIdList = new LinkedList<>();
	private String currRoleName = "";

	/**
	 * permisMap must be assigned before getPermis runs, because getPermis reads it; an empty
	 * allowPermis leaves the selection empty, while "3,7" gives ["3", "7"].
	 */
	public SelectRolePermisDialog(Shell parentShell, String allowPermis, Map<String, String> permisMap, String currRoleName) {
		super(parentShell);
		this.allowPermis = allowPermis;
		this.permisMap = permisMap;
		this.allPermisNameList = getPermis();
		if(!allowPermis.isEmpty()) {
			this.allowPermisIdList = Arrays.stream(allowPermis.split(",")).collect(Collectors.toList());
		}		
		this.currRoleName = currRoleName;
	}

	@Override
	protected Control createContents(Composite parent) {
		parent.getShell().setText("Select Permissions");

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));

		treeViewer = new CheckboxTreeViewer(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.CHECK | SWT.MULTI);
		treeViewer.setLabelProvider(new TreeLabelProvider());
		treeViewer.setContentProvider(new TreeContentProvider());

		tree = treeViewer.getTree();
		GridData gd_tree = new GridData(SWT.LEFT, SWT.CENTER, false, false,
				1, 1);
		gd_tree.widthHint = 500;
		gd_tree.heightHint = 580;
		tree.setLayoutData(gd_tree);

		// When a node is expanded, each child whose label is a permission with an allowed id is
		// checked, and checkObject then refreshes the parent's checked or grayed state.
		tree.addListener(SWT.Expand, new Listener() {
			public void handleEvent(Event event) {
				TreeItem root = (TreeItem) event.item;
				TreeItem[] items = root.getItems();
				for (TreeItem item : items) {
					String itemName = item.getText();
					if(allPermisNameList.contains(itemName) && allowPermisIdList.contains(permisMap.get(itemName))) {
						item.setChecked(true);
					}
					checkObject(item);
				}
			}
		});

		Composite composite_1 = new Composite(composite, SWT.NONE);
		composite_1.setLayout(new FillLayout(SWT.HORIZONTAL));

		treeViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				CheckboxTreeViewer checkboxTreeViewer = (CheckboxTreeViewer) event.getSource();
				boolean checked = event.getChecked();
				// The subtree is set first so that checkObject counts the children's final states
				// when it recomputes the ancestors.
				checkboxTreeViewer.setSubtreeChecked(event.getElement(), checked);
				TreeItem ti = (TreeItem) checkboxTreeViewer.testFindItem(event.getElement());
				tree.setSelection(ti);
				ti.setChecked(checked);
				checkObject(ti);
				
				TreeItem parentTree = ti.getParentItem();
				if(parentTree != null) {
					String itemName = ti.getText();
					// A group label is not a permission name, so one id cannot simply be added or
					// removed and the whole list is recollected instead.
					if(!allPermisNameList.contains(itemName)) {
						// a group node was toggled: rebuild the selection from the whole tree
						String roleName = parentTree.getText();
						TreeItem[] treeList = parentTree.getItems();
						// Climbs until it reaches a node labelled "Permissions" or labelled with a
						// permission name, then recollects from that node's children.
						while(!roleName.equals("Permissions") && !allPermisNameList.contains(roleName)) {
							parentTree = parentTree.getParentItem();
							roleName = parentTree.getText();
							treeList = parentTree.getItems();
						}
						
						allowPermisIdList.clear();
						getSelectedPermis(treeList);
						return;
					}
					
					// A permission leaf changes exactly one id.
					if(checked) {
						allowPermisIdList.add(permisMap.get(itemName));
					} else {
						allowPermisIdList.remove(permisMap.get(itemName));
					}
				} else {
					// The root was toggled, so the selection becomes every known id or none; a
					// copy is taken so later edits leave allPermisIdList unchanged.
					if(checked) {
						allowPermisIdList = new LinkedList<>(allPermisIdList);
					} else {
						allowPermisIdList.clear();
					}
				}
			}
		});

		initTree();
		return super.createContents(parent);
	}
	
	/**
	 * Recurses down to the leaves and appends the id of each checked leaf whose label is a known
	 * permission; callers clear allowPermisIdList first.
	 */
	protected void getSelectedPermis(TreeItem[] treeList) {
		for(TreeItem treeItem : treeList) {
			if(treeItem.getItems().length <= 0) {
				if(treeItem.getChecked() && allPermisNameList.contains(treeItem.getText())) {
					allowPermisIdList.add(permisMap.get(treeItem.getText()));
				}
			} else {
				TreeItem[] treePermisList = treeItem.getItems();
				getSelectedPermis(treePermisList);
			}
		}	
	}

	/**
	 * Sets the parent's tri-state from its children, then recurses up to the root. For example,
	 * with 3 children and 1 fully checked, the parent becomes checked and grayed; with 0 it is
	 * cleared, and with 3 it is checked and not grayed.
	 */
	private void checkObject(TreeItem ti) {
		TreeItem parent = ti.getParentItem();
		if (parent == null) {
			return;
		}
		TreeItem[] items = parent.getItems();
		int checkItems = 0;
		for (TreeItem treeItem : items) {
			// A grayed child is not counted, so a partly selected subgroup keeps every ancestor
			// grayed.
			if(treeItem.getChecked() && !treeItem.getGrayed()) {
				checkItems++;
			}
		}
		
		if(checkItems == 0) {
			parent.setChecked(false);
			parent.setGrayed(false);
		} else if(checkItems == items.length) {
			parent.setGrayed(false);
			parent.setChecked(true);
		} else if (checkItems != items.length) {
			parent.setChecked(true);
			parent.setGrayed(true);
		}
		
		checkObject(parent);
	}
	
	/**
	 * Builds the root "Permissions" node, then the top-level groups (parent id 0), their child
	 * groups and the permissions under each, checking those whose id is allowed and collecting
	 * every checked Item in itemsCheck. If the group query returns null, the viewer gets no input.
	 */
	private void initTree() {
		List<Item> itemsCheck = new ArrayList<>();
		Item roleItem = new Item("Permissions");
        List<PermissionGroup> permisGroups = UserUtils.getPermissionGroup(0);
        if(permisGroups == null) {
        	return;
        }
        for (PermissionGroup parentGroup : permisGroups) {
        	Item parentItem = new Item(parentGroup.getGroupName());
        	roleItem.addChildren(parentItem);
        	
        	List<PermissionGroup> childGroups = UserUtils.getPermissionGroup(parentGroup.getId());
        	if (childGroups != null && !childGroups.isEmpty()) {
        		for (PermissionGroup childGroup : childGroups) {
        			Item childItem = new Item(childGroup.getGroupName());
        			parentItem.addChildren(childItem);
        			
        			List<Permissions> permisList = UserUtils.getPermissionsByGroupId(childGroup.getId());
        			for(Permissions permis : permisList) {
            			Item permisItem = new Item(permis.getPermissionName());
            			childItem.addChildren(permisItem);
                		if(allowPermisIdList.contains(permis.getId())) {
                			permisItem.setChecked(true);
                			itemsCheck.add(permisItem);
                		}
            		}
        			
        			// Runs after the child group's permissions are added, so the group is marked
        			// checked only when all of them are.
        			setItemsStatus(childItem, itemsCheck);
				}
        		
        		List<Permissions> permisList = UserUtils.getPermissionsByGroupId(parentGroup.getId());
        		for(Permissions permis : permisList) {
        			Item permisItem = new Item(permis.getPermissionName());
        			parentItem.addChildren(permisItem);
            		if(allowPermisIdList.contains(permis.getId())) {
            			permisItem.setChecked(true);
            			itemsCheck.add(permisItem);
            		}
        		}
			} else {
				List<Permissions> permisList = UserUtils.getPermissionsByGroupId(parentGroup.getId());
				if (permisList != null) {
					for (Permissions permis : permisList) {
						Item permisItem = new Item(permis.getPermissionName());
						parentItem.addChildren(permisItem);
						if (allowPermisIdList.contains(permis.getId())) {
							permisItem.setChecked(true);
							itemsCheck.add(permisItem);
						}
					}
				}
			}
        	
        	setItemsStatus(parentItem, itemsCheck);
		}
        
        // The root counts as checked only when every top-level group was marked fully checked.
        setItemsStatus(roleItem, itemsCheck);
		treeViewer.setInput(Arrays.asList(roleItem));
		
		// Everything is expanded before the check marks are applied, so that each element has a
		// tree item to mark.
		treeViewer.expandAll();
		treeViewer.setCheckedElements(itemsCheck.toArray());
		for (TreeItem treeItem : treeViewer.getTree().getItems()) {
			treeViewer.setExpandedState(treeItem.getData(), true);
		}
		// The Item model only marks fully checked groups, so gray states are recomputed here,
		// starting from every leaf.
		changeTreeItemsStatus(treeViewer.getTree().getItems()[0]);
	}
	
	/**
	 * Walks down to each leaf and calls checkObject on it, which corrects every ancestor on the
	 * way back up.
	 */
	private void changeTreeItemsStatus(TreeItem treeItem) {
		TreeItem[] treeItems = treeItem.getItems();
		if(treeItems != null && treeItems.length > 0) {
			for(TreeItem tItem : treeItems) {
				changeTreeItemsStatus(tItem);
			}
		} else {
			checkObject(treeItem);
		}
	}

	/**
	 * A node with children is checked and collected only when all its children are checked. A node
	 * without children is collected if it is checked and not already in the list.
	 */
	private void setItemsStatus(Item currItem, List<Item> itemsCheck) {
		List<Item> itemsList = currItem.getChildren();
		boolean isSelectAll = true;
		if (!itemsList.isEmpty()) {
    		for(Item item : itemsList) {
        		if(!item.getChecked()) {
        			isSelectAll = false;
        			break;
        		}
    		}
    		if(isSelectAll) {
        		currItem.setChecked(isSelectAll);
        		itemsCheck.add(currItem);
    		}
    		return;
    	}
		
		if(currItem.getChecked() && !itemsCheck.contains(currItem)) {
			itemsCheck.add(currItem);
		}
	}
	
	/**
	 * Appends every name and id to the existing lists; a null or empty map leaves them empty.
	 */
	private List<String> getPermis() {
		if(permisMap != null && !permisMap.isEmpty()) {
			for(String permisName : permisMap.keySet()) {
				allPermisNameList.add(permisName);
				allPermisIdList.add(permisMap.get(permisName));
			}
			
			return allPermisNameList;
		}
		
		return allPermisNameList;
	}
	
	@Override
    protected void okPressed() {
		// The admin role cannot be saved without the "Role Management" permission; returning here
		// keeps the dialog open.
		if(currRoleName.equals("admin")) {
			String permissionId = permisMap.get("Role Management");
			if(!allowPermisIdList.contains(permissionId)) {
				MessageDialog.openWarning(null, "Warning",
						"The role of 'admin' must have the permissions of 'Role Management'");
				return;
			}
		}
		
		if(allowPermisIdList.isEmpty()) {
			allowPermis = "";
		} else {
			// Ids are joined in selection order, for example ["3", "7"] becomes "3,7", the same
			// format the constructor splits.
			allowPermis = String.join(",", allowPermisIdList);
		}
		
        super.okPressed();
    }
	
	public String getAllowPermis() {
		return allowPermis;
	}

	public void setAllowPermis(String allowPermis) {
		this.allowPermis = allowPermis;
	}
	
	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}
}
