/*
 * Maintains a list of experiment categories in a single-selection list. New, edit and remove
 * handlers open CategoryConfigDialog and keep the categories list, the category-to-tree map and
 * the viewer in step. init loads the categories from SysConfigUtil and preselects the last used
 * one, falling back to the first. The fixed College, Test Center and Pharmaceutical Factory
 * entries can be selected but not edited or removed. On OK the selected category's id is captured,
 * and callers read the list, the built trees and that id through the getters.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.database.H2.bean.expcatalog.Category;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>Dialog  for editing experiment catalog.</p>
 */
public class ExpCatalogConfigDialog extends AbstractExpCatalogDialog {
	private ListViewer listViewer;
	
	/**
	 * The viewer input. The same list object is passed to CategoryConfigDialog and changed in
	 * place, so refresh is enough to show additions and removals.
	 */
	private List<Category> categories = new ArrayList<Category>();
	/**
	 * Holds a tree only for categories created or edited in this dialog. Other categories have no
	 * entry, so handleEdit can pass a null root node.
	 */
	private Map<Category, TreeNode> catalog = new HashMap<Category, TreeNode>();
	/**
	 * Holds the last used id while the dialog is open; okPressed replaces it with the id of the
	 * current selection, or null.
	 */
	private String selectedCategoryId = null;
	
	public ExpCatalogConfigDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.ExpCatalogConfigDialog_title);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(composite, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		listViewer = createListViewer(container);
		createEditButtons(container);
		
		init();
		return composite;
	}
	
	private ListViewer createListViewer(Composite parent) {
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setAlwaysShowScrollBars(false);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 300;
		gd.widthHint = 200;
		scrolledComposite.setLayoutData(gd);
		
		Composite composite = new Composite(scrolledComposite, SWT.SMOOTH);
		composite.setLayout(new FillLayout());
		scrolledComposite.setContent(composite);
		Point point = composite.computeSize(-1, -1);
		composite.setSize(point);
		scrolledComposite.setMinSize(point);
		
		ListViewer listViewer = new ListViewer(composite, SWT.SINGLE | SWT.BORDER);
		listViewer.setContentProvider(new ExpCatalogContentProvider());
		listViewer.setLabelProvider(new ExpCatalogLabelProvider());
		listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection disables both inherited buttons, and so does any of the fixed
				// categories even when it is selected.
				boolean enabled = !event.getSelection().isEmpty();
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				Category category = (Category)selection.getFirstElement();
				if(category!=null && (category.name.equals("College") || category.name.equals("Test Center") || category.name.equals("Pharmaceutical Factory"))) {
					enabled = false;
				}
				editButton.setEnabled(enabled);
				removeButton.setEnabled(enabled);
			}
		});
		return listViewer;
	}
	
	private void init() {
        // The buttons start disabled; the setSelection call below fires the selection listener,
        // which enables them when an editable category is chosen.
        editButton.setEnabled(false);
        removeButton.setEnabled(false);
		List<Category> categories = SysConfigUtil.getCategories();
		if (categories != null && !categories.isEmpty()) {
			// Copied into a new list, so additions and removals here leave the returned list as it
			// was. On null or an empty result the initial empty list stays.
			this.categories = new ArrayList<Category>(categories);
		}
		listViewer.setInput(this.categories);
		selectedCategoryId = SysConfigUtil.getLastCategoryId();
		Category toBeSelect = null;
		for (Category category : this.categories) {
			if (category.getId().equals(selectedCategoryId)) {
				toBeSelect = category;
				break;
			}
		}
		// When no category matches the stored id, the first one is chosen; with an empty list
		// nothing is selected and the buttons stay disabled.
		if (toBeSelect == null && !this.categories.isEmpty()) {
			toBeSelect = this.categories.get(0);
		}
		if (toBeSelect != null) {
			listViewer.setSelection(new StructuredSelection(toBeSelect));
		}
	}
	
	@Override
	protected void handleNew() {
		CategoryConfigDialog dialog = new CategoryConfigDialog(getShell(), categories, null, null);
		if (dialog.open() == Window.OK) {
			Category category = dialog.getCategory();
			// Keeps the new category's tree for the caller. Selecting the category then fires the
			// listener, which updates the buttons.
			catalog.put(category, dialog.getRootNode());
			
			categories.add(category);
			listViewer.refresh();
			listViewer.setSelection(new StructuredSelection(category));
		}
	}
	
	@Override
	protected void handleEdit() {
		Category selectedCategory = (Category)((StructuredSelection)listViewer.getSelection()).getFirstElement();
		if (selectedCategory == null) {
			log.error("No selected object.");
			return;
		}
		CategoryConfigDialog dialog = new CategoryConfigDialog(getShell(), categories, selectedCategory, catalog.get(selectedCategory));
		if (dialog.open() == Window.OK) {
			TreeNode rootNode = dialog.getRootNode();
			catalog.put(selectedCategory, rootNode);
			// update redraws only this element's label rather than reloading the whole list.
			listViewer.update(selectedCategory, null);
		}
	}
	
	@Override
	protected void handleRemove() {
		Category selectedCategory = (Category)((StructuredSelection)listViewer.getSelection()).getFirstElement();
		// Remembers the removed item's position so its successor can be selected. For example,
		// with three categories, removing index 2 leaves size 2, so index 2 is out of range and
		// the new last item, index 1, is selected.
		int index = 0;
		for(int i=0; i<categories.size(); i++) {
			if(categories.get(i).equals(selectedCategory)) {
				index = i;
				break;
			}
		}
		categories.remove(selectedCategory);
		listViewer.refresh();
		// Drops any tree built for the removed category. The loop breaks right after the removal,
		// so the key-set iterator is not advanced again.
		Map<Category, TreeNode> catalog = this.getCatalog();
		for(Category cate : catalog.keySet()) {
			if(selectedCategory.equals(cate)) {
				catalog.remove(cate);
				break;
			}
		}
		if (!categories.isEmpty()) {
			Category toBeSelected = (index < categories.size()) ? categories.get(index) : categories.get(categories.size()-1);
			listViewer.setSelection(new StructuredSelection(toBeSelected));
		}
	}
	
	@Override
	protected void okPressed() {
		Category selectedCategory = (Category)((StructuredSelection)listViewer.getSelection()).getFirstElement();
		// Read before super.okPressed closes the dialog; after the close the list widget is
		// disposed and its selection can no longer be read.
		selectedCategoryId = (selectedCategory != null) ? selectedCategory.getId() : null;
		super.okPressed();
	}
	
	public List<Category> getCategories() {
		return categories;
	}
	
	public Map<Category, TreeNode> getCatalog() {
		return catalog;
	}
	
	public String getSelectedCategoryId() {
		return selectedCategoryId;
	}
	
	private class ExpCatalogContentProvider implements IStructuredContentProvider {
		@Override
		public void dispose() {
		}
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement != null && inputElement instanceof List<?>) {
				return ((List<?>)inputElement).toArray();
			}
			return null;
		}
	}
	
	private class ExpCatalogLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			// Categories display their name; any other element falls back to LabelProvider's text.
			if (element != null && element instanceof Category) {
				return ((Category) element).getName();
			}
			return super.getText(element);
		}
	}
}
