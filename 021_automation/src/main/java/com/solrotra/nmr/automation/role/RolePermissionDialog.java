/*
 * A JFace dialog for editing which permissions each role has, shown as a checkbox tree with a
 * "Role" root, one node per role and, under each role, one node for every permission. The
 * constructor keeps the caller's role-to-permissions map and permission list. createContents
 * builds the tree, and initTree fills it and sets its checks from the map. The check-state
 * listener then rewrites that same map as boxes change, and checkObject recomputes each ancestor's
 * checked or grayed state. On OK the map is written out through AutomationDBUtil, and
 * getRolePermissionMap returns that same map object.
 */
package com.solrotra.nmr.automation.role;

import com.solrotra.nmr.automation.util.AutomationDBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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

@SuppressWarnings("deprecation")
public class RolePermissionDialog extends Dialog {

	private CheckboxTreeViewer treeViewer;
	private Tree tree;
	
	/**
	 * Role name to its granted permissions. A null value keeps the role listed with nothing
	 * granted.
	 */
	private Map<String, List<String>> rolePermissionMap = new HashMap<String, List<String>>();
	
	private List<String> permissions = new LinkedList<String>();
	
	private List<String> roles = new LinkedList<String>();


	public RolePermissionDialog(Shell parentShell,Map<String, List<String>> roleMap,List<String> permissionList) {
		super(parentShell);
		// Stores the caller's map itself, not a copy, so every edit in the dialog also changes the
		// caller's map, even if the dialog is cancelled.
		this.rolePermissionMap = roleMap;
		this.permissions = permissionList;
		// Roles come only from the map's keys, in its iteration order, so a role missing from the
		// map gets no node.
		for(String roleName : rolePermissionMap.keySet()){
			roles.add(roleName);
		}
	}


	@Override
	protected Control createContents(Composite parent) {
		parent.getShell().setText("Role Permission");
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		
		treeViewer = new CheckboxTreeViewer(composite,SWT.BORDER|
				SWT.MULTI|
				SWT.CHECK|
				SWT.H_SCROLL|
				SWT.V_SCROLL);
		
		treeViewer.setLabelProvider(new TreeLabelProvider());
		treeViewer.setContentProvider(new TreeContentProvider());
		
		tree = treeViewer.getTree();
		GridData gd_tree = new GridData(SWT.LEFT, SWT.CENTER, false, false,
				1, 1);
		gd_tree.widthHint = 500;
		gd_tree.heightHint = 680;
		tree.setLayoutData(gd_tree);
		
		// On expansion, re-checks each child permission that the map lists for the expanded role.
		// It then calls checkObject so the ancestors' gray state matches. For the root, the
		// children are roles, so only checkObject does work.
		tree.addListener(SWT.Expand, new Listener() {

			public void handleEvent(Event event) {
				TreeItem root = (TreeItem) event.item;
				TreeItem[] items = root.getItems();
				for(TreeItem item : items){
					if(permissions.contains(item.getText())){
						if(rolePermissionMap.containsKey(root.getText())){
							List<String> perms = rolePermissionMap.get(root.getText());
							if(perms != null && perms.contains(item.getText())){
								item.setChecked(true);
							}
						}
						
					}
					checkObject(item);
				}
			}
		});
		
		initTree();
		
		Composite composite_1 = new Composite(composite, SWT.NONE);
		composite_1.setLayout(new FillLayout(SWT.HORIZONTAL));

		treeViewer.addCheckStateListener(new ICheckStateListener() {

			public void checkStateChanged(CheckStateChangedEvent event) {
				CheckboxTreeViewer checkboxTreeViewer = (CheckboxTreeViewer) event
						.getSource();
				boolean checked = event.getChecked();
				
				//put role permission into map
				checkboxTreeViewer.setSubtreeChecked(event.getElement(),
						checked);
				// Finds the widget for the changed element so its ancestors can be recomputed by
				// checkObject.
				TreeItem ti = (TreeItem) checkboxTreeViewer
						.testFindItem(event.getElement());
				tree.setSelection(ti);
				ti.setChecked(checked);
				checkObject(ti);
				
				TreeItem parentTree = ti.getParentItem();
				// The root was toggled. Every role gets the whole permission list (the same list
				// object for each), or null when unchecked. Null keeps the key, so the role still
				// appears with nothing checked.
				if(parentTree == null){
					for(String roleName : roles){
						//save role permission if tree item are checked
						if(checked){
							rolePermissionMap.put(roleName, permissions);
						}else{
							//剔除操作
							rolePermissionMap.put(roleName, null);
						}
					}
					return;
				}
					
				String itemName = ti.getText();
				// A permission node. The role's list is rebuilt from its checked children, e.g.
				// with A, B, C checked, unchecking C stores [A, B]. Unchecking the last one
				// removes the role's key.
				if(!roles.contains(itemName)){
					//Put Role Permission
					List<String> selectedPermissions = new LinkedList<String>();
					String roleName = parentTree.getText();
					for(TreeItem treeItem : parentTree.getItems()){
						if(treeItem.getChecked()){
							selectedPermissions.add(treeItem.getText());
						}
					}
					if(!selectedPermissions.isEmpty()){
						rolePermissionMap.put(roleName, selectedPermissions);
					}else{
						if(rolePermissionMap.containsKey(roleName)){
							rolePermissionMap.remove(roleName);
						}
					}
				}else{
					//role setting
					if(checked){
						rolePermissionMap.put(itemName, permissions);
					}else{
						//剔除操作
						rolePermissionMap.remove(itemName);
					}		
				}
			}
		});
		
		return super.createContents(parent);
	}
	
	/**
	 * Sets the parent from its children, then recurses upward until it reaches the root. No
	 * checked children gives unchecked, all gives checked, and some gives checked and grayed, e.g.
	 * 2 of 3 checked makes the role grayed.
	 */
	private void checkObject(TreeItem ti) {
		TreeItem parent = ti.getParentItem();// if is top node then
												// return ,else judge
		if (parent == null)
			return;

		TreeItem[] items = parent.getItems();
		int checkItems = 0;
		for (TreeItem treeItem : items) {
			// A grayed child counts as unchecked, so one partly granted role makes the root
			// grayed.
			if (treeItem.getChecked() && !treeItem.getGrayed()) {
				checkItems++;
			}
		}
		if (checkItems == 0) {
			parent.setChecked(false);
			parent.setGrayed(false);
		} else if (checkItems == items.length) {
			parent.setGrayed(false);
			parent.setChecked(true);
		} else if (checkItems != items.length) {
			parent.setChecked(true);
			parent.setGrayed(true);
		}
		checkObject(parent);
	}
	
	/**
	 * A role that maps to null has none of its permissions checked.
	 */
	private void initTree(){
		List<Item> cfs = new ArrayList<Item>();
		// Elements to check. The root and every role are always added, and a permission is added
		// only if the role's list contains it.
		List<Item> itemsCheck = new ArrayList<Item>();
		Item cf = new Item("Role", false, cfs);
		cf.setChecked(true);
		itemsCheck.add(cf);
		
		for(String role : roles){
			Item roleItem = new Item(role);
			roleItem.setChecked(true);
			itemsCheck.add(roleItem);
			List<String> permission2role = rolePermissionMap.get(role);
			
			for(String permiossion : permissions){
				Item pItem = new Item(permiossion);
				roleItem.addChildren(pItem);
				if(permission2role != null && permission2role.contains(permiossion)){
					pItem.setChecked(true);
					itemsCheck.add(pItem);
				}
			}
			cfs.add(roleItem);
		}
		
		
		treeViewer.setInput(Arrays.asList(cf));		
		treeViewer.expandAll();
		// Replaces all check state with exactly the collected elements.
		treeViewer.setCheckedElements(itemsCheck.toArray());
		TreeItem[] treeItems = treeViewer.getTree().getItems();
		// Expands each top-level item.
		for (TreeItem treeItem : treeItems) {
			treeViewer.setExpandedState(treeItem.getData(), true);
		}
	}
	
	
	public Map<String, List<String>> getRolePermissionMap() {
		return rolePermissionMap;
	}


	@Override
	protected void okPressed() {
		// Saves the whole edited map before the dialog closes. Cancel skips this write.
		AutomationDBUtil.updateRolePermissions(rolePermissionMap);
		super.okPressed();
	}
}
