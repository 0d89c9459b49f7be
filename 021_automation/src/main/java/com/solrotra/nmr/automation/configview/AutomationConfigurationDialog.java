/*
 * A JFace dialog that shows a navigation tree beside a tab folder and keeps one configuration page
 * open at a time. The constructor calls each supplied class's static getConfigTreePath, adds that
 * path under the PathTree root and maps the path's last element to the class. createDialogArea
 * turns root into tree items and opens the first page. Each mouse-down on a tree item then
 * disposes the open ConfigTabItem and builds a new one from the class mapped to the item's text.
 * Only an OK button is shown, and mouse movement in the dialog area updates the global
 * last-operator time.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.logging.LoggerFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;

public class AutomationConfigurationDialog extends Dialog{

	private static Logger logger = LoggerFactory.getLogger(AutomationConfigurationDialog.class);
	
	private CTabFolder tabFolder = null;
	private ConfigTabItem configTabItem = null;
	private Tree menuTree = null;
	private PathTree root = new PathTree("root");
	
	//the key is tab name, the value is class
	private Map <String, Class> page = new TreeMap<String, Class>(new Comparator<String>() {

		@Override
		public int compare(String obj1, String obj2) {
			return obj2.compareTo(obj1);
		}
	}); 
	
	public AutomationConfigurationDialog(List<Class> classList, Shell parentShell) {
		super(parentShell);

		for (final Class cl : classList) {
			boolean bRet = addPageClass(cl);
			if (!bRet) {
				logger.error("Class " + cl.getName() + "is not valid configuration class add to Automation Configuration Dialog");
			}
		}
	}
	
	/**
	 * Returns false, and so skips the class, when it has no public static getConfigTreePath or the
	 * call fails or yields an empty list.
	 */
	private boolean addPageClass(Class cl) {
		Method[] methods = cl.getMethods();
		List<String> configTreePath = null;
		for (Method method : methods) {
			int modifier = method.getModifiers();
			// getMethods lists public and inherited methods; if several match, the last one
			// invoked sets the path.
			if (Modifier.isStatic(modifier) && method.getName().equals("getConfigTreePath")) {
				try {
					configTreePath = (List<String>)method.invoke(null);
				} catch (Exception e) {
					logger.error("failed to invoke static method[", method.getName() + "]");
				}
			}
		}
		
		int pathLength = configTreePath == null ? 0 : configTreePath.size();
		if (configTreePath == null || pathLength == 0) {
			logger.error("configTreePath is empty");
			return false;
		}
		
		boolean result = addConfigTreePath(configTreePath);
		if (!result) {
			logger.error("add Config Tree Path failed！");
			return false;
		}
		
		// For a path ["Sample", "Temperature"], the key is "Temperature"; a later class with the
		// same leaf name replaces this one in the map.
		String pageName = configTreePath.get(pathLength - 1);
		page.put(pageName, cl);
		
		return result;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.AutomationPrefDialog_title);
	
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);  
		scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite comp = new Composite(scrolledComposite, SWT.NONE);
		GridLayout gropLayout = new GridLayout(2, false);
		gropLayout.marginHeight = 5;
		gropLayout.marginWidth = 5;
		gropLayout.horizontalSpacing = 5;
		gropLayout.verticalSpacing = 5;
		comp.setLayout(gropLayout);
		
		menuTree = new Tree(comp, SWT.BORDER);
		menuTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		buildConfigTree();

		tabFolder = new CTabFolder(comp, SWT.SINGLE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, true, 1, 1));

		// Tree items and pages are matched by display text alone, so clicking a branch node whose
		// text is not a leaf name logs an error and keeps the current page open.
		menuTree.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				Point point = new Point(event.x, event.y);
				// getItem returns null when the point lies on no item, so clicks on empty tree
				// space are ignored.
				TreeItem item = menuTree.getItem(point);
				if (item != null) {
					Class cl = page.get(item.getText());
					if (cl == null) {
						logger.error("failed to get page class of " + item.getText());
						return;
					}
					
					// Only one page exists at a time; the old one is disposed before the new one
					// is built.
					if (configTabItem != null) {
						configTabItem.dispose();
					}
					
					try {
						// getConstructor finds only public constructors, so each page class needs
						// a public (CTabFolder, int) constructor.
						Constructor constructor = cl.getConstructor(CTabFolder.class, int.class);
						configTabItem = (ConfigTabItem)constructor.newInstance(tabFolder, SWT.NONE);
						configTabItem.setText(item.getText());
						tabFolder.setSelection(configTabItem);
					} catch (Exception e) {
						logger.error("failed to create ConfigTabItem " + item.getText(), e);
					}
				}
			}
		});
		
		// There must be a top-level node, or getItem throws. Its first child, or the node itself
		// when it has none, opens as the initial page.
		TreeItem firstTop = menuTree.getItem(0);
		TreeItem item = firstTop.getItemCount() > 0 ? firstTop.getItem(0) : firstTop;
		if (item != null) {
			menuTree.select(item);
			if (configTabItem != null) {
				configTabItem.dispose();
			}
			
			// If the chosen item is an inner node with no mapped class, the dialog opens with no
			// page.
			Class cl = page.get(item.getText());
			if (cl != null) {
				try {
					Constructor constructor = cl.getConstructor(CTabFolder.class, int.class);
					configTabItem = (ConfigTabItem)constructor.newInstance(tabFolder, SWT.NONE);
					configTabItem.setText(item.getText());
					tabFolder.setSelection(configTabItem);
				} catch (Exception e) {
					logger.error("failed to create ConfigTabItem " + item.getText(), e);
				}
			}
		}
		
		int itemCount = menuTree.getItemCount();
		// Walks from last to first so the final scroll lands on the first branch. Each call also
		// expands its branch; a top-level node without a child is shown itself.
		for (int i = itemCount - 1; i >= 0; --i) {
			TreeItem topItem = menuTree.getItem(i);
			TreeItem treeItem = topItem.getItemCount() > 0 ? topItem.getItem(0) : topItem;
			menuTree.showItem(treeItem);
		}
		
		scrolledComposite.setContent(comp);
		// The minimum size is the content's preferred size, so scroll bars appear only when the
		// dialog is smaller than that.
		scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Reaches only controls that exist now; pages built later on a click get their listener
		// from the ConfigTabItem constructor.
		addMouseListenerToAllChildren(parent,
				new MouseMoveListener() {

					@Override
					public void mouseMove(MouseEvent e) {
						NmrGlobal.getInstance()
								.setLastSoftwareOperatorTime(
										System.currentTimeMillis());
					}
				});
		return comp;
	}
	
	private boolean addConfigTreePath(List<String> treePath) {
		PathTree node = root;
		for (String routine : treePath) {
			// Each element's node becomes the parent of the next, so the path is added as a chain
			// under root.
			node = node.addTreeNode(routine);
		}
		
		return true;
	}
	
	private void buildConfigTreePath(PathTree node, TreeItem treeItem) {
		List<PathTree> childList = node.getChildList();
		// A null child list ends the recursion for this branch.
		if (childList == null) {
			logger.error("childList == null");
			return;
		}
		
		for (PathTree pathTree : childList) {
			TreeItem item = new TreeItem(treeItem, SWT.NONE);
	        item.setText(pathTree.getNodeName());
	        buildConfigTreePath(pathTree, item);
		}
		
	}
	
	/**
	 * Mirrors the PathTree depth-first into SWT items, one top-level item per child of root.
	 */
	private void buildConfigTree() {
		List<PathTree> childList = root.getChildList();
		if (childList == null) {
			logger.error("childList == null");
			return;
		}
		
		for (PathTree pathTree : childList) {
			TreeItem item = new TreeItem(menuTree, SWT.NONE);
	        item.setText(pathTree.getNodeName());
	        buildConfigTreePath(pathTree, item);
		}
	}
	 
	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createButton(org.eclipse.swt.widgets.Composite, int,
	 *      java.lang.String, boolean)
	 */
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Returning null here stops Dialog from making its default buttons; initializeBounds calls
		// the superclass version to add only OK.
		return null;
	}

	/*
	 * @see org.eclipse.jface.window.Window#initializeBounds()
	 */
	@Override
	protected void initializeBounds() {
		// The button bar exists by now because JFace creates the contents before initializing
		// bounds.
		Composite comp = (Composite) getButtonBar();
		super.createButton(comp, OK, "OK", false);
		super.initializeBounds();
	}

	/**
	 * 为所有的子元素添加鼠标活动监听
	 * 
	 * @param comp
	 * @param mouseMoveListener
	 */
	private void addMouseListenerToAllChildren(Composite comp,
			MouseMoveListener mouseMoveListener) {
		// Disposed children are skipped; composites are walked recursively so nested controls also
		// report mouse movement.
		for (Control child : comp.getChildren()) {
			if (!child.isDisposed()) {
				child.addMouseMoveListener(mouseMoveListener);
				if (child instanceof Composite) {
					addMouseListenerToAllChildren((Composite) child,
							mouseMoveListener);
				}
			}
		}
	}

}
