/*
 * GEF graphical editor base that wraps the canvas in an SWT frame: a full-width toolbar row and
 * message row sit above a sash, which splits a left custom panel from the right area holding the
 * GEF viewer. configureGraphicalViewer puts a 1D and a 2D zoom manager on the viewer as properties
 * keyed by class name string, then binds Ctrl+Y and Ctrl+Z to redo and undo. The three extra panes
 * start hidden and empty; callers fill them through the getters, and hideComposites disposes what
 * they added. The property sheet page comes from the platform adapter manager when one is
 * registered.
 */
package com.solrotra.nmr.process.prints;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.common.editor.actions.helper.DPZoomManager;
import com.solrotra.nmr.process.common.editor.actions.helper.DPZoomManager2D;
import com.solrotra.nmr.process.prints.view.PrintAbstractEditUI;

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

public abstract class PrintAbstractGraphicalEditor extends GraphicalEditor implements 
								ISaveablePart2, ITabbedPropertySheetPageContributor {
	// 折叠式工具条
	private Composite processToolbar = null;
	// 消息栏
	private Composite processMessageLine = null;
	// 可自定义的视图区
	private Composite customizedView = null;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private PrintAbstractEditUI processUI = null;
	
	/**配置GraphicalViewer*/
	protected void configureGraphicalViewer() {
		GraphicalViewer viewer = getGraphicalViewer();
		
		// 1D缩放管理器
		viewer.setProperty(DPZoomManager.class.toString(), new DPZoomManager());
		
		// 2D处理的缩放管理器
		viewer.setProperty(DPZoomManager2D.class.toString(), new DPZoomManager2D());
		
		setupKeyHandler();
	}

	/**
	 * 创建控件
	 * 
	 * @param parent
	 */
	public void createPartControl(Composite parent) {
		
		// Zero margins and spacing let the toolbar, message row and sash sit flush against each
		// other and the editor edges.
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		parent.setLayout(gl);
		
		// 可设置显现与否
		processToolbar = createComposite(parent, new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		processMessageLine = createComposite(parent, new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		processMessageLine.setForeground(ColorConstants.blue);
		
		SashForm form = new SashForm(parent, SWT.NONE);
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		//左侧自定义控件部分
		customizedView = createComposite(form, new GridData(GridData.FILL_VERTICAL));
		// A light grey background sets the custom panel apart from the canvas.
		customizedView.setBackground(ResourcesBuffer.getColor(240, 240, 240));
		
		//右侧父视图
		Composite composite = new Composite(form, SWT.NONE);
		composite.setLayout(new FillLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// GEF creates the viewer inside the right composite, where FillLayout makes it fill the
		// pane; this path also runs configureGraphicalViewer and initializeGraphicalViewer.
		super.createPartControl(composite);
		
		// Gives the left panel 2 parts and the canvas 8 parts of the width; SashForm needs exactly
		// one weight per child, so this must come after both children exist.
		form.setWeights(new int[]{2, 8});
		// All three panes start hidden, so the canvas is the only thing visible until a caller
		// shows a pane.
		SWTUtil.setVisible(false, new Control[]{processToolbar, processMessageLine, customizedView});
		
	}
	
	private Composite createComposite(Composite parent, GridData gd) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		composite.setLayout(gl);
		// A null layout data argument is replaced with a default GridData.
		composite.setLayoutData(gd == null ? new GridData() : gd);
		return composite;
	}
	
	/**
	 * Only the children are disposed; the three pane composites survive and can be refilled, and
	 * their visibility is unchanged.
	 */
	public void hideComposites() {
		disposeChildren(processToolbar);
		disposeChildren(processMessageLine);
		disposeChildren(customizedView);
	}
	
	public void disposeChildren(Composite parent) {
		// A pane that is already disposed is skipped. A null pane, for example before
		// createPartControl has run, throws instead.
		if(parent.isDisposed()) {
			return;
		}
		for(Control control : parent.getChildren()) {
			if(!control.isDisposed()) {
				control.dispose();
			}
		}
	}
	
	/**设置编辑器键控*/
	protected void setupKeyHandler() {
		KeyHandler keyHandler = new KeyHandler();
		
		// Ctrl+Y maps to redo and Ctrl+Z to undo: each stroke gives the control character (25, 26)
		// and the key code of the letter ('y' is 121, 'z' is 122).
		keyHandler.put(KeyStroke.getPressed((char)25, 121, SWT.CTRL), 
				getActionRegistry().getAction(ActionFactory.REDO.getId()));
		keyHandler.put(KeyStroke.getPressed((char)26, 122, SWT.CTRL), 
				getActionRegistry().getAction(ActionFactory.UNDO.getId()));
		
		// Replaces any key handler already installed on the viewer.
		getGraphicalViewer().setKeyHandler(keyHandler);
	}
	
	/**取得编辑器视图*/
	@Override
	public GraphicalViewer getGraphicalViewer() {
		return super.getGraphicalViewer();
	}
	
	/**取得编辑器域*/
	@Override
	public DefaultEditDomain getEditDomain() {
		return super.getEditDomain();
	}
	
	protected void createAction(IAction action) {
		getActionRegistry().registerAction(action);
		// Adding the id to the selection actions means GEF refreshes the action's enabled state
		// whenever the selection changes.
		getSelectionActions().add(action.getId());
	}
	
	/**是否需要保存*/
	public int promptToSaveOnClose() {
		// Returning YES tells the workbench to save on close without showing its standard prompt.
		return ISaveablePart2.YES;
	}
	
	@Override
	public Object getAdapter(Class type) {
		if (type == IPropertySheetPage.class) {
			// May load the contributing plug-in to find a tabbed property page; when none is
			// found, the superclass adapter is used.
			Object obj = Platform.getAdapterManager().loadAdapter(this, type.getName());
			if (obj != null)
				return obj;
		}
		return super.getAdapter(type);
	}

	public String getContributorId() {
		// Must match the contributor id used by the tabbed property contributions for this editor.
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
	 * 调整父子窗体大小比
	 * 
	 * @param weights
	 *
	 */
	public void resizedSashViewWeights(int[] weights) {
		// The sash has exactly two children, so an array of any other length is ignored silently.
		if(weights.length != 2) {
			return;
		}
		// Guards against the custom panel having been moved out of the sash.
		if(customizedView.getParent() instanceof SashForm) {
			SashForm form = (SashForm)customizedView.getParent();
			form.setWeights(weights);
		}
	}

	public PrintAbstractEditUI getProcessUI() {
		return processUI;
	}

	public void setProcessUI(PrintAbstractEditUI processUI) {
		this.processUI = processUI;
	}
	
}
