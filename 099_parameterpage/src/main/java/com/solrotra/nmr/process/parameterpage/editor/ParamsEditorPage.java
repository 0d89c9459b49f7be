/*
 * Builds an editor page with a bottom-aligned tab folder of two TabItemComposite tabs, acquisition
 * parameters then processing parameters, each kept in itemComposites under an id string.
 * createPartControl creates the tabs and then fills each tab's viewer from the workspace's
 * "acqupara" and "procpara" parameter sets. It finds that workspace through the data id of the
 * DiagEditorInput. The selected tab is kept in step with the input's params style, where style 7
 * is tab 0 and style 8 is tab 1. setFocus, refreshByChange and dispose use the folder that
 * createPartControl creates.
 */
package com.solrotra.nmr.process.parameterpage.editor;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.IDPEditorPart;
import com.solrotra.nmr.process.parameterpage.editor.helper.TabItemComposite;
import com.solrotra.nmr.process.parameterpage.others.Messages;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.IRefreshEditor;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Editor page showing the acquisition and processing parameters in tabs
 */
public class ParamsEditorPage extends EditorPart implements PropertyChangeListener, IDPEditorPart , IRefreshEditor{

	public static final String ID = "com.solrotra.nmr.process.editorpages.parameterpage";//$NON-NLS-1$
	private NMREditor parent;
	/**属性名**/
	public static final String PRO_PARAM_DIRTY = "isParamsPageDirty"; //$NON-NLS-1$
	private TabFolder folder;
	
	//key = Id, value = TabItemComposite
	private Map<String, TabItemComposite> itemComposites = new HashMap<String, TabItemComposite>();
	
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// If the input is not a DiagEditorInput, site and input are left unset, yet later methods
		// cast getEditorInput() to DiagEditorInput.
		if(!(input instanceof DiagEditorInput))
			return;

		setSite(site);
		setInput(input);
	}
	
	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		createTabFolder(parent);
		
		//初始化参数		
		initParams();
		//参数页面权限设置
		if(isFileLocked())
			enableParaEdit();
		
		// params style 7 = acquisition tab, 8 = processing tab
		int index = 0;
		// Any style other than 8, such as 7, selects tab 0, and style 8 selects tab 1.
		if(((DiagEditorInput)getEditorInput()).getParamsStyle() == 8){
			index = 1;
		}

		folder.setSelection(index);
		// Each tab change writes the tab index plus 7 back to the input, so tab 1 stores 8. This
		// keeps the stored style and the tab selection in step.
		folder.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				((DiagEditorInput)getEditorInput()).setParamsStyle(folder.getSelectionIndex()+7);
			}
		});
	}
	
	@Override
	public int getEditorType() {
		return 1;
	}
	

	private void createTabFolder(Composite parent) {
		// The order of the addTabItem calls fixes acquisition at index 0 and processing at index
		// 1, which the style mapping and refreshByChange depend on.
		folder = new TabFolder(parent, SWT.BOTTOM);
		GridData gd = new GridData(GridData.FILL_BOTH);
		folder.setLayoutData(gd);
		//acquparams Tab
		addTabItem(folder, Messages.ParamsEditorPage_acquParamsTab, "Acquparams", CommonStruct.ParaType.ACQU);
		//procparams Tab
		addTabItem(folder, Messages.ParamsEditorPage_procParamsTab, "Procparams", CommonStruct.ParaType.PROC);
	}

	private void addTabItem(TabFolder folder, String text, String id, CommonStruct.ParaType paraType) {
		TabItemComposite procItemC = new TabItemComposite(folder, 0, paraType);
		TabItem procItem = procItemC.layout();
		// The same id is stored on the TabItem and as the map key, so setFocus can get from the
		// selected TabItem back to its composite.
		procItem.setData("id", id); //$NON-NLS-1$
		procItem.setText(text);
		itemComposites.put(id, procItemC);
	}

	private void initParams(){
		NmrDPLog.proLogger().debug("ParamsEditorPage.initParams begin!"); //$NON-NLS-1$
		DiagEditorInput deInput = ((DiagEditorInput)getEditorInput());
		NmrDataID nmrDataId = deInput.getNmrDataId();
		WorkSpace ws = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(nmrDataId);
		// When no workspace exists for the input's data id, the error is logged and both tabs stay
		// without viewer input.
		if(ws == null){
			NmrDPLog.proLogger().error("Cannot get workspace from workspace!"); //$NON-NLS-1$
			return;
		}
		// These ids must match the ones used in createTabFolder, because a map lookup with an
		// unknown id returns null.
		TabItemComposite procItem = getTabItemById("Procparams"); //$NON-NLS-1$
		ParameterSet procActiveParaSet = ws.getParameterSet("procpara"); //$NON-NLS-1$
		procItem.setViewerInput(procActiveParaSet);
		procItem.refreshUI();
		
		TabItemComposite acquItem = getTabItemById("Acquparams"); //$NON-NLS-1$
		ParameterSet acquActiveParaSet = ws.getParameterSet("acqupara"); //$NON-NLS-1$
		acquItem.setViewerInput(acquActiveParaSet);
		acquItem.refreshUI();
		
		NmrDPLog.proLogger().debug("ParamsEditorPage.initParams end!"); //$NON-NLS-1$
	}
	
	private TabItemComposite getTabItemById(String id){
		return itemComposites.get(id);
	}

	public MultiPageEditorPart getParent() {
		return parent;
	}

	public void setParent(MultiPageEditorPart multiPageEditor) {
		// The argument must be an NMREditor, or the cast throws ClassCastException.
		this.parent = (NMREditor) multiPageEditor;		
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}
	
	@Override
	public void setFocus() {
		int index = folder.getSelectionIndex();
		// An index of -1 means no tab is selected, so focus is left unchanged.
		if(index != -1){
			TabItemComposite item = itemComposites.get(folder.getItem(index).getData("id")); //$NON-NLS-1$
			item.getViewer().getTree().setFocus();
		}
	}

	@Override
	public void dispose() {
		// With no tabs created, only the superclass is disposed and the folder is not touched.
		if(itemComposites.isEmpty()) { super.dispose(); return; }
		for(TabItemComposite itemC : itemComposites.values()){
			itemC.dispose();
		}
		folder.dispose();
		super.dispose();
	}

	@Override
	public boolean isContain(Object selected) {
    	// Only the object's type is checked, so any ParameterSet is reported as contained.
    	if(selected instanceof ParameterSet){
			return true;
    	}else {
    		return false;
    	}

	}
	
	@Override
	public void refresh() {
		if(itemComposites.isEmpty()) return;
		for(TabItemComposite itemC : itemComposites.values()){
			itemC.getViewer().refresh();
		}
	}
	
	@Override
	public void refreshByChange(String changeStyle, Object oldObject,Object newObject) {
		// Only "ParamShowStyle" changes with a non-null new object move the tab. A ParameterSet
		// with any other name keeps the current index.
		if("ParamShowStyle".equals(changeStyle) && newObject != null){ //$NON-NLS-1$
			int index = folder.getSelectionIndex();
			if(newObject instanceof ParameterSet){
				String paramName = ((ParameterSet)newObject).getName();
				// The singular and plural set names both select the same tab.
				if(paramName.equals("acqupara") || paramName.equals("acquparas")){ //$NON-NLS-1$ //$NON-NLS-2$
					index = 0;
				}else if(paramName.equals("procpara") || paramName.equals("procparas")){//$NON-NLS-1$ //$NON-NLS-2$
					index = 1;
				}	
			}else if(newObject instanceof Integer){
				index = (Integer) newObject;
				// An Integer is read as a params style, so 8 selects tab 1. Any other value, even
				// 0, keeps the tab that is already selected.
				if(index == 7 || index == 8){
					index = index - 7;
				}else{
					index = folder.getSelectionIndex();
				}
			}
			folder.setSelection(index);
		}
	}
	
	public void enableParaEdit()
	{
		if(itemComposites.size() == 0)
			return;
		
		for (Map.Entry<String, TabItemComposite> entry:itemComposites.entrySet()) {
			TabItemComposite tabItemComposite=entry.getValue();
			tabItemComposite.enableParaEdit();
		}

	}
	
    /**
	 * 判断当前文件是否被锁定
	 */
	private boolean isFileLocked() {
		// The lock is checked on the active data set's file, not on the file behind this editor's
		// input.
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		return new WnmrIn().isFileLocked(id.filePath);
	}
}
