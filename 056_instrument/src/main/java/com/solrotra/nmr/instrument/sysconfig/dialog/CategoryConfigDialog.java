/*
 * Dialog for creating or editing one experiment-catalog category, made of a name and a tree of
 * items shown under a node named after the current user. The tree is a clone of the one passed in
 * or, if that is empty, a single chain that getInput builds from the category's items by nodeId
 * and parentId. The tree's selection listener enables or disables the new, edit and remove
 * buttons. handleNew, handleEdit and handleRemove change the tree through ItemConfigDialog or by
 * detaching nodes. A name listener blocks OK on a duplicate name, and okPressed fills in the
 * category and keeps the edited tree for getCategory and getRootNode.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.expcatalog.Category;
import com.solrotra.nmr.database.H2.bean.expcatalog.Item;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.WorkbenchImages;

public class CategoryConfigDialog extends AbstractExpCatalogDialog {

	/**
	 * 类别名称文本框
	 */
	private Text nameText;
	/**
	 * Shows rootNode's children. It is created in createTreeViewer and read by the edit handlers
	 * and okPressed.
	 */
	private TreeViewer treeViewer;

	private List<Category> categories = null;
	private Category category = null;
	/**
	 * Starts as an empty root. It is replaced by a clone of the constructor's tree when one is
	 * given, and init rebuilds it from the category's items only if it has no children.
	 */
	private TreeNode rootNode = new TreeNode("root");
	
	/**
	 * A null category means a new one is being created. categories is used for the duplicate-name
	 * check and, for a new category, for the next id in okPressed.
	 */
	public CategoryConfigDialog(Shell parentShell,List<Category> categories,Category category,TreeNode rootNode) {
		super(parentShell);
		this.categories = categories;
		this.category = category;
		if(rootNode != null)
			this.rootNode = (TreeNode) rootNode.clone(); 
	}
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText((category != null)? Messages.CategoryConfigDialog_title_edit: Messages.CategoryConfigDialog_title_new);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(composite,SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite topComp = new Composite(container, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.verticalSpacing = 5;
		gl.horizontalSpacing = 0;
		topComp.setLayout(gl);
		topComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		SWTUtil.createLabel(topComp, Messages.CategoryConfigDialog_nameLabel, new GridData());
		
		nameText = SWTUtil.createText(topComp, SWT.BORDER, "", new GridData(GridData.FILL_HORIZONTAL));
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Runs on every change. OK is re-enabled first, then disabled again and an error
				// shown for each other category whose name equals the trimmed text.
				String string = nameText.getText().trim();
				// The null check is needed because init() sets the text from inside
				// createDialogArea, before the button bar exists.
				Button okButton = getButton(IDialogConstants.OK_ID);
				if(okButton != null && !okButton.isDisposed())
					okButton.setEnabled(true);
				for (Category temp : categories) {
					// When editing, the category itself is skipped by identity, so keeping its own
					// name is allowed.
					if(category != null && category == temp)
						continue;
					if(string.equals(temp.getName())){
						if(okButton != null && !okButton.isDisposed())
							okButton.setEnabled(false);
						String message = NLS.bind(Messages.CategoryConfigDialog_nameExist, nameText.getText().trim());
						NMRLog.error(message);
						MessageDialog.openError(getShell(),getShell().getText(), message);
					}
				}
			}
		});

		SWTUtil.createLabel(container, Messages.CategoryConfigDialog_contentLabel, new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		treeViewer = createTreeViewer(container);
		
		createEditButtons(container);
		
		// init must run after createTreeViewer and createEditButtons, because it sets the viewer
		// input and disables the buttons.
		init();
		return composite;
	}
	

	/**
	 * 创建树结构视图
	 * @param parent
	 * @return
	 */
	private TreeViewer createTreeViewer(Composite parent){
		
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setAlwaysShowScrollBars(false);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		// The size hints give the tree area a starting size of 320 by 300.
		gd.heightHint = 300; 
		gd.widthHint = 320;
		scrolledComposite.setLayoutData(gd);
		
	    Composite composite = new Composite(scrolledComposite, SWT.FULL_SELECTION);
	    composite.setLayout(new FillLayout());
	    scrolledComposite.setContent(composite);
	    // The inner composite is sized once from its still-empty content; the tree inside fills it
	    // through FillLayout.
	    Point point = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	    composite.setSize(point);
	    
	    // SWT.SINGLE allows only one selected node, so getFirstElement in the handlers is the
	    // whole selection.
	    treeViewer = new TreeViewer(composite, SWT.SINGLE);
	    treeViewer.setContentProvider(new TreeNodeContentProvider());
	    treeViewer.setLabelProvider(new TreeNodeLabelProvider());
	    //需要控制相关按钮的编辑状态
	    treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				try {
					TreeNode node = (TreeNode)((StructuredSelection)event.getSelection()).getFirstElement();
					// An empty selection disables all three buttons.
					if(node == null) {
						newButton.setEnabled(false);
						editButton.setEnabled(false);
						removeButton.setEnabled(false);
						return;
					}
					//如果当前节点是root节点则只可以添加节点。
					if(node.getParent().getParent() == null) {
						newButton.setEnabled(node.getChildren().size() == 0);
						editButton.setEnabled(false);
						removeButton.setEnabled(false);
					} else { //非root节点：没有子节点时可以增加、编辑、删除，有子节点时只可以编辑、删除
						if(node.getChildren().size() == 0) {
							newButton.setEnabled(true);
							editButton.setEnabled(true);
							removeButton.setEnabled(true);
						} else {
							newButton.setEnabled(false);
							editButton.setEnabled(true);
							removeButton.setEnabled(true);
						}
					}
				} catch (Exception e) {
					// Any exception is logged, and the buttons keep their previous state.
					log.error(e.getMessage());
				}
			}
		});
	    
	    // Hash lookup lets update and setSelection find TreeNode items by hash instead of scanning
	    // the tree.
	    treeViewer.setUseHashlookup(true);
		return treeViewer;
	}
	/**
	 * 数据加载
	 */
	private void init(){
		if(category != null){
			nameText.setText(category.getName());
			// The whole name is preselected, so typing replaces it.
			nameText.setSelection(0,nameText.getText().length());
		}
		// A passed non-empty tree is kept as is. Otherwise the user node and the category's items
		// are added, and a new category gets only the user node.
		if(rootNode == null || rootNode.getChildren().isEmpty()) {
			List<Item> items = (category != null)? SysConfigUtil.getItems(category): null;
			this.getInput(items);
		}
		treeViewer.setInput(rootNode);
		treeViewer.expandAll();
		// All three buttons start disabled, since nothing is selected yet.
		newButton.setEnabled(false);
		editButton.setEnabled(false);
		removeButton.setEnabled(false);
	}

	/**
	 * 根据Items列表，按照nodeId建立一个树形。
	 * @param items
	 * @return
	 */
	private TreeNode getInput(List<Item> items){
		// The user node is added to rootNode even when there are no items, so the tree always has
		// this level after the build.
		TreeNode node = new TreeNode(NmrUser.username);
		rootNode.addChild(node);
		if(items ==null || items.isEmpty())
			return rootNode;
		
		// Builds one chain: pass n looks for the item with nodeId n and parentId n-1 and hangs it
		// under the previous node. For example, items (1,0), (2,1), (4,3) give user > 1 > 2; the
		// loop stops at 3 and leaves item 4 out.
		int index = 1;
		while(index <= items.size()){
			boolean addSuccess = false;
			for (Item item : items) {
				if(item.getNodeId().equals(Integer.toString(index)) && item.getParentId().equals(Integer.toString(index-1))){
					TreeNode child = new TreeNode(item.getText());
					// The text attribute is what the label provider displays for this node.
					child.getAttributes().put("text", item.getText());
					child.getAttributes().put("text_zh_CN", item.getText_zh_CN());
					node.addChild(child);
					node = child;
					addSuccess = true;
					break;
				}
			}
			if(addSuccess)
				index++;
			else
				break;
		}
		return rootNode;
	}

	@Override
	protected void handleNew() {
		ItemConfigDialog dialog = new ItemConfigDialog(getShell(),null);
		if(dialog.open() == IDialogConstants.OK_ID){
			// Adds the node returned by ItemConfigDialog under the selected node, refreshes the
			// parent, expands it and selects the child, which re-runs the button rules.
			TreeNode node = (TreeNode)((StructuredSelection)treeViewer.getSelection()).getFirstElement();
			TreeNode child = dialog.getItem();
			node.addChild(child);
			treeViewer.update(node,null);
			treeViewer.expandToLevel(node, 1);
			treeViewer.setSelection(new StructuredSelection(child));
		}
		
	}

	@Override
	protected void handleEdit() {
		TreeNode node = (TreeNode)((StructuredSelection)treeViewer.getSelection()).getFirstElement();
		// ItemConfigDialog receives the node itself, so on OK only its label is refreshed.
		ItemConfigDialog dialog = new ItemConfigDialog(getShell(),node);
		if(dialog.open() == IDialogConstants.OK_ID){
			treeViewer.update(node,null);
		}
		
	}

	@Override
	protected void handleRemove() {
		TreeNode node = (TreeNode)((StructuredSelection)treeViewer.getSelection()).getFirstElement();
		// Detaches the selected node from its parent; refresh redraws the tree because its
		// structure changed.
		node.getParent().removeChild(node);
		treeViewer.refresh();
	}
	
	@Override
	protected void okPressed() {
		// A new category gets the id after the last one in the list: a last id of '7' gives '8'.
		// This expects a non-empty list with numeric ids.
		if(category == null) {
			category = new Category() ;
			int lastCategoryId = Integer.parseInt(categories.get(categories.size()-1).getId());
			category.setId(Integer.toString(lastCategoryId+1));
		}
		// An empty or blank name keeps the dialog open with an error.
		if(nameText.getText().trim().equals("")){
			String message = NLS.bind(Messages.CategoryConfigDialog_nameEmpty, nameText.getText().trim());
			MessageDialog.openError(getShell(),getShell().getText(), message);
			return ;
		}
		// Both name fields get the same trimmed text.
		category.setName(nameText.getText().trim());
		category.setName_zh_CN(nameText.getText().trim());
		// Takes the viewer's input, the tree set in init with all edits applied, as the result for
		// getRootNode.
		rootNode = (TreeNode)treeViewer.getInput();
		super.okPressed();
	}
	
	public Category getCategory() {
		return this.category;
	}

	public TreeNode getRootNode(){
		return this.rootNode;
	}
	/**
	 * Reads children straight from TreeNode. The input itself is not shown, so the top rows are
	 * the input's children. getParent always returns null.
	 */
	private class TreeNodeContentProvider implements ITreeContentProvider {

		public void dispose() {}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}
		public Object[] getChildren(Object parentElement) {
			return ((TreeNode)parentElement).getChildren().toArray();
		}
		public Object getParent(Object element) {
			return null;
		}
		public boolean hasChildren(Object element) {
			return !((TreeNode)element).getChildren().isEmpty();
		}
		
	}

	private class TreeNodeLabelProvider extends LabelProvider{
		
		public Image getImage(Object element) {
			TreeNode node = (TreeNode)element;
			// Counts ancestors starting at -2: rootNode gives -1, the user node 0 and its first
			// item 1.
			int level = -2;
			while(node != null) {
				level++;
				node = node.getParent();
			}
			Image image = null;
			// The user node gets the project icon. Other nodes look for an icon named after the
			// node with spaces replaced by underscores, and any missing image falls back to the
			// folder icon.
			if(level == 0) {
				 image = WorkbenchImages.getImage("IMG_OBJ_PROJECT");
			} else {
				//根据节点名称取得相关图标
				image = ResourcesBuffer.getImage("com.solrotra.nmr.common.ui", "/resource/icons/" + ((TreeNode)element).getName().replace(" ", "_") + ".png");
			}
			return (image != null) ? image : WorkbenchImages.getImage("IMG_OBJ_FOLDER");
		}
		
		@Override
		public String getText(Object element) {
			TreeNode node = (TreeNode)element;
			String attribute = node.getAttributes().get("text");
			return (attribute != null && !attribute.isEmpty())? attribute: node.getName();
		}
		
	}


}
