/*
 * Base GEF graphical editor whose area holds a hidden toolbar, message line and side panel, which
 * a process UI fills and hides again. createPartControl wraps the standard viewer in a sash next
 * to the side panel. It also adds zoom managers and undo/redo keys, and adapts to tabbed property
 * sheets.
 */
package com.solrotra.nmr.process.common.editor;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.actions.helper.DPZoomManager;
import com.solrotra.nmr.process.common.editor.actions.helper.DPZoomManager2D;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

public abstract class DPAbstractGraphicalEditor extends GraphicalEditor
		implements ISaveablePart2, ITabbedPropertySheetPageContributor {

	private Composite processToolbar = null;
	private Composite processMessageLine = null;
	private Composite customizedView = null;

	protected void configureGraphicalViewer() {
		GraphicalViewer viewer = getGraphicalViewer();
		// Each zoom manager is stored under its class name, so other code can look it up from the
		// viewer.
		viewer.setProperty(DPZoomManager.class.toString(), new DPZoomManager());
		viewer.setProperty(DPZoomManager2D.class.toString(), new DPZoomManager2D());
		setupKeyHandler();
	}
	
	@Override
	public void createPartControl(Composite parent) {
		// Two columns let the toolbar and message line span the full width above the sash.
		GridLayout pg = new GridLayout(2, false);
		pg.marginWidth = 0;
		pg.marginHeight = 0;
		pg.verticalSpacing = 0;
		pg.horizontalSpacing = 0;
		parent.setLayout(pg);
		
		processToolbar = createComposite(parent, new GridData(
				GridData.FILL, GridData.FILL, true, false, 2, 1));
		processMessageLine = createComposite(parent, new GridData(
				GridData.FILL, GridData.FILL, true, false, 2, 1));
		processMessageLine.setForeground(ColorConstants.blue);
		
		SashForm sash = new SashForm(parent, SWT.NONE);
		sash.setLayoutData(new GridData(
				GridData.FILL, GridData.FILL, true, true));
		
		Composite editorComposite = new Composite(sash, SWT.NONE);
		editorComposite.setLayout(new FillLayout());
		editorComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The GEF viewer is created inside the sash's first pane, not directly in parent.
		super.createPartControl(editorComposite);
		
		customizedView = createComposite(sash, new GridData(GridData.FILL_VERTICAL));
		
		// Weights 7 to 2 give the graphical viewer about 7/9 of the sash width and the side panel
		// about 2/9.
		sash.setWeights(new int[] { 7, 2 });

		// All three panels start hidden until a process UI calls setVisible on them.
		SWTUtil.setVisible(false, new Control[] { processToolbar, processMessageLine,
				customizedView });
	}

	private Composite createComposite(Composite parent, GridData gd) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout pg = new GridLayout(1, false);
		pg.marginWidth = 0;
		pg.marginHeight = 0;
		pg.verticalSpacing = 0;
		pg.horizontalSpacing = 0;
		composite.setLayout(pg);
		composite.setLayoutData(gd == null ? new GridData() : gd);
		return composite;
	}

	
	/**
	 * 隐藏图形，回收内存，把底部大窗体大小置为默认
	 */
	public void hideComposites() {

		// Does nothing if any panel has already been disposed, e.g. while the editor is closing.
		if (processToolbar.isDisposed() || processMessageLine.isDisposed()
				|| customizedView.isDisposed())
			return;
		
		disposeChildren(processToolbar);
		disposeChildren(processMessageLine);
		disposeChildren(customizedView);
		// Restores the defaults set in createPartControl (weights 7 and 2) and a sash width of 3,
		// undoing what a process UI may have changed.
		resizedSashViewWeights(new int[]{7, 2});
		resetSashWidth(3);
		
		SWTUtil.setVisible(false, new Control[] { processToolbar, processMessageLine,
				customizedView });
		customizedView.getParent().layout();
	}
	
	/**
	 * 销毁子窗体，回收内存
	 * @param composite
	 */
		public void disposeChildren(Composite composite) {
			if (composite.isDisposed())
				return;

			for (Control child : composite.getChildren()) {
				if (!child.isDisposed())
					child.dispose();
			}
		}
	
	/**
	 * 设置键盘过滤
	 */
	protected void setupKeyHandler() {
		KeyHandler keyHandler = new KeyHandler();

		// The first argument is the control character SWT reports when Ctrl is held: 0x19 for
		// Ctrl+Y (redo) and 0x1A for Ctrl+Z (undo).
		keyHandler.put(KeyStroke.getPressed('\u0019', 'y', SWT.CTRL),
				getActionRegistry().getAction(ActionFactory.REDO.getId()));
		keyHandler.put(KeyStroke.getPressed('\u001a', 'z', SWT.CTRL),
				getActionRegistry().getAction(ActionFactory.UNDO.getId()));
		getGraphicalViewer().setKeyHandler(keyHandler);
	}

	public GraphicalViewer getGraphicalViewer() {
		return super.getGraphicalViewer();
	}

	public DefaultEditDomain getEditDomain() {
		return super.getEditDomain();
	}

	@SuppressWarnings("unchecked")
	protected void createAction(IAction action) {
		getActionRegistry().registerAction(action);
		// Adding the id to the selection actions makes GEF update the action's enablement whenever
		// the viewer selection changes.
		getSelectionActions().add(action.getId());
	}

	public int promptToSaveOnClose() {

		// Returning YES tells the workbench to save on close without asking the user.
		return ISaveablePart2.YES;
	}

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class type) {
		if (type == IPropertySheetPage.class) {
			// For property sheets, an adapter registered with the platform takes priority, and the
			// superclass is the fallback.
			Object result = Platform.getAdapterManager().loadAdapter(this,
					type.getName());
			if (result != null)
				return result;
		}
		return super.getAdapter(type);
	}

	public String getContributorId() {
		// Tabbed property sheet contributions must declare this id to appear for this editor.
		return "com.solrotra.nmr.process.prop.diageditorpage";
	}

	public Composite getProcessToolbar() {
		return processToolbar;
	}

	public Composite getProcessMessageLine() {
		return processMessageLine;
	}

	public Composite getCustomizedView() {
		return customizedView;
	}

	/**
	 * 调整分隔窗体两部分的比例
	 * @param weights
	 */
	public void resizedSashViewWeights(int[] weights) {
		// Only the two-pane case is handled; any other length, or a panel not held in a SashForm,
		// leaves the sash unchanged.
		if (weights.length != 2) {
			return;
		}
		if (customizedView.isDisposed()) {
			return;
		}
		Composite co = customizedView.getParent();
		if(co instanceof SashForm) {
			SashForm sash = (SashForm)co;
			sash.setWeights(weights);
		}
	}
	
	public void resetSashWidth(int sashWidth){
		// Zero or negative widths are ignored, as are a missing or disposed panel or sash.
		if (sashWidth <= 0) {
			return;
		}
		
		if(customizedView == null || customizedView.isDisposed()){
			return;
		}
		
		if(customizedView.getParent() != null && customizedView.getParent() instanceof SashForm){
			SashForm sashForm = (SashForm)customizedView.getParent();
			if(!sashForm.isDisposed()){
				sashForm.setSashWidth(sashWidth);
			}
		}
	}
}
