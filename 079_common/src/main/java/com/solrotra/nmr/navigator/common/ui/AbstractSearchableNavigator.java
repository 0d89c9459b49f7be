/*
 * Wraps the Common Navigator tree in a two-row layout with a hidden search bar above it, and adds
 * toolbar buttons that open that bar or a recent-history picker. A search picks one root of the
 * tree according to view_id, walks its whole subtree through the viewer's content and label
 * providers, and keeps each element whose label contains the typed text, ignoring case.
 * searchResults and currentResultIndex are the shared state: performSearch fills them, the back
 * and forward buttons move through them with wraparound, and each move selects and reveals the
 * element and refreshes the "n/total" label. Choosing a history entry runs an open-editor command
 * with that entry as its parameter.
 */
package com.solrotra.nmr.navigator.common.ui;

import com.solrotra.nmr.common.system.NmrHistory;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.navigator.common.Activator;
import com.solrotra.nmr.navigator.common.language.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.common.CommandException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.slf4j.Logger;

/**
 * 一个抽象的 Eclipse 导航器基类，内置了可控制的搜索功能和操作历史记录功能。
 *
 */
public abstract class AbstractSearchableNavigator extends CommonNavigator {

    /**
     * Created per instance with getClass(), so log output is attributed to the concrete subclass.
     */
    protected Logger log = LoggerFactory.getLogger(getClass());
    private static final String LINKING_ENABLED = "CommonNavigator.LINKING_ENABLED";
    private Composite searchPanel = null;
    private Text searchText = null;
    private Label matchCountLabel = null;
    
    /**
     * Matches from the latest search in tree pre-order; cleared and refilled on each non-empty
     * query.
     */
    private List<Object> searchResults = new ArrayList<>();
    /**
     * Zero-based position of the selected match in searchResults, or -1 when there is none; the
     * count label shows it one-based.
     */
    private int currentResultIndex = -1;
    
    /**
     * Chooses which root is searched: for the AutoExplorer view id, the root whose text after its
     * first two characters begins with "Automation"; for any other value, including this empty
     * default, the first root whose text does not.
     */
    protected String view_id = ""; //$NON-NLS-1$

    @Override
    public void init(IViewSite aSite, IMemento aMemento) throws PartInitException {
        super.init(aSite, aMemento);
        // Linking defaults to on when there is no saved state or the saved state has no linking
        // entry; otherwise the restored value is kept.
        if (aMemento == null || aMemento.getInteger(LINKING_ENABLED) == null) {
            setLinkingEnabled(true);
        }
    }

    @Override
    public void createPartControl(Composite aParent) {
        // A single-column grid with no margins or spacing stacks the search bar directly above the
        // tree with no gaps.
        Composite container = new Composite(aParent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        container.setLayout(layout);
        
        // Created before the tree container so the search panel takes the top grid row.
        createSearchComposite(container);
        
        Composite treeContainer = new Composite(container, SWT.NONE);
        // The tree container grabs all spare space both ways, so it fills the view whenever the
        // search bar is excluded.
        treeContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        treeContainer.setLayout(new FillLayout());
        
        super.createPartControl(treeContainer);
        
        Action searchAction = new Action("", IAction.AS_PUSH_BUTTON) {
            @Override
            public void run() {
                toggleSearchBar(true);
            }
        };
        searchAction.setToolTipText(Messages.SearchableNavigator_Search);
        searchAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "resource/icons/search16.gif"));
        
        Action historyAction = new Action("", IAction.AS_PUSH_BUTTON) {
            @Override
            public void run() {
                showHistoryDialog();
            }
        };
        
        historyAction.setToolTipText(Messages.SearchableNavigator_History);
        historyAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "resource/icons/history16.gif"));

        // Both buttons go on the view's own toolbar; updateActionBars makes them appear at once.
        IActionBars actionBar = getViewSite().getActionBars();
        if (actionBar != null) {
            IToolBarManager toolBarManager = actionBar.getToolBarManager();
            toolBarManager.add(searchAction);
            toolBarManager.add(historyAction);
            actionBar.updateActionBars();
        }
    }

    private void createSearchComposite(Composite parent) {
        searchPanel = new Composite(parent, SWT.BORDER);
        // The panel starts both excluded from layout and invisible, so the grid gives it no height
        // until toggleSearchBar shows it; the two flags are always switched together.
        searchPanel.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));
        ((GridData) searchPanel.getLayoutData()).exclude = true;
        searchPanel.setVisible(false);
        
        // Three columns hold, left to right, the search field, the match count and the navigation
        // toolbar.
        GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 2;
        layout.marginWidth = 2;
        layout.horizontalSpacing = 5;
        searchPanel.setLayout(layout);

        searchText = new Text(searchPanel, SWT.SEARCH | SWT.ICON_SEARCH);
        searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        searchText.setMessage(Messages.SearchableNavigator_InputFile);
       

        matchCountLabel = new Label(searchPanel, SWT.NONE);
        matchCountLabel.setText("0/0");
        matchCountLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        
        final ToolBar navToolBar = new ToolBar(searchPanel, SWT.FLAT | SWT.HORIZONTAL);
        navToolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        
        final ToolItem prevItem = new ToolItem(navToolBar, SWT.PUSH);
        prevItem.setToolTipText(Messages.SearchableNavigator_Last);
        prevItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_BACK));
        
        final ToolItem nextItem = new ToolItem(navToolBar, SWT.PUSH);
        nextItem.setToolTipText(Messages.SearchableNavigator_Next);
        nextItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_FORWARD));

        final ToolItem closeItem = new ToolItem(navToolBar, SWT.PUSH);
        closeItem.setToolTipText(Messages.SearchableNavigator_Close);
        closeItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_DELETE));

        searchText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // A search runs only on Enter or keypad Enter, not on each keystroke.
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                    performSearch(searchText.getText());
                }
            }
        });

        prevItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                navigateResult(-1);
            }
        });

        nextItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                navigateResult(1);
            }
        });

        closeItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                toggleSearchBar(false);
            }
        });
    }


    private void toggleSearchBar(boolean show) {
        // Returns quietly if the panel has not been created yet or is already disposed.
        if (searchPanel == null || searchPanel.isDisposed()) return;
        // Visibility and the exclude flag change together, and the parent is laid out again so the
        // tree grows or shrinks to make room.
        searchPanel.setVisible(show);
        ((GridData) searchPanel.getLayoutData()).exclude = !show;
        searchPanel.getParent().layout();
        if (show && searchText != null) {
            searchText.setFocus();
        }
    }

    private void performSearch(String query) {
        // A null or empty query returns at once, leaving the previous results, index and count
        // label as they were.
        if (query == null || query.isEmpty()) return;

        searchResults.clear();
        currentResultIndex = -1;

        ITreeContentProvider cp = (ITreeContentProvider) getCommonViewer().getContentProvider();
        ILabelProvider lp = (ILabelProvider) getCommonViewer().getLabelProvider();

        // Only one of these top-level elements is searched, chosen by the loop below.
        Object[] roots = cp.getElements(getCommonViewer().getInput());
        // A one-element array lets the chosen root be passed to searchRecursive like a list of
        // children; if no root matches, it holds a single null.
        Object[] nmrInput=new Object[1];
        for (Object obj : roots) {
        	if (view_id.equals("com.solrotra.nmr.autonavigator.ui.views.AutoExplorer")?obj.toString().substring(2).startsWith("Automation"):!obj.toString().substring(2).startsWith("Automation")) {//$NON-NLS-1$ //$NON-NLS-2$
        		nmrInput[0]=obj;
        		break;
        	}
		}
        // The query is lower-cased once here and each label in searchRecursive, which makes the
        // match case-insensitive.
        searchRecursive(cp, lp,nmrInput , query.toLowerCase());

        // The first match is selected right away; for example 4 matches give index 0 and the label
        // "1/4".
        if (!searchResults.isEmpty()) {
            currentResultIndex = 0;
            selectResult(searchResults.get(0));
        }
        updateStatusLabel();
    }

    /**
     * Depth-first pre-order walk: a parent is tested before its children, so results follow the
     * tree's top-to-bottom order, and children are fetched for every node that has any, so
     * collapsed branches are searched too.
     */
    private void searchRecursive(ITreeContentProvider cp, ILabelProvider lp, Object[] elements, String query) {
        if (elements == null) return;
        for (Object element : elements) {
            String text = lp.getText(element);
            // Elements with a null label are not added, but their children are still searched.
            if (text != null && text.toLowerCase().contains(query)) {
                searchResults.add(element);
            }
            if (cp.hasChildren(element)) {
                searchRecursive(cp, lp, cp.getChildren(element), query);
            }
        }
    }

    private void navigateResult(int direction) {
        if (searchResults.isEmpty()) return;
        // Wraps at both ends: with 3 results, forward from index 2 gives 3, which resets to 0;
        // back from index 0 gives -1, which becomes 2.
        currentResultIndex += direction;
        if (currentResultIndex >= searchResults.size()) {
            currentResultIndex = 0;
        } else if (currentResultIndex < 0) {
            currentResultIndex = searchResults.size() - 1;
        }
        selectResult(searchResults.get(currentResultIndex));
        updateStatusLabel();
    }
    
    private void selectResult(Object element) {
        if (element != null) {
            // The true flag reveals the element, expanding and scrolling the tree to it.
            getCommonViewer().setSelection(new StructuredSelection(element), true);
        }
    }
    
    private void updateStatusLabel() {
        // matchCountLabel exists here because searches start only from the search field's key
        // listener; with 5 matches and index 1 the label reads "2/5".
        if (searchResults.isEmpty()) {
            matchCountLabel.setText(Messages.SearchableNavigator_No_Result);
        } else {
            matchCountLabel.setText((currentResultIndex + 1) + "/" + searchResults.size()); //$NON-NLS-1$
        }
        if (searchPanel != null && !searchPanel.isDisposed()) {
             // Laid out again because the label's text width can change.
             searchPanel.layout();
        }
    }
    
    private void showHistoryDialog() {
        Shell shell = getSite().getShell();
        
        ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, new LabelProvider() {
			
            @Override
            public String getText(Object element) 
            {
            	// Numbers each entry by its position in the recent-history list, fetched again on
            	// every call: the third entry shows as "03. " plus its text, and an element not in
            	// the list gets "00.".
            	List<String> history=NmrHistory.getInstance().getRecentHistory();
            	int i=history.indexOf(element);
            	return String.format("%02d. %s", i+1,element.toString());//$NON-NLS-1$
            }
            
            @Override
            public Image getImage(Object element) 
            {          	
            	return  ResourcesBuffer.getImage(Activator.PLUGIN_ID,"resource/icons/nmrfile16.png");
            }
        });
        dialog.setTitle(Messages.SearchableNavigator_History);
        dialog.setMessage(Messages.SearchableNavigator_Select_Reopen);
        // The dialog lists the entries in the order getRecentHistory returns them.
        dialog.setElements(NmrHistory.getInstance().getRecentHistory().toArray());
        
        if (dialog.open() == Window.OK) {
            // Only the first selected entry is used.
            Object firstResult = dialog.getFirstResult(); 
            if (firstResult != null) {
            	
            	ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
            	// Nothing happens if the workbench has no command service.
            	if ( commandService != null )
            	{
            		Map<String, Object> parameters = new HashMap<String,Object>();
            		// The chosen entry's string form is passed under the key named after the
            		// NmrDataID class.
            		parameters.put(NmrDataID.class.getName(), firstResult.toString());//$NON-NLS-1$
            		try 
            		{
						// The event carries only the parameter map, with no command, trigger or
						// application context; a CommandException is printed and logged, not shown
						// to the user.
						commandService.getCommand("com.solrotra.nmr.process.diagram.commands.openeditor3").executeWithChecks(new ExecutionEvent(null,parameters,null,null));//$NON-NLS-1$
					} 
            		
            		catch (CommandException e) {
						e.printStackTrace();
						log.error(e.getMessage());
					}
            	}
            }
        }
    }
}
