/*
 * Swaps the graphical editor's toolbar, message line and side panel into a mode for one processing
 * step, and leaves that mode on save or exit. The constructor binds to the active editors and sets
 * the workspace's process state from the abstract getProcessState. createPartControl then builds
 * the widgets, shows the panels, applies the illustration rule in init and registers a workbench
 * selection listener. Toolbar buttons route their clicks back to this object through an integer
 * id. dispose undoes the whole setup in order and leaves the instance unusable, since the editor
 * references are nulled.
 */
package com.solrotra.nmr.process.common.editor;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.process.common.editor.editparts.DiagCommonEditPart;
import com.solrotra.nmr.process.common.editor.figures.helper.FigureUtil;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.editor.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Acts as the listener for every toolbar button it creates, so a single widgetSelected handles all
 * clicks by reading each button's id.
 */
public abstract class AbstractProcessUI implements MouseTrackListener,
		MouseWheelListener, SelectionListener, PropertyChangeListener {

	/**
	 * Both editor references are resolved once in the constructor and cleared in dispose.
	 */
	private NMREditor nmrEditor;

	protected DiagCommonEditor editor = null;
	protected DiagCommonEditPart targetEditPart = null;

	/**
	 * Ids for the two default buttons; subclasses need other ids for their own buttons, or
	 * widgetSelected would treat those as save or exit.
	 */
	public int SAVE_ID = 99;
	public int EXIT_ID = 100;

	/**
	 * Maps button id to button; a second button created with the same id replaces the first here,
	 * but both still dispatch by id.
	 */
	private HashMap<Integer, Button> buttons = new HashMap<Integer, Button>();

	protected AbstractProcessUI() {
		nmrEditor = DPUtils.getActiveNmrEditor();
		editor = DPUtils.getActiveGraphicalEditor();

		// getProcessState runs while the superclass constructor is still executing, so an override
		// must not rely on its own class's instance fields.
		editor.getWorkSpace().setProcessState(getProcessState());
	}

	private ISelectionListener selectionListener = new ISelectionListener() {

		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			if (part instanceof NMREditor) {// 当前激活的Editor为NMREditor时执行
				NmrDPLog.proLogger().debug(
						"Page is Changed, and is NMREditor");
				// Ignores selection in any other NMREditor instance, so only the editor that owns
				// this process drives selectChanged.
				if (part != nmrEditor) // 只在与本流程所属的编辑器相同时才执行
					return;
				if (nmrEditor instanceof NMREditor == false)//那个图的编辑器不是NMR编辑器执行if
					return;
				// The owning editor is passed as the old part and the reporting part as the new
				// one.
				AbstractProcessUI.this.selectChanged(nmrEditor, part, selection);
			} else {
				NmrDPLog.proLogger().debug(
						"Page is Changed, but is other page");
			}
		}
	};

	public void createPartControl() {
		NmrDPLog.proLogger().debug(
				"AbstractProcessUI.createPartControl() begin");
		// The three composites come from DPAbstractGraphicalEditor, where they start hidden.
		Composite processToolbar = editor.getProcessToolbar();
		Composite processMessageLine = editor.getProcessMessageLine();
		Composite customizedView = editor.getCustomizedView();

		createProcessToolbar(processToolbar);
		createProcessMessageLine(processMessageLine);
		createProcessView(customizedView);
		processToolbar.layout();
		processMessageLine.layout();
		customizedView.layout();

		SWTUtil.setVisible(true, new Control[] { processToolbar, processMessageLine,
				customizedView });
		// The parent sash is laid out again because the side panel only takes space once it is
		// visible.
		customizedView.getParent().layout();

		init();// 根据处理状态显示或隐藏说明文本

		// Listeners are added last, so no selection event reaches selectChanged before the widgets
		// exist.
		addListeners();//添加一些监听事件
		NmrDPLog.proLogger().debug("AbstractProcessUI.createPartControl() end");
	}

	/**
	 * Subclasses can override this to add buttons; calling super keeps the save and exit buttons.
	 */
	protected void createProcessToolbar(Composite processToolbar) {
		createToolbarButton(processToolbar, Messages.AbstractProcessUI_saveExitButton,
				Activator.PLUGIN_ID, "/resource/icons/save25.png", SAVE_ID);
		createToolbarButton(processToolbar, Messages.AbstractProcessUI_exitButton,
				Activator.PLUGIN_ID, "/resource/icons/exit25.png", EXIT_ID);
	}

	protected void createProcessMessageLine(Composite processMessageLine) {
	}

	protected void createProcessView(Composite customizedView) {
	}

	protected Button createToolbarButton(Composite parent, String hint,
			String pluginId, String imageFilePath, int id) {
		Button bt = createToolbarButton(parent, SWT.PUSH, hint, pluginId,
				imageFilePath, id);
		return bt;
	}

	/**
	 * The parent must use a GridLayout; each call adds one column, so buttons line up in one row,
	 * e.g. a 1-column toolbar grows to 3 after save and exit.
	 */
	protected Button createToolbarButton(Composite parent, int btType, String hint,
			String pluginId, String imageFilePath, int id) {

		((GridLayout) parent.getLayout()).numColumns++;

		Button bt = SWTUtil.createButton(parent, btType, null, null);
		bt.setToolTipText(hint);
		if (imageFilePath != null && !imageFilePath.isEmpty()) {
			Image image = ResourcesBuffer.getImage(pluginId, imageFilePath);
			if (image != null) {
				bt.setImage(image);
				// Sizes the button to its image; without an image the button has no icon and only
				// a tooltip.
				bt.setBounds(image.getBounds());
			}
		}

		bt.setLayoutData(new GridData());
		// The id stored as widget data is what getButtonId reads back when a click arrives.
		bt.setData(new Integer(id));
		bt.addMouseTrackListener(this);
		bt.addMouseWheelListener(this);
		bt.addSelectionListener(this);
		
		buttons.put(new Integer(id), bt);//将设置好的按钮添加到字典
		return bt;//方便在其他地方设置按钮控件的一些东西
	}

	/**
	 * 通过id在字典中拿到对应的按钮
	 * @param id
	 * @return
	 */
	protected Button getButton(int id) {
		return buttons.get(new Integer(id));
	}

	/**
	 * Returns -1 for a null or disposed button or one whose data is not an Integer, which matches
	 * neither SAVE_ID nor EXIT_ID.
	 */
	protected int getButtonId(Button button) {
		if (button != null && !button.isDisposed()) {
			Object data = button.getData();
			if (data != null && data instanceof Integer)
				return ((Integer) data).intValue();
		}
		return -1;
	}

	/**
	 * 根据处理状态显示或隐藏说明文本
	 */
	protected void init() {
		if (getProcessState() != ProcessState.AddIllustration) {
			FigureUtil.hideIllustrations();//隐藏说明文本
		}
		else{
			FigureUtil.showIllustrations();//显示说明文本
		}
	}

	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() != null && e.getSource() instanceof Button) {
			int id = getButtonId((Button) e.getSource());
			if (SAVE_ID == id)
				savePressed();
			else if (EXIT_ID == id)
				exitPressed();
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Gives a button focus while the pointer is over it; mouseExit hands focus back to the message
	 * line.
	 */
	public void mouseEnter(MouseEvent e) {
		if (e.getSource() != null && e.getSource() instanceof Button) {
			((Button) e.getSource()).setFocus();
		}
	}

	public void mouseExit(MouseEvent e) {
		editor.getProcessMessageLine().setFocus();
	}

	public void mouseHover(MouseEvent e) {
	}

	public void mouseScrolled(MouseEvent e) {
	}

	/**
	 * Lets code outside selection events push one edit part into selectChanged as if it had been
	 * picked in the owning editor.
	 */
	public void setEditPartSelected(EditPart editPart) {
		selectChanged(nmrEditor, nmrEditor, new StructuredSelection(editPart));
	}

	/**
	 * editPart改变时间监听
	 * @param oldPart
	 * @param newPart
	 * @param selection
	 */
	protected void selectChanged(IWorkbenchPart oldPart, IWorkbenchPart newPart,
			ISelection selection) {
	}

	public void propertyChange(PropertyChangeEvent evt) {
	}

	/**
	 * 保存并退出
	 */
	protected void savePressed() {
		dispose();
	}

	/**
	 * 退出
	 */
	protected void exitPressed() {
		dispose();
	}

	/**
	 * 内存回收
	 */
	public void dispose() {
		// Resets the workspace state first, then unhooks the selection listener, clears and hides
		// the panels and detaches from the editor.
		editor.getWorkSpace().setProcessState(ProcessState.Default);//把状态置为默认

		removeListeners();

		editor.hideComposites();

		editor.setProcessUI(null);

		// After these nulls, any call that reaches editor throws, so dispose ends the instance's
		// use.
		nmrEditor = null;
		editor = null;
		targetEditPart = null;

		// Illustrations are shown again whatever init did.
		FigureUtil.showIllustrations();
	}
	
	/**
	 * 添加监听
	 */
	protected void addListeners() {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService()
				.addSelectionListener(selectionListener);
	}

	/**
	 * 移除监听
	 */
	protected void removeListeners() {
		// Uses whichever workbench window is active at the time, which must be the one
		// addListeners registered on.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService()
				.removeSelectionListener(selectionListener);
	}

	protected WorkSpace getWorkspace() {
		return editor.getWorkSpace();
	}

	public DiagCommonEditPart getTargetEditPart() {
		return targetEditPart;
	}

	protected abstract ProcessState getProcessState();

	protected void setProcessState(ProcessState state) {
		editor.getWorkSpace().setProcessState(state);
	}
	
	/**
	 * Checks every value before writing any, so a failed check leaves the workspace unchanged; on
	 * success each value is stored as a PROC parameter under its name.
	 */
	protected boolean setValues() {
		Map<Parameter, Object> values = getParameters();
		
		if (ParameterFactory.checkValues(values) == false)
			return false;

		Iterator<Entry<Parameter, Object>> iterator = values.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<Parameter, Object> entry = iterator.next();
			ParamSetUtils.setParameter(getWorkspace(), CommonStruct.ParaType.PROC, entry.getKey()
					.getName(), entry.getValue());
		}
		return true;
	}
	
	/**
	 * 直接通过参数对象设置值
	 * 
	 * @return
	 */
	protected boolean setValues2() {
		Map<Parameter, Object> values = getParameters();

		if (ParameterFactory.checkValues(values) == false)
			return false;

		Iterator<Entry<Parameter, Object>> iterator = values.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<Parameter, Object> entry = iterator.next();
			entry.getKey().setValueWithJS(entry.getValue(), true,
					true, true);
		}
		return true;
	}

	/**
	 * Subclasses that use setValues or setValues2 supply the parameter-to-value map here.
	 */
	protected Map<Parameter, Object> getParameters() {
		return null;
	}

	/**
	 * 传一个参数标志
	 * @return
	 */
	protected String[] getParaFlag() {
		// Both flags are taken from one plane-info string, so they stay consistent with each
		// other.
		String ndStr = getWorkspace().getShowPlaneInfo(true);
		String di1 = DPCommUtils
				.getParaFlag_First(ndStr);
		String di2 = DPCommUtils
				.getParaFlag_Second(ndStr);
		return new String[] { di1, di2 };
	}
	
	/**
	 * 数组的长度必须是2
	 * @param weights
	 */
	protected void reassignSashViewWeights(int[] weights) {
		editor.resizedSashViewWeights(weights);
	}
	
	public void resetSashWidth(int sashWidth) {
		editor.resetSashWidth(sashWidth);
	}
}
