/*
 * Lets the user edit which permissions each role holds through a checkbox tree, and saves the
 * result through UserUtils.updateRolePermissions when OK is pressed. The constructor turns the
 * role map into rolePermissionMap (role name to permission names) and the permission map into the
 * permissions list, then copies the roles list from rolePermissionMap's keys. initTree builds a
 * "Role" root with one node per role and seven groups under each role, files permissions under the
 * groups by numeric id, and checks the permissions each role already holds. Each check event
 * pushes the new state down to descendants, recomputes tri-state ancestors through checkObject,
 * and rewrites the affected entries of rolePermissionMap.
 */
package com.solrotra.nmr.usermanage.permission;

import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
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

/**
 * update role permissions
 */
public class RolePermissionsDialog extends Dialog {
	private CheckboxTreeViewer treeViewer;
	private Tree tree;
	// role-permis-id map
	private Map<String, Map<String, String>> roleMap = new HashMap<String, Map<String, String>>();
	// permis-id map
	private Map<String, String> permisMap = new LinkedHashMap<String, String>();
	// update role permission
	private Map<String, List<String>> rolePermissionMap = new LinkedHashMap<String, List<String>>();
	// permissions in list
	private List<String> permissions = new LinkedList<String>();
	// roles in list
	private List<String> roles = new LinkedList<String>();
	

	/**
	 * roleMap maps a role name to an inner map whose values are taken as permission names.
	 * permisMap maps a permission name to its id as a decimal string, which initTree parses.
	 * getRolePermissionMap must run before the loop, because roles is copied from its keys in
	 * insertion order, which follows roleMap's iteration order.
	 */
	public RolePermissionsDialog(Shell parentShell, Map<String, Map<String, String>> roleMap, Map<String, String> permisMap) {
		super(parentShell);
		this.roleMap = roleMap;
		this.permisMap = permisMap;
		rolePermissionMap = getRolePermissionMap();
		permissions = getPermis();
		for (String roleName : rolePermissionMap.keySet()) {
			roles.add(roleName);
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		parent.getShell().setText("Role Permission");
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		
		treeViewer = new CheckboxTreeViewer(composite, SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL|SWT.MULTI| SWT.CHECK);			
		treeViewer.setLabelProvider(new TreeLabelProvider());
		treeViewer.setContentProvider(new TreeContentProvider());
		tree = treeViewer.getTree();			
		GridData gd_tree = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_tree.widthHint = 500;
		gd_tree.heightHint = 680;
		tree.setLayoutData(gd_tree);

	    // On expansion, a direct child is checked when its text is a permission and the expanded
	    // item's text is a role whose list holds it. Every child then passes through checkObject,
	    // so the expanded item's tri-state follows its children.
	    tree.addListener(SWT.Expand,new Listener() {
		    @Override
			public void handleEvent(Event event) {
			    TreeItem root = (TreeItem)event.item;
			    TreeItem[] items = root.getItems();
			    for(TreeItem item : items){
				     if (permissions.contains(item.getText()) && rolePermissionMap.containsKey(root.getText())) {
						List<String> perms = rolePermissionMap.get(root.getText());
						if (perms.contains(item.getText())) {
							 item.setChecked(true);
						}
					}			    		    	
				    checkObject(item);
			    }
		     }
	       });			
			
		initTree(); // init tree

		Composite composite_1 = new Composite(composite, SWT.NONE);
		composite_1.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		treeViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				CheckboxTreeViewer checkboxTreeViewer = (CheckboxTreeViewer)event.getSource();
				boolean checked = event.getChecked();
				// setSubtreeChecked gives every descendant the new state, and checkObject below
				// recomputes each ancestor's checked and grayed state.
				checkboxTreeViewer.setSubtreeChecked(event.getElement(), checked);
			    TreeItem ti=((TreeItem)(checkboxTreeViewer.testFindItem(event.getElement())));
				tree.setSelection(ti);
				ti.setChecked(checked);
				checkObject(ti);
				
				TreeItem parentTree = ti.getParentItem();
				// Only the Role root has no parent. Checking it gives every role the full
				// permissions list; unchecking it maps every role to null instead of removing it.
				if (parentTree == null) {
					for ( String roleName : roles) {
						if (checked) {
							rolePermissionMap.put(roleName, permissions);
						} else {
							rolePermissionMap.put(roleName, null);
						}						
					}
					return;
				}

				String itemName = ti.getText();
				// A role node stands for all of its permissions at once, so it gets the whole list
				// when checked and is dropped from the map when unchecked.
				if (roles.contains(itemName)) {
					if (checked) {
						rolePermissionMap.put(itemName, permissions);
					} else {
						rolePermissionMap.remove(itemName);
					}
				} else {
					List<String> selectedPermissions = new LinkedList<String>();
					String roleName = parentTree.getText();
					TreeItem[] treeList = parentTree.getItems();
					// Climbs to the nearest ancestor whose text is a role name, leaving treeList
					// as that role node's children, so the recount covers the role's whole
					// subtree. For a permission under Tuning, the climb goes Tuning, Instrument
					// Control, then the role.
					while(!roles.contains(roleName)) {
						parentTree = parentTree.getParentItem();
						roleName = parentTree.getText();
						treeList = parentTree.getItems();						
					}
					getSelectedPermis(treeList,selectedPermissions);
					// The role's entry is rebuilt from its checked leaves rather than toggled, so
					// it matches the tree whatever level was clicked; with nothing checked, the
					// role leaves the map.
					if (!selectedPermissions.isEmpty()) {
						rolePermissionMap.put(roleName, selectedPermissions);
					} else if (rolePermissionMap.containsKey(roleName)) {
						rolePermissionMap.remove(roleName);
					}
				}
			}
		});
		return super.createContents(parent);
	}
	
	/**
	 * Walks depth-first and appends the text of each checked item that has no children. Items with
	 * children are only descended into and never added themselves, so a group counts only when it
	 * has no children.
	 */
	protected void getSelectedPermis(TreeItem[] treeList,List<String> selectedPermissions) {
		for (TreeItem treeItem : treeList) {
			if (treeItem.getItems().length<=0) {
				if(treeItem.getChecked()){
					selectedPermissions.add(treeItem.getText());
				}
			} else {
				TreeItem[] treePermisList = treeItem.getItems();
				getSelectedPermis(treePermisList, selectedPermissions);
			}
		}
	}

	/**
	 * Counts siblings that are checked and not grayed. None clears the parent, all check it fully,
	 * and some leave it checked and grayed; with four siblings of which two are checked, the
	 * parent becomes checked and grayed. A grayed sibling counts as unchecked, and the recursion
	 * repeats this for each ancestor up to the top item.
	 */
	private void checkObject(TreeItem ti) {
		TreeItem parent = ti.getParentItem();
		if (parent == null) {
			return;
		}
		TreeItem[] items = parent.getItems();
		int checkItems = 0;
		for (TreeItem treeItem : items) {
			if (treeItem.getChecked() && !treeItem.getGrayed()) {
				checkItems = checkItems +1;
			}
		}
		if (checkItems == 0) {
			parent.setChecked(false);
			parent.setGrayed(false);
		} else if (checkItems == items.length) {
			parent.setGrayed(false);
			parent.setChecked(true);
		} else if(checkItems != items.length){
			parent.setChecked(true);
			parent.setGrayed(true);
		}
		checkObject(parent);
	}

	/**
	 * Each role gets its own fresh set of the seven groups and of every permission item, so the
	 * same permission name appears once under each role.
	 */
	private void initTree() {
		List<Item> cfs = new ArrayList<Item>();
		List<Item> itemsCheck = new ArrayList<Item>();
		Item cf = new Item("Role", false, cfs);
		cf.setChecked(true); // all rolechecked
		itemsCheck.add(cf);
		for (String role : roles) {
			Item roleItem = new Item(role);
			roleItem.setChecked(true);
			itemsCheck.add(roleItem);
			List<String> permission2role = rolePermissionMap.get(role);			
			Item insCtrlItem = new Item("Instrument Control");
			Item tuneItem = new Item("Tuning");
			insCtrlItem.addChildren(tuneItem);
			Item lockItem = new Item("Lock");
			insCtrlItem.addChildren(lockItem);
			Item shimItem = new Item("Shimming");
			insCtrlItem.addChildren(shimItem);
			Item tempItem = new Item("Temperature");
			insCtrlItem.addChildren(tempItem);
			Item spinItem = new Item("Spin");
			insCtrlItem.addChildren(spinItem);
			Item n2HeItem = new Item("He/N2");
			insCtrlItem.addChildren(n2HeItem);
			
			Item dataProcesItem = new Item("Data Processing");
			Item dataAnalyItem = new Item("Data Analysis");
			Item toolsItem = new Item("Tools");
			Item advanceItem = new Item("Advance");
			Item userRoleItem = new Item("User and Role");
			Item otherItem = new Item("Others");
			
			roleItem.addChildren(insCtrlItem);
			roleItem.addChildren(dataProcesItem);
			roleItem.addChildren(dataAnalyItem);
			roleItem.addChildren(toolsItem);
			roleItem.addChildren(advanceItem);
			roleItem.addChildren(userRoleItem);
			roleItem.addChildren(otherItem);
			for (String permission : permissions) {
				// The id picks the group: 1-3 Tuning, 4-6 Lock, 7-13 Shimming, 14-16 Temperature,
				// 17-18 Spin, 19-20 He/N2, 21 directly under Instrument Control, 22-31 Data
				// Processing, 32-39 Data Analysis, 40 Others, 41-48 Tools, 49-52 User and Role,
				// 53-54 Advance, and anything else (0, negatives, 55 and up) Others. A value that
				// is not a decimal integer makes parseInt throw NumberFormatException.
				int permisId = Integer.parseInt(permisMap.get(permission));
				Item permisItem = new Item(permission);
				if (permisId > 0 && permisId < 4) {
					tuneItem.addChildren(permisItem); // Tuning
				} else if(permisId > 3 && permisId < 7) {
					lockItem.addChildren(permisItem); // Lock
				}else if(permisId > 6 && permisId < 14) {
					shimItem.addChildren(permisItem); // Shimming
				}else if(permisId > 13 && permisId < 17) {
					tempItem.addChildren(permisItem); // Temperature
				}else if(permisId > 16 && permisId < 19) {
					spinItem.addChildren(permisItem); // Spin
				}else if(permisId == 21) {
					insCtrlItem.addChildren(permisItem); // Instrument Control
				}else if(permisId > 18 && permisId < 21) {
					n2HeItem.addChildren(permisItem); // He/N2
				} else if(permisId > 21 && permisId < 32) {
					dataProcesItem.addChildren(permisItem); // Data Process
				}else if(permisId > 31 && permisId < 40) {
					dataAnalyItem.addChildren(permisItem); // Data Analysis
				}else if(permisId == 40) {
					otherItem.addChildren(permisItem); // Other
				}else if(permisId > 40 && permisId < 49) {
					toolsItem.addChildren(permisItem); // Tools
				}else if(permisId > 48 && permisId < 53) {
					userRoleItem.addChildren(permisItem); // user and role
				}else if(permisId > 52 && permisId < 55) {
					advanceItem.addChildren(permisItem); // advance
				}else {
					otherItem.addChildren(permisItem);
				}
				// Only permissions the role already holds start checked, and itemsCheck collects
				// them for setCheckedElements.
				if (permission2role.contains(permission)) {
					permisItem.setChecked(true);
					itemsCheck.add(permisItem);
				}
			}
			cfs.add(roleItem);
		}
		List<Item> roleItems = cf.getChildren(); //get role
		setItemsStatus(roleItems, itemsCheck, true); // init all role items
		// The input is a one-element list holding the Role root, so the tree has a single top
		// item.
		treeViewer.setInput(Arrays.asList(cf));
		treeViewer.expandAll();
		treeViewer.setCheckedElements(itemsCheck.toArray());
	    TreeItem[] treeItems = treeViewer.getTree().getItems(); //get role
	    for (TreeItem treeItem : treeItems) {
		    treeViewer.setExpandedState(treeItem.getData(), true); // expand by role
	    }
	}

	/**
	 * Walks each sibling list depth-first, handling children before their parent. Items up to the
	 * first unchecked sibling are marked checked and appended to itemsCheck; from that sibling on,
	 * nothing more in the same list is added here.
	 */
	private void setItemsStatus(List<Item> items, List<Item> itemsCheck, boolean isCheckedAll) {
		boolean isSelectAll = true;
		for (Item item : items) {
			List<Item> permisOrGroupItems = item.getChildren();
			if (!permisOrGroupItems.isEmpty()) {
				setItemsStatus(permisOrGroupItems, itemsCheck, isSelectAll);
			}
			if (!item.getChecked()) {
				isSelectAll = false;
			}
			if (isSelectAll) {
				item.setChecked(isSelectAll);
				itemsCheck.add(item);
			}
		}
	}

	/**
	 * Adds one entry per roleMap key, built from the inner map's values in that map's iteration
	 * order, and overwrites any entry already present. A null roleMap leaves the map as it is. The
	 * returned map is the rolePermissionMap field itself.
	 */
	public Map<String, List<String>> getRolePermissionMap() {
		// role and permission map
		if (roleMap != null) {
			for (String roleName : roleMap.keySet()) {
				List<String> permisList = new ArrayList<String>();
				Map<String, String> permisMap = roleMap.get(roleName);
				for (String permisId : permisMap.keySet()) {
					permisList.add(permisMap.get(permisId));
				}
				rolePermissionMap.put(roleName, permisList);
			}
		}
		return rolePermissionMap;
	}
	
	/**
	 * Appends permisMap's keys to the permissions field and returns that same list; a null or
	 * empty permisMap leaves it unchanged.
	 */
	private List<String> getPermis() {
		if (permisMap!=null && !permisMap.isEmpty()) {
			for(String permisName : permisMap.keySet()){
				permissions.add(permisName);
			}
			return permissions;
		}
		return permissions;
	}
	@Override
	protected void okPressed() {
		// Saves before super.okPressed closes the dialog with OK. Roles missing from
		// rolePermissionMap are not passed, and roles unchecked through the Role root are passed
		// with a null list.
		UserUtils.updateRolePermissions(rolePermissionMap, permisMap);
		super.okPressed();
	}

}
